/*
 * Accident-report step of an emergency report. The screen receives an Emergency in the intent
 * extra "myClass" and edits its accident, handling and follow-up text. Every click first copies
 * all three boxes into the object. Publish requires the first two, stamps the date and records two
 * messages addressed to the current user, then opens the send box. The back button passes the
 * object on to A_EmergencyTitle.
 */
package cn.dallator.xxt2.module.emergency.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.emergency.entity.Emergency;
import cn.dallator.xxt2.module.emergency.function.EmergencyFunction;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;

/**
 * 紧急报备模块 事故报备
 */
public class A_EmergencyContent extends BaseActivity implements View.OnClickListener
{
	private Button leftButton, rightButton;
	private EditText et1, et2, et3;
	private TextView titleTv;

	/**
	 * The instance created here is replaced in initData by the one passed in the intent.
	 */
	private Emergency em = new Emergency();




	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_last);
		initView();
		// This must run after initView, because it fills the three boxes.
		initData();
	}




	private void initView()
	{
		((Button) findViewById(R.id.top_bar_left_btn)).setVisibility(View.GONE);
		leftButton = ((Button) findViewById(R.id.top_bar_left_btn_s));
		leftButton.setText("上一页");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = ((Button) findViewById(R.id.top_bar_right_btn));
		rightButton.setText("发布");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		titleTv.setText("突发报备");

		et1 = (EditText) findViewById(R.id.emergency_last_et1);
		et2 = (EditText) findViewById(R.id.emergency_last_et2);
		et3 = (EditText) findViewById(R.id.emergency_last_et3);
	}



	private void initData()
	{
		// The caller must put an Emergency under "myClass"; a null field leaves its box with the
		// layout text.
		em = (Emergency) getIntent().getSerializableExtra("myClass");

		if (em.getAccidents() != null)
		{
			et1.setText(em.getAccidents());
		}
		if (em.getHandles() != null)
		{
			et2.setText(em.getHandles());
		}
		if (em.getFollow() != null)
		{
			et3.setText(em.getFollow());
		}
	}





	private void addtoClass()
	{
		em.setAccidents(et1.getText().toString().trim());
		em.setHandles(et2.getText().toString().trim());
		em.setFollow(et3.getText().toString().trim());

	}

	/**
	 * Checks the boxes in order and stops at the first empty one, so only one prompt shows. For
	 * example, with both boxes empty only the accident prompt appears. Follow-up text is optional,
	 * and text made only of spaces counts as empty.
	 */
	boolean checkView()
	{
		boolean flag = false;
		if (et1.getText().toString().trim().length() == 0)
		{
			flag = false;
			myDisp("请填写事故内容！");
		}
		else if (et2.getText().toString().trim().length() == 0)
		{
			flag = false;
			myDisp("请填写处理情况！");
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
		// This runs for every click, so text typed here is kept when going back to the title
		// screen.
		addtoClass();
		switch (v.getId())
		{
		case R.id.top_bar_right_btn:
			if (checkView())
			{
				// TestDate is filled from TestDate1 through DateFormatChange before the object is
				// turned into JSON.
				em.setTestDate(new EmergencyFunction().DateFormatChange(em.getTestDate1()));
				myPrint(classToJson(em));
				myPrint(new EmergencyFunction().getExplain(em));
				sendMsg();
				finish();
			}
			break;
		case R.id.top_bar_left_btn_s:
			// The edited object is handed to the title screen, and this screen is closed.
			gotoActivity(A_EmergencyTitle.class, em);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Records the report as two messages and then shows it in the send box.
	 */
	private void sendMsg()
	{

		// The same 603 type is used for both messages and for opening the send box.
		int sendType = 603;
		String functionName = "突发报备";
		String title = "已发突发报备";

		String subTitle = em.getTitle();

		// The receiver is the current user's own identity and name.
		String recevierIds = getCurrentIdentityId();
		String recevierNames = getCurrentName();

		String msgContent = classToJson(em);

		// The detail message stores the whole record as JSON under the report's title.
		addMsg(functionName, sendType, 0, // 发送箱
				recevierIds, recevierNames, subTitle, msgContent, null, null, null);

		// The main message stores the text from getExplain under the fixed title.
		addMainMsg(functionName, sendType, 0, // 发送箱
				recevierIds, recevierNames, title, new EmergencyFunction().getExplain(em), null, null,
				null);

		popPublishActivity(SendBoxActivity.class);

		gotoSendBoxActivity(sendType, title);

	}

}
