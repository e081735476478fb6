/*
 * Builds one Retrofit client for a public-IP lookup service at first use and hands out proxies
 * that all share it. It uses 60-second connect and read timeouts and a 5-second write timeout.
 */
package net.evvotec.app.dltvelearning.webapi.base

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object IPIFYServer {

    /**
     * Retrofit accepts the host-only default because its path is just a slash. An override with a
     * deeper path must end in one.
     */
    private val API_BASE_URL = System.getProperty("dltv.ipify.url", "https://api.ipify.org")

    private val Spec: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .allEnabledCipherSuites()
            .build()

    private val builder: Retrofit.Builder = Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())

    private val okHttpClient: OkHttpClient.Builder = OkHttpClient().newBuilder()

            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)

    private val retrofit: Retrofit = if (API_BASE_URL.startsWith("https")) {
        builder.client(okHttpClient.connectionSpecs(listOf(Spec)).build()).build()
    } else {
        builder.client(okHttpClient.build()).build()
    }

    fun <S> createService(serviceClass: Class<S>): S {
        return retrofit.create(serviceClass)

    }

    fun createService(): IPIFYService {
        return retrofit.create(IPIFYService::class.java)

    }

}
