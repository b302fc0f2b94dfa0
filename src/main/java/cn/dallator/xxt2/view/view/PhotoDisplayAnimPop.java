/*
 * Shows a chosen photo in a PopupWindow centred over the activity, then animates it away and
 * closes the window from the animation's end callback. show decodes a sampled bitmap, sizes the
 * window from it and starts one AnimationSet on the image view. Only the popup held by that
 * callback outlives the call.
 */
package cn.dallator.xxt2.view.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * 选择照片成功后的动画：照片在屏幕中央显示片刻，然后缩小淡出，窗口自行关闭。
 * <p>
 * show() throws IllegalArgumentException when the file cannot be decoded; the callers catch it
 * and take the picture through their other path.
 */
public class PhotoDisplayAnimPop {

	private static final long SHOW_TIME = 600;
	private static final long ANIM_TIME = 600;

	private final Activity mActivity;

	public PhotoDisplayAnimPop(Activity activity) {
		this.mActivity = activity;
	}

	public void show(String imagePath) {
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		// On a 1080x1920 screen this gives 720 pixels.
		int maxSide = Math.min(dm.widthPixels, dm.heightPixels) * 2 / 3;
		Bitmap bitmap = decode(imagePath, maxSide);
		if (bitmap == null) {
			throw new IllegalArgumentException("cannot decode image: " + imagePath);
		}
		// The window keeps the picture's proportions, its longer side maxSide.
		float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Example: a 4000x3000 file decodes at sample 4 to 1000x750, scale is 720 / 1000 = 0.72,
		// and the window is 720x540. A picture smaller than maxSide gets a scale above 1, so its
		// window is larger than the bitmap.
		int width = Math.round(bitmap.getWidth() * scale);
		int height = Math.round(bitmap.getHeight() * scale);

		ImageView imageView = new ImageView(mActivity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(bitmap);
		final PopupWindow popup = new PopupWindow(imageView, width, height);
		View parent = mActivity.getWindow().getDecorView();
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 0.1f, 1f, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		// The picture holds still for SHOW_TIME, then shrinks to a tenth around its centre while
		// fading out over ANIM_TIME, 1.2 seconds in all. fillAfter keeps it invisible until the
		// window closes.
		set.setStartOffset(SHOW_TIME);
		set.setDuration(ANIM_TIME);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Skipped when the activity is finishing or the window is already closed.
				if (popup.isShowing() && !mActivity.isFinishing()) {
					popup.dismiss();
				}
			}
		});
		imageView.startAnimation(set);
	}

	/**
	 * Decodes the file sampled down so that its longer side is near maxSide.
	 */
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// A failed bounds pass leaves the sizes not positive, so the loop stops at 1. The second
		// decode then returns null, which show turns into the exception.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
