/*
 * Owns one Retrofit instance for the web app API, built at first use with 60-second connect and
 * read timeouts, and shares it with every proxy it creates. getOkHttpCall instead builds a
 * separate raw OkHttp call for any absolute URL, reusing the same timeouts.
 */
package net.evvotec.app.dltvelearning.webapi.base

import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object WebAppServer {

    private val API_BASE_URL = System.getProperty("dltv.webapp.url", "https://webapp.example/")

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

    private val retrofit = if (API_BASE_URL.startsWith("https")) {
        builder.client(okHttpClient.connectionSpecs(listOf(Spec)).build()).build()
    } else {
        builder.client(okHttpClient.build()).build()
    }

    fun <S> createService(serviceClass: Class<S>): S = retrofit.create<S>(serviceClass)

    fun createService(): ServiceInterface = retrofit.create(ServiceInterface::class.java)

    /**
     * Returns the Call unexecuted, and each call builds a new client. Request.Builder.url throws
     * IllegalArgumentException for a malformed URL.
     */
    fun getOkHttpCall(url: String): Call {
        val request = Request.Builder()
                .url(url)
                .build()

        val client = if (url.startsWith("https")) {
            okHttpClient.connectionSpecs(listOf(Spec))
        } else {
            okHttpClient.connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
        }.build()

        return client.newCall(request)
    }


}
