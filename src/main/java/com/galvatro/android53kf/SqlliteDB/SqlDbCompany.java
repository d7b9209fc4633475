/*
 * Stores Company rows in the local SQLite database through one shared instance whose open helper
 * is built from the first Context passed to getInstance. A single insert acts as an upsert:
 * _select checks whether the company_id exists, then either _update or the insert statement runs.
 * The list form runs these upserts inside one transaction. All public methods are synchronized on
 * the instance, and failures are logged and returned as false instead of thrown.
 */
package com.galvatro.android53kf.SqlliteDB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvatro.android53kf.SqlliteDB.Entities.Company;

import java.util.List;

public class SqlDbCompany {

    /**
     * Runs only once, from the first getInstance call, so the static helper keeps that first
     * context.
     */
    private SqlDbCompany(Context context) {
        sqlDbOpenHelper = new SqlDbOpenHelper(context);
    }

    private static SqlDbCompany sqlDbCompany;
    private static SqlDbOpenHelper sqlDbOpenHelper;
    private static Context context;

    /**
     * Later calls return the existing instance and only replace the static context field. The
     * helper built on the first call stays in use.
     */
    public static synchronized SqlDbCompany getInstance(Context context) {
        if (sqlDbCompany == null) {
            sqlDbCompany = new SqlDbCompany(context);
        }
        SqlDbCompany.context = context;
        return sqlDbCompany;
    }

    private static final String TAG = "SqlDbCompany";

    public synchronized boolean insert(Company company) {
        boolean rt = true;
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            // The existence check and the write happen under the same lock, so two inserts through
            // this instance cannot both find no row and both insert.
            if (_select(company)) {
                rt = _update(company);
            } else {
                // Values follow the column order company_id, company_name, companyHeadImg,
                // company_note.
                db.execSQL(insert, new String[]
                        {company.getCompany_id(),
                        company.getCompany_name(),
                        company.getCompanyHeadImg(),
                        company.getCompany_note()
                });
            }
        } catch (Exception e) {
            rt = false;
            Log.e(TAG, "insert:  " + e.toString());
        }
        return rt;
    }

    private final static String insert = SQL.SQLCompany.insert;
    private final static String _select = SQL.SQLCompany._select;

    private final static String _update = SQL.SQLCompany._update;


    /**
     * Returns false both when no row matches and when the query fails. In either case insert tries
     * a plain insert.
     */
    public synchronized boolean _select(Company company) {
        boolean rt = false;
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(_select, new String[]
                    {company.getCompany_id()
                    });
            rt = cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "_select: " + e.toString());
        } finally {
            // Closing in finally releases the cursor even when rawQuery or moveToFirst throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return rt;
    }

    public synchronized boolean _update(Company company) {
        boolean rt = true;
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            // company_id goes last because it fills the where-clause placeholder.
            db.execSQL(_update, new String[]{

                    company.getCompany_name(),
                    company.getCompanyHeadImg(),
                    company.getCompany_note(),
                    company.getCompany_id()

            });
        } catch (Exception e) {
            rt = false;
            Log.e(TAG, "_update: " + e.toString());
        }
        return rt;
    }

    /**
     * Runs the upserts in one transaction and commits them together. An empty list commits nothing
     * and returns true. The boolean from each single insert is not collected, so true reports that
     * the loop finished and the transaction was marked successful.
     */
    public synchronized boolean insert(List<Company> companys) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The nested synchronized call re-enters the same lock. getWritableDatabase returns
            // the same open database, so each write joins this transaction.
            for (Company company : companys)
                insert(company);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "insert:  " + e.toString());
            return false;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, and rolls back
            // otherwise.
            db.endTransaction();
        }
        return true;
    }
}
