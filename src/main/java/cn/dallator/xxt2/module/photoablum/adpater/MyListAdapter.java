/*
 * Binds class-album entries to list rows that are built entirely in code, without an XML layout.
 * The first getView for a position creates the view tree, stores its children in a ViewHolder tag,
 * and later calls reuse that tree. Each bind resets every field, and fillPictures rebuilds the
 * picture grid from scratch. Images go through the shared ImageLoader singleton, which is
 * initialised here with a default configuration if nothing else has done so.
 */
package cn.dallator.xxt2.module.photoablum.adpater;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.photoablum.bean.MyBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 班级相册列表：每条显示头像、用户名、时间、内容，以及每行3张的图片九宫格。
 */
public class MyListAdapter extends BaseAdapter {
	private static final int COLUMNS = 3;

	private Context mContext;
	private List<MyBean> mList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Screen density, read once, so dip2px can convert dp sizes to pixels.
	 */
	private float density;

	public MyListAdapter(Context context, List<MyBean> list) {
		this.mContext = context;
		this.mList = list;
		this.density = context.getResources().getDisplayMetrics().density;
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		// The same placeholder drawable covers loading, an empty URI and a failed load; images are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_image)
				.showImageForEmptyUri(R.drawable.load_image)
				.showImageOnFail(R.drawable.load_image)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = buildRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyBean bean = mList.get(position);
		// Every field is set on each bind because a recycled row still shows the previous item;
		// null texts become "".
		imageLoader.displayImage(bean.avator, holder.avator, options);
		holder.name.setText(bean.name == null ? "" : bean.name);
		holder.time.setText(bean.time == null ? "" : bean.time);
		holder.content.setText(bean.content == null ? "" : bean.content);
		fillPictures(holder.pictures, bean.urls);
		return convertView;
	}

	/**
	 * 图片按每行3张排列，没有图片时隐藏
	 */
	private void fillPictures(LinearLayout pictures, String[] urls) {
		// A recycled row may still hold the previous item's pictures, so the grid is always
		// cleared first.
		pictures.removeAllViews();
		if (urls == null || urls.length == 0) {
			pictures.setVisibility(View.GONE);
			return;
		}
		pictures.setVisibility(View.VISIBLE);
		// 90dp squares with a 4dp gap; at density 2 these are 180px and 8px.
		int size = dip2px(90);
		int gap = dip2px(4);
		LinearLayout row = null;
		for (int i = 0; i < urls.length; i++) {
			// A new row starts at every multiple of 3, so 7 urls give rows of 3, 3 and 1. Row is
			// never null at addView, because index 0 always creates the first row.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				pictures.addView(row, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Each picture gets top and right margins only, so the grid has spacing below the text
			// and between columns.
			lp.setMargins(0, gap, gap, 0);
			row.addView(img, lp);
			imageLoader.displayImage(urls[i], img, options);
		}
	}

	private View buildRow(ViewHolder holder) {
		int pad = dip2px(8);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);

		holder.avator = new ImageView(mContext);
		holder.avator.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int avatorSize = dip2px(45);
		LinearLayout.LayoutParams avatorLp = new LinearLayout.LayoutParams(avatorSize, avatorSize);
		avatorLp.rightMargin = pad;
		root.addView(holder.avator, avatorLp);

		LinearLayout body = new LinearLayout(mContext);
		body.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 lets the body take all the width left after the avatar.
		root.addView(body, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout head = new LinearLayout(mContext);
		head.setOrientation(LinearLayout.HORIZONTAL);
		head.setGravity(Gravity.CENTER_VERTICAL);
		holder.name = new TextView(mContext);
		holder.name.setTextColor(Color.parseColor("#2F7BC4"));
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// The name takes the spare width, which pushes the time text to the right end of the
		// header.
		head.addView(holder.name, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		holder.time = new TextView(mContext);
		holder.time.setTextColor(Color.GRAY);
		holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		head.addView(holder.time);
		body.addView(head, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		holder.content = new TextView(mContext);
		holder.content.setTextColor(Color.BLACK);
		holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		body.addView(holder.content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		holder.pictures = new LinearLayout(mContext);
		holder.pictures.setOrientation(LinearLayout.VERTICAL);
		body.addView(holder.pictures, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private int dip2px(float dp) {
		// Adding 0.5 rounds to the nearest pixel: 45dp at density 1.5 is 67.5, plus 0.5 gives 68.
		return (int) (dp * density + 0.5f);
	}

	static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView time;
		TextView content;
		LinearLayout pictures;
	}
}
