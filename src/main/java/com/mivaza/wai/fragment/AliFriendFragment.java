/*
 * Reuses the WeChat chat list for Alipay friends by overriding its hooks: chat indexes with state
 * 2, the unread total under ali_no_read, friends and badge refresh taken from AliIndexActivity,
 * and every chat opened in AliChatActivity.
 */
package com.mivaza.wai.fragment;

import com.mivaza.wai.AliChatActivity;
import com.mivaza.wai.AliIndexActivity;
import com.mivaza.wai.bean.User;

import java.util.List;

/**
 * 支付宝朋友：AliChatActivity的对话（聊天索引状态2），未读总数存为ali_no_read
 */
public class AliFriendFragment extends WxIndexFragment {

    public static AliFriendFragment getInstance() {
        return new AliFriendFragment();
    }

    /**
     * Left empty so that no 微信支付 contact is created for the Alipay list.
     */
    @Override
    protected void addPayUser() {
    }

    @Override
    protected int getIndexState() {
        return 2;
    }

    @Override
    protected String getUnreadKey() {
        return "ali_no_read";
    }

    @Override
    protected List<User> getFriends() {
        return ((AliIndexActivity) getActivity()).getFriends();
    }

    @Override
    protected void onUpdateRednum() {
        ((AliIndexActivity) getActivity()).onUpdateRednum();
    }

    @Override
    protected Class<?> getChatActivity(User user) {
        return AliChatActivity.class;
    }
}
