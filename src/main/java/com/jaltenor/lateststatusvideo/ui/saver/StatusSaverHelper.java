/*
 * Shows saved statuses in a full-screen dialog with two views of the same list: a horizontal
 * thumbnail strip and a preview pager. Tapping a thumbnail moves the pager to that item, and the
 * save button copies the pager's current file into a folder named after the app on external
 * storage. The pager is kept in a field that both the dialog code and the thumbnail holders use,
 * so showSaverDialog must run before any thumbnail is tapped. Video items show a play icon, and
 * pressing it swaps the preview image for a VideoView.
 */
package com.jaltenor.lateststatusvideo.ui.saver;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.models.SavedStatus;
import com.jaltenor.lateststatusvideo.util.AppUtils;

import com.bumptech.glide.Glide;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class StatusSaverHelper {
    /**
     * Assigned by each showSaverDialog call and read by the thumbnail click handlers, so those
     * handlers move the pager of the most recent dialog.
     */
    ViewPager previewPager;
    Context context;

    public StatusSaverHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies source into destinationFolder + fileName, so destinationFolder must end with a
     * separator. Any exception shows a failure toast instead.
     */
    private void saveFile(String source, String fileName, String destinationFolder) {
        try {
            File destinationDir = new File(destinationFolder);
            if(!destinationDir.exists())
                destinationDir.mkdirs();

            // Copies 1024 bytes at a time until read returns -1 at end of file; write uses only
            // len bytes, so the last, shorter chunk is not padded.
            InputStream fis = new FileInputStream(source);
            OutputStream fos = new FileOutputStream(destinationFolder+fileName);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            // Asks the media scanner to index the destination folder so the copy shows up in
            // gallery apps.
            AppUtils.scanMediaFile(context, destinationDir.getPath());
            fis.close();
            fos.flush();
            fos.close();

            Toast.makeText(context, "Saved Successfully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "Saving Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dims the view to 30% opacity over 200 ms and then restores it over another 200 ms, so one
     * pulse lasts 400 ms. Each call starts a new, separate AnimatorSet.
     */
    public static void animateAlpha(View view) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, .3f);
        fadeOut.setDuration(200);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", .3f, 1f);
        fadeIn.setDuration(200);
        AnimatorSet animationSet = new AnimatorSet();
        // The after() ordering makes the fade-in start only when the fade-out ends; played
        // together, the two would fight over the alpha value.
        animationSet.play(fadeIn).after(fadeOut);
        animationSet.start();
    }

    /**
     * initializeAt is the index the pager opens on; statuses is shared by both adapters and by the
     * save handler, so all three index the same items.
     */
    public void showSaverDialog(List<SavedStatus> statuses, int initializeAt) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.saver_dialog_layout);

        ShimmerFrameLayout shimmer = dialog.findViewById(R.id.heading);
        shimmer.startShimmer();
        RecyclerView statusList = dialog.findViewById(R.id.ticker);
        previewPager = dialog.findViewById(R.id.pager);
        Button buttonSave = dialog.findViewById(R.id.btn_save);

        statusList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        statusList.setAdapter(new SavedStatusAdapter(statuses));

        previewPager.setAdapter(new PreviewPagerAdapter(context, statuses));


        // Copies the window's current attributes first so that only width, height and gravity
        // change. Together with the transparent background, this makes the dialog fill the screen
        // without the default frame.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom( dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // Pulse the save button while the pager scrolls
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                animateAlpha(buttonSave);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        buttonSave.setOnClickListener(view -> {
            // Saves whatever page the pager shows when the button is pressed, which may differ
            // from initializeAt.
            File file = statuses.get(previewPager.getCurrentItem()).getFile();
            // Ends with "/" because saveFile joins the folder and the file name directly; for
            // example, a file a.jpg goes to <external storage>/<app name>/a.jpg.
            String outputFolder = Environment.getExternalStorageDirectory()+"/"+context.getString(R.string.app_name)+"/";
            saveFile(file.getPath(), file.getName(), outputFolder);
        });

        previewPager.setCurrentItem(initializeAt);
    }

    class SavedStatusAdapter extends RecyclerView.Adapter<SavedStatusAdapter.StatusViewHolder> {

        List<SavedStatus> statuses;
        public SavedStatusAdapter(List<SavedStatus> statuses) {
            this.statuses = statuses;
        }

        @Override
        public int getItemCount() {
            return statuses.size();
        }

        @Override
        public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_saver, parent, false);
            return new StatusViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StatusViewHolder holder, int position) {
            // Both branches set visibility explicitly so a recycled row that last showed a video
            // does not keep its play icon; the type must equal "video" exactly.
            String thumbnail = Uri.fromFile(statuses.get(position).getFile()).toString();
            // The icon shows on videos only, also on recycled rows.
            if(statuses.get(position).getType().equals("video")) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }

            Glide.with(context).load(Uri.fromFile(statuses.get(position).getFile())).into(holder.thumbnail);
        }

        class StatusViewHolder extends RecyclerView.ViewHolder{
            CircleImageView thumbnail;
            ImageView playIcon;
            public StatusViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.saver);
                playIcon = view.findViewById(R.id.play_icon);
                view.setOnClickListener(v -> {
                    // Reads the position at click time, not bind time, so the pager gets the right
                    // index after items move.
                    previewPager.setCurrentItem(getAdapterPosition());
                });
            }
        }
    }

    class PreviewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        Context context;
        List<SavedStatus> statuses;

        public PreviewPagerAdapter(Context context, List<SavedStatus> statuses) {
            this.context = context;
            this.statuses = statuses;
        }

        @Override
        public int getCount() {
            return statuses.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_offline_status, container, false);
            ImageView imageView = view.findViewById(R.id.image);
            VideoView videoView = view.findViewById(R.id.video);
            ImageView play = view.findViewById(R.id.iv_play);
            String path = Uri.fromFile(statuses.get(position).getFile()).toString();
            String ext = path.substring(path.lastIndexOf("."));

            // The preview image is always loaded, for videos too, and stays visible until play is
            // pressed.
            Glide.with(context).load(path).into(imageView);

            if(ext.contains("mp4")) {
                play.setVisibility(View.VISIBLE);
            } else {
                play.setVisibility(View.GONE);
            }
            // Hides the image and the play button and shows the VideoView in their place.
            // setZOrderOnTop places the video surface above the dialog window so the video is not
            // hidden behind it.
            play.setOnClickListener(v -> {
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                Uri video = Uri.parse(path);
                videoView.setVideoURI(video);
                play.setVisibility(View.GONE);
                videoView.setZOrderOnTop(true);
                videoView.start();
            });

            // The pager requires instantiateItem to add the page to the container itself;
            // destroyItem removes that same view.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
