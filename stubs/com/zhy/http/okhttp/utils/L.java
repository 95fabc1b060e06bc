/* Stand-in for okhttputils' log helper (the library is not served). */
package com.zhy.http.okhttp.utils;

import android.util.Log;

public class L {
    public static void e(String msg) {
        Log.e("OkHttp", msg);
    }
}
