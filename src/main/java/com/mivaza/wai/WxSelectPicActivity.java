package com.mivaza.wai;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class WxSelectPicActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private Resources resources;
    private String packageName;
    /**
     * This also limits the resource names. getItem builds "wx_chatbg_0" + n, so 9 gives
     * wx_chatbg_09, but 10 would give wx_chatbg_010.
     */
    private int imgCount = 9;
    public static final String KEY_CHECK_ID = "check_id";
    private int checkId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_chat_bg);
        gridView = (GridView) findViewById(R.id.wx_chatbg_grid);
        resources = getResources();
        packageName = getPackageName();
        ChatBgAdapter adapter = new ChatBgAdapter();
        checkId = getIntent().getIntExtra(KEY_CHECK_ID,0);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        titleTv.setText("选择背景图");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // The result is the 1-based picture number set in getView, not a drawable id.
        int id = (Integer)view.getTag(R.id.view_tag);
        Intent intent = new Intent();
        intent.putExtra("id", id);
        setResult(RESULT_OK, intent);
        finish();
    }

    class ChatBgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imgCount;
        }

        @Override
        public Object getItem(int i) {
            int id = i + 1;
            // getIdentifier returns 0 when no drawable of that name exists.
            int resId = resources.getIdentifier("wx_chatbg_0" + id, "drawable", packageName);
            return resId;
        }

        @Override
        public long getItemId(int i) {
            // This is 1-based, matching the number stored under view_tag.
            return i + 1;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder = null;
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wx_chatbg_item, null);
                holder.imageView = (ImageView) view.findViewById(R.id.wx_chat_item_bg_img);
                holder.checkImg = (ImageView) view.findViewById(R.id.wx_pic_checked);
                // The holder goes in the untagged slot. The picture number uses the keyed slot
                // R.id.view_tag, so the two never overwrite each other.
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            int resId = (Integer) getItem(i);
            holder.imageView.setImageResource(resId);
            holder.checkImg.setVisibility(i + 1 == checkId ? View.VISIBLE : View.GONE);
            // This is set on every bind, so a recycled view always carries the number of its
            // current position.
            view.setTag(R.id.view_tag, i + 1);
            return view;
        }


        class Holder {
            ImageView imageView, checkImg;
        }
    }
}
