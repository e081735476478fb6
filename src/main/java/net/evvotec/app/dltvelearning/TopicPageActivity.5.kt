package net.evvotec.app.dltvelearning

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager

import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.model.CommentItem
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.jarvis.eventbus.AddReminderEvent
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.MediaPlayerCommonFragment
import net.evvotec.lib.media.PlayerControlListener
import net.evvotec.lib.media.util.EpisodeHolder
import net.evvotec.util.BaseActivity
import net.evvotec.util.ReminderUtils
import net.evvotec.util.SoftKeyboardUtils
import net.evvotec.util.Utils
import net.evvotec.widget.SlidingTabLayout
import org.greenrobot.eventbus.Subscribe

class TopicPageActivity : BaseActivity(), View.OnClickListener,
        CommonAppInterface, OnFragmentInteractionListener,
        FeedMultiTypeAdapter.OnTopicItemClickListener,
        PlayerControlListener.PlayerStateListener,
        PlayerControlListener.FullscreenListener,
        PlayerControlListener.CommentListener,
        PlayerControlListener.RemoteListener,
        PlayerControlListener.UIControlListener,
        CommentAdapter.OnCommentItemClickListener,
        CommentAdapter.OnCommentItemAddedListener,
        TopicPageInterface, CommentTabInterface,
        SoftKeyboardUtils.OnSoftKeyboardVisibility,
        ProgramFullscreenUIFragment.ProgramFullscreenUIListener {

    companion object

    private var bShowKeyboardAddComment: Boolean = false
    private var mCommentAdapter: CommentAdapter? = null
    private var mEpisodeCommentFragment: ProgramTabCommentFragment? = null
    private var mPlayerCommonFragment: MediaPlayerCommonFragment? = null
    private var mProgramTabInfoFragment: ProgramTabInfoFragment? = null
    private var mRelatedEpisodeFragment: ProgramTabRelatedFragment? = null
    /**
     * Last tab the user actually landed on. It stays unchanged when the comment tab is refused for
     * a logged-out user.
     */
    private var mSelectedTabIdx: Int = 0
    private var mTCAnalytic: TCAnalytic? = null
    private var mTabLayout: SlidingTabLayout? = null
    private var mTabViewPager: ViewPager? = null
    private var topicItem: FeedItem? = null

    /**
     * Tapping a comment hides the fullscreen shadow comment and brings back the player's title and
     * control bars. Either step is skipped if its fragment is absent.
     */
    override fun onCommentItemClick(view: View, position: Int) {
        if (mFullscreenCommentFragment != null) {
            mFullscreenCommentFragment!!.hideShadowComment()
        }

        if (mPlayerCommonFragment != null) {
            mPlayerCommonFragment!!.showTitleControlBars()
        }
    }

    /**
     * A new comment is shown in both places: inserted at its position in the comment tab list, and
     * shown in the fullscreen overlay.
     */
    override fun onCommentItemAdded(position: Int, comment: CommentItem) {
        if (mEpisodeCommentFragment != null) {
            mEpisodeCommentFragment!!.addNewCommentItem(position, comment)
        }

        if (mFullscreenCommentFragment != null) {
            mFullscreenCommentFragment!!.showNewCommentItem(comment)
        }
    }

    private var mFullscreenCommentFragment: ProgramFullscreenCommentFragment? = null

    /**
     * Only successful events change state; a failed add is ignored. Mode 0 is passed to
     * updateReminderOfProgram here, and onDeleteReminder passes 1.
     */
    @Subscribe fun onAddReminder(addReminderEvent: AddReminderEvent) {
        if (addReminderEvent.isSuccess) {
            if (topicItem != null) {
                topicItem!!.flag_reminder = true
            }

            val episode = EpisodeHolder()
            // EpisodeHolder takes the program id as an Int, so programId is converted here.
            episode.idPg = addReminderEvent.programId.toInt()
            episode.idCh = addReminderEvent.channelId
            episode.pgName = addReminderEvent.programName
            ReminderUtils.updateReminderOfProgram(this, 0, null, episode)

            // Refreshed after flag_reminder changes, so the alarm icon follows the new state.
            updateAlarmImage()
        }
    }

    @Subscribe fun onDeleteReminder(deleteReminderEvent: DeleteReminderEvent) {
        if (deleteReminderEvent.isSuccess) {
            if (topicItem != null) {
                topicItem!!.flag_reminder = false
            }

            val episode = EpisodeHolder()
            episode.idPg = deleteReminderEvent.programId.toInt()
            episode.idCh = deleteReminderEvent.channelId
            episode.pgName = deleteReminderEvent.programName
            ReminderUtils.updateReminderOfProgram(this, 1, null, episode)

            updateAlarmImage()
        }
    }

    /**
     * Without a topic nothing is built, and the three tab fragments stay null.
     */
    private fun initTabLayoutViewPager() {
        if (topicItem == null) {
            return
        }

        mProgramTabInfoFragment = ProgramTabInfoFragment.newInstance(topicItem!!)
        mRelatedEpisodeFragment = ProgramTabRelatedFragment.newInstance(topicItem!!)
        // Passes the keyboard flag so the comment tab can open with the add-comment keyboard.
        mEpisodeCommentFragment = ProgramTabCommentFragment.newInstance(bShowKeyboardAddComment)

        if (mTabViewPager != null) {
            mTabViewPager?.adapter = TabPagerAdapter(supportFragmentManager)
        }

        if (mTabViewPager != null) {
            // With three pages kept alive on each side, none of the tab fragments is torn down
            // while swiping.
            mTabViewPager?.offscreenPageLimit = 3
        }

        if (mTabViewPager != null) {
            mTabViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {

                    // The comment tab needs login only when comment_off is 0. A logged-out user
                    // gets the login prompt and is sent back to tab 0. The return keeps
                    // mSelectedTabIdx at its old value. The setCurrentItem(0) call fires
                    // onPageSelected again for position 0.
                    if (position == 1 && !Globals.isLogin()) {
                        if (topicItem != null && topicItem!!.comment_off == 0) {
                            showConfirmLogin()
                            mTabViewPager?.setCurrentItem(0)
                            return
                        }
                    }

                    mSelectedTabIdx = position

                    // Any exception from string lookups, analytics or adapter setup is swallowed,
                    // so tab switching never crashes here.
                    try {
                        val pageActionSelectProgramExtension = resources.getString(R.string.page_action_select_program_extension)
                        // Tab order differs by device. On a tablet, position 0 is reported with
                        // the relate label; on a phone, it is reported with the information label.
                        if (Utils.isTablet(mActivity)) {
                            when (position) {
                                0 -> {
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }

                                    if (mCommentAdapter != null) {
                                        // Leaving the comment tab releases the adapter's database
                                        // reference. setupEpisodeCommentAdapter runs again on the
                                        // next selection of tab 1.
                                        mCommentAdapter?.clearDatabaseReference()
                                    }
                                }
                                1 -> {
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.comments), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }
                                    setupEpisodeCommentAdapter()

                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }

                                    if (mCommentAdapter != null) {
                                        mCommentAdapter?.clearDatabaseReference()
                                    }
                                }
                                else -> {
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }

                                    if (mCommentAdapter != null) {
                                        mCommentAdapter?.clearDatabaseReference()
                                    }
                                }
                            }
                        } else {
                            // On a phone only positions 0 and 1 are handled. Any other position
                            // sends nothing and leaves the comment adapter alone.
                            when (position) {
                                0 -> {
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.information), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }

                                    if (mCommentAdapter != null) {
                                        mCommentAdapter?.clearDatabaseReference()
                                    }
                                }
                                1 -> {
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.comments), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }
                                    // On a phone the comment adapter is set up each time tab 1 is
                                    // selected.
                                    setupEpisodeCommentAdapter()
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }

        mTabLayout?.setDistributeEvenly(true)
        mTabLayout?.setSelectedIndicatorColors(resources.getColor(R.color.sliding_tab_bg_selected))
        mTabLayout?.setViewPager(mTabViewPager)
        // This throws if the tab layout view was never assigned.
        MyApplication.applyViewGroupFont(mTabLayout!!, 2)

        // onPageSelected does not fire for the page shown at start, so that first page is reported
        // once here.
        if (isFirstUpdateProgramTabViewPager) {
            try {
                val pageActionSelectProgramExtension = resources.getString(R.string.page_action_select_program_extension)
                // This is null when the pager is missing. Null matches only the tablet else
                // branch, and on a phone it sends nothing.
                val currentItem = mTabViewPager?.getCurrentItem()
                if (Utils.isTablet(mActivity)) {
                    when (currentItem) {
                        1 -> {
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.comments), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                        }
                        0 -> {
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                        }
                        else -> {
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                        }
                    }
                } else {
                    when (currentItem) {
                        1 -> {
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.comments), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                        }
                        0 -> {
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.information), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                        }
                    }
                }
                // This is only reached when no exception was thrown. After a failure the flag
                // stays true, and the initial report is tried again on the next call.
                isFirstUpdateProgramTabViewPager = false
            } catch (e: Exception) {
            }
        }
    }

    private var isFirstUpdateProgramTabViewPager: Boolean = false
    private var mActivity: Activity? = null
}
