// Stand-in for Firebase Dynamic Links' DynamicLink (see FirebaseDynamicLinks).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {
    private DynamicLink() {}

    public static final class Builder {
        private final FirebaseDynamicLinks owner;
        private Uri link;
        private String domainUriPrefix;

        Builder(FirebaseDynamicLinks owner) {
            this.owner = owner;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * Returns a task that is already complete. The real builder's task completes only after a
         * request to the Dynamic Links service.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("Link and domain URI prefix are required"));
            }
            final Uri shortLink = owner.shorten(domainUriPrefix, link, suffix);
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }
    }
}
