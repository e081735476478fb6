/*
 * Shows a multi-channel TV guide: a horizontal strip of fifteen dates with today in the middle,
 * and a child MultiChannelTimeFragment grid with one row per channel. Setup in onActivityCreated
 * adds the grid, prepares the date strip and asks EpgService for the channel list, whose reply
 * arrives as an EventBus event. When channels arrive, today is selected and one program request
 * per channel is sent for the selected date. Each program reply is converted on a background
 * thread and stored in epgDataForChannel, then re-posted so the matching grid row is filled on the
 * main thread. Taps on grid items or on the now-program view are resolved to stored programs and
 * handed to EpgItemClickedListener.
 */
package net.evvotec.app.jarvis;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

public class TVGuideMultiViewFragment extends Fragment implements View.OnClickListener, MultiChannelTimeFragment.MultiChannelTimeDataSource, MultiChannelTimeFragment.MultiChannelTimeDelegate, DateSelectorRecyclerAdapter.RecyclerDateSelectorClickListener {

    private static final String TAG = "TVGuideMultiView";

    /**
     * Both listeners are static, so a setter call on any instance replaces the listener used by
     * every instance.
     */
    private static EpgItemClickedListener mEpgItemClickedListener;
    private static TVGuideMultiViewListener mTVGuideListener;

    MultiChannelTimeFragment multiChannelTimeFragment;
    DateSelectorRecyclerAdapter adapterDateSelector;

    RecyclerView recyclerView_dateSelector;

    /**
     * Tapping this view jumps to the current time of today, selecting today first if another date
     * is shown.
     */
    View viewNowProgram;

    /**
     * epgDataForChannel key is a channel index.<br>
     * <li>Use this object for tap event in NowProgram </li>
     *
     */
    Map<Integer, List<EpgStruct>> epgDataForChannel = null;


    /**
     * Filled from the channel reply; grid row i and key i of epgDataForChannel both refer to
     * element i. Null until the first successful channel reply.
     */
    List<ChannelModel> channelList;

    // Data from caller
    int channelId = 0;
    String memberUid = "0";
    String dayOfMonth = "0";

    // View
    ProgressBar indicator_loading_gray;

    /**
     * Counts loads that raised the spinner; the spinner stays visible while this is above zero.
     */
    int indicatorLoadCount = 0;
    /**
     * True between the channel request and its reply, so onStop knows a reply is still owed.
     */
    boolean initialDataPending = false;
    /**
     * Set when onStop gives up on a pending channel reply; onStart then repeats the request once.
     */
    boolean reloadInitialDataOnStart = false;

    public TVGuideMultiViewFragment() {
        // Required empty public constructor
    }

    public static TVGuideMultiViewFragment newInstance() {
        TVGuideMultiViewFragment fragment = new TVGuideMultiViewFragment();
        return fragment;
    }

    /**
     * Presets channelId; tapChannelItemAtRow later overwrites it with the tapped row's channel.
     */
    public static TVGuideMultiViewFragment newInstance(int channelId) {
        TVGuideMultiViewFragment fragment = new TVGuideMultiViewFragment();
        fragment.channelId = channelId;
        return fragment;
    }

