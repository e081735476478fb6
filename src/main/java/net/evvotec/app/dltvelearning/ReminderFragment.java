/*
 * Lists the user's reminder programs, fetched through CFSReminderManager, with each program shown
 * once and labelled with its next air time. The list object is shared with the adapter and
 * refilled in place on every load. A row click opens TopicPageActivity, and the list reloads when
 * that activity returns. The alarm-clock button deletes a reminder on the server through
 * EpgService and locally through ReminderUtils. The all-episodes button asks the EPG service for a
 * year of the channel's schedule and adds a reminder for each matching airing. Add and delete
 * result events arrive over EventBus only between onStart and onStop; they trigger delayed
 * reloads, a rollback on failed delete and an optional undo snackbar. The host activity must
 * implement CommonAppInterface.
 */
package net.evvotec.app.dltvelearning;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.evvotec.app.dltvelearning.adapter.ReminderAdapter;
import net.evvotec.app.dltvelearning.cfsreminder.CFSReminderManager;
import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.app.dltvelearning.webapi.datamodel.TCReminderItem;
import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.app.jarvis.network.NetworkServiceInterface;
import net.evvotec.app.jarvis.network.ServiceGenerator;
import net.evvotec.app.jarvis.reminder.GetReminderResponseTo;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.ReminderUtils;
import net.evvotec.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the list of reminder programs.
 */
public class ReminderFragment extends Fragment implements ReminderAdapter.OnReminderItemClickListener {
	private final static String TAG = "Reminder";

	private RecyclerView mRecyclerView;
	private ReminderAdapter mAdapter;
	private GridLayoutManager mGridLayoutManager;
	private CommonAppInterface mListener;
	private AQuery aq;
	/**
	 * Handed to the adapter when it is created and refilled in place by GetReminderProgram; click
	 * positions index into this list.
	 */
	private List<TCReminderItem> epgModels = new ArrayList<>();

	public ReminderFragment() {
	}

