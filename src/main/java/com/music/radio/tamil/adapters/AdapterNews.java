/*
 * Binds media-browser items to RecyclerView rows that use either a one-column list layout or a
 * multi-column grid layout, chosen from the span count of the shared GridLayoutManager. For each
 * row, onBindViewHolder looks up the item's metadata through MusicLibrary and loads its art with
 * Picasso. It splits the title into name and language, and shows and toggles a favourite flag kept
 * in SQLiteHelper. It also shows a playing or paused equalizer worked out by getMediaItemState
 * from the activity's MediaControllerCompat. A Filter narrows mItems by title into mFilteredItems,
 * which both getItemCount and onBindViewHolder index, so every row is rebound after each published
 * result.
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
 * News Adapter
 */
public class AdapterNews extends RecyclerView.Adapter<AdapterNews.ItemViewHolder> implements Filterable {

    /**
     * View Holder Types
     */
    private static final int VIEW_TYPE_GRID     = 1;
    private static final int VIEW_TYPE_LIST     = 2;
    /**
     * The full, unfiltered list: the filter always searches this one, so narrowing the query never
     * depends on an earlier result.
     */
    private List<MediaBrowserCompat.MediaItem> mItems;
    /**
     * The list the RecyclerView actually shows. It starts as the same list object as mItems and is
     * replaced only by publishResults.
     */
    private List<MediaBrowserCompat.MediaItem> mFilteredItems;
    /**
     * Read on every getItemViewType call, so changing its span count switches which layout new
     * rows get.
     */
    private GridLayoutManager mLayoutManager;
    private SQLiteHelper db;
    private ColorStateList sColorStatePlaying;
    private ActivityLandingScreen mainActivity;
    private Typeface tf_medium = null;
    private Typeface tf_normal = null;
    /**
     * Media controller compat
     */
    private MediaControllerCompat controller;

    /**
     * AdapterNews Constructor initialization
     * @param mItems mList of FM
     * @param layoutManager GridLayoutManager
     * @param mainActivity Main Activity Context
     */
    public AdapterNews(List<MediaBrowserCompat.MediaItem> mItems, GridLayoutManager layoutManager, ActivityLandingScreen mainActivity){
        // When mainActivity is null, db, the typefaces, the accent colour and the controller all
        // stay null. Binding then relies on them, so a usable adapter needs a non-null activity.
        this.mItems = mItems;
        this.mFilteredItems = mItems;
        this.mLayoutManager = layoutManager;
        this.mainActivity = mainActivity;
        if(mainActivity!=null) {
            db = new SQLiteHelper(this.mainActivity);
            sColorStatePlaying = ColorStateList.valueOf(this.mainActivity.getResources().getColor(R.color.colorAccent));
            tf_medium = Typeface.createFromAsset(this.mainActivity.getAssets(), "MetaPro-Medi.otf");
            tf_normal = Typeface.createFromAsset(this.mainActivity.getAssets(), "MetaPro-Norm.otf");
            // Captured once here, so later calls to isMediaItemPlaying read whichever controller
            // the activity returned at construction time.
            controller = this.mainActivity.getMediaControllerCompat();
        }

    }

    /**
     * Media item states
     */
    private static final int STATE_INVALID      = -1;
    /**
     * These are this adapter's own codes, not PlaybackStateCompat values; getStateFromController
     * maps the controller's states onto them.
     */
    private static final int STATE_NONE         = 0;
    private static final int STATE_PLAYABLE     = 1;
    private static final int STATE_PAUSED       = 2;
    private static final int STATE_PLAYING      = 3;

