/*
 * Owns one SQLite database, Astros.db, which holds timed messages in the ALiveMsgs table, and
 * turns its rows into EventBusUtils events. createDatabase() must run after get() and before
 * refreshAliveMsg() or delete(), since those use the database field and the refreshRunnable it
 * sets up. Each refresh clears shown messages, re-posts current ones, deletes expired rows and
 * schedules the next refresh on handler. release() stops that cycle and drops the singleton.
 */
package com.quatalio.astros_server.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteDBOpenHelper {

    public static SQLiteDBOpenHelper instance;
    public String dbPath;

    public SQLiteDatabase database = null;

    public void createDatabase() {
        createDatabase("/sdcard/database");
    }
    public void createDatabase(String databasePath) {
        Log.i("SQLiteDBOpenHelper", "createDatabase, dbPath:" + databasePath);
        this.dbPath = databasePath;

        File f = new File(databasePath);
        // Runs mkdirs unless a directory already exists at the path.
        if (f.exists() ==false || f.isDirectory() == false) {
            f.mkdirs();
        }

        database = SQLiteDatabase.openOrCreateDatabase(new File(databasePath+"/Astros.db"), null);

        // startDate and endDate are compared with System.currentTimeMillis(), so rows are expected
        // to hold epoch milliseconds.
        database.execSQL("CREATE TABLE IF NOT EXISTS ALiveMsgs (" +
                "id TEXT PRIMARY KEY," +
                "message TEXT," +
                "startDate INTEGER," +
                "endDate INTEGER);");


        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshAliveMsg();
            }
        };
    }

    public static SQLiteDBOpenHelper get() {
        if(null == instance)
            instance = new SQLiteDBOpenHelper();

        return instance;
    }

    /**
     * Reopens the same file from dbPath when the field is null or closed, so callers of this
     * method get an open handle.
     */
    public SQLiteDatabase database() {
        if(null == database || !database.isOpen()) {
            database = SQLiteDatabase.openOrCreateDatabase(dbPath + "/Astros.db", null);
        }

        return database;
    }

    public void delete(String aId) {
        Log.d("SQLiteDBOpenHelper", "delete.aId:"+aId);
        String sql = "DELETE FROM ALiveMsgs WHERE id = ?;";
        database.execSQL(sql, new Object[]{aId});
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the helper. The first get() must
     * therefore run on a thread with a Looper, and refreshes run on that thread.
     */
    public final Handler handler = new Handler();
    public Runnable refreshRunnable = null;

    public void refreshAliveMsg() {
        Log.d("SQLiteDBOpenHelper", "refreshAliveMsg");
        // Posted before any query so that listeners drop every shown message; the loop then
        // re-posts those still current.
        EventBusUtils.post("RemoveAllMsgEvent");
        Cursor cursor = database.rawQuery("SELECT * FROM ALiveMsgs ORDER BY startDate DESC;", null);
        if(false == cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        long mNextTime2ShowMsg = 0;
        do {
            String msgId = cursor.getString(cursor.getColumnIndex("id"));
            String msgContent = cursor.getString(cursor.getColumnIndex("message"));
            long startDate = cursor.getLong(cursor.getColumnIndex("startDate"));
            long endDate = cursor.getLong(cursor.getColumnIndex("endDate"));

            // if currentTime < startDate, start a Timer to refreshAliveMsg when time goes to startDate;
            if (System.currentTimeMillis() < startDate) {
                long waitTime = startDate - System.currentTimeMillis();
                // Keeps the smallest wait among future rows, and a running value of 1000 ms or
                // less is replaced outright. For example, waits of 5000 then 3000 give 5000, then
                // 3000.
                if (mNextTime2ShowMsg <= 1000) {
                    mNextTime2ShowMsg = waitTime;
                }
                if (mNextTime2ShowMsg > waitTime) {
                    mNextTime2ShowMsg = waitTime;
                }
                // Removing the pending callback first leaves at most one scheduled refresh.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, mNextTime2ShowMsg);
                Log.i("SQLiteDBOpenHelper", "mNextTime2ShowMsg:" + mNextTime2ShowMsg);
                continue;
            }

            // currentTime >= startDate, post to others
            long aliveTime = endDate - System.currentTimeMillis();
            if (aliveTime <= 0) { // when now > endDate, delete the row
                    delete(msgId);
                continue;
            }

            JSONObject json = new JSONObject();
            try {
                json.putOpt("id", msgId);
                json.putOpt("message", msgContent);
                json.putOpt("aliveTime", aliveTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBusUtils.post("AliveMsgEvent", json.toString());
        }  while (cursor.moveToNext());
        cursor.close();
    }


    /**
     * Acts only when database is set. Afterwards get() builds a new helper, which needs
     * createDatabase() again.
     */
    public void release() {
        if(database != null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
            database.close();
            database = null;
            instance = null;
        }
    }
}
