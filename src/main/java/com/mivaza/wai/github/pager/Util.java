/*
 * Converts a density-independent pixel count to whole device pixels using the resources' display
 * metrics, truncating any fraction.
 */
package com.mivaza.wai.github.pager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
