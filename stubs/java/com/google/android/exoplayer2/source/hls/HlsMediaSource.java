// Stand-in for ExoPlayer r2.7 source.hls.HlsMediaSource (not served here). It reads the playlist; for
// a master playlist the variants become one video track group (and the CODECS audio one audio group),
// the track selection picks the variant, and its media playlist is read. Then the first segment is
// read. Duration = sum of #EXTINF; no #EXT-X-ENDLIST (and no VOD playlist type) means live.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ContainerProbe;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike ExoPlayer, which keeps refreshing playlists and loading segments during playback, prepare
 * reads the playlist once and then reads only one segment.
 */
public final class HlsMediaSource extends BaseMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri, Handler eventHandler,
                                                MediaSourceEventListener eventListener) {
            return new HlsMediaSource(playlistUri, dataSourceFactory, eventHandler, eventListener);
        }
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                           MediaSourceEventListener eventListener) {
        super(uri, eventHandler, eventListener);
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected SourceInfo prepare(TrackChooser chooser) throws IOException, ExoPlaybackException {
        Uri playlistUri = uri;
        String playlist = loadPlaylist(playlistUri);
        TrackGroupArray groups = null;
        TrackSelectionArray selections = null;
        if (playlist.contains("#EXT-X-STREAM-INF")) {
            List<Format> variants = new ArrayList<>();
            List<Uri> variantUris = new ArrayList<>();
            String audioMimeType = null;
            String[] lines = playlist.split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].startsWith("#EXT-X-STREAM-INF:")) {
                    continue;
                }
                String attributes = lines[i].substring("#EXT-X-STREAM-INF:".length());
                String codecs = attribute(attributes, "CODECS");
                String resolution = attribute(attributes, "RESOLUTION");
                String bandwidth = attribute(attributes, "BANDWIDTH");
                String frameRate = attribute(attributes, "FRAME-RATE");
                // Without CODECS the HLS defaults (H.264 video, AAC audio) are assumed.
                String videoMimeType = codecs == null ? MimeTypes.VIDEO_H264 : null;
                if (codecs == null) {
                    audioMimeType = MimeTypes.AUDIO_AAC;
                } else {
                    for (String codec : codecs.split(",")) {
                        String mimeType = MimeTypes.getMediaMimeType(codec.trim());
                        if (MimeTypes.isVideo(mimeType) && videoMimeType == null) {
                            videoMimeType = mimeType;
                        } else if (MimeTypes.isAudio(mimeType) && audioMimeType == null) {
                            audioMimeType = mimeType;
                        }
                    }
                }
                int width = Format.NO_VALUE;
                int height = Format.NO_VALUE;
                if (resolution != null && resolution.contains("x")) {
                    width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                    height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
                }
                String uriLine = null;
                for (int j = i + 1; j < lines.length && uriLine == null; j++) {
                    String line = lines[j].trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        uriLine = line;
                    }
                }
                if (uriLine == null) {
                    continue;
                }
                variants.add(Format.createVideoContainerFormat(Integer.toString(variants.size()),
                        MimeTypes.APPLICATION_M3U8, videoMimeType, codecs,
                        bandwidth == null ? Format.NO_VALUE : Integer.parseInt(bandwidth), width, height,
                        frameRate == null ? Format.NO_VALUE : Float.parseFloat(frameRate)));
                variantUris.add(resolve(playlistUri, uriLine));
            }
            if (variants.isEmpty()) {
                throw new IOException("Master playlist without variants: " + playlistUri);
            }
            TrackGroup variantGroup = new TrackGroup(variants.toArray(new Format[0]));
            // Here audio comes only from the CODECS attribute; ExoPlayer's playlist parser also
            // reads #EXT-X-MEDIA renditions, which this stub ignores.
            groups = audioMimeType == null ? new TrackGroupArray(variantGroup)
                    : new TrackGroupArray(variantGroup, new TrackGroup(Format.createAudioContainerFormat("audio",
                    MimeTypes.APPLICATION_M3U8, audioMimeType, null, Format.NO_VALUE, Format.NO_VALUE,
                    Format.NO_VALUE, null)));
            selections = chooser.onTracks(groups);
            int variantIndex = 0;
            for (int i = 0; i < selections.length; i++) {
                TrackSelection selection = selections.get(i);
                if (selection != null && selection.getTrackGroup() == variantGroup) {
                    variantIndex = variantGroup.indexOf(selection.getSelectedFormat());
                }
            }
            // The chosen variant's media playlist is loaded once, before playback; ExoPlayer keeps
            // the variant under adaptive selection and can switch media playlists while playing.
            playlistUri = variantUris.get(variantIndex);
            playlist = loadPlaylist(playlistUri);
        }

        // Media playlist.
        long durationUs = 0;
        long targetDurationUs = 0;
        long firstSegmentDurationUs = C.TIME_UNSET;
        Uri firstSegmentUri = null;
        boolean hasEndTag = playlist.contains("#EXT-X-ENDLIST") || playlist.contains("#EXT-X-PLAYLIST-TYPE:VOD");
        long pendingSegmentDurationUs = C.TIME_UNSET;
        for (String rawLine : playlist.split("\r?\n")) {
            String line = rawLine.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                pendingSegmentDurationUs = (long) (Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value)
                        * 1000000);
                durationUs += pendingSegmentDurationUs;
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationUs = Long.parseLong(line.substring("#EXT-X-TARGETDURATION:".length())) * 1000000;
            } else if (!line.isEmpty() && !line.startsWith("#") && firstSegmentUri == null) {
                firstSegmentUri = resolve(playlistUri, line);
                firstSegmentDurationUs = pendingSegmentDurationUs;
            }
        }

        long bufferedDurationUs = 0;
        if (firstSegmentUri != null) {
            // Only the first segment is read, and only once; ExoPlayer goes on loading later
            // segments and, for live playlists, reloading the playlist.
            byte[] segment = load(dataSourceFactory, firstSegmentUri, C.DATA_TYPE_MEDIA, C.TRACK_TYPE_DEFAULT, 0,
                    firstSegmentDurationUs, -1);
            bufferedDurationUs = firstSegmentDurationUs == C.TIME_UNSET ? 0 : firstSegmentDurationUs;
            if (groups == null) {
                groups = ContainerProbe.probe(segment).toTrackGroups();
            }
        }
        if (groups == null) {
            groups = TrackGroupArray.EMPTY;
        }
        if (selections == null) {
            selections = chooser.onTracks(groups);
        }
        // Live playback starts three target durations behind the live edge.
        long defaultPositionUs = hasEndTag ? 0 : Math.max(0, durationUs - 3 * targetDurationUs);
        return new SourceInfo(durationUs, defaultPositionUs, !hasEndTag, playlist, groups, selections,
                bufferedDurationUs);
    }

    private String loadPlaylist(Uri playlistUri) throws IOException {
        byte[] data = load(dataSourceFactory, playlistUri, C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_DEFAULT, C.TIME_UNSET,
                C.TIME_UNSET, -1);
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        if (!text.trim().startsWith("#EXTM3U")) {
            // ExoPlayer throws UnrecognizedInputFormatException, a ParserException, for a missing
            // header; this stub throws a plain IOException.
            throw new IOException("Input does not start with the #EXTM3U header: " + playlistUri);
        }
        return text;
    }

    private static String attribute(String attributes, String name) {
        Matcher matcher = ATTRIBUTE.matcher(attributes);
        while (matcher.find()) {
            if (matcher.group(1).equals(name)) {
                String value = matcher.group(2);
                return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static Uri resolve(Uri base, String reference) {
        try {
            return Uri.parse(java.net.URI.create(base.toString()).resolve(reference.replace(" ", "%20")).toString());
        } catch (IllegalArgumentException e) {
            // A base URI java.net.URI refuses: resolve against its directory by hand.
            if (Uri.parse(reference).getScheme() != null) {
                return Uri.parse(reference);
            }
            String baseString = base.toString();
            int query = baseString.indexOf('?');
            String path = query >= 0 ? baseString.substring(0, query) : baseString;
            return Uri.parse(path.substring(0, path.lastIndexOf('/') + 1) + reference);
        }
    }
}
