/*
 * Shows a TV guide for one channel and one day: a horizontal channel strip, a 15-day date strip
 * and a vertical list of that day's programs, each with a reminder toggle. On first start it sends
 * channel, recommendation and reminder requests through EpgService and counts the three bus
 * replies. When all three are counted it fills both strips and requests the program list for the
 * selected channel and date. Program data is turned into EpgModel rows on a bus background thread
 * and handed back to the main thread by a second event, where the list is replaced and scrolled to
 * the current program. Taps, the multi-channel view's result and the now button all change the
 * selection and then call getEpgProgramList, while a shared counter keeps the loading indicator up
 * while requests are pending.
 */
package net.evvotec.app.jarvis;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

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

public class TVGuideSingleViewActivity extends AppCompatActivity implements
        ChannelRecyclerAdapter.RecyclerChannelListClickListener,
        DateSelectorRecyclerAdapter.RecyclerDateSelectorClickListener,
        TVGuideSingleProgramRecyclerAdapter.RecyclerProgramClickListener {

    public static final String TAG = "TVGuideSingleView";
    /**
     * Extra keys of the result intent read in onActivityResult for request 1001: the channel id
     * and the day-of-month string picked in the multi-channel view.
     */
    public static final String ARG_BACK_CHANNELID = "back_channelid";
    public static final String ARG_BACK_DAYOFMONTH = "back_dayofmonth";

    /**
     * Bundle keys written in onSaveInstanceState and read back in
     * createRecyclerAdapterFromSavedState and restoreState; a restore is used only when all three
     * list keys yield a list.
     */
    private static final String KEY_SAVE_DATELIST = "key_save_dateList";
    private static final String KEY_SAVE_DATE_SELECTEDINDEX = "key_save_dateSelectedIndex";
    private static final String KEY_SAVE_CHANNELLIST = "key_save_channelList";
    private static final String KEY_SAVE_CHANNEL_SELECTEDINDEX = "key_save_channelSelectedIndex";
    private static final String KEY_SAVE_PROGRAMLIST = "key_save_programList";
    private static final String KEY_SAVE_RECOMMENDSET = "key_save_recommendSet";
    private static final String KEY_SAVE_REMINDERSET = "key_save_reminderSet";

    /**
     * Static, so it is shared by every instance and outlives any single one; set through
     * setOnEpgItemClickedListener, handed to TVGuideMultiViewActivity before launching it, and
     * used by recyclerProgramClicked, which does nothing while it is null.
     */
    private static EpgItemClickedListener mEpgItemClickedListener;

    /**
     * True when the launching intent carried EXTRA_TYPE_SWAP_VIEW; then the time-view button
     * finishes this screen instead of opening another multi-channel view on top of it.
     */
    private boolean bStartTypeSwaplView = false;

    private ChannelRecyclerAdapter adapterChannel;
    private DateSelectorRecyclerAdapter adapterDateSelector;
    private TVGuideSingleProgramRecyclerAdapter adapterProgram;

    RecyclerView recyclerView_channel;
    RecyclerView recyclerView_program;
    RecyclerView recyclerView_dateSelector;

    TextView tv_timeView;
    ProgressBar indicator_loading_gray;

    /**
     * Counts replies handled by onGetEpgChannel, onGetRecommend and onGetReminder during the
     * initial load; reaching 3 triggers onSuccessCallInitialData, and afterwards it tells onStart
     * not to load again. onGetRecommend and onGetReminder count every reply, onGetEpgChannel only
     * those whose event reports success.
     */
    int countInitialCall = 0;
    boolean successGetChannel = false;
    boolean successGetRecommend = false;
    boolean successGetReminder = false;
    /**
     * Holds the channels built by onGetEpgChannel only until onSuccessCallInitialData hands them
     * to the channel adapter; it is set to null after that and on failure.
     */
    List<ChannelModel> channelList;
    /**
     * Program ids marked recommended and reminded; onGetEpgData reads both to set each row's
     * flags, and the reminder replies keep reminderSet in step with the toggles.
     */
    HashSet<Long> recommendSet = new HashSet<>();
    HashSet<Long> reminderSet = new HashSet<>();
    /**
     * Channel to preselect, from EXTRA_CHANNEL_ID; 0 means no preselection. recyclerProgramClicked
     * overwrites it with the selected channel.
     */
    int channelId = 0;
    String memberUid = "0";
    /**
     * Number of outstanding requests holding the loading indicator; see showLoadingIndicator and
     * hideLoadingIndicator.
     */
    int indicatorLoadCount = 0;
    /**
     * Set by onStop when program or reminder replies were lost after the initial load, and
     * consumed by the next onStart.
     */
    boolean reloadProgramListOnStart = false;

    /**
     * Re-marks the current program as time passes without moving the list (forceScroll false);
     * onStart starts it and onStop stops it, so it only ticks while the screen is started.
     */
    SimpleTimer refreshTimer = new SimpleTimer() {
        @Override
        public void onTimer() {
            Log.d(TAG, "OnTimer Fire...!");
            setCurrentProgram(false);
        }
    };

    /**
     * Binds views and buttons and reads the launch extras; missing extras keep channelId 0 and
     * memberUid "0". Adapters are built here only from a saved state; on a fresh start onStart,
     * which runs after this, calls initialAll(null) because fewer than three initial replies have
     * been counted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvguide_single_view);

        recyclerView_channel = findViewById(R.id.recyclerView_channel);
        recyclerView_program = findViewById(R.id.recyclerView_program);
        recyclerView_dateSelector = findViewById(R.id.recyclerView_dateSelector);
        tv_timeView = findViewById(R.id.tv_timeView);
        indicator_loading_gray = findViewById(R.id.indicator_loading_gray);

        findViewById(R.id.barBtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
        findViewById(R.id.barBtn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
            }
        });
        findViewById(R.id.btn_timeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTimeVew();
            }
        });
        findViewById(R.id.rlayout_nowProgram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNowProgram();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            channelId = bundle.getInt("EXTRA_CHANNEL_ID", 0);
            memberUid = bundle.getString("EXTRA_MEMBER_UID", "0");
            if (bundle.getString("EXTRA_TYPE_SWAP_VIEW", "").equals("EXTRA_TYPE_SWAP_VIEW")) {
                bStartTypeSwaplView = true;
            }
        }

        // Restored here rather than in onStart so that restoreState can set countInitialCall to 3
        // before onStart checks it.
        if (savedInstanceState != null) {
            initialAll(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered before any request is sent in this method, so replies posted to the bus reach
        // the subscribers below.
        EventBus.getDefault().register(this);
        // Fewer than three counted replies means the initial load never finished or was cut off by
        // onStop, so adapters are rebuilt empty and all three requests are sent again.
        if (countInitialCall < 3) {
            initialAll(null);
        } else if (reloadProgramListOnStart) {
            // A reply dropped while stopped is asked for again.
            reloadProgramListOnStart = false;
            getEpgProgramList();
        }

        refreshTimer.startDelayed(60_000, 5_000);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        refreshTimer.stop();

        // The bus is unregistered above, so replies still in flight are lost. The counters are
        // reset so that the next onStart starts a new round of three, and the loading count taken
        // for the lost round is released. After the initial load, the counts of lost program list
        // or reminder replies are released, and onStart asks for the program list again.
        if (countInitialCall < 3) { //not all initial calls have returned yet
            resetCallApiState();
            hideLoadingIndicator();
        } else if (indicatorLoadCount > 0) {
            indicatorLoadCount = 0;
            hideLoadingIndicator();
            reloadProgramListOnStart = true;
        }
        super.onStop();
    }

    /**
     * Request 1001 is the multi-channel view opened by clickTimeVew. RESULT_OK with data moves
     * this screen to the channel and day picked there; result 2000, the code clickMenu sets, is
     * passed on to this screen's own caller and this screen closes, so a menu press there also
     * closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if(resultCode == RESULT_OK && data != null){
                int channelId = data.getIntExtra(ARG_BACK_CHANNELID, 0);
                String dayOfMonthSelected = data.getStringExtra(ARG_BACK_DAYOFMONTH);

                Log.d(TAG, "onActivityResult:: channelId: " + channelId + "| dayOfMonthSelected: " + dayOfMonthSelected);
                handleSendBackSelectedChannel(channelId, dayOfMonthSelected);
            }
            else if (resultCode == 2000){
                setResult(2000);
                finish();
            }
        }
    }

    /**
     * Saves the three adapter lists with Parceler, both selected indices and both id sets; reading
     * the adapters relies on onCreate or onStart having created them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_SAVE_DATELIST, Parcels.wrap(adapterDateSelector.getAllData()));
        outState.putInt(KEY_SAVE_DATE_SELECTEDINDEX, adapterDateSelector.getDateSelectedIndex());
        outState.putParcelable(KEY_SAVE_CHANNELLIST, Parcels.wrap(adapterChannel.getAllData()));
        outState.putInt(KEY_SAVE_CHANNEL_SELECTEDINDEX, adapterChannel.getChannelSelectedIndex());
        outState.putParcelable(KEY_SAVE_PROGRAMLIST, Parcels.wrap(adapterProgram.getAllData()));
        outState.putSerializable(KEY_SAVE_RECOMMENDSET, recommendSet);
        outState.putSerializable(KEY_SAVE_REMINDERSET, reminderSet);
    }

    /**
     * Only affects later getInitialData calls, which pass memberUid to the recommendation request.
     */
    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    /**
     * Adapters are created first, from the saved lists when all three are present and otherwise
     * empty, because the setUp methods attach them to the lists and both restoreState and
     * getInitialData work through them. A restore reuses the saved data without any request;
     * otherwise the three initial requests are sent.
     */
    public void initialAll(Bundle savedInstanceState) {
        setUpUI();

        boolean successRecreate = false;
        if (savedInstanceState != null) {
            successRecreate = createRecyclerAdapterFromSavedState(savedInstanceState);
        }

        if (!successRecreate) {
            createRecyclerAdapter();
        }
        setUpChannelRecyclerView();
        setUpDateSelectorRecyclerView();
        setUpProgramRecyclerView();

        if (successRecreate) {
            restoreState(savedInstanceState);
        } else {
            getInitialData();
        }
    }

    public void setUpUI() {
        // Adds the underline flag to the label's existing paint flags, keeping the others.
        tv_timeView.setPaintFlags(tv_timeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Each adapter gets an empty list and this activity as its click listener; the lists are
     * filled later through resetWithData.
     */
    private void createRecyclerAdapter() {
        adapterChannel = new ChannelRecyclerAdapter(this, new ArrayList<ChannelModel>());
        adapterChannel.setItemListener(this);
        adapterDateSelector = new DateSelectorRecyclerAdapter(this, new ArrayList<DateSelectorModel>());
        adapterDateSelector.setItemListener(this);
        adapterProgram = new TVGuideSingleProgramRecyclerAdapter(this, new ArrayList<EpgModel>());
        adapterProgram.setItemListener(this);
    }

    /**
     * Returns false when any of the three unwrapped lists is null, so initialAll falls back to
     * empty adapters and a fresh load.
     */
    private boolean createRecyclerAdapterFromSavedState(Bundle savedInstanceState) {
        List<ChannelModel> _channelList = Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_CHANNELLIST));
        List<DateSelectorModel> _dateList = Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_DATELIST));
        List<EpgModel> _programList = Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_PROGRAMLIST));
        if (_dateList == null || _channelList == null || _programList == null) {
            return false;
        }

        adapterChannel = new ChannelRecyclerAdapter(this, _channelList);
        adapterChannel.setItemListener(this);
        adapterDateSelector = new DateSelectorRecyclerAdapter(this, _dateList);
        adapterDateSelector.setItemListener(this);
        adapterProgram = new TVGuideSingleProgramRecyclerAdapter(this, _programList);
        adapterProgram.setItemListener(this);
        return true;
    }

    private void setUpChannelRecyclerView() {
        recyclerView_channel.setAdapter(adapterChannel);

        LinearLayoutManager layoutManager = new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_channel.setLayoutManager(layoutManager);
        HorizontalSpaceItemDecoration customLayoutDecoration = new HorizontalSpaceItemDecoration(this, 2f);
        recyclerView_channel.addItemDecoration(customLayoutDecoration);
    }

    private void setUpDateSelectorRecyclerView() {
        recyclerView_dateSelector.setAdapter(adapterDateSelector);

        LinearLayoutManager layoutManager = new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_dateSelector.setLayoutManager(layoutManager);
    }

    private void setUpProgramRecyclerView() {
        recyclerView_program.setAdapter(adapterProgram);

        LinearLayoutManager layoutManager = new CenterLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_program.setLayoutManager(layoutManager);

        LineDividerPaintDecoration progDividerDecoration = new LineDividerPaintDecoration(this,
                ContextCompat.getColor(this, R.color.gray_primary), 1f, 0f, 0f);
        recyclerView_program.addItemDecoration(progDividerDecoration);
    }

    /**
     * Puts back both id sets and both selected indices, recenters both strips without animation
     * and recomputes the current program without forcing a scroll.
     */
    private void restoreState(Bundle savedInstanceState) {
        // The casts rely on onSaveInstanceState having stored HashSet instances under these keys.
        recommendSet = (HashSet<Long>) savedInstanceState.getSerializable(KEY_SAVE_RECOMMENDSET);
        reminderSet = (HashSet<Long>) savedInstanceState.getSerializable(KEY_SAVE_REMINDERSET);

        int dateSelectedIndex = savedInstanceState.getInt(KEY_SAVE_DATE_SELECTEDINDEX);
        int channelSelectedIndex = savedInstanceState.getInt(KEY_SAVE_CHANNEL_SELECTEDINDEX);

        adapterDateSelector.setDateSelectedIndex(dateSelectedIndex);
        adapterChannel.setChannelSelectedIndex(channelSelectedIndex);

        scrollToCurrentChannelWithOutAnimate();
        scrollToCurrentDateWithOutAnimate();

        setCurrentProgram(false);
        // A restored date strip means the initial load had finished, so onStart does not load
        // again over the restored lists and selection.
        if (adapterDateSelector.getItemCount() > 0) {
            countInitialCall = 3;
        }
    }

    /*=================================================================================================================
    * EVENT HANDLERS
    *================================================================================================================*/

    public void clickBack() {
        // Closes without setting a result, so a caller's onActivityResult sees RESULT_CANCELED
        // rather than 2000.
        finish();
    }

    public void clickMenu() {
        // 2000 is the code onActivityResult treats as close and pass on.
        setResult(2000);
        finish();
    }

    public void clickTimeVew() {
        // When this screen was itself opened by a swap, finishing returns to the view underneath.
        // Otherwise the multi-channel view is opened with the same swap extra under request 1001;
        // the static listener is handed over first so program taps there reach the same receiver.
        if (bStartTypeSwaplView) {
            finish();
        } else {
            TVGuideMultiViewActivity.setOnEpgItemClickedListener(mEpgItemClickedListener);
            Intent intent = new Intent(this, TVGuideMultiViewActivity.class);
            intent.putExtra("EXTRA_TYPE_SWAP_VIEW", "EXTRA_TYPE_SWAP_VIEW");
            startActivityForResult(intent, 1001);
        }
    }

    public void clickNowProgram() {

        // Without an index for today there is nothing to jump to, so the tap is ignored.
        Integer currentDateIndex = adapterDateSelector.calculateCurrentDateIndex();
        if (currentDateIndex == null) {
            return;
        }

        // Today is already selected, so the program list is already today's: both strips scroll
        // back to their selections and the program list to the current program, the nested posts
        // queuing that last scroll behind the two strip scrolls.
        if (adapterDateSelector.getDateSelectedIndex() == currentDateIndex) {
            recyclerView_channel.smoothScrollToPosition(adapterChannel.getChannelSelectedIndex());
            recyclerView_dateSelector.smoothScrollToPosition(adapterDateSelector.getDateSelectedIndex());

            final Integer currentProgramIndex = adapterProgram.getCurrentProgramIndex();
            if (currentProgramIndex != null) {
                recyclerView_channel.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView_dateSelector.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView_program.smoothScrollToPosition(currentProgramIndex);
                            }
                        });
                    }
                });
            }
        } else {
            // Another day is selected: today is selected first and its programs requested
            // afterwards, each step posted so it runs after the previous one has been applied.
            recyclerView_channel.smoothScrollToPosition(adapterChannel.getChannelSelectedIndex());

            recyclerView_channel.post(new Runnable() {
                @Override
                public void run() {
                    changeNewDateSelectedTo(currentDateIndex);

                    recyclerView_channel.post(new Runnable() { //need to wait for changeNewDate()
                        @Override
                        public void run() {
                            recyclerView_dateSelector.post(new Runnable() {
                                @Override
                                public void run() {
                                    getEpgProgramList();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /*=================================================================================================================
    * OTHER HANDLERS
    *================================================================================================================*/
    private void getInitialData() {
        // Counters and flags are cleared before sending so the three replies count from zero; one
        // loading count covers all three and is released in onSuccessCallInitialData or by a
        // channel reply with a non-zero msgCode.
        resetCallApiState();
        EpgService epgService = new EpgService();
        showLoadingIndicator();
        epgService.getEpgChannel();
        epgService.getEpgRecommend(memberUid);
        epgService.getEpgReminder();
    }

    /**
     * Runs once the third initial reply is counted. Channels and recommendations are both
     * required: without either, a failure dialog is shown and nothing is filled. A reminder
     * failure only adds a dialog; the guide is still shown, with reminder flags taken from
     * whatever reminderSet already holds.
     */
    private void onSuccessCallInitialData() {

        if (successGetChannel && successGetRecommend) {
            Log.d(TAG, "Success getting initial data.");
        } else {
            Log.d(TAG, "Failed to get initial data.");

            hideLoadingIndicator();
            new MaterialDialog.Builder(this)
                    .content("Failed to retrieve EPG data")
                    .positiveText(R.string.dialog_positive_default)
                    .show();
            channelList = null;
            return;
        }

        List<DateSelectorModel> dateList = createDateList();
        hideLoadingIndicator();

        if (!successGetReminder) {
            new MaterialDialog.Builder(this)
                    .content("Failed to retrieve reminder data")
                    .positiveText(R.string.dialog_positive_default)
                    .show();
        }

        adapterChannel.resetWithData(channelList);
        setInitialChannelIdSelected(channelId, channelList);
        scrollToCurrentChannelWithOutAnimate();

        // Index 7 is today: createDateList builds 15 days from today minus 7 to today plus 7, so
        // position 7 is the middle one.
        adapterDateSelector.setDateSelectedIndex(7);
        adapterDateSelector.resetWithData(dateList);
        recyclerView_dateSelector.smoothScrollToPosition(7);

        // The program request reads both selections, so it comes after the channel and date
        // adapters are filled.
        getEpgProgramList();

        // channelList only carries the channels from onGetEpgChannel to this point.
        channelList = null;
    }

    /**
     * Selects the first channel whose id equals channelId; a channelId of 0 or below, or one not
     * in the list, leaves the adapter's own default selection.
     */
    private void setInitialChannelIdSelected(int channelId, List<ChannelModel> channelList) {
        if (channelId <= 0) return;

        ChannelModel channelModel;
        for (int i = 0; i < channelList.size(); i++) {
            channelModel = channelList.get(i);
            if (channelId == channelModel.getId()) {
                adapterChannel.setChannelSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Requests programs for the selected channel from the selected day's startDate to its
     * stopDate, one calendar day. A loading count is taken only when the selected channel id is
     * above 0; onProcessedEpgData releases it.
     */
    private void getEpgProgramList() {
        EpgService epgService = new EpgService();

        int selectedChannelId = adapterChannel.getSelectedChannelId();
        DateSelectorModel dateSelectorModel = adapterDateSelector.getSelectedDateModel();

        if (selectedChannelId > 0) {
            showLoadingIndicator();
            if (dateSelectorModel != null) {
                epgService.getEpgData(selectedChannelId, dateSelectorModel.startDate, dateSelectorModel.stopDate);
            }
        }
    }

    /**
     * forceScroll goes to the adapter's own calculation; the whole list is rebound so the
     * current-program marking moves even when the index is unchanged.
     */
    private void setCurrentProgram(boolean forceScroll) {
        Integer currentProgramIndex = adapterProgram.calculateCurrentProgramIndex(forceScroll);
        adapterProgram.setCurrentProgramIndex(currentProgramIndex);
        adapterProgram.notifyDataSetChanged();
    }

    private void refreshEpgProgram(List<EpgModel> epgModelList) {
        // Clearing the index before resetWithData keeps an index from the previous list from being
        // applied to the new rows; setCurrentProgram(true) then finds the current program in the
        // new list.
        adapterProgram.setCurrentProgramIndex(null);
        adapterProgram.resetWithData(epgModelList);

        setCurrentProgram(true);

        final Integer currentProgramIndex = adapterProgram.getCurrentProgramIndex();
        if (currentProgramIndex != null) {
            // Posted so the height and scroll are taken after this turn's adapter changes.
            recyclerView_program.post(new Runnable() {
                @Override
                public void run() {
                    int firstItemOffset = (int) (getResources().getDimension(R.dimen.recyclerView_tvguideProgram_height)
                            + LayoutUtils.dpToPx(1)); //1dp is divider decoration

                    // The offset puts the current row in the middle: with a list height of 1200 px
                    // and a row of 150 px plus a 3 px divider (1dp at 3x density), 1200/2.0 -
                    // 153/2.0 = 523.5, cast to 523. A list shorter than one row gives a negative
                    // value, clamped to 0.
                    int firstItemOffsetToPutInCenterOfList = Math.max((int)(
                            recyclerView_program.getHeight() / 2.0 - firstItemOffset / 2.0), 0);

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView_program.getLayoutManager();
                    linearLayoutManager.scrollToPositionWithOffset(currentProgramIndex, firstItemOffsetToPutInCenterOfList);
                }
            });
        }
    }

    /**
     * Selects the date and scrolls to it with animation; the program list is not requested here,
     * callers do that.
     */
    private void changeNewDateSelectedTo(int newPosition) {
        setDateSelectStateToPosition(newPosition);
        recyclerView_dateSelector.smoothScrollToPosition(newPosition);
    }

    /**
     * The old index is read and its cell repainted gray before setDateSelectedIndex overwrites it.
     * A visible cell is recolored at once; an off-screen one is only marked changed so the adapter
     * rebinds it. The new cell takes the color for its day of the week from
     * ColorUtils.epgColorOfDay.
     */
    private void setDateSelectStateToPosition(int newPosition) {
        int currentPosition = adapterDateSelector.getDateSelectedIndex();
        RecyclerView.ViewHolder currentViewHolder = recyclerView_dateSelector.findViewHolderForAdapterPosition(currentPosition);
        if (currentViewHolder != null) {
            currentViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable_secondary));
        } else { // not exist in screen
            adapterDateSelector.notifyItemChanged(adapterDateSelector.getDateSelectedIndex());
        }

        adapterDateSelector.setDateSelectedIndex(newPosition);
        DateSelectorModel model = adapterDateSelector.get(newPosition);

        RecyclerView.ViewHolder vh = recyclerView_dateSelector.findViewHolderForAdapterPosition(newPosition);
        if (vh != null && model != null) {
            vh.itemView.setBackgroundColor(ColorUtils.epgColorOfDay(this, model.dayOfWeekNumber));
        } else { // not exist in screen
            adapterDateSelector.notifyItemChanged(newPosition);
        }
    }

    /**
     * Same selection change as changeNewDateSelectedTo, but jumps to the date centered instead of
     * scrolling smoothly.
     */
    private void changeNewDateSelectedToWithOutAnimate(int newPosition) {
        setDateSelectStateToPosition(newPosition);
        scrollToCurrentDateWithOutAnimate();
    }

    private void scrollToCurrentDateWithOutAnimate() {
        recyclerView_dateSelector.post(new Runnable() {
            @Override
            public void run() {
                // The offset centers the selected cell: a 1080 px wide strip and a 120 px cell
                // give 540 - 60 = 480 px from the left edge. Posting makes the scroll use the
                // strip's width and the selection after this turn's changes.
                int firstItemOffset = (int) getResources().getDimension(R.dimen.recyclerCell_date_width);

                //offset to show middle item in center
                int firstItemOffsetToPutInCenterOfList = Math.max((int)(
                        recyclerView_dateSelector.getWidth() / 2.0 - firstItemOffset / 2.0), 0);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView_dateSelector.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(adapterDateSelector.getDateSelectedIndex(), firstItemOffsetToPutInCenterOfList);
            }
        });
    }

    /**
     * Moves the channel selection the same way as setDateSelectStateToPosition: the old cell goes
     * gray and the new one white, directly when visible and through notifyItemChanged when off
     * screen, then the strip jumps to center the new channel. It does not request programs.
     */
    private void changeNewChannelSelectedTo(int newPosition) {
        ChannelRecyclerAdapter.ChannelViewHolder currentViewHolder =
                (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(
                        adapterChannel.getChannelSelectedIndex());
        if (currentViewHolder != null) {
            currentViewHolder.imgv_channel.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable_primary));
        } else { // not exist in screen
            adapterChannel.notifyItemChanged(adapterChannel.getChannelSelectedIndex());
        }

        adapterChannel.setChannelSelectedIndex(newPosition);

        ChannelRecyclerAdapter.ChannelViewHolder vh = (ChannelRecyclerAdapter.ChannelViewHolder)
                recyclerView_channel.findViewHolderForAdapterPosition(newPosition);
        if (vh != null) {
            vh.imgv_channel.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        } else { // not exist in screen
            adapterChannel.notifyItemChanged(newPosition);
        }

        scrollToCurrentChannelWithOutAnimate();
    }

    private void scrollToCurrentChannelWithOutAnimate() {
        recyclerView_channel.post(new Runnable() {
            @Override
            public void run() {
                // Cell width plus 2dp is taken as the item size; with a 1080 px strip and a 200 px
                // cell plus 6 px (2dp at 3x), the offset is 540 - 103 = 437.
                int firstItemOffset = (int) (getResources().getDimension(R.dimen.recyclerCell_channel_width) + LayoutUtils.dpToPx(2));

                int firstItemOffsetToPutInCenterOfList = Math.max((int)(
                        recyclerView_channel.getWidth() / 2.0 - firstItemOffset / 2.0), 0);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView_channel.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(adapterChannel.getChannelSelectedIndex(), firstItemOffsetToPutInCenterOfList);
            }
        });
    }

    /**
     * Applies the channel and day sent back from the multi-channel view. An id or day not found in
     * the current lists, or one equal to the current selection, only recenters that strip.
     * Programs are requested once, and only if at least one selection changed: same channel but
     * another day gives one date change and one request.
     */
    private void handleSendBackSelectedChannel(int channelId, String dayOfMonth) {
        boolean needNewCall = false;
        Integer channelIndexSelected = adapterChannel.findChannelIndexFromChannelId(channelId);
        Integer dateIndexSelected = adapterDateSelector.findDateIndexFromDayOfMonth(dayOfMonth);
        if (channelIndexSelected != null && channelIndexSelected != adapterChannel.getChannelSelectedIndex()) {
            needNewCall = true;
            changeNewChannelSelectedTo(channelIndexSelected);
        } else {
            scrollToCurrentChannelWithOutAnimate();
        }

        if (dateIndexSelected != null && dateIndexSelected != adapterDateSelector.getDateSelectedIndex()) {
            needNewCall = true;
            changeNewDateSelectedToWithOutAnimate(dateIndexSelected);
        } else {
            scrollToCurrentDateWithOutAnimate();
        }

        if (needNewCall) {
            getEpgProgramList();
        }
    }

    /**
     * Builds 15 entries, from seven days before today to seven days after, so index 7 is today.
     * Each holds the weekday, day and month labels, the day's Calendar.DAY_OF_WEEK, startDate as
     * that day in yyyy-MM-dd, stopDate as the next day, and dateString equal to startDate.
     */
    private List<DateSelectorModel> createDateList() {
        List<DateSelectorModel> finalDateList = new ArrayList<>();
        Calendar today = DateUtils.getAppCalendar();
        Calendar endDate = (Calendar) today.clone();

        // The formatter uses endDate as its calendar, so every format call sets endDate's time to
        // the date being formatted and output follows that calendar's time zone; this is why
        // endDate is set from today again before a day is added.
        SimpleDateFormat dateFormatter = new SimpleDateFormat();
        dateFormatter.setCalendar(endDate);

        //set start date
        today.add(Calendar.DATE, -7);
        for (int i = 0; i <= 14; i++) {
            Date tempDate = today.getTime();
            dateFormatter.applyPattern("EE");
            String day = dateFormatter.format(tempDate);
            dateFormatter.applyPattern("dd");
            String dd = dateFormatter.format(tempDate);
            dateFormatter.applyPattern("MMM");
            String month = dateFormatter.format(tempDate);
            int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
            String startDate;
            String stopDate;
            String dateString;

            dateFormatter.applyPattern("yyyy-MM-dd");
            startDate = dateFormatter.format(tempDate);

            //plus one day for stopDate
            endDate.setTime(today.getTime());
            endDate.add(Calendar.DATE, 1);
            stopDate = dateFormatter.format(endDate.getTime());

            // tempDate was taken before this step, so dateString below still formats the current
            // pass's day.
            today.add(Calendar.DATE, 1);
            dateFormatter.applyPattern("yyyy-MM-dd");
            dateString = dateFormatter.format(tempDate);

            DateSelectorModel dateSelectorModel = new DateSelectorModel(
                    day,
                    dayOfWeek,
                    dd,
                    month,
                    startDate,
                    stopDate,
                    dateString
            );

            finalDateList.add(dateSelectorModel);
        }

        return finalDateList;
    }

    /**
     * Clears only the counters and success flags; recommendSet and reminderSet keep their contents
     * until new replies refill them.
     */
    private void resetCallApiState() {
        countInitialCall = 0;
        successGetChannel = false;
        successGetRecommend = false;
        successGetReminder = false;
    }

    /**
     * Nested counter: the indicator becomes visible on the step from 0 to 1 and stays while the
     * count is above 0. Each call must be matched by one hideLoadingIndicator, or the indicator
     * stays up.
     */
    private void showLoadingIndicator() {
        if (indicatorLoadCount == 0) {
            indicator_loading_gray.setVisibility(View.VISIBLE);
        }
        indicatorLoadCount++;
    }

    /**
     * The count never goes below 0, so an extra call does nothing. Hiding goes through
     * runOnUiThread because the default-mode subscribers below run on whatever thread posted their
     * event. Example: the initial load takes 1, onSuccessCallInitialData releases it,
     * getEpgProgramList takes 1 and onProcessedEpgData releases it, leaving 0 and the indicator
     * hidden.
     */
    private void hideLoadingIndicator() {
        if (indicatorLoadCount > 0) {
            indicatorLoadCount--;
        }
        if (indicatorLoadCount == 0) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    indicator_loading_gray.setVisibility(View.GONE);
                    indicator_loading_gray.setVisibility(View.GONE);
                }
            };
            runOnUiThread(runnable);
        }
    }

    /*==============================================================================================
    * API CALL
    *=============================================================================================*/
    @Subscribe
    public void onGetEpgChannel(GetChannelEvent event) {
        // The reply is counted only when the call itself succeeded. A non-zero msgCode shows a
        // dialog and leaves successGetChannel false, so the load is reported failed once the third
        // reply arrives; otherwise each entry becomes a ChannelModel from getIdChannel,
        // getNamChannelTh and getUrlImage.
        if (event.isSuccess()) {
            Log.d(TAG, "Success calling get channel");

            countInitialCall++;
            if (event.getEpgChannelPojo().getMsgCode() != 0) {
                Log.d(TAG, "msgCode != 0, Empty channel list");

                hideLoadingIndicator();
                new MaterialDialog.Builder(this)
                        .content("Failed to retrieve EPG data")
                        .positiveText(R.string.dialog_positive_default)
                        .show();
                return;
            }

            channelList = new ArrayList<>();
            ChannelModel channelModel;
            for (EpgChannelPojo.MsgDesc msgDesc : event.getEpgChannelPojo().getMsgDesc()) {
                channelModel = new ChannelModel(
                        msgDesc.getIdChannel(),
                        msgDesc.getNamChannelTh(),
                        msgDesc.getUrlImage()
                );

                channelList.add(channelModel);
            }

            successGetChannel = true;
        } else {
            Log.e(TAG, "Failed to get channel list");

            Log.d(TAG, "msgCode != 0, Empty channel list");
            hideLoadingIndicator();
            new MaterialDialog.Builder(this)
                    .content("Failed to retrieve EPG data")
                    .positiveText(R.string.dialog_positive_default)
                    .show();
        }

        // The completion step runs from whichever of the three handlers counts the third reply, so
        // the order the replies arrive in does not matter.
        if (countInitialCall == 3) {
            onSuccessCallInitialData();
        }
    }

    @Subscribe
    public void onGetRecommend(GetRecommendEvent event) {
        // Every reply counts toward the three. Only msgCode 0 sets successGetRecommend; the set is
        // cleared first so ids from an earlier load do not linger.
        if (event.isSuccess()) {
            Log.d(TAG, "Success calling get recommend");

            if (event.getRecommendPojo().getMsgCode() != 0) {
                Log.d(TAG, "msgCode != 0, Empty recommend list");
            } else {
                recommendSet.clear();
                for (RecommendPojo.MsgDesc msgDesc : event.getRecommendPojo().getMsgDesc()) {
                    // Stored as long so the boxed Long values match the long program ids looked up
                    // in onGetEpgData.
                    recommendSet.add((long)msgDesc.getIdProgram());
                }
                successGetRecommend = true;
            }
        } else {
            Log.w(TAG, "Failed to get recommend list");
        }

        countInitialCall++;
        if (countInitialCall == 3) {
            onSuccessCallInitialData();
        }
    }

    @Subscribe
    public void onGetReminder(GetReminderEvent event) {
        // Any call that succeeds marks reminders as loaded, leaving reminderSet unchanged on a
        // non-zero msgCode; only a failed call leaves successGetReminder false, which
        // onSuccessCallInitialData reports without stopping the load.
        if (event.isSuccess()) {
            Log.d(TAG, "Success calling get reminder");

            if (event.getReminderPojo().getMsgCode() != 0) {
                Log.d(TAG, "msgCode != 0, Empty reminder list");
                //it's OK , don't set success to false;
            } else {
                reminderSet.clear();
                for (EpgModel epgModel : event.getReminderPojo().getEpgModels()) {
                    reminderSet.add(epgModel.getId_program());
                }
            }
            successGetReminder = true;
        } else {
            Log.w(TAG, "Failed to get reminder list");
        }

        countInitialCall++;
        if (countInitialCall == 3) {
            onSuccessCallInitialData();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGetEpgData(GetEpgDataEvent event) {
        // Runs on a bus background thread (ThreadMode.ASYNC) so converting the day's raw entries
        // to EpgModel rows stays off the main thread; the rows, or a failure, go out as
        // ProcessedEpgDataEvent to onProcessedEpgData on the main thread. A non-zero msgCode is
        // treated like a failed call.
        if (event.isSuccess()) {
            Log.d(TAG, "Success calling get EpgData");

            if (event.getEpgDataPojo().getMsgCode() != 0) {
                Log.d(TAG, "msgCode != 0, Empty EpgData.");

                EventBus.getDefault().post(new ProcessedEpgDataEvent(false, null));
            } else {
                Log.d(TAG, "onGetEpgData CALL ... !");
                List<EpgDataPojo.EpgData> rawEpgDataList = event.getEpgDataPojo().getMsgDesc().getEpgData();
                List<EpgModel> epgModelList = new ArrayList<>();

                SimpleDateFormat originalDateFormat = new SimpleDateFormat();
                SimpleDateFormat desiredDateFormat = new SimpleDateFormat();
                Calendar calendar = DateUtils.getAppCalendar();
                originalDateFormat.setCalendar(calendar);
                desiredDateFormat.setCalendar(calendar);
                originalDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                desiredDateFormat.applyPattern("HH:mm");

                for (EpgDataPojo.EpgData data : rawEpgDataList) {
                    long programId = data.getIdProgram();
                    // Flags come from the sets as they stand at this moment, so a program id in
                    // reminderSet shows its reminder toggle on.
                    Boolean flag_recommend = recommendSet.contains(programId);
                    Boolean flag_reminder = reminderSet.contains(programId); //check is this program reminds
                    EpgModel epgModel = new EpgModel(data.getIdProgram(), data.getNamEpgTh(), data.getEpgStart(),
                            data.getEpgStop(), flag_recommend, flag_reminder);
                    // The raw entry is kept on the model through setData alongside the copied
                    // fields.
                    epgModel.setData(data);

                    epgModelList.add(epgModel);
                }

                EventBus.getDefault().post(new ProcessedEpgDataEvent(true, epgModelList));
            }
        } else {
            EventBus.getDefault().post(new ProcessedEpgDataEvent(false, null));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessedEpgData(ProcessedEpgDataEvent event) {
        // Runs on the main thread, so the adapter can be touched. Success replaces the rows and
        // centers the current program; failure empties the list. Either way the loading count
        // taken in getEpgProgramList is released.
        if (event.isSuccess()) {
            refreshEpgProgram(event.getEpgModelList());
        } else {
            adapterProgram.removeAllData();
        }

        hideLoadingIndicator();
    }

    @Subscribe
    public void onAddReminder(AddReminderEvent event) {
        // Releases the count taken in recyclerReminderClicked. msgCode 0 marks the program
        // reminded; a non-zero msgCode changes nothing; a failed call marks it not reminded, the
        // state it had before the tap, since add is only sent for rows whose flag was off.
        hideLoadingIndicator();

        if (event.isSuccess()) {
            Log.d(TAG, "Success calling add reminder");

            if (event.getDefaultMessagePojo().getMsgCode() != 0) {
                Log.d(TAG, "msgCode != 0, Failed to add reminder.\nFailed message: " +
                        event.getDefaultMessagePojo().getMsgDesc());
            } else {
                reminderSet.add(event.getProgramId());
                adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), true);
            }
        } else {
            Log.d(TAG, "Failed to call AddReminder.");
            reminderSet.remove(event.getProgramId());
            adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), false);
        }
    }

    @Subscribe
    public void onDeleteReminder(DeleteReminderEvent event) {
        // Mirror of onAddReminder: success removes the reminder, a non-zero msgCode changes
        // nothing, and a failed call puts the flag back on, the state before the tap.
        hideLoadingIndicator();

        if (event.isSuccess()) {
            Log.d(TAG, "Success calling delete reminder");

            if (event.getDefaultMessagePojo().getMsgCode() != 0) {
                Log.d(TAG, "msgCode != 0, Failed to delete reminder.\nFailed message: " +
                        event.getDefaultMessagePojo().getMsgDesc());
            } else {
                reminderSet.remove(event.getProgramId());
                adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), false);
            }
        } else {
            Log.d(TAG, "Failed to call DeleteReminder.");
            reminderSet.add(event.getProgramId());
            adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), true);
        }
    }

    @Override
    public void recyclerChannelListClicked(View v, int position, ChannelModel epgChannelModel) {

        // switch the selected state directly on the visible cells
        ChannelRecyclerAdapter.ChannelViewHolder currentViewHolder =
                (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(
                        adapterChannel.getChannelSelectedIndex());
        // The previous index is read and repainted before setChannelSelectedIndex replaces it; the
        // tapped cell is repainted directly when its holder is found. The strip then scrolls to it
        // and programs are requested for the new channel on the selected date.
        if (currentViewHolder != null) {
            currentViewHolder.imgv_channel.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable_primary));
        } else { // not exist in screen
            adapterChannel.notifyItemChanged(adapterChannel.getChannelSelectedIndex());
        }

        ChannelRecyclerAdapter.ChannelViewHolder vh =
                (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(position);
        if (vh != null) {
            vh.imgv_channel.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }

        adapterChannel.setChannelSelectedIndex(position);

        recyclerView_channel.smoothScrollToPosition(position);
        getEpgProgramList();
    }

    @Override
    public void recyclerDateSelectorClicked(View v, int position, DateSelectorModel dateSelectorModel) {

        // Moves the date highlight, scrolls to it and requests that day's programs for the
        // selected channel.
        setDateSelectStateToPosition(position);
        recyclerView_dateSelector.smoothScrollToPosition(position);
        getEpgProgramList();
    }

    @Override
    public void recyclerProgramClicked(View v, int position, EpgModel epgModel) {
        // Reports the tap with the selected channel id as a string, "0", the program, true and its
        // position; nothing happens without a listener.
        if (mEpgItemClickedListener == null) {
            return;
        }
        channelId = adapterChannel.getSelectedChannelId();

        mEpgItemClickedListener.onEpgItemClicked("" + channelId, "0", epgModel, true, position);
    }

    @Override
    public void recyclerReminderClicked(int position, EpgModel epgModel) {
        // Sends delete when the row's flag shows a reminder and add otherwise, holding a loading
        // count that onAddReminder or onDeleteReminder releases. The row position and the selected
        // date index go to the service with the model.
        EpgService epgService = new EpgService();
        showLoadingIndicator();
        Log.d(TAG, "Reminder status = " + epgModel.getFlag_reminder());
        if (epgModel.getFlag_reminder()) {
            epgService.deleteReminder(position, adapterDateSelector.getDateSelectedIndex(), epgModel, this);
        } else {
            epgService.addReminder(position, adapterDateSelector.getDateSelectedIndex(), epgModel, this, "tvguide");
        }
    }

    public static void setOnEpgItemClickedListener (EpgItemClickedListener onEpgItemClickedListener) {
        // Static setter: the listener applies to every instance and to later launches until it is
        // replaced.
        mEpgItemClickedListener = onEpgItemClickedListener;
    }
}
