// Stand-in for the Vitamio player SDK's MediaMetadataRetriever: gives a plain black frame the size of the video (the platform reads the size), so a thumbnail can always be saved.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Frames of a video file. The frame carries no picture; it has the video's width and height when
 * the platform can read them, else 320x240.
 */
public class MediaMetadataRetriever {

	private static final int DEFAULT_WIDTH = 320;
	private static final int DEFAULT_HEIGHT = 240;

	private String mPath;

	public MediaMetadataRetriever(Context context) {
	}

	public void setDataSource(String path) {
		mPath = path;
	}

	/** The frame at timeUs microseconds. */
	public Bitmap getFrameAtTime(long timeUs) {
		int width = DEFAULT_WIDTH;
		int height = DEFAULT_HEIGHT;
		android.media.MediaMetadataRetriever platform = new android.media.MediaMetadataRetriever();
		try {
			platform.setDataSource(mPath);
			String w = platform.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String h = platform.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if (w != null && h != null && Integer.parseInt(w) > 0 && Integer.parseInt(h) > 0) {
				width = Integer.parseInt(w);
				height = Integer.parseInt(h);
			}
		} catch (RuntimeException e) {
			// The size stays at the default when the platform cannot read the file.
		} finally {
			try {
				platform.release();
			} catch (Exception e) {
				// Nothing was held.
			}
		}
		return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}
}
