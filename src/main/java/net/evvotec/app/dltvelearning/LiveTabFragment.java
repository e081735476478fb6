/*
 * Shows one swipeable tab per live program type, each backed by a FeedTopicFragment, above a
 * channel bar fragment. The tab list is first taken from AppDataModel and then replaced each time
 * the activity-scoped LiveViewModel publishes a non-empty list. Every replacement goes through
 * updateLiveTabViewPager, which rebuilds the pager. Before a rebuild, the observer records the
 * selected tab's program_type_id so that the same program type is reselected afterwards. Page
 * selection triggers a reload of empty feeds and an analytics event, and scrolling past a
 * threshold stops any advert video that is playing.
 */
package net.evvotec.app.dltvelearning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.dltvelearning.adapter.ContentTabPagerAdapter;
import net.evvotec.app.dltvelearning.livechannelbar.LiveChannelBarFragment;
import net.evvotec.app.dltvelearning.model.CommunityItem;
import net.evvotec.util.Utils;

public class LiveTabFragment extends TabFragment implements FragmentLifecycle, ViewPager.OnPageChangeListener {
    private static final String TAG = "LiveTabFragment";

    /**
     * Sentinel meaning no tab has been chosen; unless some item carries this id, the lookup in
     * updateLiveTabViewPager finds no match and the first tab stays selected.
     */
    private static final int PROGRAM_TYPE_UNKNOWN = -1;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ContentTabPagerAdapter mTabPagerAdapter;
    private LiveChannelBarFragment mLiveChannelBarFragment;
    /**
     * Re-entry guard: it is true only while the adapter is being refilled, so a call that arrives
     * during that window returns without touching the half-built list.
     */
    private boolean bRefreshing = false;
    /**
     * Tabs are remembered by program type id rather than by index, because a new list from the
     * ViewModel can reorder or insert program types.
     */
    private int mCurrentSelectedProgramTypeId = PROGRAM_TYPE_UNKNOWN;
    private int mCurrentSelectedTabIdx = 0;
    private TCAnalytic mTCAnalytic;

    // overall list of ProgramType data
    private List<CommunityItem> mCommunityList = new ArrayList<>();
    private LiveViewModel mViewModel = null;

    /**
     * Stays true until the first-tab analytics event is actually sent; an empty title or an
     * exception leaves it true, so the next rebuild tries again.
     */
    private Boolean isFirstUpdateLiveTabViewPager = true;

    public LiveTabFragment() {
        // Required empty public constructor
    }

    public static LiveTabFragment newInstance() {
        LiveTabFragment fragment = new LiveTabFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLiveChannelBarFragment = null;
        mTCAnalytic = TCAnalytic.Companion.getInstant(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_live_tab, container, false);
        mTabLayout = v.findViewById(R.id.tab_layout);
        mViewPager = v.findViewById(R.id.view_pager);
        mTabPagerAdapter = null;

        // The channel bar is added through the parent fragment manager into R.id.live_channel_bar.
        // commitAllowingStateLoss lets the commit go through even if state has already been saved.
        mLiveChannelBarFragment = LiveChannelBarFragment.Companion.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.live_channel_bar,
                mLiveChannelBarFragment).commitAllowingStateLoss();

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCommunityList.clear();
        // Seeds the tabs from the shared data model, so the pager has content before the ViewModel
        // delivers anything.
        mCommunityList.addAll(AppDataModel.Companion.getInstance().getMainProgramTypes());
        updateLiveTabViewPager();

