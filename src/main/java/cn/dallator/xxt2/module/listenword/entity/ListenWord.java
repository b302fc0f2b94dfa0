package cn.dallator.xxt2.module.listenword.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * @ClassName: ListenWord
 * @Description:听写
 */
public class ListenWord{
	/**
	 * generatedId lets the database assign _id on create, so ListenWordBiz.add never sets it.
	 */
	@DatabaseField(generatedId = true)
	public int _id;
	
	@DatabaseField
	private String uId;
	/**
	 * 生成读音时间间隔
	 */
	@DatabaseField
	private int timerInterval;
	
	/**
	 * 每次生成单词量
	 */
	@DatabaseField
	private int perMaxCount;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public int getTimerInterval() {
		return timerInterval;
	}

	public void setTimerInterval(int timerInterval) {
		this.timerInterval = timerInterval;
	}

	public int getPerMaxCount() {
		return perMaxCount;
	}

	public void setPerMaxCount(int perMaxCount) {
		this.perMaxCount = perMaxCount;
	}
	
	
}
