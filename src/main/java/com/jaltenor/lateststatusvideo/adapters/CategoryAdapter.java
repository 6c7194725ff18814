/*
 * Shows each category's title in a list row. A tap opens VideoListActivity for that category,
 * passing its title, id and display mode as extras.
 */
package com.jaltenor.lateststatusvideo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.activities.VideoListActivity;
import com.jaltenor.lateststatusvideo.models.Category;

import java.util.List;

/**
 * The categories grid; a tap opens the category's videos, in portrait mode for a "portrait" tag.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
    private final Activity activity;
    /**
     * The list is held, not copied; changes to it show only after a notify call.
     */
    private final List<Category> categories;

    public CategoryAdapter(Activity activity, List<Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(activity).inflate(R.layout.row_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        Category category = categories.get(position);
        holder.title.setText(category.getTitle());
        // Each bind creates a new listener that captures the row's own category, so a recycled row
        // opens the right one.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, VideoListActivity.class);
            intent.putExtra("hint", category.getTitle());
            intent.putExtra("event", String.valueOf(category.getId()));
            // A tag of "portrait" gives "portrait"; any other tag, null included, gives
            // "category", because equals is called on the literal.
            intent.putExtra("from", "portrait".equals(category.getTag()) ? "portrait" : "category");
            activity.startActivity(intent);
        });
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView title;

        CategoryHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_category);
        }
    }
}
