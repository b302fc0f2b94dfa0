/*
 * Result with a single Timestamp field, kept as a string.
 */
package cn.dallator.xxt2.module.common.pojo.result;

public class TimeResult extends BaseResult {
	public String Timestamp;
}
