/*
 * Holds fixed media and asset URLs, a channel-id-to-grade table and one Retrofit instance for the
 * lessons API, built once when the object is first used. Properties initialise in declaration
 * order, so the base URL, TLS spec and both builders exist before retrofit combines them.
 */
package net.evvotec.app.dltvelearning.webapi.base

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DLTVServer {

    const val CLOUD_BASE_URL: String = "https://media-cdn.example"
    const val VOD_BASE_URL: String = "$CLOUD_BASE_URL/vod"

    /**
     * A JVM system property can override this. Retrofit rejects a base URL whose path lacks a
     * trailing slash, so an override needs one.
     */
    private val API_BASE_URL: String = System.getProperty("dltv.lessons.url", "https://lessons.example/api/")
    const val ASSET_BASE_URL: String = "https://lessons.example"

    /**
     * Keys are the strings 1 to 15, and they are not in grade order: 1–6 are primary, 7–9 lower
     * secondary, 10–12 kindergarten and 13–15 upper secondary.
     */
    val channelIdMap = mapOf(
        "1" to "ประถมศึกษาปีที่ 1",
        "2" to "ประถมศึกษาปีที่ 2",
        "3" to "ประถมศึกษาปีที่ 3",
        "4" to "ประถมศึกษาปีที่ 4",
        "5" to "ประถมศึกษาปีที่ 5",
        "6" to "ประถมศึกษาปีที่ 6",
        "7" to "มัธยมศึกษาปีที่ 1",
        "8" to "มัธยมศึกษาปีที่ 2",
        "9" to "มัธยมศึกษาปีที่ 3",
        "10" to "อนุบาลศึกษาปีที่ 1",
        "11" to "อนุบาลศึกษาปีที่ 2",
        "12" to "อนุบาลศึกษาปีที่ 3",
        "13" to "มัธยมศึกษาปีที่ 4",
        "14" to "มัธยมศึกษาปีที่ 5",
        "15" to "มัธยมศึกษาปีที่ 6"
    )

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

    fun createService(): DLTVServiceInterface = retrofit.create(DLTVServiceInterface::class.java)




}
