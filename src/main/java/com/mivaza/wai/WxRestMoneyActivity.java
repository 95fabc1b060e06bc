package com.mivaza.wai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.wai.view.WxGetCash;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class WxRestMoneyActivity extends SwipeBackActivity implements View.OnClickListener {
    private final int REQ_BALANCE = 10;
    private static final String PREF_BALANCE = "balance";
    private TextView balanceTv;
    private String balance;
    private Button rechargeBtn, cashchargeBtn;
    private ImageView zyydIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_rest_money);
        findViewById(R.id.wx_header_right_wrap).setVisibility(View.VISIBLE);
        findViewById(R.id.wx_header_paytip).setVisibility(View.VISIBLE);
        balanceTv = (TextView) findViewById(R.id.wx_balance);
        // The stored value is shown as it is. Only values coming back from the editor go through
        // getFixedTwo.
        balance = MyApplication.getPreferences(this).getString(PREF_BALANCE, "1.00");
        balanceTv.setText("￥" + balance);
        rechargeBtn = (Button) findViewById(R.id.wx_btn_recharge);
        rechargeBtn.setOnClickListener(this);
        cashchargeBtn = (Button) findViewById(R.id.wx_cash_get);
        cashchargeBtn.setOnClickListener(this);
        zyydIcon = (ImageView) findViewById(R.id.wx_money_zyyd_sy);
        if(MyApplication.zyydGrant==0){
            zyydIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        titleTv.setText("零钱");
    }

    @Override
    public void onClick(View view) {
        if (view == rechargeBtn) {
            Intent intent = new Intent(this, WxEditActivity.class);
            intent.putExtra("edit_label", "钱包余额");
            intent.putExtra("edit_val", balance);
            // The editor gets the current balance as edit_val, and the new value comes back under
            // "val".
            startActivityForResult(intent, REQ_BALANCE);
        }
        if (view == cashchargeBtn) {
            Intent intent = new Intent(this, WxGetCash.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for REQ_BALANCE changes the balance. Any other result keeps the old
        // value.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_BALANCE) {
                balance = data.getStringExtra("val");
                // The value is normalised before saving, so the stored value and the shown text
                // match.
                balance = FileInfo.getFixedTwo(balance);
                MyApplication.setPreferences(this, PREF_BALANCE, balance);
                balanceTv.setText("￥" + balance);
            }
        }
    }
}
