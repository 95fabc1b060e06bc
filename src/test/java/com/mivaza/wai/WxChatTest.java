/*
 * Drives one chat screen the way a person would: typing and sending, emoji, attachments that open
 * editors and follow-up screens, the per-message menu, the background picker and profile links.
 * Before each test the home screen is started, a friend is saved and a chat is opened with that
 * friend's id. The row helpers build each row fresh from the adapter, so they reflect the chat's
 * data rather than what is laid out on screen.
 */
package com.mivaza.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaza.wai.bean.Chat;
import com.mivaza.wai.bean.User;
import com.mivaza.wai.dao.UserDB;
import com.mivaza.wai.view.Wxhongbao;
import com.mivaza.wai.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WxChatTest {
    private WxChatActivity chat;
    private User friend;

    @Before
    public void openChat() {
        // The home screen is started before the friend is saved and the chat is opened; every test
        // in this class keeps that order.
        UI.start(WxIndexActivity.class, null);
        friend = new User("小明", "xm01");
        new UserDB(org.robolectric.RuntimeEnvironment.getApplication()).saveUser(friend);
        chat = UI.start(WxChatActivity.class, new Intent().putExtra("uid", friend.id));
    }

    private ListView list() {
        return chat.findViewById(R.id.wx_msg_list);
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate a new row for the given position.
        return list().getAdapter().getView(position, null, list());
    }

    private View lastRow() {
        // The last row is at count minus one, so the list must hold at least one message.
        return row(list().getAdapter().getCount() - 1);
    }

    /**
     * The input is filled first, because the send button only shows once the input has text.
     */
    private void send(String text) {
        UI.type(chat, R.id.wx_footer_input, text);
        UI.click(chat, R.id.wx_footer_send_btn);
    }

    @Test
    public void sendTextOnBothSides() {
        TextView sendBtn = chat.findViewById(R.id.wx_footer_send_btn);
        // The send button stays hidden while the input is empty and appears as soon as text is
        // typed.
        assertFalse(UI.shown(sendBtn));
        UI.type(chat, R.id.wx_footer_input, "你好");
        assertTrue(UI.shown(sendBtn));
        UI.click(chat, R.id.wx_footer_send_btn);
        View mine = lastRow();
        assertEquals("你好", UI.text(mine, R.id.wx_msg_txt));
        assertTrue(UI.shown(mine.findViewById(R.id.wx_msg_right_avatar)));
        // The toggle switches the sender to the other side; messages sent after it use the left
        // avatar instead of the right.
        UI.click(chat, R.id.wx_user_toggle);
        assertEquals("他", UI.text(chat, R.id.wx_user_toggle));
        send("在吗");
        View his = lastRow();
        assertTrue(UI.shown(his.findViewById(R.id.wx_msg_left_avatar)));
        assertFalse(UI.shown(his.findViewById(R.id.wx_msg_right_avatar)));
    }

    @Test
    public void emojiRendersAndDeletesWholeToken() {
        UI.click(chat, R.id.wx_footer_emoji);
        assertTrue(UI.shown(chat.findViewById(R.id.wx_emoji_wrap)));
        GridView grid = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.emoji_pager)).getChildAt(0);
        // Cell 0 inserts the token followed by a space; the four characters of the token carry one
        // ImageSpan.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        EditText input = chat.findViewById(R.id.wx_footer_input);
        assertEquals("[微笑] ", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, 4, ImageSpan.class).length);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The last cell of the emoji grid acts as delete. Pressing it after a second token removes
        // that whole token, not a single character.
        int del = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(del, null, grid), del, del);
        assertEquals("[微笑] ", input.getText().toString());
        UI.click(chat, R.id.wx_footer_send_btn);
        CharSequence shown = ((TextView) lastRow().findViewById(R.id.wx_msg_txt)).getText();
        // The sent message keeps the image span in the bubble text.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void voiceSecondsMakeBubbleOfMatchingLength() {
        // A value of 61 is rejected with a toast and the editor stays open; the values 3 and 45
        // become rows 0 and 1.
        assertEquals("语音秒数不得超过60秒", toastOf(viaAttachment("语音", "我发语音给对方", "61")));
        viaAttachment("语音", "我发语音给对方", "3");
        viaAttachment("语音", "我发语音给对方", "45");
        View shortOne = row(0), longOne = row(1);
        assertEquals("3\"", UI.text(shortOne, R.id.voice_time_of_right));
        assertEquals("45\"", UI.text(longOne, R.id.voice_time_of_right));
        // Idling lays out the list's real child views, so getLineCount reflects the drawn label,
        // which must fit on one line.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((TextView) list().getChildAt(1).findViewById(R.id.voice_time_of_right)).getLineCount());
        int shortLen = ((TextView) shortOne.findViewById(R.id.wx_msg_txt)).getText().length();
        int longLen = ((TextView) longOne.findViewById(R.id.wx_msg_txt)).getText().length();
        // Bubble text length is 7 plus a part that depends on the seconds plus the five-character
        // marker: 3 seconds gives 7 + 3 + 5 = 15, while 45 seconds gives 7 + 28 + 5 = 40, so the
        // middle part is not simply the seconds.
        assertEquals(7 + 3 + "[语音右]".length(), shortLen);
        assertEquals(7 + 28 + "[语音右]".length(), longLen);
    }

    /** Attachment, then who sends it, then the value typed into the editor. */
    private WxEditActivity viaAttachment(String label, String side, String value) {
        // UI.edit takes the next activity started for result, so the side must be chosen first;
        // that choice is what opens the editor.
        UI.attach(chat, label);
        UI.choose(side);
        return UI.edit(chat, value);
    }

    private static String toastOf(WxEditActivity editor) {
        // A rejected value leaves the editor open, so this check must pass before the latest toast
        // is read.
        assertFalse(editor.isFinishing());
        return UI.toast();
    }

    @Test
    public void transferIsConfirmedWithReply() {
        viaAttachment("转账", "对方转账给我", "88");
        View transfer = lastRow();
        // A value of 88 is shown with the currency sign and two decimals.
        assertEquals("￥88.00", UI.text(transfer, R.id.wx_transfer_num));
        transfer.findViewById(R.id.wx_buble_transfer).performClick();
        UI.choose("确认收款");
        // Confirming receipt starts the pay screen as a plain start, not for result, so it is read
        // from the started-activity queue.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(WxTakeMoneyActivity.class.getName(), started.getComponent().getClassName());
        WxTakeMoneyActivity take = UI.start(WxTakeMoneyActivity.class, started);
        assertEquals("￥88.00", UI.text(take, R.id.wxpay_money));
        UI.click(take, R.id.wxpay_confirm);
        // Confirming finishes the pay screen, and the chat's last row becomes a right-side receipt
        // reply.
        assertTrue(take.isFinishing());
        View reply = lastRow();
        assertEquals("已收钱", UI.text(reply, R.id.wx_transfer_title));
        assertTrue(UI.shown(reply.findViewById(R.id.wx_msg_right_avatar)));
    }

    @Test
    public void redPacketClaimAndDetails() {
        viaAttachment("红包", "我发红包给对方", "恭喜发财");
        View packet = lastRow();
        assertEquals("查看红包", UI.text(packet, R.id.wx_transfer_num));
        packet.findViewById(R.id.wx_buble_transfer).performClick();
        UI.choose("领取红包");
        // Claiming adds a new last row, so the packet itself stays at row 0 for the details menu.
        assertEquals("小明领取了你的红包", UI.text(lastRow(), R.id.hongbao_text));
        row(0).findViewById(R.id.wx_buble_transfer).performClick();
        UI.choose("查看详情");
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(Wxhongbao.class.getName(), started.getComponent().getClassName());
        Wxhongbao detail = UI.start(Wxhongbao.class, started);
        // The details screen shows the greeting typed when the packet was sent.
        assertEquals("恭喜发财", UI.text(detail, R.id.wx_hongbao_text_tip));
        assertTrue(UI.shown(detail.findViewById(R.id.wx_icon_zyyd_sy)));
        UI.click(detail, R.id.wx_hongbao_money);
        // A lone dot is rejected as an amount: the editor stays open and a toast is shown.
        assertEquals("请输入正确地数字", toastOf(UI.edit(detail, ".")));
    }

    @Test
    public void messageMenuEditsDeletesAndSetsTime() {
        send("原文");
        send("第二条");
        // Tapping the message text opens the choice menu that UI.choose works through.
        row(0).findViewById(R.id.wx_msg_txt).performClick();
        UI.choose("修改");
        UI.edit(chat, "改过");
        assertEquals("改过", UI.text(row(0), R.id.wx_msg_txt));
        row(1).findViewById(R.id.wx_msg_txt).performClick();
        UI.choose("编辑时间");
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView year = picker.findViewById(R.id.year);
        // Moving the year back by one and confirming makes the time tip above row 1 visible.
        year.setCurrentItem(year.getCurrentItem() - 1);
        picker.findViewById(R.id.dialog_ok).performClick();
        TextView tip = row(1).findViewById(R.id.wx_msg_top_tip);
        assertTrue(UI.shown(tip));
        row(1).findViewById(R.id.wx_msg_txt).performClick();
        UI.choose("删除");
        // Deleting row 1 leaves only the edited first message.
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void futureTimeAsksFirst() {
        send("一条");
        row(0).findViewById(R.id.wx_msg_txt).performClick();
        UI.choose("编辑时间");
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView year = picker.findViewById(R.id.year);
        // A year ahead of the current one brings up a confirm dialog, and only after it is
        // accepted is the time stored.
        year.setCurrentItem(year.getCurrentItem() + 1);
        picker.findViewById(R.id.dialog_ok).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_isok).performClick();
        // The expected year is read from Calendar when the assertion runs and is one more than the
        // current year.
        assertTrue(((Chat) list().getAdapter().getItem(0)).supTime.startsWith(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1)));
    }

    @Test
    public void chosenBackgroundShowsAndSetsVoiceColour() {
        UI.attach(chat, "聊天背景");
        UI.choose("选择背景图");
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        WxSelectPicActivity pick = UI.start(WxSelectPicActivity.class, started);
        GridView grid = pick.findViewById(R.id.wx_chatbg_grid);
        // Background 0 is checked when the picker opens.
        assertTrue(UI.shown(grid.getAdapter().getView(0, null, grid).findViewById(R.id.wx_pic_checked)));
        // Picking grid index 2 is stored as chat_bg 3, one more than the index, and the chat then
        // shows the third large background and a white voice colour.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // The result has to be handed back by hand so that the chat's result handler runs.
        UI.deliver(chat, started, pick);
        assertEquals(3, MyApplication.getPreferences(chat).getInt("chat_bg", 0));
        assertEquals("FFFFFF", WxChatActivity.wxChatVoiceColor);
        assertEquals(R.drawable.wx_chatbg_big_03, shadowOf(((android.widget.ImageView) chat.findViewById(R.id.wx_chat_bg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void avatarsAndTitleOpenProfiles() {
        UI.attach(chat, "我的头像");
        // Each getNextStartedActivity call takes one intent off the queue, so the three checks
        // read the three starts in order.
        Intent me = shadowOf(chat).getNextStartedActivity();
        assertEquals(WxEditMeActivity.class.getName(), me.getComponent().getClassName());
        assertEquals(new UserDB(chat).getMe().id, me.getIntExtra("id", 0));
        UI.attach(chat, "对方头像");
        assertEquals(friend.id, shadowOf(chat).getNextStartedActivity().getIntExtra("id", 0));
        UI.click(chat, R.id.header_title);
        assertEquals(friend.id, shadowOf(chat).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void editorRulesPerLabel() {
        // Each case holds a label, an input and the toast that input must produce.
        String[][] cases = {
                {"红包金额", "201", "红包金额不得超过200元"},
                {"昵称", "微信支付", "含有非法昵称，请重试"},
                {"钱包余额", "", "请输入钱包余额"},
        };
        for (String[] c : cases) {
            // UI.edit reads the next activity started for result, so a start must come before each
            // edit; request code 99 is not checked.
            chat.startActivityForResult(new Intent(chat, WxEditActivity.class).putExtra("edit_label", c[0]), 99);
            assertEquals(c[2], toastOf(UI.edit(chat, c[1])));
        }
        chat.startActivityForResult(new Intent(chat, WxEditActivity.class).putExtra("edit_label", "昵称"), 99);
        WxEditActivity ok = UI.edit(chat, "阿花");
        assertTrue(ok.isFinishing());
        // An allowed nickname finishes the editor and returns the typed text under val.
        assertEquals("阿花", shadowOf(ok).getResultIntent().getStringExtra("val"));
    }
}
