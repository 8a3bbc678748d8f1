package com.sytelor.app.soorin.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity on every creation. Nothing binds to it and nothing reads a result, so
 * it does no work and is not restarted.
 */
public class ServerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
