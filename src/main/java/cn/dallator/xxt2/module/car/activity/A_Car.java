/*
 * Reads a plate number from the text field, normalises it and opens the notice screen or the photo
 * screen with it wrapped in a carnoticelocation. The map button opens GuideActivity without
 * reading the field. initView runs after setContentView, so findViewById can find the field and
 * the three buttons.
 */
package cn.dallator.xxt2.module.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.car.pojo.carnoticelocation;
import cn.dallator.xxt2.module.common.activity.GuideActivity;

/**
 * 校车定位：输入校车车牌号（不含“粤”），查看该车的通知消息或车上摄像头的图片；或打开校车位置地图。
 */
public class A_Car extends BaseActivity implements View.OnClickListener {
	private static final String PROVINCE = "粤";
	private EditText numberEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car);
		initView();
	}

	private void initView() {
		setTopTitle("校车定位");
		numberEt = (EditText) findViewById(R.id.act_car_number_et);
		((Button) findViewById(R.id.act_car_notice_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.act_car_photo_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.act_car_map_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_car_notice_btn:
			gotoCar(A_CarNoticeMessage.class);
			break;
		case R.id.act_car_photo_btn:
			gotoCar(A_CarPhotoList.class);
			break;
		case R.id.act_car_map_btn:
			startActivity(new Intent(this, GuideActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 车牌号为空时提示；输入时带了“粤”的去掉前缀，字母转大写
	 */
	private void gotoCar(Class<?> cls) {
		// Every space is removed, not just the outer ones. For example " 粤 b12 345" becomes
		// "粤b12345" here, then "b12345" once the prefix is cut, and finally "B12345".
		String number = numberEt.getText().toString().trim().replace(" ", "");
		if (number.startsWith(PROVINCE)) {
			number = number.substring(PROVINCE.length());
		}
		// The length is checked after the prefix is removed, so input of just "粤" also gets the
		// prompt.
		if (number.length() == 0) {
			myDisp("请输入车牌号！");
			return;
		}
		gotoActivity(cls, new carnoticelocation(number.toUpperCase()));
	}
}
