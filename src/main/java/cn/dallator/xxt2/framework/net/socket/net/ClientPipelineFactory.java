/*
 * Builds the pipeline for each new channel. ParamsEncoder turns outgoing INetParams into bytes,
 * ResultDecoder frames incoming bytes into INetResult, and ClientHandler delivers those results or
 * reports errors. Each pipeline gets fresh coder and handler instances, while the callback and
 * listener are shared among them.
 */
package cn.dallator.xxt2.framework.net.socket.net;

import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.framework.task.ConnectExceptionListener;
import cn.dallator.xxt2.framework.net.socket.coder.ParamsEncoder;
import cn.dallator.xxt2.framework.net.socket.coder.ResultDecoder;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

public class ClientPipelineFactory implements ChannelPipelineFactory {
	private ConnectExceptionListener mException;
	private AsyncTaskCallBack mDeliver;
	
	public ClientPipelineFactory(AsyncTaskCallBack deliver, ConnectExceptionListener exception) {
		mDeliver = deliver;
		mException = exception;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("encoder", new ParamsEncoder());
		pipeline.addLast("decoder", new ResultDecoder());
		pipeline.addLast("handler", new ClientHandler(mDeliver, mException));
		return pipeline;
	}
}
