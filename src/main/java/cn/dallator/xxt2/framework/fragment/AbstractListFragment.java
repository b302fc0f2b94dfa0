package cn.dallator.xxt2.framework.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dallator.xxt2.framework.adpater.CommonItemAdpater;
import cn.dallator.xxt2.framework.pojos.holder.base.CommonItemHolder;

import java.util.ArrayList;

/**
 * Base for fragments that show a list of CommonItemHolder items and run an item's action when it
 * is clicked.
 */
public abstract class AbstractListFragment extends BaseFragment {
	private CommonItemAdpater mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On re-creation, the list stored under "flag_data" is handed back to setListItem; with no
		// saved state nothing is restored.
		if (savedInstanceState != null) {
			setListItem(getArguments()
					.<Parcelable> getParcelableArrayList("flag_data"));
		}
	}

	/**
	 * A null list is ignored. The fragment must have arguments set, because the list is always
	 * stored there. Only the first call sets the click listener; later calls give the list view a
	 * new adapter built on the new list.
	 */
	public void setListItem(ArrayList<? extends Parcelable> datas) {
		if (datas != null) {
			getArguments().putParcelableArrayList("flag_data", datas);
			if (mAdapter == null) {
				ListView lv = getListView();
				mAdapter = new CommonItemAdpater(getContext(),
						(ArrayList) datas);
				lv.setAdapter(mAdapter);
				lv.setOnItemClickListener(mItemListener);
			} else {
				mAdapter = new CommonItemAdpater(getContext(),
						(ArrayList) datas);
				getListView().setAdapter(mAdapter);
			}
		}
	}

	@Override
	protected boolean hasData() {
		// Reports no data until a first non-null list has created the adapter.
		return mAdapter != null && mAdapter.getCount() > 0;
	}

	protected abstract ListView getListView();

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every list item is expected to be a CommonItemHolder; one without an action does
			// nothing on click.
			CommonItemHolder holder = (CommonItemHolder) parent
					.getItemAtPosition(position);
			if (holder.action != null) {
				getActivity().runOnUiThread(holder.action);
			}
		}
	};

	public void notifyDataSetChanged() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			mAdapter.clear();
		}
	}

}
