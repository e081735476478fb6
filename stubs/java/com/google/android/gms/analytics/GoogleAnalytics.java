// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics v4, whose
// play-services-analytics-impl is not served here). Nothing leaves the device: every hit a Tracker
// sends is kept, in order, in getSentHits().
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final String clientId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    private GoogleAnalytics(Context context) {
        this.context = context;
        // one client id per installation, as the real library keeps it
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.analytics", Context.MODE_PRIVATE);
        String cid = prefs.getString("gaClientId", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString();
            prefs.edit().putString("gaClientId", cid).apply();
        }
        this.clientId = cid;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** A tracker configured from an XML resource: {@code <string name="ga_trackingId">} gives the property. */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker(this);
        tracker.set("&cid", clientId);
        tracker.set("&an", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        tracker.set("&aid", context.getPackageName());
        try {
            tracker.set("&av", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            // no version known
        }
        XmlResourceParser xml = context.getResources().getXml(configResId);
        try {
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG && "string".equals(xml.getName())
                        && "ga_trackingId".equals(xml.getAttributeValue(null, "name"))) {
                    tracker.set("&tid", xml.nextText().trim());
                }
            }
        } catch (Exception e) {
            Log.w("GAv4", "Error parsing tracker configuration", e);
        } finally {
            xml.close();
        }
        return tracker;
    }

    void record(Map<String, String> hit) {
        Log.v("GAv4", "Hit: " + hit);
        synchronized (sentHits) {
            sentHits.add(Collections.unmodifiableMap(new HashMap<>(hit)));
        }
    }

    /** Every hit sent so far, oldest first (parameters as "&t", "&cd", "&ec" ...). */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
