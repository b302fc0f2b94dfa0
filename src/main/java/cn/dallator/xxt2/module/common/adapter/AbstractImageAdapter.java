/*
 * Base for list adapters that show remote images, with two separate loading paths. The public
 * setImage methods turn an id into a thumbnail URL through AsyncImageLoader and pass it to the
 * ImageWorker, so they need the constructor that takes one. The protected setImage uses a static
 * soft-reference cache shared by every adapter, shows the default drawable while AsyncImageLoader
 * fetches, and applies the result only if the view still belongs to the same row. Subclasses can
 * override setImageCallback to react after an image is set.
 */
package cn.dallator.xxt2.module.common.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.utils.download.ImageWorker;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class AbstractImageAdapter extends BaseAdapter {

	/**
	 * Static, so all subclass instances share one cache; soft references can be cleared under
	 * memory pressure, so an entry whose drawable is gone counts as a miss.
	 */
	private static HashMap<String, SoftReference<Drawable>> mImages = new HashMap<String, SoftReference<Drawable>>();
	private int mDefaultDrawable = R.drawable.default_portrait;
	private ImageWorker mImageWorker;

	public AbstractImageAdapter(ImageWorker imageWorker) {
		super();
		this.mImageWorker = imageWorker;
	}

	public AbstractImageAdapter() {
		super();
	}

	public void setImage(ImageView image, String id, int photo,
			boolean roundCorner) {
		String url = AsyncImageLoader.getThumbnailPhotoUrl(
				1, id, photo);
		setImage(image, url, roundCorner);
	}

	public void setImage(ImageView image, int imageType, String id,
			boolean roundCorner) {
		String url = AsyncImageLoader.getThumbImageUrl(imageType, id);
		setImage(image, url, roundCorner);
	}

	public void setImage(ImageView image, String url, boolean roundCorner) {
		mImageWorker.loadImage(url, image, roundCorner);
	}

	public void setDefaultImage(int resId) {
		mDefaultDrawable = resId;
	}

	protected void setImage(ImageView image, String url, Object tag, int position) {
		SoftReference<Drawable> ref = mImages.get(url);
		if (ref == null) {
			image.setImageResource(mDefaultDrawable);
			loadImage(url, image, tag, position);
		} else {
			Drawable d = ref.get();
			if (d == null) {
				image.setImageResource(mDefaultDrawable);
				loadImage(url, image, tag, position);
			} else {
				image.setImageDrawable(d);
				setImageCallback(tag);
			}
		}
	}

	protected void setImageCallback(Object tag) {

	}

	private void loadImage(String url, final ImageView image,
			final Object tag, final int position) {
		AsyncImageLoader.loadDrawable(url, false,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// 仅当视图仍对应该位置时才更新图片
						boolean valid = false;
						Object obj = image.getTag();
						// Subclasses must tag the ImageView with its Integer position in getView;
						// otherwise a loaded image is never applied to a recycled view.
						if (obj instanceof Integer) {
							if (((Integer) obj).intValue() == position) {
								valid = true;
							}
						}
						if (valid) {
							if (imageDrawable == null
									|| TextUtils.isEmpty(imageUrl)) {
								image.setImageResource(mDefaultDrawable);
							} else {
								image.setImageDrawable(imageDrawable);
								mImages.put(imageUrl, new SoftReference<Drawable>(
										imageDrawable));
							}
						}
						// Runs whether or not the image was applied, including for rows that have
						// since been recycled.
						setImageCallback(tag);
					}
				});
	}

	/**
	 * Clears the shared caches, so images in every adapter have to load again.
	 */
	public void clear() {
		mImages.clear();
		AsyncImageLoader.clear();
	}
}
