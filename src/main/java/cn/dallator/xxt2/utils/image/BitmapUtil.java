/*
 * Decodes image files into bitmaps no larger than needed, then crops, scales, rotates, rounds or
 * saves them. The thumbnail and dip decoders share decodeSampled, which reads the size first and
 * picks a power-of-two sample. A failed decode and an OutOfMemoryError both give null.
 * rotaleBitmap recycles the bitmap it is given, getRoundedCornerBitmap does not, and the thumbnail
 * methods recycle their own intermediate decode.
 */
package cn.dallator.xxt2.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import cn.dallator.xxt2.common.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图处理工具
 */
public class BitmapUtil {

	/** saveBitmapToSDCard 未指定质量时的 JPEG 质量 */
	private static final int DEFAULT_QUALITY = 90;
	/** fitSizeImgDip 的目标边长(dp) */
	private static final int FIT_SIZE_DIP = 100;

	public static void recyleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 居中裁剪为 width x height 的缩略图
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, width, height);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT recycles the decoded bitmap once the cropped copy exists, so only
		// the returned thumbnail stays alive.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 保持宽高比缩放到不超过 width x height 的缩略图(不裁剪)
	 */
	public static Bitmap getImageThumbnail6x6(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, width, height);
		if (bitmap == null) {
			return null;
		}
		// Example: a 1000x750 decode fitted into 100x100 gives scale min(0.1, 0.133) = 0.1 and a
		// 100x75 result. A scale of 1 or more returns the decode unchanged, so small images are
		// never enlarged.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// createScaledBitmap can return the same object, which must then not be recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	public static void saveBitmapToSDCard(Bitmap bitmap, String path) {
		saveBitmapToSDCard(bitmap, path, DEFAULT_QUALITY);
	}

	/**
	 * 以 JPEG 格式保存
	 */
	public static void saveBitmapToSDCard(Bitmap bitmap, String path, int quality) {
		save(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
	}

	/**
	 * 以 PNG 格式保存
	 */
	public static void saveBitmapToSDCardPng(Bitmap bitmap, String path, int quality) {
		save(bitmap, path, Bitmap.CompressFormat.PNG, quality);
	}

	/**
	 * 按屏幕密度缩小到边长约 100dp 后解码
	 */
	public static Bitmap fitSizeImgDip(String path) {
		// Density falls back to 1 when App has no instance yet. At density 2 the target is 200x200
		// pixels, and the image is only sampled, not cropped or scaled.
		float density = App.getInstance() == null ? 1.0f : App.getInstance().PIXEL_DENSITY;
		int size = Math.round(FIT_SIZE_DIP * density);
		return decodeSampled(path, size, size);
	}

	/**
	 * 以 sampleSize 为采样率解码
	 */
	public static Bitmap fitSizeImg(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 顺时针旋转 degrees 度，原图被回收
	 */
	public static Bitmap rotaleBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// Bitmap.createBitmap may return the input itself, for example at 0 degrees, so the input
		// is recycled only when a new bitmap was made.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 圆角位图
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx, float roundPy) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// The black rounded rectangle acts as a mask. With SRC_IN the photo is drawn only where
		// the mask is opaque, and the corners of the ARGB_8888 output stay transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPy, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 以不小于 width x height 的最大采样率解码
	 */
	private static Bitmap decodeSampled(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only pass leaves these sizes not positive when the file is missing or cannot
		// be decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while both halved sides still reach the target. For 4000x3000 into
		// 1000x750 it goes to 2, then 4, and stops before 8 because 4000/8 is 500, so the decode
		// is 1000x750.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		// A null or recycled bitmap saves nothing and reports nothing. PNG is lossless, so quality
		// only matters for JPEG.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
