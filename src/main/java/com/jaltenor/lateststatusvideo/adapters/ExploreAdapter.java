/*
 * Builds the vertical list of the explore screen from an Explore object. The constructor turns its
 * ordered section keys into the items list, dropping some keys and inserting "ads" slots, and each
 * key then maps to one of three kinds of row holder. Section rows hold a horizontal, page-snapping
 * RecyclerView filled by a StatusFeedAdapter chosen per key. Ad rows get a native ad when attached
 * to the window, and the promote row shows the Explore's promoted app. A section's more button
 * either opens VideoListActivity through openVideoList or shows a toast.
 */
package com.jaltenor.lateststatusvideo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.activities.VideoListActivity;
import com.jaltenor.lateststatusvideo.util.AdManager;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.util.PrefsManager;
import com.jaltenor.lateststatusvideo.ui.saver.StatusSaverHelper;
import com.jaltenor.lateststatusvideo.models.Explore;
import com.jaltenor.lateststatusvideo.models.ListItem;
import com.jaltenor.lateststatusvideo.models.Promote;
import com.jaltenor.lateststatusvideo.models.Video;

import java.util.ArrayList;
import java.util.List;

public class ExploreAdapter extends RecyclerView.Adapter {
    /**
     * Row keys in display order, one per adapter position: the section keys left in
     * explore.getData() plus the "ads" entries the constructor adds.
     */
    List<String> items = new ArrayList<>();
    private Activity activity;
    private Explore explore;

    /**
     * Row for an ad slot; AdManager fills its container in onViewAttachedToWindow, not during
     * binding.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public NativeAdViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.native_container);
        }
    }

    /**
     * Row showing the Explore's promoted app, created only for the "promote" key.
     */
    class PromoteViewHolder extends RecyclerView.ViewHolder {
        Button actionButton;
        TextView description;
        ImageView icon;
        TextView title;

