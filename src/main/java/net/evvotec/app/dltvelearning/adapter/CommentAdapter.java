/*
 * Shows the comments under one Firebase Realtime Database node in a RecyclerView and keeps them in
 * sync. setDatabaseReference attaches two listeners. A value listener counts all children into the
 * total. A child listener on the newest entries, ordered by "ts", appends, replaces or removes
 * rows by key. Comment keys and CommentItems are kept in two parallel lists with shared indexes,
 * so a key lookup gives the row to update. getOldComment widens the window by ten and rebuilds
 * both lists from one snapshot. Binding shows an avatar, formatted text and a relative time, plus
 * an image loaded from the message for non-zero types.
 */
package net.evvotec.app.dltvelearning.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.evvotec.app.dltvelearning.GlideApp;
import net.evvotec.app.dltvelearning.Globals;
import net.evvotec.app.dltvelearning.MyApplication;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.model.CommentItem;
import net.evvotec.util.Utils;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private static final String TAG = "CommentAdapter";
    private static final int MAX_AVATAR_SIZE = 96;
    /**
     * Step size of the fetch window: the first child query asks for 10 and each getOldComment call
     * adds 10 more.
     */
    private static final int COUNT_FETCH_COMMENT = 10;
    /**
     * Child count of the current node, as last reported by the count listener; it is 0 until that
     * listener first fires.
     */
    private int mTotalComment = 0;
    private List<CommentItem> mComments;
    /**
     * Keys of mComments at matching indexes; the listener code always adds to and removes from
     * both lists together.
     */
    private List<String> mCommentIds;
    private Context context;
    private OnCommentItemClickListener mItemClickListener;
    private OnCommentItemAddedListener mItemAddedListener;
    private boolean bFullScreen = false;
    private AQuery aq;
    private DatabaseReference mDatabaseReference;
    private ValueEventListener mCountListener;
    /**
     * Set when a widened fetch returns fewer comments than it asked for, or when a bind finds at
     * least as many comments loaded as the total.
     */
    private boolean bAllCommentFetched = false;

  public CommentAdapter(Context context) {
    this.context = context;
    this.mComments = new ArrayList<>();
    bFullScreen = false;
    this.mCommentIds = new ArrayList<>();
    aq = new AQuery(this.context);
  }

    public CommentAdapter(Context context, boolean bFullScreen) {
        this.context = context;
        this.mComments = new ArrayList<>();
        this.bFullScreen = bFullScreen;
        this.mCommentIds = new ArrayList<>();
        aq = new AQuery(this.context);
    }

    /**
     * Appends to both lists without notifying the RecyclerView, so the caller must refresh the
     * view.
     */
    public void AddComment(String commentKey, CommentItem comment) {
        mCommentIds.add(commentKey);
        mComments.add(comment);
    }

    public void setFullScreen(boolean yes) {
        bFullScreen = yes;
    }

    public boolean isFullScreen() {
        return bFullScreen;
    }

    public void setDatabaseReference(DatabaseReference mDatabaseReference) {
        // Switching nodes first detaches both listeners from the old reference and empties the
        // rows, so callbacks from the old node do not mix into the new list.
        if (this.mDatabaseReference != null) {
            this.mDatabaseReference.removeEventListener(mChildEventListener);
            this.mDatabaseReference.removeEventListener(mCountListener);
            mComments.clear();
            mCommentIds.clear();
            notifyDataSetChanged();
        }

        // The count listener watches the whole node, not the limited query, so the total covers
        // every comment.
        mCountListener = mDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    mTotalComment = (int) dataSnapshot.getChildrenCount();
                } catch (Exception e) {
                    Utils.logError(TAG, e);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Loading failed, log a message
                Log.e(TAG, error.getMessage());
            }
        });

        this.mDatabaseReference = mDatabaseReference;
        // The live query uses the current window size, which is not reset here: after two
        // getOldComment calls, a new node starts with its last 30 comments.
        mDatabaseReference.orderByChild("ts").limitToLast(limitToLast).addChildEventListener(mChildEventListener);
        Log.d(TAG, "setDatabaseReference " + mDatabaseReference.getKey());
    }

    public void clearDatabaseReference() {
        // mDatabaseReference stays set, so a later setDatabaseReference removes listeners from it
        // again before it attaches new ones.
        if (mDatabaseReference != null) {
            mDatabaseReference.removeEventListener(mChildEventListener);
            mDatabaseReference.removeEventListener(mCountListener);
            mComments.clear();
            mCommentIds.clear();
            notifyDataSetChanged();
            Log.d(TAG, "setDatabaseReference clear");
        }
    }

    public void setData(List<CommentItem> objects) {
        // Replaces the displayed list with the caller's own list object and redraws all rows.
        this.mComments = objects;
        notifyDataSetChanged();
    }

    private int limitToLast = COUNT_FETCH_COMMENT;

    public void getOldComment() {
        if (mDatabaseReference == null)
            return;
        // For example, a window of 10 becomes 20 and a one-time snapshot of the newest 20 replaces
        // the rows; the child listener keeps its original query.
        limitToLast += COUNT_FETCH_COMMENT;
        mDatabaseReference.orderByChild("ts").limitToLast(limitToLast).addListenerForSingleValueEvent
                (mValueEventListenerGetOlderComment);
    }

    /**
     * Snapshot children come in "ts" order, so rebuilding in iteration order keeps the oldest
     * comment first, the same order the child listener appends in.
     */
    private ValueEventListener mValueEventListenerGetOlderComment = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Rebuild the comment list from the snapshot and refresh the UI
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Runs as a posted message after the callback returns, and any exception is
                    // logged rather than propagated.
                    try {
                        mComments.clear();
                        mCommentIds.clear();

                        // Fewer children than requested means there are no older ones: asking for
                        // 20 and receiving 14 marks everything as fetched.
                        if (dataSnapshot.getChildrenCount() < limitToLast)
                            bAllCommentFetched = true;

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            CommentItem comment = new CommentItem(snapshot.getValue());
                            mCommentIds.add(snapshot.getKey());
                            mComments.add(comment);
                        }
                        CommentAdapter.this.notifyDataSetChanged();
                    } catch (Exception e) {
                        Utils.logError(TAG, e);
                    }
                }
            });
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // Loading failed, log a message
            Log.e(TAG, error.getMessage());
        }
    };

    private ChildEventListener mChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
            CommentItem comment = new CommentItem(dataSnapshot.getValue());
            mCommentIds.add(dataSnapshot.getKey());
            mComments.add(comment);
            // Rows are capped at 100: with 100 rows, a new comment removes index 0 once and is
            // then reported as inserted at index 99.
            final int LIMIT_COMMENT = 100;
            // remove the oldest comments
            while (mComments.size() > LIMIT_COMMENT) {
                mCommentIds.remove(0);
                mComments.remove(0);
                CommentAdapter.this.notifyItemRemoved(0);
            }
            CommentAdapter.this.notifyItemInserted(mComments.size() - 1);
            // The added-listener receives the final index, taken after trimming.
            if (mItemAddedListener != null)
                mItemAddedListener.onCommentItemAdded(mComments.size() - 1, comment);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
            CommentItem newComment = new CommentItem(dataSnapshot.getValue());
            String commentKey = dataSnapshot.getKey();
            // Rows are found by key, so a change for a key outside the loaded rows is only logged.
            int commentIndex = mCommentIds.indexOf(commentKey);
            if (commentIndex > -1) {
                mComments.set(commentIndex, newComment);
                CommentAdapter.this.notifyItemChanged(commentIndex);
            } else {
                Log.w(TAG, "onChildChanged:unknown_child:" + commentKey);
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            String commentKey = dataSnapshot.getKey();
            // A removal for a key that is not loaded is only logged, just as for changes.
            int commentIndex = mCommentIds.indexOf(commentKey);
            if (commentIndex > -1) {
                mCommentIds.remove(commentIndex);
                mComments.remove(commentIndex);
                CommentAdapter.this.notifyItemRemoved(commentIndex);
            } else {
                Log.w(TAG, "onChildRemoved:unknown_child:" + commentKey);
            }
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w(TAG, "postComments:onCancelled", databaseError.toException());
            // A cancelled child query also shows a short toast, besides the log entry.
            Toast.makeText(context, "Failed to load comments.", Toast.LENGTH_SHORT).show();
        }
    };

    public int getTotalCount() {
        return mTotalComment;
    }

    @Override
    public int getItemCount() {
        int count = mComments == null ? 0 : mComments.size();
        return count;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder vh, int position) {
        if (mComments == null)
            return;

        final CommentItem comment = mComments.get(position);
        if (comment == null)
            return;

        // Before the first count arrives, mTotalComment is 0, so any bind marks all comments as
        // fetched.
        if (mComments.size() >= mTotalComment) {
            bAllCommentFetched = true;
        }

        // Stays empty if the timestamp cannot be read or formatted, which leaves the duration text
        // blank.
        String strDatetime = "";
        try {
            Date date = new Date(comment.getTimestampLong());
            strDatetime = Utils.getTimeSpanText(date, false);
        } catch (Exception e) {
            Log.e(TAG, "onBindViewHolder " + e.getMessage());
        }

        vh.listener = mItemClickListener;
        aq.recycle(vh.container);
        aq.id(vh.container).tag(R.string.tag_id_comment_item, comment);
        // Only a non-empty photo URI is fetched; otherwise the default profile drawable is shown
        // directly.
        if (comment.getPhoto_uri() != null && !comment.getPhoto_uri().isEmpty())
            aq.id(vh.imgAvatar).image(comment.getPhoto_uri(), true, false, MAX_AVATAR_SIZE, R.drawable.icon_profile_default, null, -2);
        else
            aq.id(vh.imgAvatar).image(R.drawable.icon_profile_default);

        try {
            Spanned spanTitle = Globals.formatHtmlCommentMessage(comment);
            aq.id(vh.textMessage).text(spanTitle).typeface(MyApplication.FONT_MAIN_REGULAR);
        } catch(Exception e) {
            Log.e(TAG, "onBindViewHolder " + e.getMessage());
        }

        aq.id(vh.textDuration).text(strDatetime).typeface(MyApplication.FONT_MAIN_REGULAR);

        // Type 0 is plain text. Any other type treats the message string as an image source, which
        // Glide loads into a square box of thumb_image_size.
        if (comment.getMessage_type() == 0) {
            vh.imgMessage.setVisibility(View.GONE);
        } else {
            try {
                int thumbSize = context.getResources().getDimensionPixelSize(R.dimen.thumb_image_size);
                GlideApp.with(context)
                        .load(comment.getMessage())
                        .override(thumbSize, thumbSize)
                        .fitCenter()
                        .into(vh.imgMessage);
                // If building the Glide request throws, this line is skipped and the image keeps
                // whatever visibility the recycled view had.
                vh.imgMessage.setVisibility(View.VISIBLE);
            } catch(Exception e) {
                // ignore
            }
        }

        // An empty message hides every part of the row. Otherwise imgMessage keeps the visibility
        // chosen by the type check above.
        if (comment.getMessage() == null || comment.getMessage().isEmpty()) {
            aq.id(vh.imgAvatar).gone();
            aq.id(vh.imgMessage).gone();
            aq.id(vh.textMessage).gone();
            aq.id(vh.textDuration).gone();
        } else {
            aq.id(vh.imgAvatar).visible();
            aq.id(vh.textMessage).visible();
            aq.id(vh.textDuration).visible();
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        int layoutId = R.layout.view_topic_comment_item;
        // The layout is fixed when a holder is created, so setFullScreen only affects holders
        // created afterwards.
        if (bFullScreen)
            layoutId = R.layout.view_topic_comment_fullscreen_item;
        View photoView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        CommentViewHolder viewHolder = new CommentViewHolder(photoView);
        return viewHolder;
    }

    public void setOnItemClickListener(OnCommentItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnItemAddedListener(OnCommentItemAddedListener itemAddedListener) {
        mItemAddedListener = itemAddedListener;
    }

    /**
     * Holds the views of one comment row and forwards container clicks, with the row's current
     * layout position, to the listener copied in at bind time.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView imgAvatar;
        protected ImageView imgMessage;
        protected TextView textMessage;
        protected TextView textDuration;
        protected RelativeLayout container;
        protected OnCommentItemClickListener listener;

        CommentViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.comment_container);
            imgAvatar = (ImageView) v.findViewById(R.id.image_comment_avatar);
            imgMessage = (ImageView) v.findViewById(R.id.image_comment_message);
            textMessage = (TextView) v.findViewById(R.id.text_comment_message);
            textDuration = (TextView) v.findViewById(R.id.text_comment_duration);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
            if (listener != null)
                listener.onCommentItemClick(v, getLayoutPosition());
        }
    }

    public interface OnCommentItemClickListener {
        void onCommentItemClick(View view, int position);
    }

    public interface OnCommentItemAddedListener {
        void onCommentItemAdded(int position, CommentItem comment);
    }
}
