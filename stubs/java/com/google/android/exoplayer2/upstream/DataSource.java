// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.upstream.DataSource: only the
// Factory type both data source factories share.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
