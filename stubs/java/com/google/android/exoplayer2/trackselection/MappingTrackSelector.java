// Stand-in for ExoPlayer r2.7 trackselection.MappingTrackSelector (not served here): maps each track
// group to the renderer that supports it best, then lets the subclass select per renderer; selection
// overrides and disabled renderers set by the app take precedence.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MappingTrackSelector extends TrackSelector {

    /** Forces tracks of one group of a renderer. */
    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.length = tracks.length;
        }

        public TrackSelection createTrackSelection(TrackGroupArray groups) {
            return factory.createTrackSelection(groups.get(groupIndex), tracks);
        }
    }

    /** The result of mapping: per renderer its groups and the support of each track. */
    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS = 2;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        public final int length;
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] trackGroups;
        private final int[][][] formatSupport;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] trackGroups, int[][][] formatSupport) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
            this.formatSupport = formatSupport;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int getRendererSupport(int rendererIndex) {
            int best = RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
            boolean hasTracks = false;
            for (int[] group : formatSupport[rendererIndex]) {
                for (int support : group) {
                    hasTracks = true;
                    best = Math.max(best, support & RendererCapabilities.FORMAT_SUPPORT_MASK);
                }
            }
            if (!hasTracks) {
                return RENDERER_SUPPORT_NO_TRACKS;
            }
            if (best == RendererCapabilities.FORMAT_HANDLED) {
                return RENDERER_SUPPORT_PLAYABLE_TRACKS;
            }
            return best == RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES
                    ? RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS : RENDERER_SUPPORT_UNSUPPORTED_TRACKS;
        }

        public int getTrackTypeRendererSupport(int trackType) {
            int best = RENDERER_SUPPORT_NO_TRACKS;
            for (int i = 0; i < length; i++) {
                if (rendererTrackTypes[i] == trackType) {
                    best = Math.max(best, getRendererSupport(i));
                }
            }
            return best;
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return formatSupport[rendererIndex][groupIndex][trackIndex] & RendererCapabilities.FORMAT_SUPPORT_MASK;
        }

        /** How the renderer can switch between the usable tracks of a group. */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            TrackGroup group = trackGroups[rendererIndex].get(groupIndex);
            int adaptiveSupport = RendererCapabilities.ADAPTIVE_SEAMLESS;
            int usable = 0;
            String mimeType = null;
            for (int i = 0; i < group.length; i++) {
                int support = formatSupport[rendererIndex][groupIndex][i];
                int format = support & RendererCapabilities.FORMAT_SUPPORT_MASK;
                if (format == RendererCapabilities.FORMAT_HANDLED || (includeCapabilitiesExceededTracks
                        && format == RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES)) {
                    Format trackFormat = group.getFormat(i);
                    // When MIME types differ, ExoPlayer caps the result at the renderer's support
                    // for mixed-MIME adaptation; this stub returns ADAPTIVE_NOT_SUPPORTED
                    // outright.
                    if (usable > 0 && mimeType != null && !mimeType.equals(trackFormat.sampleMimeType)) {
                        return RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
                    }
                    mimeType = trackFormat.sampleMimeType;
                    adaptiveSupport = Math.min(adaptiveSupport, support & RendererCapabilities.ADAPTIVE_SUPPORT_MASK);
                    usable++;
                }
            }
            return usable < 2 ? RendererCapabilities.ADAPTIVE_NOT_SUPPORTED : adaptiveSupport;
        }
    }

    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new HashMap<>();
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private volatile MappedTrackInfo currentMappedTrackInfo;

    public MappingTrackSelector() {
    }

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        boolean changed;
        synchronized (this) {
            changed = disabled ? disabledRenderers.add(rendererIndex) : disabledRenderers.remove(rendererIndex);
        }
        if (changed) {
            invalidate();
        }
    }

    public final synchronized boolean getRendererDisabled(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        synchronized (this) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                selectionOverrides.put(rendererIndex, overrides);
            }
            overrides.put(groups, override);
        }
        invalidate();
    }

    public final synchronized SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides != null ? overrides.get(groups) : null;
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        Map<TrackGroupArray, SelectionOverride> removed;
        synchronized (this) {
            removed = selectionOverrides.remove(rendererIndex);
        }
        if (removed != null && !removed.isEmpty()) {
            invalidate();
        }
    }

    @Override
    public final TrackSelectionArray selectTracks(RendererCapabilities[] rendererCapabilities,
                                                  TrackGroupArray trackGroups) throws ExoPlaybackException {
        int rendererCount = rendererCapabilities.length;
        List<List<TrackGroup>> rendererGroups = new ArrayList<>();
        List<List<int[]>> rendererSupport = new ArrayList<>();
        for (int i = 0; i < rendererCount; i++) {
            rendererGroups.add(new ArrayList<TrackGroup>());
            rendererSupport.add(new ArrayList<int[]>());
        }
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            int bestRenderer = -1;
            int bestSupport = RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
            int[] bestFormatSupport = null;
            for (int r = 0; r < rendererCount; r++) {
                int[] formatSupport = new int[group.length];
                int support = RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
                for (int t = 0; t < group.length; t++) {
                    formatSupport[t] = rendererCapabilities[r].supportsFormat(group.getFormat(t));
                    support = Math.max(support, formatSupport[t] & RendererCapabilities.FORMAT_SUPPORT_MASK);
                }
                if (support > bestSupport) {
                    bestRenderer = r;
                    bestSupport = support;
                    bestFormatSupport = formatSupport;
                }
            }
            // A group no renderer knows the type of stays unmapped.
            if (bestRenderer >= 0) {
                rendererGroups.get(bestRenderer).add(group);
                rendererSupport.get(bestRenderer).add(bestFormatSupport);
            }
        }

        int[] trackTypes = new int[rendererCount];
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererCount];
        int[][][] formatSupport = new int[rendererCount][][];
        for (int r = 0; r < rendererCount; r++) {
            trackTypes[r] = rendererCapabilities[r].getTrackType();
            rendererTrackGroups[r] = new TrackGroupArray(rendererGroups.get(r).toArray(new TrackGroup[0]));
            // Re-selection over the same tracks keeps the arrays, so overrides keyed by them still apply.
            MappedTrackInfo previous = currentMappedTrackInfo;
            if (previous != null && previous.length == rendererCount
                    && sameGroups(previous.getTrackGroups(r), rendererTrackGroups[r])) {
                rendererTrackGroups[r] = previous.getTrackGroups(r);
            }
            formatSupport[r] = rendererSupport.get(r).toArray(new int[0][]);
        }
        MappedTrackInfo mappedTrackInfo = new MappedTrackInfo(trackTypes, rendererTrackGroups,
                deepCopy(formatSupport));

        TrackSelection[] selections = selectTracks(rendererCapabilities, rendererTrackGroups, formatSupport);
        synchronized (this) {
            for (int r = 0; r < rendererCount; r++) {
                if (disabledRenderers.contains(r)) {
                    selections[r] = null;
                } else {
                    // A null override leaves the subclass selection in place here, because
                    // getSelectionOverride gives null both when nothing is stored and when null is
                    // stored; in ExoPlayer, a null override stored for these groups clears the
                    // renderer's selection.
                    SelectionOverride override = getSelectionOverride(r, rendererTrackGroups[r]);
                    if (override != null) {
                        selections[r] = override.createTrackSelection(rendererTrackGroups[r]);
                    }
                }
            }
        }
        currentMappedTrackInfo = mappedTrackInfo;
        return new TrackSelectionArray(selections);
    }

    /** Selects, per renderer, from the groups mapped to it. */
    protected abstract TrackSelection[] selectTracks(RendererCapabilities[] rendererCapabilities,
                                                     TrackGroupArray[] rendererTrackGroupArrays,
                                                     int[][][] rendererFormatSupports) throws ExoPlaybackException;

    private static boolean sameGroups(TrackGroupArray a, TrackGroupArray b) {
        if (a.length != b.length) {
            return false;
        }
        for (int g = 0; g < a.length; g++) {
            if (a.get(g).length != b.get(g).length) {
                return false;
            }
            for (int t = 0; t < a.get(g).length; t++) {
                if (a.get(g).getFormat(t) != b.get(g).getFormat(t)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int[][][] deepCopy(int[][][] source) {
        int[][][] copy = new int[source.length][][];
        for (int r = 0; r < source.length; r++) {
            copy[r] = new int[source[r].length][];
            for (int g = 0; g < source[r].length; g++) {
                copy[r][g] = Arrays.copyOf(source[r][g], source[r][g].length);
            }
        }
        return copy;
    }

    static boolean isSupported(int formatSupport, boolean allowExceedsCapabilities) {
        int support = formatSupport & RendererCapabilities.FORMAT_SUPPORT_MASK;
        return support == RendererCapabilities.FORMAT_HANDLED
                || (allowExceedsCapabilities && support == RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES);
    }

}
