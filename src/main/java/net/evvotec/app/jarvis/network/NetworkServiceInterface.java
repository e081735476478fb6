/*
 * Declares three POST calls. ServiceGenerator.createService turns this interface into an
 * implementation, and each method returns a Call that does nothing until it is executed or
 * enqueued.
 */
package net.evvotec.app.jarvis.network;

import net.evvotec.app.jarvis.models.EpgChannelPojo;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.RecommendPojo;
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj;
import net.evvotec.app.jarvis.models.request.MemberRequestObj;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit calls of the EPG server, relative to Globals.URL_JARVIS_SERVER.
 */
public interface NetworkServiceInterface {

    /**
     * This call sends no request body.
     */
    @POST("get_epgchannel")
    Call<EpgChannelPojo> getEpgChannel();

    @POST("get_epgdata")
    Call<EpgDataPojo> getEpgData(@Body EpgDataRequestObj request);

    @POST("get_recommend")
    Call<RecommendPojo> getEpgRecommend(@Body MemberRequestObj request);
}
