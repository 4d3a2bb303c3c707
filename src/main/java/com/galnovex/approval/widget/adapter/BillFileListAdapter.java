/*
 * Shows a bill's attachments as rows with a type icon, name and size, plus an optional checkbox
 * for choosing several rows. Tapping a row opens the local copy if one is found under the external
 * storage folder download/ncapproval/<fileid>/. Otherwise the adapter asks the server for a
 * download URL and starts the download behind a progress dialog, after a confirmation when the
 * phone is off WIFI and the file is large. When a DOWNLOAD_DONE broadcast arrives, the downloaded
 * file is opened. Selection flags live in mMulList by position, and checkbox taps broadcast
 * MUL_SEL when every row is selected or MUL_NOR when none is. The constructor registers a receiver
 * on the context, so unregisterReceiver has to run before that context goes away.
 */
package com.galnovex.approval.widget.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.model.BillFile;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.xmlparser.BaseRespParser;
import com.galnovex.approval.xmlparser.FileUrlParser;
import com.galnovex.approval.xmlparser.XMLParser;
import com.galnovex.download.DownloadApp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.deepos.android.common.AppOpenIntent;
import net.deepos.android.common.GZip;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.model.Net;

public class BillFileListAdapter extends BaseAdapter{
	
	
	/**
	 * Set by isOpenUrl and read by the row click right after isOpenUrl returns true, so it points
	 * at this row's local file.
	 */
	private String mFileurl;
	// 正在下载的附件的本地文件（getView 中的 isOpenUrl 不会改动它）
	private String mDownloadFileurl;
	/**
	 * Built once in the constructor and reused for every download. The receiver checks whether it
	 * is still showing to decide whether to open the finished file.
	 */
	private Dialog mDialog;
	private TextView mPercentTV;
	/**
	 * 5*1024*1024 = 5242880 bytes, compared against the attachment's parsed file length.
	 */
	final int FileSizeUp = 5*1024*1024;
	Context mContext;
	List<BillFile> mListData;
	LayoutInflater mInflater;
	int mLayout;
	/**
	 * One selection flag per row, indexed by position. A reload that brings more rows adds their
	 * flags in notifyDataSetChanged.
	 */
	private List<Boolean> mMulList;
	/**
	 * Rebuilt in place by getSelectList, so every caller gets this same list instance.
	 */
	private List<Integer> mSelectList;
	
	/**
	 * When true, every row shows its checkbox; isCheck sets it and redraws the list.
	 */
	private boolean isChecked = false;
	
	private static class ViewHolder {
		public TextView name;
		public TextView size;
		public ImageView imageClick;
		public ImageView logo;
		public ImageView iconew;
		public LinearLayout bg;
		public CheckBox checkbox;
	}
	
	
	public BillFileListAdapter(Context context, int layout, List<BillFile> listData){
		mContext = context;
		mLayout = layout;
		mListData = listData;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMulList = new ArrayList<Boolean>();
		for(int i=0;i<mListData.size();i++){
	   			mMulList.add(false);
	   		}
		mSelectList = new ArrayList<Integer>();
		
		final LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.progressdialog, null);
        mDialog = new Dialog(mContext, com.galnovex.push.R.style.BodyStyle);
        mDialog.setContentView(v);
        mDialog.setTitle("下载提示");
        mPercentTV = (TextView) mDialog.findViewById(R.id.percentTV);
        mPercentTV.setVisibility(View.GONE);
        
