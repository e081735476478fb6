/*
 * Shows a row of dates in a RecyclerView, painting the row at dateSelectedIndex in its weekday
 * color from ColorUtils and the others in gray_disable_secondary, and reports taps on other dates
 * to a listener. Unlike the channel adapter, a tap does not redraw, so the highlight moves only
 * after setDateSelectedIndex and a later rebind. The list passed to the constructor is kept, so
 * addGroupData and resetWithData also change the caller's list. The lookup helpers return null
 * instead of throwing when nothing matches.
 */
package net.evvotec.app.jarvis.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.evvotec.app.jarvis.R;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.utils.ColorUtils;
import net.evvotec.app.jarvis.utils.DateUtils;

public class DateSelectorRecyclerAdapter extends RecyclerView.Adapter<DateSelectorRecyclerAdapter.DateViewHolder> {
    List<DateSelectorModel> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context mcontext;
    private RecyclerDateSelectorClickListener itemListener;
    /**
     * Selection starts at position 7, not 0; getSelectedDateModel returns null until the list has
     * more than 7 items.
     */
    private int dateSelectedIndex = 7;

    public DateSelectorRecyclerAdapter(Context context, List<DateSelectorModel> data) {
        this.mcontext = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclercell_date_selector, parent, false);
        DateViewHolder holder = new DateViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, final int position) {
        DateSelectorModel current = data.get(position);
        holder.tv_dayOfWeek.setText(current.dayOfWeekName);
        holder.tv_dayAndMonth.setText(current.dayOfMonth + " " + current.monthName);

        // set content description
        Date d = DateUtils.parseStdDate(current.simpleDate);
        // The spoken description uses the full weekday name, day number and full month name in the
        // default locale; for Thai a fixed word is inserted after the weekday.
        String dateFormat;
        if (Locale.getDefault().getLanguage().equals("th"))
            dateFormat = "EEEE" + "ที่" + " d MMMM";
        else
            dateFormat = "EEEE" + " d MMMM";
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String dateStr = format.format(d);
        holder.itemView.setContentDescription(dateStr);

        // dayOfWeekNumber is passed as a Calendar constant; unexpected values get the ColorUtils
        // fallback color.
        if (dateSelectedIndex == position) {
            holder.itemView.setBackgroundColor(ColorUtils.epgColorOfDay(mcontext, current.dayOfWeekNumber));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.gray_disable_secondary));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addGroupData(List<DateSelectorModel> models) {
        for (DateSelectorModel m :
                models) {
            data.add(m);
        }
        // Notifies only the appended range, starting at the old size.
        this.notifyItemRangeInserted(data.size() - models.size(), models.size());
    }

    public void resetWithData(List<DateSelectorModel> models) {
        this.data.clear();
        data.addAll(models);
        this.notifyDataSetChanged();
    }

    /**
     * Bounds-checked: returns null for negative or too-large indexes instead of throwing.
     */
    public DateSelectorModel get(int index){
        if (index >= 0 && index < data.size()) {
            return data.get(index);
        }
        return null;
    }
    public List<DateSelectorModel> getAllData() {
        return data;
    }

    class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_dayOfWeek, tv_dayAndMonth;

        public DateViewHolder(View itemView) {
            super(itemView);
            tv_dayOfWeek = itemView.findViewById(R.id.tv_dayOfWeek);
            tv_dayAndMonth = itemView.findViewById(R.id.tv_dayAndMonth);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();
            // Skips an unknown position or a stale one past the end of the list.
            if (position < 0 || position >= data.size()) {
                return;
            }
            DateSelectorModel selected = data.get(position);

            // Tapping the already selected date is ignored, and no redraw happens here either way.
            if (itemListener != null && dateSelectedIndex != position){
               itemListener.recyclerDateSelectorClicked(view, position, selected);
            }

        }
    }

    public int getDateSelectedIndex() {
        return dateSelectedIndex;
    }

    public void setDateSelectedIndex(int dateSelectedIndex) {
        this.dateSelectedIndex = dateSelectedIndex;
    }

    public DateSelectorModel getSelectedDateModel(){
        // Returns null when dateSelectedIndex is at or beyond the list size, e.g. a list of 7 with
        // the default index 7.
        if (data.size() > dateSelectedIndex){
            return data.get(dateSelectedIndex);
        }
        return null;
    }

    public Integer calculateCurrentDateIndex(){
        // Formats today's day of month as two digits using the DateUtils app calendar, so a match
        // needs dayOfMonth stored the same way: "05" matches but "5" does not.
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        sdf.setCalendar(DateUtils.getAppCalendar());

        String currentDayNumber = sdf.format(new Date());
        // Only the day number is compared, so if two rows share it across months the first one
        // wins; null if none match.
        for (int i=0; i< data.size(); i++){
            DateSelectorModel s = data.get(i);
            if (s.dayOfMonth.equals(currentDayNumber))
                return i;
        }
        return null;
    }

    /**
     * dayOfMonth must be non-null since equals is called on it; returns the first matching row or
     * null.
     */
    public Integer findDateIndexFromDayOfMonth(String dayOfMonth){
        for (int i=0; i< data.size(); i++){
            DateSelectorModel s = data.get(i);
            if (dayOfMonth.equals(s.dayOfMonth))
                return i;
        }
        return null;
    }

    public void setItemListener(RecyclerDateSelectorClickListener listener) {
        this.itemListener = listener;
    }


    public interface RecyclerDateSelectorClickListener {
        void recyclerDateSelectorClicked(View view, int position, DateSelectorModel s);
    }
}
