/*
 * Keys, URL templates and integer flag codes shared by the video upload code. Each template has
 * one %s placeholder for a base address, ahead of query parameters. The int flags label upload
 * register, state, progress, reupload, insert and delete events, while the two strings mark error
 * and success outcomes.
 */
package cn.dallator.xxt2.module.video;

public class VideoConstants {

	public static final String FLAG_DATA = "flag_data";
	public static final String URL_FILE_UPLOAD = "%s/fileupload.aspx?";
	public static final String URL_GET_FILE_URL = "%s/getfileurl.aspx?";
	public static final String URL_GET_FILE_LENGTH = "%s/GetFileLength.aspx?";
	public static final int FLAG_UPLOAD_REGISTER = 1;
	public static final int FLAG_UPLOAD_UNREGISTER = 2;
	public static final int FLAG_UPLOAD_UPDATE_STATE = 3;
	public static final int FLAG_UPLOAD_UPDATE_PROGRESS = 4;
	public static final int FLAG_UPLOAD_UPDATE_STATE_AND_PROGERSS = 5;
	public static final int FLAG_UPLOAD_REUPLOAD = 6;
	public static final int FLAG_UPLOAD_NOTICE_STATE_AND_PROGRESS = 7;
	public static final int FLAG_UPLOAD_INSERT_UPLOADING = 8;
	public static final int FLAG_UPLOAD_DELETE = 9;
	public static final int FLAG_UPLOAD_NOTICE_ALL_DATA = 16;
	
	public static final String FLAG_UPLOAD_ERROR = "error";
	public static final String FLAG_UPLOAD_OK = "http";
	
}
