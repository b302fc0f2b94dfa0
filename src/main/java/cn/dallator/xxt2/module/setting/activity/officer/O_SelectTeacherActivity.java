/*
 * Lets a manager pick teachers for an in-school contact group, either creating a new group or
 * editing the one passed in the intent extra group_item. onCreate builds the views and then runs
 * initData, which shows the cached teacher list or starts a network load; async results come back
 * through resolveResultData, which dispatches on the result type to rebuild the list or finish the
 * save. initMemList regroups teachers into sections with leaders first, and updateUI binds them to
 * an always-expanded list with the group's current members preselected. Confirming sends the
 * selected ids; a successful save hands the updated group data back to the caller and finishes.
 */
package cn.dallator.xxt2.module.setting.activity.officer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.adapter.SelectStudentByClassAdapter;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.group.pojo.result.UpdateGroupResult;
import cn.dallator.xxt2.module.info.pojo.param.TeacherParams;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult.ClassMem;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult.Users;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult.Classgroup;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult.Teacher;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.widget.PullToRefreshView;
import cn.dallator.xxt2.view.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 对校内通讯组的管理，增加，修改
 */
public class O_SelectTeacherActivity extends BaseActivity implements OnClickListener, OnHeaderRefreshListener {

	private static final String TAG = O_SelectTeacherActivity.class.getSimpleName();
	/**
	 * Mode codes passed to doAsyncUpdateGroupForManager: ADD when no customgroup was supplied,
	 * UPDATE when editing one.
	 */
	private static final int ADD = 0x00;// 创建的通讯组
	private static final int UPDATE = 0x01;// 修改的通讯组
	private Button mTopLeftBtn;

	private Button mTopRightBtn;

	private LinearLayout LBottom;

	private ExpandableListView mListView;
	private SelectStudentByClassAdapter mAdapter;

	private PullToRefreshView mRefreshView;

	private View mShowDataView;

	private View mNoNetDataView;

	/**
	 * The most recently started task, so onDestroy can cancel whichever load is still running.
	 */
	private AsyncTaskLoader mTasker;

	private GroupBiz groupBiz;
	/**
	 * The caller's full group list, read from the intent; a newly created group is appended to it
	 * and the whole list is returned.
	 */
	private GroupResult groupResult;

	private PreferencesHelper helper;
	/**
	 * Non-null means an existing group is being edited; this switches the title, the preselection
	 * in updateUI, the save mode and which modifySuccess runs.
	 */
	private GroupResult.Customgroup customgroup;

