package com.mivaza.wai.utilhelper;

import android.content.Context;
import android.widget.Toast;

public class T {

    /**
     * 显示短Toast
     *
     * @param ctx     上下文信息
     * @param msgText 消息文本内容
     */
    public static final void tshort(Context ctx, String msgText) {
        // msgText is shown as given; unlike L, empty text gets no placeholder.
        Toast.makeText(ctx, msgText, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长Toast
     *
     * @param ctx     上下文信息
     * @param msgText 消息文本内容
     */
    public static final void tlong(Context ctx, String msgText) {
        Toast.makeText(ctx, msgText, Toast.LENGTH_LONG).show();
    }
}
