/*
 * Callbacks for a file upload: byte progress, start and parsed result.
 */
package cn.dallator.xxt2.framework.net;

import cn.dallator.xxt2.module.message.entity.UploadEntity;

public interface OnUploadListener {
	void onProgressUpdate(long progress, long size);
	void onPreExecute();
	void onPostExecute(UploadEntity result);	
}
