/*
 * Describes a user-file download for the ac=getfile action, returning null for both the result
 * class and the parser. The file kind is passed as an int code in type.
 */
package cn.dallator.xxt2.module.common.pojo.param;

import cn.dallator.framework.annotation.JsonIgnore;
import cn.dallator.framework.json.IParser;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.framework.pojos.param.DownloadFileParams;

public class DownloadUserFileParams extends DownloadFileParams {

	@Override
	public String getAction() {
		return "ac=getfile";
	}

	@Override
	public Class<? extends IResult> getResultClass() {
		return null;
	}

	/**
	 * File-kind codes, numbered 1 through 8, for the type field.
	 */
	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_BACKGROUP = 2;
	public static final int TYPE_NOTICEPIC = 3;
	public static final int TYPE_CHATPIC = 4;
	public static final int TYPE_NOTICEVOICE = 5;
	public static final int TYPE_CHATVOICE = 6;
	public static final int TYPE_FOODPIC = 7;
	public static final int TYPE_ANSWERPIC = 8;
	
	/**
	 * Two values, 0 and 1, declared next to the int thumbnail field.
	 */
	public static final int THUM_NORMAL = 0;
	public static final int THUM_THUM = 1;
	
	public int type;
	public String key;

	@Override
	public IParser getParser() {
		return null;
	}

	/**
	 * toPath is marked JsonIgnore, so it stays out of the JSON form of the request.
	 */
	@JsonIgnore
	public String toPath;

	public int thumbnail;

}
