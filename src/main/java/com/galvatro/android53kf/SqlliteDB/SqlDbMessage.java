/*
 * Persists and queries chat messages, pushed product items, product details and their evaluations
 * in a SQLite database reached through one SqlDbOpenHelper. One instance is created lazily by
 * getInstance, and every public method is synchronized on it, so calls from different threads run
 * one at a time. Message rows are never physically removed: the delete methods only set isdelete
 * to 1, and the two search methods keep only isdelete = 0 rows. Storing a socket conversation
 * message also creates a User row and a Relation through SqlDbRelation when the sender is not yet
 * known.
 */
package com.galvatro.android53kf.SqlliteDB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvatro.android53kf.SqlliteDB.Entities.ChatMsgEntity;
import com.galvatro.android53kf.SqlliteDB.Entities.MarketMessage;
import com.galvatro.android53kf.SqlliteDB.Entities.Relation;
import com.galvatro.android53kf.SqlliteDB.Entities.SearchHistoryEntity;
import com.galvatro.android53kf.Tcp53Response.Tcp53SQSTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53VDTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53VDTevaluationResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 处理消息的数据 控制类
 */
public class SqlDbMessage {

    /**
     * Static, so it belongs to the single instance; it is built from whichever Context first
     * reaches getInstance.
     */
    private static SqlDbOpenHelper sqlDbOpenHelper;
    private static SqlDbMessage sqlDbMessage;
    private final static String TAG = "SqlDbMessage";
    /**
     * Overwritten on every getInstance call with the latest Context passed; it is handed to
     * SqlDbRelation when a new guest is recorded.
     */
    private Context context;


    private SqlDbMessage(Context context) {

        sqlDbOpenHelper = new SqlDbOpenHelper(context);
    }

    /**
     * Builds the helper only on the first call; later calls keep that helper but replace context,
     * so insert(Tcp53SQSTResponse) uses the Context from the most recent call.
     */
    public static synchronized SqlDbMessage getInstance(Context context) {

        if (sqlDbMessage == null)
            sqlDbMessage = new SqlDbMessage(context);
        sqlDbMessage.context = context;
        return sqlDbMessage;
    }

    /**
     * 往Message 插入数据
     *
     * @return 返回已插入的消息的Id
     */
    public synchronized int insert(ChatMsgEntity entity) {

        // Upserts by _id inside one transaction: a new row is inserted when no row has this _id or
        // when _id is 0, otherwise the existing row is updated.
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        int id = 0;
        try {

            cursor = db.rawQuery("select * from Message where _id =?", new String[]{String.valueOf(entity.get_id())});
            // An _id of 0 always takes the insert branch, even if a row with _id 0 exists; for
            // example _id 0 inserts, while _id 15 with a matching row updates that row.
            if (!cursor.moveToFirst() || entity.get_id() == 0) {

                db.execSQL("insert into Message(sid,did,type,s_dwid,d_dwid,msg,time,isread,issend,markid,isdelete,isleave)" +
                                "values(?,?,?,?,?,?,?,?,?,?,?,?) ",
                        new String[]{entity.getSid(), entity.getDid(), entity.getType(), entity.getS_dwid(),
                                entity.getD_dwid(), entity.getMsg(), String.valueOf(entity.getTime()),
                                String.valueOf(entity.getIsread()), String.valueOf(entity.getIssend()), entity.getMarkid(),
                                String.valueOf(entity.getIsdelete()), String.valueOf(entity.getIsleave())});

                // last_insert_rowid is read on the same connection right after the insert, so it
                // yields the row id just generated for this Message row.
                Cursor cursor2 = db.rawQuery("select last_insert_rowid() as _id", null);
                if (cursor2.moveToFirst()) {
                    id = cursor2.getInt(0);
                }
                cursor2.close();
            } else {

                // The update writes ten columns but leaves isdelete and isleave untouched, unlike
                // the insert branch, which sets them.
                db.execSQL("update Message set sid=?,did=? ,type=?,s_dwid=?,d_dwid=?,msg=?,time=?,isread=?,issend=?,markid=? where _id =? ",
                        new String[]{entity.getSid(), entity.getDid(), entity.getType(), entity.getS_dwid(),
                                entity.getD_dwid(), entity.getMsg(), String.valueOf(entity.getTime()),
                                String.valueOf(entity.getIsread()), String.valueOf(entity.getIssend()), entity.getMarkid(),String.valueOf(entity.get_id())});
                id = entity.get_id();
            }

            // Without this mark, endTransaction in finally rolls the insert or update back.
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            Log.e(TAG, ex.toString() + "");
            // Returning here still runs finally, so the transaction ends without being marked
            // successful and its writes are discarded; callers receive 0.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.endTransaction();
        }
        return id;
    }

