/*
 * Fills a grid or list with one cell per pair of entries in two parallel arrays: an image resource
 * and its caption. getCount reads only resIdArr, so txtArr must be at least as long or getView
 * throws.
 */
package com.mivaza.wai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.wai.R;

public class AttachAdapter extends BaseAdapter {

    private class ViewHolder {
        ImageView imgView;
        TextView txtView;
    }

    LayoutInflater inflater;
    int[] resIdArr;
    String[] txtArr;

    public AttachAdapter(Context ctx, int[] resIds, String[] txts) {
        inflater = LayoutInflater.from(ctx);
        resIdArr = resIds;
        txtArr = txts;
    }

    @Override
    public int getCount() {
        return resIdArr.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id, boxed as an Integer.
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
            convertView = inflater.inflate(R.layout.wx_attach_item, null);
            holder.imgView = (ImageView) convertView.findViewById(R.id.wx_attach_img);
            holder.txtView = (TextView) convertView.findViewById(R.id.wx_attach_txt);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        holder.imgView.setImageResource(resIdArr[position]);
        // The caption is also stored under attach_tag_txt, so a click handler can read it from the
        // cell view without the Holder.
        convertView.setTag(R.id.attach_tag_txt, txtArr[position]);
        holder.txtView.setText(txtArr[position]);
        return convertView;
    }
}
