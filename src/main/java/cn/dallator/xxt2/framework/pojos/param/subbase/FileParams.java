/*
 * Base for file requests. It holds a caller-set file name that is kept out of JSON, reports isFile
 * as true and has no blocks.
 */
package cn.dallator.xxt2.framework.pojos.param.subbase;

import cn.dallator.framework.annotation.JsonIgnore;
import cn.dallator.xxt2.framework.pojos.param.base.AbstractParams;

/**
 * 与文件操作相关的Param,提供一个传递文件名的方法
 * 
 */
public abstract class FileParams extends AbstractParams {

	@JsonIgnore
	private String mFileName;

	public final String getFileName() {
		return mFileName;
	}

	public final void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	
	public boolean isFile() {
		return true;
	}

	
	public byte[] getBlocks() {
		return null;
	}
}
