/*
 * Builds the request parameters for login, server time, server lookup, SMS verification and
 * password reset. Each request is started through the shared execute helper, which returns the
 * running AsyncTaskLoader and reports to the caller's callback. Only the server-time task is
 * remembered in mTimeTask, so that isLoadingServiceTime, resolveServerTime and clear can track it.
 * The class also reads the cached login result from PreferencesHelper and locates a local avatar
 * file.
 */
package cn.dallator.xxt2.module.login.biz;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.framework.util.FUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.param.CallServerParams;
import cn.dallator.xxt2.module.common.pojo.param.TimeParams;
import cn.dallator.xxt2.module.login.pojo.param.DongGuanGetUserParams;
import cn.dallator.xxt2.module.login.pojo.param.GetVerifyCodeParams;
import cn.dallator.xxt2.module.login.pojo.param.LoginParams;
import cn.dallator.xxt2.module.login.pojo.param.ReSetpwdParams;
import cn.dallator.xxt2.module.login.pojo.param.SubmitVerifyCodeParams;
import cn.dallator.xxt2.module.login.pojo.result.LoginResult;
import cn.dallator.xxt2.service.pojo.ServiceTimeResult;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.encrypt.MD5Util;

import java.io.File;

/**
 * 登录业务：服务器时间、登录认证、查询服务器、验证码和重设密码，以及登录缓存和本地头像。
 * <p>
 * 登录前的请求(认证、服务器时间、验证码、重设密码)发往中心服务器{@link Constant.URL#HOST_URL}；
 * 查询服务器(callservice)发往各身份自己的服务地址。结果都回调给调用时传入的cb。
 */
public class LoginBiz {
	/** 本地头像目录，文件名为身份id(家长为学生id) */
	private static final String PHOTO_DIR = "/mnt/sdcard/youteach/xxt2/images/";
	/** 大于等于这个值的头像号表示用户上传过头像 */
	private static final int MIN_CUSTOM_PHOTO = 10000;

	private Context mContext;
	private PreferencesHelper mHelper;
	/**
	 * Set by doAsyncGetServiceTime and cleared by resolveServerTime or clear; no other request is
	 * kept here.
	 */
	private AsyncTaskLoader mTimeTask;

	public LoginBiz(Context context) {
		mContext = context;
		mHelper = new PreferencesHelper(context);
	}

	/**
	 * 用户登录(ac=authenticate)，结果为LoginResult
	 * 
	 * @param isShowProgress 是否由任务显示进度框
	 */
	public AsyncLoadTask login(String mobile, String pwd, AsyncTaskCallBack cb,
			boolean isShowProgress) {
		LoginParams params = new LoginParams();
		params.setMobile(mobile);
		params.setPwd(pwd);
		return execute(cb, isShowProgress, "正在登录...", params,
				Constant.URL.HOST_URL);
	}

	/**
	 * 东莞版入口登录，结果同{@link #login}为LoginResult
	 */
	public AsyncLoadTask DongGuanGetUser(String content, AsyncTaskCallBack cb,
			boolean isShowProgress) {
		DongGuanGetUserParams params = new DongGuanGetUserParams();
		params.Content = content;
		return execute(cb, isShowProgress, "正在登录...", params,
				Constant.URL.HOST_URL);
	}

	/**
	 * 获取服务器时间(ac=getservicetime)，结果为ServiceTimeResult。
	 * 得到结果后交给{@link #resolveServerTime(ServiceTimeResult)}保存。
	 */
	public AsyncTaskLoader doAsyncGetServiceTime(AsyncTaskCallBack cb) {
		// A second call replaces the reference without cancelling the earlier task.
		mTimeTask = execute(cb, false, null, new TimeParams(),
				Constant.URL.HOST_URL);
		return mTimeTask;
	}

	/**
	 * 服务器时间是否正在获取中
	 */
	public boolean isLoadingServiceTime() {
		// True only while the task is neither FINISHED nor cancelled; false when none was started
		// or its result was already resolved.
		return mTimeTask != null
				&& mTimeTask.getStatus() != AsyncTask.Status.FINISHED
				&& !mTimeTask.isCancelled();
	}

