/*
 * Lists the officer's custom groups and lets the user edit a group's members, rename it, delete it
 * or start a new one. The groups come from the cache stored under argument 2 or, failing that,
 * from an async fetch whose result arrives in resolveResultData. Each change is applied to the
 * shared groupResult and groups list, redrawn by updateUI and written back to that cache. Rename
 * and delete set type and pos before their async request, and resolveResultData reads both to
 * decide which local edit to apply. When started with flag 1, leaving through the top-left button
 * or the back key returns the current list under "grouplist" with result code 100.
 */
package cn.dallator.xxt2.module.group.activity.officer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import cn.dallator.xxt2.module.group.pojo.result.GroupResult.Customgroup;
import cn.dallator.xxt2.module.group.pojo.result.UpdateGroupResult;
import cn.dallator.xxt2.module.setting.activity.officer.O_SelectTeacherActivity;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.EditDialog;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.SettingDialog;

import java.util.ArrayList;
import java.util.List;

public class O_GroupManagerActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private static final String TAG = O_GroupManagerActivity.class
			.getSimpleName();
	private Button backButton;
	private TextView titleTv;
	private Button mTopRightBtn;

	/**
	 * Whenever groups is assigned, it is the same list object as groupResult.Customgroup, so
	 * removing from or editing one changes the other.
	 */
	private GroupResult groupResult;
	private ArrayList<Customgroup> groups;

	private GroupBiz biz;
	private PreferencesHelper helper;
	public static final String GROUP_RESULT = "group_result";
	public static final String GROUP_ITEM = "group_item";
	private ListView mListView;

	private String title;
	/**
	 * Operation codes stored in type; the value 0 is also the request code used for a new group in
	 * onActivityResult.
	 */
	private static final int EDIT_CLASS_MEM = 0;
	private static final int MODIFY_GROUP_NAME = 1;
	private static final int DELETE_GROUP = 2;

	private int type;

	private LinearLayout mFootLayout;

	private RelativeLayout RLFootView, RLContentView;

	private ImageView group_emptyView;

	private SettingDialog selDialog;
	/**
	 * Row positions in the action dialog; together with DELETE_GROUP they cover rows 0, 1 and 2.
	 */
	private static final int GROUP_TITLE = 0;
	private static final int GROUP_ITEM_INT = 1;

	/**
	 * Index of the last tapped group, used by resolveResultData to find the row that was renamed
	 * or deleted.
	 */
	private int pos;

	/**
	 * Read from the launching intent; only the value 1 makes this screen hand the group list back
	 * when it closes.
	 */
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmanager);
		helper = new PreferencesHelper(O_GroupManagerActivity.this);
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
		// The cache is read first, so a network fetch happens only when nothing is cached under
		// argument 2.
		groupResult = biz.getCacheGroup(2);
		if (null != groupResult) {
			groups = groupResult.Customgroup;
			updateUI(groups);
		} else {
			// The fetched GroupResult arrives later in resolveResultData, which fills groups and
			// draws the list.
			biz.doAsyncGetGroupForManager(this, true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			if (flag == 1) {
				Intent intent = new Intent();
				// groups is the list currently shown, including renames, deletions and member
				// changes made on this screen.
				intent.putParcelableArrayListExtra("grouplist", groups);
				setResult(100, intent);
			}
			finish();
			break;
		}
	}

	/**
	 * Maps the tapped dialog row to an action for the group it was built with: row 0 edits
	 * members, row 1 renames and row 2 deletes.
	 */
	private class DialogClick implements OnItemClickListener {

		public Customgroup customgroup;

		public DialogClick(Customgroup customgroup) {
			this.customgroup = customgroup;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selDialog.dismiss();
			switch (position) {
			case GROUP_TITLE:
				eidtClassMem(customgroup);
				break;
			case GROUP_ITEM_INT:
				modifyGroupName(customgroup);
				break;
			case DELETE_GROUP:
				deleteGroup(position, customgroup);
				break;
			}
		}
	};

	private void initDialog(Customgroup customgroup) {
		// The order of these labels (edit members, rename, delete) must match the row positions
		// handled in DialogClick.
		String[] str = { "编辑群组成员", "修改群组名", "删除群组" };
		selDialog = new SettingDialog(O_GroupManagerActivity.this,
				customgroup.Groupname, str, new DialogClick(customgroup));
		selDialog.show();
	}

	/**
	 * Opens the member picker with request code 1; the edited group comes back to the code-1
	 * branch of onActivityResult.
	 */
	private void eidtClassMem(Customgroup customgroup) {
		type = EDIT_CLASS_MEM;
		Bundle bundle = new Bundle();
		bundle.putParcelable(GROUP_ITEM, customgroup);
		Intent intent = new Intent(O_GroupManagerActivity.this,
				O_SelectTeacherActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("flag_tag", true);
		CommonContactGroupBean group = new CommonContactGroupBean();
		group.groupName = getResources().getString(R.string.teacher_colleague);
		intent.putExtra("flag_data", group);
		startActivityForResult(intent, 1);

	}

	/**
	 * Checks run in this order: empty name, then a name already used by another group, then a
	 * length outside 2 to 16. For example, "A" gives a count of 1 and is rejected. A name equal to
	 * the current one passes the duplicate check.
	 */
	private void modifyGroupName(final Customgroup customgroup) {
		EditDialog editDialog = new EditDialog(this);
		editDialog.show();

		final EditText titleEditText = (EditText) editDialog
				.findViewById(R.id.edi_content);

		titleEditText.setFocusable(true);
		titleEditText.setFocusableInTouchMode(true);
		titleEditText.setSelectAllOnFocus(true);

		titleEditText.setText(customgroup.Groupname);

		editDialog.setNegativeListener(null);
		editDialog.setPositiveListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				title = titleEditText.getText().toString().trim();
				int length = CommUtils.getWordCount(title);
				if (TextUtils.isEmpty(title)) {
					ToastUtil.showMessage(O_GroupManagerActivity.this, "群组名不能为空");
				} else if (StringUtil.judgeNewName(title,
						groupResult.Customgroup)
						&& !title.equals(customgroup.Groupname)) {
					ToastUtil.showMessage(O_GroupManagerActivity.this, "群组名已存在");
				} else if (length < 2 || length > 16) {
					ToastUtil.showMessage(O_GroupManagerActivity.this,
							"群组名需在2-16个字符之内");
				} else {
					// An unchanged name sends no request.
					if (!title.equals(customgroup.Groupname)) {
						type = MODIFY_GROUP_NAME;
						String ids = StringUtil
								.userlistComma(customgroup.Items);
						// The group's current members are sent with the new name, and the result
						// is applied in resolveResultData using type and pos.
						biz.doAsyncUpdateGroupForManager(title, customgroup.Groupid,
								MODIFY_GROUP_NAME, ids, "修改中...",
								O_GroupManagerActivity.this);
					}
				}

			}
		});
	}

	private void deleteGroup(int position, final Customgroup customgroup) {
		NotiDialog dialog = new NotiDialog(O_GroupManagerActivity.this,
				"确定要删除该分组吗?");
		dialog.show();
		dialog.setPositiveListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				type = DELETE_GROUP;
				// A delete sends an empty name and an empty member list; the row is removed only
				// after the server answers with Result 0.
				biz.doAsyncUpdateGroupForManager("", customgroup.Groupid, DELETE_GROUP,
						"", "删除中...", O_GroupManagerActivity.this);
			}
		}).setNegativeListener(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the last group are ignored. With three groups, only positions 0 to 2 open
		// the dialog.
		if (position <= groupResult.Customgroup.size() - 1) {
			pos = position;
			Customgroup customgroup = groupResult.Customgroup.get(position);
			initDialog(customgroup);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results leave the list as it is.
		if (data != null && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 0 comes from doNewGroup; the new-group flow returns a whole
			// GroupResult, which replaces the current one.
			case EDIT_CLASS_MEM:
				groupResult = data.getExtras().getParcelable(GROUP_RESULT);
				groups = groupResult.Customgroup;
				updateUI(groups);
				biz.updateCacheGroup(groupResult, 2);
				break;

			// Request code 1 comes from eidtClassMem; only the Items of the group with the
			// matching Groupid are replaced, and the rest of the list keeps its state.
			case 1:
				Customgroup bean = data.getExtras()
						.getParcelable(GROUP_ITEM);
				groups = groupResult.Customgroup;
				for (Customgroup group : groups) {
					if (group.Groupid.equals(bean.Groupid)) {
						group.Items = bean.Items;
					}
				}
				updateUI(groups);
				biz.updateCacheGroup(groupResult, 2);
				break;
				
			}
		}
	}

	/**
	 * Shows the empty-state footer in place of the list and makes its button start a new group.
	 */
	private void doResultEmpty() {
		RLFootView.setVisibility(View.VISIBLE);
		RLContentView.setVisibility(View.GONE);
		mFootLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doNewGroup();
			}
		});

	}

	/**
	 * A new adapter is built on each call. The footer is added only once, because the footer count
	 * is checked first.
	 */
	private void updateUI(List<Customgroup> groupList) {
		if (groupList == null || groupList.size() == 0) {
			doResultEmpty();
		} else {
			RLFootView.setVisibility(View.GONE);
			RLContentView.setVisibility(View.VISIBLE);
			StudentGroupAdapter mAdapter = new StudentGroupAdapter(
					O_GroupManagerActivity.this, groupList);
			if (mListView.getFooterViewsCount() == 0) {
				addFootView();
			}
			mListView.setAdapter(mAdapter);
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
			// Only a Result of 0 changes the local list; any other value leaves it untouched.
			if (updateResult.Result == 0) {
				if (type == DELETE_GROUP) {
					// Because groups and groupResult.Customgroup are the same list, this removal
					// is what updateUI and the cache then see.
					groups.remove(pos);
					updateUI(groupResult.Customgroup);
					biz.updateCacheGroup(groupResult, 2);
				} else if (type == MODIFY_GROUP_NAME) {
					groups.get(pos).Groupname = title;
					updateUI(groupResult.Customgroup);
					biz.updateCacheGroup(groupResult, 2);
				}
			}
		}
	}

	/**
	 * The footer is added as not selectable and has its own new-group click handler.
	 */
	private void addFootView() {
		View view = LayoutInflater.from(O_GroupManagerActivity.this).inflate(
				R.layout.group_foot_view, null);
		mListView.addFooterView(view, null, false);
		// This local variable refers to the button inside the inflated footer, not to the
		// mFootLayout field used by doResultEmpty.
		LinearLayout mFootLayout = (LinearLayout) view.findViewById(R.id.groupManager_new_l);
		mFootLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doNewGroup();
			}
		});
	}

	/**
	 * The whole groupResult is passed so the next screen can reject names that already exist.
	 * Request code 0 routes its answer to the first branch of onActivityResult.
	 */
	private void doNewGroup() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(GROUP_RESULT, groupResult);
		Intent intent = new Intent(O_GroupManagerActivity.this,
				O_GroupTitleActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Handles the back key the same way as the top-left button, and consumes the key by
		// returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag == 1) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("grouplist", groups);
				setResult(100, intent);
			}
			finish();
			super.onKeyDown(keyCode, event);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
