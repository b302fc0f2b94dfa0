/*
 * Server result whose names list holds each teacher's id and name.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.ArrayList;

/**
 * ac=getschoolteachers 的返回结果：学校的教师列表
 */
public class TeacherInfoResult extends BaseResult {

	public ArrayList<Teacher> names;

	public static class Teacher {
		public String id;
		public String name;
	}
}