    /**
     * 插入从sock得到的会话 消息并且去User表 插入相应的用户。
     */
    public synchronized int insert(Tcp53SQSTResponse entity) {

        // Runs without a transaction, so the User insert, the Relation insert and the Message
        // insert are each committed on their own.
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {

            //guest ID 不存在时 添加用户 并建立用户关系
            cursor = db.rawQuery("select * from User u where u.[userid] =? group by u.userid", new String[]{entity.getSid()});
            // Only an unknown sid leads to the User and Relation inserts; a known sender goes
            // straight to the message insert.
            if (!cursor.moveToFirst()) {

                //判断 当外客的nickname 为空时 默认为访客
                String gusetName = "访客:" + entity.getSid();
                // The default name built from the sid is replaced only when guest_name is neither
                // the text "null" in any case nor empty; for sid 42 with name "NULL" the stored
                // nickname is 访客:42.
                if (!entity.getGuest_name().equalsIgnoreCase("null") && !"".equals(entity.getGuest_name())) {
                    gusetName = entity.getGuest_name();
                }

                db.execSQL("insert into User(userid,nickname,headimg) values (?,?,?) ",
                        new String[]{entity.getSid(), gusetName, ""});

                // The Relation pairs did with sid and the sender's s_dwid; SqlDbRelation is
                // reached through the stored context.
                SqlDbRelation.getInstance(context).insert(
                        new Relation(entity.getDid(), entity.getSid(), entity.getS_dwid(), "0", 0));
            }

            // issend is fixed to 1, markid to empty and isdelete to 0, while isread and isleave
            // come from the response.
            db.execSQL("insert into Message(sid,did,type,s_dwid,d_dwid,msg,time,isread,issend,markid,isdelete,isleave)" +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?) ",
                    new String[]{entity.getSid(), entity.getDid(), entity.getType(), entity.getS_dwid(),
                            entity.getD_dwid(), entity.getMsg(), String.valueOf(entity.getTime()),
                            String.valueOf(entity.getIsread()), "1", "", "0", String.valueOf(entity.getIsLeave())});

            // The User lookup cursor is closed before the variable is reused for the row id query.
            cursor.close();
            cursor = db.rawQuery("select last_insert_rowid() as _id", null);
            int id = 0;
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }

