/*
 * Builds display labels for track formats and inspects or overrides the tracks that a
 * MappingTrackSelector has mapped to renderers, per track type. Callers first call
 * clearRendererIds, then register each type's renderer with setTrackRendererId. Every query and
 * the override read that table and resolve groups through the selector's current MappedTrackInfo,
 * so until both exist they return zero or null, or do nothing. Text tracks with no id that carry
 * CEA-608, EIA-608 or ID3 data are left out of counts. setForceSelectSingleVideoTrack pins the
 * video renderer to one track chosen by frame size.
 */
package net.evvotec.lib.media.exoplayer2;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Locale;

/**
 * Queries and overrides track selections per track type of a {@link MappingTrackSelector}.
 */
public final class TCTrackSelectionHelper {

    /**
     * Shared factory for single-track selections; the forced video override uses it so exactly one
     * track stays selected, whatever trackSelectionFactory is.
     */
    public static final TrackSelection.Factory FIXED_TRACK_FACTORY = new FixedTrackSelection.Factory();

    private final MappingTrackSelector trackSelector;
    private final TrackSelection.Factory trackSelectionFactory;
    /**
     * Renderer index per track type, indexed by the C.TRACK_TYPE_* value; null until
     * clearRendererIds runs, and -1 marks a type with no renderer.
     */
    private int[] rendererIds;

    public TCTrackSelectionHelper(MappingTrackSelector trackSelector, TrackSelection.Factory trackSelectionFactory) {
        this.trackSelector = trackSelector;
        this.trackSelectionFactory = trackSelectionFactory;
    }

    /**
     * Yields text only when both channel count and sample rate are known, e.g. 2 channels at 48000
     * Hz gives "2ch, 48000Hz"; otherwise it returns an empty string.
     */
    private static String describeAudioChannels(Format format) {
        return (format.channelCount == Format.NO_VALUE || format.sampleRate == Format.NO_VALUE)
            ? "" : (format.channelCount + "ch, " + format.sampleRate + "Hz");
    }

    /**
     * Converts bits per second to megabits with two decimals in the US locale, so 2500000 gives
     * "2.50Mbit" on any device locale.
     */
    private static String describeBitrate(Format format) {
        return format.bitrate == Format.NO_VALUE ? ""
            : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
    }

    /**
     * Joins two parts with a comma and drops whichever is empty, e.g. "EN" and "2ch, 48000Hz" give
     * "EN, 2ch, 48000Hz".
     */
    private static String joinDescriptions(String description, String secondDescription) {
        if (description.length() == 0) {
            return secondDescription;
        } else if (secondDescription.length() == 0) {
            return description;
        } else {
            return description + ", " + secondDescription;
        }
    }

    /**
     * Picks the label by MIME family: resolution for video, language plus channel layout for audio
     * with bitrate as a fallback, and language for text. If that leaves an empty label, the track
     * number is used instead; a null format yields an empty string.
     */
    public static String buildTrackName(Format format, int index) {
        String trackName = "";
        if (format != null) {
            if (MimeTypes.isVideo(format.sampleMimeType)) {
                trackName = describeResolution(format);
            } else if (MimeTypes.isAudio(format.sampleMimeType)) {
                trackName = joinDescriptions(describeLanguage(format), describeAudioChannels(format));
                if (trackName.length() == 0) {
                    trackName = describeBitrate(format);
                }
            } else if (MimeTypes.isText(format.sampleMimeType)) {
                trackName = describeLanguage(format);
            }
        }
        return trackName.length() == 0 && format != null ? describeTrackNumber(format, index) : trackName;
    }

    private static String describeLanguage(Format format) {
        // For text formats a non-empty id other than "und" is shown as is, in place of the
        // language.
        if (MimeTypes.isText(format.sampleMimeType) && !TextUtils.isEmpty(format.id) && !"und".equals(format.id)) {
            return format.id;
        } else {
            // Otherwise the language is upper-cased in the US locale; an empty or "und" language
            // gives an empty string, so callers fall back to other parts.
            return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? "" : format.language.toUpperCase(Locale.US);
        }
    }

    private static String describeResolution(Format format) {
        // An unknown pixel ratio is treated as square pixels, and the shown width is scaled by the
        // ratio and truncated, e.g. 720x576 with ratio 1.5 shows "1080x576".
        float pixelWidthHeightRatio = format.pixelWidthHeightRatio;
        if (pixelWidthHeightRatio == Format.NO_VALUE) {
            pixelWidthHeightRatio = 1f;
        }
        return (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE)
            ? ((int)(format.width * pixelWidthHeightRatio) + "x" + format.height) : "";
    }

    private static String describeTrackNumber(Format format, int index) {
        // Numbers tracks from one, so index 0 gives "Track #1"; a format with no id gets "Track
        // #unknown" whatever the index.
        return format.id == null ? "Track #unknown" : "Track #" + (index + 1);
    }

