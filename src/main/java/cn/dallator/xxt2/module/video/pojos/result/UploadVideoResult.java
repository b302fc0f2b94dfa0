/*
 * Result that holds the server's upload reply as an unparsed string in response.
 */
package cn.dallator.xxt2.module.video.pojos.result;

import cn.dallator.framework.pojos.IResult;

public class UploadVideoResult extends IResult {
	
	public String response;
}
