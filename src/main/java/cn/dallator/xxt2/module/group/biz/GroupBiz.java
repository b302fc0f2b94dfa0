/*
 * Builds request parameter objects for classes, class members, teachers and custom, manager and
 * system groups, and either sends them through AsyncTaskLoader or reads and replaces cached
 * results through DataDaoHelper. Each request and cache lookup carries the identity and school
 * captured from preferences when the object is constructed. Cache reads and writes pass a params
 * object filled the same way as the matching request, so the two must stay in step. Further
 * helpers join or filter lists by comma-separated id strings and hand out padded sequence numbers
 * kept in preferences.
 */
package cn.dallator.xxt2.module.group.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.db.DataDaoHelper;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.group.pojo.param.GroupParams;
import cn.dallator.xxt2.module.group.pojo.param.UpdateGroupParams;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult.Customgroup;
import cn.dallator.xxt2.module.info.pojo.param.ClassListParams;
import cn.dallator.xxt2.module.info.pojo.param.ClassMemParams;
import cn.dallator.xxt2.module.info.pojo.param.ClassParams;
import cn.dallator.xxt2.module.info.pojo.param.TeacherParams;
import cn.dallator.xxt2.module.info.pojo.param.UpdateClassParams;
import cn.dallator.xxt2.module.info.pojo.result.ClassListResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult.ClassMem;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult.Users;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult.Classgroup;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult.Teacher;
import cn.dallator.xxt2.module.message.dao.MsgDao;

import java.util.ArrayList;
import java.util.List;

public class GroupBiz {

	/**
	 * Taken from the MsgDao singleton and closed by finishDao.
	 */
	private SqliteHelper sqliteHelper;
	private Context context;
	private PreferencesHelper helper;
	/**
	 * Read once in the constructor, so a selection changed later in preferences is not seen by
	 * this instance; only getTeacherParams rereads it.
	 */
	private String identityId; // 用户Id
	private String schoolId; // 学校Id

	public GroupBiz(Context context) {
		this.context = context;
		sqliteHelper = MsgDao.getInstance(context).getSqliteHelper();
		this.helper = new PreferencesHelper(context);
		// Both fall back to "" when nothing has been selected yet.
		identityId = helper.getString("select_identityId", "");
		schoolId = helper.getString("select_school", "");
	}

	/**
	 * 获取班级列表
	 * 
	 * @param callBack
	 * @param cid
	 *            教师的Class Id
	 */
	public void doAsyncGetClassList(AsyncTaskCallBack callBack, String cid) {
		ClassListParams params = new ClassListParams(context);
		params.Id = identityId;
		params.Cid = cid;
		params.Schoolid = schoolId;
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(callBack);
		// The host is set statically on AsyncTaskLoader before each execute. doAsyncUpdateGroup,
		// doAsyncUpdateGroupForManager and the loadTeacherFromNet methods do not set it, so they
		// use whatever host the class holds at that time.
		AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
		asyncTask.execute(params);
	}

	/**
	 * 获取班级
	 * 
	 * @param callBack
	 * @param isShow
	 */
	public AsyncTaskLoader doAsyncGetClass(AsyncTaskCallBack callBack, boolean isShow, boolean isCancel) {
		ClassParams params = new ClassParams(context);
		params.Id = identityId;
		// The loader is returned so the caller can keep a handle on the running request; isShow
		// and isCancel are passed straight to the loader.
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(callBack, isShow, isCancel);
		AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
		asyncTask.execute(params);
		return asyncTask;
	}

	/**
	 * 修改登记班级
	 * 
	 * @param ids
	 * @param callBack
	 */
	public void doAsyncUpdateClass(String ids, AsyncTaskCallBack callBack) {
		UpdateClassParams params = new UpdateClassParams(context);
		params.Id = identityId;
		params.Ids = ids;
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(callBack);
		AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
		asyncTask.execute(params);
	}

	/**
	 * 获取缓存的班级列表
	 * 
	 * @return
	 */
	public ClassListResult getCacheClassList() {
		ClassListParams params = new ClassListParams(context);
		params.Id = identityId;
		// Cid is fixed to "" and Schoolid is left unset, so this finds only a list cached under
		// those values, not one fetched with a specific cid.
		params.Cid = "";
		ClassListResult clsListResult = (ClassListResult) DataDaoHelper.getInstance().getCacheObject(params);
		return clsListResult;
	}

	/**
	 * 获取缓存的班级
	 * 
	 * @return
	 */
	public ClassResult getCacheClass() {
		ClassParams params = new ClassParams(context);
		params.Id = identityId;
		ClassResult clsResult = (ClassResult) DataDaoHelper.getInstance().getCacheObject(params);
		return clsResult;
	}

