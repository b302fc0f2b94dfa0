/*
 * Holds the reply to a course detail request: plain string fields describing the course, plus a
 * list of Video entries that each carry an id, URL, name, image and time. toString prints every
 * course field.
 */
package cn.dallator.xxt2.module.course.pojo;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 必备知识 视频介绍相关数据结果
 * */
public class CoursesDetailResult extends BaseResult
{
	public String Courseid;
	public String Name;
	public String Subject;
	public String Grade;
	public String Teacher;
	public String Knowledge;
	public String Image;
	public String Remark;
	public List<Video> Videos;
	/**
	 * Videos are printed by the list's default text, and Video has no toString of its own, so each
	 * entry appears as its class name and hash.
	 */
	@Override
	public String toString()
	{
		return "CourseDetail [Courseid=" + Courseid + ", Name=" + Name
				+ ", Subject=" + Subject + ", Grade=" + Grade + ", Teacher="
				+ Teacher + ", Knowledge=" + Knowledge + ", Image=" + Image
				+ ", Remark=" + Remark + ", Videos=" + Videos + "]";
	}

	/**
	 * Serializable with a fixed serialVersionUID, so the serialized form stays stable when entries
	 * are written out.
	 */
	public static class Video implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String Id;
		public String Url;
		public String Name;
		public String Image;
		public String Time;
	}
}
