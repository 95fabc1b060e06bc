package com.mivaza.wai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class WxSetFriendActivity extends SwipeBackActivity implements
		View.OnClickListener {
	public static final int REQ_EDIT_REDNUM = 1;
	private TextView btnSave, redNumTv;
	/**
	 * WxIndexActivity also reads this key for its third tab's badge, and its default there is 1
	 * rather than 0.
	 */
	public static final String PREF_PYQ_REDNUM = "pyq_rednum";
	public static final String PREF_PYQ_AVATAR = "pyq_avatar";
	private RelativeLayout setAvatarWrap, setRednumWrap;
	private ImageInfo imageInfo;
	private ImageView avatarImageView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_set_friend);
		btnSave = (TextView) findViewById(R.id.wx_header_save_btn);
		btnSave.setOnClickListener(this);
		setAvatarWrap = (RelativeLayout) findViewById(R.id.wx_pyq_set_avatar);
		setRednumWrap = (RelativeLayout) findViewById(R.id.wx_pyq_set_rednum);
		setAvatarWrap.setOnClickListener(this);
		setRednumWrap.setOnClickListener(this);
		redNumTv = (TextView) findViewById(R.id.wx_pyq_rednum_edit);
		int rednum = MyApplication.getPreferences(this).getInt(PREF_PYQ_REDNUM,
				0);
		redNumTv.setText("" + rednum);
		avatarImageView = (ImageView)findViewById(R.id.wx_pyq_avatar_edit);
		imageInfo = new ImageInfo(this,avatarImageView);
		String picPath = MyApplication.getPreferences(this).getString(PREF_PYQ_AVATAR,"");
		// An empty stored path means no avatar was chosen, so the layout's own image stays.
		if(!TextUtils.isEmpty(picPath)){
			avatarImageView.setImageURI(Uri.parse(picPath));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		titleTv.setText("设置朋友圈动态");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			// Every OK result goes to imageInfo first, including the red-number edit.
			imageInfo.onImgResult(requestCode,data);
			// Request code 102 is handled as an avatar pick. The URI is stored as a string and
			// shown at once.
			if(requestCode==ImageInfo.REQ_IMG_CROP){
				MyApplication.setPreferences(this,PREF_PYQ_AVATAR,imageInfo.getImgUri().toString());
				avatarImageView.setImageURI(imageInfo.getImgUri());
			}else if(requestCode==REQ_EDIT_REDNUM){
				String val = data.getStringExtra("val");
				redNumTv.setText(val);
				// The text is shown as typed but stored as an int, so it must be a whole number.
				MyApplication.setPreferences(this, PREF_PYQ_REDNUM,
						Integer.parseInt(val));
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == btnSave) {

		} else if (view == setAvatarWrap) {
			imageInfo.getPhoto();
		} else if (view == setRednumWrap) {
			Intent intent = new Intent(this, WxEditActivity.class);
			intent.putExtra("edit_label", "朋友圈红点数");
			startActivityForResult(intent, REQ_EDIT_REDNUM);
		}
	}
}
