package com.mivaza.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mivaza.wai.bean.User;
import com.mivaza.wai.dao.UserDB;
import com.mivaza.wai.github.pager.CirclePageIndicator;
import com.mivaza.wai.github.pager.JazzyViewPager;
import com.mivaza.wai.view.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /** Colour at the centre of dot i of the indicator, drawn as the screen would draw it. */
    private static int dot(CirclePageIndicator indicator, int count, int i) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int radius = com.mivaza.wai.github.pager.Util.dpToPx(indicator.getResources(), 3);
        float left = indicator.getWidth() / 2f - (count - 1) * radius * 2;
        return bitmap.getPixel((int) (left + i * radius * 4), indicator.getHeight() / 2);
    }

    @Test
    public void emojiPanelPagesWithDots() {
        UI.start(WxIndexActivity.class, null);
        User friend = new User("阿强", "aq");
        new UserDB(RuntimeEnvironment.getApplication()).saveUser(friend);
        WxChatActivity chat = UI.start(WxChatActivity.class, new Intent().putExtra("uid", friend.id));
        UI.click(chat, R.id.wx_footer_emoji);
        JazzyViewPager pager = chat.findViewById(R.id.emoji_pager);
        CirclePageIndicator dots = chat.findViewById(R.id.emoji_indicator);
        assertEquals(2, pager.getAdapter().getCount());
        int fill = chat.getResources().getColor(R.color.default_circle_indicator_fill_color);
        int page = chat.getResources().getColor(R.color.default_circle_indicator_page_color);
        assertEquals(fill, dot(dots, 2, 0));
        assertEquals(page, dot(dots, 2, 1));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, dot(dots, 2, 0));
        assertEquals(fill, dot(dots, 2, 1));
    }

    private static void drag(WheelView wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    @Test
    public void transferTimesThroughPickerAndDelay() throws Exception {
        Intent intent = new Intent().putExtra("money", "20").putExtra("to_user", "小李").putExtra("state", 2);
        WxTakeMoneyActivity take = UI.start(WxTakeMoneyActivity.class, intent);
        UI.click(take, R.id.wxpay_time_begin);
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView month = picker.findViewById(R.id.month), day = picker.findViewById(R.id.day), hour = picker.findViewById(R.id.hour);
        int before = hour.getCurrentItem();
        float itemHeight = hour.getMeasuredHeight() / 5f;
        drag(hour, -2 * itemHeight - 1);
        assertEquals((before + 2) % 24, hour.getCurrentItem());
        month.setCurrentItem(0);
        day.setCurrentItem(30);
        month.setCurrentItem(3);
        assertEquals(29, day.getCurrentItem());
        picker.findViewById(R.id.dialog_ok).performClick();
        TextView begin = take.findViewById(R.id.wxpay_time_begin), end = take.findViewById(R.id.wxpay_time_end);
        String time = begin.getText().toString().replace("转账时间：", "");
        assertEquals(String.format("%02d", (before + 2) % 24), time.substring(11, 13));
        UI.click(take, R.id.wxpay_time_end);
        UI.edit(take, "30");
        String delayed = end.getText().toString().replace("收钱时间：", "");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(30 * 60000L, f.parse(delayed).getTime() - f.parse(time).getTime());
        assertNotEquals(begin.getText(), end.getText());
        assertTrue(UI.shown(end));
    }
}
