// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.util.Util: getUserAgent only.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {

    /**
     * "name/versionName (Linux;Android release) ExoPlayerLib/version", as the library builds it.
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.9.6";
    }
}
