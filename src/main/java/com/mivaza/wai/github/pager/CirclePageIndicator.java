/*
 * Draws one circle per page of a bound ViewPager and fills the one at currentPage. Binding makes
 * this view the pager's page-change listener; every event is passed on to an optional listener set
 * through setOnPageChangeListener. Selection events also update currentPage and trigger a redraw.
 * Before a pager is bound nothing is drawn, and setCurrentItem throws a NullPointerException.
 */
package com.mivaza.wai.github.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.mivaza.wai.R;

/**
 * One dot per page, the current one filled; follows the pager it is bound to.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3dp in pixels; it sets the dot size, the spacing and the view height.
     */
    private final int radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(getResources().getColor(R.color.default_circle_indicator_page_color));
        fillPaint.setColor(getResources().getColor(R.color.default_circle_indicator_fill_color));
        radius = Util.dpToPx(getResources(), 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at four radii, twice a dot's diameter, and the width follows the
        // parent's measure spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), radius * 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A bound pager must have an adapter, since its count is read on every draw.
        int count = viewPager == null ? 0 : viewPager.getAdapter().getCount();
        // Dot centres sit four radii apart, so the row spans (count-1)*4r and starting half that
        // left of centre centres it. For example, width 300, r 6 and count 3 give left 126 and
        // dots at 126, 150 and 174.
        float left = getWidth() / 2f - (count - 1) * radius * 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * radius * 4, getHeight() / 2f, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This replaces any listener already on the pager; other listeners have to be registered
        // through setOnPageChangeListener so they are forwarded.
        viewPager.setOnPageChangeListener(this);
        currentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only a redraw is needed, because onDraw reads the page count from the adapter each time.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
