package net.evvotec.lib.media.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

/**
 * Makes this package's {@link OkHttpDataSource}s, each starting with the factory's default request
 * properties.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    /**
     * @param callFactory The call factory the sources make their requests with.
     * @param userAgent The User-Agent of the requests, or null to send none.
     * @param listener An optional listener told of every transfer, e.g. a bandwidth meter.
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent,
                                   TransferListener<? super DataSource> listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected OkHttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new OkHttpDataSource(callFactory, userAgent, null, listener, null, defaultRequestProperties);
    }
}
