package standin;

import static org.junit.Assert.*;

import com.galnovex.approval.model.*;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.server.UtilResp;
import com.galnovex.approval.xmlparser.*;
import java.io.*;
import java.net.*;
import java.util.*;
import net.deepos.android.common.GZip;
import net.deepos.android.xml.XMLSaxParser.Doc;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpProbeCTest {
	static String post(String xml) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://approval-server.example:8080/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv").openConnection();
		c.setRequestMethod("POST"); c.setDoOutput(true); c.setRequestProperty("MAVersion", "3.0");
		c.getOutputStream().write(GZip.gZip(xml.getBytes("utf-8")));
		return URLDecoder.decode(new String(GZip.unGZip(c.getInputStream().readAllBytes()), "utf-8"), "utf-8").trim();
	}
	static Doc doc(String xml) throws Exception { return XMLParser.getSaxData(post(xml)); }

	@Test
	public void probe() throws Exception {
		StandInServers.start();
		StandInServers.start();
		StandInServers.reset();
		assertTrue(UserAuthParser.getBaseResp(doc(UtilReq.devRegister("02:00:00:00:00:00", "1", null, "3.0.2", "approval-appkey"))).isSuc());
		assertEquals("0", VerificationParser.getData(doc(UtilReq.verificationReq())).getIscaptcha());
		Doc d = doc(UtilReq.userAuth("d", "gf", "zhangsan", "123456", "m", "android", null, "3", "approval-appkey"));
		User u = UserAuthParser.getData(d).get(0);
		assertEquals("U001", u.getUserid()); assertTrue(u.isBatch());
		List<Work> works = WorkParser.getData(doc(UtilReq.taskQuery("", "U001", "3", "0", "", null)));
		System.out.println("works " + works.size() + " first " + works.get(0).getWorkid() + " " + works.get(0).getSendtime());
		assertEquals(4, works.size()); assertEquals("W1001", works.get(0).getWorkid());
		Bill b = BillDetailParser.getData(doc(UtilReq.taskDetailQuery("W1002", "gf", "2641")));
		assertEquals("B1002", b.getBillid()); assertEquals(2, b.getUsers().size()); assertTrue(b.getBillinfo().startsWith("<html>"));
		String flow = FlowPictureParser.getData(doc(UtilReq.flowPicture("B1002", "2641")));
		byte[] png = Base64.getMimeDecoder().decode(flow); assertEquals((byte) 0x89, png[0]);
		List<BillFile> files = FileListParser.getData(doc(UtilReq.fileList("B1001", "2641")));
		assertEquals(2, files.size()); assertEquals("B1001", files.get(0).getBillid());
		String url = FileUrlParser.getData(doc(UtilReq.fileUrl(files.get(1).getFilename(), files.get(1).getFilepath(), files.get(1).getFileid(), files.get(1).getBillid(), files.get(1).getBilltype())));
		System.out.println("url " + url);
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		assertEquals(3, BillTypeQueryParser.getData(doc(UtilReq.billTypeQuery())).size());
		assertEquals(3, WelcomepageParser.getData(doc(UtilReq.welcomeImageUrl(null))).size());
		String ids = BatchApprovalParser.getData(doc("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><transinfo type=\"bill_approval_batch\"><userid>U001</userid><userpwd></userpwd><billlist><bill><billid>B1003</billid><billtype>F3</billtype><workid>W1003</workid><userid>U001</userid><dispatchinfo></dispatchinfo></bill></billlist><action>Y</action><description>批准（来自移动端）</description></transinfo></data>"));
		assertEquals("W1003", ids);
		for (int i = 0; i < 3; i++) doc(UtilReq.userAuth("d", "gf", "zhangsan", "bad", "m", "android", null, "3", "approval-appkey"));
		Verification v = VerificationParser.getData(doc(UtilReq.verificationReq()));
		assertEquals("1", v.getIscaptcha()); assertNotNull(v.getCaptcha());
		assertTrue(UserAuthParser.getBaseResp(doc(UtilReq.userAuth("d", "gf", "zhangsan", "123456", "m", "android", null, "3", "approval-appkey", StandInServers.captcha()))).isSuc());
		HttpURLConnection c = (HttpURLConnection) new URL("https://files.corp.example/personicon/100002.jpg").openConnection();
		assertEquals(200, c.getResponseCode());
		c = (HttpURLConnection) new URL("http://app.vendor.example/uf_mob_platform/yyzxstore/moreplist").openConnection();
		c.setRequestMethod("POST"); c.setDoOutput(true); c.getOutputStream().write("{\"sysid\":\"00002\"}".getBytes("utf-8"));
		String text = new String(c.getInputStream().readAllBytes(), "utf-8");
		assertTrue(UtilResp.morAppsResp(net.deepos.android.common.Base64.decode(text, "UTF-8")).isSuc());
		System.out.println("newTask " + StandInServers.newTask("lisi"));
		StandInServers.reset();
	}
}
