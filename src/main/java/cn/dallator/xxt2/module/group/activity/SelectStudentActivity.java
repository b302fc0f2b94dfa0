/*
 * Lets the user pick students, grouped by class, for a custom group, then saves them either as a
 * new group or as an edit of an existing one. initData reads the group name, the group list and an
 * optional existing group from the intent extras. It fills the list from cached class and member
 * data, or fetches the classes and then the members asynchronously. resolveResultData handles each
 * async result: a class list starts the member fetch, a member list builds the adapter, and an
 * update result returns the group to the caller through setResult. Pull-to-refresh and loadData
 * both restart the chain from the class fetch.
 */
package cn.dallator.xxt2.module.group.activity;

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
 * 选择学生
 */
public class SelectStudentActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

	private static final String TAG = SelectStudentActivity.class.getSimpleName();
	private GroupBiz groupBiz;

	private ExpandableListView mListView;
	private TextView okButton;
	private SelectStudentByClassAdapter mAdapter;

	private TextView titleTv;
	private Button mTopLeftBtn;
	private String title;
	private GroupResult groupResult;
	private GroupResult.Customgroup customgroup;

	private PreferencesHelper helper;

	private LinearLayout LBottom;
	/**
	 * Mode values passed to doAsyncUpdateGroup: ADD when no existing group was passed in, UPDATE
	 * when editing customgroup.
	 */
	private static final int ADD = 0;
	private static final int UPDATE = 1;

	private View mShowDataView;
	private View mNoNetDataView;

	private PullToRefreshView mRefreshView;

	private AsyncTaskLoader mTasker;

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
		// The header shows the time stored by the last pull in onHeaderRefresh.
		mRefreshView.setHeaderUpdateTime(mPreHelper.getSelectStudentTime());

		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		((Button) findViewById(R.id.top_bar_left_btn)).setVisibility(View.GONE);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn_s);
		mTopLeftBtn.setVisibility(View.VISIBLE);
		mTopLeftBtn.setOnClickListener(this);
		hideRightIconButton();
		mListView = (ExpandableListView) findViewById(R.id.studentList_listview);

		okButton = (TextView) findViewById(R.id.studentlist_okButton);

		// 分组不可折叠
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming the click stops the default toggle, so the groups expanded in updateUI
				// stay open.
				return true;
			}
		});

		LBottom = (LinearLayout) findViewById(R.id.studentlist_bottomLayout);
		LBottom.setOnClickListener(this);

		mTopLeftBtn.setBackgroundResource(R.drawable.topbar_rightbutton);
		mTopLeftBtn.setText("　取消　");
	}

	private void initData() {
		// getExtras() must be non-null, so the activity has to be started with extras.
		title = this.getIntent().getExtras().getString("group_name");
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		groupResult = this.getIntent().getExtras().getParcelable("group_result");
		// When group_item is present, the screen edits that group and its name replaces
		// group_name; otherwise a new group named title is created.
		customgroup = this.getIntent().getExtras().getParcelable("group_item");
		if (customgroup != null) {
			title = customgroup.Groupname;
			titleTv.setText(title);
		}

		groupBiz = new GroupBiz(this);
		helper = new PreferencesHelper(this);
		// Cached data fills the list at once; only a cache miss shows the progress bar and
		// fetches, and the result then arrives in resolveResultData.
		ClassResult classResult = groupBiz.getCacheClass();
		if (classResult != null) {
			List<ClassResult.Classgroup> classgroups = classResult.Classgroup;
			// The member cache and the member request both take the class ids joined by listComma.
			String ids = StringUtil.listComma(classgroups);
			ClassMemResult memResult = groupBiz.getCacheClassMem(ids);
			if (memResult != null) {
				ArrayList<ClassMemResult.ClassMem> memList = memResult.Classes;
				updateUI(memList);
			} else {
				showTopProgressBar();
				groupBiz.doAsyncGetClassMem(ids, this, false);
			}

		} else {
			showTopProgressBar();
			groupBiz.doAsyncGetClass(this, false, false);
		}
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
	private void refresh()
	{
		// A refresh starts again from the class list; resolveResultData then chains to the member
		// fetch.
		mTasker = groupBiz.doAsyncGetClass(this, false, false);
	}

	private void doConfiremBtn() {
		// Saving requires isMobileConnected; without it only a no-network toast is shown.
		if (ActivityTools.isMobileConnected(this)) {
			// Nothing happens while mAdapter is null, that is, before any member list has been
			// shown.
			if (mAdapter != null) {
				List<ClassMemResult.Users> mUsers = mAdapter.getStudentItems();
				if (mUsers.size() != 0) {
					String ids = StringUtil.userlistComma(mUsers);
					if (customgroup != null) {
						String groupName = customgroup.Groupname;
						String groupId = customgroup.Groupid;
						groupBiz.doAsyncUpdateGroup(groupName, groupId, UPDATE, ids, "保存中...", this);
					} else {
						// A new group has no id yet, so an empty id and ADD are sent; the new id
						// comes back in UpdateGroupResult.Groupid.
						groupBiz.doAsyncUpdateGroup(title, "", ADD, ids, "保存中...", this);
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
		// Set for every result, including a failed update.
		helper.setBoolean("is_refresh", true);// 设置列表刷新标志位
		if (result instanceof ClassResult) {
			ClassResult classResult = (ClassResult) result;
			List<ClassResult.Classgroup> classgroups = classResult.Classgroup;
			String ids = StringUtil.listComma(classgroups);
			// An empty id string means there are no classes, so the header and progress are closed
			// instead of fetching members.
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
			// 0 counts as success; any other value shows a generic error toast and leaves the
			// screen open.
			if (groupResult.Result == 0) {
				if (customgroup != null) {
					modifySuccess();
				} else {
					modifySuccess(groupResult.Groupid);
				}
			} else {
				ToastUtil.showMessage(this, R.string.comm_exception_text);
			}
		}
	}

	private void updateUI(ArrayList<ClassMemResult.ClassMem> memList) {
		checkNoNetAndData();
		// A null or empty list leaves mAdapter as it was, so hasData keeps its previous answer.
		if (memList == null || memList.size() == 0) {

		} else {
			mAdapter = new SelectStudentByClassAdapter(mImageFetcher, this, memList, okButton);
			// When editing, the group's existing members are preselected.
			if (customgroup != null) {
				List<ClassMemResult.Users> users = new ArrayList<ClassMemResult.Users>();
				for (ClassMemResult.ClassMem clsMem : memList) {
					List<ClassMemResult.Users> mUsers = clsMem.Users;
					for (ClassMemResult.Users user : mUsers) {
						users.add(user);
					}
				}
				List<ClassMemResult.Users> userList = new ArrayList<ClassMemResult.Users>();
				// 不在任何班级中的成员归入“其他”分组
				List<ClassMemResult.Users> std = new ArrayList<ClassMemResult.Users>();
				// Each group member is matched by Sid against the class users. A match selects the
				// class's own Users object, and a member with no match goes to std. Example: group
				// members A, B and C, with only A and C in classes, give userList [A, C] and std
				// [B]; an 其他 section holding B is appended and B is selected too, giving [A, C,
				// B].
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
			// Expands every section, including an appended 其他, because group clicks are swallowed
			// and cannot expand them.
			for (int i = 0; i < memList.size(); i++) {
				mListView.expandGroup(i);
			}
		}
	}

	private void modifySuccess() {
		ToastUtil.showMessage(this, "修改成功");
		// The edited group carries the adapter's current selection back to the caller as
		// group_item.
		customgroup.Items = mAdapter.getStudentItems();
		Bundle bundle = new Bundle();
		bundle.putParcelable("group_item", customgroup);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void modifySuccess(String id) {
		ToastUtil.showMessage(this, "创建成功");
		GroupResult.Customgroup customgroup = new GroupResult.Customgroup();
		customgroup.Groupname = title;
		customgroup.Groupid = id;
		customgroup.Items =  mAdapter.getStudentItems();
		// groupResult comes from the group_result extra and must be non-null here; the whole list
		// with the new group appended is returned.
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
		// Cancels only the task stored in mTasker, which is the last class or member fetch started
		// through refresh or the class-to-member chain.
		if (mTasker != null) {
			mTasker.cancel(true);
			mTasker = null;
		}
	}

	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Stores the time the header shows the next time the screen opens.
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
		// Data counts as present only once an adapter with items has been set.
		return mAdapter != null && !mAdapter.isEmpty();
	}
	
	@Override
	protected void loadData() {
		refresh();
	}
	
	@Override
	public void onNetExceptionOccur(NetException e) {
		super.onNetExceptionOccur(e);
		// Closes the pull header after a network error so the list can be pulled again.
		mRefreshView.onHeaderRefreshComplete();
	}

}
