/*
 * Static helpers over java.io.File that read a path's extension, delete, rename, create
 * directories and copy files. None of them throws an IOException: failures are either ignored or
 * only printed.
 */
package cn.dallator.xxt2.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具
 */
public class FileUtil {

	/**
	 * 文件扩展名(含 "."), 例如 "/a/b.jpg" 得到 ".jpg"；没有扩展名时返回 ""
	 */
	public static String getExtend(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		int sep = path.lastIndexOf('/');
		// Only '/' counts as a separator, so a dot inside a directory name is not an extension:
		// "/a.b/c" gives dot 2 and sep 4, so the result is "".
		if (dot < 0 || dot < sep) {
			return "";
		}
		return path.substring(dot);
	}

	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 重命名文件。to 不含路径时，文件留在原目录。
	 * @return 新文件的完整路径；失败时返回原路径
	 */
	public static String reNameFile(String from, String to) {
		File src = new File(from);
		File dest = new File(to);
		// A bare name such as "x.jpg" has no parent, so it is resolved against the source's
		// directory instead of the working directory.
		if (dest.getParentFile() == null) {
			dest = new File(src.getParentFile(), to);
		}
		if (src.renameTo(dest)) {
			return dest.getAbsolutePath();
		}
		// On failure the path comes back exactly as it was passed in, not made absolute.
		return from;
	}

	public static void makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 复制文件 from 到 to，覆盖已有文件
	 */
	public static void copyToFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dest = new File(to);
			if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}
			in = new FileInputStream(from);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// An IOException ends the copy and is only printed, so the caller gets no exception.
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
