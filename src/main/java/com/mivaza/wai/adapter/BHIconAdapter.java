/*
 * Supplies a grid of frame images from a fixed array of drawable ids, one ImageView per cell. Each
 * view is tagged with its id under icon_tag_txt, so a click handler can read the chosen frame from
 * the view.
 */
package com.mivaza.wai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivaza.wai.R;

/**
 * 大头贴相框网格，每格是一个ImageView，以icon_tag_txt携带相框的drawable id
 */
public class BHIconAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int[] resIdArr;

    public BHIconAdapter(Context ctx, int[] resIds) {
        inflater = LayoutInflater.from(ctx);
        resIdArr = resIds;
    }

    @Override
    public int getCount() {
        return resIdArr.length;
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
        if (convertView == null) {
            // The item layout's root must itself be an ImageView, because the whole view is cast
            // below. With no parent given, the root's layout parameters from XML are not applied.
            convertView = inflater.inflate(R.layout.bh_icon_item, null);
        }
        ((ImageView) convertView).setImageResource(resIdArr[position]);
        // The tag is rewritten on every call because a recycled view may still carry another
        // position's id.
        convertView.setTag(R.id.icon_tag_txt, resIdArr[position]);
        return convertView;
    }
}
