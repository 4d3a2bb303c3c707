/*
 * Login screen for the approval app. On creation it starts the push and boot services, sends the
 * user to Register if the device is not registered yet, loads saved credentials, and may log in
 * automatically. Each resume asks the server whether a captcha is needed, and the answer sets
 * isVerification, which decides which request form getListNet sends. Every server call uses the
 * same envelope: a gzipped UTF-8 body with an MAVersion header, and a reply that is un-gzipped,
 * URL-decoded and parsed as XML. A successful login saves the user to preferences and the
 * databases, then goes to AppHome, directly or after cloud verification.
 */
package com.galnovex.approval.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.approval.MyApplication;
import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.db.dao.LoginUserDao;
import com.galnovex.approval.db.dao.LoginUsersDao;
import com.galnovex.approval.db.dao.UserDao;
import com.galnovex.approval.db.dao.WorkDao;
import com.galnovex.approval.model.LoginUser;
import com.galnovex.approval.model.User;
import com.galnovex.approval.model.Users;
import com.galnovex.approval.model.Verification;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.service.BootAutoService;
import com.galnovex.approval.xmlparser.BaseRespParser;
import com.galnovex.approval.xmlparser.UserAuthParser;
import com.galnovex.approval.xmlparser.VerificationParser;
import com.galnovex.approval.xmlparser.XMLParser;
import com.galnovex.ma.cloud.login.MaAuthAgent;
import com.galnovex.ma.cloud.login.MaAuthAgentListener;
import com.galnovex.ma.push.ncapproval.Push;
import com.galnovex.push.R;
import com.galnovex.view.LoginPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.deepos.android.common.AppIO;
import net.deepos.android.common.AppImage;
import net.deepos.android.common.DES;
import net.deepos.android.common.GZip;
import net.deepos.android.common.UtilFile;
import net.deepos.android.common.UtilStr;
import net.deepos.android.common.base64.BASE64Decoder;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.model.App;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fields such as mSubmitView, mRegisterView, mBack and mTitleCenterText, and helpers such as
 * showProgressDialog, showDialog and showToast, are inherited from SecondActivity.
 */
public class AppLogin extends SecondActivity {

    /**
     * Tag used by log() for every request and response trace in this activity.
     */
    private static final String TAG = "madevdemo";

    private Context mContext;
    private MyApplication mApp;
    private ListView mListView;
    private List<LoginUser> mListData;
    private BaseAdapter mListAdapter;
    /**
     * Login name; initData loads it from preferences and the login button overwrites it from the
     * field. After a successful login it is written back to preferences and to the login-history
     * table.
     */
    private String mUser;
    private EditText mUserET;
    private EditText mPassET;
    private TextView mDisplayTV;
    private CheckBox mRememberCB;
    private RelativeLayout mRememberLayout;
    private RelativeLayout mVerificationLayout;
    /**
     * Password, untrimmed, with the same lifecycle as mUser.
     */
    private String mPassword;
    /**
     * Auto-login preference, read once in initData, so later checkbox changes do not affect this
     * run.
     */
    private boolean mIsAutoLogin = false;
    /**
     * Set from the "quit" intent extra; when true the saved password is still filled in, but no
     * automatic login request is sent.
     */
    private boolean mQuit;
    /**
     * Host and port used by getRegisterListNet and stored in preferences by writeSharedInfo.
     */
    private String mInputIP;
    private View.OnClickListener onClickListener;
    private Button mClickBtn;
    private Button mCheckVersionBtn;
    private Push mPush;
    private ImageView mArrow;
    private EditText mVerificationET;
    private ImageView mVerificationView;

