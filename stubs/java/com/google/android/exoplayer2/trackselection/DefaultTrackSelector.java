// Stand-in for ExoPlayer r2.7 trackselection.DefaultTrackSelector (not served here): one video and
// one audio selection. Video adapts across a group's playable tracks when an adaptive factory is
// given, else takes the largest playable picture; audio takes the first playable track.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class Parameters {
        /** Use tracks that exceed the renderer's capabilities when nothing else plays. */
        public final boolean exceedRendererCapabilitiesIfNecessary;

        public Parameters() {
            this(true);
        }

        public Parameters(boolean exceedRendererCapabilitiesIfNecessary) {
            this.exceedRendererCapabilitiesIfNecessary = exceedRendererCapabilitiesIfNecessary;
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private volatile Parameters parameters = new Parameters();

    public DefaultTrackSelector() {
        this(null);
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        invalidate();
    }

    @Override
    protected TrackSelection[] selectTracks(RendererCapabilities[] rendererCapabilities,
                                            TrackGroupArray[] rendererTrackGroupArrays,
                                            int[][][] rendererFormatSupports) throws ExoPlaybackException {
        TrackSelection[] selections = new TrackSelection[rendererCapabilities.length];
        boolean videoSelected = false;
        boolean audioSelected = false;
        // Only video and audio renderers get a selection here; ExoPlayer's selector also selects
        // text tracks and tracks of other types.
        for (int i = 0; i < rendererCapabilities.length; i++) {
            int trackType = rendererCapabilities[i].getTrackType();
            if (trackType == C.TRACK_TYPE_VIDEO && !videoSelected) {
                selections[i] = selectVideoTrack(rendererCapabilities[i], rendererTrackGroupArrays[i],
                        rendererFormatSupports[i], parameters, adaptiveTrackSelectionFactory);
                videoSelected = selections[i] != null;
            } else if (trackType == C.TRACK_TYPE_AUDIO && !audioSelected) {
                selections[i] = selectAudioTrack(rendererTrackGroupArrays[i], rendererFormatSupports[i], parameters);
                audioSelected = selections[i] != null;
            }
        }
        return selections;
    }

    protected TrackSelection selectVideoTrack(RendererCapabilities rendererCapabilities, TrackGroupArray groups,
                                              int[][] formatSupport, Parameters params,
                                              TrackSelection.Factory adaptiveTrackSelectionFactory)
            throws ExoPlaybackException {
        if (adaptiveTrackSelectionFactory != null) {
            for (int g = 0; g < groups.length; g++) {
                int[] playable = playableTracks(groups.get(g), formatSupport[g], false);
                // Before adapting, ExoPlayer also checks the renderer's adaptive support, MIME
                // type mixing and the video size limits; here two or more playable tracks are
                // enough.
                if (playable.length > 1) {
                    return adaptiveTrackSelectionFactory.createTrackSelection(groups.get(g), playable);
                }
            }
        }
        TrackSelection selection = selectLargestVideoTrack(groups, formatSupport, false);
        if (selection == null && params.exceedRendererCapabilitiesIfNecessary) {
            selection = selectLargestVideoTrack(groups, formatSupport, true);
        }
        return selection;
    }

    protected TrackSelection selectAudioTrack(TrackGroupArray groups, int[][] formatSupport, Parameters params)
            throws ExoPlaybackException {
        for (boolean allowExceeding : new boolean[]{false, params.exceedRendererCapabilitiesIfNecessary}) {
            for (int g = 0; g < groups.length; g++) {
                int[] playable = playableTracks(groups.get(g), formatSupport[g], allowExceeding);
                if (playable.length > 0) {
                    // ExoPlayer scores audio tracks by preferred language and default flag and may
                    // adapt between them; this stub takes the first playable track.
                    return new FixedTrackSelection(groups.get(g), playable[0]);
                }
            }
        }
        return null;
    }

    private static TrackSelection selectLargestVideoTrack(TrackGroupArray groups, int[][] formatSupport,
                                                          boolean allowExceeding) {
        TrackGroup bestGroup = null;
        int bestTrack = -1;
        long bestPixels = -1;
        int bestBitrate = -1;
        for (int g = 0; g < groups.length; g++) {
            for (int t : playableTracks(groups.get(g), formatSupport[g], allowExceeding)) {
                Format format = groups.get(g).getFormat(t);
                long pixels = format.width == Format.NO_VALUE || format.height == Format.NO_VALUE ? 0
                        : (long) format.width * format.height;
                if (pixels > bestPixels || (pixels == bestPixels && format.bitrate > bestBitrate)) {
                    bestGroup = groups.get(g);
                    bestTrack = t;
                    bestPixels = pixels;
                    bestBitrate = format.bitrate;
                }
            }
        }
        return bestGroup == null ? null : new FixedTrackSelection(bestGroup, bestTrack);
    }

    private static int[] playableTracks(TrackGroup group, int[] formatSupport, boolean allowExceeding) {
        List<Integer> playable = new ArrayList<>();
        for (int t = 0; t < group.length; t++) {
            if (isSupported(formatSupport[t], allowExceeding)) {
                playable.add(t);
            }
        }
        int[] result = new int[playable.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = playable.get(i);
        }
        return result;
    }
}
