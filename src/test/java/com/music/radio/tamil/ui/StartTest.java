/*
 * Robolectric tests launch the splash screen through a Host helper, wait for the landing screen to
 * open, and then check what the station fragment shows. Each test creates its own Host, and
 * tearDown closes it. The two static helpers locate a fragment by type and, through it, the
 * station RecyclerView.
 */
package com.music.radio.tamil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.tamil.Host;
import com.music.radio.tamil.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void splashOpensLandingScreenListingTheCatalogue() throws Exception {
        host = new Host();
        host.start(ActivitySplashScreen.class);
        // runUntil returns whether the condition held within the 20000 limit, so the assertion
        // fails when the landing screen never opens.
        assertTrue(host.runUntil(() -> host.top(ActivityLandingScreen.class) != null, 20000));
        ActivityLandingScreen landing = host.top(ActivityLandingScreen.class);
        RecyclerView list = stationList(landing);
        // The list reference is taken once and then polled until an adapter is attached with
        // exactly four items.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 20000));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) landing.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(host.top(ActivitySplashScreen.class) == null);
    }

    @Test
    public void emptyCatalogueShowsNoItems() throws Exception {
        host = new Host();
        File root = Files.createTempDirectory("empty").toFile();
        // The file sits nested under the temporary root, so serving the root exposes it under that
        // relative path.
        File catalogue = new File(root, "v0/b/sample-bucket.appspot.com/o/OnlineFmRadio/Tamil/tamil_fm.json");
        catalogue.getParentFile().mkdirs();
        // An empty JSON array gives a catalogue with zero entries.
        Files.write(catalogue.toPath(), "[]".getBytes());
        Host.serve(8766, root.getPath());
        host.start(ActivitySplashScreen.class);
        assertTrue(host.runUntil(() -> host.top(ActivityLandingScreen.class) != null, 20000));
        View noItems = fragment(host.top(ActivityLandingScreen.class), FragmentStation.class).getView().findViewById(R.id.rl_noItemsToPlaye);
        assertTrue(host.runUntil(() -> noItems.getVisibility() == View.VISIBLE, 20000));
    }

    public static <T extends Fragment> T fragment(ActivityLandingScreen landing, Class<T> type) {
        // findFirst().get() throws NoSuchElementException when no attached fragment matches the
        // type.
        return type.cast(landing.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get());
    }

    public static RecyclerView stationList(ActivityLandingScreen landing) {
        return fragment(landing, FragmentStation.class).getView().findViewById(R.id.recyclerView);
    }
}
