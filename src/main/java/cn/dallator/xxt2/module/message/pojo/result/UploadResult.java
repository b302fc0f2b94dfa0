/*
 * Reply to a voice or picture upload; Filename holds the returned name, which toString appends
 * after the base text as ", file: <name>".
 */
package cn.dallator.xxt2.module.message.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

/**上传消息语音或图片*/
public class UploadResult extends BaseResult {

	/** 上传返回地址 */
	public String Filename;
	
	@Override
	public String toString() {
		return super.toString() + ", file: " + Filename;
	}
}
