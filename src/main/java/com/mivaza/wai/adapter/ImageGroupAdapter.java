/*
 * Shows one row per image folder for picking pictures: a cover image, the folder name and the
 * image count, each read from an ImageBean. The list is kept as passed and is not refreshed here,
 * so changes need notifyDataSetChanged from the caller.
 */
package com.mivaza.wai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivaza.wai.R;
import com.mivaza.wai.bean.ImageBean;

import java.util.List;

public class ImageGroupAdapter extends BaseAdapter {

    class Holder {
        public ImageView mImageView;
        public TextView mTextViewTitle;
        public TextView mTextViewCounts;
    }

    private List<ImageBean> list;
    private LayoutInflater mInflater;
    private Context mContext;

    public ImageGroupAdapter(Context context, List<ImageBean> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder;
        final ImageBean bean = list.get(i);

        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.wx_image_group_item, null);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.group_image);
            holder.mTextViewCounts = (TextView) convertView.findViewById(R.id.group_count);
            holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Appending "" turns the count into a String, so the CharSequence overload of setText is
        // used instead of the one that takes a string resource id.
        holder.mTextViewCounts.setText(bean.getImageCounts() + "");
        holder.mTextViewTitle.setText(bean.getFolderName());

        // Glide loads the cover asynchronously and shows the placeholder until it arrives. Loading
        // into the ImageView replaces any earlier request on a recycled row.
        Glide.with(mContext).load(bean.getTopImagePath())
                .placeholder(R.drawable.friends_sends_pictures_no).into(holder.mImageView);
        return convertView;
    }
}
