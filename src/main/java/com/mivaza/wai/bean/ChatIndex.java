/*
 * Holds the latest-message summary for one conversation, stored in chat_index. ChatDB keys it by
 * the local user and the peer.
 */
package com.mivaza.wai.bean;

import com.mivaza.wai.FileInfo;

public class ChatIndex {
    public int id = 0;
    public int unread = 0;
    public int state = 1;

    public int fromUid;
    public int toUid;
    public long time;
    public String lastMsgCon;
    public String lastMsgType;

    public String getTime() {
        return FileInfo.getRelTime(time);
    }
}
