/*
 * Manages the user's custom groups. It lists them and offers a three-entry menu per group: edit
 * members, rename, or delete. Members are edited in M_SelectTeacherActivity and new groups are
 * created in M_GroupTitleActivity, both started for a result; onActivityResult merges their
 * replies and rewrites the group cache. Rename and delete go to the server through GroupBiz, and
 * the fields type and pos remember which operation and row were started. resolveResultData applies
 * the change locally when the reply reports success. Every list change goes through updateUI,
 * which chooses between the list and an empty-state layout that also offers creating a group.
 */
package cn.dallator.xxt2.module.group.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.group.adapter.StudentGroupAdapter;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.group.pojo.result.UpdateGroupResult;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.EditDialog;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.SettingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 群组管理
 */
public class M_GroupManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	// 输出标记
	private static final String TAG = M_GroupManagerActivity.class.getSimpleName();
	// 跳转
	private static final int EDIT_CLASS_MEM = 0;
	/**
	 * EDIT_CLASS_MEM and MODIFY_GROUP_NAME are stored in type and also serve as request codes in
	 * onActivityResult. Code 0 is the one doNewGroup starts with, and code 1 is the one
	 * eidtClassMem starts with.
	 */
	private static final int MODIFY_GROUP_NAME = 1;
	/**
	 * DELETE_GROUP is both the operation code sent in doAsyncUpdateGroupForManager and the third menu
	 * position in DialogClick, so its value must stay 2.
	 */
	private static final int DELETE_GROUP = 2;
	// 成员
	private static final int GROUP_TITLE = 0;
	/**
	 * Row positions of the first two menu entries handled by DialogClick.
	 */
	private static final int GROUP_ITEM_INT = 1;

	/**
	 * Extra keys shared with the activities started from here, for the whole list and for a single
	 * group.
	 */
	public static final String GROUP_RESULT = "group_result";
	public static final String GROUP_ITEM = "group_item";
	/** 顶部栏目 */
	private Button backButton;
	private TextView titleTv;
	private Button mTopRightBtn;
	/** 自定义分组列表 */
	private ListView mListView;
	/** 请求列表数据封装类 */
	private GroupResult groupResult;
	/** 自定义分组 */
	private ArrayList<GroupResult.Customgroup> groups;
	private GroupBiz biz;
	private SettingDialog selDialog;
	/** 无列表或请求失败提示布局 */
	private ImageView group_emptyView;
	private LinearLayout mFootLayout;
	private PreferencesHelper helper;
	private String title;
	/**
	 * Index of the group last tapped; resolveResultData removes or renames the group at this index
	 * when the server confirms.
	 */
	private int pos;
	/**
	 * A value of 1, read from the launching intent, makes both the back button and the back key
	 * return the current group list with result code 100.
	 */
	int flag = 0;
	/**
	 * Last operation started, read by resolveResultData to decide how to apply a successful
	 * UpdateGroupResult.
	 */
	private int type;
	private RelativeLayout RLFootView;
	private RelativeLayout RLContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmanager);
		helper = new PreferencesHelper(this);
		initView();
		initData();
	}

	private void initView() {
		group_emptyView = (ImageView) findViewById(R.id.group_emptylayout);
		backButton = (Button) findViewById(R.id.top_bar_left_btn);
		backButton.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		titleTv.setText(getResources().getString(R.string.group_manager));
		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mTopRightBtn.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.activity_group_list);
		mListView.setOnItemClickListener(this);
		RLFootView = (RelativeLayout) findViewById(R.id.group_foot_view);
		RLContentView = (RelativeLayout) findViewById(R.id.group_content_layout);
		mFootLayout = (LinearLayout) findViewById(R.id.groupManager_new_l);
	}

	private void initData() {
		flag = getIntent().getIntExtra("flag", 0);
		biz = new GroupBiz(this);
		// Reads the cached list with argument 2, the same value every updateCacheGroup call here
		// passes; on a miss the list arrives from the server through resolveResultData.
		groupResult = biz.getCacheGroup(2);
		if (groupResult != null) {
			groups = groupResult.Customgroup;
			updateUI(groups);
		} else {
			biz.doAsyncGetGroupForManager(this, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.top_bar_left_btn:
			if (flag == 1) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("grouplist", groups);
				setResult(100, intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/** 修改分组弹出框 */
	private void initDialog(GroupResult.Customgroup customgroup) {
		String[] menuItems = { "编辑群组成员", "修改群组名", "删除群组" };
		// Each dialog gets its own DialogClick bound to the tapped group, so the chosen action
		// works on that group.
		selDialog = new SettingDialog(this, customgroup.Groupname, menuItems, new DialogClick(customgroup));
		selDialog.show();
	}

	/** 编辑班级成员 */
	private void eidtClassMem(GroupResult.Customgroup customgroup) {
		type = EDIT_CLASS_MEM;
		Bundle bundle = new Bundle();
		bundle.putParcelable(M_GroupManagerActivity.GROUP_ITEM, customgroup);
		Intent intent = new Intent(M_GroupManagerActivity.this, M_SelectTeacherActivity.class);
		intent.putExtras(bundle);
		// Opens member editing with request code 1, passing the group under GROUP_ITEM and a
		// contact group bean named with the teacher_colleague string.
		intent.putExtra("flag_tag", true);
		CommonContactGroupBean group = new CommonContactGroupBean();
		group.groupName = getResources().getString(R.string.teacher_colleague);
		intent.putExtra("flag_data", group);
		startActivityForResult(intent, 1);
	}

	/** 修改名称 */
	private void modifyGroupName(final GroupResult.Customgroup customgroup) {
		final EditDialog editDialog = new EditDialog(M_GroupManagerActivity.this);
		editDialog.show();
		final EditText titleEditText = (EditText) editDialog.findViewById(R.id.edi_content);
		// 设置焦点
		titleEditText.setFocusable(true);
		titleEditText.setFocusableInTouchMode(true);
		titleEditText.setSelectAllOnFocus(true);
		titleEditText.setText(customgroup.Groupname);
		editDialog.setNegativeListener(null);
		editDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: an empty name, then a name already used by another group
				// (the group's unchanged own name passes), then a CommUtils.getWordCount length
				// between 2 and 16. For example, a count of 1 or 17 is refused. A valid but
				// unchanged name sends nothing.
				title = titleEditText.getText().toString().trim();
				int length = CommUtils.getWordCount(title);
				if (TextUtils.isEmpty(title)) {
					ToastUtil.showMessage(M_GroupManagerActivity.this, "群组名不能为空");
				} else if (StringUtil.judgeNewName(title, groupResult.Customgroup) && !title.equals(customgroup.Groupname)) {
					ToastUtil.showMessage(M_GroupManagerActivity.this, "群组名已存在");
				} else if (length < 2 || length > 16) {
					ToastUtil.showMessage(M_GroupManagerActivity.this, "群组名需在2-16个字符之内");
				} else {
					if (!title.equals(customgroup.Groupname)) {
						// 修改群组名称
						type = MODIFY_GROUP_NAME;
						String ids = StringUtil.userlistComma(customgroup.Items);
						biz.doAsyncUpdateGroupForManager(title, customgroup.Groupid, 1, ids, "修改中...", M_GroupManagerActivity.this);
					}
				}
			}
		});
	}

	/** 删除群组 */
	private void deleteGroup(int position, final GroupResult.Customgroup customgroup) {
		NotiDialog dialog = new NotiDialog(this, "确定要删除该分组吗?");
		dialog.show();
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除群组
				type = DELETE_GROUP;
				// Delete sends an empty name and an empty id list; only the group id and operation
				// code 2 identify the request.
				biz.doAsyncUpdateGroupForManager("", customgroup.Groupid, DELETE_GROUP, "", "删除中...", M_GroupManagerActivity.this);
			}
		}).setNegativeListener(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 修改，具体业务
		if (position <= groupResult.Customgroup.size() - 1) {
			pos = position;
			GroupResult.Customgroup customgroup = groupResult.Customgroup.get(position);
			initDialog(customgroup);
		}
	}

	private class DialogClick implements AdapterView.OnItemClickListener {
		/**
		 * Group captured when the menu was opened; every action in the menu works on it.
		 */
		public GroupResult.Customgroup customgroup;

		public DialogClick(GroupResult.Customgroup customgroup) {
			this.customgroup = customgroup;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The menu closes before the chosen action opens its own dialog or screen.
			selDialog.dismiss();
			switch (position) {
			case GROUP_TITLE:
				// 修改班级成员
				eidtClassMem(customgroup);
				break;
			case GROUP_ITEM_INT:
				// 修改分组名称
				modifyGroupName(customgroup);
				break;
			case DELETE_GROUP:
				// 删除分组
				deleteGroup(position, customgroup);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled replies and replies without data are ignored.
		if (data != null && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case EDIT_CLASS_MEM:
				// Reply from M_GroupTitleActivity (request 0) carries the whole list, which
				// replaces the shown list and the cache.
				groupResult = (GroupResult) data.getExtras().getParcelable(M_GroupManagerActivity.GROUP_RESULT);
				groups = groupResult.Customgroup;
				updateUI(groups);
				// 更新缓存
				biz.updateCacheGroup(groupResult, 2);
				break;
			case MODIFY_GROUP_NAME:
				// Reply from member editing (request 1) holds a single group. Its Items are copied
				// into the group with the same Groupid, and every other group is left as it was.
				GroupResult.Customgroup customgroup = (GroupResult.Customgroup) data.getExtras().getParcelable(M_GroupManagerActivity.GROUP_ITEM);
				groups = groupResult.Customgroup;
				for (GroupResult.Customgroup group : groups) {
					if (group.Groupid.equals(customgroup.Groupid)) {
						group.Items = customgroup.Items;
					}
				}
				updateUI(groups);
				// 更新缓存
				biz.updateCacheGroup(groupResult, 2);
				break;
			default:
				break;
			}
		}
	}

	private void doResultEmpty() {
		RLFootView.setVisibility(View.VISIBLE);
		RLContentView.setVisibility(View.GONE);
		// The empty-state layout has its own new-group button, separate from the list footer, and
		// it opens the same creation screen.
		mFootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 新建群组
				doNewGroup();
			}
		});
	}

	/** 刷新分组列表 */
	private void updateUI(List<GroupResult.Customgroup> groupList) {
		if (groupList != null && groupList.size() != 0) {
			RLFootView.setVisibility(View.GONE);
			RLContentView.setVisibility(View.VISIBLE);
			StudentGroupAdapter mAdapter = new StudentGroupAdapter(M_GroupManagerActivity.this, groupList);
			// The footer is added only once, so repeated refreshes don't stack several new-group
			// rows under the list.
			if (mListView.getFooterViewsCount() == 0) {
				addFootView();
			}
			mListView.setAdapter(mAdapter);
		} else {
			doResultEmpty();
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof GroupResult) {
			groupResult = (GroupResult) result;
			groups = groupResult.Customgroup;
			updateUI(groups);
		} else if (result instanceof UpdateGroupResult) {
			UpdateGroupResult updateResult = (UpdateGroupResult) result;
			// Only Result 0 changes anything. groups is the same list object as
			// groupResult.Customgroup, so removing or renaming through groups is exactly what
			// updateUI and the cache receive.
			if (updateResult.Result == 0) {
				if (type == DELETE_GROUP) {
					groups.remove(pos);
					updateUI(groupResult.Customgroup);
					// 更新缓存
					biz.updateCacheGroup(groupResult, 2);
				} else if (type == MODIFY_GROUP_NAME) {
					groups.get(pos).Groupname = title;
					updateUI(groupResult.Customgroup);
					// 更新缓存
					biz.updateCacheGroup(groupResult, 2);
				}
			}
		}
	}

	/** 添加新建群组按钮 */
	private void addFootView() {
		View view = LayoutInflater.from(this).inflate(R.layout.group_foot_view, null);
		// Passing false makes the footer row unselectable, so only its inner layout reacts to
		// taps.
		mListView.addFooterView(view, null, false);
		LinearLayout mFootLayout = (LinearLayout) view.findViewById(R.id.groupManager_new_l);
		mFootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNewGroup();
			}
		});
	}

	/** 跳转新建群组界面 */
	private void doNewGroup() {
		Bundle bundle = new Bundle();
		// The full list goes to the creation screen, and its reply comes back under request code
		// 0.
		bundle.putParcelable(GROUP_RESULT, groupResult);
		Intent intent = new Intent(this, M_GroupTitleActivity.class);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 0);
	}

	/** 返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed with true after returning the list when flag is 1 and
		// finishing; every other key is left to the default handling.
		boolean bo = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag == 1) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("grouplist", groups);
				setResult(100, intent);
			}
			finish();
			super.onKeyDown(keyCode, event);
		} else {
			bo = super.onKeyDown(keyCode, event);
		}
		return bo;
	}
}
