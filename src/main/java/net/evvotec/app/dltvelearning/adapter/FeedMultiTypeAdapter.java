/*
 * Adapts a list of FeedItem cards into a mixed RecyclerView feed. Topic, story and vod cards use
 * TopicViewHolder, community cards hold a horizontal CommunityAdapter, and advertise cards hold a
 * horizontal AdvertiseAdapter that is filled from a server request. Creation picks a layout and
 * holder from the numeric type FeedItem reports, while binding switches on the card_type string,
 * so the two mappings must agree. Topic binding fills views through one shared AQuery and loads
 * the cover through a Glide fallback chain. It then asks the web API for like data, and each late
 * answer is applied only if the holder still shows the same item. Clicks go to the single
 * OnTopicItemClickListener set by the host.
 */
package net.evvotec.app.dltvelearning.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.evvotec.app.dltvelearning.AppDataModel;
import net.evvotec.app.dltvelearning.GlideApp;
import net.evvotec.app.dltvelearning.GlideRequest;
import net.evvotec.app.dltvelearning.Globals;
import net.evvotec.app.dltvelearning.MyApplication;
import net.evvotec.app.dltvelearning.MyFirebaseDBUtil;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.TopicPageActivity;
import net.evvotec.app.dltvelearning.VodPageActivity;
import net.evvotec.app.dltvelearning.model.CommunityItem;
import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer;
import net.evvotec.app.dltvelearning.webapi.datamodel.Advertise;
import net.evvotec.app.dltvelearning.webapi.request.GetAdvertiseRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetLikeCountRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetLikeRequest;
import net.evvotec.app.dltvelearning.webapi.response.GetAdvertiseResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetLikeCountResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetLikeResponse;
import net.evvotec.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the caller's item list by reference, together with the host Activity and, when built from
 * a Fragment, that Fragment; mInvalidVodUrlSet lives as long as the adapter and is shared by every
 * cover load it starts.
 */
public class FeedMultiTypeAdapter extends RecyclerView.Adapter {

    private static final String TAG =  "FeedMultiTypeAdapter";

    /**
     * While this is false, setupFirebaseListenerForCommentCount only detaches a holder's previous
     * listener and attaches no new one, so the comment label keeps the zero set during binding.
     */
    private static final Boolean ENABLE_COMMENT_COUNT = false;     // comment count listener
    private static final Boolean ENABLE_LIKE_COUNT = true;         // enable get 'Like' count
    /**
     * Tied to ENABLE_LIKE_COUNT, so the per-user like flag is requested only when like counts are,
     * and then only for a logged-in user.
     */
    private static final Boolean ENABLE_LIKE_STATUS = ENABLE_LIKE_COUNT;      // enable the power to click and 'Like'
    private Activity mActivity;
    private Fragment mFragment;
    private List<FeedItem> mTopicList;
    private OnTopicItemClickListener mItemClickListener;
    private RecyclerView mParentFeedRecyclerView;

    /**
     * Shared by every holder; bindTopicViewHolder re-roots it on each card before looking views up
     * by id, and the asynchronous callbacks address views directly, so they do not depend on
     * whichever card it is rooted on at that moment.
     */
    private AQuery aq;
    /**
     * Cover URLs whose Glide load failed; a later vod bind whose cover URL is in here loads the
     * channel logo URL first instead of retrying. Entries are only added, never removed.
     */
    private HashSet<String> mInvalidVodUrlSet = new HashSet<>();

    /**
     * Screen name and tag sent with every advertise request; both stay empty strings until the
     * host sets them.
     */
    String appScreen = "";
    String tag = "";

    /**
     * Each callback gets the feed position from getLayoutPosition; comment, see-more and plain
     * item clicks pass the card container as the view, while like, reminder and share pass the
     * tapped icon.
     */
    public interface OnTopicItemClickListener {
        void onTopicItemClick(View view, int position);
        void onTopicLikeClick(View view, int position);
        void onTopicShareClick(View view, int position, Bitmap bmp);
        void onTopicAddCommentClick(View view, int position);
        void onEpisodeDescClick(View view, int position);
        void onTopicReminderClick(ImageView view, int position);
        void onSeeMoreButtonClick(View view, int pos);
    }

    /**
     * Built without a Fragment, so every AdvertiseViewHolder created later receives a null
     * Fragment.
     */
    public FeedMultiTypeAdapter(Activity activity) {
        mActivity = activity;
        mFragment = null;
        mTopicList = new ArrayList<>();
        aq = new AQuery(mActivity);
    }

    /**
     * A null fragment returns at once and leaves the list, Activity and AQuery fields null;
     * getItemCount then reports 0, and onBindViewHolder returns early for a null list.
     */
    public FeedMultiTypeAdapter(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        mActivity = fragment.getActivity();
        mFragment = fragment;
        mTopicList = new ArrayList<>();
        aq = new AQuery(mFragment.getContext());
    }

    /**
     * Stores the caller's list itself rather than a copy and redraws every row; passing null
     * empties the feed, because getItemCount treats a null list as 0.
     */
    public void setData(List<FeedItem> items) {
        mTopicList = items;
        notifyDataSetChanged();
    }

    public void setScreen(String name) {
        appScreen = name;
    }

    public void setTag(String name) {
        tag = name;
    }

    /**
     * Builds the content tags for an ad request: the adapter tag first, then distinct non-empty
     * community names. The names come from items starting five before the position and stopping
     * before the clamped end index. For position 2 in 20 items it reads indexes 0 to 6. For
     * position 18 the end is clamped to 19 and excluded, so it reads 13 to 18. Any exception
     * yields an empty array.
     */
    public String[] getTags(int position) {
        int loopStart = position - 5;
        if (loopStart < 0) {
            loopStart = 0;
        }

        int loopEnd = position + 5;
        try {
            if (loopEnd >= mTopicList.size()) {
                loopEnd = mTopicList.size() - 1;
            }

            // Reached for an empty list, where the previous clamp produced -1; with an end of 0
            // the loop below never runs.
            if (loopEnd < 0) {
                loopEnd = 0;
            }

            List<String> list = new ArrayList<>();
            // The adapter tag leads the array, and the contains check then keeps an identical
            // community name from being added a second time.
            if (getTag() != null && !getTag().isEmpty()) {
                list.add(getTag());
            }
            String community;
            for (int ii = loopStart; ii < loopEnd; ii++) {
                community = mTopicList.get(ii).getCommunity();
                if (community != null && !community.isEmpty() && !list.contains(community)) {
                    list.add(community);
                }
            }
            return list.toArray(new String[0]);
        } catch (Exception e) {
            return new String[0];
        }
    }

    public String getTag() {
        return tag;
    }

    public String getAppScreen() {
        return appScreen;
    }

