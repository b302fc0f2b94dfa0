/*
 * Runs a bound Android service that uploads a recorded video and its cover picture in resumable
 * blocks, then submits a form that links both file URLs. A broadcast with the recording's details
 * inserts a database row and calls upload(). readBlock reads each block and uploadVideo or
 * uploadPic posts it; the completion callback calls uploadBlock again until the file is done.
 * getUploadFileUrl then fetches the file's URL, and resolveResultData moves from video to picture
 * to commitForm. mData holds the entries in flight and is shared by the message handler, the
 * receiver and the callbacks, while every state change is also written through mDbManager; once no
 * client is bound and nothing is uploading, checkForStop stops the service.
 */
package cn.dallator.xxt2.module.video;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dallator.framework.net.OnUploadProgressListener;
import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.video.dao.VideoUploadDatabaseManager;
import cn.dallator.xxt2.module.video.pojos.VideoUploadFormInfo;
import cn.dallator.xxt2.module.video.pojos.params.UploadGetAddressParams;
import cn.dallator.xxt2.module.video.pojos.params.UploadGetFileLengthParams;
import cn.dallator.xxt2.module.video.pojos.params.UploadVideoParams;
import cn.dallator.xxt2.module.video.pojos.params.VideoFormParams;
import cn.dallator.xxt2.module.video.pojos.result.UploadGetAddressResult;
import cn.dallator.xxt2.module.video.pojos.result.UploadGetFileLengthResult;
import cn.dallator.xxt2.module.video.pojos.result.UploadVideoResult;
import cn.dallator.xxt2.module.video.pojos.result.VideoFormResult;
import cn.dallator.xxt2.module.video.pojos.result.Videos;
import cn.dallator.xxt2.module.video.pojos.result.VideosListResult;
import cn.dallator.xxt2.service.BaseService;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.image.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class VideoUploadService extends BaseService {
	/**
	 * Action of the broadcast that mUploadReceiver listens for; the intent carries a
	 * VideoUploadFormInfo under "flag_data".
	 */
	public final static String ACTION_UPLOAD_RECEIVER = "cn.dallator.xxt2.video.ui.RecordVideoListActivity.upload";

	private static final String TAG = "VideoUploadService";

	/**
	 * Entries this service is working on, added by upload() and reupload() and pruned by delete()
	 * and checkForStop(); upload callbacks hold the same Videos objects, so field changes here
	 * reach blocks still in flight.
	 */
	final LinkedList<Videos> mData = new LinkedList<Videos>();
	private Messenger mMessenger;
	/**
	 * Messenger of the bound client, set by message 1 and cleared by message 2; while it is null,
	 * sendNoticeMessage drops every notice.
	 */
	private Messenger mClient;
	private IncommingHandler mHandler;
	private String mHost;
	/**
	 * Block size in bytes: 64 * 2048 = 131072, so a 300000-byte video goes up as 131072, 131072
	 * and a final 37856 bytes clamped by readBlock.
	 */
	private final static int BLOCK_SIZE = 64 * 2048;
	private String mCurrentIdentityId;

	private VideoUploadDatabaseManager mDbManager;

	/**
	 * The handler and messenger are built here so that onBind can return mMessenger's binder; a
	 * Handler made without a Looper argument attaches to the thread that creates the service.
	 */
	public VideoUploadService() {
		mHandler = new IncommingHandler();
		mMessenger = new Messenger(mHandler);
	}

	@SuppressLint("HandlerLeak")
	final class IncommingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Dispatch by what: 1 stores replyTo as the client, 2 drops the client and may stop
			// the service, 16 sends the full list, 6 restarts one entry, 9 deletes one.
			switch (msg.what) {
			case 1:
				mClient = msg.replyTo;
				break;
			case 2:
				mClient = null;
				checkForStop();
				break;
			case 16:
				loadAllData();
				break;
			case 6:
				reupload((Videos) msg.obj);
				break;
			case 9:
				Videos info = (Videos) msg.obj;
				delete(info._id);
				break;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "VideoUploadService onCreate.");
		this.mCurrentIdentityId = getCurrentIdentityId();
		mHost = getPreferencesHelper().getVideoUploadAddressById(
				mCurrentIdentityId);
		// A trailing slash is removed because getHost puts "/" before each page name.
		if (!TextUtils.isEmpty(mHost) && mHost.endsWith("/")) {
			mHost = mHost.substring(0, mHost.length() - 1);
		}
		mDbManager = VideoUploadDatabaseManager.getInstance(getApplication());
		registerUploadReceiver();
		Log.d(TAG, "video upload url: " + mHost);
	}

	/**
	 * Sends the identity's stored entries to the client as message 16, wrapped in a Bundle under
	 * "flag_data".
	 */
	void loadAllData() {
		Bundle data = new Bundle();
		data.putParcelable("flag_data", loadVideoUploadInfo());
		sendNoticeMessage(16, data);
	}

	VideosListResult loadVideoUploadInfo() {
		VideoUploadDatabaseManager dbManager = VideoUploadDatabaseManager
				.getInstance(getApplication());
		VideosListResult result = new VideosListResult();
		result.videos = (ArrayList<Videos>) dbManager
				.queryAll(this.mCurrentIdentityId);
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "VideoUploadService onBind.");
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "VideoUploadService onDestroy.");
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; it is swallowed so teardown continues.
		try {
			unregisterReceiver(mUploadReceiver);
		} catch (IllegalArgumentException e) {
		}
		// Entries not in state 2 are set to 3 in memory and in the database, so after the service
		// dies they read as failed and can be restarted with message 6.
		if (!CommonUtils.isEmpty(mData)) {
			Iterator<Videos> iter = this.mData.iterator();
			while (iter.hasNext()) {
				Videos info = iter.next();
				if (info.state != 2) {
					info.state = 3;
					mDbManager.updateProgressState(info._id, 3);
				}
			}
		}
		closeDb();
	}

	/**
	 * Fills the host into a format such as "%s/GetFileLength.aspx?"; a null host yields a path
	 * that begins with "/".
	 */
	private String getHost(String format) {
		return String.format(format, mHost == null ? "" : mHost);
	}

	/**
	 * Asks the server how many bytes of serverFileName it already holds; the answer comes back to
	 * resolveResultData as an UploadGetFileLengthResult tagged with info, and that count is the
	 * resume point.
	 */
	private void getServerFileLength(Videos info, String serverFileName) {
		UploadGetFileLengthParams params = new UploadGetFileLengthParams();
		params.setTag(info);
		params.filename = serverFileName;
		taskCommitData(params, getHost("%s/GetFileLength.aspx?"));
	}

	/**
	 * Requests the public URL of a finished server file; resolveResultData handles the answer by
	 * branching on info.whichUpload.
	 */
	private void getUploadFileUrl(Videos info, String serverFilePath) {
		UploadGetAddressParams params = new UploadGetAddressParams();
		params.filename = serverFilePath;
		params.setTag(info);
		taskCommitData(params, getHost("%s/getfileurl.aspx?"));
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof UploadGetAddressResult) {
			UploadGetAddressResult addressResult = (UploadGetAddressResult) result;
			Videos info = (Videos) result.getTag();
			// Only a response that starts with "http" counts as a URL; anything else marks the
			// entry failed.
			if (isHttpUrl(addressResult.response)) {
				// whichUpload 1 means the video just finished, so its URL is stored and the
				// picture starts at offset 0 with its own length; 2 means the picture finished, so
				// the form is committed.
				switch (info.whichUpload) {
				case 1:
					Log.d(TAG,
							"video path: " + info.videoPath + ", upload url: "
									+ addressResult.response);
					// 视频上传完成，接着上传图片
					info.videoUrl = addressResult.response;
					mDbManager
							.updateVideoUrl(info._id, addressResult.response);
					info.whichUpload = 2;
					// 后缀写死了
					info.spath = info.spath.replace(".mp4", ".jpg");
					info.offset = 0;
					info.fileLength = (int) new File(info.picPath).length();
					uploadBlock(info, 0, info.picPath, false);
					break;
				case 2:
					Log.d(TAG,
							"start to upload pic now,  pic path: "
									+ info.picPath + ", upload url: "
									+ addressResult.response);
					info.picUrl = addressResult.response;
					mDbManager.updatePicUrl(info._id, addressResult.response);
					commitForm(info);
					break;
				}
			} else {
				/**
				 * 非正常返回的URL 那么该次文件上传失败
				 */
				uploadFailed(info);
				notifyDataSetChanged(info);
			}
		} else if (result instanceof UploadGetFileLengthResult) {
			UploadGetFileLengthResult lengthResult = (UploadGetFileLengthResult) result;
			// If the response does not parse, len stays 0 and the upload restarts from the first
			// byte.
			int len = 0;
			try {
				len = Integer.parseInt(lengthResult.response);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Videos info = (Videos) lengthResult.getTag();
			// 此处更新文件传输的位置
			info.progress = len;
			// Progress and offset both take the server's count, so uploadBlock resumes there with
			// a zero increment.
			info.offset = len;
			int videoFileLength = (int) new File(info.videoPath).length();
			switch (info.whichUpload) {
			case 1:
				info.fileLength = videoFileLength;
				// Example: a 300000-byte video with 262144 bytes on the server resumes at offset
				// 262144 and sends the last 37856 bytes; if the server already holds 300000, only
				// the URL is requested.
				if (info.fileLength == len) {
					// 已经上传完成，那么就获取一个文件访问路径
					getUploadFileUrl(info, info.spath);
				} else {
					// 从上一次传输的位置做断点续传。
					uploadBlock(info, 0, info.videoPath, true);
				}
				break;
			case 2:
				info.fileLength = (int) new File(info.picPath).length();
				if (info.fileLength == len) {
					getUploadFileUrl(info, info.spath);
				} else {
					// 图片的进度包含视频的长度
					info.progress += videoFileLength;
					uploadBlock(info, 0, info.picPath, false);
				}
				break;
			}
			notifyDataSetChanged(info);
		} else if (result instanceof UploadVideoResult) {
			// 分块上传的结果由上传进度回调处理
		} else if (result instanceof VideoFormResult) {
			VideoFormResult formResult = (VideoFormResult) result;
			Videos info = (Videos) formResult.getTag();
			int state = 3;
			// Result 0 means the form was accepted: state becomes 2 and the server id is stored;
			// any other value leaves state 3.
			if (formResult.Result == 0) {
				state = 2;
				int sid = formResult.vid;
				mDbManager.updateServerId(info._id, sid);
				info.sid = sid;
			}
			info.state = state;
			mDbManager.updateProgressState(info._id, state);
			notifyDataSetChanged(info);
			checkForStop();
			// After success the local video is deleted, and the picture is saved as a rounded copy
			// under a name derived from picUrl before the original is removed.
			if (state == 2 && !CommonUtils.isEmpty(info.videoPath)) {
				new File(info.videoPath).delete();
			}
			if (state == 2 && !CommonUtils.isEmpty(info.picPath)) {
				roundBitmapToLocal(info.picPath, AsyncImageLoader
						.getFileName(info.picUrl));
				new File(info.picPath).delete();
			}
		}
	}

	/**
	 * Decodes oldpath, rounds its corners with radii of 30, and writes a PNG at quality 100 to
	 * newpath; if the write fails, the partial file is deleted.
	 */
	private void roundBitmapToLocal(final String oldpath, final String newpath) {
		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeFile(oldpath);
			bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, 30f, 30f);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}

		if (bitmap != null) {
			BufferedOutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(newpath));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
				new File(newpath).delete();
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			BitmapUtil.recyleBitmap(bitmap);
		}
	}

	/**
	 * Acts only when no client is bound: entries in state 1 (uploading) or 4 (queued) are kept and
	 * all others are dropped, and the service stops itself once none remain.
	 */
	private void checkForStop() {
		if (mClient == null) {
			Iterator<Videos> iter = mData.iterator();
			while (iter.hasNext()) {
				Videos info = iter.next();
				if (info.state != 1 && info.state != 4) {
					iter.remove();
				}
			}
			if (mData.isEmpty()) {
				Log.d(TAG, "all uploaded finish the service.");
				stopSelf();
			}
		}
	}

	/**
	 * whichUpload is set to 3 before removal because a pending block callback still holds this
	 * object; its next uploadBlock call then returns at case 3 and sends nothing more.
	 */
	void delete(int _id) {
		Iterator<Videos> iter = mData.iterator();
		while (iter.hasNext()) {
			Videos info = iter.next();
			if (info._id == _id) {
				info.whichUpload = 3;
				iter.remove();
				break;
			}
		}
		mDbManager.delete(_id);
	}

	/**
	 * Adds the entry unless one with the same _id is already tracked, resets it to state 1 and
	 * progress 0, then resumes at the first unfinished step: the video if videoUrl is empty, the
	 * picture if picUrl is empty, otherwise only the form.
	 */
	void reupload(Videos info) {
		boolean has = false;
		for (Videos v : mData) {
			if (v._id == info._id) {
				has = true;
				break;
			}
		}

		if (!has) {
			mData.add(info);
		}

		updateProgressAndState(info);

		if (CommonUtils.isEmpty(info.videoUrl)) {
			info.whichUpload = 1;
			getServerFileLength(info, info.spath);
		} else if (CommonUtils.isEmpty(info.picUrl)) {
			info.whichUpload = 2;
			info.spath = info.spath.replace(".mp4", ".jpg");
			getServerFileLength(info, info.spath);
		} else {
			commitForm(info);
		}
		notifyDataSetChanged(info);
	}

	private void updateProgressAndState(Videos info) {
		info.state = 1;
		info.progress = 0;
		mDbManager.updateProgressState(info._id, info.state);
		mDbManager.updateProgress(info._id, info.progress);
	}

	/**
	 * Appends every entry ready for upload to mData, starts each one at the video with whichUpload
	 * 1, and sends message 8 for it.
	 */
	void upload() {
		List<Videos> datas = mDbManager.queryForUpload(mCurrentIdentityId);
		if (datas != null) {
			mData.addAll(datas);
			for (int i = 0; i < datas.size(); i++) {
				Videos info = datas.get(i);
				info.whichUpload = 1;
				info.fileLength = (int) new File(info.videoPath).length();
				uploadBlock(info, 0, info.videoPath, true);
				sendNoticeMessage(8, info);
			}
		}
	}

	/**
	 * The Message comes from mHandler's pool and carries what and obj to the client; with no
	 * client bound, nothing is sent, but the database still holds the state.
	 */
	void sendNoticeMessage(int what, Object data) {
		if (mClient != null) {
			try {
				mClient.send(mHandler.obtainMessage(what, data));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts one block at info.offset. transforred is the block's own length, so on callback state
	 * 7 uploadBlock advances offset and progress by exactly the bytes sent.
	 */
	private void uploadVideo(final Videos info, byte[] block) {
		UploadVideoParams params = new UploadVideoParams();
		params.filename = info.spath;
		params.npos = info.offset;
		params.data = block;
		params.setTag(info);
		params.setFileName(info.videoPath);
		final int transforred = block.length;
		info.whichUpload = 1;
		taskCommitData(params,
				getHost("%s/fileupload.aspx?"), new OnUploadProgressListener() {

					@Override
					public void onUpload(long length, Object tag,
							long byteTransforred, int state) {
						Log.d(TAG, "length: " + length
								+ ", byteTransforred: " + byteTransforred
								+ ", state: " + state);
						// Callback state 1 moves a queued entry (4) to uploading (1), 7 finishes
						// the block and sends the next, and 5 logs a missing file before falling
						// through to the failure path shared with 2, 3, 4 and 6; every callback
						// notifies the client.
						switch (state) {
						case 1:
							if (info.state == 4) {
								info.state = 1;
								mDbManager.updateProgressState(info._id,
										info.state);
							}
							break;
						case 5:
							Log.e(TAG, "uploading, file not found: "
									+ info.videoUrl);
							// fall through
						case 2:
						case 3:
						case 4:
						case 6:
							Log.e(TAG, "upload error for: " + info.videoUrl
									+ ", state: " + state);
							uploadFailed(info);
							break;
						case 7:
							uploadBlock(info, transforred, info.videoPath, true);
							Log.e(TAG, "finish video path: " + info.videoPath);
							break;
						}
						notifyDataSetChanged(info);
					}

				});
	}

	/**
	 * Same flow as uploadVideo for the picture, except the callback takes the entry from its tag,
	 * which setTag made this same info.
	 */
	private void uploadPic(final Videos info, byte[] block) {
		UploadVideoParams params = new UploadVideoParams();
		params.npos = info.offset;
		params.filename = info.spath;
		params.data = block;
		params.setTag(info);
		params.setFileName(info.picPath);
		final int transforred = block.length;
		info.whichUpload = 2;
		taskCommitData(params,
				getHost("%s/fileupload.aspx?"), new OnUploadProgressListener() {

					@Override
					public void onUpload(long length, Object tag,
							long byteTransforred, int state) {
						Log.d(TAG, "length: " + length
								+ ", byteTransforred: " + byteTransforred
								+ ", state: " + state);
						Videos info = ((Videos) tag);
						switch (state) {
						case 5:
							Log.e(TAG, "uploading, file not found: "
									+ info.picUrl);
							// fall through
						case 2:
						case 3:
						case 4:
						case 6:
							Log.e(TAG, "upload error for: " + info.picUrl
									+ ", state: " + state);
							uploadFailed(info);
							break;
						case 7:
							uploadBlock(info, transforred, info.picPath, false);
							Log.e(TAG, "finish pic path: " + info.picPath);
							break;
						}
						notifyDataSetChanged(info);
					}

				});
	}

	/**
	 * 断点续传
	 */
	void uploadBlock(Videos info, int byteTransforred, String path,
			boolean isUploadVideo) {
		// Adds the bytes just sent to progress and offset, then picks the target: fileLength for
		// the video, or sum for the picture, because picture progress also counts the video bytes.
		info.progress += byteTransforred;
		Log.d(TAG, "progress: " + info.progress + ", sum: " + info.sum);
		int len = 0;
		info.offset += byteTransforred;
		switch (info.whichUpload) {
		case 3:
			return;
		case 1:
			len = info.fileLength;
			break;
		case 2:
			len = (int) info.sum;
			break;
		}
		// Once the target is reached, the file URL is requested; otherwise the next block of up to
		// BLOCK_SIZE is read from offset, and a failed read marks the entry failed.
		if (info.progress >= len) {
			getUploadFileUrl(info, info.spath);
		} else {
			byte[] block = readBlock(path, info.offset, BLOCK_SIZE);
			if (block == null) {
				uploadFailed(info);
				notifyDataSetChanged(info);
			} else {
				switch (info.whichUpload) {
				case 1:
					uploadVideo(info, block);
					break;
				case 2:
					uploadPic(info, block);
					break;
				}
			}
		}
	}

	/**
	 * Opens the file read-only, clamps length so the block never runs past the end, then seeks and
	 * reads: offset 262144 with length 131072 on a 300000-byte file gives 37856. Returns null on
	 * IOException.
	 */
	private byte[] readBlock(String path, int offset, int length) {
		byte[] data = null;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "r");
			long len = raf.length();
			Log.i(TAG, "length: " + length + ", offset: " + offset
					+ ", len: " + len);
			// The long casts keep offset + length from overflowing int.
			if ((long) offset + (long) length > len) {
				length = (int) (len - offset);
			}
			Log.d(TAG, "length: " + length + ", offset: " + offset + ", len: "
					+ len);
			data = new byte[length];
			raf.seek(offset);
			raf.read(data, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
			data = null;
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * State 3 marks failure and is written to the database, so a later list load or restart sees
	 * it.
	 */
	void uploadFailed(Videos info) {
		info.state = 3;
		mDbManager.updateProgressState(info._id, info.state);
	}

	/**
	 * Sends the title, description and both URLs under the current identity; the reply arrives as
	 * a VideoFormResult tagged with info.
	 */
	private void commitForm(Videos info) {
		VideoFormParams params = new VideoFormParams();
		params.id = this.mCurrentIdentityId;
		params.title = info.title;
		params.desc = info.desc;
		params.videoUrl = info.videoUrl;
		params.picUrl = info.picUrl;
		params.userType = 1;
		params.setTag(info);
		taskCommitData(params);
	}

	/**
	 * Message 7 carries the changed entry to the client.
	 */
	void notifyDataSetChanged(Videos info) {
		sendNoticeMessage(7, info);
	}

	private static final boolean isHttpUrl(String str) {
		return !CommonUtils.isEmpty(str) && str.startsWith("http");
	}

	/**
	 * createTime is in seconds and is multiplied by 1000 for Date. The name is a year-month
	 * folder, then a random UUID, the seconds and the suffix, so two recordings made in the same
	 * second still differ.
	 */
	private final static String getServerFilePath(long createTime, String suffix) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String formatTime = sdf.format(new Date(createTime * 1000));
		return formatTime + "/" + UUID.randomUUID() + createTime + suffix;
	}

	private BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			VideoUploadFormInfo formInfo = (VideoUploadFormInfo) intent
					.getParcelableExtra("flag_data");
			Log.d(TAG, "receive upload." + formInfo);

			// sum is the video length plus the picture length, the total that progress counts up
			// to across both uploads.
			long sum = 0;

			File videoFile = new File(formInfo.videoPath);
			sum += videoFile.length();

			File picFile = new File(formInfo.picPath);
			sum += picFile.length();

			Videos info = new Videos();

			// closeDb may have closed and nulled the manager, so it is fetched again here.
			if (mDbManager == null) {
				mDbManager = VideoUploadDatabaseManager
						.getInstance((Application) context
								.getApplicationContext());
			}

			info.uid = mCurrentIdentityId;
			info.title = formInfo.title;
			info.desc = formInfo.desc;
			info.videoPath = formInfo.videoPath;
			info.picPath = formInfo.picPath;
			TimeUtil tu = new TimeUtil(context);
			long time = tu.getTime();
			info.createDate = time;
			info.spath = getServerFilePath(time, ".mp4");
			Log.d(TAG, "path: " + info.spath);
			info.sum = sum;
			// The entry is saved as queued (4); upload() then picks up every entry ready for
			// upload from the database, including this one.
			info.state = 4;
			mDbManager.insert(info);
			upload();
		}
	};

	private void registerUploadReceiver() {
		IntentFilter filter = new IntentFilter(ACTION_UPLOAD_RECEIVER);
		registerReceiver(mUploadReceiver, filter);
	}

	private void closeDb() {
		// The manager is closed and nulled only when it reports no upload in progress.
		if (mDbManager != null && !mDbManager.isUploading()) {
			mDbManager.close();
			mDbManager = null;
		}
	}

	@Override
	public void onNetExceptionOccur(NetException exp) {
		super.onNetExceptionOccur(exp);
		Object tag = exp.tag;
		// Requests carry their Videos entry as tag, so a network failure marks that entry failed
		// and notifies the client; other tags are left to the base class.
		if (tag instanceof Videos) {
			Videos info = (Videos) tag;
			uploadFailed(info);
			notifyDataSetChanged(info);
		}
	}
}
