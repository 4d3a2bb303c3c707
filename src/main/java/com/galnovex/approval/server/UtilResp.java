/*
 * Parses JSON replies into BaseResp objects. Each parser reads the root object's result array and
 * takes its first two entries as code and description. A code of E000 is rewritten to the success
 * value through setSuc, so isSuc holds, and only then is the payload read into data. Any exception
 * is printed, and the method returns what it has built so far, or null when parsing failed before
 * the BaseResp was created.
 */
package com.galnovex.approval.server;

import com.galnovex.approval.common.Data;
import com.galnovex.approval.model.AppVersion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/***************************
 * 请求回来的JSON数据解析
 * checkVersionResp 	//解析版本检查
 * morAppsResp		//解析更多应用
 * 	
 *
 ***************************/
public class UtilResp {
	static String TAG = "--UtilResp--";

	public static BaseResp checkVersionResp(String resp){
		BaseResp baseResp=null;
		try {
			//解析版本
			JSONTokener jsonParser = new JSONTokener(resp);
			JSONObject jsonRoot = (JSONObject) jsonParser.nextValue();
			JSONArray result = jsonRoot.optJSONArray("result");
			baseResp = new BaseResp(result.optString(0),result.optString(1));
			//E000 表示成功
			if("E000".equals(baseResp.code)){
				baseResp.setSuc();
				JSONArray info = jsonRoot.optJSONArray("info");
				AppVersion appVersion = new AppVersion();
				appVersion.versionName=info.optString(0);
				appVersion.content=info.optString(1);
				// Index 2 of info is skipped; the URL is read from index 3.
				appVersion.url = info.optString(3);
				baseResp.data=appVersion;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseResp;
	}
	
	
	public static BaseResp morAppsResp(String resp){
		BaseResp baseResp=null;
		try {
			//解析应用
			JSONTokener jsonParser = new JSONTokener(resp);
			JSONObject jsonRoot = (JSONObject) jsonParser.nextValue();
			JSONArray result = jsonRoot.optJSONArray("result");
			baseResp = new BaseResp(result.optString(0),result.optString(1));
			List<Data> mList = new ArrayList<Data>();
			//E000 表示成功
			if("E000".equals(baseResp.code)){
				baseResp.setSuc();
				JSONArray info = jsonRoot.optJSONArray("list");
				for(int i=0;i<info.length();i++){
					Data mData = new Data();
					mData.name = info.optJSONArray(i).optString(1);
					mData.url = info.optJSONArray(i).optString(2);
					//第5项格式为 包名@版本号
					mData.packagename = info.optJSONArray(i).optString(4).split("@")[0];
					mData.version = info.optJSONArray(i).optString(4).split("@")[1];
					mList.add(mData);
				}
				baseResp.data=mList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseResp;
	}
}
