/*
 * Runs the main screen: a three-tab pager of favourites, stations and news fragments, a mini
 * player bar, and an options menu with search and a grid-span toggle. A MediaBrowserHelper
 * subclass connects to MusicService between onStart and onStop. When it connects, it runs any
 * pending voice search and moves the pager to the tab matching Constants.playingScreen. Item
 * clicks arrive through onClick, which counts selections against Constants.adShowPerClick and
 * either shows an interstitial ad (playback then starts when the ad is dismissed) or calls
 * playStations directly. Playback-state and metadata callbacks update the play/pause icon, title,
 * artwork and the visible fragment, while static fields in Constants carry the current and playing
 * tab between all these steps.
 */
package com.music.radio.tamil.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.tabs.TabLayout;
import com.music.radio.tamil.R;
import com.music.radio.tamil.adapters.ViewPagerAdapter;
import com.music.radio.tamil.client.MediaBrowserHelper;
import com.music.radio.tamil.database.SQLiteHelper;
import com.music.radio.tamil.service.MusicService;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;
import com.music.radio.tamil.utils.Constants;
import com.music.radio.tamil.utils.PrefStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ActivityLandingScreen extends ActionBarCastActivity {
    private ImageView trigger, img_fm_icon_bottom;
    private TextView textView;
    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * Mirrors the last state reported to MediaBrowserListener; the trigger click reads it to
     * choose pause or play, and it starts false, so the first tap sends play.
     */
    private boolean mIsPlaying;
    /**
     * Extras of a play-from-search intent, held until onConnected runs the query and clears them.
     */
    private Bundle mVoiceSearchParams;
    /**
     * Last clicked item id, kept so the ad-dismissal callback can start the same item the user
     * picked.
     */
    private String mediaId;
    /**
     * Both are only ever set to true, by the connection callbacks below, and are read through the
     * public getters.
     */
    private boolean isChildredLoaded, isConnected;
    private CardView subPlayer;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Read by validateNotInterrupted after every chunk copied in downloadAudioIncrement; clearing
     * it through stopRecording ends the copy after the chunk in progress.
     */
    private boolean mStartRecording = false;
    private InputStream inputStream = null;
    private FileOutputStream fileOutputStream = null;
    private String fileName;
    private SQLiteHelper sqLiteHelper;
    private PrefStore prefStore;
    private FragmentStation fragmentStationList;
    private FragmentFavourite fragmentFavouriteList;
    private FragmentNews fragmentNews;
    private AlertDialog popDialog;
    private InterstitialAd interstitialAd;

    public PrefStore getPrefStore() {
        return prefStore;
    }

    public boolean isChildredLoaded() {
        return isChildredLoaded;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_screen);
        AudienceNetworkAds.initialize(this);
        initializeToolbar();
        setVisibility(true);
        init();
        // The helper must exist before onStart calls its onStart. Registering the callback here
        // routes playback and metadata changes to MediaBrowserListener.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        // Destination for downloadAudioIncrement: a fixed file in the external storage root,
        // rewritten on each run because the stream is opened without append.
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        fileName += "/Arivu.mp3";
        // A voice search that launched this screen is run once the browser connects.
        if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(getIntent().getAction())) {
            mVoiceSearchParams = getIntent().getExtras();
        }

        // Tab order must match the order of the fragments added to the adapter below, and the
        // positions 0, 1 and 2 used in onTabSelected and onConnected.
        tabLayout.addTab(tabLayout.newTab().setText("Favorites").setIcon(R.drawable.ic_favourite));
        tabLayout.addTab(tabLayout.newTab().setText("Stations").setIcon(R.drawable.ic_radio));
        tabLayout.addTab(tabLayout.newTab().setText("News").setIcon(R.drawable.ic_news));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Swiping the pager moves the tab strip; the tab listener added below handles the other
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Each fragment instance is also kept in a field, so that search, span switching and
        // playback callbacks can call into it directly.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentFavouriteList = new FragmentFavourite();
        fragmentStationList = new FragmentStation();
        fragmentNews = new FragmentNews();
        adapter.addFragment(fragmentFavouriteList);
        adapter.addFragment(fragmentStationList);
        adapter.addFragment(fragmentNews);
        viewPager.setAdapter(adapter);
        // Rebuilds the menu so that onPrepareOptionsMenu reads the current
        // Constants.currentScreen.
        supportInvalidateOptionsMenu();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Records the visible tab in the shared Constants.currentScreen. playStations, the
                // search filter, switchLayout and the menu all branch on it, so these positions
                // must stay aligned with the tab order.
                switch (tab.getPosition()) {
                    case 0:
                        Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
                        break;
                    case 1:
                        Constants.currentScreen = Constants.CurrentScreen.STATIONS;
                        break;
                    case 2:
                        Constants.currentScreen = Constants.CurrentScreen.NEWS;
                        break;
                }
                // Refreshes the search visibility and the span icon for the newly selected tab.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The first ad request is made here with the listener attached; onClick requests another
        // when the selection counter reaches the threshold.
        interstitialAd = new InterstitialAd(this, getString(R.string.Interstitial_ad_fb));
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build();
        interstitialAd.loadAd(loadAdConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        // Runs before the tabs are set up in onCreate, because tabLayout and viewPager are looked
        // up here.
        prefStore = PrefStore.with(this);
        sqLiteHelper = new SQLiteHelper(this);
        img_fm_icon_bottom = findViewById(R.id.img_fm_icon_bottom);
        trigger = findViewById(R.id.playTrigger);
        textView = findViewById(R.id.name);
        subPlayer = findViewById(R.id.sub_player);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsPlaying) {
                    mMediaBrowserHelper.getTransportControls().pause();
                } else {
                    mMediaBrowserHelper.getTransportControls().play();
                }
            }
        });
        subPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToNextScreen();
            }
        });
    }

    private void navigateToNextScreen() {
        // Posting through runOnUiThread lets this be called from any thread; on the main thread it
        // runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivityLandingScreen.this, ActivityFullscreen.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        interstitialAd.destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the extras; the query runs the next time onConnected fires.
        if (intent.getAction() != null && intent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            mVoiceSearchParams = intent.getExtras();
        }
    }

    /**
     * Entry point for item clicks. When the counter equals adShowPerClick, a new ad is requested.
     * If any ad is loaded, the counter resets, the ad is shown, and playback waits for
     * onInterstitialDismissed. Otherwise the counter rises by one and the item plays at once.
     * Example with a threshold of 3 and no ad loaded: counts 0, 1 and 2 play directly, and at
     * count 3 a load is requested.
     */
    public void onClick(String mediaId) {
        if (Constants.noOfSelection == Constants.adShowPerClick) {
            interstitialAd.loadAd();
        }
        // Stored before the ad decision so that the dismissal callback can play the same id.
        setMediaId(mediaId);
        if (interstitialAd.isAdLoaded()) {
            Constants.noOfSelection = 0;
            interstitialAd.show();
        } else {
            Constants.noOfSelection = Constants.noOfSelection + 1;
            playStations(mediaId);
        }
    }

    private void playStations(String mediaId) {
        // The queue is rebuilt only when the tab clicked from differs from the tab last played
        // from. For example, while playing from Stations, a click in Favourites sets playingScreen
        // to FAVOURITES and reloads the queue; a second click in Favourites reuses it.
        if (Constants.currentScreen == Constants.CurrentScreen.STATIONS && Constants.playingScreen != Constants.PlayingScreen.STATIONS) {
            Constants.playingScreen = Constants.PlayingScreen.STATIONS;
            prepareQueue();
        } else if (Constants.currentScreen == Constants.CurrentScreen.FAVOURITES && Constants.playingScreen != Constants.PlayingScreen.FAVOURITES) {
            Constants.playingScreen = Constants.PlayingScreen.FAVOURITES;
            prepareQueue();
        } else if (Constants.currentScreen == Constants.CurrentScreen.NEWS && Constants.playingScreen != Constants.PlayingScreen.NEWS) {
            Constants.playingScreen = Constants.PlayingScreen.NEWS;
            prepareQueue();
        }
        // The position is the item's index in MusicLibrary.getMediaItems and is passed as the
        // "position" extra. prepareQueue returns immediately with its work on a background thread,
        // so this request is sent without waiting for it.
        int position = getClickedPosition(mediaId);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        mMediaBrowserHelper.getTransportControls().playFromMediaId(mediaId, bundle);
    }

    private void prepareQueue() {
        // onPreExecute and onPostExecute run on the main thread and bracket the loading dialog.
        // The CLEAR_ALL custom action and one addQueueItem per library item run on a background
        // thread.
        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showkDialog();
            }

            @Override
            protected String doInBackground(String... strings) {
                mMediaBrowserHelper.getTransportControls().sendCustomAction("CLEAR_ALL", null);
                // The queue follows the order of MusicLibrary.getMediaItems, the same list that
                // getClickedPosition indexes, so the "position" extra lines up with the queue
                // index.
                for (MediaBrowserCompat.MediaItem item : MusicLibrary.getMediaItems()) {
                    getMediaControllerCompat().addQueueItem(item.getDescription());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                dismissDialog();
            }
        }.execute();
    }

    /**
     * Returns the index of the first case-insensitive id match, or 0 when nothing matches or the
     * list is empty. Example: ids [a, b, c] with "B" gives 1, and "z" gives 0.
     */
    private int getClickedPosition(String id) {
        int i = 0;
        List<MediaBrowserCompat.MediaItem> items = MusicLibrary.getMediaItems();
        for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
            if (items.get(itemIndex).getDescription().getMediaId().equalsIgnoreCase(id)) {
                i = itemIndex;
                break;
            }
        }
        return i;
    }

    public MediaControllerCompat getMediaControllerCompat() {
        return mMediaBrowserHelper.getMediaController();
    }

    /**
     * Search is shown only on the Stations tab. Exceptions are caught so that a missing menu item
     * does not crash the screen, and the method returns true so the menu is still displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem searchMenuItem = menu.findItem(R.id.search);
            MenuItem switchLayoutMenuItem = menu.findItem(R.id.menu_switch_layout);
            switch (Constants.currentScreen) {
                case STATIONS:
                    searchMenuItem.setVisible(true);
                    break;
                case FAVOURITES:
                    searchMenuItem.setVisible(false);
                    break;
                case NEWS:
                    searchMenuItem.setVisible(false);
                    break;
            }
            // switchIcon also saves the span, so each menu refresh writes the current tab's span
            // to preferences.
            switchIcon(switchLayoutMenuItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.sample_chooser_menu, menu);
            // The query listener is attached once, when the menu is created; whether filtering
            // happens is decided per keystroke from the current tab.
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            search(searchView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_switch_layout) {
            switchLayout();
            // Runs after switchLayout so the icon and the stored preference reflect the new span,
            // not the old one.
            switchIcon(item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                switch (Constants.currentScreen) {
                    case STATIONS:
                        // The adapter is checked for null because this can be reached while the
                        // station fragment has no adapter to filter.
                        if (fragmentStationList.getItemAdapter() != null) {
                            fragmentStationList.getItemAdapter().getFilter().filter(query);
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Toggles the current tab's fragment between SPAN_COUNT_ONE and SPAN_COUNT_THREE; any span
     * other than ONE becomes ONE. It then notifies the whole item range so every row is re-bound
     * with the new layout.
     */
    public void switchLayout() {
        try {
            switch (Constants.currentScreen) {
                case STATIONS:
                    if (fragmentStationList.getSpanCount() == Constants.SPAN_COUNT_ONE) {
                        fragmentStationList.setSpanCount(Constants.SPAN_COUNT_THREE);
                    } else {
                        fragmentStationList.setSpanCount(Constants.SPAN_COUNT_ONE);
                    }
                    fragmentStationList.notifyItemRangeChanged(0, fragmentStationList.getItemCount());
                    break;
                case FAVOURITES:
                    if (fragmentFavouriteList.getSpanCount() == Constants.SPAN_COUNT_ONE) {
                        fragmentFavouriteList.setSpanCount(Constants.SPAN_COUNT_THREE);
                    } else {
                        fragmentFavouriteList.setSpanCount(Constants.SPAN_COUNT_ONE);
                    }
                    fragmentFavouriteList.notifyItemRangeChanged(0, fragmentFavouriteList.getItemCount());
                    break;
                case NEWS:
                    if (fragmentNews.getSpanCount() == Constants.SPAN_COUNT_ONE) {
                        fragmentNews.setSpanCount(Constants.SPAN_COUNT_THREE);
                    } else {
                        fragmentNews.setSpanCount(Constants.SPAN_COUNT_ONE);
                    }
                    fragmentNews.notifyItemRangeChanged(0, fragmentNews.getItemCount());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the span under the tab's SPAN_COUNT_* key and shows the three-column icon only when
     * the span is exactly 3.
     */
    public void switchIcon(MenuItem item) {
        try {
            switch (Constants.currentScreen) {
                case STATIONS:
                    int span = fragmentStationList.getSpanCount();
                    prefStore.setIntegerData(Constants.SPAN_COUNT_STATIONS, span);
                    if (span == Constants.SPAN_COUNT_THREE) {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                    } else {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                    }
                    break;
                case FAVOURITES:
                    int span1 = fragmentFavouriteList.getSpanCount();
                    prefStore.setIntegerData(Constants.SPAN_COUNT_FAVOURITES, span1);
                    if (span1 == Constants.SPAN_COUNT_THREE) {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                    } else {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                    }
                    break;
                case NEWS:
                    int span2 = fragmentNews.getSpanCount();
                    prefStore.setIntegerData(Constants.SPAN_COUNT_NEWS, span2);
                    if (span2 == Constants.SPAN_COUNT_THREE) {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                    } else {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the helper to MusicService and reports connection and child loading back to the
     * activity's flags.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {


        @Override
        protected void onChildrenLoaded(@NonNull String parentId,
                                        @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            Log.e("META_DATA", "onChildrenLoaded");
            isChildredLoaded = true;
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ", "onConnected()");
            isConnected = true;
            // Clearing the extras after use keeps a later reconnect from replaying the same
            // search.
            if (mVoiceSearchParams != null) {
                // Run the voice search that arrived before the session was connected.
                String query = mVoiceSearchParams.getString("query");
                // Plays through the media controller attached to this activity, passing the full
                // extras along with the "query" string.
                MediaControllerCompat.getMediaController(ActivityLandingScreen.this)
                        .getTransportControls()
                        .playFromSearch(query, mVoiceSearchParams);
                mVoiceSearchParams = null;
            }
            try {
                // Restores the tab on connect: the tab last played from, or, when nothing has
                // played (NONE), Favourites if at least one favourite is saved and Stations
                // otherwise.
                switch (Constants.playingScreen) {
                    case FAVOURITES:
                        viewPager.setCurrentItem(0);
                        break;
                    case STATIONS:
                        viewPager.setCurrentItem(1);
                        break;
                    case NEWS:
                        viewPager.setCurrentItem(2);
                        break;
                    case NONE:
                        if (sqLiteHelper.getFavoriteFmCount() > 0) {
                            viewPager.setCurrentItem(0);
                        } else {
                            viewPager.setCurrentItem(1);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

    }

    /**
     * Keeps the mini player bar in step with the session: icon and flag from the playback state,
     * and text and artwork from the metadata.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            if (playbackState != null) {
                // Only PLAYING sets the flag to true. STOPPED closes the screen, with
                // finishAndRemoveTask on API 21 and above also taking it off the recents list.
                // States with no case here, such as buffering, leave the icon and flag unchanged.
                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING:
                        trigger.setImageResource(R.drawable.ic_pause);
                        mIsPlaying = true;
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        break;
                    case PlaybackStateCompat.STATE_NONE:
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        break;
                    case PlaybackStateCompat.STATE_STOPPED:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                        break;
                    case PlaybackStateCompat.STATE_ERROR:
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        Toast.makeText(ActivityLandingScreen.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();
                        break;
                }
                // The visible fragment refreshes on every non-null state change, including states
                // not matched above, so its rows can show the new state.
                switch (Constants.currentScreen) {
                    case FAVOURITES:
                        if (fragmentFavouriteList != null) {
                            fragmentFavouriteList.notifyDataChanged();
                        }
                        break;
                    case STATIONS:
                        if (fragmentStationList != null) {
                            fragmentStationList.notifyDataChanged();
                        }
                        break;
                    case NEWS:
                        if (fragmentNews != null) {
                            fragmentNews.notifyDataChanged();
                        }
                        break;
                }
            }
        }


        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
            if (mediaMetadata == null) {
                return;
            }
            String title = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String album_url = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            // News titles are cut at the first "-": "Source - Headline" shows "Source " with its
            // trailing space, because split does not trim. A title without a dash shows whole.
            if (Constants.playingScreen == Constants.PlayingScreen.NEWS) {
                String[] words = title.split("-");//splits the title at each "-"
                if (words.length > 1) {
                    String source = words[0];
                    textView.setText(source);
                } else {
                    textView.setText(words[0]);
                }
            } else {
                textView.setText(title);
            }
            // The bar stays hidden until the first non-null metadata arrives; from then on it is
            // shown.
            img_fm_icon_bottom.setImageURI(Uri.parse(album_url));
            subPlayer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }

    /**
     * Display and error both reset the selection counter; only dismissal starts playback, using
     * the id stored by onClick.
     */
    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Constants.noOfSelection = 0;
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            playStations(getMediaId());
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Constants.noOfSelection = 0;
        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    /**
     * Creates a new dialog on every call and replaces popDialog, so dismissDialog closes only the
     * one created last.
     */
    private void showkDialog() {
        popDialog = new AlertDialog.Builder(this).create();
        View layout = this.getLayoutInflater().inflate(R.layout.dialog_loading, null);
        popDialog.setView(layout);
        popDialog.show();
    }

    private void dismissDialog() {
        popDialog.dismiss();
    }

    /**
     * The flag is set before the thread starts, so the first check in the copy loop passes. The
     * copy runs on its own thread because it blocks on network reads, which Android does not allow
     * on the main thread.
     */
    private void startRecording(String streamURL) {
        mStartRecording = true;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    downloadAudioIncrement(streamURL);
                } catch (IOException e) {
                    Log.e(getClass().getName(), "Unable to initialize the MediaPlayer for fileUrl=" + streamURL, e);
                    return;
                }
            }
        };
        new Thread(task).start();
    }

    /**
     * Copies the stream at mp3url to fileName in 16 KiB chunks, until the stream ends or
     * mStartRecording is cleared. The flag is checked only after a write, so at least one chunk is
     * saved. An IOException is logged and rethrown, and the finally block closes whichever streams
     * were opened.
     */
    public void downloadAudioIncrement(String mp3url) throws IOException {

        try {
            int bytesRead = -1;
            inputStream = new URL(mp3url).openStream();
            Log.d("RECORD ", "url.openStream()");

            fileOutputStream = new FileOutputStream(fileName);
            Log.d("RECORD ", "FileOutputStream: " + fileName);

            byte[] buffer = new byte[16 * 1024];
            Log.e("RECORD ", "Start Time: " + System.currentTimeMillis());
            int total = 0;
            // read returns -1 at end of stream. The > 0 test also stops the loop if a read returns
            // 0.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesRead);
                total += bytesRead;
                // Logs the running total divided by 1000: after three full chunks, 49152 bytes are
                // logged as 49.
                Log.d("RECORD ", "bytesRead=" + (total / (1000)));
                if (!validateNotInterrupted()) {
                    break;
                }
            }
            Log.e("RECORD ", "End Time: " + System.currentTimeMillis());
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * Returns the recording flag, so the loop continues only while recording has not been stopped.
     */
    private boolean validateNotInterrupted() {
        if (!mStartRecording) {
            return false;
        } else {
            return true;
        }
    }

    private void stopRecording() {
        mStartRecording = false;
    }
}
