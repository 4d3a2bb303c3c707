/*
 * Shows a caller-identification overlay window during phone calls, using contact details cached in
 * a local table, and fills that table from a remote lookup when the number is unknown. onReceive
 * records whether the call is outgoing and registers a call-state listener, which reacts to
 * ringing, off-hook and idle states. addPopScreen looks the number up in two local columns and
 * either builds and shows the overlay or calls getData. getData posts the number to the server,
 * parses the answer with personInfoResp and stores the people found, so a later call can match
 * them. Static lists track every overlay added, so the close button and call end can remove them.
 */
package com.galnovex.approval.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.approval.db.dao.PopScreenDao;
import com.galnovex.approval.model.PopScreen;
import com.galnovex.contact.model.GalnovexPerson;
import com.galnovex.contact.server.BaseResp;
import com.galnovex.contact.server.UtilHttp;
import com.galnovex.download.DownloadApp;
import com.galnovex.push.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.deepos.android.common.AppImage;
import net.deepos.android.common.Base64;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.http.StringHttpResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @ClassName: PhoneReceiver
 * @Description: 设置接收电话的广播接受器
 *
 */
public class PhoneReceiver extends BroadcastReceiver {
    /**
     * Window manager and root view of the last overlay this instance added; the idle state removes
     * this pair.
     */
    private WindowManager wm;
    private LinearLayout layout;
    /**
     * Number being looked up: the dialled number from onReceive or the incoming number from the
     * listener, with a leading "010" stripped.
     */
    private String phonenum;
    /**
     * Details copied from the matched local row and shown in the overlay; mEmpNum also names the
     * cached avatar file.
     */
    private String mNamne;
    private String mCrpname;
    private String mSectionname;
    private String mEmpNum;
    /**
     * Set in onReceive before the listener is registered; every database, window and network call
     * below depends on it.
     */
    private Context mContext;

    /**
     * Static, so shared by all receiver instances; the two lists are kept in parallel, so the same
     * index pairs a window manager with the layout it shows.
     */
    private static LinkedList<WindowManager> mWindowManagerList = new LinkedList<WindowManager>();
    private static LinkedList<LinearLayout> mLayoutList = new LinkedList<LinearLayout>();
    /**
     * True for an incoming-call broadcast, false for an outgoing one; off-hook uses it to show an
     * outgoing popup once, and idle uses it to decide whether to unregister.
     */
    private boolean isReceive;
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // An empty incoming number keeps the stored value, so the dialled number from
            // onReceive stays in use for outgoing calls.
            if (!"".equals(incomingNumber)) {
                phonenum = incomingNumber;
            }

