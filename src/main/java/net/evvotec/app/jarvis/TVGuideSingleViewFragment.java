/*
 * Drives a single-channel TV guide screen: a horizontal channel strip, a 15-day date strip centred
 * on today and a vertical program list for the chosen channel and day. Data arrives through
 * EventBus. getInitialData asks EpgService for channels and reminders, the reply handlers count
 * answers in countInitialCall, and at completeInitialCall onSuccessCallInitialData fills the
 * strips and requests programs. Program replies are converted on a background thread in
 * onGetEpgData and handed to onProcessedEpgData on the main thread through a second event. A
 * counter shared by all requests keeps the loading spinner up until hides catch up with shows, and
 * onStop and onStart re-request replies missed while unregistered.
 */
package net.evvotec.app.jarvis;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.eventbus.GetChannelEvent;
import net.evvotec.app.jarvis.eventbus.GetEpgDataEvent;
import net.evvotec.app.jarvis.eventbus.GetRecommendEvent;
import net.evvotec.app.jarvis.eventbus.GetReminderEvent;
import net.evvotec.app.jarvis.eventbus.ProcessedEpgDataEvent;
import net.evvotec.app.jarvis.interfaces.EpgItemClickedListener;
import net.evvotec.app.jarvis.managers.CenterLinearLayoutManager;
import net.evvotec.app.jarvis.models.ChannelModel;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.models.EpgChannelPojo;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.RecommendPojo;
import net.evvotec.app.jarvis.models.ReminderPojo;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.app.jarvis.utils.ColorUtils;
import net.evvotec.app.jarvis.utils.DateUtils;
import net.evvotec.app.jarvis.utils.HorizontalSpaceItemDecoration;
import net.evvotec.app.jarvis.utils.LayoutUtils;
import net.evvotec.app.jarvis.utils.LineDividerPaintDecoration;
import net.evvotec.app.jarvis.utils.SimpleTimer;
import net.evvotec.app.jarvis.views.adapters.ChannelRecyclerAdapter;
import net.evvotec.app.jarvis.views.adapters.DateSelectorRecyclerAdapter;
import net.evvotec.app.jarvis.views.adapters.TVGuideSingleProgramRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

/**
 * Acts as click listener for its own time-view and now-program controls and for the item taps of
 * all three adapters, so every selection change passes through this class.
 */
