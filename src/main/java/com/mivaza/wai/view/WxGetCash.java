package com.mivaza.wai.view;

import android.os.Bundle;
import android.widget.TextView;

import com.mivaza.wai.MyApplication;
import com.mivaza.wai.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 零钱提现页，显示当前零钱
 */
public class WxGetCash extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_get_cash);
        titleTv.setText(R.string.title_activity_wx_get_cash);
        String balance = MyApplication.getPreferences(this).getString("balance", "1.00");
        ((TextView) findViewById(R.id.wx_get_cash_money_tv)).setText("零钱余额￥" + balance);
    }
}
