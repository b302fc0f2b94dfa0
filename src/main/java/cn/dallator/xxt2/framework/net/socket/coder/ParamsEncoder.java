/*
 * Turns outgoing INetParams messages into a ChannelBuffer holding the bytes from getPacket and
 * logs the sn in hex. Any other message passes through unchanged, so a buffer that is already
 * encoded can be written directly.
 */
package cn.dallator.xxt2.framework.net.socket.coder;

import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.framework.net.socket.net.INetParams;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class ParamsEncoder extends OneToOneEncoder {

	@Override
	protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
		Object result = msg;
		
		// Only INetParams is encoded here; the header and body layout come entirely from
		// getPacket.
		if (msg instanceof INetParams) {
			INetParams params = (INetParams)msg;
			ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
			buffer.writeBytes(params.getPacket());
			result = buffer;
			Log.w("may", "write sn: " + Integer.toHexString(params.sn));
		}
		
		return result;
	}

}
