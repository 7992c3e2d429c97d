/*
 * Holds the landing-screen tests and the helpers that the other UI tests share: open, rows, menu
 * and selectTab. Each test gets a fresh Host in setUp, which tearDown closes. The tests cover
 * title search, the layout item that switches between one and three columns and keeps each tab's
 * choice under its own preference key, the menu's four info pages and the equalizer fragment, and
 * downloadAudioIncrement's copy of the stream's first chunk to external storage.
 */
package com.music.radio.tamil.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.music.radio.tamil.Host;
import com.music.radio.tamil.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The landing screen as the app opens it, with the four stations listed. */
    static ActivityLandingScreen open(Host host) throws Exception {
        // The app is started from the splash screen. The test then waits for the landing screen to
        // become the top activity.
        host.start(ActivitySplashScreen.class);
        assertTrue(host.runUntil(() -> host.top(ActivityLandingScreen.class) != null, 20000));
        ActivityLandingScreen landing = host.top(ActivityLandingScreen.class);
        RecyclerView list = StartTest.stationList(landing);
        // Returns only after all four catalogue stations are bound, so callers can look up rows by
        // position straight away.
        assertTrue(host.runUntil(() -> rows(list).size() == 4, 20000));
        return landing;
    }

    /** The titles the list shows, in adapter order ("name-language" for list rows). */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // A null adapter ends the loop at once and gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row with no bound holder gives an empty list instead of a partial one. A runUntil
            // poll that compares with an expected list then simply tries again.
            if (holder == null) {
                return new ArrayList<>();
            }
            TextView language = holder.itemView.findViewById(R.id.tv_language);
            // A row with a language view gives "name-language", for example "AIR Chennai-06:45 AM,
            // Tamil". A grid cell without one gives just the name.
            rows.add(((TextView) holder.itemView.findViewById(R.id.tv_fmName)).getText()
                    + (language == null ? "" : "-" + language.getText()));
        }
        return rows;
    }

    /** The options menu, as the support action bar (the layout's Toolbar) holds it. */
    static Menu menu(ActivityLandingScreen landing) {
        return ((Toolbar) landing.findViewById(R.id.toolbar)).getMenu();
    }

    static void selectTab(Host host, ActivityLandingScreen landing, int tab) throws Exception {
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Waits 700 ms so that the tab change and the pager's page switch finish before the caller
        // reads that tab.
        host.run(700);
    }

    @Test
    public void searchFiltersStationsByTitle() throws Exception {
        ActivityLandingScreen landing = open(host);
        RecyclerView list = StartTest.stationList(landing);
        SearchView search = (SearchView) menu(landing).findItem(R.id.search).getActionView();
        // Passing false sets the query without submitting it. The filter is expected to react to
        // the text alone.
        search.setQuery("kovai", false);
        assertTrue(host.runUntil(() -> rows(list).equals(Arrays.asList("Kovai Ragam FM")), 20000));
        search.setQuery("fm", false);
        // "fm" matches the three titles containing "FM", so the match ignores case. "AIR Tamil"
        // drops out.
        assertTrue(host.runUntil(() -> rows(list).equals(Arrays.asList("Kaveri FM", "Madurai Isai FM", "Kovai Ragam FM")), 20000));
        search.setQuery("", false);
        assertTrue(host.runUntil(() -> rows(list).size() == 4 && rows(list).contains("AIR Tamil"), 20000));
    }

    @Test
    public void layoutItemSwitchesColumnsAndKeepsThem() throws Exception {
        ActivityLandingScreen landing = open(host);
        Menu menu = menu(landing);
        SharedPreferences prefs = landing.getSharedPreferences("radio_prefernces", 0);
        GridLayoutManager stations = (GridLayoutManager) StartTest.stationList(landing).getLayoutManager();
        // The station list starts in three columns.
        assertEquals(3, stations.getSpanCount());
        landing.onOptionsItemSelected(menu.findItem(R.id.menu_switch_layout));
        // The item switches from three columns to one and stores that span under
        // span_count_stations.
        assertEquals(1, stations.getSpanCount());
        assertEquals(1, prefs.getInt("span_count_stations", 0));
        // On the News tab the item switches that tab only, under its own key.
        selectTab(host, landing, 2);
        GridLayoutManager news = (GridLayoutManager) ((RecyclerView) StartTest.fragment(landing, FragmentNews.class)
                .getView().findViewById(R.id.recyclerView)).getLayoutManager();
        // Pressed twice on the News tab, the span goes from three to one and back to three. Only
        // the last value, 3, is kept under span_count_news.
        landing.onOptionsItemSelected(menu.findItem(R.id.menu_switch_layout));
        assertEquals(1, news.getSpanCount());
        landing.onOptionsItemSelected(menu.findItem(R.id.menu_switch_layout));
        assertEquals(3, news.getSpanCount());
        assertEquals(3, prefs.getInt("span_count_news", 0));
        // The stations list keeps its one column, so the item acts only on the tab that is
        // showing.
        assertEquals(1, stations.getSpanCount());
        // A new landing screen lays the stations out as kept.
        ActivityLandingScreen again = host.start(ActivityLandingScreen.class);
        assertEquals(1, ((GridLayoutManager) StartTest.stationList(again).getLayoutManager()).getSpanCount());
    }

    @Test
    public void menuOpensInfoPagesAndEqualizer() throws Exception {
        ActivityLandingScreen landing = open(host);
        Menu menu = menu(landing);
        // items, titles and pages are parallel arrays. Each menu item opens the same page activity
        // with its own title and its own asset under html/.
        int[] items = {R.id.menu_terms_of_use, R.id.menu_disclaimer, R.id.menu_app_info, R.id.menu_features};
        String[] titles = {"Terms Of Use", "Disclaimer", "Application Release Information", "Features"};
        String[] pages = {"LICENSE", "disclaimer", "app_info", "features"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(landing.onOptionsItemSelected(menu.findItem(items[i])));
            assertTrue(host.runUntil(() -> host.top(ActivityTermsOfUse.class) != null, 20000));
            ActivityTermsOfUse page = host.top(ActivityTermsOfUse.class);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals("file:///android_asset/html/" + pages[i] + ".html",
                    shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            // The home icon closes the page. The wait confirms it has gone before the next item is
            // tried.
            page.findViewById(R.id.img_home).performClick();
            assertTrue(host.runUntil(() -> host.top(ActivityTermsOfUse.class) == null, 20000));
        }
        assertTrue(landing.onOptionsItemSelected(menu.findItem(R.id.menu_equalizer)));
        host.run(300);
        // The equalizer is shown as a fragment in the content frame of the landing screen itself,
        // not as a new activity.
        assertTrue(landing.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentEq);
        landing.getOnBackPressedDispatcher().onBackPressed();
        host.run(300);
        assertEquals(null, landing.getSupportFragmentManager().findFragmentById(android.R.id.content));
        // Back removes the fragment but leaves the landing screen open.
        assertTrue(!landing.isFinishing());
    }

    @Test
    public void recordingCopiesTheStream() throws Exception {
        ActivityLandingScreen landing = open(host);
        String url = "http://127.0.0.1:" + Host.PORT + "/stream/x.wav";
        byte[] served;
        // Reads the whole stream as the local server sends it, so the saved chunk can be compared
        // with its prefix.
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        File file = new File(Environment.getExternalStorageDirectory(), "Arivu.mp3");
        // Called on its own (recording not started), it keeps the first chunk read, at most 16 KiB.
        landing.downloadAudioIncrement(url);
        byte[] chunk = Files.readAllBytes(file.toPath());
        assertTrue(chunk.length > 0 && chunk.length <= 16 * 1024);
        // The saved bytes must equal the first chunk.length bytes of the stream.
        assertArrayEquals(Arrays.copyOf(served, chunk.length), chunk);
    }
}
