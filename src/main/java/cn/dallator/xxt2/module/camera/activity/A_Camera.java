/*
 * Plays one channel of a networked camera onto a SurfaceView through the Jni native SDK. initUi
 * first starts the SDK, then initData builds the Device and selects the channel from the Intent,
 * and only then does initView register the surface callback. That order matters because
 * surfaceCreated reads connectChannel and device. Native events come in through
 * onNotifyCamera_jovision and are turned into messages on the inherited handler. onHandler keeps
 * connectChannel's connected and paused flags and the linkState label in step with those events.
 * onPause pauses playback so a later surfaceCreated can resume it, and back press disconnects on a
 * worker thread.
 */
package cn.dallator.xxt2.module.camera.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.module.camera.conf.Consts;
import cn.dallator.xxt2.module.camera.pojo.Channel;
import cn.dallator.xxt2.module.camera.pojo.Device;
import cn.dallator.xxt2.module.camera.pojo.Device_Intent;
import cn.dallator.xxt2.module.camera.util.PlayUtil;

import com.jovision.Jni;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络监控播放页面
 * 
 */
public class A_Camera extends BaseJovisionActivity {
	static {
		// The native libraries are loaded when the class is first initialised, before any Jni call
		// in this activity.
		System.loadLibrary("alu");
		System.loadLibrary("play");
	}

	private SurfaceView playSurface;
	private TextView linkState;
	private SurfaceHolder holder;
	/**
	 * Static and public, so it is shared by every instance and replaced each time initData runs.
	 */
	public static Device device;
	private Channel connectChannel;
	private static final String TAG = "PlayActivity";
	private static final int DISMISS_DIALOG = 1;
	
	/**
	 * Nothing in this class sets this to true. Both connect branches and the buffering-label test
	 * therefore always see false.
	 */
	private boolean apConnect = false;
	private int channelIndex = 0;
	
	@Override
	protected void initSettings() {

	}

	@Override
	protected void initUi() {
		setContentView(R.layout.a_camera);
		// A failed SDK start is only logged. initData and initView still run afterwards.
		boolean initSDK = Jni.init((App) getApplication(), 9200, Consts.LOG_PATH);
		boolean enableHeler = Jni.enableLinkHelper(true, 3, 10);
		Log.e("enableHeler", enableHeler+""); 
		if(initSDK){
			// 开启日志纪录
			Jni.enableLog(true);
			String version = Jni.getVersion();
			Log.e("SDK_VERSION", version); 
		}  else{
			Log.e("initSDK", "initSDK--failed"); 
		}
		
		initData();
		initView();

	}

	void initView() {
		playSurface = (SurfaceView) findViewById(R.id.a_camera_playsurface);
		linkState = (TextView) findViewById(R.id.a_camera_linkstate);
		linkState.setTextColor(Color.GREEN);
		initHolder();
	}


