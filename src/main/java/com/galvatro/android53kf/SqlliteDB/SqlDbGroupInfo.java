/*
 * Stores group records in the SQLite table GroupInfo through one shared instance that holds a
 * single SqlDbOpenHelper. Each write is an upsert keyed on group_id: insert first checks for the
 * row with _select, then either rewrites it with _update or adds a new row, and the list form runs
 * these upserts inside one transaction. Reads turn cursor rows back into GroupInfo objects or a
 * single name. Every method catches its own exceptions, logs them under TAG and returns false, a
 * partial list or null instead of throwing.
 */
package com.galvatro.android53kf.SqlliteDB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvatro.android53kf.SqlliteDB.Entities.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class SqlDbGroupInfo {

    /**
     * This field is static, so every constructor call replaces the helper that all instances use,
     * including the one returned by getInstance.
     */
    private static SqlDbOpenHelper sqlDbOpenHelper;
    private static SqlDbGroupInfo sqlDbGroupInfo;
    private static final String TAG = "SqlDbGroupInfo";
    private static Context context;

    public SqlDbGroupInfo(Context context) {
        sqlDbOpenHelper = new SqlDbOpenHelper(context);
    }


    /**
     * Only the first call builds the instance, so the helper stays bound to that first context;
     * later calls just overwrite the stored context field.
     */
    public static synchronized SqlDbGroupInfo getInstance(Context context) {
        if (sqlDbGroupInfo == null) {
            sqlDbGroupInfo = new SqlDbGroupInfo(context);
        }
        SqlDbGroupInfo.context = context;
        return sqlDbGroupInfo;
    }

    public synchronized boolean insert(GroupInfo entity) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            // This is an upsert by group_id: if a row exists, its other four columns are updated,
            // otherwise a new row is inserted. For example, saving group_id "g1" twice leaves one
            // row that holds the second call's values.
            if (_select(entity)) {
                return _update(entity);
            } else {
                String sql = "insert into GroupInfo(group_name,group_id,company_id,group_time,isTemp) values (?,?,?,?,?)";
                String[] objects = { entity.getGroup_name(), entity.getGroup_id(), entity.getCompany_id(),
                        entity.getGroup_time(),entity.getIsTemp()};
                db.execSQL(sql, objects);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG,"insert1:  "+e.toString());
            return false;
        }
    }

    /**
     * Returns true when at least one row has the entity's group_id. A query error is logged and
     * counts as false, which sends insert down the plain-insert branch.
     */
    public synchronized boolean _select(GroupInfo entity) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        boolean isSelect = false;
        try {
            cursor = db.rawQuery("select * from  GroupInfo where  group_id=?", new String[]{entity.getGroup_id()});
            isSelect = cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG,"_select: "+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isSelect;
    }

    public synchronized boolean _update(GroupInfo entity) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            db.execSQL("update GroupInfo set group_name=?,company_id=?,group_time=?,isTemp=? where  group_id=?",
                    new String[]{entity.getGroup_name(), entity.getCompany_id(), entity.getGroup_time(),entity.getIsTemp(), entity.getGroup_id()});
            return true;
        } catch (Exception e) {
            Log.e(TAG,"_update: "+e.toString());
            return false;
        }
    }

    /**
     * The nested insert calls run on the same thread and connection, so their statements join this
     * transaction. insert(GroupInfo) catches its own errors and returns false, so a failing item
     * is only logged and the loop goes on. The transaction is still marked successful and
     * committed, and an empty list returns true.
     */
    public synchronized boolean insert(List<GroupInfo> groupInfos) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (GroupInfo groupInfo : groupInfos) {
                insert(groupInfo);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG,"insert:  "+e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every group with the entity's company_id, and only that field of the argument is
     * read. If reading fails partway, the rows built so far are returned.
     */
    public synchronized List<GroupInfo> select_allGroup_byCompany_id(GroupInfo entity) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
        try {
            cursor = db.rawQuery("select * from  GroupInfo where  company_id=?", new String[]{entity.getCompany_id()});
            while (cursor.moveToNext()) {
                String group_name = cursor.getString(cursor.getColumnIndex("group_name"));
                String group_id = cursor.getString(cursor.getColumnIndex("group_id"));
                String company_id = cursor.getString(cursor.getColumnIndex("company_id"));
                String group_time = cursor.getString(cursor.getColumnIndex("group_time"));
                String isTemp = cursor.getString(cursor.getColumnIndex("isTemp"));
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setGroup_name(group_name);
                groupInfo.setGroup_id(group_id);
                groupInfo.setCompany_id(company_id);
                groupInfo.setGroup_time(group_time);
                groupInfo.setIsTemp(isTemp);
                groupInfos.add(groupInfo);
            }
        } catch (Exception e) {
            Log.e(TAG,"select_allGroup_byCompany_id:  "+e.toString());
            return groupInfos;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupInfos;
    }

    public boolean delete(GroupInfo entity)
    {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            db.execSQL("delete from  GroupInfo where  group_id=?",new String[]{entity.getGroup_id()});
            return  true;
        } catch (Exception e) {
            Log.e(TAG,"delete:  "+e.toString());
            return false;
        }
    }

    /**
     * Returns the name from the first row matching group_id, or null when there is no match or the
     * query fails. The finally block closes the cursor even on the early return.
     */
    public String quary_groupName(String group_id)
    {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select group_name from  GroupInfo where  group_id=?", new String[]{group_id});
            if(cursor.moveToFirst()) {
                String group_name = cursor.getString(cursor.getColumnIndex("group_name"));
                return group_name;
            }
        } catch (Exception e) {
            Log.e(TAG,"quary_groupName:  "+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
