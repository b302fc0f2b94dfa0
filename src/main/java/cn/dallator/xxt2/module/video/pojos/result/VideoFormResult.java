/*
 * Save-info result that adds the integer read from the Vid JSON key to the common base result.
 */
package cn.dallator.xxt2.module.video.pojos.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import com.google.gson.annotations.SerializedName;

public class VideoFormResult extends BaseResult {

	@SerializedName("Vid")
	public int vid;
}
