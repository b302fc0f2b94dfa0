/*
 * Shows the notice messages for one school bus as a plain list. onCreate binds the views, then
 * reads the plate from the "myClass" extra to build the request URL and the title, and then starts
 * the request. A worker thread fetches the reply and posts it to handler. The handler closes the
 * progress dialog and either prompts a retry or splits the body into list rows. The views and url
 * must be set before the request starts, which fixes the order of calls in onCreate.
 */
package cn.dallator.xxt2.module.car.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.car.pojo.carnoticelocation;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class A_CarNoticeMessage extends BaseActivity {
	private XListView myListview;
	private LinearLayout LEmpty;
	private TextView titleTv;
	private String carnumber;
	private ProgressDialog mProgress;
	/**
	 * Holds the last reply body; an empty string means the request threw or returned a non-200
	 * status.
	 */
	private String response = "";// 保存接口返回数据

	private String url;// 接口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box);
		// initView runs first because initDate writes into titleTv.
		initView();
		initDate();

		sendRequestWithHttpClient();

	}

	void initView() {
		myListview = (XListView) findViewById(R.id.box_listview);
		LEmpty = (LinearLayout) findViewById(R.id.activity_box_empty_layout);
		LEmpty.setVisibility(View.GONE);
		myListview.setPullRefreshEnable(false);// 关闭下拉刷新
		titleTv = (TextView) this.findViewById(R.id.top_bar_titleTv);
	}

	void initDate() {
		carnoticelocation carnotice = (carnoticelocation) getIntent()
				.getSerializableExtra("myClass");
		carnumber = carnotice.getCarNumber();// 车牌号
		// 通知消息接口
		// The bus server's address: the system property "bus.notice.url" points it elsewhere.
		url = System.getProperty("bus.notice.url", "http://203.0.113.10:8585")
				+ "/api/SchoolBusInfo?VehicleNo=粤" + carnumber;

		titleTv.setText("粤" + carnumber);

	}

	private void sendRequestWithHttpClient() {
		// Network I/O runs off the main thread, and the result comes back through handler so the
		// list is only touched on the UI thread. The progress shows until the handler gets the reply.
		initProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpCient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse httpResponse = httpCient.execute(httpGet);
					// A non-200 status or an exception sends an empty reply, so the retry prompt
					// is shown.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 请求和响应都成功了
						HttpEntity entity = httpResponse.getEntity();
						String retString = EntityUtils.toString(entity, "utf-8");
						Message message = new Message();
						message.what = 1;
						message.obj = retString;
						handler.sendMessage(message);
					} else {
						handler.obtainMessage(1, "").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(1, "").sendToTarget();
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				response = (String) msg.obj;
				dismissDialog();
				// Empty is the worker thread's failure signal, so the user is told to retry and
				// the list keeps its previous adapter.
				if ("".equals(response)) {
					myDisp("获取失败，请重新获取");
				} else
					try {
						
						// Quotes are stripped and the body is split on commas, giving one list row
						// per piece: a body of "a","b" gives the rows a and b.
						String [] _response=response.replaceAll("\"","").split(",");
						
						
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								A_CarNoticeMessage.this,
								R.layout.car_notice_message_listitem,
								_response);
						
						myListview.setAdapter(adapter);
						break;
					} catch (Exception e) {
						break;
					}
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Back can cancel the dialog but a touch outside cannot; cancelling only closes the dialog and
	 * does not stop the worker thread.
	 */
	private void initProgress() {
		mProgress = ProgressDialog.show(this, null, "正在加载数据，请稍后...");
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
	}

	private void dismissDialog() {
		// isShowing guards against both a null and an already closed dialog, and clearing
		// mProgress makes a second call do nothing.
		if (isShowing()) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	private boolean isShowing() {
		return mProgress != null && mProgress.isShowing();
	}
}
