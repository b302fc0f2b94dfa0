/*
 * Full-screen image viewer. It pages through the URL array passed in the "imageurl" extra,
 * starting at "index", under the given title. Each page is inflated by ImagePagerAdapter, tagged
 * with its position, and loaded through the shared ImageLoader. The custom displayer gives every
 * loaded bitmap its own MultiTouch listener, which handles zooming. The activity also listens to
 * the pager's touches. It forwards them to the selected page's image unless a page drag has begun,
 * and it consumes MOVE events while MultiTouch.image_status is non-zero, so the pager does not
 * swipe during image handling. A PagerIndicationView follows the selected page.
 */
package cn.dallator.xxt2.module.dailyfood.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.dailyfood.view.MultiTouch;
import cn.dallator.xxt2.view.widget.PagerIndicationView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * 图片查看器
 * 
 * */
public class ImagePagerActivity extends BaseActivity implements View.OnTouchListener {

	private DisplayImageOptions options;
	private ViewPager pager;
	/**
	 * Shared loader singleton; onStop calls stop on it.
	 */
	private ImageLoader imageLoader =ImageLoader.getInstance();
	private PagerIndicationView mIndicationView;
	private LinearLayout parent;
	/**
	 * Assigned only in onPageSelected, so it stays null until the first page change, and onTouch
	 * forwards nothing before then.
	 */
	private ImageView mImageView;
	/**
	 * Set when the pager starts a drag and cleared on UP or CANCEL. While it is set, onTouch stops
	 * forwarding events to the image.
	 */
	private boolean isPageScrolled = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		// 这里是从上一个Activity中传过来的数据
		String[] imageUrls = getIntent().getStringArrayExtra("imageurl");
		int pagerPosition = getIntent().getIntExtra("index", 0);
		String title = getIntent().getStringExtra("title");
		setTopTitle(title);
		// A transparent stub shows while loading, and loading_blue_big shows for an empty URI.
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, images are sampled down by an
		// integer factor, and results are cached on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.transparent)
				.showImageForEmptyUri(R.drawable.loading_blue_big)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc()
				.displayer(new BitmapDisplayer() {
					@Override
					public Bitmap display(Bitmap bitmap, ImageView imageView,LoadedFrom loadedFrom)
					{
						imageView.setScaleType(ImageView.ScaleType.CENTER);
						imageView.setBackgroundResource(R.color.transparent);
						imageView.setImageBitmap(bitmap);
						MultiTouch multiTouch = new MultiTouch(imageView);
						multiTouch.bitmap = bitmap;
						imageView.setOnTouchListener(multiTouch);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						// The viewing area given to MultiTouch is the screen width by the screen
						// height minus the top of the visible window frame. For example, a HEIGHT
						// of 1280 with a frame top of 50 gives 1230.
						multiTouch.dm = new DisplayMetrics();
						multiTouch.dm.widthPixels = App.getInstance().WIDTH;
						Rect rectgle = new Rect();
						pager.getWindowVisibleDisplayFrame(rectgle);
						multiTouch.dm.heightPixels = App.getInstance().HEIGHT- rectgle.top;
						// MultiTouch computes the zoom and centering, and its matrix is then
						// applied to the view.
						multiTouch.minZoom(0);
						multiTouch.center();
						imageView.setImageMatrix(multiTouch.matrix);
						return bitmap;
					}
				}).build();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pages carry their position as tag, set in instantiateItem, so this finds the
				// ImageView of the newly selected page.
				mImageView = (ImageView) pager.findViewWithTag(position);
				mIndicationView.setSelection(position);
			}

			/**
			 * This method will be invoked when the current page is scrolled, either as part
			 * of a programmatically initiated smooth scroll or a user initiated touch scroll.
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only the DRAGGING state sets the flag; onTouch clears it on UP or CANCEL.
				if (state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					isPageScrolled = true;
				}
			}
		});
		pager.setOnTouchListener(this);
		mIndicationView = new PagerIndicationView(this);
		parent = (LinearLayout) findViewById(R.id.hua_linear);
		parent.addView(mIndicationView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// One indicator per URL, with the starting page selected.
		mIndicationView.setNums(imageUrls.length);
		mIndicationView.setSelection(pagerPosition);
	}
	@Override
	protected void onStop() {
		// Stops the loader's running display tasks when the activity is no longer visible.
		imageLoader.stop();
		super.onStop();
	}
	/*************************** 图片下载加载部分 ****************************/
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;
		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// Inflated with no parent; the layout is added to the pager at index 0 before being
			// returned.
			View imageLayout = inflater
					.inflate(R.layout.item_pager_image, null);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			// The position tag lets onPageSelected look this view up with findViewWithTag.
			imageView.setTag(position);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			imageLoader.displayImage(images[position], imageView,
					options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							// Failure types not listed leave message null, and the toast is still
							// shown.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							default:
								break;
							}
							Toast.makeText(ImagePagerActivity.this, message,
									Toast.LENGTH_SHORT).show();
							spinner.setVisibility(View.GONE);
							// A failed page shows the platform delete icon in place of the image.
							imageView.setImageResource(android.R.drawable.ic_delete);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							// 设置动画
							Animation anim = AnimationUtils.loadAnimation(ImagePagerActivity.this,
									R.anim.fade_in);
							imageView.setAnimation(anim);
							anim.start();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the inflated layout itself, so it is
			// matched by equality.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event is passed to the selected image unless a page drag has started since the
		// last UP or CANCEL.
		if(!isPageScrolled && mImageView!=null)
		   mImageView.onTouchEvent(event);
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				// A MOVE is consumed while image_status is non-zero, keeping the pager from
				// swiping. When it is zero the pager handles the move.
				if(MultiTouch.image_status != 0)
				  return true;
				else
					return false;
			case MotionEvent.ACTION_UP:
				// UP and CANCEL end the gesture, so forwarding resumes on the next touch.
				isPageScrolled = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				isPageScrolled = false;
				break;
		}
		return false;
	}
}
