/*
 * Chat list backed by ChatDB. Every resume creates a fresh ChatDB, loads the chat indexes for
 * getIndexState and passes them, with their users, to the adapter. It then sums their unread
 * counts into the preference named by getUnreadKey and asks the host to refresh badges. Row 0
 * offers a picker of friends plus 新建联系人; picking a friend, or returning from a new contact, opens
 * a chat after that user's unread counts are zeroed in ChatDB. The protected hooks let
 * AliFriendFragment reuse this flow with another state, key, host and chat screen.
 */
package com.mivaza.wai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivaza.wai.MyApplication;
import com.mivaza.wai.R;
import com.mivaza.wai.WxChatActivity;
import com.mivaza.wai.WxEditMeActivity;
import com.mivaza.wai.WxIndexActivity;
import com.mivaza.wai.adapter.WxChatIndexAdapter;
import com.mivaza.wai.bean.ChatIndex;
import com.mivaza.wai.bean.User;
import com.mivaza.wai.dao.ChatDB;
import com.mivaza.wai.view.WxAlipayActivity;
import com.mivaza.wai.view.WxChooseDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 微信聊天列表：第0行添加对话，其余行打开对应的聊天，未读总数存为wx_no_read
 */
public class WxIndexFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Request code for the contact editor started from the picker's last item.
     */
    private static final int REQ_NEW_USER = 1;
    public static final String PAY_UNAME = "微信支付";
    private WxChatIndexAdapter adapter;
    private List<ChatIndex> list;
    private ChatDB chatDB;

    public static WxIndexFragment getInstance() {
        return new WxIndexFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_wx_index, container, false);
        ListView listView = (ListView) view.findViewById(R.id.wx_index_list);
        // Starts with no data; refresh in onResume fills the adapter.
        adapter = new WxChatIndexAdapter(getActivity(), null, new HashMap<Integer, User>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        addPayUser();
        return view;
    }

    /**
     * 微信支付的消息由应用自己的“微信支付”联系人发出
     */
    protected void addPayUser() {
        for (User user : getFriends()) {
            // Only the name is compared, so any contact named 微信支付 stops the new one from being
            // saved.
            if (PAY_UNAME.equals(user.uname)) return;
        }
        ((WxIndexActivity) getActivity()).saveUser(new User(PAY_UNAME, ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        // 每次刷新都新建ChatDB，它缓存的用户不会更新
        chatDB = new ChatDB(getActivity());
        // Row i+1 of the list shows list.get(i), because row 0 is the add row.
        list = chatDB.getChatIndexList(getIndexState());
        adapter.setData(list, chatDB.getUserMap(list));
        int unread = 0;
        for (ChatIndex chat : list) {
            // For example, three chats with 2, 0 and 5 unread store 7.
            unread += chat.unread;
        }
        MyApplication.setPreferences(getActivity(), getUnreadKey(), unread);
        onUpdateRednum();
    }

    protected int getIndexState() {
        return 1;
    }

    protected String getUnreadKey() {
        return "wx_no_read";
    }

    protected List<User> getFriends() {
        return ((WxIndexActivity) getActivity()).getFriends();
    }

    protected void onUpdateRednum() {
        ((WxIndexActivity) getActivity()).onUpdateRednum();
    }

    protected Class<?> getChatActivity(User user) {
        // A null user, or any name other than 微信支付, goes to WxChatActivity.
        return user != null && PAY_UNAME.equals(user.uname) ? WxAlipayActivity.class : WxChatActivity.class;
    }

    protected void openChat(User user) {
        for (ChatIndex chat : list) {
            // Every index for this user is zeroed and saved, not only the first, so the next
            // refresh drops all of them from the unread sum.
            if (chat.toUid == user.id) {
                chat.unread = 0;
                chatDB.saveChatIndex(chat);
            }
        }
        Intent intent = new Intent(getActivity(), getChatActivity(user));
        intent.putExtra("uid", user.id);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            // The row is offset by one for the add row. If the user map has no entry for toUid,
            // user is null and openChat throws at user.id.
            openChat(adapter.getUsers().get(list.get(position - 1).toUid));
            return;
        }
        final List<User> friends = getFriends();
        // One extra slot at the end for 新建联系人; the callback index equal to friends.size() selects
        // it.
        String[] items = new String[friends.size() + 1];
        for (int i = 0; i < friends.size(); i++) {
            items[i] = friends.get(i).uname;
        }
        items[friends.size()] = "新建联系人";
        new WxChooseDialog(getActivity(), items, new WxChooseDialog.OnCallback() {
            @Override
            public void onItemClick(int index, String txt) {
                if (index < friends.size()) {
                    openChat(friends.get(index));
                } else {
                    startActivityForResult(new Intent(getActivity(), WxEditMeActivity.class), REQ_NEW_USER);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_NEW_USER && resultCode == Activity.RESULT_OK) {
            // The user is built from the returned extras instead of being reloaded; the id falls
            // back to 0 when the extra is absent.
            User user = new User(data.getStringExtra("uname"), "");
            user.id = data.getIntExtra("id", 0);
            openChat(user);
        }
    }
}
