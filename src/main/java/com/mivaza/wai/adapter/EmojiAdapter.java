/*
 * Feeds an emoji grid from parallel arrays of image resources and their text, plus one extra cell
 * at the end that acts as a delete button. Each cell carries its text and resource id as view tags
 * so a click handler can tell which emoji was picked, or whether it was the delete cell.
 */
package com.mivaza.wai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivaza.wai.R;

public class EmojiAdapter extends BaseAdapter {

    private class ViewHolder {
        ImageView imgView;
    }

    LayoutInflater inflater;
    int[] resIdArr;
    String[] txtArr;

    public EmojiAdapter(Context ctx, int[] resIds, String[] txts) {
        inflater = LayoutInflater.from(ctx);
        resIdArr = resIds;
        txtArr = txts;
    }

    @Override
    public int getCount() {
        // One more than the array length, to make room for the delete cell.
        return resIdArr.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return resIdArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.wx_emoji_item, null);
            holder.imgView = (ImageView) convertView.findViewById(R.id.wx_emoji_img);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        // The delete cell is the position just past the array. For example, 20 emojis give cells 0
        // to 19 and a delete cell at 20. Its tags are "删除" and resource id 0.
        if (position == resIdArr.length) {
            // last emoji delete button
            holder.imgView.setImageResource(R.drawable.wx_emoji_del_btn);
            holder.imgView.setScaleType(ImageView.ScaleType.FIT_START);
            holder.imgView.setTag(R.id.emoji_tag_txt, "删除");
            holder.imgView.setTag(R.id.emoji_tag_resId, 0);
        } else {
            holder.imgView.setImageResource(resIdArr[position]);
            // The scale type is set in both branches because a recycled cell may last have been
            // the delete button.
            holder.imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.imgView.setTag(R.id.emoji_tag_txt, txtArr[position]);
            holder.imgView.setTag(R.id.emoji_tag_resId, resIdArr[position]);
        }
        return convertView;
    }
}
