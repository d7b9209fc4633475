/*
 * Tests the SQLite helpers against a new database each time, since AppState.reset drops the helper
 * singletons before every test. The first test stores a user twice, plus a relation and a message,
 * and reads them back through SqlDbMethod.SelectSQL. The second stores a pushed visitor message
 * and checks the user and relation rows that come with it. The third checks that a product detail
 * whose review has no id is reported as not saved.
 */
package com.galvatro.android53kf.SqlliteDB;

import android.content.Context;

import com.galvatro.android53kf.SqlliteDB.Entities.ChatMsgEntity;
import com.galvatro.android53kf.SqlliteDB.Entities.Relation;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.Tcp53Response.Tcp53SQSTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53VDTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53VDTevaluationResponse;

import com.galvatro.android53kf.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SqlDbTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void newInstall() throws Exception {
		AppState.reset();
	}

	@Test
	public void usersRelationsAndMessagesAreStoredAndReadBack() {
		User user = new User();
		user.setUserid("20001");
		user.setNickname("张三");
		user.setHeadimg("a.png");
		SqlDbUser.getInstance(context).insert(user);
		user.setNickname("张三丰");
		user.setHeadimg("b.png");
		// The second insert with the same userid must not add a row; the checks below expect
		// exactly one.
		SqlDbUser.getInstance(context).insert(user);
		SqlDbRelation.getInstance(context).insert(new Relation("10001", "20001", "70722519", "0", 1));

		ChatMsgEntity sent = new ChatMsgEntity();
		sent.setSid("10001");
		sent.setDid("20001");
		sent.setType("text");
		sent.setMsg("你好");
		sent.setTime(1000L);
		sent.setMarkid("m1");
		// The returned id is the message's _id, used below to read it back.
		int id = SqlDbMessage.getInstance(context).insert(sent);

		SqlDbMethod db = SqlDbMethod.getInstance(context);
		List<User> users = db.SelectSQL("select * from User where userid=?", new String[]{"20001"}, new User());
		assertEquals(1, users.size());
		// an update keeps the stored head image
		assertEquals("张三丰", users.get(0).getNickname());
		assertEquals("a.png", users.get(0).getHeadimg());
		// select_relation("20001") must give back 1, the last value stored with the relation
		// above.
		assertEquals(1, SqlDbRelation.getInstance(context).select_relation("20001"));
		List<ChatMsgEntity> messages = db.SelectSQL("select * from Message where _id=?",
				new String[]{String.valueOf(id)}, new ChatMsgEntity());
		assertEquals("你好", messages.get(0).getMsg());
		assertEquals("m1", messages.get(0).getMarkid());
		assertEquals(1000L, messages.get(0).getTime());
	}

	@Test
	public void aMessageFromAnUnknownVisitorAddsTheVisitor() {
		Tcp53SQSTResponse pushed = new Tcp53SQSTResponse();
		pushed.setSid("guest1");
		pushed.setDid("10001");
		pushed.setS_dwid("70722519");
		pushed.setType("text");
		pushed.setMsg("在吗");
		// The guest name is the text "null", not a null reference; the expected nickname
		// "访客:guest1" is built from the sid instead.
		pushed.setGuest_name("null");
		assertEquals(1, SqlDbMessage.getInstance(context).insert(pushed));

		SqlDbMethod db = SqlDbMethod.getInstance(context);
		List<User> users = db.SelectSQL("select * from User where userid=?", new String[]{"guest1"}, new User());
		assertEquals("访客:guest1", users.get(0).getNickname());
		assertEquals(1, db.SelectSQL("select * from Relation where myid=? and userid=?",
				new String[]{"10001", "guest1"}, new Relation()).size());
		// SelectSQL returns null rather than an empty list when no row matches, so callers must
		// check for null.
		assertNull(db.SelectSQL("select * from Message where sid=?", new String[]{"nobody"}, new ChatMsgEntity()));
	}

	@Test
	public void aProductDetailWhoseReviewCannotBeStoredIsNotReportedAsSaved() {
		Tcp53VDTevaluationResponse review = new Tcp53VDTevaluationResponse(); // no id
		review.setDtid("9002");
		review.setUserid("20001");
		review.setEvaluation("不错");
		Tcp53VDTResponse product = new Tcp53VDTResponse();
		product.setDtid("9002");
		product.setCompany_id("80011234");
		product.setType("2");
		product.setUserid("10001");
		product.setImage("{}");
		product.setComment(new Tcp53VDTevaluationResponse[]{review});
		// The insert as a whole must report false when its review cannot be stored.
		assertFalse(SqlDbMessage.getInstance(context).insert(product));
	}
}
