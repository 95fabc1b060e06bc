/*
 * Lists the friends of the host WxIndexActivity. The list is reloaded from the activity on every
 * resume, and the tab badges are refreshed at the same time. Row 0 opens the new-friends screen;
 * any other row opens that contact's profile by user id.
 */
package com.mivaza.wai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivaza.wai.NewFriendActivity;
import com.mivaza.wai.R;
import com.mivaza.wai.WxEditMeActivity;
import com.mivaza.wai.WxIndexActivity;
import com.mivaza.wai.adapter.ContactAdapter;
import com.mivaza.wai.bean.User;

/**
 * 通讯录：第0行新的朋友，其余行打开联系人资料
 */
public class WxContactFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ContactAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_wx_contact, container, false);
        ListView listView = (ListView) view.findViewById(R.id.wx_contact_list);
        // The host must be WxIndexActivity, or this cast throws ClassCastException.
        adapter = new ContactAdapter(getActivity(), ((WxIndexActivity) getActivity()).getFriends());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        WxIndexActivity activity = (WxIndexActivity) getActivity();
        // Reloads on every resume so contacts added or edited on another screen appear on return.
        adapter.setData(activity.getFriends());
        activity.onUpdateRednum();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the new-friends row; for any other row, getItem must return a User or the
        // cast below throws.
        if (position == 0) {
            startActivity(new Intent(getActivity(), NewFriendActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), WxEditMeActivity.class);
            intent.putExtra("id", ((User) adapter.getItem(position)).id);
            startActivity(intent);
        }
    }
}
