/*
 * Builds the request bodies sent to the server as strings. Most methods write a fixed XML
 * envelope: an XML declaration, then data and transinfo, whose type attribute names the operation.
 * They fill it with one child element per argument, each passed through escapeXml first. A few
 * methods build JSON objects instead. FIX is the only field and is constant, so the methods share
 * no changing state and can be called in any order; each call returns a new string.
 */
package com.galnovex.approval.server;

import com.galnovex.approval.model.BillUser;
import com.galnovex.approval.model.WorkBill;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***************************
 * 各接口请求报文（XML/JSON）的拼装方法
 * 
 ***************************/
public class UtilReq {

	//审批意见后缀
	private static final String FIX="（来自移动端）";

	//转义XML特殊字符，null原样返回
	private static String escapeXml(String value){
		// Returns null rather than an empty string, so the caller's StringBuilder.append writes
		// the four characters null into the element; a caller that needs an empty element must
		// pass an empty string.
		if(value==null){
			return null;
		}
		// Ampersand must be replaced first; otherwise the entities added by later replacements get
		// escaped again, so "<" would become "&amp;lt;".
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Builds a JSON object with only action and device; putOpt leaves out any key whose value is
	 * null, and on a JSONException the trace is printed and the partly filled object is still
	 * serialised.
	 */
	private String voidReq(String action,String device){
		JSONObject val = new JSONObject();
		try {
			val.putOpt("action", action);
			val.putOpt("device", device);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val.toString();
	}

	/**
	 * Device registration body. The type attribute uses single quotes here, which XML treats the
	 * same as the double quotes used elsewhere. Each value is escaped, so a MAC address given as
	 * a&b is sent as a&amp;b.
	 */
	public static String devRegister(String macaddress,
                                     String imeicode,
                                     String simcode,
                                     String appversion,
                                     String appkey) {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type='dev_register'>")
				.append("<macaddress>").append(escapeXml(macaddress)).append("</macaddress>")
				.append("<imeicode>").append(escapeXml(imeicode)).append("</imeicode>")
				.append("<simcode>").append(escapeXml(simcode)).append("</simcode>")
				.append("<appversion>").append(escapeXml(appversion)).append("</appversion>")
				.append("<appkey>").append(escapeXml(appkey)).append("</appkey>")
				.append("</transinfo></data>");
		return sb.toString();
	}

	/**
	 * Login body without a captcha; elements follow the parameter order, and the password is
	 * written as given apart from escaping.
	 */
	public static String userAuth(String devicecode,
                                  String pkcorp,
                                  String usercode,
                                  String userpwd,
                                  String macaddress,
                                  String devicetype,
                                  String freeitem1,
                                  String datetype,
                                  String appkey) {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"user_authenticate\">")
				.append("<devicecode>").append(escapeXml(devicecode)).append("</devicecode>")
				.append("<pkcorp>").append(escapeXml(pkcorp)).append("</pkcorp>")
				.append("<usercode>").append(escapeXml(usercode)).append("</usercode>")
				.append("<userpwd>").append(escapeXml(userpwd)).append("</userpwd>")
				.append("<macaddress>").append(escapeXml(macaddress)).append("</macaddress>")
				.append("<devicetype>").append(escapeXml(devicetype)).append("</devicetype>")
				.append("<freeitem1>").append(escapeXml(freeitem1)).append("</freeitem1>")
				.append("<datetype>").append(escapeXml(datetype)).append("</datetype>")
				.append("<appkey>").append(escapeXml(appkey)).append("</appkey>")
				.append("</transinfo></data>");
		return sb.toString();
	}

	/**
	 * Same login body as the nine-argument overload, with verification added as a captcha element
	 * placed straight after userpwd; the two overloads differ only by that trailing parameter, so
	 * the argument count picks which body is built.
	 */
	public static String userAuth(String devicecode,
								  String pkcorp,
								  String usercode,
								  String userpwd,
								  String macaddress,
								  String devicetype,
								  String freeitem1,
								  String datetype,
								  String appkey,
								  String verification) {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"user_authenticate\">")
				.append("<devicecode>").append(escapeXml(devicecode)).append("</devicecode>")
				.append("<pkcorp>").append(escapeXml(pkcorp)).append("</pkcorp>")
				.append("<usercode>").append(escapeXml(usercode)).append("</usercode>")
				.append("<userpwd>").append(escapeXml(userpwd)).append("</userpwd>")
				.append("<captcha>").append(escapeXml(verification)).append("</captcha>")
				.append("<macaddress>").append(escapeXml(macaddress)).append("</macaddress>")
				.append("<devicetype>").append(escapeXml(devicetype)).append("</devicetype>")
				.append("<freeitem1>").append(escapeXml(freeitem1)).append("</freeitem1>")
				.append("<datetype>").append(escapeXml(datetype)).append("</datetype>")
				.append("<appkey>").append(escapeXml(appkey)).append("</appkey>")
				.append("</transinfo></data>");
		return sb.toString();
	}

