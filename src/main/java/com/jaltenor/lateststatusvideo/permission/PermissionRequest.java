/*
 * Checks every requested permission. When any is missing, it adds a headless RequestFragment to
 * the activity, which asks the system, runs the callback only on a full grant, and then removes
 * itself.
 */
package com.jaltenor.lateststatusvideo.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Runs a callback once the given permissions are held, asking for them first when they are not.
 */
public class PermissionRequest {
    private final Activity activity;
    private final String[] permissions;

    public PermissionRequest(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    private static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public void request(PermissionCallback callback) {
        // If all are already granted, the callback runs at once, synchronously.
        if (allGranted(activity, permissions)) {
            callback.onGranted();
        } else if (activity instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = permissions;
            fragment.callback = callback;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
        }
    }

    /**
     * Asks for the permissions and receives the answer, since the activities themselves do not.
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onStart() {
            super.onStart();
            // After the activity is recreated these fields are not restored, so a fragment without
            // a callback simply removes itself.
            if (callback == null) {
                getParentFragmentManager().beginTransaction().remove(this).commit();
            } else if (permissions != null) {
                requestPermissions(permissions, 4343);
                // Cleared so that a later onStart, such as after the permission dialog closes,
                // does not ask again.
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result, as when the request is cancelled, counts as refused. A refusal
            // skips the callback but still removes the fragment.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
            if (granted) callback.onGranted();
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
