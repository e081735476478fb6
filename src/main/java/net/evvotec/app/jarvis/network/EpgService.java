/*
 * Sends EPG requests through Retrofit and reports their results as events on the default EventBus
 * instead of returning values. Each request method gets a service from ServiceGenerator and
 * enqueues the call. Its callback posts an event that carries a success flag and either the body
 * or null. Code that needs a result must be subscribed to the matching event type before the call
 * completes. The reminder methods hand the work to the ReminderManager singleton, and add and
 * delete show a Toast first.
 */
package net.evvotec.app.jarvis.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import net.evvotec.app.jarvis.eventbus.GetChannelEvent;
import net.evvotec.app.jarvis.eventbus.GetEpgDataEvent;
import net.evvotec.app.jarvis.eventbus.GetEpgMultiDataEvent;
import net.evvotec.app.jarvis.eventbus.GetRecommendEvent;
import net.evvotec.app.jarvis.models.EpgChannelPojo;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.RecommendPojo;
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj;
import net.evvotec.app.jarvis.models.request.MemberRequestObj;
import net.evvotec.app.jarvis.reminder.GetReminderResponseTo;
import net.evvotec.app.jarvis.reminder.ReminderManager;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpgService {
    private static final String TAG = "EpgService";

    /**
     * The service holds no state, so its methods can be called in any order.
     */
    public EpgService() {
    }

    public void getEpgChannel() {
        Log.d(TAG, "getEpgChannel() call ... !!");
        // A service is created for each call, not cached.
        NetworkServiceInterface service =
                ServiceGenerator.createService(NetworkServiceInterface.class);

        Call<EpgChannelPojo> call = service.getEpgChannel();
        call.enqueue(new Callback<EpgChannelPojo>() {
            @Override
            public void onResponse(Call<EpgChannelPojo> call, Response<EpgChannelPojo> response) {
                // isSuccessful means a 2xx status. The body can still be null, and the event then
                // carries true with a null body.
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new GetChannelEvent(true, response.body()));
                } else {
                    Log.d(TAG,"error calling POST on /get_epgchannel \n" +
                            "error: " + response.errorBody().toString());
                    // An HTTP error and a transport failure post the same (false, null) event, so
                    // subscribers cannot tell them apart.
                    EventBus.getDefault().post(new GetChannelEvent(false, null));
                }
            }

            @Override
            public void onFailure(Call<EpgChannelPojo> call, Throwable t) {
                Log.d(TAG,"error calling POST on /get_epgchannel \n" +
                        "throwable: " + t.getLocalizedMessage());
                EventBus.getDefault().post(new GetChannelEvent(false, null));
            }
        });
    }

    public void getEpgRecommend(String token) {
        Log.d(TAG, "getEpgRecommend() call ... !!");
        NetworkServiceInterface service =
                ServiceGenerator.createService(NetworkServiceInterface.class);

        // The token is wrapped in MemberRequestObj and sent as the request body.
        MemberRequestObj memberFollow = new MemberRequestObj(token);
        Call<RecommendPojo> call = service.getEpgRecommend(memberFollow);
        call.enqueue(new Callback<RecommendPojo>() {
            @Override
            public void onResponse(Call<RecommendPojo> call, Response<RecommendPojo> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new GetRecommendEvent(true, response.body()));
                } else {
                    Log.d(TAG,"error calling POST on /get_recommend \n" +
                            "error: " + response.errorBody().toString());
                    EventBus.getDefault().post(new GetRecommendEvent(false, null));
                }
            }

            @Override
            public void onFailure(Call<RecommendPojo> call, Throwable t) {
                Log.d(TAG,"error calling POST on /get_recommend \n" +
                        "throwable: " + t.getLocalizedMessage());
                EventBus.getDefault().post(new GetRecommendEvent(false, null));
            }
        });
    }

    public void getEpgReminder() {
        // No event is posted here. The manager makes the request, and
        // GetReminderResponseTo.EpgService tells it which caller the response is for.
        ReminderManager.Companion.getInstant().getReminderRequest(GetReminderResponseTo.EpgService);
    }

    /**
     * GetEpgDataEvent carries neither the channel nor the dates. When several of these calls are
     * in flight, subscribers cannot match an event to its request, and the overload below solves
     * that.
     */
    public void getEpgData(int channel, String tomorrow, String next_week) {
        NetworkServiceInterface service =
                ServiceGenerator.createService(NetworkServiceInterface.class);

        // The arguments go to the request in order: channel, then tomorrow as the start and
        // next_week as the end, the same order the overload uses.
        EpgDataRequestObj epgRequestObj = new EpgDataRequestObj(channel, tomorrow, next_week);
        Call<EpgDataPojo> call = service.getEpgData(epgRequestObj);
        call.enqueue(new Callback<EpgDataPojo>() {
            @Override
            public void onResponse(Call<EpgDataPojo> call, Response<EpgDataPojo> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new GetEpgDataEvent(true,response.body()));
                } else {
                    Log.d(TAG,"error calling POST on /get_epgdata \n" +
                            "error: " + response.errorBody().toString());
                    EventBus.getDefault().post(new GetEpgDataEvent(false, null));
                }
            }

            @Override
            public void onFailure(Call<EpgDataPojo> call, Throwable t) {
                Log.d(TAG,"error calling POST on /get_epgdata \n" +
                        "throwable: " + t.getLocalizedMessage());
                EventBus.getDefault().post(new GetEpgDataEvent(false, null));
            }
        });
    }

    /**
     * Same request as the overload above, but it posts GetEpgMultiDataEvent tagged with
     * channelIndex and fromDate. Subscribers can then match each response to the channel and the
     * date that asked, since several calls may finish in any order.
     */
    public void getEpgData(int idChannel, String fromDate, String toDate, int channelIndex) {
        NetworkServiceInterface service =
                ServiceGenerator.createService(NetworkServiceInterface.class);

        EpgDataRequestObj epgRequestObj = new EpgDataRequestObj(idChannel, fromDate, toDate);
        Call<EpgDataPojo> call = service.getEpgData(epgRequestObj);
        call.enqueue(new Callback<EpgDataPojo>() {
            @Override
            public void onResponse(Call<EpgDataPojo> call, Response<EpgDataPojo> response) {
                if (response.isSuccessful()) {
                    // channelIndex and fromDate are captured by the callback and echoed back on
                    // success, error and failure alike.
                    EventBus.getDefault().post(new GetEpgMultiDataEvent(true,response.body(),channelIndex,fromDate));
                } else {
                    Log.d(TAG,"error calling POST on /get_epgdata \n" +
                            "error: " + response.errorBody().toString());
                    EventBus.getDefault().post(new GetEpgMultiDataEvent(false, null,channelIndex,fromDate));
                }
            }

            @Override
            public void onFailure(Call<EpgDataPojo> call, Throwable t) {
                Log.d(TAG,"error calling POST on /get_epgdata \n" +
                        "throwable: " + t.getLocalizedMessage());
                EventBus.getDefault().post(new GetEpgMultiDataEvent(false, null,channelIndex,fromDate));
            }
        });
    }

    /**
     * The Toast appears as soon as this is called, before any request is sent or any result is
     * known. It shows a fixed Thai prefix followed by the programme's EPG name, and the ids, item,
     * context and token pass unchanged to the manager.
     */
    public void addReminder(int id_program, int id_channel, EpgModel item, Context context, String currentAccessToken) {
        Toast.makeText(context, "ตั้งการแจ้งเตือน " + item.getNam_epg_th(), Toast.LENGTH_SHORT).show();

        ReminderManager.Companion.getInstant().addReminderRequest(id_program, id_channel, item, context, currentAccessToken);
    }

    /**
     * The Toast appears at once, just as in addReminder. The context is used only for that Toast
     * and is not passed to the manager, and no token is sent with the delete request.
     */
    public void deleteReminder(int id_program, int id_channel, EpgModel item, Context context) {
        Toast.makeText(context, "ลบการแจ้งเตือน " + item.getNam_epg_th(), Toast.LENGTH_SHORT).show();

        ReminderManager.Companion.getInstant().deleteReminderRequest(id_program, id_channel, item);
    }
}
