// Stand-in for net.deepos.android.common.AppOpenIntent (outside framework, not served by any
// registry): starts the phone's own apps (dialer, messages, mail, contacts, browser, viewers).
package net.deepos.android.common;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class AppOpenIntent {

	public static void openDial(Context context, String number) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static void openMsg(Context context, String number, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		start(context, intent);
	}

	public static void openEmail(Context context, String subject, String content, String attachFile, String[] to) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		if (attachFile != null && attachFile.length() > 0) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachFile)));
		}
		start(context, Intent.createChooser(intent, null));
	}

	public static void openNewContact(Context context, String name, String telephone, String phone, String email,
			String dept, String company) {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, telephone);
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, dept);
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
		start(context, intent);
	}

	/**
	 * Opens the contacts app searching for name.
	 */
	public static void openContactList(Context context, String name) {
		Intent intent = new Intent(Intent.ACTION_SEARCH, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(SearchManager.QUERY, name);
		start(context, intent);
	}

	/**
	 * Launches the installed app of that package; nothing happens when it is not installed.
	 */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			start(context, intent);
		}
	}

	public static void openWebsite(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Views a local file with the app that handles its type (by extension).
	 */
	public static void openFile(Context context, String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
