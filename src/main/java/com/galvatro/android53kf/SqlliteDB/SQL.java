/*
 * SQL text and table names for the local SQLite layer, kept as string constants and grouped into
 * one nested class per table. Callers such as SqlDbCompany bind arguments by position, so each
 * argument array must follow the order of the '?' placeholders in its statement. Several
 * statements named delete only set a flag: isdelete in Message and isread = 2 in Product. The
 * reading queries filter on those flags, so such rows stay in the table but drop out of the
 * results.
 */
package com.galvatro.android53kf.SqlliteDB;

public class SQL {


    /**
     * Two-state flag whose getValue returns the text "1" or "0". It can be bound to text
     * placeholders such as the isAble columns in Relation.
     */
    public enum IsAble
    {
        True("1"),
        False("0");
        private final String val;
        private IsAble(String val)
        {
            this.val = val;
        }
        public String getValue()
        {
            return this.val;
        }
    }
    public enum Role
    {
        putong,
        kefu
    }
    /**
     * last_insert_rowid() gives the rowid of the most recent successful insert on the same
     * database connection, or 0 if that connection has made none. It must therefore run on the
     * connection that did the insert, before any other insert.
     */
    public final static String select_id="select last_insert_rowid() as _id";//上一次插入记录的id

    /**
     * Table names, matching the names written inside the statements below.
     */
    public static class SQLTab{
        public static final String User="User";
        public static final String Relation="Relation";
        public static final String Signin="Signin";
        public static final String Company="Company";
        public static final String Message="Message";
        public static final String Product="Product";
        public static final String ProductDetail = "ProductDetail";
        public static final String ProductEvaluation = "ProductEvaluation";
        public static final String GroupInfo="GroupInfo";
        public static final String GroupMembers="GroupMembers";
        public static final String Userinfo = "Userinfo";
    }

    public static class SQLUserinfo {
        /**
         * Binds six values in this order: account, worker, password, isUsed, status_type,
         * add_time.
         */
        public static final String add_userinfo = "insert into Userinfo(account,worker,password,isUsed,status_type,add_time) values(?,?,?,?,?,?)";
        public static final String select_userinfo_accout = "select * from Userinfo where account =?";
        public static final String select_password = "select password from Userinfo where worker =?";
        public static final String select_all_userinfo = "select * from Userinfo order by add_time desc";
        /**
         * Has no where clause and no placeholders, so it clears IsUsed to an empty string on every
         * row. SQLite column names ignore case, so IsUsed and isUsed are the same column.
         */
        public static final String update_userinfo_isUsed = "update Userinfo set IsUsed =''";
        public static final String delete_user = "delete  from Userinfo where account =?";
        /**
         * account is the sixth and last placeholder, after the five new values.
         */
        public static final String update_userinfo = "update Userinfo set worker=?, password =?, IsUsed =?, status_type=?, add_time=?  where account =?";
        public static final String select_userinfo_isUsed = "select * from Userinfo where isUsed =?";
    }

    public static class SQLProductDetail {
        public final static String delete_by_dtid_userid="delete from ProductDetail where dtid = ? and userid = ?";
        public final static String insert="insert into ProductDetail (title,content,dtid,company_id,image,type,url,userid,isread)" +
                " values (?,?,?,?,?,?,?,?,?) ";

        /**
         * The four keys are dtid, company_id, type and userid. The update below uses the same four
         * as its last placeholders, after five new values.
         */
        public final static String select="select * from ProductDetail where dtid=? and company_id=? and type=? and userid =?";
        public final static String select_oneProduct="select * from ProductDetail where dtid=? and type=? and userid =? ";
        public final static String update="update ProductDetail set title =?, content=?,image=?," +
                "url=? ,isread=? where dtid=? and company_id=? and type=? and userid =?";
    }

