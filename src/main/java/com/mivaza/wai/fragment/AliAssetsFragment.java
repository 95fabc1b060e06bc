/*
 * Alipay-style "me" page. On each resume it refreshes the avatar, name and account from the host
 * AliIndexActivity's current user. It fills every balance, count and caption from shared
 * preferences, falling back to a fixed default when a key is unset, so values saved in an editor
 * screen show on return. Taps open the profile editor, the assets editor or the captions editor.
 */
package com.mivaza.wai.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.wai.AliEditAssetsActivity;
import com.mivaza.wai.AliIndexActivity;
import com.mivaza.wai.AliSetWordsActivity;
import com.mivaza.wai.FileInfo;
import com.mivaza.wai.MyApplication;
import com.mivaza.wai.R;
import com.mivaza.wai.WxEditMeActivity;
import com.mivaza.wai.bean.User;

/**
 * 支付宝“我的”：个人信息和财富各栏，数值取自AliEditAssetsActivity和AliSetWordsActivity保存的偏好
 */
public class AliAssetsFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated in onCreateView; setText and onResume look views up in it, so they need
     * onCreateView to have run first.
     */
    private View view;
    /**
     * Refreshed in every onResume; onClick reads its id, so taps rely on a resume having happened.
     */
    private User me;

    public static AliAssetsFragment getInstance() {
        return new AliAssetsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_ali_assets, container, false);
        view.findViewById(R.id.ali_asset_user_msg).setOnClickListener(this);
        view.findViewById(R.id.ali_asset_setmoney).setOnClickListener(this);
        view.findViewById(R.id.ali_word_wrap).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be AliIndexActivity, or this cast throws ClassCastException.
        me = ((AliIndexActivity) getActivity()).getMe();
        SharedPreferences pref = MyApplication.getPreferences(getActivity());
        me.setImageSrc((ImageView) view.findViewById(R.id.ali_asset_img));
        setText(R.id.ali_asset_username, FileInfo.getEmojiStr(getActivity(), me.uname, 0.7f));
        setText(R.id.ali_asset_user_id, me.wxAccount);
        // Each key must match the one written by the editors; a different spelling silently shows
        // the default.
        setText(R.id.ali_asset_vip_level_tv, pref.getString("vip_level", "大众会员"));
        setText(R.id.ali_asset_money, pref.getString("ali_余额宝余额", "1200.00"));
        setText(R.id.ali_asset_restmoney, pref.getString("ali_支付宝余额", "100.00"));
        setText(R.id.ali_asset_zhaocaibao, pref.getString("ali_招财宝余额", "0.00"));
        // The card count is stored as a string and suffixed with 张, so the default shows 1张.
        setText(R.id.ali_asset_cardnum, pref.getString("ali_银行卡数", "1") + "张");
        setText(R.id.ali_asset_zhima, pref.getString("ali_芝麻信用分数", "720"));
        setText(R.id.ali_asset_huabei, pref.getString("ali_蚂蚁花呗", "0.00"));
        setText(R.id.ali_asset_baozhang, pref.getString("ali_我的保障文案", "有保障更安心"));
        setText(R.id.ali_asset_fund_item1, pref.getString("ali_基金文案一", "买入费率1折起"));
        setText(R.id.ali_asset_fund_item2, pref.getString("ali_基金文案二", "1600余只基金可选"));
        setText(R.id.ali_word1, pref.getString("ali_余额宝文案", "七日年化3.28%"));
        setText(R.id.ali_word2, pref.getString("ali_招财宝文案", "最高收益5.93%"));
        setText(R.id.ali_word3, pref.getString("ali_娱乐宝文案", "落跑吧爱情6.00%"));
        // An unset flag counts as safe; one boolean picks both the icon and the text so they
        // always agree.
        boolean safe = pref.getBoolean("ali_issafed", true);
        ((ImageView) view.findViewById(R.id.ali_asser_issafepic)).setImageResource(safe ? R.drawable.ali_asset_issafe : R.drawable.ali_asset_notsafe);
        setText(R.id.ali_asser_issafetext, safe ? "账户安全" : "账户存在风险");
    }

    private void setText(int id, CharSequence text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Any click outside the two ids below goes to the captions editor, which covers
        // ali_word_wrap.
        if (v.getId() == R.id.ali_asset_user_msg) {
            intent = new Intent(getActivity(), WxEditMeActivity.class);
            intent.putExtra("id", me.id);
            intent.putExtra("isWX", false);
            intent.putExtra("isMe", true);
        } else if (v.getId() == R.id.ali_asset_setmoney) {
            intent = new Intent(getActivity(), AliEditAssetsActivity.class);
        } else {
            intent = new Intent(getActivity(), AliSetWordsActivity.class);
        }
        startActivity(intent);
    }
}
