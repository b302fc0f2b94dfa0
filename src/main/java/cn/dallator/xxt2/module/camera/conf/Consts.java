package cn.dallator.xxt2.module.camera.conf;

import android.os.Environment;

import java.io.File;

/**
 * 网络监控的常量
 */
public class Consts {
	/** 监控SDK的日志目录 */
	public static String LOG_PATH = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "youteach" + File.separator + "xxt2"
			+ File.separator + "camera" + File.separator + "log";
}
