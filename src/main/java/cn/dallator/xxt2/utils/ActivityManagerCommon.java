/*
 * Tracks open Activity instances in one static stack so callers can get the newest one, finish
 * one, finish everything above a given class, or finish all of them. pushActivity creates the
 * stack lazily, so popActivity and clearStack need at least one earlier push, while
 * currentActivity and getSize treat a null stack as empty. The stack and the singleton are static,
 * so every caller of getScreenManager shares the same stack.
 */
package cn.dallator.xxt2.utils;

import android.app.Activity;

import cn.dallator.framework.util.Log;

import java.util.Iterator;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 * 
 */
public class ActivityManagerCommon {

	private static Stack<Activity> activityStack;
	private static ActivityManagerCommon instance;

	private ActivityManagerCommon() {
	}

	/**
	 * 单一实例
	 */
	public static ActivityManagerCommon getScreenManager() {
		if (instance == null) {
			instance = new ActivityManagerCommon();
		}
		return instance;
	}

	/**
	 * * 移除指定的Activity
	 * 
	 * @param activity
	 */
	public void popActivity(Activity activity) {
		activity.finish();
		// The activity is finished even when it was never pushed; remove then returns false, and
		// the log shows that as the flag.
		boolean flag = activityStack.remove(activity);
		Log.i("may", "ActivityManagerCommon--->popActivity "
				+ activity.getClass().getSimpleName() + ", flag: " + flag
				+ ", size: " + getSize());
	}

	/**
	 * * 获取当前Activity（堆栈中最后一个压入的）
	 * 
	 * @return
	 */
	public Activity currentActivity() {
		Activity activity = null;
		if (activityStack != null && !activityStack.empty()) {
			// lastElement is the most recently pushed activity, which is the top of the stack.
			activity = activityStack.lastElement();
		}
		return activity;
	}

	/**
	 * * 添加Activity到堆栈
	 * 
	 * @param activity
	 */
	public void pushActivity(Activity activity) {
		// 避免初始化空指针异常现象
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		boolean flag = activityStack.add(activity);
		Log.i("may", "ActivityManagerCommon--->pushActivity "
				+ activity.getClass().getSimpleName() + ", flag: " + flag
				+ ", size: " + getSize());
	}

	/**
	 * * 结束除指定类之外的栈顶Activity
	 */
	public void popAllActivityExceptOne(Class<? extends Activity> cls) {
		// Each pass finishes and removes the top, so the loop ends when the stack is empty or the
		// top's class equals cls exactly; subclasses of cls do not stop it. For a stack of Main,
		// A, B with cls Main, B and then A are finished and Main stays.
		while (true) {
			Activity currentActivity = currentActivity();
			if (currentActivity != null && !currentActivity.getClass().equals(cls)) {
				popActivity(currentActivity);
			} else {
				break;
			}
		}
	}


	/**
	 * to get all activities
	 */
	public Stack<Activity> getStackActivity() {
		// Returns the live stack, not a copy, and null before the first push.
		return activityStack;
	}
	
	/*
	 * clear all activities
	 */
	public void clearStack() {
		// Removing through the iterator drops each element during the walk without a
		// ConcurrentModificationException; activities are finished from the bottom of the stack
		// upward.
		Iterator<Activity> mIter = activityStack.iterator();
		while (mIter.hasNext()) {
			Activity activity = mIter.next();
			activity.finish();
			mIter.remove();
		}
	}
	
	public static int getSize(){
		return activityStack == null ? 0 : activityStack.size();
	}
}
