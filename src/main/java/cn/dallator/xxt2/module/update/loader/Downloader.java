/*
 * Downloads an update file over HTTP into a local file with resume support, keeping the byte range
 * and progress in UpdateDao. Callers first call getDownloaderInfors, which either sizes and
 * preallocates a new file and stores a fresh record, or reloads the stored record. download then
 * starts a MyThread only if a record was loaded and the shared CommUtils.appUpdateState is not
 * already DOWNLOADING. The thread streams bytes into the file, saving progress and posting it to
 * the Handler after each read, and stops after the read during which pause sets the state.
 */
package cn.dallator.xxt2.module.update.loader;

import android.os.Handler;
import android.os.Message;

import cn.dallator.xxt2.module.update.dao.UpdateDao;
import cn.dallator.xxt2.module.update.pojo.DownloadInfo;
import cn.dallator.xxt2.module.update.pojo.LoadInfo;
import cn.dallator.xxt2.utils.CommUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private DownloadInfo infos;
	private int fileSize;
	private String urlstr;
	private String localfile;
	private String version;
	private Handler mHandler;
	private UpdateDao dao;
	public Downloader(String urlstr, String localfile,
			String version, UpdateDao dao, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.version = version;
		this.mHandler = mHandler;
		this.dao = dao;
	}

	public boolean isdownloading() {
		return CommUtils.appUpdateState == DOWNLOADING;
	}

	/**
	 * For a fresh download any existing file is deleted first; if the server reports no length,
	 * infos stays null so download does nothing. On resume the first LoadInfo value is the stored
	 * range length endPos - startPos + 1, for example 5000 for the range 0 to 4999.
	 */
	public LoadInfo getDownloaderInfors() {
		if (isFirst(version)) {
			File file = new File(localfile);
			if (file.exists())
				file.delete();
			init();
			if (fileSize <= 0) {
				infos = null;
				return new LoadInfo(fileSize, 0, urlstr);
			}
			infos = new DownloadInfo();
			infos.startPos=0;
			infos.endPos=fileSize-1;
			infos.compeleteSize=0;
			infos.url=urlstr;
			infos.version=version;
			dao.savaDownAppUpdate(infos);
			return new LoadInfo(fileSize, 0, urlstr);
		} else {
			infos = dao.getInfos(version);
			int startPos = infos.endPos - infos.startPos + 1;
			int compeleteSize=infos.compeleteSize;
			return new LoadInfo(startPos, compeleteSize, urlstr);
		}
	}

	/**
	 * getContentLength gives -1 when the length is unknown, and on any failure fileSize keeps its
	 * previous value. The file is set to the full length up front so the thread can write at any
	 * offset.
	 */
	private void init() {
		try {
			URL url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			File file = new File(localfile);
			if (!file.exists())
				file.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.setLength(fileSize);
			raf.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isFirst(String version) {

		return dao.isHasInfors(version);
	}


	public void download() {
		if (infos != null) {
			if (CommUtils.appUpdateState == DOWNLOADING)
				return;
			// The state is set before the thread starts, so a second call made meanwhile returns
			// early.
			CommUtils.appUpdateState = DOWNLOADING;
			new MyThread(infos.startPos, infos.endPos, infos.compeleteSize,
					infos.url,infos.version).start();
		}
	}

	public void pause() {
		CommUtils.appUpdateState = PAUSE;
	}

	public void reset() {
		CommUtils.appUpdateState = INIT;
	}

	public class MyThread extends Thread {
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;
		private String version;
		public MyThread(int startPos, int endPos, int compeleteSize,
				String urlstr,String version) {
			this.version=version;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile randOut = null;
			InputStream is = null;
			try {
				URL url = new URL(urlstr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				// Resumes after the saved bytes: with endPos 4999 and 2048 bytes done, it requests
				// bytes=2048-4999 and seeks the file to offset 2048.
				conn.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-" + endPos);
				randOut = new RandomAccessFile(localfile,  "rwd");
				randOut.seek(startPos + compeleteSize);
				is = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = is.read(buffer)) != -1) {
					randOut.write(buffer, 0, length);
					compeleteSize += length;
					dao.updataInfos(version, compeleteSize);
					Message message = Message.obtain();
					message.what = 1;
					message.arg1 = compeleteSize;
					mHandler.sendMessage(message);
					if (CommUtils.appUpdateState == PAUSE) {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					if (randOut != null)
						randOut.close();
					if (conn != null)
						conn.disconnect();
					// Every exit, including pause and errors, sends one final progress message
					// after a two-second wait.
					Thread.sleep(2*1000);
					Message message = Message.obtain();
					message.what = 1;
					message.arg1 = compeleteSize;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

}
