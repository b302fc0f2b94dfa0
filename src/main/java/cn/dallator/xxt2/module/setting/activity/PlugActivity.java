/*
 * Lets the user switch each push-notice type on or off for the currently selected identity,
 * storing every choice as a boolean preference whose key ends with that identity's id. onCreate
 * reads the id first, then initView shows either the parent or the teacher section and binds both.
 * Each checkbox loads its stored value, defaulting to true, and writes back on change. Tapping a
 * row in onClick flips its checkbox and stores the new value under the same key, so the listener
 * and the row click share one key per setting.
 */
package cn.dallator.xxt2.module.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;

public class PlugActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read and written by every listener and click handler; created in onCreate before any view is
	 * bound.
	 */
	private PreferencesHelper mHelper;
	/**
	 * Suffix for every preference key, so each identity keeps its own set of switches.
	 */
	private String id;
	private CheckBox mHomeWorkCB, mNoticeCB, mSchoolCB ,mUrgentCB, mTUrgentCB, mResultCB;
	private CheckBox mHaveHomeWork, mHaveNotice, mHaveSchoolNotice, mHaveAppraise, mNotice;
	private RelativeLayout RLParentHomeWork, RLParentNotice, RLParentSchool, RLParentUrgent, RLResult;
	private RelativeLayout RLTeacherHomeWork, RLTeacherNotice, RLTeacherNotice2, RLTeacherAppraise, RLTeacherSchool, RLTeacherUrgent;
	private LinearLayout LParent, LTeacher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug);
		mHelper=new PreferencesHelper(this);
		// Must come before initView: the initial checked states and every listener build their
		// keys from id, and the listeners capture the field at click time.
		id=mHelper.getString("select_identityId", "");
		initView();
		initData();
	}

	private void initView(){
		setTopTitle(getString(R.string.set_plug));

		LParent = (LinearLayout)findViewById(R.id.activity_plug_parent);
		LTeacher = (LinearLayout)findViewById(R.id.activity_plug_teacher);
		// Only picks which section is visible. Both sections are still bound below, so the layout
		// must contain every id used in both init methods or findViewById yields null and the
		// calls on it throw.
		if(isCurrentParentIdentity()){
			LParent.setVisibility(View.VISIBLE);
			LTeacher.setVisibility(View.GONE);
		}else{
			LParent.setVisibility(View.GONE);
			LTeacher.setVisibility(View.VISIBLE);
		}
		
		initParentView();
		initTeacherView();
		
	}

	private void initParentView() {
		mHomeWorkCB=(CheckBox) findViewById(R.id.plug_homework_check_box);
		// Missing keys read as true, so a new identity starts with every notice enabled.
		mHomeWorkCB.setChecked(mHelper.getBoolean("set_show_homework_"+id, true));
		// Fires both on direct taps and on setChecked calls from onClick, so a row click also
		// passes through here with the same value.
		mHomeWorkCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("set_show_homework_"+id, isChecked);
			}
		});
		mNoticeCB=(CheckBox) findViewById(R.id.plug_notice_check_box);
		mNoticeCB.setChecked(mHelper.getBoolean("set_show_notice_"+id, true));
		mNoticeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("set_show_notice_"+id, isChecked);
			}
		});
		mSchoolCB=(CheckBox) findViewById(R.id.plug_conduct_check_box);
		mSchoolCB.setChecked(mHelper.getBoolean("set_show_conduct_"+id, true));
		mSchoolCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("set_show_conduct_"+id, isChecked);
			}
		});
		mUrgentCB=(CheckBox) findViewById(R.id.plug_urgent_check_box);
		mUrgentCB.setChecked(mHelper.getBoolean("set_urgent_notice_"+id, true));
		mUrgentCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("set_urgent_notice_"+id, isChecked);
			}
		});
		mResultCB=(CheckBox) findViewById(R.id.result_notice_check_box);
		mResultCB.setChecked(mHelper.getBoolean("set_result_notice_"+id, true));
		mResultCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("set_result_notice_"+id, isChecked);
			}
		});
		
		// The surrounding rows act as larger tap targets; onClick maps each row id to its
		// checkbox.
		RLParentHomeWork=(RelativeLayout) findViewById(R.id.parent_plug_homework);
		RLParentHomeWork.setOnClickListener(this);
		RLParentNotice=(RelativeLayout) findViewById(R.id.parent_plug_notice);
		RLParentNotice.setOnClickListener(this);
		RLParentSchool=(RelativeLayout) findViewById(R.id.parent_plug_conduct);
		RLParentSchool.setOnClickListener(this);
		RLParentUrgent=(RelativeLayout) findViewById(R.id.parent_plug_urgent);
		RLParentUrgent.setOnClickListener(this);
		RLResult=(RelativeLayout) findViewById(R.id.parent_result_notice);
		RLResult.setOnClickListener(this);
		
	}
	
/**
 * Same pattern as the parent section. The last checkbox uses the key "urgent_notice_" without the
 * "set_" prefix, so it stays separate from the parent's "set_urgent_notice_" key even for the same
 * id.
 */
