/*
 * Lists teachers as selectable members and saves the selection as a group, either creating one or
 * editing the group_item passed in. Teachers come from GroupBiz's cache, or else from a network
 * load whose result arrives in resolveResultData. That method dispatches on the result type, and a
 * class-member result and a teacher result both end in updateUI. updateUI builds a
 * SelectStudentByClassAdapter and, in edit mode, preselects the existing members. Confirming sends
 * the selected ids to doAsyncUpdateGroupForManager. An UpdateGroupResult with Result 0 returns
 * either the edited group_item or the enlarged group_result to the caller.
 */
package cn.dallator.xxt2.module.group.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import cn.dallator.xxt2.module.group.pojo.result.GroupResult.Customgroup;
import cn.dallator.xxt2.module.group.pojo.result.UpdateGroupResult;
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

import java.util.ArrayList;
import java.util.List;

public class M_SelectTeacherActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
	private Button mTopLeftBtn;
	private Button mTopRightBtn;
	private static final String TAG = M_SelectTeacherActivity.class.getSimpleName();
	private ExpandableListView mListView;
	private SelectStudentByClassAdapter mAdapter;
	private AsyncTaskLoader mTasker;
	private LinearLayout LBottom;
	private TextView okButton;
	private GroupBiz groupBiz;
	private View mShowDataView;
	private View mNoNetDataView;
	private PullToRefreshView mRefreshView;
	private String title;// 群组名称
	private TextView titleTv;
	/**
	 * Operation codes passed to doAsyncUpdateGroupForManager: ADD creates a group, UPDATE changes
	 * an existing one.
	 */
	private static final int ADD = 0;
	private static final int UPDATE = 1;
	/**
	 * Non-null only in edit mode; it picks the title, the preselection in updateUI, the update
	 * branch and the modifySuccess overload.
	 */
	private GroupResult.Customgroup customgroup;
	private GroupResult groupResult;
	private PreferencesHelper helper;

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
		// Shows the time stored by onHeaderRefresh at the last pull-down.
		mRefreshView.setHeaderUpdateTime(mPreHelper.getSelectStudentTime());
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		Button back = (Button) findViewById(R.id.top_bar_left_btn);// 普通的返回按钮
		back.setVisibility(View.GONE);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn_s); // 返回小三角
		mTopLeftBtn.setVisibility(View.VISIBLE);
		mTopLeftBtn.setOnClickListener(this);
		hideRightIconButton();
		mListView = (ExpandableListView) findViewById(R.id.studentList_listview);
		okButton = (TextView) findViewById(R.id.studentlist_okButton);
		// Consuming every group click keeps sections from collapsing; updateUI expands all of
		// them.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		LBottom = (LinearLayout) findViewById(R.id.studentlist_bottomLayout);
		LBottom.setOnClickListener(this);
		mTopLeftBtn.setBackgroundResource(R.drawable.topbar_rightbutton);
		// Restyled as a cancel button; onClick finishes without setResult, so the caller gets
		// RESULT_CANCELED and M_GroupTitleActivity ignores it.
		mTopLeftBtn.setText("　取消　");
	}

	private void initData() {
		title = getIntent().getExtras().getString(M_GroupTitleActivity.GROUP_NAME);
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		groupResult = getIntent().getExtras().getParcelable("group_result");
		// Present only when editing; its Groupname then replaces the title read from GROUP_NAME.
		customgroup = getIntent().getExtras().getParcelable("group_item");
		if (customgroup != null) {
			title = customgroup.Groupname;
			titleTv.setText(title);
		}

		groupBiz = new GroupBiz(this);
		helper = new PreferencesHelper(this);
		// Cached teachers are shown as one section; on a miss they are loaded.
		TeacherResult teacherResult = groupBiz.doGetCacheTeacher(this, null);
		if (teacherResult != null) {
			showTeachers(teacherResult);
		} else {
			// On a cache miss the progress bar stays up until a result branch in resolveResultData
			// calls dismiss().
			showTopProgressBar();
			refresh();
		}

	}

	/** Shows the teachers as one section. isOfficer only changes that section's heading. */
	private void showTeachers(TeacherResult teacherResult) {
			ClassMem clsMem = new ClassMem();
			if (helper.isOfficer()) {
				clsMem.Class = "所有人员";
			} else {
				clsMem.Class = "所有教师";
			}
			clsMem.Users = new ArrayList<Users>();
			int count = 0;
			for (Teacher teacher : teacherResult.teachers) {
				Users user = new Users();
				// Identityid and Sid both take the teacher Id; Sid is the key updateUI matches
				// existing group members on, and isCheck carries the teacher's isClicked flag.
				user.Identityid = teacher.Id;
				user.Sid = teacher.Id;
				user.Sname = teacher.Tname;
				user.Photo = teacher.Photo;
				user.Position = teacher.Position;
				user.Telephone = teacher.Telephone;
				user.isCheck = teacher.isClicked;
				clsMem.Users.add(user);
				count++;
			}
			ArrayList<ClassMem> memList = new ArrayList<ClassMem>();
			memList.add(clsMem);
			updateUI(memList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.studentlist_bottomLayout:
				doConfiremBtn();
				break;
			case R.id.top_bar_left_btn_s:
				finish();
				break;

		}
	}

	/**
	 * A refresh loads the teachers (see resolveResultData).
	 */
	private void refresh() {
		groupBiz.loadTeacherFromNet(this, groupBiz.getTeacherParams(this, null));
	}

	/**
	 * Does nothing when mAdapter is null, which is the case before any non-empty list has reached
	 * updateUI; ActivityTools.isMobileConnected must also pass.
	 */
	private void doConfiremBtn() {
		if (ActivityTools.isMobileConnected(this)) {
			if (mAdapter != null) {
				List<Users> mUsers = mAdapter.getStudentItems();
				if (mUsers.size() != 0) {
					String ids = StringUtil.userlistComma(mUsers);
					if (customgroup != null) {
						String groupName = customgroup.Groupname;
						String groupId = customgroup.Groupid;
						// Edit mode keeps the group's stored name and id; only the member ids
						// change.
						groupBiz.doAsyncUpdateGroupForManager(groupName, groupId, UPDATE, ids, "保存中...", this);
					} else {
						// Create mode sends an empty group id with the name typed on the previous
						// screen; the new id comes back in UpdateGroupResult.Groupid.
						groupBiz.doAsyncUpdateGroupForManager(title, "", ADD, ids, "保存中...", this);
					}
				} else {
					ToastUtil.showMessage(this, "至少选择一名联系人..");
				}
			}
		} else {
			ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		// Set on every result type, including a save result and a result whose list is empty.
		helper.setBoolean("is_refresh", true);
		// A class list leads to a second request for the members of all its classes; with no class
		// ids the refresh simply stops.
		if (result instanceof ClassResult) {
			ClassResult classResult = (ClassResult) result;
			List<Classgroup> classgroups = classResult.Classgroup;
			String ids = StringUtil.listComma(classgroups);
			if (!TextUtils.isEmpty(ids)) {
				// Kept so onDestroy can cancel this member load.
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
		} else if (result instanceof TeacherResult) {
			mRefreshView.onHeaderRefreshComplete();
			showTeachers((TeacherResult) result);
			dismiss();
		} else if (result instanceof UpdateGroupResult) {
			UpdateGroupResult groupResult = (UpdateGroupResult) result;
			// Result 0 counts as success; any other value shows a generic error toast and keeps
			// the screen open so the user can retry.
			if (groupResult.Result == 0) {
				if (customgroup != null) {// 修改群组
					modifySuccess();
				} else {// 添加群组
					modifySuccess(groupResult.Groupid);
				}

			} else {
				ToastUtil.showMessage(this, R.string.comm_exception_text);
			}
		}
	}

	private void updateUI(ArrayList<ClassMem> memList) {
		// Runs before the empty check, so the no-data view is updated even when the method then
		// returns early and keeps the previous adapter.
		checkNoNetAndData();
		if (memList == null || memList.size() == 0) {
			return;
		}
		mAdapter = new SelectStudentByClassAdapter(mImageFetcher, this, memList, okButton);
		if (customgroup != null) {
			List<Users> users = new ArrayList<Users>();
			for (ClassMem clsMem : memList) {
				List<Users> mUsers = clsMem.Users;
				for (Users use : mUsers) {
					users.add(use);
				}
			}
			List<Users> userList = new ArrayList<Users>();
			List<Users> std = new ArrayList<Users>();
			// Each existing member is looked up by Sid in the loaded users. Matches are selected
			// using the loaded object, and members that are not loaded go into an extra section
			// that is also selected, so saving keeps them. Example: the group holds A and B and
			// only A is loaded, so A is preselected in its section and B appears, checked, under
			// the added section.
			for (Users students : customgroup.Items) {
				boolean flag = false;
				for (Users user : users) {
					// Each existing member's Sid must be non-null for this comparison.
					if (students.Sid.equals(user.Sid)) {
						flag = true;
						userList.add(user);
						break;
					}
				}
				if (!flag) {
					std.add(students);
				}
			}
			if (std.size() != 0) {
				ClassMem clsMem = new ClassMem();
				clsMem.Class = "其他";
				clsMem.Users = std;
				memList.add(clsMem);
				userList.addAll(std);
			}
			mAdapter.setSelectList(userList);
		}
		mListView.setAdapter(mAdapter);
		// Expands every section, including one appended above, since group clicks are consumed and
		// sections cannot be opened by hand.
		for (int i = 0; i < memList.size(); i++) {
			mListView.expandGroup(i);
		}
	}

	/**
	 * Edit success: only Items is replaced with the current selection; the name and id are
	 * returned as they were.
	 */
	private void modifySuccess() {
		ToastUtil.showMessage(this, "修改成功");
		customgroup.Items = mAdapter.getStudentItems();
		Bundle bundle = new Bundle();
		bundle.putParcelable("group_item", customgroup);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Create success: the new group, with the id from the server, is appended to the group_result
	 * received from the intent and returned. M_GroupTitleActivity forwards that to its own caller.
	 */
	private void modifySuccess(String id) {
		ToastUtil.showMessage(this, "创建成功");
		Customgroup customgroup = new Customgroup();
		customgroup.Groupname = title;
		customgroup.Groupid = id;
		customgroup.Items = mAdapter.getStudentItems();
		groupResult.Customgroup.add(customgroup);
		ArrayList<Customgroup> list = groupResult.Customgroup;
		Bundle bundle = new Bundle();
		bundle.putParcelable("group_result", groupResult);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels an in-flight class-member load started in resolveResultData.
		if (mTasker != null) {
			mTasker.cancel(true);
			mTasker = null;
		}
	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		super.onNetExceptionOccur(e);
		// Stops the pull-down header spinner, which no result branch would otherwise stop after a
		// failed load.
		mRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Stored before reloading so the header shows this time at the next pull.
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
		// Counts as data only when an adapter exists and holds at least one item.
		return mAdapter != null && !mAdapter.isEmpty();
	}

	@Override
	protected void loadData() {
		refresh();
	}

}
