/*
 * Keeps the app's settings in one private preferences file, "ncmobileapproval", with a put/get
 * pair per key for message and alert scheduling, list limits, date options, login, the welcome
 * screen, registration, the server address, downloads, gestures and version. Every put writes one
 * key through the editor made in the constructor and commits at once, so the value is on disk when
 * the call returns. Every get falls back to its own default when the key is absent, and two of
 * those defaults come from string resources. getIpPort is the only getter that changes the stored
 * value before returning it.
 */
package com.galnovex.approval.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvario.special.R;

public class NCMobileApprovalSharedPreferences {

    /**
     * Read only by getMaxJobNum and getMaxBillNum, to load their default values from resources.
     */
    private Context mContext = null;
    /**
     * One editor is reused by every put, and each put commits right after its single change, so no
     * edit is left pending between calls.
     */
    private SharedPreferences.Editor mUnifyEditor = null;
    private SharedPreferences mUnifyAppSharedPreferences = null;

    /**
     * These strings are the actual key names in the file; changing one makes data already saved
     * under the old name unreachable.
     */
    private final String APP_MSG_SETTING_WAYS_INDEX = "APP_MSG_SETTING_WAYS_INDEX";
    private final String START_TIME = "START_TIME";
    private final String END_TIME = "END_TIME";
    private final String IS_FULL_DAY = "IS_FULL_DAY";
    private final String IS_PUSHED = "IS_PUSHED";
    private final String ALERT_START_TIME = "ALERT_START_TIME";
    private final String ALERT_WAYS_INDEX = "ALERT_WAYS_INDEX";
    private final String MAX_JOB_NUM = "MAX_JOB_NUM";
    private final String MAX_BILL_NUM = "MAX_BILL_NUM";
    private final String DATE_TYPE = "DATE_TYPE";
    private final String SAVE_TIME = "SAVE_TIME";
    private final String LOGIN_NAME = "LOGIN_NAME";
    private final String LOGIN_PAW = "LOGIN_PAW";
    private final String IS_AUTO = "IS_AUTO";
    private final String WELCOME_IMAGE_VERSION = "WELCOME_IMAGE_VERSION";
    private final String WELCOME_NAME = "WELCOME_NAME";
    private final String IS_REGISTER = "IS_REGISTER";
    private final String IP = "IP";
    private final String DOWNLOAD_COUNT = "DOWNLOAD_COUNT";
    private final String GESTURE_PAW = "GESTURE_PAW";
    private final String IS_GESTURE_TIP = "IS_GESTURE_TIP";
    private final String CHANNEL_ORDER_IS_CLICKED = "CHANNEL_ORDER_IS_CLICKED";
    private final String IS_FIRST = "IS_FIRST";
    private final String VERSION_NAME = "VERSION_NAME";

    public NCMobileApprovalSharedPreferences(Context context) {
        this.mContext = context;
        // Every instance opens the same named file, so values written through one instance are
        // read by all others.
        this.mUnifyAppSharedPreferences = context.getSharedPreferences("ncmobileapproval", Context.MODE_PRIVATE);
        this.mUnifyEditor = this.mUnifyAppSharedPreferences.edit();
    }

    public void putAppMsgSettingWaysIndex(int index) {
        mUnifyEditor.putInt(APP_MSG_SETTING_WAYS_INDEX, index);
        // commit writes synchronously on the calling thread before returning.
        mUnifyEditor.commit();
    }

    public int getAppMsgSettingWaysIndex() {
        // With nothing stored, the index is 2; getAlertWaysIndex uses the same default for its own
        // key.
        return mUnifyAppSharedPreferences.getInt(APP_MSG_SETTING_WAYS_INDEX, 2);
    }

    public void putStartTime(String starttime) {
        mUnifyEditor.putString(START_TIME, starttime);
        mUnifyEditor.commit();
    }

    public String getStartTime() {
        // Together with the 23:59 default of getEndTime, an unset window spans the whole day.
        return mUnifyAppSharedPreferences.getString(START_TIME, "00:00");
    }

