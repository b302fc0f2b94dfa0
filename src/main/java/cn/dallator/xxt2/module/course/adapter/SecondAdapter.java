/*
 * Lists video entries, showing each one's title, presenter, like count, description and thumbnail
 * in a reused row. getView caches child views in a ViewHolder on the row tag. The thumbnail is
 * fetched by the supplied ImageLoader with the supplied options and a listener that fades each URI
 * in on its first load.
 */
package cn.dallator.xxt2.module.course.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.video.pojos.result.VideoResult;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SecondAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Held rather than copied; getCount and getView read it directly.
	 */
	private final List<VideoResult.VideoInfo> lists;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SecondAdapter(Context context, List<VideoResult.VideoInfo> lists,
			ImageLoader imageLoader, DisplayImageOptions options) {
		mInflater = LayoutInflater.from(context);
		this.lists = lists;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as row ids.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		ViewHolder holder;
		// Views are inflated and looked up only when no recycled row is passed in.
		if (v == null) {
			v = mInflater.inflate(R.layout.all_class_list_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) v.findViewById(R.id.item_img);
			holder.title = (TextView) v.findViewById(R.id.item_t1);
			holder.name = (TextView) v.findViewById(R.id.item_t2);
			holder.praise = (TextView) v.findViewById(R.id.item_praise);
			holder.item_vdesc = (TextView) v.findViewById(R.id.item_vdesc);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		VideoResult.VideoInfo en = lists.get(position);
		holder.title.setText(en.Vtitle);
		holder.name.setText("主讲：" + en.Tname);
		// A zero Goodcount hides the count with INVISIBLE, which keeps its space in the layout.
		// Any other count shows as the number followed by the like character, so 12 shows as 12赞.
		if(en.Goodcount != 0) {
			holder.praise.setVisibility(View.VISIBLE);
			holder.praise.setText(en.Goodcount + "赞");
		} else {
			holder.praise.setVisibility(View.INVISIBLE);
		}
		holder.item_vdesc.setText("简介：" + en.Vdesc);
		// Called on every bind, so a recycled row is pointed at this entry's thumbnail.
		imageLoader.displayImage(en.Vpic, holder.img, options,
				animateFirstListener);
		return v;
	}

	public class ViewHolder {
		ImageView img;
		TextView title;
		TextView name;
		TextView praise;
		TextView item_vdesc;
	}

	/**
	 * The URI record is static, so it lasts across adapter instances. A URI already in the record
	 * is shown without the 500 ms fade.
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
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
