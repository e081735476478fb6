// Stand-in for ExoPlayer r2.7 trackselection.BaseTrackSelection (not served here): the selected tracks
// of one group, ordered by decreasing bitrate, with per-track blacklisting.
package com.google.android.exoplayer2.trackselection;

import android.os.SystemClock;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class BaseTrackSelection implements TrackSelection {
    protected final TrackGroup group;
    protected final int length;
    protected final int[] tracks;
    private final Format[] formats;
    private final long[] blacklistUntilTimes;

    public BaseTrackSelection(TrackGroup group, int... tracks) {
        if (tracks.length == 0) {
            throw new IllegalStateException("No tracks selected");
        }
        this.group = group;
        this.length = tracks.length;
        formats = new Format[length];
        for (int i = 0; i < length; i++) {
            formats[i] = group.getFormat(tracks[i]);
        }
        Arrays.sort(formats, new Comparator<Format>() {
            @Override
            public int compare(Format a, Format b) {
                return b.bitrate - a.bitrate;
            }
        });
        this.tracks = new int[length];
        for (int i = 0; i < length; i++) {
            this.tracks[i] = group.indexOf(formats[i]);
        }
        blacklistUntilTimes = new long[length];
    }

    @Override
    public final TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public final int length() {
        return length;
    }

    @Override
    public final Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public final int getIndexInTrackGroup(int index) {
        return tracks[index];
    }

    @Override
    public final Format getSelectedFormat() {
        return formats[getSelectedIndex()];
    }

    @Override
    public final int getSelectedIndexInTrackGroup() {
        return tracks[getSelectedIndex()];
    }

    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        return queue.size();
    }

    /** Blacklists a track unless it is the last one not blacklisted. */
    @Override
    public final boolean blacklist(int index, long blacklistDurationMs) {
        long nowMs = SystemClock.elapsedRealtime();
        // Starts false, so when every other track is already blacklisted, blacklisting an index
        // that is itself already blacklisted returns false and its time is not extended.
        // ExoPlayer's version starts from isBlacklisted(index, nowMs), so it extends that time.
        boolean canBlacklist = false;
        for (int i = 0; i < length && !canBlacklist; i++) {
            canBlacklist = i != index && !isBlacklisted(i, nowMs);
        }
        if (!canBlacklist) {
            return false;
        }
        blacklistUntilTimes[index] = Math.max(blacklistUntilTimes[index], nowMs + blacklistDurationMs);
        return true;
    }

    protected final boolean isBlacklisted(int index, long nowMs) {
        return blacklistUntilTimes[index] > nowMs;
    }
}
