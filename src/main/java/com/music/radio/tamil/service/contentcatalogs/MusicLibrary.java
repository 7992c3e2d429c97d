/*
 * Keeps three in-memory catalogs of radio items (stations, favourites and news) in static fields
 * shared across the process. Each catalog is a map of metadata, a map of drawable resource ids and
 * a map of streaming URLs, all keyed by media id, plus a browsable item list. The station catalog
 * is filled by an asynchronous Retrofit fetch of a JSON list. Favourites and news are filled
 * through their add methods and emptied by their clear methods. Lookups choose a catalog from
 * Constants.currentScreen when browsing or Constants.playingScreen when playing, and NONE reads
 * the station catalog just as STATIONS does.
 */
package com.music.radio.tamil.service.contentcatalogs;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.music.radio.tamil.interfaces.RequestInterface;
import com.music.radio.tamil.pojo.Shoutcast;
import com.music.radio.tamil.service.MusicService;
import com.music.radio.tamil.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MusicLibrary {

    /**
     * For fetched stations the key is the decimal hashCode of the station name, so two stations
     * with the same name share one key. The later one overwrites the map entries, while both still
     * get a list item.
     */
    private static final HashMap<String, MediaMetadataCompat> stationMediaMetaData = new HashMap<>();
    private static final HashMap<String, Integer> stationAlbumRes = new HashMap<>();
    private static final HashMap<String, String> stationStreamingUrl = new HashMap<>();
    /**
     * Not final, and its emptiness alone decides whether getMediaItems(MusicService, Callbacks)
     * fetches again.
     */
    private static List<MediaBrowserCompat.MediaItem> stationList = new ArrayList<>();

    private static final HashMap<String, MediaMetadataCompat> favouriteMediaMetaData = new HashMap<>();
    private static final HashMap<String, Integer> favouriteAlbumRes = new HashMap<>();
    private static final HashMap<String, String> favouriteStreamingUrl = new HashMap<>();
    private static List<MediaBrowserCompat.MediaItem> favouriteList = new ArrayList<>();

    private static final HashMap<String, MediaMetadataCompat> newsMediaMetaData = new HashMap<>();
    private static final HashMap<String, Integer> newsAlbumRes = new HashMap<>();
    private static final HashMap<String, String> newsStreamingUrl = new HashMap<>();
    private static List<MediaBrowserCompat.MediaItem> newsList = new ArrayList<>();

    /**
     * Fixed root id for the browse tree; getMediaItems() does not take a parent id, so what it
     * returns depends only on the screen value.
     */
    public static String getRoot() {
        return "root";
    }

    private static String getAlbumArtUri(String albumArtResName) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + "com.music.radio.tamil" +
                "/drawable/" + albumArtResName;
    }

    /**
     * Resolves a URL against the catalog being browsed (currentScreen). It returns null when the
     * key is absent or no case matches the screen value.
     */
    public static String getMusicFilename(String key) {
        String streamingUrl = null;
        switch (Constants.currentScreen) {
            case FAVOURITES:
                if (favouriteStreamingUrl.containsKey(key)) {
                    streamingUrl = favouriteStreamingUrl.get(key);
                }
                break;
            case NEWS:
                if (newsStreamingUrl.containsKey(key)) {
                    streamingUrl = newsStreamingUrl.get(key);
                }
                break;

            case NONE:
                if (stationStreamingUrl.containsKey(key)) {
                    streamingUrl = stationStreamingUrl.get(key);
                }
                break;
            case STATIONS:
                if (stationStreamingUrl.containsKey(key)) {
                    streamingUrl = stationStreamingUrl.get(key);
                }
                break;
        }
        return streamingUrl;

    }

    /**
     * Same lookup as getMusicFilename but keyed on playingScreen, so playback can resolve against
     * a different catalog from the one on screen.
     */
    public static String getMusicStreaming(String key) {
        String streamingUrl = null;
        switch (Constants.playingScreen) {
            case FAVOURITES:
                if (favouriteStreamingUrl.containsKey(key)) {
                    streamingUrl = favouriteStreamingUrl.get(key);
                }
                break;
            case NEWS:
                if (newsStreamingUrl.containsKey(key)) {
                    streamingUrl = newsStreamingUrl.get(key);
                }
                break;
            case NONE:
                if (stationStreamingUrl.containsKey(key)) {
                    streamingUrl = stationStreamingUrl.get(key);
                }
                break;
            case STATIONS:
                if (stationStreamingUrl.containsKey(key)) {
                    streamingUrl = stationStreamingUrl.get(key);
                }
                break;
        }
        return streamingUrl;

    }


    /**
     * Returns 0 when the key is missing. The containsKey check keeps a missing entry from being
     * unboxed from a null Integer.
     */
    private static int getAlbumRes(String key) {
        int albumRes = 0;
        switch (Constants.playingScreen) {
            case FAVOURITES:
                if (favouriteAlbumRes.containsKey(key)) {
                    albumRes = favouriteAlbumRes.get(key);
                }
                break;
            case NEWS:
                if (newsAlbumRes.containsKey(key)) {
                    albumRes = newsAlbumRes.get(key);
                }
                break;
            case NONE:
                if (stationAlbumRes.containsKey(key)) {
                    albumRes = stationAlbumRes.get(key);
                }
                break;
            case STATIONS:
                if (stationAlbumRes.containsKey(key)) {
                    albumRes = stationAlbumRes.get(key);
                }
                break;
        }
        return albumRes;


    }

    /**
     * The resource id comes from getAlbumRes, so it follows playingScreen, not currentScreen. It
     * is 0 for an unknown id or for a station whose icon had no matching drawable.
     */
    public static Bitmap getAlbumBitmap(Context context, String mediaId) {
        return BitmapFactory.decodeResource(context.getResources(), getAlbumRes(mediaId));
    }

    /**
     * Reports true once the station catalog is built or already cached. It reports false on a
     * non-2xx response or a transport failure.
     */
    public interface Callbacks {
        void onMusicCatalogReady(boolean success);
    }

    public static void getMediaItems(MusicService musicService, final Callbacks callback) {
        // The fetch runs only while the station list is empty, so a later call reuses what is
        // cached. If a fetch fails, the list stays empty and the next call tries again. Two calls
        // made before the first response arrives both fetch; each response replaces the list.
        if (stationList.size() == 0) {
            Log.e("META_DATA", "getMediaItems0");
            // The base URL can be replaced through the "tamilradio.server" system property. The
            // request path itself comes from RequestInterface.getJson().
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("tamilradio.server", "https://firebasestorage.googleapis.com"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            RequestInterface requestInterface = retrofit.create(RequestInterface.class);
            Call<List<Shoutcast>> call = requestInterface.getJson();
            // Asynchronous: this method returns before the catalog is filled, and the caller
            // learns the outcome only through the callback.
            call.enqueue(new Callback<List<Shoutcast>>() {
                @Override
                public void onResponse(Call<List<Shoutcast>> call, Response<List<Shoutcast>> response) {
                    if (response.isSuccessful()) {
                        List<Shoutcast> shoutcasts = response.body();
                        // Only the list is emptied here; the station maps keep earlier entries.
                        // Because ids come from names, a station fetched again overwrites its own
                        // entries.
                        stationList.clear();
                        for (int i = 0; i < shoutcasts.size(); i++) {
                            String name = shoutcasts.get(i).getFm_name();
                            String icon = shoutcasts.get(i).getIcon_name();
                            String url = shoutcasts.get(i).getStreaming_url();
                            // Ids are stable across fetches for the same name. For example, a name
                            // "abc" gives hashCode 96354, so the id is "96354".
                            String id = String.valueOf(name.hashCode());
                            // Split on a literal dot; split[0] is the text before the first dot,
                            // so "station_one.png" gives "station_one". An icon with no dot is
                            // used whole.
                            String[] split = icon.split("\\.");
                            // getIdentifier returns 0 when no drawable has that name. That 0 is
                            // stored as the album resource, while the URI fields still name the
                            // missing drawable.
                            addStationMediaItems(id, new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Tamil")
                                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Tamil")
                                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "Tamil")
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(split[0]))
                                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(split[0]))
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                                    .build(), musicService.getResources().getIdentifier(split[0], "drawable", musicService.getPackageName()), url);
                        }
                        // Called only after every item is added, so a listener that reads
                        // getMediaItems() then sees the full list.
                        callback.onMusicCatalogReady(true);
                    } else {
                        // A non-2xx response leaves the list as it was, so the next call fetches
                        // again.
                        Log.e("ERROR ", "Retrofit");
                        callback.onMusicCatalogReady(false);
                    }
                }

                @Override
                public void onFailure(Call<List<Shoutcast>> call, Throwable t) {
                    // Network or conversion errors land here; no catalog state is changed.
                    callback.onMusicCatalogReady(false);
                }
            });
        } else {
            Log.e("META_DATA", "getMediaItemsAll");
            // Unlike the fetch path, this path calls back synchronously, before getMediaItems
            // returns.
            callback.onMusicCatalogReady(true);
        }
    }

    /**
     * Clears all four favourite collections together so they stay in step. Callers should clear
     * before adding again, since the add methods append to the list.
     */
    public static void clearFavourite() {
        favouriteMediaMetaData.clear();
        favouriteAlbumRes.clear();
        favouriteStreamingUrl.clear();
        favouriteList.clear();
    }

    /**
     * Same rule for news: clear before adding again, or list items repeat.
     */
    public static void clearNews() {
        newsMediaMetaData.clear();
        newsAlbumRes.clear();
        newsStreamingUrl.clear();
        newsList.clear();

    }

    /**
     * The maps overwrite by id, but the list always appends. Adding one id twice gives two list
     * items that share one set of map entries. FLAG_PLAYABLE marks each item as playable, not as a
     * folder to browse.
     */
    public static void addStationMediaItems(String mediaId, MediaMetadataCompat metadata,
                                            int albumRes, String streamingURL) {
        stationMediaMetaData.put(mediaId, metadata);
        stationAlbumRes.put(mediaId, albumRes);
        stationStreamingUrl.put(mediaId, streamingURL);
        stationList.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    /**
     * Same overwrite-versus-append rule as for stations, applied to the favourite collections.
     */
    public static void addFavouriteMediaItems(String mediaId, MediaMetadataCompat metadata,
                                              int albumRes, String streamingURL) {
        favouriteMediaMetaData.put(mediaId, metadata);
        favouriteAlbumRes.put(mediaId, albumRes);
        favouriteStreamingUrl.put(mediaId, streamingURL);
        favouriteList.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    /**
     * Same overwrite-versus-append rule, applied to the news collections.
     */
    public static void addNewsMediaItems(String mediaId, MediaMetadataCompat metadata,
                                         int albumRes, String streamingURL) {
        newsMediaMetaData.put(mediaId, metadata);
        newsAlbumRes.put(mediaId, albumRes);
        newsStreamingUrl.put(mediaId, streamingURL);
        newsList.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    /**
     * Returns the live field, not a copy, so later adds and clears show through to the caller. It
     * returns null if no case matches currentScreen.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> source = null;
        switch (Constants.currentScreen) {
            case FAVOURITES:
                source = favouriteList;
                break;
            case NEWS:
                source = newsList;
                break;
            case NONE:
                source = stationList;
                break;
            case STATIONS:
                source = stationList;
                break;
        }
        return source;
    }

    /**
     * Resolves by currentScreen, while getMetadataWhenPlaying resolves by playingScreen. Both
     * return null for an unknown id.
     */
    public static MediaMetadataCompat getMetadata(Context context, String mediaId) {
        MediaMetadataCompat metadata = null;
        switch (Constants.currentScreen) {
            case FAVOURITES:
                metadata = favouriteMediaMetaData.get(mediaId);
                break;
            case NEWS:
                metadata = newsMediaMetaData.get(mediaId);
                break;
            case NONE:
                metadata = stationMediaMetaData.get(mediaId);
                break;
            case STATIONS:
                metadata = stationMediaMetaData.get(mediaId);
                break;
        }
        return metadata;
    }

    public static MediaMetadataCompat getMetadataWhenPlaying(Context context, String mediaId) {
        MediaMetadataCompat metadata = null;
        switch (Constants.playingScreen) {
            case FAVOURITES:
                metadata = favouriteMediaMetaData.get(mediaId);
                break;
            case NEWS:
                metadata = newsMediaMetaData.get(mediaId);
                break;
            case NONE:
                metadata = stationMediaMetaData.get(mediaId);
                break;
            case STATIONS:
                metadata = stationMediaMetaData.get(mediaId);
                break;
        }
        return metadata;
    }

    /**
     * Writes the station maps but not stationList, so an item added here resolves by id but never
     * appears in browse results.
     */
    private static void createMetadataCompat(String mediaId, String title, String artist, String album,
                                             String genre, long duration, TimeUnit durationUnit,
                                             String musicFilename, int albumArtResId, String albumArtResName) {

        // The duration is stored in milliseconds. For example, duration 3 with TimeUnit.MINUTES
        // gives 180000.
        stationMediaMetaData.put(mediaId, new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        TimeUnit.MILLISECONDS.convert(duration, durationUnit))
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(albumArtResName))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(albumArtResName))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .build());

        stationAlbumRes.put(mediaId, albumArtResId);
        stationStreamingUrl.put(mediaId, musicFilename);
    }
}
