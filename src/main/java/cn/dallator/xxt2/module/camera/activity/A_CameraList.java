/*
 * Shows eight camera rows for one school and opens the camera screen for the row tapped. onCreate
 * runs initView, which finds the views and wires every row and the back button to onClick, then
 * initData, which may relabel the rows. initData reads a Device_Intent from the "myClass" extra
 * and chooses location labels from that extra or from a school name saved in preferences. onClick
 * opens A_Camera with a fresh Device_Intent, unless the tapped row's label is the unregistered
 * marker.
 */
package cn.dallator.xxt2.module.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.camera.conf.Consts;
import cn.dallator.xxt2.module.camera.pojo.Device_Intent;
import cn.dallator.xxt2.utils.file.FileUtil;

/**
 * 应急视频：校园监控
 *
 */
public class A_CameraList extends BaseActivity implements View.OnClickListener{
	private Button leftButton;
	/**
	 * Rows rl1 to rl8 map in order to channel indexes 0 to 7 in onClick, and tv1 to tv8 are their
	 * labels, which are checked there for the unregistered marker.
	 */
	private RelativeLayout rl1,rl2,rl3,rl4,rl5,rl6,rl7,rl8;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,titleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cameralist);
		initView();
		initData();
	}
	
	private void initView(){
		((Button) findViewById(R.id.top_bar_left_btn)).setVisibility(View.GONE);
		leftButton = (Button) findViewById(R.id.top_bar_left_btn_s);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		titleTv.setText("应急视频");
		
		rl1 = (RelativeLayout)findViewById(R.id.act_cameralist_rl1);
		rl2 = (RelativeLayout)findViewById(R.id.act_cameralist_rl2);
		rl3 = (RelativeLayout)findViewById(R.id.act_cameralist_rl3);
		rl4 = (RelativeLayout)findViewById(R.id.act_cameralist_rl4);
		rl5 = (RelativeLayout)findViewById(R.id.act_cameralist_rl5);
		rl6 = (RelativeLayout)findViewById(R.id.act_cameralist_rl6);
		rl7 = (RelativeLayout)findViewById(R.id.act_cameralist_rl7);
		rl8 = (RelativeLayout)findViewById(R.id.act_cameralist_rl8);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
		rl6.setOnClickListener(this);
		rl7.setOnClickListener(this);
		rl8.setOnClickListener(this);
		
		tv1 = (TextView)findViewById(R.id.act_cameralist_tv1);
		tv2 = (TextView)findViewById(R.id.act_cameralist_tv2);
		tv3 = (TextView)findViewById(R.id.act_cameralist_tv3);
		tv4 = (TextView)findViewById(R.id.act_cameralist_tv4);
		tv5 = (TextView)findViewById(R.id.act_cameralist_tv5);
		tv6 = (TextView)findViewById(R.id.act_cameralist_tv6);
		tv7 = (TextView)findViewById(R.id.act_cameralist_tv7);
		tv8 = (TextView)findViewById(R.id.act_cameralist_tv8);
	}
	
	private void initData() {
		try{
			// The log directory is made first. If this or any later step throws, the exception is
			// swallowed and any labels not yet set keep their layout text.
			FileUtil.makeDir(Consts.LOG_PATH);
			Device_Intent myClass = (Device_Intent)getIntent().getSerializableExtra("myClass");
			// Without the extra, an empty device number is put in so that the equals check below
			// never sees null, and the choice rests on the saved school name alone.
			if (myClass==null){
				myClass = new Device_Intent();
				myClass.setDeviceNo("");
			}
			// Labels switch to location names when the saved school name contains either of two
			// fixed substrings, or when a non-empty device number was passed in. For example,
			// arriving from A_SchoolList's first row, which sends a device number, always takes
			// this branch.
			if (mPreHelper.getString("select_school_name", "").contains("校安") || 
					mPreHelper.getString("select_school_name", "").contains("广州实验中学") ||
					!myClass.getDeviceNo().equals("")){
				tv1.setText("学校正门");
				tv2.setText("学校正门(旋转)");
				tv3.setText("食堂门口");
				tv4.setText("学校后门");
				tv5.setText("学校侧门");
				tv6.setText("学校侧门(旋转)");
				tv7.setText("办公楼门口");
				tv8.setText("学校后门");
			}
		}catch(Exception ex){};
	}
	
	
	@Override
	public void onClick(View v) {
		// Every row opens the same device with eight channels, and only the channel index differs.
		// The device number from the incoming intent is not used here.
		Device_Intent myClass = new Device_Intent();
		myClass.setDeviceNo("A553896842");
		myClass.setChannelCount(8);
		switch (v.getId()) {
		case R.id.act_cameralist_rl1:
			// A row still labelled with the unregistered marker shows a message instead of
			// opening. Otherwise, tapping rl3 for example opens A_Camera with channel index 2 of
			// 8.
			if (tv1.getText().equals("未登记")){
				myDisp("设备未登记");
			}else{
				myClass.setChannelIndex(0);
				gotoActivity(A_Camera.class,myClass);
			}
			break;
		case R.id.act_cameralist_rl2:
			if (tv2.getText().equals("未登记")){
				myDisp("设备未登记");
			}else{
				myClass.setChannelIndex(1);
				gotoActivity(A_Camera.class,myClass);
			}
				
			break;
		case R.id.act_cameralist_rl3:
			if (tv3.getText().equals("未登记")){
				myDisp("设备未登记");
			}else{
				myClass.setChannelIndex(2);
				gotoActivity(A_Camera.class,myClass);
			}
			break;
		case R.id.act_cameralist_rl4:
			if (tv4.getText().equals("未登记")){
				myDisp("设备未登记");
			}else{
				myClass.setChannelIndex(3);
				gotoActivity(A_Camera.class,myClass);
			}
			break;
		case R.id.act_cameralist_rl5:
			if (tv5.getText().equals("未登记")){
				myDisp("设备未登记");
			}else{
				myClass.setChannelIndex(4);
				gotoActivity(A_Camera.class,myClass);
			}
			break;
		case R.id.act_cameralist_rl6:
			if (tv6.getText().equals("未登记")){
				myDisp("设备未登记");
			}else{
				myClass.setChannelIndex(5);
				gotoActivity(A_Camera.class,myClass);
			}
			break;
		case R.id.act_cameralist_rl7:
			if (tv7.getText().equals("未登记")){
				myDisp("设备未登记");
			}else{
				myClass.setChannelIndex(6);
				gotoActivity(A_Camera.class,myClass);
			}
			break;
		case R.id.act_cameralist_rl8:
			if (tv8.getText().equals("未登记")){
				myDisp("设备未登记");
			}else{
				myClass.setChannelIndex(7);
				gotoActivity(A_Camera.class,myClass);
			}
			break;

		case R.id.top_bar_left_btn_s:
			finish();
			break;
			
		default:
			break;
		}
	}
}
