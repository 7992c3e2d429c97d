/*
 * Shows the favourite stations in a RecyclerView as a list or a grid, picking the layout from the
 * GridLayoutManager's span count. Each row takes its title, language and art from MusicLibrary
 * metadata. It shows a favourite heart read from SQLiteHelper and an equalizer indicator worked
 * out by comparing the row's media id with the MediaControllerCompat's now-playing metadata.
 * Clicks go to ActivityLandingScreen.onClick, and removing a heart goes to FragmentFavourite. Long
 * presses start drags through StartDragListener; ItemMoveCallback then calls onRowMoved, which
 * reorders the shared list and rewrites the whole favourites table in the new order.
 */
package com.music.radio.tamil.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.tamil.R;
import com.music.radio.tamil.database.SQLiteHelper;
import com.music.radio.tamil.dragRecyclerView.ItemMoveCallback;
import com.music.radio.tamil.dragRecyclerView.StartDragListener;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;
import com.music.radio.tamil.ui.ActivityLandingScreen;
import com.music.radio.tamil.ui.FragmentFavourite;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class AdapterFavourite extends RecyclerView.Adapter<AdapterFavourite.MyViewHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * Span count 1 gives the list type; any other span count gives the grid type.
     */
    private static final int VIEW_TYPE_LIST = 2;
    private static final int VIEW_TYPE_GRID = 1;

    private SQLiteHelper db;
    /**
     * The caller's list; onRowMoved reorders it in place, so the caller sees the new order too.
     */
    private List<MediaBrowserCompat.MediaItem> data;
    /**
     * Accent-colour tint for the list equalizer and the paused icon; the playing grid row uses its
     * own orange tint instead.
     */
    private ColorStateList sColorStatePlaying;

    private ActivityLandingScreen context;
    private MediaControllerCompat controller;
    private GridLayoutManager gridLayoutManager;
    private FragmentFavourite fragmentFavourite;

    private Typeface tf_medium;
    private Typeface tf_normal;

    private final StartDragListener mStartDragListener;

    /**
     * Everything except the drag listener, data and layout manager is set only when context is
     * non-null, and binding, state lookup and reordering all use db, controller and the typefaces.
     */
    public AdapterFavourite(List<MediaBrowserCompat.MediaItem> data,
                            StartDragListener dragListener,
                            GridLayoutManager gridLayoutManager,
                            ActivityLandingScreen context,
                            FragmentFavourite fragmentFavourite) {
        mStartDragListener = dragListener;
        this.data = data;
        this.gridLayoutManager = gridLayoutManager;
        this.context = context;
        if (context != null) {
            db = new SQLiteHelper(this.context);
            sColorStatePlaying = ColorStateList.valueOf(this.context.getResources().getColor(R.color.colorAccent));
            tf_medium = Typeface.createFromAsset(this.context.getAssets(), "MetaPro-Medi.otf"); //font_loading
            tf_normal = Typeface.createFromAsset(this.context.getAssets(), "MetaPro-Norm.otf");
            controller = this.context.getMediaControllerCompat();
            this.fragmentFavourite = fragmentFavourite;
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // The view type from getItemViewType picks the layout, and MyViewHolder looks up views by
        // that same type.
        if (viewType == VIEW_TYPE_LIST) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_favourite_list, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_favourite_grid, parent, false);
        }
        return new MyViewHolder(itemView, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Read on every call, so changing the span count changes the view type of rows bound
        // afterwards.
        if (gridLayoutManager.getSpanCount() == 1) {
            return VIEW_TYPE_LIST;
        } else {
            return VIEW_TYPE_GRID;
        }
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);
        // The equalizer can be showing an animation from its last row, so it is hidden before the
        // holder is reused.
        holder.img_equalizer.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final MediaBrowserCompat.MediaItem item = data.get(position);
        final String mediaId = item.getDescription().getMediaId();
        MediaMetadataCompat metadata = MusicLibrary.getMetadata(context, mediaId);

        // Only rows the library can resolve get text, art, click handlers and the heart.
        if (metadata != null) {
            final String fm_name = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String language = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            final String fm_icon = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

            Picasso.get()
                    .load(fm_icon)
                    .placeholder(R.drawable.ic_default)
                    .into(holder.img_fm_icon);

            holder.tv_fmName.setText(fm_name);
            // Only list rows have a language view; in grid holders tv_language is null.
            if (getItemViewType(position) == VIEW_TYPE_LIST)
                holder.tv_language.setText(language);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mediaId = item.getMediaId();
                    context.onClick(mediaId);
                }
            });

            holder.img_fm_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mediaId = item.getMediaId();
                    context.onClick(mediaId);
                }
            });

            //Favourite Icon Visibility
            holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            // A value of 1 shows the selected heart, while null or 0 shows the unselected one. Any
            // other number, or a string that doesn't parse, leaves the unselected icon set just
            // above, since the exception is caught and printed.
            try {
                String check = db.checkWhetherFavoriteAdded(fm_name);
                if (check != null && Integer.parseInt(check) != 0) {
                    if (Integer.parseInt(check) == 1) {
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    }
                } else {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.img_favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes by station title, the same key used to look up the heart above.
                    db.deleteFavorite(fm_name);
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                    // The holder's current position, since the bound one is stale after a move.
                    fragmentFavourite.notifyItemRemoved(holder.getAdapterPosition());
                }
            });
        }

        // Set play state
        int state = getMediaItemState(item.isPlayable(), mediaId);
        // Playing and paused states show the indicator; any other state hides it.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            // Grid rows get a fixed orange tint and list rows the accent tint; both start the
            // frame animation before showing it.
            if (getItemViewType(position) == VIEW_TYPE_GRID) {
                ColorStateList list = ColorStateList.valueOf(Color.parseColor("#FF9800"));
                AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(animation, list);
                animation.start();
                holder.img_equalizer.setImageDrawable(animation);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
            } else {
                AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(animation, sColorStatePlaying);
                animation.start();
                holder.img_equalizer.setImageDrawable(animation);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
            }
        } else if (state == PlaybackStateCompat.STATE_PAUSED) {
            // Paused shows a still equalizer icon rather than the animation.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_equalizer1_white_36dp);
            DrawableCompat.setTintList(drawable, sColorStatePlaying);
            holder.img_equalizer.setImageDrawable(drawable);
            holder.img_equalizer.setVisibility(View.VISIBLE);
            holder.rl_equalizer.setVisibility(View.VISIBLE);
        } else {
            holder.img_equalizer.setVisibility(View.GONE);
            holder.rl_equalizer.setVisibility(View.GONE);
        }

        // Only the list layout has a drag handle, so this listener is set only when the span count
        // is 1.
        if (gridLayoutManager.getSpanCount() == 1) {
            holder.img_dragDrop.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mStartDragListener.requestDrag(holder);
                    // Returning false leaves the long press unconsumed after the drag is
                    // requested.
                    return false;
                }
            });
        }

        // The icon starts a drag in both layouts, so grid rows can be reordered too.
        holder.img_fm_icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mStartDragListener.requestDrag(holder);
                return false;
            }
        });
    }

    /**
     * Works out the value the binder switches on. A non-playable item gives STATE_NONE (0). A
     * playable item that isn't the now-playing one gives STATE_PLAYABLE (1), which matches neither
     * PLAYING (3) nor PAUSED (2), so its indicator is hidden. Only the now-playing item asks the
     * controller.
     */
    public int getMediaItemState(boolean isPlayable, String musicId) {
        int state = PlaybackStateCompat.STATE_NONE;
        if (isPlayable) {
            state = STATE_PLAYABLE;
            if (isMediaItemPlaying(musicId)) {
                state = getStateFromController();
            }
        }
        return state;
    }

    /**
     * These mirror PlaybackStateCompat values; only STATE_PLAYABLE, which PlaybackStateCompat
     * lacks, is referenced in this class.
     */
    private static final int STATE_INVALID = -1;
    private static final int STATE_NONE = 0;
    private static final int STATE_PLAYABLE = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYING = 3;

    /**
     * Matches ids ignoring case; with no controller, no metadata or no now-playing id the answer
     * is false.
     */
    public boolean isMediaItemPlaying(String musicId) {
        if (controller != null && controller.getMetadata() != null) {
            MediaDescriptionCompat description = controller.getMetadata().getDescription();
            String nowPlayingMusicId = description.getMediaId();
            return nowPlayingMusicId != null && nowPlayingMusicId.equalsIgnoreCase(musicId);
        }
        return false;
    }

    /**
     * Called only after isMediaItemPlaying has returned true, which means controller is non-null.
     * Error or no state gives STATE_NONE. Playing stays playing, and every other state, such as
     * buffering or stopped, is reported as paused, so the still icon shows.
     */
    public int getStateFromController() {
        PlaybackStateCompat pbState = controller.getPlaybackState();
        if (pbState == null ||
                pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
            return PlaybackStateCompat.STATE_NONE;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            return PlaybackStateCompat.STATE_PLAYING;
        } else {
            return PlaybackStateCompat.STATE_PAUSED;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Moves the item one step at a time with adjacent swaps, which shifts the rows in between by
     * one. For example, moving 1 to 3 swaps (1,2) and then (2,3): the item ends at 3 and the old
     * items 2 and 3 move to 1 and 2.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

        //Update Favourite List or Sorted Favourite
        db.deleteAllFavorite();
        // Each favourite is written back with the flag 1, which the heart check reads as selected,
        // in the list's current order; this happens on every move call during a drag.
        for (int i = 0; i < data.size(); i++) {
            final MediaBrowserCompat.MediaItem item = data.get(i);
            String mediaId = item.getDescription().getMediaId();
            MediaMetadataCompat metadata = MusicLibrary.getMetadata(context, mediaId);
            // A favourite that the library can't resolve under the current screen is written back
            // with its row's own title and art.
            if (metadata == null) {
                metadata = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, String.valueOf(item.getDescription().getTitle()))
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, String.valueOf(item.getDescription().getIconUri()))
                        .build();
            }
            String fm_name = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String fm_icon = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            // The station URL comes from MusicLibrary by media id, not from the metadata.
            String fm_url = MusicLibrary.getMusicFilename(mediaId);
            db.addFavoriteFm(fm_name, fm_icon, fm_url, 1);
        }
    }

    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {
        // Grey marks the row being dragged.
        myViewHolder.rowView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {
        // Sets the row back to a translucent black once the drag ends.
        myViewHolder.rowView.setBackgroundColor(Color.parseColor("#98000000"));
    }

    /**
     * The list and grid layouts share one holder. The fields that only the list layout has, the
     * drag handle and the language, stay null in grid holders.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_fmName;
        TextView tv_language;
        ImageView img_fm_icon;
        ImageView img_favourite;
        ImageView img_equalizer;
        RelativeLayout rl_equalizer;
        ImageView img_dragDrop;

        View rowView;

        MyViewHolder(View view, int viewType) {
            super(view);

            // Both branches look up the equalizer, icon, heart and title; only the list branch
            // also looks up the drag handle and the language.
            if (viewType == VIEW_TYPE_LIST) {
                rl_equalizer = view.findViewById(R.id.rl_equalizer);
                img_equalizer = view.findViewById(R.id.img_equalizer);
                img_fm_icon = view.findViewById(R.id.img_fm_icon);
                img_favourite = view.findViewById(R.id.img_favourite);
                img_dragDrop = view.findViewById(R.id.img_dragDrop);

                tv_fmName = view.findViewById(R.id.tv_fmName);
                tv_language = view.findViewById(R.id.tv_language);
                tv_language.setTypeface(tf_normal);
            } else {
                rl_equalizer = view.findViewById(R.id.rl_equalizer);
                img_equalizer = view.findViewById(R.id.img_equalizer);
                img_fm_icon = view.findViewById(R.id.img_fm_icon);
                img_favourite = view.findViewById(R.id.img_favourite);
                tv_fmName = view.findViewById(R.id.tv_fmName);
            }

            tv_fmName.setTypeface(tf_medium);
            // Selection is what lets a marquee-ellipsized title scroll, if the layout sets that
            // ellipsizing.
            tv_fmName.setSelected(true);

            rowView = view;
        }
    }
}