private void initTeacherView() {
		mHaveHomeWork=(CheckBox) findViewById(R.id.plug_have_homework);
		mHaveHomeWork.setChecked(mHelper.getBoolean("set_have_homework_"+id, true));
		mHaveHomeWork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("set_have_homework_"+id, isChecked);
			}
		});
		mHaveNotice=(CheckBox) findViewById(R.id.plug_have_notice);
		mHaveNotice.setChecked(mHelper.getBoolean("set_have_notice_"+id, true));
		mHaveNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("set_have_notice_"+id, isChecked);
			}
		});
		
		mHaveSchoolNotice=(CheckBox) findViewById(R.id.plug_have_school_notice);
		mHaveSchoolNotice.setChecked(mHelper.getBoolean("set_have_school_notice_"+id, true));
		mHaveSchoolNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("set_have_school_notice_"+id, isChecked);
			}
		});
		
		mHaveAppraise=(CheckBox) findViewById(R.id.plug_appraise);
		mHaveAppraise.setChecked(mHelper.getBoolean("set_have_app_"+id, true));
		mHaveAppraise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("set_have_app_"+id, isChecked);
			}
		});
		
		mNotice=(CheckBox) findViewById(R.id.plug_notice);
		mNotice.setChecked(mHelper.getBoolean("set_notice_"+id, true));
		mNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("set_notice_"+id, isChecked);
			}
		});
		mTUrgentCB=(CheckBox) findViewById(R.id.urgent_check_box);
		// The key here and in the teacher_plug_urgent case of onClick must stay identical, or a
		// row click and a direct tap would store different settings.
		mTUrgentCB.setChecked(mHelper.getBoolean("urgent_notice_"+id, true));
		mTUrgentCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mHelper.setBoolean("urgent_notice_"+id, isChecked);
			}
		});
		RLTeacherAppraise=(RelativeLayout) findViewById(R.id.teacher_plug_appraise);
		RLTeacherAppraise.setOnClickListener(this);
		RLTeacherHomeWork=(RelativeLayout) findViewById(R.id.teacher_plug_homework);
		RLTeacherHomeWork.setOnClickListener(this);
		RLTeacherNotice=(RelativeLayout) findViewById(R.id.teacher_plug_notice);
		RLTeacherNotice.setOnClickListener(this);
		
		RLTeacherNotice2=(RelativeLayout) findViewById(R.id.teacher_plug_notic2);
		RLTeacherNotice2.setOnClickListener(this);
		
		RLTeacherUrgent=(RelativeLayout) findViewById(R.id.teacher_plug_urgent);
		RLTeacherUrgent.setOnClickListener(this);
		RLTeacherSchool=(RelativeLayout) findViewById(R.id.teacher_plug_school_notice);
		RLTeacherSchool.setOnClickListener(this);
		
	}
	private void initData(){
		
	}
	
	/**
	 * Each case inverts one checkbox and then saves its state. For example, if homework is checked
	 * (true), the click sets it to false. The change listener stores false, and the next line
	 * stores false again under "set_show_homework_" plus id. Ids that do not match a case are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parent_plug_homework:
			mHomeWorkCB.setChecked(mHomeWorkCB.isChecked()?false:true);
			mHelper.setBoolean("set_show_homework_"+id, mHomeWorkCB.isChecked());
			
			break;
		case R.id.parent_plug_notice:
			mNoticeCB.setChecked(mNoticeCB.isChecked()?false:true);
			mHelper.setBoolean("set_show_notice_"+id, mNoticeCB.isChecked());
			
			break;
		case R.id.parent_plug_conduct:
			mSchoolCB.setChecked(mSchoolCB.isChecked()?false:true);
			mHelper.setBoolean("set_show_conduct_"+id, mSchoolCB.isChecked());
			
			break;
		case R.id.parent_plug_urgent:
			mUrgentCB.setChecked(mUrgentCB.isChecked()?false:true);
			mHelper.setBoolean("set_urgent_notice_"+id, mUrgentCB.isChecked());
			
			break;
		case R.id.parent_result_notice:
			mResultCB.setChecked(mResultCB.isChecked()?false:true);
			mHelper.setBoolean("set_result_notice_"+id, mResultCB.isChecked());
			
			break;
			
			//老师
		case R.id.teacher_plug_homework:
			mHaveHomeWork.setChecked(mHaveHomeWork.isChecked()?false:true);
			mHelper.setBoolean("set_have_homework_"+id, mHaveHomeWork.isChecked());
			
			break;
		case R.id.teacher_plug_notice:
			mHaveNotice.setChecked(mHaveNotice.isChecked()?false:true);
			mHelper.setBoolean("set_have_notice_"+id, mHaveNotice.isChecked());
			
			break;
		// The case order here differs from the binding order in initTeacherView; only the
		// id-to-checkbox-to-key pairing matters.
		case R.id.teacher_plug_school_notice:
			
			mHaveSchoolNotice.setChecked(mHaveSchoolNotice.isChecked()?false:true);
			mHelper.setBoolean("set_have_school_notice_"+id, mHaveSchoolNotice.isChecked());
			break;
		case R.id.teacher_plug_appraise:
			
			mHaveAppraise.setChecked(mHaveAppraise.isChecked()?false:true);
			mHelper.setBoolean("set_have_app_"+id, mHaveAppraise.isChecked());
			
			break;
		// The row id spelled "notic2" pairs with the mNotice checkbox and the "set_notice_" key,
		// not with mHaveNotice.
		case R.id.teacher_plug_notic2:
			
			mNotice.setChecked(mNotice.isChecked()?false:true);
			mHelper.setBoolean("set_notice_"+id, mNotice.isChecked());
			
			break;
		case R.id.teacher_plug_urgent:
			mTUrgentCB.setChecked(mTUrgentCB.isChecked()?false:true);
			mHelper.setBoolean("urgent_notice_"+id, mTUrgentCB.isChecked());
			
			break;

		default:
			break;
		}
	}
}
