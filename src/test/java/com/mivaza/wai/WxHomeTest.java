/*
 * Checks the home screen's four tabs, their badges and the pages behind them. The controller is
 * kept so that UI.resume can replay a pause and resume after another screen has run. This is how
 * the tests make home refresh its lists and badges. New contacts are made through the chat list's
 * first row, a profile editor and a result handed back to home, which then opens the chat.
 */
package com.mivaza.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaza.wai.bean.User;
import com.mivaza.wai.dao.UserDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WxHomeTest {
    /**
     * Kept for UI.resume, which needs the controller rather than the activity.
     */
    private ActivityController<WxIndexActivity> controller;
    private WxIndexActivity home;

    @Before
    public void openHome() {
        controller = Robolectric.buildActivity(WxIndexActivity.class).setup();
        home = controller.get();
        // Idling after setup lets posted work finish before the first assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View tab(int index) {
        return ((ViewGroup) home.findViewById(R.id.wx_index_indicator)).getChildAt(index);
    }

    private String badge(int index) {
        TextView red = tab(index).findViewById(R.id.wx_tab_red_circle);
        // An empty string means the red circle is hidden, so badge text is only read when it is
        // visible.
        return UI.shown(red) ? red.getText().toString() : "";
    }

    /** Row 0 of the chat list: a new contact made in WxEditMeActivity; returns the chat opened. */
    private Intent newContact(String name) {
        ListView list = UI.page(home, 0).findViewById(R.id.wx_index_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        UI.choose("新建联系人");
        // Choosing the new-contact item starts WxEditMeActivity for result, and the profile screen
        // is built from that intent.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        WxEditMeActivity edit = UI.start(WxEditMeActivity.class, started);
        // The nickname row starts the single-value editor for result; UI.edit types the name into
        // it and delivers the result back to the profile screen.
        edit.findViewById(R.id.wx_me_set_nick).performClick();
        UI.edit(edit, name);
        UI.click(edit, R.id.wx_header_save_btn);
        // The saved profile result must reach home before the next started intent is read, because
        // the chat is started in response to it.
        UI.deliver(home, started, edit);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tabsShowWithBadgesAndSwitch() {
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.wx_index_indicator)).getChildCount());
        assertEquals("发现", UI.text(tab(2), R.id.wx_tab_title));
        // Tab 2 is expected to carry a badge of 1 on a fresh start.
        assertEquals("1", badge(2));
        UI.layOut(home);
        // The badge only has real positions after layout; its right edge must line up with the tab
        // icon's right edge.
        assertEquals(tab(2).findViewById(R.id.wx_tab_img).getRight(), tab(2).findViewById(R.id.wx_tab_red_circle).getRight());
        UI.page(home, 3);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.wx_index_pager)).getCurrentItem());
        assertTrue(tab(3).isSelected());
        assertTrue(UI.shown(home.findViewById(R.id.wx_index_zyyd_sy)));
    }

    @Test
    public void newContactsChatAndTheChatList() {
        Intent first = newContact("张三");
        Intent second = newContact("李四");
        assertEquals(WxChatActivity.class.getName(), first.getComponent().getClassName());
        WxChatActivity chat = UI.start(WxChatActivity.class, first);
        UI.type(chat, R.id.wx_footer_input, "周末见");
        UI.click(chat, R.id.wx_footer_send_btn);
        // Home refreshes on resume, so the chat list and badges below show the sent message only
        // after this call.
        UI.resume(controller);
        ListView list = UI.page(home, 0).findViewById(R.id.wx_index_list);
        // Row 0 is the entry used to make contacts, so the chat with the first contact is row 1;
        // the second contact has sent nothing yet and has no row.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("张三", UI.text(row, R.id.wx_chat_item_title));
        assertEquals("周末见", UI.text(row, R.id.wx_chat_item_msg));
        assertEquals("1", UI.text(row, R.id.wx_chat_item_unread));
        assertFalse(UI.text(row, R.id.wx_chat_item_time).isEmpty());
        // One unread message shows as 1 in the title and on tab 0.
        assertEquals("微信(1)", UI.text(home, R.id.header_title));
        assertEquals("1", badge(0));
        list.performItemClick(row, 1, 1);
        assertEquals(first.getIntExtra("uid", 0), shadowOf(home).getNextStartedActivity().getIntExtra("uid", -1));
        UI.resume(controller);
        // Opening the chat and resuming home clears the unread count.
        assertEquals("", badge(0));
        WxChatActivity other = UI.start(WxChatActivity.class, second);
        UI.type(other, R.id.wx_footer_input, "在吗");
        UI.click(other, R.id.wx_footer_send_btn);
        UI.resume(controller);
        assertEquals("1", badge(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Row 0 also lists existing contacts by name, so choosing one opens its chat.
        UI.choose("李四");
        assertEquals(second.getIntExtra("uid", 0), shadowOf(home).getNextStartedActivity().getIntExtra("uid", -1));
        UI.resume(controller);
        assertEquals("", badge(0));
        ListView contacts = UI.page(home, 1).findViewById(R.id.wx_contact_list);
        UI.resume(controller);
        // After the resume the contact list holds four rows, and row 2 opens a profile.
        assertEquals(4, contacts.getAdapter().getCount());
        contacts.performItemClick(contacts.getAdapter().getView(2, null, contacts), 2, 2);
        assertEquals(WxEditMeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lateAvatarStaysInItsOwnRow() throws Exception {
        Intent chatWith = newContact("王五");
        UserDB users = new UserDB(home);
        // The friend is loaded by the uid that the chat intent carries.
        User friend = users.getUserByWhere("id=" + chatWith.getIntExtra("uid", 0));
        File pic = new File(home.getCacheDir(), "ww.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A 37-pixel-wide picture can be told apart from the default image by its width alone.
            Bitmap.createBitmap(37, 37, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        friend.picPath = pic.getPath();
        users.saveUser(friend);
        WxChatActivity chat = UI.start(WxChatActivity.class, chatWith);
        UI.type(chat, R.id.wx_footer_input, "你好");
        UI.click(chat, R.id.wx_footer_send_btn);
        UI.resume(controller);
        ListView list = UI.page(home, 0).findViewById(R.id.wx_index_list);
        View row = list.getAdapter().getView(1, null, list);
        // The row built for position 1 is reused as the convert view for position 0, as a
        // scrolling list would reuse it.
        list.getAdapter().getView(0, row, list);
        ImageView own = list.getAdapter().getView(1, null, list).findViewById(R.id.wx_chat_item_img);
        // Wait.until idles the looper until position 1's new row shows the 37-pixel bitmap, while
        // the reused row, now position 0, must keep the add image.
        Wait.until(() -> own.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) own.getDrawable()).getBitmap().getWidth() == 37);
        assertEquals(R.drawable.wx_img_add, shadowOf(((ImageView) row.findViewById(R.id.wx_chat_item_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newFriendsAreCountedOnTheContactsBadge() {
        ListView contacts = UI.page(home, 1).findViewById(R.id.wx_contact_list);
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        NewFriendActivity friends = UI.start(NewFriendActivity.class, shadowOf(home).getNextStartedActivity());
        // The number row is the parent of the edit field, and clicking it opens the editor.
        View numRow = (View) friends.findViewById(R.id.wx_contact_friend_edit).getParent();
        numRow.performClick();
        // A value of 101 is rejected with a toast and the editor stays open.
        assertFalse(UI.edit(friends, "101").isFinishing());
        assertEquals("一次添加不得超过100", UI.toast());
        numRow.performClick();
        UI.edit(friends, "3");
        ListView list = friends.findViewById(R.id.wx_LV_new_friend);
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.wx_new_friend_adding).performClick();
        // Three friends are listed; after one is added, friend_num becomes 2, and tab 1 shows that
        // count after resume.
        assertEquals(2, MyApplication.getPreferences(home).getInt("friend_num", 0));
        UI.resume(controller);
        assertEquals("2", badge(1));
    }

    @Test
    public void momentsBadgeAndAvatarFromSettings() {
        View explore = UI.page(home, 2);
        explore.findViewById(R.id.wx_fx_pyq).performClick();
        // The moments entry on the explore page starts the settings screen, which is built from
        // that intent.
        WxSetFriendActivity set = UI.start(WxSetFriendActivity.class, shadowOf(home).getNextStartedActivity());
        UI.click(set, R.id.wx_pyq_set_rednum);
        UI.edit(set, "5");
        assertEquals("5", UI.text(set, R.id.wx_pyq_rednum_edit));
        UI.resume(controller);
        // The explore view fetched before the resume is the one checked, so home must update that
        // same view on resume.
        assertEquals("5", UI.text(explore, R.id.wx_fx_rednum));
        assertEquals("5", badge(2));
    }

    @Test
    public void meShowsProfileAndOpensWallet() {
        View me = UI.page(home, 3);
        // The me page shows the nick xx for the current user.
        assertEquals("xx", UI.text(me, R.id.wx_nick));
        me.findViewById(R.id.wx_me_edit).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(WxEditMeActivity.class.getName(), profile.getComponent().getClassName());
        // The profile editor opens with the current user's id.
        assertEquals(home.getMe().id, profile.getIntExtra("id", 0));
        me.findViewById(R.id.wx_me_wallet).performClick();
        assertEquals(WxRestMoneyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
