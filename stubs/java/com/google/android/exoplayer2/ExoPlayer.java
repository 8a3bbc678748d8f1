// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.ExoPlayer: only the members the app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    void prepare(MediaSource mediaSource);
}
