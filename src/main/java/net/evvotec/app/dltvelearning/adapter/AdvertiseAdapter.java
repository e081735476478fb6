/*
 * Binds a list of Advertise records into RecyclerView cards. Each card shows a cover with an
 * inline video player, a static image, an animated image or a web page, chosen by the record's
 * card type. One MediaPlayerCommonFragment is shared by the whole adapter: a tap on a video card,
 * or the Wi-Fi autoplay timer, goes through onClick to playAdsVideo, which builds a fresh player,
 * mounts it in that card's frame with a child-fragment transaction and starts playback after a
 * short delay. stopAdsVideo tears the player down, saves its position and restores the card's
 * cover and play icon; it runs on detach, on player error, and when the scroll listener sees the
 * list move far enough or a YouTube card leave the screen. Clicks are reported to the server and
 * then passed to the registered listener.
 */
package net.evvotec.app.dltvelearning.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.dltvelearning.GlideApp;
import net.evvotec.app.dltvelearning.GlideRequest;
import net.evvotec.app.dltvelearning.Globals;
import net.evvotec.app.dltvelearning.MyApplication;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer;
import net.evvotec.app.dltvelearning.webapi.datamodel.Advertise;
import net.evvotec.app.dltvelearning.webapi.request.SetAdsClickRequest;
import net.evvotec.lib.media.MediaPlayerCommonFragment;
import net.evvotec.lib.media.PlayerControlListener;
import net.evvotec.lib.media.util.DeviceUtils;
import net.evvotec.util.Utils;
import net.evvotec.util.ViewUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the player state listener so that each player created in initializeAdsVideoPlayer can
 * report play and error events back to this adapter.
 */
