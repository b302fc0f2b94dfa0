// Stand-in for the Umeng share SDK's UMImage: an image to share, kept as the file it was made from.
package com.umeng.socialize.media;

import java.io.File;

import android.content.Context;

public class UMImage {

	private final File mFile;

	public UMImage(Context context, File file) {
		mFile = file;
	}

	public File getFile() {
		return mFile;
	}
}
