/*
 * A plain ViewPager subclass with only the XML constructor, so it can be inflated from layouts but
 * not built from a context alone.
 */
package com.mivaza.wai.github.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 表情、附件和相框的分页容器
 */
public class JazzyViewPager extends ViewPager {
    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