    public static class SQLProductEvaluation{
        public final static String delete_by_dtid_userid="delete from ProductEvaluation where dtid = ? and userid = ?";
        /**
         * markid is stored at insert time. update_sendEvaluation later finds the row by markid to
         * set the id and mark issend '1'.
         */
        public final static String insert="insert into ProductEvaluation (id,dtid,time,userid,evaluation,issend,headimg,markid)" +
                " values (?,?,?,?,?,?,?,?) ";
        public final static String select="select * from  ProductEvaluation where id = ? and userid =? and dtid=?";
        /**
         * Returns only rows whose issend is '1', in ascending _id order.
         */
        public final static String select_evaluation="select * from  ProductEvaluation where dtid=? and issend='1'  order by _id ASC ";
        public final static String update="update ProductEvaluation set headimg=? ,time =? , evaluation =?, issend = '1' where id=? and userid =? and dtid=? ";
        public final static String update_sendEvaluation="update ProductEvaluation set id=?, issend = '1' where markid=?";
    }
    public static class SQLProduct{
        /**
         * dtid and type together name the pair that select groups Product rows by.
         */
        public final static String KEY="dtid";
        public final static String kEY2="type";
        /**
         * Soft delete: the row is kept with isread set to 2, and select skips it through isread <>
         * 2. The delete_all form keys on userid alone.
         */
        public final static String delete_by_dtid_userid="update Product set isread = 2 where dtid = ? and userid = ?";
        public final static String delete_all_by_dtid_userid="update Product set isread = 2 where userid = ?";
        public final static String insert="insert into Product (title,content,id,dtid,time,image,type,userid,isread)" +
                " values (?,?,?,?,?,?,?,?,?) ";
        /**
         * Grouping by dtid and type returns one row for each pair among a user's rows that are not
         * deleted.
         */
        public final static String select="select * from Product where userid = ? and isread <>2 group by dtid,type";
        public final static String update_isread="update Product set isread = '1' where userid=? and dtid=? and  type=? ";
    }
    public static class SQLMessage{
        public final static String KEY="_id";
        /**
         * Twelve placeholders, bound in column order from sid through isleave.
         */
        public final static String insert="insert into Message(sid,did,type,s_dwid,d_dwid,msg,time,isread,issend,markid,isdelete,isleave)" +
                "values(?,?,?,?,?,?,?,?,?,?,?,?) ";
        /**
         * Lists conversation partners. Rows matched as sender give did as the partner and rows
         * matched as receiver give sid. UNION merges both sets, then the result is joined to User
         * and Relation and grouped to one row per partner, newest time first. A partner with no
         * User or Relation row is left out by the inner joins.
         */
        public final static String select_talkFriends="select aa.userid,aa.msg,aa.time,aa.type,bb.nickname,bb.headimg,aa.isleave ,bb.companyid , bb._id ,cc.isStartFriend from (select did as userid,_id,msg,time,type ,isleave from Message m where sid=? and m.isdelete = 0 group by did UNION select sid as userid,_id,msg,time,type,isleave from Message m where did=?  and m.isdelete = 0 group by sid) as aa join User as bb on aa.userid=bb.userid join Relation as cc on aa.userid = cc.userid  group by aa.userid order by aa.time DESC ";
        public final static String select_message_id="select * from Message where _id =?";
        /**
         * Placeholders run sender, receiver, receiver, sender, so both directions of one
         * conversation match, followed by limit offset and count. The inner query takes a page
         * from the newest messages down, and the outer query puts it back in time order. For
         * example, offset 0 and count 20 give the latest 20 messages oldest first, and offset 20
         * gives the 20 before those.
         */
        public final static String select_message_chat="select * from  (select * from Message m where m.isdelete = 0 and ((m.sid =? and m.did =?) or (m.sid =? and m.did =?))  order by  time DESC limit ?,?) m2  order by m2.time ASC";
        public final static String update_message_id="update Message set sid=?,did=? ,type=?,s_dwid=?,d_dwid=?,msg=?,time=?,isread=?,issend=?,markid=? where _id =? ";
        /**
         * Finds the row by its markid and sets issend to 1 with the given time. update_aqst_3
         * below does the same but sets issend to 3.
         */
        public final static String update_aqst="update Message set time =? ,issend =1 where markid =?";
        public final static String update_notReadNumAllRead="update Message set isread = '1' where sid=? and did = ? and isread ='0'";
        //查询消息未读数
        public final static String select_notReadNum="select count(*) as notread from Message m where m.isread ='0' and m.sid =? and m.did = ? and m.isdelete = 0 and isleave = 0";

        /**
         * Joining Message to Relation can repeat a message once for each matching Relation row.
         * Grouping by m._id collapses these, so the count is of distinct unread messages.
         */
        public final static String select_notReadNumTotal="select count(*) as notread from  (select m._id from Message m , Relation r where m.isread ='0' and m.isleave='0' and m.did =? and m.[sid] = r.[userid] and m.[isdelete] = 0 group by m.[_id] )";

