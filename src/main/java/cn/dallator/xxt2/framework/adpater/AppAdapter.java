/*
 * Adapter for one page of the emoji panel: each item is a face tag string, and getView turns it
 * into an ImageView whose drawable FaceManager resolves from that tag. Item height and padding are
 * converted from dp to pixels once, in the constructor.
 */
package cn.dallator.xxt2.framework.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dallator.xxt2.utils.image.FaceManager;

import java.util.List;

/**
 * 表情面板一页的适配器，每一项是一个表情标签(如 "[/3]")，显示对应的表情图片
 */
public class AppAdapter extends BaseAdapter {

	/** 表情图片的边长(dp) */
	private static final int FACE_SIZE_DIP = 40;
	private static final int FACE_PADDING_DIP = 5;

	private final Context mContext;
	private final List<String> mFaces;
	private final int mItemSize;
	private final int mPadding;

	public AppAdapter(Context context, List<String> faces) {
		mContext = context;
		mFaces = faces;
		float density = context.getResources().getDisplayMetrics().density;
		// At density 1.5 the 40 dp size gives 60 px, and the 5 dp padding gives 7.5, rounded to 8
		// px.
		mItemSize = Math.round(FACE_SIZE_DIP * density);
		mPadding = Math.round(FACE_PADDING_DIP * density);
	}

	@Override
	public int getCount() {
		return mFaces == null ? 0 : mFaces.size();
	}

	@Override
	public Object getItem(int position) {
		return mFaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView is reused; any other view is replaced, and size, scale type and
		// padding are set just when a new one is created.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemSize));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(mPadding, mPadding, mPadding, mPadding);
		}
		int resId = FaceManager.getFaceResByTag(mFaces.get(position));
		if (resId > 0) {
			imageView.setImageResource(resId);
		} else {
			// Unknown tags clear the image so a recycled view does not keep the previous face.
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
