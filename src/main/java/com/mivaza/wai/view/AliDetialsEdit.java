package com.mivaza.wai.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.wai.FileInfo;
import com.mivaza.wai.MyApplication;
import com.mivaza.wai.R;
import com.mivaza.wai.bean.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 支付宝转账详情（付款图/收款图），各栏可直接编辑
 */
public class AliDetialsEdit extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_xiangqing_edit);
        findViewById(R.id.weixin_header).setBackgroundColor(getResources().getColor(R.color.ali_dark_blue));
        Intent intent = getIntent();
        boolean fromMe = intent.getBooleanExtra("from_me", true);
        titleTv.setText(fromMe ? "付款详情" : "收款详情");
        User other = new User(intent.getStringExtra("to_user"), "");
        other.picPath = intent.getStringExtra(fromMe ? "user_picpath" : "me_picpath");
        other.setImageSrc((ImageView) findViewById(R.id.ali_user_image));
        ((EditText) findViewById(R.id.ali_user_name)).setText(FileInfo.getEmojiStr(this, other.uname, 0.7f));
        String money = FileInfo.getFixedTwo(intent.getStringExtra("money"));
        ((EditText) findViewById(R.id.ali_money_text)).setText((fromMe ? "-" : "+") + money);
        ((EditText) findViewById(R.id.ali_transer_type)).setText(fromMe ? "转账给" + other.uname : other.uname + "转账给你");
        ((EditText) findViewById(R.id.ali_transer_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        ((TextView) findViewById(R.id.ali_transer_money)).setText(money + "元");
        findViewById(R.id.ali_icon_zyyd_sy).setVisibility(MyApplication.zyydGrant == 1 ? View.GONE : View.VISIBLE);
    }
}
