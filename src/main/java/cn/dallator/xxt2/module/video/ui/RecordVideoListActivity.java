/*
 * Lists the user's recorded videos and keeps them in step with VideoUploadService by exchanging
 * Messenger messages. onCreate binds and starts the service. Once connected, the activity
 * registers its own messenger with a type-1 message and then asks for the list with type 16.
 * IncommingHandler applies the service's replies to mData, the list the adapter shows, and calls
 * notifyDataSetChanged. Clicks and long presses send retry (6) or delete (9) requests back to the
 * service. Message type 2 is sent in onDestroy, before unbinding.
 */
package cn.dallator.xxt2.module.video.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.video.VideoUploadService;
import cn.dallator.xxt2.module.video.adapter.RecordVideoAdapter;
import cn.dallator.xxt2.module.video.pojos.result.Videos;
import cn.dallator.xxt2.module.video.pojos.result.VideosListResult;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.view.VideoPlayer;
import cn.dallator.xxt2.view.widget.SettingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordVideoListActivity extends BaseActivity implements
        OnItemClickListener, OnItemLongClickListener {

    /**
     * The same list instance is handed to the adapter, so every change here appears only after
     * notifyDataSetChanged is called.
     */
    private ArrayList<Videos> mData = new ArrayList<Videos>();
    private RecordVideoAdapter mAdapter;
    private SettingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video_list);
        showRightTextButton();
        setRightTextButton(R.string.record_video);
        setTopTitle(R.string.video_list);
        ListView listView = (ListView) findViewById(R.id.list_view);
        mAdapter = new RecordVideoAdapter(this, mData);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        Intent intent = new Intent(this, VideoUploadService.class);
        // Starting the service as well as binding it means the unbindService call in onDestroy
        // does not by itself end the service.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    /**
     * Finds the first entry with the same _id and copies the update into that existing object, so
     * the adapter keeps its references. With no match the list is unchanged but is still redrawn.
     */
    void updateProgress(Videos info) {
        for (Videos temp : mData) {
            if (info._id == temp._id) {
                temp.copyOf(info);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onRightTextButtonClick(Button rightBtn) {
        // Recording is allowed while at most one video is in state 1 or 4. For example, states [1,
        // 4, 3] give a count of 2, so a toast is shown instead.
        if (getUploadingNums() <= 1) {
            Intent intent = new Intent(this, VideoRecordActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.showToast(this, R.string.upload_nums_limit);
        }
    }

    // 统计状态为 4 或 1（等待上传/上传中）的视频数
    private int getUploadingNums() {
        int nums = 0;
        for (Videos temp : mData) {
            if (temp.state == 4
                    || temp.state == 1) {
                nums++;
            }
        }
        return nums;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view,
            int position, long id) {
        // Only state 2 with a non-empty URL plays the video, and state 3 opens the handling
        // dialog. Items in any other state ignore the click.
        final Videos video = (Videos) parent.getItemAtPosition(position);
        Log.d("video", "state: " + video.state + ", url: " + video.videoUrl);
        if (video.state == 2
                && !CommonUtils.isEmpty(video.videoUrl)) {
            Intent intent = new Intent(this, VideoPlayer.class);
            intent.putExtra("title", video.title);
            intent.putExtra("path", video.videoUrl);
            startActivity(intent);
        } else if (video.state == 3) {
            mDialog = new SettingDialog(this, getResources().getString(
                    R.string.video_handle), getResources().getStringArray(
                    R.array.video_handle), new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The dialog is closed first, so a toast or the delete confirmation appears
                    // without it on top.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    switch (position) {
                    case 0:
                        String videoPath = video.videoPath;
                        String picPath = video.picPath;
                        // A retry needs both the video file and its thumbnail still on disk. If
                        // either path is empty or missing, only a toast is shown and nothing is
                        // sent.
                        if (CommonUtils.isEmpty(videoPath)
                                || !new File(videoPath).exists()
                                || CommonUtils.isEmpty(picPath)
                                || !new File(picPath).exists()) {
                            ToastUtil.showToast(RecordVideoListActivity.this,
                                    R.string.origin_file_has_deleted);
                        } else {
                            sendMessage(6, video);
                        }
                        break;
                    case 1:
                        deleteNotify(video);
                        break;
                    }
                }
            });
            mDialog.show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        final Videos video = (Videos) parent.getItemAtPosition(position);
        // Videos in state 1 or 4 cannot be deleted from here. Returning true consumes the long
        // press, so onItemClick is not also delivered.
        if (video.state != 1
                && video.state != 4) {
            deleteNotify(video);
        }
        return true;
    }

    void deleteNotify(final Videos info) {
        NotiDialog dialog = new NotiDialog(this);
        dialog.show();
        dialog.setContentStr(getResources().getString(
                R.string.upload_delete_item));
        // With no negative listener, declining just leaves the list and files as they are.
        dialog.setNegativeListener(null);
        dialog.setPositiveListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finds the position of the entry whose _id matches, so it can be removed by
                // index.
                int index = -1;
                for (Videos temp : mData) {
                    index++;
                    if (temp._id == info._id) {
                        break;
                    }
                }
                if (index != -1) {
                    mData.remove(index);
                }
                // The local files are removed before the service is told with type 9, and the list
                // is redrawn last.
                String videoPath = info.videoPath;
                String picPath = info.picPath;
                if (!CommonUtils.isEmpty(videoPath)) {
                    new File(videoPath).delete();
                }
                if (!CommonUtils.isEmpty(picPath)) {
                    new File(picPath).delete();
                }
                sendMessage(9, info);
                notifyDataSetChanged();
            }
        });
    }

    void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resolveResultData(IResult ir) {
        boolean flag = false;
        if (ir instanceof VideosListResult) {
            flag = true;
        }
    }

    // 发送消息给上传服务
    private void sendMessage(int type, Object obj) {
        try {
            // Before onServiceConnected sets the outgoing messenger, messages are dropped without
            // any error.
            if (mOutcomeMessenger != null) {
                mOutcomeMessenger.send(mIncomingHandler.obtainMessage(type,
                        obj));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("video", "RecordVideoListActivity, onDestroy.");
        // This is sent while still bound, because after unbindService the service may no longer
        // receive it.
        sendMessage(2, null);
        unbindService(mConnection);
    }

    @SuppressLint("HandlerLeak")
    final class IncommingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Videos info = null;
            switch (msg.what) {
            case 7:
                info = (Videos) msg.obj;
                updateProgress(info);
                break;
            case 8:
                info = (Videos) msg.obj;
                // New items are inserted at index 0, so the newest video shows at the top.
                mData.add(0, info);
                notifyDataSetChanged();
                break;
            case 16:
                Bundle datas = (Bundle) msg.obj;
                // The reply is expected to be a Bundle holding a VideosListResult under
                // "flag_data". Its videos are appended rather than replacing the list, so a second
                // reply adds entries again.
                VideosListResult result = datas.getParcelable("flag_data");
                List<Videos> list = result.videos;
                if (!CommonUtils.isEmpty(list)) {
                    mData.addAll(list);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    private IncommingHandler mIncomingHandler = new IncommingHandler();
    /**
     * This messenger is handed to the service as replyTo, so that the service's replies reach
     * IncommingHandler.
     */
    final Messenger mIncomingMessenger = new Messenger(
            mIncomingHandler);
    Messenger mOutcomeMessenger;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // register
            mOutcomeMessenger = new Messenger(service);
            // Registration goes first with replyTo set, so the service has somewhere to answer the
            // list request that follows.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = mIncomingMessenger;

            try {
                mOutcomeMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // 请求视频列表
            sendMessage(16, null);
        }
    };
}
