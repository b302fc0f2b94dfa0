/*
 * Shows four fixed semester rows under the title of the term received as "myClass". Tapping a row
 * stores that row's label as the subterm title and opens SubjectList with the same term object.
 * The alternate back button instead opens VisualleanActivity and closes this screen.
 */
package cn.dallator.xxt2.module.visuallearn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.visuallearn.pojo.VisualSelectTerm;

public class Visual_SchoolList extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl1, rl2, rl3, rl4;
	private TextView tv1, tv2, tv3, tv4;
	private TextView titleTv;
	private Button leftButton;
	public static final String SAMPLE = "样例选择";
	public static final String VIDEO = "教学视频";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoollist);
		// initView must run first, since initData writes into the text views it finds.
		initView();
		initData();
	}

	private VisualSelectTerm trem = new VisualSelectTerm();

	private void initView() {
		((Button) findViewById(R.id.top_bar_left_btn)).setVisibility(View.GONE);
		leftButton = (Button) findViewById(R.id.top_bar_left_btn_s);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);

		rl1 = (RelativeLayout) findViewById(R.id.act_cameralist_rl1);
		rl2 = (RelativeLayout) findViewById(R.id.act_cameralist_rl2);
		rl3 = (RelativeLayout) findViewById(R.id.act_cameralist_rl3);
		rl4 = (RelativeLayout) findViewById(R.id.act_cameralist_rl4);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);

		tv1 = (TextView) findViewById(R.id.act_schoollist_left_tv1);
		tv2 = (TextView) findViewById(R.id.act_schoollist_left_tv2);
		tv3 = (TextView) findViewById(R.id.act_schoollist_left_tv3);
		tv4 = (TextView) findViewById(R.id.act_schoollist_left_tv4);
	}

	private void initData() {
		// Requires a VisualSelectTerm under "myClass"; a missing extra leaves trem null and the
		// next line throws.
		trem = (VisualSelectTerm) getIntent().getSerializableExtra("myClass");

		titleTv.setText(trem.getTermTitle());
		tv1.setText("一年级上学期");
		tv2.setText("一年级下学期");
		tv3.setText("二年级上学期");
		tv4.setText("二年级下学期");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_cameralist_rl1:
			// The same term object is reused, so each tap overwrites its subterm title, and this
			// screen stays open beneath SubjectList.
			trem.setSubtermTitle(tv1.getText().toString());
			gotoActivity(SubjectList.class, trem);
			break;
		case R.id.act_cameralist_rl2:
			trem.setSubtermTitle(tv2.getText().toString());
			gotoActivity(SubjectList.class, trem);
			break;
		case R.id.act_cameralist_rl3:
			trem.setSubtermTitle(tv3.getText().toString());
			gotoActivity(SubjectList.class, trem);
			break;
		case R.id.act_cameralist_rl4:
			trem.setSubtermTitle(tv4.getText().toString());
			gotoActivity(SubjectList.class, trem);
			break;
		case R.id.top_bar_left_btn_s:
			// Unlike the row taps, this branch finishes the activity after starting the next one.
			gotoActivity(VisualleanActivity.class, trem);
			finish();
			break;
		}
	}

}
