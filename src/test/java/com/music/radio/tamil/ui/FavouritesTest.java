/*
 * Hearts three stations in the station list, then checks that the Favourites tab lists them in tap
 * order. A long-press drag then moves one past another, and unhearting a station removes it. The
 * test checks that the new order survives a tab round trip and a new landing screen, and that the
 * playing indicator moves from row to row. Finally, with a car connected, it adds a favourite
 * straight to the database and calls the adapter's onRowMoved. It then checks that the database
 * holds every favourite in the moved order. holder() finds a row by its title, and touch() sends
 * one single-pointer event.
 */
package com.music.radio.tamil.ui;

import static com.music.radio.tamil.ui.LandingScreenTest.rows;
import static com.music.radio.tamil.ui.LandingScreenTest.selectTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.music.radio.tamil.Host;
import com.music.radio.tamil.R;
import com.music.radio.tamil.adapters.AdapterFavourite;
import com.music.radio.tamil.database.SQLiteHelper;
import com.music.radio.tamil.pojo.Shoutcast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void heartsAddAndRemoveFavouritesAndADragReordersThem() throws Exception {
        host = new Host();
        ActivityLandingScreen landing = LandingScreenTest.open(host);
        RecyclerView stations = StartTest.stationList(landing);
        // The tap order sets the order the Favourites tab lists them in.
        for (String title : new String[] {"Kaveri FM", "Madurai Isai FM", "AIR Tamil"}) {
            holder(stations, title).itemView.findViewById(R.id.img_favourite).performClick();
        }
        selectTab(host, landing, 0);
        RecyclerView favourites = StartTest.fragment(landing, FragmentFavourite.class).getView().findViewById(R.id.recyclerView);
        assertTrue(host.runUntil(() -> rows(favourites).equals(Arrays.asList("Kaveri FM", "Madurai Isai FM", "AIR Tamil")), 20000));

        // A long press on Kaveri's icon starts the drag, which moves it past AIR Tamil, two cells right.
        View kaveri = holder(favourites, "Kaveri FM").itemView;
        // getLeft and getTop are relative to the RecyclerView, so x and y give the centre of
        // Kaveri's cell in the coordinates that touch() sends to the list.
        float x = kaveri.getLeft() + kaveri.getWidth() / 2f, y = kaveri.getTop() + kaveri.getHeight() / 2f;
        touch(favourites, MotionEvent.ACTION_DOWN, x, y);
        // Keeps the finger down long enough for a long press, which starts the drag, before any
        // move arrives.
        host.run(1000);
        // A small first move picks up the dragged item. The second move carries it two cell widths
        // to the right, past AIR Tamil.
        touch(favourites, MotionEvent.ACTION_MOVE, x + 10, y);
        touch(favourites, MotionEvent.ACTION_MOVE, x + 2 * kaveri.getWidth() + 10, y);
        touch(favourites, MotionEvent.ACTION_UP, x + 2 * kaveri.getWidth() + 10, y);
        assertTrue(host.runUntil(() -> rows(favourites).equals(Arrays.asList("Madurai Isai FM", "AIR Tamil", "Kaveri FM")), 20000));

        // Tapping the heart again unhearts Madurai Isai FM, leaving the other two in their dragged
        // order.
        holder(favourites, "Madurai Isai FM").itemView.findViewById(R.id.img_favourite).performClick();
        List<String> kept = Arrays.asList("AIR Tamil", "Kaveri FM");
        assertTrue(host.runUntil(() -> rows(favourites).equals(kept), 20000));
        // Back from the News tab, which dropped this tab's view, the Favourites tab reloads them
        // from the database in the new order.
        selectTab(host, landing, 1);
        // The existing tab-round-trip comment explains why the Favourites list is looked up again
        // here instead of reusing favourites.
        selectTab(host, landing, 2);
        selectTab(host, landing, 0);
        RecyclerView shown = StartTest.fragment(landing, FragmentFavourite.class).getView().findViewById(R.id.recyclerView);
        assertTrue(host.runUntil(() -> rows(shown).equals(kept), 20000));

        // A tap plays a favourite; once another plays, the first row's indicator is hidden.
        holder(shown, "AIR Tamil").itemView.performClick();
        assertTrue(host.runUntil(() -> holder(shown, "AIR Tamil").itemView.findViewById(R.id.rl_equalizer).getVisibility() == View.VISIBLE, 20000));
        holder(shown, "Kaveri FM").itemView.performClick();
        assertTrue(host.runUntil(() -> holder(shown, "Kaveri FM").itemView.findViewById(R.id.rl_equalizer).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, holder(shown, "AIR Tamil").itemView.findViewById(R.id.rl_equalizer).getVisibility());

        // A new landing screen opens on the Favourites tab, since favourites are stored.
        ActivityLandingScreen again = host.start(ActivityLandingScreen.class);
        RecyclerView reopened = StartTest.fragment(again, FragmentFavourite.class).getView().findViewById(R.id.recyclerView);
        assertTrue(host.runUntil(() -> rows(reopened).equals(kept), 20000));
        // Tab index 0 is the Favourites tab.
        assertEquals(0, ((ViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());

        // With a car connected the library turns to the stations; a drag still writes back every
        // favourite, one that the catalogue doesn't list too.
        SQLiteHelper db = new SQLiteHelper(host.app);
        // This favourite is written through the database helper alone, so the station list's
        // catalogue does not contain it.
        db.addFavoriteFm("Old FM", "android.resource://com.music.radio.tamil/drawable/ic_default", "http://127.0.0.1:8765/stream/x.wav", 1);
        selectTab(host, again, 1);
        selectTab(host, again, 0);
        // The tab round trip makes the Favourites tab reload from the database, which now holds
        // three rows.
        assertTrue(host.runUntil(() -> rows(reopened).size() == 3, 20000));
        host.app.sendBroadcast(new Intent("com.google.android.gms.car.media.STATUS").putExtra("media_connection_status", "media_connected"));
        // Gives the broadcast time to be delivered before the row is moved.
        host.run(200);
        ((AdapterFavourite) reopened.getAdapter()).onRowMoved(2, 0);
        List<String> names = new ArrayList<>();
        // getAllFavoriteFm returns the stored order, which is compared with the expected order.
        for (Shoutcast station : db.getAllFavoriteFm()) {
            names.add(station.getFm_name());
        }
        assertEquals(Arrays.asList("Old FM", "AIR Tamil", "Kaveri FM"), names);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the meta state is 0, so each call is
        // an independent one-finger event at (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, String title) {
        // Scans in adapter order and returns the first row whose name text matches. contentEquals
        // compares the CharSequence shown in the row with the String title.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (title.contentEquals(((TextView) holder.itemView.findViewById(R.id.tv_fmName)).getText())) {
                return holder;
            }
        }
        // Failing with the missing title makes a wrong list easy to read in the test report.
        throw new AssertionError(title + " not listed");
    }
}
