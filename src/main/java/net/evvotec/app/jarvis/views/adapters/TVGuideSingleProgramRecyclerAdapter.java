/*
 * Lists guide programs in a RecyclerView, showing each start time and name, a live highlight on
 * currentProgramIndex, a recommended style and a reminder icon. calculateCurrentProgramIndex finds
 * the running program from live flags or start and stop times but does not store it; the highlight
 * appears only after that result is given to setCurrentProgramIndex and rows are rebound. Row taps
 * and reminder-button taps reach the listener through separate callbacks. The adapter keeps the
 * constructor's list, so adding, resetting and clearing also change the caller's list.
 */
package net.evvotec.app.jarvis.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.evvotec.app.jarvis.R;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.utils.DateUtils;

public class TVGuideSingleProgramRecyclerAdapter extends RecyclerView.Adapter<TVGuideSingleProgramRecyclerAdapter.EpgProgramViewHolder> {
    public static String TAG = "TVGuideSingleProgram";
    private List<EpgModel> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context mContext;
    private RecyclerProgramClickListener itemListener;
    /**
     * Null means no row is highlighted as the current program.
     */
    private Integer currentProgramIndex = null;

    public TVGuideSingleProgramRecyclerAdapter(Context context, List<EpgModel> data) {
        this.mContext = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public EpgProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclercell_tvguide_program, parent, false);
        EpgProgramViewHolder holder = new EpgProgramViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(EpgProgramViewHolder holder, final int position) {
        EpgModel current = data.get(position);
        holder.tv_programName.setText(current.getProgramName());

        try {
            // The time part after the space, cut to five characters, gives hours and minutes; a
            // value without a space throws and is only logged, and the time text is not updated
            // for this bind.
            String[] arr = current.getEpg_start().split(" ");
            /* Format: yyyy-MM-dd HH:mm:ss */
            String startTime = arr[1].substring(0, 5);
            holder.tv_programTime.setText(startTime);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            // The null check comes first because comparing with a null Integer would unbox it and
            // throw; the current program wins over the recommended style.
            if (currentProgramIndex != null && position == currentProgramIndex) {
                setItemNowProgram(holder, true);
                holder.tv_recommend.setVisibility(View.INVISIBLE);
            } else {
                // Recommended rows hide the live label and get their own color; the remaining rows
                // reset to white through setItemNowProgram, so recycled views lose an earlier
                // highlight.
                if (current.getFlag_recommend()) {
                    holder.label_live.setVisibility(View.GONE);
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.epg_recommendProgram));
                    holder.tv_recommend.setVisibility(View.VISIBLE);
                } else {
                    setItemNowProgram(holder, false);
                    holder.tv_recommend.setVisibility(View.INVISIBLE);
                }
            }
        } catch (IllegalStateException e) {
            // View problem
        }


        // Drives the view's selected state from the reminder flag, refreshed on every bind.
        holder.imgv_reminder.setSelected(current.getFlag_reminder());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addGroupData(List<EpgModel> models) {
        for (EpgModel m :
                models) {
            data.add(m);
        }
        // Notifies only the appended range, starting at the old size, e.g. 10 items plus 4 gives
        // positions 10 to 13.
        this.notifyItemRangeInserted(data.size() - models.size(), models.size());

    }

    public void resetWithData(List<EpgModel> models) {
        this.data.clear();
        data.addAll(models);
        this.notifyDataSetChanged();
    }

    /**
     * Clears the caller's list too, since the adapter holds that same object.
     */
    public void removeAllData(){
        this.data.clear();
        this.notifyDataSetChanged();
    }
    public EpgModel get(int index){
        if (index >= 0 && index < data.size()) {
            return data.get(index);
        }
        return null;
    }

    public List<EpgModel> getAllData() {
        return data;
    }

    public Integer getCurrentProgramIndex() {
        return currentProgramIndex;
    }

    public void setCurrentProgramIndex(Integer currentProgramIndex) {
        this.currentProgramIndex = currentProgramIndex;
    }

    public class EpgProgramViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_programTime;
        public TextView tv_programName;
        public TextView tv_recommend;
        public ImageView imgv_reminder;
        public TextView label_live;

        public EpgProgramViewHolder(View itemView) {
            super(itemView);
            tv_programTime = itemView.findViewById(R.id.tv_programTime);
            tv_programName = itemView.findViewById(R.id.tv_programName);
            tv_recommend = itemView.findViewById(R.id.tv_recommend);
            imgv_reminder = itemView.findViewById(R.id.imgv_reminder);
            label_live = itemView.findViewById(R.id.label_live);
            // The reminder button has its own listener and reports through
            // recyclerReminderClicked, separate from the row tap below.
            itemView.findViewById(R.id.btn_reminder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getLayoutPosition();
                    // Skips an unknown position or a stale one past the end of the list.
                    if (position < 0 || position >= data.size()) {
                        return;
                    }
                    EpgModel selected = data.get(position);

                     if (itemListener != null) {
                        itemListener.recyclerReminderClicked(position, selected);
                    }
                }
            });
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();

            // Skips an unknown position or a stale one past the end of the list, e.g. after
            // removeAllData.
            if (position < 0 || position >= data.size()) {
                return;
            }
            EpgModel selected = data.get(position);

            if (itemListener != null) {
                itemListener.recyclerProgramClicked(view, position, selected);
            }
        }
    }

    /**
     * Calculate current program from current time and return index of currentProgram
     * @return null if no current program
     */
    public Integer calculateCurrentProgramIndex(boolean fast){
        if (data.size() == 0) /* No program index to calculate */
            return null;
        // Fast mode trusts the stored live flags: e.g. flags 0, 1, 0 return 1 without reading any
        // times; if no flag is set it falls back to the time scan.
        if (fast){
            /* Find index of live program */
            for (int i=0; i < data.size(); i++){
                EpgModel item = data.get(i);
                if (item.getLive_ep_flag() == 1){
                    return i;
                }
            }
        }

        // Times are parsed with the DateUtils app calendar, so start and stop strings are read in
        // that calendar's time zone rather than the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setCalendar(DateUtils.getAppCalendar());
        Date now = new Date();

        /* find current program in list and remove badge of previous program */
        for (int i=0; i < data.size(); i++) {
            EpgModel program = data.get(i);
            Date fromDate = null;
            Date toDate = null;
            try {
                // A program whose times fail to parse is logged and skipped, and the scan moves on
                // to the next one.
                fromDate = sdf.parse(program.getEpg_start());
                toDate = sdf.parse(program.getEpg_stop());

                if (DateUtils.isWithinRange(fromDate, toDate, now)) {
                    // Setting the flag here, and clearing it on the previously stored index, keeps
                    // later fast calls pointing at the new program.
                    program.setLive_ep_flag(1);
                    // hidden "now" of previous program
                    if (currentProgramIndex != null && currentProgramIndex != i && data.get(currentProgramIndex) != null) {
                        data.get(currentProgramIndex).setLive_ep_flag(0);
                    }

                    return i;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // Null when no program covers now, e.g. all listed programs have ended.
        return null;
    }

    /**
     * Changes only the model; the row shows the new state after it is rebound, e.g. through
     * notifyItemChanged.
     */
    public void changeReminderStateAtIndex(int index, boolean newValue){
        if (index >= 0 && index < data.size()){
            data.get(index).setFlag_reminder(newValue);
        }
    }

    /**
     * Updates every row with this program id, not just the first, then redraws the whole list even
     * if none matched.
     */
    public void changeReminderStateOfProgramId(long idProgram, boolean value){
        for (int i=0; i < data.size() ; i++){
            if (data.get(i).getId_program() == idProgram){
                // found
                data.get(i).setFlag_reminder(value);
            }
        }
        notifyDataSetChanged();
    }

    public void setItemListener(RecyclerProgramClickListener listener) {
        this.itemListener = listener;
    }

    /**
     * Current rows get the btn_choice_green drawable and a visible live label; others go back to
     * plain white with the label hidden.
     */
    public void setItemNowProgram(EpgProgramViewHolder holder, boolean isNow) {
        if (isNow) {
            holder.label_live.setVisibility(View.VISIBLE);
            holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_choice_green));
        } else {
            holder.label_live.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }


    /**
     * Both callbacks receive the tapped position and its model; only the row callback also gets
     * the clicked view.
     */
    public interface RecyclerProgramClickListener {
        void recyclerProgramClicked(View view, int position, EpgModel itemEpgModel);
        void recyclerReminderClicked(int position, EpgModel itemEpgModel);
    }
}
