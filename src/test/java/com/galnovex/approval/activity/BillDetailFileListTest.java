package com.galnovex.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galnovex.approval.Host;
import com.jalvario.special.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * The attachments of a bill (issue 10): zhangsan opens his task B1001 (报销说明.txt and
 * "receipt scan.png", names that URL encoding changes, issue 18) and its 附件 list, downloads
 * into download/ncapproval/<fileid>/ and opens, bulk download and delete, previews the saved images.
 */
@RunWith(RobolectricTestRunner.class)
public class BillDetailFileListTest {
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		StandInServers.reset();
	}

	@Test
	public void listShowsNamesSizesTypeIconsNewMarksAndPullRefreshes() throws Exception {
		Activity files = openFiles("B1001");
		assertEquals("成功更新2个附件！", ShadowToast.getTextOfLatestToast());
		View invoice = row(files, "报销说明.txt");
		View receipt = row(files, "receipt scan.png");
		assertEquals(R.drawable.ico_txt_2x, icon(invoice));
		assertEquals(R.drawable.ico_png_2x, icon(receipt));
		assertEquals(View.VISIBLE, invoice.findViewById(R.id.iconew).getVisibility());
		assertEquals(View.VISIBLE, receipt.findViewById(R.id.iconew).getVisibility());
		String size = ((TextView) invoice.findViewById(R.id.size)).getText().toString();

		// the size is the file's length in bytes: the same as the downloaded copy's
		invoice.performClick();
		File saved = saved("F1001", "报销说明.txt");
		assertTrue(host.runUntil(() -> saved.length() > 0 && !host.others.isEmpty(), 20000));
		assertEquals(String.valueOf(saved.length()), size);

		// pull to refresh asks again: the saved file has lost its "new" mark, an attachment the
		// server gained meanwhile shows with one
		StandInServers.attach("B1001", "plan.txt", 10);
		ShadowToast.reset();
		Host.pull(files.findViewById(R.id.listview));
		assertTrue(host.runUntil(() -> "成功更新3个附件！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		host.settle(1000);
		assertEquals(View.VISIBLE, row(files, "plan.txt").findViewById(R.id.iconew).getVisibility());
		assertEquals(View.INVISIBLE, row(files, "报销说明.txt").findViewById(R.id.iconew).getVisibility());
		assertEquals(View.VISIBLE, row(files, "receipt scan.png").findViewById(R.id.iconew).getVisibility());
	}

	@Test
	public void tapDownloadsIntoTheFileFolderAndOpensThenOpensTheSavedCopy() throws Exception {
		String readme = StandInServers.attach("B1001", "readme", 10);
		Activity files = openFiles("B1001");
		row(files, "报销说明.txt").performClick();
		File saved = saved("F1001", "报销说明.txt");
		assertTrue(host.runUntil(() -> !host.others.isEmpty(), 20000));
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("BX-2024-0001"));
		Intent open = host.others.get(0);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(saved.getPath(), open.getData().getPath());
		assertEquals("text/plain", open.getType());

		// once saved, a tap opens the local copy without downloading it again
		Files.write(saved.toPath(), "local copy".getBytes(StandardCharsets.UTF_8));
		row(files, "报销说明.txt").performClick();
		assertTrue(host.runUntil(() -> host.others.size() == 2, 5000));
		host.settle(1000);
		assertEquals(saved.getPath(), host.others.get(1).getData().getPath());
		assertEquals("local copy", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		// a name without an extension opens as it is
		row(files, "readme").performClick();
		assertTrue(host.runUntil(() -> host.others.size() == 3, 20000));
		assertEquals(saved(readme, "readme").getPath(), host.others.get(2).getData().getPath());

		// leaving the list: it and its adapter hear no more of the downloads
		files.finish();
		host.settle(1000);
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("DOWNLOAD_DONE")).size());
	}

	@Test
	public void largeFileOffWifiAsksBeforeDownloading() throws Exception {
		String fileid = StandInServers.attach("B1001", "video.mp4", 6 * 1024 * 1024);
		Activity files = openFiles("B1001");
		assertEquals(R.drawable.ico_mp4_2x, icon(row(files, "video.mp4")));

		// on the phone network (Robolectric's default): the 5 MB question; 否 downloads nothing
		row(files, "video.mp4").performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertEquals("当前未连接wifi网络，此附件大小超过5M，是否继续下载？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.settle(2000);
		assertFalse(saved(fileid, "video.mp4").exists());

		// a small file downloads without asking
		ShadowAlertDialog.reset();
		row(files, "报销说明.txt").performClick();
		assertTrue(host.runUntil(() -> saved("F1001", "报销说明.txt").length() > 0, 20000));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// on Wi-Fi the large file downloads without asking
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		row(files, "video.mp4").performClick();
		assertTrue(host.runUntil(() -> saved(fileid, "video.mp4").length() == 6 * 1024 * 1024, 30000));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void operationModeSelectsAllDownloadsWithProgressAndDeletes() throws Exception {
		Activity files = openFiles("B1001");
		files.findViewById(R.id.right2).performClick(); // 操作
		host.settle(500);
		assertEquals(View.VISIBLE, files.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(View.VISIBLE, row(files, "报销说明.txt").findViewById(R.id.check_box).getVisibility());

		// nothing selected
		files.findViewById(R.id.download).performClick();
		assertEquals("请选择下载文件", ShadowToast.getTextOfLatestToast());
		files.findViewById(R.id.delete).performClick();
		assertEquals("请选择删除文件", ShadowToast.getTextOfLatestToast());

		// only "receipt scan.png": it is not saved, so deleting it fails
		row(files, "receipt scan.png").findViewById(R.id.check_box).performClick();
		files.findViewById(R.id.delete).performClick();
		confirm("确定要删除选中文件吗？");
		assertEquals("receipt scan.png删除失败！", ShadowToast.getTextOfLatestToast());

		// select all, download: progress "done/total", then 下载完成 and the mode ends
		files.findViewById(R.id.check_box).performClick();
		host.settle(500);
		assertTrue(((CheckBox) row(files, "报销说明.txt").findViewById(R.id.check_box)).isChecked());
		files.findViewById(R.id.download).performClick();
		confirm("确定要下载选中文件吗？");
		Dialog progress = ShadowDialog.getLatestDialog();
		TextView percent = progress.findViewById(R.id.percentTV);
		assertTrue(progress.isShowing());
		assertEquals("0/2", percent.getText().toString());
		assertTrue(host.runUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals("2/2", percent.getText().toString());
		assertFalse(progress.isShowing());
		host.settle(500);
		assertEquals(View.GONE, files.findViewById(R.id.bottom_layout).getVisibility());
		// landed where open, the "new" mark and delete look
		assertTrue(saved("F1001", "报销说明.txt").length() > 0);
		assertTrue(saved("F1002", "receipt scan.png").length() > 0);
		assertEquals(View.INVISIBLE, row(files, "receipt scan.png").findViewById(R.id.iconew).getVisibility());

		// delete the selection (still all): each file's toast, the copies are gone
		files.findViewById(R.id.right2).performClick();
		files.findViewById(R.id.delete).performClick();
		confirm("确定要删除选中文件吗？");
		assertTrue(ShadowToast.showedToast("报销说明.txt删除成功！"));
		assertTrue(ShadowToast.showedToast("receipt scan.png删除成功！"));
		assertFalse(saved("F1001", "报销说明.txt").exists());
		assertFalse(saved("F1002", "receipt scan.png").exists());
		host.settle(500);
		assertEquals(View.VISIBLE, row(files, "报销说明.txt").findViewById(R.id.iconew).getVisibility());
	}

	@Test
	public void operateWithoutAListDoesNothing() {
		// the list of a bill the server no longer has
		Activity tasks = host.login("zhangsan").getLocalActivityManager().getCurrentActivity();
		tasks.startActivity(new Intent(tasks, BillDetailFileList.class).putExtra("workid", "W0").putExtra("billid", "B0")
				.putExtra("billtype", "2641"));
		assertTrue(host.runUntil(() -> host.top() instanceof BillDetailFileList, 20000));
		assertEquals("3|单据不存在", RegisterTest.awaitDialog(host));
		Activity files = host.top();
		files.findViewById(R.id.right2).performClick(); // 操作
		host.settle(500);
		assertTrue(host.top() == files && files.findViewById(R.id.bottom_layout).getVisibility() == View.GONE);
	}

	@Test
	public void previewShowsTheSavedImages() throws Exception {
		Activity files = openFiles("B1001");
		files.findViewById(R.id.right3).performClick(); // 预览图片
		assertEquals("无可预览的图片！", ShadowToast.getTextOfLatestToast());

		row(files, "receipt scan.png").performClick();
		assertTrue(host.runUntil(() -> !host.others.isEmpty(), 20000));
		files.findViewById(R.id.right3).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof AppImageActivity, 10000));
		Activity images = host.top();
		assertEquals(List.of(saved("F1002", "receipt scan.png").getPath()),
				List.of(images.getIntent().getStringArrayExtra("imageurls")));
		ViewFlipper flipper = images.findViewById(R.id.viewflipper);
		assertEquals(1, flipper.getChildCount());
		assertNotNull(((ImageView) flipper.getChildAt(0)).getDrawable());
	}

	@Test
	public void attachmentUrlDialogShowsDoneOfAll() {
		// nothing in the app starts it; started, it shows its layout with "done/all"
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentUrlDialog.class)
				.putExtra("done", "1").putExtra("all", "2");
		Activity dialog = Robolectric.buildActivity(AttachmentUrlDialog.class, intent).setup().get();
		assertEquals(List.of("移动审批", "附件下载进度", "1/2"), Host.texts(dialog)); // title: the app's label
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in as zhangsan, opens the to-do task of the bill and its 附件 list. */
	private Activity openFiles(String billid) {
		ListView list = host.login("zhangsan").getLocalActivityManager().getCurrentActivity().findViewById(R.id.listview);
		assertTrue(host.runUntil(() -> BillDetailTest.bills(list).contains(billid), 20000));
		host.settle(1000);
		Activity detail = BillDetailTest.open(host, list, billid);
		assertTrue(host.runUntil(() -> detail.findViewById(R.id.right1).isShown(), 20000));
		ShadowToast.reset();
		detail.findViewById(R.id.right1).performClick(); // 附件(N)
		assertTrue(host.runUntil(() -> host.top() instanceof BillDetailFileList, 20000));
		Activity files = host.top();
		assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
		host.settle(1000);
		return files;
	}

	/** The shown row of the file list with that name. */
	private static View row(Activity files, String name) {
		ListView list = files.findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.name);
			if (t != null && name.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId();
	}

	/** Where the app keeps a downloaded attachment: download/ncapproval/<fileid>/<name> on the shared storage. */
	private static File saved(String fileid, String name) {
		return new File(Environment.getExternalStorageDirectory(), "download/ncapproval/" + fileid + "/" + name);
	}

	/** Presses 确定 on the confirm dialog showing that message. */
	private void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
