/*
 * Opens the splash screen, waits up to 20 seconds of real time for the landing screen, then lets
 * the app run three seconds more. It prints each tab's title, with the selected tab in brackets,
 * then the station name in each row currently laid out in the current page's list, and closes the
 * Host.
 */
package com.music.radio.tamil;

import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.music.radio.tamil.ui.ActivityLandingScreen;
import com.music.radio.tamil.ui.ActivitySplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (the README's start command, not part of the test suite): the stub server, then
 * ActivitySplashScreen under Robolectric, and prints what the landing screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.start(ActivitySplashScreen.class);
        // The result is not checked: if the landing screen never opens, landing is null and the
        // findViewById below throws.
        host.runUntil(() -> host.top(ActivityLandingScreen.class) != null, 20000);
        ActivityLandingScreen landing = host.top(ActivityLandingScreen.class);
        host.run(3000);
        TabLayout tabs = landing.findViewById(R.id.tabs);
        StringBuilder shown = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.append(tabs.getTabAt(i).isSelected() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(tabs.getTabAt(i).isSelected() ? "]" : "");
        }
        System.out.println(shown);
        ViewPager pager = landing.findViewById(R.id.viewpager);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())
                .getView().findViewById(R.id.recyclerView);
        // Only rows the RecyclerView has laid out are children, so a longer catalogue prints just
        // its visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_fmName)).getText());
        }
        host.close();
    }
}