	/**
	 * 更新班级缓存
	 * 
	 * @param clsResult
	 */
	public void updateCacheClass(ClassResult clsResult) {
		ClassParams params = new ClassParams(context);
		// Filled like getCacheClass, so the given result replaces the entry that method reads.
		params.Id = identityId;
		DataDaoHelper.getInstance().updateCache(params, clsResult);
	}

	/**
	 * 获取群组
	 * 
	 * @param callBack
	 * @param isShowProgress
	 * @return
	 */
	public AsyncTaskLoader doAsyncGetGroup(AsyncTaskCallBack callBack, boolean isShowProgress) {
		GroupParams params = new GroupParams(context);
		params.Id = identityId;
		// Grouptype 1 selects the custom groups, matching getCacheGroup() and
		// updateCacheGroup(result).
		params.Grouptype = 1;
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(callBack, isShowProgress, false);
		AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
		asyncTask.execute(params);
		return asyncTask;
	}

	/**
	 * 获取老师群组
	 * 
	 * @param callBack
	 * @param isShowProgress
	 * @return
	 */
	public AsyncTaskLoader doAsyncGetGroupForManager(AsyncTaskCallBack callBack, boolean isShowProgress) {
		GroupParams params = new GroupParams(context);
		params.Id = identityId;
		// Grouptype 2 selects the manager or administrative teacher groups, matching
		// getCacheGroup(2).
		params.Grouptype = 2;
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(callBack, isShowProgress, false);
		AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
		asyncTask.execute(params);
		return asyncTask;
	}

	/**
	 * 获取系统群组
	 * 
	 * @param callBack
	 * @param isShowProgress
	 * @return
	 */
	public AsyncTaskLoader doAsyncGetGroupForSystem(AsyncTaskCallBack callBack, boolean isShowProgress) {
		GroupParams params = new GroupParams(context);
		params.Id = identityId;
		// Grouptype 0 selects the system groups, matching getCacheSystemGroup.
		params.Grouptype = 0;
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(callBack, isShowProgress, false);
		AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
		asyncTask.execute(params);
		return asyncTask;
	}

	/**
	 * 获取班级成员 - 学生
	 * 
	 * @param cid
	 * @param callBack
	 * @param isShowProgress
	 * @return
	 */
	public AsyncTaskLoader doAsyncGetClassMem(String cid, AsyncTaskCallBack callBack, boolean isShowProgress) {
		ClassMemParams params = new ClassMemParams(context);
		// ClassMemParams uses a lowercase id field, unlike the other params classes.
		params.id = identityId;
		params.Cid = cid;
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(callBack, isShowProgress, false);
		AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
		asyncTask.execute(params);
		return asyncTask;
	}

	public void loadTeacherFromNet(BaseActivity context, String cid) {
		// The activity itself is handed to the loader, and a loading message is shown while the
		// request runs.
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(context);
		asyncTask.setLoadingMessage("正在加载数据,请稍候...");
		asyncTask.execute(getTeacherParams(context, cid));
	}

	public void loadTeacherFromNet(BaseActivity context, TeacherParams teacherParams) {
		// Sends params the caller built, with no loading message set.
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(context);
		asyncTask.execute(teacherParams);
	}

	public TeacherParams getTeacherParams(Context context, String cid) {
		PreferencesHelper helperPres = new PreferencesHelper(context);
		TeacherParams params = new TeacherParams();
		// Reads the identity from preferences on every call instead of using the field, so it
		// follows the current selection. A null cid is sent as "", as ContactBaseActivity stores it,
		// so the cached teachers are found.
		params.id = helperPres.getString("select_identityId", "");
		params.cid = cid == null ? "" : cid;
		return params;
	}

	/**
	 * 更新群组
	 * 
	 * @param groupName
	 *            修改群组需要填
	 * @param groupId
	 *            修改群组需要填
	 * @param action
	 * @param ids
	 * @param message
	 * @param callBack
	 */
	public void doAsyncUpdateGroup(String groupName, String groupId, int action, String ids, String message,
			AsyncTaskCallBack callBack) {
		// Sends an edit of the custom groups (Grouptype 1). groupName and groupId are needed when
		// changing an existing group, action and ids are passed through as given, and message
		// becomes the loading text.
		UpdateGroupParams params = new UpdateGroupParams(context);
		params.Id = identityId;
		params.Groupname = groupName;
		params.Groupid = groupId;
		params.Action = action;
		params.Ids = ids;
		params.Grouptype = 1;
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(callBack);
		asyncTask.setLoadingMessage(message);
		asyncTask.execute(params);
	}

