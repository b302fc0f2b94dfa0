/*
 * Base for upload parameters that reports isFile as true and holds a file path set through
 * setFileName; getBlocks still returns null.
 */
package cn.dallator.framework.pojos.params;

import cn.dallator.framework.annotation.JsonIgnore;

/**
 * 文件类型参数<br/>
 * 需要上传文件时,请继承至此类<br/>
 * 
 *
 */
public abstract class FileParams extends AbstractParams {

	@JsonIgnore
	private String mFileName;

	@Override
	public boolean isFile() {
		return true;
	}

	@Override
	public final String getFileName() {
		return mFileName;
	}

	public final void setFileName(String absolutePath) {
		this.mFileName = absolutePath;
	}
	
	@Override
	public byte[] getBlocks() {
		return null;
	}
}
