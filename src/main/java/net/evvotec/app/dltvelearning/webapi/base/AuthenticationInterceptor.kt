/*
 * Stamps an Authorization header holding the given token onto each request an OkHttp client sends,
 * then passes the rebuilt request down the chain.
 */
package net.evvotec.app.dltvelearning.webapi.base

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class AuthenticationInterceptor(private val authToken: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
                .header("Authorization", authToken)

        val request = builder.build()
        return chain.proceed(request)
    }

}
