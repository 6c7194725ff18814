/*
 * Sends Firebase Analytics events for ad clicks, language subscriptions, explored languages, video
 * views and category views. init must run first, because every log method calls logEvent on the
 * static instance that init sets. The click total and the explored-language list are kept through
 * PrefsManager, so they build up from one call to the next instead of starting over.
 */
package com.jaltenor.lateststatusvideo.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    private static FirebaseAnalytics firebaseAnalytics;
    public static String exploredLanguagesList;

    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Adds clicks to the stored total, saves it, then reports the new running total as a string;
     * for example, a stored 4 plus 1 is saved and logged as "5".
     */
    public static void logAdClick(int clicks) {
        int total = PrefsManager.getInstance().getClicks();
        total += clicks;
        Bundle params = new Bundle();
        params.putString("clicks", String.valueOf(total));
        PrefsManager.getInstance().setClicks(total);
        firebaseAnalytics.logEvent("AD_CLICKED", params);
    }

    public static void logSubscribedLang(String lang) {
        Bundle params = new Bundle();
        params.putString("langs", lang);
        firebaseAnalytics.logEvent("SUBSCRIBED_LANG", params);
    }

    public static void logExploredLang(String langCode, String langName) {
        exploredLanguagesList = PrefsManager.getInstance().getLookedLangs();
        // The list is a single string and contains is a substring test, so a code is appended with
        // a leading underscore only when its text is not already present; for example, a stored
        // "_en" and code "hi" give "_en_hi".
        if (!exploredLanguagesList.contains(langCode)) {
            exploredLanguagesList += "_" + langCode;
            PrefsManager.getInstance().setLookedLangs(exploredLanguagesList);
        }
        Bundle bundle = new Bundle();
        bundle.putString("langs", exploredLanguagesList);
        firebaseAnalytics.logEvent("EXPLORED_LANG", bundle);
    }

    public static void logVideoView(String langCode, String title, String categoryName, String type) {
        Bundle bundle = new Bundle();
        // langCode is sent under the "id" key and type under "lang".
        bundle.putString("id", langCode);
        bundle.putString("name", title);
        bundle.putString("category", categoryName);
        bundle.putString("lang", type);
        firebaseAnalytics.logEvent("VIDEO_VIEW", bundle);
    }

    public static void logCategoryView(String id, String langName, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("language", langName);
        bundle.putString("name", categoryName);
        Log.e("TAG", "categoryViewEvent: " + categoryName);
        firebaseAnalytics.logEvent("CATEGORY_VIEW", bundle);

    }
}