    /**
     * Allocates the four-slot table on first use and resets every slot to -1; setTrackRendererId
     * has no effect until this has run.
     */
    public void clearRendererIds() {
        if (rendererIds == null) {
            rendererIds = new int[4];
        }
        rendererIds[C.TRACK_TYPE_VIDEO] = -1;
        rendererIds[C.TRACK_TYPE_AUDIO] = -1;
        rendererIds[C.TRACK_TYPE_TEXT] = -1;
        rendererIds[C.TRACK_TYPE_DEFAULT] = -1;
    }

    /**
     * Sums the tracks of every group mapped to the type's renderer, skipping empty subtitle
     * tracks; returns 0 when the type has no renderer or no mapping exists yet.
     */
    public int getTrackCount(int trackType) {
        int count = 0;
        int rendererIndex = getTrackRendererId(trackType);
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (rendererIndex >= 0 && trackInfo != null) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            if (trackGroups != null && trackGroups.length != 0) {
                for (int i = 0; i < trackGroups.length; i++) {
                    TrackGroup trackGroup = trackGroups.get(i);
                    for (int j = 0; j < trackGroup.length; j++) {
                        Format format = trackGroup.getFormat(j);
                        if (!isEmptySubtitleTrack(trackType, format)) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Looks up a format by group and track index within the type's renderer. Returns null without
     * a renderer or mapping, and both indexes must be in range for the current groups.
     */
    public Format getTrackFormat(int trackType, int groupIndex, int trackIndex) {
        Format format = null;
        int rendererIndex = getTrackRendererId(trackType);
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (rendererIndex >= 0 && trackInfo != null) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            if (trackGroups != null && trackGroups.length != 0) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                Format trackFormat = trackGroup.getFormat(trackIndex);
                format = trackFormat;
            }
        }
        return format;
    }

    public int getTrackRendererId(int trackType) {
        // Only audio through text types index the table, so TRACK_TYPE_DEFAULT and unknown types
        // read as -1, as does any type before the table is allocated.
        if (rendererIds == null || trackType < C.TRACK_TYPE_AUDIO || trackType > C.TRACK_TYPE_TEXT) {
            return -1;
        }
        return rendererIds[trackType];
    }

    public boolean haveTracks(int trackType) {
        return getTrackCount(trackType) > 0;
    }

    public boolean isEmptySubtitleTrack(int trackType, Format format) {
        // A text track with no id whose sample type is CEA-608, EIA-608 or ID3 counts as empty;
        // the format and its sample MIME type must be non-null for this test.
        if ((trackType == C.TRACK_TYPE_TEXT) && (format.id == null) && (format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608) || format.sampleMimeType.equals("application/eia-608") || (format.sampleMimeType.equals(MimeTypes.APPLICATION_ID3)))) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the video track whose shorter side is the largest one not above maxHeight, and pins
     * it with a fixed override on the video renderer.
     */
    public void setForceSelectSingleVideoTrack(int maxHeight) {
        Log.d("TCTrackSelectionHelper", "called");
        if (trackSelectionFactory != null && trackSelector != null) {
            int rendererIndex = getTrackRendererId(C.TRACK_TYPE_VIDEO);
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (rendererIndex >= 0 && trackInfo != null) {
                TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
                if (trackGroups != null && trackGroups.length != 0) {
                    int bestH = 0;
                    int bestH_i = 0;
                    int bestH_j = 0;
                    for (int i = 0; i < trackGroups.length; i++) {
                        TrackGroup trackGroup = trackGroups.get(i);
                        for (int j = 0; j < trackGroup.length; j++) {
                            Format format = trackGroup.getFormat(j);
                            if (MimeTypes.isVideo(format.sampleMimeType)) {
                                // Uses the shorter side so portrait and landscape compare alike:
                                // 1280x720 and 720x1280 both give 720. With maxHeight 720 and
                                // tracks 1920x1080, 1280x720 and 640x360, the 720 track wins; on
                                // ties the first one found is kept.
                                int h = (format.width >= format.height) ? format.height : format.width;
                                if ((h > bestH) && (h <= maxHeight)) {
                                    bestH = h;
                                    bestH_i = i;
                                    bestH_j = j;
                                }
                            }
                        }
                    }
                    // If no track qualified, both indexes are still 0, so the first track of the
                    // first group is selected.
                    MappingTrackSelector.SelectionOverride override = new MappingTrackSelector.SelectionOverride(FIXED_TRACK_FACTORY, bestH_i, bestH_j);
                    // The override is keyed by the current group array, so it applies only while
                    // the renderer keeps these groups.
                    trackSelector.setSelectionOverride(rendererIndex, trackGroups, override);
                }
            }
        } else {
            Log.w("TCTrackSelectionHelper", "setForceSelectSingleVideoTrack: NULL Track Selector!!");
        }
    }

    /**
     * Ignored before clearRendererIds and for types outside audio through text.
     */
    public void setTrackRendererId(int trackType, int rendererIndex) {
        if (rendererIds != null && trackType >= C.TRACK_TYPE_AUDIO && trackType <= C.TRACK_TYPE_TEXT) {
            rendererIds[trackType] = rendererIndex;
        }
    }

}
