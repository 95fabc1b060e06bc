/*
 * Binds a list of Chat records to message rows in a list inside a WxChatActivity. Each row's
 * layout is chosen by the chat's flag: text, voice, transfer, red packet, picture or notice. The
 * bubble goes right when the message is addressed to the other user. Tapping a row stores its Chat
 * in activity.editChat and opens a WxChooseDialog whose items edit, delete, open a detail screen
 * or show the shared time dialog, and that dialog writes the picked time back through
 * activity.saveChat. Picture bubbles are built on worker threads, cached by file path and posted
 * back to the UI thread. The context must be a WxChatActivity, and setupTimeDialog must run before
 * any tap.
 */
package com.mivaza.wai.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivaza.wai.FileInfo;
import com.mivaza.wai.MyApplication;
import com.mivaza.wai.R;
import com.mivaza.wai.WxChatActivity;
import com.mivaza.wai.WxEditActivity;
import com.mivaza.wai.WxEditMeActivity;
import com.mivaza.wai.WxTakeMoneyActivity;
import com.mivaza.wai.bean.Chat;
import com.mivaza.wai.bean.MyEvent;
import com.mivaza.wai.bean.User;
import com.mivaza.wai.view.WxChooseDialog;
import com.mivaza.wai.view.WxTimePicker;
import com.mivaza.wai.view.Wxhongbao;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One OnClickListener instance serves text bubbles, avatars, transfers, pictures and notices. Each
 * clickable view carries its row position as its tag, so onClick can find the Chat it belongs to.
 */
public class WxMsgAdapter extends BaseAdapter implements OnClickListener {

    private LayoutInflater inflater;
    /**
     * Held by reference and replaced by setData or setList; getCount and getView index into it
     * directly.
     */
    private List<Chat> data;
    /**
     * The same object as context, cast once; its editChat and newChat fields are the shared slots
     * that the dialogs and saveChat or deleteChat act on.
     */
    private WxChatActivity activity;
    /**
     * 聊天对象的信息
     */
    private User toUser;


    /**
     * Pixel margins read from dimens: msgMargin is used on both sides by default, and a big value
     * replaces it on the side away from the bubble.
     */
    private int msgMargin;
    private int msgMarginBig;
    private int transferMarginBig;

    private Context context;


    /**
     * 已合成的图片缓存，按图片路径索引
     */
    private Map<String, Bitmap> cacheBitmapMaps;

    public WxMsgAdapter(Context context, List<Chat> data, User me, User toUser) {
        this.context = context;
        // Throws ClassCastException if the adapter is created with any context other than a
        // WxChatActivity.
        this.activity = (WxChatActivity) context;
        inflater = LayoutInflater.from(context);
        // picker must exist before setupTimeDialog, which puts picker.getDateTimePicker() into the
        // dialog window.
        picker = new WxTimePicker(context);
        setupTimeDialog();
        // data is still null here, so setData skips notifyDataSetChanged during construction.
        setData(data, me, toUser);
        Resources r = context.getResources();
        msgMargin = r.getDimensionPixelSize(R.dimen.wx_talk_buble_margin);
        msgMarginBig = r.getDimensionPixelSize(R.dimen.wx_talk_buble_margin_big);
        transferMarginBig = r.getDimensionPixelSize(R.dimen.wx_talk_transfer_margin_big);
        // Concurrent because composeBubble writes from worker threads while setAsyncBackground
        // reads on the UI thread.
        cacheBitmapMaps = new ConcurrentHashMap<String, Bitmap>();
    }


    /**
     * 时间编辑器
     */
    WxTimePicker picker;
    /**
     * 时间编辑器对应的Dialog
     */
    private AlertDialog dialog;
    /**
     * Confirmation dialog shown over the picker when picker.isdateout() reports the chosen time as
     * out of range; outside taps do not close it.
     */
    private AlertDialog timeoutdialog;

