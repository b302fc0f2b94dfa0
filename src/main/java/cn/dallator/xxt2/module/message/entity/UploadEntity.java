/*
 * Adds one file URL string, Fileurl, to what BaseEntity already carries, with only a getter and a
 * setter.
 */
package cn.dallator.xxt2.module.message.entity;

import cn.dallator.xxt2.module.common.entity.BaseEntity;

public class UploadEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	private String Fileurl;

	public String getFileurl() {
		return Fileurl;
	}

	public void setFileurl(String fileurl) {
		Fileurl = fileurl;
	}
	
}
