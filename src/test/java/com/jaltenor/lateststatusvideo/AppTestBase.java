package com.jaltenor.lateststatusvideo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.lateststatusvideo.adapters.VideoDatabase;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.SecureConfig;
import com.jaltenor.lateststatusvideo.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in, started once on the port that the
 * app's setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test class in the same JVM.
     */
    protected static BackendServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started only once; later classes reuse the running server.
        if (server == null) {
            server = new BackendServer(8089);
            server.start();
        }
    }

    /** The splash's handshake: the token that every later request is signed with. */
    @Before
    public void handshake() throws Exception {
        // Blocking call on the test thread; an empty answer fails here with NullPointerException
        // before the test body runs.
        String token = ApiClient.getPrimaryApi().getToken(SecureConfig.toHex(AppController.message())).execute().body().getToken();
        AppController.seed = AppController.access(SecureConfig.parseHex(token), 1);
        SecureConfig.nextRefresh = 0;
    }

    /**
     * Storage laid out as on a device, with the public folders inside external storage, and the
     * file provider's roots read afresh for this test's folders.
     */
    @Before
    public void grantStorage() throws Exception {
        // External storage becomes the parent of the public Downloads folder, so the public
        // folders lie inside it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // FileProvider caches its path roots in a private static map; clearing it makes the roots
        // be read again for this test's folders.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                // Torn down in lifecycle order; exceptions are ignored so that one failing
                // activity does not keep the rest from closing.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Lets the main looper run until the condition holds, as the server's answers arrive. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 10 seconds with an AssertionError that names what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            // Advances the looper clock by 100ms so delayed posts run, then sleeps so background
            // threads can make progress.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle, so the work posted together with the answer that met the condition runs
        // too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Background tasks start a little late, as on a device, so that a listener set right after a
     * download starts is there when it ends.
     */
    protected static void delayBackgroundWork() {
        // Each task runs on its own new thread after 300ms.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            task.run();
        }).start());
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // it is closed after the test.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected Activity follow(Activity from) {
        // Throws if the activity started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started from " + from);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static Object field(Object owner, String name) {
        try {
            // Walks up the superclasses, so private fields of base classes are found; a field in a
            // subclass shadows one of the same name above it.
            for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        field.setAccessible(true);
                        return field.get(owner);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    /** Lays the list out on a phone-sized screen so that its rows are bound. */
    protected static void layout(View view) {
        // 4000px tall, so many rows are bound at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    protected static void saveLanguages(String... idAndName) {
        VideoDatabase.getInstance().clear();
        // Arguments come as id, name pairs; an odd count throws ArrayIndexOutOfBoundsException.
        // saveLanguage takes the name first.
        for (int i = 0; i < idAndName.length; i += 2) VideoDatabase.getInstance().saveLanguage(idAndName[i + 1], idAndName[i]);
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not visible hides its whole subtree; empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The Explore page's section with this title, scrolled to and laid out. */
    protected static View exploreSection(RecyclerView explore, String title) {
        for (int i = 0; i < explore.getAdapter().getItemCount(); i++) {
            // Scrolled to and laid out first, so the holder for this position is bound before it
            // is searched.
            explore.scrollToPosition(i);
            layout(explore);
            View section = explore.findViewHolderForAdapterPosition(i).itemView;
            if (texts(section).contains(title)) return section;
        }
        throw new AssertionError("no section " + title);
    }

    protected static PrefsManager prefs() {
        return PrefsManager.getInstance();
    }
}
