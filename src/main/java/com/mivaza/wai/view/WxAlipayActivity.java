package com.mivaza.wai.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mivaza.wai.R;
import com.mivaza.wai.adapter.WxAlipayAdapter;
import com.mivaza.wai.bean.Chat;
import com.mivaza.wai.bean.User;
import com.mivaza.wai.dao.ChatDB;
import com.mivaza.wai.dao.UserDB;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 微信支付的消息页：支付凭证(flag 0)、零钱提现(flag 1)、提现到账(flag 2)
 */
public class WxAlipayActivity extends SwipeBackActivity implements View.OnClickListener {
    public static final int REQ_EDIT_MSG = 20;
    private static final int REQ_NEW_PAY = 21;
    private static final int REQ_NEW_CASH = 22;
    public Chat newChat;
    public Chat editChat;
    private int toUid;
    private User me, toUser;
    private UserDB userDB;
    private ChatDB chatDB;
    private ListView listView;
    private WxAlipayAdapter msgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_alipay);
        findViewById(R.id.wx_pay_foot_layout).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.wx_ali_msg_list);
        toUid = getIntent().getIntExtra("uid", 0);
        userDB = new UserDB(this);
        chatDB = new ChatDB(this);
        titleTv.setText("微信支付");
        setData();
    }

    public void setData() {
        toUser = userDB.getUserByWhere("id=" + toUid);
        me = userDB.getMe();
        if (msgAdapter == null) {
            msgAdapter = new WxAlipayAdapter(this, chatDB.getChatByUid(toUid), me, toUser);
            listView.setAdapter(msgAdapter);
        } else {
            msgAdapter.setData(chatDB.getChatByUid(toUid), me, toUser);
        }
        listView.setSelection(msgAdapter.getCount() - 1);
    }

    public void saveChat(Chat chat) {
        if (chat.toUid == 0) {
            chat.fromUid = toUser.id;
            chat.toUid = me.id;
        }
        chat.time = System.currentTimeMillis();
        chatDB.saveChat(chat);
        setData();
    }

    public void deleteChat() {
        editChat.flag = -1;
        chatDB.saveChat(editChat);
        setData();
    }

    @Override
    public void onClick(View view) {
        new WxChooseDialog(this, new String[]{"微信支付凭证", "零钱提现"}, new WxChooseDialog.OnCallback() {
            @Override
            public void onItemClick(int index, String txt) {
                Intent intent = new Intent(WxAlipayActivity.this, WxpayEditActivity.class);
                intent.putExtra("PAY_TYPE", index == 0 ? "wx_pay" : "get_pash");
                startActivityForResult(intent, index == 0 ? REQ_NEW_PAY : REQ_NEW_CASH);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String val = data.getStringExtra("val");
            if (requestCode == REQ_EDIT_MSG) {
                editChat.msgCon = val;
                chatDB.saveChat(editChat);
                setData();
            } else {
                newChat = new Chat();
                newChat.msgCon = val;
                newChat.flag = requestCode == REQ_NEW_PAY ? 0 : 1;
                saveChat(newChat);
            }
        }
    }
}
