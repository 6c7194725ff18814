package com.jaltenor.lateststatusvideo;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.jaltenor.lateststatusvideo.adapters.VideoDatabase;
import com.jaltenor.lateststatusvideo.models.Config;
import com.jaltenor.lateststatusvideo.util.AdManager;
import com.jaltenor.lateststatusvideo.util.AnalyticsLogger;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.PrefsManager;
import com.jaltenor.lateststatusvideo.util.SecureConfig;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The application: creates the singletons in the order they depend on each other, and makes the
 * request token that SecureConfig sends with every call.
 */
public class AppController extends Application {
    public static String packageName;
    /**
     * -1854 means no token yet; SplashActivity sets the seed the server issued.
     */
    public static long seed = -1854;
    public static Config config;
    /**
     * The backend's addresses on this machine, used where ApiClient's own decrypt to "".
     */
    public static String apiBaseUrl, uploadBaseUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        packageName = getPackageName();
        // Read before the singletons below are set up, since ApiClient falls back to these
        // addresses.
        apiBaseUrl = getString(R.string.api_base_url);
        uploadBaseUrl = getString(R.string.upload_base_url);
        // Order matters: AdManager's constructor reads PrefsManager.getInstance(), so
        // PrefsManager.init must run first.
        FirebaseApp.initializeApp(this);
        SecureConfig.init(this);
        PrefsManager.init(this);
        VideoDatabase.init(this);
        ApiClient.init();
        AnalyticsLogger.init(this);
        AdManager.init(this);
    }

    /**
     * The bytes the app introduces itself with when it asks for a token: its package name.
     */
    public static byte[] message() {
        // packageName is null until onCreate runs; a call before then throws NullPointerException.
        return packageName.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads the 8-byte big-endian seed that starts at offset in a token.
     */
    public static long access(byte[] data, int offset) {
        // Throws IndexOutOfBoundsException when fewer than 8 bytes follow offset.
        return ByteBuffer.wrap(data, offset, 8).getLong();
    }

    /**
     * The per-request token: SHA-256 over the seed and the current 3-second window.
     */
    public static byte[] link(long seed) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // 16 bytes: the seed, then the window number. Seconds 999, 1000 and 1001 all give
            // window 333 and 1002 gives 334, so a token matches only within its window.
            digest.update(ByteBuffer.allocate(16).putLong(seed).putLong(SecureConfig.nowSeconds() / 3).array());
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