    public void putEndTime(String endtime) {
        mUnifyEditor.putString(END_TIME, endtime);
        mUnifyEditor.commit();
    }

    public String getEndTime() {
        return mUnifyAppSharedPreferences.getString(END_TIME, "23:59");
    }

    public void putIsfullday(boolean isfullday) {
        mUnifyEditor.putBoolean(IS_FULL_DAY, isfullday);
        mUnifyEditor.commit();
    }

    public boolean getIsfullday() {
        // Defaults to true, matching the full-day window that the start and end defaults describe.
        return mUnifyAppSharedPreferences.getBoolean(IS_FULL_DAY, true);
    }

    public void putIspushed(boolean ispushed) {
        mUnifyEditor.putBoolean(IS_PUSHED, ispushed);
        mUnifyEditor.commit();
    }

    public boolean getIspushed() {
        return mUnifyAppSharedPreferences.getBoolean(IS_PUSHED, true);
    }

    public void putAlertStartTime(String starttime) {
        mUnifyEditor.putString(ALERT_START_TIME, starttime);
        mUnifyEditor.commit();
    }

    public String getAlertStartTime() {
        // Kept apart from START_TIME, so changing the alert time does not move the message window.
        return mUnifyAppSharedPreferences.getString(ALERT_START_TIME, "10:00");
    }

    public void putAlertWaysIndex(int index) {
        mUnifyEditor.putInt(ALERT_WAYS_INDEX, index);
        mUnifyEditor.commit();
    }

    public int getAlertWaysIndex() {
        return mUnifyAppSharedPreferences.getInt(ALERT_WAYS_INDEX, 2);
    }

    public void putMaxJobNum(String maxJobNum) {
        mUnifyEditor.putString(MAX_JOB_NUM, maxJobNum);
        mUnifyEditor.commit();
    }

    public String getMaxJobNum() {
        // Java evaluates the resource lookup on every call, even when a value is already stored,
        // because the default is an ordinary argument.
        return mUnifyAppSharedPreferences.getString(MAX_JOB_NUM, mContext.getResources().getString(R.string.MaxJobNum));
    }

    public void putMaxBillNum(String maxBillNum) {
        mUnifyEditor.putString(MAX_BILL_NUM, maxBillNum);
        mUnifyEditor.commit();
    }

    public String getMaxBillNum() {
        // Same pattern as getMaxJobNum: stored as a String, with a default read from resources on
        // each call.
        return mUnifyAppSharedPreferences.getString(MAX_BILL_NUM, mContext.getResources().getString(R.string.MaxBillNum));
    }

    public void putDatetype(String datetype){
        mUnifyEditor.putString(DATE_TYPE, datetype);
        mUnifyEditor.commit();
    }
    public String getDatetype(){
        // Both this value and SAVE_TIME are stored as Strings, so an unset key yields the text "3"
        // here and "1" in getSavetime.
        return mUnifyAppSharedPreferences.getString(DATE_TYPE, "3");
    }
    public void putSavetime(String savetime){
        mUnifyEditor.putString(SAVE_TIME, savetime);
        mUnifyEditor.commit();
    }
    public String getSavetime(){
        return mUnifyAppSharedPreferences.getString(SAVE_TIME, "1");
    }

    public void putLoginName(String name) {
        mUnifyEditor.putString(LOGIN_NAME, name);
        mUnifyEditor.commit();
    }

    public String getLoginName() {
        // The empty-string default lets callers test for an unset login with isEmpty rather than a
        // null check.
        return mUnifyAppSharedPreferences.getString(LOGIN_NAME, "");
    }

    public void putLoginPaw(String paw) {
        mUnifyEditor.putString(LOGIN_PAW, paw);
        mUnifyEditor.commit();
    }

    public String getLoginPaw() {
        return mUnifyAppSharedPreferences.getString(LOGIN_PAW, "");
    }

    public void putWelcomeImageVersion(String version) {
        mUnifyEditor.putString(WELCOME_IMAGE_VERSION, version);
        mUnifyEditor.commit();
    }

