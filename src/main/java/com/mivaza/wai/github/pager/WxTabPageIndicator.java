/*
 * Bottom tab bar bound to a ViewPager whose adapter must implement IconPagerAdapter.
 * notifyDataSetChanged rebuilds one equal-width tab per page from the adapter's icon, title and
 * badge text, then highlights the pager's current page. Tapping a tab switches pages without
 * animation. Page selections are highlighted, and all page events are forwarded to an optional
 * listener. setAlipay chooses the tab layout and highlight colour, and takes effect at the next
 * rebuild.
 */
package com.mivaza.wai.github.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaza.wai.R;

/**
 * 首页底部的tab栏：图标、标题和红点，点击切换页面
 */
public class WxTabPageIndicator extends LinearLayout implements PageIndicator {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Read on each rebuild and selection, so call setAlipay before setViewPager or call
     * notifyDataSetChanged afterwards.
     */
    private boolean isAlipay = false;

    public WxTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAlipay(boolean alipay) {
        isAlipay = alipay;
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // Takes the pager's single listener slot, replacing any listener set there before.
        view.setOnPageChangeListener(this);
        // Tabs are built at once, so the pager needs its adapter before this call.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // A full rebuild; calling it after badge counts change makes each tab read getRedNum
        // again.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Throws ClassCastException if the pager's adapter does not implement IconPagerAdapter.
        IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < iconAdapter.getCount(); i++) {
            // Both layouts must contain wx_tab_img, wx_tab_title and wx_tab_red_circle.
            View tab = inflater.inflate(isAlipay ? R.layout.ali_tab_item : R.layout.wx_tab_item, this, false);
            ((ImageView) tab.findViewById(R.id.wx_tab_img)).setImageResource(iconAdapter.getIconResId(i));
            ((TextView) tab.findViewById(R.id.wx_tab_title)).setText(adapter.getPageTitle(i));
            TextView red = (TextView) tab.findViewById(R.id.wx_tab_red_circle);
            String redNum = iconAdapter.getRedNum(i);
            red.setText(redNum);
            // Empty badge text, for example when nothing is unread, hides the red circle.
            red.setVisibility(TextUtils.isEmpty(redNum) ? View.GONE : View.VISIBLE);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            // Zero width with weight 1 splits the bar equally, so four tabs each take a quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int index) {
        int active = getResources().getColor(isAlipay ? R.color.ali_blue : R.color.wx_green);
        int normal = getResources().getColor(R.color.wx_gray);
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // The selected state is set on the whole tab, and the title colour is set explicitly
            // beside it.
            tab.setSelected(i == index);
            ((TextView) tab.findViewById(R.id.wx_tab_title)).setTextColor(i == index ? active : normal);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // false switches pages without the scroll animation. onPageSelected runs only when the
        // page really changes, so selectTab is also called here to cover reselecting the current
        // page.
        viewPager.setCurrentItem(item, false);
        selectTab(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