        public final static String update_aqst_3="update Message set time =? ,issend =3 where markid =?";
        /**
         * Soft delete: isdelete takes the bound value and the row is kept.
         */
        public final static String delete_message="update  Message set isdelete = ? where _id =?";
        /**
         * Only changes the row if it is an unread message of type '4'. It marks it deleted and
         * read in one step.
         */
        public final static String delete_leave_message="update Message  set isdelete ='1', isread='1' where _id=? and type='4' and isread='0'";
        public final static String delete_message_by_guestid="update  Message set isdelete = ? where sid = ? or did = ?";
        /**
         * AND binds tighter than OR, so this reads (sid=? and did=?) or (sid=? and did=?). Bound
         * with the two ids swapped in the second pair, it covers both directions of a
         * conversation.
         */
        public final static String delete_message_by_userid="update Message set isdelete = ? where sid = ? and did = ? or sid = ? and did = ?";
        /**
         * Has no where clause, so the bound flag is applied to every message.
         */
        public final static String delete_all_messae="update Message set isdelete = ?";
        public final static String select_unread_leave_message="select * from  Message where type='4' and isread='0'";
        public final static String select_one_message="select * from Message where msg = ? and time = ?";
        /**
         * The first placeholder is a LIKE pattern, so the caller must include % wildcards for a
         * substring match. Results are grouped per sender, and count is the number of matching
         * text messages from that sender.
         */
        public final static String select_talk_friends="select count(*) as count,aa._id,aa.sid,aa.msg,aa.time,aa.isleave,bb.nickname,bb.headimg,bb.companyid from Message aa left join User as bb on aa.sid = bb.userid where aa.msg like ? and aa.did = ? and aa.isdelete = 0 and aa.type = 'text' and aa.isleave = 0 group by aa.sid";
        public final static String select_specific_message="select aa._id,aa.sid,aa.msg,aa.time,aa.isleave,bb.nickname,bb.headimg, bb.companyid from Message aa left join User as bb on aa.sid = bb.userid where aa.msg like ? and aa.sid = ? and aa.did = ? and aa.isdelete = 0 and aa.type =  'text' and aa.isleave=0 ";
    }
    public static class SQLSignin{
        public final static String KEY="account";
        /**
         * One row per account holding a running total. The caller picks _insert or _update
         * depending on whether select_signin_num finds the account.
         */
        public final static String _insert="insert into Signin(account,total) values (?,?)";
        public final static String _update="update Signin set total =? where account =? ";
        public final static String select_signin_num="select * from Signin s where s.account =? ";
    }
    public static class SQLRelation{
        public final static String KEY="userid";
        public final static String kEY2="myid";
        /**
         * Binds five values in this order: companyid, isAble, userid, myid, isStartFriend.
         */
        public final static String insert="insert into Relation(companyid,isAble,userid,myid,isStartFriend)" +
                " values (?,?,?,?,?)";
        public final static String delete_by_userid="delete from Relation where userid =?";
        public final static String delete_by_companyid="delete from Relation where companyid =?";
        /**
         * Keyed by myid, userid and companyid. _update below takes the same three keys after the
         * new isAble value.
         */
        public final static String _select="select * from Relation r where r.myid =? and  r.userid =? and r.companyid=?";
        public final static String _select_userid="select isStartFriend from Relation r where  r.userid =? ";
        public final static String _update="update  Relation set isAble =? where myid =? and  userid =? and companyid=? ";
        public final static String _update_startfriend="update  Relation set isStartFriend =? where myid =? and  userid =? ";
        public final static String select_relation_info="select * from Relation r where r.myid =? and  r.userid =?  and r.isAble =? ";
    }

    public static class SQLCompany{
        public final static String KEY="company_id";
        public final static String select_company_by_id="select * from Company c where c.company_id = ?";
        public final static String delete_company="delete from Company where company_id = ?";
        public final static String insert="insert into " +
                "Company(company_id,company_name,companyHeadImg,company_note) values (?,?,?,?)";
        /**
         * Companies linked to myid through Relation rows with the given isAble value, one row per
         * company_id.
         */
        public final static String select_company_info="select * from Company c where c.[company_id] in (select companyid from Relation where myid =? and isAble =? ) group by c.[company_id]";
        /**
         * Placeholders are company_id, myid, isAble, then company_id again. The named company gets
         * seq 0 and every other linked company uses its _id as seq, with the named one excluded
         * from the second branch. Ordering by seq therefore lists the named company first, as long
         * as _id values are positive.
         */
        public final static String select_company_info2="select * from (select *,0 seq  from Company where company_id =? union select * ,_id from Company c where c.[company_id] in (select companyid from Relation where myid =? and isAble =? and companyid<>? ) )order by seq;";
        public final static String _select="select * from Company c where c.company_id =? ";
        public final static String _update="update  Company set company_name =?,companyHeadImg=?,company_note=? where company_id =? ";

    }

