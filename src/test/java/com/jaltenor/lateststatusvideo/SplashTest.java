package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.lateststatusvideo.activities.LanguageActivity;
import com.jaltenor.lateststatusvideo.activities.SplashActivity;

import org.junit.Test;

public class SplashTest extends AppTestBase {
    @Test
    public void firstRunRoutesToTheLanguagesFromTheServer() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor("routing", () -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
        Activity next = follow(splash);
        assertTrue(next instanceof LanguageActivity);
        RecyclerView list = next.findViewById(R.id.rv_languges);
        waitFor("languages", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
