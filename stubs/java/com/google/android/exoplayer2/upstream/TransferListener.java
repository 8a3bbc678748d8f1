// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.upstream.TransferListener.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
