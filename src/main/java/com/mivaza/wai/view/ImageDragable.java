/*
 * An ImageView that returns true for every touch event, marking it handled without running the
 * ImageView's own touch handling.
 */
package com.mivaza.wai.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageDragable extends ImageView {

    public ImageDragable(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
