/*
 * Builds ExoPlayer instances for a media URL that are prepared but paused, so loading can begin
 * before the caller starts playback. The URL-based variant uses DefaultDataSourceFactory, which
 * can also open local and content URIs. The video variant reads over HTTP only, allows redirects
 * between http and https, and logs playback errors. Each call creates a new player, and the caller
 * must release it when finished.
 */
package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.sytelor.app.soorin.R;

public class ExoPlayerUtils {

    /**
     * The user agent is built from the library's package name. The null bandwidth meter, handler
     * and listener mean that no load events are reported.
     */
    public ExoPlayer prepareExoPlayerFromURL(Context context, String urlString) {
        Uri uri = Uri.parse(urlString);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        ExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl());

        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.google.android.exoplayer2"), null);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        exoPlayer.prepare(mediaSource);
        // Media starts buffering after prepare, but playback waits until the caller sets
        // playWhenReady to true.
        exoPlayer.setPlayWhenReady(false);

        return exoPlayer;
    }

    /**
     * The user agent is built from the app's name string. The null listener and default timeouts
     * configure the HTTP source, and its last argument lets redirects switch between http and
     * https.
     */
    public ExoPlayer prepareExoPlayerForVideoUrl(Context context, String videoUrl) {
        Uri uri = Uri.parse (videoUrl);

        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        ExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent ,null
                ,DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS
                ,DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS
                , true/* allowCrossProtocolRedirects */
        );

        // The factory uses the default extractors, so the container format is detected from the
        // stream.
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        exoPlayer.prepare(videoSource);
        exoPlayer.setPlayWhenReady(false);

        // Errors are only printed, and the player stays in its error state until the caller acts.
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                error.printStackTrace();
            }
        });

        return exoPlayer;
    }

}
