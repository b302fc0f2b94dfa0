package cn.dallator.xxt2.framework.net.socket.coder;

import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.framework.net.socket.SocketConstants;
import cn.dallator.xxt2.framework.net.socket.net.INetResult;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

/**
 * Splits incoming bytes into INetResult frames. Returning null tells FrameDecoder to wait for more
 * bytes.
 */
public class ResultDecoder extends FrameDecoder {

	public ResultDecoder() {
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {
		System.out.println("ResultDecoder--->decode.");
		INetResult result = null;
		// Every early exit resets to this mark, so an incomplete frame leaves its bytes in the
		// buffer for the next call; a rejected first byte is then skipped.
		buffer.markReaderIndex();
		
		if (buffer.readableBytes() < SocketConstants.HEAD_LENGTH) {
			System.out.println("length is not enough.");
			dump(buffer);
			buffer.resetReaderIndex();
		} else {
			byte response = buffer.readByte();
			System.out.println("length is: " + SocketConstants.HEAD_LENGTH + ", response: " + response);
			// A first byte other than 'Y' is consumed alone. The following bytes are examined
			// again on the next call.
			if (response != SocketConstants.FLAG_RESPONSE) {
				System.out.println("is not protocol.");
				dump(buffer);
				buffer.resetReaderIndex();
				buffer.skipBytes(1);
			} else {
				// Length counts only the content after the header, as INetParams.getMsgHeader
				// writes it.
				int length = buffer.readUnsignedShort();
				
				if (buffer.readableBytes() < length + 4) {
					System.out.println("content too long, not read complete.");
					buffer.resetReaderIndex();
				} else {
					// incoming header carries group before type
					byte group = buffer.readByte();
					byte type = buffer.readByte();
					int sn = buffer.readUnsignedShort();
					byte[] content = new byte[length];
					buffer.readBytes(content);
					
					result = new INetResult();
					result.group = group;
					result.type = type;
					result.sn = sn;
					result.content = content;
					System.out.println("sn: " + Integer.toHexString(sn));
					
					// Length is an unsigned short (up to 65535), so only content under 8192 bytes
					// is printed.
					if (content.length < SocketConstants.PACKET_MAX_LENGTH) {
						if (content.length > 0) {
							Log.i("may", "byte: " +  content[content.length - 1]);
						}
						System.out.println("read finish. content: " + new String(content, SocketConstants.ENCODING));
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Prints at most the first 7 bytes, then rewinds to the mark set in decode, so nothing is
	 * consumed.
	 */
	private void dump(ChannelBuffer buffer) {
		byte b;
		for (int index = 0; (index < SocketConstants.HEAD_LENGTH) && buffer.readable(); index++) {
			b = buffer.readByte();
			System.out.print(b + ", ");
		}
		System.out.println();
		buffer.resetReaderIndex();
	}
}
