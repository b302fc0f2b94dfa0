/*
 * Only defines four int constants, 0 to 3; the class has no fields or methods.
 */
package cn.dallator.xxt2.module.visuallearn.pojo;

import java.io.Serializable;

/**
 * @description: 用来记录视频学习的条目原始数据，所选年级
 * 
 */
public class Visuallean implements Serializable {

	public static final int TYPE_ZERO = 0;

	public static final int TYPE_ONE = 1;

	public static final int TYPE_TWO = 2;

	public static final int TYPE_THREE = 3;

}
