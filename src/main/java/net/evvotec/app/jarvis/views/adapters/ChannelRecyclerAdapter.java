/*
 * Shows channel logos in a RecyclerView, gives the row at channelSelectedIndex the
 * btn_choice_green background and reports taps to a listener. The adapter keeps the list passed to
 * its constructor, so addGroupData and resetWithData change the caller's list too. A tap calls the
 * listener only when it hits a different row, then redraws every row; if the listener calls
 * setChannelSelectedIndex during the callback, that redraw already shows the new selection.
 */
package net.evvotec.app.jarvis.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import net.evvotec.app.jarvis.R;
import net.evvotec.app.jarvis.models.ChannelModel;

public class ChannelRecyclerAdapter  extends RecyclerView.Adapter<ChannelRecyclerAdapter.ChannelViewHolder> {
    private static final String TAG = "ChannelRecyclerAdapter";
    List<ChannelModel> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context mcontext;
    private RecyclerChannelListClickListener itemListener;
    /**
     * Starts at the first row and changes only through setChannelSelectedIndex; taps alone never
     * move it.
     */
    private int channelSelectedIndex = 0;

    public ChannelRecyclerAdapter(Context context, List<ChannelModel> data) {
        this.mcontext = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclercell_channel, parent, false);
        ChannelViewHolder holder = new ChannelViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        ChannelModel current = data.get(position);
        // getDimension returns pixels, used as both sides of the square Picasso resizes into;
        // onlyScaleDown keeps small logos from being enlarged.
        int size = (int) (mcontext.getResources().getDimension(R.dimen.recyclerCell_channel_width) );

        // A null image URL throws on isEmpty and is only logged, so the row is bound without
        // loading a logo.
        try {
            if (!current.getImageUrl().isEmpty()) {
                Picasso.with(mcontext).load(current.getImageUrl()).resize(size, size).centerInside().onlyScaleDown().error(R.drawable.no_image).into(holder.imgv_channel);
                holder.imgv_channel.setContentDescription(current.getName());
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }

        if (channelSelectedIndex == position ) {
            holder.imgv_channel.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.btn_choice_green));
        } else {
            holder.imgv_channel.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.btn_choice_unselected));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addGroupData(List<ChannelModel> models) {
        for (ChannelModel m :
                models) {
            data.add(m);
        }
        // The inserted range starts at the old size, e.g. 5 items plus 3 new notifies positions 5
        // to 7.
        this.notifyItemRangeInserted(data.size() - models.size(), models.size());
    }

    public void resetWithData(List<ChannelModel> models) {
        this.data.clear();
        data.addAll(models);
        this.notifyDataSetChanged();
    }

    public List<ChannelModel> getAllData() {
        return data;
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgv_channel;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            imgv_channel = itemView.findViewById(R.id.imgv_channel);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // An unknown or stale position throws on get and is swallowed by the catch, so
                // such a tap does nothing.
                int position = getLayoutPosition();
                ChannelModel selected = data.get(position);

                if (itemListener != null && channelSelectedIndex != position) {
                    itemListener.recyclerChannelListClicked(view, position, selected);
                }

                ChannelRecyclerAdapter.this.notifyDataSetChanged();
            }catch (Exception e){
                // Array out of bound
            }
        }
    }

    public int getChannelSelectedIndex() {
        return
                channelSelectedIndex;
    }

    public void setChannelSelectedIndex(int channelSelectedIndex) {
        this.channelSelectedIndex = channelSelectedIndex;
    }

    public int getSelectedChannelId(){
        // Returns 0 when the selected index is beyond the list, e.g. when the list is empty.
        if (data.size() > channelSelectedIndex){
            return data.get(channelSelectedIndex).getId();
        }
        return 0;
    }

    /**
     * Returns the first row with the id, or null if none, so callers must null-check before
     * unboxing to int.
     */
    public Integer findChannelIndexFromChannelId(int channelId){
        for (int i=0; i < data.size(); i+=1){
            if (channelId == data.get(i).getId())
                return i;
        }
        return null;
    }

    public void setItemListener(RecyclerChannelListClickListener listener) {
        this.itemListener = listener;
    }

    public interface RecyclerChannelListClickListener {
        void recyclerChannelListClicked(View view, int position, ChannelModel channelModel);
    }
    
}