            return id;
        } catch (Exception ex) {
            Log.e(TAG, "insert: Tcp53SQSTResponse " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // The database is closed after each call; the next call reopens it through
            // getWritableDatabase.
            db.close();
        }
        return 0;
    }

    /**
     * 插入推送的产品信息
     */
    public synchronized boolean insert(MarketMessage entity) {

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();

        try {
            // Always issues an insert with isread set to 0; no lookup for an existing Product row
            // is made first.
            String temp = "insert into Product (title,content,id,dtid,time,image,type,userid,isread) values (?,?,?,?,?,?,?,?,?) ";

            db.execSQL(temp,
                    new String[]{entity.getTitle(), entity.getContent(), entity.getId(), entity.getDtid(), String.valueOf(entity.getTime()), entity.getImage().toString(), entity.getType(),entity.getUserid(),"0"});
        } catch (Exception ex) {
            Log.e(TAG, "insert: Tcp53SQSTResponse " + ex.toString());
            // Any exception while building the arguments or executing the insert is logged and
            // reported as false.
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * 插入推送的产品详情及其评价
     */
    public synchronized boolean insert(Tcp53VDTResponse entity) {

        // Flattens the image JSON into one string, then upserts the ProductDetail row and each of
        // its evaluations within one transaction.
        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {

            StringBuffer imageBuffer = new StringBuffer();
            Gson g = new Gson();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // The image is parsed as a JSON object with string values; {"a":"x.jpg","b":"y.jpg"}
            // yields the values x.jpg and y.jpg.
            Map<String, String> map = g.fromJson(entity.getImage().toString(), type);

            // 图片地址以 "&&&" 拼接
            Object[] imageArray = map.values().toArray();
            if (imageArray != null) {
                for (int i = 0; i < imageArray.length; i++) {

                    imageBuffer.append(imageArray[i].toString());
                    // The separator goes only between values, so two images give x.jpg&&&y.jpg and
                    // a single image has no separator.
                    if (i != imageArray.length - 1) {
                        imageBuffer.append("&&&");
                    }
                }
            }
            // The transaction begins after the JSON parsing, so a parse failure reaches the outer
            // handler with no transaction open.
            db.beginTransaction();

            try {

                // A detail row is identified by dtid, company_id, type and userid together; all
                // four must match for the update branch.
                Cursor cursor = db.rawQuery("select * from ProductDetail where dtid=? and company_id=? and type=? and userid =?",
                        new String[]{entity.getDtid(), entity.getCompany_id(), entity.getType(), entity.getUserid()});

                if (cursor.moveToFirst()) {

                    // An empty image buffer is stored as an empty string, in both the update and
                    // the insert.
                    db.execSQL("update ProductDetail set title =?, content=?,image=?,url=? ,isread=? where dtid=? and company_id=? and type=? and userid =?",
                            new String[]{entity.getTitle(), entity.getContent(), imageBuffer.length() > 0 ? imageBuffer.toString() : "", entity.getUrl(),String.valueOf(entity.getIsread()),
                                    entity.getDtid(), entity.getCompany_id(), entity.getType(), entity.getUserid()});
                } else {

                    db.execSQL("insert into ProductDetail (title,content,dtid,company_id,image,type,url,userid,isread) values (?,?,?,?,?,?,?,?,?) ",
                            new String[]{entity.getTitle(), entity.getContent(), entity.getDtid(), entity.getCompany_id(), imageBuffer.length() > 0 ? imageBuffer.toString() : "", entity.getType(),entity.getUrl(),entity.getUserid(),String.valueOf(entity.getIsread())});
                }
                cursor.close();

                Tcp53VDTevaluationResponse[] pevs = entity.getComment();

                // Each evaluation is matched on id, userid and dtid; a match is updated with
                // issend forced to 1, otherwise it is inserted with the issend value from the
                // response.
                for (Tcp53VDTevaluationResponse pv : pevs) {

                    cursor = db.rawQuery("select * from  ProductEvaluation where id = ? and userid =? and dtid=?", new String[]{pv.getId(), pv.getUserid(), pv.getDtid()});
                    if (cursor.moveToFirst()) {

                        db.execSQL("update ProductEvaluation set headimg=? ,time =? , evaluation =?, issend = '1' where id=? and userid =? and dtid=? ",
                                new String[]{pv.getHeadimg(), String.valueOf(pv.getTime()), pv.getEvaluation(), pv.getId(), pv.getUserid(), pv.getDtid()});

                    } else {

                        db.execSQL("insert into ProductEvaluation (id,dtid,time,userid,evaluation,issend,headimg,markid) values (?,?,?,?,?,?,?,?) ",
                                new String[]{pv.getId(), pv.getDtid(), String.valueOf(pv.getTime()), pv.getUserid(), pv.getEvaluation(), String.valueOf(pv.getIssend()), pv.getHeadimg(), pv.getMarkid()});
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();

            } catch (Exception ex) {
                // A failure here is logged, and the transaction rolls back and returns false.
                Log.e(TAG, "insert Tcp53VDTResponse: " + ex.toString());
                return false;
            } finally {

                // Runs on both the success and failure paths; unless setTransactionSuccessful was
                // reached, the detail and evaluation writes are discarded.
                db.endTransaction();
            }
        } catch (Exception ex) {
            Log.e(TAG, "insert: Tcp53SQSTResponse " + ex.toString());
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * 插入某一条评价
     */
    public synchronized int insert(Tcp53VDTevaluationResponse pev) {

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();

        try {

            // A plain insert with no existence check, unlike the evaluation loop above; the result
            // is the new row id from last_insert_rowid, or 0 after a failure.
            db.execSQL("insert into ProductEvaluation (id,dtid,time,userid,evaluation,issend,headimg,markid) values (?,?,?,?,?,?,?,?) ",
                    new String[]{pev.getId(), pev.getDtid(), String.valueOf(pev.getTime()), pev.getUserid(), pev.getEvaluation(), String.valueOf(pev.getIssend()), pev.getHeadimg(), pev.getMarkid()});


            Cursor cursor = db.rawQuery("select last_insert_rowid() as _id", null);
            int id = 0;
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
            return id;
        } catch (Exception ex) {
            Log.e(TAG, "insert: Tcp53SQSTResponse " + ex.toString());
        } finally {

            db.close();
        }
        return 0;
    }


    /**
     * 删除一条消息
     */
    public synchronized boolean delete_message(int _id) {

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {

            // Soft delete: the row stays and only isdelete becomes 1, which keeps it out of
            // get_like_message and get_specific_message.
            String sql = "update  Message set isdelete = ? where _id =?";
            db.execSQL(sql, new String[]{"1", String.valueOf(_id)});
        } catch (Exception ex) {
            Log.e(TAG, "delete_message " + ex.toString());
            return false;
        } finally {

            db.close();
        }
        return true;
    }

    /**
     * 通过用户id删除 想要删除的两个人之间的所有信
     */
    public synchronized boolean delete_message_by_userid(String id, String myid) {

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {

            // AND binds tighter than OR, so this marks messages in either direction between the
            // two ids: (sid=id and did=myid) or (sid=myid and did=id).
            String sql = "update Message set isdelete = ? where sid = ? and did = ? or sid = ? and did = ?";
            db.execSQL(sql, new String[]{"1", id, myid, myid, id});
        } catch (Exception ex) {
            Log.e(TAG, "delete_message_by_userid " + ex.toString());
            return false;
        } finally {

            db.close();
        }
        return true;
    }

    /**
     * 通过用户ID 将其所有有关信息删除
     */
    public synchronized boolean delete_message_by_guestid(String id){

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {

            // Marks every message in which the id is sender or receiver, whoever the other party
            // is.
            String sql = "update  Message set isdelete = ? where sid = ? or did = ?";
            db.execSQL(sql, new String[]{"1", id, id});
        } catch (Exception ex) {
            Log.e(TAG, "delete_message_by_userid " + ex.toString());
            return false;
        } finally {

            db.close();
        }
        return true;
    }

    /**
     * 根据两个ID 删除 相应的消息
     */
    public synchronized boolean delete_message_by_two_id(String id, String myid) {

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {

            // Same statement and parameter order as delete_message_by_userid, so both mark the
            // same rows.
            String sql = "update Message set isdelete = ? where sid = ? and did = ? or sid = ? and did = ?";
            db.execSQL(sql, new String[]{"1", id, myid, myid, id});
        } catch (Exception ex) {
            Log.e(TAG, "delete_message_by_userid " + ex.toString());
            return false;
        } finally {

            db.close();
        }
        return true;
    }

    /**
     * 删除所有消息
     */
    public synchronized boolean delete_all_message() {

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        try {

            // No where clause, so every Message row is marked deleted.
            db.execSQL("update Message set isdelete = ?", new String[]{"1"});
        } catch (Exception ex) {
            Log.e(TAG, "delete_all_message " + ex.toString());
            return false;
        } finally {

            db.close();
        }
        return true;
    }

    /**
     * 判断某条消息是否存在数据库中
     */
    public synchronized boolean select_message(String msg, String time) {

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;

        try {

            boolean is_exist = false;
            // Matches on message text and time only and does not filter on isdelete, so a
            // soft-deleted row still counts as existing.
            cursor = db.rawQuery("select * from Message where msg = ? and time = ?", new String[]{msg, time});
            // moveToFirst returns true when at least one row matched, false for an empty result.
            is_exist = cursor.moveToFirst();
            return is_exist;
        } catch (Exception ex) {
            Log.e(TAG, "select_message " + ex.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * 从message表中 取出的所有模糊的数据
     */
    public synchronized List<SearchHistoryEntity> get_like_message(String likeString, String userid) {


        List<SearchHistoryEntity> list = new ArrayList<SearchHistoryEntity >();

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;

        try {


            // Groups matching text messages received by userid per sender, so each sender yields
            // one entry whose count is its number of matches; _id, msg and time come from one row
            // of that group as SQLite picks it. The term is wrapped in %, so hello becomes %hello%
            // for a substring match, and any % or _ typed by the user also act as wildcards.
            cursor = db.rawQuery("select count(*) as count,aa._id,aa.sid,aa.msg,aa.time,aa.isleave,bb.nickname,bb.headimg,bb.companyid " +
                    "from Message aa left join User as bb on aa.sid = bb.userid where aa.msg like ? and aa.did = ? and aa.isdelete = 0 and aa.type = 'text' and aa.isleave = 0 group by aa.sid", new String[]{"%" + likeString + "%", userid});
            while (cursor.moveToNext()) {
                SearchHistoryEntity seHisEntity = new SearchHistoryEntity();
                // Columns are read by name, so the count alias and the joined User column names
                // must stay as written in the query.
                seHisEntity.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                seHisEntity.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                seHisEntity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                seHisEntity.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                seHisEntity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                seHisEntity.setIsleave(cursor.getInt(cursor.getColumnIndex("isleave")));
                // With the left join, nickname, headimg and companyid read as null when the sender
                // has no User row.
                seHisEntity.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                seHisEntity.setHeadimg(cursor.getString(cursor.getColumnIndex("headimg")));
                seHisEntity.setCompanyid(cursor.getString(cursor.getColumnIndex("companyid")));
                list.add(seHisEntity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 根据点击item跳转get_specific_message
     */
    public synchronized List<SearchHistoryEntity> get_specific_message(String likeString, String id, String did) {

        List<SearchHistoryEntity> list = new ArrayList<SearchHistoryEntity>();

        SQLiteDatabase db = sqlDbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Lists every matching text message from sender id to did without grouping, so each
            // entry is one message and its count is set to 1.
            cursor = db.rawQuery("select aa._id,aa.sid,aa.msg,aa.time,aa.isleave,bb.nickname,bb.headimg, bb.companyid from Message aa left join User as bb on aa.sid = bb.userid " +
                    "where aa.msg like ? and aa.sid = ? and aa.did = ? and aa.isdelete = 0 and aa.type =  'text' and aa.isleave=0 ", new String[]{"%" + likeString + "%", id, did});
            while (cursor.moveToNext()) {
                SearchHistoryEntity seHisEntity = new SearchHistoryEntity();
                seHisEntity.setCount(1);
                seHisEntity.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                seHisEntity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                seHisEntity.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                seHisEntity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                seHisEntity.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                seHisEntity.setHeadimg(cursor.getString(cursor.getColumnIndex("headimg")));
                seHisEntity.setCompanyid(cursor.getString(cursor.getColumnIndex("companyid")));
                seHisEntity.setIsleave(cursor.getInt(cursor.getColumnIndex("isleave")));
                list.add(seHisEntity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is null only when rawQuery itself threw, in which case the list is
            // returned empty.
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
}
