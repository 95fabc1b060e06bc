/*
 * Builds the rows of a chat list backed by a List<Chat>. For each row it uses chat.flag to choose
 * a text, voice or transfer bubble, and compares chat.toUid with toUser.id to put the row on the
 * left or right. The context must be an AliChatActivity: the constructor casts it, and each bubble
 * click writes the chosen Chat into activity.editChat before any menu action reads it. Bubble and
 * avatar clicks all go to one onClick, which uses the view id to pick the action and the position
 * tag set in getView to pick the chat. One time-picker dialog, built in the constructor, is reused
 * to set supTime on editChat and save it through the activity.
 */
package com.mivaza.wai.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivaza.wai.AliChatActivity;
import com.mivaza.wai.FileInfo;
import com.mivaza.wai.MyApplication;
import com.mivaza.wai.R;
import com.mivaza.wai.WxEditActivity;
import com.mivaza.wai.WxEditMeActivity;
import com.mivaza.wai.bean.Chat;
import com.mivaza.wai.bean.User;
import com.mivaza.wai.view.AliDetialsEdit;
import com.mivaza.wai.view.WxChooseDialog;
import com.mivaza.wai.view.WxTimePicker;

import java.util.List;

public class AliMsgAdapter extends BaseAdapter implements View.OnClickListener{


    /**
     * Caches the child views of one inflated row so that recycled rows skip findViewById; each row
     * stores its Holder as its plain tag.
     */
    class Holder {
        TextView toptipText;
        LinearLayout transferWrap,msgWrap;
        ImageView avatarLeft,avatarRight,wxpayIcon,zyydIcon;
        TextView transferNum,transferTitle,msgText,voiceLeftTv,voiceRightTv;

        Holder(View view) {
            toptipText = (TextView) view.findViewById(R.id.ali_msg_top_tip);
            transferWrap = (LinearLayout) view.findViewById(R.id.ali_buble_transfer);
            msgWrap = (LinearLayout) view.findViewById(R.id.ali_msg_wrap);
            avatarLeft = (ImageView) view.findViewById(R.id.ali_msg_left_avatar);
            avatarRight = (ImageView) view.findViewById(R.id.ali_msg_right_avatar);
            transferNum = (TextView) view.findViewById(R.id.ali_transfer_num);
            transferTitle = (TextView) view.findViewById(R.id.ali_transfer_title);
            msgText = (TextView) view.findViewById(R.id.ali_msg_txt);
            wxpayIcon = (ImageView) view.findViewById(R.id.wxpay_icon);
            voiceLeftTv = (TextView) view.findViewById(R.id.voice_time_of_left);
            voiceRightTv = (TextView) view.findViewById(R.id.voice_time_of_right);
            zyydIcon = (ImageView) view.findViewById(R.id.ali_msg_zyyd_sy);
        }
    }

    private LayoutInflater inflater;
    private Context context;
    private List<Chat> data;
    private User me, toUser;
    /**
     * Pixel sizes read once from dimension resources. msgMargin is the normal side gap; the Big
     * values widen the side away from the sender, which pushes the bubble toward its own edge.
     */
    private int msgMargin, msgMarginBig, transferMarginBig;
    private AliChatActivity activity;

