/*
 * Shows three saved promotional texts. A tapped row opens WxEditActivity prefilled with its
 * current text, then the result is saved and shown in that row. The id of the row being edited
 * survives recreation through instance state. On return, the label comes from the result intent
 * rather than from the field.
 */
package com.mivaza.wai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 修改支付宝文案
 */
public class AliSetWordsActivity extends SwipeBackActivity {
	/**
	 * The only request code, since every row uses the same editor.
	 */
	private static final int	REQ_EDIT	= 12;
	private String				label;
	/**
	 * The value TextView of the row being edited. It is rebuilt from its saved view id after
	 * recreation.
	 */
	private TextView			editTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ali_set_words);
		SharedPreferences pref = MyApplication.getPreferences(this);
		((TextView) findViewById(R.id.ali_set11)).setText(pref.getString("ali_余额宝文案", "七日年化3.28%"));
		((TextView) findViewById(R.id.ali_set12)).setText(pref.getString("ali_招财宝文案", "最高收益5.93%"));
		((TextView) findViewById(R.id.ali_set13)).setText(pref.getString("ali_娱乐宝文案", "落跑吧爱情6.00%"));
		// Restores the row whose edit was in progress. The id is present only if
		// onSaveInstanceState had a non-null editTv.
		if (savedInstanceState != null) {
			editTv = (TextView) findViewById(savedInstanceState.getInt("edit_tv"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (editTv != null) outState.putInt("edit_tv", editTv.getId());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		titleTv.setText("支付宝文案");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String val = data.getStringExtra("val");
			label = data.getStringExtra("edit_label");
			// The key is "ali_" plus the edited row's label, e.g. "ali_余额宝文案", which matches
			// the keys read in onCreate.
			MyApplication.setPreferences(this, "ali_" + label, val);
			if (editTv != null) {
				editTv.setText(val);
			}
		}
	}

	public void onClickItem(View view) {
		Intent intent = new Intent(this, WxEditActivity.class);
		RelativeLayout wrap = (RelativeLayout) view;
		label = ((TextView) wrap.getChildAt(0)).getText().toString();
		editTv = (TextView) wrap.getChildAt(1);
		intent.putExtra("edit_label", label);
		// Also sends the row's current text as "edit_val".
		intent.putExtra("edit_val", editTv.getText().toString());
		startActivityForResult(intent, REQ_EDIT);
	}
}
