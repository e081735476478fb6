/*
 * Binds community items into RecyclerView cards, using one shared AQuery to set tags, colors,
 * text, typefaces and network images. The list comes from a constructor or from setData, and each
 * redraws the view; a flag fixed at construction picks one of two card layouts in
 * onCreateViewHolder. onBindViewHolder builds the member-count text, tints the card, loads the
 * cover and fills four avatar slots, padding the item's avatar list and putting the current user's
 * image first when they have joined. A click on a card's container reaches the holder, which
 * passes its layout position to the listener copied into it at bind time.
 */
package net.evvotec.app.dltvelearning.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery
import com.androidquery.util.Constants

import net.evvotec.app.dltvelearning.Globals
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.model.CommunityItem
import net.evvotec.util.Utils

class CommunityAdapter : RecyclerView.Adapter<CommunityAdapter.CommunityViewHolder> {

    private lateinit var context: Context
    /**
     * Nullable, but every constructor sets a list; getItemCount and onBindViewHolder treat null as
     * an empty list.
     */
    private var mCommunityList: List<CommunityItem>? = null
    /**
     * Copied into each holder in onBindViewHolder, so a listener set later reaches a visible card
     * only when that card is bound again.
     */
    private var mItemClickListener: OnCommunityItemClickListener? = null
    private lateinit var aq: AQuery
    /**
     * Set only by the two-argument constructor; when true, cards use the suggest layout.
     */
    private var bForSuggest = false

    constructor(context: Context) : super() {
        this.context = context
        mCommunityList = ArrayList()
        aq = AQuery(this.context)
    }

    constructor(context: Context, forSuggest: Boolean) : super() {
        this.context = context
        mCommunityList = ArrayList()
        bForSuggest = forSuggest
        aq = AQuery((this.context))
    }

    constructor(context: Context, communityList: List<CommunityItem>) : super() {
        this.context = context
        // The caller's list reference is kept as is, so later changes to it show up at the next
        // redraw.
        mCommunityList = communityList
        aq = AQuery(context)
        notifyDataSetChanged()
    }

    fun setData(communityList: List<CommunityItem>) {
        mCommunityList = communityList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (mCommunityList==null) 0 else mCommunityList!!.size
    }

