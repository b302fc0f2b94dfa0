/*
 * Fills one advertisement layout with a text ad and an image ad. It first shows any ads the biz
 * layer already holds, then asks the server for them when the biz layer reports they are missing.
 * As the task callback, it receives the server result, which either displays and stores the
 * returned ads or deletes the stored ones when the server has no data. Odd positions fill the text
 * block and even positions fill the image block; clicking either block opens its URL in
 * WebViewAcitvity.
 */
package cn.dallator.xxt2.view.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.TaskCallbackExceptionListener;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.module.advertisement.biz.AdvertisementBiz;
import cn.dallator.xxt2.module.advertisement.pojo.AdvResult;
import cn.dallator.xxt2.module.common.activity.WebViewAcitvity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.utils.encrypt.DESUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AdvertisementView implements TaskCallbackExceptionListener {
	private Context mContext;
	private LinearLayout text_layout;
	private TextView text_context;

	private RelativeLayout img_contxt_layout;
	private ImageView item_img;
	private TextView txt_title;
	private TextView txt_img_context;
	private LinearLayout view;

	private int index = 0;
	private int txt_index;
	private int img_index;
	private AdvertisementBiz biz;


	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public AdvertisementView(Context context, LinearLayout view,
			int txt_index, int img_index) {
		super();
		this.mContext = context;
		this.view = view;
		this.txt_index = txt_index;
		this.img_index = img_index;

		// The listener fades in an image only the first time its URI is shown.
		this.animateFirstListener = new AnimateFirstDisplayListener();

		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The same load_image drawable stands in while loading, for an empty URI and on failure.
		// Results are cached in memory and on disc.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_image)
				.showImageForEmptyUri(R.drawable.load_image)
				.showImageOnFail(R.drawable.load_image)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();

		// Views must be looked up before initData, because setAdvDate writes into them straight
		// away.
		initView();
		initData();
	}

	private void initView() {
		text_layout = (LinearLayout) view.findViewById(R.id.text_layout);
		text_context = (TextView) view.findViewById(R.id.text_context);
		img_contxt_layout = (RelativeLayout) view
				.findViewById(R.id.img_contxt_layout);
		item_img = (ImageView) view.findViewById(R.id.item_img);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_img_context = (TextView) view.findViewById(R.id.txt_img_context);

	}

	/**
	 * Stored ads are shown first so the layout fills without waiting for the network. The request
	 * below then updates it.
	 */
	private void initData() {
		biz = new AdvertisementBiz(mContext);

		AdvResult.Adv txt_Adv = biz.selADV(txt_index);
		if (txt_Adv != null) {
			setAdvDate(txt_Adv);
		}
		AdvResult.Adv img_Adv = biz.selADV(img_index);
		if (img_Adv != null) {
			setAdvDate(img_Adv);
		}

		// The request is sent only when isADV returns false for these ids.
		boolean bool = biz.isADV(txt_index, img_index);
		if (!bool) {
			String Adids = null;
			// Builds the comma-separated id list from the positive indexes only. For example, txt
			// 3 and img 4 give "3,4"; txt 0 and img 4 give "4"; both zero leave null.
			if (txt_index > 0 && img_index > 0) {
				Adids = txt_index + "," + img_index;
			} else if (txt_index > 0) {
				Adids = new StringBuilder(String.valueOf(txt_index)).toString();
			} else if (img_index > 0) {
				Adids = new StringBuilder(String.valueOf(img_index)).toString();
			}

			PreferencesHelper helper = new PreferencesHelper(mContext);
			// The stored login mobile is passed through DESUtil before it is sent, and the
			// selected school id is sent as it is stored.
			String Mobile = new DESUtil()
					.getDES2013(helper.getString("login_mobile", ""));
			String Schoolid = helper.getString("select_school", "");
			biz.getAdvertisement(Mobile, Adids, Schoolid,
					AdvertisementView.this);

		}
	}

	/**
	 * Returns null here, and getContext supplies the activity context used for starting
	 * activities.
	 */
	@Override
	public Handler getCallbackHandler() {
		return null;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public boolean preResolveResult(IResult result) {
		return false;
	}

	/**
	 * Only AdvResult is handled; any other result type is ignored.
	 */
	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof AdvResult) {
			AdvResult advResult = (AdvResult) result;
			if (advResult.Result == 0) {
				List<AdvResult.Adv> Ads = advResult.Ads;
				if (Ads != null) {
					for (int i = 0; i < Ads.size(); i++) {
						AdvResult.Adv adv = Ads.get(i);
						// Each returned ad is routed by its Position, so a list holding both kinds
						// fills both blocks.
						setAdvDate(adv);
					}
					// Caches the ads so the next construction can show them from initData.
					biz.addADV(Ads);
				}
			} else if (advResult.Result == Constant.CODE_NO_DATA) {

				// With no server data, the stored copy for each positive index is removed, so old
				// ads are not shown again next time.
				if (txt_index > 0) {
					biz.delADV(txt_index);
				}
				if (img_index > 0) {
					biz.delADV(img_index);
				}
			}
		}
	}

	/**
	 * Any other Position value is ignored and leaves both blocks unchanged. The URL is kept as the
	 * view tag so the click listener reads the current ad's link even after a later call replaces
	 * it.
	 */
	private void setAdvDate(AdvResult.Adv adv) {
		if (adv.Position == 1 || adv.Position == 3 || adv.Position == 5
				|| adv.Position == 7) {
			text_layout.setVisibility(LinearLayout.VISIBLE);
			text_layout.setTag(adv.Url);
			text_context.setText(adv.Title);
			text_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();
					Intent intent = new Intent(mContext,
							WebViewAcitvity.class);
					Bundle b = new Bundle();
					// Type 2 and the URL are the extras WebViewAcitvity receives for this link.
					b.putInt("type", 2);
					b.putString("url", url);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});
		} else if (adv.Position == 2 || adv.Position == 4 || adv.Position == 6
				|| adv.Position == 8) {
			// The image block shows the picture, the Title as heading and the Remark as body text.
			img_contxt_layout.setVisibility(RelativeLayout.VISIBLE);
			img_contxt_layout.setTag(adv.Url);
			imageLoader.displayImage(adv.Image, item_img, options,
					animateFirstListener);

			txt_title.setText(adv.Title);

			txt_img_context.setText(adv.Remark);
			img_contxt_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();
					Intent intent = new Intent(mContext,
							WebViewAcitvity.class);
					Bundle b = new Bundle();
					b.putInt("type", 2);
					b.putString("url", url);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onArguemntException() {
	}

	@Override
	public void onInvalidTokenException() {
	}

	@Override
	public void onLoginOtherNotice(String msg) {
	}

	@Override
	public void onNetError(Object obj) {
	}

	@Override
	public void onNetExceptionOccur(NetException e) {

	}

	@Override
	public void onNoNet(Object obj) {
	}

	@Override
	public boolean onParseException(Object obj) {
		return false;
	}

	@Override
	public void onServiceStopException(String msg) {
	}

	@Override
	public void onSpecifyStatusCodeException(int code, String msg) {
	}

	@Override
	public void onTimeout(Object obj, int id) {
	}

	/**
	 * The seen-URI list is static and synchronized, so it is shared by every AdvertisementView and
	 * by image-loader callback threads.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// With no loaded bitmap nothing is recorded, so a URI that failed to load can
				// still fade in when it succeeds later.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade runs for 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
