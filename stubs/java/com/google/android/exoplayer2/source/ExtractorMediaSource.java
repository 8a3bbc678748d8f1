// Stand-in for ExoPlayer 2 (old API) com.google.android.exoplayer2.source.ExtractorMediaSource: it
// only keeps the uri, as nothing is read or decoded.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The constructor drops every argument but the uri; ExoPlayer's source loads through the data
 * source and extractors.
 */
public class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    public static class Factory {

        final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), null, null);
        }
    }
}
