/*
 * Builds media bytes in memory, with no I/O. png() fills raw RGB rows, each starting with a zero
 * filter byte, deflates them, and wraps the result in the signature followed by IHDR, IDAT and
 * IEND chunks, each closed by its CRC-32. The two playlist methods write HLS text naming segments
 * name_index.ts. The live playlist takes its last index from the clock through liveSequence, so it
 * lists at most LIVE_WINDOW entries and moves forward one segment every SEGMENT_SECONDS.
 * segment(n) builds one PAT packet, one PMT packet and the audio PES packets for frames n*77
 * onward, with PTS counted from 90000. Continuity counters carry on across segments: the first
 * call builds segment 0 to count its audio packets and caches that count in a volatile field, and
 * segment n's audio counter then starts at n times that count, modulo 16.
 */
package stubserver;

/*
 * Part of the stand-in server (see StubServer): makes the media it serves. Images are small PNGs
 * drawn from the request path; HLS segments are MPEG transport streams carrying silent MPEG-1
 * Layer III audio frames with running timestamps, so a player can load and "play" them.
 */

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    private Media() {
    }

    // ---------------------------------------------------------------- PNG

    /** A w x h RGB picture: a colour taken from the seed text, a border and a diagonal band. */
    static byte[] png(String seed, int w, int h) {
        int hash = seed.hashCode();
        int r = 60 + (hash & 0x7f), g = 60 + ((hash >> 8) & 0x7f), b = 60 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[h * (1 + 3 * w)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                boolean border = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
                boolean band = Math.abs(x - y * w / h) < w / 10;
                int k = border ? 40 : band ? 200 : 0;
                raw[p++] = (byte) Math.min(255, r + k);
                raw[p++] = (byte) Math.min(255, g + k);
                raw[p++] = (byte) Math.min(255, b + k);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.writeBytes(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter set, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---------------------------------------------------------------- HLS

    static final int SAMPLE_RATE = 44100;
    static final int SAMPLES_PER_FRAME = 1152;
    static final int FRAMES_PER_SEGMENT = 77;
    static final int FRAMES_PER_PES = 7;
    /** Seconds per segment: 77 frames of 1152 samples at 44.1 kHz = 2.0114 s. */
    static final double SEGMENT_SECONDS = (double) FRAMES_PER_SEGMENT * SAMPLES_PER_FRAME / SAMPLE_RATE;
    /** Segments of an on-demand stream. */
    static final int VOD_SEGMENTS = 60;
    /** Segments listed in a live playlist window. */
    static final int LIVE_WINDOW = 3;

    private static final int PID_PMT = 0x1000;
    private static final int PID_AUDIO = 0x100;
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono, no CRC, no padding: 417 bytes a frame. */
    private static final byte[] SILENT_FRAME = new byte[144 * 128000 / SAMPLE_RATE];

    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x90;
        SILENT_FRAME[3] = (byte) 0xC0;
        // All-zero side information: no main data, every granule decodes to silence.
    }

    private static volatile int audioPacketsPerSegment = -1;

    static String vodPlaylist(String name) {
        StringBuilder sb = header(0);
        sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i < VOD_SEGMENTS; i++) {
            sb.append(String.format(Locale.US, "#EXTINF:%.3f,\n%s_%d.ts\n", SEGMENT_SECONDS, name, i));
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** A sliding window ending at the segment being "broadcast" now. */
    static String livePlaylist(String name, long nowMs) {
        long seq = liveSequence(nowMs);
        long first = Math.max(0, seq - LIVE_WINDOW + 1);
        StringBuilder sb = header(first);
        for (long i = first; i <= seq; i++) {
            sb.append(String.format(Locale.US, "#EXTINF:%.3f,\n%s_%d.ts\n", SEGMENT_SECONDS, name, i));
        }
        return sb.toString();
    }

    static long liveSequence(long nowMs) {
        return (long) (nowMs / 1000.0 / SEGMENT_SECONDS);
    }

    private static StringBuilder header(long mediaSequence) {
        return new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append((int) Math.ceil(SEGMENT_SECONDS)).append('\n')
                .append("#EXT-X-MEDIA-SEQUENCE:").append(mediaSequence).append('\n');
    }

    /** Segment n of a stream: its timestamps follow on from segment n-1's. */
    static byte[] segment(long n) {
        if (audioPacketsPerSegment < 0) {
            audioPacketsPerSegment = countAudioPackets(build(0, 0, 0));
        }
        int cc = (int) ((n * audioPacketsPerSegment) & 0xF);
        return build(n, (int) (n & 0xF), cc);
    }

    private static int countAudioPackets(byte[] ts) {
        int count = 0;
        for (int i = 0; i < ts.length; i += 188) {
            if ((((ts[i + 1] & 0x1F) << 8) | (ts[i + 2] & 0xFF)) == PID_AUDIO) {
                count++;
            }
        }
        return count;
    }

    private static byte[] build(long n, int psiCc, int audioCc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(psiPacket(0, psiCc, pat()));
        out.writeBytes(psiPacket(PID_PMT, psiCc, pmt()));
        long firstFrame = n * FRAMES_PER_SEGMENT;
        int[] cc = {audioCc};
        for (int f = 0; f < FRAMES_PER_SEGMENT; f += FRAMES_PER_PES) {
            int frames = Math.min(FRAMES_PER_PES, FRAMES_PER_SEGMENT - f);
            long pts = (90000L + (firstFrame + f) * 115200L / 49) & 0x1FFFFFFFFL; // 1152 * 90000 / 44100 = 115200 / 49
            writePes(out, pes(pts, frames), pts, cc);
        }
        return out.toByteArray();
    }

    private static byte[] pes(long pts, int frames) {
        int payload = frames * SILENT_FRAME.length;
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.writeBytes(new byte[]{0, 0, 1, (byte) 0xC0});
        int len = 3 + 5 + payload;
        p.write(len >> 8);
        p.write(len);
        p.write(0x80); // '10', not scrambled
        p.write(0x80); // PTS only
        p.write(5);
        p.write((int) (0x20 | ((pts >> 29) & 0x0E) | 1));
        p.write((int) (pts >> 22));
        p.write((int) (((pts >> 14) & 0xFE) | 1));
        p.write((int) (pts >> 7));
        p.write((int) (((pts << 1) & 0xFE) | 1));
        for (int i = 0; i < frames; i++) {
            p.writeBytes(SILENT_FRAME);
        }
        return p.toByteArray();
    }

    private static void writePes(ByteArrayOutputStream out, byte[] pes, long pcr, int[] cc) {
        int pos = 0;
        boolean first = true;
        while (pos < pes.length) {
            ByteArrayOutputStream af = new ByteArrayOutputStream(); // adaptation field after its length byte
            boolean hasAf = false;
            if (first) {
                hasAf = true;
                af.write(0x50); // random access + PCR
                af.write((int) (pcr >> 25));
                af.write((int) (pcr >> 17));
                af.write((int) (pcr >> 9));
                af.write((int) (pcr >> 1));
                af.write((int) (((pcr & 1) << 7) | 0x7E));
                af.write(0);
            }
            int space = 184 - (hasAf ? 1 + af.size() : 0);
            int remaining = pes.length - pos;
            if (remaining < space) {
                int stuffing = space - remaining;
                if (!hasAf) {
                    hasAf = true;
                    stuffing -= 1; // the length byte itself
                    if (stuffing > 0) {
                        af.write(0x00);
                        stuffing -= 1;
                    }
                }
                for (int i = 0; i < stuffing; i++) {
                    af.write(0xFF);
                }
                space = remaining;
            }
            out.write(0x47);
            out.write((first ? 0x40 : 0) | (PID_AUDIO >> 8));
            out.write(PID_AUDIO & 0xFF);
            out.write((hasAf ? 0x30 : 0x10) | (cc[0] & 0xF));
            cc[0]++;
            if (hasAf) {
                out.write(af.size());
                out.writeBytes(af.toByteArray());
            }
            out.write(pes, pos, space);
            pos += space;
            first = false;
        }
    }

    private static byte[] pat() {
        return section(new byte[]{0x00, (byte) 0xB0, 0x0D, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                0x00, 0x01, (byte) (0xE0 | (PID_PMT >> 8)), (byte) PID_PMT});
    }

    private static byte[] pmt() {
        return section(new byte[]{0x02, (byte) 0xB0, 0x12, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                (byte) (0xE0 | (PID_AUDIO >> 8)), (byte) PID_AUDIO, (byte) 0xF0, 0x00,
                0x03, (byte) (0xE0 | (PID_AUDIO >> 8)), (byte) PID_AUDIO, (byte) 0xF0, 0x00});
    }

    private static byte[] section(byte[] s) {
        int crc = crc32Mpeg(s);
        byte[] out = new byte[s.length + 4];
        System.arraycopy(s, 0, out, 0, s.length);
        out[s.length] = (byte) (crc >>> 24);
        out[s.length + 1] = (byte) (crc >>> 16);
        out[s.length + 2] = (byte) (crc >>> 8);
        out[s.length + 3] = (byte) crc;
        return out;
    }

    private static byte[] psiPacket(int pid, int cc, byte[] section) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        p[1] = (byte) (0x40 | (pid >> 8));
        p[2] = (byte) pid;
        p[3] = (byte) (0x10 | (cc & 0xF));
        p[4] = 0; // pointer field
        System.arraycopy(section, 0, p, 5, section.length);
        return p;
    }

    private static int crc32Mpeg(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (byte d : data) {
            crc ^= (d & 0xFF) << 24;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }
}
