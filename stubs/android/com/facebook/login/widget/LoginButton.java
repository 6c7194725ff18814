package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.List;

/**
 * Facebook Login stand-in: no Facebook service is here, so a click reports that sign-in did not
 * happen (onCancel), unless a test has set the profile that the service would hand back.
 */
public class LoginButton extends Button {
    private static JSONObject signedInProfile;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** For tests only: the profile the service would return, or null for none. */
    public static void setSignedInProfile(JSONObject profile) {
        signedInProfile = profile;
    }

    private void init() {
        setText("Log in with Facebook");
        setOnClickListener(v -> {
            if (callback == null) return;
            if (signedInProfile == null) callback.onCancel();
            else callback.onSuccess(new LoginResult(new AccessToken(signedInProfile)));
        });
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
