/*
 * Upload request for the "ac=upfile" action, built on UploadFileParams and answered by
 * UploadResult, which returns the stored file name.
 */
package cn.dallator.xxt2.module.message.pojo.param;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.UploadFileParams;
import cn.dallator.xxt2.module.message.pojo.result.UploadResult;

import com.google.gson.annotations.Expose;

public class UploadParams extends UploadFileParams {

	@Override
	public String getAction() {
		return "ac=upfile";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return UploadResult.class;
	}

	//WebService参数
	/** 文件内容类型 */
	public String type;
	@Expose
	public String Id;
}