    public static TVGuideMultiViewFragment newInstance(int channelId, String dayOfMonth) {
        TVGuideMultiViewFragment fragment = new TVGuideMultiViewFragment();
        fragment.channelId = channelId;
        fragment.dayOfMonth = dayOfMonth;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"TVGuideMultiViewFragment create.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tvguide_multi_view, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // UI
        indicator_loading_gray = (ProgressBar) getView().findViewById(R.id.indicator_loading_gray);
        // MULTIPLY blends the indeterminate spinner drawable with dark gray, tinting it.
        indicator_loading_gray.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray_dark), PorterDuff.Mode.MULTIPLY);
        recyclerView_dateSelector = (RecyclerView) getView().findViewById(R.id.recyclerView_dateSelector);
        viewNowProgram = getView().findViewById(R.id.rlayout_nowProgram);
        viewNowProgram.setOnClickListener(this);
        // Initial
        initialAll();
    }

    @Override
    public void onStart() {
        // Events are delivered only between onStart and onStop. Responses that arrive while the
        // fragment is stopped are not received here, so a channel list whose reply was dropped
        // then is asked for again.
        super.onStart();
        EventBus.getDefault().register(this);
        if (reloadInitialDataOnStart) {
            reloadInitialDataOnStart = false;
            getInitialData();
        }
    }

    @Override
    public void onStop() {
        // After unregistering, no reply can reach this instance, which is why the pending request
        // is settled below.
        EventBus.getDefault().unregister(this);
        // The pending reply will be dropped, so its indicator count is released here.
        if (initialDataPending) {
            initialDataPending = false;
            reloadInitialDataOnStart = true;
            hideLoadingIndicator();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "TVGuideMultiViewActivity destroy.");
    }

    @Override
    public void onClick(View view) {
        // Only the now-program view is registered with this listener, so other views are ignored.
        if (view.equals(viewNowProgram)) {
            clickNowProgram();
        }
    }

    public void setMemberUid(String newUid) {
        memberUid = newUid;
    }

    /**
     * Order matters: the grid fragment and the adapter must exist before getInitialData, because
     * the channel reply handler uses both.
     */
    public void initialAll() {
        setUpUI();
        createRecyclerAdapter();
        setUpDateSelectorRecyclerView();
        getInitialData();
    }

    private void setUpUI() {
        // Set up UI
        setMultiChannelTimeView();
    }

    private void setMultiChannelTimeView() {
        // The grid asks this fragment for channel count and images (data source) and reports taps
        // to it (delegate), so both are set before the transaction is committed.
        multiChannelTimeFragment = MultiChannelTimeFragment.newInstance(createMultiChannelTimeOption());
        multiChannelTimeFragment.setDataSource(this);
        multiChannelTimeFragment.setDelegate(this);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.container, multiChannelTimeFragment);
        ft.commit();
    }

    public void createRecyclerAdapter() {
        // Created once; later calls keep the existing adapter and its selection.
        if (adapterDateSelector == null) {
            adapterDateSelector = new DateSelectorRecyclerAdapter(getContext(), new ArrayList<DateSelectorModel>());
            adapterDateSelector.setItemListener(this);
        }
    }

    public void setUpDateSelectorRecyclerView() {
        recyclerView_dateSelector.setAdapter(adapterDateSelector);
        // Horizontal and not reversed, so position 0 holds the oldest date.
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView_dateSelector.setLayoutManager(layoutManager);
    }

    public MultiChannelTimeOption createMultiChannelTimeOption() {
        MultiChannelTimeOption option = new MultiChannelTimeOption();
        // Same pattern as the start and stop strings that tapMenuAtChannelIndex parses, so the
        // grid and the tap lookup read times alike.
        String inputDateFormat = "yyyy-MM-dd HH:mm:ss";
        option.setInputDateFormat(inputDateFormat);
        final int colorRowEvenOfRow = Color.WHITE;
        int colorRowOddOfRow      = Color.argb(255, 196, 196,196);
        // Two entries, so rows alternate: even rows white, odd rows light gray (196, 196, 196).
        ArrayList<Integer> colorArrayOfRow = new ArrayList<Integer>() {
            {
                add(colorRowEvenOfRow);
                add(colorRowOddOfRow);
            }
        };
        option.setRowColorArray(colorArrayOfRow);
        int colorTimeBlockEvenOfRow = Color.argb(255, 211, 211, 211);
        int colorTimeBlockOddOfRow = Color.argb(255, 211, 211, 211);
        ArrayList<Integer> colorArrayOfTimeBlock = new ArrayList<Integer>() {
            {
                add(colorTimeBlockEvenOfRow);
                add(colorTimeBlockOddOfRow);
            }
        };

        // getDimension returns pixels as a float; the casts truncate, e.g. 24.75 becomes 24.
        int timeMenuFontSize = (int) getResources().getDimension(R.dimen.font_large);
        int contentTextFontSize = (int) getResources().getDimension(R.dimen.font_normal);
        int hourWidth = (int) getResources().getDimension(R.dimen.multiview_item_hourWidth);
        int menuItemWidth = (int) getResources().getDimension(R.dimen.multiview_item_menuItemWidth);
        int menuItemHeight = (int) getResources().getDimension(R.dimen.multiview_item_menuItemHeight);
        int menuItemXMargin = (int) getResources().getDimension(R.dimen.multiview_item_menuItemXMargin);
        int menuItemYMargin = (int) getResources().getDimension(R.dimen.multiview_item_menuItemYMargin);

        String textFontDefault = "fonts/DBHeavent-Light.ttf";
        option.setTimeMenuFont(textFontDefault);
        option.setTimeMenuFontSize(timeMenuFontSize);
        option.setContentTextFont(textFontDefault);
        option.setContentTextFontSize(contentTextFontSize);
        option.setHourWidth(hourWidth);
        option.setMenuItemWidth(menuItemWidth);
        option.setMenuItemHeight(menuItemHeight);
        option.setMenuItemXMargin(menuItemXMargin);
        option.setMenuItemYMargin(menuItemYMargin);

        return option;
    }

    /**
     * nowProgram tap.
     * <p></p>
     * If today is already selected, scroll the EPG view to the current time.
     * Otherwise select today, download its data and scroll the EPG view to the current time.
     */
    public void clickNowProgram() {
        Integer currentDateIndex = adapterDateSelector.calculateCurrentDateIndex();
        // epgDataForChannel is only created by downloadAllChannelData, so a non-null map also
        // means channelList is loaded; a null index or map makes the tap do nothing.
        if (currentDateIndex == null || epgDataForChannel == null) {
            return;
        }
        if (adapterDateSelector.getDateSelectedIndex() == currentDateIndex.intValue()) {
            // scroll EPG view to the current time
            multiChannelTimeFragment.scrollContentToCurrentTime();
            recyclerView_dateSelector.smoothScrollToPosition(adapterDateSelector.getDateSelectedIndex());
        } else {
            // select today, download its data, scroll EPG view to the current time
            changeNewDateSelectedTo(currentDateIndex.intValue());
            // Today is about to be shown, so the grid's current-time marker is turned on before
            // its rows are cleared and refilled.
            multiChannelTimeFragment.setCurrentTimeIndicator(true);
            multiChannelTimeFragment.clearAllContent();
            downloadAllChannelData();
            // Scrolling happens right after the requests are sent, without waiting for replies.
            multiChannelTimeFragment.scrollContentToCurrentTime();
        }
    }

    // region =============================================================================== Method

    // region =========================================================== Getting Initial Data

    private void getInitialData() {
        // A fresh service per call; the result comes back as a GetChannelEvent, not as a return
        // value.
        EpgService epgService = new EpgService();
        // Balanced by hideLoadingIndicator in onGetEpgChannel, or in onStop if the reply is given
        // up.
        showLoadingIndicator();
        initialDataPending = true;
        epgService.getEpgChannel();
    }

    private void onSuccessCallInitialData() {
        Log.d(TAG, "Success getting initial data.");
        // Create new date list, scroll down to today's date
        List<DateSelectorModel> newDateList = createDateList();
        // createDateList starts seven days back, so index 7 is today; the two numbers must change
        // together.
        int indexToday = 7;
        // The index is set before resetWithData so the rebound items already see the new
        // selection.
        adapterDateSelector.setDateSelectedIndex(indexToday);
        adapterDateSelector.resetWithData(newDateList);
        recyclerView_dateSelector.smoothScrollToPosition(indexToday);
        // Guards against a list of fewer than eight entries; createDateList as written yields 15.
        if (newDateList.size() > indexToday) {
            DateSelectorModel selectedDateModel = newDateList.get(indexToday);
            if (mTVGuideListener != null) mTVGuideListener.onMultiViewSelectedDate(selectedDateModel);
        }

        // Add channel list to MultiChannelTimeFragment
        multiChannelTimeFragment.reloadMenuItem();
        // Scroll to current time.
        multiChannelTimeFragment.scrollContentToCurrentTime();
        // Download all channel data.
        downloadAllChannelData();
    }

    private void downloadAllChannelData() {
        // Synchronized because onGetEpgMultiData writes it on a background thread while taps read
        // it on the main thread.
        if (epgDataForChannel == null)
            epgDataForChannel = Collections.synchronizedMap(new HashMap<Integer, List<EpgStruct>>());
        else
            epgDataForChannel.clear();
        // Requires channelList to be loaded; each request carries its row index i.
        for (int i = 0; i < channelList.size(); i++) {
            // One request per channel. The channel index and the date ride along with each request
            // and come back on the response, so replies may arrive in any order.
            getEpgProgramListAtChannelIndex(i, adapterDateSelector.getDateSelectedIndex());
        }
    }

    /**
     * getEpgProgramListAtChannelIndex
     * <p>
     *     - call to download tv guide data of channel at the selected date
     * </p>
     * @param channelIndex is a row for download
     * @param selectedDateIndex is an index of selected date
     */
    private void getEpgProgramListAtChannelIndex(int channelIndex, int selectedDateIndex) {
        // channelIndex must lie within channelList.
        ChannelModel channelModel = channelList.get(channelIndex);
        DateSelectorModel dateModel = adapterDateSelector.get(selectedDateIndex);

        EpgService epgService = new EpgService();
        // If the adapter has no model at this index, no request is sent and that row stays empty.
        if (dateModel != null) {
            epgService.getEpgData(channelModel.getId(), dateModel.startDate, dateModel.stopDate, channelIndex);
        }
    }

    // endregion

    // region ============================================================== Change Date Selected

    private void setDateSelectStateToPosition(int newDateIndex) {

        // The old index is read before setDateSelectedIndex below replaces it, so this step must
        // come first.
        RecyclerView.ViewHolder currentViewHolder = recyclerView_dateSelector.findViewHolderForAdapterPosition(adapterDateSelector.getDateSelectedIndex());
        if (currentViewHolder != null) {
            // A visible old cell is recoloured directly to the unselected gray.
            currentViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_disable_secondary));
        } else {
            // An off-screen cell has no holder; notifying its position rebinds it when it next
            // appears.
            adapterDateSelector.notifyItemChanged(adapterDateSelector.getDateSelectedIndex());
        }

        adapterDateSelector.setDateSelectedIndex(newDateIndex);
        final DateSelectorModel selectedModel = adapterDateSelector.get(newDateIndex);
        RecyclerView.ViewHolder newViewHolder = recyclerView_dateSelector.findViewHolderForAdapterPosition(newDateIndex);
        if (newViewHolder != null && selectedModel != null) {
            // The selected cell takes a colour chosen by ColorUtils from its day-of-week number
            // (Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday).
            newViewHolder.itemView.setBackgroundColor(ColorUtils.epgColorOfDay(getContext(), selectedModel.dayOfWeekNumber));

        }
        else {
            adapterDateSelector.notifyItemChanged(newDateIndex);
        }
    }

    private void changeNewDateSelectedTo(final int newDateIndex) {
        setDateSelectStateToPosition(newDateIndex);
        // Posted to the RecyclerView's message queue so the scroll runs after the selection
        // changes above are handled.
        recyclerView_dateSelector.post(new Runnable() {
            @Override
            public void run() {
                recyclerView_dateSelector.smoothScrollToPosition(newDateIndex);
            }
        });
    }

    // endregion

    // region ============================================================ Loading Indicator

    private void showLoadingIndicator()
    {
        // Only the first of overlapping loads makes the spinner visible; e.g. two loads raise the
        // count to 2 and it stays visible until both end.
        if (indicatorLoadCount == 0)
        {
            indicator_loading_gray.setVisibility(View.VISIBLE);
        }
        indicatorLoadCount++;
    }

    private void hideLoadingIndicator()
    {
        // The count never drops below zero, so extra hide calls cannot make a later show skip the
        // VISIBLE step.
        if (indicatorLoadCount > 0) {
            indicatorLoadCount--;
        }

        if (indicatorLoadCount == 0 && getActivity() != null)
        {
            // Posted to the UI thread so the hide works when called from any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator_loading_gray.setVisibility(View.GONE);
                }
            });
        }
    }

    // endregion

    /**
     * create date list
     *
     * @return new List<DateSelectorModel>
     */
    private List<DateSelectorModel> createDateList() {
        List<DateSelectorModel> dateList = new ArrayList<>();

        // calendar steps through the days; calendar2 is the formatter's calendar and also computes
        // each stop date.
        Calendar calendar = DateUtils.getAppCalendar();
        Calendar calendar2 = (Calendar) calendar.clone();


        SimpleDateFormat format1 = new SimpleDateFormat();
        // The formatter uses calendar2, so its text follows the time zone of the calendar from
        // DateUtils.getAppCalendar rather than the device default.
        format1.setCalendar(calendar2);

        // Start 7 days before today
        calendar.add(calendar.DATE, -7);

        // Days 0 to 14 inclusive give 15 entries, from seven days before today to seven days
        // after; day 7 is today.
        for (int day = 0; day <= 14; day++) {

            Date d = calendar.getTime();

            format1.applyPattern("EE");
            String dayOfTheWeek = format1.format(d);

            format1.applyPattern("dd");
            String dayOfTheMonth = format1.format(d);

            format1.applyPattern("MMM");
            String month = format1.format(d);

            int dayOfTheWeekNumber = calendar.get(Calendar.DAY_OF_WEEK);

            format1.applyPattern("yyyy-MM-dd");
            String dateStart = format1.format(d);
            calendar2.setTime(calendar.getTime());
            calendar2.add(Calendar.DATE, 1);
            // Stop is the next day's date, so each entry covers one whole day up to the start of
            // the next.
            String dateStop = format1.format(calendar2.getTime());

            // calendar advances here, but d was captured earlier, so dateSelected below still
            // formats the current day and equals dateStart.
            calendar.add(Calendar.DATE, 1);
            format1.applyPattern("yyyy-MM-dd");
            String dateSelected = format1.format(d);

            DateSelectorModel model = new DateSelectorModel(dayOfTheWeek, dayOfTheWeekNumber, dayOfTheMonth, month, dateStart, dateStop, dateSelected);
            dateList.add(model);
        }

        return dateList;
    }

    // endregion

    // region ================================================================== EventBus

    @Subscribe
    public void onGetEpgChannel(GetChannelEvent event) {
        // Clearing the flag and hiding happen for every reply, success or not, so the spinner
        // count stays balanced.
        initialDataPending = false;
        hideLoadingIndicator();

        if (event.isSuccess()) {
            Log.d(TAG, "Success calling get channel");
            // A nonzero msgCode counts as failure: channelList is left unchanged and no dates or
            // downloads are set up.
            if (event.getEpgChannelPojo().getMsgCode() != 0) {
                Log.d(TAG, "msgCode != 0, Failed to get channel.");
                return;
            }
            // Parse data
            channelList = new ArrayList<>();
            for (EpgChannelPojo.MsgDesc msgDesc : event.getEpgChannelPojo().getMsgDesc()) {
                ChannelModel channelModel = new ChannelModel(msgDesc.getIdChannel(), msgDesc.getNamChannelTh(), msgDesc.getUrlImage());
                channelList.add(channelModel);
            }
            onSuccessCallInitialData();
        } else {
            Log.d(TAG, "Failed to get channel");
        }
    }

    /**
     * ASYNC runs this on a background thread, keeping conversion of program lists off the main
     * thread; UI work is left to the re-posted event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGetEpgMultiData(GetEpgMultiDataEvent event) {
        // A reply for a date no longer selected is dropped, so it cannot fill a row of the new date.
        DateSelectorModel dateSelected = adapterDateSelector.getSelectedDateModel();
        // Requests carry the date's startDate, so comparing it with the selected date's startDate
        // catches replies for a date the user has since left.
        if (dateSelected == null || !dateSelected.startDate.equals(event.getStartDate())) {
            return;
        }
        boolean isSuccess;

        if (event.isSuccess()) {
            if (event.getEpgDataPojo().getMsgCode() != 0) {
                Log.d(TAG, "msgCode != 0, Failed to get EpgData.");
                // A nonzero msgCode returns without posting a failure event, so the row keeps
                // whatever it shows.
                return;
            }
            isSuccess = true;
        } else {
            isSuccess = false;
        }

        if (isSuccess) {
            List<EpgDataPojo.EpgData> dataList = event.getEpgDataPojo().getMsgDesc().getEpgData();
            List<EpgStruct> epgStructList = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setCalendar(DateUtils.getAppCalendar());
            List<ChannelItemInfo> itemInfoList = new ArrayList<>();

            for (EpgDataPojo.EpgData epgModel : dataList) {
                EpgStruct epgStruct = new EpgStruct(epgModel.getIdProgram(), epgModel.getNamEpgTh(), epgModel.getEpgStart(), epgModel.getEpgStop());
                epgStruct.data = epgModel;
                epgStructList.add(epgStruct);

                // ChannelItemInfo holds only the text and times the grid displays; EpgStruct also
                // keeps the raw record for tap handling.
                itemInfoList.add(new ChannelItemInfo(epgModel.nam_channel_th, epgStruct.programName, epgStruct.startDate, epgStruct.stopDate));
            }

            int channelIndex = event.getChannelIndex();
            // Stored before posting, so when the grid row appears its tap data is already present.
            epgDataForChannel.put(channelIndex, epgStructList);

            // Re-posted so onProcessedEpgData, on the main thread, updates the grid.
            EventBus.getDefault().post(new ProcessedEpgMultiDataEvent(true, epgStructList, itemInfoList, channelIndex));
        } else {
            int channelIndex = event.getChannelIndex();
            EventBus.getDefault().post(new ProcessedEpgMultiDataEvent(false, channelIndex));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessedEpgData(ProcessedEpgMultiDataEvent event) {
        // processed epg data
        if (event.isSuccess()) {
            int channelIndex = event.getChannelIndex();
            // set it to EPG Video
            multiChannelTimeFragment.reloadContentAtIndex(channelIndex, event.getChannelItemInfoList());
        } else {
            // reset and set empty data
            int channelIndex = event.getChannelIndex();
            // A failed reply only empties a row that already has stored programs; a row with no
            // entry is left as it is.
            if (epgDataForChannel.containsKey(channelIndex)) {
                // Clears the stored list in place, so later taps on that row find no program.
                epgDataForChannel.get(channelIndex).clear();
                multiChannelTimeFragment.reloadContentAtIndex(channelIndex, new ArrayList<ChannelItemInfo>());
            }
        }
    }

    // endregion

    // region ================================================================= Click Listener

    // Date selector click listener
    @Override
    public void recyclerDateSelectorClicked(View view, int position, DateSelectorModel model) {
        // change date if a new date is selected
        if (position == adapterDateSelector.getDateSelectedIndex()) return;
        // setDateSelectStateToPosition already updates the selected index; the call below sets the
        // same value.
        setDateSelectStateToPosition(position);
        recyclerView_dateSelector.smoothScrollToPosition(position);

        adapterDateSelector.setDateSelectedIndex(position);
        // The current-time marker is shown only when the newly chosen date is today.
        Integer nowProgramIndex = adapterDateSelector.calculateCurrentDateIndex();
        if (nowProgramIndex != null && nowProgramIndex.intValue() == position) {
            multiChannelTimeFragment.setCurrentTimeIndicator(true);
        } else {
            multiChannelTimeFragment.setCurrentTimeIndicator(false);
        }
        // Old rows are cleared before the new requests go out, so replies fill an empty grid.
        multiChannelTimeFragment.clearAllContent();
        downloadAllChannelData();

        // The listener hears of the new date after the downloads have started.
        if (mTVGuideListener != null) mTVGuideListener.onMultiViewSelectedDate(model);
    }

    // endregion

    // MultiChannelTimeFragment response

    // region ========================================================= MultiChannelTimeDataSource

    @Override
    public int numberOfChannel() {
        // Zero until the channel list arrives, so the grid shows no rows before then.
        return (channelList != null) ? channelList.size() : 0;
    }

    @Override
    public void menuImageViewForChannelIndex(final int channelIndex, final ImageView imageView) {

        try {
            ChannelModel channelModel = channelList.get(channelIndex);


            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            // The target is a square at least as wide as the cell, e.g. params of 80x60 with a 100
            // px cell give 100x100; negative layout constants such as MATCH_PARENT lose to the
            // cell width.
            int imageMaxSize = Math.max(imageParams.width, imageParams.height);
            int recyclerCellWidth = (int) getResources().getDimension(R.dimen.recyclerCell_channel_width);
            imageMaxSize = Math.max(imageMaxSize, recyclerCellWidth);

            Picasso.with(getContext())
                    .load(channelModel.getImageUrl())
                    .resize(imageMaxSize, imageMaxSize)
                    .transform(new BorderedRound2Transform(LayoutUtils.dpToPx(3), LayoutUtils.dpToPx(10), ContextCompat.getColor(getContext(), R.color.gray_border_primary)))
                    .centerInside()
                    .onlyScaleDown()
                    .error(R.drawable.no_image)
                    .into(imageView);

        }catch (Exception ex)
        {
            // Any failure here, such as an index outside channelList, is only logged.
            Log.e(TAG, "menuImageViewForChannelIndex " + ex.getMessage());
        }

    }

    // endregion

    // region ========================================================= MultiChannelTimeDelegate

    /**
     * Tap nowProgram at particular channelIndex in currentTime
     *
     * @param channelIndex an index of current channel
     */
    @Override
    public void tapMenuAtChannelIndex(int channelIndex) {
        // Taps before the first download has started do nothing.
        if (epgDataForChannel == null) return;
        long currentTime = new Date().getTime();
        // Uses the device's default locale and time zone, with the same pattern set in
        // createMultiChannelTimeOption.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        List<EpgStruct> epgDataAtChannel = epgDataForChannel.get(channelIndex);
        if (epgDataAtChannel == null) return;

        // Picks the first program whose range contains now, both ends inclusive; at exactly 10:00
        // a show ending 10:00 wins over one starting 10:00 if it is listed earlier.
        for (int itemIndex = 0; itemIndex < epgDataAtChannel.size(); itemIndex++) {
            // find index that occur in current time
            try {
                long time1 = sdf.parse(epgDataAtChannel.get(itemIndex).startDate).getTime();
                long time2 = sdf.parse(epgDataAtChannel.get(itemIndex).stopDate).getTime();

                // check occur
                if (time1 <= currentTime && currentTime <= time2) {
                    tapChannelItemAtRow(channelIndex, itemIndex);
                    return;
                }
            } catch (ParseException e) {
                // An unparsable item is skipped and the search goes on.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void tapChannelItemAtRow(int row, int itemIndex) {
        // channelId is replaced before the data check, even when the row has no stored programs.
        channelId = channelList.get(row).getId();

        if (!epgDataForChannel.containsKey(row)) {
            return;
        }
        List<EpgStruct> epgStructList = epgDataForChannel.get(row);
        // itemIndex must lie within the stored list for this row.
        int programId = epgStructList.get(itemIndex).programId;

        Log.d(TAG, "row: " + row + " | itemIndex: " + itemIndex + "\nchannelId = " + channelId + "\nprogramId = " + programId);

        // Without a listener the tap is only logged.
        if (mEpgItemClickedListener == null) return;

        EpgModel epgModel = new EpgModel();
        epgModel.setId_program(epgStructList.get(itemIndex).programId);
        epgModel.setEpg_start(epgStructList.get(itemIndex).startDate);
        epgModel.setEpg_stop(epgStructList.get(itemIndex).stopDate);
        epgModel.setData(epgStructList.get(itemIndex).data);
        // The channel id is passed as text; the other arguments are fixed values.
        mEpgItemClickedListener.onEpgItemClicked(channelId + "", "0", epgModel, false, itemIndex);

    }

    // endregion

    public void setOnEpgItemClickedListener(EpgItemClickedListener listener)
    {
        mEpgItemClickedListener = listener;
    }

    public void setTVGuideListener(TVGuideMultiViewListener listener)
    {
        mTVGuideListener = listener;
    }

    public interface TVGuideMultiViewListener
    {
        void onMultiViewSelectChannel(int channelIndex, String channelId);
        void onMultiViewSelectedDate(DateSelectorModel dateSelectorModel);
    }
}
