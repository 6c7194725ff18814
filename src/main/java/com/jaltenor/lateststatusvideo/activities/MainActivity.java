/*
 * Builds the app's home screen: a floating search bar, a row of language tabs, and a tabbed pager
 * of six content sections, all inside a navigation drawer. onCreate loads the stored word list and
 * language list, then wires each widget to its listener. Search text is matched against the local
 * word list for suggestions. Picking a suggestion fetches that video from the API and opens a
 * player. Choosing a language tab updates the shared AppUtils.languageId and posts the Language on
 * the EventBus, so the pager sections can react to the new language.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.adapters.TabPagerAdapter;
import com.jaltenor.lateststatusvideo.fragments.CategoryFragment;
import com.jaltenor.lateststatusvideo.fragments.PagedVideoFragment;
import com.jaltenor.lateststatusvideo.fragments.VideoFeedFragment;
import com.jaltenor.lateststatusvideo.fragments.ExploreFragment;
import com.jaltenor.lateststatusvideo.fragments.LatestStatusFragment;
import com.jaltenor.lateststatusvideo.fragments.TopChartFragment;
import com.jaltenor.lateststatusvideo.fragments.UserProfileFragment;
import com.jaltenor.lateststatusvideo.interfaces.AdsCloseListener;
import com.jaltenor.lateststatusvideo.util.AdManager;
import com.jaltenor.lateststatusvideo.util.AnalyticsLogger;
import com.jaltenor.lateststatusvideo.util.Logger;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.util.AppUtils;
import com.jaltenor.lateststatusvideo.models.Language;
import com.jaltenor.lateststatusvideo.models.Query;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.models.Word;
import com.jaltenor.lateststatusvideo.models.video.User;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on BaseAdActivity for the settings and localData objects and for calling initViews and
 * getLayoutId. Every view field is read in onCreate after super.onCreate, so the fields must
 * already be bound by then.
 */
