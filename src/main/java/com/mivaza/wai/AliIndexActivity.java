/*
 * Root screen with four pager tabs. onCreate points FileInfo's static emoji source at this
 * screen's resource, hides the back button and turns off swipe-back. onPostCreate attaches the
 * adapter and tab indicator, opens the last tab and loads the unread badge. Fragments reach UserDB
 * through getMe, getFriends and saveUser. The static redCircles array holds one badge count per
 * tab; the adapter reads it, and only slot 2 is filled here.
 */
package com.mivaza.wai;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivaza.wai.bean.User;
import com.mivaza.wai.dao.UserDB;
import com.mivaza.wai.fragment.AliAssetsFragment;
import com.mivaza.wai.fragment.AliFriendFragment;
import com.mivaza.wai.github.pager.IconPagerAdapter;
import com.mivaza.wai.github.pager.WxTabPageIndicator;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 支付宝首页的Activity
 */
public class AliIndexActivity extends SwipeBackActivity implements View.OnClickListener {
	private MyAdapter			myAdapter;
	private UserDB				userDB;
	/**
	 * Static, so every instance shares the counts. Slot order follows CONTENT.
	 */
	public static int			redCircles[]	= new int[] { 0, 0, 0, 0 };
	private static final String	CONTENT[]		= new String[] { "支付宝", "口碑", "朋友", "我的" };
	/**
	 * Parallel to CONTENT. getCount uses CONTENT.length, so both arrays need the same length.
	 */
	private static final int[]	ICONS			= new int[] { R.drawable.ali_index_tab1, R.drawable.ali_index_tab2, R.drawable.ali_index_tab3,
			R.drawable.ali_index_tab4 };
	private WxTabPageIndicator	pageIndicator;
	private LinearLayout		btnRight;
	private LinearLayout		btnRightSecond;
	private ImageView			headRight;
	private LinearLayout		head_all;
	private ImageView			zyydIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are static FileInfo fields, so the change stays in effect for later screens until
		// another activity sets them again.
		FileInfo.emojiMap = null;
		FileInfo.emojiResId = R.string.wx_ali_emojis;
		setContentView(R.layout.activity_ali_index);
		findViewById(R.id.weixin_header).setBackgroundColor(Color.parseColor("#282B3C"));
		findViewById(R.id.wx_index_btm).setBackgroundColor(Color.parseColor("#F9FDFF"));
		userDB = new UserDB(this);
		findViewById(R.id.back_btn).setVisibility(View.GONE);
		headRight = (ImageView) findViewById(R.id.wx_header_right_img);
		findViewById(R.id.wx_header_right).setVisibility(View.VISIBLE);
		// This is the root screen, so a swipe must not close it.
		setSwipeBackEnable(false);
		zyydIcon = (ImageView) findViewById(R.id.wx_index_zyyd_sy);
		zyydIcon.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on each resume, so the icon reflects a grant changed while another screen was
		// open; it shows only while zyydGrant is 0.
		zyydIcon.setVisibility(MyApplication.zyydGrant == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		backBtn.setVisibility(View.GONE);
		ViewPager pager = (ViewPager) findViewById(R.id.wx_index_pager);
		myAdapter = new MyAdapter(getSupportFragmentManager());
		pager.setAdapter(myAdapter);
		pageIndicator = (WxTabPageIndicator) findViewById(R.id.wx_index_indicator);
		pageIndicator.setAlipay(true);
		pageIndicator.setViewPager(pager);
		// Selecting any page hides the title and right image and shows ali_header_all; nothing
		// here undoes that.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				titleTv.setVisibility(View.GONE);
				headRight.setVisibility(View.GONE);
				findViewById(R.id.ali_header_all).setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// 默认显示我的
		pageIndicator.setCurrentItem(3);
		// Must run after pageIndicator is assigned, because onUpdateRednum calls
		// notifyDataSetChanged on it.
		onUpdateRednum();
	}

	public User getMe() {
		return userDB.getMe();
	}

	public List<User> getFriends() {
		return userDB.getMyFriends();
	}

	public void saveUser(User user) {
		userDB.saveUser(user);
	}

	/**
	 * 更新小红点
	 */
	public void onUpdateRednum() {
		// Only the friends tab (index 2) is refreshed, with 0 when the key is absent.
		redCircles[2] = MyApplication.getPreferences(this).getInt("ali_no_read", 0);
		pageIndicator.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == zyydIcon) {
			Intent intent = new Intent(this, WxEditActivity.class);
			intent.putExtra("edit_label", "授权码");
			startActivity(intent);
		}
	}

	class MyAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Tabs 0 and 1 get a placeholder TestFragment.
			if (position == 2) {
				return AliFriendFragment.getInstance();
			} else if (position == 3) {
				return AliAssetsFragment.getInstance();
			}
			return TestFragment.newInstance("hello");
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title lookup inside CONTENT. getIconResId and getRedNum have no
			// such guard and need an index below 4.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}

		@Override
		public String getRedNum(int position) {
			return FileInfo.getRedNumStr(redCircles[position]);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
