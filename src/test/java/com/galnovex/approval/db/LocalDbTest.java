/*
 * Exercises the app's local SQLite DAOs under Robolectric. Each test opens a DAO on the
 * application context, writes model rows, and reads them back with the same selection strings the
 * screens use. Every read or write sits between a startReadableDatabase or startWritableDatabase
 * call and closeDatabase. The tests share no rows, so each one starts from the empty tables it
 * checks.
 */
package com.galnovex.approval.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galnovex.approval.db.dao.ChannelsDao;
import com.galnovex.approval.db.dao.LoginUserDao;
import com.galnovex.approval.db.dao.LoginUsersDao;
import com.galnovex.approval.db.dao.PopScreenDao;
import com.galnovex.approval.db.dao.RegisterDao;
import com.galnovex.approval.db.dao.UserDao;
import com.galnovex.approval.model.Channels;
import com.galnovex.approval.model.LoginUser;
import com.galnovex.approval.model.PopScreen;
import com.galnovex.approval.model.Registers;
import com.galnovex.approval.model.User;
import com.galnovex.approval.model.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's own selections on ma3002.db, as its screens make them. */
@RunWith(RobolectricTestRunner.class)
public class LocalDbTest {

	/**
	 * Every DAO below is built on this Robolectric application context.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	/** AppSetMenuActivity: default channels, selected ones by "ordernum ASC", a channel added by its _id. */
	@Test
	public void menuChannelsKeepTheirOrder() {
		String[] names = { "任务", "单据", "查询", "设置", "找人" };
		List<Channels> all = new ArrayList<Channels>();
		for (int i = 0; i < names.length; i++) {
			// Five unselected channels, channel numbers 100 to 104, all with flag "0" and ordernum
			// 0.
			all.add(new Channels(100 + i, "0", 0, names[i]));
		}
		// These are 1-based positions in the list. Entry i gets ordernum i+1, so 任务=1, 单据=2, 找人=3
		// and 设置=4, and 查询 (position 3) keeps flag "0".
		String[] orders = "1,2,5,4".split(",");
		for (int i = 0; i < orders.length; i++) {
			all.get(Integer.parseInt(orders[i]) - 1).ordernum = i + 1;
			all.get(Integer.parseInt(orders[i]) - 1).flag = "1";
		}
		ChannelsDao dao = new ChannelsDao(mContext);
		dao.startReadableDatabase(false);
		dao.insertList(all);
		// _id 3 is the third row inserted, 查询, which is the one left out of the order list.
		assertEquals("0", dao.queryList(null, " _id = ? ", new String[] { "3" }, null, null, null, null).get(0).flag);

		// updateChannel: the key, channel, flag and next ordernum only; the name stays
		Channels added = new Channels();
		added._id = 3;
		added.channel = 102;
		added.flag = "1";
		// 5 follows the four selected ordernums 1 to 4, so the newly added channel sorts last.
		added.ordernum = 5;
		// channelname is never set on this object, yet 查询 appears in the result below.
		dao.update(added);
		List<String> selected = new ArrayList<String>();
		// The flag filter now matches five rows, and the sort gives 1 任务, 2 单据, 3 找人, 4 设置, 5 查询.
		for (Channels c : dao.queryList(null, " flag = ? ", new String[] { "1" }, null, null, "ordernum ASC", null)) {
			selected.add(c.channelname);
		}
		// The database is closed before asserting, so it is closed whether or not the check fails.
		dao.closeDatabase(false);
		assertEquals(Arrays.asList("任务", "单据", "找人", "设置", "查询"), selected);
	}

	/** AppLogin: the user row is replaced at each login; the login_user table (DBInfo.tables) is there to query. */
	@Test
	public void loginReplacesUserAndQueriesLoginUsers() {
		UserDao userDao = new UserDao(mContext);
		// Two logins in a row by the same user, each deleting by userid and accountcode before
		// inserting.
		for (int i = 0; i < 2; i++) {
			User user = new User("u1", "张三", "1", "0");
			user.accountcode = "001";
			userDao.startWritableDatabase(false);
			userDao.delete(" userid=? and accountcode=? ", new String[] { user.userid, user.accountcode });
			userDao.insert(user);
			userDao.closeDatabase(false);
		}
		userDao.startReadableDatabase(false);
		// A single row shows that the second delete removed the first insert.
		assertEquals(1, userDao.queryList().size());
		userDao.closeDatabase(false);

		LoginUser loginUser = new LoginUser("u1", "张三", "zs", "13800000000", "democorp123456", "演示公司");
		// The blob is checked byte for byte after the read.
		loginUser.photo = new byte[] { 1, 2, 3 };
		LoginUserDao dao = new LoginUserDao(mContext);
		dao.startWritableDatabase(false);
		dao.insert(loginUser);
		// A second company, so the corp_id filter has a row to exclude.
		dao.insert(new LoginUser("u2", "李四", "ls", "13900000000", "othercorp", "其他公司"));
		dao.closeDatabase(false);
		dao.startReadableDatabase(false);
		List<LoginUser> list = dao.queryList(" corp_id = ?", new String[] { "democorp123456" });
		dao.closeDatabase(false);
		assertEquals(1, list.size());
		assertEquals("张三", list.get(0).usrName);
		assertArrayEquals(new byte[] { 1, 2, 3 }, list.get(0).photo);
	}

	/** AppLogin and Register keep the names and addresses typed before, for their drop-down lists. */
	@Test
	public void historyListsReturnWhatWasStored() {
		LoginUsersDao users = new LoginUsersDao(mContext);
		users.startReadableDatabase(false);
		// The tables start empty in each test.
		assertTrue(users.queryList().isEmpty());
		users.insert(new Users("zs"));
		users.insert(new Users("ls"));
		// Rows come back in insert order, so index 1 is the second insert.
		assertEquals("ls", users.queryList().get(1).user);
		users.closeDatabase(false);

		RegisterDao registers = new RegisterDao(mContext);
		registers.startReadableDatabase(false);
		registers.insert(new Registers("erp.corp.example:80"));
		// A Registers row keeps the typed address in its field named user.
		assertEquals("erp.corp.example:80", registers.queryList().get(0).user);
		registers.closeDatabase(false);
	}

	/** PhoneReceiver and SearchPersonList look a caller up by phonenum (office) or phone (mobile). */
	@Test
	public void popScreenFoundByEitherNumber() {
		PopScreenDao dao = new PopScreenDao(mContext);
		dao.startReadableDatabase(false);
		dao.insertList(Arrays.asList(new PopScreen("", "张三", "演示公司", "财务部", "01088886666", "E01", "13800000000")));
		assertEquals("张三", dao.queryList(null, " phonenum = ? ", new String[] { "01088886666" }, null, null, null, null).get(0).name);
		assertEquals("E01", dao.queryList(null, " phone = ? ", new String[] { "13800000000" }, null, null, null, null).get(0).empnum);
		// A number with no match gives an empty list, not null.
		assertTrue(dao.queryList(null, " phonenum = ? ", new String[] { "01000000000" }, null, null, null, null).isEmpty());
		dao.closeDatabase(false);
	}
}