public class TVGuideSingleViewFragment extends Fragment
        implements
        View.OnClickListener,
        ChannelRecyclerAdapter.RecyclerChannelListClickListener,
        DateSelectorRecyclerAdapter.RecyclerDateSelectorClickListener,
        TVGuideSingleProgramRecyclerAdapter.RecyclerProgramClickListener {

    private static final String TAG = "TVGuideSingleView";
    private static final String ARG_SHOW_TIMEVIEW_ICON = "ARG_SHOW_TIMEVIEW_ICON";
    private static final String ARG_MEMBER_UID = "ARG_MEMBER_UID";
    private static final String KEY_SAVE_CHANNELLIST = "key_save_channelList";
    private static final String KEY_SAVE_DATELIST = "key_save_dateList";
    private static final String KEY_SAVE_PROGRAMLIST = "key_save_programList";
    private static final String KEY_SAVE_RECOMMENDSET = "key_save_recommendSet";
    private static final String KEY_SAVE_REMINDERSET = "key_save_reminderSet";
    private static final String KEY_SAVE_DATE_SELECTEDINDEX = "key_save_dateSelectedIndex";
    private static final String KEY_SAVE_CHANNEL_SELECTEDINDEX = "key_save_channelSelectedIndex";
    /**
     * Both listeners are static, so they are shared by all instances of this fragment rather than
     * held per instance.
     */
    private static EpgItemClickedListener mEpgItemClickedListener;
    private static TVGuideSingleViewListener mTVGuideListener;
    View btnTimeView;
    TextView textTimeView;
    View viewNowProgram;
    ProgressBar indicator_loading_gray;
    RecyclerView recyclerView_channel;
    RecyclerView recyclerView_program;
    RecyclerView recyclerView_dateSelector;
    /**
     * The arguments
     */
    private boolean bShowTimeViewIcon;

    /**
     * The holder data if any
     */
    private ChannelRecyclerAdapter adapterChannel;
    private DateSelectorRecyclerAdapter adapterDateSelector;
    private TVGuideSingleProgramRecyclerAdapter adapterProgram;
    List<ChannelModel> channelList;
    /**
     * Number of counted replies that ends the initial load. getInitialData requests channel and
     * reminder, and their two handlers each add one; onGetEpgChannel may also force the count to
     * this value.
     */
    static final int completeInitialCall = 2;
    /**
     * Reset to 0 by resetCallApiState. Later reminder replies, e.g. from reloadReminderList, push
     * it past 2, and since the handlers test for equality no setup repeats.
     */
    int countInitialCall = 0;
    /**
     * True from getInitialData until onSuccessCallInitialData runs; onStart uses it to restart an
     * initial load that onStop interrupted.
     */
    boolean initialCallPending = false;
    /**
     * Set by onStop when requests were outstanding after the initial load, and cleared by onStart
     * when it re-requests them.
     */
    boolean reloadOnStart = false;
    /**
     * Only this success flag decides, in onSuccessCallInitialData, whether the strips are set up;
     * a failed reminder reply still lets setup go ahead.
     */
    boolean successGetChannel = false;
    boolean successGetRecommend = false;
    boolean successGetReminder = false;
    /**
     * Program ids flagged as recommended and as having a reminder. onGetEpgData reads both to flag
     * each new row, the reminder handlers edit reminderSet, and both are saved in the state bundle
     * as HashSets.
     */
    HashSet<Long> recommendSet = new HashSet<>();
    HashSet<Long> reminderSet = new HashSet<>();
    /**
     * Empty means no member is signed in: reminder taps then call onRequireMember instead of the
     * service, and onGetEpgChannel skips its reminder recheck.
     */
    public String memberUid = "";

    /**
     * Channel to preselect; 0 or less skips the search in setInitialChannelIdSelected. Channel
     * taps, program taps and selectChannelAndDayOfMonth overwrite it.
     */
    int channelId = 0;
    /**
     * Stays "0" until a date tap or selectChannelAndDayOfMonth sets it; initial setup does not
     * touch it.
     */
    String dayOfMonth = "0";

    /**
     * Loading indicator counter
     */
    int indicatorLoadCount = 0;

    /**
     *  Refresh time
     */
    SimpleTimer refreshTimer = new SimpleTimer() {
        @Override
        public void onTimer() {
            // Each firing re-marks the program airing now and redraws the list without scrolling
            // it.
            Log.d(TAG, "OnTimer Fire...!");
            setCurrentProgram(false);
        }
    };

    /**
     * The framework re-creates fragments through a public no-argument constructor, so setup goes
     * through newInstance and the arguments bundle.
     */
    public TVGuideSingleViewFragment() {

    }

    /**
     * Packs the time-view flag and member uid into the arguments, which onCreate reads back. chId
     * goes straight into the channelId field and is not part of the arguments.
     */
    public static TVGuideSingleViewFragment newInstance(boolean param, String username, int chId) {
        TVGuideSingleViewFragment fragment = new TVGuideSingleViewFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_TIMEVIEW_ICON, param);
        args.putString(ARG_MEMBER_UID, username);
        fragment.setArguments(args);
        fragment.channelId = chId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing flag defaults to showing the time-view controls.
            bShowTimeViewIcon = getArguments().getBoolean(ARG_SHOW_TIMEVIEW_ICON, true);
            memberUid = getArguments().getString(ARG_MEMBER_UID);
        }
    }
    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tvguide_single_view, container, false);
    }
    /**
     * The view exists by now, so each lookup below can use getView(). Registration comes before
     * initialAll because initialAll may start requests whose replies arrive as events.
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        indicator_loading_gray = (ProgressBar) getView().findViewById(R.id.indicator_loading_gray);
        // Tints the spinner drawable by multiplying it with gray_dark.
        indicator_loading_gray.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray_dark), PorterDuff.Mode.MULTIPLY);

        recyclerView_channel = (RecyclerView) getView().findViewById(R.id.recyclerView_channel);
        recyclerView_program = (RecyclerView) getView().findViewById(R.id.recyclerView_program);
        recyclerView_dateSelector = (RecyclerView) getView().findViewById(R.id.recyclerView_dateSelector);

        btnTimeView = getView().findViewById(R.id.btn_timeView);
        textTimeView = (TextView) getView().findViewById(R.id.tv_timeView);
        viewNowProgram = getView().findViewById(R.id.rlayout_nowProgram);

        btnTimeView.setOnClickListener(this);
        textTimeView.setOnClickListener(this);
        viewNowProgram.setOnClickListener(this);

        // GONE also removes the controls from layout; their click listeners stay attached.
        if (!bShowTimeViewIcon) {
            btnTimeView.setVisibility(View.GONE);
            textTimeView.setVisibility(View.GONE);
        }

        // to catch any backend callback
        EventBus.getDefault().register(this);

        initialAll(savedInstanceState);
    }

    @Override
    public void onStart () {
        super.onStart();

        // On the first start the fragment is already registered from onActivityCreated, so this
        // block runs only after onStop has unregistered it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // An initial load that onStop reset is requested again.
            if (initialCallPending) {
                getInitialData();
            } else if (reloadOnStart) {
                // Program list or reminder replies dropped while stopped are asked for again.
                reloadOnStart = false;
                reloadReminderList(memberUid);
            }
        }
        // Restarted on each start and stopped in onStop, so refreshes happen only while the
        // fragment is started.
        refreshTimer.startDelayed(1 * 60000, 5000);
    }

    @Override
    public void onStop () {
        EventBus.getDefault().unregister(this);
        refreshTimer.stop();
        // Responses are not delivered while unregistered, so an unfinished initial load is reset
        // and one indicator count is released. The 2 here equals completeInitialCall. After the
        // initial load, the counts of lost program list or reminder replies are released, and
        // onStart asks for them again.
        if (countInitialCall < 2) {
            resetCallApiState();
            hideLoadingIndicator();
        } else if (indicatorLoadCount > 0) {
            // Zeroing first lets the single hide below reach zero and post GONE however many
            // requests were outstanding.
            indicatorLoadCount = 0;
            hideLoadingIndicator();
            reloadOnStart = true;
        }
        super.onStop();
    }

    /**
     * Keys must match those read by createRecyclerAdapterFromSavedState and restoreState. Adapter
     * lists are wrapped with Parceler; the two id sets go in as Serializable.
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_SAVE_DATELIST, Parcels.wrap(adapterDateSelector.getAllData()));
        outState.putInt(KEY_SAVE_DATE_SELECTEDINDEX, adapterDateSelector.getDateSelectedIndex());
        outState.putParcelable(KEY_SAVE_CHANNELLIST, Parcels.wrap(adapterChannel.getAllData()));
        outState.putInt(KEY_SAVE_CHANNEL_SELECTEDINDEX, adapterChannel.getChannelSelectedIndex());
        outState.putParcelable(KEY_SAVE_PROGRAMLIST, Parcels.wrap(adapterProgram.getAllData()));
        outState.putSerializable(KEY_SAVE_RECOMMENDSET, recommendSet);
        outState.putSerializable(KEY_SAVE_REMINDERSET, reminderSet);
    }

    @Override
    public void onClick (View view) {

        // Both checks run in turn, so a view matching neither does nothing.
        if ( view.equals(btnTimeView) || view.equals(textTimeView) ) {
           clickTimeView();
        }

        if ( view.equals(viewNowProgram) ) {
            clickNowProgram();
        }
    }

    /**
     * Returns the last stored id; selecting a channel by index during initial setup does not
     * change it.
     */
    public int getChannelId() {
        return channelId;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * Only stores the uid; reloadReminderList both stores it and reloads.
     */
    public void setMemberUid(String uid) {
        memberUid = uid;
    }
    /**
     * Order matters: adapters must exist before the recycler views receive them, and restoreState
     * scrolls views that must already have layout managers. A usable bundle skips the network;
     * otherwise getInitialData starts the load.
     */
    public void initialAll (Bundle savedInstanceState) {

        // setup the static label of the class
        setUpUI();

        // create the new list adapter if required
        boolean bFromSavedInstanceState = false;
        if (savedInstanceState != null) {
            bFromSavedInstanceState = createRecyclerAdapterFromSavedState(savedInstanceState);
        }
        if (! bFromSavedInstanceState) {
            createRecyclerAdapter();
        }

        // Setup the recycler view and its adapter
        setUpChannelRecyclerView();
        setUpDateSelectorRecyclerView();
        setUpProgramRecyclerView();

        // process events
        if (bFromSavedInstanceState) {
            restoreState(savedInstanceState);
        }
        else {
            getInitialData();
        }
    }

    public void setUpUI () {
        // set underline for time view
        textTimeView.setPaintFlags(textTimeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Lists start empty; the channel and date lists are filled in onSuccessCallInitialData and the
     * program list in refreshEpgProgram.
     */
    private void createRecyclerAdapter () {

        adapterChannel = new ChannelRecyclerAdapter(getContext(), new ArrayList<ChannelModel>());
        adapterChannel.setItemListener(this);

        adapterDateSelector = new DateSelectorRecyclerAdapter(getContext(), new ArrayList<DateSelectorModel>());
        adapterDateSelector.setItemListener(this);

        adapterProgram = new TVGuideSingleProgramRecyclerAdapter(getContext(), new ArrayList<EpgModel>());
        adapterProgram.setItemListener(this);
    }

    /**
     * Rebuilds all three adapters from the bundle and returns true. If any list is missing it
     * returns false and builds nothing, so initialAll falls back to empty adapters and a fresh
     * load.
     */
    private boolean createRecyclerAdapterFromSavedState (Bundle savedInstanceState) {
        List<ChannelModel> _channels = (List<ChannelModel>) Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_CHANNELLIST));
        List<DateSelectorModel> _dateSelectors =  (List<DateSelectorModel>) Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_DATELIST));
        List<EpgModel> _epgModels = (List<EpgModel>) Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_PROGRAMLIST));

        if (_dateSelectors == null || _channels == null || _epgModels == null) {
            return false;
        }

        adapterChannel = new ChannelRecyclerAdapter(getContext(), _channels);
        adapterChannel.setItemListener(this);

        adapterDateSelector = new DateSelectorRecyclerAdapter(getContext(), _dateSelectors);
        adapterDateSelector.setItemListener(this);

        adapterProgram = new TVGuideSingleProgramRecyclerAdapter(getContext(), _epgModels);
        adapterProgram.setItemListener(this);

        return true;
    }

    private void setUpChannelRecyclerView () {

        // Setup Adapter
        recyclerView_channel.setAdapter(adapterChannel);

        // Setup layout
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView_channel.setLayoutManager(layoutManager);

        // setup decoration
        HorizontalSpaceItemDecoration decoration = new HorizontalSpaceItemDecoration(getContext(), 2);
        // The spacing of 2 is matched by the dpToPx(2) added to the cell width when
        // scrollToCurrentChannelWithOutAnimate centres a channel.
        recyclerView_channel.addItemDecoration(decoration);
    }

    private void setUpDateSelectorRecyclerView () {
        recyclerView_dateSelector.setAdapter(adapterDateSelector);
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView_dateSelector.setLayoutManager(layoutManager);
    }

    private void setUpProgramRecyclerView () {
        recyclerView_program.setAdapter(adapterProgram);
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView_program.setLayoutManager(layoutManager);

        // The 1-thick divider is matched by the dpToPx(1) added to the row height in
        // refreshEpgProgram when it centres a row.
        LineDividerPaintDecoration decorationProgram = new LineDividerPaintDecoration(getContext(), ContextCompat.getColor(getContext(), R.color.gray_primary), 1, 0, 0);
        recyclerView_program.addItemDecoration(decorationProgram);
    }

    /**
     * Puts back the saved sets and selected indices, centres both strips without animation and
     * marks the current program. No program request is made, since the saved rows are already in
     * the adapter.
     */
    private void restoreState(Bundle saveState) {
        recommendSet = (HashSet<Long>) saveState.getSerializable(KEY_SAVE_RECOMMENDSET);
        reminderSet = (HashSet<Long>) saveState.getSerializable(KEY_SAVE_REMINDERSET);
        int dateSelectedIndex = saveState.getInt(KEY_SAVE_DATE_SELECTEDINDEX);
        int channelSelectedIndex = saveState.getInt(KEY_SAVE_CHANNEL_SELECTEDINDEX);
        adapterDateSelector.setDateSelectedIndex(dateSelectedIndex);
        adapterChannel.setChannelSelectedIndex(channelSelectedIndex);
        scrollToCurrentChannelWithOutAnimate();
        scrollToCurrentDateWithOutAnimate();
        setCurrentProgram(false);
    }

    private void clickTimeView () {
        // Does nothing without a listener.
        if (mTVGuideListener != null) {
            mTVGuideListener.onGotoMultiChannelView();
        }
    }

    /**
     * Jumps to the program airing now. If today is already selected it recentres the strips and
     * scrolls the program list; otherwise it selects today and requests today's programs, and
     * refreshEpgProgram later centres the current row.
     */
    private void clickNowProgram () {

        Integer currentDateIndex = adapterDateSelector.calculateCurrentDateIndex();
        // Null means the adapter found no entry for today, so there is nothing to jump to.
        if (currentDateIndex == null) {
            return;
        }

        if (adapterDateSelector.getDateSelectedIndex() == currentDateIndex) {

            recyclerView_channel.smoothScrollToPosition(adapterChannel.getChannelSelectedIndex());
            recyclerView_dateSelector.smoothScrollToPosition(adapterDateSelector.getDateSelectedIndex());

            final Integer currentProgramIndex = adapterProgram.getCurrentProgramIndex();
            // Null when no loaded row airs now.
            if (currentProgramIndex == null) {
                return;
            }
            // Each post queues behind work already on that view's message queue, so the program
            // scroll is queued after the two smooth scrolls above are started.
            recyclerView_channel.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView_dateSelector.post(new Runnable() {
                        @Override
                        public void run() {
                            // animate visibility item when clicked for currentProgramIndex
                            recyclerView_program.smoothScrollToPosition(currentProgramIndex);
                        }
                    });
                }
            });
        }
        else {

            recyclerView_channel.smoothScrollToPosition(adapterChannel.getChannelSelectedIndex());

            // getEpgProgramList runs two posts later and reads the date index that
            // changeNewDateSelectedTo sets here.
            recyclerView_channel.post(new Runnable() {
                @Override
                public void run() {
                    // scroll to current date and get its program
                    changeNewDateSelectedTo(currentDateIndex);

                    recyclerView_channel.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView_dateSelector.post(new Runnable() {
                                @Override
                                public void run() {
                                    // scroll to current channel and get its program
                                    getEpgProgramList();
                                }
                            });
                        }
                    });
                }
            });
        }

    }

    /**
     * Stores both values, then handleSendBackSelectedChannel maps them to strip positions and
     * loads programs if either changed.
     */
    public void selectChannelAndDayOfMonth (int channelId, String dayOfMonth) {
        this.channelId = channelId;
        this.dayOfMonth = dayOfMonth;
        Log.d(TAG, "onActivityResult:: channelId: " + channelId + "| dayOfMonthSelected: " + dayOfMonth);
        handleSendBackSelectedChannel(channelId, dayOfMonth);
    }
    // --------------------------------------------------------
    // -------------------- Backend Handler -------------------
    // --------------------------------------------------------
    public void getInitialData () {
        // Clears the counters, shows the spinner once, then requests channels and reminders;
        // replies reach onGetEpgChannel and onGetReminder only while registered.
        resetCallApiState();
        initialCallPending = true;
        EpgService epgService = new EpgService();
        showLoadingIndicator();
        epgService.getEpgChannel();
        epgService.getEpgReminder();
    }

    /**
     * True once a channel reply succeeded since the last resetCallApiState.
     */
    public boolean isSuccessGetChannel() {
        return successGetChannel;
    }

    /**
     * Runs when the count reaches completeInitialCall or early from onGetEpgChannel. On channel
     * success it fills the channel strip, selects today and requests that day's programs; on
     * failure it only hides the spinner.
     */
    private void onSuccessCallInitialData () {

        initialCallPending = false;
        if (successGetChannel) {
            Log.d(TAG, "Success getting initial data.");

            List<DateSelectorModel> dateList = createDateList();

            // Count trace: getInitialData showed once (1) and onGetEpgChannel hid once (0), so
            // this hide finds 0 and only posts GONE; getEpgProgramList below shows again.
            hideLoadingIndicator();

            // Setup channel adapter
            adapterChannel.resetWithData(channelList);
            setInitialChannelIdSelected(channelId, channelList);
            scrollToCurrentChannelWithOutAnimate();

            // setup date selector adapter
            adapterDateSelector.setDateSelectedIndex(7);
            adapterDateSelector.resetWithData(dateList);
            recyclerView_dateSelector.smoothScrollToPosition(7);

            // callback if need to
            if (dateList.size() > 7) {
                DateSelectorModel dateSelector = dateList.get(7);
                if (mTVGuideListener != null) {
                    mTVGuideListener.onSelectedDate(dateSelector);
                }
            }

            // Needs the channel index from setInitialChannelIdSelected and the date index set
            // above.
            getEpgProgramList();
        }
        else {
            Log.d(TAG, "Failed to get initial data.");
            hideLoadingIndicator();
        }
        // channelList only carries the parsed reply from onGetEpgChannel to this method and is
        // cleared once used.
        channelList = null;
    }

    /**
     * Selects the first row whose id equals channelId; with no match, or channelId of 0 or less,
     * the adapter keeps its index. The listener then gets whichever channel is selected, if that
     * index lies inside the list.
     */
    private void setInitialChannelIdSelected (int channelId, List<ChannelModel> channelList) {

        for (int i = 0; channelId > 0 && i < channelList.size(); i++) {
            ChannelModel channelItem = channelList.get(i);
            if (channelId == channelItem.getId()) {
                adapterChannel.setChannelSelectedIndex(i);
                break;
            }
        }

        int channelListSize = channelList.size();
        int selectedIndex = adapterChannel.getChannelSelectedIndex();
        if (selectedIndex >= 0 && selectedIndex < channelListSize) {
            ChannelModel channel = channelList.get(selectedIndex);
            // callback if need to
            if (mTVGuideListener != null) {
                mTVGuideListener.onSelectedChannel(channel);
            }
        }
    }

    /**
     * Requests programs for the adapters' selected channel and date; the reply goes through
     * onGetEpgData to onProcessedEpgData, whose hide matches the show here.
     */
    private void getEpgProgramList() {
        EpgService epgService = new EpgService();
        int channelId = adapterChannel.getSelectedChannelId();

        DateSelectorModel dateModel = adapterDateSelector.getSelectedDateModel();

        // A selected channel id of 0 or less makes no request and no show.
        if (channelId > 0) {
            showLoadingIndicator();
            if (dateModel != null) {
                epgService.getEpgData(channelId, dateModel.startDate, dateModel.stopDate);
            }
        }
    }

    /**
     * The adapter computes the index of the program airing now; storing it and redrawing the list
     * moves the highlight.
     */
    private void setCurrentProgram (boolean isForce) {
        // Update current program index automatically
        Integer currentProgramIndex = adapterProgram.calculateCurrentProgramIndex(isForce);
        adapterProgram.setCurrentProgramIndex(currentProgramIndex);
        adapterProgram.notifyDataSetChanged();
    }

    /**
     * Sets or clears each loaded row's reminder flag from reminderSet, so an id dropped from the
     * set unmarks its row.
     */
    private void applyReminderSet () {
        for (EpgModel epg : adapterProgram.getAllData()) {
            adapterProgram.changeReminderStateOfProgramId(epg.getId_program(), reminderSet.contains(epg.getId_program()));
        }
    }

    /**
     * Replaces the rows, marks the current program with isForce true and, if there is one, scrolls
     * it to the middle of the list; clearing the index first keeps the old index off the new rows.
     */
    private void refreshEpgProgram (List<EpgModel> epgModelList) {
        adapterProgram.setCurrentProgramIndex(null);
        adapterProgram.resetWithData(epgModelList);
        setCurrentProgram(true);

        final Integer currentProgramIndex = adapterProgram.getCurrentProgramIndex();
        if (currentProgramIndex == null) {
            return;
        }
        recyclerView_program.post(new Runnable() {
            @Override
            public void run() {
                // The post runs later; if the activity is gone or finishing by then, no scroll is
                // made.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                int itemHeight = (int) (getResources().getDimension(R.dimen.recyclerView_tvguideProgram_height) + LayoutUtils.dpToPx(1));
                int recyclerHeight = recyclerView_program.getHeight();
                // Puts the row's middle at the list's middle: a 600px list with 100px rows gives
                // 300 - 50 = 250px. A row taller than the list gives a negative value, clamped to
                // 0.
                int paddingTop = (int) (recyclerHeight / 2.0 - itemHeight / 2.0);
                if (paddingTop < 0) {
                    paddingTop = 0;
                }
                ((LinearLayoutManager)recyclerView_program.getLayoutManager()).scrollToPositionWithOffset(currentProgramIndex, paddingTop);
            }
        });
    }

    /**
     * Animated variant; callers request programs themselves.
     */
    private void changeNewDateSelectedTo (int position) {
        setDateSelectStateToPosition(position);
        recyclerView_dateSelector.smoothScrollToPosition(position);
    }

    /**
     * Repaints in place when a holder is on screen and otherwise asks the adapter to rebind that
     * position; the old index must be read before setDateSelectedIndex overwrites it.
     */
    private void setDateSelectStateToPosition(int position) {
        // remove color on last/old date selected
        RecyclerView.ViewHolder lastSelectedVH = recyclerView_dateSelector.findViewHolderForAdapterPosition(adapterDateSelector.getDateSelectedIndex());
        if (lastSelectedVH != null) {
            lastSelectedVH.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_disable_secondary));
        }
        else {
            adapterDateSelector.notifyItemChanged(adapterDateSelector.getDateSelectedIndex());
        }

        // set new position
        adapterDateSelector.setDateSelectedIndex(position);

        // apply new color on this selected date
        DateSelectorModel dateSelectorModel = adapterDateSelector.get(position);
        RecyclerView.ViewHolder itemVH = recyclerView_dateSelector.findViewHolderForAdapterPosition(position);
        // A null model at the new position also falls back to a rebind.
        if (itemVH != null && dateSelectorModel != null) {
            itemVH.itemView.setBackgroundColor(ColorUtils.epgColorOfDay(getContext(), dateSelectorModel.dayOfWeekNumber));
        }
        else {
            adapterDateSelector.notifyItemChanged(position);
        }
    }

    /**
     * Same selection change as changeNewDateSelectedTo, but the strip jumps instead of scrolling
     * smoothly.
     */
    private void changeNewDateSelectedToWithOutAnimate (int position) {
        setDateSelectStateToPosition(position);
        scrollToCurrentDateWithOutAnimate();
    }

    private void scrollToCurrentDateWithOutAnimate () {

        // Posted so the strip has its width before the offset is computed.
        recyclerView_dateSelector.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView_dateSelector.getLayoutManager();
                int itemWidth = (int) getResources().getDimension(R.dimen.recyclerCell_date_width);
                int recyclerWidth = recyclerView_dateSelector.getWidth();
                // Example: a 1080px strip with 120px cells gives 540 - 60 = 480px, so the selected
                // cell starts 480px in.
                int adjustWidth = (int) (recyclerWidth / 2.0 - itemWidth / 2.0);
                if (adjustWidth < 0) {
                    adjustWidth = 0;
                }

                // set current date position and scroll the date list to be in center
                layoutManager.scrollToPositionWithOffset(adapterDateSelector.getDateSelectedIndex(), adjustWidth);
            }
        });
    }

    /**
     * Mirrors setDateSelectStateToPosition for the channel strip, then centres the new channel
     * without animation; it neither requests programs nor updates channelId.
     */
    private void changeNewChannelSelectedTo (int position) {
        // Deselect the previous
        ChannelRecyclerAdapter.ChannelViewHolder lastSelectedVH = (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(adapterChannel.getChannelSelectedIndex());
        if (lastSelectedVH != null) {
            lastSelectedVH.imgv_channel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_disable_primary));
        }
        else {
            adapterChannel.notifyItemChanged(adapterChannel.getChannelSelectedIndex());
        }

        // set new position
        adapterChannel.setChannelSelectedIndex(position);

        // select the current selected item
        ChannelRecyclerAdapter.ChannelViewHolder itemVH = (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(position);
        if (itemVH != null) {
            itemVH.imgv_channel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        else {
            adapterChannel.notifyItemChanged(position);
        }

        // scroll to the selected channel
        scrollToCurrentChannelWithOutAnimate();
    }

    private void scrollToCurrentChannelWithOutAnimate () {

        recyclerView_channel.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView_channel.getLayoutManager();
                // Adding the 2 covers cell plus gap: a 1080px strip with a 198px cell gives 540 -
                // 100 = 440px.
                int itemWidth = (int) (getResources().getDimension(R.dimen.recyclerCell_channel_width) + LayoutUtils.dpToPx(2));
                int recyclerWidth = recyclerView_channel.getWidth();
                int paddingLeft = (int) (recyclerWidth / 2.0 - itemWidth / 2.0);
                if (paddingLeft < 0) {
                    paddingLeft = 0;
                }

                // set current channel position and scroll the channel list to be in center
                layoutManager.scrollToPositionWithOffset(adapterChannel.getChannelSelectedIndex(), paddingLeft);
            }
        });
    }

    /**
     * Maps the id and day to strip positions; an unknown value, or one already selected, only
     * recentres that strip.
     */
    private void handleSendBackSelectedChannel (int channelId, String dayOfMonthSelected) {

        Integer channelIndex = adapterChannel.findChannelIndexFromChannelId(channelId);
        Integer dateIndex = adapterDateSelector.findDateIndexFromDayOfMonth(dayOfMonthSelected);
        boolean isNeedToCallEpgDateApi = false;

        // select correct channel and date that have been chosen
        if (channelIndex != null && channelIndex != adapterChannel.getChannelSelectedIndex()) {
            changeNewChannelSelectedTo(channelIndex);
            isNeedToCallEpgDateApi = true;
        }
        else {
            scrollToCurrentChannelWithOutAnimate();
        }
        if (dateIndex != null && dateIndex != adapterDateSelector.getDateSelectedIndex()) {
            changeNewDateSelectedToWithOutAnimate(dateIndex);
            isNeedToCallEpgDateApi = true;
        }
        else {
            scrollToCurrentDateWithOutAnimate();
        }

        // load epg programs
        if (isNeedToCallEpgDateApi) {
            // Only a changed channel or date triggers a request, so re-sending the current pair
            // makes no network call.
            getEpgProgramList();
        }

    }

    /**
     * Builds 15 entries from seven days before the app calendar's today to seven days after.
     */
    private List<DateSelectorModel> createDateList () {

        List<DateSelectorModel> list = new ArrayList<DateSelectorModel>();

        Calendar todayCalendar = DateUtils.getAppCalendar();
        // The clone is a scratch calendar for the next-day value; the formatter is bound to it and
        // formats in its time zone.
        Calendar forEachCalendar = (Calendar) todayCalendar.clone();
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.setCalendar(forEachCalendar);

        // from 7 days ago until 7 days ahead :: total days = 15 items
        todayCalendar.add(Calendar.DATE, -7);

        // i runs from 0 to 14 inclusive: 15 iterations.
        for (int i = 0; i <= 14; i++) {

            DateSelectorModel dateSelectorItem = null;
            Date eachDate = todayCalendar.getTime();

            dateFormat.applyPattern("EE");
            String dayTextLabel = dateFormat.format(eachDate);

            dateFormat.applyPattern("dd");
            String dayOfMonth = dateFormat.format(eachDate);

            dateFormat.applyPattern("MMM");
            String monthTextLabel = dateFormat.format(eachDate);

            int dayOfWeekNumber = todayCalendar.get(Calendar.DAY_OF_WEEK);

            dateFormat.applyPattern("yyyy-MM-dd");
            String dateValue = dateFormat.format(eachDate);

            // Copying the day and adding one gives incrementDateValue: for day 09, dateValue ends
            // in -09 and incrementDateValue in -10, with month and year rolled over at month ends.
            forEachCalendar.setTime(todayCalendar.getTime());
            forEachCalendar.add(Calendar.DATE, 1);
            String incrementDateValue = dateFormat.format(forEachCalendar.getTime());

            // Advancing here, after eachDate was captured, moves the loop on; backendFormattedDate
            // still formats eachDate, so it equals dateValue.
            todayCalendar.add(Calendar.DATE, 1);
            dateFormat.applyPattern("yyyy-MM-dd");
            String backendFormattedDate = dateFormat.format(eachDate);

            dateSelectorItem = new DateSelectorModel(
                    dayTextLabel,
                    dayOfWeekNumber,
                    dayOfMonth,
                    monthTextLabel,
                    dateValue,
                    incrementDateValue,
                    backendFormattedDate
            );

            list.add(dateSelectorItem);
        }

        return list;
    }

    /**
     * initialCallPending is left alone, so onStop keeps it for onStart to restart the load.
     */
    private void resetCallApiState () {
        countInitialCall = 0;
        successGetChannel = false;
        successGetRecommend = false;
        successGetReminder = false;
    }

    private void showLoadingIndicator () {

        // Only the step from 0 to 1 shows the spinner; nested requests just add to the count.
        if (indicatorLoadCount == 0) {
            try {
                indicator_loading_gray.setVisibility(View.VISIBLE);
            }
            catch (Exception ex) {}
        }

        indicatorLoadCount++;
    }

    private void hideLoadingIndicator () {
        if (indicatorLoadCount > 0) {
            indicatorLoadCount--;
        }

        // At 0 the spinner is hidden; with no activity attached the count still drops but the view
        // is left as is.
        if (indicatorLoadCount == 0) {
            if (getActivity() == null) {
                return;
            }
            // Posted to the UI thread so the view is only touched from there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator_loading_gray.setVisibility(View.GONE);
                }
            });
        }
    }
    // --------------------------------------------------------
    // ----------- Backend Handler with Parcel ----------------
    // --------------------------------------------------------
    @Subscribe
    public void onGetEpgChannel (GetChannelEvent ev) {
        // Channel reply of the initial load. Success fills channelList and counts toward
        // completeInitialCall; failure is not counted. Both paths release the show from
        // getInitialData, and the branch below decides whether to finish setup now or wait.
        if (ev.isSuccess()) {
            Log.d(TAG, "Success calling get channel");
            hideLoadingIndicator();

            countInitialCall++;
            channelList = new ArrayList<>();
            for (EpgChannelPojo.MsgDesc channelEntry : ev.getEpgChannelPojo().getMsgDesc()) {
                ChannelModel channel = new ChannelModel(channelEntry.getIdChannel(), channelEntry.getNamChannelTh(), channelEntry.getUrlImage());
                channelList.add(channel);
            }

            successGetChannel = true;
        }
        else {
            Log.e(TAG, "Failed to get channel list");
            Log.d(TAG, "msgCode != 0, Empty channel list");
            hideLoadingIndicator();
        }

        if (countInitialCall == completeInitialCall) {
            onSuccessCallInitialData();
        } else if (reminderSet.isEmpty() && !memberUid.isEmpty()) {
            // recheck reminder
            EpgService epgService = new EpgService();
            // With a member signed in and no reminders yet, setup waits for a reminder reply,
            // which may be the one getInitialData already sent or this new one.
            epgService.getEpgReminder();
        } else {
            // Setup runs now, so a later reminder response must not reach the count again.
            countInitialCall = completeInitialCall;
            onSuccessCallInitialData();
        }
    }

    /**
     * This fragment sends no recommendation request, but any GetRecommendEvent posted while it is
     * registered lands here. A nonzero code leaves the old set in place.
     */
    @Subscribe
    public synchronized void onGetRecommend (GetRecommendEvent ev) {
        if (ev.isSuccess()) {
            Log.d(TAG, "Success calling get recommend");

            if (ev.getRecommendPojo().getMsgCode() != 0) {
                Log.d(TAG, "msgCode != 0, Empty recommend list");
            }
            else {
                recommendSet.clear();
                for (RecommendPojo.MsgDesc entry : ev.getRecommendPojo().getMsgDesc()) {
                    recommendSet.add(Long.valueOf(entry.getIdProgram()));
                }
                successGetRecommend = true;
            }
        }
        else {
            Log.w(TAG, "Failed to get recommend list");
        }

        // Counted even on failure, so a failed reply cannot stall the initial load.
        countInitialCall++;
        if (countInitialCall == completeInitialCall) {
            onSuccessCallInitialData();
        }
    }

    /**
     * Replaces reminderSet with the reply's program ids and updates loaded rows through
     * applyReminderSet; a null model list still clears the set.
     */
    @Subscribe
    public synchronized void onGetReminder (GetReminderEvent ev) {
        if (ev.isSuccess()) {
            Log.d(TAG, "Success calling get reminder");

            reminderSet.clear();
            ReminderPojo reminderPojo = ev.getReminderPojo();
            if (reminderPojo.getEpgModels() != null) {
                for (EpgModel epg : reminderPojo.getEpgModels()) {
                    reminderSet.add(epg.getId_program());
                }
            }
            applyReminderSet();
            successGetReminder = true;
        }
        else {
            Log.w(TAG, "Failed to get reminder list");
        }

        // Counted on success or failure, like the recommend reply.
        countInitialCall++;
        if (countInitialCall == completeInitialCall) {
            onSuccessCallInitialData();
        }
    }

    /**
     * Runs on an EventBus background thread, so it only builds rows and passes them to
     * onProcessedEpgData on the main thread by a second event. synchronized shares one lock with
     * the handlers that change the two sets it reads.
     */
    @Subscribe (threadMode = ThreadMode.ASYNC)
    public synchronized void onGetEpgData (GetEpgDataEvent ev) {
        if (ev.isSuccess()) {
            Log.d(TAG, "Success calling get EpgData");

            // Code 0 marks a usable reply; any other code, or a failed call, posts a failure event
            // that clears the list.
            Integer msgCode = ev.getEpgDataPojo().getMsgCode();
            if (msgCode == 0) {
                Log.d(TAG, "onGetEpgData CALL ... !");
                List<EpgDataPojo.EpgData> epgDataList = ev.getEpgDataPojo().getMsgDesc().getEpgData();
                List<EpgModel> epgModelList = new ArrayList<EpgModel>();
                if (epgDataList.isEmpty()) {
                    Log.d(TAG, "Empty EpgData.");
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat();
                SimpleDateFormat timeFormat = new SimpleDateFormat();
                Calendar todayCalendar = DateUtils.getAppCalendar();
                dateFormat.setCalendar(todayCalendar);
                timeFormat.setCalendar(todayCalendar);

                dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                timeFormat.applyPattern("HH:mm");

                // convert from getEpgData to a new list
                for (EpgDataPojo.EpgData epg : epgDataList) {
                    // Flags come from the sets as they are now; later reminder changes reach the
                    // rows through applyReminderSet.
                    long programId = epg.getIdProgram();
                    Boolean isRecommend = recommendSet.contains(programId);
                    Boolean isReminder = reminderSet.contains(programId);
                    EpgModel epgModel = new EpgModel(epg.getIdProgram(), epg.getNamEpgTh(), epg.getEpgStart(), epg.getEpgStop(), isRecommend, isReminder);
                    epgModel.setData(epg);
                    epgModelList.add(epgModel);
                }

                EventBus.getDefault().post(new ProcessedEpgDataEvent(true, epgModelList));
            }
            else {
                Log.d(TAG, "msgCode != 0, Empty EpgData.");
                EventBus.getDefault().post(new ProcessedEpgDataEvent(false, null));
            }
        }
        else {
            EventBus.getDefault().post(new ProcessedEpgDataEvent(false, null));
        }
    }

    /**
     * On success, applyReminderSet after refreshEpgProgram reconciles flags with reminder changes
     * made since the rows were built. The hide runs either way, matching the show in
     * getEpgProgramList or reloadReminderList.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onProcessedEpgData (ProcessedEpgDataEvent ev) {
        if (ev.isSuccess()) {
            refreshEpgProgram(ev.getEpgModelList());
            applyReminderSet();
        }
        else {
            adapterProgram.removeAllData();
        }
        hideLoadingIndicator();
    }

    @Subscribe
    public synchronized void onAddReminder (AddReminderEvent ev) {
        // Matches the show in recyclerReminderClicked.
        hideLoadingIndicator();
        if (ev.isSuccess()) {
            Log.d(TAG, "Success calling add reminder");

            Integer msgCode = ev.getDefaultMessagePojo().getMsgCode();
            // Code 0 confirms the add: the id joins reminderSet, the row is marked, and the
            // listener gets channel id, program id and name.
            if (msgCode == 0) {
                reminderSet.add(ev.getProgramId());
                adapterProgram.changeReminderStateOfProgramId(ev.getProgramId(), true);
                if (mTVGuideListener != null) {
                    // These 0 defaults are passed on if reading either id throws
                    // NumberFormatException.
                    int chId = 0;
                    long epgId = 0;
                    try {
                        chId = ev.getChannelId();
                        epgId = ev.getProgramId();
                    } catch (NumberFormatException nfe) {
                    }
                    mTVGuideListener.onAddReminder(chId, epgId,
                            ev.getProgramName());
                }
            }
            else {
                Log.d(TAG, "msgCode != 0, Failed to add reminder.\nFailed message: " + ev.getDefaultMessagePojo().getMsgDesc());
            }
        }
        else {
            Log.d(TAG, "Failed to call AddReminder.");
            // A failed call removes the id and the row's mark.
            reminderSet.remove(ev.getProgramId());
            adapterProgram.changeReminderStateOfProgramId(ev.getProgramId(), false);
        }
    }

    @Subscribe
    public synchronized void onDeleteReminder (DeleteReminderEvent ev) {
        // Mirrors onAddReminder: code 0 removes the id, unmarks the row and calls onDelReminder; a
        // failed call puts the id and mark back.
        hideLoadingIndicator();
        if (ev.isSuccess()) {
            Log.d(TAG, "Success calling delete reminder");

            Integer msgCode = ev.getDefaultMessagePojo().getMsgCode();
            if (msgCode == 0) {
                reminderSet.remove(ev.getProgramId());
                adapterProgram.changeReminderStateOfProgramId(ev.getProgramId(), false);
                if (mTVGuideListener != null) {
                    int chId = 0;
                    long epgId = 0;
                    try {
                        chId = ev.getChannelId();
                        epgId = ev.getProgramId();
                    } catch (NumberFormatException nfe) {
                    }
                    mTVGuideListener.onDelReminder(chId, epgId,
                            ev.getProgramName());
                }
            }
            else {
                Log.d(TAG, "msgCode != 0, Failed to delete reminder.\nFailed message: " + ev.getDefaultMessagePojo().getMsgDesc());
            }
        }
        else {
            Log.d(TAG, "Failed to call DeleteReminder.");
            reminderSet.add(ev.getProgramId());
            adapterProgram.changeReminderStateOfProgramId(ev.getProgramId(), true);
        }
    }

    // --------------------------------------------------------
    // --------------------- Item Listener --------------------
    // --------------------------------------------------------

    @Override
    public void recyclerChannelListClicked (View view, int position, ChannelModel epgChannel) {
        // deselect the previous
        ChannelRecyclerAdapter.ChannelViewHolder lastSelectedVH = (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(adapterChannel.getChannelSelectedIndex());
        // Channel tap: repaints old and new cells, scrolls smoothly to the new one, updates
        // channelId, requests programs and tells the listener.
        if (lastSelectedVH != null) {
            lastSelectedVH.imgv_channel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_disable_primary));
        }
        else {
            adapterChannel.notifyItemChanged(adapterChannel.getChannelSelectedIndex());
        }

        // select the current selected item
        ChannelRecyclerAdapter.ChannelViewHolder itemVH = (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(position);
        if (itemVH != null) {
            itemVH.imgv_channel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        // change new position
        adapterChannel.setChannelSelectedIndex(position);

        // scroll the view to center
        recyclerView_channel.smoothScrollToPosition(position);

        // load the programs of the new channel
        channelId = epgChannel.getId();
        // Reads the selected channel from the adapter, so setChannelSelectedIndex above must come
        // first.
        getEpgProgramList();

        // gen channel callback
        if (mTVGuideListener != null) {
            mTVGuideListener.onSelectedChannel(epgChannel);
        }
    }

    @Override
    public void recyclerDateSelectorClicked (View view, int position, DateSelectorModel dateSelector) {

        setDateSelectStateToPosition(position);

        // scroll the list to center
        recyclerView_dateSelector.smoothScrollToPosition(position);

        // Reads the date index that setDateSelectStateToPosition set above.
        getEpgProgramList();

        dayOfMonth = dateSelector.dayOfMonth;

        if (mTVGuideListener != null) {
            mTVGuideListener.onSelectedDate(dateSelector);
        }
    }

    @Override
    public void recyclerProgramClicked (View view, int position, EpgModel epgModel) {
        // Nothing happens without a listener; otherwise channelId is synced with the selected
        // channel and passed as a string with the tapped row and position.
        if (mEpgItemClickedListener == null) return;

        channelId = adapterChannel.getSelectedChannelId();
        mEpgItemClickedListener.onEpgItemClicked(
                String.valueOf(channelId),
                "0",
                epgModel,
                true,
                position
        );
    }

    @Override
    public void recyclerReminderClicked (int position, EpgModel epgModel) {
        // An empty uid means no member: the listener is asked for one and no request goes out.
        if (memberUid.length() == 0) {
            if (mTVGuideListener != null) {
                mTVGuideListener.onRequireMember();
            }
            return;
        }

        EpgService epgService = new EpgService();
        // Matched by the hide at the start of onAddReminder or onDeleteReminder.
        showLoadingIndicator();
        Log.d(TAG, "Reminder status = " + epgModel.getFlag_reminder());
        // A row already marked gets a delete request, any other an add request; the selected date
        // index goes along with the row position.
        if (epgModel.getFlag_reminder() == true) {
            epgService.deleteReminder(position, adapterDateSelector.getDateSelectedIndex(), epgModel, getContext());
        }
        else {
            epgService.addReminder(position, adapterDateSelector.getDateSelectedIndex(), epgModel, getContext(), "tvguide_multiview");
        }
    }

    public void setOnEpgItemClickedListener (EpgItemClickedListener listener) {
        // Stored statically, so it is shared by every instance.
        mEpgItemClickedListener = listener;
    }

    public void setTVGuideListener(TVGuideSingleViewListener listener) {
        // Stored statically, so it is shared by every instance.
        mTVGuideListener = listener;
    }

    /**
     * Re-load epg reminder and the programs of the selected channel and date
     */
    public void reloadReminderList (String uid) {
        memberUid = uid;
        // The uid is kept even with no view, but the requests below need the adapters built in
        // onActivityCreated.
        if (getView() == null) {
            return;
        }

        EpgService service = new EpgService();
        service.getEpgReminder();

        int channelId = adapterChannel.getSelectedChannelId();
        DateSelectorModel dateModel = adapterDateSelector.getSelectedDateModel();

        // One show for both requests: only onProcessedEpgData hides, since the reminder reply does
        // not touch the spinner.
        showLoadingIndicator();
        if (dateModel != null) {
            service.getEpgData(channelId, dateModel.startDate, dateModel.stopDate);
        }
    }

    // --------------------------------------------------------
    // ---------------------- Interface -----------------------
    // --------------------------------------------------------
    public interface TVGuideSingleViewListener {
        /**
         * Called on a reminder tap when memberUid is empty.
         */
        void onRequireMember();
        /**
         * Called by a tap on either time-view control.
         */
        void onGotoMultiChannelView();
        /**
         * Called with the selected channel after initial setup and on each channel tap.
         */
        void onSelectedChannel (ChannelModel channel);
        /**
         * Called with today's entry after initial setup and with the tapped entry on date taps.
         */
        void onSelectedDate (DateSelectorModel date);
        /**
         * Called after the server confirms an add; ids are 0 if reading them threw.
         */
        void onAddReminder(int chId, long epgId, String epgName);
        /**
         * Called after the server confirms a delete; ids are 0 if reading them threw.
         */
        void onDelReminder(int chId, long epgId, String epgName);
    }

}
