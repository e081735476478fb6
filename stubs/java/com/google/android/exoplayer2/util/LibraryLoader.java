// Stand-in for ExoPlayer r2.7 util.LibraryLoader (not served here): loads native libraries once.
package com.google.android.exoplayer2.util;

public final class LibraryLoader {
    private final String[] nativeLibraries;
    private boolean loadAttempted;
    private boolean isAvailable;

    public LibraryLoader(String... libraries) {
        nativeLibraries = libraries;
    }

    public synchronized boolean isAvailable() {
        if (loadAttempted) {
            return isAvailable;
        }
        loadAttempted = true;
        try {
            for (String library : nativeLibraries) {
                System.loadLibrary(library);
            }
            isAvailable = true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            isAvailable = false;
        }
        return isAvailable;
    }
}
