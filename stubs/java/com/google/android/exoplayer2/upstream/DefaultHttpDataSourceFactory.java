// Stand-in for ExoPlayer r2.7 upstream.DefaultHttpDataSourceFactory (not served here): makes
// HttpURLConnection readers.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;

    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // The timeouts are fixed at the defaults here, whereas the library's factory has
        // constructors that take them.
        return new DefaultHttpDataSource(userAgent, listener, DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DEFAULT_READ_TIMEOUT_MILLIS, defaultRequestProperties);
    }
}
