/*
 * Checks how guessVideoType maps single URLs. A query after .m3u8 is ignored, and an upper-case
 * .MP4 still counts as other. One path with no extension maps to HLS. An unlisted extension, an
 * empty string and null all give unknown.
 */
package net.evvotec.lib.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VideoItemTest {

    @Test
    public void guessVideoType_byExtensionAndSpecialPath() {
        assertEquals(VideoItem.TYPE_HLS_AVC, VideoItem.guessVideoType("http://h/live/ch1.m3u8?timeshift"));
        assertEquals(VideoItem.TYPE_DASH, VideoItem.guessVideoType("http://h/a.mpd"));
        assertEquals(VideoItem.TYPE_SS, VideoItem.guessVideoType("http://h/a.ism/Manifest"));
        assertEquals(VideoItem.TYPE_OTHER, VideoItem.guessVideoType("http://h/a.MP4"));
        assertEquals(VideoItem.TYPE_HLS_AVC, VideoItem.guessVideoType("http://h/digitallife/video?id=1"));
        assertEquals(VideoItem.TYPE_UNKNOWN, VideoItem.guessVideoType("http://h/a.avi"));
        assertEquals(VideoItem.TYPE_UNKNOWN, VideoItem.guessVideoType(""));
        assertEquals(VideoItem.TYPE_UNKNOWN, VideoItem.guessVideoType(null));
    }
}
