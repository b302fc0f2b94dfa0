/*
 * Builds and sends the requests behind the settings screen. Each public method fills one params
 * object and hands it to a new AsyncTaskLoader that reports to the given callback. Most methods
 * read the identity id from PreferencesHelper at call time. SMS and relative requests carry the
 * tags TAG_SMS and TAG_RELATIVE, so one callback can tell their BaseResults apart. The point query
 * is the exception: it uses different loader flags and its own host.
 */
package cn.dallator.xxt2.module.setting.biz;

import android.content.Context;

import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.info.pojo.param.DeleteFaceParams;
import cn.dallator.xxt2.module.info.pojo.param.GetUserPoint;
import cn.dallator.xxt2.module.info.pojo.param.RelativeParams;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.module.login.pojo.param.ModifyPasswordParams;
import cn.dallator.xxt2.module.sms.pojo.SetSMSParams;

/**
 * 设置界面的请求：短信提醒、家长关系、删除头像、修改密码和积分。
 * 除积分外都发往当前身份的服务地址，身份id在调用时从配置读取。
 */
public class SetBiz {
	/** 设置关系请求的tag，设置界面据此区分关系和短信的BaseResult */
	public static final String TAG_RELATIVE = "0";
	/** 设置短信请求的tag */
	public static final String TAG_SMS = "1";
	/** 积分接口的地址 */
	private static final String POINT_URL = "http://app.example:9999/HttpHandler.ashx?";

	private Context mContext;
	private PreferencesHelper mHelper;

	public SetBiz(Context context) {
		mContext = context;
		mHelper = new PreferencesHelper(context);
	}

	/**
	 * 开通或关闭短信提醒(ac=setsms)，结果为tag "1"的BaseResult
	 * 
	 * @param option "1"开通，"0"关闭
	 */
	public void doAsyncSetSMS(String option, AsyncTaskCallBack cb) {
		SetSMSParams params = new SetSMSParams();
		// The id is read fresh on every call, so a change of the current identity applies to the
		// next request without recreating SetBiz.
		params.id = mHelper.getId();
		params.option = option;
		params.setTag(TAG_SMS);
		execute(cb, "正在设置...", params);
	}

	/**
	 * 设置与孩子的关系(ac=setrelativename)，结果为tag "0"的BaseResult
	 */
	public void doAsyncSetRelative(String relativeName, AsyncTaskCallBack cb) {
		RelativeParams params = new RelativeParams(mContext);
		params.id = mHelper.getId();
		params.Relativename = relativeName;
		params.setTag(TAG_RELATIVE);
		execute(cb, "正在设置...", params);
	}

	/**
	 * 删除头像(ac=deleteface)，结果为DeleteFaceResult
	 * 
	 * @param usertype 用户类型(select_type)
	 * @param id 身份id
	 */
	public void deleteFace(String usertype, String id, AsyncTaskCallBack cb) {
		DeleteFaceParams params = new DeleteFaceParams();
		// Unlike the other calls, the id comes from the caller rather than from preferences.
		params.Id = id;
		params.Usertype = usertype;
		execute(cb, "正在删除...", params);
	}

	/**
	 * 修改登录密码(ac=editpwd)，结果为BaseResult，旧密码错误时为状态码-20。
	 * 密码与登录时的加密方式相同。
	 */
	public void doModifyPassword(String newPwd, String oldPwd,
			AsyncTaskCallBack cb) {
		ModifyPasswordParams params = new ModifyPasswordParams();
		params.id = mHelper.getId();
		// The old and new passwords go through the same LoginBiz.encryptPassword before sending;
		// neither leaves this method in plain form.
		params.old = LoginBiz.encryptPassword(oldPwd);
		params.value = LoginBiz.encryptPassword(newPwd);
		execute(cb, "正在提交...", params);
	}

	/**
	 * 查询手机号的积分(ac=getuserpoint)，结果为LoginPointResult，不显示进度
	 */
	public void getUserPoint(String mobile, AsyncTaskCallBack cb) {
		GetUserPoint params = new GetUserPoint();
		params.Mobile = mobile;
		// Both flags are false here, unlike in execute, and the request is pointed at POINT_URL
		// through setPriorityHostName instead of the default address.
		AsyncTaskLoader task = new AsyncTaskLoader(cb, false, false);
		task.setPriorityHostName(POINT_URL);
		task.execute(new IParams[] { params });
	}

	/**
	 * Shared path for every request except the point query: a new loader with both flags true that
	 * shows the given message. Each call gets its own loader, so concurrent calls share no task
	 * state.
	 */
	private void execute(AsyncTaskCallBack cb, String message, IParams params) {
		AsyncTaskLoader task = new AsyncTaskLoader(cb, true, true);
		task.setLoadingMessage(message);
		task.execute(new IParams[] { params });
	}
}
