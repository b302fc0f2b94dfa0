/*
 * Response payload listing grades, each with an id, a name and a list of classes that each carry
 * an id, a gid and a name.
 */
package cn.dallator.xxt2.module.info.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.ArrayList;

public class ClassInfoResult extends BaseResult
{
	public ArrayList<Grade>	grades;

	public static class Grade
	{
		public String				id;
		public String				name;

		public ArrayList<Class>		clses;
	}

	public static class Class
	{
		public String				id;
		public String				gid;
		public String				name;
	}
}
