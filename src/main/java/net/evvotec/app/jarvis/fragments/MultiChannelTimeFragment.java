/*
 * Draws a one-day grid of channels against time: a left column with one row per channel, a top
 * strip of half-hour labels, and a content area where each channel's items sit at their start time
 * with a width set by their duration. Options arrive as a wrapped parcel in the arguments and are
 * applied in onCreate, before onCreateView sizes the views from them. The caller sets a data
 * source, calls reloadMenuItem to build the rows, then calls reloadContentAtIndex for each row;
 * the item ranges recorded per row let tap handlers map a touch back to a row and item index for
 * the delegate. Scroll callbacks keep the time strip aligned with the content horizontally and the
 * left column aligned with it vertically, and a timer moves a current-time line across the
 * content.
 */
package net.evvotec.app.jarvis.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.evvotec.app.jarvis.Globals;
import net.evvotec.app.jarvis.R;
import net.evvotec.app.jarvis.interfaces.HorizontalScrollViewListener;
import net.evvotec.app.jarvis.interfaces.VerticalScrollViewListener;
import net.evvotec.app.jarvis.models.multiChannelTimeView.ChannelItemInfo;
import net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption;
import net.evvotec.app.jarvis.utils.DateUtils;
import net.evvotec.app.jarvis.utils.LayoutUtils;
import net.evvotec.app.jarvis.utils.SimpleTimer;
import net.evvotec.app.jarvis.views.widgets.AdaptingLineTextView;
import net.evvotec.app.jarvis.views.widgets.CustomHorizontalScrollView;
import net.evvotec.app.jarvis.views.widgets.CustomVerticalScrollView;
import net.evvotec.app.jarvis.views.widgets.TwoWayHorizontalScrollView;
import net.evvotec.app.jarvis.views.widgets.TwoWayVerticalScrollView;

import org.parceler.Parcels;

/**
 * Implements both scroll listener interfaces so that it receives scroll changes from all four
 * scroll views and can mirror each one onto its partner.
 */
public class MultiChannelTimeFragment extends Fragment implements VerticalScrollViewListener, HorizontalScrollViewListener {
    /**
     * Key under which newInstance stores the wrapped options and onCreate reads them back.
     */
    private static final String ARG_OPTIONS = "multichanneltimeoptions";
    public static final String TAG = "MultiChannelTime";

    /**
     * Supplies the channel count and fills each row's image; while null, reloadMenuItem empties
     * the grid and builds nothing.
     */
    private MultiChannelTimeDataSource dataSource;
    /**
     * Receives taps on rows and items; while null, taps are still consumed but nothing is
     * reported.
     */
    private MultiChannelTimeDelegate delegate;

    // region ElementViews
    CustomHorizontalScrollView hscroll_timeMenu;
    /**
     * Holds the time labels; setUpView makes it as wide as the left column, the separator and a
     * full day, so it scrolls by the same x as the content.
     */
    FrameLayout flayout_timeMenu;
    CustomVerticalScrollView vscroll_leftMenu;
    FrameLayout flayout_leftMenu;
    View view_menuHorizontalSeparator;

    /**
     * The content sits inside both scroll views; the horizontal offset is read from
     * hscroll_content and the vertical offset from vscroll_content.
     */
    TwoWayHorizontalScrollView hscroll_content;
    TwoWayVerticalScrollView vscroll_content;
    FrameLayout flayout_content;

    // Gesture
    GestureDetectorCompat gestureContent;
    GestureDetectorCompat gestureLeftMenu;
    // endregion

    View currentTimeIndicatorView = null;
    /**
     * Channel count from the last reloadMenuItem; left column taps on rows at or beyond it are
     * ignored.
     */
    int numberOfMenuItem = 0;
    /**
     * One row layout per channel, stored in channel index order, so reloadContentAtIndex can find
     * a row by its index.
     */
    List<FrameLayout> contentOfMenuViews = new ArrayList<>();
    /**
     * Maps a row index to the horizontal ranges of its items in content pixels;
     * reloadContentAtIndex writes it and the content tap listener reads it.
     */
    Map<Integer, List<ItemPosition>> contentItemsPositionArray = new HashMap<>();

    // region Options
    public String inputDateFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * Fixed GMT+07:00 zone; labels, item offsets and the current-time position are all computed in
     * this zone, whatever the device zone is.
     */
    public Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT+07:00"), new Locale("th"));
    /**
     * Pixels per hour of content; an offset is minutes * hourWidth / 60, so 90 minutes gives 405
     * px at the default.
     */
    public int hourWidth = 270;
    /**
     * Labels and the strip are laid out at 1.5 times this height, 60 px at the default.
     */
    public int timeMenuHeight = 40;
    public Typeface timeMenuTypeFace = Typeface.DEFAULT;
    public int timeMenuFontSize = 15;
    public int timeMenuTextColor = Color.BLACK;
    public String timeMenuFormat = "HH:mm";

