/*
 * Stores chat messages per room in one SQLite table and reads them back newest first. onCreate
 * builds the schema. insertList, del and clearAll reuse a cached database field, opening it only
 * when it is null, while insert and queryData reopen it on every call. close releases that cached
 * handle, so callers create a helper, run operations, then close it.
 */
package com.belnelio.k51.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnelio.k51.bean.common.ChatBean;

import java.util.ArrayList;

/**
 * 数据库存储类
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "kx_show.db";//数据库名
    private static final String TBL_NAME = "LivingMsgTable";//表名
    /**
     * The autoincrement _id orders query results; remark is never read or written by this class.
     */
    private static final String CREATE_TBL = " create table " + TBL_NAME + "(_id integer primary key autoincrement,roomid text,content text, remark text) ";
    private SQLiteDatabase db;

    //查询表
    private static final String SELECT_TAB = "select * from LivingMsgTable where roomid= ? order by _id desc";

    DBHelper(Context context) {
        // Schema version 2; onUpgrade is empty, so a database from an earlier version keeps its
        // existing table as is.
        super(context, DB_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getWritableDatabase triggers this when the file is first created; the handle is kept so
        // later calls can reuse it.
        this.db = db;
        db.execSQL(CREATE_TBL);
    }

    /**
     * 插入单条数据
     */
    public void insert(ContentValues values) {
        db = getWritableDatabase();
        db.insert(TBL_NAME, null, values);
        // Each insert opens and then closes its own handle.
        db.close();
    }


    /**
     * 插入多条数据
     */
    public void insertList(ContentValues values) {
        // The cached handle is reused and left open, so repeated calls in a loop share one
        // connection; the caller must call close afterwards.
        if (db == null) {
            db = getWritableDatabase();
        }
        db.insert(TBL_NAME, null, values);

    }

    /**
     * 删除单条
     */
    public void del(String roomid) {
        if (db == null) {
            db = getWritableDatabase();
        }
        // Removes every row stored for this room.
        db.delete(TBL_NAME, "roomid=?", new String[]{roomid});
    }

    /**
     * 删除所有
     */
    public void clearAll() {
        if (db == null) {
            db = getWritableDatabase();
        }
        db.delete(TBL_NAME, null, null);

    }

    @Override
    public void close() {
        if (db != null) {
            db.close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

    }

    public ArrayList<ChatBean> queryData(String roomid) {
        db = getWritableDatabase();

        // 查询结果集游标定义
        Cursor cursor = null;
        String[] wherecause = new String[]{roomid};
        ArrayList<ChatBean> list = new ArrayList<ChatBean>();
        // 该方法执行查询sql语句
        cursor = db.rawQuery(SELECT_TAB, wherecause);
        if (cursor != null) {
            // 判断游标中数据是否存在
            if (cursor.moveToFirst()) {
                do {
                    ChatBean bean = new ChatBean();
                    // 拼装返回结果集
                    bean.roomid = cursor.getString(cursor
                            .getColumnIndexOrThrow("roomid"));
                    bean.content = cursor.getString(cursor
                            .getColumnIndexOrThrow("content"));
                    list.add(bean);
                } while (cursor.moveToNext());// 游标移到下一行
            }
            cursor.close();// 关闭游标
        }
        return list;
    }
}