public class MainActivity extends BaseAdActivity
        implements NavigationView.OnNavigationItemSelectedListener,AppBarLayout.OnOffsetChangedListener {

    FloatingSearchView searchView;
    AppBarLayout appBar;
    ImageView vidClipImage;
    TabLayout tabLayout;
    TabLayout subTabLayout;
    ViewPager viewPager;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    RelativeLayout loaderContainer;
    AVLoadingIndicatorView searchLoader;
    /**
     * Filled from localData in onCreate. The position of each tab in tabLayout is used as an index
     * into this list, so the list order and the tab order must match.
     */
    ArrayList<Language> languages=new ArrayList<>();
    /**
     * Holds the local search vocabulary; each query change scans it from start to end to build
     * suggestions.
     */
    List<Word> words=new ArrayList<>();

    /**
     * Plays a short "blink" on the view: alpha drops from 1 to 0.3 over 400 ms, and then fadeIn
     * restores it to 1 over another 400 ms, about 800 ms in all. The 1 to 0.3 to 1 cycle leaves
     * the view at full opacity afterwards.
     */
    public  static void setAlphaAnimation(View view) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, .3f);
        fadeOut.setDuration(400);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", .3f, 1f);
        fadeIn.setDuration(400);

        final AnimatorSet animationSet = new AnimatorSet();

        // Chaining with after() makes the two animators run one after the other rather than
        // together.
        animationSet.play(fadeIn).after(fadeOut);

        animationSet.start();
    }

    /**
     * Adds the six sections in a fixed order. The icon array in onCreate is indexed by this same
     * position, so adding, removing or reordering a fragment here means changing that array too.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(VideoFeedFragment.newInstanceByCategory("5",true),"For You");
        adapter.addFragment(new ExploreFragment(),"Explore");
        adapter.addFragment(new TopChartFragment(),"Top Videos");
        adapter.addFragment(new CategoryFragment(),"Categories");
        adapter.addFragment(new PagedVideoFragment(),"DPs");
        adapter.addFragment(new LatestStatusFragment(),"Status");

        viewPager.setAdapter(adapter);
    }

    @Override
    void initViews() {
        searchView=findViewById(R.id.floating_search_view);
        appBar=findViewById(R.id.appbar);
        vidClipImage=findViewById(R.id.vidclip);
        tabLayout=findViewById(R.id.tabLayout);
        subTabLayout=findViewById(R.id.subtabLayout);
        drawerLayout=findViewById(R.id.drawer_layout);
        navigationView=findViewById(R.id.nav_view);
        loaderContainer=findViewById(R.id.loaderContainer);
        searchLoader=findViewById(R.id.searchLoader);
        viewPager=findViewById(R.id.viewpager);
    }


    /**
     * Every branch returns true and closes the drawer, whether the item opened a screen, started a
     * share or showed a dialog.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
       // Download, Favorite and Watch all share this intent; only its "type" extra changes which
       // list DataActivity shows.
       final Intent intent=new Intent(MainActivity.this,DataActivity.class);

        switch(item.getItemId()){
            case R.id.nav_download:
                intent.putExtra("type","Download");
                startActivity(intent);
                break;
            case R.id.nav_favorite:
                intent.putExtra("type","Favorite");
                startActivity(intent);
                break;
            case R.id.nav_share:
                AppUtils.shareApp(this);
                break;
            case R.id.pap:
                Intent i=new Intent(MainActivity.this,CommonWebView.class);
                i.putExtra("content","pap");
                startActivity(i);
                break;
            case R.id.nav_feedback:
                AppUtils.sendReport(this,String.valueOf(item.getTitle()));
                break;
            case R.id.nav_language:
                // The LanguageActivity launch is passed as a callback, so it runs only when the ad
                // manager's flow calls it back, not at once.
                AdManager.getInstance().showAdThen(false,false,() -> {
                    startActivity(new Intent(MainActivity.this,LanguageActivity.class));
                });
                break;
            case R.id.nav_upload:
                showLoginDialog();
                break;
            case R.id.nav_watch:
                // The "type" extra is put inside the callback, so the intent is only filled in and
                // started once the ad flow completes.
                AdManager.getInstance().showAdThen(true,false, () -> {
                    intent.putExtra("type","Watch");
                    startActivity(intent);
                });
                break;

        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        searchView.setTranslationY(verticalOffset);
    }

    /**
     * Checks run in priority order: an open drawer is closed first, then the rate dialog may be
     * shown, then the exit ad. The default back behaviour only runs when none of these apply, so a
     * single press does at most one of these things.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout=findViewById(R.id.drawer_layout);
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if(!settings.isDontShowAgain() && settings.isRatePop()){
            showRateDialog();
        } else if (settings.isBackAd()) {
            // After the exit ad is closed, the ThanksActivity screen is opened and this activity
            // finishes, replacing the normal back behaviour.
            AdManager.getInstance().showExitAd(new AdsCloseListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(MainActivity.this,ThanksActivity.class));
                    finish();
                }
            });
        }
        else{
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lists are loaded before any listener is attached, because the suggestion filter and
        // the language tabs read them directly.
        words=localData.getWords();
        languages=localData.getLanguages();

        DrawerLayout drawerLayout=findViewById(R.id.drawer_layout);


        navigationView.setNavigationItemSelectedListener(this);

        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String currentQuery) {
                Intent i=new Intent(MainActivity.this,VideoListActivity.class);
                i.putExtra("search",currentQuery);
                i.putExtra("hint",currentQuery);
                i.putExtra("event","all");
                i.putExtra("from","home");
                startActivity(i);
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion item) {
                // Looks up the tapped suggestion's text again in the local words and takes the id
                // of the first match as the video id to request.
                List<Word> l=localData.searchWords(item.getBody());
                String id = l.get(0).getId();

                searchView.setDismissFocusOnItemSelection(true);
                // The loader stays visible until either onFailure or onResponse hides it, so both
                // callbacks must clear it.
                loaderContainer.setVisibility(View.VISIBLE);
                showLoader();
                // AppUtils.languageId holds the id of the currently selected language and is sent as
                // the first request argument.
                ApiClient.getPrimaryApi().performAction(String.valueOf(AppUtils.languageId),"video",id,"show").enqueue(new Callback<Video>() {
                    @Override
                    public void onFailure(Call<Video> call, Throwable t) {
                        loaderContainer.setVisibility(View.GONE);
                        hideLoader();
                    }

                    @Override
                    public void onResponse(Call<Video> call, Response<Video> response) {
                        loaderContainer.setVisibility(View.GONE);
                        hideLoader();
                        if(response.isSuccessful()){
                            Video video = response.body();
                            // The category tag picks the player. For example, a video tagged
                            // "portrait" is flagged portrait and opens PortraitScreenActivity; any
                            // other tag opens VideoScreen.
                            if(video.getCategory().getTag().equals("portrait"))
                                video.setPortrait(true);
                            AdManager.getInstance().showAdThen(true,false, () -> {
                                Intent intent;
                                if(video.isPortrait())
                                    intent = new Intent(MainActivity.this, PortraitScreenActivity.class);
                                else
                                    intent=new Intent(MainActivity.this, VideoScreen.class);
                                intent.putExtra("data",video);
                                startActivity(intent);
                            });
                        }
                    }
                });
            }
        });

        // Handles the search bar's overflow menu; upload always asks the user to log in.
        searchView.setOnMenuItemClickListener(item -> {
            switch(item.getItemId()){
                case R.id.upload:
                    showLoginDialog();
                    break;
                case R.id.profile:
                    // A stored user id of 0 is taken to mean no one is logged in, so the login
                    // dialog is shown instead of the profile.
                    if(settings.getUserId() == 0)
                        showLoginDialog();
                    else {
                        User user = settings.getUser();
                        // The stored user is marked as authenticated before being passed in, so
                        // the profile sheet treats it as the signed-in user's own profile.
                        user.setAuth(true);
                        UserProfileFragment fragment = UserProfileFragment.newInstance(user);
                        fragment.show(getSupportFragmentManager(), fragment.getTag());
                    }
                    break;
                case R.id.requestvideo:
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                    View view = getLayoutInflater().inflate(R.layout.dialoge_layout, null);

                    builder.setView(view);

                    EditText name = view.findViewById(R.id.tv_name);
                    EditText searchName = view.findViewById(R.id.tv_video_name);

                    // Both fields are checked in order, and each empty one gets an inline error.
                    // Returning early means sendVideoRequest runs only when both the name and the
                    // video name hold text.
                    builder.setPositiveButton("SEND", (dialogInterface, i) -> {
                        String nameText = name.getText().toString();
                        String vidName = searchName.getText().toString();

                        if (TextUtils.isEmpty(nameText)) {
                            name.requestFocus();
                            name.setError("Please enter Name here.");
                            return;
                        } else {
                            name.setError(null);
                        }

                        if (TextUtils.isEmpty(vidName)) {
                            searchName.requestFocus();
                            searchName.setError("Please enter Video name here.");
                            return;
                        } else {
                            searchName.setError(null);
                        }

                        sendVideoRequest(nameText, vidName);
                    });

                    builder.setNegativeButton("Cancel", null);

                    // With cancelling by outside touch or back turned off, the dialog closes only
                    // through its SEND or Cancel button.
                    builder.setCancelable(false);
                    builder.show();
                    break;
                case R.id.pap:
                    Intent intent=new Intent(MainActivity.this,CommonWebView.class);
                    intent.putExtra("content","pap");
                    startActivity(intent);
                    break;

            }
        });

        // Suggests at most five words containing the typed text
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            // A new list is built on every keystroke. The match ignores case, so typing "lo"
            // matches both "Love" and "LOL". Once five matches are collected, the loop stops
            // early.
            List<Query> queries = new ArrayList<>();
            Logger.log(oldQuery + "    "+newQuery);
            for(int i=0;i<words.size();i++){
                if(words.get(i).getWord().toLowerCase().contains(newQuery.toLowerCase())){
                    if(queries.size()<5)
                        queries.add(new Query(words.get(i).getWord(),words.get(i).getId()));
                    else
                        break;
                }
                searchView.swapSuggestions(queries);
            }
        });


        // Gives every suggestion row the same search icon, whatever the suggestion is.
        searchView.setOnBindSuggestionCallback((suggestionView, leftIcon, textView, item, itemPosition) -> {
           leftIcon.setImageResource(R.drawable.ic_search_black_24dp);
        });

        // While the search bar has focus, the logo image is hidden and a hint is shown. When focus
        // clears, the logo comes back and both the hint and the typed text are emptied.
        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                vidClipImage.setVisibility(View.GONE);
                searchView.setSearchHint("Search VidClips");

            }

            @Override
            public void onFocusCleared() {
                vidClipImage.setVisibility(View.VISIBLE);
                searchView.setSearchHint("");
                searchView.setSearchText("");


            }
        });


        // The hamburger button on the search bar opens the drawer found locally in onCreate.
        searchView.attachNavigationDrawerToMenuButton(drawerLayout);

        setupViewPager(viewPager);

        // One tab is added per stored language, in list order, so tab position i maps to
        // languages.get(i).
        for (int i = 0; i < languages.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();

            tab.setText(languages.get(i).getName());
            tabLayout.addTab(tab);
        }

        // The first stored language becomes the starting languageId, so at least one language must
        // be stored before this line runs.
        AppUtils.languageId = languages.get(0).getId();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The language switch runs only after the ad flow finishes. Until then, languageId
                // and listeners still reflect the previous language.
                AdManager.getInstance().showAdThen(true,false,() -> {
                    setAlphaAnimation(subTabLayout);
                    // The selected tab's position is used as the index into languages, which gives
                    // the language's id, its name for analytics, and the Language object posted on
                    // the EventBus.
                    AppUtils.languageId = languages.get(tab.getPosition()).getId();
                    AnalyticsLogger.logExploredLang(String.valueOf(languages.get(tab.getPosition()).getId()),languages.get(tab.getPosition()).getName());
                    EventBus.getDefault().post(languages.get(tab.getPosition()));
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // Binding the sub tabs to the pager creates one tab per fragment with the titles from
        // setupViewPager. This must happen before the icon loop below, which reads those tabs.
        subTabLayout.setupWithViewPager(viewPager);

        // Icon order follows the fragment order in setupViewPager: For You, Explore, Top Videos,
        // Categories, DPs, Status.
        int[] imageResId = {
                R.drawable.ic_trend,
                R.drawable.ic_explore_black_24dp,
                R.drawable.ic_insert_chart_black_24dp,
                R.drawable.ic_dashboard_black_24dp,
                R.drawable.ic_profile,
                R.drawable.ic_fountain_pen_close_up
        };

        // The loop indexes imageResId by tab position, so it depends on the pager having exactly
        // as many tabs as this array has icons, six.
        for(int i=0;i<subTabLayout.getTabCount();i++){
            subTabLayout.getTabAt(i).setIcon(imageResId[i]);
        }

        subTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            // Tints only the icon and leaves the tab text as it is; SRC_IN replaces the icon's
            // colour while keeping its shape.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIconColor = ContextCompat.getColor(MainActivity.this,R.color.tabSelectedIconColor);
                tab.getIcon().setColorFilter(tabIconColor,PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int tabIconColor = ContextCompat.getColor(MainActivity.this,R.color.tabUnselectedIconColor);
                tab.getIcon().setColorFilter(tabIconColor,PorterDuff.Mode.SRC_IN);
            }
        });

        // The selection listener only fires on later changes, so the starting tints are set by
        // hand: tab 0 gets the selected colour and every other tab the unselected one.
        int tabIconColor = ContextCompat.getColor(MainActivity.this,R.color.tabUnselectedIconColor);
        int tabIconSelectedColor=ContextCompat.getColor(MainActivity.this,R.color.tabSelectedIconColor);
        subTabLayout.getTabAt(0).getIcon().setColorFilter(tabIconSelectedColor,PorterDuff.Mode.SRC_IN);

        for(int i=1;i<subTabLayout.getTabCount();i++){
            subTabLayout.getTabAt(i).getIcon().setColorFilter(tabIconColor,PorterDuff.Mode.SRC_IN);
        }


        // verticalOffset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses. Moving the search view and logo by the same amount makes them scroll away
        // with the bar.
        appBar.addOnOffsetChangedListener((appBarLayout,verticalOffset) -> {
            searchView.setTranslationY(verticalOffset);
            vidClipImage.setTranslationY(verticalOffset);
        });

        // The notification switch lives in the drawer menu item's action view. It starts from the
        // stored subscription flag, and each toggle writes the new state back to settings.
        SwitchCompat switchItem = (SwitchCompat) navigationView.getMenu().findItem(R.id.nav_notification).getActionView();
        switchItem.setChecked(settings.isSubscribe());
        switchItem.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            settings.setSubscribe(isChecked);
            switchItem.setChecked(isChecked);
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Sends the requester's name and the video name with the fixed value "all". Success and
     * network failure each show a toast, while a response that is not successful shows nothing.
     */
    public void sendVideoRequest(String name,String videoName){

        ApiClient.getPrimaryApi().sendRequest(name, videoName, "all").enqueue(new Callback<User>() {
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(MainActivity.this, "Failed to sent Request.", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if(response.isSuccessful()){
                    Toast.makeText(MainActivity.this, "Request sent Successfully!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * The show and hide calls are paired around the suggestion lookup request in onCreate, so the
     * indicator is visible only while that request is in flight.
     */
    void showLoader(){
        searchLoader.smoothToShow();
    }
    void hideLoader(){
        searchLoader.smoothToHide();
    }

}
