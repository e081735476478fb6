// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links). The served SDK
// resolves and shortens links only through Google Play services on the device, whose tasks never
// complete here; this one shortens and resolves links itself, within the process.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz0123456789";
    private final Map<String, Uri> shortLinks = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** The deep link behind the intent's short or long dynamic link; null data for any other link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri link = shortLinks.get(data.toString());
        if (link == null && data.isHierarchical() && data.getQueryParameter("link") != null) {
            link = Uri.parse(data.getQueryParameter("link"));
        }
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(link));
    }

    Uri shorten(String domainUriPrefix, Uri link, int suffix) {
        int length = suffix == ShortDynamicLink.Suffix.SHORT ? 4 : 17;
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < length; i++) {
            path.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        Uri shortLink = Uri.parse(domainUriPrefix + "/" + path);
        shortLinks.put(shortLink.toString(), link);
        return shortLink;
    }
}
