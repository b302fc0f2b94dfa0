/*
 * Parsed advertisement response whose Ads entries double as ORMLite rows: a generated id plus the
 * fields stored by AdvertisementBiz, which looks rows up by Position and stamps time in addADV.
 */
package cn.dallator.xxt2.module.advertisement.pojo;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

/**
 * @des 广告实体
 * 
 */
public class AdvResult extends BaseResult {

	public List<Adv> Ads;
	
	public static class Adv{
		
		@DatabaseField(generatedId = true,unique = true)
		int id;
		
		@DatabaseField
		public int Position;//广告位置
		
		@DatabaseField
		public String Image;//广告图片地址
		
		@DatabaseField
		public String Title;//广告标题
		
		@DatabaseField
		public String Url;//广告的跳转地址
		
		@DatabaseField
		public String Remark;//广告备注
		
		@DatabaseField
		public String time;//当天系统时间
	}
}
