package com.mivaza.wai.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.wai.FileInfo;
import com.mivaza.wai.MyApplication;
import com.mivaza.wai.R;
import com.mivaza.wai.WxEditActivity;
import com.mivaza.wai.bean.User;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 红包详情页：金额、用途可编辑，领取时间由HongbaoTimePicker编辑
 */
public class Wxhongbao extends SwipeBackActivity implements View.OnClickListener {
    private static final int REQ_MONEY = 1;
    private static final int REQ_USE = 2;
    private TextView moneyTv, useTv, timeTv, friendMoneyTv;
    private HongbaoTimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_hogbao);
        Intent intent = getIntent();
        boolean fromMe = intent.getBooleanExtra("from_me", false);
        User sender = new User(fromMe ? intent.getStringExtra("me_uname") : intent.getStringExtra("to_user"), "");
        sender.picPath = intent.getStringExtra(fromMe ? "me_picpath" : "user_picpath");
        User receiver = new User(fromMe ? intent.getStringExtra("to_user") : intent.getStringExtra("me_uname"), "");
        receiver.picPath = intent.getStringExtra(fromMe ? "user_picpath" : "me_picpath");

        sender.setImageSrc((ImageView) findViewById(R.id.wx_hongbao_user_pic));
        ((TextView) findViewById(R.id.wx_send_hongbao_name)).setText(FileInfo.getEmojiStr(this, sender.uname + "的红包", 0.7f));
        ((TextView) findViewById(R.id.wx_hongbao_text_tip)).setText(FileInfo.getEmojiStr(this, intent.getStringExtra("hongbao_title"), 0.7f));
        receiver.setImageSrc((ImageView) findViewById(R.id.hongbao_pic));
        ((TextView) findViewById(R.id.wx_hongbao_tofriend_username)).setText(FileInfo.getEmojiStr(this, receiver.uname, 0.7f));
        moneyTv = (TextView) findViewById(R.id.wx_hongbao_money);
        friendMoneyTv = (TextView) findViewById(R.id.wx_hongbao_tofriend_money);
        useTv = (TextView) findViewById(R.id.wx_hongbao_use_tv);
        timeTv = (TextView) findViewById(R.id.wx_hongbao_time);
        moneyTv.setOnClickListener(this);
        useTv.setOnClickListener(this);
        timeTv.setOnClickListener(this);
        findViewById(R.id.wx_icon_zyyd_sy).setVisibility(MyApplication.zyydGrant == 1 ? View.GONE : View.VISIBLE);
        timePicker = new HongbaoTimePicker(this, new HongbaoTimePicker.OnDialogListener() {
            @Override
            public void onOk(String dateTime, String displayTime) {
                timeTv.setText(displayTime);
            }
        });
        timeTv.setText(timePicker.getPickDateTime());
    }

    @Override
    public void onClick(View view) {
        if (view == timeTv) {
            timePicker.show();
        } else {
            Intent intent = new Intent(this, WxEditActivity.class);
            intent.putExtra("edit_label", view == moneyTv ? "红包金额" : "红包用途");
            startActivityForResult(intent, view == moneyTv ? REQ_MONEY : REQ_USE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String val = data.getStringExtra("val");
            if (requestCode == REQ_MONEY) {
                moneyTv.setText(FileInfo.getFixedTwo(val));
                friendMoneyTv.setText(FileInfo.getFixedTwo(val) + "元");
            } else {
                useTv.setText(val);
            }
        }
    }
}
