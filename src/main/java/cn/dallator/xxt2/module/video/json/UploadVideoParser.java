/*
 * Stores a server reply unparsed: the bytes become a string, which is logged and put in the
 * response field of a new result instance.
 */
package cn.dallator.xxt2.module.video.json;

import cn.dallator.framework.json.ByteParserParser;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.module.video.pojos.result.UploadVideoResult;

public class UploadVideoParser extends ByteParserParser{

	@Override
	protected void parse(byte[] buffer) {
		String json = new String(buffer);
		Log.d("may", "UploadVideoParser, json from server: " + json);
		
		try {
			mResult = mClazz.newInstance();
			// mClazz must be UploadVideoResult or a subclass, or this cast throws.
			final UploadVideoResult result = ((UploadVideoResult)mResult);
			result.response = json;
			
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
	}

}
