/*
 * Drives one RecyclerView in a mode chosen by the type string: SECTION and PORTRAIT video cards,
 * STATUS text cards on gradient backgrounds, DP profile pictures, or SAVER entries found on
 * external storage. Each constructor fills one list, so the type passed must match it: videos
 * serve SECTION, PORTRAIT and the default, statuses serve STATUS, dps serve DP, and SAVER reads
 * the static savedStatuses that the video constructor reloads. getItemCount, onCreateViewHolder
 * and onBindViewHolder all switch on the same type and must agree. Binding loads images with
 * Glide, colours likes from a local VideoDatabase, opens detail screens and sends like updates
 * through ApiClient. Status cards can be saved as 512 by 512 JPEGs, and profile pictures are
 * downloaded and saved on a background task.
 */
package com.jaltenor.lateststatusvideo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.activities.PortraitScreenActivity;
import com.jaltenor.lateststatusvideo.activities.VideoListActivity;
import com.jaltenor.lateststatusvideo.activities.VideoScreen;
import com.jaltenor.lateststatusvideo.util.AdManager;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.ui.saver.StatusSaverHelper;
import com.jaltenor.lateststatusvideo.login.UserCardDialog;
import com.jaltenor.lateststatusvideo.models.Category;
import com.jaltenor.lateststatusvideo.models.Dp;
import com.jaltenor.lateststatusvideo.models.SavedStatus;
import com.jaltenor.lateststatusvideo.models.Status;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.models.video.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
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

