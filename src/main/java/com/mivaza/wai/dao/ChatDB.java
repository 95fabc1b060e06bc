/*
 * Stores chat messages and keeps a per-conversation index of the latest message, sharing one
 * DbHelper with a UserDB. The constructor loads the local user, creating it if missing, and caches
 * its id. saveChat writes the message and then updates or creates that conversation's chat_index
 * row through saveChatIndex. The read methods map cursor rows into Chat and ChatIndex objects, and
 * getUserMap fills a user cache keyed by the peer ids of index rows.
 */
package com.mivaza.wai.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivaza.wai.bean.Chat;
import com.mivaza.wai.bean.ChatIndex;
import com.mivaza.wai.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatDB {

    public DbHelper dbHelper;
    public UserDB userDB;
    public Map<Integer, User> userMap;
    private User me;
    private int myId;

    public ChatDB(Context context) {
        dbHelper = new DbHelper(context);
        userDB = new UserDB(dbHelper); // 共用dbHelper
        me = userDB.getMe();
        // myId is read once here, so later changes to the local user row are not seen by this
        // instance.
        myId = me.id;
        userMap = new HashMap<>();
    }

    public User getMe() {
        return me;
    }

    /**
     * Updates the row when chat.id > 0, otherwise inserts it. Returns true only for an insert. The
     * inserted row id is not written back to chat.id.
     */
    public boolean saveChat(Chat chat) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("from_uid", chat.fromUid);
        cv.put("to_uid", chat.toUid);
        cv.put("time", chat.time);
        cv.put("con", chat.msgCon);
        cv.put("sup_time", chat.supTime);
        cv.put("flag", chat.flag);
        cv.put("state", chat.state);
        cv.put("sub_con", chat.msgSubCon);
        boolean isNew = false;
        if (chat.id > 0) {
            db.update(DbHelper.TAB_CHAT, cv, "id=" + chat.id, null);
        } else {
            isNew = true;
            db.insert(DbHelper.TAB_CHAT, null, cv);
        }

        if (chat.flag != -1) { // flag为-1时不更新index
            // The peer is the side that is not the local user. For example, with myId 1, a message
            // from 5 to 1 gives peer 5, and the index row looked up is from_uid=1, to_uid=5.
            int toUid;
            if (chat.fromUid == myId) {
                toUid = chat.toUid;
            } else {
                toUid = chat.fromUid;
            }
            Cursor cursor = db.query(DbHelper.TAB_CHAT_INDEX, null, "state>0 and from_uid=" + myId + " and to_uid=" + toUid, null, null, null, null);

            ChatIndex chatIndex = new ChatIndex();
            Log.e("cursor", cursor.getCount() + "");
            // An existing index row keeps its id, unread count and state, and only time and last
            // content change below. A new row starts with unread 1 and state 1, or state 2 when
            // the message state is 6.
            if (cursor.moveToFirst()) {
                chatIndex = getChatIndexFromCursor(cursor);
            } else { // 如果是第一次
                chatIndex.fromUid = myId;
                chatIndex.toUid = toUid;
                chatIndex.unread = 1;
                if (chat.state == 6) {
                    chatIndex.state = 2;
                }
            }
            // The index time is the save moment, not chat.time. Index lists sort by this value.
            chatIndex.time = System.currentTimeMillis();
            chatIndex.lastMsgCon = chat.msgCon;
            saveChatIndex(chatIndex);
            cursor.close();
        }
        db.close();
        return isNew;
    }

    /**
     * Looks up each index row's toUid only when it is absent from the cache. A missing user is
     * stored as null and is not queried again. Entries persist across calls.
     */
    public Map<Integer, User> getUserMap(List<ChatIndex> list) {
        for (int i = 0; i < list.size(); i++) {
            ChatIndex chat = list.get(i);
            Integer uid = chat.toUid;
            if (!userMap.containsKey(uid)) {
                userMap.put(uid, userDB.getUserByWhere("id=" + uid));
            }
        }
        return userMap;
    }

    private Chat getChatFromCursor(Cursor cursor) {
        Chat chat = new Chat();
        chat.id = cursor.getInt(cursor.getColumnIndex("id"));
        chat.fromUid = cursor.getInt(cursor.getColumnIndex("from_uid"));
        chat.toUid = cursor.getInt(cursor.getColumnIndex("to_uid"));
        chat.msgCon = cursor.getString(cursor.getColumnIndex("con"));
        chat.msgSubCon = cursor.getString(cursor.getColumnIndex("sub_con"));
        chat.supTime = cursor.getString(cursor.getColumnIndex("sup_time"));
        chat.time = cursor.getLong(cursor.getColumnIndex("time"));
        chat.flag = cursor.getInt(cursor.getColumnIndex("flag"));
        chat.state = cursor.getInt(cursor.getColumnIndex("state"));
        return chat;
    }

    /**
     * Returns every message with uid on either side, except flag -1, oldest first by row id.
     */
    public List<Chat> getChatByUid(int uid) {
        String query = "(to_uid=" + uid + " or from_uid=" + uid + ") and flag!=-1";
        return getChatList(null, query, "id asc");
    }

    /**
     * where and orderBy go straight into the query. getChatFromCursor reads every chat column, so
     * cols is given as null (all columns) here.
     */
    public List<Chat> getChatList(String[] cols, String where, String orderBy) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbHelper.TAB_CHAT, cols, where, null, null, null, orderBy);

        List<Chat> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(getChatFromCursor(cursor));
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Writes all index fields. It updates by id when id > 0, otherwise it inserts, and it opens
     * and closes its own database handle.
     */
    public void saveChatIndex(ChatIndex chat) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("from_uid", chat.fromUid);
        cv.put("to_uid", chat.toUid);
        cv.put("time", chat.time);
        cv.put("unread", chat.unread);
        cv.put("last_con", chat.lastMsgCon);
        cv.put("state", chat.state);

        if (chat.id > 0) {
            db.update(DbHelper.TAB_CHAT_INDEX, cv, "id=" + chat.id, null);
        } else {
            db.insert(DbHelper.TAB_CHAT_INDEX, null, cv);
        }
        db.close();
    }

    private ChatIndex getChatIndexFromCursor(Cursor cursor) {
        ChatIndex chat = new ChatIndex();
        chat.id = cursor.getInt(cursor.getColumnIndex("id"));
        chat.fromUid = cursor.getInt(cursor.getColumnIndex("from_uid"));
        chat.toUid = cursor.getInt(cursor.getColumnIndex("to_uid"));
        chat.time = cursor.getLong(cursor.getColumnIndex("time"));

        chat.state = cursor.getInt(cursor.getColumnIndex("state"));
        chat.unread = cursor.getInt(cursor.getColumnIndex("unread"));
        chat.lastMsgCon = cursor.getString(cursor.getColumnIndex("last_con"));
        return chat;
    }

    /**
     * Returns index rows with exactly the given state, newest time first. Rows created with state
     * 2 in saveChat appear only for state 2.
     */
    public List<ChatIndex> getChatIndexList(int state) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbHelper.TAB_CHAT_INDEX, null, "state=" + state, null, null, null, "time desc");

        List<ChatIndex> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(getChatIndexFromCursor(cursor));
        }
        cursor.close();
        db.close();
        return list;
    }

    public List<ChatIndex> getChatIndexList() {
        return getChatIndexList(1);
    }


}
