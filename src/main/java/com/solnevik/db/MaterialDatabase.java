/*
 * Stores each user's lecture handout download records in one SQLite table and reads them back as
 * LiveHandoutDbDataEntiy objects. Every operation opens the shared connection through the
 * reference-counted base class and releases it when done, so overlapping callers use one
 * connection. A record is identified by user id plus lecture id. insert skips pairs that already
 * exist, and updateReadPlan uses the material's datum id as the lecture id. getInstance hands out
 * one instance per process.
 */
package com.solnevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solnevik.union.entitys.MaterialsDataEntiy;
import com.tencent.live.entitys.LiveHandoutDbDataEntiy;

import java.util.ArrayList;
import java.util.List;

/**
 * desc 讲义下载数据库操作
 */
public class MaterialDatabase extends RefCountedDbHelper {
    private static final String DB_NAME = "materialdata.db";
    //如果数据表需要调整,则版本号必须随之递增
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "liveHandoutData";
    private static MaterialDatabase instance;
    public static int DOWN_TYPE_NONE = 0;
    public static int DOWN_TYPE_ONE = 1;
    public static int DOWN_TYPE_TWO = 2;
    public static int DOWN_TYPE_THREE = 3;

    public MaterialDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Built from the application context, so the shared instance does not keep the caller's
     * activity alive.
     */
    public static MaterialDatabase getInstance(Context c) {
        if (instance == null) {
            instance = new MaterialDatabase(c.getApplicationContext());
        }
        return instance;
    }

    /**
     * Removes every record of the given user. An empty or null id leaves the table untouched,
     * though the connection is still opened and released.
     */
    public void deleteByUserId(String usreid) {
        openDatabase();
        if (!TextUtils.isEmpty(usreid)) {
            String sql = "delete from " + TABLE_NAME + " WHERE userId=?;";
            database.execSQL(sql, new Object[]{usreid});
        }
        releaseDatabase();
    }

    /**
     * Ignores null input and user/lecture pairs that are already stored, and writes nothing when
     * the user id is empty.
     */
    public void insert(LiveHandoutDbDataEntiy clouddata) {
        if (clouddata == null)
            return;
        // isDownloaded opens and releases the connection on its own, before this method opens it
        // again.
        if (isDownloaded(clouddata.getUserId(), clouddata.getLectureId()))
            return;
        try {
            openDatabase();
            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(clouddata.getUserId())) {
                cv.put("downType", clouddata.getDownType());
                cv.put("userId", clouddata.getUserId());
                cv.put("lectureId", clouddata.getLectureId());
                cv.put("downloadState", clouddata.getDownloadState());
                cv.put("loadPath", clouddata.getLoadPath());
                cv.put("title", clouddata.getTitle());
                cv.put("liveId", clouddata.getLiveId());
                cv.put("createTime", clouddata.getCreateTime());
                cv.put("readPlan", clouddata.getReadPlan());
                database.insert(TABLE_NAME, null, cv);
            }
            releaseDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row matches both ids. String.valueOf turns a null id into the text
     * "null", so a null argument matches only rows that store that text.
     */
    public boolean isDownloaded(String usreid,String lectureid) {//查询是否已经下载
        openDatabase();
        boolean downloaded = false;
        String sql = "select * from " + TABLE_NAME + " where lectureId = ? and userId = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(lectureid), String.valueOf(usreid)});
        if (c != null) {
            if (c.getCount() > 0) {
                downloaded = true;
            }
            c.close();
        }
        releaseDatabase();
        return downloaded;
    }

    /**
     * Returns a new list, which is empty when the user has no rows. Columns are looked up by name,
     * so their order in the table does not matter.
     */
    public List<LiveHandoutDbDataEntiy> queryByUserId(String usreid) {
        openDatabase();
        String sql = "select * from " + TABLE_NAME + " where userId = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(usreid)});
        List<LiveHandoutDbDataEntiy> list = new ArrayList<LiveHandoutDbDataEntiy>();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                LiveHandoutDbDataEntiy cursorUser = new LiveHandoutDbDataEntiy();
                cursorUser.setId(c.getInt(c.getColumnIndex("id")));
                cursorUser.setTitle(c.getString(c.getColumnIndex("title")));
                cursorUser.setUserId(c.getString(c.getColumnIndex("userId")));
                cursorUser.setLiveId(c.getString(c.getColumnIndex("liveId")));
                cursorUser.setDownType(c.getInt(c.getColumnIndex("downType")));
                cursorUser.setLectureId(c.getString(c.getColumnIndex("lectureId")));
                cursorUser.setDownloadState(c.getInt(c.getColumnIndex("downloadState")));
                cursorUser.setReadPlan(c.getInt(c.getColumnIndex("readPlan")));
                cursorUser.setCreateTime(c.getString(c.getColumnIndex("createTime")));
                cursorUser.setLoadPath(c.getString(c.getColumnIndex("loadPath")));
                list.add(cursorUser);
                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }
        releaseDatabase();
        return list;
    }

