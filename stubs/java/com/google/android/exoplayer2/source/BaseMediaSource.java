// Stand-in support class for the ExoPlayer r2.7 media sources (not served here): reads a URI through a
// DataSource on the loading thread, holds the bytes in the player's allocator and reports each load
// to the source's MediaSourceEventListener on its handler.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.Allocation;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseMediaSource implements MediaSource {
    protected final Uri uri;
    private final Handler eventHandler;
    private final MediaSourceEventListener eventListener;
    private final List<Allocation> allocations = new ArrayList<>();
    private Allocator allocator;
    private boolean released;

    protected BaseMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * Takes a track chooser and an allocator, reads the stream on the calling thread and returns
     * its SourceInfo directly; ExoPlayer's BaseMediaSource instead takes the player and a listener
     * and reports source info through that listener.
     */
    @Override
    public final SourceInfo prepareSource(TrackChooser chooser, Allocator allocator)
            throws IOException, ExoPlaybackException {
        synchronized (allocations) {
            this.allocator = allocator;
            released = false;
        }
        return prepare(chooser);
    }

    protected abstract SourceInfo prepare(TrackChooser chooser) throws IOException, ExoPlaybackException;

    @Override
    public void releaseSource() {
        synchronized (allocations) {
            released = true;
            if (allocator != null) {
                for (Allocation allocation : allocations) {
                    allocator.release(allocation);
                }
            }
            allocations.clear();
        }
    }

    /**
     * Reads {@code uri} from the start, at most {@code maxBytes} bytes (all if negative). The bytes
     * stay held in the allocator until the source is released.
     */
    protected final byte[] load(DataSource.Factory factory, Uri uri, int dataType, int trackType,
                                long mediaStartTimeUs, long mediaEndTimeUs, long maxBytes) throws IOException {
        final DataSpec dataSpec = new DataSpec(uri);
        final long mediaStartMs = C.usToMs(mediaStartTimeUs);
        final long mediaEndMs = C.usToMs(mediaEndTimeUs);
        final long startMs = SystemClock.elapsedRealtime();
        dispatch(l -> l.onLoadStarted(dataSpec, dataType, trackType, null, C.SELECTION_REASON_UNKNOWN, null,
                mediaStartMs, mediaEndMs, startMs));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataSource dataSource = factory.createDataSource();
        try {
            dataSource.open(dataSpec);
            byte[] buffer = new byte[16 * 1024];
            while (maxBytes < 0 || out.size() < maxBytes) {
                int length = maxBytes < 0 ? buffer.length : (int) Math.min(buffer.length, maxBytes - out.size());
                int read = dataSource.read(buffer, 0, length);
                if (read == C.RESULT_END_OF_INPUT) {
                    break;
                }
                out.write(buffer, 0, read);
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        } catch (final IOException e) {
            final long size = out.size();
            final long nowMs = SystemClock.elapsedRealtime();
            dispatch(l -> l.onLoadError(dataSpec, dataType, trackType, null, C.SELECTION_REASON_UNKNOWN, null,
                    mediaStartMs, mediaEndMs, nowMs, nowMs - startMs, size, e, false));
            throw e;
        } finally {
            try {
                dataSource.close();
            } catch (IOException e) {
                // The data is complete; a failing close loses nothing.
            }
        }
        byte[] data = out.toByteArray();
        hold(data);
        final long nowMs = SystemClock.elapsedRealtime();
        dispatch(l -> l.onLoadCompleted(dataSpec, dataType, trackType, null, C.SELECTION_REASON_UNKNOWN, null,
                mediaStartMs, mediaEndMs, nowMs, nowMs - startMs, data.length));
        return data;
    }

    private void hold(byte[] data) {
        synchronized (allocations) {
            if (allocator == null || released) {
                return;
            }
            for (int offset = 0; offset < data.length; ) {
                Allocation allocation = allocator.allocate();
                int length = Math.min(allocator.getIndividualAllocationLength(), data.length - offset);
                System.arraycopy(data, offset, allocation.data, allocation.offset, length);
                allocations.add(allocation);
                offset += length;
            }
        }
    }

    private interface Event {
        void send(MediaSourceEventListener listener);
    }

    private void dispatch(final Event event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> event.send(eventListener));
        }
    }
}
