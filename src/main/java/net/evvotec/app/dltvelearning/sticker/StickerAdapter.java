/*
 * Shows stickers in a grid and opens an enlarged preview in a popup when one is tapped. A tap
 * reports the sticker to the callback with isCancel false. Tapping the preview reports it again
 * with isCancel true and closes the popup. Any dismissal reports (null, false). The adapter keeps
 * its own copy of the sticker list. dismissPopUpSticker lets the owner close the current popup
 * from outside.
 */
package net.evvotec.app.dltvelearning.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.dltvelearning.GlideApp;
import net.evvotec.app.dltvelearning.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    /**
     * The adapter owns this list: setData copies into it, so later changes to the caller's list
     * have no effect until setData is called again.
     */
    private List<StickerModel> stickerModels = new ArrayList<>();
    private PopupWindow mPopUpSticker = null;
    /**
     * Written on every tap; nothing shown here reads it.
     */
    private int lastSelectedPosition = -1;
    Context context;
    private StickerClickCallback callback;

    public StickerAdapter(Context context, List<StickerModel> mData, StickerClickCallback callback) {
        setData(mData);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Clears the list and then copies the new one into it; a null argument would throw inside
     * addAll.
     */
    public void setData(List<StickerModel> stickerModels) {
        this.stickerModels.clear();
        this.stickerModels.addAll(stickerModels);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_imageview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final StickerModel sticker = stickerModels.get(position);

        try {
            // Each thumbnail is loaded with Glide and scaled to fit its centre.
            GlideApp.with(context)
                    .load(sticker.getImageUrl())
                    .fitCenter()
                    .into(holder.imageView);
        } catch (Exception e) {
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticker is reported first, before the popup exists, with isCancel false.
                lastSelectedPosition = position;
                callback.onStickerClick(stickerModels.get(position), false);

                View popupView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.sticker_imageview_popup, null);
                final ImageView imageView = popupView.findViewById(R.id.imageView);
                // The popup is square, with both sides taken from avatar_huge_size and truncated
                // to whole pixels.
                int pupupWidth = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.avatar_huge_size);
                int pupupHeight = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.avatar_huge_size);
                try {
                    GlideApp.with(holder.itemView.getContext())
                            .load(sticker.getImageUrl())
                            .override(pupupWidth, pupupHeight)
                            .into(imageView);
                } catch (Exception e) {
                }
                // The popup doesn't take focus but does accept touches. Being outside-touchable
                // with a background drawable, it closes when the user touches outside it, which
                // fires the dismiss listener below.
                mPopUpSticker = new PopupWindow(popupView , pupupWidth, pupupHeight, false);
                mPopUpSticker.setTouchable(true);
                mPopUpSticker.setFocusable(false);
                mPopUpSticker.setOutsideTouchable(true);
                mPopUpSticker.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The popup's left edge is placed at the thumbnail's left edge, and it is raised
                // by half the size difference to centre it vertically: a 200 px popup over a 100
                // px thumbnail goes 50 px above the thumbnail's top.
                mPopUpSticker.showAtLocation(popupView, Gravity.NO_GRAVITY, location[0], location[1] - (pupupHeight - holder.imageView.getMeasuredHeight()) / 2);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming reports isCancel true. The dismiss that follows then also
                        // reports (null, false) through the listener below.
                        callback.onStickerClick(stickerModels.get(position), true);
                        if (mPopUpSticker != null) {
                            mPopUpSticker.dismiss();
                        }
                    }
                });

                // Runs on every dismissal, whether from an outside touch, a confirm or
                // dismissPopUpSticker.
                mPopUpSticker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        callback.onStickerClick(null, false);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerModels == null || stickerModels.isEmpty() ? 0 : stickerModels.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView imageView;

        ViewHolder(View view) {
            super(view);
            itemView = view;
            imageView = view.findViewById(R.id.imageView);
        }
    }

    public interface StickerClickCallback {
        void onStickerClick(StickerModel selectedSticker, boolean isCancel);
    }

    /**
     * Returns whether a popup reference was held, and clears it so that a second call returns
     * false.
     */
    public boolean dismissPopUpSticker() {
        if (mPopUpSticker == null) {
            return false;

        } else {
            mPopUpSticker.dismiss();
            mPopUpSticker = null;
            return true;
        }
    }
}