    /**
     * 初始化时间编辑器
     */
    private void setupTimeDialog() {
        dialog = new AlertDialog.Builder(context).create();
        timeoutdialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        timeoutdialog.setCanceledOnTouchOutside(false);
        final View v = picker.getDateTimePicker();

        // The dialog is shown once so its window exists and can take the picker view as content,
        // then it is dismissed at the end; later dialog.show() calls bring the picker back.
        dialog.show();
        dialog.getWindow().setContentView(v);
        Button okButton = (Button) v.findViewById(R.id.dialog_ok);
        Button cancelButton = (Button) v.findViewById(R.id.dialog_cancel);
        // Shared by OK and cancel: both close the picker, and only OK goes on to save.
        View.OnClickListener dialogButtonClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (v.getId() == R.id.dialog_ok) {
                    // An out-of-range time needs a second confirmation: its cancel reopens the
                    // picker, and its confirm saves the time.
                    if (picker.isdateout()) {
                        timeoutdialog.show();
                        View view = picker.getTimeoutView();
                        timeoutdialog.getWindow().setContentView(view);
                        Button isok = (Button) view.findViewById(R.id.dialog_isok);
                        Button iscancel = (Button) view.findViewById(R.id.dialog_iscancel);
                        iscancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timeoutdialog.dismiss();
                                dialog.show();

                            }
                        });
                        /*监听点击确定*/
                        isok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timeoutdialog.dismiss();
                                dialog.dismiss();
                                // editChat was set by the row tap that opened the menu before
                                // dialog.show(), so the time lands on that message.
                                activity.editChat.supTime = picker.getPickDateTime();
                                activity.saveChat(activity.editChat);
                            }
                        });
                    } else {
                        activity.editChat.supTime = picker.getPickDateTime();
                        activity.saveChat(activity.editChat);
                    }
                }
            }
        };
        okButton.setOnClickListener(dialogButtonClick);
        cancelButton.setOnClickListener(dialogButtonClick);
        dialog.dismiss();
    }

    private User me;

    /**
     * 设置数据
     */
    public void setData(List<Chat> newData, User me, User toUser) {
        // False on the first call from the constructor, so no notify happens before the list is
        // attached.
        boolean needNotify = this.data != null;
        this.data = newData;

        this.me = me;
        this.toUser = toUser;
        if (needNotify) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * 从字符串中抽取至少7位的数字串，找不到时返回"0"
     */
    private static String findLongNumber(String content) {
        // Six digits followed by one or more digits, so the match needs at least seven digits:
        // "ab12345678" gives "12345678", while "123456" gives "0".
        String regEx = "\\d{6}\\d+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        if (m.find()) {
            return m.group();
        } else {
            return "0";
        }

    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setList(List<Chat> list) {
        // Unlike setData, this keeps me and toUser and always notifies.
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Chat m = data.get(position);

        Holder h;
        // Rows are recycled, so every view touched by one flag must be reset for the others; the
        // hiding block below does that for the shared parts.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wx_chat_msg_item, null);
            h = new Holder(convertView);
            convertView.setTag(h);
        } else
            h = (Holder) convertView.getTag();
        // The first row always gets a time header: an empty supTime is filled from getTime() on
        // the Chat object itself, so the change stays in the model.
        if (position == 0 && TextUtils.isEmpty(m.supTime)) {

            m.supTime = m.getTime();

        }

        if (!TextUtils.isEmpty(m.supTime)) {
            h.toptipText.setVisibility(View.VISIBLE);
            h.toptipText.setText(m.supTime);
        } else {
            h.toptipText.setVisibility(View.GONE);
        }
        boolean inRight = false;
        // A message addressed to the other user was sent by me and is drawn on the right with my
        // avatar.
        if (m.toUid == toUser.id) {
            inRight = true;
        }
        h.avatarLeft.setVisibility(inRight ? View.GONE : View.VISIBLE);
        h.avatarRight.setVisibility(inRight ? View.VISIBLE : View.GONE);

        h.msgWrap.setGravity(inRight ? Gravity.RIGHT : Gravity.LEFT);


        // Hide every optional part, then let the flag branch show only what it needs. Flags with
        // no branch show just the header and avatar.
        h.msgText.setVisibility(View.GONE);
        h.hongbao.setVisibility(View.GONE);
        h.transferWrap.setVisibility(View.GONE);
        h.voiceLeftTv.setVisibility(View.GONE);
        h.voiceRightTv.setVisibility(View.GONE);
        // Example for a right-side text row: left margin = msgMarginBig, right margin = msgMargin,
        // which keeps the bubble off the far edge.
        int msgMarginLeft = msgMargin, msgMarginRight = msgMargin;
        // Flag 0 is plain text and flag 3 is voice; both use the msgText bubble.
        if (m.flag == 0 || m.flag == 3) {
            if (inRight) {
                msgMarginLeft = msgMarginBig;
            } else {
                msgMarginRight = msgMarginBig;
            }
            if (m.flag == 3) {
                TextView voiceTimeTv = inRight ? h.voiceRightTv :
                        h.voiceLeftTv;
                voiceTimeTv.setVisibility(View.VISIBLE);
                // For voice, msgCon must be an integer string of seconds, or parseInt throws. For
                // example, "12" shows as 12".
                voiceTimeTv.setText(Integer.parseInt(m.msgCon) + "\"");
                // The static colour is stored without '#', so it is prefixed here for
                // Color.parseColor.
                voiceTimeTv.setTextColor(Color.parseColor("#" +
                        WxChatActivity.wxChatVoiceColor));
                String voiceText = inRight ? "[语音右]" : "[语音左]";
                // Widens the bubble with the length. There are 7 base spaces, then one per loop
                // step, but once i passes 10 the extra increment skips every other step. Trace:
                // vlen 20 appends at i 0–11, 13, 15, 17, 19 = 16, so 23 spaces. The cap of 50
                // gives 31 appended, so 38.
                StringBuffer padding = new StringBuffer("       ");

                int vlen = Integer.parseInt(m.msgCon);
                if (vlen > 50) {
                    vlen = 50;
                }
                for (int i = 0; i < vlen; i++) {
                    padding.append(" ");
                    if (i > 10) {
                        i = i + 1;
                    }
                }
                // The bracketed tag sits at the outer end and the spaces fall on the avatar side.
                if (inRight) {
                    voiceText = padding + voiceText;
                } else {
                    voiceText = voiceText + padding;
                }
                h.msgText.setText(FileInfo.getEmojiStr(context, voiceText, 0.48f));
            } else {
                // Text rows use INVISIBLE for the unused avatar so its space is still reserved;
                // voice rows keep the GONE set above.
                h.avatarLeft.setVisibility(inRight ? View.INVISIBLE : View.VISIBLE);
                h.avatarRight.setVisibility(inRight ? View.VISIBLE : View.INVISIBLE);
                h.sendpic.setVisibility(View.GONE);
                h.msgText.setSingleLine(false);
                h.msgText.setText(FileInfo.getEmojiStr(context, m.msgCon));
            }
            h.msgText.setVisibility(View.VISIBLE);
            h.sendpic.setVisibility(View.GONE);

            h.msgText.setBackgroundResource(inRight ? R.drawable.wx_talk_buble_right : R.drawable.wx_talk_buble_left);
            // Position tag read back in onClick to pick editChat.
            h.msgText.setTag(position);
            h.msgText.setOnClickListener(this);
        } else if (m.flag == 2) { // 微信转账消息
            if (inRight) {
                msgMarginLeft = transferMarginBig;
            } else {
                msgMarginRight = transferMarginBig;
            }
            // The zyydIcon is hidden only when MyApplication.zyydGrant equals 1.
            h.zyydIcon.setVisibility(MyApplication.zyydGrant == 1 ? View.GONE : View.VISIBLE);
            h.transferWrap.setVisibility(View.VISIBLE);
            h.sendpic.setVisibility(View.GONE);
            h.transferWrap.setBackgroundResource(inRight ? R.drawable.wxpay_buble_right : R.drawable.wxpay_buble_left);
            // The last character of msgCon is dropped before formatting. An empty msgCon makes
            // substring(0, -1) throw.
            h.transferNum.setText("￥" + FileInfo.getFixedTwo(m.msgCon.substring(0, m.msgCon.length() - 1)));
            h.transfertexttype.setText("微信转账");
            h.transferTitle.setText(FileInfo.getEmojiStr(activity, inRight ? "转账给" + toUser.uname : "给你转账", 0.7f));
            // State 2 switches to the second icon and replaces the title with the received text.
            h.wxpayIcon.setImageResource(m.state == 2 ? R.drawable.wx_transfer_icon2 : R.drawable.wx_transfer_icon1);
            if (m.state == 2) {
                h.transferTitle.setText("已收钱");
            }
            h.transferWrap.setTag(position);
            h.transferWrap.setOnClickListener(this);
        } else if (m.flag == 5) {//SendPic
            if (inRight) {
                msgMarginLeft = transferMarginBig;
            } else {
                msgMarginRight = transferMarginBig;
            }
            h.sendpic.setVisibility(View.VISIBLE);
            // The path is msgCon without its last character, as with transfers. The bubble
            // drawable follows the side.
            setAsyncBackground(h.sendpic, inRight ? R.drawable.wx_buble_right : R.drawable.wx_buble_left, m.msgCon
                    .substring(0, m.msgCon.length() - 1));
            h.sendpic.setTag(position);
            h.sendpic.setOnClickListener(this);


        } else if (m.flag == 1) {
            // Red packets (flag 1) reuse the transfer layout with their own texts and icon.
            if (inRight) msgMarginLeft = transferMarginBig;
            else msgMarginRight = transferMarginBig;
            h.zyydIcon.setVisibility(MyApplication.zyydGrant == 1 ? View.GONE : View.VISIBLE);
            h.transferWrap.setVisibility(View.VISIBLE);
            h.sendpic.setVisibility(View.GONE);
            h.transferWrap.setBackgroundResource(inRight ? R.drawable.wxpay_buble_right : R.drawable.wxpay_buble_left);
            h.transferNum.setText(inRight ? "查看红包" : "领取红包");
            h.transferTitle.setText(m.msgCon);
            h.transfertexttype.setText("微信红包");
            h.wxpayIcon.setImageResource(R.drawable.wx_hongbao_icon);
            // 5dp padding on each side of the icon; dip2px converts it to pixels for the current
            // density.
            h.wxpayIcon.setPadding(dip2px(context, 5), dip2px(context, 5), dip2px(context, 5), dip2px(context, 5));
            h.transferWrap.setTag(position);
            // Copied to a final local so the anonymous listener can read the side.
            final boolean finalInRight = inRight;
            // Uses its own listener rather than the adapter's because the menu has four items. The
            // position tag still selects editChat.
            h.transferWrap.setOnClickListener(new OnClickListener() {//红包点击设置
                @Override
                public void onClick(final View v) {
                    if (v.getTag() != null) {
                        final int relId = (Integer) v.getTag();
                        activity.editChat = data.get(relId);
                    }
                    new WxChooseDialog(context, new String[]{"领取红包", "查看详情", "删除", "编辑时间"},
                            new WxChooseDialog.OnCallback() {
                                @Override
                                public void onItemClick(int p, String txt) {
                                    if (p == 0) {
                                        // Claiming appends a new notice Chat: flag 4 when the
                                        // packet was mine, flag 6 when it was theirs. Those flags
                                        // render as the notice rows below, and setData on the
                                        // activity refreshes the list.
                                        activity.newChat = new Chat();
                                        activity.newChat.msgCon = "红包";
                                        if (finalInRight) {// 红包是我发的
                                            activity.newChat.flag = 4;// 对方领取了我的红包
                                        } else {
                                            activity.newChat.flag = 6;// 我领取了对方的红包
                                        }
                                        activity.saveChat(activity.newChat);
                                        activity.setData();
                                    } else if (p == 1) {
                                        // m is the Chat captured when this row was bound, so its
                                        // msgCon becomes the title shown on the detail screen.
                                        Intent intent = new Intent(activity, Wxhongbao.class);
                                        intent.putExtra("from_me", finalInRight);
                                        intent.putExtra("to_user", WxMsgAdapter.this.toUser.uname);
                                        intent.putExtra("user_picpath", WxMsgAdapter.this.toUser.picPath);
                                        intent.putExtra("me_picpath", me.picPath);
                                        intent.putExtra("me_uname", me.uname);
                                        intent.putExtra("hongbao_title", m.msgCon);
                                        context.startActivity(intent);
                                    } else if (p == 2) {
                                        ((WxChatActivity) context).deleteChat();
                                    } else if (p == 3) {
                                        // Opens the time picker set up in setupTimeDialog for
                                        // editChat.
                                        dialog.show();
                                    }
                                }
                            });
                }
            });
        } else if (m.flag == 4) {
            // Notice rows hide both avatars and keep the default margins.
            h.hongbao.setVisibility(View.VISIBLE);
            h.avatarLeft.setVisibility(View.GONE);
            h.avatarRight.setVisibility(View.GONE);
            h.sendpic.setVisibility(View.GONE);
            h.hongbaotext.setText(FileInfo.getEmojiStr(activity, toUser.uname + "领取了你的", 0.6f));
            // Appends the coloured word as HTML-styled text after the emoji-processed name.
            h.hongbaotext.append(Html.fromHtml("<font color='#FF900B'>红包</font>"));
            h.hongbao.setTag(position);
            h.hongbao.setOnClickListener(this);

        } else if (m.flag == 6) {//6 我领取别人的红包
            h.hongbao.setVisibility(View.VISIBLE);
            h.avatarLeft.setVisibility(View.GONE);
            h.avatarRight.setVisibility(View.GONE);
            h.sendpic.setVisibility(View.GONE);
            h.hongbaotext.setText(FileInfo.getEmojiStr(activity, "你领取了" + toUser.uname + "的", 0.6f));
            h.hongbaotext.append(Html.fromHtml("<font color='#FF900B'>红包</font>"));
            h.hongbao.setTag(position);
            h.hongbao.setOnClickListener(this);
        } else if (m.flag == 11) {
            h.hongbao.setVisibility(View.VISIBLE);
            h.avatarLeft.setVisibility(View.GONE);
            h.avatarRight.setVisibility(View.GONE);
            h.sendpic.setVisibility(View.GONE);
            h.hongbaotext.setText("nigehsalao");
            h.hongbao.setTag(position);
            h.hongbao.setOnClickListener(this);
        }
        // The cast needs msgWrap's parent to be a LinearLayout, since these are
        // LinearLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) h.msgWrap
                .getLayoutParams();
        lp.setMargins(msgMarginLeft, 0, msgMarginRight, 0);
        h.msgWrap.setLayoutParams(lp);
        if (inRight) {
            h.avatarRight.setOnClickListener(this);
            if (!TextUtils.isEmpty(me.picPath)) {
                // Glide loads the avatar at 80x80 into a SimpleTarget, and the callbacks set it on
                // this holder's view. A failed load shows the default avatar, and an empty path
                // skips loading.
                Glide.with(context).load(me.picPath).asBitmap().override(80, 80).into
                        (new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super
                                    Bitmap> glideAnimation) {
                                h.avatarRight.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                h.avatarRight.setImageResource(R.drawable.avatar_default_68h);
                            }
                        });
            }
        } else {
            h.avatarLeft.setOnClickListener(this);
            if (!TextUtils.isEmpty(toUser.picPath)) {
                Glide.with(context).load(toUser.picPath).asBitmap().override(80, 80).into
                        (new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super
                                    Bitmap> glideAnimation) {
                                h.avatarLeft.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                h.avatarLeft.setImageResource(R.drawable.avatar_default_68h);
                            }
                        });
            }
        }
        // Records the sender's id under a keyed tag, separate from the holder stored in the
        // default tag.
        convertView.setTag(R.id.edit_uid, inRight ? me.id : toUser.id);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Avatars carry no position tag, so clicking one leaves editChat
        // unchanged.
        int id = v.getId();
        if (v.getTag() != null) {
            final int relId = (Integer) v.getTag();
            // The tag is the row position set in getView, so editChat becomes the Chat behind the
            // tapped view.
            activity.editChat = data.get(relId);
        }
        Intent intent;
        if (id == R.id.wx_msg_txt) {
            new WxChooseDialog(context, new String[]{"修改", "删除",
                    "编辑时间"},
                    new WxChooseDialog.OnCallback() {
                        @Override
                        public void onItemClick(int p, String txt) {
                            if (p == 0) {
                                // 调出修改的窗口，用Intent把当前消息数据传过去
                                Intent intent = new Intent(context, WxEditActivity.class);
                                // The current text is sent for editing; the activity handles the
                                // result.
                                intent.putExtra("edit_val", activity.editChat.msgCon);
                                // Any flag other than 0 is labelled as voice seconds. The result
                                // comes back under REQ_EDIT_MSG.
                                intent.putExtra("edit_label", activity.editChat.flag == 0 ? "聊天记录" : "语音秒数");
                                ((Activity) context).startActivityForResult(intent, WxChatActivity.REQ_EDIT_MSG);
                            } else if (p == 1) {
                                ((WxChatActivity) context).deleteChat();
                            } else if (p == 2) {
                                // Opens the time picker for the tapped message.
                                dialog.show();
                            }
                        }
                    });
        } else if (id == R.id.wx_msg_left_avatar || id == R.id
                .wx_msg_right_avatar) {
            // 跳转到编辑我的页面
            boolean isMe = (id == R.id.wx_msg_right_avatar);
            intent = new Intent(context, WxEditMeActivity.class);
            // The right avatar is always mine, so its id is sent; the left avatar sends the other
            // user's id.
            intent.putExtra("id", isMe ? me.id : toUser.id);

            context.startActivity(intent);
        } else if (id == R.id.wx_buble_transfer) {
            new WxChooseDialog(context, new String[]{"确认收款", "删除",
                    "编辑时间"},
                    new WxChooseDialog.OnCallback() {
                        @Override
                        public void onItemClick(int p, String txt) {
                            if (p == 0) {
                                // 调微信转账的详情的页面，确认收款
                                final boolean fromMe = activity.editChat
                                        .fromUid ==
                                        me.id;
                                if (activity.editChat
                                        .state == 1 && fromMe) {
                                    EventBus.getDefault().post(new
                                            MyEvent(MyEvent.FLAG_CONFIRM_MONEY));
                                }
                                Intent intent = new Intent(context, WxTakeMoneyActivity
                                        .class);
                                intent.putExtra("from_me", fromMe);
                                intent.putExtra("to_user", toUser
                                        .uname);
                                // Drops the trailing character from msgCon, as getView does for
                                // the amount.
                                intent.putExtra("money", activity.editChat.msgCon
                                        .substring(0, activity.editChat.msgCon.length() - 1));
                                intent.putExtra("state", activity.editChat.state);
                                context
                                        .startActivity(intent);


                            } else if (p == 1) {
                                ((WxChatActivity) context).deleteChat();
                            } else if (p == 2) {
                                dialog.show();
                            }
                        }
                    });
        } else if (id == R.id.sendImage || id == R.id.hongbao_lingqu) {
            // Pictures and notices offer only delete and time, so any item other than 0 opens the
            // time picker.
            new WxChooseDialog(context, new String[]{"删除",
                    "编辑时间"},
                    new WxChooseDialog.OnCallback() {
                        @Override
                        public void onItemClick(int p, String txt) {
                            if (p == 0) {
                                ((WxChatActivity) context).deleteChat();
                            } else {
                                dialog.show();
                            }
                        }
                    });
        }

    }

    public void setAsyncBackground(final ImageView ivback, final int ninePatchId, final String path) {
        // A cache hit is applied at once. A miss clears the view until the worker thread posts the
        // composed bitmap, which is shown only if the view still waits for this path.
        ivback.setTag(R.id.view_tag, path);
        // Entries are only ever added, so after containsKey the get returns a bitmap.
        if (cacheBitmapMaps.containsKey(path)) {
            Bitmap bm = cacheBitmapMaps.get(path);
            ivback.setImageBitmap(bm);
        } else {
            ivback.setImageDrawable(null);
            //启动异步线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    composeBubble(ivback, ninePatchId, path);
                }
            }
            ).start();
        }
    }

    public void composeBubble(final ImageView ivback, int ninePatchId, final String path) {
        // Runs on a worker thread. The bubble resource is decoded as a bitmap whose nine-patch
        // chunk lets it stretch to any rectangle.
        final Bitmap bubbleBitmap = BitmapFactory.decodeResource(context
                .getResources(), ninePatchId);// 获得气泡背景
        final Bitmap photoBitmap = getImage(path);// 获得本地图片
        final NinePatch ninePatch = new NinePatch(bubbleBitmap, bubbleBitmap
                .getNinePatchChunk(), null);
        // The canvas matches the photo's size, so the bubble is stretched to the photo rather than
        // the photo fitted to the bubble.
        int width = photoBitmap.getWidth();
        int height = photoBitmap.getHeight();
        final Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 获得一个空的画布
        final Canvas canvas = new Canvas(newBitmap);
        final Paint paint = new Paint();
        RectF rect = new RectF(0, 0, photoBitmap.getWidth(), photoBitmap
                .getHeight());// 按像素画一个矩形
        // SRC_IN applies only to the photo draw. The bubble is drawn first with no paint, then the
        // photo keeps pixels only where the bubble is opaque, which clips the picture to the
        // bubble shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 取源图
        ninePatch.draw(canvas, rect);// 画背景
        canvas.drawBitmap(photoBitmap, 0.0f, 0.0f, paint);// 画图片
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // Cached before posting, so later binds of the same path skip composing.
        cacheBitmapMaps.put(path, newBitmap);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A recycled view may now be waiting for another path; the tag check stops a late
                // result from overwriting it.
                if (path.equals(ivback.getTag(R.id.view_tag))) ivback.setImageBitmap(newBitmap);
            }
        });


    }

    /**
     * Rounds to the nearest pixel. Example: density 1.5 and 5dp give 7.5 + 0.5 = 8; density 3
     * gives 15.5, truncated to 15.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据路径获得图片并缩放、压缩，失败时返回异常图片
     */
    private Bitmap getImage(String srcPath) {
        Bitmap resultBitmap = null;
        Bitmap newicon = null;
        Bitmap bitmap1 = null;
        // An empty path, a missing file or a failed decode all yield the send_pic_err_bg image, so
        // composeBubble always gets a bitmap.
        if (TextUtils.isEmpty(srcPath)) {
            resultBitmap = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.send_pic_err_bg);
            return resultBitmap;
        } else {
            File file = new File(srcPath);
            if (file.exists() && file.isFile()) {//如果文件存在
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = true;//只读边,不读内容
                BitmapFactory.decodeFile(srcPath, newOpts);
                int picwidth = newOpts.outWidth;
                int picheight = newOpts.outHeight;
                // Sample size is the longer side divided by 400. Example: 1600x1200 gives 4, so
                // 400x300. Sides under 400 give 0, which the decoder treats as 1. The decoder
                // rounds other values down to a power of two, so 1300/400 = 3 acts as 2.
                int maxsize = 400;
                // 缩放比,用高或者宽其中较大的一个数据进行计算
                int be = 0;
                if (picwidth > picheight) {
                    be = picwidth / maxsize;
                } else {
                    be = picheight / maxsize;
                }
                newOpts.inSampleSize = be;// 设置采样率
                newOpts.inJustDecodeBounds = false;
                try {
                    // OutOfMemoryError is caught so a huge file falls through to the error image
                    // instead of ending the worker thread.
                    bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
                } catch (OutOfMemoryError e) {
                    // 内存不足时按解码失败处理
                }
                //若等于null，返回异常图片
                if (bitmap1 == null) {
                    resultBitmap = BitmapFactory
                            .decodeResource(context.getResources(),
                                    R.drawable.send_pic_err_bg);
                    return resultBitmap;
                }
                int width = bitmap1.getWidth();
                int height = bitmap1.getHeight();
                // 定义缩放图片参数
                Matrix matrix = new Matrix();
                // 获得手机分辨率参数
                DisplayMetrics metric = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
                float dpi = metric.densityDpi;
                // Target length for the longer side: densityDpi × 100 / 128, e.g. 480 dpi gives
                // 375 px.
                float k = dpi * 100 / 128;
                // At most one of these four cases applies, and each scales the longer side to
                // exactly k. Example with k 375: 400x300 scales by 375/400 to 375x281, and 200x150
                // is enlarged by 1.875. A longer side equal to k is left as is.
                if (width > height && width > k) {
                    float ratio = width / k;
                    matrix.postScale(1 / ratio, 1 / ratio);
                }
                if (width <= height && height > k) {
                    float ratio = height / k;
                    matrix.postScale(1 / ratio, 1 / ratio);
                }

                if (width > height && width < k) {
                    float ratio = width / k;
                    matrix.postScale(1 / ratio, 1 / ratio);
                }
                if (width <= height && height < k) {
                    float ratio = height / k;
                    matrix.postScale(1 / ratio, 1 / ratio);
                }
                // filter=true smooths the resample.
                newicon = Bitmap.createBitmap(bitmap1, 0, 0, width, height, matrix, true);
                // The rescaled image goes through JPEG recompression, so the result has no alpha
                // and may show JPEG artefacts.
                resultBitmap = compressImage(newicon);
                return resultBitmap;
            } else {
                resultBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.send_pic_err_bg);
                return resultBitmap;
            }
        }
    }

    /**
     * 存放消息条目相关控件的holder
     *
     */
    class Holder {
        TextView transfertexttype;
        //是否显示时间

        TextView toptipText;
        //微信转账、红包的控件
        LinearLayout transferWrap;
        //气泡的wrapper，主要用于个设置方向
        LinearLayout msgWrap;
        //发送的图片、左右两侧的头像
        ImageView sendpic, avatarLeft, avatarRight;
        TextView transferNum, transferTitle;
        //消息
        TextView msgText;
        //微信支付标志
        ImageView wxpayIcon;
        //语音的时间
        TextView voiceLeftTv, voiceRightTv;
        RelativeLayout hongbao;
        TextView hongbaotext;
        ImageView zyydIcon;

        /**
         * Looks up every child view once per inflated row. Each id must exist in wx_chat_msg_item,
         * or the field is null and getView fails on it.
         */
        Holder(View v) {

            this.transfertexttype = (TextView) v.findViewById(R.id.texttype);
            this.toptipText = (TextView) v.findViewById(R.id.wx_msg_top_tip);
            this.transferWrap = (LinearLayout) v.findViewById(R.id.wx_buble_transfer);
            this.msgWrap = (LinearLayout) v.findViewById(R.id.wx_msg_wrap);
            this.sendpic = (ImageView) v.findViewById(R.id.sendImage);
            this.avatarLeft = (ImageView) v.findViewById(R.id.wx_msg_left_avatar);
            this.avatarRight = (ImageView) v.findViewById(R.id.wx_msg_right_avatar);
            this.transferNum = (TextView) v.findViewById(R.id.wx_transfer_num);
            this.transferTitle = (TextView) v.findViewById(R.id.wx_transfer_title);
            this.msgText = (TextView) v.findViewById(R.id.wx_msg_txt);
            this.wxpayIcon = (ImageView) v.findViewById(R.id.wxpay_icon);
            this.voiceLeftTv = (TextView) v.findViewById(R.id.voice_time_of_left);
            this.voiceRightTv = (TextView) v.findViewById(R.id.voice_time_of_right);
            this.hongbao = (RelativeLayout) v.findViewById(R.id.hongbao_lingqu);
            this.hongbaotext = (TextView) v.findViewById(R.id.hongbao_text);
            this.zyydIcon = (ImageView) v.findViewById(R.id.wx_msg_zyyd_sy);
        }
    }

    /**
     * @param image :图片压缩到10K以下
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Quality starts at 100 and drops by 10 while the size divided by 1024 exceeds 10. The
        // loop stops below 11264 bytes: 11263 bytes gives 10 and stops.
        int options = 100;
        while (baos.toByteArray().length / 1024 > 10) { // 循环判断如果压缩后图片是否大于10kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The bytes are decoded again, so the returned bitmap is the compressed JPEG.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * 显示图片
     */
    private void showdialog(Bitmap bmp) {
        // Shows the bitmap in a cancellable dialog; tapping its layout also closes it.
        final Dialog imageDialog = new Dialog(context);
        imageDialog.setCancelable(true);
        imageDialog.setContentView(R.layout.imagedialogshow);
        LinearLayout layout = (LinearLayout) imageDialog
                .findViewById(R.id.image_dialog_show);
        ImageView iv = (ImageView) imageDialog.findViewById(R.id.image_show);
        iv.setImageBitmap(bmp);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
        imageDialog.show();
    }

}
