/*
 * Static entry points that each build a fresh DBHelper on the application context, run one
 * operation and close it. The public helper field is overwritten on every call and afterwards
 * refers to the last, already closed helper.
 */
package com.belnelio.k51.database;

import android.content.ContentValues;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.bean.common.ChatBean;

import java.util.ArrayList;

public class DBUtil {
    public static DBHelper helper;

    public static void insertData(ChatBean bean) {
        ContentValues values = new ContentValues();
        values.put("roomid", bean.roomid);
        values.put("content", bean.content);
        helper = new DBHelper(BelneLioApplication.getContext());
        helper.insert(values);
        helper.close();
    }

    /**
     * Each string becomes its own row under the same roomid, written through one shared handle; an
     * empty list inserts nothing but still creates and closes a helper.
     */
    public static void insertList(ArrayList<String> list,String roomid) {
        helper = new DBHelper(BelneLioApplication.getContext());

        if (list.size()>0){
            for (int i = 0; i < list.size(); i++) {

                ContentValues values = new ContentValues();
                values.put("roomid", roomid);
                values.put("content", list.get(i));
                helper.insertList(values);

            }
        }
        helper.close();
    }
    /**
     * Deletes the rows of every room, not just one.
     */
    public static void delete(){
        helper = new DBHelper(BelneLioApplication.getContext());
        helper.clearAll();
        helper.close();
    }


    public static  ArrayList<ChatBean> query(String roomid){
        helper = new DBHelper(BelneLioApplication.getContext());
        // Closing after queryData is possible because every cursor row has already been copied
        // into the list.
        ArrayList<ChatBean> list = helper.queryData(roomid);
         helper.close();
        return list;
    }
}
