package com.music.radio.tamil.ui;

import static com.music.radio.tamil.ui.LandingScreenTest.rows;
import static com.music.radio.tamil.ui.LandingScreenTest.selectTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.tamil.Host;
import com.music.radio.tamil.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests the News tab: the empty state when feeds fail, the listed bulletins, and playing one.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void newsTabListsAndPlaysTamilAndEnglishBulletinsOrShowsNoItems() throws Exception {
        host = new Host();
        // One column, so each row shows the bulletin's time and language too.
        host.app.getSharedPreferences("radio_prefernces", 0).edit().putInt("span_count_news", 1).commit();
        ActivityLandingScreen landing = LandingScreenTest.open(host);
        View noItems = StartTest.fragment(landing, FragmentNews.class).getView().findViewById(R.id.rl_noItemsToPlaye);
        // Nothing listens on this port, so both feeds fail.
        System.setProperty("tamilradio.server", "http://127.0.0.1:8789");
        selectTab(host, landing, 2);
        assertTrue(host.runUntil(() -> noItems.getVisibility() == View.VISIBLE, 20000));

        Host.serve(Host.PORT, "stubs/www");
        // Back from the Favourites tab, which dropped this tab's view, the new view lists the
        // bulletins; the feed's item with no enclosure is left out.
        selectTab(host, landing, 0);
        selectTab(host, landing, 2);
        View news = StartTest.fragment(landing, FragmentNews.class).getView();
        RecyclerView list = news.findViewById(R.id.recyclerView);
        // Tamil bulletins come before English ones. A row with no time shows only its language.
        assertTrue(host.runUntil(() -> rows(list).equals(Arrays.asList(
                "AIR Chennai-06:45 AM, Tamil", "AIR Puducherry-06:30 PM, Tamil",
                "AIR National-07:15 AM to 07:25 AM, English", "AIR Headlines-Tamil")), 20000));
        assertTrue(news.findViewById(R.id.rl_noItemsToPlaye).getVisibility() == View.GONE);

        // A tap plays the bulletin, and its notification carries the AIR art.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 994 is the one posted for playback.
        assertTrue(host.runUntil(() -> shadowOf(notifications).getNotification(994) != null, 20000));
        Notification shown = shadowOf(notifications).getNotification(994);
        assertEquals("AIR Chennai-06:45 AM, Tamil", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(shown.getLargeIcon());
        // Once another bulletin plays, the first row's indicator is hidden.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Only the row that is playing shows its indicator.
        assertTrue(host.runUntil(() -> list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_equalizer).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_equalizer).getVisibility());
    }
}
