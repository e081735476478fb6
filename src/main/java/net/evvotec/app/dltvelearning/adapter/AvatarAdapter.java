/*
 * Feeds a RecyclerView with member avatar images from a list of AvatarItem. Each bind loads the
 * item's image URL through one shared AQuery instance, with the default profile drawable as
 * fallback. It also tags the row container with the item and its member uid and sizes the image to
 * the adapter's avatar size. Clicks on a row's container are forwarded, with the row position, to
 * the listener the row held when it was last bound.
 */
package net.evvotec.app.dltvelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.model.AvatarItem;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder> {

    private static final int DEFAULT_AVATAR_SIZE_DP = 32;
    private static final String TAG = "AvatarAdapter";
    // references to our items
    private List<AvatarItem> avatarList;
    // reference to the parent context
    private Context context;
    private OnAvatarItemClickListener mItemClickListener;
    /**
     * Edge length applied to both the width and the height of the image on every bind; it is 32
     * unless the size constructor is used.
     */
    private int avatarSize = DEFAULT_AVATAR_SIZE_DP;
    private AQuery aq;

    public AvatarAdapter(Context context) {
        this.context = context;
        this.avatarList = new ArrayList<>();
        this.avatarSize = DEFAULT_AVATAR_SIZE_DP;
        aq = new AQuery(this.context);
    }

    public AvatarAdapter(Context context, int avatarSize) {
        this.context = context;
        this.avatarList = new ArrayList<>();
        this.avatarSize = avatarSize;
        aq = new AQuery(this.context);
    }

    public AvatarAdapter(@NonNull Context context, @NonNull List<AvatarItem> objects) {
        this.context = context;
        // Keeps the caller's list object itself, so later edits to that list appear only after a
        // notify call.
        this.avatarList = objects;
        this.avatarSize = DEFAULT_AVATAR_SIZE_DP;
        aq = new AQuery(context);
        notifyDataSetChanged();
    }

    public void setData(List<AvatarItem> objects) {
        this.avatarList = objects;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list passed to setData counts as empty instead of failing.
        return avatarList == null ? 0 : avatarList.size();
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder vh, int position) {
        if (avatarList == null)
            return;

        final AvatarItem content = avatarList.get(position);
        // The listener is copied into the holder at bind time, so a listener set later reaches
        // existing rows only once they are bound again.
        vh.listener = mItemClickListener;
        aq.recycle(vh.container);
        // Two tags go on the container: the whole item under tag_id_avatar_item and the member uid
        // as the plain view tag.
        aq.id(vh.container).tag(R.string.tag_id_avatar_item, content);
        aq.id(vh.container).tag(content.member_uid);
        aq.id(vh.imgAvatar).image(content.url_image_avatar, true, false, 96, R.drawable.icon_profile_default, null, -2);
        aq.id(vh.imgAvatar).width(avatarSize).height(avatarSize);
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View photoView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_member_avatar, viewGroup, false);
        AvatarViewHolder viewHolder = new AvatarViewHolder(photoView);
        return viewHolder;
    }

    public void setOnItemClickListener(OnAvatarItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public static class AvatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView imgAvatar;
        protected RelativeLayout container;
        protected OnAvatarItemClickListener listener;

        public AvatarViewHolder(View v) {
            super(v);
            imgAvatar = (ImageView) v.findViewById(R.id.icon_avatar);
            container = (RelativeLayout) v.findViewById(R.id.container);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
            // getLayoutPosition reports where the row currently sits on screen, which can differ
            // from its adapter position while changes are pending.
            if (listener != null)
                listener.onAvatarItemClick(v, getLayoutPosition());
        }
    }

    public interface OnAvatarItemClickListener {
        void onAvatarItemClick(View view, int position);
    }
}
