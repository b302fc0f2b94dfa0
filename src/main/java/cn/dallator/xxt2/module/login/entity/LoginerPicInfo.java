package cn.dallator.xxt2.module.login.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 图片基础信息
 * 
 *
 */
@DatabaseTable
public class LoginerPicInfo {
	
	@DatabaseField(generatedId = true)
	public int _id;

	@DatabaseField
	public String identityid;
	
	@DatabaseField
	public String path;
	
	@DatabaseField
	public int num;
	// 0是头像 1是学校图片
	@DatabaseField()
	public int type=0;
	@DatabaseField
	public int is_downLoad=0; //图片是否已下载
	public static final int PHOTO_PIC=0;
	public static final int SCHOOL_PIC=1;
}