    /**
     * A row is menuItemWidth + 2 * menuItemXMargin wide and menuItemHeight + 2 * menuItemYMargin
     * tall, 52 by 52 at the defaults.
     */
    private int menuItemWidth = 40;
    private int menuItemHeight = 40;
    private int menuItemXMargin = 6;
    private int menuItemYMargin = 6;
    /**
     * Row backgrounds cycle through this list by row index modulo its size; when null, every row
     * uses defaultRowColor.
     */
    private List<Integer> rowColorArray = null;
    private int defaultRowColor = Color.WHITE;

    private int menuHorizontalSeparatorWidth = 2;
    private int menuHorizontalSeparatorColor = Color.parseColor("#FF939393");

    private Typeface contentTextTypeface = Typeface.DEFAULT;
    private int contentTextFontSize = 15;
    private int contentTextColor = Color.BLACK;
    /**
     * Combined with half the separator width in contentMargin to inset item text from its slot
     * edges.
     */
    private int contentEdgeMargin = 4;
    private boolean contentSeparatorEnable = true;
    private int contentSeparatorWidth = 3;
    /**
     * Chosen by row index modulo the size of rowColorArray, and used only when both lists are set.
     */
    private List<Integer> contentSeparatorColorArray = null;
    private int defaultContentSeparatorColor = Color.parseColor("#FFDBDBDB");

    private int currentTimeIndicatorWidth = 7;
    private int currentTimeIndicatorColor = Color.argb((int)(255*0.75), 0xA3, 0xFF, 0x45);  // A3 FF 45 at 75%
    private boolean currentTimeIndicatorEnable = true;

    /**
     * Seconds between indicator moves once createTimerCurrentIndicator has (re)started the timer.
     */
    private int timerInterval = 60; // in seconds
    /**
     * Each tick recomputes the current time and animates the indicator line to it.
     */
    SimpleTimer currentIndicatorTimer = new SimpleTimer() {
        @Override
        public void onTimer() {
            updateCurrentIndicator();
        }
    };
    // endregion

    public MultiChannelTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options are applied here rather than in onCreateView, because setUpView reads the sizes
        // and colors they set.
        if (getArguments() != null) {
            MultiChannelTimeOption options = Parcels.unwrap(getArguments().getParcelable(ARG_OPTIONS));
            setViewOptions(options);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_multi_channel_time, container, false);
        // The casts require the layout to declare these exact custom widget types under these ids.
        hscroll_timeMenu = (CustomHorizontalScrollView) view.findViewById(R.id.hscroll_timeMenu);
        flayout_timeMenu = (FrameLayout) view.findViewById(R.id.flayout_timeMenu);

        vscroll_leftMenu = (CustomVerticalScrollView) view.findViewById(R.id.vscroll_leftMenu);
        flayout_leftMenu = (FrameLayout) view.findViewById(R.id.flayout_leftMenu);

        hscroll_content = (TwoWayHorizontalScrollView) view.findViewById(R.id.hscroll_content);
        vscroll_content = (TwoWayVerticalScrollView) view.findViewById(R.id.vscroll_content);
        flayout_content = (FrameLayout) view.findViewById(R.id.flayout_content);

        view_menuHorizontalSeparator = (View) view.findViewById(R.id.view_menuHorizontalSeparator);

