/*
 * Holds one fixed Chinese message about network problems.
 */
package cn.dallator.xxt2.common;

public class MarkWords {
	public static final String NETWORK_NOT_NORMAL = "网络异常,请检查您的网络设置";
}
