/*
 * Shows a user's profile in a bottom sheet. The User passed through newInstance under "data" fills
 * the header, stats and social links, and a paged list of that user's posts loads below.
 * onViewCreated reads the argument, binds views and sets visibility from isAuth and the stored
 * user id. It then wires the scroll listener, loadPosts and the button handlers. loadPosts keeps
 * the shared items list in step with the adapter: page 1 replaces it, and later pages replace the
 * trailing footer and append rows with ad placeholders. Edit and a confirmed logout dismiss the
 * sheet, and a report's reply is handled by ReportCallback.
 */
package com.jaltenor.lateststatusvideo.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.FeedAdapter;
import com.jaltenor.lateststatusvideo.interfaces.EndlessScrollListener;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.util.PrefsManager;
import com.jaltenor.lateststatusvideo.login.EditProfileSheet;
import com.jaltenor.lateststatusvideo.login.UploadDialog;
import com.jaltenor.lateststatusvideo.login.LoginDialog;
import com.jaltenor.lateststatusvideo.models.HandleViews;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Page;
import com.jaltenor.lateststatusvideo.models.VideoList;
import com.jaltenor.lateststatusvideo.models.video.User;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileFragment extends BottomSheetDialogFragment {

    private TextView  nameText, bioText, viewsText, postsText, likesText;
    private RecyclerView recyclerView;
    private FeedAdapter postAdapter;
    private ImageView youtubeIcon, instagramIcon, snapchatIcon, profileImage, reportIcon;

    RelativeLayout loadingContainer;
    public LinearLayout retryLayout;
    private LinearLayout noDataLayout, editContainer, editProfileButton, logoutButton, viewsContainer;
    /**
     * Backing list shared with postAdapter. It mixes data rows with placeholder and footer rows.
     */
    List<ListItem> items = new ArrayList<>();

    EndlessScrollListener scrollListener;
    /**
     * Paging data from the latest successful reply. Where an int named page is in scope, this
     * field is reached as UserProfileFragment.this.page.
     */
    Page page;

    private User user;
    Call<VideoList> postCall;
    /**
     * Page last requested. onFailure reads it to choose between the footer swap and the first-page
     * layouts.
     */
    private int currentPage=1;


    /**
     * Stores the user as a Serializable under "data", which onViewCreated reads back from the
     * arguments.
     */
    public static UserProfileFragment newInstance(User user) {

        Bundle args = new Bundle();
        args.putSerializable("data", user);

        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.row_user_profile,container,false);
    }


    private void bindViews(View view) {

        nameText=view.findViewById(R.id.tv_user_name);
        bioText=view.findViewById(R.id.tv_user_bio);
        postsText=view.findViewById(R.id.tv_user_post);
        viewsText=view.findViewById(R.id.tv_user_views);
        likesText=view.findViewById(R.id.tv_user_likes);
        youtubeIcon=view.findViewById(R.id.iv_yt);
        instagramIcon=view.findViewById(R.id.iv_insta);
        snapchatIcon=view.findViewById(R.id.iv_sc);
        profileImage=view.findViewById(R.id.iv_user_profile);
        reportIcon=view.findViewById(R.id.iv_report);

        recyclerView=view.findViewById(R.id.recyclerView);
        noDataLayout=view.findViewById(R.id.rl_noData);
        loadingContainer = view.findViewById(R.id.loading_container);
        retryLayout = view.findViewById(R.id.ll_retry);

        editContainer=view.findViewById(R.id.ll_edit_containner);
        editProfileButton=view.findViewById(R.id.ll_edit_profile);
        logoutButton=view.findViewById(R.id.ll_logout);
        viewsContainer=view.findViewById(R.id.ll_user_views_container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        user = (User) getArguments().getSerializable("data");

        bindViews(view);

        // Edit controls and view counts show only when isAuth is true. The report icon is hidden
        // only when the user is authenticated and also matches the stored user id.
        editContainer.setVisibility(user.isAuth()? View.VISIBLE: View.GONE);

        reportIcon.setVisibility(user.getId() == PrefsManager.getInstance().getUserId() && user.isAuth() ? View.GONE :View.VISIBLE);
        viewsContainer.setVisibility(user.isAuth()?  View.VISIBLE: View.GONE);

        com.bumptech.glide.Glide.with(getActivity())
                .load(user.getProfile())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                .apply(RequestOptions.errorOf(R.drawable.ic_user))
                .into(profileImage);
        nameText.setText(user.getName());
        // An empty or null bio shows "Join Now" instead.
        bioText.setText(TextUtils.isEmpty(user.getBio())? "Join Now" : user.getBio());
        postsText.setText(AppUtils.formatCount(user.getPost()));
        viewsText.setText(AppUtils.formatCount(user.getView()));
        likesText.setText(AppUtils.formatCount(user.getLike()));

        // The RecyclerView and the scroll listener share this manager.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // The adapter shares the items list and gets a callback that reloads currentPage.
        postAdapter = new FeedAdapter(getActivity(), items, video -> loadPosts(currentPage));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(postAdapter);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onLoadPage(final int page, int totalItemsCount, RecyclerView view) {

                recyclerView.post(() -> {
                    // The lambda's page parameter shadows the field, hence the qualified access.
                    // While current differs from total, a loading footer is appended and
                    // currentPage is fetched after AppUtils.delayMillis. Otherwise a last-item
                    // footer closes the list. Either footer goes in only when items is non-empty.
                    if (!UserProfileFragment.this.page.getCurrent().equals(UserProfileFragment.this.page.getTotal())) {
                        currentPage = page;
                        if (!items.isEmpty()) {
                            items.add(new HandleViews(ListItem.TYPE_LOADING));
                            postAdapter.notifyItemInserted(items.size() - 1);
                        }

                        new Handler().postDelayed(() -> {
                            loadPosts(currentPage);
                        }, AppUtils.delayMillis);
                    } else {
                        if (!items.isEmpty()) {
                            items.add(new HandleViews(ListItem.TYPE_LAST_ITEM));
                            postAdapter.notifyItemInserted(items.size() - 1);
                        }
                    }
                });
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // The loading container stays visible until a successful reply or a first-page failure
        // hides it.
        loadingContainer.setVisibility(View.VISIBLE);
        loadPosts(currentPage);

        // Retry reloads currentPage, not page 1.
        retryLayout.setOnClickListener(v -> loadPosts(currentPage));

        youtubeIcon.setOnClickListener(v -> {
            // Each social icon opens its link through AppUtils.openSocialApp with its own key. If
            // the link is empty or null, it shows a toast instead.
            if (!TextUtils.isEmpty(user.getYtLink())) {
                AppUtils.openSocialApp(getContext(), user.getYtLink(), v, "youtube");

            } else
                Toast.makeText(getContext(), "User haven't set youtube Profile.", Toast.LENGTH_SHORT).show();

        });

        instagramIcon.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(user.getInstaLink())) {
                AppUtils.openSocialApp(getContext(), user.getInstaLink(), v, "insta");

            } else
                Toast.makeText(getContext(), "User haven't set Instagram Profile.", Toast.LENGTH_SHORT).show();
        });

        snapchatIcon.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(user.getScLink())) {
                AppUtils.openSocialApp(getContext(), user.getScLink(), v, "snap");

            } else
                Toast.makeText(getContext(), "User haven't set Snapchat Profile.", Toast.LENGTH_SHORT).show();

        });

        // The edit sheet gets the same User, and then this sheet closes.
        editProfileButton.setOnClickListener(v -> {
            EditProfileSheet bottomSheetDialog = new EditProfileSheet(getActivity());
            bottomSheetDialog.bindUser(user);

            bottomSheetDialog.show();
            dismiss();
        });

        logoutButton.setOnClickListener(v -> {

            // Only the positive button clears the stored user and closes the sheet. Cancel closes
            // just the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle("Alert!")
                    .setMessage("You want to logout?")
                    .setPositiveButton("Logout", (dialogInterface, i) -> {
                        PrefsManager.getInstance().clearUser();
                        dismiss();
                    }).setNegativeButton("Cancel", null)
                    .show();

        });

        noDataLayout.setOnClickListener(v -> {
            // A stored user id of 0 opens the login dialog, and any other id opens the upload
            // dialog.
            if (PrefsManager.getInstance().getUserId() == 0) {
                LoginDialog loginDialog = new LoginDialog(getActivity());
                loginDialog.show();
            }
            else {
                UploadDialog uploadDialog = new UploadDialog(getActivity());
                uploadDialog.show();
            }

        });

        reportIcon.setOnClickListener(v ->{

            // The report goes out through updateProfile as a single text/plain multipart field
            // named report, keyed by the user's id as a string. ReportCallback handles the reply.
            Map<String, okhttp3.RequestBody> map = new HashMap<>();
            map.put("report", okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), "10"));

            ApiClient.getPrimaryApi().updateProfile(user.getId()+"",map).enqueue(new ReportCallback(this));
        });
    }


    public void loadPosts(int page) {
        noDataLayout.setVisibility(View.GONE);
        // The page and the two trailing arguments are sent as strings, and the user id becomes
        // text by concatenation.
        postCall = ApiClient.getPrimaryApi().getUserPost("" + user.getId(),
                String.valueOf(page), String.valueOf(0), "null");

        postCall.enqueue(new Callback<VideoList>() {
            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                // getView() returning null means the view is gone, and the callback then does nothing.
                if (getView() == null)
                    return;
                // A failed later page swaps the trailing footer for a no-data-load row. After the
                // removal, items.size() is the old last index that notifyItemRemoved needs.
                if (currentPage != 1) {
                    scrollListener.setLoading(false);

                    if (!items.isEmpty()) {

                        items.remove(items.size() - 1);
                        postAdapter.notifyItemRemoved(items.size());
                        items.add(new HandleViews(ListItem.TYPE_NO_DATA_LOAD));
                        postAdapter.notifyItemInserted(items.size() - 1);

                    }

                } else {
                    // On page 1, a null Throwable means a non-successful response routed from
                    // onResponse, and it shows the no-data layout. A thrown failure shows the
                    // retry layout instead.
                    if (t == null)
                        noDataLayout.setVisibility(View.VISIBLE);
                    else
                        retryLayout.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {


                if (response.isSuccessful()) {

                    // The loading and retry layouts are hidden here only on success. Failures go
                    // through onFailure instead.
                    loadingContainer.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.GONE);

                    VideoList result = response.body();

                    UserProfileFragment.this.page = result.getPage();

                    // Here page is the int parameter. Page 1 clears the list and re-arms the
                    // scroll listener with the reply's item count as its threshold. A later page
                    // replaces the trailing footer with a main-ad placeholder.
                    if (page == 1) {
                        items.clear();
                        postAdapter.notifyDataSetChanged();
                        scrollListener.setVisibleThreshold(UserProfileFragment.this.page.getItems());
                        scrollListener.resetState();
                    } else {

                        if (!items.isEmpty()) {
                            items.remove(items.size() - 1);
                            items.add(new HandleViews(ListItem.TYPE_NATIVE_MAIN_ADS));
                        }
                    }

                    // Insert a placeholder view after every N items
                    List videoList = result.getData();
                    for (int i = 0; i < videoList.size(); i++) {
                        // A placeholder goes before each row whose index is a non-zero multiple of
                        // the stored interval: interval 4 and 9 rows give d0..d3 ad d4..d7 ad d8.
                        // The raw List types let the reply's elements be added without a
                        // compile-time type check.
                        if (i != 0 && i % PrefsManager.getInstance().getAdsInterval() == 0)
                            items.add(new HandleViews(ListItem.TYPE_NATIVE_MAIN_ADS));

                        ((List) items).add(videoList.get(i));
                    }

                    // Posted so that the full redraw and setLoading(true) run on a later UI-thread
                    // turn, after the list edits above.
                    recyclerView.post(() -> {
                        postAdapter.notifyDataSetChanged();

                        scrollListener.setLoading(true);
                    });
                }
                else
                    onFailure(call, null);
            }
        });
    }

}