	/**
	 * 保存服务器时间(秒)，以后请求的time和crc以它为准
	 */
	public void resolveServerTime(ServiceTimeResult result) {
		// Cleared first, so loading is reported as finished even when the result is unusable.
		mTimeTask = null;
		if (result != null && !TextUtils.isEmpty(result.Timestamp)) {
			try {
				// Surrounding spaces are trimmed, e.g. " 1400000000 " becomes 1400000000; a
				// non-numeric value is logged and nothing is stored.
				long time = Long.parseLong(result.Timestamp.trim());
				new TimeUtil(mContext).setTime(time);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 向身份的服务地址查询服务器(ac=callservice)，结果为BaseResult，其tag为传入的tag
	 * 
	 * @param host 身份的服务地址
	 * @param tag 用于在结果中区分各个服务地址
	 */
	public AsyncTaskLoader doSyncCallServer(AsyncTaskCallBack cb,
			String mobile, String host, Object tag) {
		CallServerParams params = new CallServerParams();
		params.Mobile = mobile;
		params.setTag(tag);
		// Unlike the other requests, this one goes to the given host, and the tag set on params
		// travels with the request.
		return execute(cb, false, null, params, host);
	}

	/**
	 * 请求短信验证码(ac=getverifycode)，结果为GetVerifyCodeResult
	 */
	public AsyncTaskLoader GetVerifyCode(String mobile, AsyncTaskCallBack cb) {
		GetVerifyCodeParams params = new GetVerifyCodeParams();
		params.Mobile = mobile;
		return execute(cb, true, "正在获取验证码...", params,
				Constant.URL.HOST_URL);
	}

	/**
	 * 提交验证码(ac=submitverifycode)，结果为SubmitVerifyCodeResult(带Token)
	 */
	public AsyncTaskLoader SubmitVerifyCode(String mobile, String code,
			AsyncTaskCallBack cb) {
		SubmitVerifyCodeParams params = new SubmitVerifyCodeParams();
		params.Mobile = mobile;
		params.Verifycode = code;
		return execute(cb, true, "正在验证...", params, Constant.URL.HOST_URL);
	}

	/**
	 * 用验证码换来的token重设密码(ac=resetpwd)，结果为ReSetpwdResult。
	 * 密码与登录时的加密方式相同。
	 */
	public AsyncTaskLoader ReSetpwd(String mobile, String token, String pwd,
			AsyncTaskCallBack cb) {
		ReSetpwdParams params = new ReSetpwdParams();
		params.Mobile = mobile;
		params.Token = token;
		// The password is hashed with encryptPassword before it is sent.
		params.Pwd = encryptPassword(pwd);
		return execute(cb, true, "正在提交...", params, Constant.URL.HOST_URL);
	}

	/**
	 * 密码加密，与LoginParams.setPwd相同
	 */
	public static String encryptPassword(String pwd) {
		// Takes the MD5 of the password with a fixed suffix appended.
		return MD5Util.getMD5(pwd + "YOUR_PASSWORD_SALT");
	}

	/**
	 * 读取登录成功时缓存的登录结果(PreferencesHelper.cacheLoginInfo)
	 * 
	 * @param mobile 缓存须属于这个手机号，空串表示不限
	 * @param password 缓存须属于这个密码，空串表示不限
	 * @return 没有缓存或不匹配时为null
	 */
	public LoginResult getLoginCache(String mobile, String password) {
		// Each check is skipped when its argument is empty; otherwise the saved login_mobile or
		// login_password must match exactly. For example, a different mobile returns null before
		// the cached JSON is read.
		if (!TextUtils.isEmpty(mobile)
				&& !mobile.equals(mHelper.getString("login_mobile", ""))) {
			return null;
		}
		if (!TextUtils.isEmpty(password)
				&& !password.equals(mHelper.getString("login_password", ""))) {
			return null;
		}
		String json = mHelper.getString(Constant.Common.LOGIN_INFO, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		LoginResult result = null;
		// Unparsable JSON is logged and gives null, the same as having no cache.
		try {
			result = FUtils.newIgnoreGson().fromJson(json, LoginResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 本地头像文件的路径
	 * 
	 * @param id 身份id(家长为学生id)
	 * @param photo 头像号，小于10000为默认头像
	 * @return 用户上传过头像且本地文件存在时返回路径，否则返回null
	 */
	public String getPhotoPath(String id, int photo) {
		// Example: id "123" with photo 10001 returns PHOTO_DIR + "123" if that file exists; photo
		// 9999 or an empty id returns null without touching the disk.
		if (TextUtils.isEmpty(id) || photo < MIN_CUSTOM_PHOTO) {
			return null;
		}
		String path = PHOTO_DIR + id;
		return new File(path).exists() ? path : null;
	}

	/**
	 * 取消未完成的服务器时间请求
	 */
	public void clear() {
		// Only the server-time request can be cancelled here.
		if (mTimeTask != null) {
			mTimeTask.cancel(true);
			mTimeTask = null;
		}
	}

	private AsyncTaskLoader execute(AsyncTaskCallBack cb,
			boolean isShowProgress, String message, IParams params, String host) {
		AsyncTaskLoader task = new AsyncTaskLoader(cb, isShowProgress, true);
		// Without a message, the loader keeps its own loading text.
		if (message != null) {
			task.setLoadingMessage(message);
		}
		// Sends the request to host instead of the loader's default server.
		task.setPriorityHostName(host);
		task.execute(new IParams[] { params });
		return task;
	}
}
