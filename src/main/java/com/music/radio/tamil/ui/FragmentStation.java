/*
 * Shows the radio stations as a grid inside the landing activity's pager. onCreateView builds the
 * grid with a saved span count and empties the list, and onViewCreated shows the spinner and sets
 * isLoaded. Once the page turns visible, setUserVisibleHint waits 500 ms and then calls
 * notifyList. notifyList copies the MusicLibrary items into stationList, switches between the grid
 * and the empty layout, and then either refreshes the adapter or creates it. The other notify
 * methods pass changes on to the adapter when one exists, and onDetach drops the adapter and the
 * list.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.tamil.R;
import com.music.radio.tamil.adapters.AdapterSongs;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;
import com.music.radio.tamil.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FragmentStation extends Fragment
{
    private RelativeLayout rl_noItemsToPlaye;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private AdapterSongs itemAdapter;
    /**
     * True only between onViewCreated and onDetach, so the delayed load never runs notifyList
     * before the views exist.
     */
    private boolean isLoaded = false;
    private Context context;
    /**
     * One list object kept for the fragment's life and refilled in place, because setAdapter hands
     * this same list to AdapterSongs.
     */
    private List<MediaBrowserCompat.MediaItem> stationList = new ArrayList<>();

    public FragmentStation()
    {

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootview = inflater.inflate(R.layout.fragment_stations,container,false);
        Log.e("ACTIVITY ", "onCreateView FragmentStation");

        // Uses three columns when no count was saved, and setSpanCount later changes only the live
        // layout manager, not this stored value.
        int spanCount = ((ActivityLandingScreen)getActivity()).getPrefStore().getIntegerData(Constants.SPAN_COUNT_STATIONS, Constants.SPAN_COUNT_THREE);

        progressBar = rootview.findViewById(R.id.progressBar);
        rl_noItemsToPlaye = rootview.findViewById(R.id.rl_noItemsToPlaye);
        rl_noItemsToPlaye.setVisibility(View.GONE);

        recyclerView = rootview.findViewById(R.id.recyclerView);
        // A view made again after the pager dropped the old one gets a new adapter and list on the
        // next visible load.
        itemAdapter = null;
        stationList.clear();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        return rootview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.e("ACTIVITY ", "onViewCreated FragmentStation");
        rl_noItemsToPlaye.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The spinner stays on until notifyList runs, and a visible hint that fires before this
        // line finds isLoaded false and loads nothing.
        isLoaded = true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        itemAdapter = null;
        isLoaded = false;

        if(stationList!=null)
        {
            stationList.clear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // Runs 500 ms later on the calling thread, and hiding the page in the meantime does
            // not cancel it, so currentScreen still becomes STATIONS.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Constants.currentScreen = Constants.CurrentScreen.STATIONS;
                    // Both this view and the activity's children must be ready, and if either is
                    // not, nothing loads for this showing.
                    if (isLoaded && ((ActivityLandingScreen)context).isChildredLoaded())
                    {
                       notifyList();
                    }
                }
            }, 500);
        }
    }

    public void notifyList()
    {
        // The old rows are removed, and the adapter is told about it, before the fresh items are
        // added.
        clearList();
        List<MediaBrowserCompat.MediaItem> temp = MusicLibrary.getMediaItems();
        // With zero items the grid is hidden and the empty layout is shown, but an adapter is
        // still made over the empty list below.
        if(temp.size() == 0)
        {
            recyclerView.setVisibility(View.GONE);
            rl_noItemsToPlaye.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            rl_noItemsToPlaye.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        stationList.addAll(temp);
        // The first load on a new view, or the first load after onDetach, has no adapter and
        // creates one, and later loads reuse it.
        if(itemAdapter!=null)
        {
            Log.e("ADAPTER", "notify STATION");
            itemAdapter.notifyDataSetChanged();
        }
        else
        {
            Log.e("ADAPTER", "setAdapter STATION");
            setAdapter();
        }
    }

    public void clearList()
    {
        if(itemAdapter!=null)
        {
            // Uses the size from before the clear, so with 12 stations it reports positions 0 to
            // 11 as removed.
            itemAdapter.notifyItemRangeRemoved(0, stationList.size());
            notifyItemRangeChanged(0, stationList.size());
            stationList.clear();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setAdapter()
    {
        itemAdapter = new AdapterSongs(stationList, gridLayoutManager, (ActivityLandingScreen)getActivity());
        recyclerView.setAdapter(itemAdapter);
    }

    public void notifyItemInserted(int adapterPos)
    {
        if(itemAdapter!=null)
        {
            itemAdapter.notifyItemInserted(adapterPos);
        }
    }
    public void notifyItemChanged(int adapterPos)
    {
        if(itemAdapter!=null)
        {
            itemAdapter.notifyItemChanged(adapterPos);
        }
    }
    public void notifyItemRangeChanged(int posStart, int itemCount)
    {
        if(itemAdapter!=null)
        {
            itemAdapter.notifyItemRangeChanged(posStart, itemCount);
        }
    }

    public void notifyDataChanged()
    {
        if(itemAdapter!=null)
        {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs an adapter, which exists only after notifyList has run on the current view.
     */
    public int getItemCount()
    {
        return itemAdapter.getItemCount();
    }
    public int getSpanCount()
    {
        return gridLayoutManager.getSpanCount();
    }

    public void setSpanCount(int spanCount)
    {
        gridLayoutManager.setSpanCount(spanCount);
    }

    public AdapterSongs getItemAdapter()
    {
        return itemAdapter;
    }
}
