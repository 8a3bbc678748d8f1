// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.DefaultLoadControl.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
