/*
 * Builds the list of common-work entries for the currently selected identity. The identity id is
 * read from preferences once, in the constructor. doAsyncGetFunction starts a loader that requests
 * the functions for that id. getCacheFuntion reads the same request's cached result. initFunction
 * turns a comma-separated function-id string into list entries, each holding an icon, a label, a
 * type and an explanation string resource. The caller supplies the list and the id string, and
 * entries are appended in the order the ids appear.
 */
package cn.dallator.xxt2.module.commonwork.biz;

import android.content.Context;

import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.db.DataDaoHelper;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.param.GetFunctionsParams;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.commonwork.pojo.GetFunctionsResult;

import java.util.List;

public class CommonWorkBiz {

	private Context mContext;

	private PreferencesHelper helper;
	
	private String id;  //选择某个职务的Id
	
	public CommonWorkBiz(Context mContext) {
		super();
		this.mContext = mContext;
		helper = new PreferencesHelper(mContext);
		// Empty string when no identity has been selected. The value is fixed for this object's
		// lifetime, so a later change to the stored selection is not seen by this instance.
		id = helper.getString("select_identityId", "");
	}
	
	/**
	 * 通过接口获取常用工作的信息
	 * @param callBack AsyncTask的回调接口
	 */
	public AsyncTaskLoader doAsyncGetFunction(AsyncTaskCallBack callBack, boolean isParallel){
		GetFunctionsParams params = new GetFunctionsParams();
		params.id = id;
		// The same flag is passed for both loader options. The loader is started here and then
		// returned, so the caller receives a task that is already running.
		AsyncTaskLoader urlLoader = new AsyncTaskLoader(callBack, isParallel,
				isParallel);
		urlLoader.execute(params);
		return urlLoader;
	}
	
	/**
	 * 读取缓存中数据并且解析
	 */
	public GetFunctionsResult getCacheFuntion(){
		// Builds the same params as doAsyncGetFunction, so both work with the same identity id.
		// The cached object is cast to GetFunctionsResult without a type check.
		GetFunctionsParams params = new GetFunctionsParams();
		params.id = id;
		return (GetFunctionsResult)DataDaoHelper.getInstance().getCacheObject(params);
	}
	
	/**
	 * 封装集合数据实体类
	 * @param drawableId 图标id
	 */
	private CommonWkListEntity initEntity(int drawableId, String name,
			int type, int explain) {
		// name is already a display string, while explain stays a string resource id for the
		// caller to resolve.
		CommonWkListEntity entity = new CommonWkListEntity();
		entity.drawableId = drawableId;
		entity.name = name;
		entity.type = type;
		entity.explain = explain;
		return entity;
	}
	
	public List<CommonWkListEntity> initFunction(List<CommonWkListEntity> functinos, String strFunctions){
		
		// split drops trailing empty pieces but does not trim, so "101,,102, " yields "101", "",
		// "102" and " ". The empty and space pieces match no id and add nothing. A null string
		// throws here.
		String[] functionIds = strFunctions.split(",");
		// Duplicates are not filtered: "101,102" gives three entries (two for 101, one for 102),
		// and "102,102" adds the same entry twice.
		for(int i = 0; i < functionIds.length; i++){
			functinos = initItem(functinos, functionIds[i]);
		}
		
		return functinos;
	}
	
