/*
 * Loads the explore content for the current language into a single-column list. onViewCreated sets
 * up the list and calls loadExplore, which shows the loading container and requests one Explore
 * object. On success, with a live view, it hides the loading and retry views and attaches a new
 * ExploreAdapter built from the body. Every other outcome goes through onFailure, which shows the
 * retry view. Retry taps and Language events both call loadExplore again.
 */
package com.jaltenor.lateststatusvideo.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.ExploreAdapter;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.models.Explore;
import com.jaltenor.lateststatusvideo.models.Language;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExploreFragment extends BaseListFragment {

    RelativeLayout loadingContainer;
    ExploreAdapter exploreAdapter;

    public void loadExplore() {
        // If the layout has no loading container, nothing is requested.
        if (loadingContainer != null) {
            // The retry view is not hidden here, so it stays visible while a retry request is
            // running and is hidden only on success.
            loadingContainer.setVisibility(View.VISIBLE);
            ApiClient.getPrimaryApi().getExplore(String.valueOf(AppUtils.languageId)).enqueue(new Callback<Explore>() {
                @Override
                public void onResponse(Call<Explore> call, Response<Explore> response) {
                    // A failed HTTP status shows the retry view, as a failure does.
                    if (response.isSuccessful() && getView() != null) {
                        loadingContainer.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                        // A successful reply with a null body hides both views and leaves the
                        // previous adapter in place.
                        if (response.body() != null) {
                            if (recyclerView != null) {
                                Explore explore = response.body();
                                exploreAdapter = new ExploreAdapter(getActivity(), explore);
                                recyclerView.setAdapter(exploreAdapter);
                            }
                        }
                    } else
                        onFailure(call, null);
                }

                // Also called from onResponse with a null Throwable, for an unsuccessful status or
                // a destroyed view; it changes views only while getView() is non-null.
                @Override
                public void onFailure(Call<Explore> call, Throwable t) {
                    if (getView() != null) {
                        retryLayout.setVisibility(View.VISIBLE);
                        loadingContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        loadExplore();
        // Retry calls loadExplore directly, which is the same thing onEvent does.
        retryLayout.setOnClickListener(view1 -> loadExplore());
    }

    @Subscribe
    public void onEvent(Language language) {
        // Any Language event reloads the content.
        loadExplore();
    }

    @Override
    public void bindViews(View view) {
        loadingContainer = view.findViewById(R.id.loading_container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.row_recyclerview;
    }
}
