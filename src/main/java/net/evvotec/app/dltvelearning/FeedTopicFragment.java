/*
 * Shows one scrollable feed of program cards and picks the loading path from the source passed at
 * creation. VOD builds one card per active lesson episode from the DLTV teach plan. LIVE reads
 * cards cached in the activity's shared LiveViewModel. Every other source pages through the web
 * feed API. reloadFeedTopicList starts every load, and updateFeedListData turns FeedModel rows
 * into FeedItem cards held in the list the adapter draws. The shared state is rank (the paging
 * offset) and bRefreshing (blocks overlapping user reloads). EventBus reminder events, received
 * only between onStart and onStop, set each card's reminder flag.
 */
package net.evvotec.app.dltvelearning;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.evvotec.app.dltvelearning.adapter.CommunityAdapter;
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter;
import net.evvotec.app.dltvelearning.cfsreminder.CFSReminderManager;
import net.evvotec.app.dltvelearning.model.CommunityItem;
import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.app.dltvelearning.webapi.base.DLTVServer;
import net.evvotec.app.dltvelearning.webapi.base.DLTVServiceInterface;
import net.evvotec.app.dltvelearning.webapi.base.ServiceInterface;
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer;
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvChannel;
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvLesson;
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvPeriod;
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvTeachPlan;
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel;
import net.evvotec.app.dltvelearning.webapi.request.GetFeedCommunityRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetFeedHomeRequest;
import net.evvotec.app.dltvelearning.webapi.response.GetFeedResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetTeachPlanListResponse;
import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.eventbus.GetReminderEvent;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.ReminderPojo;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.PaginationOnScrollListener;
import net.evvotec.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the click listener for both adapters and is also told by its host when its tab
 * is shown, hidden or reselected.
 */
