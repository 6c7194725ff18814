/*
 * Shows a dialog where a user can sign in by email and password, register a new account with an
 * optional profile image and social links, or start Google or Facebook sign-in. The constructor
 * binds the views, wires every button and builds the Google client. Email login and registration
 * check their fields in order, show the loader and call the primary API. On success they save the
 * returned user through PrefsManager and dismiss. Facebook sign-in fetches the profile from the
 * Graph API and passes registration to BaseAdActivity, with a LoginResultListener reporting the
 * outcome back here. The picked profile image lives in static fields, so setProfileImage affects
 * whichever dialog last bound its views.
 */
package com.jaltenor.lateststatusvideo.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.GsonBuilder;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.activities.CommonWebView;
import com.jaltenor.lateststatusvideo.activities.BaseAdActivity;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.PrefsManager;
import com.jaltenor.lateststatusvideo.models.items.Error;
import com.jaltenor.lateststatusvideo.models.video.User;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginDialog extends Dialog {
    /**
     * Set by every constructor. setProfileImage loads into it and registration compresses the
     * picked image with it, so the activity of the most recently created dialog is the one used.
     */
    public static Activity hostActivity;
    /**
     * Image chosen for registration; null means no image part is sent. It is cleared in bindViews
     * and set only by setProfileImage.
     */
    private static Uri selectedImageUri;
    /**
     * Static so setProfileImage can reach it without a dialog reference; it points at the icon of
     * the last dialog whose views were bound.
     */
    static ImageView registerIcon;
    LoginButton facebookLoginButton;
    ImageView closeButton;
    ImageView loginIcon;
    LinearLayout loginContainer;
    EditText loginEmail;
    EditText loginPassword;
    Button loginButton;
    Button googleLoginButton;
    Button googleFacebookButton;

    TextView forgotPasswordText;
    TextView registerText;

    LinearLayout registerContainer;
    EditText registerName;
    EditText registerEmail;
    EditText registerPassword;
    EditText registerConfirmPassword;
    EditText youtubeLink;
    EditText instagramLink;
    EditText snapchatLink;
    CheckBox optionCheckBox;
    Button registerButton;
    TextView termsText;

    CardView optionalContainer;

    RelativeLayout loaderContainer;
    AVLoadingIndicatorView listLoader;
    private GoogleApiClient googleApiClient;

    /**
     * Builds the whole dialog at once: the layout is full width and content height, the views are
     * bound, the listeners are attached and the Facebook callback is registered, so the dialog is
     * ready to show when this returns.
     */
    public LoginDialog(final Activity activity) {
        super(activity);
        hostActivity = activity;
        setContentView(R.layout.auth_screen);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
        // Google sign-in also asks for the email; the client built here supplies the intent that
        // the Google button starts.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleApiClient.Builder googleApiBuilder = new GoogleApiClient.Builder(getContext());
        googleApiBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        googleApiClient = googleApiBuilder.build();

        // Close first goes back from the register form to login and only dismisses from the login
        // form; onKeyDown gives the back key the same behavior.
        closeButton.setOnClickListener(view -> {
            if (registerContainer.getVisibility() == View.VISIBLE) {
                toggleForms();
            } else {
                dismiss();
            }
        });
        registerText.setOnClickListener(view -> toggleForms());
        loginButton.setOnClickListener(view -> attemptLogin());
        registerButton.setOnClickListener(view -> attemptRegister());
        // Checking the box reveals the social link fields. Unchecking hides them but keeps what
        // was typed, and attemptRegister sends them either way.
        optionCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b)
                optionalContainer.setVisibility(View.VISIBLE);
            else
                optionalContainer.setVisibility(View.GONE);
        });
        // The sign-in result is delivered to the host activity's onActivityResult
        googleLoginButton.setOnClickListener(view -> activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 4242));
        // The visible Facebook button only forwards a click to the Facebook LoginButton, whose
        // callback is registered in loginWithFacebook.
        googleFacebookButton.setOnClickListener(view -> facebookLoginButton.performClick());
        // The span offsets below index this exact sentence, and each span's end is excluded, so
        // any change to the wording means recounting them.
        SpannableString ss = new SpannableString("By Registering you agree to the Terms of Use and Privacy Policy");
        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, CommonWebView.class);
                intent.putExtra("content", "toc");
                activity.startActivity(intent);
            }
        };
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, CommonWebView.class);
                intent.putExtra("content", "pap");
                activity.startActivity(intent);
            }
        };
        // Ranges cover "Terms of Use" and "Privacy Policy"
        ss.setSpan(termsClick, 32, 45, 0);
        ss.setSpan(privacyClick, 49, 63, 0);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 32, 45, 0);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 49, 63, 0);
        ss.setSpan(new UnderlineSpan(), 32, 45, 0);
        ss.setSpan(new UnderlineSpan(), 49, 63, 0);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the
        // links only show as colored, underlined text.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(ss, TextView.BufferType.SPANNABLE);
        termsText.setSelected(true);
        // Each new dialog attaches its own callback to the static BaseAdActivity.callbackManager
        // through this call.
        loginWithFacebook();
    }

    /**
     * Works only after a dialog has bound registerIcon; before that the uri is dropped and not
     * kept for registration. Otherwise the image shows in the icon and is uploaded by the next
     * registration.
     */
    public static void setProfileImage(Uri uri) {
        if (registerIcon != null) {
            Glide.with(hostActivity).load(uri).into(registerIcon);
            selectedImageUri = uri;
        }
    }

    /**
     * Turns the picked image into a 150 x 150 JPEG at quality 50 in the cache directory. Every
     * call writes the same file name, so it overwrites the file from the previous call. The bitmap
     * comes from the file path when the provider gives one, otherwise from the content stream.
     */
    public static File compressImageToFile(Activity activity, Uri uri) {
        final String path = getRealPathFromUri(activity, uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap thumb = scaleBitmap(path != null ? BitmapFactory.decodeFile(path) : decodeContent(activity, uri), 150, 150);
        thumb.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        File f = new File(activity.getCacheDir(), "temporary_file.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bytes.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    /** Reads an image that has no file path, as a cloud or document provider hands it. */
    private static Bitmap decodeContent(Activity activity, Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the content resolver for the uri's row and reads the DATA column from the first row.
     * With no cursor, the uri's own path is returned. Otherwise the result is the column value, or
     * null when the column is absent.
     */
    public static String getRealPathFromUri(Activity activity, Uri contentUri) {
        Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // Without the DATA column there is no file path: null, and the image is read as content
            String path = idx < 0 ? null : cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Scales each axis on its own to reach exactly maxWidth by maxHeight, so the aspect ratio is
     * not kept: a 600 x 300 image gets factors 0.25 and 0.5 and comes out 150 x 150. The source
     * bitmap is recycled once a new one is made, so callers must not use it afterwards.
     */
    private static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) maxWidth / width), ((float) maxHeight / height));
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // at 150 x 150 already, createBitmap hands back the source itself
        if (newBm != bm) bm.recycle();
        return newBm;
    }

    /**
     * Must run before any listener is set, because the constructor uses these fields right after;
     * every id comes from the auth_screen layout.
     */
    private void bindViews() {
        closeButton = findViewById(R.id.iv_close_login);
        loginIcon = findViewById(R.id.iv_login_icon);
        loginContainer = findViewById(R.id.ll_login_container);
        loginEmail = findViewById(R.id.et_login_email);
        loginPassword = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.btn_login);
        googleLoginButton = findViewById(R.id.btn_google_login);
        googleFacebookButton = findViewById(R.id.btn_google_facebook);
        forgotPasswordText = findViewById(R.id.tv_forgot);
        registerText = findViewById(R.id.tv_register);
        registerIcon = findViewById(R.id.iv_register_icon);
        // a new dialog starts without the image picked in an earlier one
        selectedImageUri = null;
        registerContainer = findViewById(R.id.ll_register_container);
        registerName = findViewById(R.id.et_register_name);
        registerEmail = findViewById(R.id.et_register_email);
        registerPassword = findViewById(R.id.et_register_password);
        registerConfirmPassword = findViewById(R.id.et_register_confirm_password);
        youtubeLink = findViewById(R.id.et_register_yc);
        instagramLink = findViewById(R.id.et_register_ic);
        snapchatLink = findViewById(R.id.et_register_sc);
        optionCheckBox = findViewById(R.id.cb_option);
        registerButton = findViewById(R.id.btn_register);
        termsText = findViewById(R.id.tv_toc);
        optionalContainer = findViewById(R.id.optional_container);
        loaderContainer = findViewById(R.id.rl_loader_container);
        listLoader = findViewById(R.id.listLoader);
        facebookLoginButton = findViewById(R.id.fb_login);
    }

    /**
     * Swaps between the login and register forms, deciding by the login form's visibility; the
     * terms text shows only with the login form.
     */
    private void toggleForms() {
        if (loginContainer.getVisibility() == View.VISIBLE) {
            termsText.setVisibility(View.GONE);
            loginContainer.setVisibility(View.GONE);
            registerContainer.setVisibility(View.VISIBLE);
        } else {
            termsText.setVisibility(View.VISIBLE);
            loginContainer.setVisibility(View.VISIBLE);
            registerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the email format first, then that the password is present and at least 4 characters
     * long. Only the first failing field gets focus and an error, and later fields are not
     * checked; for example a password of "abc" fails the length check. Only a valid pair starts
     * the network call.
     */
    private void attemptLogin() {
        String email = loginEmail.getText().toString();
        String password = loginPassword.getText().toString();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            loginEmail.requestFocus();
            loginEmail.setError(getContext().getString(R.string.email_message));
        } else {
            loginEmail.setError(null);
            if (TextUtils.isEmpty(password)) {
                loginPassword.requestFocus();
                loginPassword.setError(getContext().getString(R.string.password_message));
            } else if (password.length() < 4) {
                loginPassword.requestFocus();
                loginPassword.setError(getContext().getString(R.string.password_valid_message));
            } else {
                loginPassword.setError(null);
                showLoader();
                // The loader stays up until one of the callbacks hides it, and each branch hides
                // it before doing anything else.
                ApiClient.getPrimaryApi().login(email, password).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                        if (response.isSuccessful()) {
                            hideLoader();
                            User user = response.body();
                            // The body of a successful response is stored as the current user
                            // before the dialog closes.
                            PrefsManager.getInstance().saveUser(user);
                            dismiss();
                        } else {
                            try {
                                hideLoader();
                                // Server errors come back as JSON matching Error, whose message is
                                // shown. If the body cannot be read, the generic failure toast is
                                // shown through onFailure with a null throwable.
                                Error error = new GsonBuilder().create().fromJson(response.errorBody().string(), Error.class);
                                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                onFailure(call, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        hideLoader();
                        Toast.makeText(getContext(), "Authentication Failed!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Validates the name, the email, the password (not empty, at least 4 characters) and a
     * matching confirmation, in that order. It stops at the first failure and puts focus and an
     * error on that field. Once all checks pass, it builds a multipart request and calls register.
     */
    private void attemptRegister() {
        String username = registerName.getText().toString();
        String email = registerEmail.getText().toString();
        String password = registerPassword.getText().toString();
        String confirmPass = registerConfirmPassword.getText().toString();
        String youTubeLink = youtubeLink.getText().toString();
        String instaLink = instagramLink.getText().toString();
        String snapLink = snapchatLink.getText().toString();
        if (TextUtils.isEmpty(username)) {
            registerName.requestFocus();
            registerName.setError(getContext().getString(R.string.name_message));
        } else {
            registerName.setError(null);
            if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                registerEmail.requestFocus();
                registerEmail.setError(getContext().getString(R.string.email_message));
            } else {
                registerEmail.setError(null);
                if (TextUtils.isEmpty(password)) {
                    registerPassword.requestFocus();
                    registerPassword.setError(getContext().getString(R.string.password_message));
                } else if (password.length() < 4) {
                    registerPassword.requestFocus();
                    registerPassword.setError(getContext().getString(R.string.password_valid_message));
                } else {
                    registerPassword.setError(null);
                    if (TextUtils.isEmpty(confirmPass) || !password.equals(confirmPass)) {
                        registerConfirmPassword.requestFocus();
                        registerConfirmPassword.setError(getContext().getString(R.string.repassword_message));
                    } else {
                        registerConfirmPassword.setError(null);
                        showLoader();
                        // Every text part is text/plain. The email entered goes under the
                        // "username" key and the display name under "name". The three social links
                        // are sent even when the option box is unchecked, as empty strings if they
                        // were not filled in.
                        Map<String, RequestBody> map = new HashMap<>();
                        map.put("name", createTextBody(username));
                        map.put("username", createTextBody(email));
                        map.put("password", createTextBody(password));
                        map.put("type", createTextBody("default"));
                        map.put("yt_link", createTextBody(youTubeLink));
                        map.put("insta_link", createTextBody(instaLink));
                        map.put("sc_link", createTextBody(snapLink));
                        if (selectedImageUri != null) {
                            File file = compressImageToFile(hostActivity, selectedImageUri);
                            RequestBody requestFile = RequestBody.create(MultipartBody.FORM, file);
                            // The part key also carries the file name of the uploaded image
                            map.put("image\"; filename=\"abcd.jpg\"", requestFile);
                        }
                        ApiClient.getPrimaryApi().register(map).enqueue(new Callback<User>() {
                            @Override
                            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                                // As with login, the returned user is saved and the dialog closes,
                                // but here the forms are cleared and a success toast is shown
                                // first.
                                if (response.isSuccessful()) {
                                    hideLoader();
                                    clearForms();
                                    User user = response.body();
                                    PrefsManager.getInstance().saveUser(user);
                                    Toast.makeText(getContext(), "Login Successfully", Toast.LENGTH_SHORT).show();
                                    dismiss();
                                } else {
                                    try {
                                        hideLoader();
                                        Error error = new GsonBuilder().create().fromJson(response.errorBody().string(), Error.class);
                                        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        onFailure(call, null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {
                                hideLoader();
                                Toast.makeText(getContext(), "Authentication Failed!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Wraps a form value as a text/plain part for the multipart register call.
     */
    private RequestBody createTextBody(String param) {
        return RequestBody.create(MediaType.parse("text/plain"), param);
    }

    /**
     * Asks Facebook only for public_profile. On success, the access token feeds a Graph "me"
     * request. Its reply becomes a User with type "facebook" and the picture url, which is sent to
     * BaseAdActivity.registerUser; LoginResultListener then closes or keeps the dialog according
     * to the outcome.
     */
    public void loginWithFacebook() {
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile"));
        facebookLoginButton.registerCallback(BaseAdActivity.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, resp) -> {
                    // On a network error the Graph request hands back no object.
                    if (object == null) {
                        Toast.makeText(getContext(), "Authentication Failed!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The loader is shown only once the profile has arrived; the listener or the
                    // JSON error branch hides it again.
                    showLoader();
                    try {
                        // The path picture.data.url must be present, and any missing key throws
                        // JSONException. That branch hides the loader with no toast.
                        BaseAdActivity.registerUser(new User(
                                object.getString("name"),
                                object.getString("id"),
                                "",
                                "facebook",
                                object.getJSONObject("picture").getJSONObject("data").getString("url"),
                                "",
                                "",
                                ""
                        ), new LoginResultListener(LoginDialog.this));
                    } catch (JSONException e) {
                        hideLoader();
                        e.printStackTrace();
                    }
                });
                Bundle parameters = new Bundle();
                // Requests the fields the User is built from; picture.type(large) asks for the
                // large profile picture.
                parameters.putString("fields", "id,name,link,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), "Operation has been cancelled ! ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                Toast.makeText(getContext(), "Operation has been cancelled ! ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Empties only the text fields; the picked image in selectedImageUri and the icon stay as they
     * were.
     */
    public void clearForms() {
        loginEmail.setText("");
        loginPassword.setText("");
        registerName.setText("");
        registerEmail.setText("");
        registerPassword.setText("");
        registerConfirmPassword.setText("");
        youtubeLink.setText("");
        instagramLink.setText("");
        snapchatLink.setText("");
    }

    /**
     * Hides the overlay that covers the forms during a request; showLoader brings it back.
     */
    public void hideLoader() {
        listLoader.smoothToHide();
        loaderContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (registerContainer.getVisibility() == View.VISIBLE) {
                toggleForms();
            } else {
                dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showLoader() {
        listLoader.smoothToShow();
        loaderContainer.setVisibility(View.VISIBLE);
    }
}
