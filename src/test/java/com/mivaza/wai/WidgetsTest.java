/*
 * Checks custom widgets through what they draw and report. The emoji panel's page dots are read by
 * scanning rendered pixels. The transfer screen's date wheels are dragged, the day is clamped, and
 * the chosen time is carried into a delayed receive time. filledHalf and drag turn the widgets'
 * output and input into plain numbers and touch events for the assertions.
 */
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
    /** The half of the indicator, drawn as the screen draws it, that holds the filled dot: 0 left, 1 right. */
    private static int filledHalf(CirclePageIndicator indicator) {
        // The bitmap takes the indicator's laid-out size, so the indicator needs a nonzero width
        // and height or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int fill = indicator.getResources().getColor(R.color.default_circle_indicator_fill_color);
        // Columns are scanned left to right and only an exact match with the fill colour counts,
        // so blended edge pixels are skipped; with width 100, a first match at x 70 gives 1 and at
        // x 20 gives 0.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == fill) return x < bitmap.getWidth() / 2 ? 0 : 1;
            }
        }
        throw new AssertionError("no filled dot");
    }

    @Test
    public void emojiPanelPagesWithDots() {
        UI.start(WxIndexActivity.class, null);
        User friend = new User("阿强", "aq");
        // friend.id is read after saveUser, so the chat gets whatever id the save leaves on the
        // object.
        new UserDB(RuntimeEnvironment.getApplication()).saveUser(friend);
        WxChatActivity chat = UI.start(WxChatActivity.class, new Intent().putExtra("uid", friend.id));
        UI.click(chat, R.id.wx_footer_emoji);
        JazzyViewPager pager = chat.findViewById(R.id.emoji_pager);
        CirclePageIndicator dots = chat.findViewById(R.id.emoji_indicator);
        // Two emoji pages are expected, and the filled dot starts in the left half for page 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, filledHalf(dots));
        // Idling the main looper lets the page change reach the indicator before it is drawn
        // again.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, filledHalf(dots));
    }

    private static void drag(WheelView wheel, float dy) {
        // All three events share one timestamp and x 10; only y moves, from 100 to 100 + dy, so a
        // negative dy drags upward.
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
        // Dragging up by half the wheel's measured height must move the hour; the test does not
        // fix by how many items.
        drag(hour, -hour.getMeasuredHeight() / 2f);
        assertNotEquals(before, hour.getCurrentItem());
        // Day index 30 under month index 0 is expected to be pulled back to 29 once month index 3
        // is chosen, so the day wheel clamps to the new month's range.
        month.setCurrentItem(0);
        day.setCurrentItem(30);
        month.setCurrentItem(3);
        assertEquals(29, day.getCurrentItem());
        picker.findViewById(R.id.dialog_ok).performClick();
        TextView begin = take.findViewById(R.id.wxpay_time_begin), end = take.findViewById(R.id.wxpay_time_end);
        // Once the label is stripped, the text is in yyyy-MM-dd HH:mm form, so characters 11 to 13
        // are the hour; %02d pads a single digit, for example 7 to 07.
        String time = begin.getText().toString().replace("转账时间：", "");
        assertEquals(String.format("%02d", hour.getCurrentItem()), time.substring(11, 13));
        UI.click(take, R.id.wxpay_time_end);
        // The end-time click started the editor for result, and UI.edit picks it up; 30 is read as
        // minutes.
        UI.edit(take, "30");
        String delayed = end.getText().toString().replace("收钱时间：", "");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 30 minutes times 60000 ms gives 1800000 ms between the parsed start and end.
        assertEquals(30 * 60000L, f.parse(delayed).getTime() - f.parse(time).getTime());
        assertNotEquals(begin.getText(), end.getText());
        assertTrue(UI.shown(end));
    }
}