public class FeedTopicFragment extends TabFragment implements View.OnClickListener,
		FeedMultiTypeAdapter.OnTopicItemClickListener, CommunityAdapter.OnCommunityItemClickListener, FragmentLifecycle {
	private static final String TAG = "FeedTopicFragment";
	/**
	 * Set to true only by a user reload. Every response path clears it, as do
	 * checkReloadDataIfFeedEmpty and a delayed reset inside reloadFeedTopicList, so a lost
	 * response cannot block pull-to-refresh for good.
	 */
	private boolean bRefreshing = false;

	/**
	 * Paging offset sent to the feed API. A user reload resets it to 0, and updateFeedListData
	 * sets it to the list size. When it is 0 an empty result counts as "no data" and is not
	 * treated as the end of paging.
	 */
	private int rank = 0;

	private AQuery aq;

	private SwipeRefreshLayout mSwipeContainer;
	private RecyclerView mRecyclerViewFeedTopic;

	private RecyclerView mRecyclerViewCommunity;

	/**
	 * Static, so every instance attached to it shares the same pool. It is attached only on
	 * low-memory devices; see onCreateView.
	 */
	private static RecyclerView.RecycledViewPool mFeedRecycledViewPool = new RecyclerView.RecycledViewPool();
	private List<FeedItem> mFeedTopicList;
	private FeedMultiTypeAdapter mAdapterFeedTopic;
	private CommunityAdapter mCommunityAdapter;
	private List<CommunityItem> mCommunityList = new ArrayList<>();

	//reminder
	private HashSet<String> reminderSet = new HashSet<>();

	/**
	 * Keys for the arguments Bundle that newInstance writes and onCreate reads back.
	 */
	private static final String ARG_PROGRAM_TYPE_ID = "ARG_PROGRAM_TYPE_ID";
	private static final String ARG_CLASS_TYPE_ID = "ARG_CLASS_TYPE_ID";

	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_SOURCE = "ARG_SOURCE";

	/**
	 * Used as the subject id for VOD, as the key into the live feed map for LIVE, and as the
	 * program type in the home feed request. The VOD path also stores it as every card's program
	 * id.
	 */
	public int mProgramTypeId;
	/**
	 * Sent as the channel id of the DLTV teach plan request, so it only matters for VOD.
	 */
	public int mClassTypeId;
	private String mTitle;
	/**
	 * Decides which of the three load paths reloadFeedTopicList takes, and which screen name the
	 * analytics and reminder calls report.
	 */
	private SOURCE source = SOURCE.HOME;

	private LinearLayoutManager normalLayoutManager;

	/**
	 * Built with the default constructor, which is also vertical and not reversed, so it lays out
	 * the same way as normalLayoutManager.
	 */
	private LinearLayoutManager largeTabletLayoutManager;

	private LinearLayoutManager communityLayoutManager;


	/**
	 * Stored in the Bundle by name() and read back with valueOf, so renaming a constant breaks
	 * fragments restored from saved arguments. SEEMORE is only ever sent as the source extra of
	 * the topic page.
	 */
	public enum SOURCE {
		HOME(0), VOD(1), LIVE(2), SEEMORE(3);
		int id;

		SOURCE(int id) {
			this.id = id;
		}
	}

	/**
	 * One static Retrofit service for the web feed, shared by all instances.
	 */
	private static ServiceInterface service = WebAppServer.INSTANCE.createService();

	/**
	 * Created in onCreateView. The response handlers call resetLoading on it, so they must not run
	 * before the view exists.
	 */
	private PaginationOnScrollListener onScrollListener;

	/**
	 * Same as the four-argument overload but with an empty title, which is later written into each
	 * card as its community.
	 */
	public static FeedTopicFragment newInstance(int programTypeId, int classTypeId, SOURCE source) {
		FeedTopicFragment fragment = new FeedTopicFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PROGRAM_TYPE_ID, programTypeId);
		args.putInt(ARG_CLASS_TYPE_ID, classTypeId);
		args.putString(ARG_SOURCE, source.name());
		args.putString(ARG_TITLE, "");
		fragment.setArguments(args);
		return fragment;
	}

	public static FeedTopicFragment newInstance(int programTypeId, int classTypeId, String title, SOURCE source) {
		FeedTopicFragment fragment = new FeedTopicFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PROGRAM_TYPE_ID, programTypeId);
		args.putInt(ARG_CLASS_TYPE_ID, classTypeId);
		args.putString(ARG_SOURCE, source.name());
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mProgramTypeId = getArguments().getInt(ARG_PROGRAM_TYPE_ID);
			mClassTypeId = getArguments().getInt(ARG_CLASS_TYPE_ID);
			mTitle = getArguments().getString(ARG_TITLE);

			String sourceName = getArguments().getString(ARG_SOURCE, "");
			// An empty or missing name falls back to HOME. Any other unknown name makes valueOf
			// throw.
			source = !TextUtils.isEmpty(sourceName) ? SOURCE.valueOf(sourceName) : SOURCE.HOME;
		}

		// This single list is handed to the adapter in onCreateView and is never reassigned. All
		// later clear and add calls change the adapter's data directly, and each one must be
		// followed by a notify call.
		mFeedTopicList = new ArrayList<FeedItem>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feed_topic, container, false);
		aq = new AQuery(view);

		// community
		if (Utils.isTabletLarge(getActivity())) {
			// The community list is built only on large tablets. The layout may not contain the
			// view, so it is null-checked before use.
			communityLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
			mCommunityAdapter = new CommunityAdapter(getContext(), mCommunityList);
			mCommunityAdapter.setOnItemClickListener(this);
			mRecyclerViewCommunity = view.findViewById(R.id.recycler_view_community);

			if (mRecyclerViewCommunity != null) {
				mRecyclerViewCommunity.setAdapter(mCommunityAdapter);
				mRecyclerViewCommunity.setLayoutManager(communityLayoutManager);
			}
		}

		// feed topic
		normalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		largeTabletLayoutManager = new LinearLayoutManager(getContext());

		mAdapterFeedTopic = new FeedMultiTypeAdapter(this);
		mAdapterFeedTopic.setOnItemClickListener(this);
		mAdapterFeedTopic.setData(mFeedTopicList);
		mAdapterFeedTopic.setScreen(source.toString());
		mAdapterFeedTopic.setTag(mTitle);


		mRecyclerViewFeedTopic = (RecyclerView)view.findViewById(R.id.recycler_view_topic);
		mRecyclerViewFeedTopic.setHasFixedSize(false);
		mRecyclerViewFeedTopic.setAdapter(mAdapterFeedTopic);

		// With a threshold of 2, pagination fires near the end of the list. It only reloads for
		// HOME and SEEMORE, because VOD rebuilds the whole list on each load and LIVE reads a
		// cached map.
		onScrollListener = new PaginationOnScrollListener(2, new PaginationOnScrollListener.PaginationListener() {
			@Override
			public void doPagination() {
				if (source != SOURCE.LIVE && source != SOURCE.VOD) {
					reloadFeedTopicList(false);
				}
			}
		});
		mRecyclerViewFeedTopic.addOnScrollListener(onScrollListener);

		// share one view pool between feed lists on low-memory devices
		int vm_memory_size_class = Utils.getVmMemorySizeClass(getActivity());
		// The memory class is in megabytes. A 64 MB phone or a 192 MB tablet uses the shared
		// static pool, while a 128 MB phone keeps its own pool.
		if (vm_memory_size_class <= 64) {
			mRecyclerViewFeedTopic.setRecycledViewPool(mFeedRecycledViewPool);
		}
		else if (Utils.isTablet(getActivity()) && vm_memory_size_class <= 256) {
			mRecyclerViewFeedTopic.setRecycledViewPool(mFeedRecycledViewPool);
		}
		mAdapterFeedTopic.setParentFeedRecyclerview(mRecyclerViewFeedTopic);

		if (Utils.isTabletLarge(getActivity())) {
			mRecyclerViewFeedTopic.setLayoutManager(largeTabletLayoutManager);
		}
		else {
			mRecyclerViewFeedTopic.setLayoutManager(normalLayoutManager);
		}

		// Applies the panel visibility once at creation; onConfigurationChanged applies it again
		// on rotation.
		updateFeedTopicByScreenSize(getResources().getConfiguration());

		mSwipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
		mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// If a user reload is still pending, the gesture only stops the spinner. Otherwise
				// it reloads with byUser true, which resets rank to 0. The spinner stops at once
				// in both cases, and progress is shown through showWorkingBar instead.
				if (bRefreshing) {
					mSwipeContainer.setRefreshing(false);
				}
				else {
					reloadFeedTopicList(true);
					mSwipeContainer.setRefreshing(false);
				}
			}
		});

		mSwipeContainer.setColorSchemeResources(R.color.black, R.color.color_green, R.color.color_orange, R.color.color_red);

		aq.id(R.id.lblNoData).typeface(MyApplication.FONT_MAIN_REGULAR);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		if (Globals.isActivityValid(activity)) {
			// The view model is scoped to the activity, so other fragments of the same activity
			// share it. If the activity is not valid, mViewModel stays null and the LIVE path
			// loads nothing.
			mViewModel = new ViewModelProvider(activity).get(LiveViewModel.class);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the list is empty, so coming back to the screen keeps the scroll
		// position and the loaded pages.
		checkReloadDataIfFeedEmpty();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop. Reminder events that arrive while the
		// fragment is stopped are lost, and the next updateEpgReminderData call brings the flags
		// back in line.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		Globals.stopCurrentAdsVideo();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateFeedTopicByScreenSize(newConfig);
	}

	/**
	 * Static, so it is shared by every instance. When true, the next data update does not scroll
	 * the feed to the top. It is set from the topic page result and cleared when a topic page is
	 * launched or 2 seconds after a replacing update.
	 */
	private static boolean bShowTopicPageWithShortDuration = false;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1008 is the request code used by startFeedTopicActivity. Result 2008 only redraws the
		// cards already loaded and fetches nothing.
		if (requestCode == 1008) {
			bShowTopicPageWithShortDuration = resultCode == 2007;
			if (resultCode == 2008) {
				mAdapterFeedTopic.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onResumeFragment() {
		// Called by the host's tab switching, which can happen while the fragment is detached.
		if (getActivity() == null) {
			return;
		}

		checkReloadDataIfFeedEmpty();
	}

	@Override
	public void onPauseFragment() {
		Globals.stopCurrentAdsVideo();
	}

	/**
	 * Reselecting the tab scrolls to the top and fetches data only if the list is still empty.
	 */
	@Override
	public void onReSelected() {
		scrollFeedToTop();

		// update data
		checkReloadDataIfFeedEmpty();
	}

	public String getTitle() { return mTitle; }

	public void scrollFeedToTop() {
		if (mRecyclerViewFeedTopic != null) {
			mRecyclerViewFeedTopic.smoothScrollToPosition(0);
		}
	}


	public void showConfirmLogin() {
		// The positive button closes the dialog and then opens the login screen.
		DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				gotoLogin();
			}
		};

		String message = getString(R.string.msg_please_login);

		Utils.showConfirmDialog(getActivity(),
			R.drawable.icon_menu_profile2,
			R.string.dialog_title_login,
			message,
			loginListener);
	}

	private void gotoLogin() {
		if(!Globals.isActivityValid(getActivity())) {
			return;
		}

		Globals.startLoginActivity(getActivity());
	}

	private void showNoDataLabel() {
		// The LIVE source shows its own empty message; all other sources share one.
		int reason = source == SOURCE.LIVE ? R.string.title_no_feed_data_live : R.string.title_no_feed_data;
		aq.id(R.id.lblNoData).text(reason);
		aq.id(R.id.lblNoData).visible();
	}

	private void hideNoDataLabel() {
		aq.id(R.id.lblNoData).gone();
	}


	@Override
	public void onCommunityItemClick(View v, int position)
	{
		// The view's plain tag must hold an Integer program type id, or this cast fails. The
		// community item sits under a separate keyed tag. When that item is absent, the name falls
		// back to the VOD title and the member count to 0.
		int programTypeId = (Integer)v.getTag();
		String programName = getString(R.string.title_activity_vod);
		int memberCount = 0;

		CommunityItem communityItem = (CommunityItem)v.getTag(R.string.tag_id_community_item);
		if(communityItem != null) {
			programName = communityItem.community_name;
			memberCount = communityItem.member_count;
		}

		Intent intent = new Intent(getActivity(), VodPageActivity.class);
		intent.putExtra("EXTRA_PROGRAM_TYPE_ID", programTypeId);
		intent.putExtra("CommunityItem", communityItem);
		intent.putExtra("EXTRA_COMMUNITY_NAME", programName);
		intent.putExtra("EXTRA_COMMUNITY_MEMBER_COUNT", memberCount);
		startActivity(intent);
	}

	@Override
	public void onTopicItemClick(View v, int position)
	{
		// The card comes from the view's keyed tag, not from the list, so it matches what the
		// adapter bound.
		FeedItem item = (FeedItem)v.getTag(R.string.tag_id_feed_topic_item);
		startFeedTopicActivity(item, false, false, position);
	}

	@Override
	public void onTopicAddCommentClick(View v, int position)
	{
		FeedItem item = (FeedItem)v.getTag(R.string.tag_id_feed_topic_item);
		startFeedTopicActivity(item, true, false, position);
	}

	@Override
	public void onTopicLikeClick(View v, int position)
	{
		// An empty Firebase UID means nobody is signed in, so the login prompt is shown and
		// nothing else happens.
		if(Globals.getFirebaseUID().length() == 0) {
			showConfirmLogin();
			return;
		}
		// Looked up by layout position. This returns null when the row is not laid out, and the
		// holder is passed to the like toggle as it is.
		FeedMultiTypeAdapter.TopicViewHolder holder = (FeedMultiTypeAdapter.TopicViewHolder) mRecyclerViewFeedTopic.findViewHolderForLayoutPosition(position);

		FeedItem item = (FeedItem) v.getTag(R.string.tag_id_feed_topic_item);
		TCSetLike.Companion.getInstant().toggleLikeEpisode(item, holder);

		// Add analytic
		if (getActivity() != null) {
			TCAnalytic instant = TCAnalytic.Companion.getInstant(getActivity());
			String screen_name = getResources().getString(R.string.screen_home);
			// SEEMORE falls to default and keeps the home screen name. The same mapping appears
			// again in onTopicShareClick and startFeedTopicActivity.
			switch (source) {
				case VOD:
					screen_name = getResources().getString(R.string.screen_vod);
					break;
				case LIVE:
					screen_name = getResources().getString(R.string.screen_live);
					break;
				case HOME:
					screen_name = getResources().getString(R.string.screen_home);
					break;
				default:
					break;
			}
			String add_like_action = getResources().getString(R.string.like_action_add);
			// Reports 1 minus the item's like flag as read after the toggle call. A flag of 0
			// gives 1 and the add action; a flag of 1 gives 0 and the remove action.
			int like_flag = 1 - item.getLike_flag();
			String like_action = (0 == like_flag) ? getResources().getString(R.string.like_action_remove) : add_like_action;
			instant.sendEvents(screen_name,
					like_action,
					like_action,
					"" + like_flag,
					item.getNam_channel_th(),
					item.getNam_epg_th(),
					item.getNam_epg_th(),
					item.getCommunity(),
					position + 1);
		}
	}

	@Override
	public void onTopicShareClick(View v, int position, Bitmap bitmap)
	{
		if(Globals.getFirebaseUID().length() == 0) {
			showConfirmLogin();
			return;
		}

		FeedItem item = (FeedItem)v.getTag(R.string.tag_id_feed_topic_item);
		// A view with no card ends the handler before analytics or sharing.
		if(item == null) {
			return;
		}

		// Add analytic
		if (getActivity() != null) {
			TCAnalytic instant = TCAnalytic.Companion.getInstant(getActivity());
			String screen_name = getResources().getString(R.string.screen_home);
			switch (source) {
				case VOD:
					screen_name = getResources().getString(R.string.screen_vod);
					break;
				case LIVE:
					screen_name = getResources().getString(R.string.screen_live);
					break;
				case HOME:
					screen_name = getResources().getString(R.string.screen_home);
					break;
				default:
					break;
			}
			String action = getResources().getString(R.string.share_action);
			FeedItem fItem = (FeedItem)v.getTag(R.string.tag_id_feed_topic_item);
			instant.sendEvents(screen_name,
					action,
					action,
					"",
					fItem.getNam_channel_th(),
					fItem.getNam_epg_th(),
					fItem.getNam_epg_th(),
					fItem.getCommunity(),
					position + 1);
		}

		// Share failures are logged and nothing is shown to the user.
		try {
			TCShare.Companion.getInstant().shareFeed(
					getActivity(),
					item.getNam_epg_th(),
					item.getDesc_epg_th(),
					item.getId_epg(),
					bitmap,
					item.getCard_type());
		} catch (Exception e) {
			Log.e(TAG, "shareFeed " + e.getMessage());
		}
	}

	@Override
	public void onTopicReminderClick(ImageView view, int position) {
		if (TextUtils.isEmpty(Globals.getFirebaseUID())) {
			showConfirmLogin();
			return;
		}
		EpgService epgService = new EpgService();
		// Reads the card by index from the list, not from the view tag, so the position must match
		// the list as the adapter sees it. The call's outcome comes back later as an
		// AddReminderEvent or DeleteReminderEvent.
		FeedItem feedItem = mFeedTopicList.get(position);
		if (feedItem.getFlag_reminder()) {
			//delete reminder
			epgService.deleteReminder(0, 0, CFSReminderManager.Companion.getInstant().feedItemToEpgModel(feedItem), getContext());
		}
		else {
			// add reminder
			EpgModel epgModel = CFSReminderManager.Companion.getInstant().feedItemToEpgModel(feedItem);
			switch (source) {
				case HOME:
					epgService.addReminder(0, 0, epgModel, getContext(), getResources().getString(R.string.screen_home));
					break;
				case VOD:
					// VOD reports the community room screen. SEEMORE hits default, so no reminder
					// is added for it.
					epgService.addReminder(0, 0, epgModel, getContext(), getResources().getString(R.string.screen_community_room));
					break;
				case LIVE:
					epgService.addReminder(0, 0, epgModel, getContext(), getResources().getString(R.string.screen_live));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onSeeMoreButtonClick(View v, int position)
	{
		FeedItem item = (FeedItem)v.getTag(R.string.tag_id_feed_topic_item);
		// Passing true for see-more makes the topic page receive SEEMORE as its source.
		startFeedTopicActivity(item, false, true, position);
	}

	@Override
	public void onEpisodeDescClick(View v, int position)
	{
		FeedItem item = (FeedItem)v.getTag(R.string.tag_id_feed_topic_item);
		startFeedTopicActivity(item, false, false, position);
	}

	@Subscribe
	public void onAddReminder(AddReminderEvent event) {
		// A successful add sets the flag, and a failed add clears it.
		updateReminderStatusOfProgram(event.getProgramId(), event.isSuccess());
	}

	@Subscribe
	public void onDeleteReminder(DeleteReminderEvent event) {
		// The value is inverted: a successful delete clears the flag, and a failed delete leaves
		// it set.
		updateReminderStatusOfProgram(event.getProgramId(), !event.isSuccess());
	}

	@Subscribe
	public void onGetReminder(GetReminderEvent getReminderEvent) {
		if (getReminderEvent.isSuccess()) {
			Log.d(TAG, "Success calling get reminder");
			// Rebuilt from scratch on every success, so reminders removed elsewhere drop out as
			// well.
			reminderSet.clear();

			// collect program ids that have a reminder
			ReminderPojo reminderPojo = getReminderEvent.getReminderPojo();

			// A null reminder list leaves the set empty, which clears the flag on every card
			// below.
			if(reminderPojo.getEpgModels() != null) {
				for(EpgModel epgModel : reminderPojo.getEpgModels()) {
					reminderSet.add(String.valueOf(epgModel.getId_program()));
				}
			}

			for (FeedItem feedItem : mFeedTopicList) {
				// Ids are compared in their string form. For example, if program 42 is in the
				// reminder list, every card whose program id is 42 is flagged and every other card
				// is unflagged.
				feedItem.setFlag_reminder(reminderSet.contains(String.valueOf(feedItem.getId_program())));
			}

			mAdapterFeedTopic.notifyDataSetChanged();
		}
		else {
			Log.w(TAG, "Failed to get reminder list");
		}
	}

	/**
	 * Only starts the fetch. The result arrives in onGetReminder, and only while the fragment is
	 * registered on EventBus.
	 */
	public void updateEpgReminderData() {
		EpgService epgService = new EpgService();
		epgService.getEpgReminder();
	}

	private void updateReminderStatusOfProgram(long id_program, boolean status) {
		int count = 0;
		for (FeedItem fetchFeedTopic : mFeedTopicList) {
			// Every card with a matching program id is updated. VOD cards all carry
			// mProgramTypeId, so one event flips them all together.
			if (fetchFeedTopic.getId_program() == id_program) {
				fetchFeedTopic.setFlag_reminder(status);
				count++;
			}
		}

		// Redraws only when at least one card matched.
		if (count > 0) {
			mAdapterFeedTopic.notifyDataSetChanged();
		}
	}

	//--------------------------------------------------------------

	private void updateFeedTopicByScreenSize(Configuration newConfig) {
		// Every branch below hides the panel. The layout manager check makes sure onCreateView has
		// already run, because aq is created in that same method.
		if (getActivity() != null && largeTabletLayoutManager != null) {
			if (Utils.isTabletLarge(getActivity())) {
				if (Utils.isPortrait(getActivity())) {
					aq.id(R.id.recommend_community_panel).gone();
				}
				else {
					aq.id(R.id.recommend_community_panel).gone();
				}
			}
			else {
				aq.id(R.id.recommend_community_panel).gone();
			}
		}
	}

	//--------------------------------------------------------------

	private void startFeedTopicActivity(FeedItem topicItem, boolean bDirectAddComment, boolean bSeeMore, int position)
	{
		// Falls back to the generic topic title when there is no card, and otherwise uses the
		// card's message.
		String topicTitle = getString(R.string.title_activity_topic);
		if(topicItem != null) {
			topicTitle = topicItem.getMessage();
		}

		// Add analytic
		if (getActivity() != null) {
			TCAnalytic instant = TCAnalytic.Companion.getInstant(getActivity());
			String screen_name = getResources().getString(R.string.screen_home);
			switch (source) {
				case VOD:
					screen_name = getResources().getString(R.string.screen_vod);
					break;
				case LIVE:
					screen_name = getResources().getString(R.string.screen_live);
					break;
				case HOME:
					screen_name = getResources().getString(R.string.screen_home);
					break;
				default:
					break;
			}
			String action = getResources().getString(R.string.show_program_by_feed_list);
			instant.sendEvents(screen_name,
					action,
					action,
					"",
					topicItem.getNam_channel_th(),
					topicItem.getNam_epg_th(),
					topicItem.getNam_epg_th(),
					topicItem.getCommunity(),
					position + 1);
		}

		Intent intent = new Intent(getActivity(), TopicPageActivity.class);
		intent.putExtra("EXTRA_TOPIC_TITLE", topicTitle);
		intent.putExtra("EXTRA_TOPIC_POST_ID", topicItem.getId_post());

		// The whole card is sent as JSON, so the topic page gets every field without another
		// request.
		String json_topicItem = new Gson().toJson(topicItem, FeedItem.class);
		intent.putExtra("EXTRA_TOPIC_OBJECT", json_topicItem);
		intent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", bDirectAddComment);
		intent.putExtra("EXTRA_TOPIC_SOURCE", bSeeMore ? SOURCE.SEEMORE.toString() : source.name());
		// Cleared before the launch; the topic page's result can set it again in onActivityResult.
		bShowTopicPageWithShortDuration = false;
		// Request code 1008 is the one onActivityResult checks.
		startActivityForResult(intent, 1008);
	}

	// ------------------------------------------------------------------------------
	FeedItem getFeedItem(FeedModel feedModel) {
		FeedItem feedItem = new FeedItem();

		try {
			feedItem.setId_post(feedModel.getId_post() == null ? 0 : feedModel.getId_post());
			feedItem.setId_channel(feedModel.getId_channel() == null ? 0 : feedModel.getId_channel());
			feedItem.setId_program(feedModel.getId_program() == null ? 0 : feedModel.getId_program());
			feedItem.setId_epg(feedModel.getId_epg() == null ? 0 : feedModel.getId_epg());
			feedItem.setCard_type(feedModel.getCard_type());
			feedItem.setJson_data(feedModel.getJson_data());
			feedItem.setLike_flag(feedModel.getLike_flag() == null ? 0 : feedModel.getLike_flag());
			feedItem.setLive_ep_flag(feedModel.getLive_ep_flag() == null ? 0 : feedModel.getLive_ep_flag());
			feedItem.setComments(feedModel.getComments() == null ? 0 : feedModel.getComments());
			feedItem.setLikes(feedModel.getLikes() == null ? 0 : feedModel.getLikes());
			feedItem.setViews(feedModel.getViews() == null ? 0 : feedModel.getViews());

			feedItem.setMessage(feedModel.getMessage());
			feedItem.setNam_epg_th(feedModel.getNam_epg_th());
			feedItem.setDesc_epg_th(feedModel.getDesc_epg_th());
			feedItem.setEpg_start(feedModel.getEpg_start());
			feedItem.setEpg_stop(feedModel.getEpg_stop());
			feedItem.setCommunity(feedModel.getCommunity());
			feedItem.setOwner_name(feedModel.getOwner_name());
			feedItem.setOwner_img(feedModel.getOwner_img());
			feedItem.setEpg_image(feedModel.getEpg_image());
			feedItem.setChannel_image(feedModel.getChannel_image());
			feedItem.setNam_channel_th(feedModel.getNam_channel_th());

			feedItem.setUrl_live(feedModel.getUrl_live());
			feedItem.setEpg_video_type(feedModel.getEpg_video_type());
			feedItem.setEpg_video_url(feedModel.getEpg_video_url());
			feedItem.setOndemand(feedModel.getOndemand()==null ? 0 : feedModel.getOndemand());
			feedItem.setTimeshift(feedModel.getTimeshift()==null ? 0 : feedModel.getTimeshift());

			feedItem.setComment_off(feedModel.getComment_off()==null ? 0 : feedModel.getComment_off());
			feedItem.setChannel_pin(feedModel.getChannel_pin()==null ? 0 : feedModel.getChannel_pin());
		}
		catch (Exception e) {
			Utils.logError(TAG, e);
		}

		return feedItem;
	}

	Call<GetFeedResponse> callFromReloadFeedTopicList() {
		// Within this class it is only called from the last branch of reloadFeedTopicList, which
		// handles neither VOD nor LIVE, so that branch always builds the home request.
		if (source != null && source.equals(SOURCE.VOD)) {
			Log.d(TAG, "callFromReloadFeedTopicList: mProgramTypeId = " + mProgramTypeId + ", mClassTypeId = " + mClassTypeId);
			GetFeedCommunityRequest communityRequest = new GetFeedCommunityRequest(
				Globals.getFirebaseUID(), mProgramTypeId, mClassTypeId, rank);
			return service.GetFeedCommunity(communityRequest);
		} else {
			ArrayList<String> interestTags = Globals.getInterestTag();
			// The user's interest tags and the current rank are sent with the home request, so
			// each page follows on from the cards already shown.
			String[] interestTagArray = interestTags.toArray(new String[interestTags.size()]);
			String timeShiftUUID = Globals.getUUID();
			GetFeedHomeRequest homeRequest = new GetFeedHomeRequest(Globals.getFirebaseUID(),
					mProgramTypeId, timeShiftUUID, rank, interestTagArray);
			homeRequest.setUuid("");
			Log.d(TAG, "callFromReloadFeedTopicList: homeRequest = " + homeRequest);
			return service.getFeedHome(homeRequest);
		}
	}

	public void checkReloadDataIfFeedEmpty() {
		if (getActivity() == null) {
			return;
		}

		if(mFeedTopicList != null && mFeedTopicList.isEmpty()) {
			// Clearing the flag first lets the reload go ahead even if an earlier user reload
			// never got a response.
			bRefreshing = false;

			if (source == SOURCE.LIVE && mViewModel != null) {
				// For LIVE, the view model is asked to refresh its live data, and the reload below
				// reads whatever map it holds at that moment.
				mViewModel.checkReloadLiveFeedModels();
			}
			reloadFeedTopicList(false);
		}
	}

	private void updateFeedListData(@Nullable List<FeedModel> feedModelList, boolean byUser) {
		try {
			// An empty first page clears the list and shows the no-data label 2 seconds later. An
			// empty later page goes past this check.
			if (rank == 0 && (feedModelList == null || feedModelList.size() == 0)) {
				bRefreshing = false;

				mFeedTopicList.clear();
				mAdapterFeedTopic.notifyDataSetChanged();

				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showNoDataLabel();
					}
				}, 2000);
				return;
			}

			hideNoDataLabel();
			bRefreshing = false;

			// A user reload or a LIVE load replaces the list; pagination appends. For example, at
			// rank 20, ten more home cards are appended and rank becomes 30.
			if (byUser || source == SOURCE.LIVE) {
				mFeedTopicList.clear();

				if (!bShowTopicPageWithShortDuration) {
					scrollFeedToTop();
				}

				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bShowTopicPageWithShortDuration = false;
					}
				}, 2000);
			}

			int comment_off = 0;

			for(FeedModel feedModel : feedModelList) {
				FeedItem item = getFeedItem(feedModel);
				// Every card is labelled with this fragment's title, replacing the community value
				// the server sent.
				item.setCommunity(mTitle);
				comment_off = item.getComment_off();
				// Records each channel's comment switch in a global map, which the VOD path later
				// reads when it builds its cards.
				Globals.mapChannelCommentOff.put(item.getId_channel(), comment_off);
				mFeedTopicList.add(item);
			}

			mAdapterFeedTopic.notifyDataSetChanged();

			if (source == SOURCE.LIVE) {
				// For LIVE, the scroll to the top waits 900 ms so it runs after the new cards are
				// laid out, unless a returning topic page asked to keep the position.
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!bShowTopicPageWithShortDuration) {
							scrollFeedToTop();
						}
					}
				}, 900);
			}

			// After every non-empty update, the reminder list is fetched again so the new cards
			// get correct flags.
			updateEpgReminderData();

			// The next page asks for cards after the ones already held. For example, a first page
			// of 10 makes the next request use rank 10.
			rank = mFeedTopicList.size();
			if (getActivity() instanceof CommonAppInterface) {
				((CommonAppInterface)getActivity()).hideWarning();
			}
			if (mFeedTopicList.size() == 0) {
				aq.id(R.id.recommend_community_panel).gone();
			}
		}
		catch (Exception e) {
			Utils.logError(TAG, e);
		}
	}
	
	private void reloadFeedTopicList(boolean byUser)
	{
		// LIVE is never blocked. For other sources, a pending user reload schedules a reset of the
		// flag after 10 seconds and rejects further user reloads, while pagination (byUser false)
		// still goes through.
		if (source.equals(SOURCE.LIVE) == false) {
			if (bRefreshing) {
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bRefreshing = false;
					}
				}, 10000);
			}

			if(byUser && bRefreshing) {
				Log.d(TAG, "reject reload");
				return;
			}
		}

		if (getActivity() instanceof CommonAppInterface) {
			((CommonAppInterface)getActivity()).showWorkingBar();
		}
		
		if (byUser) {
			// Marks the reload as user-driven and restarts paging from offset 0.
			bRefreshing = true;
			rank = 0;
		}

		if (source.equals(SOURCE.VOD)) {
			// VOD asks the DLTV server for a teach plan, using the class type as the channel and
			// the program type as the subject.
			DLTVServiceInterface dltvServices = DLTVServer.INSTANCE.createService();

			String chId = "" + mClassTypeId;
			String subjectId = "" + mProgramTypeId;

			Log.w(TAG, "ReloadFeedTopicList: chId= " + chId);
			Log.w(TAG, "ReloadFeedTopicList: subjectId= " + subjectId);

			Call<GetTeachPlanListResponse> request = dltvServices.getTeachPlanList(chId, subjectId);

			request.enqueue(new Callback<GetTeachPlanListResponse>() {
				@Override
				public void onResponse(Call<GetTeachPlanListResponse> call, Response<GetTeachPlanListResponse> response) {
					if (getActivity() instanceof CommonAppInterface) {
						((CommonAppInterface)getActivity()).hideWorkingBar();
					}

					// If the activity is finishing, the response is dropped and only the refresh
					// flag is cleared.
					if(getActivity() != null && getActivity().isFinishing()) {
						bRefreshing = false;
					}
					else {
						onScrollListener.resetLoading();

						if (response.isSuccessful() && response.body() != null) {
							try {
								GetTeachPlanListResponse teachPlanResponse = response.body();

								// A false status or missing data shows the no-data label and
								// leaves the current list as it is.
								if (!teachPlanResponse.getStatus() || teachPlanResponse.getData() == null) {
									bRefreshing = false;
									showNoDataLabel();
									return;
								}

								DltvTeachPlan teachPlan = teachPlanResponse.getData();
								if (teachPlan.getLessons() == null) {
									bRefreshing = false;
									showNoDataLabel();
									return;
								}
								// Lessons are taken in the map's iteration order, and that order
								// decides the order of the cards.
								ArrayList<DltvLesson> lessons = new ArrayList<DltvLesson>(teachPlan.getLessons().values());

								if(rank == 0 && lessons.size() == 0) {
									bRefreshing = false;

									mFeedTopicList.clear();
									mAdapterFeedTopic.notifyDataSetChanged();

									showNoDataLabel();
									return;
								}

								hideNoDataLabel();

								DltvChannel dltChannel = new DltvChannel(
										teachPlan.getChannel_id(),
										teachPlan.getChannel_name(),
										teachPlan.getChannel_name_for(),
										teachPlan.getChannel_logo_path(),
										teachPlan.getChannel_url(),
										teachPlan.getChannel_stream_url(),
										teachPlan.getChannel_active()
								);

								// The list is rebuilt on every VOD load and rank is never advanced
								// here, so later VOD loads never append.
								mFeedTopicList.clear();

								for (DltvLesson lesson : lessons) {
									// Only lessons whose status is "1" and that have periods are
									// used; the same status check applies to periods below.
									if (!"1".equals(lesson.getLesson_status()) || lesson.getPeriods() == null) {
										continue;
									}

									for (DltvPeriod period : lesson.getPeriods().values()) {
										if (!"1".equals(period.getPeriod_status())) {
											continue;
										}

										// assign lesson to period for reference
										period.setLesson_id(lesson.getLesson_id());
										// Copies the lesson's details onto the period so each card
										// built from it can show its lesson.
										period.setLesson_name(lesson.getLesson_name());
										period.setLesson_order(lesson.getLesson_order());
										period.setLesson_status(lesson.getLesson_status());

										// Each episode becomes one card. For example, two active
										// lessons with one active period of three episodes each
										// give six cards.
										int episode_count = period.getEpisodes() != null ? period.getEpisodes().size() : 0;
										if (episode_count == 0) {
											continue;
										}

										for (int i = 0 ; i < episode_count; i++) {
											FeedItem feedItem = new FeedItem(dltChannel, period, i);
											feedItem.setCommunity(mTitle);
											feedItem.setId_program(mProgramTypeId);
											Integer comment_off = Globals.mapChannelCommentOff.get(feedItem.getId_channel());
											// Uses the comment switch recorded for the channel by
											// an earlier web or live feed load, and falls back to
											// 1 when that channel was never seen.
											feedItem.setComment_off(comment_off != null ? comment_off : 1);

											mFeedTopicList.add(feedItem);
										}
									}
								}

								mAdapterFeedTopic.notifyDataSetChanged();
								bRefreshing = false;
								if (getActivity() instanceof CommonAppInterface) {
									((CommonAppInterface)getActivity()).hideWarning();
								}

								aq.id(R.id.recommend_community_panel).gone();
							}
							catch (Exception e) {
								Utils.logError(TAG, e);
							}
						} else {
							bRefreshing = false;

							// Only a 404 shows the no-data label; other HTTP errors leave the
							// current list visible.
							if (response.code() == 404) {
								showNoDataLabel();
							}
						}
					}
				}

				@Override
				public void onFailure(Call<GetTeachPlanListResponse> call, Throwable t) {
					if (getActivity() instanceof CommonAppInterface) {
						((CommonAppInterface)getActivity()).hideWorkingBar();
					}

					bRefreshing = false;

					// A failed user reload empties the list and shows the label. A failed
					// background load keeps the cards already shown.
					if (byUser) {
						showNoDataLabel();
						mFeedTopicList.clear();
						mAdapterFeedTopic.notifyDataSetChanged();
					}
				}
			});
		}
		else if (source == SOURCE.LIVE && Globals.isActivityValid(getActivity())) {
			// LIVE makes no network call. It reads the view model's map right away, so the working
			// bar is hidden and paging is reset at once.
			if (getActivity() instanceof CommonAppInterface) {
				((CommonAppInterface)getActivity()).hideWorkingBar();
			}
			bRefreshing = false;
			onScrollListener.resetLoading();

			if (mViewModel != null) {
				HashMap<String, ArrayList<FeedModel>> feedLiveProgramMap = mViewModel.getLiveFeedByProgramTypes().getValue();
				if (feedLiveProgramMap != null) {
					// The map is keyed by the program type id as a string. A missing key gives
					// null, which updateFeedListData treats as empty when rank is 0.
					List<FeedModel> feedModels = feedLiveProgramMap.get("" + mProgramTypeId);
					updateFeedListData(feedModels, byUser);
				}
				else {
					updateFeedListData(new ArrayList<>(), byUser);
				}
			}
		}
		else {
			// HOME, SEEMORE, and LIVE with an invalid activity all load from the web feed API.
			Call<GetFeedResponse> request = callFromReloadFeedTopicList();

			request.enqueue(new Callback<GetFeedResponse>() {
				@Override
				public void onResponse(Call<GetFeedResponse> call, Response<GetFeedResponse> response) {
					if (getActivity() instanceof CommonAppInterface) {
						((CommonAppInterface)getActivity()).hideWorkingBar();
					}
					if(getActivity() != null && getActivity().isFinishing()) {
						bRefreshing = false;
					}
					else {
						onScrollListener.resetLoading();

						if (response.isSuccessful() && response.body() != null) {
							try {
								GetFeedResponse feedTopicResponse = response.body();

								Integer code = feedTopicResponse.getCode();
								// Only code 0 counts as success. Any other code, or none at all,
								// drops the response and leaves the list unchanged.
								if (code == null || code != 0) {
									bRefreshing = false;
									return;
								}

								List<FeedModel> feedModelList = feedTopicResponse.getData();
								updateFeedListData(feedModelList, byUser);
							}
							catch (Exception e) {
								Utils.logError(TAG, e);
							}
						}
						else {
							bRefreshing = false;
						}
					}
				}

				@Override
				public void onFailure(Call<GetFeedResponse> call, Throwable t) {
					if (getActivity() instanceof CommonAppInterface) {
						((CommonAppInterface)getActivity()).hideWorkingBar();
					}

					bRefreshing = false;
					// After a failed background load, the cards already shown are kept unless the
					// load was user-driven or the source is LIVE.
					if (byUser || source == SOURCE.LIVE) {
						showNoDataLabel();
						mFeedTopicList.clear();
						mAdapterFeedTopic.notifyDataSetChanged();
					}
				}
			});
		}
	}



	/**
	 * Assigned in onActivityCreated. It stays null until then, and the LIVE path checks for null
	 * before using it.
	 */
	private LiveViewModel mViewModel = null;
}
