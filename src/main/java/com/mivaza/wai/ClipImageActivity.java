/*
 * Crop screen. It takes the source image Uri from the intent data and a destination path from the
 * IMG_PATH extra. Save clips the image, writes the bitmap to that path and finishes with RESULT_OK
 * and no result data, so the caller reads the output from the path it passed in.
 */
package com.mivaza.wai;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaza.wai.view.clipview.ClipImageLayout;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 图片裁剪界面
 */
public class ClipImageActivity extends SwipeBackActivity implements View.OnClickListener {
	private ClipImageLayout	clipImageLayout;
	private Uri				data;
	private TextView		saveBtn;
	private String			imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);

		saveBtn = (TextView) findViewById(R.id.wx_header_save_btn);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);
		imgPath = getIntent().getStringExtra(ImageInfo.IMG_PATH);
		clipImageLayout = (ClipImageLayout) findViewById(R.id.wx_clip_image);
		data = getIntent().getData();
		// Without a Uri only a toast is shown; the screen stays open and the save button stays
		// active.
		if (data != null) {
			clipImageLayout.setImageData(data);
		} else {
			Toast.makeText(this, "无效路径", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		titleTv.setText("图片裁剪");
	}

	@Override
	public void onClick(View v) {
		if (v == saveBtn) {
			Bitmap bitmap = clipImageLayout.clip();
			FileInfo.saveBitmap(imgPath, bitmap);
			// No intent is attached; the cropped image exists only as the file at imgPath.
			setResult(RESULT_OK);
			finish();
		}
	}

}
