/*
 * Retrofit builds an implementation of this interface at runtime. Each method only returns a Call,
 * and nothing is sent until the caller runs it with execute or enqueue; a Call runs once, so a
 * retry needs its clone. Paths are sent exactly as written, capitals included, so GetMember,
 * SetMember, AddMember and GetFeedCommunity begin with a capital while the other paths do not.
 * Request and response classes come from two packages, webapi and WebAPIs, and getCommunity is the
 * call that uses WebAPIs. Every method carries the same two JSON headers.
 */
package net.evvotec.app.dltvelearning.webapi.base;

import org.json.JSONObject;

import net.evvotec.app.dltvelearning.WebAPIs.request.GetProgramTypeRequest;
import net.evvotec.app.dltvelearning.WebAPIs.response.GetProgramTypeResponse;
import net.evvotec.app.dltvelearning.webapi.request.AddMemberRequest;
import net.evvotec.app.dltvelearning.webapi.request.AddReminderRequest;
import net.evvotec.app.dltvelearning.webapi.request.AddTransactionWatchRequest;
import net.evvotec.app.dltvelearning.webapi.request.DeleteReminderRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetAdvertiseRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetFeedCommunityRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetFeedHomeRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetFeedLiveRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetFeedPostTopicRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetLikeCountRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetLikeRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetMemberInfoRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetProgramInfoRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetProgramRelateRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetReminderRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetSearchRequest;
import net.evvotec.app.dltvelearning.webapi.request.MemberInterestRequest;
import net.evvotec.app.dltvelearning.webapi.request.SetAdsClickRequest;
import net.evvotec.app.dltvelearning.webapi.request.SetLikeRequest;
import net.evvotec.app.dltvelearning.webapi.request.SetMemberInfoRequest;
import net.evvotec.app.dltvelearning.webapi.request.getFeedEpgRequest;
import net.evvotec.app.dltvelearning.webapi.response.AddMemberResponse;
import net.evvotec.app.dltvelearning.webapi.response.AddReminderResponse;
import net.evvotec.app.dltvelearning.webapi.response.DeleteReminderResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetAdvertiseResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetEpgStickerSetResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetFeedPostTopicResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetFeedResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetLikeCountResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetLikeResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetMemberInfoResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetProgramInfoResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetProgramListResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetReminderResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetSearchResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetVodMenuResponse;
import net.evvotec.app.dltvelearning.webapi.response.InterestModel;
import net.evvotec.app.dltvelearning.webapi.response.InterestResponse;
import net.evvotec.app.dltvelearning.webapi.response.MemberInterestResponse;
import net.evvotec.app.dltvelearning.webapi.response.SetLikeResponse;
import net.evvotec.app.dltvelearning.webapi.response.SetMemberInfoResponse;
import net.evvotec.app.dltvelearning.webapi.response.getFeedEpgResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Web app server calls (WebAppServer.createService()). Every call is a POST to the method's own
 * name, relative to WebAppServer's base URL, with the request object as the JSON body; calls
 * without a parameter send no body.
 */
public interface ServiceInterface {

    // Member
    @POST("GetMember")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetMemberInfoResponse> GetMember(@Body GetMemberInfoRequest request);

    /**
     * SetMember and AddMember each have their own request and response types, unlike the interest
     * calls below, which share MemberInterestResponse.
     */
    @POST("SetMember")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<SetMemberInfoResponse> SetMember(@Body SetMemberInfoRequest request);

    @POST("AddMember")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<AddMemberResponse> AddMember(@Body AddMemberRequest request);

    // Interests
    @POST("getMemberInterest")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<MemberInterestResponse> getMemberInterest(@Body MemberInterestRequest request);

    /**
     * The body is an InterestModel from the response package, and the reply has the same type as
     * the reply of getMemberInterest.
     */
    @POST("setMemberInterest")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<MemberInterestResponse> setMemberInterest(@Body InterestModel request);

    /**
     * Neither this call nor getKnowledgeType takes a parameter, and both return InterestResponse,
     * so one response type is used to read both replies.
     */
    @POST("getClassType")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<InterestResponse> getClassType();

    @POST("getKnowledgeType")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<InterestResponse> getKnowledgeType();

    // Feeds
    @POST("getVodMenuList")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetVodMenuResponse> getVodMenuList();

    /**
     * getFeedLive, getFeedHome and GetFeedCommunity all return GetFeedResponse; only the path and
     * the request type tell them apart.
     */
    @POST("getFeedLive")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetFeedResponse> getFeedLive(@Body GetFeedLiveRequest request);

    @POST("getFeedHome")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetFeedResponse> getFeedHome(@Body GetFeedHomeRequest request);

    @POST("GetFeedCommunity")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetFeedResponse> GetFeedCommunity(@Body GetFeedCommunityRequest request);

    /**
     * getFeedPostTopic and getFeedEpg each have a response type of their own rather than
     * GetFeedResponse.
     */
    @POST("getFeedPostTopic")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetFeedPostTopicResponse> getFeedPostTopic(@Body GetFeedPostTopicRequest request);

    @POST("getFeedEpg")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<getFeedEpgResponse> getFeedEpg(@Body getFeedEpgRequest request);

    // Community (program types with the member's joined flag)
    @POST("getCommunity")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetProgramTypeResponse> getCommunity(@Body GetProgramTypeRequest request);

    // Program
    @POST("getProgramInfo")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetProgramInfoResponse> getProgramInfo(@Body GetProgramInfoRequest request);

    /**
     * Related programs come back as GetProgramListResponse, not as the GetProgramInfoResponse that
     * getProgramInfo returns.
     */
    @POST("getProgramRelate")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetProgramListResponse> getProgramRelate(@Body GetProgramRelateRequest request);

    /**
     * The result type is Object, so no class describes the reply; callers get whatever the
     * converter builds from the JSON.
     */
    @POST("addTransactionWatch")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<Object> addTransactionWatch(@Body AddTransactionWatchRequest request);

    // Likes
    @POST("setEpgLikeFlag")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<SetLikeResponse> setEpgLikeFlag(@Body SetLikeRequest request);

    /**
     * The like count and the like flag are separate calls with separate request and response
     * types, so showing both takes two calls.
     */
    @POST("getEpgLikeCount")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetLikeCountResponse> getEpgLikeCount(@Body GetLikeCountRequest request);

    @POST("getEpgLikeFlag")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetLikeResponse> getEpgLikeFlag(@Body GetLikeRequest request);

    // Advertising
    @POST("getAdvertise")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetAdvertiseResponse> getAdvertise(@Body GetAdvertiseRequest request);

    /**
     * As with addTransactionWatch, the reply is typed Object.
     */
    @POST("setAdsClick")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<Object> setAdsClick(@Body SetAdsClickRequest request);

    // Search and stickers
    @POST("getSearchList")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetSearchResponse> getSearchList(@Body GetSearchRequest request);

    /**
     * The body is an org.json JSONObject instead of a request class, so how it is turned into JSON
     * depends on the converter of the Retrofit instance that creates this service.
     */
    @POST("getEpgStickerSets")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetEpgStickerSetResponse> getEpgStickerSets(@Body JSONObject request);

    // Reminders
    @POST("getReminder")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<GetReminderResponse> getReminder(@Body GetReminderRequest request);

    /**
     * addReminder and deleteReminder each have their own request and response types.
     */
    @POST("addReminder")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<AddReminderResponse> addReminder(@Body AddReminderRequest request);

    @POST("deleteReminder")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Call<DeleteReminderResponse> deleteReminder(@Body DeleteReminderRequest request);
}
