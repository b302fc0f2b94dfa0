package cn.dallator.xxt2.module.vote.pojo;

import java.util.ArrayList;

/**
 * 创建投票时题目视图数据
 */
public class VoteQuestionViewBean {
	public ArrayList<VoteQuestionItemViewBean> items;// 选项数据
	public String content;// 题目内容
	public int idx;// 题目序号
	/**
	 * Negated into VoteQuestionSetBean.isSingle by its copyOf.
	 */
	public boolean multi;// 是否多选
}
