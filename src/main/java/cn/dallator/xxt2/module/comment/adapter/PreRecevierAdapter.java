/*
 * Builds one list row per MessageData that holds a teacher's SchoolContent. getView reuses
 * inflated rows through the Holder kept in each row's tag. It sets the comment text and, by the
 * SchoolContent result, shows either a criticism or praise flag or up to five stars. It also sets
 * the formatted send time and the sender's portrait. Portraits go through the ImageLoader passed
 * in, unless the preferences mark the sender as photo-less, and the static listener fades each
 * image in only on its first load.
 */
package cn.dallator.xxt2.module.comment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.comment.entity.SchoolContent;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.setting.activity.SettingActivity;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.log.LogUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PreRecevierAdapter extends BaseAdapter {
	private List<MessageData> list;
	private LayoutInflater inflater;
	/**
	 * This field is shared across getView calls and reassigned on each one, so it only points at
	 * the row being bound during that call.
	 */
	private Holder holder;
	private BaseActivity context;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	private PreferencesHelper pre;

	private static final String SCREEN_SHOT = "screenshot";

	public PreRecevierAdapter(BaseActivity context, List<MessageData> list,
			ImageLoader imageLoader, DisplayImageOptions options,
			PreferencesHelper pre) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.animateFirstListener = new AnimateFirstDisplayListener();
		this.options = options;
		this.pre = pre;

	}

	@Override
	public int getCount() {
		// When CommonUtils.isEmpty reports the list empty, the count is 0, so no row and no
		// list.get call is requested.
		return CommonUtils.isEmpty(list) != true ? list.size() : 0;
	}

	/**
	 * Only the reference is swapped and the adapter is not notified, so the caller must call
	 * notifyDataSetChanged before the view shows the new rows.
	 */
	public void setList(List<MessageData> list) {
		this.list = list;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is first inflated. Recycled rows get them back
		// from the tag set below, which keeps findViewById out of scrolling.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.prerecevier_listitem, null);
			holder = new Holder();
			holder.pre_content = (TextView) convertView
					.findViewById(R.id.pre_content);
			holder.pre_flag = (ImageView) convertView
					.findViewById(R.id.pre_flag);

			holder.comment_star_layout_s_Pre = (LinearLayout) convertView
					.findViewById(R.id.comment_star_layout_s_Pre);
			// The stars are held in display order, first to fifth. The star loop lights them from
			// index 0 and uses this length, 5, as the upper clamp.
			holder.pre_iv = new ImageView[5];

			holder.pre_iv[0] = (ImageView) convertView
					.findViewById(R.id.star_iv_Pre_01);
			holder.pre_iv[1] = (ImageView) convertView
					.findViewById(R.id.star_iv_Pre_02);
			holder.pre_iv[2] = (ImageView) convertView
					.findViewById(R.id.star_iv_Pre_03);
			holder.pre_iv[3] = (ImageView) convertView
					.findViewById(R.id.star_iv_Pre_04);
			holder.pre_iv[4] = (ImageView) convertView
					.findViewById(R.id.star_iv_Pre_05);

			holder.pre_name = (TextView) convertView
					.findViewById(R.id.pre_name);
			holder.pre_photo = (ImageView) convertView
					.findViewById(R.id.pre_photo);
			holder.pre_time = (TextView) convertView
					.findViewById(R.id.pre_time);

			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		MessageData message = list.get(position);

		SchoolContent sc = message.getSchoolContent();
		
		holder.pre_content.setText(sc.getComment());

		// Results 0 and 1 show a flag icon and hide the star layout. Result 2 hides the flag,
		// shows the stars and reads their count from the comment text.
		if (sc.getResult() == 0) {
			holder.pre_name.setText("来自  " + message.sendedName + "老师  " + "的批评");
			holder.pre_flag.setImageResource(R.drawable.mark_icon_criticize);
			holder.pre_flag.setVisibility(View.VISIBLE);
			holder.comment_star_layout_s_Pre.setVisibility(View.GONE);
		} else if (sc.getResult() == 1) {
			holder.pre_name.setText("来自  " + message.sendedName + "老师  " + "的表扬");
			holder.pre_flag.setImageResource(R.drawable.mark_icon_praise);
			holder.pre_flag.setVisibility(View.VISIBLE);
			holder.comment_star_layout_s_Pre.setVisibility(View.GONE);
		} else if (sc.getResult() == 2) {
			holder.pre_name.setText("来自  " + message.sendedName + "老师  " + "的评价");
			holder.pre_flag.setVisibility(View.GONE);
			holder.comment_star_layout_s_Pre.setVisibility(View.VISIBLE);
			String content = sc.getComment();

			// the star count is the third character from the end of the comment
			String starContent = (content != null && content.length() >= 3)
					? content.substring(content.length() - 3, content.length() - 2)
					: "";

			// For a comment ending in "3/5", the last three characters are '3', '/' and '5', so
			// starContent is "3" and three stars light. A comment shorter than three characters
			// gives "", the parse fails, and the count stays 0.
			int pre_starCount = 0;
			try {
				pre_starCount = Integer.parseInt(starContent);
			} catch (Exception e) {

			}
			// Keeps the count within 0 to 5; an unparseable character leaves 0, so no star is lit.
			// Recycled rows reuse the images, so the unlit stars are reset too.
			pre_starCount = Math.max(0, Math.min(pre_starCount, holder.pre_iv.length));
			for (int i = 0; i < holder.pre_iv.length; ++i) {
				holder.pre_iv[i].setImageResource(i < pre_starCount
						? R.drawable.mark_icon_star : R.drawable.mark_icon_starbg2);
			}

		}

		// sendTime must be a decimal string, or Long.parseLong throws and the row cannot be built.
		holder.pre_time.setText(DateUtil.GetDateStringMethod(
				Long.parseLong(message.sendTime), context));

		String photoUrl = AsyncImageLoader.getThumbnailPhotoUrl(1, message.sendedId,
				Math.abs(message.sendedId.hashCode()));

		LogUtil.info("json", "photoUrl= " + photoUrl);

		// The photo view is tagged with the file name derived from the URL, replacing whatever tag
		// the recycled row held.
		holder.pre_photo.setTag(AsyncImageLoader.getFileName(photoUrl));

		// A stored "0" for this sender shows the default portrait with no load. Any other number,
		// or no stored value, loads the thumbnail. The stored value must be numeric, or
		// Integer.parseInt throws.
		String photo = pre.getString(message.sendedId + "_photo", null);

		if (photo != null) {

			System.out.println("photo=" + photo);

			int pnum = Integer.parseInt(photo);

			if (pnum == 0) {

				holder.pre_photo
						.setImageResource(R.drawable.default_portrait);
			
			} else {

				imageLoader.displayImage(photoUrl, holder.pre_photo,
						this.options, this.animateFirstListener);
			}
		} else {
			System.out.println("photo=null");

			imageLoader.displayImage(photoUrl, holder.pre_photo, this.options,
					this.animateFirstListener);
		}

		return convertView;

	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {

		// Both the disc cache and the memory cache of the injected ImageLoader are cleared, so
		// every other holder of that instance loses them too.
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static, so all adapters in the process share one record of seen URIs, and it
		 * grows by one entry per new URI. The synchronized wrapper guards each single call.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the fade and leaves the URI unrecorded, so a later successful
			// load still animates.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}

	class Holder {

		TextView pre_content;

		ImageView pre_flag;

		LinearLayout comment_star_layout_s_Pre;
		ImageView[] pre_iv;

		TextView pre_name;

		ImageView pre_photo;
		TextView pre_time;

	}

	/**
	 * Builds a share panel that attaches the screenshot file from the picture directory. It offers
	 * only the two listed platforms, with SMS, mail and default location turned off.
	 */
	private void toShare(Context context) {
		UMSocialService controller = UMServiceFactory.getUMSocialService(
				SettingActivity.class.getSimpleName(), RequestType.SOCIAL);

		String path = Constant.Common.YOUJIAOPIC_PATH + "/" + SCREEN_SHOT;
		UMImage shareImage = new UMImage(context, new File(path));

		controller.setShareImage(shareImage);

		SocializeConfig config = new SocializeConfig();
		config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		config.setShareSms(false);
		config.setShareMail(false);
		config.setDefaultShareLocation(false);
		controller.setGlobalConfig(config);

		controller.openShare(context, false);

	}

}