        public PromoteViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.promote_Icon);
            this.description = view.findViewById(R.id.promote_Desc);
            this.title = view.findViewById(R.id.promote_Title);
            this.actionButton = view.findViewById(R.id.promote_action);
        }
    }

    /**
     * Row for one content section: a title, a more button and a horizontal list whose adapter is
     * replaced on every bind.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView moreButton;
        RecyclerView recyclerView;
        TextView title;

        public SectionViewHolder(View view) {
            super(view);
            this.recyclerView = view.findViewById(R.id.recyclerView);
            this.title = view.findViewById(R.id.title);
            this.moreButton = view.findViewById(R.id.more);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(ExploreAdapter.this.activity, RecyclerView.HORIZONTAL, false));
            // The snap helper is attached only once, in this constructor, so it stays for every
            // later bind unless a bind clears its fling listener.
            new PagerSnapHelper().attachToRecyclerView(this.recyclerView);
        }
    }

    /**
     * The constructor changes the list returned by explore.getData() in place, so the explore
     * object loses any "feed" or "promote" key that is filtered out here.
     */
    public ExploreAdapter(Activity activity, Explore explore) {
        this.activity = activity;
        this.explore = explore;
        List<String> data = explore.getData();
        // The "feed" section is kept only when the com.whatsapp package is installed.
        if (!AppUtils.isPackageInstalled(activity, "com.whatsapp") && data.contains("feed")) {
            data.remove("feed");
        }
        // The promote row is dropped when there is nothing to promote or the promoted package is
        // already installed. List.remove(Object) takes out only the first match, so a duplicated
        // key would still appear once.
        if (explore.getPromote() == null) {
            if (data.contains("promote")) {
                data.remove("promote");
            }
        } else if (AppUtils.isPackageInstalled(activity, explore.getPromote().get_package()) && data.contains("promote")) {
            data.remove("promote");
        }
        // An ad slot goes before every n-th section, n being the configured ads interval
        for (int i = 0; i < data.size(); i++) {
            // getAdsInterval() is read again on every pass. With an interval of 3 and seven keys a
            // to g, i = 3 and i = 6 insert ads, giving a, b, c, ads, d, e, f, ads, g; no ad leads
            // the list because i = 0 is skipped. With an interval of zero, i % 0 throws
            // ArithmeticException as soon as a second key is reached.
            if (i != 0 && i % PrefsManager.getInstance().getAdsInterval() == 0) {
                this.items.add("ads");
            }
            this.items.add(data.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * View types: "ads" gives 7, "promote" gives 10, and every other key gives 6.
     */
    @Override
    public int getItemViewType(int position) {
        // A switch on a String compares with equals, so keys must match exactly; any unknown key
        // is still typed as a section row.
        switch (this.items.get(position)) {
            case "ads":
                return ListItem.TYPE_NATIVE_MAIN_ADS;
            case "promote":
                return ListItem.TYPE_PROMOTE_ADS_MAIN;
            default:
                return ListItem.TYPE_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch builds a fresh StatusFeedAdapter for the row's key and replaces the nested
        // adapter, because a recycled holder may have shown another section. A key with no case
        // falls to default, and the holder keeps whatever its previous bind set.
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            switch (this.items.get(position)) {
                case "feed": {
                    // Clearing the fling listener that the PagerSnapHelper installed stops it from
                    // handling flings on this row. Nothing restores the listener when the holder
                    // is later rebound to another key.
                    sectionViewHolder.recyclerView.setOnFlingListener(null);
                    sectionViewHolder.title.setText("Your Feed");
                    // The feed row uses explore.getSpecial() as its data, with the SAVER mode
                    // string.
                    StatusFeedAdapter statusFeedAdapter = new StatusFeedAdapter(this.explore.getSpecial(), this.activity, "SAVER");
                    sectionViewHolder.recyclerView.setAdapter(statusFeedAdapter);
                    sectionViewHolder.moreButton.setOnClickListener(view -> {
                        // Visibility is decided only when the button is clicked, from the static
                        // savedStatuses list. An empty list hides the button; otherwise the saver
                        // dialog opens at index 0.
                        if (StatusFeedAdapter.savedStatuses.isEmpty()) {
                            sectionViewHolder.moreButton.setVisibility(View.GONE);
                        } else {
                            sectionViewHolder.moreButton.setVisibility(View.VISIBLE);
                            new StatusSaverHelper(this.activity).showSaverDialog(StatusFeedAdapter.savedStatuses, 0);
                        }
                    });
                    break;
                }
                case "dynamic": {
                    sectionViewHolder.title.setText(this.explore.getDynamic().getTitle());
                    StatusFeedAdapter statusFeedAdapter = new StatusFeedAdapter(this.explore.getDynamic().getData(), this.activity, "SECTION");
                    sectionViewHolder.recyclerView.setAdapter(statusFeedAdapter);
                    // The click lambda reads getDynamic() from explore at click time, not at bind
                    // time.
                    sectionViewHolder.moreButton.setOnClickListener(view -> openSection(this.explore.getDynamic().getTitle(), this.explore.getDynamic().getData(), "dynamic"));
                    break;
                }
                case "special": {
                    sectionViewHolder.title.setText("Recommended for you");
                    StatusFeedAdapter statusFeedAdapter = new StatusFeedAdapter(this.explore.getSpecial(), this.activity, "SECTION");
                    sectionViewHolder.recyclerView.setAdapter(statusFeedAdapter);
                    // Special and trending rows open the list with event "all" instead of a
                    // category id.
                    sectionViewHolder.moreButton.setOnClickListener(view -> openVideoList("Vidclips", "all", "special"));
                    break;
                }
                case "portrait": {
                    sectionViewHolder.title.setText("Portrait Video Status");
                    StatusFeedAdapter statusFeedAdapter = new StatusFeedAdapter(this.explore.getPortrait(), this.activity, "PORTRAIT");
                    sectionViewHolder.recyclerView.setAdapter(statusFeedAdapter);
                    sectionViewHolder.moreButton.setOnClickListener(view -> openSection("Portrait", this.explore.getPortrait(), "portrait"));
                    break;
                }
                case "trending": {
                    sectionViewHolder.title.setText("Trending");
                    StatusFeedAdapter statusFeedAdapter = new StatusFeedAdapter(this.explore.getTrending(), this.activity, "SECTION");
                    sectionViewHolder.recyclerView.setAdapter(statusFeedAdapter);
                    sectionViewHolder.moreButton.setOnClickListener(view -> openVideoList("Trending", "all", "trending"));
                    break;
                }
                case "cat_1": {
                    sectionViewHolder.title.setText(this.explore.getCat().getTitle());
                    StatusFeedAdapter statusFeedAdapter = new StatusFeedAdapter(this.explore.getCat().getData(), this.activity, "SECTION");
                    sectionViewHolder.recyclerView.setAdapter(statusFeedAdapter);
                    sectionViewHolder.moreButton.setOnClickListener(view -> openSection(this.explore.getCat().getTitle(), this.explore.getCat().getData(), "category"));
                    break;
                }
                case "cat_2": {
                    sectionViewHolder.title.setText(this.explore.getCat2().getTitle());
                    StatusFeedAdapter statusFeedAdapter = new StatusFeedAdapter(this.explore.getCat2().getData(), this.activity, "SECTION");
                    sectionViewHolder.recyclerView.setAdapter(statusFeedAdapter);
                    sectionViewHolder.moreButton.setOnClickListener(view -> openSection(this.explore.getCat2().getTitle(), this.explore.getCat2().getData(), "category"));
                    break;
                }
                case "cat_3": {
                    sectionViewHolder.title.setText(this.explore.getCat3().getTitle());
                    StatusFeedAdapter statusFeedAdapter = new StatusFeedAdapter(this.explore.getCat3().getData(), this.activity, "SECTION");
                    sectionViewHolder.recyclerView.setAdapter(statusFeedAdapter);
                    sectionViewHolder.moreButton.setOnClickListener(view -> openSection(this.explore.getCat3().getTitle(), this.explore.getCat3().getData(), "category"));
                    break;
                }
                case "dp": {
                    sectionViewHolder.recyclerView.setOnFlingListener(null);
                    sectionViewHolder.title.setText("Most Loved DPs");
                    // The DP and status rows use other StatusFeedAdapter constructors, told apart
                    // by argument order.
                    StatusFeedAdapter statusFeedAdapter = new StatusFeedAdapter(this.activity, this.explore.getDp(), "DP");
                    sectionViewHolder.recyclerView.setAdapter(statusFeedAdapter);
                    // This row has no list screen, so its more button only shows a toast.
                    sectionViewHolder.moreButton.setOnClickListener(view -> Toast.makeText(this.activity, "Swipe to dp", Toast.LENGTH_SHORT).show());
                    break;
                }
                case "status": {
                    sectionViewHolder.title.setText("Awesome Writing");
                    StatusFeedAdapter statusFeedAdapter = new StatusFeedAdapter("STATUS", this.activity, this.explore.getStatus());
                    sectionViewHolder.recyclerView.setAdapter(statusFeedAdapter);
                    sectionViewHolder.moreButton.setOnClickListener(view -> Toast.makeText(this.activity, "Swipe to status", Toast.LENGTH_SHORT).show());
                    break;
                }
                default:
                    break;
            }
        }
        if (holder instanceof NativeAdViewHolder) {
            ((NativeAdViewHolder) holder).container.setTag(ListItem.TYPE_NATIVE_MAIN_ADS);
        }
        if (holder instanceof PromoteViewHolder) {
            PromoteViewHolder promoteViewHolder = (PromoteViewHolder) holder;
            // This is not null for a "promote" row because the constructor removes that key when
            // getPromote() is null.
            Promote promote = this.explore.getPromote();
            Glide.with(this.activity).load(promote.getIcon()).into(promoteViewHolder.icon);
            promoteViewHolder.title.setText(promote.getName());
            promoteViewHolder.description.setText(promote.getDescription());
            // Both the whole row and its button open the store page for the promoted package.
            promoteViewHolder.itemView.setOnClickListener(view -> AppUtils.openPlayStore(this.activity, promote.get_package()));
            promoteViewHolder.actionButton.setOnClickListener(view -> AppUtils.openPlayStore(this.activity, promote.get_package()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types come from getItemViewType. Anything other than the ad or promote type, including
        // keys with no bind case, inflates a section row.
        if (viewType == ListItem.TYPE_NATIVE_MAIN_ADS) {
            return new NativeAdViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.row_native_ads, viewGroup, false));
        }
        if (viewType != ListItem.TYPE_PROMOTE_ADS_MAIN) {
            return new SectionViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.row_explore, viewGroup, false));
        }
        return new PromoteViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.promote_ads, viewGroup, false));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // showNativeAd runs each time an ad row is attached to the window, so scrolling an ad row
        // back into view calls it again.
        if (holder instanceof NativeAdViewHolder) {
            AdManager.getInstance().showNativeAd(((NativeAdViewHolder) holder).container);
        }
    }

    /**
     * Opens a section's list. The category id comes from the section's first video; an empty
     * section shows a toast instead.
     */
    private void openSection(String title, List<Video> videos, String from) {
        if (!videos.isEmpty()) {
            openVideoList(title, String.valueOf(videos.get(0).getCategory().getId()), from);
        } else {
            Toast.makeText(this.activity, title + " Status not Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts VideoListActivity with three string extras: hint carries the title, event is "all" or
     * a category id, and from names the source section.
     */
    public void openVideoList(String hint, String event, String from) {
        Intent intent = new Intent(this.activity, VideoListActivity.class);
        intent.putExtra("hint", hint);
        intent.putExtra("event", event);
        intent.putExtra("from", from);
        this.activity.startActivity(intent);
    }
}
