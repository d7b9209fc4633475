package com.galvatro.android53kf.SqlliteDB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvatro.android53kf.SqlliteDB.Entities.Userinfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SqlDbMethod {

    private static final String TAG = "SqlDbMethod";

    private static SqlDbOpenHelper sqlDbOpenHelper;

    private static SqlDbMethod sqlDbMethod = null;

    private SqlDbMethod(Context context) {
        sqlDbOpenHelper = new SqlDbOpenHelper(context);
    }

    /**
     * 单例模式
     */
    public static synchronized SqlDbMethod getInstance(Context context) {
        if (sqlDbMethod == null) {
            sqlDbMethod = new SqlDbMethod(context);
        }
        return sqlDbMethod;
    }

    //转义单引号，用于拼接到SQL字符串中的值
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 执行一个SQL语句并返回是否成功的判断
     *
     * @return 执行是否成功
     */
    public synchronized boolean execSQL(String SQL) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            db.execSQL(SQL);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "execSQL:" + SQL + ex.toString());
            return false;
        }
    }

    /**
     * 执行一个SQL语句并返回是否成功的判断
     *
     * @return 执行是否成功
     */
    public synchronized boolean execSQL(String SQL, String[] parameters) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            db.execSQL(SQL, parameters);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "execSQL:" + SQL + ex.toString());
            return false;
        }
    }

    /**
     * @return java.util.List<T>
     * @Description(描述) 对数据库的查询
     */
    public synchronized <T> List<T> SelectSQL(String SQL, String[] parameters, T t) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL, parameters);
            if (cursor != null && cursor.getCount() > 0) {
                // 创建返回的列表
                List<T> list = new ArrayList<T>();
                // 获取模板类中的变量
                Field[] fields = t.getClass().getDeclaredFields();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    T tempT = (T) Class.forName(t.getClass().getName()).newInstance();
                    for (int i = 0; i < fields.length; i++) {
                        // 获取类中的每个变量
                        Field field = fields[i];
                        // 记录变量原来的可访问状态
                        boolean accessFlag = field.isAccessible();
                        field.setAccessible(true);//设置变量可访问
                        int ic = cursor.getColumnIndex(field.getName());
                        if (ic != -1) {
                            String vlaue = cursor.getString(ic);
                            //下面的设置对应配置的数据的类型
                            if (field.getType().equals(String.class)) {
                                field.set(tempT, vlaue);
                            } else if (field.getType().equals(int.class)) {
                                field.set(tempT, Integer.valueOf(vlaue));
                            } else if (field.getType().equals(Boolean.class)) {
                                field.set(tempT, Boolean.valueOf(vlaue));
                            } else if (field.getType().equals(long.class)) {
                                field.set(tempT, Long.valueOf(vlaue));
                            } else if (field.getType().equals(Double.class)) {
                                field.set(tempT, Double.valueOf(vlaue));
                            } else if (field.getType().equals(Object.class)) {
                                field.set(tempT, vlaue);
                            } else {
                                field.set(tempT, null);
                            }
                        }
                        field.setAccessible(accessFlag);
                    }
                    // 加入到List中以便返回
                    list.add(tempT);
                    cursor.moveToNext();
                }
                return list;
            }
        } catch (Exception e) {
            Log.e(TAG, "select:" + SQL + e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * @return java.util.List<T>
     * @Description(描述) 按照数据库字段类型赋值，跳过removeKey对应的变量
     */
    public synchronized <T> List<T> SelectSQL(String SQL, String[] parameters, String removeKey, T t) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL, parameters);
            if (cursor != null && cursor.getCount() > 0) {
                // 创建返回的列表
                List<T> list = new ArrayList<T>();
                // 获取模板类中的变量
                Field[] fields = t.getClass().getDeclaredFields();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    T tempT = ((Class<T>) Class.forName(t.getClass().getName())).newInstance();
                    for (int i = 0; i < fields.length; i++) {
                        // 获取类中的每个变量
                        Field field = fields[i];
                        if (field.getName().equals(removeKey)) {
                            continue;
                        }
                        // 记录变量原来的可访问状态
                        boolean accessFlag = field.isAccessible();
                        field.setAccessible(true);//设置变量可访问
                        if (cursor.getColumnIndex(field.getName()) != -1) {
                            String vlaue = cursor
                                    .getString(cursor.getColumnIndex(field
                                            .getName()));
                            //下面的设置对应配置的数据的类型
                            if (field.getType().equals(String.class)) {
                                field.set(tempT, vlaue);
                            } else if (field.getType().equals(int.class)) {
                                field.set(tempT, Integer.valueOf(vlaue));
                            } else if (field.getType().equals(Boolean.class)) {
                                field.set(tempT, Boolean.valueOf(vlaue));
                            } else if (field.getType().equals(long.class)) {
                                field.set(tempT, Long.valueOf(vlaue));
                            } else if (field.getType().equals(Double.class)) {
                                field.set(tempT, Double.valueOf(vlaue));
                            } else if (field.getType().equals(String[].class)) {
                                field.set(tempT, vlaue.split("&&&"));
                            } else if (field.getType().equals(Boolean.class)) {
                                field.set(tempT, Boolean.valueOf(vlaue));
                            } else if (field.getType().equals(Object.class)) {
                                field.set(tempT, vlaue);
                            } else {
                                field.set(tempT, null);
                            }
                            field.setAccessible(accessFlag);
                        }
                    }
                    // 加入到List中以便返回
                    list.add(tempT);
                    cursor.moveToNext();
                }
                return list;
            }
        } catch (Exception e) {
            Log.e(TAG, "select:" + SQL + e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * 增加List数据到数据库
     *
     * @param TabName  数据表名字
     * @param keyField 关键字段名字
     * @param list     数据list
     * @param t        数据表对象类
     * @param <T>      数据表对象类
     * @return 执行是否成功
     */
    public synchronized <T> boolean AddDbByObject(String TabName, String keyField, List<T> list, T t) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            //insert 语句的前部分
            StringBuilder Sql = new StringBuilder("insert into " + TabName + "(");
            // 获取模板类中的变量
            Field[] fields = t.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (i == fields.length - 1) {
                    Sql.append(fields[i].getName()).append(") values (");
                } else {
                    Sql.append(fields[i].getName()).append(",");
                }
            }
            List<String> sqls = new ArrayList<>();
            for (T item : list) {
                Cursor cursor = null;
                try {
                    Field field = item.getClass().getDeclaredField(keyField);
                    boolean accessFlag = field.isAccessible();
                    field.setAccessible(true);
                    String sKeyValuse = field.get(item).toString();
                    field.setAccessible(accessFlag);
                    //查询表中是否已有该关键字的记录
                    cursor = db.rawQuery("select * from " + TabName + " where "
                            + keyField + " = ?", new String[]{sKeyValuse});
                    com.galvatro.android53kf.unit.Log.logD(TAG, keyField + " " + sKeyValuse);
                    if (cursor.moveToFirst()) {
                        //如果满足条件就去更新数据库的数据，一个Sql更新语句
                        StringBuilder sql_update = new StringBuilder("update ");
                        sql_update.append(TabName).append(" set ");
                        //获得item 中的变量，准备接下来循环赋值参数
                        Field[] itemFields = item.getClass().getDeclaredFields();
                        for (int i = 0; i < fields.length; i++) {
                            //获得指定位置的私有变量
                            boolean accessFlag_ = itemFields[i].isAccessible();
                            itemFields[i].setAccessible(true);
                            sql_update.append(fields[i].getName()).append(" = '").append(escapeSql(itemFields[i].get(item))).append("'");
                            if (i == fields.length - 1) {
                                sql_update.append(" where " + keyField + " = '" + escapeSql(sKeyValuse) + "'");
                            } else {
                                sql_update.append(", ");
                            }
                            itemFields[i].setAccessible(accessFlag_);
                        }
                        sqls.add(sql_update.toString());
                        continue;
                    }
                } catch (Exception ex) {
                    //出错时改为使用插入语句
                } finally {
                    if (cursor != null) cursor.close();
                }
                StringBuilder sql = new StringBuilder(Sql);
                //获得item 中的变量，准备接下来循环赋值参数
                Field[] itemFields = item.getClass().getDeclaredFields();
                for (int i = 0; i < itemFields.length; i++) {
                    //获得指定位置的私有变量
                    boolean accessFlag = itemFields[i].isAccessible();
                    itemFields[i].setAccessible(true);
                    sql.append("'" + escapeSql(itemFields[i].get(item)) + "'");
                    if (i == itemFields.length - 1) {
                        sql.append(")");
                    } else {
                        sql.append(",");
                    }
                    itemFields[i].setAccessible(accessFlag);
                }
                sqls.add(sql.toString());
            }
            db.beginTransaction();
            try {
                for (String string : sqls) {
                    com.galvatro.android53kf.unit.Log.logD(TAG, string);
                    db.execSQL(string);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "AddDbByObject: " + "beginTransaction  " + e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.e(TAG, "AddDbByObject: " + e.toString());
        }
        return false;
    }

    /**
     * 增加data数据到数据库
     *
     * @param TabName   数据表名字
     * @param keyField  关键字段名字
     * @param KeyRemove 移除字段名字
     * @param list      数据list
     * @param t         数据表对象类
     * @param <T>       数据表对象类
     * @return 执行是否成功
     */
    public synchronized <T> boolean AddDbByObject(String TabName, String keyField, String KeyRemove, List<T> list, T t) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            //insert 语句的前部分
            StringBuilder Sql = new StringBuilder("insert into " + TabName + "(");
            // 获取模板类中的变量
            Field[] fields = t.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                //如果遍历的变量是不要的
                if (fields[i].getName().equals(KeyRemove)) {
                    if (i == fields.length - 1) {
                        if (Sql.indexOf(",", Sql.length() - 1) != -1) {
                            Sql.delete(Sql.length() - 1, Sql.length());
                        }
                        Sql.append(") values (");
                    }
                    continue;
                }
                if (i == fields.length - 1) {
                    Sql.append(fields[i].getName()).append(") values (");
                } else {
                    Sql.append(fields[i].getName()).append(",");
                }
            }
            List<String> sqls = new ArrayList<>();
            for (T item : list) {
                Cursor cursor = null;
                try {
                    Field field = item.getClass().getDeclaredField(keyField);
                    boolean accessFlag = field.isAccessible();
                    field.setAccessible(true);
                    String sKeyValuse = field.get(item).toString();
                    field.setAccessible(accessFlag);
                    //查询表中是否已有该关键字的记录
                    cursor = db.rawQuery("select * from " + TabName + " where "
                            + keyField + " = ?", new String[]{sKeyValuse});
                    com.galvatro.android53kf.unit.Log.logD(TAG, keyField + " " + sKeyValuse);
                    if (cursor.moveToFirst()) {
                        //如果满足条件就去更新数据库的数据，一个Sql更新语句
                        StringBuilder sql_update = new StringBuilder("update ");
                        sql_update.append(TabName).append(" set ");
                        //获得item 中的变量，准备接下来循环赋值参数
                        Field[] itemFields = item.getClass().getDeclaredFields();
                        for (int i = 0; i < fields.length; i++) {
                            //如果遍历的变量是不要的
                            if (fields[i].getName().equals(KeyRemove)) {
                                if (i == fields.length - 1) {
                                    if (sql_update.indexOf(",", sql_update.length() - 1) != -1) {
                                        sql_update.delete(sql_update.length() - 1, sql_update.length());
                                    }
                                    sql_update.append(" where " + keyField + " = '" + escapeSql(sKeyValuse) + "'");
                                }
                                continue;
                            }
                            //获得指定位置的私有变量
                            boolean accessFlag_ = itemFields[i].isAccessible();
                            itemFields[i].setAccessible(true);
                            sql_update.append(fields[i].getName()).append(" = '").append(escapeSql(itemFields[i].get(item))).append("'");
                            if (i == fields.length - 1) {
                                sql_update.append(" where " + keyField + " = '" + escapeSql(sKeyValuse) + "'");
                            } else {
                                sql_update.append(",");
                            }
                            itemFields[i].setAccessible(accessFlag_);
                        }
                        sqls.add(sql_update.toString());
                        continue;
                    }
                } catch (Exception ex) {
                    //出错时改为使用插入语句
                } finally {
                    if (cursor != null) cursor.close();
                }
                StringBuilder sql = new StringBuilder(Sql);
                //获得item 中的变量，准备接下来循环赋值参数
                Field[] itemFields = item.getClass().getDeclaredFields();
                for (int i = 0; i < itemFields.length; i++) {
                    //如果遍历的变量是不要的
                    if (itemFields[i].getName().equals(KeyRemove)) {
                        if (i == itemFields.length - 1) {
                            if (sql.indexOf(",", sql.length() - 1) != -1) {
                                sql.delete(sql.length() - 1, sql.length());
                            }
                            sql.append(")");
                        }
                        continue;
                    }
                    //获得指定位置的私有变量
                    boolean accessFlag = itemFields[i].isAccessible();
                    itemFields[i].setAccessible(true);
                    sql.append("'" + escapeSql(itemFields[i].get(item)) + "'");
                    if (i == itemFields.length - 1) {
                        sql.append(")");
                    } else {
                        sql.append(",");
                    }
                    itemFields[i].setAccessible(accessFlag);
                }
                sqls.add(sql.toString());
            }
            db.beginTransaction();
            try {
                for (String string : sqls) {
                    com.galvatro.android53kf.unit.Log.logD(TAG, string);
                    db.execSQL(string);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "AddDbByObject: " + "beginTransaction  " + e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.e(TAG, "AddDbByObject: " + e.toString());
        }
        return false;
    }

    /**
     * 增加List数据到数据库
     *
     * @param TabName   数据表名字
     * @param keyFields 关键字段名字
     * @param list      数据list
     * @param t         数据表对象类
     * @param <T>       数据表对象类
     * @return 执行是否成功
     */
    public synchronized <T> boolean AddDbByObject(String TabName, String[] keyFields, List<T> list, T t) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            //insert 语句的前部分
            StringBuilder Sql = new StringBuilder("insert into " + TabName + "(");
            // 获取模板类中的变量
            Field[] fields = t.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (i == fields.length - 1) {
                    Sql.append(fields[i].getName()).append(") values (");
                } else {
                    Sql.append(fields[i].getName()).append(",");
                }
            }
            List<String> sqls = new ArrayList<>();
            for (T item : list) {
                Cursor cursor = null;
                StringBuilder sql;
                try {
                    sql = new StringBuilder("select * from " + TabName + " where ");
                    ArrayList<String> valuse = new ArrayList<>();
                    for (int i = 0; i < keyFields.length; i++) {
                        Field field = item.getClass().getDeclaredField(keyFields[i]);
                        boolean accessFlag = field.isAccessible();
                        field.setAccessible(true);
                        String sKeyValuse = field.get(item).toString();
                        valuse.add(i, sKeyValuse);
                        field.setAccessible(accessFlag);
                        sql.append(keyFields[i] + " = ?");
                        if (i != keyFields.length - 1) {
                            sql.append(" and ");
                        }
                    }
                    String[] valuse_ = new String[valuse.size()];
                    valuse_ = valuse.toArray(valuse_);
                    cursor = db.rawQuery(sql.toString(), valuse_);
                    com.galvatro.android53kf.unit.Log.logD(TAG, sql.toString() + " " + valuse_.toString());
                    if (cursor.moveToFirst()) {
                        //如果满足条件就去更新数据库的数据，一个Sql更新语句
                        StringBuilder sql_update = new StringBuilder("update ");
                        sql_update.append(TabName).append(" set ");
                        //获得item 中的变量，准备接下来循环赋值参数
                        Field[] itemFields = item.getClass().getDeclaredFields();
                        for (int i = 0; i < fields.length; i++) {
                            //获得指定位置的私有变量
                            boolean accessFlag_ = itemFields[i].isAccessible();
                            itemFields[i].setAccessible(true);
                            sql_update.append(fields[i].getName()).append(" = '").append(escapeSql(itemFields[i].get(item))).append("'");
                            if (i == fields.length - 1) {
                                sql_update.append(" where ");
                                for (int i_ = 0; i_ < keyFields.length; i_++) {
                                    Field field = item.getClass().getDeclaredField(keyFields[i_]);
                                    boolean accessFlag__ = field.isAccessible();
                                    field.setAccessible(true);
                                    String sKeyValuse_ = field.get(item).toString();
                                    field.setAccessible(accessFlag__);
                                    sql_update.append(keyFields[i_] + " = '" + escapeSql(sKeyValuse_) + "'");
                                    if (i_ != keyFields.length - 1) {
                                        sql_update.append(" and ");
                                    }
                                }
                            } else {
                                sql_update.append(", ");
                            }
                            itemFields[i].setAccessible(accessFlag_);
                        }
                        sqls.add(sql_update.toString());
                        continue;
                    }
                } catch (Exception ex) {
                    //出错时改为使用插入语句
                } finally {
                    if (cursor != null) cursor.close();
                }
                sql = new StringBuilder(Sql);
                //获得item 中的变量，准备接下来循环赋值参数
                Field[] itemFields = item.getClass().getDeclaredFields();
                for (int i = 0; i < itemFields.length; i++) {
                    //获得指定位置的私有变量
                    boolean accessFlag = itemFields[i].isAccessible();
                    itemFields[i].setAccessible(true);
                    sql.append("'" + escapeSql(itemFields[i].get(item)) + "'");
                    if (i == itemFields.length - 1) {
                        sql.append(")");
                    } else {
                        sql.append(",");
                    }
                    itemFields[i].setAccessible(accessFlag);
                }
                sqls.add(sql.toString());
            }

            db.beginTransaction();
            try {
                for (String string : sqls) {
                    com.galvatro.android53kf.unit.Log.logD(TAG, string);
                    db.execSQL(string);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "AddDbByObject: " + "beginTransaction  " + e.toString());
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.e(TAG, "AddDbByObject: " + e.toString());
        }
        return false;
    }

    public void SetUserinfologin(){

    }
    /**
     * @return boolean
     * @Description(描述)  了解这个用户是否登录过
     */
    public boolean searchUserIsLogin(String account){
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        boolean isLogin = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from Userinfo where account =?", new String[]{account});
            if(cursor.moveToFirst()){
                String aa = cursor.getString(3);
                if(aa.equals("1")){
                    isLogin = true;
                }
            }
        }catch (Exception e){

        }finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return isLogin;
    }
    //保存用户信息，已存在则更新，否则插入
    public void searchUserinfo(String account,String worker,String password,String status_type,String add_time) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        try {

            cursor = db.rawQuery("select * from Userinfo where account =?", new String[]{account});
            if (cursor.moveToFirst()) {
                db.execSQL("update Userinfo set worker=?, password =?, IsUsed =?, status_type=?, add_time=?  where account =?", new String[]{worker,password,"1",status_type,add_time,account});
            }
            else{
                db.execSQL("insert into Userinfo(account,worker,password,isUsed,status_type,add_time) values(?,?,?,?,?,?)", new String[]{account, worker, password, "1",status_type,add_time});
            }

                db.setTransactionSuccessful();

        } catch (Exception ex) {
            Log.e(TAG, "searchUserinfo: " + ex.toString());
        } finally {
            db.endTransaction();
            if (cursor != null)
                cursor.close();
            db.close();
        }
    }

    public List<String> searchallUserinfo() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select * from Userinfo order by add_time desc", new String[]{});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("account")));
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "searchAllUserinfo: " + ex.toString());
        } finally {
            db.endTransaction();
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return list;
    }

    public Userinfo searchOneUserinfo(String account) {
        Userinfo us = new Userinfo();
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select * from Userinfo where account =?", new String[]{account});
            while (cursor.moveToNext()) {
                us.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                us.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                us.setIsUsed(cursor.getString(cursor.getColumnIndex("isUsed")));
                us.setStatus_type(cursor.getString(cursor.getColumnIndex("status_type")));
                us.setAdd_time(cursor.getString(cursor.getColumnIndex("add_time")));
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "searchAllUserinfo: " + ex.toString());
        } finally {
            db.endTransaction();
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return us;
    }

    public String searchPassword(String account) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        String password = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("select password from Userinfo where worker =?", new String[]{account});
            while (cursor.moveToNext()) {
                password = cursor.getString(cursor.getColumnIndex("password"));
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "searchAllUserinfo: " + ex.toString());
            return null;
        } finally {
            db.endTransaction();
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return password;
    }

    public synchronized boolean deleteUser(String account) {
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {
            db.execSQL("delete  from Userinfo where account =?", new String[]{account});
        } catch (Exception ex) {
            Log.e(TAG, "searchAllUserinfo: " + ex.toString());
            return false;
        }
        return  true;
    }

    //查询未读信息数量
    public int selectNotReadMessageNum(String userid,String kfid){
            SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
            Cursor cursor = null;
            int num = 0;
            try {
                cursor = db.rawQuery("select count(*) as notread from Message m where m.isread ='0' and m.sid =? and m.did = ? and m.isdelete = 0 and isleave = 0", new String[]{ userid,kfid});
                if (cursor.moveToFirst()) {
                    num = cursor.getInt(0);
                }

            } catch (Exception ex) {
                Log.e(TAG, "selectNotReadMessageNum: " + ex.toString());
            }
            finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        return num;
    }

    //查询总未读信息数量
    public int selectNotReadMessageNumTotal(String myId){
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        int num = 0;
        try {
            cursor = db.rawQuery("select count(*) as notread from  (select m._id from Message m , Relation r where m.isread ='0' and m.isleave='0' and m.did =? and m.[sid] = r.[userid] and m.[isdelete] = 0 group by m.[_id] )", new String[]{ myId});
            if (cursor.moveToFirst()) {
                num = cursor.getInt(0);
            }

        } catch (Exception ex) {
            Log.e(TAG, "selectNotReadMessageNum: " + ex.toString());
        }
        finally {
            if(cursor!=null){
                cursor.close();
            }}
        return num;
    }

    public void CloseDB(){
        try {
            if (sqlDbOpenHelper != null) {
                sqlDbOpenHelper.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "CloseDB:" + ex.toString());
        }
    }

}