        // Cancel only hides the dialog and does not stop the download. When DOWNLOAD_DONE later
        // arrives, the receiver then only refreshes the list.
        Button cancel = (Button) v.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				
				if(mDialog!=null && mDialog.isShowing()){
	 	      		mDialog.dismiss();
	 	      	}
			}
		});
        
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("DOWNLOAD_DONE");
        mContext.registerReceiver(mReceiver, mFilter);
		
	}

	/**
	 * Unregisters the DOWNLOAD_DONE receiver; the screen calls it when it is destroyed.
	 */
	public void unregisterReceiver() {
		mContext.unregisterReceiver(mReceiver);
	}
	
	private void dismiss() {

 	      if (mDialog != null && mDialog.isShowing()) {

 	            mDialog.dismiss();

 	      }

 	}
	
	
	@Override
	public void notifyDataSetChanged() {
		// Flags are only appended here, never removed, so earlier selections keep their positions.
		while(mMulList.size()<mListData.size()){
			mMulList.add(false);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, null);
			holder = new ViewHolder();
			holder.bg = (LinearLayout)convertView.findViewById(R.id.bg);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.size = (TextView)convertView.findViewById(R.id.size);
			holder.logo = (ImageView)convertView.findViewById(R.id.logo);
			holder.imageClick = (ImageView)convertView.findViewById(R.id.imageClick);
			holder.iconew = (ImageView)convertView.findViewById(R.id.iconew);
			holder.checkbox = (CheckBox)convertView.findViewById(R.id.check_box);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(isChecked){
			holder.checkbox.setVisibility(View.VISIBLE);
		}else{
			holder.checkbox.setVisibility(View.GONE);
		}
		
		final BillFile d = mListData.get(position);
		holder.name.setText(d.getFilename());
        holder.size.setText(d.getFilesize());
        
        
        // The comparison is exact and case-sensitive, so a type of "PDF" gets the default icon.
        String filetype = d.getFiletype();
    	if("pdf".equals(filetype)){
    		holder.logo.setImageResource(R.drawable.ico_pdf_2x);
    	}else if("doc".equals(filetype)||"docx".equals(filetype)){
    		holder.logo.setImageResource(R.drawable.ico_doc_2x);
    	}else if("xls".equals(filetype)||"xlsx".equals(filetype)){
    		holder.logo.setImageResource(R.drawable.ico_xls_2x);
    	}else if("ppt".equals(filetype)||"pptx".equals(filetype)){
    		holder.logo.setImageResource(R.drawable.ico_ppt_2x);
    	}else if ("png".equals(filetype)){
    		holder.logo.setImageResource(R.drawable.ico_png_2x);
    	}else if("jpg".equals(filetype)||"jpeg".equals(filetype)){
    		holder.logo.setImageResource(R.drawable.ico_jpg_2x);
    	}else if("bmp".equals(filetype)){
    		holder.logo.setImageResource(R.drawable.ico_bmp_2x);
    	}else if("txt".equals(filetype)){
    		holder.logo.setImageResource(R.drawable.ico_txt_2x);
    	}else if("html".equals(filetype)||"htm".equals(filetype)){
    		holder.logo.setImageResource(R.drawable.ico_html_2x);
    	}else if("mp4".equals(filetype)){
    		holder.logo.setImageResource(R.drawable.ico_mp4_2x);
    	}else{
    		holder.logo.setImageResource(R.drawable.ico_default_2x);
    	}
    	
    	
    	// The listener is set again on every bind because a recycled checkbox must toggle the flag
    	// of its current position, not its old one.
    	holder.checkbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the two edge states broadcast. With 3 rows and 2 selected, ticking the
				// third gives count 3 == size and sends MUL_SEL. Unticking it gives 2, which sends
				// nothing.
				int count = 0;
				if(mMulList.get(position)){
					mMulList.set(position, false);
				}else{
					mMulList.set(position, true);
				}
				
				for(int i=0;i<mMulList.size();i++){
					if(mMulList.get(i)){
						count++;
					}
				}
				
				if(count == mMulList.size()){
					Intent mIntent = new Intent("MUL_SEL");
					mContext.sendBroadcast(mIntent);
				}else if(count == 0){
					Intent mIntent = new Intent("MUL_NOR");
					mContext.sendBroadcast(mIntent);
				}
				
			}
			
		});
    	
    	// setChecked does not fire the OnClickListener above, so restoring the state while binding
    	// does not toggle the flag.
    	if(mMulList.get(position)){
    		holder.checkbox.setChecked(true);
    	}else{
    		holder.checkbox.setChecked(false);
    	}
    	
        convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					// The local check runs again at click time, so mFileurl refers to this row and
					// not to the last row drawn.
					if(isOpenUrl(position)){
						openFileListener(mFileurl);
					}else{
						// If the length is missing or not a number, size stays 0 and the
						// large-file prompt is skipped.
						int size = 0;
						try{
							size = Integer.parseInt(d.getFilelength());
						}catch(Exception e){
							e.printStackTrace();
						}
						// On mobile data, a 6000000-byte file is over 5242880, so the user must
						// confirm. "否" closes the prompt and nothing is downloaded.
						if(!"WIFI".equals(Net.getNetwork(mContext)) && size > FileSizeUp){
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					         builder.setTitle("下载提示");

					         builder.setMessage("当前未连接wifi网络，此附件大小超过5M，是否继续下载？");

					         builder.setPositiveButton("继续下载", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which) {
										getFileUrl(mListData.get(position).getFilename(),mListData.get(position).getFilepath(),mListData.get(position).getFileid(),mListData.get(position).getBillid(),mListData.get(position).getBilltype());
								}
	        		 		});
					         builder.setNegativeButton("否", null).show();
						}else {
							getFileUrl(mListData.get(position).getFilename(),mListData.get(position).getFilepath(),mListData.get(position).getFileid(),mListData.get(position).getBillid(),mListData.get(position).getBilltype());
						}
						
					}
				}
        });
        
        
        // The new-file icon marks rows that have no usable local copy yet.
        if(isOpenUrl(position)){
        	holder.iconew.setVisibility(View.INVISIBLE);
        }else{
        	holder.iconew.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
        
        /**
         * Returns true when ".../download/ncapproval/<fileid>/" holds a non-empty file with the
         * file name, the name the download saves it under.
         * Side effect: mFileurl holds the last file examined, which is the match when one is
         * found.
         */
        private boolean isOpenUrl(int position){
        	boolean isOpenUrl = false;
    		String fileid = mListData.get(position).getFileid();
    		
    		File f = new File(Environment.getExternalStorageDirectory() + "/download/ncapproval/"+fileid+"/");
    		if(f.exists() && f.isDirectory()){
    			
    			File[] flist = f.listFiles();
    			// The loop stops at the first file whose name matches and whose length is
    			// non-zero. Empty files are treated as not downloaded.
    			for(File ff : flist){
    				
    				String fName = ff.toString().trim();
    				String fileName = fName.substring(fName.lastIndexOf("/") + 1);
    				mFileurl = ff.toString();
					if(fileName.equals(mListData.get(position).getFilename()) && ff.length()!=0){
						isOpenUrl = true;
						break;
					}
    			}
    		}
    		return isOpenUrl;
        }
    	
        
        /**
         * The result comes from the current flags on each call, in ascending position order.
         */
        public List<Integer> getSelectList(){
        	mSelectList.clear();
        	for(int i=0;i<mMulList.size();i++){
        		if(mMulList.get(i)){
        			mSelectList.add(i);
        		}
        	}
	    	return mSelectList;
        }
        
        public void isCheck(boolean ischecked){
        	isChecked = ischecked;
        	notifyDataSetChanged();
        }
        
        /**
         * Sets every flag at once without sending MUL_SEL or MUL_NOR.
         */
        public void setSelectIcon(boolean isSelect){
        	for(int i=0;i<mMulList.size();i++){
        		mMulList.set(i, isSelect); 
        	}
			notifyDataSetChanged();
        }
        
        /**
         * Only the extension is lower-cased before opening, e.g. ".../Report.PDF" becomes
         * ".../Report.pdf"; a name without one opens as it is. If no app handles the type, the
         * exception is printed and ignored.
         */
        private void openFileListener(String filepath){
        	
        	try {
        		// With no dot at all, lastIndexOf gives -1 and the path is kept as it is. A dot
        		// that appears only in a folder, as in "/a.b/file", comes before the last "/" and
        		// also keeps the path unchanged.
        		String filetype = filepath.substring(filepath.lastIndexOf(".") + 1);
        		String s = filepath.lastIndexOf(".") < filepath.lastIndexOf("/") ? filepath // 文件名没有扩展名
        				: filepath.substring(0,filepath.lastIndexOf(".")) + "." + filetype.toLowerCase(); //文件后内容统一换成小写格式
        		AppOpenIntent.openFile(mContext,s);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
        	
        }
        
        private void getFileUrl(String filename, String filepath, final String fileid, String filebillid,
				String billtype) {
			
			String url = UtilData.getHostServer(mContext) + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
			// If no request body is built, nothing is sent and the tap has no visible effect.
			String json = UtilReq.fileUrl(filename,filepath,fileid,filebillid,billtype);
			
			if(json != null) {
				
				RequestParams params = new RequestParams();
				try {
					// The body is the UTF-8 bytes of the request, gzip-compressed. If encoding
					// fails, the post still goes out without a body.
					params.setEntityByte(GZip.gZip(json.getBytes("utf-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				params.addHeader("MAVersion", "3.0");

				HttpResponseListener responseListener = new BinaryHttpResponseListener(){

					@Override
					public void onStart() {
						
					}

					@Override
					public void onSuccess(int statusCode, byte[] content) {
						// The response is decoded in the reverse order: gunzip, UTF-8 text,
						// URL-decode, trim. It is then parsed as XML twice, once for the status
						// and once for the URL.
						byte[] data = GZip.unGZip(content);
						try {
							String resp = URLDecoder.decode(new String(data, "utf-8"), "utf-8").trim();
							BaseResp baseResp = BaseRespParser.getBaseResp(XMLParser.getSaxData(resp));
							if(baseResp.isSuc()){
								String url = FileUrlParser.getData(XMLParser.getSaxData(resp));
								if(url!=null && url.length()>0){
									// The local file takes the last path segment of the returned
									// URL and goes under ncapproval/<URL-encoded fileid>/.
									// mDownloadFileurl points there so the done broadcast opens it.
									String fileName = url.substring(url.lastIndexOf("/") + 1);
									String localfilename = Environment.getExternalStorageDirectory() + "/download/ncapproval/"+ URLEncoder.encode(fileid, "utf-8") + "/" +fileName;
									
									// The dialog is shown only once a URL has arrived, so an empty
									// URL or a failed call leaves nothing on screen.
									mDialog.show();

									File f = new File(localfilename);
									mDownloadFileurl = f.toString();
									String foldername = "ncapproval/"+URLEncoder.encode(fileid, "utf-8");
									//下载文件
									downloadUrl(url,foldername);
								}
							}else {
								// A response that is not a success just closes any dialog that is
								// still showing.
								if(mDialog!=null && mDialog.isShowing()){
					 	      		mDialog.dismiss();
					 	      	}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {

					}

					@Override
					public void onFinish() {

					}

				};
				UtilHttp.post(mContext, url, params, responseListener);
			}
		}
        
        /**
         * url carries the file URL from getFileUrl.
         */
        private void downloadUrl(String url,String foldername) {
        	DownloadApp mDownloadApp = new DownloadApp(mContext,url,"",foldername); 
        	mDownloadApp.startLogoDownload(foldername);
        }
        
        
        /**
         * If the dialog is still showing, the file at mDownloadFileurl is opened. If the user cancelled,
         * the list is only refreshed so the row's new icon updates.
         */
        private BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("DOWNLOAD_DONE".equals(action)) {
                	// Only one download path is kept, so the file opened is the one from the most
                	// recent getFileUrl call.
                	if(mDialog !=null && mDialog.isShowing()){
                		mDialog.dismiss();
                		openFileListener(mDownloadFileurl);
						notifyDataSetChanged();
                	}else{
                		notifyDataSetChanged();
                	}
                }
            }
        };
        
        
}
