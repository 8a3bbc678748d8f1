// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
