/*
 * Discover tab. On every resume it reads the Moments badge count and the latest avatar URI from
 * preferences saved by WxSetFriendActivity, shows or hides each, and asks the host WxIndexActivity
 * to refresh its tab badges. Tapping the Moments row opens WxSetFriendActivity to change them.
 */
package com.mivaza.wai.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.wai.FileInfo;
import com.mivaza.wai.MyApplication;
import com.mivaza.wai.R;
import com.mivaza.wai.WxIndexActivity;
import com.mivaza.wai.WxSetFriendActivity;

/**
 * 发现：朋友圈一栏显示红点数和最新头像，点击进入设置
 */
public class WxExplorFragment extends Fragment implements View.OnClickListener {
    private TextView rednumTv;
    private ImageView avatarImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_wx_explore, container, false);
        rednumTv = (TextView) view.findViewById(R.id.wx_fx_rednum);
        avatarImg = (ImageView) view.findViewById(R.id.wx_update_avatar);
        view.findViewById(R.id.wx_fx_pyq).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 与首页第三个tab一致，未设置时为1
        String rednum = FileInfo.getRedNumStr(MyApplication.getPreferences(getActivity()).getInt(WxSetFriendActivity.PREF_PYQ_REDNUM, 1));
        rednumTv.setText(rednum);
        // The badge is hidden whenever the formatted text is empty, whatever count produced it.
        rednumTv.setVisibility(TextUtils.isEmpty(rednum) ? View.GONE : View.VISIBLE);
        String avatar = MyApplication.getPreferences(getActivity()).getString(WxSetFriendActivity.PREF_PYQ_AVATAR, "");
        // An empty saved URI hides the avatar and skips loading an image into it.
        avatarImg.setVisibility(TextUtils.isEmpty(avatar) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(avatar)) {
            avatarImg.setImageURI(Uri.parse(avatar));
        }
        ((WxIndexActivity) getActivity()).onUpdateRednum();
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(getActivity(), WxSetFriendActivity.class));
    }
}
