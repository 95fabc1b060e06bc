/*
 * Lists contacts behind a fixed "新的朋友" entry that always sits at row 0. Rows show an avatar and a
 * name, with special icons for the first row and for a user named "微信支付". setData rebuilds the
 * internal list each time, so adapter positions run one ahead of the caller's list.
 */
package com.mivaza.wai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.wai.FileInfo;
import com.mivaza.wai.R;
import com.mivaza.wai.bean.User;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private List<User> data;
    private LayoutInflater inflater;
    private Context context;

    public ContactAdapter(Context ctx, List<User> list) {
        context = ctx;
        inflater = LayoutInflater.from(context);
        setData(list);
    }

    /**
     * Copies into a fresh ArrayList, so the caller's list is never changed. For example, three
     * users give a count of 4, and user index 0 is shown at row 1.
     */
    public void setData(List<User> list) {
        boolean hasData = data != null;
        data = new ArrayList<>();
        data.add(new User("新的朋友", ""));
        data.addAll(list);
        // The first call, from the constructor, skips the notification because there is nothing
        // displayed yet.
        if (hasData) notifyDataSetChanged();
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
        Holder holder;
        User user = data.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wx_contact_item, null);
            holder = new Holder();
            holder.avatarImg = (ImageView) convertView.findViewById(R.id.wx_contact_avatar);
            holder.unameTv = (TextView) convertView.findViewById(R.id.wx_contact_uname);
            convertView.setTag(holder);
        } else holder = (Holder) convertView.getTag();

        // set avatar
        if (position == 0) {
            holder.avatarImg.setImageResource(R.drawable.wx_contact_new);
            holder.unameTv.setText(user.uname);
        } else if (user.uname.equals("微信支付")) {
            holder.avatarImg.setImageResource(R.drawable.wx_pay_icon);
            holder.unameTv.setText("微信支付");
        } else {
            // Any other user draws its own avatar through setImageSrc and gets its name with emoji
            // scaled to 0.7.
            user.setImageSrc(holder.avatarImg);
            // set uname with emoji
            holder.unameTv.setText(FileInfo.getEmojiStr(context, user.uname, 0.7f));
        }

        return convertView;
    }

    class Holder {
        ImageView avatarImg;
        TextView unameTv;
    }
}
