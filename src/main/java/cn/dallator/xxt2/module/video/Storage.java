/*
 * Reports the free space where recordings are stored, using external storage when it is mounted
 * and the data partition otherwise.
 */
package cn.dallator.xxt2.module.video;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 录像存放位置的剩余空间
 */
public class Storage {

	/**
	 * 录像目录所在存储的可用字节数：外部存储已挂载时为外部存储，否则为应用私有目录所在的数据分区。
	 * 读取失败时返回0。
	 */
	public static long getAvailableSpace() {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = Environment.getDataDirectory();
		}
		// StatFs throws IllegalArgumentException for a path it cannot stat. Any exception becomes
		// 0, so callers see no free space.
		try {
			StatFs stat = new StatFs(dir.getAbsolutePath());
			return stat.getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}
}
