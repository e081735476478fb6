/*
 * Backs a Spinner with a list of strings whose first entry is always a title prompt, followed by
 * the caller's items. The closed spinner reuses an inflated view_spinner_dropdown layout. Each
 * drop-down row is a freshly built TextView sized from text_normal_message_size. Both apply the
 * app font through MyApplication.
 */
package net.evvotec.app.dltvelearning.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.dltvelearning.MyApplication;
import net.evvotec.app.dltvelearning.R;

public class BasicSpinnerAdapter implements SpinnerAdapter {

    private List<String> mList;
    private Context mContext;
    private String mTitle;

  public BasicSpinnerAdapter(Context context) {
    // No list and an empty title give a single entry holding the default select title.
    this(context, null, "");
  }

    public BasicSpinnerAdapter(Context context, List<String> list, int strTitleResId) {
        mContext = context;
        mTitle = mContext.getString(strTitleResId);
        // mTitle must be assigned before setData, because setData reads it to build entry 0.
        setData(list);
    }

    public BasicSpinnerAdapter(Context context, List<String> list, String strTitle) {
        mContext = context;
        mTitle = strTitle;
        setData(list);
    }

    public void setData(List<String> list) {
        mList = new ArrayList<>();
        // An empty or null title is replaced by title_spinner_select, and the replacement is
        // stored, so later setData calls reuse it.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = mContext.getString(R.string.title_spinner_select);
        }
        // Caller items shift by one: list.get(0) appears at position 1, while position 0 is always
        // the title.
        mList.add(mTitle);
        if (list != null) {
            mList.addAll(list);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call; convertView is not reused for drop-down rows.
        TextView textView = new TextView(mContext);
        textView.setText(mList.get(position));
        // The dimension is already in pixels and is applied with COMPLEX_UNIT_PX, so it is not
        // scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R
                .dimen.text_normal_message_size));
        MyApplication.setupFont(textView, 0);
        return textView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_spinner_dropdown, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.text_spinner_title);
        textView.setText(mList.get(position));
        MyApplication.setupFont(textView, 0);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Every constructor runs setData, which always adds the title, so this returns false.
        return mList.isEmpty();
    }
}
