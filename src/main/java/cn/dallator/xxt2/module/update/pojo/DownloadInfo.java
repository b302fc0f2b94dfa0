/*
 * ORMLite table row for one update download: the version, its byte range, the bytes written so far
 * and the source URL.
 */
package cn.dallator.xxt2.module.update.pojo;

import com.j256.ormlite.field.DatabaseField;

public class DownloadInfo {
	@DatabaseField(generatedId = true, unique = true)
	public int id;
	@DatabaseField
	public String version;
	@DatabaseField
	public int startPos;
	@DatabaseField
	public int endPos;
	@DatabaseField
	public int compeleteSize;

	@DatabaseField
	public String url;
}
