/*
 * Pages through a fixed list of ready-made views. Each page is added to the container when it is
 * instantiated and removed when it is destroyed, and the view itself serves as the page key.
 */
package com.mivaza.wai.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mivaza.wai.github.pager.JazzyViewPager;

import java.util.List;

/**
 * 以View列表为页面的PagerAdapter
 */
public class MyPagerAdapter extends PagerAdapter {
    private List<View> views;
    private JazzyViewPager pager;

    public MyPagerAdapter(List<View> views, JazzyViewPager pager) {
        this.views = views;
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so the pager has to destroy a page before instantiating
        // it again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
