/*
 * Binds a mixed feed list to a RecyclerView: each ListItem reports a type, onCreateViewHolder
 * inflates a matching row layout and holder, and onBindViewHolder fills that holder from the Video
 * or Status model and wires its taps. Like taps first write to a local like store and, on a new
 * like, call performLike, whose server reply updates both the visible count and the model at that
 * position. Status rows draw a gradient from the list built by initGradients, and their download
 * and share buttons go through saveViewAsImage. Loading, error, end and native-ad rows are
 * stretched across all staggered-grid columns, and native ads are released again in
 * onViewRecycled. The constructor used decides which listener, like store, gradients and portrait
 * mode the adapter holds.
 */
package com.jaltenor.lateststatusvideo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.activities.PortraitScreenActivity;
import com.jaltenor.lateststatusvideo.activities.VideoListActivity;
import com.jaltenor.lateststatusvideo.activities.VideoScreen;
import com.jaltenor.lateststatusvideo.models.Category;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Status;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.models.video.User;
import com.jaltenor.lateststatusvideo.login.UserCardDialog;
import com.jaltenor.lateststatusvideo.util.AdManager;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.view.tread.PortraitCustomPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list is held by reference, so callers that add or remove items must notify the adapter
 * themselves; positions captured in click listeners are the ones seen at bind time.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called only by related-video rows when they are tapped.
     */
    private VideoClickListener videoClickListener;
    /**
     * Handed to each portrait player as its row binds; the player receives whatever value this
     * field holds at that moment, so setScreenListener should run before those rows bind.
     */
    private VideoScreen.PlayerListener screenListener;
    /**
     * Fired when the no-connection row is tapped.
     */
    private RetryListener retryListener;
    private Activity activity;

    private List<ListItem> items;
    /**
     * Shared by every status row, so tapping any status card advances one common cycle through the
     * gradients rather than a separate cycle per card.
     */
    int gradientIndex = 0;

    /**
     * Reloaded from the like store on every status or DP bind and used only to choose the heart
     * tint.
     */
    private ArrayList<String> likedIds = new ArrayList<>();
    /**
     * Filled by initGradients with nine shaders; status binding indexes it with values 0 to 8.
     */
    private List<LinearGradient> gradients;
    /**
     * Local record of liked ids and favourited videos, keyed by a kind string or number.
     */
    private VideoDatabase likeStore;
    /**
     * Receives the layout params of the last full-span row bound; each such bind overwrites it.
     */
    private ViewGroup.LayoutParams itemLayoutParams;
    /**
     * Fixed after construction; decides whether video rows use the portrait or the landscape
     * layout and holder, which keeps creation and binding in step.
     */
    private Boolean portraitMode = false;

    /**
     * Uses the shared like store and sets no listener.
     */
    public FeedAdapter(Activity activity, List<ListItem> items) {
        likeStore = VideoDatabase.getInstance();
        this.activity = activity;
        this.items = items;
    }

    /**
     * Sets only the video click listener used by related-video rows.
     */
    public FeedAdapter(Activity activity, List<ListItem> items, VideoClickListener listener) {
        this.activity = activity;
        this.items = items;
        videoClickListener = listener;
    }

    /**
     * This constructor builds the gradient list and opens its own VideoDatabase on this activity,
     * both of which status rows read.
     */
    public FeedAdapter(Activity activity, List<ListItem> items, RetryListener listener) {
        this.activity = activity;
        this.items = items;
        retryListener = listener;
        gradients = new ArrayList<>();
        initGradients();
        likeStore = new VideoDatabase(activity);
    }

    /**
     * Portrait-capable feed with the shared like store and a retry listener for the error row.
     */
    public FeedAdapter(Activity activity, List<ListItem> items, boolean portraitMode, RetryListener retryListener) {
        likeStore = VideoDatabase.getInstance();
        this.activity = activity;
        this.items = items;
        this.retryListener = retryListener;
        this.portraitMode = portraitMode;
    }

    /**
     * Portrait-capable list that reports related-video taps to the given listener.
     */
    public FeedAdapter(Activity activity, List<ListItem> items, boolean portraitMode, VideoClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.portraitMode = portraitMode;
        videoClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type constant, so every type returned here needs a case
        // in onCreateViewHolder or creation throws.
        return items.get(position).getType();
    }

    /**
     * Changes margins only when the view's params support margins; otherwise the call does
     * nothing. requestLayout makes the new margins take effect.
     */
    private void setViewMargins(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            view.requestLayout();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);

        // view types: 0 video, 1 loading, 2 error, 3 end, 4 status, 7 native ad, 9 banner ad,
        // 11 dp, 12 related video, 13 portrait related video, 15 portrait player
        switch (itemType) {
            case ListItem.TYPE_VIDEO:
                // This branch must match onCreateViewHolder, which picks PortraitVideoHolder for
                // the same portraitMode, or the cast below fails.
                if (!portraitMode) {
                    VideoHolder categoryHolder = (VideoHolder) holder;
                    Video video = (Video) items.get(position);
                    Category category = video.getCategory();

                    // The views text ends in a bullet so it reads as a separator before the likes
                    // text.
                    categoryHolder.likes.setText(AppUtils.formatCount(video.getLikes()) + " Likes");
                    categoryHolder.views.setText(AppUtils.formatCount(video.getView()) + " Views \u2022");
                    categoryHolder.title.setText(video.getTitle());
                    categoryHolder.category.setText(category.getTitle());
                    // Glide shows the landscape placeholder until the thumbnail arrives, and ties
                    // the load to the activity.
                    Glide.with(activity).load(video.getThumb()).apply(RequestOptions.placeholderOf(R.drawable.landscape)).into(categoryHolder.thumb);

                    // The uploader may be absent, and in that case the avatar is hidden.
                    User user = video.getPost();

                    if (user != null) {
                        Glide.with(activity).load(user.getProfile()).apply(RequestOptions.placeholderOf(R.drawable.ic_user)).apply(RequestOptions.errorOf(R.drawable.ic_user)).into(categoryHolder.userIcon);
                        categoryHolder.userIcon.setVisibility(View.VISIBLE);
                    } else {
                        categoryHolder.userIcon.setVisibility(View.GONE);
                    }

                    // Tapping the avatar opens a user card for this row's uploader.
                    categoryHolder.userIcon.setOnClickListener(view -> {
                        UserCardDialog dialog = new UserCardDialog(activity);
                        dialog.bindUser(user);
                        dialog.show();
                    });

                    // VideoScreen starts only when the interstitial's callback runs; the "thumb"
                    // and "title" pairs name the shared elements that the scene transition
                    // animates into the new screen.
                    categoryHolder.itemView.setOnClickListener(view ->
                            AdManager.getInstance().showInterstitial(true, false, () -> {
                                Intent intent = new Intent(activity, VideoScreen.class);
                                intent.putExtra("data", video);
                                Pair<View, String> thumbPair = Pair.create(categoryHolder.thumb, "thumb");
                                Pair<View, String> titlePair = Pair.create(categoryHolder.title, "title");
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, thumbPair, titlePair);
                                activity.startActivity(intent, options.toBundle());
                            }));

                    // Opens the list for this category: "event" carries the id as a string, and
                    // "from" is "portrait" when the category tag is exactly "portrait", otherwise
                    // "category".
                    categoryHolder.category.setOnClickListener(v -> {
                        Intent intent = new Intent(activity, VideoListActivity.class);
                        intent.putExtra("hint", category.getTitle());
                        intent.putExtra("event", String.valueOf(category.getId()));
                        if (category.getTag().equals("portrait")) {
                            intent.putExtra("from", "portrait");
                        } else {
                            intent.putExtra("from", "category");
                        }
                        activity.startActivity(intent);
                    });
                } else {
                    PortraitVideoHolder categoryHolder = (PortraitVideoHolder) holder;
                    Video video = (Video) items.get(position);
                    categoryHolder.likes.setText(AppUtils.formatCount(video.getLikes()) + " Likes");
                    categoryHolder.views.setText(AppUtils.formatCount(video.getView()) + " Views \u2022");
                    categoryHolder.title.setText(video.getTitle());

                    // Same fields as the landscape row minus the category, with a portrait
                    // placeholder.
                    Glide.with(activity).load(video.getThumb()).apply(RequestOptions.placeholderOf(R.drawable.portrait)).into(categoryHolder.thumb);
                    User user = video.getPost();

                    if (user != null) {
                        Glide.with(activity).load(user.getProfile()).apply(RequestOptions.placeholderOf(R.drawable.ic_user)).apply(RequestOptions.errorOf(R.drawable.ic_user)).into(categoryHolder.userIcon);
                        categoryHolder.userIcon.setVisibility(View.VISIBLE);
                    } else {
                        categoryHolder.userIcon.setVisibility(View.GONE);
                    }

                    categoryHolder.userIcon.setOnClickListener(view -> {
                        UserCardDialog dialog = new UserCardDialog(activity);
                        dialog.bindUser(user);
                        dialog.show();
                    });

                    categoryHolder.itemView.setOnClickListener(view -> {
                        // The portrait flag is set on the model before it goes into the intent, so
                        // PortraitScreenActivity receives it already set.
                        video.setPortrait(true);
                        AdManager.getInstance().showInterstitial(true, false, () -> {
                            Intent intent = new Intent(activity, PortraitScreenActivity.class);
                            intent.putExtra("data", video);
                            activity.startActivity(intent);
                        });
                    });
                }
                break;
            case ListItem.TYPE_STATUS:
                StatusHolder statusHolder = (StatusHolder) holder;
                Status status = (Status) items.get(position);
                statusHolder.status.setText(status.getStatus());
                statusHolder.likes.setText(status.getLikes() + "");
                // nextInt(9) yields 0 to 8, one index into the nine gradients, so a rebound card
                // may show a different gradient each time.
                int randomNum = new Random().nextInt(9);
                ShapeDrawable shape = new ShapeDrawable(new RectShape());
                shape.getPaint().setShader(gradients.get(randomNum));
                statusHolder.gradientView.setBackgroundDrawable(shape);
                // The heart is tinted red when this status id is among the stored "STATUS" likes
                // and grey otherwise; ids are compared as strings.
                likedIds = likeStore.getLikes("STATUS");

                if (likedIds.contains(status.getId().toString())) {
                    statusHolder.favorite.setColorFilter(Color.parseColor("#f44336"));
                } else {
                    statusHolder.favorite.setColorFilter(Color.parseColor("#757575"));
                }

                // Example: with gradientIndex at 8, a tap shows gradient 8 and leaves the index at
                // 9; the next tap takes the else branch, shows gradient 0 and leaves 1, so the
                // cycle repeats through all nine.
                statusHolder.itemView.setOnClickListener(view -> {
                    if (gradientIndex < 9) {
                        ShapeDrawable shap = new ShapeDrawable(new RectShape());
                        shap.getPaint().setShader(gradients.get(gradientIndex));
                        statusHolder.gradientView.setBackgroundDrawable(shap);
                        gradientIndex++;
                    } else {
                        gradientIndex = 0;
                        ShapeDrawable shap = new ShapeDrawable(new RectShape());
                        shap.getPaint().setShader(gradients.get(0));
                        statusHolder.gradientView.setBackgroundDrawable(shap);
                        gradientIndex++;
                    }
                });
                // Only a new like reaches the server; unliking just removes the local record and
                // greys the icon, leaving the count as shown.
                statusHolder.favorite.setOnClickListener(v -> {
                    if (!likeStore.hasLike(String.valueOf(status.getId()), "STATUS")) {
                        likeStore.insertLike(String.valueOf(status.getId()), "STATUS");
                        statusHolder.favorite.setColorFilter(Color.parseColor("#f44336"));
                        performLike("status", String.valueOf(status.getId()), "likes", statusHolder.likes, position);
                    } else {
                        likeStore.deleteLike(String.valueOf(status.getId()), "STATUS");
                        statusHolder.favorite.setColorFilter(Color.parseColor("#757575"));
                    }
                });

                // Both download and share snapshot the content layout rather than the whole row.
                statusHolder.download.setOnClickListener(view ->
                        saveViewAsImage(statusHolder.content));
                statusHolder.share.setOnClickListener(view ->
                        showShareDialog(statusHolder.content, position));
                statusHolder.copy.setOnClickListener(v -> AppUtils.copyToClipboard(activity, status.getStatus()));
                break;
            // Full span lets this row cover every column of a staggered grid; params from other
            // layout managers are left as they are.
            case ListItem.TYPE_NO_DATA_LOAD:
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                itemLayoutParams = layoutParams;
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemLayoutParams;
                    params.setFullSpan(true);
                    holder.itemView.setLayoutParams(params);
                }
                ErrorHolder errorHolder = (ErrorHolder) holder;
                // Each span range is computed right after its word is appended: for "WI-Fi" it
                // runs from the length minus 5 to the length, so only that word becomes clickable.
                SpannableStringBuilder str = new SpannableStringBuilder("No Internet connection. Make sure that ");
                str.append("WI-Fi");
                str.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        activity.startActivity(intent);
                    }
                }, str.length() - "WI-Fi".length(), str.length(), 0);
                str.append(" or ");
                str.append("mobile data");
                str.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // Names the system settings data-usage activity directly by package and
                        // class.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.Settings$DataUsageSummaryActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                }, str.length() - "mobile data".length(), str.length(), 0);
                str.append(" is turned on, then try again.");
                // LinkMovementMethod routes taps on the clickable spans to their onClick; without
                // it the words would render but not respond.
                errorHolder.errorText.setMovementMethod(LinkMovementMethod.getInstance());
                errorHolder.errorText.setText(str, TextView.BufferType.SPANNABLE);
                // A tap elsewhere on the row asks the listener to retry loading.
                errorHolder.itemView.setOnClickListener(view -> retryListener.onRetry());
                break;
            // Loading and end rows carry no data; binding only makes them span the full grid
            // width.
            case ListItem.TYPE_LOADING:
                ViewGroup.LayoutParams loadingParams = holder.itemView.getLayoutParams();
                itemLayoutParams = loadingParams;
                if (loadingParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemLayoutParams;
                    params.setFullSpan(true);
                    holder.itemView.setLayoutParams(params);
                }
                break;

            case ListItem.TYPE_LAST_ITEM:
                ViewGroup.LayoutParams endParams = holder.itemView.getLayoutParams();
                itemLayoutParams = endParams;
                if (endParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemLayoutParams;
                    params.setFullSpan(true);
                    holder.itemView.setLayoutParams(params);
                }
                break;

            case ListItem.TYPE_TREND:
                PortraitPlayerHolder playerHolder = (PortraitPlayerHolder) holder;
                Video video = (Video) items.get(position);
                // Sets the player up with the video url and title, and loads the poster by passing
                // the same url to Glide.
                playerHolder.player.setUp(video.getUrl(), video.getTitle());
                Glide.with(playerHolder.player.getContext()).load(video.getUrl()).into(playerHolder.player.posterImageView);
                // The avatar shows ic_user while loading and on error.
                Glide.with(playerHolder.player.getContext()).load(video.getPost().getProfile()).apply(RequestOptions.placeholderOf(R.drawable.ic_user)).apply(RequestOptions.errorOf(R.drawable.ic_user)).into(playerHolder.player.avatarImage);
                playerHolder.player.likesText.setText(AppUtils.formatCount(video.getLikes()));
                playerHolder.player.downloadText.setText(AppUtils.formatCount(video.getDownload()));

                // The player receives the video model and the screen listener held at this moment.
                playerHolder.player.setVideo(video);
                playerHolder.player.setListener(screenListener);

                playerHolder.player.profileContainer.setOnClickListener(view -> {
                    UserCardDialog dialog = new UserCardDialog(activity);
                    dialog.bindUser(video.getPost());
                    dialog.show();
                });

                // Favourite state here comes from likeStore.hasVideo with kind 3, not from the
                // "DP" like list. The click toggles it there and on the icon, and only the select
                // path calls the server.
                playerHolder.player.likesIcon.setImageResource(likeStore.hasVideo(video.getId(), 3) ? R.drawable.tiktok_star_selected : R.drawable.tiktok_star_normal);

                playerHolder.player.likesIcon.setOnClickListener(view -> {
                    if (likeStore.hasVideo(video.getId(), 3)) {
                        likeStore.deleteVideo(video.getId(), 3);
                        playerHolder.player.likesIcon.setImageResource(R.drawable.tiktok_star_normal);
                    } else {
                        likeStore.insertVideo(video, 3);
                        playerHolder.player.likesIcon.setImageResource(R.drawable.tiktok_star_selected);
                        performLike("dp", String.valueOf(video.getId()), "likes", playerHolder.player.likesText, position);
                    }
                });

                break;

            case ListItem.TYPE_DP:
                DpHolder dp = (DpHolder) holder;
                Video dpVideo = (Video) items.get(position);
                // DP rows show the image field rather than the thumbnail, with a square
                // placeholder.
                Glide.with(activity).load(dpVideo.getImage()).apply(RequestOptions.placeholderOf(R.drawable.square)).into(dp.dp);
                dp.likeCounts.setText(AppUtils.formatCount(dpVideo.getLikes()) + " Likes");
                // Same tint rule as the status rows, checked against the "DP" like list.
                likedIds = likeStore.getLikes("DP");

                if (likedIds.contains(dpVideo.getId().toString())) {
                    dp.like.setColorFilter(Color.parseColor("#f44336"));
                } else {
                    dp.like.setColorFilter(Color.parseColor("#757575"));
                }

                // Mirrors the status rows: a new like stores the id, tints red and calls
                // performLike with "dp", whose reply rewrites the count with a " Likes" suffix;
                // unliking only removes the local record.
                dp.like.setOnClickListener(view -> {
                    if (!likeStore.hasLike(String.valueOf(dpVideo.getId()), "DP")) {
                        likeStore.insertLike(String.valueOf(dpVideo.getId()), "DP");
                        dp.like.setColorFilter(Color.parseColor("#f44336"));
                        performLike("dp", String.valueOf(dpVideo.getId()), "likes", dp.likeCounts, position);
                    } else {
                        likeStore.deleteLike(String.valueOf(dpVideo.getId()), "DP");
                        dp.like.setColorFilter(Color.parseColor("#757575"));
                    }
                });

                // Each tap starts a new background task that fetches the image url and saves it.
                dp.download.setOnClickListener(view ->
                        new ImageDownloadTask().execute(dpVideo.getImage()));
                break;

            case ListItem.TYPE_NATIVE_MAIN_ADS:
                // Native ads span all columns, like the loading and error rows.
                ViewGroup.LayoutParams nativeAdParams = holder.itemView.getLayoutParams();
                itemLayoutParams = nativeAdParams;
                if (nativeAdParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemLayoutParams;
                    params.setFullSpan(true);
                    holder.itemView.setLayoutParams(params);
                }
                NativeAdHolder nHolder = (NativeAdHolder) holder;
                // The two native-ad cases differ only in this tag, which is set on the container
                // before AdManager.showNativeAd receives it.
                nHolder.container.setTag(ListItem.TYPE_NATIVE_MAIN_ADS);
                AdManager.getInstance().showNativeAd(nHolder.container);
                break;

            case ListItem.TYPE_NATIVE_SMALL_FEED_ADS:
                ViewGroup.LayoutParams smallAdParams = holder.itemView.getLayoutParams();
                itemLayoutParams = smallAdParams;
                if (smallAdParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemLayoutParams;
                    params.setFullSpan(true);
                    holder.itemView.setLayoutParams(params);
                }
                NativeAdHolder medrectAd = (NativeAdHolder) holder;
                medrectAd.container.setTag(ListItem.TYPE_NATIVE_SMALL_FEED_ADS);
                AdManager.getInstance().showNativeAd(medrectAd.container);
                break;

            // Both related types share one holder class; onCreateViewHolder gives each its own
            // layout.
            case ListItem.TYPE_VIDEO_RELATED:
            case ListItem.TYPE_PORTRAIT_RELATED:
                RelatedVideoHolder relatedVideoHolder = (RelatedVideoHolder) holder;
                Video relatedVideo = (Video) items.get(position);
                // The placeholder shape follows the video's own portrait flag, not the view type.
                Glide.with(activity).load(relatedVideo.getThumb()).apply(RequestOptions.placeholderOf(relatedVideo.isPortrait() ? R.drawable.portrait : R.drawable.landscape)).into(relatedVideoHolder.thumb);
                relatedVideoHolder.title.setText(relatedVideo.getTitle());
                relatedVideoHolder.category.setText(String.format("%s", relatedVideo.getCategory().getTitle()));

                User relatedUser = relatedVideo.getPost();

                // The avatar is shown only for landscape videos that have an uploader.
                if (relatedUser != null && !relatedVideo.isPortrait()) {
                    Glide.with(activity).load(relatedUser.getProfile()).apply(RequestOptions.placeholderOf(R.drawable.ic_user)).apply(RequestOptions.errorOf(R.drawable.ic_user)).into(relatedVideoHolder.userIcon);
                    relatedVideoHolder.userIcon.setVisibility(View.VISIBLE);
                } else {
                    relatedVideoHolder.userIcon.setVisibility(View.GONE);
                }

                relatedVideoHolder.userIcon.setOnClickListener(view -> {
                    UserCardDialog dialog = new UserCardDialog(activity);
                    dialog.bindUser(relatedUser);
                    dialog.show();
                });

                // The view count is parsed as a long; if it is not a number, the row shows a
                // random count from 0 to 9999 instead.
                try {
                    relatedVideoHolder.views.setText(String.format("%s Views", AppUtils.formatCount(Long.valueOf(relatedVideo.getView()))));
                } catch (NumberFormatException e) {
                    int view = new Random().nextInt(10000);
                    relatedVideoHolder.views.setText(String.format("%s Views", view));
                }

                // Hands the model to the owner's click listener rather than starting a screen
                // here.
                relatedVideoHolder.itemView.setOnClickListener(view -> videoClickListener.onVideoClick(relatedVideo));
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each type maps to one layout; TYPE_VIDEO picks its layout by portraitMode, and both
        // native-ad types share row_native_ads. Unknown types throw IllegalStateException.
        switch (viewType) {
            case ListItem.TYPE_VIDEO:
                if (portraitMode) {
                    View headerView = LayoutInflater.from(activity).inflate(R.layout.row_portraititem, parent, false);
                    return new PortraitVideoHolder(headerView);
                } else {
                    View headerView = LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false);
                    return new VideoHolder(headerView);
                }
            case ListItem.TYPE_STATUS:
                View statusView = LayoutInflater.from(activity).inflate(R.layout.row_status, parent, false);
                return new StatusHolder(statusView);
            case ListItem.TYPE_LOADING:
                View loadingView = LayoutInflater.from(activity).inflate(R.layout.row_loading, parent, false);
                return new LoadingHolder(loadingView);
            case ListItem.TYPE_LAST_ITEM:
                View footerView = LayoutInflater.from(activity).inflate(R.layout.row_end, parent, false);
                return new EndHolder(footerView);
            case ListItem.TYPE_NO_DATA_LOAD:
                View errorView = LayoutInflater.from(activity).inflate(R.layout.row_error, parent, false);
                return new ErrorHolder(errorView);
            case ListItem.TYPE_TREND:
                View playerView = LayoutInflater.from(activity).inflate(R.layout.row_portrait_player, parent, false);
                return new PortraitPlayerHolder(playerView);
            case ListItem.TYPE_DP:
                View dpView = LayoutInflater.from(activity).inflate(R.layout.row_dpitem, parent, false);
                return new DpHolder(dpView);
            case ListItem.TYPE_NATIVE_MAIN_ADS:
            case ListItem.TYPE_NATIVE_SMALL_FEED_ADS:
                View adView = LayoutInflater.from(activity).inflate(R.layout.row_native_ads, parent, false);
                return new NativeAdHolder(adView);
            case ListItem.TYPE_PORTRAIT_RELATED:
                View portraitRelatedView = LayoutInflater.from(activity).inflate(R.layout.row_portrait_related, parent, false);
                return new RelatedVideoHolder(portraitRelatedView);
            case ListItem.TYPE_VIDEO_RELATED:
                View relatedView = LayoutInflater.from(activity).inflate(R.layout.row_related, parent, false);
                return new RelatedVideoHolder(relatedView);
            default:
                throw new IllegalStateException("unsupported item type");
        }
    }

    /**
     * Sends the action for the given type and id with the current language id through Retrofit's
     * enqueue; the callback runs later, possibly after the row was recycled, and writes to the
     * TextView and the list position captured at call time.
     */
    public void performLike(String type, String id, String action, TextView likesText, int pos) {
        Call<Video> call = ApiClient.getPrimaryApi().performAction(String.valueOf(AppUtils.languageId), type, id, action);
        call.enqueue(new Callback<Video>() {
            @Override
            public void onResponse(@NonNull Call<Video> call, @NonNull Response<Video> response) {
                // Replies for "dp" get a " Likes" suffix and update a Video; any other type shows
                // the bare count and updates a Status, so pos must hold a model of the matching
                // class.
                if (response.body() != null) {
                    if (type.equals("dp")) {
                        likesText.setText(AppUtils.formatCount(response.body().getLikes()) + " Likes");
                        ((Video) items.get(pos)).setLikes(response.body().getLikes());
                    } else {
                        likesText.setText(AppUtils.formatCount(response.body().getLikes()));
                        ((Status) items.get(pos)).setLikes(response.body().getLikes());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Video> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Snapshots the view through its drawing cache, saves it as a JPEG in the app directory and
     * has the media scanner index it, returning the saved path for sharing.
     */
    public String saveViewAsImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        // createBitmap copies the cache, so the snapshot survives when the cache is turned off
        // below.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        // Scaling forces 512 by 512 whatever the view's aspect ratio.
        b = Bitmap.createScaledBitmap(b, 512, 512, true);
        view.setDrawingCacheEnabled(false); // clear drawing cache

        String path = AppUtils.getAppDirectory(activity).getPath();
        // The timestamp has second resolution in yyyyMMdd_HHmmss form, formatted with the US
        // locale so the digits stay ASCII.
        String fileName = path + "/IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";

        // The path returned by saveBitmap is what the media scanner gets and what the caller
        // receives.
        String loc = AppUtils.saveBitmap(b, fileName);
        AppUtils.scanMediaFile(activity, loc);
        Toast.makeText(activity, "Saved to Gallery!", Toast.LENGTH_SHORT).show();
        return loc;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Native-ad rows hand their ad back to AdManager when scrolled out; other holders need no
        // cleanup.
        super.onViewRecycled(holder);
        if (holder instanceof NativeAdHolder) {

            NativeAdHolder ads = (NativeAdHolder) holder;
            AdManager.getInstance().releaseNativeAd(ads.container);
        }
    }

    public void setScreenListener(VideoScreen.PlayerListener screenListener) {
        this.screenListener = screenListener;
    }

    /**
     * Row with no bound data; binding only sets full span.
     */
    class LoadingHolder extends RecyclerView.ViewHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Landscape video row; its views are looked up once here and reused on every bind.
     */
    class VideoHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView title;
        TextView views;
        TextView likes;
        TextView category;
        ImageView userIcon;

        public VideoHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.videoname);
            views = itemView.findViewById(R.id.views);
            likes = itemView.findViewById(R.id.likes);
            category = itemView.findViewById(R.id.tv_category);
            userIcon = itemView.findViewById(R.id.iv_user_icon);
        }
    }

    /**
     * Portrait video row sized to half the screen width, for example 540 px on a 1080 px screen,
     * so two fit side by side.
     */
    class PortraitVideoHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView title;
        TextView views;
        TextView likes;
        ImageView userIcon;

        public PortraitVideoHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.videoname);
            views = itemView.findViewById(R.id.views);
            likes = itemView.findViewById(R.id.likes);
            userIcon = itemView.findViewById(R.id.iv_user_icon);

            // The screen width is read once per holder creation, not on each bind.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            itemView.getLayoutParams().width = width / 2;
        }
    }

    /**
     * Square card: the gradient image is half the screen width minus 6 dp on each axis, and the 3
     * dp margins on all sides make up that 6 dp. Example: 1080 px wide where 6 dp rounds to 18 px
     * gives 540 minus 18, or 522 px, plus 9 px on each side, exactly 540 px.
     */
    class StatusHolder extends RecyclerView.ViewHolder {

        TextView status;
        TextView likes;
        ImageView gradientView;
        RelativeLayout content;
        RelativeLayout buttons;
        ImageView favorite;
        ImageView download;
        ImageView share;
        ImageView copy;

        public StatusHolder(View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.status);
            likes = itemView.findViewById(R.id.likes);
            gradientView = itemView.findViewById(R.id.gradient_iv);
            content = itemView.findViewById(R.id.content);
            buttons = itemView.findViewById(R.id.buttons);
            favorite = itemView.findViewById(R.id.favorite);
            download = itemView.findViewById(R.id.download);
            share = itemView.findViewById(R.id.share);
            copy = itemView.findViewById(R.id.copy);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            gradientView.getLayoutParams().width = (width / 2) - (AppUtils.dpToPxRounded(6, activity));
            gradientView.getLayoutParams().height = (width / 2) - (AppUtils.dpToPxRounded(6, activity));

            int margin = AppUtils.dpToPxRounded(3, activity);
            setViewMargins(itemView, margin, margin, margin, margin);
        }
    }

    class RelatedVideoHolder extends RecyclerView.ViewHolder {

        TextView category;
        TextView title;
        TextView views;
        ImageView userIcon;
        ImageView thumb;

        public RelatedVideoHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_thumb);
            title = itemView.findViewById(R.id.tv_title);
            category = itemView.findViewById(R.id.tv_category);
            views = itemView.findViewById(R.id.tv_view);
            userIcon = itemView.findViewById(R.id.iv_user_icon);
        }
    }

    /**
     * Uses the same half-width square sizing and 3 dp margins as StatusHolder, applied to the
     * picture.
     */
    class DpHolder extends RecyclerView.ViewHolder {

        ImageView dp;
        ImageView like;
        ImageView download;
        TextView likeCounts;

        public DpHolder(View itemView) {
            super(itemView);
            dp = itemView.findViewById(R.id.dp);
            like = itemView.findViewById(R.id.like);
            download = itemView.findViewById(R.id.download);

            likeCounts = itemView.findViewById(R.id.like_counts);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            dp.getLayoutParams().width = (width / 2) - (AppUtils.dpToPxRounded(6, activity));
            dp.getLayoutParams().height = (width / 2) - (AppUtils.dpToPxRounded(6, activity));

            int margin = AppUtils.dpToPxRounded(3, activity);
            setViewMargins(itemView, margin, margin, margin, margin);
        }
    }

    /**
     * Footer row marking the end of the list; it holds no data.
     */
    class EndHolder extends RecyclerView.ViewHolder {

        public EndHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Downloads an image url off the main thread, saves it under a timestamped name and reports
     * the result in a toast.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // try-with-resources closes the stream whether decoding and saving succeed or not; any
            // exception along the way turns into a null result.
            try (InputStream in = new URL(params[0]).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
                String path = AppUtils.getAppDirectory(activity).getPath();
                // Same naming scheme as saveViewAsImage, but with a .png name.
                String fileName = path + "/IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
                String loc = AppUtils.saveBitmap(bitmap, fileName);
                AppUtils.scanMediaFile(activity, loc);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download or save returns null.
            Toast.makeText(activity, result != null ? "Saved to gallery!" : "Save Image Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The container is the LinearLayout that AdManager fills in showNativeAd and empties in
     * releaseNativeAd.
     */
    class NativeAdHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;

        public NativeAdHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.native_container);

        }
    }

    /**
     * Holds the text view that receives the clickable settings message.
     */
    class ErrorHolder extends RecyclerView.ViewHolder {

        TextView errorText;

        public ErrorHolder(View itemView) {
            super(itemView);
            errorText = itemView.findViewById(R.id.tv_error);
        }
    }

    /**
     * Wraps the custom portrait player that binding configures for each video.
     */
    class PortraitPlayerHolder extends RecyclerView.ViewHolder {

        PortraitCustomPlayer player;

        public PortraitPlayerHolder(View itemView) {
            super(itemView);
            player = itemView.findViewById(R.id.videoplayer);
        }


    }

    /**
     * Builds nine vertical gradients from y 0 to 250 dp; REPEAT tiling restarts the colours on
     * views taller than that. The count has to stay nine, because status binding uses nextInt(9)
     * and the tap cycle wraps at 9.
     */
    public void initGradients() {
        int pixels = AppUtils.dpToPxRounded(250, activity);

        LinearGradient gradient1 = new LinearGradient(0, 0, 0, pixels, Color.parseColor("#ED4264"), Color.parseColor("#FFEDBC"), Shader.TileMode.REPEAT);
        LinearGradient gradient2 = new LinearGradient(0, 0, 0, pixels, Color.parseColor("#24C6DC"), Color.parseColor("#514A9D"), Shader.TileMode.REPEAT);
        LinearGradient gradient3 = new LinearGradient(0, 0, 0, pixels, Color.parseColor("#ffe259"), Color.parseColor("#ffa751"), Shader.TileMode.REPEAT);
        LinearGradient gradient4 = new LinearGradient(0, 0, 0, pixels, Color.parseColor("#799F0C"), Color.parseColor("#ACBB78"), Shader.TileMode.REPEAT);
        LinearGradient gradient5 = new LinearGradient(0, 0, 0, pixels, Color.parseColor("#00416A"), Color.parseColor("#E4E5E6"), Shader.TileMode.REPEAT);
        LinearGradient gradient6 = new LinearGradient(0, 0, 0, pixels, Color.parseColor("#b92b27"), Color.parseColor("#1565C0"), Shader.TileMode.REPEAT);
        LinearGradient gradient7 = new LinearGradient(0, 0, 0, pixels, Color.parseColor("#FF0099"), Color.parseColor("#493240"), Shader.TileMode.REPEAT);
        LinearGradient gradient8 = new LinearGradient(0, 0, 0, pixels, Color.parseColor("#1f4037"), Color.parseColor("#99f2c8"), Shader.TileMode.REPEAT);
        LinearGradient gradient9 = new LinearGradient(0, 0, 0, pixels, Color.parseColor("#009FFF"), Color.parseColor("#ec2F4B"), Shader.TileMode.REPEAT);

        gradients.add(gradient1);
        gradients.add(gradient2);
        gradients.add(gradient3);
        gradients.add(gradient4);
        gradients.add(gradient5);
        gradients.add(gradient6);
        gradients.add(gradient7);
        gradients.add(gradient8);
        gradients.add(gradient9);
    }

    public void showShareDialog(View view, int position) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_shareas);
        LinearLayout imageLin = dialog.findViewById(R.id.share_image);
        LinearLayout textLin = dialog.findViewById(R.id.share_text);
        // Each tap on the image option writes another file before sharing it.
        imageLin.setOnClickListener(v -> {
            String path = saveViewAsImage(view);
            AppUtils.shareImage(activity, path, null, "image/*");
        });
        // The text is read from the list at share time, so the position must still refer to a
        // Status.
        textLin.setOnClickListener(v -> {
            AppUtils.shareText(activity, ((Status) items.get(position)).getStatus());
        });

        dialog.show();
    }

    /**
     * Implemented by screens that reload after a connection error.
     */
    public interface RetryListener {
        void onRetry();
    }

    /**
     * Implemented by screens that open a tapped related video themselves.
     */
    public interface VideoClickListener {
        void onVideoClick(Video video);
    }
}
