/*
 * Shows search results as RecyclerView rows, each bound to a FeedItem through data binding. Row
 * taps and alarm taps are reported to the callback by adapter position. For each row, the item's
 * EPG stop time decides whether the alarm controls are shown, or hidden and replaced by the start
 * date in onair_desc.
 */
package net.evvotec.app.dltvelearning.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.databinding.ItemTopicSearchBinding;
import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.util.Utils;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.TopicSearchViewHolder> {
    private static final String TAG = "SearchAdapter";

    /**
     * Only swaps the list reference and does not notify; rows are redrawn only after the caller
     * calls a notify method.
     */
    public void setData(List<FeedItem> feedItems) {
        if (this.feedItems != feedItems) {
            this.feedItems = feedItems;
        }
    }

    private List<FeedItem> feedItems;
    private AdapterCallBackListener callBackListener;
    private LayoutInflater layoutInflater;
    private ItemTopicSearchBinding binding;
    private Context context;

    public SearchAdapter(Context context, List<FeedItem> feedItems, AdapterCallBackListener callBackListener) {
        this.context = context;
        this.feedItems = feedItems;
        this.callBackListener = callBackListener;
    }

    @Override
    public TopicSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and reused for every later
        // row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.item_topic_search, parent, false);
        return new TopicSearchViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final TopicSearchViewHolder holder, final int position) {
        final FeedItem item = feedItems.get(position);
        holder.binding.setViewModel(item);
        holder.binding.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound.
                callBackListener.onClick(v, position);
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alarm icon and its text share this listener, and both report iconDelete as
                // the view.
                callBackListener.onAlarmClick(holder.binding.iconDelete, position);

            }
        };

        // Stays false if parsing or comparing throws, so a stop time that can't be parsed counts
        // as not expired and keeps the alarm controls visible.
        boolean isExpired = false;
        try {
            Date stopDate = Utils.parseStdDateTime(item.getEpg_stop());
            Date now = new Date();
            isExpired = stopDate.before(now);
        } catch (Exception e) {
        }
        if (isExpired) {
            holder.binding.iconDelete.setVisibility(View.GONE);
            holder.binding.textAlarmClock.setVisibility(View.GONE);
            // For expired rows, the item's onair_desc is overwritten with its start time as
            // formatted by Utils.formatShortThaiDateBE, so the changed model shows through the
            // binding.
            if (item.getEpg_start() != null) {
                item.setOnair_desc(Utils.formatShortThaiDateBE(item.getEpg_start()));
            }
        } else {
            // Both states set visibility explicitly because holders are recycled; otherwise a GONE
            // left over from an expired row would hide the alarm on a live one.
            holder.binding.iconDelete.setVisibility(View.VISIBLE);
            holder.binding.textAlarmClock.setVisibility(View.VISIBLE);
            holder.binding.iconDelete.setOnClickListener(onClickListener);
            holder.binding.textAlarmClock.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return feedItems == null ? 0 : feedItems.size();
    }


    public interface AdapterCallBackListener {
        void onClick(View view, int position);

        void onAlarmClick(ImageView iconAlarm, int position);

    }

    public class TopicSearchViewHolder extends RecyclerView.ViewHolder {
        private ItemTopicSearchBinding binding;

        TopicSearchViewHolder(ItemTopicSearchBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
