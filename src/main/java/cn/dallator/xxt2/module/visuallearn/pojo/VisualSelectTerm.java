/*
 * Holds the values of one visual-learning entry as plain strings: grade, term, subject, knowledge
 * point, question, answer, two media paths, receiver names and ids, plus an int selectIndex. There
 * is no logic, and every setter stores its value exactly as given, null included. Because the
 * class is Serializable, a whole entry can be put into an Intent extra or a Bundle. Nothing keeps
 * recevierNames and recevierIds consistent with each other; callers that fill one must fill the
 * other to match.
 */
package cn.dallator.xxt2.module.visuallearn.pojo;

import java.io.Serializable;

/**
 *         资源选择项对象
 * 
 */
public class VisualSelectTerm implements Serializable{
	
	
	/**
	 * 视频样式
	 * */
	private String sample_tv;
	
	/**
	 * 视频1
	 * */
	private String pic_one_patch;
	/**
	 * 视频2
	 * */
	private String pic_two_patch;
	/**
	 * 第一次点击：
	 * */
	private String clickBtn;
	
	/**
	 * 视频接收名字
	 * */
	private String recevierNames;
	
	/**
	 * 接收者id
	 * */
	private String recevierIds;
	
	/**
	 * 年级选项:高三
	 */
	private String termTitle;
	
	/**
	 * 学期选项:周五
	 */
	private String subtermTitle;
	
	/**
	 * 科目选项:语文
	 */
	private String subjectName;
	
	/**
	 * 知识点
	 */
	private String knowledgePoint_et;
	/**
	 * 问题
	 */
	private String question_et;
	/**
	 * 回答
	 */
	private String answer_et;
	
	
	/**
	 * 老师讲解问题视频
	 */
	private String teacher_video_tv;
	
	/**
	 * The index is not range-checked here and is 0 until set.
	 */
	private int selectIndex;
	
	
	public int getSelectIndex() {
		return selectIndex;
	}
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
	public String getPic_one_patch() {
		return pic_one_patch;
	}
	public void setPic_one_patch(String pic_one_patch) {
		this.pic_one_patch = pic_one_patch;
	}
	public String getPic_two_patch() {
		return pic_two_patch;
	}
	public void setPic_two_patch(String pic_two_patch) {
		this.pic_two_patch = pic_two_patch;
	}
	public String getClickBtn() {
		return clickBtn;
	}
	public void setClickBtn(String clickBtn) {
		this.clickBtn = clickBtn;
	}
	/**
	 * Ids and names are separate strings; their order is not tied together by this class.
	 */
	public String getRecevierIds() {
		return recevierIds;
	}
	public void setRecevierIds(String recevierIds) {
		this.recevierIds = recevierIds;
	}
	public String getRecevierNames() {
		return recevierNames;
	}
	public void setRecevierNames(String recevierNames) {
		this.recevierNames = recevierNames;
	}
	public String getTermTitle() {
		return termTitle;
	}
	public void setTermTitle(String termTitle) {
		this.termTitle = termTitle;
	}
	public String getSubtermTitle() {
		return subtermTitle;
	}
	public void setSubtermTitle(String subtermTitle) {
		this.subtermTitle = subtermTitle;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getSample_tv() {
		return sample_tv;
	}
	public void setSample_tv(String sample_tv) {
		this.sample_tv = sample_tv;
	}
	public String getKnowledgePoint_et() {
		return knowledgePoint_et;
	}
	public void setKnowledgePoint_et(String knowledgePoint_et) {
		this.knowledgePoint_et = knowledgePoint_et;
	}
	public String getQuestion_et() {
		return question_et;
	}
	public void setQuestion_et(String question_et) {
		this.question_et = question_et;
	}
	public String getAnswer_et() {
		return answer_et;
	}
	public void setAnswer_et(String answer_et) {
		this.answer_et = answer_et;
	}
	public String getTeacher_video_tv() {
		return teacher_video_tv;
	}
	public void setTeacher_video_tv(String teacher_video_tv) {
		this.teacher_video_tv = teacher_video_tv;
	}



}
