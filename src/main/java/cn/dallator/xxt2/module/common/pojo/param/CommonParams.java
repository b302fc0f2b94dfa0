/*
 * Plain holder of time, code and crc strings, with no request base class.
 */
package cn.dallator.xxt2.module.common.pojo.param;

public class CommonParams {

	public String time;
	public String code;
	public String crc;
}
