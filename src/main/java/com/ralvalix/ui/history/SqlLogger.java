/*
 * Opens the user history database at schema version 1 and creates its user table on first use.
 * execute runs one statement on a freshly opened writable connection, then closes that connection.
 */
package com.ralvalix.ui.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 登录过的账号：表 user(name, pwd, time)
 */
public class SqlLogger extends SQLiteOpenHelper {
    private static final String DB_NAME = "yyrh_user.db";

    public SqlLogger(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps this statement harmless if the table is already present.
        db.execSQL("create table if not exists user(name text, pwd text, time text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 执行一条SQL语句
     */
    public static void execute(Context context, String sql) {
        // Each call opens and closes its own connection, so separate statements share no
        // transaction.
        SQLiteDatabase db = new SqlLogger(context).getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }
}
