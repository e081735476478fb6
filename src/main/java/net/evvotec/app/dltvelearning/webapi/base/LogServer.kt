/*
 * Supplies Retrofit proxies for the logging host, with five-second connect, read and write
 * timeouts. Every createService call rebuilds the OkHttpClient and Retrofit from builders held by
 * the object.
 */
package net.evvotec.app.dltvelearning.webapi.base

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object LogServer {

    /**
     * This is public, and a JVM system property can override it. It is read once when the object
     * initialises.
     */
    val API_BASE_URL = System.getProperty("dltv.log.url", "https://logs.example/")

    private val Spec: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .allEnabledCipherSuites()
            .build()

    private val builder: Retrofit.Builder = Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())

    private val okHttpClient: OkHttpClient.Builder = OkHttpClient().newBuilder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)

    /**
     * An https base URL limits the client to the modern TLS spec with all enabled cipher suites.
     * Any other scheme keeps OkHttp's default specs.
     */
    fun <S> createService(serviceClass: Class<S>): S {
        return if (API_BASE_URL.startsWith("https")) {
            builder.client(okHttpClient.connectionSpecs(listOf(Spec)).build()).build().create(serviceClass)
        } else {
            builder.client(okHttpClient.build()).build().create(serviceClass)
        }
    }

    fun createService(): LogServiceInterface {
        return if (API_BASE_URL.startsWith("https")) {
            builder.client(okHttpClient.connectionSpecs(listOf(Spec)).build()).build().create(LogServiceInterface::class.java)
        } else {
            builder.client(okHttpClient.build()).build().create(LogServiceInterface::class.java)
        }
    }


}
