/*
 * Me tab. On every resume it reads the current user from the host WxIndexActivity and shows the
 * avatar, name and WeChat account, so edits made in the profile editor appear on return. The edit
 * row opens WxEditMeActivity for that user, and the other listened view opens the wallet screen.
 */
package com.mivaza.wai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.wai.FileInfo;
import com.mivaza.wai.R;
import com.mivaza.wai.WxEditMeActivity;
import com.mivaza.wai.WxIndexActivity;
import com.mivaza.wai.WxRestMoneyActivity;
import com.mivaza.wai.bean.User;

/**
 * 我：头像、昵称和微信号，进入个人资料和钱包
 */
public class WxMeFragment extends Fragment implements View.OnClickListener {
    private View view;
    /**
     * Set in onResume and read by onClick for the user id, so taps rely on a resume having
     * happened.
     */
    private User me;

    public static WxMeFragment getInstance() {
        return new WxMeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_wx_me, container, false);
        view.findViewById(R.id.wx_me_edit).setOnClickListener(this);
        view.findViewById(R.id.wx_me_wallet).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be WxIndexActivity, or this cast throws ClassCastException.
        me = ((WxIndexActivity) getActivity()).getMe();
        me.setImageSrc((ImageView) view.findViewById(R.id.wx_me_avatar));
        ((TextView) view.findViewById(R.id.wx_nick)).setText(FileInfo.getEmojiStr(getActivity(), me.uname, 0.7f));
        ((TextView) view.findViewById(R.id.weixin_number)).setText("微信号：" + me.wxAccount);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wx_me_edit) {
            Intent intent = new Intent(getActivity(), WxEditMeActivity.class);
            intent.putExtra("id", me.id);
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), WxRestMoneyActivity.class));
        }
    }
}
