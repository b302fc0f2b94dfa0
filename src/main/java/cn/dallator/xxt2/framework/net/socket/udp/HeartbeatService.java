/*
 * Keeps a background thread sending UDP heartbeats to an address read from preferences, carrying
 * the comma-joined identity ids and the device code. After each send, mHandler posts a wake-up 15
 * seconds later that notifies mSync, so the thread sleeps on mSync between packets. Replies arrive
 * through resolveResultData, and successful ones are broadcast with their type and uid. A chain of
 * 30-second checks stops once an hour passes without a reply. Destroying the service tears down
 * the connection and thread, and restarts the service unless preferences say to stop.
 */
package cn.dallator.xxt2.framework.net.socket.udp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.framework.net.socket.net.HeartbeatParams;
import cn.dallator.xxt2.framework.net.socket.net.UDPConnection;
import cn.dallator.xxt2.framework.net.socket.pojos.result.HeartbeatResult;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.PhoneNumber;
import cn.dallator.xxt2.module.info.dao.IdentityDao;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.module.login.pojo.result.LoginResult;
import cn.dallator.xxt2.service.BaseService;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.log.LogUtil;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * A heartbeat services. Send a u-datagram packet for keep service yourself
 * world
 * 
 */
public class HeartbeatService extends BaseService {

	private static final int FLAG_HEARTBEAT = 0x3a98;
	private static final int FLAG_CHECK_HEARTBEAT = 0x7530;

	private InetSocketAddress mAddress;
	private UDPConnection mConn;
	private Thread mThread;
	private Thread reConnectThread;
	private IdentityDao identityDao;
	private PreferencesHelper util;
	private List<PhoneNumber> users = null;
	private String uids = "";

	private HeartbeatParams mHeartbeatParams;

	/**
	 * mIsCycle is cleared by interruptThread to end the send loop; mStartTime is the
	 * elapsedRealtime of the last reply and stays 0 until one arrives.
	 */
	boolean mIsCycle;
	long mStartTime;
	private int mCount;

	/**
	 * The send thread waits on this lock; both the handler and interruptThread notify it.
	 */
	final Object mSync = new Object();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_HEARTBEAT:
				synchronized (mSync) {
					mSync.notifyAll();
				}
				break;
			case FLAG_CHECK_HEARTBEAT:

				// Example: a reply 10 minutes ago gives t = 600000, which is under 3600000, so
				// another check is scheduled; before any reply mStartTime is 0, so t is the time
				// since boot.
				long t = SystemClock.elapsedRealtime() - mStartTime;
				if (t < 3600000) {
					checkHeartbeat();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.info(getClass().getName(), "开启心跳服务");
		util = new PreferencesHelper(this);

		if (identityDao == null)
			identityDao = new IdentityDao(
					this.getApplicationContext());
		// With a null list no thread is started and no heartbeat is sent.
		users = identityDao.queryDataByPhoneNumber();
		if (users == null) {
			return;
		}

		// UDF邦定的IdentityId, 需要以,分割
		uids = "";
		for (PhoneNumber u : users) {
			if (uids.equals("")) {
				uids = u.IdentityId;
			} else {
				uids = uids + "," + u.IdentityId;
			}
		}
		//考虑从缓存读取UDF邦定的IdentityId
		if ("".equals(uids)) {
			// When no stored identity yields an id, this falls back to the identities in the
			// cached login result.
			LoginBiz loginBiz = new LoginBiz(this);
			LoginResult loginResult=loginBiz.getLoginCache("", "");
			if (loginResult!=null) {
				List<LoginResult.Identity> identities=loginResult.Identitys;
				if (identities!=null&&identities.size()!=0) {
					for (LoginResult.Identity i : identities) {
						if (uids.equals("")) {
							uids = i.Id;
						} else {
							uids = uids + "," + i.Id;
						}
					}
				}
			}
		}
		// Stops any thread left from an earlier start before creating a new one.
		interruptThread();
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {

				HeartbeatService s = HeartbeatService.this;
				mAddress = new InetSocketAddress(util.getString("tcp_ip",
						"192.168.1.1"), util.getInt("tcp_port", 8888));
				mConn = UDPConnection.connect(s, mAddress, s, s);
				mHeartbeatParams = new HeartbeatParams();
				mHeartbeatParams.code = getCode();
				mHeartbeatParams.uids = uids;
				mHeartbeatParams.time = new TimeUtil(HeartbeatService.this)
						.getTime() * 1000L;

				checkHeartbeat();
				mIsCycle = true;
				// With empty uids nothing is sent and no wake-up is posted, so the thread waits
				// until interruptThread notifies it.
				while (mIsCycle && !Thread.currentThread().isInterrupted()) {
					if (!StringUtil.isEmpty(uids)) {
						sendPacket(mHeartbeatParams);
					}
					synchronized (mSync) {
						try {
							mSync.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
				}
			}
		});
		mThread.start();
	}