public class StatusFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only one of videos, dps and statuses is set, by whichever constructor ran; the other two
     * stay null.
     */
    private List<Video> videos;
    private List<Dp> dps;
    private List<Status> statuses;
    private Activity activity;
    private String type;
    /**
     * Static, so every instance shares it; each call to the video constructor replaces it with a
     * fresh scan, and SAVER rows read it.
     */
    public static ArrayList<SavedStatus> savedStatuses = new ArrayList<>();
    /**
     * Index of the next gradient that a tap on a status row applies. There is one counter for the
     * whole adapter, so each tapped row continues from where the last tap left off.
     */
    private int gradientIndex = 0;
    /**
     * Built only by the status constructor, so it is null in every other mode.
     */
    private List<LinearGradient> gradients;
    /**
     * Reloaded from likeStore on each STATUS bind; holds the ids stored under the STATUS kind.
     */
    ArrayList<String> favoriteIds = new ArrayList<>();
    VideoDatabase likeStore;

    /**
     * Keeps the video list used by SECTION, PORTRAIT and the default case. It also rescans a
     * hidden statuses folder under external storage into the static savedStatuses.
     */
    public StatusFeedAdapter(List<Video> videos, Activity activity, String type) {
        this.videos = videos;
        this.activity = activity;
        this.type = type;
        likeStore = new VideoDatabase(activity);
        savedStatuses = AppUtils.listSavedStatuses(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses"));
    }

    /**
     * Sets dps for DP mode; savedStatuses and gradients are left untouched.
     */
    public StatusFeedAdapter(Activity activity, List<Dp> dps, String type) {
        this.dps = dps;
        this.activity = activity;
        this.type = type;
        likeStore = new VideoDatabase(activity);
    }

    /**
     * Sets statuses for STATUS mode and builds the nine gradients that binding indexes into, so
     * gradients exist before any row is bound.
     */
    public StatusFeedAdapter(String type, Activity activity, List<Status> statuses) {
        this.statuses = statuses;
        this.activity = activity;
        this.type = type;
        gradients = new ArrayList<>();
        likeStore = new VideoDatabase(activity);
        initGradients();
    }

    /**
     * Margins change only when the view already has margin-capable layout params; otherwise
     * nothing happens. requestLayout makes the new margins take effect.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * The request is sent with AppUtils.languageId, kind, table and column in that order. The
     * favourite handler passes the table name as kind, so the "dp" branch is not reached from it.
     * Both branches write the returned count into statuses, so this method needs the "STATUS"
     * constructor. A failed or empty response leaves the count already shown unchanged.
     */
    public void updateLikes(final String kind, String table, String column, final TextView likesText, final int position) {

        // The reply body is read as a Video only for its like count. position is captured when the
        // request is sent.
        ApiClient.getPrimaryApi().performAction(String.valueOf(AppUtils.languageId), kind, table, column).enqueue(new Callback<Video>() {
            @Override
            public void onResponse(Call<Video> call, Response<Video> response) {
                // A null body, as Retrofit returns for an error status, skips both branches.
                if (response.body() != null) {
                    if (kind.equals("dp")) {
                        likesText.setText(AppUtils.formatCount(response.body().getLikes()) + " Likes");
                        // The count is also written back to the item, so a later rebind shows the
                        // new value instead of the old one.
                        statuses.get(position).setLikes(response.body().getLikes());
                    } else {
                        // Bare number with no suffix, matching how STATUS binding shows likes.
                        likesText.setText(AppUtils.formatCount(response.body().getLikes()));
                        statuses.get(position).setLikes(response.body().getLikes());
                    }
                }
            }

            @Override
            public void onFailure(Call<Video> call, Throwable t) {

            }
        });

    }

    /**
     * Snapshots the view through its drawing cache and scales it to 512 by 512 pixels whatever its
     * aspect ratio. It writes a timestamped JPEG into the app directory, asks the media scanner to
     * index it, and returns the path, which the share dialog passes on. The bitmap is copied
     * before the cache is switched off.
     */
    public String saveViewAsImage(View viewToSave) {
        viewToSave.setDrawingCacheEnabled(true);
        viewToSave.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(viewToSave.getDrawingCache());
        b = Bitmap.createScaledBitmap(b, 512, 512, true);
        viewToSave.setDrawingCacheEnabled(false);
        // Names change only once per second, so two saves within the same second get the same file
        // name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        Date now = new Date();
        String fileName = "IMG_" + simpleDateFormat.format(now) + ".jpg";
        String path = AppUtils.saveBitmap(b, AppUtils.getAppDirectory(activity).getPath() + "/" + fileName);
        AppUtils.scanMediaFile(activity, path);
        Toast.makeText(activity, "Saved to Gallery!", Toast.LENGTH_SHORT).show();
        return path;
    }

    /**
     * Appends nine vertical two-colour gradients spanning 250 dp, the height StatusViewHolder
     * gives gradientView, so each ramp fills the image exactly; REPEAT restarts the ramp past that
     * height. Random binding and tap cycling both use indexes 0 to 8.
     */
    public void initGradients() {
        int finalImageHeight = AppUtils.dpToPxRounded(250, activity);
        gradients.add(new LinearGradient(0, 0, 0, finalImageHeight, Color.parseColor("#ED4264"),
                Color.parseColor("#FFEDBC"), Shader.TileMode.REPEAT));

        gradients.add(new LinearGradient(0, 0, 0, finalImageHeight, Color.parseColor("#24C6DC"),
                Color.parseColor("#514A9D"), Shader.TileMode.REPEAT));

        gradients.add(new LinearGradient(0, 0, 0, finalImageHeight, Color.parseColor("#ffe259"),
                Color.parseColor("#ffa751"), Shader.TileMode.REPEAT));

        gradients.add(new LinearGradient(0, 0, 0, finalImageHeight, Color.parseColor("#799F0C"),
                Color.parseColor("#ACBB78"), Shader.TileMode.REPEAT));

        gradients.add(new LinearGradient(0, 0, 0, finalImageHeight, Color.parseColor("#00416A"),
                Color.parseColor("#E4E5E6"), Shader.TileMode.REPEAT));

        gradients.add(new LinearGradient(0, 0, 0, finalImageHeight, Color.parseColor("#b92b27"),
                Color.parseColor("#1565C0"), Shader.TileMode.REPEAT));

        gradients.add(new LinearGradient(0, 0, 0, finalImageHeight, Color.parseColor("#FF0099"),
                Color.parseColor("#493240"), Shader.TileMode.REPEAT));

        gradients.add(new LinearGradient(0, 0, 0, finalImageHeight, Color.parseColor("#1f4037"),
                Color.parseColor("#99f2c8"), Shader.TileMode.REPEAT));

        gradients.add(new LinearGradient(0, 0, 0, finalImageHeight, Color.parseColor("#009FFF"),
                Color.parseColor("#ec2F4B"), Shader.TileMode.REPEAT));

    }

    @Override
    public int getItemCount() {
        // The list read must be the one the constructor filled; for example, STATUS with the video
        // constructor would call size() on a null list.
        switch (type) {
            case "SECTION":
            case "PORTRAIT":
                return videos.size();
            case "STATUS":
                return statuses.size();
            case "DP":
                return dps.size();
            case "SAVER":
                // one placeholder row when there are no saved statuses
                return savedStatuses.size() != 0 ? savedStatuses.size() : 1;
            default:
                return videos.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled between positions, so every bind sets the text, visibility and
        // listeners again. The lambdas capture the position given to this bind.
        switch (type) {
            case "SECTION":
                User user;
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

                final Video video = videos.get(position);
                // category is used without a null check below, so every SECTION video needs one.
                final Category category = video.getCategory();

                Glide.with(activity).load(video.getThumb()).apply(RequestOptions.placeholderOf(R.drawable.landscape)).into(videoViewHolder.thumb);
                videoViewHolder.likesText.setText(AppUtils.formatCount(video.getLikes()) + " Likes");
                videoViewHolder.viewsText.setText(AppUtils.formatCount(video.getView()) + " Views \u2022");
                videoViewHolder.titleText.setText(video.getTitle());
                videoViewHolder.categoryText.setText(category.getTitle());
                // When the poster is absent, the avatar is hidden, so its click listener cannot be
                // reached.
                user = video.getPost();

                if (user != null) {
                    Glide.with(activity).load(user.getProfile())
                            .apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                            .apply(RequestOptions.errorOf(R.drawable.ic_user)).into(videoViewHolder.userIcon);
                    videoViewHolder.userIcon.setVisibility(View.VISIBLE);
                } else {
                    videoViewHolder.userIcon.setVisibility(View.GONE);
                }


                // Copied into a final local for the anonymous listener, because user is assigned
                // again in the PORTRAIT case, which shares this switch scope.
                final User sectionUser = user;
                videoViewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCardDialog dialog = new UserCardDialog(activity);
                        dialog.bindUser(sectionUser);
                        dialog.show();
                    }
                });

                // The video screen starts only from the interstitial's callback. The thumb and
                // title pairs link shared-element transitions by those names to the views in the
                // started screen.
                videoViewHolder.itemView.setOnClickListener(view ->
                        AdManager.getInstance().showInterstitial(true, false, () -> {
                            Intent intent = new Intent(activity, VideoScreen.class);
                            intent.putExtra("data", video);

                            Pair<View, String> itemPair = Pair.create(videoViewHolder.thumb, "thumb");

                            Pair<View, String> titlePair = Pair.create(videoViewHolder.titleText, "title");

                            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                                    .makeSceneTransitionAnimation(activity, itemPair, titlePair);

                            activity.startActivity(intent, optionsCompat.toBundle());
                        }));

                // Opens the category list with its title as hint and its id as event. A tag equal
                // to portrait sends from=portrait; any other tag sends category.
                videoViewHolder.categoryText.setOnClickListener(v -> AdManager.getInstance().showInterstitial(true, false, () -> {
                    Intent intent = new Intent(activity, VideoListActivity.class);
                    intent.putExtra("hint", category.getTitle());
                    intent.putExtra("event", String.valueOf(category.getId()));
                    if (category.getTag().equals("portrait"))
                        intent.putExtra("from", "portrait");
                    else
                        intent.putExtra("from", "category");
                    activity.startActivity(intent);
                }));

                break;
            // user is the variable declared in the SECTION case; switch cases share one scope, so
            // here it is only assigned.
            case "PORTRAIT":
                PortraitViewHolder portraitViewHolder = (PortraitViewHolder) holder;

                Glide.with(activity).load(videos.get(position).getThumb()).apply(RequestOptions.placeholderOf(R.drawable.portrait)).into(portraitViewHolder.thumb);
                portraitViewHolder.likesText.setText(AppUtils.formatCount(videos.get(position).getLikes()) + " Likes");
                portraitViewHolder.viewsText.setText(AppUtils.formatCount(videos.get(position).getView()) + " Views \u2022");
                portraitViewHolder.titleText.setText(videos.get(position).getTitle());
                user = videos.get(position).getPost();

                if (user != null) {
                    Glide.with(activity).load(user.getProfile())
                            .apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                            .apply(RequestOptions.errorOf(R.drawable.ic_user)).into(portraitViewHolder.userIcon);
                    portraitViewHolder.userIcon.setVisibility(View.VISIBLE);
                } else {
                    portraitViewHolder.userIcon.setVisibility(View.GONE);
                }


                final User portraitUser = user;
                portraitViewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCardDialog dialog = new UserCardDialog(activity);
                        dialog.bindUser(portraitUser);
                        dialog.show();
                    }
                });
                // Marks the list's own Video object as portrait before sending it. Unlike a
                // SECTION tap, there is no interstitial step.
                portraitViewHolder.itemView.setOnClickListener(view -> {
                    final Video portraitVideo = videos.get(position);
                    portraitVideo.setPortrait(true);
                    Intent intent = new Intent(activity, PortraitScreenActivity.class);
                    intent.putExtra("data", portraitVideo);
                    activity.startActivity(intent);
                });

                break;
            case "STATUS":
                StatusViewHolder statusViewHolder = (StatusViewHolder) holder;
                statusViewHolder.statusText.setText(statuses.get(position).getStatus());
                // Raw count with no formatting or suffix, unlike the other modes.
                statusViewHolder.likesText.setText(statuses.get(position).getLikes() + "");

                // Each bind picks one of the nine gradients at random, so a row's background can
                // change when it scrolls back into view.
                Random random = new Random();
                int i = random.nextInt(9);
                final ShapeDrawable gradient = new ShapeDrawable(new RectShape());
                gradient.getPaint().setShader(gradients.get(i));
                statusViewHolder.gradientView.setBackgroundDrawable(gradient);


                // Rereads every liked STATUS id on each bind, so the heart colour always follows
                // the store's current content.
                favoriteIds = likeStore.getLikes("STATUS");

                // Red marks a liked status and grey an unliked one; the favourite tap below uses
                // the same two colours.
                if (favoriteIds.contains(statuses.get(position).getId().toString())) {
                    statusViewHolder.favoriteIcon.setColorFilter(Color.parseColor("#f44336"));
                } else {
                    statusViewHolder.favoriteIcon.setColorFilter(Color.parseColor("#757575"));
                }

                // each tap moves the background on to the next gradient
                statusViewHolder.itemView.setOnClickListener(view -> {
                    // Taps cycle through all nine gradients. Trace: taps one to nine show 0 to 8
                    // and leave gradientIndex at 9; the tenth tap resets it, shows 0 and leaves it
                    // at 1.
                    if (gradientIndex < 9) {
                        ShapeDrawable nextGradient = new ShapeDrawable(new RectShape());
                        nextGradient.getPaint().setShader(gradients.get(gradientIndex));
                        statusViewHolder.gradientView.setBackgroundDrawable(nextGradient);
                        gradientIndex++;
                    } else {
                        gradientIndex = 0;
                        ShapeDrawable firstGradient = new ShapeDrawable(new RectShape());
                        firstGradient.getPaint().setShader(gradients.get(0));
                        statusViewHolder.gradientView.setBackgroundDrawable(firstGradient);
                        gradientIndex++;
                    }
                });

                // Toggles the like in the local store and the icon. Only a new like calls
                // updateLikes; unliking leaves the count on screen as it is.
                statusViewHolder.favoriteIcon.setOnClickListener(view -> {
                    Status status = statuses.get(position);
                    if (!likeStore.hasLike(String.valueOf(status.getId()), "STATUS")) {
                        likeStore.insertLike(String.valueOf(status.getId()), "STATUS");
                        statusViewHolder.favoriteIcon.setColorFilter(Color.parseColor("#f44336"));
                        updateLikes("status", String.valueOf(status.getId()), "likes", statusViewHolder.likesText, position);
                    } else {
                        likeStore.deleteLike(String.valueOf(status.getId()), "STATUS");
                        statusViewHolder.favoriteIcon.setColorFilter(Color.parseColor("#757575"));
                    }
                });

                // Saves contentLayout as drawn, scaled to 512 by 512, into the gallery.
                statusViewHolder.downloadButton.setOnClickListener(view ->
                        saveViewAsImage(statusViewHolder.contentLayout));

                // Copies the stored status text, not the rendered card.
                statusViewHolder.copyIcon.setOnClickListener(v ->
                        AppUtils.copyToClipboard(activity, statuses.get(position).getStatus()));

                // The share dialog reads contentLayout and the status at this position when an
                // option is tapped.
                statusViewHolder.shareIcon.setOnClickListener(v ->
                        showShareDialog(statusViewHolder.contentLayout, position));

                break;
            case "DP":
                DpViewHolder profilePicViewHolder = (DpViewHolder) holder;
                // DP rows only display likes; there is no like toggle here.
                Glide.with(activity).load(dps.get(position).getImage()).apply(RequestOptions.placeholderOf(R.drawable.square)).into(profilePicViewHolder.dpImage);
                profilePicViewHolder.likesText.setText(dps.get(position).getLikes() + " Likes");
                // Downloads the full image again by URL on a background task, rather than using
                // the bitmap Glide loaded into the view.
                profilePicViewHolder.downloadIcon.setOnClickListener(view -> new ImageSaveTask().execute(dps.get(position).getImage()));
                break;
            case "SAVER":
                SaverViewHolder saverViewHolder = (SaverViewHolder) holder;

                // With no saved statuses, the single row from getItemCount becomes a full-width
                // prompt holding the open-app button, and savedStatuses.get is never reached.
                if (savedStatuses.isEmpty()) {
                    saverViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    saverViewHolder.saverImage.setVisibility(View.GONE);
                    saverViewHolder.container.setVisibility(View.VISIBLE);
                } else {
                    // Layout params are set in both branches because a recycled holder may still
                    // carry the other state's params.
                    saverViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    saverViewHolder.saverImage.setVisibility(View.VISIBLE);
                    saverViewHolder.container.setVisibility(View.GONE);
                    // playIcon shows on videos only, also on a recycled row.
                    if (savedStatuses.get(position).getType().equals("video")) {
                        saverViewHolder.playIcon.setVisibility(View.VISIBLE);
                    } else {
                        saverViewHolder.playIcon.setVisibility(View.GONE);
                    }
                    Glide.with(activity)
                            .load(Uri.fromFile(savedStatuses.get(position).getFile()))
                            .into(saverViewHolder.saverImage);
                }

                // Passes the whole static list and the tapped index to the saver dialog.
                saverViewHolder.itemView.setOnClickListener(v ->
                        new StatusSaverHelper(activity).showSaverDialog(savedStatuses, position));

                // Launches the app whose package name is given here, through AppUtils.launchApp.
                saverViewHolder.openWhatsAppButton.setOnClickListener(v ->
                        AppUtils.launchApp(activity, "com.whatsapp"));
                break;
        }
    }

    public void showShareDialog(View view, int pos) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_shareas);
        LinearLayout shareImage = dialog.findViewById(R.id.share_image);
        LinearLayout shareText = dialog.findViewById(R.id.share_text);

        shareImage.setOnClickListener(v ->
                AppUtils.shareImage(activity, saveViewAsImage(view), null, "image/*"));

        shareText.setOnClickListener(v ->
                AppUtils.shareText(activity, statuses.get(pos).getStatus()));

        dialog.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder class follows the adapter's type rather than viewType, since every row in one
        // adapter uses one layout. The default inflates the video card.
        switch (type) {
            case "SECTION":
                View itemView = LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false);
                return new VideoViewHolder(itemView);

            case "STATUS":
                View statusView = LayoutInflater.from(activity).inflate(R.layout.row_status, parent, false);
                return new StatusViewHolder(statusView);

            case "PORTRAIT":
                View portraitView = LayoutInflater.from(activity).inflate(R.layout.row_portrait, parent, false);
                return new PortraitViewHolder(portraitView);

            case "DP":
                View profilePicView = LayoutInflater.from(activity).inflate(R.layout.row_dp, parent, false);
                return new DpViewHolder(profilePicView);

            case "SAVER":
                View statusSaverView = LayoutInflater.from(activity).inflate(R.layout.row_saver, parent, false);
                return new SaverViewHolder(statusSaverView);

            default:
                View videoView = LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false);
                return new VideoViewHolder(videoView);
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb, userIcon;
        TextView titleText, viewsText, likesText, categoryText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            titleText = itemView.findViewById(R.id.videoname);
            viewsText = itemView.findViewById(R.id.views);
            likesText = itemView.findViewById(R.id.likes);
            categoryText = itemView.findViewById(R.id.tv_category);
            userIcon = itemView.findViewById(R.id.iv_user_icon);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Cards take the screen width divided by 1.2, truncated: a 1080 px screen gives 900
            // px. This edits in place the params that inflate created from parent.
            itemView.getLayoutParams().width = (int) ((double) displayMetrics.widthPixels / 1.2);
        }
    }

    /**
     * There is no width override, so portrait cards keep the size set in their layout.
     */
    class PortraitViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb, userIcon;
        TextView titleText, viewsText, likesText;

        public PortraitViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            titleText = itemView.findViewById(R.id.videoname);
            viewsText = itemView.findViewById(R.id.views);
            likesText = itemView.findViewById(R.id.likes);
            userIcon = itemView.findViewById(R.id.iv_user_icon);
        }
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        TextView statusText, likesText;
        ImageView gradientView, downloadButton, copyIcon, shareIcon, favoriteIcon;
        RelativeLayout contentLayout;

        public StatusViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.status);
            likesText = itemView.findViewById(R.id.likes);
            gradientView = itemView.findViewById(R.id.gradient_iv);
            downloadButton = itemView.findViewById(R.id.download);
            contentLayout = itemView.findViewById(R.id.content);
            copyIcon = itemView.findViewById(R.id.copy);
            shareIcon = itemView.findViewById(R.id.share);
            favoriteIcon = itemView.findViewById(R.id.favorite);

            // 250 dp, the height the gradients span, so a gradient fills this image from top to
            // bottom.
            gradientView.getLayoutParams().height = AppUtils.dpToPxRounded(250, activity);

            int margin = AppUtils.dpToPxRounded(3, activity);
            // 3 dp on every side; setViewMargins does nothing if the row's params have no margins.
            setViewMargins(itemView, margin, margin, margin, margin);
        }
    }

    class DpViewHolder extends RecyclerView.ViewHolder {
        ImageView dpImage, downloadIcon;
        TextView likesText;

        public DpViewHolder(View itemView) {
            super(itemView);
            dpImage = itemView.findViewById(R.id.dp);
            likesText = itemView.findViewById(R.id.likes);
            downloadIcon = itemView.findViewById(R.id.download);
        }
    }

    /**
     * container holds the open-app prompt used for the empty list; saverImage and playIcon serve
     * real entries.
     */
    class SaverViewHolder extends RecyclerView.ViewHolder {
        CircleImageView saverImage;
        ImageView playIcon;
        Button openWhatsAppButton;
        CardView container;

        SaverViewHolder(View itemView) {
            super(itemView);
            saverImage = itemView.findViewById(R.id.saver);
            playIcon = itemView.findViewById(R.id.play_icon);
            container = itemView.findViewById(R.id.container_whatsapp);
            openWhatsAppButton = itemView.findViewById(R.id.openWhatsApp);
        }
    }

    /**
     * An inner class, so it reads activity from the adapter. The download and save run off the
     * main thread, and onPostExecute shows the result on the main thread.
     */
    private class ImageSaveTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first URL is used. A failed download or save is logged and returns null.
            String imageUrl = params[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream even when decoding or saving throws.
            try (InputStream in = new URL(imageUrl).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                Date now = new Date();
                // Named .png here, while saveViewAsImage names files .jpg; the encoding is
                // whatever AppUtils.saveBitmap writes.
                String fileName = "IMG_" + simpleDateFormat.format(now) + ".png";
                String path = AppUtils.saveBitmap(bitmap, AppUtils.getAppDirectory(activity).getPath() + "/" + fileName);
                AppUtils.scanMediaFile(activity, path);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The toast reports only whether a bitmap came back; the bitmap is not used further.
            Toast.makeText(activity, result != null ? "Saved to gallery!" : "Save Image Failed", Toast.LENGTH_SHORT).show();
        }
    }
}
