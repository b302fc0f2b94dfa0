/*
 * Lists school search results, binding each row's name, kind label, info text and remotely loaded
 * picture. Tapping a row's tag image opens the map screen for that school. getView inflates a row
 * once and caches its child views in a ViewHolder on the row's tag, so rows that scroll out are
 * reused. The picture is fetched through AsyncImageLoader by loadImage.
 */
package cn.dallator.xxt2.module.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.info.pojo.result.GetSchoolinfoResult;
import cn.dallator.xxt2.module.map.activity.MapOneActivity;
import cn.dallator.xxt2.utils.download.DownloadView;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.view.widget.ProgressView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SearchSchoolAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Backing list read by getCount, getView and each click handler. It is held rather than
	 * copied, so changes made by the owner show on the next bind.
	 */
	private List<GetSchoolinfoResult.Schoolinfo> lists;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;

	public SearchSchoolAdapter(Context context, List<GetSchoolinfoResult.Schoolinfo> lists,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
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
		// Row ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		ViewHolder holder;
		// A null v means no recycled row is available, so the layout is inflated and its views are
		// looked up once. Otherwise the holder stored by setTag is reused.
		if (v == null) {
			v = mInflater.inflate(R.layout.search_school_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.kind = (TextView) v.findViewById(R.id.kind);
			holder.info = (TextView) v.findViewById(R.id.info);
			holder.tag = (ImageView) v.findViewById(R.id.tag);
			holder.img = (ImageView) v.findViewById(R.id.icon);
			// Groups the row's progress layout, image, progress view and reload text into one
			// DownloadView.
			holder.dView = new DownloadView();
			holder.dView.layout = v.findViewById(R.id.progress_item);
			holder.dView.imageView = holder.img;
			holder.dView.progressView = (ProgressView) v.findViewById(R.id.progress_view);
			holder.dView.click2Reload = (TextView) v.findViewById(R.id.click_to_reload);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		GetSchoolinfoResult.Schoolinfo en = lists.get(position);
		final ImageView view = holder.img;
		loadImage(en.Pic, view);

		holder.name.setText(en.Schoolname);
		// Kind codes 2, 3 and 4 map to primary school, middle school and high school labels.
		if ("2".equals(en.Kind)) {
			holder.kind.setText("小学");
		} else if ("3".equals(en.Kind)) {
			holder.kind.setText("中学");
		} else if ("4".equals(en.Kind)) {
			holder.kind.setText("高中");
		}
		holder.info.setText(en.Info);

		// A new listener is set on every bind so that a recycled row does not keep the one from an
		// earlier position. It reads lists at click time.
		holder.tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetSchoolinfoResult.Schoolinfo sinfo = lists.get(position);
				// Sends the school's coordinates, id, name and picture to MapOneActivity as
				// extras.
				Intent intent = new Intent(context, MapOneActivity.class);
				intent.putExtra("Latitude", sinfo.Latitude);
				intent.putExtra("Longitude", sinfo.Longitude);
				intent.putExtra("Schoolid", sinfo.Schoolid);
				intent.putExtra("Schoolname", sinfo.Schoolname);
				intent.putExtra("pic", sinfo.Pic);
				context.startActivity(intent);
			}
		});
		return v;
	}

	public class ViewHolder {
		ImageView img;
		ImageView tag;
		TextView name;
		TextView kind;
		TextView info;
		DownloadView dView;
	}

    /**
     * Requests the drawable from AsyncImageLoader. The callback shows it only if it is a
     * BitmapDrawable, setting that bitmap on the captured view.
     */
    private void loadImage(String url, final ImageView view) {
        AsyncImageLoader.loadDrawable(url, true, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageDrawable instanceof BitmapDrawable)
                    view.setImageBitmap(((BitmapDrawable) imageDrawable).getBitmap());
            }
        });
    }
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. displayedImages is
	 * static and synchronized, so every instance shares one record of shown URIs across threads.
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
