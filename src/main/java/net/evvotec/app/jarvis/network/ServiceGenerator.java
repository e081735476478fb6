package net.evvotec.app.jarvis.network;

import net.evvotec.app.jarvis.Globals;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the EPG server. The base URL is read from
 * Globals.URL_JARVIS_SERVER on each call, so a new value applies to the services created after it
 * is set.
 */
public class ServiceGenerator {

    private static final ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .allEnabledCipherSuites()
            .build();

    private static final OkHttpClient plainClient = new OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .build();

    /**
     * https servers are limited to the modern-TLS spec with all cipher suites.
     */
    private static final OkHttpClient httpsClient = plainClient.newBuilder()
            .connectionSpecs(Collections.singletonList(spec))
            .build();

    public static <S> S createService(Class<S> serviceClass) {
        String baseUrl = Globals.URL_JARVIS_SERVER;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(baseUrl.startsWith("https") ? httpsClient : plainClient)
                .build();
        return retrofit.create(serviceClass);
    }
}