    /**
     * Worklist query. pkcorp is the first parameter but is written after datetype, so the output
     * order is userid, datetype, pkcorp, querytype, billtype, version.
     */
    public static String taskQuery(String pkcorp, String userid, String datetype, String querytype, String billtype, String version) {
        StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"worklist\">")
				.append("<userid>").append(escapeXml(userid)).append("</userid>")
				.append("<datetype>").append(escapeXml(datetype)).append("</datetype>")
				.append("<pkcorp>").append(escapeXml(pkcorp)).append("</pkcorp>")
				.append("<querytype>").append(escapeXml(querytype)).append("</querytype>")
				.append("<billtype>").append(escapeXml(billtype)).append("</billtype>")
				.append("<version>").append(escapeXml(version)).append("</version>")
				.append("</transinfo></data>");
        return sb.toString();
    }
 /**
  * Like taskQuery, but with type reg_querybill and no pkcorp element.
  */
 public static String billQuery(String userid, String datetype, String querytype, String billtype, String version) {
        StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"reg_querybill\">")
				.append("<userid>").append(escapeXml(userid)).append("</userid>")
				.append("<datetype>").append(escapeXml(datetype)).append("</datetype>")
				.append("<querytype>").append(escapeXml(querytype)).append("</querytype>")
				.append("<billtype>").append(escapeXml(billtype)).append("</billtype>")
				.append("<version>").append(escapeXml(version)).append("</version>")
				.append("</transinfo></data>");
        return sb.toString();
    }

	/**
	 * Bill information request for a work item; billtype is written first even though it is the
	 * last parameter.
	 */
	public static String taskDetailQuery(String workid, String pkcorp, String billtype) {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"billinfo\">")
				.append("<billtype>").append(escapeXml(billtype)).append("</billtype>")
				.append("<workid>").append(escapeXml(workid)).append("</workid>")
				.append("<pkcorp>").append(escapeXml(pkcorp)).append("</pkcorp>")
				.append("</transinfo></data>");
		return sb.toString();
	}

	/**
	 * Detail request of type req_bill that carries only workid and pkcorp, with no bill type.
	 */
	public static String billDetailQuery(String workid, String pkcorp) {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"req_bill\">")
				.append("<workid>").append(escapeXml(workid)).append("</workid>")
				.append("<pkcorp>").append(escapeXml(pkcorp)).append("</pkcorp>")
				.append("</transinfo></data>");
		return sb.toString();
	}

	/**
	 * flowPicture and fileList build the same two-element body of billid then billtype and differ
	 * only in the type attribute.
	 */
	public static String flowPicture(String billid, String billtype) {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"reg_workflow\">")
				.append("<billid>").append(escapeXml(billid)).append("</billid>")
				.append("<billtype>").append(escapeXml(billtype)).append("</billtype>")
				.append("</transinfo></data>");
		return sb.toString();
	}

	/**
	 * Same body as flowPicture, under type reg_filelist.
	 */
	public static String fileList(String billid, String billtype) {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"reg_filelist\">")
				.append("<billid>").append(escapeXml(billid)).append("</billid>")
				.append("<billtype>").append(escapeXml(billtype)).append("</billtype>")
				.append("</transinfo></data>");
		return sb.toString();
	}

	/**
	 * File URL request; the bill identifiers come first in the output even though filename,
	 * filepath and fileid lead the parameter list.
	 */
	public static String fileUrl(String filename, String filepath, String fileid, String billid, String billtype) {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"reg_fileurl\">")
				.append("<billid>").append(escapeXml(billid)).append("</billid>")
				.append("<billtype>").append(escapeXml(billtype)).append("</billtype>")
				.append("<filename>").append(escapeXml(filename)).append("</filename>")
				.append("<filepath>").append(escapeXml(filepath)).append("</filepath>")
				.append("<fileid>").append(escapeXml(fileid)).append("</fileid>")
				.append("</transinfo></data>");
		return sb.toString();
	}

	/**
	 * Takes no input, so transinfo stays empty and only its type attribute selects the operation.
	 */
	public static String billTypeQuery() {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"reg_billtype\">")
				.append("</transinfo></data>");
		return sb.toString();
	}

	public static String billApproval(String billid,
                                      String billtype,
                                      String userid,
                                      List<BillUser> users,
                                      String action,
                                      String description,
                                      String userpwd) {
		// A null list is replaced by an empty one, so the loop below runs zero times and an empty
		// dispatchinfo element is still sent.
		if(users==null){
			users=new ArrayList<BillUser>();
		}
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"bill_approval\">")
				.append("<billid>").append(escapeXml(billid)).append("</billid>")
				.append("<billtype>").append(escapeXml(billtype)).append("</billtype>")
				.append("<userid>").append(escapeXml(userid)).append("</userid>")
				.append("<userpwd>").append(escapeXml(userpwd)).append("</userpwd>")
				.append("<dispatchinfo>");
		// Only users flagged as selected produce a dispatch entry: with three users of which one
		// is selected, dispatchinfo holds a single dispatch. String.valueOf turns each id into
		// text before it is escaped.
		for(BillUser u:users){
			if(u.isSelected()){
				// The XML comment is part of the sent body and is written once inside every
				// dispatch element.
				sb.append("<dispatch>")
				.append("<dispatcher>").append(escapeXml(String.valueOf(u.getUserid()))).append("</dispatcher>")
				.append("<!-- 活动ID -->")
				.append("<actid>").append(escapeXml(String.valueOf(u.getActid()))).append("</actid>")
				.append("</dispatch>");
			}
		}
		// FIX is added after escaping, so a description of OK is sent as OK（来自移动端）, and a null
		// description becomes the text null followed by the suffix.
		sb.append("</dispatchinfo>")
		.append("<action>").append(escapeXml(action)).append("</action>")
		.append("<description>").append(escapeXml(description)+FIX).append("</description>")
		.append("</transinfo></data>");
		return sb.toString();
	}

	public static String billApprovalBatch(String userid, List<WorkBill> bills,
                                           String action, String description, String userpwd) {
		// A null list becomes empty, which gives an empty billlist element.
		if(bills==null){
			bills = new ArrayList<WorkBill>();
		}
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"bill_approval_batch\">")
				.append("<userid>").append(escapeXml(userid)).append("</userid>")
				.append("<userpwd>").append(escapeXml(userpwd)).append("</userpwd>")
				.append("<billlist>");
		// Every bill is written with no selection filter, and each bill carries its own userid in
		// addition to the top-level userid.
		for(WorkBill m:bills){
				// Unlike the other fields, getDispatchinfo is appended without escapeXml, so its
				// text becomes markup in the body and has to be a well-formed XML fragment
				// already.
				sb.append("<bill>")
				.append("<billid>").append(escapeXml(String.valueOf(m.getBillid()))).append("</billid>")
				.append("<billtype>").append(escapeXml(String.valueOf(m.getBilltype()))).append("</billtype>")
				.append("<workid>").append(escapeXml(String.valueOf(m.getWorkid()))).append("</workid>")
				.append("<userid>").append(escapeXml(String.valueOf(m.getUserid()))).append("</userid>")
				.append("<dispatchinfo>").append(m.getDispatchinfo()).append("</dispatchinfo>")
				.append("</bill>");
		}
		// The description gets the same suffix as in billApproval.
		sb.append("</billlist>")
				.append("<action>").append(escapeXml(action)).append("</action>")
				.append("<description>").append(escapeXml(description)+FIX).append("</description>")
				.append("</transinfo></data>");
		return sb.toString();
	}

	/**
	 * Welcome image request for a version; the embedded XML comment is sent as part of the body.
	 */
	public static String welcomeImageUrl(String version) {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"reg_image\">")
				.append("<!-- 对应版本号 -->")
				.append("<version>").append(escapeXml(version)).append("</version>")
				.append("</transinfo></data>");
		return sb.toString();
	}

	/*******************************登录页面接口*************************************/
	/**
	 * 登录信息
	 * @param action
	 * @param device
	 * @param appkey
	 * @return JSON请求串
	 */
	public static String loginUserListReq(String action,String device,String appkey){
		// The output has the shape {action, device, para:{app_key}}; putOpt omits any null value,
		// so a null appkey yields an empty para object.
		JSONObject val = new JSONObject();
		try {
			val.putOpt("action", action);
			val.putOpt("device", device);
			JSONObject para = new JSONObject();
			para.putOpt("app_key",appkey);
			val.putOpt("para", para);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val.toString();
	}
	/**
	 * Feedback body in JSON with a fixed sysid; on Android's JSONObject, put with a null value
	 * removes the key, so missing fields are simply absent. On an exception the trace is printed
	 * and whatever was already added is returned.
	 */
	public static String unifyFeedbackReq(String packagename,String username,String mobile,String corp,String email,String memo){
		JSONObject mObj = new JSONObject();
		try {
			mObj.put("sysid", "00002");
			mObj.put("pid", packagename);
			mObj.put("username", username);
			mObj.put("mobile", mobile);
			mObj.put("corp", corp);
			mObj.put("email", email);
			mObj.put("memo", memo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mObj.toString();
	}
	
	/**
	 * Captcha request; like billTypeQuery, it has no child elements.
	 */
	public static String verificationReq(){
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"user_captcha\">")
				.append("</transinfo></data>");
		return sb.toString();
	}

	/**
	 * Reverses an approval for one bill; unlike billApproval, it carries no password, dispatch
	 * list or description.
	 */
	public static String billAntiApproval(String billid, String billtype, String userid) {
		StringBuilder sb = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<data><transinfo type=\"bill_unapproval\">")
				.append("<billid>").append(escapeXml(billid)).append("</billid>")
				.append("<billtype>").append(escapeXml(billtype)).append("</billtype>")
				.append("<userid>").append(escapeXml(userid)).append("</userid>")
				.append("</transinfo></data>");
		return sb.toString();
	}
}
