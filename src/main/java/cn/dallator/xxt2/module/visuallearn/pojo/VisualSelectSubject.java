/*
 * Holds one serializable string, termSelecterSubject, with a plain getter and setter and no
 * checks.
 */
package cn.dallator.xxt2.module.visuallearn.pojo;

import java.io.Serializable;

/**
 *         资源选择项对象
 * 
 */
public class VisualSelectSubject implements Serializable{
	
	/**
	 * 	学期选项:周五
	 */
	private String termSelecterSubject;
	
	
	public String getTermSelecterSubject() {
		return termSelecterSubject;
	}
	public void setTermSelecterSubject(String termSelecterSubject) {
		this.termSelecterSubject = termSelecterSubject;
	}


}
