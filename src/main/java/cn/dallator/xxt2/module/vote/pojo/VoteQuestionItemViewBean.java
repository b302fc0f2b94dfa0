/*
 * Holds an option's tag and text while a question is being edited; VoteQuestionItemBean.copyOf
 * turns the tag into the option id.
 */
package cn.dallator.xxt2.module.vote.pojo;

/**
 * 创建投票题目时选项视图数据
 */
public class VoteQuestionItemViewBean {
	public String tag;// 选项序号
	public String content;// 选项内容
}
