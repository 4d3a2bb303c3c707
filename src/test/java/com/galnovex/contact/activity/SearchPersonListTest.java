package com.galnovex.contact.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.approval.Host;
import com.galnovex.approval.activity.AppHome;
import com.galnovex.approval.db.dao.PopScreenDao;
import com.galnovex.approval.model.PopScreen;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.contact.server.BaseResp;
import com.jalvario.special.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/** Finding a colleague (找人): the directory search, voice search, the local directory, and a row's actions. */
@RunWith(RobolectricTestRunner.class)
public class SearchPersonListTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The Host helper does the logging in, plus settle and runUntil, which keep running the app
	 * until a time or a condition is reached.
	 */
	private final Host host = new Host();

	@Before
	public void servers() throws Exception {
		StandInServers.start();
		// Servers are started and then reset before every test.
		StandInServers.reset();
	}

	@Test
	public void findAPersonFromTheTabAndCallOrTextThem() throws Exception {
		AppHome home = host.login("ma.corp.example", "zhangsan");
		// Tab index 2 is the 找人 tab.
		home.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		host.settle(2000);
		// The tab's screen is a child activity held by the home screen's LocalActivityManager.
		SearchPersonList screen = (SearchPersonList) home.getLocalActivityManager().getCurrentActivity();

		ListView list = search(screen, "张");
		// The box text and the voice label come first. Each hit then reads name, department,
		// company, mobile, office number and mail address.
		assertEquals(Arrays.asList("张", "语音", "张三", "研发部", "示例科技有限公司", "13800000001", "010-62430001",
				"zhangsan@corp.example", "张伟", "人力资源部", "示例科技有限公司", "13900000005", "010-62430005",
				"zhangwei@corp.example"), Host.texts(screen));
		// the first hit is kept for the call pop screen, and its icon fetched
		PopScreenDao dao = new PopScreenDao(app);
		dao.startReadableDatabase(false);
		// Only the first hit is kept, with its mobile stored in phonenum.
		List<PopScreen> kept = dao.queryList();
		dao.closeDatabase(false);
		assertEquals(1, kept.size());
		assertEquals("张三", kept.get(0).name);
		assertEquals("13800000001", kept.get(0).phonenum);
		File icon = new File(app.getCacheDir(), "100001.jpg");
		// The icon download runs in the background, so this waits up to 10 s for a non-empty file.
		assertTrue(host.runUntil(() -> icon.length() > 0, 10000));

		// a tap opens the row's buttons; call asks which of the two numbers
		View row = list.getChildAt(0);
		// Position 0 and id 0 tap the first row, which shows its button bar.
		list.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.oper_ll).getVisibility());
		row.findViewById(R.id.btn1).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Mobile first, then office, so item 1 dials the office number.
		assertArrayEquals(new CharSequence[] {"13800000001", "010-62430001"}, shadowOf(choice).getItems());
		shadowOf(choice).clickOnItem(1);
		assertEquals("tel:010-62430001", started().getDataString());
		row.findViewById(R.id.btn2).performClick();
		// The message button always uses the mobile.
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());
	}

	@Test
	public void voiceSearchFillsTheBoxAndSearches() throws Exception {
		// null opens the screen as the tab does, with no key extra.
		SearchPersonList screen = open(null);
		screen.findViewById(R.id.right).performClick();
		// The voice button shows this toast before opening the speech dialog.
		assertEquals("请开始说话", ShadowToast.getTextOfLatestToast());
		Dialog speech = ShadowDialog.getLatestDialog();
		// The speech dialog's panel holds a text field at child 0 and its confirm button at child
		// 1.
		ViewGroup panel = (ViewGroup) ((ViewGroup) speech.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) panel.getChildAt(0)).setText("王五。");
		panel.getChildAt(1).performClick();
		// The trailing full stop of the recognised text is dropped before it fills the box.
		assertEquals("王五", ((EditText) screen.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The search starts by itself, and the wait ends once exactly one row is listed.
		assertTrue(host.runUntil(() -> list.getChildCount() == 1, 20000));
		assertEquals("13800000003", ((TextView) list.getChildAt(0).findViewById(R.id.telephone)).getText().toString());
	}

	@Test
	public void directoryWhileTheSearchIsEmpty() throws Exception {
		SearchPersonList screen = open(null);
		ExpandableListView groups = (ExpandableListView) screen.findViewById(R.id.exlistview);
		// An empty box shows the directory: group 1 expanded with two entries (name, title, number
		// each), and group 2 still closed.
		assertEquals(Arrays.asList("输入姓名、部门或电话", "语音", "公司领导", "刘总", "总经理", "010-62430100", "陈总", "副总经理",
				"010-62430101", "常用电话"), Host.texts(screen));
		// the second group opens on a tap; a tapped number is dialled
		groups.performItemClick(groups.getChildAt(3), 3, 0);
		// Gives the expand time to lay out its child rows.
		host.settle(300);
		assertTrue(groups.isGroupExpanded(1));
		// Flat position 4 is now the first entry of the opened group.
		TextView desk = (TextView) groups.getChildAt(4).findViewById(R.id.phone);
		assertEquals("010-62430000", desk.getText().toString());
		desk.performClick();
		Intent dial = started();
		// A tapped number opens the dialer with ACTION_DIAL, not a direct call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62430000", dial.getDataString());
		// text hides the directory, an empty box shows it again
		EditText box = (EditText) screen.findViewById(R.id.title);
		box.setText("刘");
		// The directory follows the box text on each change, without a search key press.
		assertEquals(View.GONE, groups.getVisibility());
		box.setText("");
		assertEquals(View.VISIBLE, groups.getVisibility());
	}

	@Test
	public void rowMenuMailCopyCardAndContactsCheck() throws Exception {
		// The provider is registered under the contacts authority, so the screen's contact lookups
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SearchPersonList screen = open("王五");
		// null keeps the box as the key extra filled it.
		ListView list = search(screen, null);
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, 0);
		// The card is one line per field, joined with \n, and is shared by copy and send card.
		String card = "姓名：王五\n手机：13800000003\n电话：010-62430003\n邮箱：wangwu@corp.example";

		menu(row, 0);
		// The mail intent arrives wrapped in EXTRA_INTENT, as a chooser carries it.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"wangwu@corp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		menu(row, 1);
		assertEquals(card, app.getSystemService(ClipboardManager.class).getText().toString());
		menu(row, 2);
		Intent sms = started();
		// The card goes out as sms_body with no recipient set.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(card, sms.getStringExtra("sms_body"));
		// not in the phone's contacts yet: straight to the new contact
		menu(row, 3);
		Intent add = started();
		assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
		assertEquals("13800000003", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// already there: asked first
		ContentValues c = new ContentValues();
		c.put(Phone.NUMBER, "13800000003");
		c.put(Phone.DISPLAY_NAME, "王五");
		// Adds a phone row with the same number, so the next add-contact finds a match.
		app.getContentResolver().insert(Phone.CONTENT_URI, c);
		menu(row, 3);
		// A match means nothing starts until the user confirms.
		assertNull(started());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("联系人已存在，是否继续添加？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted to the main looper before reading the started
		// intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ContactsContract.Intents.Insert.ACTION, started().getAction());
	}

	@Test
	public void noNumberOrMailGivesToastsAndOtherServersAreRefused() throws Exception {
		// 孙七 has neither a number nor a mail address
		SearchPersonList screen = open(null);
		ListView list = search(screen, "孙七");
		View row = list.getChildAt(0);
		// Opens the button bar of the only row.
		list.performItemClick(row, 0, 0);
		row.findViewById(R.id.btn1).performClick();
		assertEquals("无电话号码", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.btn2).performClick();
		assertEquals("无手机号码", ShadowToast.getTextOfLatestToast());
		menu(row, 0);
		assertEquals("无邮箱地址", ShadowToast.getTextOfLatestToast());
		// None of the three taps started an activity.
		assertNull(started());

		// nobody found: the directory's answer in a dialog
		EditText box = (EditText) screen.findViewById(R.id.title);
		// The row menu is the latest dialog so far, and the wait below ends when a newer one
		// appears.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		box.setText("钱八");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != menu, 20000));
		AlertDialog nobody = ShadowAlertDialog.getLatestAlertDialog();
		// The reply's code becomes the dialog title and its description the message.
		assertEquals("E001", shadowOf(nobody).getTitle().toString());
		assertEquals("没有找到相关人员", shadowOf(nobody).getMessage().toString());
		nobody.dismiss();

		// a server outside the company: the search is refused
		new NCMobileApprovalSharedPreferences(app).putIpPort("server.example");
		box.setText("张");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The refusal appears at once, with no wait.
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("非公司内部服务，找人功能不可用。", shadowOf(refused).getMessage().toString());
	}

	@Test
	public void repliesNotAsExpectedAreFailures() {
		// an error page, a reply without its result: shown as 解析错误
		for (String reply : new String[] {"<html>502 Bad Gateway</html>", "{}"}) {
			// Both an error page and a reply with no result field come back as "-1" with 解析错误.
			BaseResp resp = SearchPersonList.personInfoResp(reply);
			// The reply is the assertion message, so a failure names the input that caused it.
			assertEquals(reply, "-1|解析错误", resp.code + "|" + resp.desc);
		}
	}

	/** The screen as the 找人 tab (key null) or with the key extra, the app registered with a company server. */
	private SearchPersonList open(String key) {
		// Saves a company server address first, because any other address has its searches
		// refused.
		new NCMobileApprovalSharedPreferences(app).putIpPort("ma.corp.example");
		Intent intent = new Intent(app, SearchPersonList.class);
		if (key != null) {
			intent.putExtra("key", key);
		}
		// setup() takes the activity through create, start and resume, and settle gives its first
		// work time to run.
		SearchPersonList screen = Robolectric.buildActivity(SearchPersonList.class, intent).setup().get();
		host.settle(500);
		return screen;
	}

	/** Types text (null: as it stands) and presses the keyboard's search key; waits for the rows. */
	private ListView search(SearchPersonList screen, String text) {
		EditText box = (EditText) screen.findViewById(R.id.title);
		if (text != null) {
			box.setText(text);
		}
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// isShown is checked because the list stays hidden while the directory is shown.
		assertTrue(host.runUntil(() -> list.isShown() && list.getChildCount() > 0, 20000));
		return list;
	}

	private void menu(View row, int item) {
		row.findViewById(R.id.btn3).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Checks the entry order each time, so an item index always means the same action.
		assertArrayEquals(new CharSequence[] {"发送邮件", "复制", "发送名片", "添加到通讯录"}, shadowOf(menu).getItems());
		shadowOf(menu).clickOnItem(item);
	}

	/** The next activity the app asked for (the phone's dialer, messages, mail or contacts app). */
	private Intent started() {
		// Robolectric removes each intent it returns here, so a later call sees only newer ones
		// and gets null when there are none.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The phone's contacts provider, as far as ManagerContact asks it: phone rows with number and name. */
	public static class Contacts extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) gives an in-memory database that lasts as long as this provider.
			db = SQLiteDatabase.create(null);
			// One table, named phone, with the number and display-name columns the screen reads.
			db.execSQL("create table phone (_id integer primary key, " + Phone.NUMBER + " text, " + Phone.DISPLAY_NAME + " text)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The uri is ignored, so every query reads the same table.
			return db.query("phone", columns, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row's id is appended to the uri that was passed in.
			return ContentUris.withAppendedId(uri, db.insert("phone", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