    public static class SQLUser{
        public final static String KEY="userid";
        public final static String _select="select * from User u where u.userid =? ";
        /**
         * The max(_id) subquery keeps only the most recently inserted row per userid, so duplicate
         * rows for one user resolve to the newest. select_user below uses the same text.
         */
        public final static String select_kefu="select * from User u where u.userid =? and u.account =? and u._id in (select max(_id) from User uu group by uu.userid )";//实名制方式

        /**
         * Placeholders are myid, isable and role. Joining Relation can repeat a user, and group by
         * u.userid reduces the result to one row per friend. The company variant below adds
         * companyid as a fourth placeholder.
         */
        public final static String select_users_myfriend="select *  from User u,Relation r where u.[userid] in (select r.userid from Relation r where r.myid=? and r.[isable]= ? ) and u.role = ? and u.[userid] = r.[userid] group by u.userid";
        public final static String select_users_myCompanyfriend="select *  from User u, Relation r where u.[userid] in (select r.userid from Relation r where r.myid=? and r.[isable]= ? ) and u.role = ? and u.[companyid]=? and u.userid = r.[userid]  group by u.userid";

        public final static String select_user="select * from User u where u.userid =? and u.account =? and u._id in (select max(_id) from User uu group by uu.userid )";      // 实名制方式
        public final static String query_user="select * from User where userid=?";                                //the method of anonymous
        /**
         * Eleven values bound in column order, sex first and companyid last.
         */
        public final static String insert="insert into " +
                "User(sex,area,nickname,headimg,userid,role,account,note,mobile," +
                "email,companyid) values (?,?,?,?,?,?,?,?,?,?,?)";
        public final static String delete_user="delete from User where userid = ?";
        /**
         * Fills only userid, nickname and headimg. The other columns take their table defaults.
         */
        public final static String insert_unknow_user="insert into User(userid,nickname,headimg) values (?,?,?) ";
        public final static String select_all_user="select * from User";
        public final static String select_user_byid="select * from User u where u.[userid] =? group by u.userid";
        public final static String update_user_headimg="update User set headimg = ? where userid =?";
        public final static String update_user_area="update User set area = ? where userid =?";
        public final static String update_user_sex="update User set sex = ? where userid =?";
        public final static String update_user_nickname="update User set nickname = ? where userid =?";
        public final static String update_user_note="update User set note = ? where userid =?";
        public final static String update_user_mobile= "update User set mobile = ? where userid =?";
        public final static String update_user_email="update User set email = ? where userid =?";
        public final static String select_user_name = "select nickname from User where userid=?";
        /**
         * userid is the tenth and last placeholder, after the nine new values.
         */
        public final static String _update="update User set sex = ? , area = ?, nickname = ?, role = ?," +
                "account = ?, note = ? ,mobile = ?,email = ?,companyid = ?  where userid = ?";
        /**
         * Grouping by account returns one row per account, even if the table holds several.
         */
        public final static String select_user_byaccuot="select * from User u where u.account =? group by u.account";
    }
    public static class SQLGroupInfo{
        /**
         * Binds five values in this order: group_name, group_id, company_id, group_time, isTemp.
         * update below keys on group_id, which is its last placeholder.
         */
        public final static String insert="insert into GroupInfo(group_name,group_id,company_id,group_time,isTemp) values (?,?,?,?,?)";
        public final static String update = "update GroupInfo set group_name=?,company_id=?,group_time=?,isTemp=? where  group_id=?";
        public final static String select_all_by_company_id = "select * from  GroupInfo where  company_id=?";
        public final static String delete_Group="delete from  GroupInfo where  group_id=?";
        public final static String quary_group_name = "select group_name from  GroupInfo where  group_id=?";
        public final static String select="select * from  GroupInfo where  group_id=?";
    }
    public static class SQLGroupMembers{
        public final static String insert="insert into GroupMembers(group_id,userid,user_name,company_id,join_time,account) values" +
                " (?,?,?,?,?,?)";
        public final static String update="update  GroupMembers set user_name=?,company_id=?,join_time=?,account=? where  group_id=? and userid=?";
        /**
         * The count column has no alias, so it is read by column index 0.
         */
        public final static String quary_all_members="select count(*) from  GroupMembers where  group_id=?"; //返回值是个数
        public final static String select="select * from  GroupMembers where  group_id=? and userid=?";
        public final static String select_all="select * from  GroupMembers where  group_id=?";
        /**
         * The row is removed only when both group_id and userid match.
         */
        public final static String delete_GroupMenber="delete from GroupMembers where group_id=? and userid = ?";
    }

}
