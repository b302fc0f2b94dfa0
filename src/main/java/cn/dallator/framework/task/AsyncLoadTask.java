/*
 * Runs one HTTP request per task. doInBackground checks connectivity and calls request. request
 * builds the body and the URL and sends them, then either streams a download to a file or parses
 * the reply, maps result codes to exceptions and writes the cache. The background outcome is a
 * parsed IResult, a NetException, or one of the PARSE_ERROR and DOWNLOADED markers. onPostExecute
 * dismisses the dialog, and deliver hands the outcome to the callback and the progress listeners,
 * posting to the callback's Handler when that Handler belongs to another looper. mParams, mLength,
 * mTransferred and mFileMissing are written on the worker thread and read on the main thread, so
 * they are volatile. The host name is static and shared by all tasks.
 */
package cn.dallator.framework.task;

/*
 * Wire format of the request engine (HTTP/1.1, HttpURLConnection, UTF-8 everywhere).
 *
 * URL  = base + query.
 *   base: IParams.isAbsoluteUrl() ? getAction() : per-task priority host (setPriorityHostName, when not empty)
 *         else the static host shared by loader and committer (setHostName); no host / malformed URL
 *         -> NetArgumentException.
 *   query, items joined with "&":
 *     1. the action as given, e.g. "ac=authenticate" (not for absolute URLs; skipped when empty),
 *     2. the common params time, code, crc (getCommonParams(), URL-encoded),
 *     3. for DO_GET / DO_UPLOAD / DO_DOWNLOAD only: every field, name=value (URL-encoded; an object or
 *        array value is sent as its JSON text).
 *   join: base + "?" + query if base has no "?"; base + query if base ends with "?" or "&";
 *         else base + "&" + query.
 * Fields = the params object serialised by FUtils.newIgnoreGson(): declared field names (case kept),
 *   without @JsonIgnore, static and transient fields, null values left out.
 * getDoType():
 *   DO_POST (0, also every "Get" params class and any other value): POST,
 *       Content-Type: application/json; charset=UTF-8, body = the fields as one JSON object.
 *   DO_GET (1): GET, no body.
 *   DO_UPLOAD (2): POST, Content-Type: application/octet-stream, fixed Content-Length,
 *       body = getBlocks() or, when null, the bytes of the file getFileName().
 *   DO_DOWNLOAD (3): GET; the 200 body is streamed to the file getFileName(); no result is delivered.
 * Reply: HTTP 200 with a UTF-8 body read by getParser() into getResultClass(); for JSON params
 *   {"Result":0,"Message":"...",<result fields by exact name>}. Any other status -> NetConnectionException.
 *   Result codes turned into exceptions: see exceptionOf(); all others (0 = success) are plain results.
 * Timeouts: connect 15 s, read 30 s.
 */

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Map;

import cn.dallator.framework.dao.DatabaseDao;
import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.framework.net.OnUploadProgressListener;
import cn.dallator.framework.net.exception.InvalidTokenException;
import cn.dallator.framework.net.exception.LoginOtherNoticeException;
import cn.dallator.framework.net.exception.NetArgumentException;
import cn.dallator.framework.net.exception.NetConnectionException;
import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.net.exception.NoNetException;
import cn.dallator.framework.net.exception.OccurException;
import cn.dallator.framework.net.exception.ServiceStopException;
import cn.dallator.framework.net.exception.SpecifyStatusCodeException;
import cn.dallator.framework.net.exception.TimeoutException;
import cn.dallator.framework.pojos.CacheBean;
import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.util.FUtils;
import cn.dallator.framework.util.Log;

/**
 * 异步请求: execute(IParams) → HTTP(工作线程, 含解析与缓存) → 主线程回调<br/>
 * 结果: preResolveResult, 未处理时 resolveResultData; 异常: NetException.onOccur 后 onNetExceptionOccur;
 * 无法解析的应答: onParseException<br/>
 * 每个请求一个Task; execute 使用 AsyncTask 的默认(顺序)执行器
 */
