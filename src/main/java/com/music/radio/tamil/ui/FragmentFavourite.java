/*
 * Shows the saved favourite stations in a grid and lets the user reorder them by dragging. The
 * number of grid columns comes from the host activity's preference store. Loading waits until the
 * fragment is visible: onViewCreated opens the database helper and sets isLoaded, and a visibility
 * hint schedules a runnable that refills the music library from the database. That runnable copies
 * MusicLibrary.getMediaItems() into favouriteList, then notifies the existing adapter or builds
 * one. The adapter reads the same list object, so each change to favouriteList is followed by a
 * notify call.
 */
package com.music.radio.tamil.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.tamil.R;
import com.music.radio.tamil.adapters.AdapterFavourite;
import com.music.radio.tamil.database.SQLiteHelper;
import com.music.radio.tamil.dragRecyclerView.ItemMoveCallback;
import com.music.radio.tamil.dragRecyclerView.StartDragListener;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;
import com.music.radio.tamil.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavourite extends Fragment implements StartDragListener {


    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private Context context;
    private RelativeLayout rl_noItemsToPlaye;
    private AdapterFavourite mAdapter;
    private ItemTouchHelper touchHelper;
    private SQLiteHelper sqLiteHelper;
    /**
     * True only from onViewCreated until onDetach. The delayed load checks it when it runs, so a
     * hint that arrives while no view exists loads nothing.
     */
    private boolean isLoaded = false;

    /**
     * The single list handed to AdapterFavourite. It is cleared and refilled in place, never
     * replaced, so the adapter keeps reading it.
     */
    private List<MediaBrowserCompat.MediaItem> favouriteList = new ArrayList<>();

    public FragmentFavourite() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        Log.e("ACTIVITY ", "onCreateView FragmentFavourite");
        // The cast requires ActivityLandingScreen as host. If no column count is stored,
        // SPAN_COUNT_THREE is used.
        int spanCount = ((ActivityLandingScreen) getActivity()).getPrefStore().getIntegerData(Constants.SPAN_COUNT_FAVOURITES, Constants.SPAN_COUNT_THREE);
        rl_noItemsToPlaye = view.findViewById(R.id.rl_noItemsToPlaye);
        rl_noItemsToPlaye.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView);
        // A view made again after the pager dropped the old one gets a new adapter and list on the
        // next visible load.
        mAdapter = null;
        favouriteList.clear();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("ACTIVITY ", "onViewCreated FragmentFavourite");
        // Needs the context saved in onAttach. It is set back to null in onDetach.
        sqLiteHelper = new SQLiteHelper(context);
        rl_noItemsToPlaye.setVisibility(View.GONE);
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
     * Resets the state so that the next attach and view creation start from an empty list and no
     * adapter.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("ADAPTER", "onDetach");
        mAdapter = null;
        isLoaded = false;
        sqLiteHelper = null;
        if (favouriteList != null) {
            favouriteList.clear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The load runs on the current thread's looper 500 ms after the hint. It tests
            // isLoaded and connectivity at run time, not when the hint is given, and skips the
            // whole reload if either fails.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (isLoaded && ((ActivityLandingScreen) context).isConnected()) {
                                Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
                                // clearList notifies removal while favouriteList still holds the
                                // old count. The library's favourites are then cleared before the
                                // database call refills them, and only after that is the new list
                                // read.
                                clearList();
                                MusicLibrary.clearFavourite();
                                // Reloads the favourites from the database into the music library
                                sqLiteHelper.getAllFavoriteFms();
                                List<MediaBrowserCompat.MediaItem> list = MusicLibrary.getMediaItems();
                                if (list.size() == 0) {
                                    rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                                } else {
                                    rl_noItemsToPlaye.setVisibility(View.GONE);
                                }
                                favouriteList.addAll(list);
                                if (mAdapter != null) {
                                    Log.e("ADAPTER", "notify FAV");
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Log.e("ADAPTER", "setAdapter FAV");
                                    setAdapter();
                                }
                            }
                        }
                    }, 500);
        }
    }

    /**
     * Removes one entry from the shared list and redraws the whole grid. An index outside 0 to
     * size-1 makes List.remove throw IndexOutOfBoundsException.
     */
    public void notifyItemRemoved(int positionStart) {
        favouriteList.remove(positionStart);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before an adapter exists. Otherwise it reports the full current range, for
     * example 0 and 5 for five items, and only then clears the list, so the counts match what the
     * adapter held.
     */
    public void clearList() {
        if (mAdapter != null) {
            mAdapter.notifyItemRangeRemoved(0, favouriteList.size());
            mAdapter.notifyItemRangeChanged(0, favouriteList.size());
            favouriteList.clear();
        }
    }

    /**
     * This fragment is passed both as the fragment and as the drag listener. ItemMoveCallback
     * wraps the adapter so the touch helper can move its items. requestDrag depends on the
     * touchHelper created here.
     */
    public void setAdapter() {
        mAdapter = new AdapterFavourite(favouriteList, this, gridLayoutManager, (ActivityLandingScreen) getActivity(), this);
        ItemTouchHelper.Callback callback = new ItemMoveCallback(mAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);
        if (favouriteList.size() == 0) {
            rl_noItemsToPlaye.setVisibility(View.VISIBLE);
        } else {
            rl_noItemsToPlaye.setVisibility(View.GONE);
        }
    }

    public void notifyItemChanged(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (mAdapter != null) {
            mAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    public void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Valid only after setAdapter has run, since mAdapter is dereferenced directly.
     */
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    public int getSpanCount() {
        return gridLayoutManager.getSpanCount();
    }

    /**
     * Changes the live layout manager only and does not write the preference read in onCreateView.
     */
    public void setSpanCount(int spanCount) {
        gridLayoutManager.setSpanCount(spanCount);
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }
}
