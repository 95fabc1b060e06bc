package com.mivaza.wai.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaza.wai.FileInfo;
import com.mivaza.wai.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 编辑一条微信支付记录，字段以^|^连接，顺序同WxAlipayAdapter的读取：
 * 支付凭证为 金额、商品详情、支付方式、交易单号、时间；
 * 零钱提现为 金额、提现方式、时间、提现时间、预计到账日期
 */
public class WxpayEditActivity extends SwipeBackActivity implements View.OnClickListener {
    private static final String SEP = "^|^";
    private EditText monEdit, detilEdit, modeEdit, numEdit;
    private boolean isPay;
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_edit);
        isPay = !"get_pash".equals(getIntent().getStringExtra("PAY_TYPE"));
        monEdit = (EditText) findViewById(R.id.wx_pay_edit_mon);
        detilEdit = (EditText) findViewById(R.id.wx_pay_edit_detil);
        modeEdit = (EditText) findViewById(R.id.wx_pay_edit_mode);
        numEdit = (EditText) findViewById(R.id.wx_pay_edit_num);
        TextView save = (TextView) findViewById(R.id.wx_header_save_btn);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        titleTv.setText(isPay ? "微信支付凭证" : "零钱提现");
        if (!isPay) {
            ((TextView) findViewById(R.id.wx_pay_tv_detil)).setText("提现时间");
            ((TextView) findViewById(R.id.wx_pay_tv_mode)).setText("提现方式");
            ((TextView) findViewById(R.id.wx_pay_tv_num)).setText("预计到账日期");
        }
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        String reset = getIntent().getStringExtra("RESET_MSG");
        if (reset != null) {
            String[] f = reset.split("\\^\\|\\^");
            if (f.length >= 5) {
                monEdit.setText(f[0]);
                modeEdit.setText(isPay ? f[2] : f[1]);
                detilEdit.setText(isPay ? f[1] : f[3]);
                numEdit.setText(f[isPay ? 3 : 4]);
                time = f[isPay ? 4 : 2];
            }
        }
    }

    @Override
    public void onClick(View view) {
        String mon = monEdit.getText().toString().trim();
        String detil = detilEdit.getText().toString().trim();
        String mode = modeEdit.getText().toString().trim();
        String num = numEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mon) || !FileInfo.isNum(mon)) {
            Toast.makeText(this, "请输入正确地数字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(detil) || TextUtils.isEmpty(mode) || TextUtils.isEmpty(num)) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
            return;
        }
        String val = isPay ? mon + SEP + detil + SEP + mode + SEP + num + SEP + time
                : mon + SEP + mode + SEP + time + SEP + detil + SEP + num;
        Intent intent = new Intent();
        intent.putExtra("val", val);
        setResult(RESULT_OK, intent);
        finish();
    }
}
