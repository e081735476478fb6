// Stand-in for ExoPlayer r2.7 source.ads.AdsMediaSource (not served here). No ads loader is
// available here, so it plays its content source.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.Allocator;

import java.io.IOException;

public final class AdsMediaSource implements MediaSource {

    public interface MediaSourceFactory {
        MediaSource createMediaSource(Uri uri, Handler handler, MediaSourceEventListener listener);

        int[] getSupportedTypes();
    }

    public interface EventListener extends MediaSourceEventListener {
    }

    private final MediaSource contentMediaSource;

    public AdsMediaSource(MediaSource contentMediaSource, MediaSourceFactory adMediaSourceFactory, AdsLoader adsLoader,
                          ViewGroup adUiViewGroup, Handler eventHandler, EventListener eventListener) {
        // The ad media source factory, UI view group, event handler and listener are also ignored,
        // so no ad events are ever reported.
        this.contentMediaSource = contentMediaSource;
    }

    @Override
    public SourceInfo prepareSource(TrackChooser chooser, Allocator allocator) throws IOException, ExoPlaybackException {
        return contentMediaSource.prepareSource(chooser, allocator);
    }

    @Override
    public void releaseSource() {
        contentMediaSource.releaseSource();
    }
}