public class AdvertiseAdapter extends RecyclerView.Adapter<AdvertiseAdapter.AdvertiseViewHolder>
    implements PlayerControlListener.PlayerStateListener {

    private static final String TAG = "AdvertiseAdapter";

    /**
     * Card types are compared case-insensitively with getCardType in onBindViewHolder. An
     * image_animate card whose URL contains ".gif" takes the plain image path; any other
     * image_animate card is shown in the web view.
     */
    public static final String ADS_CARD_TYPE_IMAGE = "image";
    public static final String ADS_CARD_TYPE_IMAGE_ANIMATE = "image_animate";
    public static final String ADS_CARD_TYPE_VIDEO = "video";
    public static final String ADS_CARD_TYPE_WEB = "web";

    /**
     * Of these video types, only YTUBE is compared here: it limits playback to fully visible items
     * and lets scrolling stop the video once the item is off screen.
     */
    public static final String ADS_VIDEO_TYPE_LIVE = "LIVE";
    public static final String ADS_VIDEO_TYPE_EXO = "EXO";
    public static final String ADS_VIDEO_TYPE_YTUBE = "YTUBE";
    private static final int DEFAULT_ADS_WIDTH_DP = 256;

    /**
     * Passed to setShowVideoTitle on every new player, so ad videos play without a title overlay.
     */
    private static final boolean ENABLE_SHOW_VIDEO_TITLE = false;

    // Source of Ads
    public enum SOURCE {
        FEED(0),
        PROGRAM(1);

        int id;

        SOURCE(int id) {
            this.id = id;
        }
    };

    /**
     * Host fragment whose child fragment manager holds the player; it also supplies the context
     * for AQuery.
     */
    private Fragment mFragment;
    /**
     * Set while the adapter is attached and null after detach. It sizes the cards and, through its
     * layout manager cast to LinearLayoutManager, gives the visibility checks in playAdsVideo.
     */
    private RecyclerView mRecyclerView;
    private List<Advertise> adsList;
    /**
     * The single player shared by all cards; null whenever no video is mounted, which onClick and
     * the scroll checks test.
     */
    private MediaPlayerCommonFragment adsVideoFragment;
    private OnAdvertiseClickListener mItemClickListener;
    /**
     * Holder of the card that was last given the player. onPlayerPlay and stopAdsVideo change its
     * views, so playAdsVideo sets it before playback starts, and it is kept after a stop.
     */
    private AdvertiseViewHolder oldAdsViewHolder = null;
    /**
     * Position saved by stopAdsVideo. playAdsVideo resumes from it only when the same adapter
     * position is played again, then clears it.
     */
    private int oldAdsVideoSeekPosition = 0;
    /**
     * Adapter position of the last played card; -1 before any play.
     */
    private int oldAdsVideoAdapterPosition = -1;
    /**
     * Scroll totals added up by the scroll listener. playAdsVideo resets them to 0, and once
     * either reaches half an item width the video is stopped.
     */
    private int adsRecyclerScrollDX = -1;
    private int adsRecyclerScrollDY = -1;
    /**
     * Read only in the view holder constructor, so a change affects holders created afterwards,
     * not ones already built.
     */
    private boolean bShowAdsTitle = true;
    /**
     * Position of the ads row inside an outer vertical list. checkPauseYoutubePlayer uses it
     * instead of the card position when the scrolled list is vertical.
     */
    private int mAdsFeedPosition = 0;
    private SOURCE mSource = SOURCE.FEED;
    /**
     * Sent with every click report in setAdsClick, together with app_name.
     */
    public String app_screen = "";
    public String app_name = "";
    /**
     * AQuery helper built from the fragment's context. It tags views, sets text and visibility,
     * and loads images into the web view.
     */
    private AQuery aq;

    /**
     * A null fragment returns early and leaves adsList and aq null; getItemCount then reports 0,
     * so no item is bound.
     */
    public AdvertiseAdapter(Fragment fragment, SOURCE source) {
        if (fragment == null) {
            Log.e(TAG, "Init. with NULL Fragment!!");
            return;
        }

        mFragment = fragment;
        mSource = source;
        adsList = new ArrayList<>();
        aq = new AQuery(mFragment.getContext());
    }

    public boolean isDataExist() {
        return (adsList != null && !adsList.isEmpty());
    }

    public void setShowAdsTitle(boolean isShow) {
        this.bShowAdsTitle = isShow;
    }

    /**
     * Keeps the feed position at 0, the value used when the ads list is not nested in an outer
     * feed.
     */
    public void setData(List<Advertise> adsList) {
        setData(adsList, 0);
    }

    /**
     * Stores the caller's list reference as given and redraws every item. posFeed is the row
     * position that checkPauseYoutubePlayer compares against an outer vertical list.
     */
    public void setData(List<Advertise> adsList, int posFeed) {
        this.adsList = adsList;
        this.mAdsFeedPosition = posFeed;
        notifyDataSetChanged();
    }

    public List<Advertise> getData() {
        return adsList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (adsList == null ? 0 : adsList.size());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so binding can size cards to the list height and playback can query visible
        // positions.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Clearing the reference and stopping the player here means no player fragment stays
        // mounted for a list that is gone.
        mRecyclerView = null;

        // Stop play Ads video
        this.stopAdsVideo();

    }

    @Override
    public void onBindViewHolder(final AdvertiseViewHolder adsVH, int position) {
        if (adsList == null)
            return;

        // The foreground activity feeds the memory checks: Glide skips its memory cache when
        // memory is low or the memory class is 48 or less.
        final Activity activity = MyApplication.getForegroundActivity();
        final boolean isLowMemory = Utils.isLowMemory(activity);
        final int memoryClass = Utils.getVmMemorySizeClass(activity);

        // Maximum image width in pixels; images load at 9/16 of it in height, so 1280 gives 1280 x
        // 720.
        final int imgMaxSize = Globals.maxCoverImageWidth(activity);

        final Advertise ads = adsList.get(position);

        // store adapter position value for navigation position after item click
        ads.setAdapterPosition(position);
        // The listener is copied into the holder on every bind, so a listener set later reaches a
        // holder at its next bind.
        adsVH.listener = mItemClickListener;
        // Cancels any autoplay still pending from the ad this holder showed before, so a recycled
        // card does not start the old ad's video.
        adsVH.autoPlayHandler.removeCallbacksAndMessages(null);
        // Clears the AQuery state left on the recycled container before the views are tagged and
        // loaded again.
        aq.recycle(adsVH.container);
        // onClick reads the Advertise back from the tapped view's tag, so each clickable view gets
        // the same tag; a view without it logs a warning and ignores the tap.
        aq.id(adsVH.container).tag(R.string.tag_id_advertise_item, ads);
        aq.id(adsVH.adsImage).tag(R.string.tag_id_advertise_item, ads);
        aq.id(adsVH.adsPlayIcon).tag(R.string.tag_id_advertise_item, ads);
        aq.id(adsVH.adsVideoCover).tag(R.string.tag_id_advertise_item, ads);
        aq.id(adsVH.adsVideoContainer).tag(R.string.tag_id_advertise_item, ads);
        aq.id(adsVH.adsVideoView).tag(R.string.tag_id_advertise_item, ads);
        aq.id(adsVH.adsWebViewContainer).tag(R.string.tag_id_advertise_item, ads);

        aq.id(adsVH.title).typeface(MyApplication.FONT_MAIN_BOLD);

        // Set Ads dimension
        if (adsList.size() > 1 && mRecyclerView != null) {
            // With more than one ad, every card takes the list's height and a 4:3 width, so a 300
            // px tall list gives 400 x 300 cards with an 8 px right margin. A single ad keeps the
            // size from its layout.
            ViewGroup.LayoutParams adsItemParams = adsVH.container.getLayoutParams();
            adsItemParams.height = mRecyclerView.getHeight();
            adsItemParams.width = (adsItemParams.height * 4) / 3;

            ViewGroup.MarginLayoutParams marginParams =
                    (ViewGroup.MarginLayoutParams) adsVH.container.getLayoutParams();
            marginParams.setMargins(0, 0, 8, 0);
        }

        // Ads Card Type
        if (!TextUtils.isEmpty(ads.getCardType())) {

            // The title is set for every typed card before the branch picks the layout.
            aq.id(adsVH.title).text(ads.getName());

            // Video card: the cover image and play icon are shown, and the player is mounted only
            // on tap or autoplay.
            if (ads.getCardType().equalsIgnoreCase(ADS_CARD_TYPE_VIDEO)) {

                //======== Show Ads VIDEO ==========================================================

                aq.id(adsVH.adsImage).invisible();
                aq.id(adsVH.adsWebViewContainer).gone();

                aq.id(adsVH.adsVideoContainer).visible();
                aq.id(adsVH.adsPlayIcon).visible();
                aq.id(adsVH.adsVideoCover).visible();

                // Set Ads Cover Image
                RequestListener<Drawable> imageListener = new RequestListener<Drawable>() {
                    // Returning false lets Glide go on and show the error drawable.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    // Returning false lets Glide put the cover into the view as usual.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        adsVH.setAdsImpression(ads);
                        return false;
                    }
                };

                // Any exception while building the request is swallowed; the cover stays on its
                // placeholder and the rest of the video setup still runs.
                Context context = null;
                try {
                    context = adsVH.adsVideoCover.getContext();
                    if (context != null) {

                        GlideRequest<Drawable> request = GlideApp.with(context)
                                .load(ads.getImageUrl())
                                .error(R.drawable.no_images2)
                                .placeholder(R.color.gray_light)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .fitCenter()
                                .listener(imageListener);

                        // Same 16:9 box as the image path, for example 1080 x 607 for a width of
                        // 1080.
                        double dblHeight = imgMaxSize * 9.0 / 16;

                        request.override(imgMaxSize, (int) dblHeight)
                                .skipMemoryCache(isLowMemory || memoryClass <= 48)
                                .into(adsVH.adsVideoCover);
                    }

                } catch (Exception e)  {
                    // NOT Implement to treat: Glide exception
                }

                // Gives this card's frame an id distinct from other holders built from the same
                // layout, since playAdsVideo uses that id as the container for the fragment
                // transaction.
                int videoFrameId = ViewUtils.generateViewId();
                adsVH.adsVideoView.setId(videoFrameId);

                // Auto play video Ads on Wi-Fi
                if (Utils.isNetworkOnline(activity) && Utils.getCurrentNetworkType(activity).equals("wifi")) {
                    // On Wi-Fi, one second after binding, an ad with autoPlay == 1 gets a
                    // simulated tap on its play icon. That tap goes through onClick like a user
                    // tap, click report included. A rebind cancels it through autoPlayHandler.
                    final Handler handler = adsVH.autoPlayHandler;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ads.getAutoPlay() != null && ads.getAutoPlay() == 1) {

                                Log.v(TAG, "Auto Play Video Ads");
                                adsVH.adsPlayIcon.performClick();
                            }
                        }
                    }, 1000);
                }
            }
            else if (ads.getCardType().equalsIgnoreCase(ADS_CARD_TYPE_IMAGE) ||
                    (ads.getCardType().equalsIgnoreCase(ADS_CARD_TYPE_IMAGE_ANIMATE) && ads.getImageUrl().toLowerCase().contains(".gif"))) {

                //======== Show Ads IMAGE  =========================================================
                aq.id(adsVH.adsVideoContainer).gone();
                // Image card: the video and web containers are hidden.
                aq.id(adsVH.adsWebViewContainer).gone();

                // Returns before loading when there is no image view or foreground activity,
                // leaving the view with whatever it held before.
                if (adsVH.adsImage == null || MyApplication.getForegroundActivity() == null)
                    return;

                // Both callbacks return false so Glide still sets the image or the error drawable
                // itself.
                RequestListener<Drawable> imageListener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // Only when this is the single ad in the list: if getAspectRatio of the
                        // drawable bounds is 1.8 or more, the image is anchored to the start, so a
                        // 1800 x 900 image gives 2.0 and FIT_START. The change is posted to the
                        // view so it runs after the callback returns.
                        if (resource != null && adsList.size() == 1) {

                            adsVH.adsImage.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        float imageAspectRatio = DeviceUtils.getAspectRatio(resource.getBounds().width(), resource.getBounds().height());

                                        if (imageAspectRatio >= 1.8f) {
                                            adsVH.adsImage.setScaleType(ImageView.ScaleType.FIT_START);
                                        }
                                    }
                                    catch (Exception e) {
                                        // NOT Implement; No proceeding
                                    }
                                }
                            });
                        }

                        adsVH.setAdsImpression(ads);
                        return false;
                    }
                };

                Context context;
                try {
                    context = adsVH.adsImage.getContext();
                    // Returns early with no context, leaving the view unloaded.
                    if (context == null)
                        return;

                    GlideRequest<Drawable> request = GlideApp.with(adsVH.adsImage.getContext())
                            .load(ads.getImageUrl())
                            .error(R.drawable.no_images2)
                            .placeholder(R.color.gray_light)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .fitCenter();

                    // The image is capped at the maximum width and 9/16 of it in height, as for
                    // video covers.
                    double dblHeight = imgMaxSize * 9.0 / 16;

                    request.override(imgMaxSize, (int) dblHeight)
                            .skipMemoryCache(isLowMemory || memoryClass <= 48)
                            .listener(imageListener)
                            .into(adsVH.adsImage);

                }
                catch (Exception e) {
                    // NOT Implement; No proceeding
                }
            }
            else if (ads.getCardType().equalsIgnoreCase(ADS_CARD_TYPE_IMAGE_ANIMATE)) {

                //======== Show Animate IMAGE Ads ==================================================
                aq.id(adsVH.adsImage).invisible();
                // An animated card whose URL has no ".gif" is shown in the web view through
                // AQuery's webImage, with a light gray background.
                aq.id(adsVH.adsVideoContainer).gone();
                aq.id(adsVH.adsWebViewContainer).visible();

                aq.id(adsVH.adsWebView).webImage(ads.getImageUrl(), false, false, Color.LTGRAY);

                // For this type and for web pages, setAdsImpression is called right after the load
                // starts, not from a Glide callback.
                adsVH.setAdsImpression(ads);
            }
            else {

                //======= Show Ads WEB PAGE ========================================================
                aq.id(adsVH.adsImage).invisible();
                // Any other card type is treated as a web page and its getWebUrl is loaded in the
                // card's web view.
                aq.id(adsVH.adsVideoContainer).gone();
                aq.id(adsVH.adsWebViewContainer).visible();

                WebView webView = aq.id(adsVH.adsWebView).getWebView();
                webView.loadUrl(ads.getWebUrl());

                adsVH.setAdsImpression(ads);
            }
        }
        else {
            // No Ads card type
            aq.id(adsVH.adsVideoContainer).gone();
            aq.id(adsVH.adsWebViewContainer).gone();

            aq.id(adsVH.adsImage).visible();
            aq.id(adsVH.adsImage).image(R.drawable.no_images_home);
        }

    }

    @Override
    public AdvertiseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since the RecyclerView adds the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_advertise_item, parent, false);
        return new AdvertiseViewHolder(view);
    }

    /**
     * Stops and drops any existing player and builds a new one in ads mode with this adapter as
     * its state listener. Without a valid activity it returns and changes nothing.
     */
    private void initializeAdsVideoPlayer() {

        Activity activity = MyApplication.getForegroundActivity();
        if (!Globals.isActivityValid(activity))
            return;

        if (adsVideoFragment != null) {
            adsVideoFragment.stop();
            adsVideoFragment = null;
        }

        adsVideoFragment = new MediaPlayerCommonFragment();
        adsVideoFragment.setUseAdsVideoMode();
        adsVideoFragment.setShowVideoTitle(ENABLE_SHOW_VIDEO_TITLE);    // disable video title
        adsVideoFragment.setPlayerStateListener(this);
    }

    /**
     * Mounts a new player in the holder's frame and starts the ad's video 250 ms later. It saves
     * the holder and position that the player callbacks and stopAdsVideo rely on, and returns
     * early on a missing activity, holder, ad or video URL.
     */
    private void playAdsVideo(final AdvertiseViewHolder adsViewHolder, final Advertise ads) {

        Activity activity = MyApplication.getForegroundActivity();
        if (!Globals.isActivityValid(activity))
            return;

        if (adsViewHolder == null || ads == null || TextUtils.isEmpty(ads.getVideoUrl())) {
            Log.w(TAG, "EMPTY or NULL Advertise Video Info!!");
            return;
        }

        // Close previous video ads
        if (adsVideoFragment != null && adsVideoFragment.isPlaying()) {
            // A player still playing at another position is stopped first, saving its position; at
            // the same position it is left for initializeAdsVideoPlayer to replace.
            if (oldAdsVideoAdapterPosition != adsViewHolder.getAdapterPosition()) {
                this.stopAdsVideo();
            }
        }

        // Either position is NO_POSITION while the holder is being laid out or removed, and then
        // nothing is played.
        final int viewPosition = adsViewHolder.getAdapterPosition();
        int adapterPos = adsViewHolder.getLayoutPosition();
        if (viewPosition == RecyclerView.NO_POSITION || adapterPos == RecyclerView.NO_POSITION) {
            return;
        }

        // Play a YouTube video Ads only when its item is fully visible
        String oldVideoType = adsList.get(viewPosition).getVideoType();
        // A YouTube ad plays only if its layout position lies within the first and last fully
        // visible items, for example position 2 with items 1 to 3 fully shown.
        if (oldVideoType != null && oldVideoType.equalsIgnoreCase(ADS_VIDEO_TYPE_YTUBE)) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstFullVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastFullVisible = layoutManager.findLastCompletelyVisibleItemPosition();
            if (firstFullVisible == RecyclerView.NO_POSITION || lastFullVisible == RecyclerView.NO_POSITION
                    || adapterPos < firstFullVisible || adapterPos > lastFullVisible) {
                return;
            }
        }

        // If position 2 was stopped at 12000 ms, playing position 2 again resumes there; any other
        // position starts from 0.
        final int seekPosition = (oldAdsVideoAdapterPosition == viewPosition) ? oldAdsVideoSeekPosition : 0;
        initializeAdsVideoPlayer();
        oldAdsVideoAdapterPosition = adsViewHolder.getAdapterPosition();
        oldAdsViewHolder = adsViewHolder;

        // The loading bar shows until onPlayerPlay swaps the cover for the player.
        adsViewHolder.adsPlayIcon.setVisibility(View.GONE);
        adsViewHolder.adsVideoLoadingBar.setVisibility(View.VISIBLE);

        try {
            // commitNowAllowingStateLoss attaches the fragment at once, so it exists before the
            // delayed play, and it does not throw if the host's state was already saved.
            mFragment.getChildFragmentManager().beginTransaction()
                    .replace(adsViewHolder.adsVideoView.getId(), adsVideoFragment, "adsVideoFragment")
                    .commitNowAllowingStateLoss();

            // Set current Advertise Adapter
            Globals.setCurrentAdvertiseAdapter(this);

            // Play Video ------------------------------------------
            new Handler().postDelayed(new Runnable() {
                // If stopAdsVideo ran during the 250 ms delay the player is null and nothing
                // starts.
                @Override
                public void run() {

                    if (adsVideoFragment == null)
                        return;

                    // Play video
                    String videoUrl = (ads.getVideoUrl() != null ? ads.getVideoUrl() : "");
                    String videoTitle = (ads.getName() != null ? ads.getName() : "");
                    adsVideoFragment.doPlayVDO(videoUrl, -1, videoTitle);

                    // A seek happens only for a resumed position; new plays start at the
                    // beginning.
                    if (seekPosition > 0) {
                        adsVideoFragment.seekTo(seekPosition);
                    }
                }
            }, 250);
        }
        catch (Exception e) {
            // On a failed transaction the card goes back to its cover and play icon so it can be
            // tapped again.
            Utils.logError(TAG, e);

            adsViewHolder.adsVideoLoadingBar.setVisibility(View.GONE);

            adsViewHolder.adsVideoView.setVisibility(View.GONE);

            adsViewHolder.adsVideoContainer.setVisibility(View.VISIBLE);
            adsViewHolder.adsVideoCover.setVisibility(View.VISIBLE);

            adsViewHolder.adsPlayIcon.setVisibility(View.VISIBLE);
        }

        // Scroll totals restart from 0 so the stop threshold counts from this play; the saved
        // position is cleared after it was captured above.
        adsRecyclerScrollDX = 0;
        adsRecyclerScrollDY = 0;
        oldAdsVideoSeekPosition = 0;
    }

    /**
     * Returns at once when no player is mounted, so repeated calls from the scroll listener are
     * cheap.
     */
    public void stopAdsVideo() {
        if (adsVideoFragment == null) {
            return;
        }

        // The position is saved only while playing, so a player stopped while paused leaves the
        // saved value unchanged.
        if (adsVideoFragment.isPlaying())
            oldAdsVideoSeekPosition = adsVideoFragment.getCurrentPosition();

        adsVideoFragment.stop();

        // Removal uses the child manager of the same fragment that playAdsVideo added to; a
        // failure is logged and the teardown goes on.
        try {
            // Need to use child FragmentManager
            mFragment.getChildFragmentManager().beginTransaction()
                    .remove(adsVideoFragment)
                    .commitNowAllowingStateLoss();
        }
        catch (Exception e) {
            Utils.logError(TAG, e);
            // NOT Implement; No proceeding
        }

        // Null marks that no player is mounted, which onClick, checkPauseYoutubePlayer and the
        // delayed play runnable test.
        adsVideoFragment = null;

        // The last played card goes back to its cover and play icon; the holder reference is kept
        // for a later onPlayerPlay or stop.
        if (oldAdsViewHolder != null) {

            oldAdsViewHolder.adsVideoLoadingBar.setVisibility(View.GONE);
            oldAdsViewHolder.adsVideoView.setVisibility(View.GONE);

            oldAdsViewHolder.adsVideoContainer.setVisibility(View.VISIBLE);
            oldAdsViewHolder.adsVideoCover.setVisibility(View.VISIBLE);
            oldAdsViewHolder.adsPlayIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns true only when it stopped a YouTube ad that scrolled out of view. For a vertical
     * outer list it tracks the ads row at mAdsFeedPosition; for a horizontal ads list it tracks
     * the playing card's own position.
     */
    private boolean checkPauseYoutubePlayer(RecyclerView recyclerView) {
        if (recyclerView == null || oldAdsViewHolder == null ||
                (adsVideoFragment == null || !adsVideoFragment.isPlaying()))
            return false;

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        if (firstVisibleItem == RecyclerView.NO_POSITION || lastVisibleItem == RecyclerView.NO_POSITION)
            return false;

        boolean isVertical = linearLayoutManager.getOrientation() == RecyclerView.VERTICAL;

        // Position of the Ads item in the scrolled list
        int posFeed = isVertical ? mAdsFeedPosition : oldAdsViewHolder.getAdapterPosition();
        if (posFeed == RecyclerView.NO_POSITION)
            return false;

        // Ads item is still on screen
        if (firstVisibleItem <= posFeed && posFeed <= lastVisibleItem)
            return false;

        // Stop only YouTube video when Ads is out of screen
        String adsVideoType = adsList.get(oldAdsVideoAdapterPosition).getVideoType();
        if (adsVideoType != null && adsVideoType.equalsIgnoreCase(ADS_VIDEO_TYPE_YTUBE)) {

            // Even off screen, the video is stopped only when the hasOverlappingRendering() check
            // of the relevant view returns true, or when the ads row view is no longer laid out.
            if (isVertical ?
                    (linearLayoutManager.findViewByPosition(mAdsFeedPosition) == null ||
                            linearLayoutManager.findViewByPosition(mAdsFeedPosition).hasOverlappingRendering()) :
                    (oldAdsViewHolder.container.hasOverlappingRendering()))
            {
                this.stopAdsVideo();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPlayerPause() {

    }

    /**
     * Turns the last played card from cover to live player. It uses oldAdsViewHolder, which
     * playAdsVideo sets before playback starts.
     */
    @Override
    public void onPlayerPlay() {

        oldAdsViewHolder.adsVideoLoadingBar.setVisibility(View.GONE);
        oldAdsViewHolder.adsPlayIcon.setVisibility(View.GONE);
        oldAdsViewHolder.adsVideoCover.setVisibility(View.INVISIBLE);

        oldAdsViewHolder.adsVideoView.setVisibility(View.VISIBLE);
        oldAdsViewHolder.adsVideoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Any player error tears the player down and brings the card's cover back.
     */
    @Override
    public void onPlayerError(Exception e) {

        stopAdsVideo();
    }

    /*----------------------------------------------------------------------------------------------
     * ViewHolder
     *--------------------------------------------------------------------------------------------*/
    public class AdvertiseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * View references are looked up once in the constructor and reused on every rebind of this
         * holder.
         */
        protected ImageView adsImage;
        protected FrameLayout adsVideoView;
        protected ImageView adsVideoCover;
        protected ProgressBar adsVideoLoadingBar;
        protected RelativeLayout adsVideoContainer;
        protected RelativeLayout adsWebViewContainer;
        protected ImageView adsPlayIcon;
        protected ConstraintLayout container;

        protected WebView adsWebView;
        protected TextView title;
        protected OnAdvertiseClickListener listener;
        /**
         * Handler for this holder's delayed autoplay; onBindViewHolder clears it so only the
         * latest bound ad can autoplay.
         */
        protected final Handler autoPlayHandler = new Handler();

        /**
         * Wires the views and click handling once for the holder's lifetime; per-ad data arrives
         * through the view tags set in onBindViewHolder.
         */
        public AdvertiseViewHolder(View view) {
            super(view);
            adsPlayIcon = view.findViewById(R.id.icon_play);
            adsImage = view.findViewById(R.id.advertise_image);
            adsVideoView = view.findViewById(R.id.video_view);
            adsVideoCover = view.findViewById(R.id.advertise_video_cover);
            adsVideoLoadingBar = view.findViewById(R.id.progress_bar);
            adsVideoContainer = view.findViewById(R.id.advertise_video_container);
            adsWebView = view.findViewById(R.id.advertise_webview);
            adsWebViewContainer = view.findViewById(R.id.advertise_webview_container);
            container = view.findViewById(R.id.container);

            title = view.findViewById(R.id.text_title_advertise);

            // hide title when disabled
            if (!bShowAdsTitle)
                title.setVisibility(View.GONE);

            // Set OnClick Listener
            container.setOnClickListener(this);
            // Every clickable area routes to onClick, which uses the view id to tell video taps
            // from other taps.
            adsImage.setOnClickListener(this);
            adsPlayIcon.setOnClickListener(this);
            adsVideoCover.setOnClickListener(this);
            adsVideoContainer.setOnClickListener(this);
            adsWebViewContainer.setOnClickListener(this);

            // Ads on WebView
            if (adsWebView != null && adsWebViewContainer != null) {
                // A tap counts when ACTION_UP comes within 200 ms of ACTION_DOWN, for example down
                // at 1000 ms and up at 1150 ms, and is passed on as a click on the container.
                // Returning false still lets the web view handle the touch itself.
                adsWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // The down time is kept in a static field, so all holders share
                                // one value.
                                mWebViewTouchDownTime = motionEvent.getEventTime();
                                break;
                            case MotionEvent.ACTION_UP:
                                if(motionEvent.getEventTime() - mWebViewTouchDownTime <= 200){
                                    adsWebViewContainer.performClick();
                                }
                                break;
                        }
                        return false;
                    }
                });
            }

        }

        /**
         * Sends the click report with app name, screen, device UUID, ad id and stored adapter
         * position. The result is not used: both callbacks are empty, and an exception while
         * building the call is only logged.
         */
        void setAdsClick(Advertise ads) {
            try {
                SetAdsClickRequest req = new SetAdsClickRequest(app_name, app_screen, Globals.getUUID(), ads.getAdvertiseId(), ads.getAdapterPosition());
                Callback<Object> callback = new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                    }
                };
                WebAppServer.INSTANCE.createService().setAdsClick(req).enqueue(callback);
            }
            catch (Exception e) {
                Log.e(TAG, "setAdsClick " + e.getMessage());
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the Advertise stored by onBindViewHolder on each clickable view.
            final Advertise ads = (Advertise) v.getTag(R.string.tag_id_advertise_item);
            if (ads == null) {
                Log.w(TAG, "NULL Advertise tag ");
                return;
            }

            // Every tagged tap is reported, including autoplay's simulated tap and play or pause
            // toggles.
            setAdsClick(ads);

            int viewId = v.getId();

            //--------- On Ads click -------------------------------------------------------------
            String cardType = ads.getCardType();
            if (cardType != null && cardType.equalsIgnoreCase(ADS_CARD_TYPE_VIDEO)) {

                // A tap counts as a video tap on the play icon, the cover, or the frame that holds
                // the current player. Other areas of a video card fall through to the listener.
                boolean isVideoClick = (viewId == R.id.icon_play || viewId == R.id.advertise_video_cover ||
                        (oldAdsViewHolder != null && viewId == oldAdsViewHolder.adsVideoView.getId()));

                if (isVideoClick) {
                    // Play-Pause Video
                    if (adsVideoFragment != null && oldAdsVideoAdapterPosition == ads.getAdapterPosition()) {

                        if (adsVideoFragment.isPlaying())
                            adsVideoFragment.pause();
                    }
                    else {
                        stopAdsVideo();
                        playAdsVideo(this, ads);
                    }
                    return;
                }
            }

            if (listener != null) {
                // Non-video taps go to the listener with the position stored on the Advertise at
                // bind time.
                listener.onAdvertiseItemClick(v, ads.getAdapterPosition());
            }

            //----------------------------------------------------------------------------------
        }

        void setAdsImpression(Advertise ads) {
        }
    }

    /*----------------------------------------------------------------------------------------------
     * Interface OnAdvertiseClickListener
     *--------------------------------------------------------------------------------------------*/
    public interface OnAdvertiseClickListener {
        /**
         * position is the adapter position recorded on the Advertise when it was last bound.
         */
        void onAdvertiseItemClick(View view, int position);
    }

    // set click listener
    public void setOnItemClickListener(OnAdvertiseClickListener listener) {
        // Takes effect for each holder at its next bind, because onBindViewHolder copies it into
        // the holder.
        this.mItemClickListener = listener;
    }

    /*----------------------------------------------------------------------------------------------
     * Implementation Advertise ScrollListener
     *--------------------------------------------------------------------------------------------*/
    private static long mWebViewTouchDownTime;

    /**
     * Accumulates scroll distance since the last play and stops the video once it moves far
     * enough, checking the YouTube off-screen rule first.
     */
    private class OnAdvertiseScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The threshold is half the advertise_item_width dimension in pixels, for example 128
            // for a width of 256.
            int scrollDistance = MyApplication.getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.advertise_item_width) / 2;

            // The totals grow with each scroll event until playAdsVideo resets them, and they
            // start at -1 before any play.
            adsRecyclerScrollDX += dx;
            adsRecyclerScrollDY += dy;

            // Stop YouTube Ads video when hasOverlappingRendering() true
            if (checkPauseYoutubePlayer(recyclerView))
                return;

            // Either axis counts, so one listener serves horizontal and vertical lists: with a 128
            // px threshold, scrolls of 60 and 70 px stop the video.
            if ((Math.abs(adsRecyclerScrollDX) >= scrollDistance) ||
                (Math.abs(adsRecyclerScrollDY) >= scrollDistance)) {
                stopAdsVideo();
            }

        }
    };

    /**
     * Returns the single listener held by this adapter; the scroll stops happen only on lists this
     * listener is added to.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return mAdsScrollListener;
    }

    /**
     * One listener per adapter, so its scroll totals are the adapter's own fields.
     */
    private OnAdvertiseScrollListener mAdsScrollListener = new OnAdvertiseScrollListener();
}
