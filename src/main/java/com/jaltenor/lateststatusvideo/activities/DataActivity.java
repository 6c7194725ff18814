/*
 * Lists one kind of locally stored history, chosen by the "type" extra, in the inherited
 * RecyclerView with pull-to-refresh switched off. When nothing of that kind is stored, it shows
 * the empty-state layout instead.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaltenor.lateststatusvideo.R;

public class DataActivity extends BaseAdActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageTitle = getIntent().getStringExtra("type");
        // The extra doubles as the title, so "Watch" becomes "Watch History".
        getSupportActionBar().setTitle(pageTitle+" History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout.setEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(DataActivity.this, DividerItemDecoration.VERTICAL));

        // Each page name maps to a stored type code: "Watch" to 1, "Download" to 2 and "Favorite"
        // to 0. Any other name loads nothing, so the empty layout appears.
        switch (pageTitle){
            case "Watch":
                items.addAll(localData.getByType(1));
                break;
            case "Download":
                items.addAll(localData.getByType(2));
                break;
            case "Favorite":
                items.addAll(localData.getByType(0));
                break;
        }
        if (items.isEmpty())
            noDataLayout.setVisibility(View.VISIBLE);
        else
            noDataLayout.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item goes back here, not just the up arrow.
        onBackPressed();
        return true;
    }

    @Override
    int getLayoutId() {
        return R.layout.row_swiperecyclerview;
    }

    @Override
    void initViews() {

    }
}
