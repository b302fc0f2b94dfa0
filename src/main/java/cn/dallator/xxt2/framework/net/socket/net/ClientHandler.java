/*
 * Ends the upstream side of the UDP pipeline. Decoded INetResult messages are parsed with
 * ParserUtils and handed to the AsyncTaskCallBack. Network failures and disconnects are turned
 * into NetException objects and reported to the ConnectExceptionListener. Both callbacks are given
 * at construction and either may be null, in which case that path is skipped. Connect,
 * write-complete and close events are only logged and passed on.
 */
package cn.dallator.xxt2.framework.net.socket.net;

import cn.dallator.framework.net.exception.NetConnectionException;
import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.net.exception.TimeoutException;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.framework.task.ConnectExceptionListener;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.framework.net.socket.parser.ParserUtils;

import java.net.ConnectException;
import java.net.SocketException;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.WriteCompletionEvent;

public class ClientHandler extends SimpleChannelUpstreamHandler {
	private ConnectExceptionListener mException;
	private AsyncTaskCallBack mDeliver;
	
	public ClientHandler(AsyncTaskCallBack deliver, ConnectExceptionListener exception) {
		mDeliver = deliver;
		mException = exception;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		System.out.println("ClientHandler--->messageReceived.");
		Object obj = e.getMessage();
		
		if (obj instanceof INetResult) {
			if (mDeliver != null) {
				try {
					// A NetException thrown while parsing is reported through the listener instead
					// of propagating, so the event still continues upstream below.
					mDeliver.resolveResultData(ParserUtils.parseNet((INetResult)obj));
				} catch (NetException ex) {
					ex.printStackTrace();
					if (mException != null) {
						ex.onOccur(mException);
					}
				}
			}
		}
		super.messageReceived(ctx, e);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
		System.out.println("ClientHandler--->exceptionCaught. name: " + e.getCause().getClass().getName());
		Log.d("may", "exceptionCaught: " + e.getChannel().isConnected());
		Throwable t = e.getCause();
		
		// Only a connect or socket failure on a channel that is still connected gets reported.
		// Other causes, and failures after the channel is down, are logged and dropped here, and
		// the event is not passed further upstream.
		if (e.getChannel().isConnected() && ((t instanceof ConnectException) || (t instanceof SocketException))) {
			NetException ex = null;
			
			// A ConnectException is reported as a TimeoutException, and any other SocketException
			// as a NetConnectionException.
			if (t instanceof ConnectException) {
				ex = new TimeoutException();
			} else if (t instanceof SocketException) {
				ex = new NetConnectionException();
			}
			
			t.printStackTrace();
			if (mException != null) {
				ex.onOccur(mException);
				mException.onNetExceptionOccur(ex);
			}
		}
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		System.out.println("ClientHandler--->channelConnected.");
		super.channelConnected(ctx, e);
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		System.out.println("ClientHandler--->channelDisconnected.");
		// Every disconnect is reported as a NetConnectionException, through both onOccur and
		// onNetExceptionOccur as in exceptionCaught.
		if (mException != null) {
			NetConnectionException exception = new NetConnectionException();
			exception.onOccur(mException);
			mException.onNetExceptionOccur(exception);
		}
		super.channelDisconnected(ctx, e);
	}

	@Override
	public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
		System.out.println("ClientHandler--->writeComplete.");
		super.writeComplete(ctx, e);
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		Log.d("may", "ClientHandler--->channelClosed.");
		super.channelClosed(ctx, e);
	}
}
