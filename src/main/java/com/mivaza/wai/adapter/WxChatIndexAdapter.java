/*
 * Feeds a conversation list whose first row is always a synthetic "add conversation" entry,
 * followed by the given ChatIndex entries. For each entry, the partner User is looked up in
 * userMap by toUid to pick the avatar, title and title color. An unread badge, a preview of the
 * last message and its time are then filled in. Avatars load asynchronously through Glide, and
 * each row's Holder remembers which entry it currently shows, so late results for a recycled row
 * are dropped.
 */
package com.mivaza.wai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivaza.wai.FileInfo;
import com.mivaza.wai.R;
import com.mivaza.wai.bean.ChatIndex;
import com.mivaza.wai.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WxChatIndexAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ChatIndex> data;
	private Map<Integer, User> userMap;

	public WxChatIndexAdapter(Context context, List<ChatIndex> data, Map<Integer, User> uMap) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		setData(data, uMap);
	}

	public void setData(List<ChatIndex> data, Map<Integer, User> uMap) {
		this.userMap = uMap;
		setList(data);
	}

	/**
	 * A fresh ArrayList is built with a placeholder at index 0, then the caller's entries are
	 * added. The caller's item i therefore sits at position i + 1, and a null list leaves only the
	 * placeholder. The placeholder gets a non-empty lastMsgCon because getView calls contains on
	 * that field.
	 */
	public void setList(List<ChatIndex> list) {
		boolean needRefresh = this.data != null;
		this.data = new ArrayList<ChatIndex>();
		ChatIndex addItem = new ChatIndex();
		addItem.lastMsgCon = "再歪一点";
		data.add(addItem);

		if (list != null) {
			data.addAll(list);
		}

		if (needRefresh) {
			notifyDataSetChanged();
		}
	}

	public Map<Integer, User> getUsers() {
		return userMap;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ChatIndex chat = data.get(position);
		final Holder holder;

		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.wx_chat_item, null);
			holder.avatar= (ImageView) view.findViewById(R.id.wx_chat_item_img);
			holder.unreadTv= (TextView) view.findViewById(R.id.wx_chat_item_unread);
			holder.titleTv = (TextView) view.findViewById(R.id.wx_chat_item_title);
			holder.msgTv = (TextView) view.findViewById(R.id.wx_chat_item_msg);
			holder.timeTv = (TextView) view.findViewById(R.id.wx_chat_item_time);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// This records which entry the recycled row now shows. The Glide callbacks below compare
		// against it before touching the avatar.
		holder.chat = chat;

		final User user = userMap.get(chat.toUid);
		// The badge is hidden on every bind and shown again only when unread > 0, so a recycled
		// row never keeps an old count.
		holder.unreadTv.setVisibility(View.GONE);
		if (position == 0) {
			holder.avatar.setImageResource(R.drawable.wx_img_add);
			holder.titleTv.setTextColor(Color.parseColor("#343434"));
			holder.titleTv.setText("添加对话");
		} else if (user != null) {
			// The account with this fixed name gets a bundled icon and a blue title instead of a
			// loaded avatar.
			if (user.uname.equals("微信支付")) {
				holder.avatar.setImageResource(R.drawable.wx_pay_icon);
				holder.titleTv.setTextColor(Color.parseColor("#4f6a92"));
			} else {
				if (!TextUtils.isEmpty(user.picPath)) {
					// The avatar is decoded at 80×80 and written to the holder when loading finishes,
					// if it still shows this chat. A failed load falls back to the default avatar.
					Glide.with(context).load(user.picPath).asBitmap().override(80, 80).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							if (holder.chat == chat) holder.avatar.setImageBitmap(resource);
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
							if (holder.chat == chat) holder.avatar.setImageResource(R.drawable.avatar_default_48h);
						}
					});
				} else {
					holder.avatar.setImageResource(R.drawable.avatar_default_48h);
				}
				holder.titleTv.setTextColor(Color.parseColor("#343434"));
			}
			holder.titleTv.setText(FileInfo.getEmojiStr(context, user.uname, 0.7f));
		}
		if (chat.unread > 0) {
			holder.unreadTv.setText(FileInfo.getRedNumStr(chat.unread));
			holder.unreadTv.setVisibility(View.VISIBLE);
		}
		// Content containing "^|^" uses the payment-record format that the payment adapter splits,
		// so the row shows a fixed voucher label instead.
		if (chat.lastMsgCon.contains("^|^")) {
			holder.msgTv.setText("微信支付凭证");
		} else {
			// the last character of the message tells its type
			String msgIdent = TextUtils.isEmpty(chat.lastMsgCon) ? "5" : chat.lastMsgCon.substring(chat.lastMsgCon.length() - 1);
			if (msgIdent.equals("1")) {
				holder.msgTv.setText(FileInfo.getEmojiStr(context, "[图片]", 0.55f));
			} else if (msgIdent.equals("2")) {
				holder.msgTv.setText(FileInfo.getEmojiStr(context, "[语音]", 0.55f));
			} else if (msgIdent.equals("3")) {
				holder.msgTv.setText(FileInfo.getEmojiStr(context, chat.lastMsgCon, 0.55f));
			} else if (msgIdent.equals("4")) {
				holder.msgTv.setText(FileInfo.getEmojiStr(context, "[转账]", 0.55f));
			} else {
				holder.msgTv.setText(FileInfo.getEmojiStr(context, chat.lastMsgCon, 0.55f));
			}
		}
		holder.timeTv.setText(chat.getTime());

		return view;
	}

	/**
	 * chat is the entry last bound to this row. The async avatar load checks it against the entry
	 * it was started for.
	 */
	class Holder {
		ChatIndex chat;
		ImageView avatar;
		TextView titleTv;
		TextView msgTv;
		TextView timeTv;
		TextView unreadTv;
	}
}
