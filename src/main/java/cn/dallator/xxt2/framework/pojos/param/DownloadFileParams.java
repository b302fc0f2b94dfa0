/*
 * Marks file-based parameters as a download by returning request type 3.
 */
package cn.dallator.xxt2.framework.pojos.param;

import cn.dallator.xxt2.framework.pojos.param.subbase.FileParams;

/**
 * 下载文件的参数
 */
public abstract class DownloadFileParams extends FileParams {

	@Override
	public int getDoType() {
		return 3;
	}

}