	/**
	 * 更新群组
	 * 
	 * @param groupName
	 *            修改群组需要填
	 * @param groupId
	 *            修改群组需要填
	 * @param action
	 * @param ids
	 * @param message
	 * @param callBack
	 */
	public void doAsyncUpdateGroupForManager(String groupName, String groupId, int action, String ids, String message,
			AsyncTaskCallBack callBack) {
		// Same request as doAsyncUpdateGroup but with Grouptype 2, so it acts on the manager
		// teacher groups.
		UpdateGroupParams params = new UpdateGroupParams(context);
		params.Id = identityId;
		params.Groupname = groupName;
		params.Groupid = groupId;
		params.Action = action;
		params.Ids = ids;
		params.Grouptype = 2;
		AsyncTaskLoader asyncTask = new AsyncTaskLoader(callBack);
		asyncTask.setLoadingMessage(message);
		asyncTask.execute(params);
	}

	/**
	 * 通过参数获取缓存的老师
	 * 
	 * @return
	 */
	public TeacherResult doGetCacheTeacher(Context context, String cid) {
		// Builds its key with getTeacherParams, so a null cid finds the same entry that
		// loadTeacherFromNet(activity, cid) requested under "".
		TeacherParams params = getTeacherParams(context, cid);
		TeacherResult teacherLMResult = (TeacherResult) DataDaoHelper.getInstance().getCacheObject(params);
		return teacherLMResult;
	}

	/**
	 * 获取缓存的群组
	 * 
	 * @return
	 */
	public GroupResult getCacheGroup() {
		// Defaults to the custom groups, type 1.
		return getCacheGroup(1);
	}

	/**
	 * 获取缓存的群组, Grouptype 1 自定义群组, 2 管理者/行政的老师群组
	 */
	public GroupResult getCacheGroup(int grouptype) {
		GroupParams params = new GroupParams(context);
		params.Id = identityId;
		params.Grouptype = grouptype;
		GroupResult groupResult = (GroupResult) DataDaoHelper.getInstance().getCacheObject(params);
		return groupResult;
	}

	/**
	 * 获取缓存的系统群组
	 * 
	 * @return
	 */
	public GroupResult getCacheSystemGroup() {
		// Same lookup as getCacheGroup(0).
		GroupParams params = new GroupParams(context);
		params.Id = identityId;
		params.Grouptype = 0;
		GroupResult sysgroupResult = (GroupResult) DataDaoHelper.getInstance().getCacheObject(params);
		return sysgroupResult;
	}

	/**
	 * 获取缓存的班级成员 - 学生
	 * 
	 * @return
	 */
	public ClassMemResult getCacheClassMem(String cid) {
		ClassMemParams params = new ClassMemParams(context);
		params.id = identityId;
		params.Cid = cid;
		ClassMemResult memResult = (ClassMemResult) DataDaoHelper.getInstance().getCacheObject(params);
		return memResult;
	}

	/**
	 * 更新群组缓存
	 * 
	 * @param groupResult
	 */
	public boolean updateCacheGroup(GroupResult groupResult) {
		// Writes under type 1, the entry that getCacheGroup() reads.
		return updateCacheGroup(groupResult, 1);
	}

	public boolean updateCacheGroup(GroupResult groupResult, int grouptype) {
		GroupParams groupParams = new GroupParams(context);
		groupParams.Id = identityId;
		// Same params as getCacheGroup, so the edited list replaces the cached one.
		groupParams.Grouptype = grouptype;
		return DataDaoHelper.getInstance().updateCache(groupParams, groupResult);
	}

	/**
	 * 获取学生群组编号
	 * 
	 * @return
	 */
	public String getStudentGroupNum() {
		// The stored value is the next number to hand out. The method returns that value and
		// stores one more. On the first call it reads the default 1, stores 2 and returns "001",
		// and the next call returns "002". %03d only pads, so 1000 comes back as "1000".
		int groupnumber = helper.getInt("group_studentnumber", 1);
		groupnumber++;
		helper.setInt("group_studentnumber", groupnumber);
		return String.format("%03d", groupnumber - 1);
	}

	/**
	 * 获取老师群组编号
	 * 
	 * @return
	 */
	public String getTeacherGroupNum() {
		// Same scheme as getStudentGroupNum, but it uses its own key, so teacher and student
		// numbering advance independently.
		int groupnumber = helper.getInt("group_teachernumber", 1);
		groupnumber++;
		helper.setInt("group_teachernumber", groupnumber);
		return String.format("%03d", groupnumber - 1);
	}