    public String getWelcomeImageVersion() {
        return mUnifyAppSharedPreferences.getString(WELCOME_IMAGE_VERSION, "");
    }

    public void putAutoLogin(boolean isauto) {
        mUnifyEditor.putBoolean(IS_AUTO, isauto);
        mUnifyEditor.commit();
    }

    public boolean getAutoLogin() {
        // Auto-login stays off until putAutoLogin(true) has been called.
        return mUnifyAppSharedPreferences.getBoolean(IS_AUTO, false);
    }

    public void putWelcomeName(String name) {
        mUnifyEditor.putString(WELCOME_NAME, name);
        mUnifyEditor.commit();
    }

    public String getWelcomeName() {
        return mUnifyAppSharedPreferences.getString(WELCOME_NAME, "");
    }

    public void putIsRegister(boolean isregister) {
        mUnifyEditor.putBoolean(IS_REGISTER, isregister);
        mUnifyEditor.commit();
    }

    public boolean getIsRegister() {
        return mUnifyAppSharedPreferences.getBoolean(IS_REGISTER, false);
    }

    /**
     * The value is stored exactly as given; getIpPort may return a longer string than the one
     * written here.
     */
    public void putIpPort(String ip) {
        mUnifyEditor.putString(IP, ip);
        mUnifyEditor.commit();
    }

    public String getIpPort() {
        // A missing key yields an empty string, which fails the comparison below and is returned
        // unchanged.
        String ip = mUnifyAppSharedPreferences.getString(IP, "");
        // the default approval server is stored without its port
        if ("approval-server.example".equals(ip)) {
            ip = ip + ":8080";
        }
        return ip;
    }

    public void putDownloadCount(int count) {
        mUnifyEditor.putInt(DOWNLOAD_COUNT, count);
        mUnifyEditor.commit();
    }

    public int getDownloadCount() {
        // Starts at 0 when nothing is stored; this class only stores the value, and any increment
        // is up to the caller.
        return mUnifyAppSharedPreferences.getInt(DOWNLOAD_COUNT, 0);
    }

    public void putGesturePaw(String password){
        mUnifyEditor.putString(GESTURE_PAW,password);
        mUnifyEditor.commit();
    }
    public String getGesturePaw(){
        return mUnifyAppSharedPreferences.getString(GESTURE_PAW,"");
    }
    /**
     * Writes under IS_FIRST, whose key name differs from the method name.
     */
    public void putIsFirstpage(boolean isfirst){
        mUnifyEditor.putBoolean(IS_FIRST,isfirst);
        mUnifyEditor.commit();
    }
    public boolean getIsFirstpage(){
        return mUnifyAppSharedPreferences.getBoolean(IS_FIRST,false);
    }

    public void putIsGestureTip(boolean isGestureTip){
        mUnifyEditor.putBoolean(IS_GESTURE_TIP,isGestureTip);
        mUnifyEditor.commit();
    }
    public boolean getIsGestureTip(){
        // Defaults to true, so the gesture tip counts as enabled until it is set to false.
        return mUnifyAppSharedPreferences.getBoolean(IS_GESTURE_TIP,true);
    }

    /**
     * The isauto argument is written under CHANNEL_ORDER_IS_CLICKED, not under IS_AUTO, so it does
     * not affect getAutoLogin.
     */
    public void putChannelOrderIsClicked(boolean isauto) {
        mUnifyEditor.putBoolean(CHANNEL_ORDER_IS_CLICKED, isauto);
        mUnifyEditor.commit();
    }

    public boolean getChannelOrderIsClicked() {
        return mUnifyAppSharedPreferences.getBoolean(CHANNEL_ORDER_IS_CLICKED, false);
    }

    public String getVersionName(){
        // Returns an empty string until putVersionName has stored a value.
        return mUnifyAppSharedPreferences.getString(VERSION_NAME,"");
    }

    public void putVersionName(String versionName){
        mUnifyEditor.putString(VERSION_NAME,versionName);
        mUnifyEditor.commit();
    }
}
