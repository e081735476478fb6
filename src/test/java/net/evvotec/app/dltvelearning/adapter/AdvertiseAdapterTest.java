package net.evvotec.app.dltvelearning.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.evvotec.app.dltvelearning.AppDriver;
import net.evvotec.app.dltvelearning.FeedScreens;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.WebViewActivity;
import net.evvotec.app.dltvelearning.webapi.datamodel.Advertise;
import net.evvotec.lib.media.MediaPlayerCommonFragment;

/** An ads card of the home feed loads its ads, plays a video ad, reports a tap and opens the ad's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdvertiseAdapterTest {

    /** The number of ad taps the stub server has stored (each probe adds one). */
    private static int storedClicks() {
        return FeedScreens.webapp("setAdsClick", "{\"app_name\":\"probe\",\"app_screen\":\"probe\",\"id_advertise\":0}")
                .get("data").getAsInt();
    }

    @Test
    public void homeAdsCard_showsImageAndVideoAds_playsVideo_reportsTapAndOpensTarget() {
        AppDriver app = new AppDriver();
        FeedScreens.freshFeedViewPool();
        Activity home = app.launch();
        FeedScreens.tapTab(home.getWindow().getDecorView(), 0);
        ViewPager pager = home.findViewById(R.id.view_pager);
        Fragment feed = FeedScreens.page(pager, 0);
        RecyclerView list = FeedScreens.list(feed);
        assertTrue(AppDriver.await(() -> FeedScreens.count(list) >= 5));

        // the 5th post of the feed is an ads card: its strip holds the ads the server has for the home screen
        View card = FeedScreens.item(list, 4);
        RecyclerView strip = card.findViewById(R.id.recycler_view_advertise);
        assertTrue("ads loaded", AppDriver.await(() -> FeedScreens.count(strip) == 3));
        AdvertiseAdapter ads = (AdvertiseAdapter) strip.getAdapter();
        assertEquals("image", ads.getData().get(0).getCardType());
        assertEquals("video", ads.getData().get(1).getCardType());
        AppDriver.idle(300);
        View imageAd = strip.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, imageAd.findViewById(R.id.advertise_image).getVisibility());
        assertEquals(View.GONE, imageAd.findViewById(R.id.advertise_video_container).getVisibility());
        strip.scrollToPosition(1);
        AppDriver.idle(200);
        View videoAd = strip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, videoAd.findViewById(R.id.advertise_video_container).getVisibility());

        // tapping the video ad's play icon plays it in the card through MediaPlayerCommonFragment
        int before = storedClicks();
        videoAd.findViewById(R.id.icon_play).performClick();
        assertTrue("ad video player in the card", AppDriver.await(() -> feed.getChildFragmentManager()
                .findFragmentByTag("adsVideoFragment") instanceof MediaPlayerCommonFragment));
        View playerView = feed.getChildFragmentManager().findFragmentByTag("adsVideoFragment").getView();
        while (playerView != null && playerView != videoAd) {
            playerView = playerView.getParent() instanceof View ? (View) playerView.getParent() : null;
        }
        assertEquals("the player sits in the video ad's frame", videoAd, playerView);

        // tapping the image ad reports the tap and opens its target page in the web view
        strip.scrollToPosition(0);
        AppDriver.idle(200);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.advertise_image).performClick();
        AppDriver.idle(500);
        assertEquals("both taps stored by the server", before + 3, storedClicks());
        Activity web = app.follow();
        assertTrue(web instanceof WebViewActivity);
        Advertise tapped = ads.getData().get(0);
        assertEquals("EXTRA_DISPLAY_TYPE_ADS_BANNER", web.getIntent().getStringExtra("displayType"));
        WebView page = web.findViewById(R.id.webView);
        assertEquals(tapped.getTargetUrl(), shadowOf(page).getLastLoadedUrl());
    }
}
