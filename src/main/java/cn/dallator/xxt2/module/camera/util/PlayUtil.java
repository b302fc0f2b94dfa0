/*
 * Pure string parsing: each method splits the full number independently.
 */
package cn.dallator.xxt2.module.camera.util;

/**
 * 云视通号的拆分：完整号码由组号（开头的字母）和数字编号组成，例如 "A553896842" 为组号 "A"、编号 553896842。
 */
public class PlayUtil {

	/**
	 * 取组号：号码开头的字母部分
	 */
	public static String getGroup(String fullNo) {
		if (fullNo == null) {
			return "";
		}
		int i = 0;
		// Only leading letters count, so "a12" gives group "A" and "12" gives an empty group.
		while (i < fullNo.length() && Character.isLetter(fullNo.charAt(i))) {
			i++;
		}
		return fullNo.substring(0, i).toUpperCase();
	}

	/**
	 * 取编号：组号之后的数字部分，没有数字时返回 -1
	 */
	public static int getYST(String fullNo) {
		if (fullNo == null) {
			return -1;
		}
		// "AB", "A12B" or a number beyond int range all give -1.
		String num = fullNo.substring(getGroup(fullNo).length()).trim();
		try {
			return Integer.parseInt(num);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
