/*
 * Serializable holder with just two public fields: an int flag and a string.
 */
package cn.dallator.xxt2.module.comment.entity;

import java.io.Serializable;

public class FlagInfo implements Serializable {

	public int flag ;
	public String object;
}
