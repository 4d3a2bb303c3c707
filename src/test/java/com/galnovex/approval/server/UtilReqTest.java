/*
 * Builds a login request with UtilReq.userAuth and checks it the way a server reads it: gzipped
 * UTF-8, unzipped and parsed with a standard DOM parser.
 */
package com.galnovex.approval.server;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import net.deepos.android.common.GZip;

import org.junit.Test;
import org.w3c.dom.Document;

public class UtilReqTest {

	@Test
	public void loginRequestEscapesValuesOnce() throws Exception {
		// Holds all five XML special characters. Escaping them twice would read back as entity
		// text such as "&lt;" instead of the password.
		String pwd = "a<b&c>\"d'e";
		String xml = UtilReq.userAuth("dev", "gf", "张三", pwd, "02:00:00:00:00:00", "android", null, "3", "key");
		// sent as gzip of UTF-8, read back the way a server does
		byte[] body = GZip.unGZip(GZip.gZip(xml.getBytes("utf-8")));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
		assertEquals("user_authenticate", doc.getElementsByTagName("transinfo").item(0).getAttributes()
				.getNamedItem("type").getNodeValue());
		assertEquals(pwd, doc.getElementsByTagName("userpwd").item(0).getTextContent());
		assertEquals("张三", doc.getElementsByTagName("usercode").item(0).getTextContent());
	}
}
