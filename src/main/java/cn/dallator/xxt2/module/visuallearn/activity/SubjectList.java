/*
 * Lists four subjects for the semester term passed in under the "myClass" extra, and routes a
 * tapped subject onward by storing it in that shared term object. A term whose title contains "样例"
 * opens VisualleanActivity straight away. Any other term records the subject as the teacher video
 * and shows a popup. The popup's choice either returns to VisualleanActivity or starts
 * VideoViewActivity. A separate path fetches text on a background thread and hands it through the
 * Handler to refill the list.
 */
package cn.dallator.xxt2.module.visuallearn.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.visuallearn.other.PromtpTypeSelectPop;
import cn.dallator.xxt2.module.visuallearn.pojo.VisualSelectTerm;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SubjectList extends BaseActivity implements View.OnClickListener,
		PromtpTypeSelectPop.OnSelectListener {

	private LinearLayout LEmpty;

	private boolean type;
	private ListView myListview;

	private TextView titleTv;

	private ProgressDialog mProgress;

	private String[] strs;

	/**
	 * Replaced in onCreate by the object from the intent; later setters change that object before
	 * it is passed to the next activity.
	 */
	private VisualSelectTerm trem = new VisualSelectTerm();

	private PromtpTypeSelectPop mselecterPop;

	public static final String SAMPLE = "样例选择";
	public static final String VIDEO = "教学视频";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_test_group);
		mselecterPop = new PromtpTypeSelectPop(this);
		mselecterPop.setOnSelectListener(this);
		myListview = (ListView) findViewById(R.id.box_listview);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);

		// The launching intent must carry a VisualSelectTerm under "myClass"; otherwise trem is
		// null and the next line throws.
		trem = (VisualSelectTerm) getIntent().getSerializableExtra("myClass");
		titleTv.setText(trem.getSubtermTitle());

		// Sample terms list sample items; other terms list teaching videos
		type = trem.getTermTitle().contains("样例");
		if (type) {
			strs = new String[] { "直线", "曲线", "园", "球" };
		} else {
			strs = new String[] { "直线视频讲解", "曲线视频讲解", "园视频讲解", "球视频讲解" };
		}
		myListview.setAdapter(new ArrayAdapter<String>(this,
				R.layout.my_test_group_item, strs));
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position counts the list's header rows before the adapter built from strs.
				// subject must be set before gotoactivity, which reads the field rather than a
				// parameter.
				subject = strs[position - myListview.getHeaderViewsCount()];
				gotoactivity(view);
			}
		});

	}
	private String subject;

	/**
	 * Example: in sample mode, tapping "直线" also fills the knowledge point, question, empty answer
	 * and video name before opening VisualleanActivity; other sample items set only the sample
	 * text. In video mode, the popup is anchored on the tapped row.
	 */
	void gotoactivity(View v) {
		if (type) {
			trem.setSample_tv(subject);
			if (subject.equals("直线")) {
				trem.setKnowledgePoint_et("几何");
				trem.setAnswer_et("");
				trem.setQuestion_et("利用可视化工具：‘金字塔图’和‘韦恩图’来表明线段、直线、射线有什么联系和区别?");
				trem.setTeacher_video_tv("直线视频讲解");
			}

			gotoActivity(VisualleanActivity.class, trem);
		} else {
			trem.setTeacher_video_tv(subject);
			// The activity stays open here; the next step waits for onSelected.
			showSelectPhotoPop(v);
		}
	}

	void initView() {

		myListview = (XListView) findViewById(R.id.box_listview);
		LEmpty = (LinearLayout) findViewById(R.id.activity_box_empty_layout);
		LEmpty.setVisibility(View.GONE);

		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);

	}

	private String url;

	private String response = "";
	/**
	 * Posts a message only when the status is 200, carrying the body decoded as UTF-8 with what =
	 * 1. Other statuses and any exception post nothing, so the list keeps its current adapter.
	 */
	private void sendRequestWithHttpClient() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpCient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse httpResponse = httpCient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String retString = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						Message msg = new Message();
						msg.what = 1;
						msg.obj = retString;
						handler.sendMessage(msg);
						initProgress();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	/**
	 * Created with no Looper argument while the activity is constructed, so handleMessage runs on
	 * that thread and may touch views. For example, a body of "a","b" loses its quotes and splits
	 * into two rows, a and b.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					response = (String) msg.obj;
					dismissDialog();
					if ("".equals(response)) {
						myDisp("获取失败，请重新获取");
					} else {
						// The response is a comma-separated list of quoted items
						try {
							String[] strs = response.replaceAll("\"", "").split(
									",");
							myListview.setAdapter(new ArrayAdapter<String>(
									SubjectList.this,
									R.layout.car_notice_message_listitem, strs));
						} catch (Exception e) {
						}
					}

					break;
				default:
					break;
			}
		}
	};

	private void initProgress() {
		mProgress = ProgressDialog.show(this, null, "正在加载数据，请稍后...");
		// The back key can cancel the dialog, but touches outside it cannot.
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
	}

	private void dismissDialog() {
		if (this.isShowing()) {
			// Nulling the reference makes a repeat call a no-op, because isShowing then returns
			// false.
			mProgress.dismiss();
			mProgress = null;
		}
	}

	private boolean isShowing() {
		return mProgress != null && mProgress.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_left_btn_s:
				gotoActivity(VisualleanActivity.class, trem);
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Choice 1 returns to VisualleanActivity and closes this screen; choice 2 opens
	 * VideoViewActivity and leaves this screen open beneath it. Any other value is ignored.
	 */
	@Override
	public void onSelected(int type) {
		switch (type) {
		case 1:
			getSelecterSubject();
			break;
		case 2:
			getVideo();
			break;
		default:
			break;
		}
	}

	private void showSelectPhotoPop(View v) {
		// Whether the keyboard was hidden is passed on to the popup's show call.
		boolean flag = CommonUtils.hideInputMethod(this);
		mselecterPop.show(v, flag);
	}

	@Override
	protected void onDestroy() {
		if (mselecterPop != null) {
			// Dismissed before the activity goes away, and the reference dropped so the popup no
			// longer holds this activity.
			mselecterPop.dismiss();
			mselecterPop = null;
		}
		super.onDestroy();
	}

	private void getSelecterSubject() {
		gotoActivity(VisualleanActivity.class, trem);
		finish();
	}

	private void getVideo() {
		gotoActivity(VideoViewActivity.class, trem);
		myDisp("播放");
	}
}
