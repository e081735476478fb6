/*
 * Retrofit service for the Thai address lists: three JSON POSTs, each resolved against the base
 * URL of the Retrofit instance that creates it, with replies mapped onto response classes
 * annotated for Gson. Each method only returns a Call, and nothing is sent until execute or
 * enqueue runs on it.
 */
package net.evvotec.app.dltvelearning.webapi.base

import net.evvotec.app.dltvelearning.webapi.request.GetCityRequest
import net.evvotec.app.dltvelearning.webapi.request.GetDistrictRequest
import net.evvotec.app.dltvelearning.webapi.response.GetCityResponse
import net.evvotec.app.dltvelearning.webapi.response.GetDistrictResponse
import net.evvotec.app.dltvelearning.webapi.response.GetProvinceResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Served from WebAppServer's base URL (see ThaiAddressServer).
 */
interface ThaiAddressServiceInterface {
    // Service interface
    @POST("getProvince")
    @Headers("Accept: application/json",
            "Content-type: application/json")
    fun getProvince(): Call<GetProvinceResponse>

    @POST("getCity")
    @Headers("Accept: application/json",
            "Content-type: application/json")
    /**
     * The request object becomes the JSON body through the Retrofit instance's converter;
     * getProvince sends no request object.
     */
    fun getCity(@Body request: GetCityRequest): Call<GetCityResponse>

    @POST("getDistrict")
    @Headers("Accept: application/json",
            "Content-type: application/json")
    fun getDistrict(@Body request: GetDistrictRequest): Call<GetDistrictResponse>
}
