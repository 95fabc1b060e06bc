/*
 * Shows a list of generated friend requests whose size is read from the friend_num preference, and
 * lets the user change that size through WxEditActivity. Each time the adapter reports a data
 * change, an observer counts the entries with status 0, shows the count and writes it back to
 * friend_num, so the saved number follows what the adapter holds. The observer is registered
 * before the first setFriends call so that the initial list also updates the label and the
 * preference.
 */
package com.mivaza.wai;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaza.wai.adapter.WxNewFriendAdapter;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import ren.helloworld.upgrade.Friend;

/**
 * 新的朋友：个数由“新的朋友个数”设置，未接受的个数存为friend_num
 */
public class NewFriendActivity extends SwipeBackActivity implements View.OnClickListener {
    private static final int REQ_FRIEND_NUM = 1;
    private static final String PREF_FRIEND_NUM = "friend_num";
    private WxNewFriendAdapter adapter;
    private TextView numTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        titleTv.setText("新的朋友");
        numTv = (TextView) findViewById(R.id.wx_contact_friend_edit);
        ((View) numTv.getParent()).setOnClickListener(this);
        adapter = new WxNewFriendAdapter(this);
        ((ListView) findViewById(R.id.wx_LV_new_friend)).setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Only status 0 entries count: with three generated requests, of which one is
                // later given another status, 2 is shown and saved.
                int pending = 0;
                for (Friend friend : adapter.getData()) {
                    if (friend.getStatus() == 0) pending++;
                }
                numTv.setText("" + pending);
                MyApplication.setPreferences(NewFriendActivity.this, PREF_FRIEND_NUM, pending);
            }
        });
        // With nothing saved the count is 0, giving an empty list and a label of 0.
        setFriends(MyApplication.getPreferences(this).getInt(PREF_FRIEND_NUM, 0));
    }

    private void setFriends(int num) {
        ArrayList<Friend> list = new ArrayList<>();
        // Names run from 1 to num, so num 3 gives 新朋友1, 新朋友2 and 新朋友3; zero or a negative count
        // yields an empty list.
        for (int i = 1; i <= num; i++) {
            list.add(new Friend("新朋友" + i, "请求添加你为朋友", "", 0));
        }
        adapter.setData(list);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, WxEditActivity.class);
        intent.putExtra("edit_label", "新的朋友个数");
        intent.putExtra("edit_val", numTv.getText().toString());
        startActivityForResult(intent, REQ_FRIEND_NUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQ_FRIEND_NUM) {
            // parseInt throws NumberFormatException if the returned text is not an integer.
            setFriends(Integer.parseInt(data.getStringExtra("val")));
        }
    }
}
