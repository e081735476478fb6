/*
 * Shows a multi-channel TV guide: a horizontal row of 15 dates above a fragment grid with channels
 * as rows and programs laid out by time. Startup builds the fragment and the date adapter, then
 * asks for the channel list. The channel-list reply fills channelList, selects today and sends one
 * program request per channel. Each program reply is turned into EpgStruct rows on a background
 * thread, stored in epgDataForChannel under its row index, and reposted so the main thread can
 * redraw that row. The EventBus subscription lasts from onStart to onStop, and a channel-list
 * request that is still pending at onStop is sent again on the next start.
 */
package net.evvotec.app.jarvis;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.evvotec.app.jarvis.eventbus.GetChannelEvent;
import net.evvotec.app.jarvis.eventbus.GetEpgMultiDataEvent;
import net.evvotec.app.jarvis.eventbus.ProcessedEpgMultiDataEvent;
import net.evvotec.app.jarvis.fragments.MultiChannelTimeFragment;
import net.evvotec.app.jarvis.interfaces.EpgItemClickedListener;
import net.evvotec.app.jarvis.managers.CenterLinearLayoutManager;
import net.evvotec.app.jarvis.models.ChannelModel;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.models.EpgChannelPojo;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.multiChannelTimeView.ChannelItemInfo;
import net.evvotec.app.jarvis.models.multiChannelTimeView.EpgStruct;
import net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.app.jarvis.utils.BorderedRound2Transform;
import net.evvotec.app.jarvis.utils.ColorUtils;
import net.evvotec.app.jarvis.utils.DateUtils;
import net.evvotec.app.jarvis.utils.LayoutUtils;
import net.evvotec.app.jarvis.views.adapters.DateSelectorRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the data source and delegate of the embedded MultiChannelTimeFragment and as the click
 * listener of the date selector, so the fragment pulls row counts and images from here and reports
 * taps back here.
 */
public class TVGuideMultiViewActivity extends AppCompatActivity implements MultiChannelTimeFragment.MultiChannelTimeDataSource, MultiChannelTimeFragment.MultiChannelTimeDelegate, DateSelectorRecyclerAdapter.RecyclerDateSelectorClickListener {
    public static final String TAG = "TVGuideMultiView";
    public static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    public static final String EXTRA_MEMBER_UID = "EXTRA_MEMBER_UID";

    /**
     * Used in both directions: this activity returns it when the menu button is tapped, and it
     * passes it on when the single-channel view returns it, so every stacked guide screen finishes
     * back to the menu.
     */
    public static final int RESULT_CODE_GOTO_MENU = 2000;
    public static final String EXTRA_PROGRAM_ID = "EXTRA_PROGRAM_ID";

    /**
     * Serves as both the extra key and its expected value; only an incoming string equal to this
     * constant switches the activity into swap mode.
     */
    public static final String EXTRA_TYPE_SWAP_VIEW = "EXTRA_TYPE_SWAP_VIEW";
    public static final int RESULT_CODE_SELECT_CHANNEL = 2001;
    /**
     * Set to true in swap mode, where tapping a channel returns a result to the caller instead of
     * opening the single-channel view.
     */
    private boolean bStartTypeSwaplView = false;

    /**
     * Static, so it is shared by every instance of this activity and survives any single instance;
     * tapChannelItemAtRow stops before building an EpgModel while it is null.
     */
    private static EpgItemClickedListener mEpgItemClickedListener;

    public static final int REQUEST_CODE_SINGLE_CHANNEL_VIEW = 1000;
    public static final int REQUEST_CODE_MULTI_CHANNEL_VIEW = 1001;

    private DateSelectorRecyclerAdapter adapterDateSelector;

    RecyclerView recyclerView_dateSelector;
    ProgressBar indicator_loading_gray;

    MultiChannelTimeFragment multiChannelTimeFragment;

    List<ChannelModel> channelList;
    /**
     * Null until the first download starts, which is how clickNowProgram tells that the channel
     * list has not loaded yet. Keys are row indexes into channelList. It is a ConcurrentHashMap
     * because onGetEpgMultiData writes it on a background thread while main-thread handlers read
     * it.
     */
    Map<Integer, List<EpgStruct>> epgDataForChannel = null;

    int channelId = 0;
    String memberUid = "0";

