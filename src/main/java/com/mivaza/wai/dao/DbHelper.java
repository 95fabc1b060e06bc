/*
 * Creates and versions the app's SQLite database with three tables: users, chat messages, and a
 * per-conversation latest-message index. The table name constants are used by ChatDB and UserDB.
 * Raising DB_VERSION makes onUpgrade drop all three tables and recreate them, so every stored
 * user, message and index row is lost.
 */
package com.mivaza.wai.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public static final String TAB_USER = "user";
    public static final String TAB_CHAT = "chat";
    public static final String TAB_CHAT_INDEX = "chat_index";

    private static String DB_NAME = "com.mivaza.wai.db";
    // 当前版本 每次更新数据库结构时需要修改
    private static final int DB_VERSION = 10;
    Context context;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 先创建user 再创建消息表，再创建最新消息索引表
        db.execSQL("create table user(id integer primary key autoincrement,"
                + "_id integer," + "session_id text," + "uname text," + "mobile text,"
                + "wx_account text," + "sex integer,"
                + "pic text," + "flag integer," + "state integer," + "time integer" + ")");

        db.execSQL("create table chat(id integer primary key autoincrement,"
                + "_id integer,"
                + "from_uid integer," + "to_uid integer," + "con text," + "sub_con text,"
                + "sup_time text," + "flag integer," + "state integer,"
                + "time integer" + ")");

        db.execSQL("create table chat_index(id integer primary key autoincrement,"
                + "_id integer," + "from_uid integer,"
                + "to_uid integer," + "last_con text," + "unread integer,time integer,state integer" + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 丢弃旧表后重新建表
        db.execSQL("drop table if exists " + TAB_USER);
        db.execSQL("drop table if exists " + TAB_CHAT);
        db.execSQL("drop table if exists " + TAB_CHAT_INDEX);

        // Recreates the tables with the current schema after they are dropped, in the same order
        // as a fresh install.
        onCreate(db);
    }
}