	void sendPacket(HeartbeatParams h) {
		// The print sits in a try because mAddress is null once the connection has been closed.
		try {
			System.out.println("发送一个udp包" + h.uids + "code=" + h.code + "ip:"
					+ mAddress.getAddress() + "port=" + mAddress.getPort());
		} catch (NullPointerException e) {
		}

		if (mConn != null) {
			mConn.sendMessage(h, mAddress);
			// This delayed FLAG_HEARTBEAT is what wakes the send loop, so it is posted only after
			// an actual send.
			mHandler.sendEmptyMessageDelayed(FLAG_HEARTBEAT, 15 * 1000);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mHandler.removeMessages(FLAG_HEARTBEAT);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void resolveResultData(IResult result) {

		if (result instanceof HeartbeatResult) {

			// Any heartbeat result, failed ones included, refreshes mStartTime and keeps the check
			// chain alive; only Result 0 is broadcast.
			mStartTime = SystemClock.elapsedRealtime();
			HeartbeatResult hr = (HeartbeatResult) result;
			mCount++;
			Log.e("may", "receive packet num: " + mCount);
			Log.d("may", "result: " + hr.Result + ", type: " + hr.type
					+ ", time: " + hr.time + "uid: " + hr.uid);

			if (hr.Result == 0) {
				System.out.println("收到udp返回uid=" + hr.uid);
				notifyloadData(hr.type, hr.uid);
			}
		}
	}

	void checkHeartbeat() {
		mHandler.sendEmptyMessageDelayed(FLAG_CHECK_HEARTBEAT, 30 * 1000);
	}

	void notifyloadData(int type, String uid) {
		mStartTime = SystemClock.elapsedRealtime();
		Intent intent = new Intent();
		intent.setAction("cn.dallator.xxt2.pingan.msg.action");
		intent.putExtra("type", type);
		intent.putExtra("uid", uid);
		sendBroadcast(intent);
	}

	private void interruptThread() {
		// Clearing mIsCycle and notifying under the lock makes the loop leave its wait and stop at
		// the next condition check.
		if (mThread != null && mThread.getState() != Thread.State.TERMINATED) {
			synchronized (mSync) {
				mIsCycle = false;
				mSync.notifyAll();
			}
			mThread.interrupt();
			mThread = null;
		}

	}

	@Override
	public void onDestroy() {
		// A null util means onStart never ran; only the else branch restarts the service after the
		// same teardown.
		if (util == null || util.isStopService()) {
			LogUtil.info(getClass().getName(), "停止心跳服务");
			mHandler.removeMessages(FLAG_HEARTBEAT);
			mHandler.removeMessages(FLAG_CHECK_HEARTBEAT);
			UDPConnection.close();
			mAddress = null;
			mConn = null;
			interruptThread();
		} else {
			mHandler.removeMessages(FLAG_HEARTBEAT);
			mHandler.removeMessages(FLAG_CHECK_HEARTBEAT);
			UDPConnection.close();
			mAddress = null;
			mConn = null;
			interruptThread();
			Intent localIntent = new Intent();
			localIntent.setClass(this, HeartbeatService.class); // 销毁时重新启动Service
			this.startService(localIntent);
		}
	}

	// 判断wifi或打开流量后重新连接udp
	@Override
	public void onNetExceptionOccur(NetException e) {
		super.onNetExceptionOccur(e);
		LogUtil.info(getClass().getName(), "upd关闭");

		boolean flag = ActivityTools.isMobileConnected(this);
		// Reconnects only on a mobile connection while the stop flag is unset, and replaces any
		// reconnect thread still running.
		if (flag && !util.isStopService()) {
			LogUtil.info(getClass().getName(), "重新连接udp");
			if (reConnectThread != null
					&& reConnectThread.getState() != Thread.State.TERMINATED) {
				reConnectThread.interrupt();
				reConnectThread = null;
			}
			reConnectThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// mAddress is null after onDestroy or before the send thread has set it, and
					// in that case no reconnect is made.
					if (mAddress != null) {
						mConn = UDPConnection.connect(
								HeartbeatService.this, mAddress,
								HeartbeatService.this, HeartbeatService.this);
					}
				}
			});
			reConnectThread.start();
		}
	}

	public String getCode() {
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(TELEPHONY_SERVICE);
		// Appending an empty string turns a null device id into the text null.
		return tm.getDeviceId() + "";
	}

}
