package com.mivaza.wai;

import android.content.Intent;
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
import com.mivaza.wai.fragment.WxContactFragment;
import com.mivaza.wai.fragment.WxExplorFragment;
import com.mivaza.wai.fragment.WxIndexFragment;
import com.mivaza.wai.fragment.WxMeFragment;
import com.mivaza.wai.github.pager.IconPagerAdapter;
import com.mivaza.wai.github.pager.WxTabPageIndicator;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Four-tab home screen. The tab order in CONTENT, ICONS, redCircles and MyAdapter.getItem must
 * stay aligned for indexes 0 to 3.
 */
public class WxIndexActivity extends SwipeBackActivity implements View.OnClickListener {
    private WxTabPageIndicator pageIndicator;
    private LinearLayout backBtn, btnRight, btnRightSecond;
    private UserDB userDB;
    private ImageView zyydIcon;
    private static final String[] CONTENT = new String[] { "微信", "通讯录",
            "发现", "我" };
    private static final int[] ICONS = new int[] {
            R.drawable.wx_index_tab1, R.drawable.wx_index_tab2,
            R.drawable.wx_index_tab3, R.drawable.wx_index_tab4 };
    /**
     * Static, so these per-tab badge counts are shared across instances and read by
     * MyAdapter.getRedNum. Index 3 is never written here, so it keeps its last value, which starts
     * at 0.
     */
    public static int[] redCircles = { 0, 0, 0, 0 };
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated and before any tab fragment is created.
        FileInfo.emojiMap = null;
        FileInfo.emojiResId = R.string.wx_emojis;
        setContentView(R.layout.activity_wx_index);
        userDB = new UserDB(this);
        backBtn = (LinearLayout) findViewById(R.id.back_btn);
        btnRight = (LinearLayout) findViewById(R.id.wx_header_right);
        btnRightSecond = (LinearLayout) findViewById(R.id.wx_header_right_second);
        btnRight.setVisibility(View.VISIBLE);
        btnRightSecond.setVisibility(View.VISIBLE);
        setSwipeBackEnable(false);
        zyydIcon = (ImageView)findViewById(R.id.wx_index_zyyd_sy);
        zyydIcon.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so a change to zyydGrant made while another screen was on top
        // shows on return.
        zyydIcon.setVisibility(MyApplication.zyydGrant==0 ? View.VISIBLE:View.GONE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        backBtn.setVisibility(View.GONE);
        ViewPager pager = (ViewPager) findViewById(R.id.wx_index_pager);
        // The pager and indicator are only ready after this method. onUpdateRednum uses
        // pageIndicator, so it must not run before this point.
        myAdapter = new MyAdapter(getSupportFragmentManager());
        pager.setAdapter(myAdapter);
        pageIndicator = (WxTabPageIndicator) findViewById(R.id.wx_index_indicator);
        pageIndicator.setViewPager(pager);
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
     * Reloads the badge counts from preferences, then refreshes the tab badges and the title. Call
     * it only after onPostCreate has set pageIndicator.
     */
    public void onUpdateRednum() {
        redCircles[0] = MyApplication.getPreferences(this).getInt("wx_no_read", 0);
        redCircles[1] = MyApplication.getPreferences(this).getInt("friend_num", 0);
        // The third tab's badge defaults to 1 when the key has never been saved.
        redCircles[2] = MyApplication.getPreferences(this).getInt(WxSetFriendActivity.PREF_PYQ_REDNUM, 1);
        pageIndicator.notifyDataSetChanged();
        setHeaderRednum();
    }

    private void setHeaderRednum() {
        int rednum = redCircles[0];
        // Only a positive count is shown. For example, 3 gives "微信(3)" and 0 gives "微信".
        String rednumStr = rednum > 0 ? "(" + rednum + ")" : "";
        titleTv.setText("微信" + rednumStr);
    }

    class MyAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Tabs 0 and 3 come from getInstance(), while tabs 1 and 2 are built fresh.
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position.
            return position == 0 ? WxIndexFragment.getInstance() :
                    (position == 1 ? new WxContactFragment() :
                            (position == 2 ? new WxExplorFragment() :
                                    WxMeFragment.getInstance()));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // This wraps with modulo, unlike getIconResId and getRedNum, which need an index from
            // 0 to 3.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getIconResId(int index) {
            return ICONS[index];
        }

        @Override
        public String getRedNum(int index) {
            return FileInfo.getRedNumStr(redCircles[index]);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

    @Override
    public void onClick(View view) {
        if(view==zyydIcon){
            Intent intent = new Intent(this, WxEditActivity.class);
            intent.putExtra("edit_label", "授权码");
            startActivity(intent);
        }
    }
}
