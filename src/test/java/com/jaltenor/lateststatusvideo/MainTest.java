package com.jaltenor.lateststatusvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaltenor.lateststatusvideo.activities.MainActivity;
import com.jaltenor.lateststatusvideo.util.AppUtils;

import org.junit.Test;

public class MainTest extends AppTestBase {
    @Test
    public void languageTabsAndSixPages() {
        saveLanguages("1", "hindi", "2", "english");
        MainActivity main = start(MainActivity.class, new Intent());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("english", tabs.getTabAt(1).getText().toString());
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(1, AppUtils.counter);
        tabs.getTabAt(1).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, AppUtils.counter);
        System.out.println(texts(main.getWindow().getDecorView()));
    }
}
