package com.mivaza.wai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.wai.bean.MyEvent;
import com.mivaza.wai.view.DateTimePicker;

import de.greenrobot.event.EventBus;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Transfer detail screen. It is built once in onCreate from the extras KEY_MONEY, TO_USER,
 * KEY_STATE and FROM_ME.
 */
public class WxTakeMoneyActivity extends SwipeBackActivity implements View.OnClickListener{
	private final String BEGIN = "转账时间：";
	private final String END = "收钱时间：";
	private final int REQ_END_DELAY = 10;
	public static final String KEY_MONEY = "money";
	public static final String TO_USER = "to_user";
	public static final String KEY_STATE = "state";
	public static final String FROM_ME = "from_me";
	private ImageView zyydIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_take_money);
		String money = getIntent().getStringExtra(KEY_MONEY);
		String toUser = getIntent().getStringExtra(TO_USER);
		beginTv = (TextView) findViewById(R.id.wxpay_time_begin);
		endTv = (TextView) findViewById(R.id.wxpay_time_end);
		beginTv.setOnClickListener(this);
		zyydIcon = (ImageView)findViewById(R.id.wx_icon_zyyd_sy);
		// The icon is hidden only when zyydGrant is exactly 1. INVISIBLE keeps its layout space.
		zyydIcon.setVisibility(MyApplication.zyydGrant==1?View.INVISIBLE:View.VISIBLE);
		dateTimePicker = new DateTimePicker(this,
				new DateTimePicker.OnDialogListener() {
					@Override
					public void onOk(String time, String delayTime) {
						beginTv.setText(BEGIN + time);
						endTv.setText(END + delayTime);
					}
				});
		// Both times start at the picker's current value until the user picks a time or sets a
		// delay.
		beginTv.setText(BEGIN + dateTimePicker.getPickDateTime());
		endTv.setText(END + dateTimePicker.getPickDateTime());
		endTv.setOnClickListener(this);
		// State 1 gives the waiting text and icon, and any other state gives the received ones. A
		// missing extra counts as 1.
		int state = getIntent().getIntExtra(KEY_STATE,1);
		boolean fromMe = getIntent().getBooleanExtra(FROM_ME,false);
		if(state==2){
			// For state 2 the direction flips, so the text and buttons below are chosen from the
			// other side.
			fromMe = !fromMe;
			// The receive-time row is made visible only here.
			endTv.setVisibility(View.VISIBLE);
		}
		// Long names are cut. For example, a 20-character name keeps its first 16 characters plus
		// "...".
		if(toUser.length()>16){
			toUser = toUser.substring(0,16)+"...";
		}
		String paySta;
		if(fromMe){
			if(state==1){
				paySta = "待" + toUser + "确认收钱";
			}else{
				paySta = toUser + "已收钱";
			}
		}else{
			if(state==1){
				paySta = "待收钱";
			}else{
				paySta = "已收钱";
			}
		}
		((TextView)findViewById(R.id.wxpay_state)).setText(FileInfo.getEmojiStr(this,paySta,0.8f));
		((TextView)findViewById(R.id.wxpay_money)).setText("￥"+ FileInfo.getFixedTwo(money));
		((ImageView)findViewById(R.id.wxpay_sta_icon)).setImageResource(state==1?R.drawable.wxpay_wait:R.drawable.wxpay_suc);
		confirmBtn = (Button)findViewById(R.id.wxpay_confirm);
		if(fromMe){// from me
			confirmBtn.setVisibility(View.GONE);
			if(state>1){
				findViewById(R.id.wxpay_tip_wrap).setVisibility(View.GONE);
			}else{
				((TextView)findViewById(R.id.wxpay_sta_tip)).setText("1天内朋友未确认，将退还给你。");
				((TextView)findViewById(R.id.wxpay_act)).setText("重发转账信息");
			}
		}else{// from other
			if(state>1){
				confirmBtn.setVisibility(View.GONE);
				findViewById(R.id.wxpay_sta_tip).setVisibility(View.GONE);
				((TextView)findViewById(R.id.wxpay_act)).setText("查看零钱");
			}else{
				// Only an incoming transfer with state 1 or lower gets a working confirm button.
				confirmBtn.setOnClickListener(this);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		titleTv.setText(R.string.title_activity_wx_take_money);
		findViewById(R.id.wx_header_paytip).setVisibility(View.VISIBLE);
	}

	private DateTimePicker dateTimePicker;
	private TextView beginTv, endTv;
	private Button confirmBtn;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_END_DELAY) {
				String val = data.getStringExtra("val");
				// The result is read as whole minutes, matching the edit label.
				int delay = Integer.parseInt(val);
				endTv.setText(END + dateTimePicker.getPickDateTime(delay));
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == confirmBtn) {
			// Posts FLAG_CONFIRM_MONEY on the default EventBus, then closes this screen.
			EventBus.getDefault().post(new MyEvent(MyEvent.FLAG_CONFIRM_MONEY));
			finish();
		} else if (view == beginTv) {
			dateTimePicker.show();
		} else if (view == endTv) {
			Intent intent = new Intent(this, WxEditActivity.class);
			intent.putExtra("edit_label", "到账延迟分钟数");
			startActivityForResult(intent, REQ_END_DELAY);
		}
	}
}
