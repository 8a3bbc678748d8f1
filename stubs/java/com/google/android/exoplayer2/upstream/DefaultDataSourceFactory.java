// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.upstream.DefaultDataSourceFactory:
// keeps its settings, opens nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    final Context context;
    final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
