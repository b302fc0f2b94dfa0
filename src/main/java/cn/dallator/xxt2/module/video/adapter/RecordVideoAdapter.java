/*
 * Shows the user's recorded videos as list rows, each with title, description, formatted date, a
 * thumbnail and a status area that depends on the video's upload state. ListView calls getView per
 * visible row; it reuses recycled rows through an ItemHolder stored as the view tag, then fills
 * them from the Videos at that position. Thumbnails come from the remote picUrl through the base
 * class's setImage, or else from the local picPath, decoded with rounded corners and kept in a
 * per-adapter soft-reference cache keyed by path.
 */
package cn.dallator.xxt2.module.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.adapter.AbstractImageAdapter;
import cn.dallator.xxt2.module.video.pojos.result.Videos;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.image.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordVideoAdapter extends AbstractImageAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<Videos> mData;
    /**
     * Maps a local picture path to its decoded thumbnail; soft references let the VM free the
     * bitmaps under memory pressure, after which loadImageFromLocal decodes the file again.
     */
    private final HashMap<String, SoftReference<Bitmap>> mImages = new HashMap<String, SoftReference<Bitmap>>();

    public RecordVideoAdapter(Context context, List<Videos> data) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        // A null list is replaced by an empty one so getCount returns 0 and the other methods
        // never dereference null.
        if (data == null) {
            mData = new ArrayList<Videos>(0);
        } else {
            mData = data;
        }

        setDefaultImage(R.drawable.details_icon_video_system);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Only a fresh row pays for inflation and the findViewById lookups; a recycled row gets
        // its holder back from the tag and has every field overwritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.video_teacher_record_list, null);

            holder = new ItemHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.msg = (TextView) convertView.findViewById(R.id.msg);
            holder.failure = (TextView) convertView.findViewById(R.id.failure);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        final Videos data = mData.get(position);
        final Context context = mContext;
        holder.title.setText(data.title);
        holder.desc.setText(data.desc);
        holder.date.setText(DateUtil.GetDateStringMethod(data.createDate, context));

        holder.image.setTag(Integer.valueOf(position));
        // State 1 and 4 are the codes the upload database manager uses for uploading and waiting
        // to upload; both show the "sending" progress, 2 hides the whole status area, and 3 shows
        // the failure views.
        switch (data.state) {
        case 1:
        case 4:
            holder.failure.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.msg.setVisibility(View.VISIBLE);
            // Both values are divided by 1000 before the int cast so large counts fit the
            // ProgressBar; for example sum 5,000,000 and progress 1,250,000 give max 5000 and
            // progress 1250, a quarter full.
            holder.progress.setMax((int) (data.sum / 1000));
            holder.progress.setProgress((int) (data.progress / 1000));
            holder.msg.setText(R.string.sending);
            break;
        case 2:
            holder.progress.setVisibility(View.GONE);
            holder.msg.setVisibility(View.GONE);
            holder.failure.setVisibility(View.GONE);
            break;
        case 3:
            holder.progress.setVisibility(View.GONE);
            holder.failure.setVisibility(View.VISIBLE);
            holder.msg.setVisibility(View.VISIBLE);
            holder.msg.setText(R.string.send_failure);
            break;
        default:
            break;
        }

        String url = data.picUrl;
        // A non-empty server thumbnail URL takes priority; only rows without one fall back to the
        // file at picPath.
        if (!TextUtils.isEmpty(url)) {
            setImage(holder.image, url, null, position);
        } else {
            holder.image.setImageBitmap(loadImageFromLocal(data.picPath));
        }

        return convertView;
    }

    /**
     * Decodes on a cache miss and also when the soft reference has been cleared; a failed decode
     * stores a reference to null, so the same path is decoded again on its next call.
     */
    private Bitmap loadImageFromLocal(String path) {

        Bitmap b;
        SoftReference<Bitmap> ref = mImages.get(path);
        if (ref == null) {
            b = loadBitmapFromLocal(path);
            mImages.put(path, new SoftReference<Bitmap>(b));
        } else {

            b = ref.get();
            if (b == null) {
                b = loadBitmapFromLocal(path);
                mImages.put(path, new SoftReference<Bitmap>(b));
            }
        }
        return b;
    }

    /**
     * Rounds 30 by 30 corners on the decoded image; an OutOfMemoryError while decoding or rounding
     * is caught and yields null, so the row shows no bitmap instead of crashing.
     */
    private Bitmap loadBitmapFromLocal(String path) {
        Bitmap localBitmap = null;
        try {
            localBitmap = BitmapFactory.decodeFile(path);
            localBitmap = BitmapUtil.getRoundedCornerBitmap(localBitmap, 30, 30);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            localBitmap = null;
        }
        return localBitmap;
    }

    /**
     * Holds the row's child views so binding a recycled row needs no further findViewById calls.
     */
    static class ItemHolder {

        ImageView image;
        TextView title;
        TextView desc;
        TextView date;
        ProgressBar progress;
        TextView msg;
        TextView failure;
    }

}
