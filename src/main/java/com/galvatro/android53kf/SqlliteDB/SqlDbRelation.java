/*
 * Stores and updates rows of the Relation table, which link a myid to a userid and/or companyid
 * with an isAble flag and an isStartFriend value. One lazily created instance holds a static
 * SqlDbOpenHelper, and every public method is synchronized and takes the writable database from
 * that helper. insert performs an upsert: _select looks for a row with the same three keys,
 * treating null as matching null, and then _update or a plain insert follows. The list insert
 * wraps those upserts in one transaction. The two delete methods remove a user's or a company's
 * relations together with its own row in User or Company.
 */
package com.galvatro.android53kf.SqlliteDB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvatro.android53kf.SqlliteDB.Entities.Relation;

import java.util.ArrayList;
import java.util.List;

public class SqlDbRelation {
    private static final String TAG = "SqlDbRelation";
    private static SqlDbRelation sqlDbRelation;
    /**
     * Replaced on every getInstance call; used only when the list insert re-enters through
     * getInstance.
     */
    private static Context context;
    private static SqlDbOpenHelper sqlDbOpenHelper;

    /**
     * Assigns the static helper through this, so the helper is built once, from the context of the
     * first getInstance call.
     */
    private SqlDbRelation(Context context) {
        this.sqlDbOpenHelper = new SqlDbOpenHelper(context);
    }

    public static synchronized SqlDbRelation getInstance(Context context){
        if(sqlDbRelation == null){
            sqlDbRelation = new SqlDbRelation(context);
        }
        // Later callers replace the stored context but not the helper created from the first one.
        sqlDbRelation.context = context;
        return sqlDbRelation;
    }

    public synchronized boolean insert(Relation relation){
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            // An existing row only has isAble changed by _update; isStartFriend keeps its stored
            // value. A failing _select returns false, which leads to a fresh insert.
            if (_select(relation)) {
                return _update(relation);
            } else {
                db.execSQL("insert into Relation(companyid,isAble,userid,myid,isStartFriend) values (?,?,?,?,?)", new String[]{
                        relation.getCompanyid(),
                        relation.getIsAble(),
                        relation.getUserid(),
                        relation.getMyid(),
                        String.valueOf(relation.getIsStartFriend())
                });
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insert: Relation "+e.toString());
        }
        return false;
    }

    /**
     * Returns isStartFriend of the first row with this userid, or 0 when none matches or the query
     * throws; to the caller, a stored 0 and a missing row look the same.
     */
    public synchronized int select_relation(String userid){
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();

        Cursor cursor = null;
        int re = 0;
        try {
            cursor = db.rawQuery("select isStartFriend from Relation r where  r.userid =? ", new String[] {userid});
            if (cursor.moveToFirst()) {
                re = cursor.getInt(0);
                return re;
            }
        } catch (Exception e) {
            Log.e(TAG, "select_relation "+e.toString());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return re;
    }

    public synchronized boolean _select(Relation entity){
        boolean re = false;
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            List<String> args = new ArrayList<String>();
            // Example: myid "7", userid null and companyid "3" give r.myid =? and r.userid is null
            // and r.companyid =?, with args ["7","3"].
            String where = keyClause("r.myid", entity.getMyid(), args) + " and " + keyClause("r.userid", entity.getUserid(), args)
                    + " and " + keyClause("r.companyid", entity.getCompanyid(), args);
            cursor = db.rawQuery("select * from Relation r where " + where, args.toArray(new String[0]));
            re = cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "insert: Relation "+e.toString());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return re;
    }

    /**
     * SQL's = never matches NULL, so a null value becomes an is null test and adds no argument.
     * args grows only for bound values, which keeps it aligned in order with the ? marks.
     */
    private static String keyClause(String column, String value, List<String> args) {
        if (value == null) {
            return column + " is null";
        }
        args.add(value);
        return column + " =?";
    }

    public synchronized boolean _update(Relation relation){

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            // IS treats null as equal to null, so this matches the same rows that _select found
            // with its is null clauses; every such row gets the new isAble.
            db.execSQL("update  Relation set isAble =? where myid IS ? and  userid IS ? and companyid IS ? ", new String[]{relation.getIsAble(),relation.getMyid(),relation.getUserid(),relation.getCompanyid()});
            return true;
        } catch (Exception e) {
            Log.e(TAG, "_update: Relation "+e.toString());
        }
        return false;
    }

    public synchronized boolean insert(List<Relation> list){
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Each call goes through the single synchronized instance, whose monitor this thread
            // already holds, and runs inside this transaction. A row that fails is logged and
            // returns false there, which this loop ignores, so the transaction still commits and
            // true is returned.
            for (Relation relation : list) {
                SqlDbRelation.getInstance(context).insert(relation);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insert: List<Relation> "+e.toString());
        }finally {
            db.endTransaction();
        }
        return false;
    }

    public synchronized boolean delete_userRelation(String userid){
        boolean result = true;
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        // Both deletes commit together or not at all: an exception leaves the transaction
        // unmarked, so endTransaction rolls both back and the method returns false.
        db.beginTransaction();
        try {
           db.execSQL("delete from Relation where userid =?", new String[]{userid});
           db.execSQL("delete from User where userid = ?",new  String[]{userid});
           db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "delete_userRelation "+e.toString());
            result = false;
        }finally {
            db.endTransaction();
        }
        return result;
    }

    public synchronized boolean delete_companyRelation(String companyid){
        boolean result = true;
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
           // Company rows are matched on company_id, while Relation uses companyid.
           db.execSQL("delete from Relation where companyid =?", new String[]{companyid});
           db.execSQL("delete from Company where company_id = ?",new  String[]{companyid});
           db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "delete_companyRelation "+e.toString());
            result = false;
        }finally {
            db.endTransaction();
        }
        return result;
    }
}
