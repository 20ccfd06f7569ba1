/*
 * Owns the app's single SQLite database. A static helper and a static writable handle are created
 * on the first initialize or getInstance call and then reused by every caller. Most methods hand
 * their arguments straight to SQLiteDatabase query, insert, update, delete or execSQL.
 * initializeDatabaseData creates the schema and seed data; onCreate runs it for a new file, and
 * onUpgrade runs it after dropping all eight tables, so an upgrade discards every stored row and
 * seeds afresh.
 */
package com.dradato.tzfe.cmon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "com.dradato.tzfe.db";
    /**
     * When this number is higher than the version stored in an existing file, SQLiteOpenHelper
     * calls onUpgrade on the next open, which recreates every table.
     */
    private static final int DATABASE_VERSION = 37;
    /**
     * dbInstance and db are static, so every caller shares one helper and one handle. db is
     * assigned only in initialize.
     */
    private static SQLiteHelper dbInstance = null;
    private Context context;
    private static SQLiteDatabase db;
    private String TAG = "SQLiteHelper";

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Besides building itself with the given name, factory and version, this constructor replaces
     * the shared dbInstance with a default-named helper on the application context; db keeps its
     * current value.
     */
    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        dbInstance = new SQLiteHelper(context.getApplicationContext());
    }

    /**
     * Only the first call, or the first after close, builds the helper and opens the writable
     * database, which triggers onCreate or onUpgrade when needed. Later calls ignore context and
     * return the same instance.
     */
    public static SQLiteHelper initialize(Context context) {
        if(dbInstance == null) {
            dbInstance = new SQLiteHelper(context);
            db = dbInstance.getWritableDatabase();
        }
        return dbInstance;
    }

    public static SQLiteHelper getInstance(Context context) {
        initialize(context);

        return dbInstance;
    }

    /**
     * Closes the shared handle and clears dbInstance, so the next getInstance opens it again. This
     * affects every user of the helper, not only the caller.
     */
    public void close() {
        if(dbInstance != null) {
            db.close();
            dbInstance = null;
        }
    }

    public Cursor selectTable(String tableName, String[] tableColumns) {
        return db.query(tableName, tableColumns,
                null, null, null, null, null);
    }

    /**
     * The condition is joined as columnNm=val, so a text value must arrive already quoted:
     * "ITEM_ID" and "'A'" give ITEM_ID='A'. The query is DISTINCT, and the cursor is moved to its
     * first row before it is returned.
     */
    public Cursor selectTable(String tableName, String[] tableColumns, String columnNm, String val) {
        Cursor cursor = db.query(true, tableName, tableColumns,
                columnNm + "=" + val, null,
                null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor selectList(String query) {
        return db.rawQuery(query, null);
    }

    /**
     * selectionArgs bind to the '?' placeholders in order; pass null when there are none.
     */
    public Cursor selectList(String query, String[] selectionArgs) {
        return db.rawQuery(query, selectionArgs);
    }

    public long insert(String tableName, ContentValues values) {
        return db.insert(tableName, null, values);
    }

    public void insert(String query, Object[] param) {
        db.execSQL(query, param);
    }

    /**
     * Each row goes through insert, which reports a failure as -1 instead of throwing, so failed
     * rows are skipped while the rest commit. endTransaction commits only once
     * setTransactionSuccessful has been reached.
     */
    public void insertList(String tableName, List<ContentValues> values) {
        db.beginTransaction();
        try {
            for(ContentValues cv : values) {
                db.insert(tableName, null, cv);
            }
            db.setTransactionSuccessful();
        } catch(SQLException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Joined as columnNm=value with no binding, so a text value must be passed already quoted.
     */
    public int update(String tableName, ContentValues values, String columnNm, String value) {
        return db.update(tableName, values, columnNm + "=" + value, null);
    }

    /**
     * A null whereClause updates every row.
     */
    public int update(String tableName, ContentValues values, String whereClause) {
        return db.update(tableName, values, whereClause, null);
    }

    public void update(String query, Object[] param) {
        db.execSQL(query, param);
    }

    public void update(String query) {
        db.execSQL(query);
    }

    /**
     * A null whereClause deletes every row.
     */
    public int delete(String tableName, String whereClause) {
        return db.delete(tableName, whereClause, null);
    }

    public int delete(String tableName, String whereClause, String[] whereArgs) {
        return db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Joined as columnNm=value with no binding, so a text value must be passed already quoted.
     */
    public int delete(String tableName, String columnNm, String value) {
        return db.delete(tableName, columnNm + "=" + value, null);
    }

    public void delete(String query, Object[] param) {
        db.execSQL(query, param);
    }

    public void exec(String query) {
        db.execSQL(query);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        initializeDatabaseData(db, true);
    }

    /**
     * Drops the tables whatever oldVersion and newVersion are, then rebuilds and seeds them, so
     * all rows stored before the upgrade are lost. The toast uses the context kept by the
     * constructor.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade : " + oldVersion + "/" + newVersion);
        db.execSQL(" DROP TABLE IF EXISTS PRODUCT_INFO ");
        db.execSQL(" DROP TABLE IF EXISTS PURCHASE_HIST ");
        db.execSQL(" DROP TABLE IF EXISTS ITEM_CHNG_HIST ");
        db.execSQL(" DROP TABLE IF EXISTS GAME_STAT");
        db.execSQL(" DROP TABLE IF EXISTS SAVE_GAME");
        db.execSQL(" DROP TABlE IF EXISTS ITEM_STAT");
        db.execSQL(" DROP TABlE IF EXISTS STAGE_INFO");
        db.execSQL(" DROP TABlE IF EXISTS REWARD");

        initializeDatabaseData(db, true);
        Toast.makeText(context, "버전이 올라갔습니다.", Toast.LENGTH_SHORT).show();
    }

    private void initializeDatabaseData(SQLiteDatabase db, boolean initData) {

        // These CREATE TABLE statements have no IF NOT EXISTS, so they succeed only when the
        // tables are absent; that is why onUpgrade drops every table before calling this method.
        db.execSQL(" CREATE TABLE PRODUCT_INFO  (      PRODUCT_ID TEXT PRIMARY KEY,      PRODUCT_NM TEXT,      PAY_DIV_CD TEXT,      ITEM_ID TEXT,      ITEM_CNT TEXT,      PRODUCT_AMT INTEGER,      USE_YN TEXT  ) ");
        db.execSQL(" CREATE TABLE PURCHASE_HIST  (     PURCHASE_HIST_ID INTEGER PRIMARY KEY AUTOINCREMENT,     PRODUCT_ID TEXT,     ORDER_ID TEXT,     PURCHASE_TIME TEXT,     PURCHASE_TOKEN TEXT,     BUY_DTTM TEXT  ) ");
        db.execSQL(" CREATE TABLE ITEM_CHNG_HIST  (     ITEM_CHNG_HIST_ID INTEGER PRIMARY KEY AUTOINCREMENT,     ITEM_ID TEXT,     ADD_SUB_DIV TEXT,      CNT INTEGER,      BF_ITEM_CNT INTEGER,      AF_ITEM_CNT INTEGER,      CHNG_DIV TEXT,      TABLE_ID INTEGER,      CHNG_DTTM TEXT   ) ");
        db.execSQL(" CREATE TABLE GAME_STAT  (      DIV TEXT,      VALUE INTEGER  ) ");
        db.execSQL(" CREATE TABLE SAVE_GAME  (      X INTEGER,      Y INTEGER,      VALUE INTEGER  ) ");
        db.execSQL(" CREATE TABLE ITEM_STAT  (      ITEM_ID TEXT PRIMARY KEY,      ITEM_CNT INTEGER  ) ");
        db.execSQL(" CREATE TABLE STAGE_INFO  (      ID INTEGER PRIMARY KEY AUTOINCREMENT,      GAME_MODE TEXT,      SIZE INTEGER,      LEVEL INTEGER,      LEVEL_GOAL TEXT,      DISP_GOAL TEXT,      GOAL_TURN TEXT,      CLEAR_TURN INTEGER,      CLEAR_SCORE INTEGER,      CLEAR_TIME TEXT,      CLEAR_USER_ID TEXT,      NATION TEXT,      REWARD_ITEM_ID TEXT,      REWARD_ITEM_CNT INTEGER  ) ");
        db.execSQL(" CREATE TABLE REWARD  (      REWARD_ID INTEGER PRIMARY KEY AUTOINCREMENT,      REWARD_DIV TEXT,      REWARD_ITEM_ID TEXT,      REWARD_ITEM_CNT TEXT,      REWARD_TYPE TEXT,      RECV_DT TEXT,      RECV_TM TEXT  ) ");

        // Runs the seed statements from Query in a fixed order: product info, then item stats,
        // then stage info.
        if(initData) {
            for (String query : Query.getInsertQueryProductInfoInitialize()) {
                db.execSQL(query);
            }
            for (String query : Query.getInsertQueryItemStatInitialize()) {
                db.execSQL(query);
            }
            for (String query : Query.getInsertQueryStageInfoInitialize()) {
                db.execSQL(query);
            }
        }
    }

}
