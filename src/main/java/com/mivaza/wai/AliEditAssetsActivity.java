/*
 * Loads saved asset amounts and texts from shared preferences into the rows of the wealth screen.
 * A tapped row opens WxEditActivity, and the returned value goes into the row's TextView and into
 * preferences under "ali_" plus the row label. Each click handler stores the label, and for plain
 * rows the target TextView, in fields before starting the editor, and onActivityResult reads those
 * same fields back. The safe/unsafe radio pair skips the editor and saves on every change.
 */
package com.mivaza.wai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaza.wai.view.WxChooseDialog;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 支付宝底部 修改资产
 */
public class AliEditAssetsActivity extends SwipeBackActivity {

	/**
	 * Request codes let onActivityResult tell plain rows (REQ_EDIT) from the two fund text rows
	 * (REQ_EDIT_FUND).
	 */
	private static final int	REQ_EDIT		= 12;
	private static final int	REQ_EDIT_FUND	= 13;
	/**
	 * Set by the click handlers and read in onActivityResult. It is also the preference key
	 * suffix, so it must match the names read in onCreate: "余额宝余额" becomes "ali_余额宝余额".
	 */
	private String				label;
	/**
	 * Only onClickItem sets this. The fund path writes to the two fund fields instead.
	 */
	private TextView			editTv;
	private TextView			mAli_asset_fund_item_1;
	private TextView			mAli_asset_fund_item_2;
	private RadioGroup			issafe;
	private RadioButton			btn1;
	private RadioButton			btn2;
	private Boolean				issafing		= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ali_edit_assets);
		// The second argument of each getString is what shows before that key has ever been saved.
		SharedPreferences pref = MyApplication.getPreferences(this);
		((TextView) findViewById(R.id.ali_set1)).setText(pref.getString("ali_余额宝余额", "1200.00"));
		((TextView) findViewById(R.id.ali_set2)).setText(pref.getString("ali_支付宝余额", "100.00"));
		((TextView) findViewById(R.id.ali_set3)).setText(pref.getString("ali_招财宝余额", "0.00"));
		((TextView) findViewById(R.id.ali_set4)).setText(pref.getString("ali_银行卡数", "1"));
		((TextView) findViewById(R.id.ali_set5)).setText(pref.getString("ali_芝麻信用分数", "720"));
		((TextView) findViewById(R.id.ali_set6)).setText(pref.getString("ali_蚂蚁花呗", "0.00"));
		((TextView) findViewById(R.id.ali_set7)).setText(pref.getString("ali_我的保障文案", "有保障更安心"));
		mAli_asset_fund_item_1 = (TextView) findViewById(R.id.ali_set8_item1);
		mAli_asset_fund_item_1.setText(pref.getString("ali_基金文案一", "买入费率1折起"));
		mAli_asset_fund_item_2 = (TextView) findViewById(R.id.ali_set8_item2);
		mAli_asset_fund_item_2.setText(pref.getString("ali_基金文案二", "1600余只基金可选"));
		/*
		 * 设置是否安全 默认安全
		 */
		issafe = (RadioGroup) findViewById(R.id.ali_asset_issafe);
		btn1 = (RadioButton) findViewById(R.id.btn_0);
		btn2 = (RadioButton) findViewById(R.id.btn_1);
		// The default is true, so on first run btn_0 (safe) is checked.
		if (pref.getBoolean("ali_issafed", true)) {
			issafe.check(R.id.btn_0);
		} else {
			issafe.check(R.id.btn_1);
		}
		// The listener is attached after the initial check() call, so restoring the saved state
		// does not trigger a redundant preference write.
		issafe.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
				// Any checked id other than btn1's counts as unsafe.
				if (checkId == btn1.getId()) {
					issafing = true;
					MyApplication.setPreferences(AliEditAssetsActivity.this, "ali_issafed", issafing);
				} else {
					issafing = false;
					MyApplication.setPreferences(AliEditAssetsActivity.this, "ali_issafed", issafing);
				}
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		titleTv.setText("财富");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String val = data.getStringExtra("val");
			if (requestCode == REQ_EDIT) {
				// 修改金额的做格式化显示
				if (label.indexOf("额") != -1 || label.indexOf("蚂蚁") != -1) {
					val = FileInfo.getFixedTwo(val);
				}
				if (editTv != null) {
					editTv.setText(val);
				}
			} else if (requestCode == REQ_EDIT_FUND) {
				// By now onClickChoose has appended "一" or "二" to label. Any label other than
				// "基金文案一" updates the second item.
				if (label.equals("基金文案一")) {
					mAli_asset_fund_item_1.setText(val);
				} else {
					mAli_asset_fund_item_2.setText(val);
				}
			}
			// Runs for both request codes, for example saving under "ali_基金文案二" for the second
			// fund text.
			MyApplication.setPreferences(this, "ali_" + label, val);
		}
	}

	public void onClickItem(View view) {
		Intent intent = new Intent(this, WxEditActivity.class);
		// The tapped view must be a RelativeLayout whose child 0 is the label TextView and child 1
		// the value TextView.
		RelativeLayout wrap = (RelativeLayout) view;
		label = ((TextView) wrap.getChildAt(0)).getText().toString();
		editTv = (TextView) wrap.getChildAt(1);
		intent.putExtra("edit_label", label);
		startActivityForResult(intent, REQ_EDIT);
	}

	/**
	 * 编辑基金文案
	 * 
	 * @param view
	 */
	public void onClickChoose(View view) {
		RelativeLayout wrap = (RelativeLayout) view;
		// The first choice reaches the first fund item only if child 0 reads "基金文案", since the
		// suffix is appended to it.
		label = ((TextView) wrap.getChildAt(0)).getText().toString();
		new WxChooseDialog(AliEditAssetsActivity.this, new String[] { "文案一", "文案二" }, new WxChooseDialog.OnCallback() {
			@Override
			public void onItemClick(int which, String which_str) {
				// Index 0 appends "一"; any other index appends "二".
				if (which == 0) {
					label += "一";
				} else {
					label += "二";
				}
				Intent intent = new Intent(AliEditAssetsActivity.this, WxEditActivity.class);
				intent.putExtra("edit_label", label);
				startActivityForResult(intent, REQ_EDIT_FUND);
			}
		});
	}
}
