/*
 * Form for adding one dead person to an emergency report. The screen receives an Emergency in the
 * intent extra "myClass". Confirm checks four fields and appends a deaths record to the object's
 * list. Confirm, cancel and the top-left button all return to A_EmergencyDeadList with the object,
 * unless a check fails.
 */
package cn.dallator.xxt2.module.emergency.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.emergency.entity.Emergency;
import cn.dallator.xxt2.module.emergency.entity.deaths;

/**
 * 紧急报备模块 添加死亡人员
 */
public class A_EmergencyDeadAdd extends BaseActivity implements View.OnClickListener
{
	private Button mBtnCancel, mBtnConfirm, mTopLeftBtn;
	private TextView tv1, tv2, tv3,tv4;
	private EditText et1, et2, et3,et4;

	private Emergency em = new Emergency();




	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_add_info_4);
		initView();
		// This runs after initView; it only replaces em and touches no view.
		initData();
	}





	void initView()
	{
		setTopTitle("添加死亡人员");
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTopLeftBtn.setOnClickListener(this);
		mBtnConfirm = (Button) findViewById(R.id.v_button_confirm);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.v_button_cancel);
		mBtnCancel.setOnClickListener(this);

		tv1 = (TextView) findViewById(R.id.v_add_info_4_tv1);
		tv2 = (TextView) findViewById(R.id.v_add_info_4_tv2);
		tv3 = (TextView) findViewById(R.id.v_add_info_4_tv3);
		tv4 = (TextView) findViewById(R.id.v_add_info_4_tv4);

		et1 = (EditText) findViewById(R.id.v_add_info_4_et1);
		et2 = (EditText) findViewById(R.id.v_add_info_4_et2);
		et3 = (EditText) findViewById(R.id.v_add_info_4_et3);
		et4 = (EditText) findViewById(R.id.v_add_info_4_et4);

		// The number input type limits the age box to digits, so after checkView passes, parseInt
		// receives a non-empty string of digits.
		et3.setInputType(InputType.TYPE_CLASS_NUMBER);

		tv1.setText("姓      名:");
		tv2.setText("性      别:");
		tv3.setText("年      龄:");
		tv4.setText("班      级:");
	}



	void initData()
	{
		// The caller must put an Emergency under "myClass"; the new record is appended to the list
		// of this object.
		em = (Emergency) getIntent().getSerializableExtra("myClass");

	}





	/**
	 * Checks name, sex, age and class in order and stops at the first empty one, so only one
	 * prompt shows. Text made only of spaces counts as empty.
	 */
	boolean checkView()
	{
		boolean flag = false;
		if (et1.getText().toString().trim().length() == 0)
		{
			flag = false;
			myDisp("请填写姓名！");
		}
		else if (et2.getText().toString().trim().length() == 0)
		{
			flag = false;
			myDisp("请填写性别！");
		}
		else if (et3.getText().toString().trim().length() == 0)
		{
			flag = false;
			myDisp("请填写年龄！");
		}
		else if (et4.getText().toString().trim().length() == 0)
		{
			flag = false;
			myDisp("请填写班级！");
		}
		else
		{
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.v_button_confirm:
			if (checkView())
			{
				deaths data = new deaths();
				data.setName(et1.getText().toString().trim());
				data.setSex(et2.getText().toString().trim());
				data.setAge(Integer.parseInt(et3.getText().toString().trim()));
				data.setClassname(et4.getText().toString().trim());
				// The record joins the list inside em, which is passed back to the list screen
				// below.
				em.getDeathsInfo().add(data);
			}
			else
			{
				// A failed check returns early, so the form stays open with its input kept.
				return;
			}
			break;

		default:
			break;
		}
		// 取消和返回也回到死亡人员列表
		gotoActivity(A_EmergencyDeadList.class, em);
		finish();
	}

}
