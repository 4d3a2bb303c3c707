package com.galnovex.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovex.approval.Host;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.barcode.CamerScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvario.special.R;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * Registering the device with an approval server on first start: typed (or picked from the
 * history of registered servers) or read from the server's QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void servers() throws Exception {
		StandInServers.start();
		StandInServers.reset();
	}

	/** A fresh install: the launcher leads to login, which opens Register (not registered yet). */
	static Activity register(Host host) {
		host.launch();
		assertTrue(host.runUntil(() -> host.top() instanceof Register, 30000));
		host.settle(2000);
		return host.top();
	}

	/** The alert shown last (not a progress dialog), waited for, read as "title|message" and closed. */
	static String awaitDialog(Host host) {
		assertTrue(host.runUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		}, 30000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
		d.dismiss();
		return text;
	}

	/** Opens the history drop-down by its arrow and picks the row with the text; returns all rows. */
	static String[] pickFromHistory(Host host, Activity activity, String pick) {
		activity.findViewById(R.id.arrow).performClick();
		host.settle(2000);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.listview);
		String[] rows = new String[list.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			TextView row = list.getChildAt(i).findViewById(R.id.user);
			rows[i] = row.getText().toString();
			if (rows[i].equals(pick)) {
				row.performClick();
			}
		}
		host.settle(2000);
		assertFalse(popup.isShowing());
		return rows;
	}

	@Test
	public void registerTypedAddressThenPickItFromHistory() {
		Host host = new Host();
		Activity reg = register(host);
		EditText ip = reg.findViewById(R.id.inputIP);
		assertEquals("server.example:8080", ip.getText().toString()); // the version's default
		assertEquals(View.GONE, reg.findViewById(R.id.arrow).getVisibility()); // no history yet

		ip.setText(" ");
		reg.findViewById(R.id.registerBtn).performClick();
		assertEquals("移动应用服务器地址不能为空", ShadowToast.getTextOfLatestToast());

		ip.setText("server.example:9"); // nothing listens there
		reg.findViewById(R.id.registerBtn).performClick();
		assertEquals("0|服务器连接失败", awaitDialog(host));
		NCMobileApprovalSharedPreferences prefs = new NCMobileApprovalSharedPreferences(reg);
		assertFalse(prefs.getIsRegister());

		// a build with another app key (CLOUD_APPKEY): the server refuses the device
		Bundle meta = shadowOf(reg.getPackageManager()).getInternalMutablePackageInfo(reg.getPackageName()).applicationInfo.metaData;
		String appkey = meta.getString("CLOUD_APPKEY");
		meta.putString("CLOUD_APPKEY", "other-appkey");
		ip.setText("server1.example");
		reg.findViewById(R.id.registerBtn).performClick();
		assertEquals("1|应用未授权，请使用移动审批客户端注册", awaitDialog(host));
		assertFalse(prefs.getIsRegister());
		meta.putString("CLOUD_APPKEY", appkey);

		ip.setText("server1.example");
		reg.findViewById(R.id.registerBtn).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof AppLogin, 30000));
		assertTrue(prefs.getIsRegister());
		assertEquals("server1.example", prefs.getIpPort());

		// the title's 注册 icon on login opens Register again: its arrow lists the registered servers
		host.top().findViewById(R.id.register).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof Register, 30000));
		reg = host.top();
		ip = reg.findViewById(R.id.inputIP);
		assertEquals("server1.example", ip.getText().toString());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.arrow).getVisibility());
		ip.setText("");
		assertEquals(Arrays.asList("server1.example"),
				Arrays.asList(pickFromHistory(host, reg, "server1.example")));
		assertEquals("server1.example", ip.getText().toString());
	}

	/** Taps 扫描 and shows the scanner the QR code of text. */
	private static void scan(Host host, Activity reg, String text) throws Exception {
		reg.findViewById(R.id.submit_text).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof CamerScanActivity, 10000));
		showQrCode(host.top(), text);
	}

	/** Shows the camera one preview frame (NV21 at the preview size) holding a QR code of text. */
	private static void showQrCode(Activity scanner, String text) throws Exception {
		Field f = CamerScanActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height, side = Math.min(w, h);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				frame[y * w + x] = x < side && y < side && qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void registerByScanningTheServersQrCode() throws Exception {
		Host host = new Host();
		Activity reg = register(host);

		// a code that is not a server's, or the server's mark without a port: the scanner closes, Register says so
		for (String code : new String[] {"http://www.example.com/", "NCMA:server1.example"}) {
			ShadowToast.reset();
			scan(host, reg, code);
			assertTrue(host.runUntil(() -> host.top() == reg, 10000));
			host.settle(1000);
			assertEquals(code, "标识错误", ShadowToast.getTextOfLatestToast());
		}

		scan(host, reg, "NCMA:server1.example:80");
		assertTrue(host.runUntil(() -> host.top() instanceof AppLogin, 30000));
		assertEquals("server1.example:80", ((EditText) reg.findViewById(R.id.inputIP)).getText().toString());
		assertEquals("server1.example:80", new NCMobileApprovalSharedPreferences(reg).getIpPort());
	}
}
