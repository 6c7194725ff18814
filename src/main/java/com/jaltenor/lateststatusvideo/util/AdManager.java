package com.jaltenor.lateststatusvideo.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.interfaces.AdsCloseListener;
import com.jaltenor.lateststatusvideo.models.ListItem;

/**
 * The app's ads: the interstitial that may stand before an action, the exit ad and the native rows
 * of the feeds. A held action always runs exactly once: when its interstitial closes, or at once
 * when no ad is due or none is loaded.
 */
public class AdManager {
    /**
     * Set by the splash once the config checks pass; until then no interstitial is shown.
     */
    public static boolean ready;
    private static AdManager instance;

    final Context context;
    final PrefsManager prefsManager;
    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    private AdsCloseListener heldAction;
    private int actionCount;

    private AdManager(Context context) {
        this.context = context;
        this.prefsManager = PrefsManager.getInstance();
    }

    public static void init(Context context) {
        // Holds the application context, so the manager can outlive any activity.
        instance = new AdManager(context.getApplicationContext());
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Preloads the interstitial from the network the config puts first.
     */
    public void loadAds() {
        // While not ready nothing loads, so showAd then runs every action at once.
        if (!ready) return;
        if (prefsManager.isFbAds()) loadFacebookInterstitial(false);
        else loadAdMobInterstitial(false);
    }

    /**
     * AdMob as a fallback after Facebook failed uses the "aof" unit when the config asks for it.
     */
    private void loadAdMobInterstitial(boolean fallback) {
        adMobInterstitial = new InterstitialAd(context);
        adMobInterstitial.setAdUnitId(fallback && prefsManager.isAof() ? prefsManager.getAdMobAofInterstitial() : prefsManager.getAdMobInterstitial());
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.log("Interstitial Failed - " + errorCode);
                // Only a first attempt falls back. A failed fallback starts nothing more, so the
                // two networks never retry each other endlessly.
                if (!fallback && prefsManager.isFbOnFail()) loadFacebookInterstitial(true);
            }

            @Override
            public void onAdClosed() {
                runHeldAction();
            }
        });
        adMobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    private void loadFacebookInterstitial(boolean fallback) {
        fbInterstitial = new com.facebook.ads.InterstitialAd(context, prefsManager.getFbInterstitial());
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                runHeldAction();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log("Interstitial Failed - " + adError.getErrorMessage());
                if (!fallback && prefsManager.isAdOnFail()) loadAdMobInterstitial(true);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                AnalyticsLogger.logAdClick(1);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fbInterstitial.loadAd();
    }

    private void runHeldAction() {
        AdsCloseListener action = heldAction;
        // Cleared before the action runs, so an action that calls showAd can hold a new one.
        heldAction = null;
        // Reloads before the action so the next interstitial is already loading.
        loadAds();
        if (action != null) action.onAdClosed();
    }

    /**
     * counted: the action counts toward the interstitial counter, and every Nth counted action
     * has an ad due. force: an ad is due now, whatever the counter says. Neither: no ad.
     */
    public void showAd(boolean counted, boolean force, AdsCloseListener action) {
        boolean due = force;
        // The counter advances even when force is set. With a counter of 3, calls 1 and 2 show no
        // ad, call 3 is due and the count restarts; a counter of 1 or less makes every counted
        // call due.
        if (counted && ++actionCount >= prefsManager.getInterstitialCounter()) {
            actionCount = 0;
            due = true;
        }
        // AdMob wins when both are loaded. A due ad that is not loaded is skipped, and the counter
        // has already restarted.
        if (ready && due && adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            heldAction = action;
            adMobInterstitial.show();
        } else if (ready && due && fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            heldAction = action;
            fbInterstitial.show();
        } else {
            // Runs at once, in the caller, before showAd returns.
            action.onAdClosed();
        }
    }

    public void showAdThen(boolean counted, boolean force, AdsCloseListener action) {
        showAd(counted, force, action);
    }

    public void showInterstitial(boolean counted, boolean force, AdsCloseListener action) {
        showAd(counted, force, action);
    }

    /**
     * Shows a loaded interstitial now, whatever the counter says.
     */
    public void showInterstitial(AdsCloseListener action) {
        showAd(false, true, action);
    }

    /**
     * The exit ad: the AdMob "back" unit, loaded and shown on the spot.
     */
    public void showExitAd(AdsCloseListener action) {
        // A new ad for each exit, and it ignores ready. The action runs once, on a load failure or
        // when the ad closes.
        InterstitialAd exitAd = new InterstitialAd(context);
        exitAd.setAdUnitId(prefsManager.getAdmobBack());
        exitAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                exitAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                action.onAdClosed();
            }

            @Override
            public void onAdClosed() {
                action.onAdClosed();
            }
        });
        exitAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Fills a native ad row: its card shows a placeholder while AdMob is asked; when AdMob fails,
     * AdLoadTask falls back to Facebook. A container tagged 9 is the small feed slot, without media.
     */
    public void showNativeAd(LinearLayout container) {
        // A null tag or a tag of another type counts as a feed row and shows media.
        boolean showMedia = !Integer.valueOf(ListItem.TYPE_NATIVE_SMALL_FEED_ADS).equals(container.getTag());
        clearContainer(container);
        View card = LayoutInflater.from(container.getContext()).inflate(R.layout.native_ad_card, container, false);
        AdViewHolder holder = new AdViewHolder(card);
        // Hidden until AdLoadTask fills it; meanwhile the placeholder shows.
        holder.adLayout.setVisibility(View.GONE);
        container.addView(card);
        AdLoadTask task = new AdLoadTask(this, showMedia, container, holder.card, holder.mediaView, holder.adLayout,
                holder.adOptionsContainer, holder.advertiserText, holder.bodyText, holder.socialText, holder.ctaButton,
                holder.sponsoredText, holder.iconView, holder.placeholderText);
        // Feed rows use the native feed unit, and small slots use the inside unit.
        new AdLoader.Builder(context, showMedia ? prefsManager.getAdMobNativeFeed() : prefsManager.getAdMobNativeInside())
                .withAdListener(task).build().loadAd(new AdRequest.Builder().build());
    }

    public void releaseNativeAd(LinearLayout container) {
        clearContainer(container);
    }

    public void clearContainer(LinearLayout container) {
        container.removeAllViews();
    }
}
