// Stand-in support class for the ExoPlayer r2.7 media sources (not served here): finds the tracks of
// the first bytes of a stream without decoding them (MPEG-TS program map, MP4 movie header).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;

public final class ContainerProbe {
    /** Tracks found, and the duration when the container tells it (else C.TIME_UNSET). */
    public final List<Format> formats = new ArrayList<>();
    public long durationUs = C.TIME_UNSET;

    private ContainerProbe() {
    }

    public static ContainerProbe probe(byte[] data) {
        ContainerProbe probe = new ContainerProbe();
        if (data.length >= 188 && data[0] == 0x47) {
            probe.probeTs(data);
        } else if (data.length >= 8 && "ftyp".equals(new String(data, 4, 4))) {
            probe.probeMp4(data, 0, data.length, null);
        }
        return probe;
    }

    private void probeTs(byte[] b) {
        int pmtPid = -1;
        for (int off = 0; off + 188 <= b.length; off += 188) {
            if (b[off] != 0x47) {
                return;
            }
            int pid = ((b[off + 1] & 0x1f) << 8) | (b[off + 2] & 0xff);
            boolean unitStart = (b[off + 1] & 0x40) != 0;
            int adaptation = (b[off + 3] >> 4) & 3;
            int p = off + 4;
            if (!unitStart || adaptation == 2 || (pid != 0 && pid != pmtPid)) {
                continue;
            }
            if (adaptation == 3) {
                p += 1 + (b[p] & 0xff);
            }
            p += 1 + (b[p] & 0xff); // pointer field
            if (p + 12 > off + 188) {
                continue;
            }
            int sectionEnd = Math.min(p + 3 + (((b[p + 1] & 0x0f) << 8) | (b[p + 2] & 0xff)) - 4, off + 188);
            if (pid == 0) {
                for (int q = p + 8; q + 4 <= sectionEnd; q += 4) {
                    int programNumber = ((b[q] & 0xff) << 8) | (b[q + 1] & 0xff);
                    if (programNumber != 0) {
                        pmtPid = ((b[q + 2] & 0x1f) << 8) | (b[q + 3] & 0xff);
                        break;
                    }
                }
            } else {
                int q = p + 12 + (((b[p + 10] & 0x0f) << 8) | (b[p + 11] & 0xff));
                while (q + 5 <= sectionEnd) {
                    int streamType = b[q] & 0xff;
                    int elementaryPid = ((b[q + 1] & 0x1f) << 8) | (b[q + 2] & 0xff);
                    String mimeType = tsStreamTypeToMimeType(streamType);
                    if (mimeType != null) {
                        String id = Integer.toString(elementaryPid);
                        // TS tracks get only a sample MIME type, with no width, height, channel
                        // count or sample rate; ExoPlayer's TsExtractor reads these from the
                        // elementary streams.
                        formats.add(MimeTypes.isVideo(mimeType)
                                ? Format.createVideoContainerFormat(id, MimeTypes.VIDEO_MP2T, mimeType, null,
                                Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE)
                                : Format.createAudioContainerFormat(id, MimeTypes.VIDEO_MP2T, mimeType, null,
                                Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null));
                    }
                    q += 5 + (((b[q + 3] & 0x0f) << 8) | (b[q + 4] & 0xff));
                }
                return;
            }
        }
    }

    private static String tsStreamTypeToMimeType(int streamType) {
        switch (streamType) {
            case 0x1B: return MimeTypes.VIDEO_H264;
            case 0x24: return MimeTypes.VIDEO_H265;
            case 0x02: return MimeTypes.VIDEO_MPEG2;
            case 0x10: return MimeTypes.VIDEO_MP4V;
            case 0x0F:
            case 0x11: return MimeTypes.AUDIO_AAC;
            case 0x03:
            case 0x04: return MimeTypes.AUDIO_MPEG;
            case 0x81: return MimeTypes.AUDIO_AC3;
            case 0x87: return MimeTypes.AUDIO_E_AC3;
            default: return null;
        }
    }