	void initHolder() {
		holder = playSurface.getHolder();
		try {
			// Removing the callback before adding it keeps repeated calls from registering it
			// twice. Any exception from the removal is ignored.
			holder.removeCallback(surfaceCallback);
		} catch (Exception e) {

		}
		holder.addCallback(surfaceCallback);
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

		@Override
		public void surfaceCreated(final SurfaceHolder holder) {
			linkState.setVisibility(View.VISIBLE);
			linkState.setText("正在连接...");
			// A channel that was never connected gets a fresh connect onto this surface. A
			// connected channel that onPause marked paused gets a command byte and then a resume
			// onto the new surface. A connected channel that is not paused falls through both
			// tests, so the "正在连接..." label stays visible.
			if (!connectChannel.isConnected()) {
				connectChannel.setParent(device);
				connect(device, connectChannel, holder.getSurface());
			} else if (connectChannel.isConnected() && connectChannel.isPaused()) {
				boolean result = Jni.sendBytes(connectChannel.getIndex(),
						(byte) 112, new byte[0], 8);
				connectChannel.setPaused(false);
				Log.v(TAG, "onResume=" + result);
				if (result) {
					boolean resumeRes = Jni.resume(connectChannel.getIndex(), holder.getSurface());
					Log.v(TAG, "JNI-Play-Resume=" + resumeRes);
					// The status label is hidden only when the native resume succeeds.
					if (resumeRes) {
						linkState.setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}
	};

	void initData() {
		// Expects a Serializable Device_Intent under "myClass". Without one, getDeviceNo throws a
		// NullPointerException.
		Device_Intent myClass = (Device_Intent)getIntent().getSerializableExtra("myClass");
		final String devFullNo = myClass.getDeviceNo();
		device = new Device("", 9101, PlayUtil.getGroup(devFullNo), PlayUtil.getYST(devFullNo), "abc", "123", myClass.getChannelCount());
		channelIndex = myClass.getChannelIndex();
		// channelIndex is used as an index into the channel list, so it must be smaller than the
		// channel count given to the Device constructor.
		connectChannel = device.getChannelList().get(channelIndex);
	}

	/**
	 * @Description 连接
	 * @param device 设备对象
	 * @param channel 要连接的通道
	 */
	private int connect(Device device, Channel channel, Surface surface) {
		// Returns -1 without calling the SDK when device or channel is null. Otherwise it returns
		// whatever Jni.connect returns.
		int result = -1;
		if (device == null || channel == null) {
			return result;
		}
		String user = device.getUser();
		String pwd = device.getPwd();
		// A non-empty IP together with a non-zero port connects by address and passes -1 in place
		// of the device number. Any other combination passes device.getNo() instead.
		if(!"".equalsIgnoreCase(device.getIp()) && device.getPort() != 0){
			result = Jni.connect(channel.getIndex(), channel.getChannel(), 
					device.getIp(), device.getPort(), user, 
					pwd, -1, device.getGid(), true, 
					1,
					true,
					6,
					surface, false, false, apConnect, false, null);
		} else {
			result = Jni.connect(channel.getIndex(), channel.getChannel(), 
					device.getIp(), device.getPort(), user, 
					pwd, device.getNo(), device.getGid(), true, 
					1,
					true, 
					6, 
					surface, false, false, apConnect, false, null);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onNotifyCamera_jovision(int what, int arg1, int arg2, Object obj) {
		// Wraps the native callback's four values in a Message on the inherited handler rather
		// than touching views here.
		handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}


	@Override
	public void onHandler(int what, int arg1, int arg2, Object obj) {
		switch (what) {
		case DISMISS_DIALOG:
			linkState.setVisibility(View.VISIBLE);
			break;
		case 40:
			finish();
			break;
		// arg2 carries the connection outcome. Every outcome except 1 clears both flags and shows
		// an explanation in linkState.
		case 161: // 连接结果回调
			switch (arg2) {
			case 1:
				connectChannel.setConnected(true);
				connectChannel.setPaused(false);
				// The label is hidden first, then shown again as "缓冲中..." unless the user is admin
				// with an empty password and not an AP connection.
				linkState.setVisibility(View.GONE);
				// 管理员空密码时不提示缓冲
				if (!("admin".equalsIgnoreCase(device.getUser())
						&& "".equalsIgnoreCase(device.getPwd())
						&& !apConnect)) {
					linkState.setVisibility(View.VISIBLE);
					linkState.setText("缓冲中...");
				}
				break;
			case 2: {
				connectChannel.setConnected(false);
				connectChannel.setPaused(false);
				String errorMsg;
				try {
					// obj must be a JSON string with a "msg" key. A parse failure leaves the
					// previous label text in place.
					JSONObject obj1 = new JSONObject(obj.toString());
					errorMsg = obj1.getString("msg");
					linkState.setVisibility(View.VISIBLE);
					linkState.setText(errorMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			case 3:
				connectChannel.setConnected(false);
				connectChannel.setPaused(false);
				linkState.setVisibility(View.VISIBLE);
				linkState.setText("不必要重复连接");
				break;
			case 4:
				try {
					JSONObject obj1 = new JSONObject(obj.toString());
					String errorMsg = obj1.getString("msg");
					// Known messages are matched case-insensitively and shown with fixed text.
					// Anything unrecognised becomes "Connect failed!", and a JSON failure becomes
					// "异常关闭".
					if ("password is wrong!".equalsIgnoreCase(errorMsg) 
							|| "pass word is wrong!".equalsIgnoreCase(errorMsg)) {
						linkState.setText("pass word is wrong!");
					} else if ("channel is not open!".equalsIgnoreCase(errorMsg)) {
						linkState.setText("channel is not open!");
					} else if ("connect type invalid!".equalsIgnoreCase(errorMsg)) {
						linkState.setText("connect type invalid!");
					} else if ("client count limit!".equalsIgnoreCase(errorMsg)) {
						linkState.setText("client count limit!");
					} else if ("connect timeout!".equalsIgnoreCase(errorMsg)) {
						linkState.setText("connect timeout!");
					} else if ("check password timeout!".equalsIgnoreCase(errorMsg)) {
						linkState.setText("check password timeout!");
					} else {
						linkState.setText("Connect failed!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					linkState.setText("异常关闭");
				}
				connectChannel.setConnected(false);
				connectChannel.setPaused(false);
				linkState.setVisibility(View.VISIBLE);
				break;
			case 5:
				connectChannel.setConnected(false);
				connectChannel.setPaused(false);
				linkState.setVisibility(View.VISIBLE);
				linkState.setText("没有连接");
				break;
			case 6:
				connectChannel.setConnected(false);
				connectChannel.setPaused(false);
				linkState.setVisibility(View.VISIBLE);
				linkState.setText("连接异常断开");
				break;
			case 7:
				connectChannel.setConnected(false);
				connectChannel.setPaused(false);
				linkState.setVisibility(View.VISIBLE);
				linkState.setText("服务停止连接，连接断开");
				break;
			case 8:
				connectChannel.setConnected(false);
				connectChannel.setPaused(false);
				linkState.setVisibility(View.VISIBLE);
				linkState.setText("断开连接失败");
				break;
			case 9:
				connectChannel.setConnected(false);
				connectChannel.setPaused(false);
				linkState.setVisibility(View.VISIBLE);
				linkState.setText("其他错误");
				break;
			default:
				break;
			}
			break;
		case 162: { // 连接有回复
			connectChannel.setConnected(true);
			connectChannel.setPaused(false);
			try {
				JSONObject jobj = new JSONObject(obj.toString());
				// optInt and optBoolean fall back to defaults when a key is missing. The getInt
				// calls below throw instead, which skips the remaining setters and the sendBytes.
				int type = jobj.optInt("device_type");
				if (jobj != null) {
					connectChannel.getParent().setType(type);
					connectChannel.getParent().setJFH(jobj.optBoolean("is_jfh"));
					connectChannel.getParent().set05(jobj.optBoolean("is05"));
					connectChannel.setAudioType(jobj.getInt("audio_type"));

					// 解析音频类型、位数、编码类型
					connectChannel.setAudioByte(jobj.getInt("audio_bit"));
					connectChannel.setAudioEncType(jobj.getInt("audio_enc_type"));

					connectChannel.setSingleVoice(true);

					// Voice support is switched off only for the combination of 8-bit audio and
					// device type 1.
					if (connectChannel.getAudioByte() == 8 
							&& 1 == type) {
						connectChannel.setSupportVoice(false);
					} else {
						connectChannel.setSupportVoice(true);
					}

					Jni.sendBytes(connectChannel.getIndex(), (byte) 80, new byte[0], 8);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
		case 164: { // 对讲数据
			Log.i(TAG, "CALL_CHAT_DATA:arg1="+arg1+",arg2="+arg2);
			switch (arg2) {
			case 65:
				Log.i(TAG, "JVN_RSP_CHATDATA");
				break;
			default:
				break;
			}
		}
		break;
		case 165: { // 文本数据
			Log.i(TAG, "CALL_TEXT_DATA: " + what + ", " + arg1 + ", " + arg2 + ", " + obj);
			switch (arg2) {
			case 81:
				String allStr = obj.toString();
				Log.v(TAG, "文本数据--" + allStr);
				try {
					JSONObject dataObj = new JSONObject(allStr);
					int flag = dataObj.getInt("flag");
					// Only flags 2 and 11 are handled. For flag 11, a result of 0 means the
					// configuration succeeded.
					switch (flag) {
					case 2:
						Log.i(TAG, "JVN_WIFI_INFO: " + what + ", " + arg1 + ", " + arg2 + ", " + obj);
						break;
					case 11:
						if (dataObj.getInt("result") == 0) {
							myDisp("配置成功");
						} else { // 配置错误
							myDisp("配置失败");
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 82:
				try {
					// This sleep runs on the thread that handles these messages, holding it for 50
					// ms before the three sends that follow.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 登陆设备
				Jni.sendTextData(connectChannel.getIndex(), (byte) 81,
						8, 3);
				Jni.sendSuperBytes(connectChannel.getIndex(), (byte) 81, true,
						4, 3,
						4, 0, 0, new byte[0], 0);
				Jni.sendTextData(connectChannel.getIndex(), (byte) 81,
						8, 2);
				// Marked only after all three sends have been issued. Their return values are not
				// checked.
				connectChannel.setAgreeTextData(true);
				break;
			case 83:
				connectChannel.setAgreeTextData(false);
				break;
			default:
				break;
			}
		}
			break;
		case 169:
			linkState.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void freeMe() {

	}

	@Override
	protected void saveSettings() {

	}

	@Override
	protected void onPause() {
		// The paused flag is set only for a live, unpaused channel. surfaceCreated relies on it to
		// choose resume over a fresh connect.
		if (connectChannel != null && connectChannel.isConnected()
				&& !connectChannel.isPaused()) {
			connectChannel.setPaused(true);
			boolean result = Jni.sendBytes(connectChannel.getIndex(),
					(byte) 117, new byte[0], 8);
			Log.v(TAG, "onPause=" + result);
		}


		// Runs whether or not the block above ran, on the index of connectChannel.
		boolean pauseRes = Jni.pause(connectChannel.getIndex());
		Log.v(TAG, "pauseRes=" + pauseRes);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		Thread t = new Thread() {
			@Override
			public void run() {
				//若正在连接中，中断连接
				Jni.disconnect(channelIndex);
				// Sends DISMISS_DIALOG, which onHandler handles by making linkState visible again.
				handler.sendEmptyMessage(DISMISS_DIALOG);
				super.run();
			}
		};
		t.start();

		super.onBackPressed();
	}


}
