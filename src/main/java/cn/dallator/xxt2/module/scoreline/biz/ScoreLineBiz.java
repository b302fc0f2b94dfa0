/*
 * Builds the score-line requests for the current user and school. Each one is either sent in the
 * background through AsyncTaskLoader or answered from the stored cache through DataDaoHelper. The
 * identity and school ids are read from preferences once, in the constructor, and every call
 * reuses them, so an existing instance never sees later preference changes. Each async method and
 * its cache counterpart fill their params object the same way, so a cache read asks for exactly
 * what the matching request asked for.
 */
package cn.dallator.xxt2.module.scoreline.biz;

import android.content.Context;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.framework.db.DataDaoHelper;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.scoreline.pojo.param.GetEntranceParams;
import cn.dallator.xxt2.module.scoreline.pojo.param.GetScoreLineParams;
import cn.dallator.xxt2.module.scoreline.pojo.result.ScoreLineResult;

public class ScoreLineBiz {
	private PreferencesHelper mHelper;
	private String id, schoolId;
	private Context mContext;

	public ScoreLineBiz(Context context) {
		this.mContext = context;
		mHelper = new PreferencesHelper(context);
		// Empty string is the fallback when no identity or school has been selected; it is then
		// sent as-is.
		id = mHelper.getString("select_identityId", "");
		schoolId = mHelper.getString("select_school", "");
	}

	/**
	 * 异步获取考试分数线
	 */
	public void doAsyncGetScoreLine(AsyncTaskCallBack callBack) {
		GetScoreLineParams params = new GetScoreLineParams();
		params.Id = id;
		params.Cityid = "";
		params.Schoolid = schoolId;
		AsyncTaskLoader task = new AsyncTaskLoader(callBack);
		task.setPriorityHostName("http://app.schoolapp.example:3090/InterFace.ashx");
		task.execute(params);
	}

	/**
	 * 异步获取各类型分数线的信息
	 */
	public void doAsyncGetExamScore(ScoreLineResult.ScoreLine scoreLine,
			AsyncTaskCallBack callBack) {
		GetEntranceParams params = new GetEntranceParams();
		params.id = id;
		params.Scorelinetype = scoreLine.Scorelinetype;
		params.Scorelineid = scoreLine.Scorelineid;
		params.Schoolid = schoolId;
		// Scorelinetype must be a decimal integer string, because a non-numeric value makes
		// parseInt throw NumberFormatException before any request starts; e.g. "2" sets cache type
		// 2.
		params.setCacheType(Integer.parseInt(scoreLine.Scorelinetype));
		AsyncTaskLoader task = new AsyncTaskLoader(callBack);
		task.setPriorityHostName("http://app.schoolapp.example:3090/InterFace.ashx");
		task.execute(params);
	}

	/**
	 * 获取考试分数线的缓存数据
	 */
	public ScoreLineResult getCacheScoreLine() {
		GetScoreLineParams params = new GetScoreLineParams();
		params.Id = id;
		params.Cityid = "";
		params.Schoolid = schoolId;
		return (ScoreLineResult) DataDaoHelper.getInstance()
				.getCacheObject(params);
	}

	/**
	 * 获取各类型分数线的信息的缓存数据
	 */
	public IResult getCacheExamScore(ScoreLineResult.ScoreLine scoreLine) {
		GetEntranceParams params = new GetEntranceParams();
		params.id = id;
		params.Scorelinetype = scoreLine.Scorelinetype;
		params.Scorelineid = scoreLine.Scorelineid;
		params.Schoolid = schoolId;
		// Same conversion as in doAsyncGetExamScore, so a non-numeric Scorelinetype throws here
		// too instead of returning a cached result.
		params.setCacheType(Integer.parseInt(scoreLine.Scorelinetype));
		return DataDaoHelper.getInstance().getCacheObject(params);
	}
}
