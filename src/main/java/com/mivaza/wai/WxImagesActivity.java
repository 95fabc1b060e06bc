/*
 * Picks an image from external storage in two steps. onCreate walks the storage tree once, groups
 * .jpg, .jpeg and .png paths by the folder that holds them, and builds one ImageBean per folder
 * with its name, image count and first image as cover. Tapping a folder swaps the folder grid for
 * an image grid of that folder's paths. Tapping an image returns its path under
 * ImageInfo.RES_KEY_PATH and finishes. Back from the image grid returns to the folder grid instead
 * of closing.
 */
package com.mivaza.wai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivaza.wai.adapter.ImageGroupAdapter;
import com.mivaza.wai.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 相册：先列出存储卡上有图片的文件夹，再列出文件夹内的图片，选中后以res_path返回图片路径
 */
public class WxImagesActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    private GridView groupGrid, childGrid;
    /**
     * Keyed by folder path; the TreeMap keeps keys sorted, so folders appear in the grid in order
     * of full path. Every list stored here has at least one entry, which the cover lookup in
     * onCreate relies on.
     */
    private final Map<String, List<String>> folders = new TreeMap<>();
    private final List<ImageBean> groups = new ArrayList<>();
    /**
     * The paths shown by the image grid; it is replaced with a folder's list on each folder tap,
     * and starts empty so the hidden grid has nothing to show.
     */
    private List<String> children = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_images);
        titleTv.setText(R.string.title_activity_wx_images);
        groupGrid = (GridView) findViewById(R.id.image_group_grid);
        childGrid = (GridView) findViewById(R.id.image_child_grid);
        scan(Environment.getExternalStorageDirectory(), 0);
        for (List<String> images : folders.values()) {
            // The folder name comes from the parent of the first path, which is the scanned
            // directory itself.
            groups.add(new ImageBean(new File(images.get(0)).getParentFile().getName(), images.size(), images.get(0)));
        }
        groupGrid.setAdapter(new ImageGroupAdapter(this, groups));
        groupGrid.setOnItemClickListener(this);
        childGrid.setAdapter(new ChildAdapter());
        childGrid.setOnItemClickListener(this);
    }

    private void scan(File dir, int depth) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable directory. The depth check lets directories up to
        // five levels below the storage root be listed: the root is depth 0 and a depth-6 call
        // returns at once.
        if (files == null || depth > 5) return;
        for (File file : files) {
            // Lowercasing makes the extension test case-insensitive, so IMG.JPG matches.
            String name = file.getName().toLowerCase();
            // Directories whose names start with a dot are not descended into.
            if (file.isDirectory() && !name.startsWith(".")) {
                scan(file, depth + 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                // A list is created only on a folder's first image, so a folder without images
                // never gets an entry.
                List<String> images = folders.get(dir.getPath());
                if (images == null) {
                    images = new ArrayList<>();
                    folders.put(dir.getPath(), images);
                }
                images.add(file.getPath());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == groupGrid) {
            // Finds the folder again through the cover image's parent path. That path equals the
            // map key, because both come from the same dir.getPath value.
            children = folders.get(new File(groups.get(position).getTopImagePath()).getParent());
            titleTv.setText(groups.get(position).getFolderName());
            ((BaseAdapter) childGrid.getAdapter()).notifyDataSetChanged();
            groupGrid.setVisibility(View.GONE);
            childGrid.setVisibility(View.VISIBLE);
        } else {
            Intent intent = new Intent();
            // The image grid is visible only after a folder tap, so children holds the folder
            // opened last.
            intent.putExtra(ImageInfo.RES_KEY_PATH, children.get(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While a folder's images are shown, back returns to the folder grid and restores the
        // title instead of finishing.
        if (childGrid.getVisibility() == View.VISIBLE) {
            childGrid.setVisibility(View.GONE);
            groupGrid.setVisibility(View.VISIBLE);
            titleTv.setText(R.string.title_activity_wx_images);
        } else {
            super.onBackPressed();
        }
    }

    class ChildAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return children.size();
        }

        @Override
        public Object getItem(int position) {
            return children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(WxImagesActivity.this).inflate(R.layout.wx_image_child_item, parent, false);
            }
            // Glide shows the placeholder while loading. A recycled cell is loaded again with the
            // file for its new position.
            Glide.with(WxImagesActivity.this).load(new File(children.get(position)))
                    .placeholder(R.drawable.friends_sends_pictures_no).into((ImageView) convertView.findViewById(R.id.child_image));
            return convertView;
        }
    }
}
