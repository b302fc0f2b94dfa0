/*
 * Shows a fixed list of four schools and opens A_CameraList for the one tapped. initView wires the
 * back button and the four rows to onClick, initData fills the row labels, and onClick builds a
 * Device_Intent for each tap. Only the first row keeps a non-empty device number, so A_CameraList
 * shows its location labels whatever school name is saved. The other three rows clear it, so that
 * screen falls back to its preference check.
 */
package cn.dallator.xxt2.module.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.camera.pojo.Device_Intent;

/**
 * 学校列表
 */
public class A_SchoolList extends BaseActivity implements View.OnClickListener{
	private Button leftButton;
	private RelativeLayout rl1,rl2,rl3,rl4;
	private TextView tv1,tv2,tv3,tv4,titleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoollist);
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
		
		// Row ids use the act_cameralist_ names while the labels use act_schoollist_ ids. Both
		// must exist in activity_schoollist, or the listener and setText calls fail on a null
		// reference.
		rl1 = (RelativeLayout)findViewById(R.id.act_cameralist_rl1);
		rl2 = (RelativeLayout)findViewById(R.id.act_cameralist_rl2);
		rl3 = (RelativeLayout)findViewById(R.id.act_cameralist_rl3);
		rl4 = (RelativeLayout)findViewById(R.id.act_cameralist_rl4);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		
		tv1 = (TextView)findViewById(R.id.act_schoollist_left_tv1);
		tv2 = (TextView)findViewById(R.id.act_schoollist_left_tv2);
		tv3 = (TextView)findViewById(R.id.act_schoollist_left_tv3);
		tv4 = (TextView)findViewById(R.id.act_schoollist_left_tv4);
	}
	
	private void initData() {
		tv1.setText("校安");
		tv2.setText("广东省实验中学");
		tv3.setText("华南师范大学附属小学");
		tv4.setText("华南师范大学附属中学");
	}
	
	
	@Override
	public void onClick(View v) {
		// Channel count 4 and a row index from 0 to 3 are set on every tap, but
		// A_CameraList.initData reads only the device number. For example, tapping rl2 sends an
		// empty device number with index 1.
		Device_Intent myClass = new Device_Intent();
		myClass.setDeviceNo("A553896842");
		myClass.setChannelCount(4);
		switch (v.getId()) {
		case R.id.act_cameralist_rl1:
			myClass.setChannelIndex(0);
			gotoActivity(A_CameraList.class,myClass);
			break;
		case R.id.act_cameralist_rl2:
			myClass.setDeviceNo("");
			myClass.setChannelIndex(1);
			gotoActivity(A_CameraList.class,myClass);
			break;
		case R.id.act_cameralist_rl3:
			myClass.setDeviceNo("");
			myClass.setChannelIndex(2);
			gotoActivity(A_CameraList.class,myClass);
			break;
		case R.id.act_cameralist_rl4:
			myClass.setDeviceNo("");
			myClass.setChannelIndex(3);
			gotoActivity(A_CameraList.class,myClass);
			break;
		case R.id.top_bar_left_btn_s:
			finish();
			break;
			
		default:
			break;
		}
	}
}
