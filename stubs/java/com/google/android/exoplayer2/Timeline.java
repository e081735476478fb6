// Stand-in for ExoPlayer r2.7 Timeline (not served here): the windows of the prepared media. The
// player's media always forms one window.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final class Window {
        long durationUs = C.TIME_UNSET;
        long defaultPositionUs;
        boolean isSeekable;
        boolean isDynamic;

        public Window() {
        }

        public long getDurationMs() {
            return C.usToMs(durationUs);
        }

        public long getDefaultPositionMs() {
            return C.usToMs(defaultPositionUs);
        }
    }

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public abstract int getWindowCount();

    public abstract Window getWindow(int windowIndex, Window window);

    static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException();
        }
    };

    static Timeline singleWindow(final long durationUs, final long defaultPositionUs, final boolean isDynamic) {
        return new Timeline() {
            @Override
            public int getWindowCount() {
                return 1;
            }

            @Override
            public Window getWindow(int windowIndex, Window window) {
                if (windowIndex != 0) {
                    throw new IndexOutOfBoundsException();
                }
                window.durationUs = durationUs;
                window.defaultPositionUs = defaultPositionUs;
                window.isDynamic = isDynamic;
                // ExoPlayer's single-window timeline takes isSeekable as an argument, but this
                // stub works it out, so only a static window of known duration is seekable.
                window.isSeekable = !isDynamic && durationUs != C.TIME_UNSET;
                return window;
            }
        };
    }
}
