/*
 * Stand-in for the SwipeBackLayout library's SwipeBackActivity, which no registry serves. It is
 * a FragmentActivity that binds the shared header (header_title, back_btn) after setContentView,
 * lets the back button close the screen, and closes the screen on a swipe from the left edge
 * unless setSwipeBackEnable(false) was called.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SwipeBackActivity extends FragmentActivity {
    protected TextView titleTv;
    protected View backBtn;
    private boolean swipeBackEnable = true;
    private float downX = -1;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleTv = (TextView) findViewById(getResources().getIdentifier("header_title", "id", getPackageName()));
        backBtn = findViewById(getResources().getIdentifier("back_btn", "id", getPackageName()));
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX() <= 20 * density ? ev.getX() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
            boolean swiped = ev.getX() - downX > 100 * density;
            downX = -1;
            if (swiped && swipeBackEnable) {
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
