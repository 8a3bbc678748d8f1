// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.LoadControl: nothing is loaded, so no members.
package com.google.android.exoplayer2;

public interface LoadControl {
}
