/*
 * Loads the contact groups for the identity selected in preferences, from the network or from
 * cache, and passes them to hook methods that subclasses override. Users flagged as teacher,
 * manager or officer fetch their class list and then its members, and fetch the teacher list at
 * the same time. Other users fetch student info that holds a class id, then the teachers of that
 * class. Every network reply comes through resolveResultData, which clears the matching loading
 * flag and hides progress only once no other load of the same refresh is pending. The cache
 * readers post their results to the same hooks on the UI thread, and the conversion helpers turn
 * results into CommonContactGroupBean groups.
 */
package cn.dallator.xxt2.module.contact.activity.other;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.db.DataDaoHelper;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.info.pojo.param.ClassMemParams;
import cn.dallator.xxt2.module.info.pojo.param.ClassParams;
import cn.dallator.xxt2.module.info.pojo.param.GetStudentInfoParams;
import cn.dallator.xxt2.module.info.pojo.param.TeacherParams;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ContactBaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Display name of the teacher group, loaded from resources again in each onCreate;
     * isTeacherGroup compares group names against it.
     */
    protected static String TEACHER_GROUP_NAME;
    /**
     * Teacher-list load in flight, or null once its reply arrives or it is cancelled.
     */
    private AsyncTaskLoader mTeacherTask;
    /**
     * Shared by the student-info, class-list and class-member loads; each new load overwrites the
     * reference, so cancelTask cancels only the latest of them.
     */
    private AsyncTaskLoader mClassTask;
    protected String mIdentityId;
    /**
     * These three flags mark loads still pending; resolveResultData checks them so progress is
     * hidden only when the last pending load of a refresh answers.
     */
    private boolean mIsLoadingStudentsInfo;
    private boolean mIsLoadingTeacherInfo;
    private boolean mIsLoadingClassInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TEACHER_GROUP_NAME = getResources().getString(R.string.teacher_colleague);
        // The empty string is used when no identity is stored, and it then goes as is into every
        // request and cache lookup below.
        mIdentityId = new PreferencesHelper(this).getString("select_identityId", "");
        // Teacher, manager and officer roles all take the teacher path in onRightIconButtonClick.
        mIsTeacher = new PreferencesHelper(this).isTeacher();
        if (mIsTeacher == false) {
            mIsTeacher = new PreferencesHelper(this).isManager();
        }
        if (mIsTeacher == false) {
            mIsTeacher = new PreferencesHelper(this).isOfficer();
        }
    }

    /**
     * Stores the action as the view's tag; onClick runs any Runnable tag on the UI thread, so many
     * views can share this activity as their listener.
     */
    protected void initViewAction(View view, Runnable action) {
        view.setTag(action);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Runnable) {
            runOnUiThread((Runnable) tag);
        }
    }

    protected boolean isTeacherGroup(String groupName) {
        return TEACHER_GROUP_NAME.equals(groupName);
    }

    protected void setBottomMargin() {
        View view = findViewById(R.id.global);
        // Converts 50 dp to pixels: at a density of 2.0 the bottom padding is 100 px. Padding on
        // the other three sides is reset to 0.
        int height = (int) (50.0F * App.getInstance().PIXEL_DENSITY);
        view.setPadding(0, 0, 0, height);
    }

    protected void initProgress() {
        showTopProgressBar();
    }

    @Override
    protected void cancelProgress() {
        cancelTask();
    }

    private void cancelTask() {
        if (mTeacherTask != null) {
            mTeacherTask.dismiss();
            mTeacherTask.cancel(true);
            mTeacherTask = null;
        }
        if (mClassTask != null) {
            mClassTask.dismiss();
            mClassTask.cancel(true);
            mClassTask = null;
        }
    }

    @Override
    protected void dismiss() {
        // Also hides the top bar shown by initProgress.
        super.dismiss();
        hideTopProgressBar();
    }

    /**
     * Path for users who are not teachers: the student info gives a class id, which
     * resolveResultData then uses to fetch that class's teachers.
     */
    protected void loadClassTeachers() {
        loadStudentInfoFromNet();
    }

    private void loadStudentInfoFromNet() {
        mIsLoadingStudentsInfo = true;
        GetStudentInfoParams params = new GetStudentInfoParams();
        params.Id = mIdentityId;
        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        mClassTask = task;
        task.execute(params);
    }

    protected void loadTeacherFromNet(String cid) {
        mIsLoadingTeacherInfo = true;
        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        mTeacherTask = task;
        task.execute(getTeacherParams(cid));
    }

    /**
     * Its ClassResult reply makes resolveResultData call loadStudentMember, which sends the member
     * request.
     */
    protected void loadStudentFromNet() {
        ClassParams param = new ClassParams(this);
        param.Id = mIdentityId;
        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        mClassTask = task;
        task.execute(param);
        mIsLoadingClassInfo = true;
    }

    /**
     * Joins every class id with commas and drops the trailing comma, e.g. ids 11 and 12 give
     * "11,12". An empty class list gives "", and a request is still sent.
     */
    protected void loadStudentMember(ClassResult classResult, int cacheType) {
        StringBuilder builder = new StringBuilder();
        for (ClassResult.Classgroup group : classResult.Classgroup) {
            builder.append(group.Classid).append(",");
        }

        int length = builder.length();
        if (length > 0) {
            builder.deleteCharAt(length - 1);
        }
        loadClassMem(builder.toString(), cacheType);
    }

    private void loadClassMem(String cid, int cacheType) {
        ClassMemParams params = new ClassMemParams(this);
        params.id = mIdentityId;
        params.Cid = cid;
        params.setCacheType(cacheType);
        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        mClassTask = task;
        task.execute(params);
        // The class flag stays true through both the class-list and the member request, until the
        // member reply arrives.
        mIsLoadingClassInfo = true;
    }

    private TeacherParams getTeacherParams(String cid) {
        TeacherParams teacherParams = new TeacherParams();
        teacherParams.id = mIdentityId;
        // A null cid becomes "", the same value loadTeacherFromLocal passes, so both build the
        // same teacher parameters.
        teacherParams.cid = cid == null ? "" : cid;
        return teacherParams;
    }

    /**
     * Builds one type-0 group per class that has users, named after the class, and copies each
     * user into a Contact. Classes without users are left out, and the source list is emptied
     * after the conversion.
     */
    protected ArrayList<CommonContactGroupBean> classMem2Common(ClassMemResult result) {
        ArrayList<ClassMemResult.ClassMem> classes = result.Classes;
        ArrayList<CommonContactGroupBean> results = new ArrayList<>();
        if (!CommonUtils.isEmpty(classes)) {
            for (ClassMemResult.ClassMem clazz : classes) {
                if (CommonUtils.isEmpty(clazz.Users)) {
                    continue;
                }
                CommonContactGroupBean param = new CommonContactGroupBean();
                param.groupName = clazz.Class;
                param.type = 0;
                ArrayList<CommonContactGroupBean.Contact> conts = new ArrayList<>(clazz.Users.size());
                param.contacts = conts;
                results.add(param);

                for (ClassMemResult.Users user : clazz.Users) {
                    CommonContactGroupBean.Contact contact = new CommonContactGroupBean.Contact();
                    contact.copyOf(user);
                    conts.add(contact);
                }
            }
        }
        classes.clear();
        return results;
    }

    /**
     * Returns null when there are no teachers; otherwise returns one type-1 group with the
     * teacher-group name. The entry whose Id equals the current identity is left out, so users do
     * not see themselves, and the source list ends empty.
     */
    protected CommonContactGroupBean teacher2Common(TeacherResult result) {
        List<TeacherResult.Teacher> teachers = result.teachers;
        if (teachers == null || teachers.isEmpty()) {
            return null;
        }
        CommonContactGroupBean param = new CommonContactGroupBean();
        param.groupName = getResources().getString(R.string.teacher_colleague);
        param.type = 1;
        ArrayList<CommonContactGroupBean.Contact> conts = new ArrayList<>(teachers.size());
        param.contacts = conts;

        CommonContactGroupBean.Contact contact;
        for (Iterator<TeacherResult.Teacher> iterator = teachers.iterator(); iterator.hasNext(); ) {
            TeacherResult.Teacher teacher = iterator.next();
            String teacherId = teacher.Id;
            if (mIdentityId.equals(teacherId)) {
                iterator.remove();
                continue;
            }
            contact = new CommonContactGroupBean.Contact();
            contact.copyOf(teacher);
            conts.add(contact);
        }
        teachers.clear();
        return param;
    }

    protected boolean loadStudentsFromLocal() {
        // Reads every cached class with cache type 0.
        return loadStudentsFromLocal(null, 0);
    }

    protected boolean loadStudentsFromLocal(String cname, int cacheType) {
        // The members are cached under the identity and the class ids they were loaded for (see
        // loadClassMem): all cached classes, or the one named cname.
        ClassParams classParams = new ClassParams(this);
        classParams.Id = mIdentityId;
        ClassResult classResult = (ClassResult) DataDaoHelper.getInstance().getCacheObject(classParams);
        // Without a cached class list there are no ids to build the member request, so nothing is
        // shown.
        if (classResult == null || CommonUtils.isEmpty(classResult.Classgroup)) {
            return false;
        }
        ArrayList<ClassResult.Classgroup> groups = new ArrayList<>();
        for (ClassResult.Classgroup group : classResult.Classgroup) {
            // A null cname keeps all groups.
            if (cname == null || cname.equals(group.Classname)) {
                groups.add(group);
            }
        }
        ClassMemParams params = new ClassMemParams(this);
        params.id = mIdentityId;
        params.Cid = StringUtil.listComma(groups);
        params.setCacheType(cacheType);

        boolean success = false;
        DataDaoHelper helper = DataDaoHelper.getInstance();
        ClassMemResult classMemResult = (ClassMemResult) helper.getCacheObject(params);

        if (classMemResult != null && !CommonUtils.isEmpty(classMemResult.Classes)) {

            // With a cname, only that class stays in the result; if the cached members lack it,
            // the method returns false and leaves the cached list emptied.
            if (cname != null) {
                ClassMemResult.ClassMem mClass = null;
                for (ClassMemResult.ClassMem classes : classMemResult.Classes) {
                    if (cname.equals(classes.Class)) {
                        mClass = classes;
                        break;
                    }
                }
                classMemResult.Classes.clear();
                if (mClass == null) {
                    return false;
                }
                classMemResult.Classes.add(mClass);
            }

            success = true;
            // Posted to the UI thread, so onLoadClassMemData runs there just as it does for a
            // network reply.
            runOnUiThread(loadClassAction(classMemResult));
        }
        return success;
    }

    private Runnable loadClassAction(final ClassMemResult result) {
        return new Runnable() {
            @Override
            public void run() {
                onLoadClassMemData(result);
            }
        };
    }



    /**
     * Returns true and posts onLoadTeachersData only when a cached teacher list exists and is not
     * empty.
     */
    protected boolean loadTeacherFromLocal() {
        boolean success = false;
        DataDaoHelper helper = DataDaoHelper.getInstance();
        TeacherResult teacherResult = (TeacherResult) helper.getCacheObject(getTeacherParams(null));
        if (teacherResult != null && !CommonUtils.isEmpty(teacherResult.teachers)) {
            success = true;
            runOnUiThread(loadTeacherDataAction(teacherResult));
        }
        return success;
    }

    private Runnable loadTeacherDataAction(final TeacherResult result) {
        return new Runnable() {
            @Override
            public void run() {
                onLoadTeachersData(result);
            }
        };
    }

    /**
     * Set from the role preferences in onCreate.
     */
    private boolean mIsTeacher;

    @Override
    protected void onRightIconButtonClick(Button button) {
        if (mIsTeacher) {
            loadStudentFromNet();
            loadTeacherFromNet(null);
        } else {
            loadClassTeachers();
        }
    }

    @Override
    public final void resolveResultData(IResult result) {
        if (result instanceof TeacherResult) {
            mIsLoadingTeacherInfo = false;
            mTeacherTask = null;
            // On the teacher path the class load runs alongside this one, so progress stays until
            // that load also finishes; on the other path the teacher load is the last step.
            if (mIsTeacher) {
                if (!mIsLoadingClassInfo && !mIsLoadingStudentsInfo) {
                    dismiss();
                }
            } else {
                dismiss();
            }

            TeacherResult teacherResult = (TeacherResult) result;
            if (CommonUtils.isEmpty(teacherResult.teachers)) {
                onLoadNoTeachersData();
            } else {
                onLoadTeachersData(teacherResult);
                hideEmptyView();
            }
        } else if (result instanceof ClassResult) {
            ClassResult classes = (ClassResult) result;
            if (CommonUtils.isEmpty(classes.Classgroup)) {
                // An empty class list ends the class branch; progress is hidden unless the teacher
                // load is still pending.
                if (!mIsLoadingTeacherInfo) {
                    dismiss();
                }
                mIsLoadingClassInfo = false;
                onLoadNoClassData();
            } else {
                // mClassTask and the class flag are not reset here, because loadClassMem replaces
                // the task and keeps the flag set.
                loadStudentMember(classes, 0);
                hideEmptyView();
            }
        } else if (result instanceof ClassMemResult) {
            mClassTask = null;
            mIsLoadingClassInfo = false;
            if (!mIsLoadingTeacherInfo) {
                dismiss();
            }
            ClassMemResult classMemResult = (ClassMemResult) result;
            if (CommonUtils.isEmpty(classMemResult.Classes)) {
                onLoadNoClassMemData();
            } else {
                onLoadClassMemData(classMemResult);
            }
        } else if (result instanceof GetStudentInfoResult) {
            mClassTask = null;
            mIsLoadingStudentsInfo = false;
            GetStudentInfoResult r = (GetStudentInfoResult) result;
            String cid = r.Cid;
            // Without a class id there are no teachers to fetch, so the chain stops here and
            // progress is hidden.
            if (CommonUtils.isEmpty(cid)) {
                dismiss();
                onLoadNoChildrenData();
            } else {
                loadTeacherFromNet(cid);
            }
        }
    }

    protected void showEmptyView() {
        // Either view may be null, and is then skipped; hideEmptyView below follows the same rule.
        View empty = getEmptyView();
        View show = getShowListView();
        if (empty != null) {
            empty.setVisibility(View.VISIBLE);
        }
        if (show != null) {
            show.setVisibility(View.GONE);
        }
    }

    protected void hideEmptyView() {
        View empty = getEmptyView();
        View show = getShowListView();
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }
        if (show != null) {
            show.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclasses supply these views; a null return skips the code that uses the view.
     */
    protected abstract View getEmptyView();

    protected abstract PullToRefreshView getPullToRefreshView();

    protected abstract View getShowListView();

    /**
     * 加载班级成员成功 Callback
     */
    protected void onLoadClassMemData(ClassMemResult result) {
    }

    /**
     * 加载老师班级信息为空时 Callback
     */
    protected void onLoadNoClassMemData() {
    }

    /**
     * 加载老师信息时获取老师信息成功时 Callback
     */
    protected void onLoadTeachersData(TeacherResult result) {
    }

    /**
     * 加载老师信息时获取老师信息为空时 Callback
     */
    protected void onLoadNoTeachersData() {
    }

    /**
     * 子女没有班级时处理
     */
    protected void onLoadNoChildrenData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {
        // Loads data the same way as a press of the refresh button.
        onRightIconButtonClick(null);
    }

    protected void onLoadNoClassData() {
    }


    @Override
    protected void onDestroy() {
        // Stops the tracked loads before the base teardown runs.
        cancelTask();
        super.onDestroy();
    }

    /**
     * Kept so that repeated timeouts show only one dialog.
     */
    private NotiDialog mTimeoutDialog;

    @Override
    public void onTimeout(Object url, int type) {
        Log.d("may", "ContactBaseActivity, onTimeout." );
        dismiss();
        // Hook for subclasses to close their own dialogs; it does nothing here.
        dismissDialog();
        // If the timeout dialog is already showing, nothing more is done.
        if (mTimeoutDialog != null && mTimeoutDialog.isShowing()) {

        } else {
            // No dialog is shown once the activity is finishing.
            if (!isFinishing()) {
                NotiDialog dialog = new NotiDialog(this, getResources().getString(R.string.load_data_timeout));
                mTimeoutDialog = dialog;
                dialog.show();
                dialog.setOkButtonText(getResources().getString(R.string.reload));
                dialog.setCancelButtonText(getResources().getString(R.string.cancel));
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reload shows the progress bar again and repeats the full load for the
                        // user's path.
                        initProgress();
                        onRightIconButtonClick(null);
                    }
                }).setNegativeListener(null);
            }
        }
    }

    protected void dismissDialog() {

    }

    @Override
    public void onNetExceptionOccur(NetException e) {
        super.onNetExceptionOccur(e);
        // Ends the pull-to-refresh header animation so the list is not left in its refreshing
        // state after a failure.
        PullToRefreshView pullToRefreshView = getPullToRefreshView();
        if (pullToRefreshView != null) {
            pullToRefreshView.onHeaderRefreshComplete();
        }
        dismiss();
    }

}
