package com.galnovex.approval.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.approval.Host;
import com.galnovex.approval.db.dao.PopScreenDao;
import com.galnovex.approval.model.PopScreen;
import com.jalvario.special.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServers;

/**
 * The caller pop screen, driven as the phone drives it: the call state changes, then the
 * PHONE_STATE broadcast (after NEW_OUTGOING_CALL for a call the user makes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneReceiverTest.PhoneNumbers.class)
public class PhoneReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Host host = new Host();
	private ShadowTelephonyManager phone;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// Android makes a new instance of a manifest receiver for each broadcast; Robolectric
		// registers one instance from the manifest. Deliver each broadcast to a new one.
		BroadcastReceiver manifest = shadowOf(app).getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)).get(0);
		assertEquals(PhoneReceiver.class, manifest.getClass());
		assertEquals(Arrays.asList(manifest), shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)));
		app.unregisterReceiver(manifest);
		IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new PhoneReceiver().onReceive(context, intent);
			}
		}, filter);
	}

	@Test
	public void unknownCallerIsLookedUpAndShownWithIconOnTheNextCall() throws Exception {
		// an unknown number ("010" + office number): looked up in the directory and kept, no overlay
		call(TelephonyManager.CALL_STATE_RINGING, "01062430002");
		assertTrue(host.runUntil(() -> kept("13800000002"), 20000));
		assertEquals(0, overlays().size());
		call(TelephonyManager.CALL_STATE_IDLE, null);

		// the next call from that person's mobile shows who calls, once; the icon is fetched for later
		call(TelephonyManager.CALL_STATE_RINGING, "13800000002");
		assertEquals(1, overlays().size());
		assertEquals(Arrays.asList("李四", "示例科技有限公司", "财务部"), texts(overlays().get(0)));
		// push R's string/id names stand for the app's dimen manager_height and color alpha7balck
		assertEquals((int) app.getResources().getDimension(R.dimen.manager_height), overlays().get(0).getLayoutParams().height);
		assertEquals(app.getColor(R.color.alpha7balck), ((TextView) ((ViewGroup) overlays().get(0)).getChildAt(2)).getCurrentTextColor());
		File icon = new File(app.getCacheDir(), "100002.jpg");
		assertTrue(host.runUntil(() -> icon.length() > 0, 10000));
		call(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertFalse(overlays().isEmpty());
		call(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(0, overlays().size());

		// with the icon at hand it shows it
		call(TelephonyManager.CALL_STATE_RINGING, "13800000002");
		ImageView avatar = (ImageView) ((ViewGroup) ((ViewGroup) overlays().get(0)).getChildAt(1)).getChildAt(0);
		assertTrue(avatar.getBackground() instanceof BitmapDrawable);
		call(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(0, overlays().size());
	}

	@Test
	public void outgoingCallIsLookedUpAtItsStartAndShownUntilClosed() throws Exception {
		// not on Wi-Fi: the number dialled is looked up before the call connects
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800000003"));
		assertTrue(host.runUntil(() -> kept("13800000003"), 20000));
		assertEquals(0, overlays().size());
		call(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertEquals(1, overlays().size());
		assertEquals(Arrays.asList("王五", "示例科技有限公司", "采购部"), texts(overlays().get(0)));
		// the X in the top row closes it during the call
		((ViewGroup) ((ViewGroup) overlays().get(0)).getChildAt(0)).getChildAt(0).performClick();
		assertEquals(0, overlays().size());
		call(TelephonyManager.CALL_STATE_IDLE, null);
	}

	@Test
	public void onWifiTheNumberIsLookedUpOnlyWhenTheCallConnects() throws Exception {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800000004"));
		host.settle(1000);
		assertFalse(kept("13800000004"));
		call(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertTrue(host.runUntil(() -> kept("13800000004"), 20000));
		assertEquals(0, overlays().size());
		call(TelephonyManager.CALL_STATE_IDLE, null);
	}

	/** The phone's call state changes, then its PHONE_STATE broadcast. */
	private void call(int state, String number) {
		phone.setCallState(state, number);
		String extra = state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
				: state == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE;
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
	}

	/** Whether the pop-screen table holds a person with this mobile number. */
	private boolean kept(String mobile) {
		PopScreenDao dao = new PopScreenDao(app);
		dao.startReadableDatabase(false);
		List<PopScreen> rows = dao.queryList(null, " phonenum = ? ", new String[] {mobile}, null, null, null, null);
		dao.closeDatabase(false);
		return rows.size() == 1;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * The host's part: Android hands a call-state listener "" as the number of a state that has
	 * none; Robolectric's shadow hands null. Android tells a new listener the current state on the
	 * main thread after listen() returns; Robolectric's shadow tells it within listen().
	 */
	@Implements(TelephonyManager.class)
	public static class PhoneNumbers extends ShadowTelephonyManager {
		@Override
		protected void initListener(PhoneStateListener listener, int flags) {
			new Handler(Looper.getMainLooper()).post(() -> super.initListener(emptyForNull(listener), flags));
		}

		@Override
		protected Iterable<PhoneStateListener> getListenersForFlags(int flags) {
			List<PhoneStateListener> out = new ArrayList<>();
			for (PhoneStateListener l : super.getListenersForFlags(flags)) {
				out.add(emptyForNull(l));
			}
			return out;
		}

		private static PhoneStateListener emptyForNull(final PhoneStateListener l) {
			return new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String number) {
					l.onCallStateChanged(state, number == null ? "" : number);
				}
			};
		}
	}
}