    /**
     * Throws ClassCastException unless ctx is an AliChatActivity. setData runs while data is still
     * null, so no change notification fires during construction.
     */
    public AliMsgAdapter(Context ctx, List<Chat> list, User us, User toUs) {
        context = ctx;
        activity = (AliChatActivity) ctx;
        inflater = LayoutInflater.from(context);
        picker = new WxTimePicker(ctx);
        setupTimeDialog();
        setData(list, us, toUs);

        // set msg margin for gravity
        Resources res = ctx.getResources();
        msgMargin = res.getDimensionPixelSize(R.dimen.wx_talk_buble_margin);
        msgMarginBig = res.getDimensionPixelSize(R.dimen.wx_talk_buble_margin_big);
        transferMarginBig = res.getDimensionPixelSize(R.dimen.wx_talk_transfer_margin_big);
    }
    WxTimePicker picker;
    private AlertDialog dialog;
    /**
     * The dialog is shown once so that its window exists for setContentView, then dismissed at the
     * end. Later menu choices call dialog.show() again to reuse it. Both buttons close it, but
     * only OK copies the picked time into activity.editChat and saves it, so editChat must already
     * have been set by onClick.
     */
    private void setupTimeDialog() {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        View view = picker.getDateTimePicker();
        dialog.show();
        dialog.getWindow().setContentView(view);
        Button ok = (Button) view.findViewById(R.id.dialog_ok),
                cancel = (Button) view.findViewById(R.id.dialog_cancel);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.dialog_ok) {
                    activity.editChat.supTime = picker.getPickDateTime();
                    activity.saveChat(activity.editChat);
                }
            }
        };
        ok.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        dialog.dismiss();
    }

    /**
     * hasData is false only on the first call, from the constructor. Later calls replace the chats
     * and both users, then refresh the list.
     */
    public void setData(List<Chat> chats, User us, User toUs) {
        boolean hasData = data != null;  // set true when adapter had existed
        data = chats;
        me = us;
        toUser = toUs;
        if (hasData) notifyDataSetChanged();
    }

    /**
     * Swaps only the chat list and keeps the current users; unlike setData it always notifies.
     */
    public void setList(List<Chat> chats) {
        data = chats;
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

    /**
     * Binds one row. The bubble type comes from chat.flag and the side from the sender, and every
     * visibility, margin and listener is set on each bind because convertView may come from a row
     * of another kind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        final Chat chat = data.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ali_chat_msg_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The first row falls back to the chat's own time when supTime is empty, and writes that
        // value into the Chat itself so it stays. Other rows show the tip only when supTime is
        // set.
        if (position == 0 && TextUtils.isEmpty(chat.supTime)){
            chat.supTime = chat.getTime();
        }
        if (!TextUtils.isEmpty(chat.supTime)) {
            holder.toptipText.setVisibility(View.VISIBLE);
            holder.toptipText.setText(chat.supTime);
        }
        else {
            holder.toptipText.setVisibility(View.GONE);
        }

        // A chat addressed to toUser was sent by me, so it is drawn on the right. The unused
        // avatar is INVISIBLE rather than GONE, so it still holds its space.
        boolean isMe = chat.toUid == toUser.id;

        // avatar
        holder.avatarLeft.setVisibility(isMe ? View.INVISIBLE : View.VISIBLE);
        holder.avatarRight.setVisibility(isMe ? View.VISIBLE : View.INVISIBLE);
        holder.msgWrap.setGravity(isMe ? Gravity.RIGHT : Gravity.LEFT);

        // msg gravity
        holder.msgText.setVisibility(View.GONE);
        // Every bubble view is hidden first, and only the branch for this flag turns its own views
        // back on. A flag other than 0, 2 or 3 leaves the row with no bubble.
        holder.transferWrap.setVisibility(View.GONE);
        holder.voiceLeftTv.setVisibility(View.GONE);
        holder.voiceRightTv.setVisibility(View.GONE);
        int marginLeft = msgMargin, marginRight = msgMargin;
        // Flag 0 (text) and flag 3 (voice) both use the text bubble with the big gap on the far
        // side.
        if (chat.flag == 0 || chat.flag == 3) {
            // chat msg bubble : set margin for gravity
            if (isMe) marginLeft = msgMarginBig;
            else marginRight = msgMarginBig;


            if (chat.flag == 3) {
                // voice msg
                TextView vtv = isMe ? holder.voiceRightTv : holder.voiceLeftTv;
                vtv.setVisibility(View.VISIBLE);
                vtv.setText(chat.msgCon + "\"");
                vtv.setTextColor(Color.parseColor("#" + AliChatActivity.wxChatVoiceColor));

                String thisTxt;
                if (isMe) thisTxt = "[语音右]";
                else thisTxt = "[语音左]";
                StringBuffer tmpStr = new StringBuffer("       ");
                // msgCon must hold a whole number of seconds here, or Integer.parseInt throws
                // NumberFormatException. The padding starts at seven spaces and grows with the
                // length, with the loop bound capped at 50.
                int vlen = Integer.parseInt(chat.msgCon);
                if (vlen > 50) vlen = 50;
                for (int i = 0; i < vlen; i++) {
                    tmpStr.append(" ");
                    // From i = 13 on, the counter skips a step, so long clips grow the bubble half
                    // as fast. For example, vlen 20 appends at i = 0..12 and then 13, 15, 17, 19,
                    // which gives 17 spaces.
                    if (i > 12) i++;
                }
                // The bracketed marker goes at the outer end of the text: after the padding on the
                // right side and before it on the left. The result is passed through getEmojiStr
                // with a 0.48 scale.
                if (isMe) thisTxt = tmpStr + thisTxt;
                else thisTxt = thisTxt + tmpStr;
                holder.msgText.setText(FileInfo.getEmojiStr(context, thisTxt, 0.48f));
            } else holder.msgText.setText(FileInfo.getEmojiStr(context, chat.msgCon));
            holder.msgText.setVisibility(View.VISIBLE);
            holder.msgText.setBackgroundResource(isMe ? R.drawable.wx_talk_buble_right : R.drawable.wx_talk_buble_left);

            // The position tag lets onClick look up this bubble's Chat; the adapter itself is the
            // listener.
            holder.msgText.setTag(position);
            holder.msgText.setOnClickListener(this);
        } else if (chat.flag == 2) {
            // transfer bubble
            if (isMe) marginLeft = transferMarginBig;
            else marginRight = transferMarginBig;

            // show zyydIcon?
            holder.zyydIcon.setVisibility(MyApplication.zyydGrant==1 ? View.GONE : View.VISIBLE);

            // A transfer bubble (flag 2) shows the amount formatted by FileInfo.getFixedTwo, with
            // the yuan suffix. Its title depends on which side sent it.
            holder.transferWrap.setVisibility(View.VISIBLE);
            holder.transferWrap.setBackgroundResource(isMe ?
                    R.drawable.alipay_buble_right : R.drawable.alipay_buble_left);
            holder.transferNum.setText(FileInfo.getFixedTwo(chat.msgCon) + "元");
            holder.transferTitle.setText(isMe ? "对方已收到转账" : "已收到对方转账");

            holder.transferWrap.setTag(position);  // position of the chat picked on click
            holder.transferWrap.setOnClickListener(this);
        }

        // Margins are applied on every bind, not only on inflate, because a recycled row may carry
        // margins from the other side or another type.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.msgWrap.getLayoutParams();
        lp.setMargins(marginLeft, 0, marginRight, 0);
        holder.msgWrap.setLayoutParams(lp);

        // click avatar for edit
        if (isMe) {
            holder.avatarRight.setOnClickListener(this);
            // Glide decodes the picture at 80 by 80 pixels into a SimpleTarget; a failed load sets
            // the default avatar instead.
            if (!TextUtils.isEmpty(me.picPath)) {
                Glide.with(context).load(me.picPath).asBitmap().override(80, 80).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.avatarRight.setImageBitmap(resource);
                    }

                    @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        holder.avatarRight.setImageResource(R.drawable.avatar_default_68h);
                    }
                });
            }
        } else {
            holder.avatarLeft.setOnClickListener(this);
            if (!TextUtils.isEmpty(toUser.picPath)) {
                Glide.with(context).load(toUser.picPath).asBitmap().override(80, 80).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.avatarLeft.setImageBitmap(resource);
                    }

                    @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        holder.avatarLeft.setImageResource(R.drawable.avatar_default_68h);
                    }
                });
            }
        }
        // Stores the sender's uid under R.id.edit_uid, separate from the Holder kept in the plain
        // tag.
        convertView.setTag(R.id.edit_uid, isMe ? me.id : toUser.id);

        return convertView;
    }

    /**
     * Bubbles carry their list position as an Integer tag, which is unboxed to choose editChat; a
     * clicked view with no tag leaves editChat unchanged. The view id then picks the text-bubble
     * menu, the user editor, or the transfer menu.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (v.getTag() != null) {
            final int relId = (int) v.getTag();
            activity.editChat = data.get(relId);
        }

        if (id == R.id.ali_msg_txt) {
            // dialog list
            new WxChooseDialog(context, new String[]{"修改", "删除", "编辑时间"}, new WxChooseDialog.OnCallback() {
                @Override
                public void onItemClick(int position, String txt) {
                    if (position == 0) {
                        Intent intent = new Intent(context, WxEditActivity.class);
                        intent.putExtra("edit_val", activity.editChat.msgCon);
                        // Only flag 0 gets the chat-text label; any other flag, such as voice, is
                        // edited as a count of seconds. The result comes back to the activity
                        // under REQ_EDIT_MSG.
                        intent.putExtra("edit_label", activity.editChat.flag == 0 ? "聊天记录" : "语音秒数");
                        ((Activity) context).startActivityForResult(intent, AliChatActivity.REQ_EDIT_MSG);
                    } else if (position == 1) {
                        activity.deleteChat();
                    }else if (position == 2){
                        dialog.show();
                    }
                }
            });
        } else if (id == R.id.ali_msg_left_avatar || id == R.id.ali_msg_right_avatar) {
            // user edit
            boolean isMe = id == R.id.ali_msg_right_avatar;
            // The right avatar edits me and the left one edits toUser, so the id alone decides
            // whose record opens.
            Intent intent = new Intent(context, WxEditMeActivity.class);
            intent.putExtra("id", isMe ? me.id : toUser.id);
            intent.putExtra("isWX", false);
            context.startActivity(intent);
        } else if (id == R.id.ali_buble_transfer) {
            //transfer
            new WxChooseDialog(context, new String[]{"付款图", "收款图", "删除","编辑时间"}, new WxChooseDialog.OnCallback() {
                @Override
                public void onItemClick(int position, String txt) {
                    if (position == 0) {
                        // The two image choices open AliDetialsEdit with the same extras and
                        // differ only in from_me; the amount comes from editChat.msgCon.
                        Intent intent = new Intent(context, AliDetialsEdit.class);
                        intent.putExtra("from_me" , true);
                        intent.putExtra("to_user" , toUser.uname);
                        intent.putExtra("user_picpath", toUser.picPath);
                        intent.putExtra("me_picpath" , me.picPath);
                        intent.putExtra("money", activity.editChat.msgCon);
                        context.startActivity(intent);
                    }
                    if (position == 1) {
                        Intent intent = new Intent(context, AliDetialsEdit.class);
                        intent.putExtra("from_me" , false);
                        intent.putExtra("to_user" , toUser.uname);
                        intent.putExtra("user_picpath", toUser.picPath);
                        intent.putExtra("me_picpath" , me.picPath);
                        intent.putExtra("money", activity.editChat.msgCon);
                        context.startActivity(intent);
                    } else if (position == 2) {
                        ((AliChatActivity) context).deleteChat();
                    } else if(position == 3){
                        dialog.show();
                    }
                }
            });
        }
    }

    public CharSequence getWxVoiceText(){
        return null;
    }

}
