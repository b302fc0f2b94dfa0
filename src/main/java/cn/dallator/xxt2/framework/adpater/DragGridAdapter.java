/*
 * Adapter for one page of the frequently used functions grid: each CommonWkListEntity becomes a
 * vertical cell with an icon above a single-line name. Cells are built in code rather than
 * inflated, sized from dp with the activity's density, and recycled through a ViewHolder stored as
 * the cell's tag.
 */
package cn.dallator.xxt2.framework.adpater;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;

import java.util.ArrayList;

/**
 * 常用功能九宫格一页的适配器：每项是功能图标加名称
 */
public class DragGridAdapter extends BaseAdapter {

	private static final int ICON_SIZE_DIP = 48;
	private static final int ITEM_PADDING_DIP = 10;
	private static final int TEXT_SIZE_SP = 14;

	private final Activity mActivity;
	private final ArrayList<CommonWkListEntity> mItems;

	/**
	 * @param gridView 使用本适配器的网格
	 */
	public DragGridAdapter(Activity activity, GridView gridView, ArrayList<CommonWkListEntity> items) {
		mActivity = activity;
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A cell is built only when nothing is recycled; a recycled convertView must be one this
		// adapter made, since its tag is cast to ViewHolder.
		if (convertView == null) {
			float density = mActivity.getResources().getDisplayMetrics().density;
			int padding = Math.round(ITEM_PADDING_DIP * density);
			// At density 2 the padding is 20 px and the icon 96 px, and the name's top margin is
			// half the padding, 10 px.
			int iconSize = Math.round(ICON_SIZE_DIP * density);

			LinearLayout layout = new LinearLayout(mActivity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			layout.setPadding(padding, padding, padding, padding);
			layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			holder = new ViewHolder();
			holder.icon = new ImageView(mActivity);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			layout.addView(holder.icon, new LinearLayout.LayoutParams(iconSize, iconSize));

			holder.name = new TextView(mActivity);
			holder.name.setGravity(Gravity.CENTER);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
			holder.name.setSingleLine(true);
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			nameParams.topMargin = padding / 2;
			layout.addView(holder.name, nameParams);

			layout.setTag(holder);
			convertView = layout;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommonWkListEntity entity = mItems.get(position);
		// A drawableId of 0 clears the icon so a recycled cell does not show the previous item's
		// image.
		if (entity.drawableId != 0) {
			holder.icon.setImageResource(entity.drawableId);
		} else {
			holder.icon.setImageDrawable(null);
		}
		holder.name.setText(entity.name);
		return convertView;
	}

	/**
	 * Keeps the cell's child views so that rebinding a recycled cell needs no lookups.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