	/**
	 * 强制回收
	 */
	public void finishDao() {
		// Call this last: afterwards sqliteHelper and helper are null, and the numbering methods,
		// which use helper, cannot run.
		sqliteHelper.close();
		sqliteHelper = null;
		helper = null;
	}

	/**
	 * 组合班级ids
	 * 
	 * @param comclass
	 * @return
	 */
	public String builderCommClassesId(List<ClassResult.Classgroup> comclass) {
		// Joins each Classid with commas, for example ids A and B give "A,B". A null or empty list
		// gives "".
		StringBuilder sb = new StringBuilder();
		if ((comclass != null) && (comclass.size() > 0)) {
			for (Classgroup classgroup : comclass) {
				sb.append(classgroup.Classid).append(",");
			}
			// Drops the trailing comma that the loop leaves after the last id.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		return sb.toString();
	}

	/**
	 * 获取该班级id的班级
	 * 
	 * @param clsResults
	 * @param ids
	 * @return
	 */
	public ArrayList<Classgroup> getClassesByIds(ArrayList<Classgroup> clsResults, String ids) {
		// Returns null when ids is empty or null, and an empty list when clsResults is null.
		// Matches keep the order of clsResults, not the order of ids. A repeated id adds the same
		// class twice: "A,A" against [A, B] gives [A, A].
		ArrayList<Classgroup> selectClassgroups = new ArrayList<Classgroup>();
		if (!TextUtils.isEmpty(ids)) {
			// The split does not trim, so "A, B" looks for " B" and misses class B.
			String[] idArray = ids.split(",");
			if (clsResults != null) {
				for (Classgroup classgroup : clsResults) {
					for (String id : idArray) {
						if (id.equals(classgroup.Classid))
							selectClassgroups.add(classgroup);
					}
				}
				return selectClassgroups;
			} else {
				return selectClassgroups;
			}
		}
		return null;
	}

	/**
	 * 获取该ids的学生
	 * 
	 * @param classmem
	 * @param ids
	 * @return
	 */
	public ArrayList<Users> getStudentByIds(ArrayList<ClassMem> classmem, String ids) {
		// Same rules as getClassesByIds, but it searches the Users of every ClassMem and matches
		// on Sid. A student listed under two classes is added once for each listing.
		ArrayList<Users> selectUsers = new ArrayList<Users>();
		if (!TextUtils.isEmpty(ids)) {
			String[] idArray = ids.split(",");
			if (classmem != null) {
				for (ClassMem cls : classmem) {
					// Iterates each cls.Users directly, so each ClassMem in the list must have a
					// non-null Users list.
					for (Users users : cls.Users) {
						for (String id : idArray) {
							if (id.equals(users.Sid))
								selectUsers.add(users);
						}
					}
				}
				return selectUsers;
			} else {
				return selectUsers;
			}
		}
		return null;
	}

	/**
	 * 获取该ids的group
	 * 
	 * @param grougResult
	 * @param ids
	 * @return
	 */
	public ArrayList<Customgroup> getGroupByIds(ArrayList<Customgroup> grougResult, String ids) {
		// Same filtering rules as getClassesByIds, matching ids against Groupid.
		ArrayList<Customgroup> selectGroups = new ArrayList<Customgroup>();
		if (!TextUtils.isEmpty(ids)) {
			String[] idArray = ids.split(",");
			if (grougResult != null) {
				for (Customgroup customgroup : grougResult) {
					for (String id : idArray) {
						if (id.equals(customgroup.Groupid))
							selectGroups.add(customgroup);
					}
				}
				return selectGroups;
			} else {
				return selectGroups;
			}
		}
		return null;
	}

	/**
	 * 获取该ids的老师
	 * 
	 * @param teacherLMResults
	 * @param ids
	 * @return
	 */
	public ArrayList<Teacher> getTeacherByIds(ArrayList<Teacher> teacherLMResults, String ids) {
		// Same filtering rules as getClassesByIds, matching ids against the teacher's Id.
		ArrayList<Teacher> selectTeachers = new ArrayList<Teacher>();
		if (!TextUtils.isEmpty(ids)) {
			String[] idArray = ids.split(",");
			if (teacherLMResults != null) {
				for (Teacher teacher : teacherLMResults) {
					for (String id : idArray) {
						if (id.equals(teacher.Id))
							selectTeachers.add(teacher);
					}
				}
				return selectTeachers;
			} else {
				return selectTeachers;
			}
		}
		return null;
	}
}
