/*
 * Binds media-browser items to RecyclerView list rows or grid tiles. onCreateViewHolder inflates
 * the layout that getItemViewType picks from the GridLayoutManager span count. onBindViewHolder
 * fills it from MusicLibrary metadata, the SQLite favourites table and the MediaControllerCompat
 * playback state. Favourite taps write straight to the database, so the heart icon follows the
 * stored flag rather than adapter state. The filter from getFilter builds a subset of mItems on a
 * worker thread and swaps it into mFilteredItems before a full refresh.
 */
package com.music.radio.tamil.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.tamil.R;
import com.music.radio.tamil.database.SQLiteHelper;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;
import com.music.radio.tamil.ui.ActivityLandingScreen;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the song list that renders each item as a list row or a grid tile, marks the
 * now-playing item and toggles favourites. mItems is the full list; mFilteredItems is what is
 * shown and starts as the same list object.
 */
public class AdapterSongs extends RecyclerView.Adapter<AdapterSongs.ItemViewHolder> implements Filterable {

    /**
     * Grid is returned for every span count other than 1, so spans of 2, 3 or more all share the
     * one grid layout.
     */
    private static final int VIEW_TYPE_GRID = 1;
    private static final int VIEW_TYPE_LIST = 2;
    /**
     * Positions passed in by RecyclerView index mFilteredItems, never mItems, so both
     * getItemCount and onBindViewHolder must read the filtered list.
     */
    private List<MediaBrowserCompat.MediaItem> mItems, mFilteredItems;
    private GridLayoutManager mLayoutManager;
    private ActivityLandingScreen mainActivity;
    private ColorStateList sColorStatePlaying;
    /**
     * These adapter-local states differ from the PlaybackStateCompat constants;
     * getStateFromController maps one onto the other.
     */
    private static final int STATE_INVALID = -1;
    private static final int STATE_NONE = 0;
    private static final int STATE_PLAYABLE = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYING = 3;

    /**
     * Captured once in the constructor; if the activity returns null here, isMediaItemPlaying is
     * always false and no item shows the equalizer.
     */
    private MediaControllerCompat controller;
    private SQLiteHelper db;
    private Typeface tf_medium, tf_normal;


    public AdapterSongs(List<MediaBrowserCompat.MediaItem> mItems, GridLayoutManager mLayoutManager, ActivityLandingScreen mainActivity) {
        this.mItems = mItems;
        this.mFilteredItems = mItems;
        this.mLayoutManager = mLayoutManager;
        this.mainActivity = mainActivity;
        if (this.mainActivity != null) {
            db = new SQLiteHelper(this.mainActivity);
            // Accent tint shared by the playing equalizer in list rows and the paused icon in both
            // layouts.
            sColorStatePlaying = ColorStateList.valueOf(this.mainActivity.getResources().getColor(R.color.colorAccent));
            tf_medium = Typeface.createFromAsset(this.mainActivity.getAssets(), "MetaPro-Medi.otf");
            tf_normal = Typeface.createFromAsset(this.mainActivity.getAssets(), "MetaPro-Norm.otf");
            controller = this.mainActivity.getMediaControllerCompat();
        }
    }

