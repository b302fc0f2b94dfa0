package cn.dallator.xxt2.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.entity.AllClassEntity;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.download.DownloadView;
import cn.dallator.xxt2.utils.download.ImageFetcher;
import cn.dallator.xxt2.view.widget.ProgressView;

import java.util.List;

public class SubClassAdapter extends BaseAdapter implements OnDownloadProgressListener{

	
	private Context context;
	
	private final LayoutInflater mInflater;
	
	private final ImageFetcher mFetcher;
	
	/**
	 * Must be non-null: getCount reads its size directly.
	 */
	private final List<AllClassEntity> lists;
	public SubClassAdapter(Context context, List<AllClassEntity> lists,ImageFetcher fetcher) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.lists = lists;
		this.mFetcher=fetcher;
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
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (null == v) {
			v = mInflater.inflate(R.layout.sub_video_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) v.findViewById(R.id.item_img);
			holder.title = (TextView) v.findViewById(R.id.item_t1);
			holder.name = (TextView) v.findViewById(R.id.item_t2);
			holder.time = (TextView) v.findViewById(R.id.item_t3);
			holder.dView = new DownloadView();
			holder.dView.layout = v.findViewById(R.id.progress_item);
			holder.dView.imageView = holder.img;
			holder.dView.progressView = ((ProgressView) v
					.findViewById(R.id.progress_view));
			holder.dView.click2Reload = ((TextView) v
					.findViewById(R.id.click_to_reload));

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		AllClassEntity en = lists.get(position);
		holder.time.setText(en.time);
		holder.title.setText(CommUtils.ToDBC(en.title));
		// The second text line is fixed literal text, the same on every row.
		holder.name.setText("第一课");
		// The row position is stored on the image view under download_position, next to any other
		// tags the view holds.
		holder.img.setTag(R.id.download_position, position);

		toDownImage(holder.img, "" + en.imgPath, holder.dView, en);
		
		
		return v;
	}
	
	public class ViewHolder {
		TextView title;
		TextView name;
		TextView time;
		ImageView img;

		DownloadView dView;
	}
	
	// downState: 4 = failed, 1 = downloading, 2 = finished
	private void toDownImage(ImageView imageView, String url, DownloadView view,
			AllClassEntity data) {
		// Only the last branch starts a fetch. The first three just redraw a state recorded
		// earlier by onDownload.
		if (data.downState == 4) {
			view.downFailed();
			view.click2Reload.setVisibility(View.VISIBLE);
		} else if (data.downState == 1) {
			view.showProgress();
			view.setLength(data.length);
			view.setProgress(data.progress);
		} else if (data.downState == 2) {
			view.showImage();
			// A finished item is loaded straight into the ImageView, with no progress listener
			// attached.
			mFetcher.loadImage(url, imageView, false);
		} else {
			// Any other state starts a load. downState is set to 1 first,
			// so a rebind during the download restores progress instead of fetching again.
			view.start();
			data.downState = 1;
			view.imageView.setVisibility(View.GONE);
			view.setOnDownloadProgressListener(this);
			mFetcher.loadImage(url, view);
		}
	}

	@Override
	public void onDownload(long length, Object tag, long progress, int state) {
        // The tag is cast to Integer and used as an index into lists, so it must be a valid row
        // position.
        int pos = (Integer) tag;
        AllClassEntity data = lists.get(pos);
        // A failure (state 4) keeps the last length and progress. Any other state stores them, and
        // state 7 marks the item finished, e.g. state 7 sets downState 2, so the rebind takes the
        // image branch.
        if (state == 4) {
            data.downState = 4;
        } else {
            data.length = length;
            data.progress = progress;
            if (state == 7) {
                data.downState = 2;
            } else {
                data.downState = 1;
            }
        }
        notifyDataSetChanged();
	}

	@Override
	public void onFinish(String path) {
		// Only refreshes the list; the entity's state has already been updated through onDownload.
		notifyDataSetChanged();
	}

}
