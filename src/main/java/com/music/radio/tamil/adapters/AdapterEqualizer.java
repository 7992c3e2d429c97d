package com.music.radio.tamil.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of prebuilt page views; pages are never inflated or recreated
 * here.
 */
public class AdapterEqualizer extends PagerAdapter {

    List<View> viewList;


    public AdapterEqualizer(List<View> viewList) {
        //Receives the list of page views.
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        //return the total count of pages
        return viewList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //This function instantiate the elements of the viewList by adding it to the Container and then returns it.

        container.addView(viewList.get(position));

        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return viewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        //This function removes pages from the container after they are destroyed

        container.removeView(viewList.get(position));
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity check matches the object returned by instantiateItem.
        return view == object;
    }

}
