/*
 * Retrofit service with one call: setLog sends an AddLogModel as the JSON body of a POST to setLog
 * and yields an AddLogResponse once the returned Call is run.
 */
package net.evvotec.app.dltvelearning.webapi.base

import net.evvotec.app.dltvelearning.webapi.datamodel.AddLogModel
import net.evvotec.app.dltvelearning.webapi.response.AddLogResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface LogServiceInterface {
    // Service interface
    @POST("setLog")
    @Headers("Accept: application/json",
            "Content-type: application/json")
    fun setLog(@Body addLogModel: AddLogModel): Call<AddLogResponse>
}
