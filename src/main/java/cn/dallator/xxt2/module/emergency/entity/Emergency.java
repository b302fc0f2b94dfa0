/*
 * A serializable accident report that holds its type and subtype (id and name), time period,
 * place, loss, injury and death counts, free-text sections, selected classes, two date strings, a
 * list of dead persons, a push flag and reply and examination text. Callers fill and read it only
 * through getters and setters, and toString prints every field. EmergencyFunction builds it from
 * JSON with Gson, which matches JSON keys to the field names (checktime, IdChoice, TestDate,
 * PushChoose) rather than to the getter names. Emergency has a no-arg constructor, so keys missing
 * from the JSON keep the defaults set here.
 */
package cn.dallator.xxt2.module.emergency.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Emergency implements Serializable {
	 /**
     * 事故类型
     */
    private int kindId = -1;
    /**
     * Display name of the type whose id is kindId; getExplain prints this name, never the id.
     */
    private String kind;

    /**
     * 事故子类
     */
    private int subId = -1;
    /**
     * Display name for subId, printed by getExplain as the subtype.
     */
    private String sub;
    
    /**
     * 事故时段
     */
  
    private String checktime;

    /**
     * 经济损失
     */
    private int txtloss = 0;
   
    /**
     * 事故主题
     */
    private String title;
    /**
     * 选择班级
     */
    private String IdChoice ="";

    /**
     * 事故内容
     */
    private String accidents;

    /**
     * 处理方式
     */
    private String handles;

    /**
     * 问题跟踪
     */
    private String follow;

    /**
     * 事故地点
     */
    private String txtplace;

    /**
     * 受伤人数
     */
    private int txtwound = 0;

    /**
     * 死亡人数
     */
    private int txtdeath = 0;


    /**
     * 开始日期
     */

    private String TestDate;
    /**
     * getExplain prints TestDate1 as the accident time; TestDate is carried but not printed there.
     */
    private String TestDate1;
    
    
    

    /**
     * 死亡人员
     */
    private ArrayList<deaths> deathsInfo = new ArrayList<deaths>();
    
    //是否推送公告
    private int PushChoose = 0;

        
   
    //回复
    private String reply = "";
    
    /**
     * reply and examination start as "" rather than null, so they read as empty when JSON omits
     * them.
     */
    private String examination = "";

 
    

    

    
	

	/**
	 * The getter is named CheckTime but the field is checktime, so JSON mapping follows the field
	 * and would change only if the field were renamed.
	 */
	public String getCheckTime() {
		return checktime;
	}

	public void setCheckTime(String CheckTime) {
		this.checktime = CheckTime;
	}

	public int getTxtloss() {
		return txtloss;
	}

	public void setTxtloss(int txtloss) {
		this.txtloss = txtloss;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getIdChoice() {
		return IdChoice;
	}

	public void setIdChoice(String idChoice) {
		IdChoice = idChoice;
	}
	
	public String getAccidents() {
		return accidents;
	}

	public void setAccidents(String accidents) {
		this.accidents = accidents;
	}

	public String getHandles() {
		return handles;
	}

	public void setHandles(String handles) {
		this.handles = handles;
	}
	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getTxtplace() {
		return txtplace;
	}

	public void setTxtplace(String txtplace) {
		this.txtplace = txtplace;
	}

	
	public int getTxtwound() {
		return txtwound;
	}

	public void setTxtwound(int txtwound) {
		this.txtwound = txtwound;
	}

	/**
	 * Separate from deathsInfo: getExplain reports deathsInfo's size as the death count, so the
	 * two values can disagree.
	 */
	public int getTxtdeath() {
		return txtdeath;
	}

	public void setTxtdeath(int txtdeath) {
		this.txtdeath = txtdeath;
	}

	public String getTestDate() {
		return TestDate;
	}

	public void setTestDate(String testDate) {
		TestDate = testDate;
	}
	public String getTestDate1() {
		return TestDate1;
	}

	public void setTestDate1(String testDate) {
		TestDate1 = testDate;
	}
	public int getKindId() {
		return kindId;
	}

	public void setKindId(int kindId) {
		this.kindId = kindId;
	}
	
	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public int getSubId() {
		return subId;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}
	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	/**
	 * Returns the stored list itself, so callers that add to it change this report; a null set
	 * here makes getExplain fail on size().
	 */
	public ArrayList<deaths> getDeathsInfo() {
		return deathsInfo;
	}

	public void setDeathsInfo(ArrayList<deaths> deathsInfo) {
		this.deathsInfo = deathsInfo;
	}

	public int getPushChoose() {
		return PushChoose;
	}

	public void setPushChoose(int pushChoose) {
		PushChoose = pushChoose;
	}
	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getExamination() {
		return examination;
	}

	public void setExamination(String examination) {
		this.examination = examination;
	}
	

	/**
	 * deathsInfo is printed through the list's own toString, one entry per dead person.
	 */
	@Override
	public String toString() {
		return "Emergency [kindId=" + kindId + ", kind=" + kind + ", subId=" + subId + ", sub=" + sub + ", checkTime=" + checktime
				+ ", txtloss=" + txtloss + ", title=" + title + ", IdChoice=" + IdChoice + ", accidents=" + accidents + ", handles=" + handles + ", follow=" + follow + ", txtplace=" + txtplace
				+ ", txtwound=" + txtwound + ", txtdeath=" + txtdeath + ", TestDate=" + TestDate + ", TestDate1=" + TestDate1 + ", deathsInfo=" + deathsInfo
				+ ", PushChoose=" + PushChoose + ", reply=" + reply + ", examination=" + examination + "]";
	}

	
}
