/*
 * Supplies Retrofit service proxies for the app configuration host, with five-second connect, read
 * and write timeouts. Each createService call builds a fresh OkHttpClient and Retrofit from the
 * shared builders. It picks the TLS-only spec when the base URL starts with https.
 */
package net.evvotec.app.dltvelearning.webapi.base

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object FirebaseTCHostServer {

    val API_BASE_URL = System.getProperty("dltv.tchost.url", "https://app-config.example/")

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
     * connectionSpecs writes into the shared OkHttp builder, so the spec stays set for every later
     * build. Here it is the same value each time.
     */
    fun <S> createService(serviceClass: Class<S>): S {
        return if (API_BASE_URL.startsWith("https")) {
            builder.client(okHttpClient.connectionSpecs(listOf(Spec)).build()).build().create(serviceClass)
        } else {
            builder.client(okHttpClient.build()).build().create(serviceClass)
        }
    }

    fun createService(): ServiceInterface {
        return if (API_BASE_URL.startsWith("https")) {
            builder.client(okHttpClient.connectionSpecs(listOf(Spec)).build()).build().create(ServiceInterface::class.java)
        } else {
            builder.client(okHttpClient.build()).build().create(ServiceInterface::class.java)
        }
    }
}
