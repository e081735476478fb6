// Stand-in for ExoPlayer r2.7 ExoPlayerLibraryInfo (not served here): keeps the registered module names.
package com.google.android.exoplayer2;

import java.util.LinkedHashSet;

public final class ExoPlayerLibraryInfo {
    public static final String VERSION = "2.7.3";

    private static final LinkedHashSet<String> registeredModules = new LinkedHashSet<>();
    private static String registeredModulesString = "goog.exo.core";

    private ExoPlayerLibraryInfo() {
    }

    public static synchronized String registeredModules() {
        return registeredModulesString;
    }

    public static synchronized void registerModule(String name) {
        if (registeredModules.add(name)) {
            registeredModulesString = registeredModulesString + ", " + name;
        }
    }
}