    @Override
    public int getItemViewType(int position) {
        // A span count of 1 means the list layout, and any other count means the grid.
        if(mLayoutManager.getSpanCount() == 1){
            return VIEW_TYPE_LIST; // view type list
        }else{
            return VIEW_TYPE_GRID; // view type grid
        }
    }


    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Hiding it here stops a reused holder from showing the indicator of the station it showed
        // before.
        holder.img_equalizer.setVisibility(View.GONE);

    }

    /**
     * Viewholder
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * The grid layout has no tv_language, so that field stays null for grid holders, and
         * onBindViewHolder only touches it after checking for the list view type.
         */
        ImageView img_fm_icon, img_equalizer, img_favourite;
        RelativeLayout rl_equalizer;
        TextView tv_fmName,tv_language;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);

            if(viewType == VIEW_TYPE_LIST) {
                img_fm_icon = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer = itemView.findViewById(R.id.img_equalizer);
                img_favourite = itemView.findViewById(R.id.img_favourite);
                tv_fmName = itemView.findViewById(R.id.tv_fmName);
                tv_language = itemView.findViewById(R.id.tv_language);
                rl_equalizer = itemView.findViewById(R.id.rl_equalizer);
                // tf_normal and tf_medium are read from the enclosing adapter, so they must
                // already be set by the constructor before any holder is built.
                tv_language.setTypeface(tf_normal);

            }else{
                img_fm_icon = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer = itemView.findViewById(R.id.img_equalizer);
                img_favourite = itemView.findViewById(R.id.img_favourite);
                tv_fmName = itemView.findViewById(R.id.tv_fmName);
                rl_equalizer = itemView.findViewById(R.id.rl_equalizer);
            }

            // INVISIBLE rather than GONE, so the icon keeps its space in the row even while
            // hidden.
            img_favourite.setVisibility(View.INVISIBLE);

            tv_fmName.setTypeface(tf_medium);
            // A TextView only runs a marquee while it is selected, so this lets a long name scroll
            // if the layout asks for marquee ellipsizing.
            tv_fmName.setSelected(true);
        }
    }

    /**
     * ViewHolder
     * @param parent ViewGroup
     * @param viewType view type
     * @return ViewHolder
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType == VIEW_TYPE_LIST) {
            // attachToRoot is false because the RecyclerView attaches the row itself, while the
            // parent still supplies the layout parameters.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
        }
        return new ItemViewHolder(view,viewType);
    }

    /**
     * Binding data to corresponding view
     * @param holder holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Positions index the filtered list, which matches getItemCount.
        final MediaBrowserCompat.MediaItem item = mFilteredItems.get(position);

        String mediaId = item.getDescription().getMediaId();

        MediaMetadataCompat metadataCompat = MusicLibrary.getMetadata(mainActivity, mediaId);

        // If the library has no metadata for this id, only the play-state part below runs. The
        // holder then keeps whatever texts, image and listeners it had from its last binding.
        if ( metadataCompat != null ) {
            final String fm_name = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String artist = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            final String albumArtUri = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            final String currentFmStreamingUrl = MusicLibrary.getMusicFilename(mediaId);

            Picasso.get().load(albumArtUri).placeholder(R.drawable.ic_default).into(holder.img_fm_icon);

            /**
             *Treat FM name and FM Language
             */
            String[] fmNameLanguage = fm_name.split("-");

            if (fmNameLanguage.length > 1) {
                holder.tv_fmName.setText(fmNameLanguage[0]);

                if (getItemViewType(position) == VIEW_TYPE_LIST)
                    holder.tv_language.setText(fmNameLanguage[1]);
            } else {
                holder.tv_fmName.setText(fmNameLanguage[0]);
                if (getItemViewType(position) == VIEW_TYPE_LIST)
                    holder.tv_language.setText(artist);
            }

            /**
             * Play from FM Home page Click
             */
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectedMediaId = item.getMediaId();
                    mainActivity.onClick(selectedMediaId);
                }
            });

            /**
             * Handling favorite FM
             */
            holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            try {
                // Favourites are keyed by the full title, including any "-language" part, not by
                // media id.
                String alreadyFavoriteAdded = db.checkWhetherFavoriteAdded(fm_name);
                // A null or "0" reads as not a favourite and "1" as a favourite. Any other number
                // matches neither branch and leaves the reset icon.
                if ((alreadyFavoriteAdded == null) || (Integer.parseInt(alreadyFavoriteAdded) == 0)) {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                } else {
                    if (Integer.parseInt(alreadyFavoriteAdded) == 1) {
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stored flag is read again on each tap rather than cached, so the toggle follows
            // the database even if it changed since the row was bound.
            holder.img_favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String alreadyFavoriteAdded = db.checkWhetherFavoriteAdded(fm_name);
                    if ((alreadyFavoriteAdded == null) || (Integer.parseInt(alreadyFavoriteAdded) == 0)) {
                        db.addFavoriteFm(fm_name, albumArtUri, currentFmStreamingUrl, 1);
                        Animation bounce = AnimationUtils.loadAnimation(mainActivity, R.anim.bounce);
                        // Amplitude 0.2 and frequency 20 give a short, fast overshoot that settles
                        // quickly; see MyBounceInterpolator.
                        bounce.setInterpolator(new MyBounceInterpolator(0.2, 20));
                        holder.img_favourite.startAnimation(bounce);
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    } else {
                        db.deleteFavorite(fm_name);
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                    }
                }
            });
        }

        /**
         * Handling pause/play
         */
        int mediaItemState = getMediaItemState(item.isPlayable(),mediaId);

        if (mediaItemState == STATE_PLAYING) {
            if(getItemViewType(position) == VIEW_TYPE_GRID) {
                // Grid rows tint the running equalizer a fixed orange, while list rows below use
                // the accent colour read in the constructor.
                ColorStateList mColorStateList = ColorStateList.valueOf(Color.parseColor("#FF9800"));
                // The cast assumes this drawable resource is an animation list. start() makes its
                // frames run once it is shown.
                AnimationDrawable mEqualizer = (AnimationDrawable) ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(mEqualizer, mColorStateList);
                mEqualizer.start();
                holder.img_equalizer.setImageDrawable(mEqualizer);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
            }else{
                AnimationDrawable mEqualizer = (AnimationDrawable) ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(mEqualizer, sColorStatePlaying);
                mEqualizer.start();
                holder.img_equalizer.setImageDrawable(mEqualizer);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
            }
        } else if (mediaItemState == STATE_PAUSED) {
            // Paused rows get a still drawable with the accent tint and no animation.
            Drawable mEqualizer = ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer1_white_36dp);
            DrawableCompat.setTintList(mEqualizer, sColorStatePlaying);
            holder.img_equalizer.setImageDrawable(mEqualizer);
            holder.img_equalizer.setVisibility(View.VISIBLE);
            holder.rl_equalizer.setVisibility(View.VISIBLE);

        } else {
            // Both the icon and its container are hidden, so rows for other stations show no
            // indicator.
            holder.img_equalizer.setVisibility(View.GONE);
            holder.rl_equalizer.setVisibility(View.GONE);
        }
    }



    /**
     * @param isPlayable Playable or not
     * @param mediaId Media ID
     * @return media item state
     */

    public int getMediaItemState(boolean isPlayable,String mediaId) {
        // For example, a non-playable item gives STATE_NONE (0), and a playable item that is not
        // the controller's current one gives STATE_PLAYABLE (1). The current one takes whatever
        // getStateFromController returns.
        int state = STATE_NONE;

        if ( isPlayable ) {
            state = STATE_PLAYABLE;

            boolean isItemPlaying = isMediaItemPlaying(mediaId);
            if ( isItemPlaying ) {
                // Reached only after isMediaItemPlaying returned true, which already required a
                // non-null controller.
                state = getStateFromController();
            }
        }

        return state;
    }

    /**
     * @param mediaId Media ID
     * @return isMediaItemPlaying playing or not
     */
    public boolean isMediaItemPlaying(String mediaId) {
        // Being "playing" here only means being the controller's current item; the actual play or
        // pause state is read separately by getStateFromController.
        if ( controller != null && controller.getMetadata() != null) {
            String currentPlayingId = controller.getMetadata()
                    .getDescription()
                    .getMediaId();
            // The ids are compared ignoring case, so "Fm1" and "fm1" count as the same item.
            return ( currentPlayingId != null && currentPlayingId.equalsIgnoreCase(mediaId));
        }

        return false;
    }

    /**
     * @return state
     */
    public int getStateFromController() {
        // Callers must make sure controller is non-null first, as getMediaItemState does through
        // isMediaItemPlaying.
        PlaybackStateCompat pbState = controller.getPlaybackState();
        if (pbState == null ||
                pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
            // A missing state or an error both show no indicator.
            return STATE_NONE;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            return STATE_PLAYING;
        } else {
            // Every other controller state, such as paused, stopped or buffering, is shown with
            // the paused indicator.
            return STATE_PAUSED;
        }
    }


    /**
     * Bounce interpolator for the favourite icon animation
     */
    private class MyBounceInterpolator implements Interpolator {
        /**
         * These defaults are replaced by the only constructor, which always sets both values.
         */
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        public float getInterpolation(float time) {
            // Computes 1 - e^(-t/amplitude)·cos(frequency·t). With amplitude 0.2 and frequency 20:
            // t=0 gives 0, and t=1 gives about 1 - 0.0067·0.408 ≈ 0.997. In between it swings past
            // 1 with a shrinking swing, which makes the bounce.
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    /**
     * get Item count
     * @return Item count
     */
    @Override
    public int getItemCount() {
        // Counting the filtered list keeps positions in range for onBindViewHolder.
        return mFilteredItems.size();
    }

    /**
     * Filter for Searching
     * @return filterd data
     */
    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Results are written to mFilteredItems only when
        // they are published, on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The match is a case-insensitive substring test on each item's description title,
                // so "fm" matches "Hello FM". An empty query brings back the full list.
                String charString = charSequence.toString();
                List<MediaBrowserCompat.MediaItem> filtered;
                if (charString.isEmpty()) {
                    filtered = mItems;
                } else {
                    ArrayList<MediaBrowserCompat.MediaItem> filteredList = new ArrayList<>();
                    for (MediaBrowserCompat.MediaItem item : mItems) {
                        if (item.getDescription().getTitle().toString().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    filtered = filteredList;
                }

                // The matches travel in values, and publishResults later places them into
                // mFilteredItems on the UI thread.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mFilteredItems = (ArrayList<MediaBrowserCompat.MediaItem>) filterResults.values;
                // A full refresh is used because the filtered list can differ from the old one at
                // any position.
                notifyDataSetChanged();
            }
        };
    }

}
