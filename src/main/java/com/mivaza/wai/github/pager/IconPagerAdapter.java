package com.mivaza.wai.github.pager;

/**
 * Page indices run from 0 to getCount() minus one, as in PagerAdapter.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    public String getRedNum(int index);

    // From PagerAdapter
    int getCount();
}
