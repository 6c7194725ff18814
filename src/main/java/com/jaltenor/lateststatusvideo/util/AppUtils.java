/*
 * Collects stateless Android helpers that the rest of the app calls with a Context, View or
 * Activity. They cover opening store pages, other apps, pickers, mail and share sheets; converting
 * dp to pixels and shortening large counts; finding and listing saved media files; and choosing a
 * banner size. Sharing goes through FileProvider content URIs, and the per-target helpers check
 * that their package is installed before handing off to shareFile, showing a snackbar otherwise.
 * Banner sizing reads the PrefsManager singleton, so PrefsManager.init must already have run
 * before getBannerHeight or getBannerAdSize is called.
 */
package com.jaltenor.lateststatusvideo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.ads.AdSize;
import com.google.android.material.snackbar.Snackbar;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.models.SavedStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class AppUtils {
    /**
     * Mutable process-wide value starting at 500; it is not final, so any class can reassign it
     * for every later reader.
     */
    public static long delayMillis = 500;
    /**
     * Mutable process-wide value starting at 1, shared the same way as delayMillis.
     */
    public static int languageId = 1;

    /**
     * @param packageName package name of the app to open in the store
     */
    public static void openPlayStore(Context context, String packageName) {
        // Tries the store app's market: scheme first; if no app handles it,
        // ActivityNotFoundException sends control to the web URL opened through a chooser.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(intent, "Open With");
            // The chooser is a separate intent, so it needs its own NEW_TASK flag as well.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    public static void showSnackbar(View view, String message) {
        // A null view is skipped silently because Snackbar.make needs a view to attach to.
        if (view != null)
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Maps the type key to a fixed package and display name, then opens url inside that package.
     * An unrecognised type keeps the empty package and the generic name "App". The result reports
     * only whether the package is installed: it is true even when startActivity throws and the
     * exception is just logged.
     */
    public static boolean openSocialApp(Context context, String url, View v, String type) {
        String message = "App";
        String link = "";

        switch (type) {
            case "youtube":
                link = "com.google.android.youtube";
                message = "Youtube";
                break;
            case "insta":
                link = "com.instagram.android";
                message = "Instagram";
                break;
            case "snap":
                link = "com.snapchat.android";
                message = "Snapchat";
                break;

        }

        if (isPackageInstalled(context, link)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // Restricting the intent to one package means no chooser appears and no other app
                // can take the URL.
                intent.setPackage(link);

                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        } else {
            showSnackbar(v, message + " not installed");
            return false;
        }
    }

    /**
     * Asks the media scanner to index one file so it shows up in the media store; the URI is built
     * from the raw path without checking that the file exists.
     */
    public static void scanMediaFile(Context context, String path) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileUri = Uri.fromFile(new File(path));
        scanFileIntent.setData(fileUri);
        context.sendBroadcast(scanFileIntent);
    }

    public static int dpToPx(float dp, Context context) {
        // Scales by densityDpi / 160 and truncates toward zero: at 480 dpi, 16.5 dp gives 16.5 × 3
        // = 49.5, returned as 49.
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * Format Number to 1K, 45.9K , 998K , 12.98M .
     *
     * @param count the number to format
     * @return Formatted String
     */
    public static String formatCount(final long count) {
        // Values below 10000, negatives included, come back unformatted, e.g. 9999 gives "9999".
        if (count < 10000) return "" + count;

        final NavigableMap<Long, String> suffixes = getSuffixMap();

        // floorEntry picks the largest threshold not above count, so 1_234_567 uses 1_000_000 with
        // "M".
        final Map.Entry<Long, String> e = suffixes.floorEntry(count);
        final Long divideBy = e.getKey();
        final String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one extra digit: 1_234_567 / 100_000 = 12.
        long truncated = count / (divideBy / 10);
        // A decimal is shown only when fewer than three digits remain and the last is not zero: 12
        // gives "1.2M" and 20 gives "2M", while 45_900 gives 459, printed as "45K", and 10_000_000
        // gives 100, printed as "10M".
        final boolean hasDecimal = (truncated < 100) && ((double) truncated / 10 != truncated / 10);
        return hasDecimal ? (double) truncated / 10 + suffix : (truncated / 10) + suffix;
    }

    public static void copyToClipboard(Context context, String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // The label is only the clip's description; message is the copied text.
        ClipData clip = ClipData.newPlainText("dictionary", message);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Copied to clipboard!", Toast.LENGTH_SHORT).show();
    }

    public static int dpToPxRounded(int dp, Context context) {
        // Unlike dpToPx, this scales by the horizontal physical dpi (xdpi) rather than densityDpi
        // and rounds instead of truncating, so the two can return different pixels for the same
        // dp.
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static AdSize getBannerAdSize(Context context) {
        // The 90-dp ad size is used only when the preference is on and getBannerHeight chose 90; a
        // chosen height of 32 still maps to the 50-dp size.
        return (PrefsManager.getInstance().isBannerSize() && getBannerHeight(context) == 90 ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
    }

    public static File getVideoFile(String name) {
        // Every dot is stripped from name before the extension is added, so "a.b.mp4" becomes
        // "abmp4.mp4" in the public Downloads directory.
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), (name.replace(".", "")) + ".mp4");
    }

    public static File getAppDirectory(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_name));
        // Returns null when the folder is missing and cannot be created, so callers must check for
        // null.
        if (!file.exists() && !file.mkdirs())
            return null;

        return file;
    }

    public static File getSaveDirectory(Context context) {
        // Returns exactly getAppDirectory's result, including its null case.
        return getAppDirectory(context);
    }

    public static ArrayList<SavedStatus> listSavedStatuses(File dir) {
        ArrayList<SavedStatus> saveds = new ArrayList<>();
        // listFiles returns null when dir is not a readable directory; that case yields an empty
        // list.
        File[] files = dir.listFiles();

        if (files != null) {
            for (File file : files) {
                // Suffix checks are case-sensitive: .jpg and .gif become "img", .mp4 becomes
                // "video", and every other file is skipped. The order follows listFiles, which is
                // not sorted.
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".gif")) {
                    saveds.add(new SavedStatus(file, "img"));
                } else if (file.getName().endsWith(".mp4")) {
                    saveds.add(new SavedStatus(file, "video"));
                }
            }
        }

        return saveds;
    }

    public static int getBannerHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Converts the screen height to dp, e.g. 1920 px at density 2.625 is about 731 dp.
        float heightDp = (displayMetrics.heightPixels / displayMetrics.density);

        // With the preference on, more than 720 dp gives 90 (the 731 dp example), more than 400
        // gives 50, otherwise 32; with it off the result is always 50.
        return (PrefsManager.getInstance().isBannerSize() ? (heightDp > 720 ? 90 : heightDp > 400 ? 50 : 32) : 50);
    }

    /**
     * Builds a fresh TreeMap on each call; the keys are powers of 1000 from a thousand to 10^18,
     * and their sorted order is what lets floorEntry in formatCount find the right one.
     */
    private static NavigableMap<Long, String> getSuffixMap() {
        final NavigableMap<Long, String> suffixes = new TreeMap<>();
        suffixes.put(1_000L, "K");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "B");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
        return suffixes;
    }

    public static int getVersionCode(Context context) {
        int v = 0;
        try {
            // On lookup failure the exception is only logged and 0 is returned.
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return v;
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            // Tests installation by lookup: NameNotFoundException means not installed. The
            // returned package info is not used.
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    public static boolean launchApp(Context context, String packagename) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packagename);
            // A null launch intent means the package is missing or has no launcher entry.
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);

        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void pickImage(Activity activity) {
        Intent photoPickerIntent;

        // Below KitKat a generic content request is used; later versions pick from the external
        // image store. Either way the result reaches onActivityResult with request code 1001.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
        } else {
            photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        activity.startActivityForResult(photoPickerIntent, 1001);
    }

    public static void openUrl(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags leaves NEW_TASK as the only flag, so a non-Activity context works; an unhandled
        // URL throws ActivityNotFoundException to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void pickVideo(Activity activity) {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen video reaches onActivityResult with request code 1002.
        activity.startActivityForResult(Intent.createChooser(intent, "Select Video"), 1002);
    }

    public static String saveBitmap(Bitmap bitmap, String filename) {
        String stored;
        File file = new File(filename);
        try {
            // PNG ignores the quality argument; the stream is closed on every path, and any
            // exception makes the method return null.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.flush();
            }

            // On success the caller gets back the path exactly as passed in, via File.toString.
            stored = file.toString();
        } catch (Exception e) {
            e.printStackTrace();

            stored = null;
        }

        return stored;
    }

    public static void sendReport(Activity activity, String title) {
        String body = activity.getString(R.string.app_name) + " Reports Info:";
        body += "\n Device: " + Build.DEVICE;
        body += "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
        body += "\n Model (and Product): " + android.os.Build.MODEL + " (" + Build.PRODUCT + ")";

        // SENDTO with a mailto URI limits the choices to mail apps; the body above lists device,
        // API level and model.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "feedback@developer.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title + " [" + activity.getPackageName() + "]");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(emailIntent, "Choose App"));

    }

    public static void shareApp(Activity activity) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The store link is built from this app's own package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "\nHey, I have found Awesome Application, It will let you share Daily new Video Status.\n\n" + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(sendIntent, "Choose one"));
    }

    public static void shareImage(Context context, String url, String packageName, String type) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type);
            // The authority must match a FileProvider declared as the application id plus
            // ".provider", and the file must lie under its configured paths. Otherwise
            // getUriForFile throws IllegalArgumentException, which the catch below does not
            // handle.
            Uri image = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
                    new File(url));
            Log.e("TAG", "shareImage: url"+url);
            Log.e("TAG", "shareImage: url"+ image);
            // Gives the receiving app read access to the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, image );
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Get more on : http://play.google.com/store/apps/details?id=" + context.getPackageName());
            // A non-null package sends straight to that app; null opens a chooser instead.
            if (packageName != null) {
                shareIntent.setPackage(packageName);
                context.startActivity(shareIntent);
            } else {
                context.startActivity(Intent.createChooser(shareIntent, "Share USing"));
            }
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public static void shareText(Context context, String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // NEW_TASK lets a non-Activity context start the chooser.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sharingIntent, "Share on"));

    }

    /**
     * Works like shareImage but with a different attached text and a localized chooser title.
     */
    @SuppressLint("WrongConstant")
    public static void shareFile(Context context, String url, String packageName, String type) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type);

            Uri image = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
                    new File(url));
            // setFlags leaves the read grant as the only flag, where shareImage adds it to the
            // existing flags.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareIntent.putExtra(Intent.EXTRA_STREAM, image);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Shared from :- http://share.example/app");
            if (packageName != null) {
                shareIntent.setPackage(packageName);
                context.startActivity(shareIntent);
            } else {
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_using)));
            }
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public static void shareToFacebook(Context context, String url, View v, String type) {
        // Each share-to helper checks its fixed package first, so shareFile, which targets that
        // package directly, runs only when the app is installed; otherwise a snackbar shows the
        // matching resource message.
        if (AppUtils.isPackageInstalled(context, "com.facebook.katana")) {
            AppUtils.shareFile(context, url, "com.facebook.katana", type);
        } else {
            AppUtils.showSnackbar(v, context.getString(R.string.facebook_not_installed));
        }
    }

    public static void shareToInstagram(Context context, String url, View v, String type) {
        if (AppUtils.isPackageInstalled(context, "com.instagram.android")) {
            AppUtils.shareFile(context, url, "com.instagram.android", type);
        } else {
            AppUtils.showSnackbar(v, context.getString(R.string.instagram_not_installed));
        }
    }

    public static void shareToWhatsapp(Context context, String url, View v, String type) {
        if (AppUtils.isPackageInstalled(context, "com.whatsapp")) {
            AppUtils.shareFile(context, url, "com.whatsapp", type);
        } else {
            AppUtils.showSnackbar(v, context.getString(R.string.whatsapp_not_installed));
        }
    }
}