	public static ReminderFragment newInstance() {
		return new ReminderFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Attaching to a host that lacks CommonAppInterface fails at once with a
			// ClassCastException that names the host.
			mListener = (CommonAppInterface) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement CommonAppInterface");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so a reminder callback that arrives after detach skips the working bar calls.
		mListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_reminder, container, false);
		// The adapter and the one-column layout manager are built here but attached to the
		// RecyclerView only in onActivityCreated; onStart then sets the real column count.
		mAdapter = new ReminderAdapter(getActivity(), epgModels);
		mAdapter.setOnItemClickListener(this);
		mGridLayoutManager = new GridLayoutManager(getContext(), 1);
		aq = new AQuery(view);
		aq.id(R.id.lblNoData).typeface(MyApplication.FONT_MAIN_REGULAR);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a view there is nothing to bind, so no load is started either.
		if (getView() == null) {
			return;
		}
		aq = new AQuery(getView());
		// Dashboard RecyclerView
		mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_reminder);
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(mGridLayoutManager);

		// Show current Reminder
		GetReminderProgram();
	}

	@Override
	public void onStart() {
		super.onStart();
		// This pairs with the unregister in onStop, so events reach the subscribers only while the
		// fragment is started and it registers only once.
		EventBus.getDefault().register(this);
		// The configuration may have changed while the fragment was stopped, so the column count
		// is worked out again on every start.
		updateGridLayoutColumn(getResources().getConfiguration());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateGridLayoutColumn(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1008 is the request code used when a row opens TopicPageActivity. On return, the list
		// reloads after 500 ms.
		if (requestCode == 1008) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshReminderList();
				}
			}, 500);
		}
	}

	public void refreshReminderList() {
		GetReminderProgram();
	}

	private void updateGridLayoutColumn(Configuration newConfig) {
		if ( getActivity() == null || null == getResources() || null == mGridLayoutManager ){
			return;
		}

		// Phones and smaller tablets keep one column. A large tablet gets 3 columns in landscape
		// and 2 in portrait, then one fewer below 800 dp smallest width. For example, a 720 dp
		// tablet in landscape gets 3 − 1 = 2.
		int spanCount = 1;
		if (Utils.isTabletLarge(getActivity())) {   // for Large size Tablet
			int tmp = newConfig.orientation;
			if ( tmp == Configuration.ORIENTATION_LANDSCAPE) {
				spanCount = 3;
			}else{
				spanCount = 2;
			}

			Configuration configuration = getResources().getConfiguration();
			if ( configuration.smallestScreenWidthDp < 800) {
				spanCount--;
			}
		}
		mGridLayoutManager.setSpanCount(spanCount);
		// Setting the adapter again makes the RecyclerView rebind its rows under the new span
		// count.
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * The local entry is switched off first, then the server delete is sent from an EpgData copy
	 * of the same holder.
	 */
	private void doRemoveReminder(EpisodeHolder holder){
		// remove local episode reminder
		ReminderUtils.updateReminderOfProgram(getActivity(), 1, null, holder);
		// delete reminder program
		EpgDataPojo.EpgData epgData = convertToEpgData(holder);
		DelReminderProgram(epgData);
	}

	/**
	 * Get Reminder List
	 */
	public void GetReminderProgram() {
		// The working bar shows until the asynchronous reminder callback hides it, whether or not
		// the load succeeded.
		if (mListener != null) {
			mListener.showWorkingBar();
		}

		CFSReminderManager.Companion.getInstant().getReminder(GetReminderResponseTo.ReminderScreen, new CFSReminderManager.CFSReminderCallback() {
			@Override
			public void onGetReminder(boolean isSuccess, ArrayList<TCReminderItem> items) {
				if (mListener != null) {
					mListener.hideWorkingBar();
				}

				if (isSuccess) {
					// The list is cleared only on success, so a failed load leaves the old rows in
					// the adapter but hidden behind the no-data label.
					epgModels.clear();
					Date now = new Date();
					ArrayList<TCReminderItem> removeDup = new ArrayList<>();

					// Only the first item per program id is kept; items with a null program id are
					// never skipped. For example, programs 5, 7, 5 become 5, 7.
					for (TCReminderItem e : items) {
						boolean skip = false;
						for (TCReminderItem f : removeDup) {
                            if (e.getId_program() != null
                                    && f.getId_program() != null
                                    && e.getId_program().compareTo(f.getId_program()) == 0) {
								skip = true;
							}
						}

						if (skip) {
							continue;
						}

						Date nextEpgDate = null;
						if (!TextUtils.isEmpty(e.getEpg_start())) {
							nextEpgDate = Utils.parseStdDateTime(e.getEpg_start());
						}

						// A start time in the future is shown as "dd MMM yyyy HH:mm". A past,
						// empty or unparsable start shows the unknown-next-airing string instead.
						if (nextEpgDate != null && nextEpgDate.after(now)) {
							SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
							String dateTimeStr = sdf.format(nextEpgDate);
							e.setOnair_desc(dateTimeStr);
						} else {
							String unknownNextEpg = "";
							// getString needs the fragment to be attached; if it has left, the
							// catch keeps the text empty instead of failing the whole load.
							try {
								unknownNextEpg = getString(R.string.unknow_next_epg_start);
							} catch (Exception ignored) {
							}
							e.setOnair_desc(unknownNextEpg);
						}

						removeDup.add(e);
					}

					epgModels.addAll(removeDup);
					mAdapter.setData(epgModels);

					if (epgModels.size() > 0) {
						hideNoDataLabel();
					} else {
						showNoDataLabel();
					}
				} else {
					showNoDataLabel();
				}
			}

			// Both callbacks are required by the callback type; this screen only reads reminders,
			// so they do nothing.
			@Override
			public void onAddReminder(boolean isSuccess) {

			}

			@Override
			public void onDeleteReminder(boolean isSuccess) {

			}
		});
	}

	/**
	 * Show Empty Data Label
	 */
	private void showNoDataLabel() {
		aq.id(R.id.lblNoData).visible();
		aq.id(R.id.recycler_view_reminder).gone();
	}

	/**
	 * Hide Empty Data Label
	 */
	private void hideNoDataLabel() {
		aq.id(R.id.lblNoData).gone();
		aq.id(R.id.recycler_view_reminder).visible();
	}

	/**
	 * Add Reminder Program
	 * Call with EpgModel
	 */
	public void AddReminderProgram(EpgDataPojo.EpgData epgData) {
		EpgModel epgModel = new EpgModel();

		// Only the id, start and stop are copied onto the model; the full EpgData travels with it
		// for the server request.
		epgModel.setId_program(epgData.id_program);
		epgModel.setEpg_start(epgData.epg_start);
		epgModel.setEpg_stop(epgData.epg_stop);

		epgModel.setData(epgData);
        new EpgService().addReminder(0, 0, epgModel,
                getContext(), getResources().getString(R.string.screen_reminder));
		// Sets result code 2004 on the host activity after each add request.
		getActivity().setResult(2004);
	}

	/**
	 * Delete Reminder Program
	 * Call with EpgModel
	 */
	public void DelReminderProgram(EpgDataPojo.EpgData epgData) {
		EpgModel epgModel = new EpgModel();

		epgModel.setId_program(epgData.id_program);
		epgModel.setEpg_start(epgData.epg_start);
		epgModel.setEpg_stop(epgData.epg_stop);

		epgModel.setData(epgData);
		// The server delete is requested first, then the local entry is switched off using a
		// minimal holder that holds only channel, program and name.
		new EpgService().deleteReminder(0, 0, epgModel, getContext());
		EpisodeHolder episodeHolder = new EpisodeHolder();
		episodeHolder.idCh = epgData.id_channel;
		episodeHolder.idPg = epgData.id_program;
		episodeHolder.epName = epgData.nam_epg_th;
		ReminderUtils.updateReminderOfProgram(getActivity(), 1, null, episodeHolder);
		getActivity().setResult(2004);
	}

	/**
	 * Reloads the stored reminders and their alarms from the server, then refreshes the list, after a reminder was added.
	 */
	@Subscribe
	public void onAddReminder(AddReminderEvent event){
		// A failed add changes nothing here. After a success, the stored reminders are reloaded
		// through ReminderUtils and the list refreshes 500 ms later.
		if ( event.isSuccess() ) {
			ReminderUtils.getReminderWithManager(getContext());
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshReminderList();
				}
			}, 500);
		}
	}

	@Subscribe
	public void onDeleteReminder(DeleteReminderEvent event) {
		// For UNDO button when Reminder program
		final EpisodeHolder episodeHolder = new EpisodeHolder();
		// The event's program id is narrowed to int to match EpisodeHolder.idPg.
		episodeHolder.idPg = (int)event.getProgramId();
		episodeHolder.idCh = event.getChannelId();
		episodeHolder.epName = event.getProgramName();

		// The holder carries only program, channel and name, which is enough for ReminderUtils to
		// find the local entry in either branch.
		if ( event.isSuccess() ) {
			updateLocalReminderWhenDeleteItem(episodeHolder);
		} else {
			// Roll Back local episode reminder by Set ON back
			ReminderUtils.updateReminderOfProgram(getActivity(), 0, null, episodeHolder);

			// response server failed
			Utils.showNotifyToast(getContext(), R.string.msg_process_failed_try_again);
		}
	}

	private void updateLocalReminderWhenDeleteItem(final EpisodeHolder episodeHolder) {
		// remove local episode reminder
		ReminderUtils.updateReminderOfProgram(getActivity(), 1, null, episodeHolder);

		// refresh the list
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshReminderList();
			}
		}, 500);
		// The undo snackbar appears only when this global flag is on. Its message wraps the
		// episode name in fixed text.
		if (Globals.ENABLE_FEATURE_UNDO_REMINDER) {
			Utils.getSnackbar(getActivity(),
					"\u0e25\u0e1a\u0e01\u0e32\u0e23\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19 " + episodeHolder.epName
							+ " \u0e40\u0e23\u0e35\u0e22\u0e1a\u0e23\u0e49\u0e2d\u0e22\u0e41\u0e25\u0e49\u0e27",
					0, R.string.title_snackbar_undo, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Add Reminder back; its local entry and alarm follow the server's list once added
							AddReminderProgram(convertToEpgData(episodeHolder));
						}
					}).show();
		}
	}

	private EpgDataPojo.EpgData convertToEpgData(final EpisodeHolder e) {
		EpgDataPojo.EpgData epgData = new EpgDataPojo().getEpgData();
		try {
			// A null or non-numeric uuidEp makes the EPG id 0 and logs a warning instead of
			// throwing.
			epgData.id_epg = Long.parseLong(e.uuidEp);
		} catch (Exception ignored) {
			epgData.id_epg = 0L;
			Log.w(TAG, "convertToEpgData: Failed to parseLong(uuidEp)!!");
		}
		epgData.card_type = "topic";
		epgData.json_data = "";
		epgData.epg_image = e.pathThumbnail;
		epgData.nam_epg_th = e.epName;
		epgData.desc_epg_th = e.epDesc;
		// The times use Date.toString text, or an empty string when a date is null.
		epgData.epg_start = (e.dtStart != null) ? e.dtStart.toString() : "";
		epgData.epg_stop = (e.dtStop != null) ? e.dtStop.toString() : "";
		epgData.epg_video_type = "";
		epgData.epg_video_url = "";
		epgData.url_live = e.vdoStreamingUrl;
		// The live and on-demand flags are read from the holder; the other counters and flags are
		// zeroed.
		epgData.live_ep_flag = (e.isLiveContent()) ? 1 : 0;
		epgData.ondemand = (e.isEpisodeCatchUp()) ? 1 : 0;
		epgData.timeshift = 0;
		epgData.comment_off = 0;
		epgData.channel_pin = 0;
		epgData.like_flag = 0;
		epgData.id_program = e.idPg;
		epgData.id_channel = e.idCh;
		epgData.channel_image = e.pathImage;
		epgData.nam_channel_th = e.chName;
		epgData.likes = 0;
		epgData.comments = 0;
		epgData.views = 0;
		epgData.owner_id = 0;
		epgData.owner_name = "";
		epgData.owner_img = "";
		epgData.message = "";
		epgData.community = "";
		epgData.onair_desc = "";
		return epgData;
	}

    @Override
    public void onReminderItemClick(View view, int position) {
		try {

			// The position indexes epgModels directly. The copied item is marked as a reminder and
			// as not live before the topic page opens.
			FeedItem feedItem = CFSReminderManager.Companion.getInstant().reminderItemToFeedItem(epgModels.get(position));
			feedItem.setFlag_reminder(true);
			feedItem.setLive_ep_flag(0);
			if (getActivity() != null) {
				TCAnalytic.Companion.getInstant(getActivity()).sendEvents(
						getResources().getString(R.string.screen_reminder),
						getResources().getString(R.string.show_program_by_reminder_view_list),
						getResources().getString(R.string.show_program_by_reminder_view_list),
						"",
						feedItem.getNam_channel_th(),
						feedItem.getNam_epg_th(),
						feedItem.getNam_epg_th(),
						feedItem.getCommunity(),
						position
				);
			}
			Intent mReminderIntent = new Intent(getActivity(), TopicPageActivity.class);
			mReminderIntent.putExtra("EXTRA_TOPIC_TITLE", feedItem.getNam_epg_th());
			mReminderIntent.putExtra("EXTRA_TOPIC_POST_ID", feedItem.getId_post());

			mReminderIntent.putExtra("EXTRA_TOPIC_OBJECT", new Gson().toJson(feedItem, FeedItem.class));
			mReminderIntent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false);
			mReminderIntent.putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name());
			// The result comes back to onActivityResult with 1008, which reloads the list.
			startActivityForResult(mReminderIntent, 1008);
		} catch (Exception e) {
			Utils.logError(TAG, e);
		}
    }

    @Override
    public void onAlarmClockClick(View view, int position) {
        // The clicked item is read from the view's tag, not from the position argument.
        TCReminderItem clickReminderItem = (TCReminderItem)view.getTag();
		EpgDataPojo.EpgData clickEpgData = null;
		// update Alarm Clock in local
		ArrayList<EpisodeHolder> episodeHolder = ReminderUtils.getListReminderPrograms(getContext());
		boolean updateLocalFail = true;
		// The first local reminder with the same channel and program is removed both locally and
		// on the server, and the loop stops.
		for (EpisodeHolder e : episodeHolder) {
            if (clickReminderItem.getId_channel() != null && clickReminderItem.getId_program() != null
                    && clickReminderItem.getId_channel() == e.idCh && clickReminderItem.getId_program() == e.idPg) {
				updateLocalFail = false;

				doRemoveReminder(e);
                break;
			}
		}

		// With no matching local entry, only the server delete is sent, built from the server
		// item, and the list refreshes after 500 ms.
		if ( updateLocalFail ){
			clickEpgData = CFSReminderManager.Companion.getInstant().reminderItemToEpgData(clickReminderItem);
			DelReminderProgram(clickEpgData);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshReminderList();
				}
			}, 500);
		}

    }

	@Override
	public void onAllEpisodeClick(View view, int position, boolean isAllEpisode) {
        TCReminderItem clickReminderItem = (TCReminderItem)view.getTag();
		ArrayList<EpisodeHolder> episodeHolder = ReminderUtils.getListReminderPrograms(getContext());
		// Nothing happens unless a local reminder matches the clicked item's channel and program,
		// because the local holder supplies the start date.
		for (EpisodeHolder e : episodeHolder) {
            if (clickReminderItem.getId_channel() != null && clickReminderItem.getId_program() != null
                    && clickReminderItem.getId_channel() == e.idCh && clickReminderItem.getId_program() == e.idPg) {
				// Get All Episodes of This Reminder Program
				addAllEpisode(e);
				break;
			}

		}
	}

	private void addAllEpisode(final EpisodeHolder epHolder) {
		// copy so that the holder's own start date stays unchanged
		Date dateStart = new Date(epHolder.dtStart.getTime());
		// setYear adds one calendar year to the copy. For example, a start on day D gives a stop
		// on the same day one year later, both sent as yyyy-MM-dd.
		dateStart.setYear(dateStart.getYear()+1);
		String strDateStart = Globals.getStringFormatFromDate(epHolder.dtStart, "yyyy-MM-dd");
		String strDateStop = Globals.getStringFormatFromDate(dateStart, "yyyy-MM-dd");

		//*************************Service*******************************//
		EpgDataRequestObj obj = new EpgDataRequestObj(epHolder.idCh, strDateStart, strDateStop);

		NetworkServiceInterface request = ServiceGenerator.createService(NetworkServiceInterface.class);
		Call<EpgDataPojo> call = request.getEpgData(obj);
		call.enqueue(new Callback<EpgDataPojo>() {
			@Override
			public void onResponse(Call<EpgDataPojo> call, Response<EpgDataPojo> response) {
				// The fragment may have left its activity before the reply; adding needs the activity and its resources.
				if (getActivity() == null) {
					return;
				}
				// Process the results
				if (response.isSuccessful()) {
					if (response.body() != null) {

						// A reply without a message body adds nothing.
						if ( response.body().getMsgDesc() == null ){
							return;
						}
						List<EpgDataPojo.EpgData> dataList =  response.body().getMsgDesc().getEpgData();
						for (EpgDataPojo.EpgData data:dataList) {
							// Only airings of the same program on the same channel are kept, and
							// each match is added as its own reminder request.
							if ( data.id_program == epHolder.idPg && data.id_channel == epHolder.idCh) {
								AddReminderProgram(data);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Call<EpgDataPojo> call, Throwable throwable) {
				// A network failure is only logged; the user sees no message and no reminders are
				// added.
				Log.d(TAG, "ERROR calling POST on /get_epgdata \nthrowable: "+throwable.getLocalizedMessage());

			}
		});
	}
}