    /**
     * Counts outstanding requests that show the loading indicator; the indicator stays visible
     * while the count is above zero.
     */
    int indicatorLoadCount = 0;
    /**
     * True from the moment a channel-list request is sent until its reply arrives or onStop
     * releases it.
     */
    boolean initialDataPending = false;
    /**
     * Set by onStop when a channel-list reply would be lost while the activity is unregistered;
     * onStart then sends the request again.
     */
    boolean reloadInitialDataOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvguide_multi_view);

        Log.d(TAG, "TVGuideMultiViewActivity create.");

        recyclerView_dateSelector = (RecyclerView) findViewById(R.id.recyclerView_dateSelector);
        indicator_loading_gray = (ProgressBar) findViewById(R.id.indicator_loading_gray);

        findViewById(R.id.barBtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBack();
            }
        });

        findViewById(R.id.barBtn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
            }
        });

        findViewById(R.id.rlayout_nowProgram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNowProgram();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            channelId = bundle.getInt(EXTRA_CHANNEL_ID, 0);

            // The empty default keeps equals() from running on null when the extra is missing.
            if(bundle.getString(EXTRA_TYPE_SWAP_VIEW, "").equals(EXTRA_TYPE_SWAP_VIEW)){
                bStartTypeSwaplView = true;
            }
        }

        // Runs after channelId is read from the extras, so the extras are parsed before any
        // request goes out.
        initialAll();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Events posted while the activity is stopped are not delivered here, so a channel list
        // whose reply was dropped then is asked for again.
        EventBus.getDefault().register(this);
        // The flag is cleared before the request so it is sent only once per start.
        if (reloadInitialDataOnStart) {
            reloadInitialDataOnStart = false;
            getInitialData();
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        // The pending reply will be dropped, so its indicator count is released here.
        if (initialDataPending) {
            initialDataPending = false;
            reloadInitialDataOnStart = true;
            // Balances the showLoadingIndicator call made in getInitialData, because
            // onGetEpgChannel will not run for that reply.
            hideLoadingIndicator();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "TVGuideMultiViewActivity destroy.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the single-channel view are handled; any other request code or result
        // code leaves this activity open.
        if (requestCode == REQUEST_CODE_SINGLE_CHANNEL_VIEW) {
            if (resultCode == RESULT_CODE_GOTO_MENU) {
                setResult(RESULT_CODE_GOTO_MENU);
                finish();
            }
        }
    }

    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    public static void setOnEpgItemClickedListener(EpgItemClickedListener epgItemClickedListener){
        mEpgItemClickedListener = epgItemClickedListener;
    }

    /**
     * The fragment, adapter and recycler view must exist before getInitialData, because its reply
     * writes to the adapter and the fragment.
     */
    public void initialAll() {
        setUpUI();
        createRecyclerAdapter();
        setUpDateSelectorRecyclerView();

        // Start to get server data
        getInitialData();
    }

    /**
     * Setup UI related stuff
     */
    private void setUpUI() {
        setMultiChannelTimeView();
    }

    private void setMultiChannelTimeView(){
        // The data source is set before the commit, so the fragment can query numberOfChannel as
        // soon as it attaches; that query returns 0 until the channel list arrives.
        multiChannelTimeFragment = MultiChannelTimeFragment.newInstance(createMultiChannelTimeOption());
        multiChannelTimeFragment.setDataSource(this);
        multiChannelTimeFragment.setDelegate(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, multiChannelTimeFragment);
        fragmentTransaction.commit();
    }

    /**
     * Create recycler adapter.
     */
    public void createRecyclerAdapter() {
        // Guarded so a repeated call keeps the existing adapter and its date list.
        if (adapterDateSelector == null) {
            adapterDateSelector = new DateSelectorRecyclerAdapter(this, new ArrayList<>());
            adapterDateSelector.setItemListener(this);
        }
    }

    /**
     * Setup recycler view for Date item.
     */
    public void setUpDateSelectorRecyclerView() {
        // Setup adapter
        recyclerView_dateSelector.setAdapter(adapterDateSelector);

        // Setup center layout manager
        CenterLinearLayoutManager lm = new CenterLinearLayoutManager(this, CenterLinearLayoutManager.HORIZONTAL, false);
        // Uses a horizontal layout in normal, non-reversed order, so date index 0 is at the left.
        recyclerView_dateSelector.setLayoutManager(lm);
    }

    public MultiChannelTimeOption createMultiChannelTimeOption(){

        MultiChannelTimeOption option = new MultiChannelTimeOption();

        // Matches the pattern onGetEpgMultiData uses for EPG start and stop times.
        option.setInputDateFormat("yyyy-MM-dd HH:mm:ss");

        // Two fixed row colors, opaque white and a light gray (196, 196, 196), are passed to the
        // fragment.
        final List<Integer> rowColorArray = new ArrayList<Integer>() {{
            add(Color.argb(255, 255, 255, 255));
            add(Color.argb(255, 196, 196, 196));
        }};

        final List<Integer> selectRowColorArray = new ArrayList<Integer>() {{
            add(Color.argb(255, 211, 211, 211));
            add(Color.argb(255, 211, 211, 211));
        }};

        option.setRowColorArray(rowColorArray);

        Resources res = getResources();
        // getDimension returns pixels as a float, and the int casts drop any fraction.
        int time_menu_font_size = (int) res.getDimension(R.dimen.font_large);
        int content_text_font_size = (int) res.getDimension(R.dimen.font_normal);

        int multiview_static_cell_width = (int) res.getDimension(R.dimen.multiview_item_hourWidth);
        int multiview_menuItem_width = (int) res.getDimension(R.dimen.multiview_item_menuItemWidth);
        int multiview_menuItem_height = (int) res.getDimension(R.dimen.multiview_item_menuItemHeight);

        int multiview_menuItem_xMargin = (int) res.getDimension(R.dimen.multiview_item_menuItemXMargin);
        int multiview_menuItem_yMargin = (int) res.getDimension(R.dimen.multiview_item_menuItemYMargin);

        option.setTimeMenuFont("fonts/DBHeavent-Light.ttf");
        option.setTimeMenuFontSize(time_menu_font_size);

        option.setContentTextFont("fonts/DBHeavent-Light.ttf");
        option.setContentTextFontSize(content_text_font_size);

        option.setHourWidth(multiview_static_cell_width);
        option.setMenuItemWidth(multiview_menuItem_width);
        option.setMenuItemHeight(multiview_menuItem_height);

        option.setMenuItemXMargin(multiview_menuItem_xMargin);
        option.setMenuItemYMargin(multiview_menuItem_yMargin);

        return option;
    }

    /**
     * Click UI related
     */

    public void clickBack(){
        finish();
    }

    public void clickMenu(){
        setResult(RESULT_CODE_GOTO_MENU);
        finish();
    }

    public void clickNowProgram(){
        // Returns null when the current date cannot be placed in the list. Taps are ignored in
        // that case, and also before the first download, when epgDataForChannel is still null.
        Integer newIndex = adapterDateSelector.calculateCurrentDateIndex();
        if (newIndex == null || epgDataForChannel == null) {
            return;
        }

        // Re-load all data if date index is not equal to previous one
        int currentDateIndex = adapterDateSelector.getDateSelectedIndex();
        // If today is already selected, nothing is downloaded; only the grid and the date strip
        // scroll. Otherwise the date changes, every row is cleared, and all channels are requested
        // again for today.
        if (currentDateIndex == newIndex) {
            multiChannelTimeFragment.scrollContentToCurrentTime();
            recyclerView_dateSelector.smoothScrollToPosition(adapterDateSelector.getDateSelectedIndex());
        } else {
            changeNewDateSelectedTo(newIndex);

            // Set current time indicator
            multiChannelTimeFragment.setCurrentTimeIndicator(true);

            // remove all old data
            multiChannelTimeFragment.clearAllContent();

            downloadAllChannelData();
            multiChannelTimeFragment.scrollContentToCurrentTime();
        }
    }

    /**
     * Initial data related.
     */
    private void getInitialData() {
        // The indicator count and the pending flag are set before the request, so a reply or
        // onStop can release them in any order.
        EpgService epgService = new EpgService();
        showLoadingIndicator();
        initialDataPending = true;
        epgService.getEpgChannel();
    }

    /**
     * Called once the channel list has been loaded.
     */
    private void onSuccessCallInitialData() {
        Log.d(TAG, "Success getting initial data.");

        // Populate date list
        List<DateSelectorModel> dateSelectorModelList = createDateList();

        // Index 7 is the app calendar's current day, because createDateList starts 7 days back. It
        // is set before resetWithData, so the new items bind already highlighted.
        adapterDateSelector.setDateSelectedIndex(7);

        adapterDateSelector.resetWithData(dateSelectorModelList);

        // SmoothScroll to daySelected
        recyclerView_dateSelector.smoothScrollToPosition(7);

        // Reload the whole table.
        multiChannelTimeFragment.reloadMenuItem();

        // Scroll to current time.
        multiChannelTimeFragment.scrollContentToCurrentTime();

        // Download channel content.
        downloadAllChannelData();
    }

    /**
     * Every row is requested for the currently selected date. The map is emptied first, so taps on
     * rows that have not answered yet find no key and do nothing.
     */
    private void downloadAllChannelData() {
        // The map is cleared rather than replaced. Replies for the old date still in flight are
        // dropped by onGetEpgMultiData.
        if (epgDataForChannel == null) {
            epgDataForChannel = new ConcurrentHashMap<>();
        } else {
            epgDataForChannel.clear();
        }

        // One request per channel. The row index and the date travel with each request so replies,
        // which can arrive in any order, land on the right row of the selected date.
        for(int i = 0; i < channelList.size(); i++) {
            getEpgProgramListAtChannelIndex(i, adapterDateSelector.getDateSelectedIndex());
        }
    }

    /**
     * Get EPG item for given channel at channelIndex.
     */
    private void getEpgProgramListAtChannelIndex(int channelIndex, int dateSelectedIndex) {
        // If the adapter has no model at dateSelectedIndex, no request is sent and that row stays
        // empty. channelIndex goes out with the request and comes back as event.getChannelIndex().
        ChannelModel channelModel = channelList.get(channelIndex);

        DateSelectorModel dateSelectorModel = adapterDateSelector.get(dateSelectedIndex);

        EpgService epgService = new EpgService();

        int channelId = channelModel.getId();

        if (dateSelectorModel != null) {
            String startDate = dateSelectorModel.startDate;
            String stopDate = dateSelectorModel.stopDate;
            epgService.getEpgData(channelId, startDate, stopDate, channelIndex);
        }
    }

    /**
     * Reads the previous index before overwriting it. A visible holder is recolored directly,
     * while an off-screen one is marked changed so it recolors when it binds. The old date turns
     * gray and the new date takes its day-of-week color.
     */
    private void setDateSelectStateToPosition(int daySelected) {
        // Last position
        int lastPos = this.adapterDateSelector.getDateSelectedIndex();
        RecyclerView.ViewHolder lastHolder = recyclerView_dateSelector.findViewHolderForAdapterPosition(lastPos);
        if (lastHolder != null) {
            lastHolder.itemView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable_secondary));
        } else {
            adapterDateSelector.notifyItemChanged(adapterDateSelector.getDateSelectedIndex());
        }

        // New position
        adapterDateSelector.setDateSelectedIndex(daySelected);
        DateSelectorModel dateSelectorModel = adapterDateSelector.get(daySelected);
        RecyclerView.ViewHolder currentHolder = recyclerView_dateSelector.findViewHolderForAdapterPosition(daySelected);
        if (currentHolder != null && dateSelectorModel != null) {
            currentHolder.itemView.setBackgroundColor(ColorUtils.epgColorOfDay(this, dateSelectorModel.dayOfWeekNumber));
        } else {
            adapterDateSelector.notifyItemChanged(daySelected);
        }
    }

    private void changeNewDateSelectedTo(final int newDateIndex) {
        setDateSelectStateToPosition(newDateIndex);

        // Posted so the scroll runs after the pending item changes have been laid out.
        recyclerView_dateSelector.post(new Runnable() {
            @Override
            public void run() {
                // SmoothScroll to daySelected
                recyclerView_dateSelector.smoothScrollToPosition(newDateIndex);
            }
        });
    }

    /**
     * Create list of DateSelectorModel data.
     */
    private List<DateSelectorModel> createDateList() {
        // Builds 15 consecutive days centered on the app calendar's day. For example, if that day
        // is the 10th, the items run from the 3rd to the 17th, and item 7 is the 10th with
        // startDate "…-10" and stopDate "…-11". The formatter uses a clone of the app calendar, so
        // strings are produced in that calendar's time zone.
        List<DateSelectorModel> data = new ArrayList<>();

        Calendar timeCal = DateUtils.getAppCalendar();
        Calendar fullDateCal = (Calendar) timeCal.clone();

        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setCalendar(fullDateCal);

        // Date range from -7 to +7 = 15 items
        final int maxRoundBefore = 7;
        final int maxRoundAfter = 7;

        timeCal.add(Calendar.DATE, -maxRoundBefore);
        // The bound is inclusive: i runs from 0 to 14, which gives 7 + 7 + 1 = 15 items.
        for (int i = 0; i <= (maxRoundBefore + maxRoundAfter); i++) {
            Date timeCalDate = timeCal.getTime();

            sdf.applyPattern("EE"); // Day of week name
            String dayOfWeekName = sdf.format(timeCalDate);

            sdf.applyPattern("dd");
            String dayOfMonth = sdf.format(timeCalDate);

            sdf.applyPattern("MMM");
            String monthName = sdf.format(timeCalDate);

            int dayOfWeek = timeCal.get(Calendar.DAY_OF_WEEK);

            sdf.applyPattern("yyyy-MM-dd");
            String startDate = sdf.format(timeCalDate);

            // The stop date is always the start date plus one day, and it is formatted with the
            // "yyyy-MM-dd" pattern applied just above.
            fullDateCal.setTime(timeCal.getTime());
            fullDateCal.add(Calendar.DATE, 1);

            String stopDate = sdf.format(fullDateCal.getTime());

            // timeCal moves to the next day only after every string for this item is formatted;
            // fullDateStr still uses the saved timeCalDate.
            timeCal.add(Calendar.DATE, 1);

            sdf.applyPattern("yyyy-MM-dd");
            // Same date and same pattern as startDate, so the two strings are equal.
            String fullDateStr = sdf.format(timeCalDate);

            // startDate and endDate
            DateSelectorModel model = new DateSelectorModel(dayOfWeekName, dayOfWeek, dayOfMonth, monthName, startDate, stopDate, fullDateStr);

            data.add(model);
        }

        return data;
    }

    /**
     * Loading indicator, counted per pending request.
     */
    private void showLoadingIndicator() {
        // Only the change from 0 to 1 shows the indicator; further calls just count.
        if (indicatorLoadCount == 0) {
            indicator_loading_gray.setVisibility(View.VISIBLE);
        }
        indicatorLoadCount++;
    }

    private void hideLoadingIndicator() {
        // The count never goes below zero, so an extra hide cannot leave it negative and later
        // keep the indicator hidden.
        if (indicatorLoadCount > 0) {
            indicatorLoadCount--;
        }

        if (indicatorLoadCount == 0) {
            // Posted to the UI thread because this method also runs from event handlers, which can
            // be on the poster's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator_loading_gray.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Event bus result from EpgService class.
     */
    @Subscribe
    public void onGetEpgChannel(GetChannelEvent event) {
        // The pending flag is cleared together with the count, so onStop cannot release the same
        // request a second time.
        initialDataPending = false;
        hideLoadingIndicator();

        // Data through event bus is not on the same as source thread
        // Must explicitly tell if we want to be on the same thread or not. (Subscribe is using POSTING as default)
        if (event.isSuccess()) {
            Log.d(TAG, "Success calling get channel");
            // Only msgCode 0 counts as success. The list is rebuilt from scratch, so row indexes
            // match the reply's order.
            if (event.getEpgChannelPojo().getMsgCode() == 0) {
                channelList = new ArrayList<>();

                for (EpgChannelPojo.MsgDesc msgDesc : event.getEpgChannelPojo().getMsgDesc()) {
                    ChannelModel channelModel = new ChannelModel(msgDesc.getIdChannel(), msgDesc.getNamChannelTh(), msgDesc.getUrlImage());
                    channelList.add(channelModel);
                }

                onSuccessCallInitialData();
            } else {
                // The channel list is left unchanged, and no date list or program requests are
                // started.
                Log.d(TAG, "msgCode != 0, Failed to get channel.");
                new MaterialDialog.Builder(this)
                        .content("Failed to retrieve EPG data")
                        .positiveText(R.string.dialog_positive_default)
                        .show();
            }
        } else {
            Log.d(TAG, "Failed to get channel");
            new MaterialDialog.Builder(this)
                    .content("Failed to retrieve EPG data")
                    .positiveText(R.string.dialog_positive_default)
                    .show();
        }
    }

    /**
     * ASYNC runs this on a background thread so the parsing stays off the UI. The result is
     * reposted for the MAIN handler instead of touching views here.
     */
    @Subscribe (threadMode = ThreadMode.ASYNC)
    public void onGetEpgMultiData(GetEpgMultiDataEvent event) {
        // A reply for a date no longer selected is dropped, so it cannot fill a row of the new date.
        DateSelectorModel dateSelected = adapterDateSelector.getSelectedDateModel();
        // The reply's start date is compared with the selected date's startDate string. A reply
        // from a date the user has left is dropped, even when it arrives after the new date's
        // requests were sent.
        if (dateSelected == null || !dateSelected.startDate.equals(event.getStartDate())) {
            return;
        }
        // code becomes 1 only when the event succeeded and msgCode is 0. A non-zero msgCode
        // returns without posting, so that row keeps its cleared state. A failed event posts a
        // failure for its row.
        int code;
        code = 0;
        if (event.isSuccess()) {
            if (event.getEpgDataPojo().getMsgCode() == 0){
                code = 1;
            }else{
                Log.d(TAG, "msgCode != 0, Failed to get EpgData.");
                return;
            }
        }
        if (code == 1) {
            List<EpgDataPojo.EpgData> epgMultidataList = event.getEpgDataPojo().getMsgDesc().getEpgData();

            List<EpgStruct> epgNormalDataList = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setCalendar(DateUtils.getAppCalendar());

            // To be setup in Event
            List<ChannelItemInfo> channelItemInfoList = new ArrayList<>();

            // Populate data
            for (EpgDataPojo.EpgData epgData: epgMultidataList) {
                EpgStruct epgStruct = new EpgStruct(epgData.getIdProgram(), epgData.getNamEpgTh(), epgData.getEpgStart(), epgData.getEpgStop());
                epgStruct.data = epgData;
                epgNormalDataList.add(epgStruct);

                // For UI content
                channelItemInfoList.add(new ChannelItemInfo(epgData.nam_channel_th, epgStruct.programName, epgStruct.startDate, epgStruct.stopDate));
            }

            // Calculate current row index
            int channelIndex = event.getChannelIndex();
            // Stored before the repost, so by the time the row is drawn its data is there for
            // tapChannelItemAtRow.
            epgDataForChannel.put(channelIndex, epgNormalDataList);

            EventBus.getDefault().post(new ProcessedEpgMultiDataEvent(true, epgNormalDataList, channelItemInfoList, channelIndex));
        } else {
            // Calculate current row index
            int channelIndex = event.getChannelIndex();

            EventBus.getDefault().post(new ProcessedEpgMultiDataEvent(false, channelIndex));
        }
    }

    /**
     * Runs on the main thread, so it can update the fragment directly.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onProcessedEpgData(ProcessedEpgMultiDataEvent event) {
        if (event.isSuccess()) {
            // Update table via fragment
            int channelIndex = event.getChannelIndex();
            multiChannelTimeFragment.reloadContentAtIndex(channelIndex, event.getChannelItemInfoList());
        } else {
            int channelIndex = event.getChannelIndex();

            // Remove all if Key already exist in epgDataForChannel
            if (epgDataForChannel.containsKey(channelIndex)) {
                epgDataForChannel.get(channelIndex).clear();
                multiChannelTimeFragment.reloadContentAtIndex(channelIndex, new ArrayList<>());
            }
        }
    }

    ////////////////////
    // Recycler view
    ////////////////////

    @Override
    public void recyclerDateSelectorClicked(View view, int position, DateSelectorModel dateInfo) {
        // Same as current selection
        if (position == adapterDateSelector.getDateSelectedIndex()) {
            // A tap on the already selected date triggers no reload.
            return;
        }

        // Set daySelected state
        setDateSelectStateToPosition(position);

        // SmoothScroll to daySelected
        recyclerView_dateSelector.smoothScrollToPosition(position);

        // Set new index
        adapterDateSelector.setDateSelectedIndex(position);

        // The current-time indicator is shown only when the newly selected date is today.
        Integer currentIndex = adapterDateSelector.calculateCurrentDateIndex();
        if (currentIndex != null && currentIndex == position) {
            // Set current time indicator
            multiChannelTimeFragment.setCurrentTimeIndicator(true);
        } else {
            multiChannelTimeFragment.setCurrentTimeIndicator(false);
        }

        // Reload data
        multiChannelTimeFragment.clearAllContent();
        // The grid is cleared before the download, so no program of the previous date stays
        // visible while the new replies arrive.
        downloadAllChannelData();
    }

    ////////////////////
    // Datasource (Multi channel time fragment)
    ////////////////////
    @Override
    public int numberOfChannel() {
        // Returns 0 before the channel list arrives, so the fragment draws no rows until
        // reloadMenuItem runs.
        if (channelList != null) {
            return channelList.size();
        }
        return 0;
    }

    @Override
    public void menuImageViewForChannelIndex(int channelIndex, ImageView imageView) {
        ChannelModel channel = channelList.get(channelIndex);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // Takes the larger of the view's layout size and the default cell width. For example,
        // 80x60 px with a 100 px default gives 100x100. Negative layout constants such as
        // MATCH_PARENT always lose to the positive default.
        int maxDimension = Math.max(layoutParams.width, layoutParams.height);

        Resources res = getResources();
        int epgDefWidth = (int) res.getDimension(R.dimen.recyclerCell_channel_width);
        maxDimension = Math.max(maxDimension, epgDefWidth);

        // centerInside keeps the aspect ratio, and onlyScaleDown stops small logos from being
        // enlarged to fill maxDimension.
        Picasso.with(this)
                .load(channel.getImageUrl())
                .resize(maxDimension, maxDimension)
                .transform(new BorderedRound2Transform(LayoutUtils.dpToPx(3), LayoutUtils.dpToPx(10), ContextCompat.getColor(this, R.color.gray_border_primary)))
                .centerInside()
                .onlyScaleDown()
                .error(R.drawable.no_image)
                .into(imageView);
    }

    @Override
    public void tapMenuAtChannelIndex(int channelIndex) {
        ChannelModel channel = channelList.get(channelIndex);

        int channelIdToSend = channel.getId();
        // Carries the selected date's dayOfMonth string, and stays empty if there is no model or
        // the lookup throws.
        String monthNameToSend = "";
        try {
            DateSelectorModel dateSelectorModel = adapterDateSelector.get(adapterDateSelector.getDateSelectedIndex());
            if (dateSelectorModel != null) monthNameToSend = dateSelectorModel.dayOfMonth;
        } catch (Exception e) {
            // ignore, send empty day of month
        }

        Log.d(TAG, "Channel index = " + channelIndex + "\nchannelId = " + channelIdToSend + "\ndayOfMonthSelected = " + monthNameToSend);

        // In swap mode, the channel and day go back to the caller under "back_channelid" and
        // "back_dayofmonth", and this screen closes.
        if(bStartTypeSwaplView){
            Intent resultIntent = new Intent();
            resultIntent.putExtra("back_channelid", channelIdToSend);
            resultIntent.putExtra("back_dayofmonth", monthNameToSend);

            setResult(RESULT_CODE_SELECT_CHANNEL, resultIntent);
            finish();
        }else {
            // The single-channel view is opened for a result, so its RESULT_CODE_GOTO_MENU reaches
            // onActivityResult above.
            Intent intentToSingle = new Intent(this, TVGuideSingleViewActivity.class);
            intentToSingle.putExtra(EXTRA_CHANNEL_ID, channelIdToSend);
            intentToSingle.putExtra(EXTRA_MEMBER_UID, memberUid);
            intentToSingle.putExtra(EXTRA_TYPE_SWAP_VIEW, EXTRA_TYPE_SWAP_VIEW);
            startActivityForResult(intentToSingle, REQUEST_CODE_SINGLE_CHANNEL_VIEW);
        }
    }

    @Override
    public void tapChannelItemAtRow(int row, int itemIndex) {
        // The channelId field is overwritten on every tap, even when the row has no data yet.
        channelId = channelList.get(row).getId();

        // Must check if already there is epg data
        if (epgDataForChannel.containsKey(row)) {
            List<EpgStruct> epgDataList = epgDataForChannel.get(row);
            int programId = epgDataList.get(itemIndex).programId;

            Log.d(TAG, "row: " + row + " | itemIndex: " + itemIndex + "\nchannelId = " + channelId + "\nprogramId = " + programId);

            if(mEpgItemClickedListener == null) return;

            EpgModel mEpgModel = new EpgModel();
            mEpgModel.setId_program(epgDataList.get(itemIndex).programId);
            mEpgModel.setEpg_start(epgDataList.get(itemIndex).startDate);
            mEpgModel.setEpg_stop(epgDataList.get(itemIndex).stopDate);
            mEpgModel.setData(epgDataList.get(itemIndex).data);

            // The channel id is passed as a string, alongside a fixed "0" and false.
            mEpgItemClickedListener.onEpgItemClicked("" + channelId, "0", mEpgModel, false ,itemIndex);
        }
    }
}
