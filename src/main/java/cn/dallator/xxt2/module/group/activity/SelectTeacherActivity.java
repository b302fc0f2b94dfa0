/*
 * Reuses ContactDetailActivity's teacher picker and changes what happens on confirm. When the
 * intent carries a CommonWkListEntity, confirming with at least one teacher opens PublishActivity
 * with the selection and the entity. Without an entity, the selection is returned to the caller
 * with result code TO_SELECT_TEACHER and the screen closes.
 */
package cn.dallator.xxt2.module.group.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.contact.activity.other.ContactDetailActivity;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.module.message.activity.other.PublishActivity;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.util.ArrayList;

/**
 * 选择老师
 */
public class SelectTeacherActivity extends ContactDetailActivity implements View.OnClickListener, TextWatcher {
	/**
	 * Used as the result code in setResult in place of RESULT_OK, so callers compare against this
	 * value.
	 */
	public static final int TO_SELECT_TEACHER = 66;
	private EditText mTeacherEdit;

	private CommonWkListEntity entity;
	
	private View emptyView;

	private ArrayList<TeacherResult.Teacher> selectTeachers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		mTeacherEdit = (EditText) findViewById(R.id.sl_searchName);

		setTopTitle(R.string.publish_object);
		
		emptyView = findViewById(R.id.select_teacher_empty);

	}

	private void initData() {
		Intent getIntent = getIntent();
		
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		
		// A missing selectList becomes an empty list, so the field is never null after initData.
		selectTeachers = (ArrayList<TeacherResult.Teacher>)getIntent.getSerializableExtra("selectList");
		if(selectTeachers == null){
			selectTeachers = new ArrayList<TeacherResult.Teacher>();
		}
		
		// Only the entity named 通知老师 gets its own center icon.
		if(entity!=null && entity.name.equals("通知老师")){
			setCenterImg(R.drawable.notice_head_icon17);
		}
	}

	@Override
	protected void onLeftIconButtonClick(Button left) {
		// Hides the keyboard from the search field before the base class handles the button.
		CommUtils.hintKb(SelectTeacherActivity.this, mTeacherEdit);
		super.onLeftIconButtonClick(left);
	}

	@Override
	protected void doConfirmBtn(ArrayList<TeacherResult.Teacher> selectTeachers) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectedData", selectTeachers);
		if(entity != null){
			
			// With an entity, an empty selection only shows a toast and keeps the screen open;
			// without an entity, even an empty list is returned.
			if(selectTeachers.size() == 0){
				
				ToastUtil.showMessage(this, getResources().getString(R.string.select_relation_first));
				
			}else{
				
				// PublishActivity is started on top, and this screen is not finished.
				intent.setClass(this, PublishActivity.class);
				bundle.putSerializable("entity", entity);
				intent.putExtra("where", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		}else{
			intent.putExtras(bundle);
			setResult(TO_SELECT_TEACHER, intent);
			finish();
		}
	}

}
