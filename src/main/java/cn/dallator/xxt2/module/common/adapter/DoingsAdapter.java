/*
 * Lists activity entries with a title, summary, formatted start time and an image loaded through
 * Universal Image Loader. getView reuses row views through a ViewHolder and either starts an image
 * load or cancels a pending one and shows a placeholder. A static list of URIs already shown makes
 * each image fade in only the first time it loads while the process lives. setDatas refills the
 * adapter's list in place but does not call notifyDataSetChanged, so callers must do that.
 */
package cn.dallator.xxt2.module.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.pojo.result.DoingsResult;
import cn.dallator.xxt2.utils.convert.DateUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DoingsAdapter extends BaseAdapter {
	
	private List<DoingsResult.ActivitysInfo> doingslist;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private final LayoutInflater mInflater;

	/**
	 * The list is kept by reference, so setDatas changes the caller's list as well.
	 */
	public DoingsAdapter(Context context,List<DoingsResult.ActivitysInfo> doingslist,ImageLoader imageLoader,DisplayImageOptions options) {
		super();
		this.doingslist = doingslist;
		this.context=context;
		this.imageLoader=imageLoader;
		this.options=options;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return doingslist.size();
	}

	@Override
	public Object getItem(int position) {
		return doingslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		DoingsAdapter.ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.doings_item, null);
			holder = new DoingsAdapter.ViewHolder();
			holder.item_time = (TextView) v.findViewById(R.id.item_time);
			holder.item_title = (TextView) v.findViewById(R.id.item_title);
			holder.item_img = (ImageView) v.findViewById(R.id.item_img);
			holder.item_context = (TextView) v.findViewById(R.id.item_context);
			v.setTag(holder);
		} else {
			holder = (DoingsAdapter.ViewHolder) v.getTag();
		}
		DoingsResult.ActivitysInfo activitys=doingslist.get(position);
		holder.item_title.setText(activitys.Title);
		holder.item_context.setText(activitys.Summary);
		holder.item_time.setText(DateUtil.getTimeBySecond(activitys.StartTime));
		// A recycled view may still have a load running for its old row, so it is cancelled before
		// the placeholder is set; otherwise the old image could arrive later.
		if(activitys.BigPic!=null&&!"".equals(activitys.BigPic)){
			imageLoader.displayImage(activitys.BigPic, holder.item_img,options,animateFirstListener);
		} else {
			imageLoader.cancelDisplayTask(holder.item_img);
			holder.item_img.setImageResource(R.drawable.load_image);
		}
		
		return v;

	}
	public class ViewHolder {
		private TextView item_time; //时间		
		private TextView item_title; //事件标题
		private ImageView item_img; //图片
		private TextView item_context; //事件内容
	} 
	
	// 替换数据
	public void setDatas(List<DoingsResult.ActivitysInfo> doingslist) {
		// The current list is cleared before copying, so passing the adapter's own list leaves it
		// empty.
		if (this.doingslist != null) {
			this.doingslist.clear();
		}
		if (doingslist != null) {
			for (int i = 0; i < doingslist.size(); i++) {
				this.doingslist.add(doingslist.get(i));
			}
		}
	}
	/**
	 * Each adapter has its own listener, but the list of shown images is static and shared.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/** 图片加载 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized because image loader callbacks may add to it from more than one thread;
		 * entries are never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms on its first completed load; later loads of the same
				// URI, in any row, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
