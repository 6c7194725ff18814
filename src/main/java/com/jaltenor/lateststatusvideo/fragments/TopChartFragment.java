/*
 * Builds a three-tab pager of VideoFeedFragment pages, each created from one entry of categories,
 * and ties the TabLayout to it.
 */
package com.jaltenor.lateststatusvideo.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.TabPagerAdapter;

public class TopChartFragment extends BaseListFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tags passed to VideoFeedFragment by index. The shown titles differ from them: index 2 is
     * "trending" but is labelled Most Loved.
     */
    private String[] categories = {"latest", "popular", "trending"};

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topchart;
    }

    @Override
    public void bindViews(View view) {
        tabLayout = view.findViewById(R.id.tab_event);
        viewPager = view.findViewById(R.id.viewpager);
    }


    private void setupPager(ViewPager viewPager) {
        // The child fragment manager keeps the page fragments owned by this fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        adapter.addFragment(VideoFeedFragment.newInstanceByTag(categories[0]), "Latest");
        adapter.addFragment(VideoFeedFragment.newInstanceByTag(categories[1]), "Popular");
        adapter.addFragment(VideoFeedFragment.newInstanceByTag(categories[2]), "Most Loved");

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter has to be set before setupWithViewPager, so that the tabs are filled from
        // it.
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

}
