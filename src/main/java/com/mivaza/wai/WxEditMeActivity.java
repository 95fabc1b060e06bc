/*
 * A profile editor for a User record. onPostCreate loads an existing user by the "id" extra or
 * creates a blank one, and the "isWX" and "isMe" extras choose the account label and whether the
 * VIP-level row shows. The nickname and account rows start WxEditActivity or AliEditActivity for a
 * result. onActivityResult writes the returned "val" back into the user and saves at once when the
 * user already has an id. A new user is stored only through the save button, which appears only
 * when creating.
 */
package com.mivaza.wai;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaza.wai.bean.User;
import com.mivaza.wai.dao.UserDB;
import com.mivaza.wai.view.AliEditActivity;
import com.mivaza.wai.view.WxChooseDialog;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class WxEditMeActivity extends SwipeBackActivity implements View.OnClickListener {

    // startActivityForResult(intent, requestCode);请求码
    private final int REQ_NICK = 10;
    /**
     * onActivityResult treats request codes below 20 as text-edit results, so these two stay under
     * 20.
     */
    private final int REQ_ACCOUNT = 11;
    private TextView saveBtn;
    private TextView weixin_number, mAli_vip_level_tv;
    private RelativeLayout avatarWrap, nickWrap, accountWrap, mAli_vip_level;
    private ImageView avatarImageView;
    private TextView nickTv, accountTv;
    private ImageInfo imageInfo;
    private User user;
    private UserDB userDB;
    //VIP 等级
    private final String VIP_LEVEL = "vip_level";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_page_me_edit);

        saveBtn = (TextView) findViewById(R.id.wx_header_save_btn);
        findViewById(R.id.wx_header_right).setVisibility(View.GONE);
        avatarWrap = (RelativeLayout) findViewById(R.id.wx_me_set_avatar);
        avatarWrap.setOnClickListener(this);
        nickWrap = (RelativeLayout) findViewById(R.id.wx_me_set_nick);
        accountWrap = (RelativeLayout) findViewById(R.id.wx_me_set_account);
        mAli_vip_level = (RelativeLayout) findViewById(R.id.ali_vip_icon_item);
        mAli_vip_level.setOnClickListener(this);
        // The tags carry each row's request code to onClick.
        nickWrap.setTag(REQ_NICK);
        accountWrap.setTag(REQ_ACCOUNT);
        nickWrap.setOnClickListener(this);
        accountWrap.setOnClickListener(this);
        avatarImageView = (ImageView) findViewById(R.id.wx_me_avatar_edit);
        nickTv = (TextView) findViewById(R.id.wx_me_nick_edit);
        accountTv = (TextView) findViewById(R.id.wx_me_account_edit);
        weixin_number = (TextView) findViewById(R.id.weixin_number);

        mAli_vip_level_tv = (TextView) findViewById(R.id.ali_vip_level_tv);
        imageInfo = new ImageInfo(this, avatarImageView);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        userDB = new UserDB(this);

        // The default 0 means create a new user.
        int id = getIntent().getIntExtra("id", 0);
        boolean iswx = getIntent().getBooleanExtra("isWX", true);
        boolean isme = getIntent().getBooleanExtra("isMe", false);
        // Only the label text changes here. The VIP row also needs "isMe".
        if (!iswx) {// 支付宝账号
            weixin_number.setText("支付宝账号");
            if (isme) {
                mAli_vip_level.setVisibility(View.VISIBLE);
                mAli_vip_level_tv.setText(MyApplication.getPreferences(this).getString(VIP_LEVEL, "大众会员"));
            }
        }

        // Overwritten below when the loaded user is the current one.
        titleTv.setText("编辑对方资料");
        if (id > 0) {// 编辑已存在对象
             // The where clause is built by concatenating the int id.
             user = userDB.getUserByWhere("id=" + id);
            if (id == userDB.getMe().id) {
                accountWrap.setVisibility(View.VISIBLE);
                titleTv.setText("我的资料");
            }
        } else {// 新建
            // The save button is shown and listened to only in the create case.
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(this);
             user = new User("", "");
        }
        // The nickname is rendered with emoji at scale 0.55f.
        nickTv.setText(FileInfo.getEmojiStr(this, user.uname, 0.55f));
        accountTv.setText(user.wxAccount);

        user.setImageSrc(avatarImageView);
    }

    @Override
    public void onClick(View view) {
        if (view == saveBtn) {// 资料编辑完成
            // A non-empty warning from the user blocks saving and is shown as a toast.
            String error = user.getWarning();
            if (!TextUtils.isEmpty(error)) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();// 错误提示
            } else {
                // The id returned by saveUser is stored on the user and sent back with the name.
                user.id = userDB.saveUser(user);
                Intent intent = new Intent();
                intent.putExtra("id", user.id);
                intent.putExtra("uname", user.uname);
                setResult(RESULT_OK, intent);
                finish();
            }

        } else if (view == nickWrap || view == accountWrap) {
            // The tag is the request code set in onCreate, either REQ_NICK or REQ_ACCOUNT.
            int req_code = (int) view.getTag();
            boolean iswx = getIntent().getBooleanExtra("isWX", true);
            if (iswx) {
                Intent intent = new Intent(this, WxEditActivity.class);
                RelativeLayout wrap = (RelativeLayout) view;
                // This depends on the row layout: child 0 is the label TextView and child 1 the
                // value TextView. The label becomes "edit_label", which drives the editor's input
                // rules.
                intent.putExtra("edit_label", ((TextView) wrap.getChildAt(0)).getText().toString());
                intent.putExtra("edit_val", ((TextView) wrap.getChildAt(1)).getText().toString());
                startActivityForResult(intent, req_code);
            } else {
                //支付宝改变界面
                Intent intent = new Intent(this, AliEditActivity.class);
                RelativeLayout wrap = (RelativeLayout) view;
                intent.putExtra("edit_label", ((TextView) wrap.getChildAt(0)).getText().toString());
                intent.putExtra("edit_val", ((TextView) wrap.getChildAt(1)).getText().toString());
                startActivityForResult(intent, req_code);
            }

        } else if (view == avatarWrap) {
            // ImageInfo owns the pick and crop flow. Its results arrive in onActivityResult.
            imageInfo.getPhoto();

        } else if (view == mAli_vip_level) {
            new WxChooseDialog(WxEditMeActivity.this,
                    new String[]{"大众会员", "黄金会员", "铂金会员", "钻石会员"},
                    new WxChooseDialog.OnCallback() {
                        @Override
                        public void onItemClick(int index, String item) {
                            // The index follows the order of the array above. The chosen level is
                            // shown and also saved under VIP_LEVEL.
                            switch (index) {
                                case 0:
                                    mAli_vip_level_tv.setText("大众会员");
                                    MyApplication.setPreferences(WxEditMeActivity.this, VIP_LEVEL, "大众会员");
                                    break;
                                case 1:
                                    mAli_vip_level_tv.setText("黄金会员");
                                    MyApplication.setPreferences(WxEditMeActivity.this, VIP_LEVEL, "黄金会员");
                                    break;
                                case 2:
                                    mAli_vip_level_tv.setText("铂金会员");
                                    MyApplication.setPreferences(WxEditMeActivity.this, VIP_LEVEL, "铂金会员");
                                    break;
                                case 3:
                                    mAli_vip_level_tv.setText("钻石会员");
                                    MyApplication.setPreferences(WxEditMeActivity.this, VIP_LEVEL, "钻石会员");
                                    break;
                            }
                        }
                    }
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Every OK result goes to ImageInfo first, whatever its request code.
            imageInfo.onImgResult(requestCode, data);
            if (requestCode == ImageInfo.REQ_IMG_CROP) {
                // After a crop, the avatar path comes from ImageInfo's current URI.
                user.picPath = imageInfo.getImgUri().toString();

            }
            if (requestCode < 20) { // 非图片
                // Text results read the editor's "val" extra.
                String val = data.getStringExtra("val");
                switch (requestCode) {
                    case REQ_NICK:
                        user.uname = val;
                        nickTv.setText(FileInfo.getEmojiStr(this, val, 0.55f));
                        break;
                    case REQ_ACCOUNT:
                        user.wxAccount = val;
                        accountTv.setText(val);
                        break;
                }
            }
            // 如果对象已经存在，更新到数据库
            if (user.id > 0) {
                userDB.saveUser(user);
            }

        }
    }
}