public class AsyncLoadTask extends AsyncTask<IParams, Long, Object> {
	private static final String TAG = "AsyncLoadTask";
	/**
	 * The connect and read timeouts apply separately. A stall beyond either one raises
	 * SocketTimeoutException, which is reported as TimeoutException.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/**
	 * Chunk size for writing bodies and reading downloads. A 20000-byte upload body is written as
	 * 8192, 8192 and 3616 bytes and publishes progress three times.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;
	/** 下载进度的回调间隔(字节) */
	private static final int DOWNLOAD_PROGRESS_STEP = 16 * 1024;

	/** doInBackground 的非结果返回值 */
	private static final Object PARSE_ERROR = new Object();
	/**
	 * deliver compares these markers by identity, so they can never be confused with a real
	 * IResult or NetException.
	 */
	private static final Object DOWNLOADED = new Object();

	/** loader 与 committer 共用的主机地址 */
	private static volatile String sHostName;

	/**
	 * Supplies the Context for the dialog and the connectivity check, plus the optional delivery
	 * Handler, and receives the results. Its extra interfaces ConnectExceptionListener and
	 * TaskCallbackExceptionListener are detected with instanceof.
	 */
	private final AsyncTaskCallBack mCallBack;
	private final boolean mShowProgress;
	private final boolean mCancelable;
	private String mPriorityHostName;
	private String mMessage;
	private DialogInterface.OnCancelListener mCancelListener;
	private OnDownloadProgressListener mDownloadListener;
	/**
	 * Package-private so AsyncCommitTask can set it. When it is null, upload outcomes reach only
	 * the callback.
	 */
	OnUploadProgressListener mUploadListener;
	private ProgressDialog mDialog;

	/**
	 * Set at the start of doInBackground. onProgressUpdate and deliver read it, so they depend on
	 * doInBackground having run first.
	 */
	private volatile IParams mParams;
	/** 总长度(上传体或下载体, 未知为-1)与已传输的字节数 */
	private volatile long mLength = -1;
	/**
	 * Counts the bytes of both the upload body and the download in this task, starting from 0
	 * because an AsyncTask executes only once.
	 */
	private volatile long mTransferred;
	/**
	 * Set only when an upload has neither blocks nor a readable file, so that uploadState reports
	 * FILE_NOT_FOUND for the resulting OccurException.
	 */
	private volatile boolean mFileMissing;

	public AsyncLoadTask(AsyncTaskCallBack callBack) {
		this(callBack, false, false);
	}

	public AsyncLoadTask(AsyncTaskCallBack callBack, boolean isShowProgress) {
		this(callBack, isShowProgress, false);
	}

	public AsyncLoadTask(AsyncTaskCallBack callBack, boolean isShowProgress, boolean isCancelable) {
		mCallBack = callBack;
		mShowProgress = isShowProgress;
		mCancelable = isCancelable;
	}

	/**
	 * Static, so it applies to every loader and committer that has not yet reached buildUrl.
	 */
	public static void setHostName(String hostName) {
		sHostName = hostName;
	}

	/**
	 * 本Task优先使用的主机地址, 为空时使用 {@link #setHostName(String)}
	 */
	public void setPriorityHostName(String hostName) {
		mPriorityHostName = hostName;
	}

	public void setLoadingMessage(String message) {
		mMessage = message;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mCancelListener = listener;
	}

	public void setOnDownloadProgressListener(OnDownloadProgressListener listener) {
		mDownloadListener = listener;
	}

	String defaultMessage() {
		return "正在加载...";
	}

