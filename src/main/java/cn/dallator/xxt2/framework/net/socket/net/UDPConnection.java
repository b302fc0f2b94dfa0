/*
 * Manages one process-wide UDP channel through static state. connect checks that a network is
 * active, takes a WiFi multicast lock, builds a Netty connectionless bootstrap with the client
 * pipeline, and connects to the address. It returns the singleton on success and null otherwise.
 * sendMessage writes INetParams through that channel to any address, and close tears down the
 * channel, lock and bootstrap.
 */
package cn.dallator.xxt2.framework.net.socket.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import cn.dallator.framework.net.exception.NoNetException;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.framework.task.ConnectExceptionListener;
import cn.dallator.framework.util.Log;

import java.net.SocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ConnectionlessBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelException;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.oio.OioDatagramChannelFactory;

public class UDPConnection {
	/**
	 * The only instance; all connection state lives in the static fields below and is shared by
	 * every caller.
	 */
	private static UDPConnection mConn = new UDPConnection();
	private static ConnectionlessBootstrap mBootStrap;
	private static Channel mChannel = null;
	private static WifiManager.MulticastLock mLock;
	
	private UDPConnection() {
	}
	
	private static void initWIFI(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mLock = wifi.createMulticastLock("youteach_xx");
		mLock.acquire();
	}
	
	public static UDPConnection connect(Context context, 
					SocketAddress address, AsyncTaskCallBack deliver, ConnectExceptionListener exception) {
		UDPConnection conn = null;
		
		if (isNetOk(context, exception)) {
			initWIFI(context);
			ConnectionlessBootstrap bootstrap = mBootStrap = new ConnectionlessBootstrap(new OioDatagramChannelFactory(Executors.newCachedThreadPool()));
			bootstrap.setPipelineFactory(new ClientPipelineFactory(deliver, exception));
			ChannelFuture future = null;
			try {
				future = bootstrap.connect(address);
			} catch (ChannelException e) {
				try {
					future.getCause().printStackTrace();
					future.getChannel().getCloseFuture().awaitUninterruptibly();
					close();
				} catch (NullPointerException npe) {
				} catch (Exception ex) {
				}
				
				return conn;
			}
			
			// Blocks the calling thread until the connect attempt finishes. mChannel is set before
			// the result is checked, so a failed attempt also leaves its channel there.
			Channel channel = future.awaitUninterruptibly().getChannel();
			mChannel = channel;
			
			if (!future.isSuccess()) {
				Log.e("may", "Connection--->connect failure.");
				future.getCause().printStackTrace();
				future.getChannel().getCloseFuture().awaitUninterruptibly();
				close();
			} else {
				Log.w("may", "Connection--->connect finish. local: " + channel.getLocalAddress());
				conn = mConn;
			}
		}
		
		return conn;
	}
	
	private static boolean isNetOk(Context context, ConnectExceptionListener exception) {
		boolean flag = true;
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A missing manager, no active network, or an unavailable one all count as no network. The
		// NoNetException goes to the listener, and connect returns null without taking the lock.
		if (mgr == null || mgr.getActiveNetworkInfo() == null || !mgr.getActiveNetworkInfo().isAvailable()) {
			flag = false;
			NoNetException ex = new NoNetException();
			ex.printStackTrace();
			
			if (exception != null) {
				ex.onOccur(exception);
			}
		}
		
		return flag;
	}
	
	private boolean isWritable() {
		return mChannel != null ? mChannel.isWritable() : false;
	}
	
	/**
	 * Returns true once the write is handed to the channel without throwing, not when the datagram
	 * is delivered. A false return means nothing was written.
	 */
	public synchronized boolean sendMessage(INetParams params, SocketAddress address) {
		boolean result = false;
		Channel channel = mChannel;
		
		if (isWritable()) {
			try {
				channel.write(params, address);
				result = true;
				Log.i("may", "write heart beat.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d("may", "the buffer is null, write nothing.");
		}
		
		return result;
	}
	
	/**
	 * Also called by connect on failure. Each step is guarded against null, and any exception is
	 * printed rather than thrown.
	 */
	public static void close() {
		try {
			if (mChannel != null) {
				mChannel.unbind();
				mChannel.disconnect();
				mChannel.close();
			}
			
			if (mLock != null) {
				mLock.release();
				mLock = null;
			}
			
			if (mBootStrap != null) {
				// Releases the thread pool that was given to the datagram channel factory.
				mBootStrap.releaseExternalResources();
			}
			Log.i("may", "connection exit.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
