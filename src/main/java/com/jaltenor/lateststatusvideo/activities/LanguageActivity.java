/*
 * Lets the user pick one or more languages from a list fetched from the server before entering the
 * main screen. onCreate wires the continue button and calls loadLanguages, whose Retrofit callback
 * builds a LanguageAdapter in a three-column grid with stored choices pre-marked. Each tap flips a
 * Language's selected flag and refreshes the count label. On continue, once storage permission is
 * granted, saveSelection replaces the stored languages with the selected ones, logs their ids and
 * shows an ad, then opens MainActivity and finishes this screen after the ad closes.
 */
package com.jaltenor.lateststatusvideo.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.lateststatusvideo.R;
import com.jaltenor.lateststatusvideo.interfaces.AdsCloseListener;
import com.jaltenor.lateststatusvideo.models.Language;
import com.jaltenor.lateststatusvideo.util.AdManager;
import com.jaltenor.lateststatusvideo.util.AnalyticsLogger;
import com.jaltenor.lateststatusvideo.util.ApiClient;
import com.jaltenor.lateststatusvideo.permission.PermissionRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanguageActivity extends BaseAdActivity {
    RecyclerView languageList;
    Button continueButton;
    TextView selectedLabel;
    /**
     * Stays null until a non-empty list arrives, and the continue handler tests for that.
     */
    LanguageAdapter languageAdapter;


    private void loadLanguages() {
        // The request runs asynchronously, so a tap on continue before the response arrives still
        // finds no adapter.
        ApiClient.getPrimaryApi().getLanguages().enqueue(new Callback<List<Language>>() {
            @Override
            public void onResponse(Call<List<Language>> call, Response<List<Language>> response) {
                if (response.isSuccessful()) {
                    // An empty list and an unsuccessful response both end in the same toast and
                    // leave no adapter.
                    if (!response.body().isEmpty()) {

                        languageAdapter = new LanguageAdapter(response.body(), LanguageActivity.this);
                        languageList.setLayoutManager(new GridLayoutManager(LanguageActivity.this, 3));
                        languageList.setAdapter(languageAdapter);
                        // The first label uses the stored count; each row bind then recounts from
                        // the models' flags.
                        selectedLabel.setText(localData.getSelectedLanguages().size() + " Language Selected.Tap another to select more");
                    } else {
                        Toast.makeText(LanguageActivity.this, "Server is under Maintenance.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LanguageActivity.this, "Server is under Maintenance.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Language>> call, Throwable t) {

            }
        });
    }

    @Override
    void initViews() {
        // These views are used in onCreate right after super.onCreate, so they must already be
        // looked up by then.
        languageList = findViewById(R.id.rv_languges);
        continueButton = findViewById(R.id.btn_continue);
        selectedLabel = findViewById(R.id.selected_language);
    }

    @Override
    int getLayoutId() {
        // Full-screen window without a title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_language;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Saving only happens once storage permission is granted; while the list has not loaded,
        // languageAdapter is still null and a toast is shown instead.
        continueButton.setOnClickListener(v -> new PermissionRequest(LanguageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .request(() -> {
                    if (languageAdapter != null)
                        languageAdapter.saveSelection();
                    else
                        Toast.makeText(this, "Server is under Maintenance.", Toast.LENGTH_SHORT).show();

                }));


        // Called after the listener is attached, so continue works as soon as the list loads.
        loadLanguages();

    }

    /**
     * Selection state lives in each Language's selected flag, which clicks change and
     * saveSelection reads. As an inner class, the adapter uses the activity's localData,
     * selectedLabel and finish.
     */
    class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        List<Language> languages;
        Activity activity;

        public LanguageAdapter(List<Language> languages, Activity activity) {
            this.languages = languages;
            this.activity = activity;
            // Stored choices are shown selected once, when the list arrives; later taps decide.
            for (Language model : languages)
                if (localData.isLanguageSelected(String.valueOf(model.getId())))
                    model.setSelected(true);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, @SuppressLint("RecyclerView") int position) {
            Language model = languages.get(position);
            // A selected row shows the overlay image with white text, while an unselected row
            // hides it and uses black text.
            if (model.getSelected()) {
                holder.selectionBackground.setVisibility(View.VISIBLE);
                holder.languageName.setTextColor(Color.parseColor("#ffffff"));

            } else {
                holder.selectionBackground.setVisibility(View.GONE);
                holder.languageName.setTextColor(Color.parseColor("#000000"));
            }
            // Uppercases only the first character, so "english" becomes "English".
            holder.languageName.setText(model.getName().substring(0,1).toUpperCase()+model.getName().substring(1));
            // Recounts all rows on every bind so the label matches the flags.
            int count = 0;
            for (int i = 0; i < languages.size(); i++) {
                if (languages.get(i).getSelected())
                    count++;
            }
            selectedLabel.setText(count + " Language Selected.Tap another to select more");
            // The click changes this holder's views directly instead of rebinding, and it uses the
            // position captured when the row was bound.
            holder.itemView.setOnClickListener(v -> {
                int selectedCount = 0;
                if (!languages.get(position).getSelected()) {
                    holder.selectionBackground.setVisibility(View.VISIBLE);
                    languages.get(position).setSelected(true);
                    holder.languageName.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    holder.selectionBackground.setVisibility(View.GONE);
                    holder.languageName.setTextColor(Color.parseColor("#000000"));
                    languages.get(position).setSelected(false);
                }
                // Recounts every row after the toggle, so with two rows selected, tapping a third
                // sets the label to "3 Language Selected...".
                for (int i = 0; i < languages.size(); i++) {
                    if (languages.get(i).getSelected())
                        selectedCount++;
                }
                selectedLabel.setText(selectedCount + " Language Selected.Tap another to select more");
            });
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.row_language, parent, false);
            return new LanguageViewHolder(v);
        }



        public void saveSelection() {
            // Clearing first makes the stored set exactly the rows selected now, so languages
            // deselected since the last save are dropped.
            localData.clear();
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < languages.size(); i++) {
                // Only the selected ids are appended; for ids 3 and 7 the logged string is "3_7_".
                if (languages.get(i).getSelected()) {
                    localData.saveLanguage(languages.get(i).getName(), String.valueOf(languages.get(i).getId()));
                    ids.append(languages.get(i).getId() + "_");
                }
            }
            // A non-empty stored list here means at least one row was selected.
            if (!localData.getSelectedLanguages().isEmpty()) {
                AnalyticsLogger.logSubscribedLang(String.valueOf(ids));

                AdManager.getInstance().showAd(true, false, new AdsCloseListener() {
                    @Override
                    public void onAdClosed() {
                        // Navigation waits for the ad's close callback; CLEAR_TOP removes any
                        // activities above an existing MainActivity in the task.
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        // Finishing the enclosing activity keeps back navigation from returning to
                        // language selection.
                        finish();
                    }
                });
            } else {
                Toast.makeText(activity, "Please select at least One Language to Continues.", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Caches a row's views, looked up once when the row is inflated.
         */
        class LanguageViewHolder extends RecyclerView.ViewHolder {
            TextView languageName;
            CardView card;
            ImageView selectionBackground;


            public LanguageViewHolder(@NonNull View itemView) {
                super(itemView);
                languageName = itemView.findViewById(R.id.language);
                card = itemView.findViewById(R.id.card);
                selectionBackground = itemView.findViewById(R.id.selection_bg);


            }
        }
    }
}
