/*
 * Service that keeps a draggable floating button in a system-alert window above other apps. A tap
 * captures the root view of whichever of this app's activities is resumed into a "screen_shot"
 * file; a drag moves the button and saves its position in preferences. Lifecycle callbacks keep
 * the static context pointing at the resumed activity. One button carries both a touch and a click
 * listener: onTouch consumes MOVE events, and consumes UP only after a drag, so the click fires
 * only for a tap.
 */
package com.mivaza.wai;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class CropService extends Service implements View.OnTouchListener {
	private static final String	TAG					= "CropService";
	/**
	 * Preference keys for the saved button position, read on creation with defaults of 200 and
	 * 300.
	 */
	private static final String	PREF_CROP_PARAM_X	= "service_crop_x";
	private static final String	PREF_CROP_PARAM_Y	= "service_crop_y";
	/**
	 * The Activity in front, set while one is resumed. While it is null, a tap only shows a toast.
	 */
	private static Context		context;
	WindowManager				mWindowManager;
	LinearLayout				mFloatLayout;
	ImageView					mFloatView;
	WindowManager.LayoutParams	wmParams;
	/**
	 * Movement in raw pixels, on either axis, beyond which a press counts as a drag.
	 */
	private float				cancelTouchDis		= 5;
	private float				startX;
	private float				startY;
	/**
	 * Becomes true once a press passes cancelTouchDis and stays true until the next ACTION_DOWN.
	 */
	private boolean				cancelTouchClick	= false;

	@Override
	public void onCreate() {
		super.onCreate();
		createFloatView();
		// Only activities of this application report here, so context stays null while another app
		// is in front.
		getApplication().registerActivityLifecycleCallbacks(screens);
	}

	private final Application.ActivityLifecycleCallbacks screens = new Application.ActivityLifecycleCallbacks() {
		public void onActivityResumed(Activity activity) { context = activity; }
		// Cleared on pause, so a tap during a screen change or from outside the app gets the
		// "cannot capture" toast.
		public void onActivityPaused(Activity activity) { context = null; }
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
		public void onActivityStarted(Activity activity) {}
		public void onActivityStopped(Activity activity) {}
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		public void onActivityDestroyed(Activity activity) {}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		Log.i(TAG, "mWindowManager--->" + mWindowManager);
		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不能抢占聚焦点
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		wmParams.x = MyApplication.getPreferences(this).getInt(PREF_CROP_PARAM_X, 200);
		wmParams.y = MyApplication.getPreferences(this).getInt(PREF_CROP_PARAM_Y, 300);
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置悬浮窗口长宽数据
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_crop, null);
		// A TYPE_SYSTEM_ALERT window needs the system-alert-window permission to be added.
		mWindowManager.addView(mFloatLayout, wmParams);// 创建显示此浮动窗口
		// 浮动窗口按钮
		mFloatView = (ImageView) mFloatLayout.findViewById(R.id.crop_btn);
		// Measured with unspecified specs so that getMeasuredWidth/Height hold values that onTouch
		// can use to center the button.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
		Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);
		mFloatView.setOnTouchListener(this);
		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context != null) {
					View view = ((Activity) context).getWindow().getDecorView().getRootView();
					String dir = FileInfo.getFileDir("screen_shot");
					// The millisecond timestamp gives each capture its own file name.
					String path = dir + System.currentTimeMillis() + ".jpg";
					// getScreenShot's return value counts as success only when it is above 0.
					Toast.makeText(context, FileInfo.getScreenShot(view, path) > 0 ? "已保存截屏到相册" : "截屏失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "*_* 此页不可截", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getApplication().unregisterActivityLifecycleCallbacks(screens);
		// Removes the view only if createFloatView got far enough to create the layout.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getRawX();
			startY = event.getRawY();
			cancelTouchClick = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动超过阈值则视为拖动而非点击
			cancelTouchClick = cancelTouchClick || (Math.abs(event.getRawX() - startX) > cancelTouchDis || Math.abs(event.getRawY() - startY) > cancelTouchDis);
			if (cancelTouchClick) {
				// Centers the button under the finger with fixed offsets. For rawX 300 and a
				// measured width of 80, x = 300 - 40 - 25 = 235.
				wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2 - 25;
				Log.i(TAG, "RawX" + event.getRawX());
				Log.i(TAG, "X" + event.getX());
				wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - 50;
				Log.i(TAG, "RawY" + event.getRawY());
				Log.i(TAG, "Y" + event.getY());
				mWindowManager.updateViewLayout(mFloatLayout, wmParams); // 刷新显示
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A drag saves the final position and returns true, consuming UP so no click fires.
			if (cancelTouchClick) {
				MyApplication.setPreferences(this, PREF_CROP_PARAM_X, wmParams.x);
				MyApplication.setPreferences(this, PREF_CROP_PARAM_Y, wmParams.y);
				return cancelTouchClick;
			}
			break;
		}
		// Returning false for DOWN and for a tap's UP lets the view's own click handling run.
		return false;
	}

}
