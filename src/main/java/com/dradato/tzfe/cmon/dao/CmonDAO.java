/*
 * Maps between CommonVO objects and SQLite rows through the shared SQLiteHelper. The select
 * methods run raw SQL and turn each cursor row into a map from column name to string value. For
 * the VO-based calls, getColumnData reads the VO's declared fields and their getters by
 * reflection. getWhereData then keeps only the fields with a non-null, non-empty value.
 * getWhereClause and getWhereArgs are both built from that same list, so the n-th "=?" placeholder
 * lines up with the n-th argument before insert, update or delete hand the table name, values and
 * where parts to the helper.
 */
package com.dradato.tzfe.cmon.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dradato.tzfe.cmon.db.SQLiteHelper;
import com.dradato.tzfe.cmon.vo.ColumnInfoVO;
import com.dradato.tzfe.cmon.vo.CommonVO;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CmonDAO {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    protected SQLiteHelper db;
    public CmonDAO(final Context context) {
        // getInstance hands back the process-wide helper, so every DAO instance shares one open
        // database handle.
        db = SQLiteHelper.getInstance(context);
    }

    /**
     * Returns null, not an empty list, when the query yields no rows, so callers must check for
     * null. Every value is read with getString, so numeric columns come back as text.
     */
    public List<Map<String, String>> selectList(String query) {
        List<Map<String, String>> result;

        Log.d(TAG, query);
        Cursor cursor = db.selectList(query);
        // logCursor walks the cursor past its last row; the moveToFirst below rewinds it, so
        // logging does not use up any rows.
        logCursor(cursor);
        if(cursor.moveToFirst()) {
            result = new ArrayList<Map<String, String>>();
            do {
                Map<String, String> item = new HashMap<String, String>();
                // If two result columns share a name, for example the same key selected from two
                // joined tables, HashMap.put keeps only the later column's value.
                for(int i=0; i<cursor.getColumnCount(); i++) {
                    String columnName = cursor.getColumnName(i);
                    String columnVal  = cursor.getString(i);
                    item.put(columnName, columnVal);
                }
                result.add(item);
            } while(cursor.moveToNext());
        } else {
            result = null;
        }

        cursor.close();
        return result;
    }

    /**
     * Builds the same row maps as the one-argument form, but binds params to the '?' placeholders
     * in order and does not log the cursor; params may be null when the query has no placeholders.
     */
    public List<Map<String, String>> selectList(String query, String[] params) {
        List<Map<String, String>> result;

        Log.d(TAG, query);
        if(params != null) {
            for (String param : params) {
                Log.d(TAG + " : ", param);
            }
        }
        Cursor cursor = db.selectList(query, params);
        if(cursor.moveToFirst()) {
            result = new ArrayList<Map<String, String>>();
            do {
                Map<String, String> item = new HashMap<String, String>();
                for(int i=0; i<cursor.getColumnCount(); i++) {
                    String columnName = cursor.getColumnName(i);
                    String columnVal  = cursor.getString(i);
                    item.put(columnName, columnVal);
                }
                result.add(item);
            } while(cursor.moveToNext());
        } else {
            result = null;
        }

        cursor.close();
        return result;
    }

    /**
     * Reads only the first row and ignores the rest. With no rows it returns an empty map, whereas
     * selectList returns null.
     */
    public Map<String, String> selectData(String query, String[] params) {
        Map<String, String> result = null;

        Cursor cursor = db.selectList(query, params);
        result = new HashMap<String, String>();
        if(cursor.moveToFirst()) {
            for(int i=0; i<cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                String columnVal  = cursor.getString(i);
                result.put(columnName, columnVal);
            }
        }

        cursor.close();
        return result;
    }

    /**
     * The VO's query must contain the literal ":where", and each occurrence is replaced by the
     * generated clause. Example: "SELECT * FROM ITEM_STAT WHERE :where" with only a field itemId
     * set to "A" becomes "... WHERE itemId=? " with args ["A"]. With no set fields it becomes
     * "WHERE 1 = 1" with null args. Field names are used as column names exactly as they are
     * written.
     */
    public List<Map<String, String>> selectData(CommonVO vo) {
        final String query      = vo.getQuery();
        final String whereClause = getWhereClause(vo);
        final String[] whereArgs = getWhereArgs(vo);

        return selectList(query.replaceAll(":where", whereClause), whereArgs);
    }

    /**
     * Inserts one row whose columns are all the VO's declared fields, each stored as text. Returns
     * true unless SQLiteDatabase.insert reports -1, which it does on failure.
     */
    public boolean insert(CommonVO vo) {
        boolean result = false;
        if(vo.getTableName() == null || "".equals(vo.getTableName())) {
            Log.d(TAG, "등록하려는 테이블이 정의되지 않았습니다.");
        }

        List<ColumnInfoVO> columns = getColumnData(vo);
        ContentValues contentValues = new ContentValues();
        for(ColumnInfoVO entry : columns) {
            // Objects.toString(value, null) keeps a missing value as null, and nullToString then
            // turns it into "", so a field without a value is stored as empty text rather than
            // NULL.
            if(entry.getColumnName() != null && !"".equals(entry.getColumnName())) contentValues.put(entry.getColumnName(), nullToString(Objects.toString(entry.getValue(), null)));
        }
        result = db.insert(vo.getTableName(), contentValues) != -1;
        return result;
    }

    public void insertData(String query, Object[] param) {
        db.update(query, param);
    }

    /**
     * Stops at the first failed insert and returns false. Rows inserted before that point stay in
     * the table because no transaction wraps the loop. An empty list returns true.
     */
    public boolean insertList(List<CommonVO> vo) throws Exception {
        boolean result = true;
        for(CommonVO entry : vo) {
            if(!insert(entry)) return false;
        }
        return result;
    }


    /**
     * vals supplies the SET part and the VO's non-empty fields supply the WHERE part; the return
     * value is the number of rows changed. A VO with no set fields yields "1 = 1", which updates
     * every row of the table.
     */
    public int updateData(Map<String, String> vals, CommonVO vo) {
        final String whereClause = getWhereClause(vo);
        final String[] whereArgs = getWhereArgs(vo);
        Log.d(TAG, "TABLE NAME : " + vo.getTableName());
        Log.d(TAG, "whereClause : " + whereClause);
        Log.d(TAG, "whereArgs : " + Arrays.toString(whereArgs));
        ContentValues updateSet = getUpdateSet(vals);
        return db.update(vo.getTableName(), updateSet, whereClause, whereArgs);
    }

    public void updateData(String query, Object[] param) {
        db.update(query, param);
    }

    /**
     * Returns the number of rows deleted. A VO with no set fields yields "1 = 1", which deletes
     * every row of the table.
     */
    public int deleteData(CommonVO vo) {
        final String whereClause = getWhereClause(vo);
        final String[] whereArgs = getWhereArgs(vo);

        return db.delete(vo.getTableName(), whereClause, whereArgs);
    }

    public void deleteData(String query, Object[] param) {
        db.update(query, param);
    }

    public void deleteData(String query) {
        db.update(query);
    }

    /**
     * Leaves the cursor positioned after its last row, so any caller that reads it afterwards must
     * move it back first, as selectList does with moveToFirst.
     */
    public void logCursor(Cursor cursor) {
        String rowString;
        Log.i(TAG, "==== Cursor begin ==== ");
        Log.i(TAG, "Record Count : " + cursor.getCount());
        Log.i(TAG, "Column Count : " + cursor.getColumnCount());
        rowString = "|| ";
        for(int j=0; j<cursor.getColumnCount(); j++) {
            rowString = rowString.concat(cursor.getColumnName(j) + " || ");
        }
        Log.i(TAG, "COLUMNS" + rowString);
        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            rowString = "|| ";
            for(int j=0; j<cursor.getColumnCount(); j++) {
                rowString = rowString.concat(cursor.getString(j) + " || ");
            }
            Log.i(TAG, "Row " + cursor.getPosition() + ": " + rowString);
        }
        Log.i(TAG, "==== Cursor end ==== ");
    }

    /**
     * Generic VO 전체 항목값을 List로 반환함.
     * @param vo 항목값을 추출할 Generic VO
     */
    public List<ColumnInfoVO> getColumnData(CommonVO vo) {
        // Only fields declared directly on the runtime class are included, not inherited ones, and
        // getDeclaredFields promises no order. If a getter throws or cannot be accessed, the
        // exception is printed and the columns collected so far are returned.
        List<ColumnInfoVO> columns = new ArrayList<ColumnInfoVO>();

        try {
            Class cls = vo.getClass();
            Method[] methods = cls.getDeclaredMethods();
            for(Field f : cls.getDeclaredFields()) {
                ColumnInfoVO column = new ColumnInfoVO();
                column.setColumnName(f.getName());
                column.setDataType(f.getType());

                // The getter named "get" plus the field name, ignoring case, gives the value. A
                // field with no such getter keeps a null value.
                for(Method method : methods) {
                    if(method.getName().toLowerCase().equals("get" + f.getName().toLowerCase())){
                        // invoke passes no arguments, so the matched getter must take no
                        // parameters.
                        column.setValue(method.invoke(vo));
                        break;
                    }
                }
                columns.add(column);
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return columns;
    }


    /**
     * Copies each map entry into ContentValues as a string; a null map value sets that column to
     * NULL.
     */
    public ContentValues getUpdateSet(Map<String, String> setVal) {
        ContentValues values = new ContentValues();
        String key;
        String val;
        for(Iterator<String> iter = setVal.keySet().iterator(); iter.hasNext();) {
            key = iter.next();
            val = setVal.get(key);
            Log.d(TAG, "key/val : " + key + "/" + val);

            values.put(key, val);
        }

        return values;
    }


    /**
     * A value counts as set unless it is null or equal to "". Zero therefore counts as set: an int
     * field level holding 0 boxes to 0 and yields the condition "level=?" with the argument "0".
     */
    public List<ColumnInfoVO> getWhereData(CommonVO vo) {
        List<ColumnInfoVO> whereColumns = new ArrayList<ColumnInfoVO>();
        List<ColumnInfoVO> columns = getColumnData(vo);
        for(ColumnInfoVO column : columns) {
            if(column.getValue() != null && !"".equals(column.getValue())) {
                Log.d(TAG, "columnName/value : " + column.getColumnName() + "/" + column.getValue());
                whereColumns.add(column);
            }
        }

        return whereColumns;
    }

    /**
     * Example: itemId "A" and itemCnt 3 give "itemId=? AND itemCnt=? ", with a trailing space. The
     * order follows getColumnData, which is the same order getWhereArgs uses.
     */
    public String getWhereClause(CommonVO vo) {
        List<ColumnInfoVO> columns = getWhereData(vo);
        StringBuffer whereClause = new StringBuffer();
        if(columns != null && columns.size() > 0) {
            for(ColumnInfoVO col : columns) {
                if(whereClause.toString().length() == 0) {
                    whereClause.append(col.getColumnName());
                    whereClause.append("=? ");
                } else {
                    whereClause.append("AND ");
                    whereClause.append(col.getColumnName());
                    whereClause.append("=? ");
                }
            }
        } else {
            whereClause.append("1 = 1");
        }

        return whereClause.toString();
    }

    /**
     * Each value is turned into text with String.valueOf, so 3 becomes "3". Returns null when no
     * field is set, which matches the placeholder-free "1 = 1" clause.
     */
    public String[] getWhereArgs(CommonVO vo) {
        String[] args = null;
        List<ColumnInfoVO> columns = getWhereData(vo);
        args = new String[columns.size()];
        if(columns != null && columns.size() > 0) {
            for(int i=0; i<columns.size(); i++) {
                args[i] = String.valueOf(columns.get(i).getValue());
            }
        } else {
            args = null;
        }

        return args;
    }


    /**
     * Maps null to "" and passes every other string through unchanged.
     */
    public String nullToString(String s) {
        return s == null ? "" : s;
    }

}
