/*
 * Holds one chat message, mapped by ChatDB to the chat table. An id of 0 means the message is not
 * stored yet. A flag of -1 keeps it out of the chat index and out of getChatByUid, and getTime
 * formats time with FileInfo.getRelTime.
 */
package com.mivaza.wai.bean;

import com.mivaza.wai.FileInfo;

public class Chat {

    public int id = 0;
    public int fromUid;
    public int toUid;
    public String msgCon;     // 内容 正文
    public String msgSubCon;  // 子内容
    public long time;
    public String supTime;
    public int flag = 0;
    public int state = 1;

    public String getTime() {
        return FileInfo.getRelTime(time);
    }

    public Chat() {
    }
    public Chat(String msgSubCon, String msgCon, int flag, long time) {
        this.msgSubCon = msgSubCon;
        this.msgCon = msgCon;
        this.flag = flag;
        this.time = time;
    }

}
