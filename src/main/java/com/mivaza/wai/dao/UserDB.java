/*
 * Reads and writes user rows through a DbHelper, either its own or one shared with ChatDB. Each
 * method opens a database handle and closes it before returning. getMe finds the local user by
 * flag 0 and creates one on first use, and getMyFriends uses that user's id to exclude it from the
 * friends query.
 */
package com.mivaza.wai.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivaza.wai.bean.User;

import java.util.ArrayList;
import java.util.List;

public class UserDB {
    public DbHelper dbHelper;
    private User me;

    public UserDB(Context context) {
        dbHelper = new DbHelper(context);

    }

    public UserDB(DbHelper dbHelper) {
        this.dbHelper = dbHelper;

    }

    /**
     * Only the name, account, picture and flag are written. On insert, user.id is set from the new
     * row id, so the same object then updates instead of inserting again.
     */
    public int saveUser(User user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("uname", user.uname);
        cv.put("wx_account", user.wxAccount);

        cv.put("pic", user.picPath);
        cv.put("flag", user.flag);
        if (user.id > 0) {
            db.update(DbHelper.TAB_USER, cv, "id=" + user.id, null);
        } else {
            user.id = (int) db.insert(DbHelper.TAB_USER, null, cv);
        }
        db.close();
        return user.id;
    }

    /**
     * filter is a raw SQL where clause. Returns the first matching row, or null when none match.
     */
    public User getUserByWhere(String filter) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbHelper.TAB_USER, null, filter, null, null, null, null);

        User user = null;
        if (cursor.moveToFirst()) {
            user = getUserFromCursor(cursor);
        }
        cursor.close();
        db.close();
        return user;
    }

    /**
     * If no flag-0 user exists, this saves one with a fixed name and account, then runs again; the
     * second query finds the new row. The result is also kept in the me field.
     */
    public User getMe() {
        me = getUserByWhere("flag=0");
        if (me == null) {
            me = new User("xx", "xxx");
            me.flag = 0;
            saveUser(me);
            return getMe();
        }
        return me;
    }

    /**
     * Returns every user except the local user and those with flag -1, in table order.
     */
    public List<User> getMyFriends() {
        User me = getMe();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbHelper.TAB_USER, null, "flag!=-1 and id!=" + me.id, null, null, null, null);

        List<User> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(getUserFromCursor(cursor));
        }
        cursor.close();
        db.close();
        return list;
    }

    private User getUserFromCursor(Cursor cursor) {
        User user = new User();
        user.id = cursor.getInt(cursor.getColumnIndex("id"));
        user.uname = cursor.getString(cursor.getColumnIndex("uname"));
        user.wxAccount = cursor.getString(cursor.getColumnIndex("wx_account"));
        user.picPath = cursor.getString(cursor.getColumnIndex("pic"));
        user.flag = cursor.getInt(cursor.getColumnIndex("flag"));
        // Names longer than 15 characters are cut. For example, a 20-character name becomes its
        // first 15 characters plus "...", 18 characters in all.
        if (user.uname.length() > 15) {
            user.uname = user.uname.substring(0, 15) + "...";
        }
        return user;
    }

}
