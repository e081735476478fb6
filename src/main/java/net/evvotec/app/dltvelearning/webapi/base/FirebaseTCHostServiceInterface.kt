/*
 * Declares one POST to app.json under the configured host, sent without a body; Gson maps the JSON
 * reply to GetAppInfoResponse.
 */
package net.evvotec.app.dltvelearning.webapi.base

import net.evvotec.app.dltvelearning.webapi.response.GetAppInfoResponse

import retrofit2.Call
import retrofit2.http.Headers
import retrofit2.http.POST

interface FirebaseTCHostServiceInterface {
    // Service interface
    @POST("app.json")
    @Headers("Accept: application/json",
            "Content-type: application/json")
    fun GetAppInfo(): Call<GetAppInfoResponse>
}
