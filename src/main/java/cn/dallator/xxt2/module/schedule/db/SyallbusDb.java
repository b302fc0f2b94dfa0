/*
 * Opens a SQLite file at schema version 1 holding one syallbus table, keyed by an autoincrement
 * _id, with nullable text columns for class id, version, content, user id and time.
 */
package cn.dallator.xxt2.module.schedule.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 课程表数据库信息
 */
public class SyallbusDb extends SQLiteOpenHelper {
    public SyallbusDb(Context context) {
        super(context, "syallbus_xx.db3", null, 1);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table syallbus(_id integer primary key autoincrement,classId varchar(20) NULL,"
                + "version varchar(200) NULL,content varchar(3000) NULL,userid varchar(20) NULL,time varchar(20) NULL)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the stored version is below the constructor's version; it adds an integer
        // amount column to the existing table.
        db.execSQL("ALTER TABLE syallbus ADD amount integer");
    }
}
