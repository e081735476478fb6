package net.evvotec.app.dltvelearning;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.evvotec.app.dltvelearning.adapter.ContentTabPagerAdapter;

/** What the feed tests do on the screen: tab taps, list scrolls, the pull gesture, and a look at the stub server. */
public final class FeedScreens {
    private FeedScreens() {
    }

    /**
     * A new process starts with FeedTopicFragment's static pool of card views empty; in one test
     * sandbox it still holds cards of earlier tests' activities (the pool is shared when the
     * memory class is 64 or less, as under Robolectric), whose ads cards keep their old fragment.
     */
    public static void freshFeedViewPool() {
        try {
            java.lang.reflect.Field pool = FeedTopicFragment.class.getDeclaredField("mFeedRecycledViewPool");
            pool.setAccessible(true);
            ((RecyclerView.RecycledViewPool) pool.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the tab at index of the tab bar under root (id tab_layout). */
    public static void tapTab(View root, int index) {
        TabLayout tabs = root.findViewById(R.id.tab_layout);
        tabs.getTabAt(index).view.performClick();
        AppDriver.idle(300);
    }

    /** The fragment of a ViewPager page (the app's pagers hold a ContentTabPagerAdapter). */
    public static Fragment page(ViewPager pager, int index) {
        PagerAdapter a = pager.getAdapter();
        return ((ContentTabPagerAdapter) a).getItem(index);
    }

    public static RecyclerView list(Fragment feed) {
        return feed.getView().findViewById(R.id.recycler_view_topic);
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The item view at adapter position, scrolled into the window and laid out. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppDriver.idle(100);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        if (h == null) {
            throw new IllegalStateException("no view for position " + position);
        }
        return h.itemView;
    }

    /** Scrolls the list down step by step, as a finger does, until the condition holds (at most 40 steps). */
    public static boolean scrollDownUntil(RecyclerView list, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            list.scrollBy(0, 300);
            AppDriver.idle(100);
        }
        return AppDriver.await(condition);
    }

    /** A finger's pull down the list from its top (what SwipeRefreshLayout reads as "refresh"). */
    public static void pullDown(ViewGroup swipe) {
        long t = SystemClock.uptimeMillis();
        float x = 100;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 610, 0));
        AppDriver.idle(500);
        // On a device the spinner's move animation ends in a draw pass (View.onAnimationEnd), which
        // tells the listener; Robolectric steps the animation without it, so end it as the draw would.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                try {
                    java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(child);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        AppDriver.idle(500);
    }

    /** POSTs a web app API call to the stub server, as another device of the user would. */
    public static JsonObject webapp(String method, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.PORT + "/webapp/" + method)
                    .openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
