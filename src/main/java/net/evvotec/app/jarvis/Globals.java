package net.evvotec.app.jarvis;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the TV guide screens.
 */
public class Globals {

    /**
     * Base URL of the EPG server that ServiceGenerator builds its services on. The app assigns it
     * at start-up; the system property "jarvis.url" gives the initial value so runs can point it
     * at another server.
     */
    public static String URL_JARVIS_SERVER = System.getProperty("jarvis.url", "https://epg-api.example/");

    private static final Map<String, Typeface> fontCache = new HashMap<>();

    /**
     * Loads a font from the app assets, e.g. "fonts/DBHeavent-Light.ttf". Each path is loaded once
     * and the same Typeface is returned afterwards.
     */
    public static Typeface getFontTypeface(Context context, String assetPath) {
        synchronized (fontCache) {
            Typeface typeface = fontCache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                fontCache.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}
