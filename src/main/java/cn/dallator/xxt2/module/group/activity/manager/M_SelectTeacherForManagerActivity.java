/*
 * Builds a group from teachers picked on the ContactDetailActivity screen it extends. The title
 * comes from group_name or a default, and a group_item extra switches it to edit mode and to that
 * group's name. The optional extras entity and selectList are read as well. The overridden
 * doConfirmBtn receives the selected teachers and joins their ids with teacherListComma. It then
 * calls GroupBiz.doAsyncUpdateGroup with ADD or UPDATE.
 */
package cn.dallator.xxt2.module.group.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.contact.activity.other.ContactDetailActivity;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.util.ArrayList;

public class M_SelectTeacherForManagerActivity extends ContactDetailActivity implements View.OnClickListener, TextWatcher {
	private EditText mTeacherEdit;
	private View emptyView;

	public static final int TO_SELECT_TEACHER = 0x42;
	private CommonWkListEntity entity;
	private String title;//群组名称
	private static final int ADD = 0;
	private static final int UPDATE = 1;
	private GroupResult.Customgroup customgroup;
	private GroupBiz groupBiz;
	private ArrayList<TeacherResult.Teacher> selectTeachers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		mTeacherEdit = (EditText) findViewById(R.id.sl_searchName);
		// The name from the group-title screen is the title when present; otherwise a fixed
		// heading is used, and initData may still replace it with the edited group's name.
		title = getIntent().getExtras().getString(M_GroupTitleActivity.GROUP_NAME);
		if (!TextUtils.isEmpty(title)) {
			setTopTitle(title);
		}else{
			setTopTitle("分组成员");
		}
		emptyView = findViewById(R.id.select_teacher_empty);
	}

	private void initData() {
		Intent getIntent = getIntent();
		groupBiz = new GroupBiz(this);
		// Non-null only when editing; doConfirmBtn then sends UPDATE with this group's name and
		// id.
		customgroup = getIntent().getExtras().getParcelable("group_item");
		if (customgroup != null) {
			title = customgroup.Groupname;
			setTopTitle(title);
		}
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		// A missing selectList is replaced by an empty list, so the field is never null after
		// this.
		selectTeachers = (ArrayList<TeacherResult.Teacher>) getIntent.getSerializableExtra("selectList");
		if (selectTeachers == null) {// 第一次进入
			selectTeachers = new ArrayList<TeacherResult.Teacher>();
		}
		if (entity != null) {
			// entity.name must be non-null when entity is present; the center image is set only
			// for one specific name.
			if (entity.name.equals("通知老师")) {
				setCenterImg(R.drawable.notice_head_icon17);
			}
		}
	}

	@Override
	protected void onLeftIconButtonClick(Button leftButton) {
		// Hides the keyboard opened by the search field before the base class handles the back
		// button.
		CommUtils.hintKb(this, mTeacherEdit);
		super.onLeftIconButtonClick(leftButton);
	}

	/**
	 * Joins the teacher ids with commas, giving an empty string for a null or empty list. Empty
	 * ids are skipped, but the comma depends on position, so ids a, b and empty give "a,b,", while
	 * a, empty and b give "a,b".
	 */
	public static String teacherListComma(ArrayList<TeacherResult.Teacher> teachers) {
		String result = "";
		if (teachers == null || teachers.size() == 0) {
			return result;
		}
		for (int i = 0; i < teachers.size(); i++) {
			if (!TextUtils.isEmpty(teachers.get(i).Id)) {
				if (i != teachers.size() - 1) {
					result += teachers.get(i).Id + ",";
				} else {
					result += teachers.get(i).Id;
				}
			}
		}
		return result;
	}

	@Override
	protected void doConfirmBtn(ArrayList<TeacherResult.Teacher> selectTeachers) {
		// An empty selection only shows a toast and sends nothing.
		if (selectTeachers.size() != 0) {
			String ids = teacherListComma(selectTeachers);
			// With a group_item the stored name and id go with UPDATE; otherwise the title and an
			// empty id go with ADD.
			if (customgroup != null) {
				String groupName = customgroup.Groupname;
				String groupId = customgroup.Groupid;
				groupBiz.doAsyncUpdateGroup(groupName, groupId, UPDATE, ids, "保存中...", this);
				ToastUtil.showMessage(this, "保存中123");
			} else {
				//创建群组
				groupBiz.doAsyncUpdateGroup(title, "", ADD, ids, "保存中...", this);
			}
		} else {
			ToastUtil.showMessage(this, "至少选择一名联系人..");
		}
	}



}
