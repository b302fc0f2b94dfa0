/*
 * Pages through a list of news entries in a ViewPager, one full-size ImageView per entry showing
 * its Pic image. instantiateItem creates the view and returns the view itself as the page key, so
 * isViewFromObject is an identity check and destroyItem removes that same view. setImage serves
 * the image from a static map of soft references shared by every adapter instance. On a miss, or
 * when the collector has cleared the drawable, it shows the placeholder and loads the image
 * through AsyncImageLoader, whose callback fills the cache.
 */
package cn.dallator.xxt2.module.advertisement.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class AdvAdapter extends PagerAdapter{
	private List<NewsListResult.NewsList> views = null;
	private Context mContext;
    /**
     * Keyed by image URL. Because the map is static, a cached drawable outlives the adapter. Soft
     * references let the collector reclaim drawables under memory pressure, which setImage treats
     * the same as a miss.
     */
    private static HashMap<String, SoftReference<Drawable>> mImages = new HashMap<String, SoftReference<Drawable>>();
	private static final float OFFSET = 1.0f;
	private int mDefaultDrawable = R.drawable.load_imagebig;
	private float mLastMotionX;
	private float mLastMotionY;


	public AdvAdapter(Context context,List<NewsListResult.NewsList> views){
		this.views = views;
		mContext = context;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null. Its size fixes the number of pages.
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView imageView = new ImageView(mContext);  
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);  
        imageView.setLayoutParams(params);

        final String picUrl = views.get(position).Pic;//图片地址
        
        // The position is stored as the tag so the async callback can tell whether this view still
        // shows the page that requested the image.
        imageView.setTag(position);
        // Passes the ImageView itself as the tag argument. Only image.getTag(), set just above,
        // takes part in the stale-result check.
        setImage(imageView, picUrl, imageView, position);
		((ViewPager) container).addView(imageView, 0);
		return imageView;  
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}

	class ViewHolder{
		ImageView mMaxImg;
	}
	
	private void setImage(ImageView image, String headerUrl, Object tag, int position) {
		SoftReference<Drawable> softReference = mImages.get(headerUrl);
		if (softReference == null) {
			image.setBackgroundResource(mDefaultDrawable);
			loadImage(headerUrl, image, tag, position);
		} else {
			Drawable bitmap = softReference.get();
			if (bitmap == null) {
				image.setBackgroundResource(mDefaultDrawable);
				loadImage(headerUrl, image, tag, position);
			} else {
				image.setBackgroundDrawable(bitmap);
				setImageCallback(tag);
			}
		}
	}
	
	private void loadImage(String headerUrl, final ImageView image, final Object tag, final int position) {
		AsyncImageLoader.loadDrawable(headerUrl, false,
				new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						Object ivTag2 = image.getTag();
						boolean tagEqual = false;
						if(ivTag2 instanceof Integer){
							// The Integer is unboxed and compared by value. A view whose tag now
							// holds a different position ignores the loaded drawable.
							tagEqual = ((Integer)ivTag2) == position? true:false;
						}
						
						if(tagEqual){
							// Only a non-null drawable with a non-empty URL is shown and cached. A
							// failed load puts the placeholder back.
							if (imageDrawable != null && !TextUtils.isEmpty(imageUrl)) {
								image.setBackgroundDrawable(imageDrawable);
								mImages.put(imageUrl, new SoftReference<Drawable>(imageDrawable));
							} else {
								image.setBackgroundResource(mDefaultDrawable);
							}
						}
						setImageCallback(tag);
					}
				});
	}
	
	
	private void setImageCallback(Object tag) {
	}
	
	/**
	 * 清空图片缓存
	 */
	public void clear() {
		// Empties the cache shared by all instances, then the loader's own cache.
		mImages.clear();
		AsyncImageLoader.clear();
	}

	
}
