package cn.dallator.xxt2.framework.net.socket.parser;

/**
 * Socket 消息解析，如无特殊情况，子类应继承这个类
 * 
 */
public abstract class AbstractPacketParser implements IPacketParser {
}
