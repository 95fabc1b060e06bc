package com.mivaza.wai.github.pager;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view);
    
    /**
     * Like setViewPager(view), but also selects initialPosition. The setCurrentItem note applies
     * when the start page must be set before anything is drawn.
     */
    void setViewPager(ViewPager view, int initialPosition);
    
    /**
     * Set the current page of both the ViewPager and indicator.
     * <p/>
     * This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).
     */
    void setCurrentItem(int item);
    
    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    
    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