	/**
	 * Appends to the list it is given and returns that same list. An id with no branch leaves the
	 * list unchanged.
	 */
	private List<CommonWkListEntity> initItem(List<CommonWkListEntity> funtions, String funtionId){
		if ("125".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon27,
					mContext.getString(R.string.my_child), 0,
					R.string.assign_mychild_explain));
		}else if("101".equals(funtionId)){
			// 101 is the only id that adds two entries, and both share one icon.
			funtions.add(initEntity(R.drawable.icon09, "布置作业", 0,
					R.string.assign_homework_explain));
			
			funtions.add(initEntity(R.drawable.icon09, "听写作业", 0,
					R.string.assign_homeworkforlisten_explain));
		}else if("124".equals(funtionId)){	//听写是听写设置，非听写作业
			// The label and the explanation use the same string resource, as they also do for 120
			// to 123, 502 and 503.
			funtions.add(initEntity(R.drawable.listenword, mContext
					.getString(R.string.listenword_setting), 0,
					R.string.listenword_setting));
		}else if("102".equals(funtionId)){
			// The label is chosen from the role flag in preferences on each call, so it follows
			// the role in effect when the list is built.
			funtions.add(initEntity(
					R.drawable.icon08, 
					helper.isOfficer()?"通知学校":"通知家长", 
							0, R.string.notice_parent_explain));
		}else if("106".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon07, "在校表现", 0,
					R.string.notice_preferce_explain));
		}else if("103".equals(funtionId)){
			// Type 1 is used here and for 120; 107 uses Integer.MAX_VALUE; every other entry uses
			// 0.
			funtions.add(initEntity(R.drawable.icon26, 
					helper.isOfficer()?"行政通知":"通知老师", 1,
					R.string.notice_teacher_explain));
		}else if("105".equals(funtionId)){
			//取消班级通知
		}else if("108".equals(funtionId)){
			// Id 105 above is matched but adds nothing, so it behaves like an unknown id.
			funtions.add(initEntity(R.drawable.icon28, "全校通知", 0,
					R.string.notice_urgent));
		}else if ("107".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon28, mContext
					.getString(R.string.launch_vote), Integer.MAX_VALUE,
					R.string.launch_vote_explain));
		}else if ("109".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon29, 
					mContext.getString(R.string.play_video), 0,
					R.string.assign_video_explain));
		}else if ("110".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon25,
					mContext.getString(R.string.teach_info), 0,
					R.string.teach_info_subtitle));
		}else if("111".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon17, 
					mContext.getString(R.string.score_line), 0,
					R.string.score_line_subtitle));
		}else if("112".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon14, 
					mContext.getString(R.string.school_area), 0,
					R.string.school_area_subtitle));
		}else if ("113".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon18, 
					mContext.getString(R.string.record_class_video),0,
					R.string.record_class_video_subtitle));
		}
		else if ("115".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon06,
					mContext.getString(R.string.syallbus_info), 0,
					R.string.assign_syallbus_explain));
		}
		else if ("116".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon21, 
					mContext.getString(R.string.food_info), 0,
					R.string.assign_food_explain));
		}
		else if ("118".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon22, 
					mContext.getString(R.string.food_release_info), 0,
					R.string.assign_food_release_explain));
		}else if ("120".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon23, 
					mContext.getString(R.string.onlie_learn), 1,
					R.string.onlie_learn));
		}else if ("121".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon31, 
					mContext.getString(R.string.happy_learn), 0,
					R.string.happy_learn));
		}else if("122".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon32, 
					mContext.getString(R.string.error_notepad), 0,
					R.string.error_notepad));
		}else if("123".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon33, 
					mContext.getString(R.string.study_reports), 0,
					R.string.study_reports));
		}else if("502".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon35, 
					mContext.getString(R.string.student_location), 0,
					R.string.student_location));
		} else if ("602".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon106,
					mContext.getString(R.string.Manager_CommonWork_video), 0,
					R.string.Manager_CommonWork_video_explain));
		}else if("503".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon34, 
					mContext.getString(R.string.car_location), 0,
					R.string.car_location));
		} else if ("601".equals(funtionId)) {
			funtions.add(initEntity(R.drawable.icon105,
					mContext.getString(R.string.Manager_CommonWork_danger), 0,
					R.string.Manager_CommonWork_danger_explain));
		}else if("604".equals(funtionId)){
			// Shares icon105 with id 601.
			funtions.add(initEntity(R.drawable.icon105,
					mContext.getString(R.string.Manager_CommonWork_plan), 0, 
					R.string.Manager_CommonWork_plan_explain));
		}else if("603".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon102,
					mContext.getString(R.string.Manager_CommonWork_emergency), 0,
					R.string.Manager_CommonWork_emergency_explain));
		}else if("606".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon606,
					mContext.getString(R.string.Officer_CommonWork_Meeting), 0, 
					R.string.Officer_CommonWork_Meeting_explain));
		}else if("608".equals(funtionId)){
			funtions.add(initEntity(R.drawable.icon608,
					mContext.getString(R.string.Officer_CommonWork_Report_Material), 0, 
					R.string.Officer_CommonWork_Report_Material_explain));
		}else if ("612".equals(funtionId)) {
			// Reuses the icon of id 608.
			funtions.add(initEntity(R.drawable.icon608,
					mContext.getString(R.string.CommonWork_Visual_Learn), 0, 
					R.string.CommonWork_Visual_Learn_explain));
		}
		return funtions;
	}
	
}
