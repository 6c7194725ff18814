/*
 * Checks AdManager's fallback paths under Robolectric: held actions, native feed rows and banners
 * when ad requests fail. AdManager is a singleton, and its settings live in prefs that outlive a
 * test. The @After method therefore puts back the ready flag, the interstitial counter of 3, the
 * fallback-on-fail flag and the network choice.
 */
package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltenor.lateststatusvideo.activities.VideoListActivity;
import com.jaltenor.lateststatusvideo.util.AdManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

public class AdsTest extends AppTestBase {
    @After
    public void restore() {
        AdManager.ready = false;
        prefs().setInterstitialCounter(3);
        prefs().setAdOnFail(true);
        prefs().setFbAds(false);
    }

    @Test
    public void aHeldActionRunsOnceWhetherAnAdIsDueOrNot() {
        // ready is set and the counter is lowered to 2 before loading, so that an interstitial can
        // be counted as due during this test.
        AdManager.ready = true;
        prefs().setInterstitialCounter(2);
        AdManager.getInstance().loadAds();
        // The condition holds at once, so this only idles the main looper once, letting loadAds
        // post its requests.
        waitFor("ad requests", () -> true);
        AtomicInteger runs = new AtomicInteger();
        AdManager.getInstance().showAd(true, false, runs::incrementAndGet);
        // Each show call must run its action exactly once, whether or not an ad was shown. The
        // first two run synchronously, so the count can be checked straight away.
        assertEquals(1, runs.get());
        AdManager.getInstance().showInterstitial(true, false, runs::incrementAndGet);
        assertEquals(2, runs.get());
        AdManager.getInstance().showAdThen(false, true, runs::incrementAndGet);
        AdManager.getInstance().showInterstitial(runs::incrementAndGet);
        AdManager.getInstance().showExitAd(runs::incrementAndGet);
        // The last three actions may run later, so the looper is run until all five increments
        // have happened.
        waitFor("exit ad", () -> runs.get() == 5);
    }

    @Test
    public void nativeRowsEndEmptyWhenBothNetworksFail() {
        // Runs once with the fallback network on and once with it off. The row must end empty in
        // both cases.
        for (boolean fallBack : new boolean[]{true, false}) {
            prefs().setAdOnFail(fallBack);
            LinearLayout feedRow = new LinearLayout(RuntimeEnvironment.getApplication());
            feedRow.setTag(9);
            AdManager.getInstance().showNativeAd(feedRow);
            // A card is added to the row at once with its placeholder showing, and it is removed
            // only after every ad request has failed.
            assertEquals(1, feedRow.getChildCount());
            assertEquals(View.VISIBLE, feedRow.findViewById(R.id.native_ad_placeholder).getVisibility());
            waitFor("cleared row", () -> feedRow.getChildCount() == 0);
        }
    }

    @Test
    public void theBannerPlaceholderHidesWhenBothBannersFail() {
        // The fallback is switched on, and each network is then tried first in turn. In both
        // orders the placeholder hides and the banner container stays empty.
        prefs().setFbOnFail(true);
        for (boolean fbAds : new boolean[]{false, true}) {
            prefs().setFbAds(fbAds);
            Intent intent = new Intent().putExtra("hint", "Love").putExtra("event", "1").putExtra("from", "category");
            VideoListActivity activity = start(VideoListActivity.class, intent);
            // The placeholder is a private field of the activity, so it is read by reflection.
            View placeholder = (View) field(activity, "bannerPlaceholderView");
            waitFor("placeholder hidden", () -> placeholder.getVisibility() == View.GONE);
            assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        }
    }
}
