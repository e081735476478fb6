/*
 * Declares the three lesson API GET requests. Retrofit turns each query argument into a URL
 * parameter, and Gson maps the JSON reply onto the named response type. Each method returns an
 * unexecuted Call, which the caller must execute or enqueue.
 */
package net.evvotec.app.dltvelearning.webapi.base

import net.evvotec.app.dltvelearning.webapi.response.GetChannelProgramListResponse
import net.evvotec.app.dltvelearning.webapi.response.GetTeachPlanEpisodeResponse
import net.evvotec.app.dltvelearning.webapi.response.GetTeachPlanListResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface DLTVServiceInterface {

    @GET("channels/program-list")
    @Headers("Accept: application/json",
            "Content-type: application/json")
    fun getChannelProgramList(
            @Query("ch") chName: String): Call<GetChannelProgramListResponse>

    @GET("teachplan/list")
    @Headers("Accept: application/json",
            "Content-type: application/json")
    /**
     * Both values go into the query string under the base URL, so ch=7 and subject=3 give
     * teachplan/list?ch=7&subject=3.
     */
    fun getTeachPlanList(
            @Query("ch") chId: String,
            @Query("subject") subjectId: String
    ): Call<GetTeachPlanListResponse>

    @GET("teachplan/episode")
    @Headers("Accept: application/json",
            "Content-type: application/json")
    fun getTeachPlanEpisode(
            @Query("id") episodeId: String
    ): Call<GetTeachPlanEpisodeResponse>
    
}