    /** Walks the boxes in [start, end); trackInfo collects {handler, width, height, fourcc} of one trak. */
    private void probeMp4(byte[] b, int start, int end, String[] trackInfo) {
        int p = start;
        while (p + 8 <= end) {
            long size = readUInt(b, p);
            String type = new String(b, p + 4, 4);
            int header = 8;
            if (size == 1 && p + 16 <= end) {
                size = (readUInt(b, p + 8) << 32) | readUInt(b, p + 12);
                header = 16;
            } else if (size == 0) {
                size = end - p;
            }
            if (size < header) {
                return;
            }
            int boxEnd = (int) Math.min(end, p + size);
            int body = p + header;
            switch (type) {
                case "moov":
                case "mdia":
                case "minf":
                case "stbl":
                    probeMp4(b, body, boxEnd, trackInfo);
                    break;
                case "trak": {
                    String[] info = new String[4];
                    probeMp4(b, body, boxEnd, info);
                    addMp4Track(info);
                    break;
                }
                case "mvhd":
                    if (body + 28 <= boxEnd) {
                        boolean v1 = b[body] == 1;
                        long timescale = readUInt(b, body + (v1 ? 20 : 12));
                        long duration = v1 ? (readUInt(b, body + 24) << 32) | readUInt(b, body + 28)
                                : readUInt(b, body + 16);
                        if (timescale > 0) {
                            durationUs = duration * 1000000L / timescale;
                        }
                    }
                    break;
                case "tkhd":
                    if (trackInfo != null && boxEnd - 8 >= body) {
                        trackInfo[1] = Long.toString(readUInt(b, boxEnd - 8) >> 16);
                        trackInfo[2] = Long.toString(readUInt(b, boxEnd - 4) >> 16);
                    }
                    break;
                case "hdlr":
                    if (trackInfo != null && body + 12 <= boxEnd) {
                        trackInfo[0] = new String(b, body + 8, 4);
                    }
                    break;
                case "stsd":
                    if (trackInfo != null && body + 16 <= boxEnd) {
                        trackInfo[3] = new String(b, body + 12, 4);
                    }
                    break;
                default:
                    break;
            }
            p += size;
        }
    }

    private void addMp4Track(String[] info) {
        String mimeType = info[3] == null ? null : mp4FourccToMimeType(info[3]);
        if (mimeType == null) {
            return;
        }
        String id = Integer.toString(formats.size() + 1);
        if ("vide".equals(info[0])) {
            formats.add(Format.createVideoContainerFormat(id, MimeTypes.VIDEO_MP4, mimeType, null, Format.NO_VALUE,
                    parse(info[1]), parse(info[2]), Format.NO_VALUE));
        } else if ("soun".equals(info[0])) {
            // MP4 audio tracks carry no channel count or sample rate here; ExoPlayer's
            // Mp4Extractor reads both from the sample entry.
            formats.add(Format.createAudioContainerFormat(id, MimeTypes.AUDIO_MP4, mimeType, null, Format.NO_VALUE,
                    Format.NO_VALUE, Format.NO_VALUE, null));
        }
    }

    private static String mp4FourccToMimeType(String fourcc) {
        switch (fourcc) {
            case "avc1":
            case "avc3": return MimeTypes.VIDEO_H264;
            case "hvc1":
            case "hev1": return MimeTypes.VIDEO_H265;
            case "mp4v": return MimeTypes.VIDEO_MP4V;
            case "mp4a": return MimeTypes.AUDIO_AAC;
            case "ac-3": return MimeTypes.AUDIO_AC3;
            case "ec-3": return MimeTypes.AUDIO_E_AC3;
            case ".mp3": return MimeTypes.AUDIO_MPEG;
            default: return null;
        }
    }

    private static int parse(String value) {
        int result = value == null ? 0 : Integer.parseInt(value);
        return result > 0 ? result : Format.NO_VALUE;
    }

    private static long readUInt(byte[] b, int p) {
        return ((b[p] & 0xffL) << 24) | ((b[p + 1] & 0xffL) << 16) | ((b[p + 2] & 0xffL) << 8) | (b[p + 3] & 0xffL);
    }

    /** One group per track, so each type is chosen on its own. */
    public TrackGroupArray toTrackGroups() {
        TrackGroup[] groups = new TrackGroup[formats.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new TrackGroup(formats.get(i));
        }
        return new TrackGroupArray(groups);
    }
}