    /**
     * The view type follows the layout manager's current span count, so changing the span count
     * switches every row between list and grid.
     */
    @Override
    public int getItemViewType(int position) {
        int spanCount = mLayoutManager.getSpanCount();
        if (spanCount == 1) {
            return VIEW_TYPE_LIST;
        } else {
            return VIEW_TYPE_GRID;
        }
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Hides the equalizer image of a holder leaving the screen; onBindViewHolder sets its
        // visibility again for every playback state.
        holder.img_equalizer.setVisibility(View.GONE);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == VIEW_TYPE_LIST)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
        return new ItemViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final MediaBrowserCompat.MediaItem item = mFilteredItems.get(position);
        String mediaId = item.getDescription().getMediaId();
        // When MusicLibrary has no metadata for this id, the text, artwork, click and favourite
        // setup is skipped and only the equalizer state below is applied.
        final MediaMetadataCompat metadata = MusicLibrary.getMetadata(mainActivity, mediaId);
        if (metadata != null) {

            final String fm_name = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            final String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            final String img_url = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            // The streaming URL is stored alongside a favourite so the saved entry can be played
            // later.
            final String fm_streaming_url = MusicLibrary.getMusicFilename(mediaId);
            Picasso.get().load(img_url).placeholder(R.drawable.ic_default).into(holder.img_fm_icon);
            holder.tv_fmName.setText(fm_name);

            // The artist is shown only in the list layout, not in the grid layout.
            if (getItemViewType(position) == VIEW_TYPE_LIST) {
                holder.tv_language.setText(artist);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mediaId = item.getMediaId();
                    mainActivity.onClick(mediaId);
                }
            });

            // Reset first so that, if the lookup below throws, a reused holder shows the
            // unselected heart rather than another item's state.
            holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            try {
                // Favourites are keyed by title: null or "0" means not a favourite and "1" means
                // favourite, which also refreshes the stored URL and artwork from the current
                // catalogue; a non-numeric value throws and is caught below.
                String fav = db.checkWhetherFavoriteAdded(fm_name);
                if (fav == null || (Integer.parseInt(fav) == 0)) {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                } else if (Integer.parseInt(fav) == 1) {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    db.updateStreamingUrl(fm_name, fm_streaming_url, img_url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.img_favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read again on each tap instead of trusting the icon, so the
                    // toggle follows whatever the database holds now.
                    String fav = db.checkWhetherFavoriteAdded(fm_name);
                    if (fav == null || (Integer.parseInt(fav) == 0)) {
                        db.addFavoriteFm(fm_name, img_url, fm_streaming_url, 1);
                        Animation anim = AnimationUtils.loadAnimation(mainActivity, R.anim.bounce);
                        // Amplitude 0.2 and frequency 20 give a bounce that settles quickly; see
                        // getInterpolation for the traced values.
                        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                        anim.setInterpolator(interpolator);
                        holder.img_favourite.startAnimation(anim);
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    } else {
                        db.deleteFavorite(fm_name);
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                    }
                }
            });


        }

        // PLAYING and PAUSED show the equalizer; any other state hides it.
        int itemState = getMediaItemState(item.isPlayable(), mediaId);
        // PLAYING only arises when this item is the controller's current media and the session
        // reports STATE_PLAYING.
        if (itemState == STATE_PLAYING) {
            if (getItemViewType(position) == VIEW_TYPE_GRID) {
                // Grid tiles tint the animated equalizer a fixed orange instead of the accent
                // colour that list rows use.
                ColorStateList gridColorState = ColorStateList.valueOf(Color.parseColor("#FF9800"));
                // The equalizer resource is cast to AnimationDrawable and started before being
                // attached, so its frames run while the item plays.
                final AnimationDrawable mAnimationDrawable =
                        (AnimationDrawable) ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(mAnimationDrawable, gridColorState);
                mAnimationDrawable.start();
                holder.img_equalizer.setImageDrawable(mAnimationDrawable);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);


            } else {
                final AnimationDrawable mAnimationDrawable =
                        (AnimationDrawable) ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(mAnimationDrawable, sColorStatePlaying);
                mAnimationDrawable.start();
                holder.img_equalizer.setImageDrawable(mAnimationDrawable);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
            }


        } else if (itemState == STATE_PAUSED) {
            // Paused uses a still equalizer drawable with the accent tint in both list and grid
            // layouts.
            Drawable pauseDrawable = ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer1_white_36dp);
            DrawableCompat.setTintList(pauseDrawable, sColorStatePlaying);
            holder.img_equalizer.setImageDrawable(pauseDrawable);
            holder.img_equalizer.setVisibility(View.VISIBLE);
            holder.rl_equalizer.setVisibility(View.VISIBLE);

        } else {
            holder.img_equalizer.setVisibility(View.GONE);
            holder.rl_equalizer.setVisibility(View.GONE);
        }


    }


    /**
     * For example, a non-playable item gives NONE, a playable item that is not current gives
     * PLAYABLE, and the current item takes its state from the controller.
     */
    public int getMediaItemState(boolean isPlayable, String mediaId) {
        int state = STATE_NONE;

        if (isPlayable) {
            state = STATE_PLAYABLE;

            if (isMediaItemPlaying(mediaId)) {
                state = getStateFromController();
            }
        }

        return state;
    }


    /**
     * The comparison ignores case; a null mediaId never matches, because equalsIgnoreCase(null)
     * returns false.
     */
    public boolean isMediaItemPlaying(String mediaId) {
        boolean isPlaying = false;

        if (controller != null
                && controller.getMetadata() != null) {
            String currentPlayingId = controller.getMetadata().getDescription().getMediaId();
            if (currentPlayingId != null) {
                boolean matches = currentPlayingId.equalsIgnoreCase(mediaId);
                if (matches) {
                    isPlaying = true;
                }
            }
        }

        return isPlaying;
    }

    /**
     * Reads controller without a null check; through getMediaItemState it runs only after
     * isMediaItemPlaying has confirmed a non-null controller. A null state or STATE_ERROR gives
     * NONE, STATE_PLAYING gives PLAYING, and every other state (buffering, stopped, paused and so
     * on) counts as PAUSED.
     */
    public int getStateFromController() {
        int state = STATE_NONE;

        PlaybackStateCompat pbState = controller.getPlaybackState();
        if (pbState == null
                || pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
            state = STATE_NONE;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            state = STATE_PLAYING;
        } else {
            state = STATE_PAUSED;
        }


        return state;
    }

    @Override
    public int getItemCount() {
        return mFilteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                // Only publishResults, on the UI thread, assigns the shown list, so getItemCount
                // changes together with notifyDataSetChanged.
                List<MediaBrowserCompat.MediaItem> filtered;
                // An empty query restores the full mItems list itself rather than a copy.
                if (query.isEmpty()) {
                    filtered = mItems;
                } else {
                    ArrayList<MediaBrowserCompat.MediaItem> filteredList = new ArrayList<>();
                    for (MediaBrowserCompat.MediaItem item : mItems) {
                        // Case-insensitive substring match on the title, so the query "raja" keeps
                        // the title "Ilayaraja Hits".
                        if (item.getDescription().getTitle().toString().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A full notifyDataSetChanged redraws every row, since the new list can differ
                // anywhere from the old one.
                mFilteredItems = (ArrayList<MediaBrowserCompat.MediaItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Computes f(t) = 1 - e^(-t/amplitude) * cos(frequency * t), an oscillation that decays
     * towards 1, so the animated view overshoots and settles.
     */
    private class MyBounceInterpolator implements Interpolator {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {
            // With amplitude 0.2 and frequency 20, t = 0 gives 1 - 1*1 = 0, and t = 1 gives 1 -
            // e^-5 * cos(20) ≈ 1 - 0.0067*0.408 ≈ 0.997, so the animation ends at about its final
            // value.
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_fm_icon, img_equalizer, img_favourite;
        RelativeLayout rl_equalizer;
        TextView tv_fmName, tv_language;

        /**
         * Only the list layout has tv_language, so in grid holders that field stays null.
         */
        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_LIST) {
                img_fm_icon = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer = itemView.findViewById(R.id.img_equalizer);
                img_favourite = itemView.findViewById(R.id.img_favourite);

                tv_fmName = itemView.findViewById(R.id.tv_fmName);
                tv_language = itemView.findViewById(R.id.tv_language);
                rl_equalizer = itemView.findViewById(R.id.rl_equalizer);

                tv_language.setTypeface(tf_normal);
            } else {
                img_fm_icon = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer = itemView.findViewById(R.id.img_equalizer);
                img_favourite = itemView.findViewById(R.id.img_favourite);

                tv_fmName = itemView.findViewById(R.id.tv_fmName);
                rl_equalizer = itemView.findViewById(R.id.rl_equalizer);
            }
            // Runs for both layouts; a TextView scrolls a marquee-ellipsized title only while
            // selected, which setSelected(true) provides.
            tv_fmName.setTypeface(tf_medium);
            tv_fmName.setSelected(true);

        }
    }
}
