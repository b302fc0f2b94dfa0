/*
 * Lists four camera rows for one school bus; tapping a row opens a photo page for that camera, and
 * the top-left button closes the screen. onClick reads the plate from the "myClass" extra and
 * builds the picture URL with the camera number 1 to 4 appended. It then hands that URL to
 * ActivityTools.gotoWebWithPhotoActivity.
 */
package cn.dallator.xxt2.module.car.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.camera.pojo.Device_Intent;
import cn.dallator.xxt2.module.car.pojo.carnoticelocation;
import cn.dallator.xxt2.utils.ActivityTools;

public class A_CarPhotoList extends BaseActivity implements View.OnClickListener {
	private Button leftButton;
	private TextView titleTv;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private String carnumber;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carphotolist);
		initView();
		initData();
	}

	private void initView() {
		((Button) findViewById(R.id.top_bar_left_btn)).setVisibility(View.GONE);
		leftButton = ((Button) findViewById(R.id.top_bar_left_btn_s));
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleTv = ((TextView) findViewById(R.id.top_bar_titleTv));
		titleTv.setText("拍照");
		rl1 = (RelativeLayout) findViewById(R.id.act_carphotolist_rl1);
		rl2 = (RelativeLayout) findViewById(R.id.act_carphotolist_rl2);
		rl3 = (RelativeLayout) findViewById(R.id.act_carphotolist_rl3);
		rl4 = (RelativeLayout) findViewById(R.id.act_carphotolist_rl4);

		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);

		tv1 = (TextView) findViewById(R.id.act_carphotolist_left_tv1);
		tv2 = (TextView) findViewById(R.id.act_carphotolist_left_tv2);
		tv3 = (TextView) findViewById(R.id.act_carphotolist_left_tv3);
		tv4 = (TextView) findViewById(R.id.act_carphotolist_left_tv4);

	}

	/**
	 * The labels are fixed text, one per camera 1 to 4, matching the number each row appends to
	 * the URL.
	 */
	private void initData() {
		tv1.setText("摄像头1");
		tv2.setText("摄像头2");
		tv3.setText("摄像头3");
		tv4.setText("摄像头4");
	}

	@Override
	public void onClick(View v) {
		int channelCount = 4;
		Device_Intent device = new Device_Intent();
		device.setChannelCount(channelCount);
		String title = "摄像头图片";

		// The plate is read again on every click, including the back button, so the extra must be
		// present even for finish to be reached.
		carnoticelocation carnotice = (carnoticelocation) getIntent()
				.getSerializableExtra("myClass");
		carnumber = carnotice.getCarNumber();// 车牌号
		// url is rebuilt on each click, so the camera number never builds up across clicks. For
		// example, plate A123 and row 2 give ...VehicleNo=粤A123&PassNo=2.
		// The bus server's address: the system property "bus.photo.url" points it elsewhere.
		url = System.getProperty("bus.photo.url", "http://203.0.113.10") + "/Xiaoan/home/Bus?VehicleNo=粤" + carnumber
				+ "&PassNo=";
		// 图片请求参数：VehicleNo=车牌号&PassNo=摄像头号(1-4)
		switch (v.getId()) {

		case R.id.act_carphotolist_rl1:
			url = url + "" + "1";
			ActivityTools.gotoWebWithPhotoActivity(this, 22, title, url);
			break;
		case R.id.act_carphotolist_rl2:
			url = url + "" + "2";
			ActivityTools.gotoWebWithPhotoActivity(this, 22, title, url);
			break;
		case R.id.act_carphotolist_rl3:
			url = url + "" + "3";
			ActivityTools.gotoWebWithPhotoActivity(this, 22, title, url);
			break;
		case R.id.act_carphotolist_rl4:
			url = url + "" + "4";
			ActivityTools.gotoWebWithPhotoActivity(this, 22, title, url);
			break;
		// Back closes the screen without opening a page.
		case R.id.top_bar_left_btn_s:
			this.finish();
			break;
		default:
			break;
		}
		// Runs after every click, whichever view it came from.
		ActivityTools.isUse = false;
	}
}
