/*
 * Tests AliIndexActivity and the screens it opens: asset editing and wording, profile VIP level,
 * chat with text, emoji, voice and transfer messages, and transfer detail pages. Home is built
 * through a controller kept in a field, so changes made on child screens can be checked after
 * resuming it. Child screens are started from the intents that home or chat recorded.
 */
package com.mivaza.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivaza.wai.view.AliDetialsEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AliTest {
    private ActivityController<AliIndexActivity> controller;
    private AliIndexActivity home;

    @Before
    public void openAliHome() {
        // setup() brings the activity to resumed, and idling the main looper lets posted work
        // finish before the first assertion.
        controller = Robolectric.buildActivity(AliIndexActivity.class).setup();
        home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The pager opens on page 3, the assets page, which starts at 1200.00. Editing set1 with
     * 1234.5 must display two decimals, 1234.50. The edits reach the assets page only after home
     * resumes, and a fresh edit screen shows btn_1 checked, so that choice is stored rather than
     * held in the activity.
     */
    @Test
    public void assetsAreEditedAndShown() {
        assertEquals(3, ((ViewPager) home.findViewById(R.id.wx_index_pager)).getCurrentItem());
        View assets = UI.page(home, 3);
        assertEquals("1200.00", UI.text(assets, R.id.ali_asset_money));
        assets.findViewById(R.id.ali_asset_setmoney).performClick();
        AliEditAssetsActivity edit = UI.start(AliEditAssetsActivity.class, shadowOf(home).getNextStartedActivity());
        edit.findViewById(R.id.ali_set1_wrap).performClick();
        UI.edit(edit, "1234.5");
        assertEquals("1234.50", UI.text(edit, R.id.ali_set1));
        edit.findViewById(R.id.ali_set8_wrap).performClick();
        UI.choose("文案一");
        UI.edit(edit, "低费率");
        assertEquals("低费率", UI.text(edit, R.id.ali_set8_item1));
        ((RadioButton) edit.findViewById(R.id.btn_1)).setChecked(true);
        assets.findViewById(R.id.ali_word_wrap).performClick();
        AliSetWordsActivity words = UI.start(AliSetWordsActivity.class, shadowOf(home).getNextStartedActivity());
        words.findViewById(R.id.ali_set12_wrap).performClick();
        UI.edit(words, "收益6%");
        UI.resume(controller);
        assertEquals("1234.50", UI.text(assets, R.id.ali_asset_money));
        assertEquals("低费率", UI.text(assets, R.id.ali_asset_fund_item1));
        assertEquals("账户存在风险", UI.text(assets, R.id.ali_asser_issafetext));
        assertEquals("收益6%", UI.text(assets, R.id.ali_word2));
        AliEditAssetsActivity again = UI.start(AliEditAssetsActivity.class, null);
        assertTrue(((RadioButton) again.findViewById(R.id.btn_1)).isChecked());
    }

    /**
     * isWX must be explicitly false, since the default read here is true. The shared
     * WxEditMeActivity then shows the Ali account label, and the chosen VIP level appears on the
     * assets page after resume.
     */
    @Test
    public void profileVipLevelIsKept() {
        UI.page(home, 3).findViewById(R.id.ali_asset_user_msg).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertFalse(started.getBooleanExtra("isWX", true));
        WxEditMeActivity me = UI.start(WxEditMeActivity.class, started);
        assertEquals("支付宝账号", UI.text(me, R.id.weixin_number));
        UI.click(me, R.id.ali_vip_icon_item);
        UI.choose("黄金会员");
        UI.resume(controller);
        assertEquals("黄金会员", UI.text(UI.page(home, 3), R.id.ali_asset_vip_level_tv));
    }

    /**
     * Saves a user in UserDB, opens the first row of list page 2 and picks that user by name. The
     * started intent must target AliChatActivity.
     */
    private AliChatActivity startConversation() {
        com.mivaza.wai.dao.UserDB db = new com.mivaza.wai.dao.UserDB(home);
        db.saveUser(new com.mivaza.wai.bean.User("老王", "lw"));
        ListView list = UI.page(home, 2).findViewById(R.id.wx_index_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        UI.choose("老王");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AliChatActivity.class.getName(), started.getComponent().getClassName());
        return UI.start(AliChatActivity.class, started);
    }

    private ListView msgs(AliChatActivity chat) {
        return chat.findViewById(R.id.ali_msg_list);
    }

    /**
     * Builds a fresh row view on each call, so tests call it again after every change instead of
     * reusing an older view.
     */
    private View row(AliChatActivity chat, int i) {
        return msgs(chat).getAdapter().getView(i, null, msgs(chat));
    }

    /**
     * Messages land in order: text at 0, emoji at 1, voice at 2 and transfer at 3. The emoji row
     * must hold exactly one ImageSpan, voice shows 5" and transfer shows 66.00元. Editing row 0 and
     * then deleting row 1 leaves 3 rows, and after resume tab 2 shows a count of 1.
     */
    @Test
    public void friendsChatWithTextEmojiVoiceAndTransfer() {
        AliChatActivity chat = startConversation();
        UI.type(chat, R.id.ali_footer_input, "吃了吗");
        UI.click(chat, R.id.ali_footer_send_btn);
        UI.click(chat, R.id.ali_footer_emoji);
        GridView emoji = (GridView) ((ViewGroup) chat.findViewById(R.id.emoji_pager)).getChildAt(0);
        emoji.performItemClick(emoji.getAdapter().getView(1, null, emoji), 1, 1);
        UI.click(chat, R.id.ali_footer_send_btn);
        CharSequence shown = ((TextView) row(chat, 1).findViewById(R.id.ali_msg_txt)).getText();
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
        UI.attach(chat, "语音");
        UI.choose("对方发语音给我");
        UI.edit(chat, "5");
        assertEquals("5\"", UI.text(row(chat, 2), R.id.voice_time_of_left));
        UI.attach(chat, "转账");
        UI.choose("我转账给对方");
        UI.edit(chat, "66");
        assertEquals("66.00元", UI.text(row(chat, 3), R.id.ali_transfer_num));

        row(chat, 0).findViewById(R.id.ali_msg_txt).performClick();
        UI.choose("修改");
        UI.edit(chat, "吃了");
        assertEquals("吃了", UI.text(row(chat, 0), R.id.ali_msg_txt));
        row(chat, 1).findViewById(R.id.ali_msg_txt).performClick();
        UI.choose("编辑时间");
        // Confirming the time picker without changes must still make row 1 show its top tip.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.dialog_ok).performClick();
        assertTrue(UI.shown(row(chat, 1).findViewById(R.id.ali_msg_top_tip)));
        row(chat, 1).findViewById(R.id.ali_msg_txt).performClick();
        UI.choose("删除");
        assertEquals(3, msgs(chat).getAdapter().getCount());

        UI.resume(controller);
        assertEquals("1", UI.text(((ViewGroup) home.findViewById(R.id.wx_index_indicator)).getChildAt(2), R.id.wx_tab_red_circle));
    }

    /**
     * The same 66 transfer shows -66.00 on the payment page, naming the partner, and +66.00 on the
     * receipt page.
     */
    @Test
    public void transferDetailsShowAmountAndNames() {
        AliChatActivity chat = startConversation();
        UI.attach(chat, "转账");
        UI.choose("我转账给对方");
        UI.edit(chat, "66");
        row(chat, 0).findViewById(R.id.ali_buble_transfer).performClick();
        UI.choose("付款图");
        AliDetialsEdit pay = UI.start(AliDetialsEdit.class, shadowOf(chat).getNextStartedActivity());
        assertEquals("-66.00", UI.text(pay, R.id.ali_money_text));
        assertEquals("转账给老王", UI.text(pay, R.id.ali_transer_type));
        row(chat, 0).findViewById(R.id.ali_buble_transfer).performClick();
        UI.choose("收款图");
        AliDetialsEdit receive = UI.start(AliDetialsEdit.class, shadowOf(chat).getNextStartedActivity());
        assertEquals("+66.00", UI.text(receive, R.id.ali_money_text));
    }
}
