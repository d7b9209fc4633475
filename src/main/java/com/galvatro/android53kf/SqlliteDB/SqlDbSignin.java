/*
 * Keeps one row per account in the Signin table, holding a total value, and writes it through an
 * upsert. insert asks _select whether the account already has a row, then either updates its total
 * through _update or inserts a new row. All three methods are synchronized on the single instance
 * that getInstance creates lazily.
 */
package com.galvatro.android53kf.SqlliteDB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvatro.android53kf.SqlliteDB.Entities.Signin;

public class SqlDbSignin {
    private static final String TAG = "SqlDbSign";
    private static SqlDbSignin sqlDbSign;
    private static Context context;
    private static SqlDbOpenHelper sqlDbOpenHelper;

    private SqlDbSignin(Context context) {
        this.sqlDbOpenHelper = new SqlDbOpenHelper(context);
    }

    public static synchronized SqlDbSignin getInstance(Context context){
        if(sqlDbSign == null){
            sqlDbSign = new SqlDbSignin(context);
        }
        sqlDbSign.context = context;
        return sqlDbSign;
    }

    public synchronized boolean insert(Signin entity){
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            // getInstance(context) returns this same instance. A failing _select is logged and
            // returns false, so the call falls through to a fresh insert.
            if (SqlDbSignin.getInstance(context)._select(entity)) {
                return SqlDbSignin.getInstance(context)._update(entity);
            } else {
                db.execSQL("insert into Signin(account,total) values (?,?)", new String[]{
                        entity.getAccount(),
                        entity.getTotal()
                });
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insert " + e.toString());
        }
        return false;
    }

    public synchronized boolean _select(Signin entity){
        boolean result = false;
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from Signin s where s.account =? ",new String[] {entity.getAccount()});
            result = cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "_select " +  e.toString());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    public synchronized boolean _update(Signin entity){

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            // Every row with this account gets the new total; only the existence check in insert
            // keeps Signin to one row per account.
            db.execSQL("update Signin set total =? where account =? ", new String[]{entity.getTotal(),entity.getAccount()});
            return true;
        } catch (Exception e) {
            Log.e(TAG, "_update " + e.toString());
        }
        return false;
    }

}