    /**
     * The outer feed list; each advertise bind registers its nested ad adapter's scroll listener
     * here, so that listener hears the feed's scroll events as well as those of its own horizontal
     * list.
     */
    public void setParentFeedRecyclerview(RecyclerView feedRecyclerView) {
        mParentFeedRecyclerView = feedRecyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned id selects the layout and holder in onCreateViewHolder; that holder must be
        // the class onBindViewHolder casts to for the same card_type, or binding throws
        // ClassCastException.
        return FeedItem.Companion.getCardTypeId(mTopicList.get(position).getCard_type());
    }

    @Override
    public int getItemCount() {
        // Null-safe because both setData and the Fragment constructor can leave the list null.
        return (mTopicList == null) ? 0 : mTopicList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (mTopicList == null) {
            return;
        }

        // A null entry is skipped, so the holder keeps whatever it showed before.
        FeedItem item = mTopicList.get(position);
        if (item == null) {
            return;
        }

        // Dispatch here is by the card_type string rather than by view type; any card_type not
        // listed falls through to the topic binding.
        switch (item.getCard_type()) {
            case "community":
                bindCommunityViewHolder((CommunityViewHolder) holder, item);
                break;
            case "advertise":
            case "advertise_list":
                bindAdsViewHolder((AdvertiseViewHolder) holder, item, position);
                break;
            case "friend":
                // nothing to bind
                break;
            case "story":
            case "topic":
            case "vod":
            default:
                bindTopicViewHolder((TopicViewHolder) holder, item);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater;
        inflater = LayoutInflater.from(parent.getContext());
        View feedView;
        RecyclerView.ViewHolder viewHolder;

        // Ids not listed get the topic layout. The story layout also uses TopicViewHolder, so it
        // must contain every view that holder wires without a try block.
        switch (viewType) {
            default:
                feedView = inflater.inflate(R.layout.card_view_feed_topic, parent, false);
                viewHolder = new TopicViewHolder(feedView);
                break;
            case 3:
                feedView = inflater.inflate(R.layout.card_view_feed_community, parent, false);
                viewHolder = new CommunityViewHolder(feedView);
                break;
            case 4:
            case 5:
                feedView = inflater.inflate(R.layout.card_view_feed_ads, parent, false);
                // The Fragment is handed to the nested AdvertiseAdapter as is; it is null when
                // this adapter was built from an Activity.
                viewHolder = new AdvertiseViewHolder(feedView, mFragment);
                break;
            case 2:
            case 7:
                feedView = inflater.inflate(R.layout.card_view_feed_story, parent, false);
                viewHolder = new TopicViewHolder(feedView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG,"onViewRecycled");
    }

    public void setOnItemClickListener(@NonNull OnTopicItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Each holder owns one nested CommunityAdapter and horizontal layout manager, created once in
     * the constructor and refilled on every bind.
     */
    public static class CommunityViewHolder extends RecyclerView.ViewHolder implements CommunityAdapter.OnCommunityItemClickListener {

        public TextView textTitle;
        public RecyclerView recyclerViewCommunity;
        public CommunityAdapter adapterCommunity;
        public LinearLayoutManager communityLayoutManager;

        public CommunityViewHolder(View itemView) {
            super(itemView);

            textTitle = itemView.findViewById(R.id.text_title_community);
            recyclerViewCommunity = itemView.findViewById(R.id.recycler_view_suggest_community);

            adapterCommunity = new CommunityAdapter(itemView.getContext(), true);
            adapterCommunity.setOnItemClickListener(this);

            communityLayoutManager = new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
            recyclerViewCommunity.setLayoutManager(communityLayoutManager);
            recyclerViewCommunity.setHasFixedSize(true);

            recyclerViewCommunity.setAdapter(adapterCommunity);
        }

        @Override
        public void onCommunityItemClick(View view, int position) {
            // The clicked view's default tag must hold an Integer program type id; a null tag
            // throws NullPointerException when unboxed to int.
            int program_type_id = (int) view.getTag();
            String community_name = view.getContext().getString(R.string.title_activity_vod);
            // When the view carries no CommunityItem under the keyed tag, the page opens with the
            // VOD page title and a member count of 0.
            int community_member = 0;
            CommunityItem communityItem = (CommunityItem) view.getTag(R.string.tag_id_community_item);
            if (communityItem != null){
                community_name = communityItem.community_name;
                community_member = communityItem.member_count;
            }
            Intent it = new Intent(view.getContext(), VodPageActivity.class);
            it.putExtra("EXTRA_PROGRAM_TYPE_ID", program_type_id);
            it.putExtra("EXTRA_COMMUNITY_NAME", community_name);
            it.putExtra("EXTRA_COMMUNITY_MEMBER_COUNT", community_member);
            view.getContext().startActivity(it);

        }

    }

    /**
     * isDataExist is this holder's only load state: once it is true, bindAdsViewHolder returns
     * without another request, whether the card was filled or collapsed.
     */
    public static class AdvertiseViewHolder extends RecyclerView.ViewHolder implements AdvertiseAdapter.OnAdvertiseClickListener {

        public boolean isDataExist = false;
        public View rootView;
        public TextView textTitle;
        public RecyclerView recyclerViewAdvertise;
        public AdvertiseAdapter adapterAdvertise;
        public LinearLayoutManager advertiseLayoutManager;
        private Fragment mFragment;

        public AdvertiseViewHolder(View itemView, Fragment fragment) {
            super(itemView);

            rootView = itemView;
            mFragment = fragment;

            textTitle = itemView.findViewById(R.id.text_title_advertise);
            recyclerViewAdvertise = itemView.findViewById(R.id.recycler_view_advertise);

            adapterAdvertise = new AdvertiseAdapter(mFragment, AdvertiseAdapter.SOURCE.FEED);
            adapterAdvertise.setOnItemClickListener(this);
            advertiseLayoutManager = new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
            recyclerViewAdvertise.setLayoutManager(advertiseLayoutManager);
            recyclerViewAdvertise.setHasFixedSize(false);
            recyclerViewAdvertise.setAdapter(adapterAdvertise);
            // The same listener object is later also registered on the parent feed, so it receives
            // this list's horizontal scrolls and the feed's vertical ones.
            recyclerViewAdvertise.addOnScrollListener(adapterAdvertise.getScrollListener());
        }

        @Override
        public void onAdvertiseItemClick(View view, int position) {
            // A click does nothing when no Advertise is stored under the keyed tag, or when its
            // target URL is empty.
            Advertise advertise = (Advertise) view.getTag(R.string.tag_id_advertise_item);
            if (advertise == null) {
                return;
            }
            String title = advertise.getName();
            String url = advertise.getTargetUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Globals.startWebViewActivity(view.getContext(), title, url,
                    "EXTRA_DISPLAY_TYPE_ADS_BANNER", true);

        }

        public RecyclerView.OnScrollListener getScrollListener() {
            return adapterAdvertise.getScrollListener();
        }

        /**
         * Collapses the card to zero height with zero margins and GONE visibility, and marks it as
         * loaded so later binds leave it collapsed.
         */
        public void gone() {
            isDataExist = true; // assume that data is exist but somehow we cannot get it.
            if (textTitle != null) {
                textTitle.setVisibility(View.GONE);
            }
            if (rootView != null) {
                // The cast relies on the item view's layout params being margin params, which
                // RecyclerView's own LayoutParams are.
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)
                        rootView.getLayoutParams();
                p.setMargins(0, 0, 0, 0);   // to make height=0 work properly
                p.height = 0;
                rootView.setLayoutParams(p);
                rootView.setVisibility(View.GONE);
            }
        }

        /**
         * 4:3 image ratio
         */
        public void size43() {
            // Makes the ads list derive its height from its width at 4:3, so a width of 400 px
            // gives a height of 300 px; the cast requires the list's parent to be a
            // ConstraintLayout.
            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) recyclerViewAdvertise.getLayoutParams();

            String RATIO="H,4:3";
            params.dimensionRatio=RATIO;
            recyclerViewAdvertise.setLayoutParams(params);
        }

    }

    /**
     * Also holds this card's Firebase and Firestore listener handles, so the next bind can detach
     * the previous item's listener before attaching a new one.
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textTopicCategory;
        public TextView textTitle;
        public TextView textOwnerName;
        public TextView textEpisodeName;
        public TextView textEpisodeDesc;
        public ImageView episodeDateImageView;
        public TextView episodeDateTextView;
        public TextView textCommentCount;
        public TextView textLikeCount;
        public ImageView imgLikeCount;
        public TextView textViewCount;
        public TextView seeMoreButton;
        public CircleImageView imgAvatar;
        public ImageView imgCover;
        public ImageView imgLogo;
        public ImageView imgLike;
        private final ImageView imgReminder;
        public View container;
        public CircleImageView imgMemberAvatar;
        public ImageView imgComment;
        public ImageView imgShare;
        public CircleImageView imgCommentAvatar;
        public TextView textCommentMessage;
        public TextView textCommentDuration;
        public TextView textCommentAddHint;
        public OnTopicItemClickListener listener;
        public ImageView imgPlay;

        // Firebase
        public DatabaseReference dbCommentCount = null;
        public ValueEventListener mFirebaseListenerCommentCount = null;

        DocumentReference docLikeCountRef = null;
        ListenerRegistration listenerLikeCount = null;
        DocumentReference docLikeStatusRef = null;
        ListenerRegistration listenerLikeStatus = null;

        /**
         * Last value passed to setCommentCount; each bind resets it to 0.
         */
        long commentCount = 0;

        public TopicViewHolder(View itemView) {
            super(itemView);

            textTopicCategory = itemView.findViewById(R.id.text_topic_category);
            textTitle = itemView.findViewById(R.id.text_title);
            textOwnerName = itemView.findViewById(R.id.text_owner_name);
            textEpisodeName = itemView.findViewById(R.id.text_episode_name);
            textEpisodeDesc = itemView.findViewById(R.id.text_episode_desc);
            episodeDateImageView = itemView.findViewById(R.id.imageView_episode_date);
            episodeDateTextView = itemView.findViewById(R.id.textview_episode_date);
            textCommentCount = itemView.findViewById(R.id.text_comment_count);
            textLikeCount = itemView.findViewById(R.id.text_like_count);
            imgLikeCount = itemView.findViewById(R.id.text_like_count_icon);
            textViewCount = itemView.findViewById(R.id.text_view_count);
            seeMoreButton = itemView.findViewById(R.id.seeMoreButton);
            // Only some layouts carry the see-more button, so it is wired only when it is found.
            if (seeMoreButton != null) {
                seeMoreButton.setOnClickListener(this);
            }

            imgAvatar = itemView.findViewById(R.id.icon_avatar);
            imgCover = itemView.findViewById(R.id.image_cover);
            imgLogo = itemView.findViewById(R.id.image_logo);
            imgLike = itemView.findViewById(R.id.icon_like);
            // These three views are wired with no null check, so every layout given to this holder
            // must contain icon_like, icon_reminder and topic_container.
            imgLike.setOnClickListener(this);
            imgReminder = itemView.findViewById(R.id.icon_reminder);
            imgReminder.setOnClickListener(this);
            container = itemView.findViewById(R.id.topic_container);
            container.setOnClickListener(this);

            imgMemberAvatar = itemView.findViewById(R.id.image_member_avatar);
            // The try blocks swallow the NullPointerException thrown when a layout lacks one of
            // these views; in the second block, the first missing view skips every lookup after it
            // and leaves those fields null.
            try {
                imgComment = itemView.findViewById(R.id.icon_comment);
                imgComment.setOnClickListener(this);
            } catch (Exception e) {
                // do nothing
            }

            try {
                imgShare = itemView.findViewById(R.id.icon_share);
                imgCommentAvatar = itemView.findViewById(R.id.image_comment_avatar);
                textCommentMessage = itemView.findViewById(R.id.text_comment_message);
                textCommentDuration = itemView.findViewById(R.id.text_comment_duration);
                textCommentAddHint = itemView.findViewById(R.id.text_comment_hint);
                imgShare.setOnClickListener(this);
                textCommentAddHint.setOnClickListener(this);
                imgPlay = itemView.findViewById(R.id.icon_play);

            } catch (Exception e) {
                // do nothing
            }
        }

        /**
         * Renders the view through its drawing cache and copies the result with createBitmap,
         * because the cache is destroyed before returning; it returns null when no cache could be
         * built.
         */
        public Bitmap takeScreenShot(View v) {
            v.setDrawingCacheEnabled(true);
            v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            v.buildDrawingCache();
            if (v.getDrawingCache() == null) { // Null Pointer Check
                return null;
            }
            Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            v.destroyDrawingCache();
            return bmp;
        }

        /**
         * Tries the cover's drawable as a BitmapDrawable first; a null drawable or another
         * Drawable type throws, so a screenshot of the cover is tried next, then the logo's
         * bitmap. Returns null when all three fail.
         */
        Bitmap getFeedBitmap() {
            Bitmap bmp = null;

            try {
                BitmapDrawable drawable = (BitmapDrawable) imgCover.getDrawable();
                bmp = drawable.getBitmap();
            } catch (Exception e) {
                 Utils.logError(TAG, e);
                bmp = takeScreenShot(imgCover);
                if (bmp != null) {
                    return bmp;
                }

                try {
                    BitmapDrawable logo = (BitmapDrawable) imgLogo.getDrawable();
                    bmp = logo.getBitmap();
                } catch (Exception ee) {
                    Utils.logError(TAG, ee);
                }
            }
            return bmp;
        }

        @Override
        public void onClick(View view) {
            // Every branch returns when no listener is set. The comment icon and hint share one
            // callback, and any other wired view, such as the container, falls to the item click.
            switch (view.getId()) {
                case R.id.icon_comment:
                case R.id.text_comment_hint:
                    if (listener == null) return;
                    listener.onTopicAddCommentClick(container, getLayoutPosition());
                    break;
                case R.id.icon_like:
                    if (listener == null) return;
                    listener.onTopicLikeClick(view, getLayoutPosition());
                    break;
                case R.id.icon_reminder:
                    if (listener == null) return;
                    listener.onTopicReminderClick((ImageView) view, getLayoutPosition());
                    break;
                case R.id.icon_share:
                    if (listener == null) return;
                    Bitmap feedBitmap = getFeedBitmap();
                    // A share with no bitmap is dropped without calling the listener.
                    if(feedBitmap == null) break;
                    listener.onTopicShareClick(view, getLayoutPosition(), feedBitmap);
                    break;
                case R.id.seeMoreButton:
                    if (listener == null) return;
                    listener.onSeeMoreButtonClick(container, getLayoutPosition());
                    break;

                default:
                    if (listener == null) return;
                    listener.onTopicItemClick(container, getLayoutPosition());
                    break;
            }
        }

        /**
         * The Thai suffix is appended to the formatted count, and a count of 0 hides the label.
         */
        public void setCommentCount(long count) {
            commentCount = count;
            textCommentCount.setText(Utils.formatCount(count) + " ความคิดเห็น");
            textCommentCount.setVisibility((count == 0) ? View.GONE: View.VISIBLE);
        }

        public long getCommentCount() {
            return commentCount;
        }
    }

