/*
 * Pages through a list of prebuilt views. instantiateItem attaches the view at a position to the
 * pager and returns that same view as the page key, isViewFromObject matches keys by identity, and
 * destroyItem detaches the view again. Views are never built here, only attached and removed.
 */
package com.seltevex.hphstacks.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class HPH_PageAdapter extends PagerAdapter {
    private List<View> views;

    public HPH_PageAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returning the attached view itself as the key is what makes the identity test in
        // isViewFromObject match.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
