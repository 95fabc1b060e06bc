/*
 * Robolectric tests that work the payment conversation screen as a user would. openPay taps the
 * first chat in the chat list and chooses the WxIndexFragment.PAY_UNAME entry. It then starts the
 * payment screen from the intent the chat list fired and stores it in pay. add opens the footer
 * menu, picks a message type, and fills and saves the editor, whose result is handed back to pay.
 * Tests then read freshly built list rows. openPay must run before add, editor or row, since they
 * all read pay; the wallet test alone does without it.
 */
package com.mivaza.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivaza.wai.fragment.WxIndexFragment;
import com.mivaza.wai.view.WxAlipayActivity;
import com.mivaza.wai.view.WxGetCash;
import com.mivaza.wai.view.WxpayEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WxPayTest {
    private WxAlipayActivity pay;

    /** Opens the 微信支付 conversation from the chat list, as a person would. */
    private void openPay() {
        WxIndexActivity home = UI.start(WxIndexActivity.class, null);
        ListView list = home.findViewById(R.id.wx_index_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        UI.choose(WxIndexFragment.PAY_UNAME);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WxAlipayActivity.class.getName(), started.getComponent().getClassName());
        pay = UI.start(WxAlipayActivity.class, started);
    }

    /**
     * Starts the editor from the intent pay last launched for a result without consuming it
     * (peek). It types the values into the amount, detail, mode and number fields in that order,
     * so fewer values fill only the first fields and more than four overflow ids. Only when saving
     * finishes the editor is that queued intent taken and the result delivered to pay; after a
     * rejected save it stays queued.
     */
    private WxpayEditActivity editor(String... fields) {
        WxpayEditActivity edit = UI.start(WxpayEditActivity.class, shadowOf(pay).peekNextStartedActivityForResult().intent);
        int[] ids = {R.id.wx_pay_edit_mon, R.id.wx_pay_edit_detil, R.id.wx_pay_edit_mode, R.id.wx_pay_edit_num};
        for (int i = 0; i < fields.length; i++) UI.type(edit, ids[i], fields[i]);
        UI.click(edit, R.id.wx_header_save_btn);
        if (edit.isFinishing()) {
            UI.deliver(pay, shadowOf(pay).getNextStartedActivityForResult().intent, edit);
        }
        return edit;
    }

    private void add(String type, String... fields) {
        UI.click(pay, R.id.wx_pay_foot_layout);
        UI.choose(type);
        editor(fields);
    }

    /**
     * Builds a new view for position i from the adapter on every call, so it shows the adapter's
     * current data, not what was drawn before.
     */
    private View row(int i) {
        ListView list = pay.findViewById(R.id.wx_ali_msg_list);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void amountTextRules() {
        // Example: 1000 gains a thousands separator, and 12.5 is padded to two decimals. Empty
        // text and a lone minus sign come back unchanged.
        assertEquals("1,000", FileInfo.getSepMoney("1000"));
        assertEquals("12.50", FileInfo.getFixedTwo("12.5"));
        assertEquals("", FileInfo.getFixedTwo(""));
        assertEquals("-", FileInfo.getFixedTwo("-"));
    }

    @Test
    public void voucherAndWithdrawalRenderFormatted() {
        openPay();
        UI.click(pay, R.id.wx_pay_foot_layout);
        UI.choose("微信支付凭证");
        // A non-numeric amount must keep the editor open and show the toast instead of saving.
        assertFalse(editor("12a", "咖啡", "零钱", "4200001").isFinishing());
        assertEquals("请输入正确地数字", UI.toast());
        // Drops the intent the rejected editor left queued, so the next editor() call peeks the
        // one started by the following add.
        shadowOf(pay).getNextStartedActivityForResult();
        add("微信支付凭证", "1234.5", "咖啡", "零钱", "4200001");
        add("零钱提现", "88", "2026-12-16 10:00", "招商银行(8888)", "2026-12-18");
        assertEquals("¥ 1,234.50", UI.text(row(0), R.id.wx_alipay_amount));
        assertEquals("咖啡", UI.text(row(0), R.id.wx_alipay_detial));
        assertEquals("零钱提现", UI.text(row(1), R.id.wx_alipay_title));
        assertEquals("¥ 88.00", UI.text(row(1), R.id.wx_alipay_amount));
        assertEquals("招商银行(8888)", UI.text(row(1), R.id.wx_alipay_tran_mode));
        // The arrival date typed as the fourth field is shown with 23:59:59 appended.
        assertEquals("2026-12-18 23:59:59", UI.text(row(1), R.id.wx_alipay_tran_number));
        ListView chats = UI.start(WxIndexActivity.class, null).findViewById(R.id.wx_index_list);
        View payRow = chats.getAdapter().getView(1, null, chats);
        assertEquals(WxIndexFragment.PAY_UNAME, UI.text(payRow, R.id.wx_chat_item_title));
        assertEquals("微信支付凭证", UI.text(payRow, R.id.wx_chat_item_msg));
    }

    @Test
    public void menusEditArriveDeleteAndTime() {
        openPay();
        add("微信支付凭证", "10", "书", "零钱", "1");
        add("零钱提现", "20", "2026-12-16 10:00", "工商银行(1234)", "2026-12-18");
        row(0).findViewById(R.id.wx_pay_item_layout).performClick();
        UI.choose("修改");
        // Started by hand instead of through editor() so the prefilled detail can be checked
        // before only the amount is changed.
        WxpayEditActivity edit = UI.start(WxpayEditActivity.class, shadowOf(pay).peekNextStartedActivityForResult().intent);
        assertEquals("书", UI.text(edit, R.id.wx_pay_edit_detil));
        UI.type(edit, R.id.wx_pay_edit_mon, "11");
        UI.click(edit, R.id.wx_header_save_btn);
        UI.deliver(pay, shadowOf(pay).getNextStartedActivityForResult().intent, edit);
        assertEquals("¥ 11.00", UI.text(row(0), R.id.wx_alipay_amount));
        row(1).findViewById(R.id.wx_pay_item_layout).performClick();
        UI.choose("提现成功");
        // Marking the withdrawal arrived appends a third row, so the notice is at position 2.
        // Deleting row 0 later leaves a count of 2.
        assertEquals("您的零钱提现已经到账", UI.text(row(2), R.id.wx_ali_state));
        row(2).findViewById(R.id.wx_pay_item_layout).performClick();
        UI.choose("编辑时间");
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.dialog_ok).performClick();
        // Confirming the picker without changing anything still turns on that row's top time tip.
        assertTrue(UI.shown(row(2).findViewById(R.id.wx_alipay_top_tip)));
        row(0).findViewById(R.id.wx_pay_item_layout).performClick();
        UI.choose("删除");
        ListView list = pay.findViewById(R.id.wx_ali_msg_list);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void walletRechargeAndWithdrawal() {
        // Needs no openPay. The wallet starts at ￥1.00, and recharging 66.5 gives ￥66.50, so the
        // entry replaces the balance rather than adding to it. Wallet texts use the full-width ￥
        // sign, while payment rows use ¥.
        WxRestMoneyActivity wallet = UI.start(WxRestMoneyActivity.class, null);
        assertEquals("￥1.00", UI.text(wallet, R.id.wx_balance));
        UI.click(wallet, R.id.wx_btn_recharge);
        UI.edit(wallet, "66.5");
        assertEquals("￥66.50", UI.text(wallet, R.id.wx_balance));
        UI.click(wallet, R.id.wx_cash_get);
        WxGetCash cash = UI.start(WxGetCash.class, shadowOf(wallet).getNextStartedActivity());
        assertEquals("零钱余额￥66.50", UI.text(cash, R.id.wx_get_cash_money_tv));
    }
}
