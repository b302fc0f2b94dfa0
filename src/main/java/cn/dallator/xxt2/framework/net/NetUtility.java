/*
 * Static holder for an upload URL and a post URL, plus helpers that check connectivity and start
 * background download and upload tasks. Both URLs start empty. upload reads the upload URL at call
 * time, so setUploadURL must run before it. download and upload return at once, and results arrive
 * only through their listeners.
 */
package cn.dallator.xxt2.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtility {
	private static String defaultUploadURL_  = "";
	private static String postURL_  = "";
	
	/**
	 * 取得上传服务器的访问地址
	 * @return 上传服务器的访问地址
	 */
	public static String uploadURL(){
		return defaultUploadURL_;
	}
	
	/**
	 * 设置上传服务器的访问地址
	 * @param url 上传服务器的访问地址
	 */
	public static void setUploadURL(String url){
		defaultUploadURL_ = url;
	}
	
	public static void setPostURL(String url){
		postURL_ = url;
	}
	
	public static String postURL(){
		return postURL_;
	}
	
	//判断当前手机是否拥有可用的网络
	public static boolean isNetworkAvailable(Context ctx){
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if ( cm != null ){
			// Returns true as soon as any network reports itself connected. A missing service or a
			// null list gives false.
			NetworkInfo[] netinfo = cm.getAllNetworkInfo();
			if (netinfo != null ){
				for(int i = 0; i < netinfo.length; i++){
					if(netinfo[i].isConnected()){
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}
	
	//下载文件，输入文件在服务器上的地址和本地的保存地址
	public static void download(String source, String target, OnProgressListener listener){
		HttpAsyncDownload task = new HttpAsyncDownload(source, target);
		task.setOnProgressListener(listener);
		task.execute();
	}
	
	//上传文件，服务器地址保存在defaultUploadURL_中，提供上传文件名参数
	public static void upload(String path, OnUploadListener l){
		HttpAsyncUpload task = new HttpAsyncUpload(defaultUploadURL_, path);
		task.setOnProgressListener(l);
		task.execute();
	} 
	
}
