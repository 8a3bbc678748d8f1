// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.upstream.DefaultHttpDataSource: the timeout constants.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSource {

    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;
}
