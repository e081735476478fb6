// Stand-in for ExoPlayer r2.7 util.Predicate (not served here).
package com.google.android.exoplayer2.util;

public interface Predicate<T> {
    boolean evaluate(T input);
}
