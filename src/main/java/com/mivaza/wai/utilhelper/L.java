/*
 * Static logging helpers that write info, debug or verbose messages under one fixed tag. A null or
 * empty message is replaced by the text "NULL", and nothing is written unless the public isDebug
 * switch is true.
 */
package com.mivaza.wai.utilhelper;

import android.text.TextUtils;
import android.util.Log;

public class L {

    public static final String TAG_MSG = "Wai1.0";
    /**
     * Mutable global switch; setting it to false silences every method here.
     */
    public static boolean isDebug = true;

    /**
     * 输出info级别的日志信息
     *
     * @param msg 日志内容
     */
    public static void i(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "NULL";
        }
        if (isDebug) {
            Log.i(TAG_MSG, msg);
        }


    }

    /**
     * 输出debug级别的日志信息
     *
     * @param msg 日志内容
     */
    public static void d(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "NULL";
        }
        if (isDebug) {
            Log.d(TAG_MSG, msg);
        }

    }

    /**
     * 输出verbose级别的日志信息
     *
     * @param msg 日志内容
     */
    public static void v(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "NULL";
        }
        if (isDebug) {
            Log.v(TAG_MSG, msg);
        }
    }

}