    /**
     * Runs only while the host Activity is alive. It fills text, icons and images for a topic,
     * story or vod card, then resets the social counters and starts their requests. Because the
     * holder may have shown another item before, visibilities and images are set here on each bind
     * rather than assumed.
     */
    public void bindTopicViewHolder(final TopicViewHolder holder, final FeedItem topic) {

        if (mActivity == null || mActivity.isFinishing()) return;

        if (holder == null || topic == null) return;

        String latestCommentTimeText;
        String latestCommentText;
        Spanned latestCommentSpan = null;
        Spanned htmlMessage = null;

        if (!TextUtils.isEmpty(topic.getLatest_comment_time())) {
            latestCommentTimeText = Utils.getTimeSpanText(topic.getLatest_comment_time(), false);
        } else {
            latestCommentTimeText = "";
        }

        // The latest commenter's name is colored and separated from the comment by a non-breaking
        // space, then parsed as HTML; the compact-mode flag exists only from Android N, so older
        // versions use the one-argument call.
        latestCommentText = "<font color='#4a8801'>" + topic.getLatest_user_name() +  "</font>" + " &nbsp; " + topic.getLatest_comment();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            latestCommentSpan = Html.fromHtml(latestCommentText, Html.FROM_HTML_MODE_COMPACT);
        } else {
            latestCommentSpan = Html.fromHtml(latestCommentText);
        }

