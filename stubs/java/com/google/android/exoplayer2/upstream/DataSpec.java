// Stand-in for ExoPlayer r2.7 upstream.DataSpec (not served here): which bytes of a URI to read.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class DataSpec {
    public static final int FLAG_ALLOW_GZIP = 1;

    public final Uri uri;
    public final byte[] postBody;
    public final long position;
    public final long length;
    public final int flags;

    public DataSpec(Uri uri) {
        this(uri, null, 0, C.LENGTH_UNSET, 0);
    }

    /**
     * Unlike the library, rejects neither a negative position nor a length that is neither
     * positive nor C.LENGTH_UNSET.
     */
    public DataSpec(Uri uri, byte[] postBody, long position, long length, int flags) {
        this.uri = uri;
        this.postBody = postBody;
        this.position = position;
        this.length = length;
        this.flags = flags;
    }

    public boolean isFlagSet(int flag) {
        return (flags & flag) == flag;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + ", " + flags + "]";
    }
}
