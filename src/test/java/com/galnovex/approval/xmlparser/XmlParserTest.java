/*
 * Checks the XML parsers against replies that travel the way the server sends them. reply() wraps
 * a result fragment, URL-encodes and gzips it, then unzips, decodes, trims and SAX-parses it as
 * the app does. Each test passes the resulting Doc to one parser and checks the model objects it
 * fills.
 */
package com.galnovex.approval.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnovex.approval.model.Bill;
import com.galnovex.approval.model.User;
import com.galnovex.approval.model.Work;
import com.galnovex.approval.server.BaseResp;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import net.deepos.android.common.GZip;
import net.deepos.android.xml.XMLSaxParser.Doc;

import org.junit.Test;

/**
 * Replies built as the server sends them (XML, URL-encoded, gzipped) and read back as the app's
 * callers read them (AppLogin, BillListFragment, BillDetail).
 */
public class XmlParserTest {

	private static Doc reply(String result) throws Exception {
		// Each fragment ends up inside data/result, the envelope the parsers read.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result>" + result + "</result></data>";
		byte[] body = GZip.gZip(URLEncoder.encode(xml, "UTF-8").getBytes("UTF-8"));
		// The reverse of the line above: unzip, read as UTF-8, URL-decode, then trim the
		// surrounding whitespace.
		String content = URLDecoder.decode(new String(GZip.unGZip(body), "utf-8"), "utf-8").trim();
		return XMLParser.getSaxData(content);
	}

	@Test
	public void loginReplyGivesUserWithOpertypeAndFlags() throws Exception {
		Doc doc = reply("<tranflag>0</tranflag><description>ok</description>"
				+ "<info><userid>U001</userid><username>张三</username><opertype>1111001</opertype>"
				+ "<isbatchapprove>1</isbatchapprove><isappuser>0</isappuser><APPControl>cloud</APPControl>"
				+ "<PrivateKey>MIIC+d/x==</PrivateKey></info>");
		assertTrue(UserAuthParser.getBaseResp(doc).isSuc());
		List<User> users = UserAuthParser.getData(doc);
		assertEquals(1, users.size());
		User u = users.get(0);
		assertEquals("U001", u.getUserid());
		assertEquals("张三", u.getUsername());
		assertEquals("1111001", u.getOpertype());
		// isbatchapprove "1" reads as isBatch() true, and APPControl "cloud" reads as isCloud()
		// true.
		assertTrue(u.isBatch());
		assertEquals("0", u.getIsappuser());
		assertTrue(u.isCloud());
		assertEquals("MIIC+d/x==", u.getPrivateKey());
	}

	@Test
	public void taskListReplyGivesWorksNewestFirst() throws Exception {
		// W1 is sent a day before W2. &amp; is an XML entity, so the parser hands back a plain
		// '&'.
		Doc doc = reply("<tranflag>0</tranflag><version>v7</version><worklist>"
				+ "<work><workid>W1</workid><billid>B1</billid><billtype>263X</billtype>"
				+ "<sendtime>2024-05-01 09:30:00</sendtime><approvalinfo>进行中：BX-001 &amp; 附件</approvalinfo></work>"
				+ "<work><workid>W2</workid><billid>B2</billid><billtype>264X</billtype>"
				+ "<sendtime>2024-05-02 10:15:00</sendtime><sendman>李四</sendman></work>"
				+ "</worklist>");
		assertEquals("v7", WorkParser.getVersion(doc));
		List<Work> works = WorkParser.getData(doc);
		assertEquals(2, works.size());
		// W2 is newer, so it comes first even though it is second in the reply.
		assertEquals("W2", works.get(0).getWorkid());
		assertEquals("李四", works.get(0).getSendman());
		assertEquals("W1", works.get(1).getWorkid());
		assertEquals("B1", works.get(1).getBillid());
		assertEquals("263X", works.get(1).getBilltype());
		assertEquals("进行中：BX-001 & 附件", works.get(1).getApprovalinfo());
	}

	@Test
	public void billDetailReplyGivesBillWithUsers() throws Exception {
		// CDATA keeps the table markup as text, and "100+20" also checks that '+' survives the URL
		// round trip.
		Doc doc = reply("<tranflag>0</tranflag><billlist><bill><billid>B1</billid><billtype>263X</billtype>"
				+ "<opertypelist>0000110</opertypelist><fileNum>2</fileNum>"
				+ "<billinfo><![CDATA[<table><tr><td>金额</td><td>100+20</td></tr></table>]]></billinfo>"
				+ "<userlist><user><userid>U2</userid><username>王五</username><actid>A1</actid><usertype>Y</usertype></user>"
				+ "<user><userid>U3</userid><username>赵六</username><actid>A2</actid></user></userlist>"
				+ "</bill></billlist>");
		Bill bill = BillDetailParser.getData(doc);
		assertEquals("B1", bill.getBillid());
		assertEquals("0000110", bill.getOpertypelist());
		assertEquals("2", bill.getFileNum());
		assertEquals("<table><tr><td>金额</td><td>100+20</td></tr></table>", bill.getBillinfo());
		assertEquals(2, bill.getUsers().size());
		assertEquals("王五", bill.getUsers().get(0).getUsername());
		assertEquals("A1", bill.getUsers().get(0).getActid());
		assertEquals("Y", bill.getUsers().get(0).getUsertype());
		assertEquals("U3", bill.getUsers().get(1).getUserid());
		// The second user has no usertype and starts unselected.
		assertFalse(bill.getUsers().get(1).isSelected());
	}

	@Test
	public void failureReplyGivesCodeAndDescription() throws Exception {
		// tranflag 1 is a failure, and code and desc are taken from tranflag and description.
		BaseResp resp = BaseRespParser.getBaseResp(reply("<tranflag>1</tranflag><description>用户名或密码错误</description>"));
		assertFalse(resp.isSuc());
		assertEquals("1", resp.code);
		assertEquals("用户名或密码错误", resp.desc);

		// Unclosed HTML is parsed directly, not through reply(), and gives the parse-error code
		// "-1".
		BaseResp broken = BaseRespParser.getBaseResp(XMLParser.getSaxData("<html>502 Bad Gateway"));
		assertEquals("-1", broken.code);
		assertEquals("解析错误", broken.desc);
	}
}