    /**
     * Returns the first matching row. When none matches it returns an entity that still holds only
     * its default field values, so the result is never null.
     */
    public LiveHandoutDbDataEntiy queryByLectureId(String lectureId,String userId) {
        openDatabase();
        String sql = "select * from " + TABLE_NAME + " where lectureId = ? and userId = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(lectureId), String.valueOf(userId)});
        LiveHandoutDbDataEntiy cursorUser = new LiveHandoutDbDataEntiy();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            cursorUser.setId(c.getInt(c.getColumnIndex("id")));
            cursorUser.setUserId(c.getString(c.getColumnIndex("userId")));
            cursorUser.setDownType(c.getInt(c.getColumnIndex("downType")));
            cursorUser.setTitle(c.getString(c.getColumnIndex("title")));
            cursorUser.setLectureId(c.getString(c.getColumnIndex("lectureId")));
            cursorUser.setDownloadState(c.getInt(c.getColumnIndex("downloadState")));
            cursorUser.setReadPlan(c.getInt(c.getColumnIndex("readPlan")));
            cursorUser.setCreateTime(c.getString(c.getColumnIndex("createTime")));
            cursorUser.setLoadPath(c.getString(c.getColumnIndex("loadPath")));
            cursorUser.setLiveId(c.getString(c.getColumnIndex("liveId")));
        }
        if (c != null) {
            c.close();
        }
        releaseDatabase();
        return cursorUser;
    }

    /**
     * Writes the reading progress to the row whose userId matches and whose lectureId equals the
     * material's datum id. Nothing changes when no such row exists.
     */
    public void updateReadPlan(MaterialsDataEntiy clouddata) {
        openDatabase();
        String sql = "update " + TABLE_NAME + " SET readPlan = ?"
                + " where userId = ?"
                + " and lectureId = ?;";
        database.execSQL(sql, new Object[]{clouddata.getReadPlan(),
                String.valueOf(clouddata.getUserId()),
                String.valueOf(clouddata.getDatumId())});
        releaseDatabase();
    }

    /**
     * Runs only when the database file is first created. readPlan and downloadState default to 0
     * when an insert leaves them out.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        String userSQL = "CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT," +
                "liveId TEXT," +
                "title TEXT," +
                "classId TEXT," +
                "lectureId TEXT," +
                "downType TEXT," +
                "readPlan INTEGER default 0," +
                "createTime TEXT," +
                "downloadState INTEGER default 0," +
                "loadPath TEXT," +
                "type1 TEXT," +
                "type2 TEXT," +
                "type3 TEXT)";
        db.execSQL(userSQL);
    }

    /**
     * SQLiteOpenHelper calls this only when DB_VERSION is higher than the version stored in the
     * file. The table is created only where it does not exist yet, so stored rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same column list as onCreate. An existing table is left as it is, so changing columns
        // here alone does not change tables that are already stored.
        String userSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT," +
                "liveId TEXT," +
                "title TEXT," +
                "classId TEXT," +
                "lectureId TEXT," +
                "downType TEXT," +
                "readPlan INTEGER default 0," +
                "createTime TEXT," +
                "downloadState INTEGER default 0," +
                "loadPath TEXT," +
                "type1 TEXT," +
                "type2 TEXT," +
                "type3 TEXT)";

        db.execSQL(userSQL);
    }
}
