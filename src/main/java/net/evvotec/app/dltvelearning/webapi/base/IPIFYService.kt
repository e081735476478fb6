package net.evvotec.app.dltvelearning.webapi.base

import net.evvotec.app.dltvelearning.webapi.response.GetMyIPResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers

interface IPIFYService {

    // Service interface
    @GET("?format=json")
    @Headers("Accept: application/json",
            "Content-type: application/json")
    /**
     * The relative URL holds only a query, so the request goes to the root with format=json.
     */
    fun GetMyIP(): Call<GetMyIPResponse>
}
