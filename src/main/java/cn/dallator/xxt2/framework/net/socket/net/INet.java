package cn.dallator.xxt2.framework.net.socket.net;

/**
 * UDP 收发数据包的标记接口
 */
public interface INet {
}