	/**
	 * @return 本Task的进度对话框(首次调用时创建), 回调对象的Context不是Activity时返回null
	 */
	protected ProgressDialog getProgressDialog() {
		// Created lazily once and then reused. No dialog is made when the callback's Context is
		// not an Activity or the Activity is finishing.
		if (mDialog == null) {
			Context context = mCallBack.getContext();
			if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
				return null;
			}
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(mMessage != null ? mMessage : defaultMessage());
			dialog.setCancelable(mCancelable);
			dialog.setCanceledOnTouchOutside(false);
			// Only a cancelable dialog gets this listener. Cancelling the dialog calls
			// cancel(true), which interrupts the worker and leads to onCancelled instead of
			// onPostExecute, and then the caller's own listener is called.
			if (mCancelable) {
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						cancel(true);
						if (mCancelListener != null) {
							mCancelListener.onCancel(d);
						}
					}
				});
			}
			mDialog = dialog;
		}
		return mDialog;
	}

	/**
	 * 关闭进度对话框
	 */
	public void dismiss() {
		// Does nothing when no dialog was created or it is already hidden, so both onPostExecute
		// and onCancelled can call it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		if (mShowProgress) {
			ProgressDialog dialog = getProgressDialog();
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	@Override
	protected Object doInBackground(IParams... params) {
		// Only the first params object is used, and any extra arguments are ignored.
		IParams p = params[0];
		mParams = p;
		try {
			// Without a network the task fails fast with a tagged NoNetException, before any URL
			// is built.
			if (!isNetworkAvailable()) {
				throw tagged(new NoNetException(), p.getTag());
			}
			return request(p);
		} catch (NetException e) {
			return e;
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		// values are (total length, transferred bytes). Downloads go to the download listener and
		// everything else to the upload listener, though among body requests only uploads publish
		// progress.
		Object tag = mParams.getTag();
		if (mParams.getDoType() == IParams.DO_DOWNLOAD) {
			if (mDownloadListener != null) {
				mDownloadListener.onDownload(values[0], tag, values[1], OnDownloadProgressListener.STATE_DOWNLOADING);
			}
		} else if (mUploadListener != null) {
			mUploadListener.onUpload(values[0], tag, values[1], OnUploadProgressListener.STATE_UPLOADING);
		}
	}

	@Override
	protected void onPostExecute(final Object outcome) {
		dismiss();
		Handler handler = mCallBack.getCallbackHandler();
		// Delivers inline when there is no Handler or the Handler already runs on this looper.
		// Otherwise it posts, so the callbacks run on the Handler's thread.
		if (handler == null || handler.getLooper() == Looper.myLooper()) {
			deliver(outcome);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(outcome);
				}
			});
		}
	}

	@Override
	protected void onCancelled(Object outcome) {
		dismiss();
	}

	private void deliver(Object outcome) {
		IParams p = mParams;
		Object tag = p.getTag();
		// Upload notifications need both an upload request and a listener, and this is decided
		// once for all branches below.
		boolean upload = p.getDoType() == IParams.DO_UPLOAD && mUploadListener != null;
		// A finished download notifies only the download listener; the callback receives no
		// result.
		if (outcome == DOWNLOADED) {
			if (mDownloadListener != null) {
				mDownloadListener.onDownload(mLength, tag, mTransferred, OnDownloadProgressListener.STATE_FINISHED);
				mDownloadListener.onFinish(p.getFileName());
			}
		} else if (outcome instanceof NetException) {
			NetException e = (NetException) outcome;
			// A download with a listener stops here on failure, so the callback's exception
			// handlers are skipped. Without a download listener the exception goes on to the
			// callback like any other.
			if (p.getDoType() == IParams.DO_DOWNLOAD && mDownloadListener != null) {
				// 下载失败只通知下载监听
				mDownloadListener.onDownload(mLength, tag, mTransferred, OnDownloadProgressListener.STATE_FAILED);
				return;
			}
			if (upload) {
				mUploadListener.onUpload(mLength, tag, mTransferred, uploadState(e));
			}
			// onOccur gives the exception its own handling on the listener. onNetExceptionOccur
			// follows for every type except OccurException, which already calls it from onOccur.
			if (mCallBack instanceof ConnectExceptionListener) {
				ConnectExceptionListener listener = (ConnectExceptionListener) mCallBack;
				e.onOccur(listener);
				// OccurException.onOccur 已回调 onNetExceptionOccur
				if (!(e instanceof OccurException)) {
					listener.onNetExceptionOccur(e);
				}
			}
		} else if (outcome == PARSE_ERROR) {
			// An unparsable reply counts as a general upload error.
			if (upload) {
				mUploadListener.onUpload(mLength, tag, mTransferred, OnUploadProgressListener.STATE_ERROR);
			}
			if (mCallBack instanceof TaskCallbackExceptionListener) {
				((TaskCallbackExceptionListener) mCallBack).onParseException(tag);
			}
		} else if (outcome instanceof IResult) {
			IResult result = (IResult) outcome;
			if (upload) {
				mUploadListener.onUpload(mLength, tag, mTransferred, OnUploadProgressListener.STATE_FINISHED);
			}
			// If preResolveResult returns true, the callback has consumed the result and
			// resolveResultData is skipped. Every result code that exceptionOf does not map
			// arrives here, failures included.
			if (!mCallBack.preResolveResult(result)) {
				mCallBack.resolveResultData(result);
			}
		}
	}

	/**
	 * A missing file takes priority over the exception type. Anything not recognised, such as a
	 * result-code exception, becomes STATE_ERROR.
	 */
	private int uploadState(NetException e) {
		if (mFileMissing) {
			return OnUploadProgressListener.STATE_FILE_NOT_FOUND;
		} else if (e instanceof NoNetException) {
			return OnUploadProgressListener.STATE_NO_NET;
		} else if (e instanceof TimeoutException) {
			return OnUploadProgressListener.STATE_TIMEOUT;
		} else if (e instanceof NetConnectionException) {
			return OnUploadProgressListener.STATE_NET_ERROR;
		}
		return OnUploadProgressListener.STATE_ERROR;
	}

	private boolean isNetworkAvailable() {
		Context context = mCallBack.getContext();
		// Without a Context the check is skipped and the request goes ahead.
		if (context == null) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, and that counts as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 工作线程: 发出请求并读取应答
	 * 
	 * @return 结果, PARSE_ERROR 或 DOWNLOADED(取消时为null)
	 */
	private Object request(IParams p) throws NetException {
		int doType = p.getDoType();
		byte[] body = null;
		String contentType = null;
		// The upload body prefers the in-memory blocks and falls back to the file's bytes. With
		// neither, an OccurException is thrown before any connection is opened.
		if (doType == IParams.DO_UPLOAD) {
			body = p.getBlocks();
			if (body == null) {
				body = readFile(p.getFileName());
			}
			if (body == null) {
				mFileMissing = true;
				NetException e = new OccurException();
				e.tag = p.getTag();
				e.arg1 = "file not found: " + p.getFileName();
				throw e;
			}
			contentType = "application/octet-stream";
		} else if (doType != IParams.DO_GET && doType != IParams.DO_DOWNLOAD) {
			body = FUtils.object2JSON(p).getBytes(StandardCharsets.UTF_8);
			contentType = "application/json; charset=UTF-8";
		}
		// Uploads put the fields in the query because their body carries the raw bytes.
		boolean fieldsInQuery = doType == IParams.DO_GET || doType == IParams.DO_UPLOAD
				|| doType == IParams.DO_DOWNLOAD;
		String url = buildUrl(p, fieldsInQuery);
		Log.d(TAG, "request: " + url);

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			// Any body means POST with a fixed length, so the connection streams the body instead
			// of buffering it. mLength gives the listeners the total.
			if (body != null) {
				mLength = body.length;
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				// Writes in BUFFER_SIZE chunks so progress can be published between them. JSON
				// bodies are written the same way but publish nothing.
				for (int off = 0; off < body.length; off += BUFFER_SIZE) {
					int len = Math.min(BUFFER_SIZE, body.length - off);
					out.write(body, off, len);
					mTransferred += len;
					if (doType == IParams.DO_UPLOAD) {
						publishProgress(mLength, mTransferred);
					}
				}
				out.close();
			}
			// Any status other than 200, for example 201 or 404, is treated as a connection
			// failure.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "http status " + status + ": " + url);
				throw tagged(new NetConnectionException(), p.getTag());
			}
			InputStream in = conn.getInputStream();
			// The reply stream is closed on every path, including download cancellation and parse
			// results, before the connection is disconnected.
			try {
				if (doType == IParams.DO_DOWNLOAD) {
					return download(p, conn, in);
				}
				return resolve(p, in);
			} finally {
				in.close();
			}
		} catch (NetException e) {
			throw e;
		} catch (SocketTimeoutException e) {
			TimeoutException timeout = tagged(new TimeoutException(), p.getTag());
			// Records how many body or download bytes had already moved when the timeout hit,
			// narrowed to int.
			timeout.bytesTransferred = (int) mTransferred;
			throw timeout;
		} catch (MalformedURLException e) {
			// A malformed URL is reported with the URL text and, unlike the other failures,
			// without the params tag.
			throw new NetArgumentException(url);
		} catch (IOException e) {
			Log.w(TAG, "request failed: " + e + ", " + url);
			throw tagged(new NetConnectionException(), p.getTag());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 解析应答, 把结果码映射成异常, 成功时写缓存
	 */
	private Object resolve(IParams p, InputStream in) throws IOException {
		IResult result;
		try {
			// A parser signals an unusable reply by returning null or throwing a RuntimeException,
			// and both become PARSE_ERROR. An IOException from reading is not caught here, so it
			// reaches request and becomes a NetConnectionException or a TimeoutException.
			result = p.getParser().parse(in, p.getResultClass());
		} catch (RuntimeException e) {
			Log.w(TAG, "parse failed: " + e);
			result = null;
		}
		if (result == null) {
			return PARSE_ERROR;
		}
		// The tag is set before mapping, so both plain results and result-code exceptions carry
		// it.
		result.setTag(p.getTag());
		NetException e = exceptionOf(result, p.getTag());
		if (e != null) {
			throw e;
		}
		// Only results with code 0 are cached, and only when the params ask for it.
		if (p.isCacheNewest() && result.Result == 0) {
			writeCache(p, result);
		}
		return result;
	}

	/**
	 * 结果码 → 异常的映射表(唯一的一处)<br/>
	 * 未列出的结果码(0 成功, 以及屏幕自行处理的 -4,-5,-6,-19,-23,-26~-29 等)作为普通结果回调
	 * 
	 * @return null 表示作为普通结果回调
	 */
	private static NetException exceptionOf(IResult result, Object tag) {
		// Where the params tag ends up differs by type. InvalidTokenException keeps it in tag,
		// while the others put it in arg2 because their tag holds the result code or the server
		// message.
		NetException e;
		switch (result.Result) {
		case -2: // token超时: crc/time 被拒绝, 需重新同步服务器时间
			e = new InvalidTokenException();
			e.tag = tag;
			return e;
		case -18: // 由 onSpecifyStatusCodeException 处理(BaseActivity: 在别处登录)
		case -20: // 旧密码有误(ModifyPasswordActivity)
		case -21:
			e = new SpecifyStatusCodeException();
			e.tag = result.Result;
			e.arg1 = result.Message;
			e.arg2 = tag;
			return e;
		case -30: // 在别处登录(本应用自定, 供服务器使用)
			e = new LoginOtherNoticeException();
			e.tag = result.Message;
			e.arg2 = tag;
			return e;
		case -31: // 服务停止/账号停用(本应用自定, 供服务器使用)
			e = new ServiceStopException();
			e.tag = result.Message;
			e.arg2 = tag;
			return e;
		default:
			return null;
		}
	}

	/**
	 * 写入缓存表(md5 + type 相同的行不存在时新建)
	 */
	private static void writeCache(IParams p, IResult result) {
		// The cache row is keyed by the params MD5 plus the cache type. An existing row is
		// overwritten and otherwise a new one is created, so repeated successful requests update
		// the same row.
		DatabaseDao dao = p.getCacheDatabaseDao();
		try {
			QueryBuilder<CacheBean, Integer> builder = dao.getQueryBuilder(CacheBean.class);
			// SelectArg binds the values as query parameters instead of splicing them into the
			// SQL.
			builder.where().eq(CacheBean.COLUMN_NAME_MD5, new SelectArg(FUtils.getParamsMD5(p))).and()
					.eq(CacheBean.COLUMN_NAME_TYPE, new SelectArg(p.getCacheType()));
			CacheBean bean = builder.queryForFirst();
			if (bean == null) {
				bean = new CacheBean();
				bean.action = FUtils.getParamsMD5(p);
				bean.type = p.getCacheType();
			}
			// Stores the concrete result class name next to its JSON text.
			bean.className = result.getClass().getName();
			bean.data = FUtils.object2JSON(result);
			dao.createOrUpdate(bean);
		} catch (SQLException e) {
			Log.w(TAG, "write cache failed: " + e);
		}
	}

	/**
	 * 把应答体写入 getFileName(), 失败或取消时删除不完整的文件
	 */
	private Object download(IParams p, HttpURLConnection conn, InputStream in) throws IOException {
		File file = new File(p.getFileName());
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// getContentLength is -1 when the server sends no length. The equality check below then
		// never matches, and progress relies on the step alone.
		mLength = conn.getContentLength();
		boolean done = false;
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			long published = 0;
			int len;
			while ((len = in.read(buf)) != -1) {
				// Checked for every chunk. On cancellation the method returns null, and done stays
				// false, so the partial file is deleted.
				if (isCancelled()) {
					return null;
				}
				out.write(buf, 0, len);
				mTransferred += len;
				// Publishes after at least DOWNLOAD_PROGRESS_STEP new bytes or at the exact end.
				// With full 8192-byte reads of a 40000-byte body, updates go out at 16384, 32768
				// and 40000.
				if (mTransferred - published >= DOWNLOAD_PROGRESS_STEP || mTransferred == mLength) {
					published = mTransferred;
					publishProgress(mLength, mTransferred);
				}
			}
			out.flush();
			done = true;
			return DOWNLOADED;
		} finally {
			// The stream is closed before deletion. An IOException during the copy also leaves
			// done false, so the file is removed.
			out.close();
			if (!done) {
				file.delete();
			}
		}
	}

	private static byte[] readFile(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		// The array is sized from the file length. A missing file gives length 0, but opening it
		// then throws FileNotFoundException and null is returned.
		byte[] data = new byte[(int) file.length()];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int off = 0;
			int len;
			// Reads until the array is full or the stream ends, because a single read may return
			// fewer bytes than asked.
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return data;
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			Log.w(TAG, "read " + path + " failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * @param withFields 字段是否放入查询串
	 */
	private String buildUrl(IParams p, boolean withFields) throws NetException {
		String base;
		StringBuilder query = new StringBuilder();
		// An absolute URL serves as the base, and the action is not added to the query again.
		if (p.isAbsoluteUrl()) {
			base = p.getAction();
		} else {
			// The per-task host wins only when it is non-empty. Both null and empty fall back to
			// the static host.
			base = isEmpty(mPriorityHostName) ? sHostName : mPriorityHostName;
			appendItem(query, p.getAction());
		}
		if (isEmpty(base)) {
			throw new NetArgumentException("no host for " + p.getAction());
		}
		// The common params always go in the query, even for POST. The request fields follow only
		// when withFields is set.
		appendFields(query, FUtils.newIgnoreGson().toJsonTree(p.getCommonParams()));
		if (withFields) {
			appendFields(query, FUtils.newIgnoreGson().toJsonTree(p));
		}
		// Join examples: base h/a with query ac=x gives h/a?ac=x, base h/a?k=1 gives h/a?k=1&ac=x,
		// and base h/a? gives h/a?ac=x.
		if (query.length() == 0) {
			return base;
		} else if (base.indexOf('?') < 0) {
			return base + "?" + query;
		} else if (base.endsWith("?") || base.endsWith("&")) {
			return base + query;
		}
		return base + "&" + query;
	}

	private static void appendFields(StringBuilder query, JsonElement tree) {
		// A tree that is not an object, such as the JSON null produced for null common params,
		// adds nothing.
		if (!tree.isJsonObject()) {
			return;
		}
		try {
			for (Map.Entry<String, JsonElement> field : ((JsonObject) tree).entrySet()) {
				JsonElement value = field.getValue();
				if (value.isJsonNull()) {
					continue;
				}
				// A primitive is sent as its plain string, so strings carry no quotes, and arrays
				// and objects are sent as compact JSON text. Both the name and the value are then
				// URL-encoded.
				String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
				appendItem(query, URLEncoder.encode(field.getKey(), "UTF-8") + "=" + URLEncoder.encode(text, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	private static void appendItem(StringBuilder query, String item) {
		// Null or empty items add nothing, so an empty action leaves no stray ampersand.
		if (isEmpty(item)) {
			return;
		}
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(item);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Generic so that each throw site keeps the concrete exception type, which the
	 * TimeoutException field assignment needs.
	 */
	private static <E extends NetException> E tagged(E e, Object tag) {
		e.tag = tag;
		return e;
	}
}