    // pref
    private NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactselectitem);
        mContext = this;
        mApp = (MyApplication) getApplication();
        mPush = new Push();
        mPush.checkService(mContext);

        Intent intent = new Intent(this, BootAutoService.class);
        startService(intent);

        // When the device is not registered, Register is started on top, but this activity still
        // finishes its setup and stays underneath.
        mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(mContext);
        if (!mNCMobileApprovalSharedPreferences.getIsRegister()) {
            Intent mIntent = new Intent(mContext, Register.class);
            mContext.startActivity(mIntent);
        }

        // initData must run before initView, because initView reads mUser, mPassword, mIsAutoLogin
        // and mQuit.
        initData();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.jalvario.special.R.menu.main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the captcha state is
        // refreshed each time, for example after coming back from Register.
        if (mNCMobileApprovalSharedPreferences.getIsRegister()) {
            getVerificationListNet();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res = false;
        // Double-press exit: a press at 10000 ms shows the hint; a press at 11500 ms (1500 ms
        // later, within 2000) finishes and exits; a press at 13000 ms instead shows the hint
        // again. The back key's down event never reaches super, so it does not close the screen on
        // its own.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                exitTime = System.currentTimeMillis();
                showToast("再按一次退出");
            } else {
                exitTime = 0;

                this.finish();
                // Ends the whole process after finishing, not just this activity.
                System.exit(0);
            }
        } else {
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }

    private void initData() {
        // Launch extras override stored settings; the port defaults to 80, so serverIp "srv" with
        // no port is stored as "srv:80". Auto-login is also switched on.
        String serverIp = getIntent().getStringExtra("serverIp");
        int serverPort = getIntent().getIntExtra("serverPort", 80);
        String loginName = getIntent().getStringExtra("loginName");
        String loginPass = getIntent().getStringExtra("loginPass");
        if (serverIp != null) {
            String ip = serverIp + ":" + serverPort;
            mNCMobileApprovalSharedPreferences.putAutoLogin(true);
            mNCMobileApprovalSharedPreferences.putLoginName(loginName);
            mNCMobileApprovalSharedPreferences.putLoginPaw(loginPass);
            mNCMobileApprovalSharedPreferences.putIpPort(ip);
        }

        mListData = new ArrayList<LoginUser>();

        // Read after the optional overwrite above, so values passed in the intent take effect in
        // this same run.
        mIsAutoLogin = mNCMobileApprovalSharedPreferences.getAutoLogin();
        mUser = mNCMobileApprovalSharedPreferences.getLoginName();
        mPassword = mNCMobileApprovalSharedPreferences.getLoginPaw();
        mQuit = getIntent().getBooleanExtra("quit", false);

        IntentFilter filter = new IntentFilter();
        // A LOGIN_USER broadcast copies its "loginuser" extra into the user-name field.
        filter.addAction("LOGIN_USER");
        mContext.registerReceiver(receiver, filter);
    }

    @Override
    protected void initView() {
        super.initView();

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case com.jalvario.special.R.id.btn_click:
                        // The name is trimmed but the password is taken as typed.
                        mUser = mUserET.getText().toString().trim();
                        mPassword = mPassET.getText().toString();
                        // An empty or all-space name shows a hint and sends no request.
                        if (!"".equals(mUserET.getText().toString().trim())) {
                            getListNet();
                        } else {
                            showToast("请输入用户名");
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        mClickBtn = (Button) findViewById(com.jalvario.special.R.id.btn_click);
        mClickBtn.setOnClickListener(onClickListener);

        mArrow = (ImageView) findViewById(com.jalvario.special.R.id.arrow);
        // 历史登录名
        LoginUsersDao dao = new LoginUsersDao(mContext);
        dao.startReadableDatabase(false);
        List<Users> mUsersList = dao.queryList();
        dao.closeDatabase(false);
        if (mUsersList.size() == 0) {
            mArrow.setVisibility(View.GONE);
        } else {
            mArrow.setVisibility(View.VISIBLE);
        }
        mArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the history popup 12 px below the arrow.
                new LoginPopupWindow(mContext).showAsDropDown(v, 0, 12);
            }
        });

        mUserET = (EditText) findViewById(com.jalvario.special.R.id.usernameET);
        mPassET = (EditText) findViewById(com.jalvario.special.R.id.passwordET);
        mUserET.setText(mUser);

        mRememberCB = (CheckBox) findViewById(com.jalvario.special.R.id.rememberCB);
        mRememberCB.setChecked(mNCMobileApprovalSharedPreferences.getAutoLogin());
        // Every toggle writes the auto-login preference right away.
        mRememberCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mRememberCB.isChecked()) {
                    mNCMobileApprovalSharedPreferences.putAutoLogin(true);
                }
                else {
                    mNCMobileApprovalSharedPreferences.putAutoLogin(false);
                }
            }
        });

        // Automatic login needs auto-login enabled, no quit flag and a non-empty saved password.
        // onResume has not run yet at this point, so isVerification is still false and getListNet
        // sends the request without a captcha.
        if (mIsAutoLogin == true) {
            mPassET.setText(mPassword);
            if (mQuit == false && !"".equals(mPassword)) {
                getListNet();
            }
        }

        // Hides the inherited submit buttons and shows the register entry instead.
        mSubmitView.setVisibility(View.GONE);
        mSubmitSaveView.setVisibility(View.GONE);
        mRegisterView.setVisibility(View.VISIBLE);
        mRegisterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, Register.class);
                mContext.startActivity(mIntent);
            }
        });
        mBack.setVisibility(View.GONE);
        mTitleCenterText.setText(mContext.getResources().getString(com.jalvario.special.R.string.login));
        // 验证码
        mVerificationView = (ImageView) findViewById(com.jalvario.special.R.id.verification);
        // Tapping the captcha image requests a new one.
        mVerificationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getVerificationListNet();
            }
        });
        mVerificationET = (EditText) findViewById(com.jalvario.special.R.id.verificationET);
        mVerificationLayout = (RelativeLayout) findViewById(com.jalvario.special.R.id.verification_layout);
        mRememberLayout = (RelativeLayout) findViewById(com.jalvario.special.R.id.remember_layout);

        // Starting layout without a captcha; getVerificationListNet switches to the captcha layout
        // if the server requires one.
        mPassET.setBackgroundResource(com.jalvario.special.R.drawable.login_bg_2);
        mVerificationLayout.setVisibility(View.GONE);
        mRememberLayout.setVisibility(View.VISIBLE);
    }

    private void refreshView() {
        refreshListView();
    }

    private void refreshListView() {
    }

    /**
     * Asks the server whether login needs a captcha. An iscaptcha of "1" shows the image and
     * captcha field, and "0" hides them. Any other value leaves both the layout and isVerification
     * unchanged.
     */
    private void getVerificationListNet() {
        // The progress dialog is removed in the listener's onFinish.
        showProgressDialog();
        final String url = UtilData.getHostServer(mContext) + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
        String json = UtilReq.verificationReq();
        if (json != null) {
            log(url);
            log(json);
            RequestParams params = new RequestParams();
            try {
                // UTF-8 is always supported in Java, so this catch does not run in practice.
                params.setEntityByte(GZip.gZip(json.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.addHeader("MAVersion", "3.0");
            HttpResponseListener responseListener = new BinaryHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, byte[] content) {
                    byte[] data = GZip.unGZip(content);
                    try {
                        String resp = URLDecoder.decode(new String(data, "utf-8"), "utf-8").trim();
                        AppLogin.this.log("suc:" + statusCode + "\n" + resp);
                        VerificationParser.getBaseResp(XMLParser.getSaxData(resp));
                        Verification mVerification = VerificationParser.getData(XMLParser.getSaxData(resp));
                        if ("1".equals(mVerification.getIscaptcha())) {
                            isVerification = true;
                            String icon = mVerification.getCaptcha();
                            BASE64Decoder decoder = new BASE64Decoder();
                            try {
                                // Decodes the Base64 captcha image from the reply; loadData writes
                                // it to cache and shows it.
                                byte[] bytes = decoder.decodeBuffer(icon);
                                for (int i = 0; i < bytes.length; ++i) {
                                    if (bytes[i] < 0) {
                                        bytes[i] += 256;
                                    }
                                }
                                loadData(bytes);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            mPassET.setBackgroundResource(com.jalvario.special.R.drawable.login_bg_3);
                            mVerificationET.setBackgroundResource(com.jalvario.special.R.drawable.login_bg_2);
                            mVerificationLayout.setVisibility(View.VISIBLE);
                            mRememberLayout.setVisibility(View.GONE);
                            // Turns off auto-login and clears the stored password, so the next
                            // launch cannot log in by itself past a captcha.
                            mNCMobileApprovalSharedPreferences.putAutoLogin(false);
                            mNCMobileApprovalSharedPreferences.putLoginPaw("");

                        }
                        else if ("0".equals(mVerification.getIscaptcha())) {
                            isVerification = false;
                            mPassET.setBackgroundResource(com.jalvario.special.R.drawable.login_bg_2);
                            mVerificationLayout.setVisibility(View.GONE);
                            mRememberLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    AppLogin.this.log("error:" + statusCode + "\n" + content);
                    // The HTTP status code becomes the dialog title, and the prefix marks the
                    // message as coming from this server.
                    AppLogin.this.showDialog("" + statusCode, "\n" + PRE_FIX_MA + content
                            + "\n");
                }

                @Override
                public void onFinish() {
                    AppLogin.this.removeProgressDialog();
                }
            };
            UtilHttp.post(mContext, url, params, responseListener);
        }
    }

    /**
     * Sends the login request. The account is the field text after UtilStr.formatSpace, while
     * mUser keeps its own value. The captcha text is added only when the last captcha check set
     * isVerification.
     */
    private void getListNet() {
        showProgressDialog();
        String appkey = App.getMetaDataValue(mContext, "CLOUD_APPKEY");
        final String account = UtilStr.formatSpace(mUserET.getText().toString());
        final String url = UtilData.getHostServer(mContext) + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
        String json = null;
        if (isVerification) {
            json = UtilReq.userAuth(UtilData.getDeviceCode(mContext), UtilData.getCorpName(mContext), account,
                    mPassET.getText().toString(), UtilData.getWifiMac(mContext), "android", mPush.getToken(),
                    mNCMobileApprovalSharedPreferences.getDatetype(), appkey, mVerificationET.getText().toString());
        }
        else {
            json = UtilReq.userAuth(UtilData.getDeviceCode(mContext), UtilData.getCorpName(mContext), account,
                    mPassET.getText().toString(), UtilData.getWifiMac(mContext), "android", mPush.getToken(),
                    mNCMobileApprovalSharedPreferences.getDatetype(), appkey);
        }
        if (json != null) {
            log(url);
            RequestParams params = new RequestParams();
            try {
                params.setEntityByte(GZip.gZip(json.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.addHeader("MAVersion", "3.0");
            HttpResponseListener responseListener = new BinaryHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, byte[] content) {
                    byte[] data = GZip.unGZip(content);
                    try {
                        String resp = URLDecoder.decode(new String(data, "utf-8"), "utf-8").trim();
                        AppLogin.this.log("suc:" + statusCode + "\n" + resp);
                        BaseResp baseResp = UserAuthParser.getBaseResp(XMLParser.getSaxData(resp));
                        BaseRespParser.getVersion(XMLParser.getSaxData(resp));
                        // On success, the name joins the login history, credentials are saved, and
                        // only the first parsed user is used.
                        if (baseResp.isSuc()) {
                            insertDao();
                            // 保存登录用户名与密码
                            mNCMobileApprovalSharedPreferences.putLoginName(mUser);
                            mNCMobileApprovalSharedPreferences.putLoginPaw(mPassword);
                            List<User> list = UserAuthParser.getData(XMLParser.getSaxData(resp));
                            if (list.size() > 0) {
                                final User user = list.get(0);
                                // Missing fields get defaults; an absent account falls back to the
                                // name the user typed.
                                if (user.getAccountcode() == null) {
                                    user.setAccountcode("democorp");
                                }
                                if (user.getAccountname() == null) {
                                    user.setAccountname("示例");
                                }
                                if (user.getAccount() == null) {
                                    user.setAccount(account);
                                }

                                // Stores the user id in a local key-value file.
                                AppIO.write(mContext, "LOCAL_FILE_USER", "LOCAL_KEY_USERID", user.userid);

                                // Delete-then-insert keeps one row per userid and accountcode
                                // pair, so logging in again replaces the old row.
                                dbDelete(user);
                                dbInsert(user);

                                // Becomes the app-wide current user, which uploadCloud later
                                // reads.
                                MyApplication.User = user;
                                // Reloads saved login users for a fixed corp id into mListData.
                                List<LoginUser> loginUsers = dbQuery();
                                mListData.clear();
                                mListData.addAll(loginUsers);
                                refreshView();
                                // Cloud users must also pass authCloud before reaching the home
                                // screen; other users go there directly.
                                if (user.isCloud()) {
                                    // 对接云平台
                                    authCloud(user);
                                }
                                else {
                                    authsuccessfully();
                                }

                            }
                            else {
                                AppLogin.this.showDialog(baseResp.code, "解析出错");
                            }
                        }
                        else {
                            // On a rejected login, shows the server's description and clears the
                            // captcha field so a new code must be typed.
                            AppLogin.this.showDialog(baseResp.code, "\n" + PRE_FIX_MA
                                    + baseResp.desc + "\n");
                            mVerificationET.setText("");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    AppLogin.this.log("error:" + statusCode + "\n" + content);
                    AppLogin.this.showDialog("" + statusCode, "\n" + PRE_FIX_MA + content
                            + "\n");
                    // After a transport failure, re-checks the captcha state and loads a fresh
                    // image before clearing the old code.
                    getVerificationListNet();
                    mVerificationET.setText("");
                }

                @Override
                public void onFinish() {
                    AppLogin.this.removeProgressDialog();
                }
            };
            UtilHttp.post(mContext, url, params, responseListener);
        }
    }

    /**
     * Adds mUser to the login-history table only if a row with the same name is not already there,
     * found by a linear scan of all rows.
     */
    private void insertDao() {
        Users mUsers = new Users();
        mUsers.user = mUser;
        LoginUsersDao dao = new LoginUsersDao(mContext);
        dao.startReadableDatabase(false);
        List<Users> mUsersList = dao.queryList();
        boolean isExsit = false;
        for (int i = 0; i < mUsersList.size(); i++) {
            if (mUser.equals(mUsersList.get(i).user)) {
                isExsit = true;
                break;
            }
        }
        if (!isExsit) {
            dao.insert(mUsers);
        }
        dao.closeDatabase(false);
    }

    /**
     * 对接云平台
     */
    public void authCloud(User u) {
        showProgressDialog();

        MaAuthAgent maAuthAgent = MaAuthAgent.getInstance(mContext);
        MaAuthAgentListener listener = new MaAuthAgentListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                AppLogin.this.log("suc:" + statusCode + "\n" + content);
                if (statusCode == 0) {
                    authsuccessfully();
                }
                else {
                    // 连接云平台失败
                    AppLogin.this.showDialog("" + statusCode, "惠商云平台错误信息:" + content);
                }

            }

            @Override
            public void onStart(String url, String request) {

            }

            @Override
            public void onFinish() {
                AppLogin.this.removeProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AppLogin.this.log("error:" + statusCode + "\n" + content);
                AppLogin.this.showDialog("提示：" + statusCode, content);
            }
        };
        // Cloud corp code, account and password, the app key from the manifest metadata, and the
        // local account, name and private key.
        maAuthAgent.verifyCloud(u.getMCorpCode(), u.getMAccount(), u.getMPWD(),
                App.getMetaDataValue(mContext, "CLOUD_APPKEY"), u.getAccount(), u.getUsername(), u.getPrivateKey(),
                listener);
    }

    /**
     * Removes any stored row for this user's userid and accountcode before dbInsert adds the new
     * one.
     */
    private void dbDelete(User entity) {
        UserDao dao = new UserDao(mContext);
        dao.startWritableDatabase(false);
        dao.delete(" userid=? and accountcode=? ",
                new String[] { entity.userid, entity.accountcode });
        dao.closeDatabase(false);
    }

    private void dbInsert(User entity) {
        UserDao dao = new UserDao(mContext);
        dao.startWritableDatabase(false);
        dao.insert(entity);
        dao.closeDatabase(false);
    }

    /**
     * Returns saved login users whose corp_id equals the fixed value below.
     */
    private List<LoginUser> dbQuery() {
        LoginUserDao dao = new LoginUserDao(mContext);
        dao.startReadableDatabase(false);
        List<LoginUser> list = dao.queryList(" corp_id = ?",
                new String[] { "democorp123456" });
        dao.closeDatabase(false);
        return list;
    }

    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("LOGIN_USER".equals(action)) {
                mUserET.setText(intent.getStringExtra("loginuser"));
            }
        }
    };

    private void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Prefix put in front of server error messages in dialogs.
     */
    private static final String PRE_FIX_MA = "\u24dc";

    private static final String PRE_FIX_CLOUD = "\u24d2";

    /**
     * Set by the captcha check in getVerificationListNet and read by getListNet; false until the
     * first reply says a captcha is required.
     */
    private boolean isVerification;

    /**
     * Clears the stored time-version file and all rows of the work table so AppHome starts without
     * old data, then finishes so back does not return to login.
     */
    private void authsuccessfully() {
        AppIO.clear(mContext, "LOCAL_FILE_TIMEVERSION");
        dbClearWork();
        closeKeyBoard(mContext, mUserET);
        Intent intent = new Intent(mContext, AppHome.class);
        startActivity(intent);
        finish();
    }

    private void dbClearWork() {
        WorkDao dao = new WorkDao(mContext);
        dao.startWritableDatabase(false);
        dao.deleteAll();
        dao.closeDatabase(false);
    }

    /**
     * Writes the captcha bytes to verification.png in the cache directory, then scans the
     * directory for that file name. The file is decoded, scaled to the size AppImage reports for
     * this activity, and shown. If decoding fails, the previous image stays.
     */
    private void loadData(byte[] data) {
        UtilFile.writeByteArrayToFile(mContext.getCacheDir().getAbsolutePath() + File.separator
                + "verification.png", data, true);
        File cacheDir = new File(mContext.getCacheDir() + "");
        if (cacheDir.isDirectory()) {
            File[] files = cacheDir.listFiles();
            for (File file : files) {
                String fName = file.toString().trim();
                // Keeps the text after the last "/", so "/data/cache/verification.png" becomes
                // "verification.png".
                String fileName = fName.substring(fName.lastIndexOf("/") + 1);
                try {
                    if ("verification.png".equals(fileName)) {
                        FileInputStream localStream = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(localStream);
                        localStream.close();
                        if (bitmap != null) {
                            bitmap = AppImage.zoomBitmap(bitmap, AppImage.getWidth(this),
                                    AppImage.getHeight(this));
                            mVerificationView.setImageBitmap(bitmap);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers this device with the host in mInputIP, sending its Wi-Fi MAC, IMEI, SIM, app
     * version and app key. On success it records the name in the history and calls
     * writeSharedInfo.
     */
    private void getRegisterListNet() {
        showProgressDialog();
        final String url = "http://" + mInputIP + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
        String json = UtilReq.devRegister(UtilData.getWifiMac(mContext), UtilData.getImei(mContext),
                UtilData.getSim(mContext), App.getVersion(mContext), App.getMetaDataValue(mContext, "CLOUD_APPKEY"));

        if (json != null) {
            log(json);
            RequestParams params = new RequestParams();
            try {
                params.setEntityByte(GZip.gZip(json.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.addHeader("MAVersion", "3.0");
            HttpResponseListener responseListener = new BinaryHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, byte[] content) {
                    byte[] data = GZip.unGZip(content);
                    try {
                        String resp = URLDecoder.decode(new String(data, "utf-8"), "utf-8").trim();
                        AppLogin.this.log(resp);
                        BaseResp baseResp = UserAuthParser.getBaseResp(XMLParser.getSaxData(resp));
                        if (baseResp.isSuc()) {
                            insertDao();
                            writeSharedInfo();
                        }
                        else {
                            AppLogin.this.showDialog(baseResp.code, "错误信息编码2: "
                                    + baseResp.desc);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    AppLogin.this.showDialog("" + statusCode, "服务器连接失败");
                }

                @Override
                public void onFinish() {
                    AppLogin.this.removeProgressDialog();
                }
            };
            UtilHttp.post(mContext, url, params, responseListener);
        }
    }

    /**
     * Saves the registration host, marks the device as registered, and closes this activity.
     */
    private void writeSharedInfo() {

        mNCMobileApprovalSharedPreferences.putIpPort(mInputIP);
        mNCMobileApprovalSharedPreferences.putIsRegister(true);
        finish();
    }

    /**
     * 上传要注册的云平台信息
     */
    private void uploadCorp() {
        String url = UtilData.getHostServer(mContext);
        url += "/maplugin/mcloudcorp";

        RequestParams params = new RequestParams();
        params.addHeader("MAVersion", "3.0");

        HttpResponseListener responseListener = new BinaryHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, byte[] content) {
                byte[] data1 = GZip.unGZip(content);
                byte[] data = DES.getInstance("CHANGEME").decode(data1, true);
                try {
                    String resp = URLDecoder.decode(new String(data, "utf-8"), "utf-8").trim();
                    try {
                        JSONTokener jsonParser = new JSONTokener(resp);
                        JSONObject jsonRoot = (JSONObject) jsonParser.nextValue();
                        String flag = jsonRoot.optString("flag");
                        if ("0".equals(flag)) {
                            String compcode = jsonRoot.optJSONObject("data").optString("compcode");
                            if (!"".equals(compcode)) {
                                uploadCloud(compcode);
                            }
                            else {
                                AppLogin.this.showDialog("" + statusCode, AppLogin.this.mContext.getResources()
                                        .getString(com.jalvario.special.R.string.force_update));
                            }
                        }
                        else {
                            String desc = jsonRoot.optString("desc");
                            AppLogin.this.log(desc);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AppLogin.this.showDialog("" + statusCode, AppLogin.this.mContext.getResources().getString(
                        com.jalvario.special.R.string.force_update));
            }

            @Override
            public void onFinish() {
            }
        };
        UtilHttp.post(mContext, url, params, responseListener);
    }

    /**
     * 上传要注册的云平台信息
     */
    private void uploadCloud(String compcode) {
        String usercode = MyApplication.User.getAccount();
        String username = MyApplication.User.getUsername();
        String appkey = App.getMetaDataValue(mContext, "CLOUD_APPKEY");
        String compurl = UtilData.getHostInput(mContext);
        String url = "http://mcloud.democorp.example/pubbase/mcloudcorp";
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("usercode", usercode);
            obj.putOpt("appkey", appkey);
            obj.putOpt("username", username);
            obj.putOpt("compcode", compcode);
            obj.putOpt("compurl", compurl);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String json = obj.toString();
        log(url);
        log(json);
        RequestParams params = new RequestParams();
        try {
            byte[] data = GZip.gZip(DES.getInstance("CHANGEME").encode(json.getBytes("utf-8"), true));
            params.setEntityByte(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpResponseListener responseListener = new BinaryHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, byte[] content) {
                authsuccessfully();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AppLogin.this.log("error:" + statusCode + "\n" + content);
                authsuccessfully();
            }

            @Override
            public void onFinish() {
            }
        };
        UtilHttp.post(mContext, url, params, responseListener);
    }
}