	private TextView okButton;
	private TextView titleTv;

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentlist);
		initImageFetcher((int) getResources().getDimension(R.dimen.comm_icon_size), R.drawable.default_portrait);

		initView();
		initData();
	}

	private void initView() {
		mShowDataView = findViewById(R.id.show_data);
		mNoNetDataView = findViewById(R.id.no_net_no_data);
		mRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);

		mRefreshView.setOnHeaderRefreshListener(this);

		mRefreshView.setHeaderUpdateTime(mPreHelper.getSelectStudentTime());

		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);

		// The standard left button is hidden and the alternate one becomes a "取消" button whose
		// click only finishes the activity.
		Button leftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		leftBtn.setVisibility(View.GONE);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn_s);
		mTopLeftBtn.setVisibility(View.VISIBLE);
		mTopLeftBtn.setOnClickListener(this);

		hideRightIconButton();
		mListView = (ExpandableListView) findViewById(R.id.studentList_listview);
		okButton = (TextView) findViewById(R.id.studentlist_okButton);
		mListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// 分组不可折叠
				return true;
			}
		});
		// The whole bottom layout, not just okButton, is the click target that triggers the save.
		LBottom = (LinearLayout) findViewById(R.id.studentlist_bottomLayout);
		LBottom.setOnClickListener(this);

		mTopLeftBtn.setBackgroundResource(R.drawable.topbar_rightbutton);
		mTopLeftBtn.setText("　取消　");
	}

	/*
	 * 按所选学校和部门把教师分组，领导排在前面
	 */
	private ArrayList<ClassMem> initMemList(TeacherResult result) {
		ArrayList<ClassMem> memList = new ArrayList<ClassMem>();
		// Sections live in fixed slots 0 to 49; slot 0 and 1 are reserved by some branches below,
		// and later slots are claimed by free-slot search.
		int maxId = 50;
		if (result != null) {
			ClassMem clsMem[] = new ClassMem[maxId];
			ClassMem clsMem1[] = new ClassMem[maxId];
			int countIndex = 0;
			for (int i = 0; i < maxId; i++) {// 组建班级成员
				clsMem[i] = new ClassMem();
				clsMem1[i] = new ClassMem();
				clsMem[i].Class = "";
				clsMem1[i].Class = "";
				clsMem[i].Users = new ArrayList<Users>();
				clsMem1[i].Users = new ArrayList<Users>();
			}
			// Both preference values and each teacher Position are "-"-separated paths; only their
			// first segments are compared to decide whether a teacher is shown and in which slot.
			String[] strSheng = helper.getString("select_school_name", "").split("-");
			String[] strDept = helper.getString("select_position_name", "").split("-");
			Boolean isPrint = false;

			for (Teacher mTeacher : result.teachers) {

				Boolean addContact = false;
				int forBegin = 0;
				String[] strtemp = mTeacher.Position.split("-");
				// Three layouts are handled: school and department share a first segment, the
				// department path repeats its first segment, or neither. Example for the last:
				// department "D-X", teacher "D-D-..." goes to slot 0, while teacher "D-E-..." is
				// placed by the search from slot 1.
				if (strSheng[0].equals(strDept[0])) {
					if (strtemp[0].equals(strSheng[0])) {
						addContact = true;
						countIndex = 0;
					} else {
						if (strtemp[0].equals(strtemp[1])) {
							addContact = true;
							forBegin = 1;
						}
					}
				} else if (strDept[0].equals(strDept[1])) {
					if (strtemp[0].equals(strSheng[0])) {
						addContact = true;
						countIndex = 0;
					} else if (strtemp[0].equals(strDept[0])) {
						addContact = true;
						if (strtemp[0].equals(strtemp[1])) {
							countIndex = 1;
						} else {
							forBegin = 2;
						}
					}
				} else {
					if (strtemp[0].equals(strDept[0])) {
						addContact = true;
						if (strtemp[0].equals(strtemp[1])) {
							countIndex = 0;
						} else {
							forBegin = 1;
						}
					}
				}

				// Searches from forBegin for the slot whose label starts with this teacher's
				// second segment, or else the first empty slot, so teachers sharing that segment
				// end up together.
				if (forBegin > 0) {
					for (int i = forBegin; i < maxId; i++) {
						if (clsMem[i].Class == "") {
							countIndex = i;
							break;
						} else {
							String[] strtemp1 = clsMem[i].Class.split(" ");
							if (strtemp[1].equals(strtemp1[0])) {
								countIndex = i;
								break;
							}
						}
					}
				}
				if (addContact) {
					Users member = new Users();
					member.Identityid = mTeacher.Id;
					member.Sid = mTeacher.Id;
					// A Position of "A-B-C-E" gives the name "Tname E" and the section label "B
					// C"; the label is rewritten on every add, so it takes the third segment of
					// the last teacher added.
					member.Sname = mTeacher.Tname + " " + strtemp[3];
					member.Photo = mTeacher.Photo;
					member.Position = mTeacher.Position;
					member.Telephone = mTeacher.Telephone;
					member.isCheck = mTeacher.isClicked;

					clsMem[countIndex].Class = strtemp[1] + " " + strtemp[2];
					clsMem[countIndex].Users.add(member);
				}
			}
			// Copies each used slot into the parallel array, adding users whose Position contains
			// "领导" in the first pass and all others in the second, keeping input order within each
			// pass.
			for (int i = 0; i < maxId; i++) {// 按领导排序
				if (!clsMem[i].Class.equals("")) {
					clsMem[i].Class = clsMem[i].Class.replace(" ", "");
					clsMem1[i].Class = clsMem[i].Class;
					for (int k = 0; k < 2; k++) {
						for (Users mUsers : clsMem[i].Users) {
							switch (k) {
							case 0:
								if (mUsers.Position.contains("领导")) {
									clsMem1[i].Users.add(mUsers);
								}
								break;
							default:
								if (!mUsers.Position.contains("领导")) {
									clsMem1[i].Users.add(mUsers);
								}
								break;
							}
						}
					}

				}
			}
			clsMem = clsMem1;
			// Empty slots are dropped, so the returned list keeps slot order with no gaps.
			for (int i = 0; i < maxId; i++) {// 赋值
				if (!clsMem[i].Class.equals("")) {
					clsMem[i].Class = clsMem[i].Class.replace(" ", "");
					memList.add(clsMem[i]);
				}
			}

			return memList;
		} else {
			return memList;
		}
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		// The title comes from group_name for a new group and is then replaced by the edited
		// group's own name.
		title = getIntent().getExtras().getString("group_name");
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		groupResult = (GroupResult) getIntent().getExtras().getParcelable("group_result");
		customgroup = (GroupResult.Customgroup) getIntent().getExtras().getParcelable("group_item");// 跳转过来项
		if (customgroup != null) {
			title = customgroup.Groupname;
			titleTv.setText(title);
		}
		groupBiz = new GroupBiz(this);
		// helper must exist before both initMemList and refresh, since both read the selected
		// school, position and identity from it.
		helper = new PreferencesHelper(this);
		/*
		 * 从缓存加载
		 */
		TeacherResult teacherResult = groupBiz.doGetCacheTeacher(this, null);
		if (teacherResult != null) {
			ArrayList<ClassMem> memList = initMemList(teacherResult);
			updateUI(memList);

		} else {
			showTopProgressBar();

			refresh();

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_bar_left_btn_s:
			finish();
			break;
		case R.id.studentlist_bottomLayout:
			doConfiremBtn();
			break;
		default:
			break;
		}
	}

	private void refresh() {
		// The loader is handed this activity, whose resolveResultData receives the typed result;
		// it is stored in mTasker so onDestroy can cancel it.
		AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
		mTasker = task;
		task.execute(getTeacherParams(null));
	}

	private TeacherParams getTeacherParams(String cid) {
		TeacherParams params = new TeacherParams();
		// Loads teachers for the identity saved in preferences; a null cid becomes an empty
		// string.
		params.id = helper.getString("select_identityId", "");
		params.cid = cid == null ? "" : cid;
		return params;
	}

	private void doConfiremBtn() {
		if (!(ActivityTools.isMobileConnected(this))) {
			ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
			return;
		}

		// With no adapter (nothing loaded yet) the click does nothing.
		if (mAdapter != null) {

			List<Users> mUsers = mAdapter.getStudentItems();

			if (mUsers.size() == 0) {
				/* 闪现提示 “至少选择一名联系人” */
				ToastUtil.showMessage(this, "至少选择一名联系人..");
				return;
			}

			// Selected users are joined into one comma-separated id string for the save request.
			String ids = StringUtil.userlistComma(mUsers);
			// 定义一个：正在保存中...
			if (customgroup != null) {
				String groupName = customgroup.Groupname;
				String groupId = customgroup.Groupid;
				groupBiz.doAsyncUpdateGroupForManager(groupName, groupId, UPDATE, ids, "保存中...", this);
			} else {// 新建群组

				groupBiz.doAsyncUpdateGroupForManager(title, "", ADD, ids, "保存中...", this);
			}

		}
	}

	@Override
	public void resolveResultData(IResult result) {
		// Every result, including a failed save, sets is_refresh in preferences.
		helper.setBoolean("is_refresh", true);
		if (result instanceof ClassResult) {
			ClassResult classResult = (ClassResult) result;
			List<Classgroup> classgroups = classResult.Classgroup;
			String ids = StringUtil.listComma(classgroups);
			if (!TextUtils.isEmpty(ids)) {
				// A class list only leads to a second request for its members; refreshing stops
				// here only when there are no class ids.
				mTasker = groupBiz.doAsyncGetClassMem(ids, this, false);
			} else {
				mRefreshView.onHeaderRefreshComplete();
				dismiss();
			}
		} else if (result instanceof ClassMemResult) {
			mRefreshView.onHeaderRefreshComplete();
			ClassMemResult memResult = (ClassMemResult) result;
			ArrayList<ClassMem> memList = memResult.Classes;
			updateUI(memList);
			dismiss();
		} else if (result instanceof UpdateGroupResult) {
			UpdateGroupResult groupResult = (UpdateGroupResult) result;
			// A Result of 0 is treated as success; editing keeps the existing group object, while
			// creating uses the Groupid returned by the server.
			if (groupResult.Result == 0) {
				if (customgroup != null) {
					modifySuccess();
				} else {
					modifySuccess(groupResult.Groupid);
				}

			} else {
				ToastUtil.showMessage(this, R.string.comm_exception_text);
			}
		} else if (result instanceof TeacherResult) {
			mRefreshView.onHeaderRefreshComplete();
			ArrayList<ClassMem> memList = initMemList((TeacherResult) result);
			updateUI(memList);
			dismiss();
		}
	}

	/*
	 * 更新通讯组成员
	 */

	private void updateUI(ArrayList<ClassMem> memList) {
		checkNoNetAndData();
		// An empty or null list leaves any previous adapter in place, so hasData still reflects
		// the older data.
		if (memList == null || memList.size() == 0) {
			return;
		}

		mAdapter = new SelectStudentByClassAdapter(mImageFetcher, this, memList, okButton);
		if (customgroup != null) {
			/*
			 * 查询返回数据中是否存在customgroup中
			 */
			List<Users> users = new ArrayList<Users>();
			for (ClassMem clsMem : memList) {
				List<Users> mUsers = clsMem.Users;
				for (Users item : mUsers) {
					users.add(item);
				}
			}

			List<Users> userList = new ArrayList<Users>();
			List<Users> std = new ArrayList<Users>();
			for (Users students : customgroup.Items) {
				boolean flag = false;
				for (Users user : users) {
					if (students.Sid.equals(user.Sid)) {
						flag = true;
						// The loaded instance, not the group's copy, is added so the adapter's
						// selection refers to objects in its own list.
						userList.add(user);
						break;
					}
				}
				if (!flag) {// yes，证明不在classgroup中，自己加入others组
					std.add(students);
				}
			}
			// Members missing from the loaded list are shown in an extra "其他" section at the end
			// and stay selected, so saving does not silently drop them.
			if (std.size() != 0) {
				ClassMem clsMem = new ClassMem();
				clsMem.Class = "其他";
				clsMem.Users = std;
				memList.add(clsMem);
				userList.addAll(std);
			}
			// default show check items which have been selected
			mAdapter.setSelectList(userList);
		}
		mListView.setAdapter(mAdapter);
		// Every section is expanded; together with the group-click handler returning true,
		// sections can never be collapsed.
		for (int i = 0; i < memList.size(); i++) {
			mListView.expandGroup(i);
		}

	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		super.onNetExceptionOccur(e);
		mRefreshView.onHeaderRefreshComplete();

	}

	/*
	 * 修改成功后，更新数据； 关闭界面；
	 */
	private void modifySuccess() {
		ToastUtil.showMessage(this, "修改成功");
		// Replaces the group's members with the current selection and returns the edited group
		// under group_item.
		customgroup.Items = mAdapter.getStudentItems();
		Bundle bundle = new Bundle();
		bundle.putParcelable("group_item", customgroup);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();

	}

	/*
	 * 创建通讯组成功后，更新数据： 关闭界面；
	 */
	private void modifySuccess(String id) {
		ToastUtil.showMessage(this, "创建成功");
		GroupResult.Customgroup customgroup = new GroupResult.Customgroup();
		customgroup.Groupname = title;
		customgroup.Groupid = id;
		customgroup.Items = mAdapter.getStudentItems();

		// Requires group_result in the launching intent, because the new group is appended to that
		// list before it is returned.
		groupResult.Customgroup.add(customgroup);
		ArrayList<GroupResult.Customgroup> list = groupResult.Customgroup;
		Bundle bundle = new Bundle();
		bundle.putParcelable("group_result", groupResult);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTasker != null) {
			mTasker.cancel(true);
			mTasker = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Stores the refresh time that initView shows in the pull-to-refresh header the next time
		// the screen opens.
		mPreHelper.setSelectStudentTime(System.currentTimeMillis());
		refresh();
	}

	@Override
	protected View getShowDataView() {
		return mShowDataView;
	}

	@Override
	protected View getNoNetDataView() {
		return mNoNetDataView;
	}

	@Override
	protected boolean hasData() {
		// Data counts as present only once an adapter exists and holds items.
		return !(mAdapter == null || mAdapter.isEmpty());
	}

	@Override
	protected void loadData() {
		refresh();
	}
}
