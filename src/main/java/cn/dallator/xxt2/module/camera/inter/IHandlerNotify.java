package cn.dallator.xxt2.module.camera.inter;

/**
 * Receives a notification split into what, arg1, arg2 and a payload object.
 */
public interface IHandlerNotify
{
	/**
	 * 通知回调
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param msg
	 */
	public void onHandler(int what,int arg1,int arg2,Object msg);
}
