/*
 * Binds GalnovexPerson entries to list rows, each with detail texts and a hidden action row of
 * three buttons. open makes one row's action bar visible by toggling the isshow flags and the
 * oper_ll views remembered in views. getView reapplies isshow, so recycled rows show the right
 * state. The buttons dial, send a message, or open a menu to email, copy, send the entry as a
 * card, or add it to the device contacts, with ManagerContact checking first for an existing
 * contact.
 */
package com.galnovex.contact.widget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.contact.common.ManagerContact;
import com.galnovex.contact.model.GalnovexPerson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.deepos.android.common.AppOpenIntent;
import net.deepos.android.common.AppShow;

public class GalnovexPersonListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GalnovexPerson> mData;
	private int mResource;
	/**
	 * Maps each position to the action-row view last bound for it. getView fills it and open reads
	 * it. Because rows are recycled, one view can be stored under several positions.
	 */
	private Map<Integer, View> views;
	/**
	 * Position of the currently opened row, -1 until open is first called.
	 */
	private int last = -1;
	private int cur = -1;

	public GalnovexPersonListAdapter(Context context, List<GalnovexPerson> data,
			int resource) {
		this.mContext = context;
		this.mData = data;
		this.mResource = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		views = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled view, a row is inflated and all ten child views are looked up once and
		// kept in the holder tag; later binds only read the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.dept = (TextView) convertView.findViewById(R.id.dept);
			holder.company = (TextView) convertView.findViewById(R.id.company);
			holder.telephone = (TextView) convertView
					.findViewById(R.id.telephone);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.email = (TextView) convertView.findViewById(R.id.email);
			holder.oper_ll = (LinearLayout) convertView
					.findViewById(R.id.oper_ll);
			holder.btn1 = (Button) convertView.findViewById(R.id.btn1);
			holder.btn2 = (Button) convertView.findViewById(R.id.btn2);
			holder.btn3 = (Button) convertView.findViewById(R.id.btn3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This is recorded before the null check, so even a row without data registers its action
		// view for open.
		views.put(position, holder.oper_ll);

		final GalnovexPerson data = mData.get(position);// 获取到该行的数据源内容

		if (null != data) {// 判断是否为空
			holder.name.setText(data.name);
			holder.dept.setText(data.dept);
			holder.company.setText(data.company);
			holder.telephone.setText(data.telephone);
			holder.phone.setText(data.phone);
			holder.email.setText(data.email);

			// The isshow flag, not the view's current state, decides visibility, so a view reused
			// at another position follows that entry's flag.
			if (data.isshow) {
				holder.oper_ll.setVisibility(View.VISIBLE);
			} else {
				holder.oper_ll.setVisibility(View.GONE);
			}

			// First button dials. With both numbers present the user picks one from a two-item
			// dialog; with only one present it is dialled directly; with neither, an error toast
			// is shown.
			holder.btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (data.telephone != null && data.telephone.length() > 0
							&& data.phone != null && data.phone.length() > 0) {
						String mDailNum = mContext.getResources().getString(
								R.string.dial_num);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle(mDailNum)
								.setItems(
										new String[] { data.telephone,
												data.phone },
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// which indexes the two-item array built above: 0 is
												// telephone, 1 is phone.
												switch (which) {
												case 0:
													AppOpenIntent.openDial(
															mContext,
															data.telephone);
													break;
												case 1:
													// 5位分机号补全为完整号码
													String phone = data.phone;
													// Only a value exactly five characters long gets the
													// fixed prefix; a value of any other length is
													// dialled unchanged.
													if (phone != null
															&& phone.length() == 5) {
														phone = "010-624"
																+ phone;
													}
													AppOpenIntent.openDial(
															mContext, phone);
													break;
												}
											}
										}).show();
					} else {
						// When only one number is present, telephone is checked first, then phone,
						// using the same five-character prefixing.
						if (data.telephone != null
								&& data.telephone.length() > 0) {
							AppOpenIntent.openDial(mContext, data.telephone);
						} else if (data.phone != null && data.phone.length() > 0) {
							String phone = data.phone;
							if (phone != null && phone.length() == 5) {
								phone = "010-624" + phone;
							}
							AppOpenIntent.openDial(mContext, phone);
						} else {
							AppShow.showToast(mContext, mContext.getResources()
									.getString(R.string.dial_error),
									2000);
						}
					}
				}
			});
			holder.btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Second button messages telephone only; phone is never used here, so an entry
					// that has only phone shows the error toast.
					if (data.telephone != null && data.telephone.length() > 0) {
						AppOpenIntent.openMsg(mContext, data.telephone, "");
					} else {
						AppShow.showToast(mContext, mContext.getResources()
								.getString(R.string.message_error),
								2000);
					}
				}
			});
			holder.btn3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Third button. The toString text is built once per click and reused by the
					// copy and send-card items.
					final String mMsg = data.toString();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle(
							mContext.getResources().getString(
									R.string.handle_more))
							.setItems(
									new String[] {
											mContext.getResources().getString(
													R.string.send_mail),
											mContext.getResources().getString(
													R.string.copy),
											mContext.getResources().getString(
													R.string.send_card),
											mContext.getResources().getString(
													R.string.add_to_contacts) },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// which follows the order of the four labels above (0
											// email, 1 copy, 2 send card, 3 add to contacts);
											// reordering the array requires reordering these
											// cases.
											switch (which) {
											case 0:
												String email = data.email;
												if (email != null
														&& email.length() > 0) {
													// Only the recipient comes from the entry; subject,
													// body and attachment are left blank.
													String emailContext = "";
													String subject = "";
													String attachfile = "";
													AppOpenIntent.openEmail(
															mContext, subject,
															emailContext,
															attachfile,
															new String[] { email });
												} else {
													AppShow.showToast(
															mContext,
															mContext.getResources()
																	.getString(
																			R.string.mail_error),
															2000);
												}
												break;
											case 1:
												// The text-only android.text.ClipboardManager is
												// used, and setText replaces whatever the clipboard
												// held.
												ClipboardManager c = (ClipboardManager) mContext
														.getSystemService(Context.CLIPBOARD_SERVICE);
												String str = "";
												if (mMsg != null
														&& mMsg.length() > 0) {
													str = mMsg;
												}
												c.setText(str);
												break;
											case 2:
												// This is the same call as the second button, but
												// with the number left blank and the entry text
												// passed as the second argument.
												AppOpenIntent.openMsg(mContext,
														"", mMsg);
												break;
											case 3:
												ManagerContact mc = new ManagerContact();
												// The lookup matches telephone and name exactly.
												// phone is not checked, so an entry stored in the
												// contacts under its other number counts as new.
												boolean flag = mc
														.getContactPeople(
																mContext,
																data.telephone,
																data.name);
												// 联系人已存在时先询问
												if (!flag) {
													// The positive button still creates the contact, the
													// neutral button passes the name to the contacts
													// list, and the negative button just closes the
													// dialog.
													AlertDialog.Builder builder = new AlertDialog.Builder(
															mContext);
													builder.setTitle(
															mContext.getResources()
																	.getString(
																			R.string.hint))
															.setMessage(
																	mContext.getResources()
																			.getString(
																					R.string.contacts_message))
															.setPositiveButton(
																	mContext.getResources()
																			.getString(
																					R.string.contacts_affirm),
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			AppOpenIntent
																					.openNewContact(
																							mContext,
																							data.name,
																							data.telephone,
																							data.phone,
																							data.email,
																							data.dept,
																							data.company);
																		}
																	})
															.setNeutralButton(
																	mContext.getResources()
																			.getString(
																					R.string.contacts_look),
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			AppOpenIntent
																					.openContactList(
																							mContext,
																							data.name);
																		}
																	})
															.setNegativeButton(
																	mContext.getResources()
																			.getString(
																					R.string.cancel),
																	null)
															.show();
												} else {
													// With no match, the new-contact screen opens
													// directly, using the same six fields as the
													// positive button above.
													AppOpenIntent.openNewContact(
															mContext,
															data.name,
															data.telephone,
															data.phone,
															data.email,
															data.dept,
															data.company);
												}
												break;
											}

										}
									}).show();

				}
			});

		}
		return convertView;
	}

	/**
	 * Makes positon the single expanded row. It clears the previous row's flag and view, sets the
	 * new ones, then remembers the position in last.
	 */
	public void open(int positon) {
		cur = positon;
		// Each step has its own try, so a failure in one does not skip the rest. On the first call
		// last is -1: mData.get(-1) throws and views.get(-1) returns null, both are swallowed, and
		// only cur is opened.
		try {
			mData.get(last).isshow = false;
		} catch (Exception e) {
		}
		try {
			mData.get(cur).isshow = true;
		} catch (Exception e) {
		}
		// A position that was never bound has no entry in views. In that case only its isshow flag
		// changes, and getView applies the flag when the row is drawn.
		try {
			views.get(last).setVisibility(View.GONE);
		} catch (Exception e) {
		}
		try {
			views.get(cur).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
		// Calling open twice with the same position leaves that row open, because it is cleared
		// and then set again in that order.
		last = cur;
	}

	public static class ViewHolder {// 内部类-缓存需要操作的数据，此处有利于数据缓存，代码设计上的优化
		public TextView name;
		public TextView dept;
		public TextView company;
		public TextView telephone;
		public TextView phone;
		public TextView email;
		public LinearLayout oper_ll;
		public Button btn1;
		public Button btn2;
		public Button btn3;

	}

}
