/*
 * Shows the categories for the current language in a three-column grid. onViewCreated sets up the
 * grid and calls loadCategories, which shows the loading container, hides the retry view and sends
 * an asynchronous request. A successful reply swaps the base FeedAdapter for a CategoryAdapter
 * over the response body, while a failure or an unsuccessful status shows the retry view. Tapping
 * retry or receiving a Language event repeats the request.
 */
package com.jaltenor.lateststatusvideo.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.CategoryAdapter;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.models.Category;
import com.jaltenor.lateststatusvideo.models.Language;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends BaseListFragment {

    private RelativeLayout loadingContainer;

    public void loadCategories() {
        // loadingContainer is set in bindViews, which the base onViewCreated runs before
        // loadCategories is first called; if the layout has no such id, nothing is requested.
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);

            // AppUtils.languageId is read on each call, so a reload after a Language event sends
            // the current id.
            ApiClient.getPrimaryApi().getCategory(String.valueOf(AppUtils.languageId)).enqueue(new Callback<List<Category>>() {
                @Override
                public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                    // getView() returns null once the view is destroyed, so a late reply touches
                    // no views.
                    if (getView() != null) {
                        // An unsuccessful response shows the retry view, as a failure does.
                        if (response.isSuccessful()) {
                            loadingContainer.setVisibility(View.GONE);
                            if (recyclerView != null) {
                                // Each reply builds a new adapter and replaces whatever was
                                // attached, including the FeedAdapter set by the base class.
                                CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(), response.body());
                                recyclerView.setAdapter(categoryAdapter);
                            }
                        } else
                            onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<List<Category>> call, Throwable t) {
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

        // Three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadCategories();

        // onEvent ignores its argument, so passing null simply reruns loadCategories.
        retryLayout.setOnClickListener(view1 -> onEvent(null));
    }

    @Subscribe
    public void onEvent(Language language) {
        // Any Language event triggers a reload, whatever it carries.
        loadCategories();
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