        FragmentActivity activity = getActivity();
        if (Globals.isActivityValid(activity)) {
            // The ViewModel is scoped to the activity, so its live data is shared with any other
            // fragment in the same activity. Observing with the view lifecycle owner stops updates
            // once this view is destroyed.
            mViewModel = new ViewModelProvider(activity).get(LiveViewModel.class);
            mViewModel.getLiveProgramTypes().observe(getViewLifecycleOwner(), new Observer<ArrayList<CommunityItem>>() {
                @Override
                public void onChanged(ArrayList<CommunityItem> communityItems) {
                    // An empty update is ignored, so a transient empty result never wipes tabs
                    // that are already shown.
                    if (communityItems.isEmpty()) {
                        return;
                    }
                    // Tabs mirror mCommunityList index for index, so the selected position maps to
                    // a program type. For example, with the tabs A(5) and B(9) and B selected, id
                    // 9 is stored. If the new list is X(3), A(5), B(9), the rebuild then selects
                    // index 2.
                    if ((mTabLayout != null) && (!mCommunityList.isEmpty())) {
                        int currentIdx = mTabLayout.getSelectedTabPosition();
                        if (currentIdx >= 0) {
                            mCurrentSelectedProgramTypeId = mCommunityList.get(currentIdx).program_type_id;
                        }
                    }
                    mCommunityList.clear();
                    mCommunityList.addAll(communityItems);
                    updateLiveTabViewPager();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // resume from full activity
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // when resume from fragment
    @Override
    public void onResumeFragment() {
        if (!Globals.isActivityValid(getActivity())) {
            return;
        }
        mViewModel.checkReloadLiveFeedModels();
    }

    @Override
    public void onPauseFragment() {

    }

    /**
     * Tapping the already active tab scrolls the channel bar back to its first item and forwards
     * the reselect to the visible page, if that page is a TabFragment.
     */
    @Override
    public void onReSelected() {
        if ((mTabPagerAdapter == null) || (mTabLayout == null)) {
            return;
        }
        if (mLiveChannelBarFragment != null) {
            mLiveChannelBarFragment.scrollToFirst();
        }
        Fragment f = mTabPagerAdapter.getItem(mTabLayout.getSelectedTabPosition());
        if (f instanceof TabFragment) {
            ((TabFragment) f).onReSelected();
        }
    }

    private void updateLiveTabViewPager() {
        if (!Globals.isActivityValid(getActivity())) {
            return;
        }
        if (bRefreshing) {
            return;
        }
        bRefreshing = true;
        // The first call attaches the adapter, links the TabLayout to the pager and registers this
        // class as a page listener. Later calls only empty the adapter, so the listener is never
        // registered twice.
        if (mTabPagerAdapter == null) {
            mTabPagerAdapter = new ContentTabPagerAdapter(getChildFragmentManager(), true);
            mViewPager.setAdapter(mTabPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(this);
        } else {
            mTabPagerAdapter.clear();
        }
        for (CommunityItem communityItem : mCommunityList) {
            FeedTopicFragment f = FeedTopicFragment
                    .newInstance(communityItem.program_type_id, 0, communityItem.community_name, FeedTopicFragment.SOURCE.LIVE);
            mTabPagerAdapter.addFragment(f, communityItem.community_name);
        }
        bRefreshing = false;
        // Assigning the adapter again makes the pager, and the TabLayout linked to it, rebuild
        // from the refilled page list. The font is applied afterwards so the newly created tab
        // views get it too.
        mViewPager.setAdapter(mTabPagerAdapter);
        MyApplication.applyViewGroupFont(mTabLayout, 0);

        // Searches for the remembered program type; if it is absent from the new list, selection
        // falls back to index 0. smoothScroll is false, so the jump happens without animation.
        mCurrentSelectedTabIdx = 0;
        int catSize = mCommunityList.size();
        for (int i = 0; i < catSize; i++) {
            if (mCommunityList.get(i).program_type_id == mCurrentSelectedProgramTypeId) {
                mCurrentSelectedTabIdx = i;
                break;
            }
        }
        mViewPager.setCurrentItem(mCurrentSelectedTabIdx, false);

        // Only the first successful build reports the initial tab, because no onPageSelected
        // callback fires for the page shown by default. An empty title skips the event.
        if (isFirstUpdateLiveTabViewPager) {
            try {
                String category = getResources().getString(R.string.page_action_select_program_catergory);
                String action = "PageSelected";
                String label = mTabPagerAdapter.getPageTitle(0).toString();

                if (label.isEmpty()) {
                    return;
                }

                mTCAnalytic.sendEvents(getResources().getString(R.string.screen_live), category, action, label,
                        "", "", "", "", 0);
                isFirstUpdateLiveTabViewPager = false;

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // positionOffset is the fraction of the next page already on screen, so the advert video
        // stops once a swipe moves beyond 20% of a page width.
        if (positionOffset > 0.2F) {
            Globals.stopCurrentAdsVideo();
        }

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Pages whose feed is still empty are asked to reload when selected. If this step
            // throws, the error is logged and the analytics event below is skipped.
            if (mTabPagerAdapter == null) {
                return;
            }
            Fragment f = mTabPagerAdapter.getItem(position);
            if (f instanceof FeedTopicFragment) {
                ((FeedTopicFragment) f).checkReloadDataIfFeedEmpty();
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
            return;
        }
        try {
            // Each page selection sends one analytics event whose label is the tab title at that
            // position.
            String category = getResources().getString(R.string.page_action_select_program_catergory);
            String action = "PageSelected";
            String label = mTabPagerAdapter.getPageTitle(position).toString();
            mTCAnalytic.sendEvents(getResources().getString(R.string.screen_live), category, action, label,
                    "", "", "", "", 0);

        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
