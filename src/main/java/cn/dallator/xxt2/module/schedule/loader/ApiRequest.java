/*
 * Fills schedule request parameters and starts an asynchronous loader for each. syallbusInfo
 * fetches a class schedule by user, class, school and version, and syallbusEdit saves schedule
 * content. Both target the same host and differ in the action and result type that their parameter
 * classes supply. Each returns the task after starting it.
 */
package cn.dallator.xxt2.module.schedule.loader;

import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.schedule.pojo.param.SyallbusEdit;
import cn.dallator.xxt2.module.schedule.pojo.param.SyallbusInfo;

/**
 * 课程表模块 接口请求类
 */
public class ApiRequest {
	
	/**
	 * 请求课程表信息
	 * @param Uid 用户ID
	 * @param Classid 班级ID
	 * @param Version 课程表版本号
	 * @param schoolId 学校ID
	 * @param callBack 请求后的回调
	 * @return
	 */
	public AsyncTaskLoader syallbusInfo(String Uid, String Classid, String Version,
			String schoolId, AsyncTaskCallBack callBack)
	{
		SyallbusInfo params = new SyallbusInfo();
		// Only Version carries the schedule version; the Ver field of SyallbusInfo is left unset
		// here.
		params.Uid = Uid;
		params.Classid = Classid;
		params.Schoolid = schoolId;
		params.Version = Version;
		// Created with two extra false flags, unlike syallbusEdit, which passes only the callback.
		AsyncTaskLoader task = new AsyncTaskLoader(callBack, false,false);
		// 设置HOST地址
		task.setPriorityHostName("http://app.schedule-service.example:3090/InterFace.ashx");
		task.setLoadingMessage("加载中...");
		// The task is started before it is returned, so the caller receives a loader that is
		// already running.
		task.execute(params);

		return task;
	}

	/**
	 * 保存课程表信息
	 * @param Uid 用户ID
	 * @param Username 用户名
	 * @param Classid 班级ID
	 * @param Schoolid 学校ID
	 * @param Content 课程表内容
	 * @param callBack 请求后的回调
	 * @return
	 */
	public AsyncTaskLoader syallbusEdit(String Uid, String Username, String Classid,
			String Schoolid, String Content,
			AsyncTaskCallBack callBack)
	{
		SyallbusEdit params = new SyallbusEdit();
		params.Uid = Uid;
		params.Username = Username;
		params.Classid = Classid;
		params.Schoolid = Schoolid;
		params.Content = Content;
		AsyncTaskLoader task = new AsyncTaskLoader(callBack);
		// 设置HOST地址
		task.setPriorityHostName("http://app.schedule-service.example:3090/InterFace.ashx");
		task.setLoadingMessage("保存中...");
		task.execute(params);

		return task;
	}
}
