/*
 * Saves user profiles into the User table, matched by userid. insert first normalises the entity
 * with empty so that every bound value is a non-null string, then updates the existing row or adds
 * a new one. insert(List) runs those calls inside one transaction on the helper's database. The
 * single instance is created lazily by getInstance, and every public method is synchronized on it,
 * so calls from different threads run one at a time.
 */
package com.galvatro.android53kf.SqlliteDB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.galvatro.android53kf.SqlliteDB.Entities.User;

import java.util.List;

public class SqlDbUser {
    private static final String TAG = "SqlDbUser";
    private static SqlDbUser sqlDbUser;
    private static  Context context;
    private static SqlDbOpenHelper sqlDbOpenHelper;

    private SqlDbUser(Context context) {
        this.sqlDbOpenHelper = new SqlDbOpenHelper(context);
    }
    public static synchronized SqlDbUser getInstance(Context context){
        if(sqlDbUser == null){
            sqlDbUser = new SqlDbUser(context);
        }
        sqlDbUser.context = context;
        return sqlDbUser;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so each null field becomes "" and filled
     * fields are left alone; the passed object is changed in place. Example: two users whose
     * userid is null both end up with userid "" and match the same row, so the second insert
     * updates the first.
     */
    private  User empty(User user){
        if(TextUtils.isEmpty(user.getAccount())){
            user.setAccount("");
        }
        if(TextUtils.isEmpty(user.getArea())){
            user.setArea("");
        }
        if(TextUtils.isEmpty(user.getCompanyid())){
            user.setCompanyid("");
        }
        if(TextUtils.isEmpty(user.getEmail())){
            user.setEmail("");
        }
        if(TextUtils.isEmpty(user.getHeadimg())){
            user.setHeadimg("");
        }
        if(TextUtils.isEmpty(user.getMobile())){
            user.setMobile("");
        }
        if(TextUtils.isEmpty(user.getNickname())){
            user.setNickname("");
        }
        if(TextUtils.isEmpty(user.getNote())){
            user.setNote("");
        }
        if(TextUtils.isEmpty(user.getRole())){
            user.setRole("");
        }
        if(TextUtils.isEmpty(user.getSex())){
            user.setSex("");
        }
        if(TextUtils.isEmpty(user.getUserid())){
            user.setUserid("");
        }
        return user;
    }
    public synchronized boolean insert(User user){
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {

            empty(user);
            // _select swallows query errors and returns false, which leads to an insert.
            if (_select(user)) {
                return _update(user);
            } else {
                db.execSQL("insert into User(sex,area,nickname,headimg,userid,role,account,note,mobile,email,companyid) values (?,?,?,?,?,?,?,?,?,?,?)", new String[]{
                        user.getSex(),
                        user.getArea(),
                        user.getNickname(),
                        user.getHeadimg(),
                        user.getUserid(),
                        user.getRole(),
                        user.getAccount(),
                        user.getNote(),
                        user.getMobile(),
                        user.getEmail(),
                        user.getCompanyid()
                });
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insert: user " + e.toString());
            return false;
        }finally {
            // keep the database open while a batch transaction is running
            if (!db.inTransaction()) {
                db.close();
            }
        }
    }

    public synchronized boolean _select(User entity){

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        boolean result = false;
        try {
            // When reached from insert, userid is never null here, because empty has already run.
            cursor = db.rawQuery("select * from User u where u.userid =? ",new String[] {entity.getUserid()});
            result = cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "_select " + e.toString());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    public synchronized boolean _update(User entity){

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            // headimg is not in the SET list, so an update keeps the stored head image; only a
            // fresh insert writes it.
            db.execSQL("update User set " +
                    "sex = ? ," +
                    " area = ?," +
                    " nickname = ?," +
                    " role = ?," +
                    "account = ?," +
                    " note = ? ," +
                    "mobile = ?," +
                    "email = ?," +
                    "companyid = ?  " +
                    "where userid = ?", new String[]{entity.getSex(),entity.getArea(),entity.getNickname(),entity.getRole(),
                    entity.getAccount(),entity.getNote(),entity.getMobile(),entity.getEmail(),entity.getCompanyid(),entity.getUserid()});

            return true;
        } catch (Exception e) {
            Log.e(TAG, "_update " + e.toString());
        }
        return false;
    }

    public synchronized boolean insert(List<User> list){
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Each inner insert sees inTransaction() as true and leaves the database open. Its own
            // failures are logged and return false, which this loop ignores, so the batch still
            // commits.
            for (User user : list) {
                SqlDbUser.getInstance(context).insert(user);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insert: List<Relation> "+e.toString());
        }finally {
            // The database stays open after endTransaction, because no inner call closed it during
            // the batch.
            db.endTransaction();
        }
        return false;
    }
}
