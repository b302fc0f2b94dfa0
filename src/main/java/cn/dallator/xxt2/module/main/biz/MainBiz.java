/*
 * Gives the main screen a few small helpers: a check of whether a millisecond timestamp string is
 * older than a limit in days, and a fade animation of fixed length.
 */
package cn.dallator.xxt2.module.main.biz;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.dallator.xxt2.module.common.helper.PreferencesHelper;

public class MainBiz {
	
	private Context context;
	private PreferencesHelper helper;
	
	public MainBiz(Context context) {
		this.context = context;
		helper = new PreferencesHelper(this.context);
	}
	
	/**
	 * 时间1与时间2之差与设定时间上限给比较
	 * 
	 * */
	public boolean IsTimeOut(String time,float timeout){
		long current = System.currentTimeMillis();
		// Throws NumberFormatException when time is not a plain integer string.
		long update = Long.parseLong(time);
		
		// timeout is in days; for example, 0.5 gives 0.5*1000*60*60*24 = 43,200,000 ms, so a time
		// 12 hours or more in the past counts as timed out.
		return (current - update) >= (timeout*1000f*60f*60f*24f);
	}
	
	/**
	 * 动画
	 * 
	 * */
	public Animation createFadeAnim(float from, float to) {
		AlphaAnimation anim = new AlphaAnimation(from, to);
		anim.setDuration(500L);
		// Keeps the end alpha after the animation stops, so a faded-out view stays invisible.
		anim.setFillAfter(true);
		return anim;
	}
	// 获取未读消息
	public int getUnReadMessage(String uId){
		
		return 0;
	}

}
