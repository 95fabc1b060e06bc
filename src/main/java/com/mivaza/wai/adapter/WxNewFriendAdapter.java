/*
 * Shows a list of Friend entries in a list view, one row each, with the name and description
 * rendered through FileInfo.getEmojiStr, an avatar loaded by Glide, and one of two status labels.
 * Callers fill the data with setData, which replaces it, or addData, which appends; both refresh
 * the list. Row views are reused through a ContentHolder kept in each view's tag. Tapping either
 * status label calls changeStatus, which flips the Friend's status between accepted and not
 * accepted, swaps which label is visible, and refreshes the list.
 */
package com.mivaza.wai.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivaza.wai.FileInfo;
import com.mivaza.wai.R;

import java.util.ArrayList;

import ren.helloworld.upgrade.Friend;

public class WxNewFriendAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Friend> list;
    private Activity mActivity;
    /**
     * Status value for a friend that has not been accepted yet; getView and changeStatus treat
     * every other value as accepted.
     */
    private final int ACCEPT = 0;
    private final int ACCEPTED = 1;

    public WxNewFriendAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        inflater = LayoutInflater.from(mActivity);
    }

    /**
     * A null argument is ignored, so the previous list stays. The caller's list object is stored
     * as is, so a later addData appends into that same object.
     */
    public void setData(ArrayList<Friend> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the current list, creating it first if no data was set. A null argument does
     * nothing and does not refresh the list.
     */
    public void addData(ArrayList<Friend> list) {
        if (list != null) {
            if (this.list == null) {
                this.list = new ArrayList<Friend>();
            }
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    public ArrayList<Friend> getData() {
        // With no data set, a fresh empty list is returned and is not kept, so adding to it does
        // not change the adapter.
        return list == null ? new ArrayList<Friend>() : list;
    }

    @Override
    public int getCount() {
        // Reports zero while no list is set, so getView only runs once a list exists and list.get
        // cannot meet a null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ContentHolder contentHolder;
        // A null view means no recycled row is available: inflate one and cache its child views in
        // a holder. Otherwise reuse the holder saved in the tag.
        if (view == null) {
            inflater = LayoutInflater.from(mActivity);
            view = inflater.inflate(R.layout.wx_new_friend_item, parent, false);
            contentHolder = new ContentHolder(view);
            view.setTag(contentHolder);
        } else {
            contentHolder = (ContentHolder) view.getTag();
        }
        final Friend friend = list.get(position);
        contentHolder.userName.setText(FileInfo.getEmojiStr(mActivity, friend.getName(), 0.7f));
        contentHolder.userMsg.setText(FileInfo.getEmojiStr(mActivity, friend.getDesp(), 0.7f));
        // The avatar string is parsed as a Uri and requested at 80 by 80 pixels, center-cropped,
        // with a 1 ms cross-fade. The placeholder shows while the image loads.
        Glide.with(mActivity)
                .load(Uri.parse(friend.getImg()))
                .centerCrop()
                .placeholder(R.drawable.defult_new_friend_icon)
                .crossFade(1)
                .override(80, 80)
                .into(contentHolder.avatar);
        //0: 接受 1：接受成功
        int friend_status = friend.getStatus();
        // Status 0 shows the accept label and hides the accepted label. Any other value, such as 1
        // or 2, shows the accepted label instead. INVISIBLE keeps each label's space in the row.
        if (friend_status == ACCEPT) {
            contentHolder.userstatus.setVisibility(View.VISIBLE);
            contentHolder.userright_tv.setVisibility(View.INVISIBLE);
        } else {
            contentHolder.userstatus.setVisibility(View.INVISIBLE);
            contentHolder.userright_tv.setVisibility(View.VISIBLE);
        }
        // Both listeners read list.get(position) when the tap happens, so they act on whatever
        // item sits at that position at that time.
        contentHolder.userstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus(contentHolder, list.get(position));
            }
        });
        contentHolder.userright_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus(contentHolder, list.get(position));
            }
        });
        return view;
    }

    /**
     * Toggles the status. 0 becomes 1, and every other value becomes 0, so a status of 2 also goes
     * back to 0. The labels are changed directly for instant feedback, then notifyDataSetChanged
     * redraws the rows from the new status.
     */
    private void changeStatus(ContentHolder contentHolder, Friend friend) {
        if (friend.getStatus() == ACCEPT) {
            contentHolder.userstatus.setVisibility(View.INVISIBLE);
            contentHolder.userright_tv.setVisibility(View.VISIBLE);
            friend.setStatus(ACCEPTED);
        } else {
            contentHolder.userstatus.setVisibility(View.VISIBLE);
            contentHolder.userright_tv.setVisibility(View.INVISIBLE);
            friend.setStatus(ACCEPT);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views so recycled rows skip the findViewById lookups.
     */
    class ContentHolder {
        ImageView avatar;  //头像
        TextView userName; //用户名
        TextView userMsg;  //用户信息
        TextView userright_tv; //已添加
        TextView userstatus; //同意

        ContentHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.wx_new_friend_item_img);
            userName = (TextView) view.findViewById(R.id.wx_new_friend_name);
            userMsg = (TextView) view.findViewById(R.id.wx_new_friend_item_msg);
            userright_tv = (TextView) view.findViewById(R.id.wx_new_friend_added);
            userstatus = (TextView) view.findViewById(R.id.wx_new_friend_adding);
        }
    }
}
