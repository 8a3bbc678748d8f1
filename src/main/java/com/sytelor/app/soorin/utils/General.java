package com.sytelor.app.soorin.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The Application. It is created before any activity, so getInstance() needs no Context. Every
 * site request goes through the one request queue made here.
 */
public class General extends Application {

    static General instance;

    RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static General getInstance() {
        return instance;
    }

    /**
     * Built on every call, so a scheme switched by SplashActivity (301 to 305 gives https) is used
     * by the very next request. The host and path come from the demo target with its own scheme
     * dropped, e.g. "http://" + "demo-host.example/shop/SoorinApp".
     */
    public String getSiteUrl() {
        Session session = new Session(this);
        String target = session.getDemoTarget();
        int i = target.indexOf("://");
        if (i >= 0) {
            target = target.substring(i + 3);
        }
        return session.getSiteScheme() + target;
    }

    /**
     * Only enqueues. The retry policy and cache flag the caller set are kept as they are.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(req);
    }

    /**
     * dp times the screen density, e.g. 20dp at density 3 is 60 px.
     */
    public static float dpToPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Same as LoginActivity.ToastText: with nothing focused a new View gives the token. Any failure
     * is ignored, so callers outside a try are safe.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }
}