        // Only story messages are parsed as HTML; other card types show the raw message text.
        if (topic.getCard_type().equals("story")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                htmlMessage = Html.fromHtml(topic.getMessage(), Html.FROM_HTML_MODE_COMPACT);
            } else {
                htmlMessage = Html.fromHtml(topic.getMessage());
            }
        }

        holder.listener = mItemClickListener;
        //--------------------------------Topic----------------------------------------------------
        aq.recycle(holder.container);
        // The keyed topic tag on the container is what the like callbacks compare against to tell
        // whether the holder still shows this item.
        aq.id(holder.container).tag(R.string.tag_id_feed_topic_item, topic);
        aq.id(holder.container).tag(topic.getId_post());
        aq.id(holder.imgLike).tag(R.string.tag_id_feed_topic_item, topic);
        aq.id(holder.imgComment).tag(topic.getId_post());
        aq.id(holder.imgShare).tag(R.string.tag_id_feed_topic_item, topic);
        aq.id(holder.textCommentAddHint).tag(topic.getId_post());
        aq.id(holder.imgLikeCount).tag(topic.getId_post());
        aq.id(holder.textLikeCount).tag(topic.getLikes());

        aq.id(holder.textViewCount)
                .visibility(topic.getViews() > 0 ? View.VISIBLE : View.GONE) // hidden when there are no views
                .text("ดู " + Utils.formatDecimal(topic.getViews()) + " ครั้ง")
                .typeface(MyApplication.FONT_MAIN_REGULAR);

        aq.id(holder.textCommentCount)
                .typeface(MyApplication.FONT_MAIN_REGULAR);

        aq.id(holder.textTopicCategory)
                .text(topic.getTopic_category())
                .typeface(MyApplication.FONT_MAIN_BOLD);

        // The owner row appears only when the item has a non-empty owner name.
        if(!TextUtils.isEmpty(topic.getOwner_name())) {
            aq.id(R.id.owner_viewGroup).visibility(View.VISIBLE);
            aq.id(holder.textOwnerName)
                    .text(topic.getOwner_name())
                    .typeface(MyApplication.FONT_MAIN_BOLD);
        } else {
            aq.id(R.id.owner_viewGroup).visibility(View.GONE);
        }


        if (topic.getCard_type().equals("story") && htmlMessage != null) {
            aq.id(holder.textTitle)
                    .text(htmlMessage)
                    .typeface(MyApplication.FONT_MAIN_REGULAR);
        } else {
            aq.id(holder.textTitle)
                    .text(topic.getMessage())
                    .typeface(MyApplication.FONT_MAIN_REGULAR);
        }

        // Cards shown inside TopicPageActivity clamp the episode description to one line.
        if (mActivity != null && mActivity instanceof TopicPageActivity) {
            holder.textEpisodeDesc.setMaxLines(1);
        } else {
            holder.textEpisodeDesc.setMaxLines(50); // effectively allow 'Infinity' here
        }

        // Without a Thai description, the description line shows the episode start as a long Thai
        // date instead.
        final String descEPG = (!TextUtils.isEmpty(topic.getDesc_epg_th()))
                ? topic.getDesc_epg_th()
                : Utils.formatLongThaiDateBE(topic.getEpg_start());

        aq.id(holder.textEpisodeName)
                .text(topic.getNam_epg_th())
                .typeface(MyApplication.FONT_MAIN_BOLD);

        aq.id(holder.textEpisodeDesc)
                .text(descEPG)
                .typeface(MyApplication.FONT_MAIN_REGULAR);

        // The date label is cleared here and refilled below only in the VOD and upcoming cases.
        aq.id(holder.episodeDateTextView)
                .text("")
                .typeface(MyApplication.FONT_SUKHUMVITSET_BOLD);

        // Both time checks below compare against this one instant; if dateStart is null, both
        // catch the NullPointerException and return false, so neither branch runs.
        Date dateNow = new Date();
        Date dateStart = Globals.getDateFromString(topic.getEpg_start(), Globals.getDateFormat());
        String today = Utils.formatShorterThaiDate(dateNow);
        String epgStartDate = Utils.formatShorterThaiDate(dateStart);
        String epgStartTime = Utils.formatTime(dateStart);

        // A start on today's date shows the Thai word for today instead of a short date; an
        // upcoming episode today then reads that word, a comma and the start time.
        if (epgStartDate.equals(today)) {
            epgStartDate = "วันนี้";
        }

        // Accessibility text begins with the channel and episode names; the date formatting is
        // guarded, so a failure leaves just those names.
        String contentDescription = String.format("%s %s ", topic.getNam_channel_th(), topic.getNam_epg_th());
        try {
            contentDescription += "วันนี้".equals(epgStartDate)
                    ? "วันนี้"
                    : Utils.formatFullThaiDateBE(dateStart);
        } catch (Exception e) {
            // do nothing
        }

        // Live episodes show the live icon and no date text. Other episodes are classed by start
        // time: a start before now is VOD and one after now is upcoming. A start equal to now
        // matches neither branch.
        if (topic.getLive_ep_flag() == 1) {
            aq.id(holder.episodeDateImageView).image(R.drawable.icon_live_red);
            aq.id(holder.episodeDateTextView).visibility(View.GONE);
            aq.id(holder.container).getView().setContentDescription(topic.getNam_channel_th() + " " + topic.getNam_epg_th());
        } else {
            aq.id(holder.episodeDateTextView).visibility(View.VISIBLE);
            if (isVOD(dateNow, dateStart)) {
                aq.id(holder.episodeDateImageView).image(R.drawable.icon_vod_blue);
                aq.id(holder.episodeDateTextView).text(epgStartDate);
                // no video for this episode
                if (TextUtils.isEmpty(topic.getEpg_video_url())) {
                    // A past episode without a video URL is shown like an upcoming one: orange
                    // icon, no date text, and a cleared description unless a real description
                    // exists.
                    aq.id(holder.episodeDateImageView).image(R.drawable.icon_coming_up_orange);
                    aq.id(holder.episodeDateTextView).gone();
                    if (TextUtils.isEmpty(topic.getDesc_epg_th())) {
                        aq.id(holder.textEpisodeDesc).text("");
                    }
                    aq.id(holder.container).getView().setContentDescription("ห้ามพลาด " + contentDescription);
                } else {
                    aq.id(holder.container).getView().setContentDescription("ย้อนหลัง " + contentDescription);
                }
            } else if (isUpcoming(dateNow, dateStart)) {
                aq.id(holder.episodeDateImageView).image(R.drawable.icon_coming_up_orange);
                aq.id(holder.episodeDateTextView).text(String.format("%s, %s", epgStartDate, epgStartTime));
                aq.id(holder.container).getView().setContentDescription("ห้ามพลาด " + contentDescription);
            }
            // Vod cards then override the date area: the text is hidden, and the icon is hidden
            // when a start time exists, or shown as the orange icon when there is none.
            if (topic.getCard_type().equalsIgnoreCase("vod") ) {
                aq.id(holder.episodeDateTextView).text("").gone();
                if(topic.getEpg_start() != null) {
                    aq.id(holder.episodeDateImageView).gone();
                } else {
                    aq.id(holder.episodeDateImageView).image(R.drawable.icon_coming_up_orange).visible();
                }
            }
        }

        // The category label filled above is hidden for every card at this point.
        aq.id(holder.textTopicCategory).gone();

        if (topic.getOwner_img() != null && !topic.getOwner_img().isEmpty()) {
            // Loads the avatar with memory caching only, downsampled to a width of 96 px and faded
            // in, with the default profile icon as the fallback.
            aq.id(holder.imgAvatar).image(topic.getOwner_img(), true, false, 96, R.drawable.icon_profile_default, null, AQuery.FADE_IN);
        } else {
            aq.id(holder.imgAvatar).image(R.drawable.icon_profile_default);
        }

        loadImgCover(holder, topic.getEpg_image(), topic.getCard_type());

        aq.id(holder.imgLogo).image(topic.getChannel_image(), true, false, 160, R.drawable.no_image, null, AQuery.FADE_IN);

        if (topic.getFlag_reminder()) {
            aq.id(holder.imgReminder).image(R.drawable.icon_alarm_clock_on);
        } else {
            aq.id(holder.imgReminder).image(R.drawable.icon_alarm_clock);
        }

        // Show 'Alarm' button ONLY FOR TOPIC
        int VISIBILITY_REMINDER = topic.getCard_type().equals("topic") ? View.VISIBLE : View.GONE;
        // The reminder icon is shown only for the "topic" card type.
        aq.id(holder.imgReminder).visibility(VISIBILITY_REMINDER);

        // do we have video
        if (topic.getLive_ep_flag() == 1 || !TextUtils.isEmpty(topic.getEpg_video_url())){
            aq.id(holder.imgPlay).visible();
        } else {
            aq.id(holder.imgPlay).gone();
        }

        aq.id(holder.seeMoreButton).typeface(MyApplication.FONT_SUKHUMVITSET_MEDIUM);
        // See-more appears for on-demand items, except for non-live ones whose start is still in
        // the future.
        if (topic.getOndemand() == 1) {
            aq.id(holder.seeMoreButton).visible();

            // hide for upcoming Live Topic
            if (topic.getLive_ep_flag() == 0 && isUpcoming(dateNow, dateStart) ) {
                aq.id(holder.seeMoreButton).gone();
            }
        } else {
            aq.id(holder.seeMoreButton).gone();
        }


        //--------------------------------Comment---------------------------------------------------
        aq.id(holder.imgMemberAvatar).image(Globals.getMemberProfileUrl(), true, false, 96, R.drawable.icon_profile_default, null, AQuery.FADE_IN);
        if (topic.getLatest_user_img() != null && !topic.getLatest_user_img().isEmpty()) {
            aq.id(holder.imgCommentAvatar).image(topic.getLatest_user_img(), true, false, 96, R.drawable.icon_profile_default, null, AQuery.FADE_IN);
        } else {
            aq.id(holder.imgCommentAvatar).image(R.drawable.icon_profile_default);
        }
        aq.id(holder.textCommentDuration)
                .text(latestCommentTimeText)
                .typeface(MyApplication.FONT_MAIN_REGULAR);

        aq.id(holder.textCommentMessage)
                .text(latestCommentSpan)
                .typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(holder.textCommentAddHint).typeface(MyApplication.FONT_MAIN_REGULAR);

        // The separator above the comment area stays only inside TopicPageActivity.
        if (mActivity != null && !(mActivity instanceof TopicPageActivity)) {
            aq.id(R.id.sep_social_comment).gone();
        }

        // hide fake box and latest comment panel
        aq.id(R.id.panel_latest_comment).gone();
        aq.id(R.id.panel_fake_comment_box).gone();
        // These two lookups are limited to this card. Each fake box holds its own two icons,
        // found before the comment input's.
        AQuery fakeQuery = new AQuery(holder.itemView);
        fakeQuery.id(R.id.icon_send).visible();
        // The sticker icon is made invisible and given zero width, so it takes no space beside the
        // send icon.
        fakeQuery.id(R.id.icon_sticker).invisible().width(0);


        //------------------------Firebase like_out and comment_out---------------------------------

        holder.setCommentCount(0);
        aq.id(holder.textLikeCount)
                .gone()
                .typeface(MyApplication.FONT_MAIN_REGULAR);

        setupListenerForSocialStat(holder, topic);
    }


    /**
     * Comment counts come from the Realtime Database and like data from the web API; these two
     * steps run independently.
     */
    private void setupListenerForSocialStat(final TopicViewHolder holder, final FeedItem topic) {
        // 1) Use firebase Realtime database to get comment count
        setupFirebaseListenerForCommentCount(holder, topic);

        // 2) Use web API to get like count
        setupWebApiForLikeStat(holder, topic);
    }


    /**
     * Detaches the holder's previous listener before anything else, so a recycled holder stops
     * receiving counts for its old item even when the feature is switched off. A new listener is
     * attached only for a logged-in user, on an item whose comments are not turned off.
     */
    private void setupFirebaseListenerForCommentCount(final TopicViewHolder holder, final FeedItem topic) {
        FirebaseDatabase database = MyFirebaseDBUtil.INSTANCE.getDatabase();

        // cleanup start
        if (holder.dbCommentCount != null && holder.mFirebaseListenerCommentCount != null)
            holder.dbCommentCount.removeEventListener(holder.mFirebaseListenerCommentCount);
        // cleanup end

        if (!ENABLE_COMMENT_COUNT)
            return;

        if (Globals.isLogin() && topic.getComment_off() != 1) {

            // 1) get comment count
            holder.dbCommentCount = database.getReference("comment_out/" + topic.getId_epg());
            holder.mFirebaseListenerCommentCount = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // The key check ignores snapshots for any other node, and any exception,
                        // such as a null key, is only logged.
                        if (dataSnapshot.getKey().equals("" + topic.getId_epg())) {
                            int count = (int) dataSnapshot.getChildrenCount();
                            topic.setComments(count);
                            // show
                            holder.setCommentCount(count);
                            Log.d(TAG, "socialStat setCommentCount " + count);
                        }

                    } catch (Exception e) {
                        Utils.logError(TAG, e);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, databaseError.getMessage());
                }
            };
            holder.dbCommentCount.addValueEventListener(holder.mFirebaseListenerCommentCount);

        }
    }

    private void setupFirestoreListenerForLikeStat(TopicViewHolder holder, FeedItem topic) {
        FirebaseFirestore db = MyFirebaseDBUtil.INSTANCE.getFirestore();

        // listener cleanup
        if (holder.listenerLikeCount != null) {
            holder.listenerLikeCount.remove();
        }

        if (ENABLE_LIKE_COUNT) {
            // To get number of like
            holder.docLikeCountRef = db.collection("likes").document("" + topic.getId_epg());

            holder.listenerLikeCount = holder.docLikeCountRef.addSnapshotListener((snapshot, e) -> {
                if (e != null) {
                    Log.w(TAG, "Listen docLikeCountRef failed.", e);
                    return;
                }

                int likeCount = 0;
                if (snapshot != null && snapshot.exists()) {
                    Map<String, Object> likeCountData = snapshot.getData();
                    if (likeCountData != null && likeCountData.get("number_of_like")  != null) {
                        Object numberOfLike = likeCountData.get("number_of_like");
                        String str = (numberOfLike != null) ? numberOfLike.toString().replace(".0","") : "";
                        likeCount = Integer.parseInt(str);
                    }
                }
                topic.setLikes(likeCount);

                if (likeCount != 0) {
                    aq.id(holder.imgLikeCount).visible();
                    aq.id(holder.textLikeCount).visible().text(Utils.formatCount(topic.getLikes()));
                } else {
                    aq.id(holder.imgLikeCount).gone();
                    aq.id(holder.textLikeCount).gone();
                }

            });
        }

        // listener cleanup
        if (holder.listenerLikeStatus != null) {
            holder.listenerLikeStatus.remove();
        }

        // To get status
        if (Globals.isLogin() && ENABLE_LIKE_STATUS) {
            holder.docLikeStatusRef = holder.docLikeCountRef.collection("users").document(Globals.getFirebaseUID());

            holder.listenerLikeStatus = holder.docLikeStatusRef.addSnapshotListener((snapshot, e) -> {
                if (e != null) {
                    Log.w(TAG, "Listen docLikeStatusRef failed.", e);
                    return;
                }

                boolean youLikeIt = false;
                if (snapshot != null && snapshot.exists()) {
                    Map<String, Object> likeStatusData = snapshot.getData();
                    youLikeIt = (likeStatusData != null && likeStatusData.get("like")  != null)
                            ? Boolean.parseBoolean(likeStatusData.get("like").toString())
                            : false;
                }

                if (youLikeIt) {
                    topic.setLike_flag(1); // 0: not liked, 1: liked
                    aq.id(holder.imgLike).image(R.drawable.icon_like_on);
                } else {
                    topic.setLike_flag(0);
                    aq.id(holder.imgLike).image(R.drawable.icon_like_off);
                }
            });
        }

    }

    /**
     * Sends up to two asynchronous requests keyed by channel, program and episode: the like count,
     * and, for a logged-in user, that user's like flag. A holder may be rebound before a response
     * arrives. So each callback updates views only when the container's keyed tag is still the
     * same topic object, compared by identity.
     */
    private void setupWebApiForLikeStat(final TopicViewHolder holder, final FeedItem topic) {
        int id_channel = topic.getId_channel();
        long id_program = topic.getId_program();
        long id_epg = topic.getId_epg();

        if (ENABLE_LIKE_COUNT) {
            try {

                GetLikeCountRequest postData = new GetLikeCountRequest(id_channel, id_program, id_epg);
                WebAppServer.INSTANCE.createService().getEpgLikeCount(postData)
                        .enqueue(new Callback<GetLikeCountResponse>() {
                            @Override
                            public void onResponse(Call<GetLikeCountResponse> call, Response<GetLikeCountResponse> response) {
                                if (response.isSuccessful() && holder.container.getTag(R.string.tag_id_feed_topic_item) == topic) {

                                    int count = 0;
                                    try {
                                        // A null body throws here and leaves the count at 0, which
                                        // hides the like count.
                                        count = response.body().getCount();
                                    } catch (Exception e) {
                                         Utils.logError(TAG, e);
                                    }

                                    // Only a positive count is stored on the item and shown; zero,
                                    // or an answer that could not be read, hides both the icon and
                                    // the number.
                                    if (count > 0) {
                                        topic.setLikes(count);
                                        aq.id(holder.imgLikeCount).tag(topic.getId_post());
                                        aq.id(holder.textLikeCount).tag(topic.getLikes());
                                        aq.id(holder.imgLikeCount).visible();
                                        aq.id(holder.textLikeCount).visible().text(Utils.formatCount(count));
                                    } else {
                                        aq.id(holder.imgLikeCount).gone();
                                        aq.id(holder.textLikeCount).gone();
                                    }

                                }
                            }
                            @Override
                            public void onFailure(Call<GetLikeCountResponse> call, Throwable t) {
                                Log.w(TAG, "getEpgLikeCount: FAILED");
                                t.printStackTrace();
                            }
                        });
            } catch (Exception e) {
                 Utils.logError(TAG, e);
            }
        }

        if (Globals.isLogin() && ENABLE_LIKE_STATUS) {
            try {

                // The request adds the Firebase user id to the same three ids used for the count.
                GetLikeRequest postData = new GetLikeRequest(Globals.getFirebaseUID(),
                        id_channel, id_program, id_epg);
                WebAppServer.INSTANCE.createService().getEpgLikeFlag(postData)
                        .enqueue(new Callback<GetLikeResponse>() {
                            @Override
                            public void onResponse(Call<GetLikeResponse> call, Response<GetLikeResponse> response) {
                                if (response.isSuccessful() && holder.container.getTag(R.string.tag_id_feed_topic_item) == topic) {

                                    boolean flag = false;

                                    try {
                                        // A null body leaves the flag false, which shows the
                                        // not-liked icon and sets like_flag to 0.
                                        flag = response.body().getFlag();
                                    } catch (Exception e) {
                                         Utils.logError(TAG, e);
                                    }

                                    if (flag) {
                                        topic.setLike_flag(1);
                                        aq.id(holder.imgLike).image(R.drawable.icon_like_on);
                                    } else {
                                        topic.setLike_flag(0);
                                        aq.id(holder.imgLike).image(R.drawable.icon_like_off);
                                    }
                                }
                            }
                            @Override
                            public void onFailure(Call<GetLikeResponse> call, Throwable t) {
                                Log.w(TAG, "getEpgLikeStatus: FAILED");
                                t.printStackTrace();
                            }
                        });
            } catch (Exception e) {
                 Utils.logError(TAG, e);
            }
        }
    }


    /**
     * Parses the item's JSON string into CommunityItem entries and hands them to the holder's
     * nested adapter; a null or empty string, or invalid JSON, leaves the nested adapter with
     * whatever it held before.
     */
    private void bindCommunityViewHolder(CommunityViewHolder communityViewHolder, FeedItem item) {
        if (communityViewHolder == null || item == null) {
            return;
        }

        aq.id(communityViewHolder.textTitle)
                .typeface(MyApplication.FONT_MAIN_BOLD);


        if (item.getJson_data() != null && !item.getJson_data().isEmpty()) {
            try {
                JSONObject json = new JSONObject(item.getJson_data());
                List<CommunityItem> itemList = Globals.getCommunityItemListFromJSON(json);
                communityViewHolder.adapterCommunity.setData(itemList);

            } catch (JSONException e) {
                 Utils.logError(TAG, e);
            }
        }
    }

    /**
     * Get data from server and populate to ViewHolder
     *
     * @param adsViewHolder
     * @param item
     * @param position position in the feed
     */
    private void bindAdsViewHolder(AdvertiseViewHolder adsViewHolder, FeedItem item, int position) {

        if (adsViewHolder == null || item == null) {
            return;
        }

        // Reused view (in this case come from viewpage slide to left/right)
        if (adsViewHolder.isDataExist) {
            return;
        }

        aq.id(adsViewHolder.textTitle)
                .typeface(MyApplication.FONT_MAIN_BOLD);

        // Removing before adding keeps at most one registration of this listener on the feed, even
        // though the same holder is bound many times.
        if (mParentFeedRecyclerView != null && adsViewHolder.adapterAdvertise != null) {
            mParentFeedRecyclerView.removeOnScrollListener(adsViewHolder.adapterAdvertise.getScrollListener());
            mParentFeedRecyclerView.addOnScrollListener(adsViewHolder.adapterAdvertise.getScrollListener());
        }

        // collect information
        String app_name = (mActivity != null) ? mActivity.getString(R.string.app_name) : "DLTV E-Learning";
        String app_screen = getAppScreen();
        String app_notify_token = Globals.getUUID();
        // The tags combine the adapter tag with community names of nearby items; see getTags.
        String[] content_tags = getTags(position);

        adsViewHolder.adapterAdvertise.app_screen = app_screen;
        adsViewHolder.adapterAdvertise.app_name = app_name;

        // The feed position goes into the request and is later passed, with the results, to the
        // nested adapter's setData.
        GetAdvertiseRequest postData = new GetAdvertiseRequest(app_name, app_screen, app_notify_token, content_tags, position);
        Call<GetAdvertiseResponse> callAdvertiseResponse = getCallAdvertiseResponse(postData);
        final AdvertiseViewHolder _adsViewHolder = adsViewHolder;

        Callback<GetAdvertiseResponse> callback = new Callback<GetAdvertiseResponse>() {
            @Override
            public void onResponse(Call<GetAdvertiseResponse> call, Response<GetAdvertiseResponse> response) {

                // A failed status, a null body, a non-zero code, an empty list or an exception
                // while reading the data all collapse the card; a single ad switches the list to
                // the 4:3 ratio.
                if (response.isSuccessful() && response.body() != null) {

                    int code = response.body().getCode();

                    if (code != 0) {
                        // No Advertise Info
                        _adsViewHolder.gone();
                        Log.w(TAG, "No Advertise Info gone");
                        return;
                    }

                    try {

                        ArrayList<Advertise> list = response.body().getData();

                        if (list != null && !list.isEmpty()) {
                            _adsViewHolder.adapterAdvertise.setData(list, position);
                            _adsViewHolder.isDataExist = true; // make an assumption that there is data
                            if (list.size() == 1) {
                                _adsViewHolder.size43();
                            }
                        } else {
                            _adsViewHolder.gone();
                        }

                    } catch (Exception e) {
                        // No Advertise Info
                        _adsViewHolder.gone();
                         Utils.logError(TAG, e);
                    }
                } else {
                    // Server Error no response
                    _adsViewHolder.gone();
                }
            }

            @Override
            public void onFailure(Call<GetAdvertiseResponse> call, Throwable t) {

                Log.w(TAG, "FAILED to get Advertise Info");
            }
        };

        // The prepared Retrofit call and the callback are handed to AppDataModel together with the
        // request, rather than being enqueued here.
        AppDataModel.Companion.getInstance().getAdvertise(postData, callAdvertiseResponse, callback);
    }

    /**
     * True only when the start lies strictly before now; a null start throws inside the try and
     * yields false.
     */
    private boolean isVOD(Date now, Date start) {
        try {
            return now.getTime() > start.getTime();
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
        return false;
    }

    /**
     * True only when the start lies strictly after now; like isVOD, it returns false for a null
     * start.
     */
    private boolean isUpcoming(Date now, Date start) {
        try {
            return now.getTime() < start.getTime();
        } catch (Exception e) {
             Utils.logError(TAG, e);
        }
        return false;
    }

    /**
     * Clears any pending Glide load on the cover first, so a request for the previous item cannot
     * finish into this recycled view. Vod cards load through a chain: the item's cover, or a
     * bundled asset when the cover is only the site base URL. Next come the bundled asset, then
     * the channel logo from the site, then the no_image drawable. Other cards load their URL with
     * no_image as the error image, and any exception is swallowed.
     */
    private void loadImgCover(FeedMultiTypeAdapter.TopicViewHolder holder, final String _urlCoverImage, final String cardType) {
        try {
            GlideApp.with(mActivity).clear(holder.imgCover);
            if (mActivity == null) {
                return;
            }
            if (mActivity.isFinishing()) {
                return;
            }

            // The memory cache is skipped when the system reports low memory or the memory class
            // is 48 or less.
            final boolean isLowRam = Utils.getAvailableMemoryInfo(mActivity).lowMemory;
            int memoryClass = Utils.getVmMemorySizeClass(mActivity);

            final int maxWidth = Globals.maxCoverImageWidth(mActivity);
            // The height follows a 16:9 frame: a maxWidth of 1080 gives 1080 * 9 / 16 = 607.5,
            // which is truncated to 607.
            final int height = (int)(maxWidth * 9.0 / 16.0); // 16:9

            GlideRequest<Drawable> request;

            // VOD random cover
            if(cardType.equals("vod")) {
                // Channel and subject are read from static fields of VodPageActivity, not from the
                // item.
                final int ch = VodPageActivity.mChannelId;
                final int subject = VodPageActivity.mSubjectCode;
                // For channel 3 and subject 12 the asset name is vod_cover_03_12.jpg; the channel
                // is zero-padded to two digits, and Locale.US keeps the digits ASCII.
                final String _urlCoverRandom = "file:///android_asset/vod_cover/"
                        + String.format(Locale.US, "vod_cover_%02d_%d.jpg", ch, subject);
                // The site base URL comes from a system property with a built-in default; the same
                // lookup decides below whether the item's cover is only that base URL.
                final String lastFill = System.getProperty("dltv.site.url", "https://dltv.ac.th") + "/themes/default/assets/images/DLTV/"
                        + String.format(Locale.US, "logo-channel-%02d.png", ch) ;

                String coverUrl = (_urlCoverImage.equals(System.getProperty("dltv.site.url", "https://dltv.ac.th")))
                        ? _urlCoverRandom
                        : _urlCoverImage; // Big Cover
                final String coverImageUrl = coverUrl;
                // A cover that failed before is replaced by the channel logo, while coverImageUrl
                // keeps the original URL, so a repeated failure records the same key.
                if (mInvalidVodUrlSet.contains(coverUrl)) {
                    coverUrl = lastFill; // Channel Logo
                }
                final String fallbackUrl = coverUrl;
                // The primary and asset loads carry the weekly cache signature, so their cached
                // copies are refetched once a week; the logo load has no signature.
                request = GlideApp.with(mActivity)
                        .load(fallbackUrl)
                        .signature(getCacheSignature1Week())
                        .error(GlideApp.with(mActivity)
                                .load(_urlCoverRandom)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .signature(getCacheSignature1Week())
                                .error(
                                        GlideApp.with(mActivity)
                                                .load(lastFill)
                                                .transition(DrawableTransitionOptions.withCrossFade())
                                                .error(R.drawable.no_image))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // A failed load of the bundled asset records the channel
                                        // logo URL in the invalid set.
                                        mInvalidVodUrlSet.add(lastFill);
                                        return false;
                                    }
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                        )
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                //This URL doesn't exist. Stop trying
                                mInvalidVodUrlSet.add(coverImageUrl);
                                // Returning false leaves Glide to run the error request and update
                                // the target itself.
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .placeholder(R.color.gray_light)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .fitCenter();

            } else {

                request = GlideApp.with(mActivity)
                        .load(_urlCoverImage)
                        .error(R.drawable.no_image)
                        .placeholder(R.color.gray_light)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .fitCenter();
            }



            try {
                // The size override and the memory-cache choice apply to whichever request was
                // built above; an exception from into is ignored.
                request
                        .override(maxWidth, height)
                        .skipMemoryCache(isLowRam || memoryClass <= 48 ? true : false)
                        .into(holder.imgCover);

            } catch (Exception ee) {
                // ignore
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Divides the current epoch millis by one week (7 × 24 × 3600 × 1000 = 604800000), giving a
     * number that changes once per week; every instant from 0 to 604799999 gives 0, for example.
     * Used as a Glide signature, it changes the cache key weekly, so covers are fetched again.
     */
    private Key getCacheSignature1Week() {
        final int seven_days_millis = 604800000;
        long cal = Calendar.getInstance().getTimeInMillis() / seven_days_millis;
        // seven_days_millis = 7 days or 1 week
        //noinspection UnnecessaryLocalVariable
        Key sign = new ObjectKey(""+cal);
        return sign;
    }

    /**
     * Builds a new Retrofit call for the advertise endpoint from a freshly created service; the
     * call is not enqueued here.
     */
    private Call<GetAdvertiseResponse> getCallAdvertiseResponse(GetAdvertiseRequest postData) {
        return WebAppServer.INSTANCE.createService().getAdvertise(postData);
    }

}
