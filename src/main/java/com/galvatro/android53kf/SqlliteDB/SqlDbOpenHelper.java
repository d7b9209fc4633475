/*
 * Defines the local SQLite schema for the DB53.DB file: eleven tables for accounts, users,
 * companies, relations, sign-ins, messages, products, evaluations and groups, each created with IF
 * NOT EXISTS. Android's SQLiteOpenHelper calls onCreate when the file is first created. It calls
 * onUpgrade when the stored version is lower than the one passed to the constructor. The DAO
 * classes in this package each build their own helper from this class, so they all open the same
 * file and schema. onCreate runs the table statements and then adds extra Message columns through
 * alertcolun, and onUpgrade discards every table and reruns onCreate.
 */
package com.galvatro.android53kf.SqlliteDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlDbOpenHelper extends SQLiteOpenHelper{

    /**
     * File name passed to SQLiteOpenHelper; every helper built from this class opens this same
     * database file.
     */
    private static final String name = "DB53.DB";
    /**
     * Schema version compared with the one stored in the file. Raising it makes the next open run
     * onUpgrade, which drops and recreates every table, so all locally stored rows are lost.
     */
    private static final int version = 18;

    public SqlDbOpenHelper(Context context) {
        super(context,name,null,version);
    }
    /**
     * The varchar sizes in these statements are not enforced: SQLite applies type affinity and
     * stores longer strings as given.
     */
    private static final String Userinfo_tab = "CREATE TABLE IF NOT EXISTS Userinfo(" +
            "_id integer primary key autoincrement," +
            "account varchar(20)," +
            "worker varchar(20)," +
            "password varchar(20)," +
            "isUsed varchar(2)," +
            "status_type varchar(2)," +
            "add_time varchar(20)" +
            ")";
    private static final String User_tab = "CREATE TABLE IF NOT EXISTS User(" +
            "_id integer primary key autoincrement," +
            "sex varchar(4)," +
            "area varchar(20)," +
            "nickname varchar(20)," +
            "headimg varchar(20)," +
            "userid varchar(20)," +
            "role varchar(10)," +
            "account varchar(20)," +
            "note varchar(20)," +
            "mobile varchar(20)," +
            "email varchar(20)," +
            "companyid varchar(20)" +
            ")";
    /**
     * ON CONFLICT REPLACE on this NOT NULL column makes SQLite store the column default when a
     * null company_name is inserted, instead of rejecting the row.
     */
    private static final String Company_tab = "CREATE TABLE IF NOT EXISTS Company(" +
            "_id integer primary key autoincrement," +
            "company_id varchar(20)," +
            "company_name varchar(20) NOT NULL ON CONFLICT REPLACE DEFAULT 未命名 ," +
            "company_note varchar(20)," +
            "companyHeadImg varchar(20)" +
            ")";
    /**
     * No unique constraint exists on this table; SqlDbRelation finds an existing row itself by
     * matching myid, userid and companyid. isAble defaults to '1' and isStartFriend to 0 when a
     * column is left out of an insert.
     */
    private static final String Relation_tab = "CREATE TABLE IF NOT EXISTS Relation(" +
            "_id integer primary key autoincrement," +
            "myid varchar(20)NOT NULL ," +
            "userid varchar(20) DEFAULT NULL," +
            "companyid varchar(20) DEFAULT NULL," +
            "isAble varchar(2) NOT NULL DEFAULT ('1')," +
            "isStartFriend integer NOT NULL DEFAULT 0 " +
            ")";
    private static final String Signin_tab = "CREATE TABLE IF NOT EXISTS Signin("+
            "_id integer primary key autoincrement,"+
            "account varchar(20),"+
            "total varchar(20)"+
            ")";
    private static final String Message_tab = "CREATE TABLE IF NOT EXISTS Message(" +
            "_id integer primary key autoincrement," +
            "sid varchar(20)," +
            "did varchar(20)," +
            "type varchar(10)," +
            "s_dwid varchar(20)," +
            "d_dwid varchar(20)," +
            "msg varchar(20)," +
            "time varchar(20)," +
            "isread integer,"+
            "issend integer, " +
            " markid varchar(20)," +
            "isdelete integer"+
            ")";
    private static final String Product_tab = "CREATE TABLE IF NOT EXISTS Product(" +
            "_id integer primary key autoincrement," +
            "title varchar(20)," +
            "content varchar(20)," +
            "id varchar(20)," +
            "dtid varchar(10)," +
            "time varchar(20)," +
            "image varchar(20)," +
            "type varchar(10)," +
            "userid varchar(20)," +
            "isread integer" +
            ")";
    private static final String ProductDetail_tab = "CREATE TABLE IF NOT EXISTS ProductDetail(" +
            "_id integer primary key autoincrement," +
            "title varchar(20)," +
            "content varchar(20)," +
            "dtid varchar(10)," +
            "company_id varchar(20)," +
            "image varchar(20)," +
            "type varchar(10)," +
            "url varchar(20)," +
            "userid varchar(20)," +
            "isread integer" +
            ")";
    private static final String ProductEvaluation_tab = "CREATE TABLE IF NOT EXISTS ProductEvaluation(" +
            "_id integer primary key autoincrement," +
            "id varchar(20)," +
            "dtid varchar(20)," +
            "time varchar(20)," +
            "userid varchar(20) ,"+
            "headimg varchar(20)," +
            "markid varchar(20)," +
            "evaluation varchar(20)," +
            "issend integer" +
            ")";
private static final String GroupInfo_tab = "CREATE TABLE IF NOT EXISTS GroupInfo(" +
        "_id integer primary key autoincrement," +
        "group_name varchar(20)," +
        "group_id varchar(20)," +
        "company_id varchar(20)," +
        "group_time varchar(20),"+
        "isTemp varchar(20)"+
        ")";
    private static final String GroupMembers_tab = "CREATE TABLE IF NOT EXISTS GroupMembers(" +
        "_id integer primary key autoincrement," +
        "group_id varchar(20)," +
        "userid varchar(20)," +
        "user_name varchar(20)," +
        "company_id varchar(20)," +
        "join_time varchar(20),"+
        "account varchar(2)"+
        ")";


    /**
     * Message columns added after the table exists, run by alertcolun with no check whether the
     * column is already present.
     */
    private static final String addIsLeaveCols = "alter table Message add isleave integer";
    public static final String alterCols = "alter table Message  ADD isdelete integer";

    // Adds extra Message columns; failures (e.g. a column that already exists) are only logged.
    public void alertcolun(SQLiteDatabase sqLiteDatabase){
        // Both statements share one try, so if the first throws, the second is skipped; the error
        // is only logged and onCreate carries on.
        try{
            sqLiteDatabase.execSQL(addIsLeaveCols);
            sqLiteDatabase.execSQL(alterCols);
        }catch(Exception e){
            Log.d("TAG",e.toString());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The tables declare no foreign keys, so these statements do not depend on each other's
        // order.
        sqLiteDatabase.execSQL(Userinfo_tab);
        sqLiteDatabase.execSQL(User_tab);
        sqLiteDatabase.execSQL(Company_tab);
        sqLiteDatabase.execSQL(Relation_tab);
        sqLiteDatabase.execSQL(Signin_tab);
        sqLiteDatabase.execSQL(Message_tab);
        sqLiteDatabase.execSQL(Product_tab);
        sqLiteDatabase.execSQL(ProductDetail_tab);
        sqLiteDatabase.execSQL(ProductEvaluation_tab);
        sqLiteDatabase.execSQL(GroupInfo_tab);
        sqLiteDatabase.execSQL(GroupMembers_tab);
        alertcolun(sqLiteDatabase);
    }

    /**
     * Ignores oldt and newt: any version change, for example from 17 to 18, drops all eleven
     * tables and rebuilds them empty through onCreate, which also reapplies the Message column
     * additions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldt, int newt) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "Userinfo");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "User");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Company");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Relation");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Signin");
       sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Message");

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Product");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ProductDetail");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ProductEvaluation");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS GroupInfo");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS GroupMembers");
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
