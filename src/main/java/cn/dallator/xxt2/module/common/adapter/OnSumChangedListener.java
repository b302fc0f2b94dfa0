/*
 * Callback for changes to the chosen classes or teachers, each reported as the full current list
 * rather than a single change.
 */
package cn.dallator.xxt2.module.common.adapter;

import cn.dallator.xxt2.module.info.pojo.result.ClassInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherInfoResult;

import java.util.ArrayList;

public interface OnSumChangedListener {
	public void onClassChanged(ArrayList<ClassInfoResult.Class> sumClass);
	public void onTeacherChanged(ArrayList<TeacherInfoResult.Teacher> sumTeacher);
}
