/*
 * Fetches news bulletins from two RSS feeds, turns the Tamil and English items into playable
 * entries in MusicLibrary, and shows them in a grid. As with the favourites screen, onViewCreated
 * sets isLoaded, and a visibility hint schedules a check 500 ms later. That check starts
 * getNewsRadios only if the host reports its children loaded. getNewsRadios runs an AsyncTask:
 * onPreExecute hides the list and clears the library's news on the UI thread, doInBackground
 * parses both feeds and adds items, and onPostExecute copies MusicLibrary.getMediaItems() into
 * newsList. It then notifies the adapter, or creates one on the first load. newsList is the same
 * object the adapter reads.
 */
package com.music.radio.tamil.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.tamil.R;
import com.music.radio.tamil.adapters.AdapterNews;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;
import com.music.radio.tamil.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class FragmentNews extends Fragment {


    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar progressBar;
    private Context context;
    private RelativeLayout rl_noItemsToPlaye;
    private AdapterNews itemAdapter;
    /**
     * True only from onViewCreated until onDetach. The delayed load tests it when it runs.
     */
    private boolean isLoaded = false;

    /**
     * The list shared with AdapterNews. It is always cleared and refilled in place, never
     * reassigned.
     */
    private List<MediaBrowserCompat.MediaItem> newsList = new ArrayList<>();

    public FragmentNews() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the stations layout, which supplies the progress bar as well as the grid and the
        // empty-state view.
        View view = inflater.inflate(R.layout.fragment_stations, container, false);
        Log.e("ACTIVITY ", "onCreateView FragmentNews");
        int spanCount = ((ActivityLandingScreen) getActivity()).getPrefStore().getIntegerData(Constants.SPAN_COUNT_NEWS, Constants.SPAN_COUNT_THREE);
        progressBar = view.findViewById(R.id.progressBar);
        rl_noItemsToPlaye = view.findViewById(R.id.rl_noItemsToPlaye);
        rl_noItemsToPlaye.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView);
        // A view made again after the pager dropped the old one gets a new adapter and list on the
        // next visible load.
        itemAdapter = null;
        newsList.clear();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("ACTIVITY ", "onViewCreated FragmentNews");
        rl_noItemsToPlaye.setVisibility(View.GONE);
        // The spinner stays up until the first onPostExecute hides it.
        progressBar.setVisibility(View.VISIBLE);
        isLoaded = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * The saved context is kept, but the adapter and list are reset so the next load starts fresh.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        itemAdapter = null;
        isLoaded = false;
        if (newsList != null) {
            newsList.clear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            // The current screen is recorded before the load check, so it changes
                            // even when no fetch starts.
                            Constants.currentScreen = Constants.CurrentScreen.NEWS;
                            if (isLoaded && ((ActivityLandingScreen) context).isChildredLoaded()) {
                                getNewsRadios();
                            }
                        }
                    }, 500);
        }
    }

    /**
     * Each call starts a new AsyncTask. onPreExecute and onPostExecute run on the UI thread, and
     * only the feed parsing runs in the background.
     */
    private void getNewsRadios() {

        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (rl_noItemsToPlaye != null) {
                    rl_noItemsToPlaye.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.GONE);
                }
                // The library's news is cleared on the UI thread before the background step adds
                // new items.
                MusicLibrary.clearNews();
            }

            @Override
            protected String doInBackground(String... strings) {

                org.jsoup.nodes.Document document = null;

                try {

                    // The base address is the tamilradio.server system property, with a built-in
                    // default. The regional feed is read first, then the national feed. Both share
                    // one try block, so an IOException on the first feed skips the second. Items
                    // added before the failure stay in the library.
                    document = Jsoup.connect(System.getProperty("tamilradio.server", "http://newsonair.nic.in") + "/Regional_Audio_rss.aspx").get();

                    // An item with no enclosure has nothing to play and is skipped.
                    for (Element element : document.select("item")) {
                        String stationtitle = element.select("title").text();
                        String language = element.select("author").text();
                        Element eElementEnclosure = element.select("enclosure").first();
                        if (eElementEnclosure == null) {
                            continue;
                        }
                        String url1 = eElementEnclosure.attr("url");
                        // String.contains is case-sensitive, so only authors containing exactly
                        // "Tamil" or "English" pass.
                        if (language.contains("Tamil") || language.contains("English")) {
                            // Title is expected as "station-...-time-language"
                            String[] splitTitle = stationtitle.split("-");
                            // Titles with fewer than four parts are dropped. Part 1 and any parts
                            // after index 3 are not used.
                            if (splitTitle.length < 4) {
                                continue;
                            }
                            String stationName = splitTitle[0];
                            String times = splitTitle[2];
                            String lang = splitTitle[3];
                            String time = "";
                            // The first matching code wins. For example, the title
                            // "S-x-0830-Tamil" gives the time "08:30 AM" and the display title
                            // "AIR S-08:30 AM, Tamil". A code not listed leaves the time empty,
                            // which gives "AIR S-, Tamil".
                            if (times.contains("0645")) {
                                time = "06:45 AM";
                            } else if (times.contains("0725")) {
                                time = "07:25 AM";
                            } else if (times.contains("0830")) {
                                time = "08:30 AM";
                            } else if (times.contains("1655")) {
                                time = "04:55 PM";
                            } else if (times.contains("1830")) {
                                time = "06:30 PM";
                            } else if (times.contains("1810")) {
                                time = "06:10 PM";
                            } else if (times.contains("1920")) {
                                time = "07:20 PM";
                            } else if (times.contains("1950")) {
                                time = "07:50 PM";
                            } else if (times.contains("1345")) {
                                time = "01:45 PM";
                            }
                            String displayTitle = "AIR " + stationName + "-" + time + ", " + lang;
                            // Splitting "air_fm_tamil.png" on the dot gives ["air_fm_tamil",
                            // "png"]; index 0 names the drawable.
                            String[] splitIconString = "air_fm_tamil.png".split("\\.");
                            // Here the package name comes from the context, while the national
                            // items get their URI from getAlbumArtUri.
                            String iconUri = "android.resource://" + context.getPackageName() + "/drawable/" + splitIconString[0];
                            // The id is the display title's hashCode, so two items that produce
                            // the same display title get the same id.
                            String channelId = String.valueOf(displayTitle.hashCode());
                            MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, channelId)
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Tamil")
                                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Tamil")
                                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "Tamil")
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, iconUri)
                                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, iconUri)
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, displayTitle)
                                    .build();
                            // Resources.getIdentifier returns 0 when no drawable has that name.
                            MusicLibrary.addNewsMediaItems(
                                    channelId,
                                    mediaMetadata,
                                    context.getResources().getIdentifier(splitIconString[0], "drawable", context.getPackageName()), url1);
                        }
                    }
                    // The national feed uses the same author filter, but its titles come in three
                    // shapes, chosen by how many parts a split on "-" gives.
                    document = Jsoup.connect(System.getProperty("tamilradio.server", "http://newsonair.nic.in") + "/NSD_Audio_rss.aspx").get();
                    for (Element element : document.select("item")) {
                        String stationtitle = element.select("title").text();
                        String language = element.select("author").text();
                        Element eElementEnclosure = element.select("enclosure").first();
                        if (eElementEnclosure == null) {
                            continue;
                        }
                        String url1 = eElementEnclosure.attr("url");
                        if (language.contains("Tamil") || language.contains("English")) {
                            String[] splitTitle = stationtitle.split("-");
                            // In four parts, index 1 is the start, index 2 the end and index 3 the
                            // language; index 0 is unused. For example, "X-1240-1250-Tamil"
                            // becomes "AIR National-12:40 PM to 12:50 PM, Tamil". Unlisted codes
                            // leave that time blank.
                            if (splitTitle.length == 4) {
                                String times = splitTitle[1];
                                String endtimes = splitTitle[2];
                                String lang = splitTitle[3];
                                String time = "";
                                String endTime = "";
                                if (times.contains("0715")) {
                                    time = "07:15 AM";
                                } else if (times.contains("1240")) {
                                    time = "12:40 PM";
                                } else if (times.contains("1915")) {
                                    time = "07:15 PM";
                                }
                                if (endtimes.contains("0725")) {
                                    endTime = "07:25 AM";
                                } else if (endtimes.contains("1250")) {
                                    endTime = "12:50 PM";
                                } else if (endtimes.contains("1925")) {
                                    endTime = "07:25 PM";
                                }
                                String displayTitle = "AIR National-" + time + " to " + endTime + ", " + lang;
                                String[] splitIconString = "air_fm_tamil.png".split("\\.");
                                String channelId = String.valueOf(displayTitle.hashCode());
                                MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, channelId)
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Tamil")
                                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Tamil")
                                        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "Tamil")
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(splitIconString[0]))
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(splitIconString[0]))
                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, displayTitle)
                                        .build();
                                MusicLibrary.addNewsMediaItems(
                                        channelId,
                                        mediaMetadata,
                                        context.getResources().getIdentifier(splitIconString[0], "drawable", context.getPackageName()), url1);
                            } else if (splitTitle.length == 2) {
                                String lang = "AIR " + splitTitle[0];
                                String displayTitle = lang + "-" + splitTitle[1];
                                String[] splitIconString = "air_fm_tamil.png".split("\\.");
                                String channelId = String.valueOf(displayTitle.hashCode());
                                MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, channelId)
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Tamil")
                                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Tamil")
                                        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "Tamil")
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(splitIconString[0]))
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(splitIconString[0]))
                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, displayTitle)
                                        .build();
                                MusicLibrary.addNewsMediaItems(
                                        channelId,
                                        mediaMetadata,
                                        context.getResources().getIdentifier(splitIconString[0], "drawable", context.getPackageName()), url1);
                            } else {
                                String[] splitIconString = "air_fm_tamil.png".split("\\.");
                                String channelId = String.valueOf(stationtitle.hashCode());
                                MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, channelId)
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Tamil")
                                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Tamil")
                                        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "Tamil")
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(splitIconString[0]))
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(splitIconString[0]))
                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, stationtitle)
                                        .build();
                                MusicLibrary.addNewsMediaItems(
                                        channelId,
                                        mediaMetadata,
                                        context.getResources().getIdentifier(splitIconString[0], "drawable", context.getPackageName()), url1);
                            }
                        }
                    }
                } catch (IOException e) {
                    // The exception is only printed. doInBackground returns null either way, so
                    // onPostExecute still runs and shows whatever the library holds.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // clearList runs only once an adapter exists. The visibility calls after it then
                // choose between the grid and the empty-state view, based on how many items the
                // library returns.
                clearList();
                List<MediaBrowserCompat.MediaItem> list = MusicLibrary.getMediaItems();
                if (list.size() == 0) {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                    if (rl_noItemsToPlaye != null) {
                        rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    if (rl_noItemsToPlaye != null) {
                        rl_noItemsToPlaye.setVisibility(View.GONE);
                    }
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                // Items are appended after the clear, so newsList holds only this load's result.
                if (newsList != null) {
                    newsList.addAll(list);
                }
                if (itemAdapter != null) {
                    Log.e("ADAPTER", "notify NEWS");
                    itemAdapter.notifyDataSetChanged();
                } else {
                    Log.e("ADAPTER", "setAdapter NEWS");
                    setAdapter();
                }
            }
        }.execute();
    }

    /**
     * Builds a resource URI with a fixed package name, for example "air_fm_tamil" resolves to that
     * drawable under the app's package.
     */
    private String getAlbumArtUri(String imageName) {
        return "android.resource://com.music.radio.tamil/drawable/" + imageName;
    }

    /**
     * Does nothing before an adapter exists. Otherwise it reports removal of the current range
     * through the adapter and this class's notifyItemRangeChanged, empties the list, and switches
     * to the spinner. onPostExecute resets those views right after.
     */
    public void clearList() {
        if (itemAdapter != null) {
            itemAdapter.notifyItemRangeRemoved(0, newsList.size());
            notifyItemRangeChanged(0, newsList.size());
            newsList.clear();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the favourites screen, no drag helper is attached and the empty-state view is not set
     * here, because onPostExecute handles it.
     */
    public void setAdapter() {
        itemAdapter = new AdapterNews(newsList, gridLayoutManager, (ActivityLandingScreen) getActivity());
        recyclerView.setAdapter(itemAdapter);
    }

    public void notifyItemInserted(int position) {
        if (itemAdapter != null) {
            itemAdapter.notifyItemInserted(position);
        }
    }

    public void notifyItemChanged(int position) {
        if (itemAdapter != null) {
            itemAdapter.notifyItemChanged(position);
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (itemAdapter != null) {
            itemAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    public void notifyDataChanged() {
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Valid only after setAdapter has run, since itemAdapter is dereferenced directly.
     */
    public int getItemCount() {
        return itemAdapter.getItemCount();
    }

    public int getSpanCount() {
        return gridLayoutManager.getSpanCount();
    }

    /**
     * Changes the live layout manager only and does not store the value.
     */
    public void setSpanCount(int spanCount) {
        gridLayoutManager.setSpanCount(spanCount);
    }

    /**
     * Returns null before the first load finishes and after onDetach.
     */
    public AdapterNews getItemAdapter() {
        return itemAdapter;
    }
}