    override fun onBindViewHolder(communityViewHolder: CommunityViewHolder, position: Int) {
        val item: CommunityItem
        if (mCommunityList==null) return
        item = mCommunityList!!.get(position)

        val temp = context.getString(R.string.title_community_member_count_prefix)
        val temp2 = Utils.formatDecimal(item.member_count)
        // The prefix, the formatted count and the suffix are joined with single spaces.
        val member_count = temp + " " + temp2 + " " + context.getString(R.string.title_member_count_suffix)

        communityViewHolder.listener = mItemClickListener
        // Points the shared AQuery at this card's container, so the lookup of R.id.text_joined at
        // the end of this method searches inside this card.
        aq.recycle(communityViewHolder.container)

        aq.id(communityViewHolder.container).tag(R.string.tag_id_community_item, item)
        // The item is stored under a key, and program_type_id goes in the view's plain tag, so
        // both can be read back from the clicked view.
        aq.id(communityViewHolder.container).tag(item!!.program_type_id)
        // Color.parseColor throws IllegalArgumentException if cod_color is not a color string it
        // can parse.
        aq.id(communityViewHolder.container).backgroundColor(Color.parseColor(item.cod_color))

        aq.id(communityViewHolder.textTitle)
                .text(item.community_name)
                .typeface(MyApplication.FONT_MAIN_BOLD)
        aq.id(communityViewHolder.textMemberCount)
                .text(member_count)
                .typeface(MyApplication.FONT_MAIN_REGULAR)

        aq.id(communityViewHolder.imgCover)
                .image(item.url_image, true, true, 300, R.color.transparent, null, Constants.FADE_IN_NETWORK)

        aq.id(communityViewHolder.imgCover).backgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))

        // Pad the avatar list so that four slots are always filled
        val cnt = item.member_avatar_urls!!.size
        // Example: with one URL, empty_image is 3 and three empty strings are added, giving four;
        // with five URLs it is -1, the range is empty and nothing is added.
        val empty_image = 4 - cnt

        // An empty list first gets one default image, then the loop below adds four empty strings.
        if (cnt==0) {
            item.member_avatar_urls!!.add("https://firebasestorage.googleapis.com/v0/b/example-bucket.appspot.com/o/images%2Fno_images.jpg?alt=media&token=TOKEN_PLACEHOLDER")
        }

        for (i in 0..empty_image-1)
            item.member_avatar_urls!!.add("")

        // A joined user sees their own avatar first
        if (item.joined_flag > 0 && !item.member_avatar_urls!!.contains(Globals.getUserProfileImg())) {
            // Inserting at index 0 pushes the other URLs back, so the user's image takes the first
            // slot.
            item.member_avatar_urls!!.add(0, Globals.getUserProfileImg())
        }

        // The first slot skips the network load when its URL is empty and sets the default icon
        // directly; unlike the other slots, it is loaded without file caching.
        if (item.member_avatar_urls!!.get(0)!=null && !item.member_avatar_urls!!.get(0).isEmpty()) {
            aq.id(communityViewHolder.imgAvatar1)
                .image(item.member_avatar_urls!!.get(0), true, false, MAX_AVATAR_SIZE, R.drawable.icon_profile_default, null, Constants.FADE_IN_NETWORK)
        } else {
            aq.id(communityViewHolder.imgAvatar1).image(R.drawable.icon_profile_default);
        }

        // Slots two to four always pass their URL to AQuery, with the default profile icon as the
        // fallback.
        aq.id(communityViewHolder.imgAvatar2)
                .image(item.member_avatar_urls!!.get(1), true, true, MAX_AVATAR_SIZE, R.drawable.icon_profile_default, null, Constants.FADE_IN_NETWORK)

        aq.id(communityViewHolder.imgAvatar3)
                .image(item.member_avatar_urls!!.get(2), true, true, MAX_AVATAR_SIZE, R.drawable.icon_profile_default, null, Constants.FADE_IN_NETWORK)

        aq.id(communityViewHolder.imgAvatar4)
                .image(item.member_avatar_urls!!.get(3), true, true, MAX_AVATAR_SIZE, R.drawable.icon_profile_default, null, Constants.FADE_IN_NETWORK)

        aq.id(R.id.text_joined)
            .visibility(if (item!!.joined_flag == 1) View.VISIBLE else View.GONE)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CommunityViewHolder {
        val layoutId = if (bForSuggest) R.layout.card_view_community_suggest else R.layout.card_view_community
        val view = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)

        return CommunityViewHolder(view)
    }

    fun setOnItemClickListener(itemClickListener: OnCommunityItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    interface OnCommunityItemClickListener {
        fun onCommunityItemClick(view: View, position: Int)
    }

    /**
     * Looks up the card's views once and handles clicks on its container.
     */
    class CommunityViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var listener: OnCommunityItemClickListener? = null

        var textTitle: TextView
        var textMemberCount: TextView
        var imgCover: ImageView
        var imgAvatar1: ImageView
        var imgAvatar2: ImageView
        var imgAvatar3: ImageView
        var imgAvatar4: ImageView

        var container: RelativeLayout

        init {
            textTitle = v.findViewById(R.id.text_title)
            textMemberCount = v.findViewById(R.id.text_member_count)
            imgCover = v.findViewById(R.id.image_cover)
            imgAvatar1 = v.findViewById(R.id.icon_avatar1)
            imgAvatar2 = v.findViewById(R.id.icon_avatar2)
            imgAvatar3 = v.findViewById(R.id.icon_avatar3)
            imgAvatar4 = v.findViewById(R.id.icon_avatar4)

            container = v.findViewById(R.id.container)
            container.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (listener != null) {
                // Uses layoutPosition at click time, so the index matches what is on screen; with
                // no listener the click does nothing.
                listener!!.onCommunityItemClick(view, layoutPosition)
            }
        }
    }
    companion object {
        private const val TAG = "CommunityAdapter"
        /**
         * Target width passed to AQuery for each avatar image.
         */
        private const val MAX_AVATAR_SIZE = 96
    }
}