            // Example: "01012345678" becomes "12345678" before any lookup.
            if (phonenum != null && phonenum.startsWith("010")) {
                phonenum = phonenum.substring(3);
            }
            switch (state) {
                // An incoming call shows its popup while ringing.
                case TelephonyManager.CALL_STATE_RINGING:
                    addPopScreen();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // For an outgoing call the flag is still false, so the popup is added once and
                    // the flag flips; an incoming call already has the flag set and gets no second
                    // popup when answered.
                    if (!isReceive) {
                        isReceive = !isReceive;
                        addPopScreen();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (wm != null) {
                        // The view may already have been removed by the close button or never
                        // added (no local match), so the failure is only logged.
                        try {
                            wm.removeView(layout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Only empties the shared lists; removal from the screen happens through wm
                    // above.
                    int windowManagerNum = mWindowManagerList.size();
                    for (int i = 0; i < windowManagerNum; i++) {
                        mWindowManagerList.poll();
                        mLayoutList.poll();
                    }
                    // When Wi-Fi is neither connected nor connecting, the number is checked again
                    // and, if still unknown locally, sent to the remote lookup.
                    if (!isWifi(mContext)) {
                        PopScreenDao mPopScreenDao = new PopScreenDao(mContext);
                        mPopScreenDao.startReadableDatabase(false);
                        List<PopScreen> popscreen = mPopScreenDao.queryList(null, " phonenum = ? ",
                                new String[]{phonenum}, null, null, null, null);
                        List<PopScreen> popscreenphone = mPopScreenDao.queryList(null, " phone = ? ",
                                new String[]{phonenum}, null, null, null, null);
                        mPopScreenDao.closeDatabase(false);
                        if (popscreen.size() == 0 && popscreenphone.size() == 0) {
                            // 调用远组接口
                            getData();
                        }
                    }
                    // 通话结束（去电的监听在接通后才算）：注销本次的监听，下次来电不再重复弹出
                    if (isReceive) {
                        ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Outgoing-call broadcasts carry the dialled number in an extra; any other action is treated
     * as an incoming call.
     */
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            phonenum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            isReceive = false;
        } else {
            isReceive = true;
        }
        // 通过上下文环境获取电话服务
        mContext = context;
        // Registration here is what makes the listener above receive call-state changes for this
        // call.
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 对电话进行监听
        telMgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Looks the number up in both the phonenum and phone columns; with no match it starts the
     * remote lookup and shows nothing now, since getData only stores results for later calls.
     */
    private void addPopScreen() {
        PopScreenDao mPopScreenDao = new PopScreenDao(mContext);
        mPopScreenDao.startReadableDatabase(false);
        List<PopScreen> popscreen = mPopScreenDao.queryList(null, " phonenum = ? ",
                new String[]{phonenum}, null, null, null, null);
        List<PopScreen> popscreenphone = mPopScreenDao.queryList(null, " phone = ? ",
                new String[]{phonenum}, null, null, null, null);
        mPopScreenDao.closeDatabase(false);
        if (popscreen.size() == 0 && popscreenphone.size() == 0) {
            // 调用远组接口
            getData();
        } else {
            // A match in the phonenum column takes precedence; only the first row of a list is
            // used.
            if (popscreen.size() == 0) {
                mNamne = popscreenphone.get(0).name;
                mCrpname = popscreenphone.get(0).crpname;
                mSectionname = popscreenphone.get(0).sectionname;
                mEmpNum = popscreenphone.get(0).empnum;
            } else {
                mNamne = popscreen.get(0).name;
                mCrpname = popscreen.get(0).crpname;
                mSectionname = popscreen.get(0).sectionname;
                mEmpNum = popscreen.get(0).empnum;
            }
            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
            // A phone-type window drawn over other apps; not focusable and not touch-modal, so key
            // input and touches outside it go to the windows behind.
            layoutparams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutparams.gravity = Gravity.TOP;
            // Full screen width, placed at the top; height comes from a resource.
            layoutparams.width = WindowManager.LayoutParams.FILL_PARENT;
            layoutparams.height = (int) mContext.getResources().getDimension(R.string.companypwd);
            layoutparams.format = PixelFormat.RGBA_8888;
            LayoutParams params = new LayoutParams();
            params.width = LayoutParams.FILL_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            LayoutParams imageParams = new LayoutParams();
            // The avatar is square, using the same resource for width and height.
            imageParams.width = (int) mContext.getResources().getDimension(R.string.cancelsuss);
            imageParams.height = (int) mContext.getResources().getDimension(R.string.cancelsuss);
            LayoutParams popScreenParams = new LayoutParams();
            popScreenParams.width = (int) mContext.getResources().getDimension(com.jalvario.special.R.dimen.pop_screen_x);
            popScreenParams.height = (int) mContext.getResources().getDimension(com.jalvario.special.R.dimen.pop_screen_x);
            // Rows stacked top to bottom: close button, avatar, name, company, department.
            layout = new LinearLayout(mContext);
            layout.setBackgroundResource(com.jalvario.special.R.drawable.pop_screen_bg);
            layout.setOrientation(LinearLayout.VERTICAL);
            // 右上角Ｘ按钮及布局
            LinearLayout popScreenXLayout = new LinearLayout(mContext);
            popScreenXLayout.setGravity(Gravity.RIGHT);
            ImageView popScreenX = new ImageView(mContext);
            popScreenX.setImageResource(com.jalvario.special.R.drawable.pop_screen_x);
            popScreenX.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes every overlay recorded in the shared lists, not just this one; each
                    // removal failure is caught so the rest are still tried, then both lists are
                    // drained by the count taken first.
                    int windowManagerNum = mWindowManagerList.size();
                    for (int i = 0; i < windowManagerNum; i++) {
                        try {
                            mWindowManagerList.get(i).removeView(mLayoutList.get(i));// 隐藏
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < windowManagerNum; i++) {
                        mWindowManagerList.poll();
                        mLayoutList.poll();
                    }
                }
            });
            popScreenXLayout.addView(popScreenX, popScreenParams);
            // 头像及布局
            LinearLayout imageLayout = new LinearLayout(mContext);
            imageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView image = new ImageView(mContext);
            image.setImageResource(com.jalvario.special.R.drawable.image_masking);
            try {
                // The avatar is read from the cache directory as the employee number plus ".jpg";
                // a decodable file is scaled to 250 by 250, an undecodable one falls back to the
                // default image.
                File f = new File(mContext.getCacheDir() + File.separator + mEmpNum + ".jpg");
                FileInputStream in = new FileInputStream(f);
                Bitmap bm = BitmapFactory.decodeStream(in);
                in.close();
                if (bm != null) {
                    bm = AppImage.zoomBitmap(bm, 250, 250);
                    Drawable drawable = new BitmapDrawable(bm);
                    image.setBackgroundDrawable(drawable);
                } else {
                    image.setBackgroundResource(com.jalvario.special.R.drawable.pop_screen_default);
                }
            } catch (FileNotFoundException e) {
                // 未下载到本地
                e.printStackTrace();
                image.setBackgroundResource(com.jalvario.special.R.drawable.pop_screen_default);
                // 下载头像
                String url = "https://icons.example/personicon/" + mEmpNum + ".jpg";
                DownloadApp downloader = new DownloadApp(mContext, url, mEmpNum, "");
                downloader.startToCacheLogoDownload();
            } catch (IOException e) {
                // Other I/O errors are only logged and leave the image view as already set.
                e.printStackTrace();
            }
            imageLayout.addView(image, imageParams);
            // 姓名
            TextView namne = new TextView(mContext);
            namne.setText(mNamne);
            namne.setTextColor(mContext.getResources().getColor(R.id.addreceiver));
            namne.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            namne.setGravity(Gravity.CENTER_HORIZONTAL);
            // 企业
            TextView crpname = new TextView(mContext);
            crpname.setText(mCrpname);
            crpname.setTextColor(mContext.getResources().getColor(R.id.addreceiver));
            crpname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            crpname.setGravity(Gravity.CENTER_HORIZONTAL);
            // 部门
            TextView sectionname = new TextView(mContext);
            sectionname.setText(mSectionname);
            sectionname.setTextColor(mContext.getResources().getColor(R.id.addreceiver));
            sectionname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            sectionname.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(popScreenXLayout, params);
            layout.addView(imageLayout, params);
            layout.addView(namne, params);
            layout.addView(crpname, params);
            layout.addView(sectionname, params);
            // Shown first, then recorded in the shared lists so the close button and idle cleanup
            // can find it.
            wm.addView(layout, layoutparams);//添加显示
            mWindowManagerList.add(wm);
            mLayoutList.add(layout);

        }
    }

    /**
     * Sends {"key": number} to the remote list service without waiting; the popup for the current
     * call is not shown from here, and results only matter to later lookups through the local
     * table.
     */
    private void getData() {
        // 远祖接口调
        // 参数
        if (phonenum != null && phonenum.startsWith("010")) {
            phonenum = phonenum.substring(3);
        }
        String json = null;
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("key", phonenum);
        } catch (JSONException e) {
            // JSON格式错误
        }
        json = mJSONObject.toString();
        if (json != null) {
            RequestParams requestParams = new RequestParams();
            requestParams.setDesGZip(false, false, true);
            requestParams.setEntityString(json);
            HttpResponseListener listener = new StringHttpResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // The response body is Base64 text, decoded as UTF-8 before JSON parsing.
                    String respStr = Base64.decode(content, "UTF-8");
                    //json解析
                    BaseResp resp = personInfoResp(respStr);
                    if (resp != null && resp.isSuc()) {
                        //结果返回
                        List<GalnovexPerson> result = (List<GalnovexPerson>) resp.data;
                        // An empty or missing list stores nothing, so the number stays unknown and
                        // is looked up again on the next call.
                        if (result != null && result.size() > 0) {
                            List<PopScreen> mPopScreenList = new ArrayList<PopScreen>();
                            for (int i = 0; i < result.size(); i++) {
                                PopScreen info = new PopScreen();
                                info.crpname = result.get(i).company;
                                info.sectionname = result.get(i).dept;
                                info.name = result.get(i).name;
                                info.empnum = result.get(i).empnum;
                                // telephone goes to the phonenum column and phone to the phone
                                // column, the two columns addPopScreen and the idle check query.
                                info.phonenum = result.get(i).telephone;
                                info.phone = result.get(i).phone;
                                mPopScreenList.add(info);
                            }
                            // 保存到本地数据库
                            PopScreenDao mPopScreenDao = new PopScreenDao(mContext);
                            mPopScreenDao.startReadableDatabase(false);
                            mPopScreenDao.insertList(mPopScreenList);
                            mPopScreenDao.closeDatabase(false);
                        }
                    }
                }

                // Failures are ignored and not retried; the number stays absent locally, so the
                // next call asks again.
                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                }

                @Override
                public void onFinish() {
                }
            };
            UtilHttp.post(mContext, "https://mob.example:8080/UFService/findman2/list", requestParams, listener);
        }

    }

    /**
     * Expects a root object whose "result" array gives the two BaseResp arguments; only code
     * "E000" marks success and fills data from "list", an array of rows of at least seven strings
     * each, passed in order to GalnovexPerson. Example:
     * {"result":["E000","x"],"list":[["a","b","c","d","e","f","g"]]} yields one person. Any parse
     * error is logged and whatever resp holds so far is returned.
     */
    public static BaseResp personInfoResp(String respStr) {
        BaseResp resp = null;
        try {
            JSONTokener jsonParser = new JSONTokener(respStr);
            JSONObject jsonRoot = (JSONObject) jsonParser.nextValue();
            JSONArray statusList = jsonRoot.optJSONArray("result");
            // With no "result" array this throws, the catch logs it, and null is returned.
            resp = new BaseResp(statusList.optString(0), statusList.optString(1));
            // 返回码等于E000表示成功
            if ("E000".equals(resp.code)) {
                List<GalnovexPerson> mList = new ArrayList<GalnovexPerson>();
                // Success is set before the list is parsed, so if a later row fails to parse, resp
                // reports success but data is not assigned here.
                resp.setSuc();
                JSONArray list = jsonRoot.optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONArray mArray = list.getJSONArray(i);
                    List<String> personList = new ArrayList<String>();
                    // Entries past the seventh are collected but not used; a row shorter than
                    // seven throws and ends parsing.
                    for (int j = 0; j < mArray.length(); j++) {
                        String person = mArray.optString(j);
                        personList.add(person);
                    }
                    GalnovexPerson contact = new GalnovexPerson(personList.get(0), personList.get(1), personList.get(2), personList.get(3), personList.get(4), personList.get(5), personList.get(6));
                    mList.add(contact);
                }
                resp.data = mList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /* 判断wifi是否连接  true=>已连接或正在连接,false=>未连接
     */
    private boolean isWifi(Context c) {
        ConnectivityManager cwjManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        State wifi = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // Connecting counts as Wi-Fi too, so a phone still joining a network skips the remote
        // lookup at call end.
        if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
            return true;
        } else {
            return false;
        }
    }
}
