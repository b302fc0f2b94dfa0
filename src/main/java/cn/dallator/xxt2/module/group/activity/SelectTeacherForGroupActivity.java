/*
 * Lets the user pick contacts, listed by class in an expandable list, and saves them as a custom
 * group. It either updates the group passed in under "group_item" or creates a new one titled by
 * "group_name". Class and member lists come from GroupBiz's cache when both are present. Otherwise
 * GroupBiz fetches the classes, and resolveResultData chains the member fetch from the returned
 * class ids before filling the list. Confirming sends one update request; its reply, also through
 * resolveResultData, returns the edited group or the enlarged group_result to the caller and
 * finishes. Whether customgroup is null decides edit versus create throughout.
 */
package cn.dallator.xxt2.module.group.activity;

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
import cn.dallator.xxt2.module.group.pojo.result.UpdateGroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 班级成员列表界面
 */
public class SelectTeacherForGroupActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
	private static final String TAG = SelectTeacherForGroupActivity.class.getSimpleName();
	private GroupBiz groupBiz;
	private PullToRefreshView mRefreshView;
	private Button mTopLeftBtn;
	private Button mTopRightBtn;
	private ExpandableListView mListView;
	private SelectStudentByClassAdapter mAdapter;
	private TextView okButton;
	private TextView titleTv;
	private LinearLayout LBottom;
	private View mShowDataView;
	private View mNoNetDataView;
	private String title;
	private AsyncTaskLoader mTasker;
	/**
	 * Operation codes passed to doAsyncUpdateGroup: ADD goes with an empty group id for a new
	 * group, UPDATE with the existing group's id.
	 */
	private static final int ADD = 0;
	private static final int UPDATE = 1;
	/**
	 * Group being edited; null means a new group is being created, which switches doConfiremBtn,
	 * updateUI and resolveResultData to their create paths.
	 */
	private GroupResult.Customgroup customgroup;
	/**
	 * Caller's full group list; after a successful create the new group is appended to it and the
	 * list is returned as the activity result.
	 */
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
		// no data and no net
		mShowDataView = findViewById(R.id.show_data);//显示内容的布局
		mNoNetDataView = findViewById(R.id.no_net_no_data);//加载失败的布局
		mRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setHeaderUpdateTime(mPreHelper.getSelectStudentTime());
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		Button letBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		letBackBtn.setVisibility(View.GONE);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn_s);
		mTopLeftBtn.setVisibility(View.VISIBLE);
		mTopLeftBtn.setOnClickListener(this);
		hideRightIconButton();
		mListView = (ExpandableListView) findViewById(R.id.studentList_listview);
		okButton = (TextView) findViewById(R.id.studentlist_okButton);
		//去掉父组点击时的背景色
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		LBottom = (LinearLayout) findViewById(R.id.studentlist_bottomLayout);
		LBottom.setOnClickListener(this);
		mTopLeftBtn.setBackgroundResource(R.drawable.topbar_rightbutton);
		mTopLeftBtn.setText("　取消　");
	}

	private void initData() {
		// 上一页面传递过来的标题
		title = getIntent().getExtras().getString("group_name");
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		groupResult = (GroupResult) getIntent().getExtras().getParcelable("group_result");
		// A group_item extra overrides the group_name title with the edited group's own name.
		customgroup = (GroupResult.Customgroup) getIntent().getExtras().getParcelable("group_item");
		if (customgroup != null) {
			title = customgroup.Groupname;
			titleTv.setText(title);
		}
		groupBiz = new GroupBiz(this);
		helper = new PreferencesHelper(this);
		// The network is skipped only when both cache levels hit. A missing class list starts from
		// doAsyncGetClass, and a missing member list for those class ids starts from
		// doAsyncGetClassMem; either way resolveResultData finishes the load.
		ClassResult classResult = groupBiz.getCacheClass();
		if (classResult != null) {
			List<ClassResult.Classgroup> classgroups = classResult.Classgroup;
			// The comma-joined class ids are the same string later sent when fetching members, so
			// the cached lookup and the request use one id list.
			String ids = StringUtil.listComma(classgroups);
			ClassMemResult memResult = groupBiz.getCacheClassMem(ids);
			if (memResult != null) {
				ArrayList<ClassMemResult.ClassMem> memList = memResult.Classes;
				updateUI(memList);
			} else {
				showTopProgressBar();
				// 班级成员
				groupBiz.doAsyncGetClassMem(ids, this, false);
			}
		} else {
			showTopProgressBar();
			// 班级
			groupBiz.doAsyncGetClass(this, false, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn_s:
			finish();
			break;

		case R.id.studentlist_bottomLayout:
			// 确定按钮
			doConfiremBtn();
			break;

		default:
			break;
		}
	}

	private void refresh() {
		// Restarts the whole chain from the class list and keeps the task so onDestroy can cancel
		// it; resolveResultData later replaces it with the chained member task.
		mTasker = groupBiz.doAsyncGetClass(this, false, false);
	}

	/** 确定按钮，可区分新建分组，编辑班级成员操作 */
	private void doConfiremBtn() {
		// Nothing is sent while no adapter exists, which happens when no members were loaded. An
		// empty selection only shows a toast. Otherwise the checked users' ids are joined by comma
		// for the request.
		if (ActivityTools.isMobileConnected(this)) {
			if (mAdapter != null) {
				List<ClassMemResult.Users> mUsers = mAdapter.getStudentItems();
				if (mUsers.size() != 0) {
					String ids = StringUtil.userlistComma(mUsers);
					if (customgroup != null) {
						String groupName = customgroup.Groupname;
						String groupId = customgroup.Groupid;
						// An edit sends the group's own name and id, so the name is kept and only
						// the member ids change.
						groupBiz.doAsyncUpdateGroup(groupName, groupId, UPDATE, ids, "保存中...", this);
					} else {// 新建分组
						groupBiz.doAsyncUpdateGroup(title, "", ADD, ids, "保存中...", this);
					}
				} else {
					ToastUtil.showMessage(SelectTeacherForGroupActivity.this, "至少选择一名联系人..");
				}
			}
		} else {
			ToastUtil.showMessage(SelectTeacherForGroupActivity.this, R.string.comm_noNetwork_text);
		}
	} 

	@Override
	public void resolveResultData(IResult result) {
		// Set on every reply, before it is dispatched on its type.
		helper.setBoolean("is_refresh", true);
		if (result instanceof ClassResult) {
			ClassResult classResult = (ClassResult) result;
			List<ClassResult.Classgroup> classgroups = classResult.Classgroup;
			String ids = StringUtil.listComma(classgroups);
			// A class list with no ids ends the refresh here, since there are no members to fetch.
			if (!TextUtils.isEmpty(ids)) {
				mTasker = groupBiz.doAsyncGetClassMem(ids, this, false);
			} else {
				mRefreshView.onHeaderRefreshComplete();
				dismiss();
			}
		} else if (result instanceof ClassMemResult) {
			mRefreshView.onHeaderRefreshComplete();
			ClassMemResult memResult = (ClassMemResult) result;
			ArrayList<ClassMemResult.ClassMem> memList = memResult.Classes;
			updateUI(memList);
			dismiss();
		} else if (result instanceof UpdateGroupResult) {
			UpdateGroupResult groupResult = (UpdateGroupResult) result;
			// Result 0 counts as success, and the saved group then goes back to the caller. Any
			// other value only shows an error toast, and the screen stays open.
			if (groupResult.Result == 0) {
				if (customgroup != null) {
					modifySuccess();
				} else {
					modifySuccess(groupResult.Groupid);
				}
			} else {
				ToastUtil.showMessage(SelectTeacherForGroupActivity.this, R.string.comm_exception_text);
			}
		}

	}

	/** 暂时用更新UI的方法处理2种界面 */
	private void updateUI(ArrayList<ClassMemResult.ClassMem> memList) {
		checkNoNetAndData();
		if (null != memList && memList.size() != 0) {
			mAdapter = new SelectStudentByClassAdapter(mImageFetcher, this, memList, okButton);
			// When editing, the group's saved members are preselected. Each saved item is matched
			// by Sid against all loaded users, and a match uses the loaded user object. Unmatched
			// items are gathered into an extra section titled 其他, added at the end of memList, and
			// also selected. Example: saved Sids A, B, C with only A and C loaded gives the
			// selection [A, C, B] and a last section holding B.
			if (customgroup != null) {
				List<ClassMemResult.Users> users = new ArrayList<ClassMemResult.Users>();
				for (ClassMemResult.ClassMem clsMem : memList) {
					List<ClassMemResult.Users> mUsers = clsMem.Users;
					for (ClassMemResult.Users user : mUsers) {
						users.add(user);
					}
				}
				List<ClassMemResult.Users> userList = new ArrayList<ClassMemResult.Users>();
				List<ClassMemResult.Users> std = new ArrayList<ClassMemResult.Users>();
				for (ClassMemResult.Users students : customgroup.Items) {
					boolean flag = false;
					for (ClassMemResult.Users user : users) {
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
					ClassMemResult.ClassMem clsMem = new ClassMemResult.ClassMem();
					clsMem.Class = "其他";
					clsMem.Users = std;
					memList.add(clsMem);
					userList.addAll(std);
				}
				mAdapter.setSelectList(userList);
			}
			mListView.setAdapter(mAdapter);
			//设置组下拉状态，默认为展开状态
			for (int i = 0; i < memList.size(); i++) {
				mListView.expandGroup(i);
			}
		}
	}

	/** 班级成员编辑返回 */
	private void modifySuccess() {
		ToastUtil.showMessage(this, "修改成功");
		// The currently checked users replace the group's items before it is returned under
		// group_item.
		customgroup.Items = mAdapter.getStudentItems();
		Bundle bundle = new Bundle();
		bundle.putParcelable("group_item", customgroup);
		Intent i = new Intent();
		i.putExtras(bundle);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	/** 新建分组 */
	private void modifySuccess(String id) {
		ToastUtil.showMessage(this, "创建成功");
		// Builds the new group from the title, the id from the server reply and the checked users,
		// then appends it to groupResult and returns the whole list under group_result.
		GroupResult.Customgroup customgroup = new GroupResult.Customgroup();
		customgroup.Groupname = title;
		customgroup.Groupid = id;
		customgroup.Items = mAdapter.getStudentItems();
		groupResult.Customgroup.add(customgroup);
		ArrayList<GroupResult.Customgroup> list = groupResult.Customgroup;
		Bundle bundle = new Bundle();
		bundle.putParcelable("group_result", groupResult);
		Intent i = new Intent();
		i.putExtras(bundle);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the task last stored in mTasker, so a reply can't arrive after the window has
		// closed.
		if (mTasker != null) {
			// 中断异步任务，防止窗口被关闭时出现错误提示+
			mTasker.cancel(true);
			mTasker = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 刷新时间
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
		// Data counts as present only once updateUI has built an adapter that holds items.
		return mAdapter != null && !mAdapter.isEmpty();
	}

	@Override
	protected void loadData() {
		refresh();
	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		super.onNetExceptionOccur(e);
		// Ends the pull-to-refresh header so a failed request doesn't leave it in its refreshing
		// state.
		mRefreshView.onHeaderRefreshComplete();
	}

}
