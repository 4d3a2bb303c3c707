// Part of the stand-in servers (see StandInServers): stands in for the ERP approval server behind
// /UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv. Every transinfo type the app sends
// is answered from the users, bill types, bills, flows, attachments and tasks held here; approvals
// change them and hand bills on. The caller gunzips the request and gzips the URL-encoded reply.
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Approval {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The app key the app's manifest carries (CLOUD_APPKEY); devices of other apps are refused. */
	static final String APPKEY = "approval-appkey";
	static final int CAPTCHA_AFTER = 3;
	static final String WELCOME_VERSION = "2";

	static final class User {
		String id, code, name, pwd, opertype, batch, appuser, control, token;
		/** The corporation's cloud admin password the server hands a cloud user (MPWD). */
		String corpPwd = Services.CORP_PWD;
	}

	static final class Bill {
		String id, code, type, maker, amount, memo, opertypelist, state = "进行中";
		LocalDateTime made;
		List<String> chain = new ArrayList<String>();
		int step;
		final List<String> handlers = new ArrayList<String>();
		final List<String[]> files = new ArrayList<String[]>(); // fileid, filename
		final List<String[]> history = new ArrayList<String[]>(); // who, action, note, time
		final Map<Integer, List<String[]>> assign = new HashMap<Integer, List<String[]>>(); // userid, usertype, actid
	}

	static final class Work {
		String id, user, bill, from, action;
		LocalDateTime sent, handled;
		boolean done;
		int prevStep;
		String prevState;
		final List<Work> handedOn = new ArrayList<Work>();
		final List<Work> withdrawn = new ArrayList<Work>();
	}

	/** Sends a notification to a push token: token, title, message, uri, pkWork, pkBilltype. */
	interface Pusher {
		void push(String token, String title, String message, String uri, String pkWork, String pkBilltype);
	}

	private final Pusher pusher;
	private final String cloudKey;
	private final Random random = new Random();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> billtypes = new LinkedHashMap<String, String>();
	private final Map<String, Bill> bills = new LinkedHashMap<String, Bill>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<Work> works = new ArrayList<Work>();
	/** To-do tasks taken back (another approver acted on the bill, or an anti-approval): listed as deleted rows. */
	private final List<Work> gone = new ArrayList<Work>();
	private final List<String> devices = new ArrayList<String>();
	private int seq, version, failures;
	private String captcha;

	/** cloudKey: the PrivateKey text the cloud user gets at login. */
	Approval(Pusher pusher, String cloudKey) {
		this.pusher = pusher;
		this.cloudKey = cloudKey;
		seed();
	}

	// ---------------------------------------------------------------- data

	synchronized void seed() {
		users.clear();
		billtypes.clear();
		bills.clear();
		files.clear();
		works.clear();
		gone.clear();
		devices.clear();
		seq = 0;
		version = 1;
		failures = 0;
		captcha = null;
		user("U001", "zhangsan", "张三", "1111001", "1", "0", "local");
		user("U002", "lisi", "李四", "1111001", "0", "1", "local");
		user("U003", "wangwu", "王五", "1111001", "0", "0", "cloud");
		user("U004", "zhaoliu", "赵六", "1110000", "0", "0", "local");
		user("U005", "sunqi", "孙七", "1111001", "1", "1", "local");
		user("U006", "zhangwei", "张伟", "1111001", "0", "0", "cloud").corpPwd = "admin000"; // changed on the cloud since
		billtypes.put("2641", "费用报销单");
		billtypes.put("F3", "付款单");
		billtypes.put("6301", "请假单");
		LocalDateTime now = now();
		Bill b = bill("B1001", "BX-2024-0001", "2641", "U004", "3,280.00", "北京出差差旅费（机票、住宿）",
				now.minusHours(2), "0000110", "U001", "U002");
		file(b, "F1001", "报销说明.txt", ("费用报销发票\n单据号：BX-2024-0001\n金额：3,280.00 元\n开票日期：" + now.toLocalDate() + "\n")
				.getBytes(StandardCharsets.UTF_8));
		file(b, "F1002", "receipt scan.png", Pictures.numbered(160, 90, 0x607D8B, "3280"));
		task(b, "U001", now.minusHours(1));
		b = bill("B1002", "BX-2024-0002", "2641", "U004", "1,200.00", "客户招待费", now.minusDays(1).minusHours(1),
				"0000110", "U001", "U003");
		b.assign.put(0, Arrays.asList(new String[] {"U003", "NotGiven", "ACT02"}, new String[] {"U002", "Y", "ACT02"}));
		file(b, "F1003", "agenda.html", "<html><head><meta charset=\"utf-8\"></head><body><h3>接待安排</h3><p>时间：周三 12:00，地点：公司餐厅，人数：6</p></body></html>"
				.getBytes(StandardCharsets.UTF_8));
		task(b, "U001", now.minusDays(1));
		b = bill("B1003", "FK-2024-0001", "F3", "U003", "58,000.00", "采购办公设备付款", now.minusDays(3).minusHours(2),
				"0000100", "U001");
		file(b, "F1004", "contract.txt", "采购合同\n甲方：示例科技有限公司\n乙方：办公设备供应商\n合同金额：58,000.00 元\n"
				.getBytes(StandardCharsets.UTF_8));
		task(b, "U001", now.minusDays(3));
		b = bill("B1004", "QJ-2024-0001", "6301", "U001", "3天", "年假：回老家办事", now.minusHours(5), "0000110", "U004");
		task(b, "U004", now.minusHours(4));
		b = bill("B1005", "FK-2024-0002", "F3", "U004", "12,500.00", "支付软件服务费", now.minusDays(2).minusHours(1),
				"0000110", "U002", "U001");
		task(b, "U002", now.minusDays(2));
		b = bill("B1006", "BX-2024-0003", "2641", "U004", "860.00", "市内交通费", now.minusDays(6).minusHours(1),
				"0000110", "U001", "U002");
		act(users.get("zhangsan"), task(b, "U001", now.minusDays(6)), "Y", "同意（来自移动端）", new ArrayList<String>(),
				now.minusDays(5));
		b = bill("B1007", "BX-2024-0004", "2641", "U001", "450.00", "办公用品", now.minusDays(11), "0000110", "U002");
		act(users.get("lisi"), task(b, "U002", now.minusDays(11)), "Y", "同意", new ArrayList<String>(), now.minusDays(10));
		b = bill("B1008", "FK-2024-0003", "F3", "U004", "9,900.00", "设备维修费", now.minusHours(7), "0000110", "U003",
				"U001");
		task(b, "U003", now.minusHours(6));
		b = bill("B1009", "BX-2024-0005", "2641", "U004", "300.00", "快递费", now.minusDays(50).minusHours(1),
				"0000110", "U001");
		task(b, "U001", now.minusDays(50));
		b = bill("B1010", "FK-2024-0004", "F3", "U003", "6,400.00", "仓库货架采购付款", now.minusHours(3),
				"0000110", "U005");
		task(b, "U005", now.minusHours(2));
		b = bill("B1011", "BX-2024-0006", "2641", "U003", "215.00", "样品运费", now.minusDays(1).minusHours(3),
				"0000110", "U005");
		task(b, "U005", now.minusDays(1));
	}

	private User user(String id, String code, String name, String opertype, String batch, String appuser,
			String control) {
		User u = new User();
		u.id = id;
		u.code = code;
		u.name = name;
		u.pwd = "123456";
		u.opertype = opertype;
		u.batch = batch;
		u.appuser = appuser;
		u.control = control;
		users.put(code, u);
		return u;
	}

	private Bill bill(String id, String code, String type, String maker, String amount, String memo,
			LocalDateTime made, String opertypelist, String... chain) {
		Bill b = new Bill();
		b.id = id;
		b.code = code;
		b.type = type;
		b.maker = maker;
		b.amount = amount;
		b.memo = memo;
		b.made = made;
		b.opertypelist = opertypelist;
		b.chain.addAll(Arrays.asList(chain));
		b.history.add(new String[] {byId(maker).name, "提交", "", TIME.format(made)});
		bills.put(id, b);
		return b;
	}

	private void file(Bill b, String fileid, String name, byte[] data) {
		b.files.add(new String[] {fileid, name});
		files.put(fileid + "/" + name, data);
	}

	/** A new to-do task for the user on the bill; the user's push token gets a notification. */
	private Work task(Bill b, String userid, LocalDateTime sent) {
		Work w = new Work();
		w.id = "W" + (1000 + ++seq);
		w.user = userid;
		w.bill = b.id;
		w.sent = sent;
		w.from = b.history.get(b.history.size() - 1)[0];
		works.add(w);
		version++;
		push(w);
		return w;
	}

	private void push(Work w) {
		User u = byId(w.user);
		if (u == null || u.token == null) {
			return;
		}
		Bill b = bills.get(w.bill);
		pusher.push(u.token, "待办任务", w.from + "发来的" + billtypes.get(b.type) + " " + b.code + " 等待您审批",
				String.valueOf(open(u.id).size()), w.id, b.type);
	}

	/** Hands a new bill to the user (by login name) as a to-do task, which pushes; returns the workid. */
	synchronized String newTask(String usercode) {
		User u = users.get(usercode);
		if (u == null) {
			return null;
		}
		String maker = "U004".equals(u.id) ? "U003" : "U004";
		String id = "B" + (2000 + ++seq);
		Bill b = bill(id, "BX-2024-" + (1000 + seq), "2641", maker, "520.00", "加班餐费", now(), "0000110", u.id);
		return task(b, u.id, now()).id;
	}

	/** Adds an attachment of the given size (bytes) to the bill; returns its fileid, null if no such bill. */
	synchronized String attach(String billid, String name, int size) {
		Bill b = bills.get(billid);
		if (b == null) {
			return null;
		}
		String id = "F" + (2000 + ++seq);
		file(b, id, name, new byte[size]);
		return id;
	}

	synchronized String captcha() {
		return captcha == null ? "" : captcha;
	}

	/** An attachment or welcome picture for GET /ncfile/<fileid>/<name> or /welcome/<name>; null if none. */
	synchronized byte[] download(String path) {
		if (path.startsWith("/ncfile/")) {
			return files.get(path.substring("/ncfile/".length()));
		}
		if (path.matches("/welcome/welcome[1-3]\\.png")) {
			int n = path.charAt(16) - '0';
			return Pictures.numbered(480, 800, new int[] {0x1E88E5, 0x43A047, 0xFB8C00}[n - 1], String.valueOf(n));
		}
		return null;
	}

	private static LocalDateTime now() {
		return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
	}

	private User byId(String id) {
		for (User u : users.values()) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	private List<Work> open(String userid) {
		List<Work> list = new ArrayList<Work>();
		for (Work w : works) {
			if (!w.done && w.user.equals(userid)) {
				list.add(w);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- requests

	/** Answers one request body (gzip or plain XML); host = the Host the request came to. Returns the reply XML. */
	synchronized String serve(byte[] body, String host) {
		Element t;
		try {
			t = (Element) DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(StandInServers.gunzipIfZipped(body)))
					.getElementsByTagName("transinfo").item(0);
		} catch (Exception e) {
			return fail("-10", "请求报文无法解析：" + e.getMessage());
		}
		if (t == null) {
			return fail("-10", "请求报文缺少transinfo");
		}
		String type = t.getAttribute("type");
		switch (type) {
			case "dev_register": return register(t);
			case "user_captcha": return captchaReply();
			case "user_authenticate": return login(t);
			case "worklist": return worklist(t);
			case "reg_querybill": return billlist(t);
			case "billinfo": case "req_bill": return detail(t, type);
			case "reg_workflow": return flow(t);
			case "reg_filelist": return filelist(t);
			case "reg_fileurl": return fileurl(t, host);
			case "reg_billtype": return billtypes();
			case "bill_approval": return approve(t);
			case "bill_approval_batch": return batch(t);
			case "bill_unapproval": return unapprove(t);
			case "reg_image": return welcome(t, host);
			default: return fail("-11", "不支持的业务类型：" + type);
		}
	}

	private String register(Element t) {
		if (!APPKEY.equals(field(t, "appkey"))) {
			return fail("1", "应用未授权，请使用移动审批客户端注册");
		}
		String device = field(t, "imeicode");
		if (device != null && !devices.contains(device)) {
			devices.add(device);
		}
		return ok("");
	}

	private String captchaReply() {
		if (failures < CAPTCHA_AFTER) {
			return ok("<info><iscaptcha>0</iscaptcha><captcha></captcha></info>");
		}
		captcha = String.format("%04d", random.nextInt(10000));
		return ok("<info><iscaptcha>1</iscaptcha><captcha>"
				+ Base64.getEncoder().encodeToString(Pictures.captcha(captcha)) + "</captcha></info>");
	}

	private String login(Element t) {
		if (failures >= CAPTCHA_AFTER) {
			String given = field(t, "captcha");
			if (captcha == null || given == null) {
				return fail("2", "请输入验证码");
			}
			if (!captcha.equalsIgnoreCase(given.trim())) {
				return fail("2", "验证码错误");
			}
		}
		User u = users.get(field(t, "usercode"));
		if (u == null || !u.pwd.equals(field(t, "userpwd"))) {
			failures++;
			return fail("1", "用户名或密码错误" + (failures >= CAPTCHA_AFTER ? "，请输入验证码" : ""));
		}
		failures = 0;
		captcha = null;
		String token = field(t, "freeitem1");
		if (token != null) {
			for (User o : users.values()) {
				if (token.equals(o.token)) {
					o.token = null;
				}
			}
			u.token = token;
		}
		StringBuilder sb = new StringBuilder("<info>");
		el(sb, "userid", u.id);
		el(sb, "username", u.name);
		el(sb, "opertype", u.opertype);
		el(sb, "isbatchapprove", u.batch);
		el(sb, "isappuser", u.appuser);
		el(sb, "APPControl", u.control);
		if ("cloud".equals(u.control)) {
			el(sb, "PrivateKey", cloudKey);
			el(sb, "MCorpCode", Services.CORP);
			el(sb, "MAccount", Services.CORP_ADMIN);
			el(sb, "MPWD", u.corpPwd);
		}
		return ok(sb.append("</info>").toString());
	}

	/** True when the sendtime lies within the datetype range: 0 a week, 1-3 that many months (default 3). */
	private static boolean inRange(LocalDateTime time, String datetype) {
		LocalDateTime from = "0".equals(datetype) ? now().minusWeeks(1)
				: "1".equals(datetype) ? now().minusMonths(1) : "2".equals(datetype) ? now().minusMonths(2)
				: now().minusMonths(3);
		return !time.isBefore(from);
	}

	private String worklist(Element t) {
		User u = byId(field(t, "userid"));
		if (u == null) {
			return fail("1", "用户不存在");
		}
		boolean done = "1".equals(field(t, "querytype"));
		String billtype = field(t, "billtype");
		StringBuilder sb = new StringBuilder("<worklist>");
		List<Work> rows = new ArrayList<Work>(works);
		if (!done) {
			rows.addAll(gone);
		}
		// newest first: the app heads each run of one day's rows with that day, in the order given
		rows.sort((x, y) -> y.sent.compareTo(x.sent));
		for (Work w : rows) {
			Bill b = bills.get(w.bill);
			if (!w.user.equals(u.id) || w.done != done || !inRange(w.sent, field(t, "datetype"))
					|| (billtype != null && !billtype.equals(b.type))) {
				continue;
			}
			sb.append("<work>");
			el(sb, "workid", w.id);
			if (gone.contains(w)) {
				el(sb, "operatype", "delete");
			}
			el(sb, "billid", b.id);
			el(sb, "billtype", b.type);
			el(sb, "billtypename", billtypes.get(b.type));
			el(sb, "billcode", b.code);
			el(sb, "sendman", w.from);
			el(sb, "sendtime", TIME.format(w.sent));
			el(sb, "approvalinfo", done ? actionName(w.action) : "待审批");
			if ("6301".equals(b.type)) {
				el(sb, "show1", w.from);
				el(sb, "show2", b.code);
				el(sb, "show3", "MAMEMO");
				el(sb, "show4", billtypes.get(b.type) + "：" + b.amount + "，" + b.memo);
			}
			sb.append("</work>");
		}
		return ok(sb.append("</worklist>").toString());
	}

	/** The user's own bills: querytype 0 those still in approval, 1 those finished. */
	private String billlist(Element t) {
		User u = byId(field(t, "userid"));
		if (u == null) {
			return fail("1", "用户不存在");
		}
		boolean finished = "1".equals(field(t, "querytype"));
		String billtype = field(t, "billtype");
		StringBuilder sb = new StringBuilder("<worklist>");
		List<Bill> made = new ArrayList<Bill>(bills.values());
		made.sort((x, y) -> y.made.compareTo(x.made)); // newest first, as the task list
		for (Bill b : made) {
			if (!b.maker.equals(u.id) || "进行中".equals(b.state) == finished || !inRange(b.made, field(t, "datetype"))
					|| (billtype != null && !billtype.equals(b.type))) {
				continue;
			}
			sb.append("<work>");
			el(sb, "workid", b.id);
			el(sb, "billid", b.id);
			el(sb, "billtype", b.type);
			el(sb, "billtypename", billtypes.get(b.type));
			el(sb, "billcode", b.code);
			el(sb, "sendman", u.name);
			el(sb, "sendtime", TIME.format(b.made));
			el(sb, "approvalinfo", b.state + "：" + b.code);
			sb.append("</work>");
		}
		return ok(sb.append("</worklist>").toString());
	}

	private Work work(String workid) {
		for (Work w : works) {
			if (w.id.equals(workid)) {
				return w;
			}
		}
		return null;
	}

	private String detail(Element t, String type) {
		String workid = field(t, "workid");
		Work w = work(workid);
		Bill b = w != null ? bills.get(w.bill) : "req_bill".equals(type) ? bills.get(workid) : null;
		if (b == null || "billinfo".equals(type) && !b.type.equals(field(t, "billtype"))) { // the bill is found by its type too
			return fail("3", "任务不存在或已被收回");
		}
		StringBuilder sb = new StringBuilder("<billlist><bill>");
		el(sb, "billid", b.id);
		el(sb, "billtype", b.type);
		el(sb, "opertypelist", b.opertypelist);
		el(sb, "fileNum", String.valueOf(b.files.size()));
		el(sb, "billinfo", html(b));
		List<String[]> assign = b.assign.get(b.step);
		if (w != null && !w.done && assign != null) {
			sb.append("<userlist>");
			for (String[] a : assign) {
				sb.append("<user>");
				el(sb, "userid", a[0]);
				el(sb, "username", byId(a[0]).name);
				el(sb, "actid", a[2]);
				el(sb, "usertype", a[1]);
				sb.append("</user>");
			}
			sb.append("</userlist>");
		}
		return ok(sb.append("</bill></billlist>").toString());
	}

	private String html(Bill b) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>table{border-collapse:collapse;width:100%}"
				+ "td{border:1px solid #ccc;padding:4px}</style></head><body><h3>").append(billtypes.get(b.type))
				.append("</h3><table>");
		String[][] rows = {{"单据号", b.code}, {"制单人", byId(b.maker).name}, {"制单日期", TIME.format(b.made)},
				{"6301".equals(b.type) ? "天数" : "金额", b.amount}, {"事由", b.memo}, {"状态", b.state}};
		for (String[] r : rows) {
			sb.append("<tr><td>").append(r[0]).append("</td><td>").append(escape(r[1])).append("</td></tr>");
		}
		sb.append("</table><h4>审批记录</h4><table>");
		for (String[] h : b.history) {
			sb.append("<tr><td>").append(escape(h[0])).append("</td><td>").append(h[1]).append("</td><td>").append(escape(h[2]))
					.append("</td><td>").append(h[3]).append("</td></tr>");
		}
		return sb.append("</table></body></html>").toString();
	}

	private Bill bill(Element t) {
		return bills.get(field(t, "billid"));
	}

	private String flow(Element t) {
		Bill b = bill(t);
		if (b == null) {
			return fail("3", "单据不存在");
		}
		List<Integer> states = new ArrayList<Integer>();
		states.add("已驳回".equals(b.state) ? Pictures.REJECTED : Pictures.DONE);
		boolean over = !"进行中".equals(b.state);
		for (int i = 0; i < b.chain.size(); i++) {
			states.add(i < b.step || (over && i == b.step && !"已驳回".equals(b.state)) ? Pictures.DONE
					: i == b.step && !over ? Pictures.CURRENT : Pictures.PENDING);
		}
		return ok("<flow>" + Base64.getEncoder().encodeToString(Pictures.flow(states)) + "</flow>");
	}

	private String filelist(Element t) {
		Bill b = bill(t);
		if (b == null) {
			return fail("3", "单据不存在");
		}
		StringBuilder sb = new StringBuilder();
		el(sb, "billid", b.id);
		el(sb, "billtype", b.type);
		sb.append("<filelist>");
		for (String[] file : b.files) {
			int size = files.get(file[0] + "/" + file[1]).length;
			sb.append("<file>");
			el(sb, "fileid", file[0]);
			el(sb, "filename", file[1]);
			el(sb, "filesize", String.valueOf(size)); // bytes: the app compares it with its 5 MB limit
			el(sb, "filetype", file[1].substring(file[1].lastIndexOf('.') + 1));
			el(sb, "filepath", "/attach/" + b.id + "/");
			sb.append("</file>");
		}
		return ok(sb.append("</filelist>").toString());
	}

	private String fileurl(Element t, String host) {
		Bill b = bill(t);
		if (b != null) {
			for (String[] file : b.files) {
				if (file[0].equals(field(t, "fileid"))) {
					return ok("<fileurl>http://" + host + "/ncfile/" + file[0] + "/" + file[1] + "</fileurl>");
				}
			}
		}
		return fail("4", "附件不存在");
	}

	private String billtypes() {
		StringBuilder sb = new StringBuilder("<billtypelist>");
		for (Map.Entry<String, String> e : billtypes.entrySet()) {
			sb.append("<billtype>");
			el(sb, "pk_billtype", e.getKey());
			el(sb, "billtypename", e.getValue());
			sb.append("</billtype>");
		}
		return ok(sb.append("</billtypelist>").toString());
	}

	private String welcome(Element t, String host) {
		if (WELCOME_VERSION.equals(field(t, "version"))) {
			return ok("");
		}
		StringBuilder urls = new StringBuilder("<filelist>");
		StringBuilder names = new StringBuilder("<snlist>");
		for (int i = 1; i <= 3; i++) {
			el(urls, "fileurl", "http://" + host + "/welcome/welcome" + i + ".png");
			el(names, "filename", "welcome" + i + ".png");
		}
		return ok(urls.append("</filelist>").append(names).append("</snlist>").toString(), WELCOME_VERSION);
	}

	private static String actionName(String action) {
		return "Y".equals(action) ? "批准" : "N".equals(action) ? "不批准" : "R".equals(action) ? "驳回"
				: "R2".equals(action) ? "驳回制单人" : "待审批";
	}

	/** The opertype digit for the action (0 agree, 1 disagree, 2 reject, 6 anti-approval); missing = allowed. */
	private static boolean may(User u, String action) {
		int i = "Y".equals(action) ? 0 : "N".equals(action) ? 1 : "U".equals(action) ? 6 : 2;
		return u.opertype == null || u.opertype.length() <= i || u.opertype.charAt(i) == '1';
	}

	/** Checks the user, the password (users asked for one) and the right for the action; null when allowed. */
	private String refuse(User u, String pwd, String action) {
		if (u == null) {
			return "用户不存在";
		}
		if ("1".equals(u.appuser) && !u.pwd.equals(pwd)) {
			return "密码错误，审批未提交";
		}
		if (!Arrays.asList("Y", "N", "R", "R2").contains(action)) {
			return "无效的审批动作：" + action;
		}
		return may(u, action) ? null : "您没有" + actionName(action) + "的权限";
	}

	private String approve(Element t) {
		User u = byId(field(t, "userid"));
		String action = field(t, "action");
		String refused = refuse(u, field(t, "userpwd"), action);
		if (refused != null) {
			return fail("5", refused);
		}
		Bill b = bill(t);
		Work w = null;
		for (Work o : b == null ? new ArrayList<Work>() : open(u.id)) {
			if (o.bill.equals(b.id)) {
				w = o;
			}
		}
		if (w == null) {
			return fail("6", "该单据不在您的待办任务中");
		}
		List<String> dispatch = new ArrayList<String>();
		NodeList ds = t.getElementsByTagName("dispatcher");
		for (int i = 0; i < ds.getLength(); i++) {
			String id = ds.item(i).getTextContent().trim();
			boolean offered = false;
			for (String[] a : b.assign.getOrDefault(b.step, new ArrayList<String[]>())) {
				offered |= a[0].equals(id) && (a[1].equals(action) || "NotGiven".equals(a[1]) || a[1].isEmpty());
			}
			if (!offered) {
				return fail("7", "指派人无效：" + id);
			}
			dispatch.add(id);
		}
		act(u, w, action, field(t, "description"), dispatch, now());
		return ok("");
	}

	private String batch(Element t) {
		User u = byId(field(t, "userid"));
		String action = field(t, "action");
		String refused = refuse(u, field(t, "userpwd"), action);
		if (refused != null) {
			return fail("5", refused);
		}
		if (!"1".equals(u.batch)) {
			return fail("5", "您没有批量审批的权限");
		}
		StringBuilder ok = new StringBuilder();
		NodeList list = t.getElementsByTagName("bill");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Work w = work(field(e, "workid"));
			if (w == null || w.done || !w.user.equals(u.id) || !w.bill.equals(field(e, "billid"))) {
				continue;
			}
			act(u, w, action, field(t, "description"), new ArrayList<String>(), now());
			ok.append(ok.length() == 0 ? "" : ";").append(w.id);
		}
		if (ok.length() == 0) {
			return fail("8", "没有审批成功的单据");
		}
		return ok("<workid>" + ok + "</workid>");
	}

	/**
	 * The approver's task goes to done and the bill moves on: Y/N to the chosen assignees or the next
	 * step's approver (the last step ends the flow), R back to the previous approver (or the maker at
	 * the first step), R2 back to the maker. Each new task is pushed.
	 */
	private void act(User u, Work w, String action, String note, List<String> dispatch, LocalDateTime at) {
		Bill b = bills.get(w.bill);
		w.done = true;
		w.action = action;
		w.handled = at;
		w.prevStep = b.step;
		w.prevState = b.state;
		w.handedOn.clear();
		w.withdrawn.clear();
		for (Work o : new ArrayList<Work>(works)) {
			if (o != w && !o.done && o.bill.equals(b.id)) {
				works.remove(o);
				gone.add(o);
				w.withdrawn.add(o);
			}
		}
		b.history.add(new String[] {u.name, actionName(action), note == null ? "" : note, TIME.format(at)});
		List<String> next = new ArrayList<String>();
		if ("Y".equals(action) || "N".equals(action)) {
			while (b.handlers.size() <= b.step) {
				b.handlers.add(null);
			}
			b.handlers.set(b.step, u.id);
			if (!dispatch.isEmpty()) {
				next.addAll(dispatch);
			} else if (b.step + 1 < b.chain.size()) {
				next.add(b.chain.get(b.step + 1));
			}
			if (next.isEmpty()) {
				b.state = "Y".equals(action) ? "审批通过" : "审批不通过";
			} else {
				b.step++;
			}
		} else if ("R".equals(action) && b.step > 0) {
			b.step--;
			next.add(b.handlers.get(b.step));
		} else {
			b.state = "已驳回";
		}
		for (String id : next) {
			w.handedOn.add(task(b, id, at));
		}
		version++;
	}

	/** Anti-approval: the user's last done task on the bill goes back to to-do, if nobody after has acted. */
	private String unapprove(Element t) {
		User u = byId(field(t, "userid"));
		if (u == null) {
			return fail("1", "用户不存在");
		}
		if (!may(u, "U")) {
			return fail("5", "您没有反审的权限");
		}
		Work w = null;
		for (Work o : works) {
			if (o.done && o.user.equals(u.id) && o.bill.equals(field(t, "billid"))) {
				w = o;
			}
		}
		if (w == null) {
			return fail("6", "没有可以反审的审批记录");
		}
		for (Work h : w.handedOn) {
			if (h.done || !works.contains(h)) {
				return fail("9", "后续审批人已处理，不能反审");
			}
		}
		Bill b = bills.get(w.bill);
		works.removeAll(w.handedOn);
		gone.addAll(w.handedOn);
		works.addAll(w.withdrawn);
		gone.removeAll(w.withdrawn);
		b.step = w.prevStep;
		b.state = w.prevState;
		w.done = false;
		w.action = null;
		w.handled = null;
		b.history.add(new String[] {u.name, "取消审批", "", TIME.format(now())});
		version++;
		return ok("");
	}

	// ---------------------------------------------------------------- XML

	/** A request field's text; null when missing, empty or the literal "null". */
	private static String field(Element t, String name) {
		NodeList list = t.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return null;
		}
		String v = list.item(0).getTextContent().trim();
		return v.isEmpty() || "null".equals(v) ? null : v;
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** Appends <name>value</name>; an empty value is left out (the app reads text from every element it finds). */
	private static void el(StringBuilder sb, String name, String value) {
		if (value != null && !value.isEmpty()) {
			sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
		}
	}

	private String ok(String payload) {
		return ok(payload, String.valueOf(version));
	}

	private static String ok(String payload, String version) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result><tranflag>0</tranflag><description>成功</description>"
				+ "<version>" + version + "</version>" + payload + "</result></data>";
	}

	private static String fail(String code, String desc) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result><tranflag>" + code + "</tranflag><description>"
				+ escape(desc) + "</description></result></data>";
	}
}
