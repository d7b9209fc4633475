/*
 * Stores group membership rows in the SQLite table GroupMembers, keyed by the pair of group_id and
 * userid, through one shared instance. insert checks for that pair with _select, then either
 * updates the member's other fields or inserts a new row; the list form runs those upserts inside
 * one transaction. select_all and quaryAllMembers read a group's members back as objects or as a
 * count, and delete removes one pairing. Errors are caught, logged under TAG and turned into
 * false, a partial list or -1.
 */
package com.galvatro.android53kf.SqlliteDB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvatro.android53kf.SqlliteDB.Entities.GroupMembers;

import java.util.ArrayList;
import java.util.List;

public class SqlDbGroupMembers {

    /**
     * This field is static and every constructor call reassigns it, so the latest construction
     * decides which helper all instances use.
     */
    private static SqlDbOpenHelper sqlDbOpenHelper;
    private static SqlDbGroupMembers sqlDbGroupMembers;
    private static final String TAG = "sqlDbGroupMembers";
    private static Context context;

    public SqlDbGroupMembers(Context context) {
        sqlDbOpenHelper = new SqlDbOpenHelper(context);
    }


    /**
     * Only the first call constructs the instance; on later calls the passed context is just
     * stored in the static field.
     */
    public static synchronized SqlDbGroupMembers getInstance(Context context) {
        if (sqlDbGroupMembers == null) {
            sqlDbGroupMembers = new SqlDbGroupMembers(context);
        }
        SqlDbGroupMembers.context = context;
        return sqlDbGroupMembers;
    }

    public synchronized boolean insert(GroupMembers entity) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            // The upsert uses the composite key, so both group_id and userid must match for an
            // update. For example, saving user "u1" in group "g1" and then in "g2" gives two rows,
            // while saving "u1" in "g1" again rewrites the existing row.
            if (_select(entity)) {
                return _update(entity);
            } else {
                String sql = "insert into GroupMembers(group_id,userid,user_name,company_id,join_time,account) values (?,?,?,?,?,?)";
                String[] objects = { entity.getGroup_id(), entity.getUserid(), entity.getUser_name(),
                        entity.getCompany_id(), entity.getJoin_time(),entity.getAccount()};
                db.execSQL(sql, objects);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG,"insert1: "+e.toString());
            return false;
        }
    }

    /**
     * A query error is logged and reported as no match, so insert then tries a plain insert.
     */
    public synchronized boolean _select(GroupMembers entity) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        boolean isSelect = false;
        try {
            cursor = db.rawQuery("select * from  GroupMembers where  group_id=? and userid=?", new String[]{entity.getGroup_id(),entity.getUserid()});
            isSelect = cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG,"_select: "+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isSelect;
    }

    public synchronized boolean _update(GroupMembers entity) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            db.execSQL("update  GroupMembers set user_name=?,company_id=?,join_time=?,account=? where  group_id=? and userid=?",
                    new String[]{entity.getUser_name(), entity.getCompany_id(), entity.getJoin_time(),entity.getAccount(), entity.getGroup_id(), entity.getUserid()});
            return true;
        } catch (Exception e) {
            Log.e(TAG,"_update: "+e.toString());
            return false;
        }
    }

    /**
     * The nested insert calls use this thread's connection and so join the transaction. Each one
     * catches its own failure and returns false, so a bad item is logged and skipped while the
     * rest still commit. An empty list returns true.
     */
    public synchronized boolean insert(List<GroupMembers> groupMembers) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (GroupMembers members : groupMembers) {
                insert(members);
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
     * Each matching row becomes one GroupMembers object. The column value goes into group_id1
     * because Java does not allow a local variable to reuse the parameter's name. On an exception,
     * the list holds the rows read before it.
     */
    public synchronized List<GroupMembers> select_all(String group_id) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        List<GroupMembers> groupMembers = new ArrayList<GroupMembers>();
        try {
            cursor = db.rawQuery("select * from  GroupMembers where  group_id=?", new String[]{group_id});
            while (cursor.moveToNext()) {
                String group_id1 = cursor.getString(cursor.getColumnIndex("group_id"));
                String userid = cursor.getString(cursor.getColumnIndex("userid"));
                String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                String company_id = cursor.getString(cursor.getColumnIndex("company_id"));
                String join_time = cursor.getString(cursor.getColumnIndex("join_time"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                GroupMembers members = new GroupMembers();
                members.setGroup_id(group_id1);
                members.setUserid(userid);
                members.setUser_name(user_name);
                members.setCompany_id(company_id);
                members.setJoin_time(join_time);
                members.setAccount(account);
                groupMembers.add(members);
            }
        } catch (Exception e) {
            Log.e(TAG,"select_all:  "+e.toString());
            return groupMembers;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupMembers;
    }

    public synchronized boolean delete(GroupMembers groupMembers)
    {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            // Removes only the row matching both ids, so the same user's rows in other groups
            // stay.
            db.execSQL("delete from GroupMembers where group_id=? and userid = ?",
                    new String[]{groupMembers.getGroup_id(), groupMembers.getUserid()});
            return  true;
        } catch (Exception e) {
            Log.e(TAG,"delete:  "+e.toString());
            return false;
        }
    }
    /**
     * Returns the number of rows with that group_id. Because count(*) yields one row even for an
     * unknown group, that case gives 0, and -1 comes back only when the query or the parse throws.
     */
    public int quaryAllMembers(String gro_id)
    {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from  GroupMembers where  group_id=?", new String[]{gro_id});
            int count = -1;
            if(cursor.moveToFirst()) {
                // The count is read as text, parsed with Integer.valueOf, and the resulting
                // Integer is unboxed into count.
                String countStr = cursor.getString(0);
                count = Integer.valueOf(countStr);
            }
            return count;
        } catch (Exception e) {
            Log.e(TAG,"quaryAllMembers:  "+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return -1;
    }
}
