package net.evvotec.lib.media.util;

import java.util.Arrays;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * The shared OkHttp clients for media and page requests. Both share one connection pool and
 * dispatcher.
 */
public final class HttpClientUtils {

    private static OkHttpClient httpClient = null;
    private static OkHttpClient httpsClient = null;

    private HttpClientUtils() {
    }

    /**
     * The plain client, with OkHttp's default connection specs.
     */
    public static synchronized OkHttpClient clientHTTP() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * The client for HTTPS servers: it also accepts the older TLS versions and cipher suites of
     * {@link ConnectionSpec#COMPATIBLE_TLS}, and still allows cleartext requests.
     */
    public static synchronized OkHttpClient clientHTTPS() {
        if (httpsClient == null) {
            httpsClient = clientHTTP().newBuilder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS,
                            ConnectionSpec.CLEARTEXT))
                    .build();
        }
        return httpsClient;
    }
}