        // Runs only after every view field above is assigned, since setUpView and setUpListener
        // use all of them.
        setUpUI();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts with a fixed 60 000 ms period; createTimerCurrentIndicator later restarts it with
        // timerInterval.
        if (currentTimeIndicatorEnable)
            currentIndicatorTimer.start(60 * 1000);
    }

    @Override
    public void onStop() {
        // Stopped before the superclass call so that no indicator update is scheduled once the
        // fragment has stopped.
        currentIndicatorTimer.stop();
        super.onStop();
    }

    private int wholedayWidth(){
        // 270 * 24 = 6480 px at the default hour width.
        return this.hourWidth * 24;
    }

    // region View Calculation
    private int menuWidth() {
        return this.menuItemWidth + this.menuItemXMargin*2;
    }

    private int menuHeight() {
        return this.menuItemHeight + this.menuItemYMargin*2;
    }

    private int contentMargin() {
        // Edge margin plus half the separator width, rounded up, so text stays clear of the
        // separator strips at both ends of a slot; at the defaults ceil(4 + 1.5) = 6.
        return (int) Math.ceil(contentEdgeMargin + (double)contentSeparatorWidth/2.0);
    }
    // endregion

    // region Public Method
    public void setCurrentTimeIndicator(boolean isShow) {
        // Before onCreateView has built the view, this returns without changing the enable flag.
        if (currentTimeIndicatorView == null) return;
        currentTimeIndicatorEnable = isShow;
        if (isShow){
            // No parent means reloadMenuItem did not add the line, because it was disabled at the
            // time; it is then added here at the full height of the left column so that it spans
            // every row.
            if (currentTimeIndicatorView.getParent() == null) {
                currentTimeIndicatorView.setLayoutParams(new FrameLayout.LayoutParams(currentTimeIndicatorWidth, flayout_leftMenu.getLayoutParams().height));
                flayout_content.addView(currentTimeIndicatorView);
                updateCurrentIndicator();
            }
            currentTimeIndicatorView.setVisibility(View.VISIBLE);
            // Restarts the timer with the timerInterval period.
            createTimerCurrentIndicator();
        } else {
            currentTimeIndicatorView.setVisibility(View.INVISIBLE);
            // Hiding keeps the line in the layout and only stops its updates.
            currentIndicatorTimer.stop();
        }
    }
    // endregion

    // region Static Factory
    public static MultiChannelTimeFragment newInstance(MultiChannelTimeOption options) {
        // Options are wrapped with Parceler and stored in the arguments, so they come back in
        // onCreate when the fragment is recreated.
        MultiChannelTimeFragment fragment = new MultiChannelTimeFragment();
        Parcelable wrapped = Parcels.wrap(options);
        Bundle args = new Bundle();
        args.putParcelable(ARG_OPTIONS, wrapped);
        fragment.setArguments(args);

        return fragment;
    }
    // endregion

    private void setViewOptions(MultiChannelTimeOption options) {
        // Each option replaces its default only when it is non-null; unset options keep the field
        // initializers.
        if (options.getInputDateFormat() != null)
            this.inputDateFormat = options.getInputDateFormat();
        if (options.getHourWidth() != null)
            this.hourWidth = options.getHourWidth();
        if (options.getTimeMenuHeight() != null)
            this.timeMenuHeight = options.getTimeMenuHeight();
        if (options.getTimeMenuFont() != null) {
            // Loading a font needs the activity, which is attached by the time onCreate runs.
            this.timeMenuTypeFace = Globals.getFontTypeface(getActivity(), options.getTimeMenuFont());
        }
        if (options.getTimeMenuFontSize() != null)
            this.timeMenuFontSize = options.getTimeMenuFontSize();
        if (options.getTimeMenuTextColor() != null)
            this.timeMenuTextColor = options.getTimeMenuTextColor();
        if (options.getTimeMenuFormat() != null)
            this.timeMenuFormat = options.getTimeMenuFormat();
        if (options.getMenuItemWidth() != null)
            this.menuItemWidth = options.getMenuItemWidth();
        if (options.getMenuItemHeight() != null)
            this.menuItemHeight = options.getMenuItemHeight();
        if (options.getMenuItemXMargin() != null)
            this.menuItemXMargin = options.getMenuItemXMargin();
        if (options.getMenuItemYMargin() != null)
            this.menuItemYMargin = options.getMenuItemYMargin();
        if (options.getRowColorArray() != null)
            this.rowColorArray = options.getRowColorArray();
        if (options.getMenuHorizontalSeparatorWidth() != null)
            this.menuHorizontalSeparatorWidth = options.getMenuHorizontalSeparatorWidth();
        if (options.getMenuHorizontalSeparatorColor() != null)
            this.menuHorizontalSeparatorColor = options.getMenuHorizontalSeparatorColor();
        if (options.getContentTextFont() != null)
            this.contentTextTypeface = Globals.getFontTypeface(getActivity(), options.getContentTextFont());
        if (options.getContentTextFontSize() != null)
            this.contentTextFontSize = options.getContentTextFontSize();
        if (options.getContentTextColor() != null)
            this.contentTextColor = options.getContentTextColor();
        if (options.getContentEdgeMargin() != null)
            this.contentEdgeMargin = options.getContentEdgeMargin();
        if (options.getContentSeparatorEnable() != null)
            this.contentSeparatorEnable = options.getContentSeparatorEnable();
        if (options.getContentSeparatorWidth() != null)
            this.contentSeparatorWidth = options.getContentSeparatorWidth();
        if (options.getContentSeparatorColorArray() != null)
            this.contentSeparatorColorArray = options.getContentSeparatorColorArray();
        if (options.getCurrentTimeIndicatorWidth() != null)
            this.currentTimeIndicatorWidth = options.getCurrentTimeIndicatorWidth();
        if (options.getCurrentTimeIndicatorColor() != null)
            this.currentTimeIndicatorColor = options.getCurrentTimeIndicatorColor();
        if (options.getCurrentTimeIndicatorEnable() != null)
            this.currentTimeIndicatorEnable = options.getCurrentTimeIndicatorEnable();
    }

    private void setUpUI() {
        // Views are sized before listeners are attached, and the gesture detectors are created
        // from the same activity.
        setUpView();
        setUpListener();
    }

    private void setUpView() {
        // region time menu
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flayout_timeMenu.getLayoutParams();
        // Label positions include the left column and separator widths, so the strip must be this
        // much wider than the day for the last label to fit.
        params.width = menuWidth() + menuHorizontalSeparatorWidth + wholedayWidth();
        params.height = (int) ((double)timeMenuHeight * 1.5);
        flayout_timeMenu.setLayoutParams(params);
        setTimeLabel();
        // endregion

        // region left menu
        params = (FrameLayout.LayoutParams) flayout_leftMenu.getLayoutParams();
        params.width = menuWidth();
        // Starts as a single row; reloadMenuItem later sets the height to cover every row.
        params.height = menuHeight();
        flayout_leftMenu.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view_menuHorizontalSeparator.getLayoutParams();
        params2.width = menuHorizontalSeparatorWidth;

        view_menuHorizontalSeparator.setBackgroundColor(menuHorizontalSeparatorColor);
        // endregion

        // region content
        params = (FrameLayout.LayoutParams) flayout_content.getLayoutParams();
        // Only the width is fixed here; reloadMenuItem sets the height from the row count.
        params.width = wholedayWidth();
        flayout_content.setLayoutParams(params);
        // endregion

        // region currentTimeIndicator
        currentTimeIndicatorView = new View(getActivity());
        currentTimeIndicatorView.setBackgroundColor(currentTimeIndicatorColor);
        if (currentTimeIndicatorEnable)
            currentTimeIndicatorView.setVisibility(View.VISIBLE);
        else
            currentTimeIndicatorView.setVisibility(View.INVISIBLE);
        // endregion
    }

    // region TimeMenu
    private void setTimeLabel() {
        // The formatter uses the fragment's calendar, so the labels show times in its zone.
        SimpleDateFormat df = new SimpleDateFormat(timeMenuFormat);
        df.setCalendar(calendar);

        // start from midnight
        Calendar cal2 = (Calendar) calendar.clone();
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        // This paint only measures label widths, at the font size plus one, while the TextView
        // draws at the font size divided by 1.5 px (16 versus 10 at the default).
        Paint paint = new Paint();
        paint.setTypeface(timeMenuTypeFace);
        paint.setTextSize(timeMenuFontSize + 1);

        // 49 labels at half-hour steps, from 00:00 to the next midnight; label n is centered at
        // hourWidth / 2 * n, so label 3 (01:30) is centered 405 px into the day.
        for (int index = 0; index <= 48; index++) {
            // label
            String label = df.format(cal2.getTime());
            float textWidth = paint.measureText(label);

            float translateX = menuWidth() + menuHorizontalSeparatorWidth + (int) (hourWidth/2.0 * index - textWidth/2.0);
            // The last label is shifted left by another half of its width, so its right edge ends
            // at the end of the strip instead of running past it.
            if (index == 48) {
                translateX = (float) (translateX - textWidth/2.0);
            }

            TextView timeTxt = new TextView(getActivity());
            timeTxt.setTypeface(timeMenuTypeFace);
            timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (timeMenuFontSize/1.5));
            timeTxt.setGravity(Gravity.CENTER);
            timeTxt.setMaxLines(1);
            timeTxt.setText(label);
            timeTxt.setTextColor(timeMenuTextColor);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) Math.ceil(textWidth),
                    (int) ((double)timeMenuHeight * 1.5));
            params.setMargins((int)translateX, 0, 0, 0);
            timeTxt.setLayoutParams(params);

            flayout_timeMenu.addView(timeTxt);

            // Moves to the next half hour for the next label.
            cal2.add(Calendar.MINUTE, 30);
        }
    }
    // endregion

    private void setUpListener() {
        // gesture
        gestureContent = new GestureDetectorCompat(getActivity(), new ContentSimpleGestureListener());
        gestureLeftMenu = new GestureDetectorCompat(getActivity(), new LeftMenuSimpleGestureListener());

        // Registers the fragment for scroll callbacks from all four scroll views so that their
        // offsets can be mirrored.
        hscroll_content.setScrollViewListener(this);
        vscroll_content.setScrollViewListener(this);

        hscroll_timeMenu.setScrollViewListener(this);
        vscroll_leftMenu.setScrollViewListener(this);

        // note: pass it to two way scrollview
        vscroll_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Drags the content in both directions at once, scrolling each view by the finger's
        // movement since the last event.
        hscroll_content.setOnTouchListener(new View.OnTouchListener() {
            private float mx, my, curX, curY;
            private boolean started = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A confirmed single tap is consumed here, and the dragging code is skipped.
                if (gestureContent.onTouchEvent(event))
                {
                    int scrollX = hscroll_content.getScrollX();
                    int scrollY = vscroll_content.getScrollY();
                    Log.d("MultiChannelTime", "Calling gesture in onTouch.\n(X,Y) = (" + (event.getX() + scrollX) + "," + (event.getY() + scrollY) + ")");
                    return true;
                }
                curX = event.getX();
                curY = event.getY();
                // The deltas are the previous position minus the current one, so moving the finger
                // left gives a positive dx and scrolls the content right.
                int dx = (int) (mx - curX);
                int dy = (int) (my - curY);
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mx = curX;
                        my = curY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // On first swipe, this is skipped.
                        if (started) {
                            vscroll_content.scrollBy(0, dy);
                            hscroll_content.scrollBy(dx, 0);
                        }
                        else {
                            // On first swipe, we don't want a sudden jump of the
                            // scrolled view.
                            started = true;
                        }
                        mx = curX;
                        my = curY;
                        break;
                    // On release the last delta is applied and the drag state is reset for the
                    // next touch.
                    case MotionEvent.ACTION_UP:
                        vscroll_content.scrollBy(0, dy);
                        hscroll_content.scrollBy(dx, 0);
                        started = false;
                        break;
                }
                // Returning false lets the scroll view handle the event as well.
                return false;
            }
        });

        // The left column only handles taps here; its scrolling is left to the scroll view itself.
        vscroll_leftMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureLeftMenu.onTouchEvent(event))
                {
                    int scrollX = vscroll_leftMenu.getScrollX();
                    int scrollY = vscroll_leftMenu.getScrollY();
                    Log.d("MultiChannelTime", "Calling gesture in onTouch.\n(X,Y) = (" + (event.getX() + scrollX) + "," + (event.getY() + scrollY) + ")");
                    return true;
                }
                return false;
            }
        });
    }

    // region UIGesture

    private class ContentSimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
           // Without a delegate the tap is still consumed, so nothing else reacts to it.
           if (delegate == null) {
               return true;
           }
            int scrollX = hscroll_content.getScrollX();
            int scrollY = vscroll_content.getScrollY();
            // convert visible touch to full x center for detecting region
            float centerX = e.getX() + scrollX;
            float centerY = e.getY() + scrollY;

            int row = (int) (centerY / menuHeight());

            // Rows not yet filled by reloadContentAtIndex, or cleared by clearAllContent, have no
            // entry.
            if (contentItemsPositionArray.containsKey(row)) {
                List<ItemPosition> positions = contentItemsPositionArray.get(row);
                for (ItemPosition pos :
                        positions) {
                    // The bounds are strict, so a tap exactly on a slot edge matches nothing;
                    // overlapping ranges report every item they contain.
                    if (centerX > pos.minX && centerX < pos.maxX) {
                        delegate.tapChannelItemAtRow(row, pos.itemIndex);
                    }
                }
            } else  {
                Log.d("MultiChannelTime", "No contentItems at row: " + row);
            }

            return true;
        }
    }

    private class LeftMenuSimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (delegate == null) {
                return true;
            }
            int scrollY = vscroll_leftMenu.getScrollY();
            float centerY = e.getY() + scrollY;

            // Same row arithmetic as the content, using only the left column's vertical scroll.
            int row = (int) (centerY / menuHeight());
            if (row < numberOfMenuItem) {
                delegate.tapMenuAtChannelIndex(row);
            } else {
                Log.d(TAG, "tap over number of menu item");
            }
            return true;
        }
    }
    // endregion

    // region ReloadContent
    public void reloadMenuItem() {
        // Clears first, so with no data source the grid is still emptied.
        clearOldData();

        if (dataSource == null) {
            return;
        }

        numberOfMenuItem = dataSource.numberOfChannel();
        int menuWidth = menuWidth();
        int menuHeight = menuHeight();
        int contentWidth = wholedayWidth();
        int rowColor = 0;

        for (int index = 0; index < numberOfMenuItem; index++) {
            // left menu setup
            // bg
            View bg = new View(getActivity());
            FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(menuWidth, menuHeight);
            // Rows are stacked by top margin rather than by a linear layout: row i starts at
            // menuHeight * i.
            bgLayoutParams.setMargins(0, menuHeight * index, 0, 0);
            // rowColor
            if (rowColorArray != null) {
                // With two colors in the list, rows alternate between them; the same color is
                // reused for the content row below.
                rowColor = rowColorArray.get(index % rowColorArray.size());
            } else {
                rowColor = defaultRowColor;
            }
            bg.setBackgroundColor(rowColor);
            bg.setLayoutParams(bgLayoutParams);
            flayout_leftMenu.addView(bg);

            // imageview
            ImageView imgView = new ImageView(getActivity());
            // The image spans the full menu width but only the item height, inset from the row top
            // by menuItemYMargin.
            FrameLayout.LayoutParams flParam = new FrameLayout.LayoutParams(menuWidth, menuItemHeight);
            flParam.setMargins(0, menuItemYMargin + menuHeight * index, 0, 0);
            imgView.setBackgroundColor(Color.TRANSPARENT);
            imgView.setLayoutParams(flParam);
            flayout_leftMenu.addView(imgView);
            // The data source gets the image view only after it has been added to the column.
            this.dataSource.menuImageViewForChannelIndex(index, imgView);

            // right content setup (make layout for assign items)
            FrameLayout itemInfoLayout = new FrameLayout(getActivity());
            // Each content row is a full day wide and a row tall, so items can be placed inside it
            // by their time offset alone.
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(contentWidth, menuHeight);
            layoutParam.setMargins(0, menuHeight * index, 0, 0);
            itemInfoLayout.setLayoutParams(layoutParam);
            itemInfoLayout.setBackgroundColor(rowColor);
            flayout_content.addView(itemInfoLayout);
            contentOfMenuViews.add(itemInfoLayout);
        }
        // resize left menu and content by child
        flayout_leftMenu.getLayoutParams().height = numberOfMenuItem * menuHeight;
        flayout_content.getLayoutParams().height = numberOfMenuItem * menuHeight;

        // The indicator was removed by clearOldData, so it is added back at the full grid height
        // and the timer restarts with timerInterval.
        if (currentTimeIndicatorEnable) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(currentTimeIndicatorWidth, flayout_leftMenu.getLayoutParams().height);
            currentTimeIndicatorView.setLayoutParams(params);
            flayout_content.addView(currentTimeIndicatorView);

            // update
            updateCurrentIndicator();
            createTimerCurrentIndicator();
        }
    }

    /**
     * Also removes the indicator line, since it is a child of flayout_content.
     */
    private void clearOldData() {
        flayout_leftMenu.removeAllViews();
        flayout_content.removeAllViews();

        numberOfMenuItem = 0;
        contentOfMenuViews.clear();
        contentItemsPositionArray.clear();
    }

    /**
     * Keeps the rows and their backgrounds and removes only the items and their ranges, so taps
     * find no items until rows are reloaded.
     */
    public void clearAllContent() {
        for (ViewGroup contentView :
                contentOfMenuViews) {
            contentView.removeAllViews();
        }
        contentItemsPositionArray.clear();
    }

    public void reloadContentAtIndex(int index, List<ChannelItemInfo> items) {
        // Out-of-range indexes are ignored, including every call made before reloadMenuItem has
        // built rows.
        if (index < 0 || index >= contentOfMenuViews.size()) return;

        FrameLayout itemInfoLayout = contentOfMenuViews.get(index);
        itemInfoLayout.removeAllViews();

        List<ItemPosition> positions = new ArrayList<>();
        // Items are parsed in the fragment's calendar and zone, the same one used for the offsets.
        SimpleDateFormat df = new SimpleDateFormat(inputDateFormat);
        df.setCalendar(calendar);
        // Scratch calendar reused by minuteDiffFromDate for every item.
        Calendar cal2 = (Calendar) calendar.clone();

        for (int dataIndex = 0; dataIndex < items.size(); dataIndex++) {
            ChannelItemInfo item = items.get(dataIndex);

            try {
                Date startDate = df.parse(item.itemStartDate);
                Date endDate = df.parse(item.itemStopDate);

                // Worked case: 04:30 to 07:30 gives x = 270 * 4.5 = 1215, 180 minutes, width 810,
                // and a tap range of 1215 to 2025; only the start's time of day counts, not its
                // date.
                int minutes = minuteDiffFromDate(startDate, endDate, cal2);
                int x = (int) calculateOffsetFromMidnightByDate(startDate);
                int width = (int) Math.ceil(minutes * hourWidth / 60.0f);
                // The tap range is recorded before the margins are subtracted, so it covers the
                // whole slot.
                positions.add(new ItemPosition(dataIndex, x, x + width));

                TextView channelTxt = new AdaptingLineTextView(getActivity());
                channelTxt.setTypeface(contentTextTypeface);
                channelTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextFontSize);
                channelTxt.setGravity(Gravity.CENTER);
                channelTxt.setText(item.itemName);
                channelTxt.setTextColor(contentTextColor);

                // The text is inset by contentMargin on each side: 810 - 12 = 798 wide, starting
                // at 1221; slots narrower than both margins clamp to 0.
                width -= contentMargin()*2;
                if (width < 0) width = 0;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                        menuHeight() - LayoutUtils.dpToPx(6));
                params.setMargins(x + contentMargin(), LayoutUtils.dpToPx(3), 0, 0);
                channelTxt.setLayoutParams(params);

                // regional (for accessibility)
                try {
                    String pattern;
                    if (Locale.getDefault().getLanguage().equals("th")) {
                        pattern = "EEEEที่ d MMMM เวลา HH:mm";
                    }  else {
                        pattern = "EEEE d MMMM เวลา HH:mm";
                    }
                    SimpleDateFormat regionalDf = new SimpleDateFormat(pattern, Locale.getDefault());
                    Date startDateTime = DateUtils.parseStdDateTime(item.itemStartDate);
                    channelTxt.setContentDescription(item.itemChannel + " " + item.itemName + " " + regionalDf.format(startDateTime));
                } catch (Exception ex) {
                    // do nothing if content description was failure
                }

                itemInfoLayout.addView(channelTxt);

                // Separators are drawn only for items whose text box has width: two strips of
                // ceil(width / 2), one at the slot's left edge and one ending at its right edge.
                if (contentSeparatorEnable && width > 0) {
                    double widthWithMargin = contentSeparatorWidth/2.0;
                    int marginWidth = (int) Math.ceil(widthWithMargin);

                    View vv = new View(getActivity());
                    FrameLayout.LayoutParams vvParams = new FrameLayout.LayoutParams(marginWidth, menuHeight());
                    vvParams.setMargins(x, 0, 0, 0);
                    vv.setLayoutParams(vvParams);

                    View vv2 = new View(getActivity());
                    FrameLayout.LayoutParams vv2Params = new FrameLayout.LayoutParams(marginWidth, menuHeight());
                    // Right strip start is the slot end minus the strip width; with defaults that
                    // is x + 798 + 12 - 2 = x + 808 in an 810 px slot.
                    vv2Params.setMargins(x + width + contentMargin()*2 - marginWidth, 0, 0, 0);
                    vv2.setLayoutParams(vv2Params);

                    // rowColor
                    int rowColor = defaultContentSeparatorColor;
                    // The separator color is picked by the same index as the row color; it stays
                    // the default when either list is null or the index is past the end of the
                    // separator list.
                    if (rowColorArray != null && contentSeparatorColorArray != null) {
                        int colorIndex = index % rowColorArray.size();
                        if (colorIndex < contentSeparatorColorArray.size())
                            rowColor = contentSeparatorColorArray.get(colorIndex);
                    }

                    vv.setBackgroundColor(rowColor);
                    vv2.setBackgroundColor(rowColor);

                    itemInfoLayout.addView(vv);
                    itemInfoLayout.addView(vv2);

                }

            } catch (Exception exception) {
                // A failed item is skipped alone; since dataIndex still counts it, later items
                // keep indexes that match the list passed in.
                Log.e(TAG, exception.getMessage());
            }
        }

        // Replaces any ranges recorded earlier for this row.
        contentItemsPositionArray.put(index, positions);
    }

    // endregion

    // region View Indicator
    private void createTimerCurrentIndicator() {
        // Stopping first keeps two schedules from running at once when this is called repeatedly.
        currentIndicatorTimer.stop();
        // auto update every interval
        currentIndicatorTimer.start(timerInterval*1000);
    }

    private void updateCurrentIndicator() {
        // The translation centers the line on the current offset; at 13:00 that is 3510 - 3.5 px
        // at the defaults.
        float x = calculateOffsetFromMidnightByDate(new Date());

        currentTimeIndicatorView.animate()
                .setDuration(500)
                .translationX((float) (x - currentTimeIndicatorWidth/2.0))
                .translationY(0)
                .start();
    }

    public void scrollContentToCurrentTime() {
        // Centers the current time in the visible content width (screen width minus the left
        // column and separator), clamped at 0 near midnight.
        float x = calculateOffsetFromMidnightByDate(new Date());
        int width = LayoutUtils.getScreenWidthPixel(getActivity()) - menuWidth() - menuHorizontalSeparatorWidth;

        double posX = Math.max(x - (double)width/2.0 - (double)currentTimeIndicatorWidth/2.0, 0.0);
        hscroll_content.smoothScrollTo((int) posX, hscroll_content.getScrollY());
    }

    // endregion

    // region Calculate X offset from midnight
    private float calculateOffsetFromMidnightByDate(Date date) {
        // Uses only the hour and minute in the fragment's zone; seconds are dropped, so 13:45:50
        // gives 825 * 270 / 60 = 3712.5.
        Calendar cal2 = (Calendar) calendar.clone();
        cal2.setTime(date);
        int hours = cal2.get(Calendar.HOUR_OF_DAY);
        int minutes = cal2.get(Calendar.MINUTE);
        return (hours*60 + minutes)*hourWidth/60.0f;
    }

    private int minuteDiffFromDate(Date startDate, Date endDate, Calendar calendar) {
        // Whole minutes between the dates, truncated, then capped at 1440 so no item is drawn
        // wider than a day; the passed calendar is left set to the start date.
        long startEndDiff = endDate.getTime() - startDate.getTime();
        long minuteInMillis = 60 * 1000;
        long minutes = startEndDiff/minuteInMillis;

        // test get hour minute from calendar
        calendar.setTime(startDate);
        int currentStartHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentStartMinute = calendar.get(Calendar.MINUTE);

        return Math.min((int) minutes, 24*60);
    }
    // endregion


    public void test() {
        SimpleDateFormat df = new SimpleDateFormat(inputDateFormat);
        df.setCalendar(calendar);

        try {
            Date startDate = df.parse("2016-11-21 04:30:00");
            Date endDate = df.parse("2016-11-21 07:30:00");
            minuteDiffFromDate(startDate, endDate, (Calendar) calendar.clone());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // region Delegate Implementation
    public void setDataSource(MultiChannelTimeDataSource dataSource) {
        // Needs to be set before reloadMenuItem, which reads the row count and images from it.
        this.dataSource = dataSource;
    }

    public void setDelegate(MultiChannelTimeDelegate delegate) {
        this.delegate = delegate;
    }
    // endregion

    // region Delegate Interface
    @Override
    public void onScrollChanged(HorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (interceptHScroll) {
            interceptHScroll = false;
            if (scrollView == hscroll_content) {
                hscroll_timeMenu.onOverScrolled(x, y, true, true);
            } else if (scrollView == hscroll_timeMenu) {
                hscroll_content.onOverScrolled(x, y, true, true);
            }
            interceptHScroll = true;
        }

        if (scrollView == hscroll_content) {
            hscroll_timeMenu.scrollTo(x, y);
        } else if (scrollView == hscroll_timeMenu) {
            hscroll_content.scrollTo(x, y);
        }
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (interceptVScroll) {
            interceptVScroll = false;
            if (scrollView == vscroll_content) {
                vscroll_leftMenu.onOverScrolled(x, y, true, true);
            } else if (scrollView == vscroll_leftMenu) {
                vscroll_content.onOverScrolled(x, y, true, true);
            }
            interceptVScroll = true;
        }

        if (scrollView == vscroll_content) {
            vscroll_leftMenu.scrollTo(x, y);
        } else if (scrollView == vscroll_leftMenu) {
            vscroll_content.scrollTo(x, y);
        }
    }

    private static boolean interceptVScroll;
    private static boolean interceptHScroll;
    // endregion

    // region private class
    class ItemPosition {
        int itemIndex, minX, maxX;

        public ItemPosition(int itemIndex, int minX, int maxX) {
            this.itemIndex = itemIndex;
            this.minX = minX;
            this.maxX = maxX;
        }
    }
    // endregion

    /**
     * MultiChannelTimeDataSource
     *
     */
    public interface MultiChannelTimeDataSource {
        int numberOfChannel();
        /**
         * Called once for each row, after that row's image view has been added to the left column.
         */
        void menuImageViewForChannelIndex(int mIndex, ImageView imageView);
    }

    public interface MultiChannelTimeDelegate {
        void tapMenuAtChannelIndex(int mIndex);
        /**
         * row is the channel index; itemIndex is the item's position in the list given to
         * reloadContentAtIndex for that row.
         */
        void tapChannelItemAtRow(int row, int itemIndex);
    }
}
