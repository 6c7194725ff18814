/*
 * Base for the list screens. onCreateView fetches the PrefsManager instance and inflates the
 * layout given by getLayoutId. onViewCreated then looks up the retry, no-data, swipe-refresh and
 * list views by fixed ids, attaches a FeedAdapter over items when a RecyclerView is present, and
 * calls bindViews last. The fragment is registered on the default EventBus from onAttach until
 * onDetach, so subclass @Subscribe handlers receive posted events only in that window.
 */
package com.jaltenor.lateststatusvideo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.FeedAdapter;
import com.jaltenor.lateststatusvideo.util.PrefsManager;
import com.jaltenor.lateststatusvideo.models.Config;
import com.jaltenor.lateststatusvideo.models.ListItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends Fragment {

    public RecyclerView recyclerView;
    public FeedAdapter adapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout retryLayout, noDataLayout;
    /**
     * Shared row list given to the adapter; subclasses add and remove rows here and then call the
     * adapter's notify methods to match.
     */
    public List<ListItem> items = new ArrayList<>();
    public PrefsManager settings;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        retryLayout = view.findViewById(R.id.ll_retry);
        noDataLayout = view.findViewById(R.id.ll_noDataFound);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);

        // A layout without this id leaves recyclerView null and gets no adapter.
        if (recyclerView != null) {
            adapter = new FeedAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
        }

        // Runs after the base lookups, so a subclass's bindViews can already use the base view
        // fields.
        bindViews(view);
    }

    public abstract int getLayoutId();

    public abstract void bindViews(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with the unregister call in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // settings is assigned before the view exists, so subclass code in onViewCreated and in
        // later network callbacks can read it.
        settings = PrefsManager.getInstance();
        return inflater.inflate(getLayoutId(), container, false);
    }

    // Empty subscriber so that registration always finds a handler
    @Subscribe
    public void fake(Config config) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
