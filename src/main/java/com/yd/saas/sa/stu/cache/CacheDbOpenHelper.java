/*
 * Opens the ydsaas.db SQLite file and defines its schema: onCreate builds the download, ad_cache,
 * ad_event and ad_track tables. Whenever the requested version is higher than the stored one,
 * onUpgrade drops all four tables and rebuilds them empty.
 */
package com.yd.saas.sa.stu.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbOpenHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "ydsaas.db";

    public CacheDbOpenHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 下载表
        db.execSQL("create table download(id integer primary key autoincrement,path text,url text,downSize text,totalSize text,state integer,percent integer)");
        // 广告缓存表
        db.execSQL("create table ad_cache(id text primary key,price integer,type integer,bid integer,error_count integer,create_at integer,original text)");
        // 事件表
        db.execSQL("create table ad_event(d text,e text,u text,c integer)");
        // track 表
        db.execSQL("create table ad_track(u text,t text,c integer)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        //丢数据做法
        db.execSQL("drop table if exists download");
        db.execSQL("drop table if exists ad_cache");
        db.execSQL("drop table if exists ad_event");
        db.execSQL("drop table if exists ad_track");

        // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install, at
        // the cost of all cached rows.
        onCreate(db);
    }

}
