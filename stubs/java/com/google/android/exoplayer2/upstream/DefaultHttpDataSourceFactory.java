// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory:
// keeps its settings, opens nothing.
package com.google.android.exoplayer2.upstream;

/**
 * Ignores the listener, which ExoPlayer's factory gives each data source it creates.
 */
public class DefaultHttpDataSourceFactory implements DataSource.Factory {

    final String userAgent;
    final int connectTimeoutMillis;
    final int readTimeoutMillis;
    final boolean allowCrossProtocolRedirects;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }
}
