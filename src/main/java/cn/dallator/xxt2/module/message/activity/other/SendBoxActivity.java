/*
 * Shows the messages of one box, sent or received depending on the "action" extra, and lets each
 * row play a voice clip or open a picture. The list starts from the serialized "messageDatas"
 * extra and is filtered, titled and given a category id (functionId) in initData, then shown
 * through a BoxAdapter. Load-more, refresh and the empty layout ask BoxBiz.refreshNoticeMessage
 * for messages and pass this activity as listener. Replies arrive in resolveResultData, which
 * relabels the messages and writes them to the local store on a worker thread. That thread then
 * posts message 0 to the handler, whose setData reads the list back from the store. Voice state is
 * shared through mTmpCache and isPlayVoice among voicePlayResolve, the download listener,
 * playRecord and playStop.
 */
package cn.dallator.xxt2.module.message.activity.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.activity.PicPreViewActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.param.DownloadUserFileParams;
import cn.dallator.xxt2.module.message.adapter.BoxAdapter;
import cn.dallator.xxt2.module.message.adapter.BoxAdapter.VoiceHolder;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.message.pojo.result.RefreshMsgResult;
import cn.dallator.xxt2.module.message.pojo.result.RefreshMsgResult.NoticeMsg;
import cn.dallator.xxt2.module.message.pojo.result.SendMsgSessionResult;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.download.ImageCache;
import cn.dallator.xxt2.utils.download.ImageFetcher;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.MyListView;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发件箱界面Activity
 */
public class SendBoxActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener,
        MyListView.OnRefreshListener, XListView.IXListViewListener, MediaPlayer.OnErrorListener {

    /**
     * Equals the default of the "action" intent extra, so a start without that extra opens the
     * sent box.
     */
    public static final int SENED_BOX = 0;

    /**
     * Several checks compare action to the literal 1 rather than to this constant, so the two must
     * keep the same value.
     */
    public static final int RECEVIE_BOX = 1;
    // 标题栏
    private Button leftButton;
    private TextView titleTv;
    // 内容栏
    private List<MessageData> datas;
    private XListView mListView;
    private BoxAdapter myAdapter;
    /**
     * Layout shown instead of the list when there is nothing to display; tapping it sends a new
     * server request.
     */
    private LinearLayout LEmpty;
    // 数据来源 发件箱或者收件箱
    private int action = SENED_BOX;
    // 语音
    public MediaManager voicePlayer = null;
    private AudioManager am;
    /**
     * True from playRecord until playStop; it guards stopPlayRecord, so a stop request reaches the
     * player only after a play was started.
     */
    private boolean isPlayVoice = false;
    // Voice play
    private boolean playByVoice = false;
    // 图片
    private ImageFetcher mFetcher;
    //身份信息
    private String id;
    private String mobile;
    private String type;
    private PreferencesHelper helper;
    private MainMessageBiz mainDao;
    /**
     * Holds the messages converted from the latest server page; it is replaced on each reply and
     * read by the worker thread that stores them.
     */
    private List<MessageData> list = new ArrayList<MessageData>();
    private BoxBiz mBoxBiz, boxBiz;
    /**
     * Text shown as the list's refresh time; each load or refresh request replaces it with the
     * current time formatted as yyyy-MM-dd HH:mm:ss.
     */
    private String refreshStr = "从未";
    /**
     * Category id used for both server requests and local store queries. initData derives it from
     * the first item's sendType or the "functionid" extra, and changeFuntionId and
     * resolveResultData may rewrite it later.
     */
    private int functionId;
    /**
     * Maps a voice file's absolute path to the row that asked for it; an entry means a download or
     * playback for that row is under way, and removing it marks the clip as stopped.
     */
    private HashMap<String, VoiceHolder> mTmpCache = new HashMap<String, BoxAdapter.VoiceHolder>();
    /**
     * Request code for BoxInfoActivity, checked in onActivityResult.
     */
    public static final int TO_BOXINFO = 1;
    /**
     * Passed to setPullRefreshEnable and setPullLoadEnable when the list state changes.
     */
    private boolean isPullRefresh = true, isPullLoadMore = true;
    /**
     * Static, so every instance shares it; changeFuntionId, isTeacherNotice() and
     * isOfficerNotice() write it, and resolveResultData logs it.
     */
    public static boolean isTeacherNotice = false;

    // 后台线程写库完成后刷新列表
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is ever sent, from the storing thread in resolveResultData; the handler
            // was created on the main thread, so setData and refreshListView touch views from
            // there.
            switch (msg.what) {
                case 0:
                    setData();
                    refreshListView();
                    break;
                default:
                    break;
            }
        }
    };


    public static class FlagInfo {
        public int position;            //位置
        public int tag;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The image fetcher is built before initView because initView hands it to the list, and
        // initView runs before initData because initData writes the title and divider into those
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box);
        mBoxBiz = new BoxBiz(getApplicationContext());
        // Thumbnails are 120 density-independent pixels: at a density of 2.0 this asks for 240 px.
        mFetcher = new ImageFetcher(this, Math.round(120 * App.getInstance().PIXEL_DENSITY));
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
        // Lets the in-memory image cache use a quarter of the memory available to the app.
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25%
        mFetcher.setLoadingImage(-1);
        mFetcher.addImageCache(this, cacheParams);
        mainDao = new MainMessageBiz(getApplicationContext());
        System.out.println("在校表现也来这里");
        initView();
        initData();
    }

    private void initView() {
        leftButton = (Button) findViewById(R.id.top_bar_left_btn);
        titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
        mListView = (XListView) findViewById(R.id.box_listview);
        LEmpty = (LinearLayout) findViewById(R.id.activity_box_empty_layout);
        LEmpty.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        // Pull-to-refresh at the top stays off; only the load-more footer is offered.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(isPullLoadMore);
        mListView.setRefreshTime(refreshStr);
        mListView.setImageFetcher(mFetcher);
    }

    /**
     * 获取跳转intent过来的值
     */
    private void initData() {
        // mBoxBiz (built in onCreate) serves voice file paths, while this instance serves store
        // access, picture paths and server requests.
        boxBiz = new BoxBiz(getApplicationContext());
        voicePlayer = new MediaManager();
        voicePlayer.setOnCompetionListener(this);
        helper = new PreferencesHelper(this);
        id = helper.getString("select_identityId", "");
        mobile = helper.getString("login_mobile", "");
        type = helper.getString("select_type", "");
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The voice setting is stored per login mobile under "setting_voice_" plus the number;
        // when it is on, audio switches to in-call mode, and onStop puts it back to normal.
        playByVoice = helper.getBoolean("setting_voice_" + mobile,
                false);
        if (playByVoice) {
            this.am.setMode(AudioManager.MODE_IN_CALL);
        }
        playByVoice = helper.getBoolean("setting_voice_" + mobile,
                false);
        // The serialized extra may be absent, which leaves datas null.
        datas = (List<MessageData>) getIntent().getSerializableExtra(
                "messageDatas");
        // 避免datas这里出现(mid相同)多条重复集合
        try {
            // Keeps the first of each run of equal Mid values, so only neighbours merge: Mids [a,
            // a, b, a] become [a, b, a]. A null or empty list makes get(0) throw; the empty catch
            // then leaves datas as it was and the title unset.
            List<MessageData> withoutAdjacentDuplicates = new ArrayList<MessageData>();
            withoutAdjacentDuplicates.add(datas.get(0));
            for (int i = 1; i < datas.size(); i++) {
                if (!datas.get(i - 1).Mid.equals(datas.get(i).Mid))
                    withoutAdjacentDuplicates.add(datas.get(i));
            }
            datas = withoutAdjacentDuplicates;
            // The title comes from the first item's functionName; for the meeting and material
            // notices, status 4 gets the plain title and any other status gets the 已发 form.
            if (datas.get(0).functionName.equals("会议通知")) {
                if (datas.get(0).status == 4) {
                    titleTv.setText("会议通知");
                } else {
                    titleTv.setText("已发会议通知");
                }
            } else if (datas.get(0).functionName.equals("回复会议通知")) {
                titleTv.setText("已发回复会议通知");
            } else if (datas.get(0).functionName.equals("上报材料通知")) {
                if (datas.get(0).status == 4) {
                    titleTv.setText("上报材料通知");
                } else {
                    titleTv.setText("已发上报材料通知");
                }
            } else if (datas.get(0).functionName.equals("回复上报材料通知")) {
                titleTv.setText("已发回复上报材料通知");
            } else {
                // Any other function takes its title from the "titleName" extra.
                String title = getIntent().getStringExtra("titleName");
                titleTv.setText(title);
            }
        } catch (Exception e) {
        }
        action = getIntent().getIntExtra("action", 0);
        if (action == RECEVIE_BOX) {
            // For the received box, the incoming messages go to updateMsgStatus before they are
            // shown.
            boxBiz.updateMsgStatus(datas);
        }
        if (datas != null && datas.size() > 0) {
            // Overrides run in a fixed order: a parent notice becomes 102, then a teacher notice
            // becomes 103. An officer keeps sendType 606–609, 612 or 613 and gets the ling_fg
            // divider, while any other officer id becomes 103. The isTeacherNotice() call here
            // also sets the static flag.
            functionId = datas.get(0).sendType;
            if (isParentNotice()) {
                functionId = 102;
            } else if (isTeacherNotice()) {
                functionId = 103;
            } else if (helper.isOfficer()) {
                if (functionId == 606 || functionId == 607 || functionId == 608
                        || functionId == 609 || functionId == 612 || functionId == 613) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ling_fg);
                    mListView.setDivider(drawable);
                } else {
                    functionId = 103;
                }
            }
            LogUtil.info("TAG", "time= " + datas.get(0).Mid);
            // Runs after the overrides, so 106 only gets the divider when none of the branches
            // above replaced it.
            if (functionId == 106) {
                Drawable drawable = getResources().getDrawable(R.drawable.ling_fg);
                mListView.setDivider(drawable);
            }
        } else {
            // With no messages given, the category comes from the "functionid" string extra. A
            // non-empty value is parsed and normalised, and load-more is switched on so the user
            // can fetch from the server.
            if (!CommonUtils.isEmpty(getIntent().getExtras().getString("functionid"))) {
                functionId = Integer.parseInt(getIntent().getExtras().getString("functionid"));
                changeFuntionId();
                mListView.setPullRefreshEnable(false);
                mListView.setPullLoadEnable(true);
            }
        }
        updateList();
    }

    /**
     * With type "0", 100 becomes 102. With type "1", 100 becomes 103 and the flag is set. Type "1"
     * or "10" with 103 only sets the flag, and every other case clears it without touching
     * functionId. A second call gives the same result: type "1" with 100 gives 103 the first time
     * and keeps 103 with the flag set after that.
     */
    private void changeFuntionId() {
        if (type.equals("0") && functionId == 100) {
            functionId = 102;
        } else if (type.equals("1") && functionId == 100) {
            functionId = 103;
            isTeacherNotice = true;
        } else if (type.equals("1") && functionId == 103) {
            isTeacherNotice = true;
        } else if (type.equals("10") && functionId == 103) {
            isTeacherNotice = true;
        } else {
            isTeacherNotice = false;
        }
        LogUtil.info("json", "changeFunctionId= " + functionId);
    }

    /**
     * 更新ListView
     */
    private void updateList() {
        // Once created, the adapter is reused and only fed the new list. It is created on the
        // first non-empty list with this activity as picture and voice listener, so row clicks
        // come back to onClick.
        if (datas != null && datas.size() != 0) {
            if (myAdapter != null) {
                myAdapter.setDatas(datas);
            } else {
                mListView.setPullLoadEnable(true);
                myAdapter = new BoxAdapter(this, mFetcher, datas, action, mListView);
                myAdapter.picListener = this;
                myAdapter.voiceListener = this;
                mListView.setAdapter(myAdapter);
            }
        } else {
            // An empty or null list hides the list view and shows the empty layout, even when an
            // adapter already exists.
            mListView.setVisibility(View.GONE);
            LEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onClick事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                // Result code 1 tells the caller the box was left through the back button.
                setResult(1);
                finish();
                break;
            case R.id.activity_box_empty_layout:
                // Shows the list again before the request; the empty send time asks for the newest
                // page, and the reply comes back through resolveResultData.
                mListView.setVisibility(View.VISIBLE);
                LEmpty.setVisibility(View.GONE);
                boxBiz.refreshNoticeMessage(String.valueOf(functionId), "", String.valueOf(action), type,
                        this, true, false);
                break;
            // Row views with these ids reach this method through the listeners handed to the
            // adapter in updateList.
            case R.id.box_soundLayout:
                voicePlayResolve(v);
                break;
            case R.id.box_pic:
                clickPicLayout(v);
                break;
            default:
                break;
        }
    }

    /**
     * 语音播放的逻辑
     *
     * @param v_root
     */
    private void voicePlayResolve(View v_root) {
        // The tap toggles: the first tap on a clip plays it or downloads it and records it in
        // mTmpCache, and a second tap while it plays stops it. Tapping a different clip first
        // stops the one loaded in the player. The two branches share this logic and differ only in
        // where the local path comes from.
        VoiceHolder holder = (VoiceHolder) v_root.getTag();
        if (holder != null) {
            String path = holder.path;
            int position = holder.position;
            String key = holder.url;

            VoiceHolder tmp = new VoiceHolder();
            tmp.position = position;
            tmp.path = path;
            // A holder without a path only knows the remote key, so the local file path is derived
            // from that key.
            if (path == null) {
                File file = mBoxBiz.getVoicePathByFileName(key);
                path = file.getAbsolutePath();
                if (!path.equals(voicePlayer.getPlayFilePath())) {
                    playStop();
                }
                //判断缓存Map里面是否包含path，包含且正在播放则停止播放
                if (mTmpCache.containsKey(path)) {
                    // A cached path that is not playing means its download is still running, so
                    // the tap changes nothing.
                    if (isPlayVoice) {
                        isPlayVoice = false;
                        voicePlayer.stopPlayRecord();
                        myAdapter.getItem(tmp.position).isPlayVoice = false;
                        mTmpCache.remove(path);
                        myAdapter.notifyDataSetChanged();
                    }
                } else {
                    //如果不包含，先判断下path是否存在，存在就直接播放，否则下载
                    tmp.path = path;
                    mTmpCache.put(path, tmp);
                    // A present file that reports a positive duration plays at once; a missing
                    // file, or one whose duration is zero or less, is downloaded again to the same
                    // path.
                    if (file.exists() && getVoiceDuration(path) > 0) {
                        playRecord(path);
                    } else {
                        // The row shows a loading state until the download listener clears
                        // isLoadingVoice.
                        myAdapter.showVoiceLoading(v_root);
                        downloadFile(key, path);
                    }
                }
            } else {
                if (!path.equals(voicePlayer.getPlayFilePath())) {
                    playStop();
                }
                //判断缓存Map里面是否包含path，包含且正在播放则停止播放
                if (mTmpCache.containsKey(path)) {
                    if (isPlayVoice) {
                        isPlayVoice = false;
                        voicePlayer.stopPlayRecord();
                        myAdapter.getItem(tmp.position).isPlayVoice = false;
                        mTmpCache.remove(path);
                        myAdapter.notifyDataSetChanged();
                    }
                } else {
                    mTmpCache.put(path, tmp);
                    if (new File(path).exists() && getVoiceDuration(path) > 0) {
                        playRecord(path);
                    } else {
                        myAdapter.showVoiceLoading(v_root);
                        downloadFile(key, path);
                    }
                }
            }
        }
    }

    /**
     * An empty key starts no download; download type 5 is the one used for voice clips.
     */
    private void downloadFile(String key, String path) {
        if (!CommonUtils.isEmpty(key)) {
            downloadFile(5, key, path, mVoiceDownloader);
        }
    }

    /**
     * The target path serves as both file name and tag, so the download callbacks can find the row
     * in mTmpCache by that tag.
     */
    public void downloadFile(int type, String key, String toPath, OnDownloadProgressListener listener) {
        DownloadUserFileParams params = new DownloadUserFileParams();
        params.type = type;
        params.key = key;
        params.setFileName(toPath);
        params.setTag(toPath);
        AsyncTaskLoader loader = new AsyncTaskLoader(this, false, false);
        loader.setOnDownloadProgressListener(listener);
        loader.execute(params);
    }

    // 取得语音文件Download的响应
    private OnDownloadProgressListener mVoiceDownloader = new OnDownloadProgressListener() {

        @Override
        public void onDownload(long arg0, final Object tag, long arg2, int state) {
            // Any state other than 1 clears the loading flag for the item, and on failure its cache
            // entry. Adapter changes are posted to the UI thread because this callback comes from
            // the loader.
            if (state != STATE_DOWNLOADING) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The tag is the target path set in downloadFile, the same key used in
                        // mTmpCache; on failure the entry is dropped, so the next tap tries the
                        // download again.
                        VoiceHolder holder = state == STATE_FAILED ? mTmpCache.remove(tag) : mTmpCache.get(tag);
                        if (holder != null) {
                            myAdapter.getItem(holder.position).isLoadingVoice = false;
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onFinish(final String path) {
            // Runs on the UI thread because the loader calls back off it. playStop only clears the
            // clip loaded in the player, so the new file's entry survives and playRecord can mark
            // its row as playing.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    playStop();
                    Log.i("may", "SendBoxActivity, onFinish path: " + path);
                    VoiceHolder holder = mTmpCache.get(path);
                    if (holder != null) {
                        myAdapter.getItem(holder.position).isLoadingVoice = false;
                    }
                    playRecord(path);
                    myAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * 图片预览的逻辑
     *
     * @param v_root
     */
    private void clickPicLayout(View v_root) {
        // The picture key is stored in the view's tag under the view's own id. A missing "_big"
        // file counts as not yet cached, and without a mobile connection (isMobileConnected false)
        // no preview opens.
        String key = v_root.getTag(v_root.getId()).toString();
        String path = boxBiz.getPicPathByFileName(key).getAbsolutePath();
        File file = new File(path + "_big");
        if (!file.exists()) {
            if (!ActivityTools.isMobileConnected(this)) {
                return;
            }
            myAdapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(this, PicPreViewActivity.class);
        intent.putExtra("status_height", CommonUtils.getStatusHeight(this));
        // The received box passes the local path, the key, type 3 and direction 0.
        if (action == RECEVIE_BOX) {
            intent.putExtra("picPath", path);
            intent.putExtra("key", key);
            intent.putExtra("type", 3);
            intent.putExtra("direction", 0);
            startActivity(intent);
        } else if (action == SENED_BOX) {
            // A sent key that contains the YOUJIAOPIC_PATH segment is already a path and is passed
            // alone; any other key gets its local path, the key and type 3, with no direction
            // extra.
            if (key.contains(Constant.Common.YOUJIAOPIC_PATH)) {
                intent.putExtra("picPath", key);
            } else {
                String pPath = boxBiz.getPicPathByFileName(key).getAbsolutePath();
                intent.putExtra("picPath", pPath);
                intent.putExtra("key", key);
                intent.putExtra("type", 3);
            }
            startActivity(intent);
        }
    }

    /**
     * listView的item的点击事件
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The list places two rows before the data, so the data index is position minus 2:
        // position 2 opens the first message.
        if (position < datas.size() + 2 && datas.size() != 0) {
            datas = myAdapter.getDatas();
            final MessageData data = datas.get(position - 2);
            // Only messages with status 2, 3 or 4 open the detail screen.
            if (data.status == 2 || data.status == 4 || data.status == 3) {
                Intent intent = new Intent(this, BoxInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("action", action);
                bundle.putSerializable("messageData", data);
                // downState 1 or 4 sets the flag, which is written onto the message and sent with
                // the raw downState.
                boolean flag = (data.downState == 1 || data.downState == 4) ? true : false;
                data.isNeedBroadcast = flag;
                bundle.putBoolean("flag_data", flag);
                bundle.putInt("flag_state", data.downState);
                intent.putExtras(bundle);
                startActivityForResult(intent, TO_BOXINFO);
            }
        }
    }

    /**
     * 从详情界面返回的处理
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Result 1 removes the returned "deleteData" message locally, 2 reloads the list from the
        // store, and Integer.MAX_VALUE only redraws; any other code is ignored.
        if (requestCode == TO_BOXINFO) {
            if (resultCode == 1) {
                if (data != null) {
                    MessageData deleteData = (MessageData) data.getSerializableExtra("deleteData");
                    deleteData(deleteData);
                    if (datas != null && datas.size() != 0) {
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // When the last message was removed, pull-to-refresh follows isPullRefresh
                        // and load-more is switched off.
                        mListView.setPullRefreshEnable(isPullRefresh);
                        mListView.setPullLoadEnable(false);
                    }
                }
            } else if (resultCode == 2) {
                setData();
            } else if (resultCode == Integer.MAX_VALUE) {
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Messages are matched by _id and removed by index in place.
     */
    private void deleteData(MessageData deleteData) {
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i)._id == deleteData._id) {
                    datas.remove(i);
                }
            }
        }
    }

    // 从跳转到其他Activity再回来,或者第一次进来的时候
    protected void onStart() {
        super.onStart();
        // Applies in-call mode again because onStop switched to normal mode; redrawing picks up
        // changes made to the shared message objects on other screens.
        if (playByVoice) {
            this.am.setMode(AudioManager.MODE_IN_CALL);
        }
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    public void onResume() {
        super.onResume();
        // Undoes the early exit set in onPause, so image loading resumes.
        mFetcher.setExitTasksEarly(false);
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    public void onPause() {
        super.onPause();
        // Makes the fetcher stop its tasks early and writes pending cache data, while onDestroy
        // closes the cache.
        mFetcher.setPauseWork(false);
        mFetcher.setExitTasksEarly(true);
        mFetcher.flushCache();
    }

    protected void onStop() {
        super.onStop();
        // Stops any clip when the screen is no longer visible, and restores normal audio mode only
        // when the voice setting had changed it.
        playStop();
        if (playByVoice) {
            this.am.setMode(AudioManager.MODE_NORMAL);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops all play and download records; downloads still running afterwards find no entry
        // for their tag.
        mTmpCache.clear();
        mFetcher.closeCache();
    }

    /**
     * Marks the row as playing if its path is in mTmpCache, then sets both listeners and starts
     * the player. Exceptions from the player call are only logged by the inner catch, so the
     * damaged-file toast appears only for failures in the code before it.
     */
    private void playRecord(String voicePath) {
        try {
            if (voicePlayer == null) {
                ToastUtil.showMessage(this, "录音文件出错");
            } else {
                if (playByVoice) {
                    this.am.setMode(AudioManager.MODE_IN_CALL);
                }
                VoiceHolder holder = mTmpCache.get(voicePath);
                if (holder != null) {
                    myAdapter.getItem(holder.position).isPlayVoice = true;
                    myAdapter.notifyDataSetChanged();
                }
                try {
                    isPlayVoice = true;
                    voicePlayer.setOnErrorListener(this);
                    voicePlayer.setOnCompetionListener(this);
                    voicePlayer.playRecord(voicePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            ToastUtil.showMessage(this, "此录音文件已经损坏.");
            e.printStackTrace();
        }
    }

    private void playStop() {
        // Looks up the row of the clip loaded in the player, resets its playing flag and drops its
        // cache entry. The player itself is stopped only when isPlayVoice shows a play was
        // started.
        VoiceHolder holder = mTmpCache.get(voicePlayer.getPlayFilePath());
        if (holder != null) {
            myAdapter.getItem(holder.position).isPlayVoice = false;
            if (mTmpCache.containsKey(voicePlayer.getPlayFilePath())) {
                mTmpCache.remove(voicePlayer.getPlayFilePath());
            }
            myAdapter.notifyDataSetChanged();
        } else {
            VoiceHolder tmp = null;
            if (mTmpCache.containsKey(voicePlayer.getPlayFilePath())) {
                tmp = mTmpCache.remove(voicePlayer.getPlayFilePath());
            }
            if (tmp != null) {
                myAdapter.getItem(tmp.position).isPlayVoice = false;
                myAdapter.notifyDataSetChanged();
            }
        }
        if (isPlayVoice) {
            isPlayVoice = false;
            voicePlayer.stopPlayRecord();
        }
    }

    /**
     * MediaManager reports the clip's length; voicePlayResolve treats a value above zero as
     * playable.
     */
    private int getVoiceDuration(String path) {
        return voicePlayer.getTime(path);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A clip that ends normally goes through playStop, so its row resets and its cache entry
        // is removed; the next tap plays it again.
        playStop();
    }


    /**
     * 处理请求返回的结果
     *
     * @param result
     */
    @Override
    public void resolveResultData(IResult result) {
        // RefreshMsgResult carries a page of messages and SendMsgSessionResult reports a send
        // whose tag is the row position. Any other result is handled like an empty page.
        if (result instanceof RefreshMsgResult) {
            RefreshMsgResult msgResult = (RefreshMsgResult) result;
            List<NoticeMsg> msgList = msgResult.Messages;
            // An empty page shows the "no earlier messages" toast, ends the refresh and load
            // indicators and hides the footer.
            if (msgList == null || msgList.size() == 0) {
                LogUtil.info("json", "data is null");
                ToastUtil.showToast(this, "没有更早消息了");
                refreshListView();
                mListView.hideFootView();

            } else {
                // Messages are converted for the current action; the worker thread then reverses
                // and stores them so the UI thread is not blocked.
                list.clear();
                list = new StringUtil(SendBoxActivity.this).notictMsgToData(msgList, action);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        Collections.reverse(list);
                        for (int i = 0; i < list.size(); i++) {
                            // While no messages are shown, the first converted message is also
                            // written as the main-page entry, through insertReciveMainPage for the
                            // received box and insertSendMainPage otherwise.
                            if (datas == null || (datas != null && datas.size() == 0)) {
                                if (action == RECEVIE_BOX) {
                                    insertReciveMainPage(list.get(0));
                                } else {
                                    boxBiz.insertSendMainPage(list.get(0));
                                }
                            }
                            // Labels depend on the identity type. A type "0" or "1" notice gets
                            // sendType 100 and sets functionId to 100, which changes the category
                            // used by the inserts below and by the later setData query. Other type
                            // "1" messages take a label from the first shown item's sendType, or
                            // from functionId when none is shown: 606 gives 会议通知. Type "10" labels
                            // only 103 and 108.
                            if (type.equals("0")) {
                                if (isParentNotice()) {
                                    list.get(i).functionName = "通知家长";
                                    list.get(i).sendType = 100;
                                    functionId = 100;
                                } else if (functionId == 105) {
                                    list.get(i).functionName = "成绩管理";
                                }
                            } else if (type.equals("1")) {
                                if (isTeacherNotice()) {
                                    list.get(i).functionName = "通知老师";
                                    list.get(i).sendType = 100;
                                    functionId = 100;
                                } else {
                                    int sendType;
                                    if (datas != null && datas.size() != 0) {
                                        sendType = datas.get(0).sendType;
                                    } else {
                                        sendType = functionId;
                                    }
                                    if (sendType == 106) {
                                        list.get(i).functionName = "在校表现";
                                    } else if (sendType == 102) {
                                        list.get(i).functionName = "通知家长";
                                    } else if (sendType == 101) {
                                        list.get(i).functionName = "布置作业";
                                    } else if (sendType == 103) {
                                        list.get(i).functionName = "通知老师";
                                    } else if (sendType == 108) {
                                        list.get(i).functionName = "全校通知";
                                    } else if (sendType == 606) {
                                        list.get(i).functionName = "会议通知";
                                    } else if (sendType == 607) {
                                        list.get(i).functionName = "回复会议通知";
                                    } else if (sendType == 608) {
                                        list.get(i).functionName = "上报材料通知";
                                    } else if (sendType == 609) {
                                        list.get(i).functionName = "回复上报材料通知";
                                    } else if (sendType == 612) {
                                        list.get(i).functionName = "可视化作业";
                                    } else if (sendType == 613) {
                                        list.get(i).functionName = "回复可视化作业";
                                    }
                                }
                            } else if (type.equals("10")) {
                                int sendType;
                                if (datas != null && datas.size() != 0) {
                                    sendType = datas.get(0).sendType;
                                } else {
                                    sendType = functionId;
                                }
                                if (sendType == 103) {
                                    list.get(i).functionName = "通知老师";
                                } else if (sendType == 108) {
                                    list.get(i).functionName = "全校通知";
                                }
                            }
                            // Same three-way test as setData, which pairs insertNewData with
                            // getRecevieMessagesOfType and insertNewDataTeacher with
                            // getSendedMessagesOfType, so stored rows are read back by the query
                            // that setData picks.
                            if (isCurrentParentIdentity() && action == RECEVIE_BOX) {
                                boxBiz.insertNewData(list.get(i), String.valueOf(functionId), id);
                            } else if (isTeacherNotice() || (type.equals("1") && functionId == 108 && action == 1)) {
                                LogUtil.info("json", "插入数据 functionId= " + functionId + "  isTrue= " + isTeacherNotice);
                                boxBiz.insertNewData(list.get(i), String.valueOf(functionId), id);
                            } else {
                                LogUtil.info("json", "插入数据222222");
                                boxBiz.insertNewDataTeacher(list.get(i), String.valueOf(functionId));
                            }
                        }
                        // Views are only touched after this message returns control to the main
                        // thread.
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        } else if (result instanceof SendMsgSessionResult) {
            SendMsgSessionResult msg = (SendMsgSessionResult) result;
            // The tag set on the request is the row position; Result 0 counts as success.
            int position = (Integer) msg.getTag();
            if (msg.Result == 0) {
                myAdapter.sendSuccess(position);
            } else {
                myAdapter.sendFailureForOccurError(position);
            }
        } else {
            ToastUtil.showToast(this, "没有更早消息了");
            refreshListView();
            mListView.hideFootView();
        }
    }

    /**
     * 插入主界面信息 （历史界面要插入）
     *
     * @param messageData
     */

    private void insertReciveMainPage(MessageData messageData) {
        // The content source depends on sendType: 101 uses homework, 102 and 103 use the
        // notification with function id "100", and 606–613 use the notification and set no
        // function id. 105 uses the score, 106 the school comment, and 108 the urgent notice,
        // falling back to plain content if reading it throws. Any other sendType leaves content
        // and function id unset and the class name empty.
        XXTEntity entity = new XXTEntity();
        entity.setTime(messageData.sendTime);
        String showName = "";
        String mSendType = String.valueOf(messageData.sendType);
        if (mSendType.equals("101")) {
            entity.setContent(messageData.getHomework().getMsgcontent());
            entity.setFunctionId("101");
            entity.setDrawableId("101");
            showName = "家庭作业";
        } else if (mSendType.equals("102") || mSendType.equals("103")) {
            entity.setFunctionId("100");
            entity.setDrawableId(mSendType);
            entity.setContent(StringUtil.getNcontent(messageData.getNotification()));
            showName = "学校通知";
        } else if (mSendType.equals("606")) {
            entity.setDrawableId(mSendType);
            entity.setContent(StringUtil.getNcontent(messageData.getNotification()));
            showName = "会议通知";
        } else if (mSendType.equals("607")) {
            entity.setDrawableId(mSendType);
            entity.setContent(StringUtil.getNcontent(messageData.getNotification()));
            showName = "回复会议通知";
        } else if (mSendType.equals("608")) {
            entity.setDrawableId(mSendType);
            entity.setContent(StringUtil.getNcontent(messageData.getNotification()));
            showName = "上报材料通知";
        } else if (mSendType.equals("609")) {
            entity.setDrawableId(mSendType);
            entity.setContent(StringUtil.getNcontent(messageData.getNotification()));
            showName = "回复上报材料通知 ";
        } else if (mSendType.equals("612")) {
            entity.setDrawableId(mSendType);
            entity.setContent(StringUtil.getNcontent(messageData.getNotification()));
            showName = "可视化作业";
        } else if (mSendType.equals("613")) {
            entity.setDrawableId(mSendType);
            entity.setContent(StringUtil.getNcontent(messageData.getNotification()));
            showName = "回复可视化作业";
        } else if (mSendType.equals("105")) {
            entity.setContent(messageData.getScoreContent().getContent());
            entity.setFunctionId(String.valueOf(105));
            entity.setDrawableId("105");
            showName = "成绩单";
        } else if (mSendType.equals("106")) {
            entity.setContent(messageData.getSchoolContent().getComment());
            entity.setFunctionId("106");
            entity.setDrawableId("106");
            showName = "在校表现";
        } else if (mSendType.equals("108")) {
            try {
                entity.setContent(messageData.getUrgentNotice().getContent());
            } catch (Exception e) {
                entity.setContent(messageData.getContent());
            }
            entity.setFunctionId("108");
            entity.setDrawableId("108");
            showName = "已收全校通知";
        }
        entity.setuId(id);
        entity.setFromId(messageData.sendedId);
        entity.setClassName(showName);
        entity.setType(2);
        entity.setReceverId(id);
        entity.setDirection(1);
        entity.setMessageid(messageData.Mid);
        entity.setMsgId(messageData.Mid);
        // Stored with the entity's own function id, which stays unset for sendTypes 606–613.
        mainDao.insertRecevied(entity, entity.getFunctionId(), id);
    }

    /**
     * 是否是家长的通知
     *
     * @return
     */
    private boolean isParentNotice() {
        // With messages shown, the test is type "0" and a first sendType of 100; without them,
        // type "0" with functionId 102 or 100. initData relies on this before replacing functionId
        // with 102.
        if ((datas != null && datas.size() != 0)) {
            if (type.equals("0") && (datas.get(0).sendType == 100)) {
                return true;
            }
        } else {
            if (type.equals("0") && functionId == 102) {
                return true;
            } else if (type.equals("0") && functionId == 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是老师的通知
     *
     * @return
     */
    private boolean isTeacherNotice() {
        // Also writes the static flag. The 606–613 branches return true without touching it, so
        // type "1", no messages and functionId 607 returns true and leaves the flag as it was.
        if ((datas != null && datas.size() != 0)) {
            if ((type.equals("1") && (datas.get(0).sendType == 100)) || (type.equals("10") && (datas.get(0).sendType == 103))) {
                isTeacherNotice = true;
                return true;
            }
            isTeacherNotice = false;

        } else {
            if (type.equals("1") && functionId == 103 && action == 1) {
                isTeacherNotice = true;
                return true;
            } else if (type.equals("1") && functionId == 100 && action == 1) {
                isTeacherNotice = true;
                return true;
            } else if (type.equals("1") && functionId == 606) {
                return true;
            } else if (type.equals("1") && functionId == 607) {
                return true;
            } else if (type.equals("1") && functionId == 608) {
                return true;
            } else if (type.equals("1") && functionId == 609) {
                return true;
            } else if (type.equals("1") && functionId == 612) {
                return true;
            } else if (type.equals("1") && functionId == 613) {
                return true;
            }
            isTeacherNotice = false;
        }
        return false;
    }

    /**
     * 是否是专员通知
     *
     * @return
     */
    private boolean isOfficerNotice() {
        // Same shape as isTeacherNotice(): with messages it is true for type "10" and first
        // sendType 100; without them it repeats the first two teacher checks and also writes the
        // static flag.
        if ((datas != null && datas.size() != 0)) {
            if (type.equals("10") && (datas.get(0).sendType == 100)) {
                isTeacherNotice = true;
                return true;
            }
            isTeacherNotice = false;
        } else {
            if (type.equals("1") && functionId == 103 && action == 1) {
                isTeacherNotice = true;
                return true;
            } else if (type.equals("1") && functionId == 100 && action == 1) {
                isTeacherNotice = true;
                return true;
            }
            isTeacherNotice = false;
        }
        return false;
    }

    /**
     * 给数据
     */
    private void setData() {
        // Parents' boxes are inboxes; a security user (also type "0") keeps its sent reports.
        if (isCurrentParentIdentity() && action == RECEVIE_BOX) {
            // Replaces datas with the stored messages of the current category, then rebuilds the
            // list through updateList.
            datas = boxBiz.getRecevieMessagesOfType(String.valueOf(functionId), id);
        } else {
            if (isTeacherNotice() || (type.equals("1") && functionId == 108 && action == 1)) {
                LogUtil.info("json", "获取数据 functionId= " + functionId);
                datas = boxBiz.getRecevieMessagesOfType(String.valueOf(functionId), id);
            } else {
                LogUtil.info("json", "获取数据222222");
                datas = boxBiz.getSendedMessagesOfType(String.valueOf(functionId));
            }
        }
        LogUtil.info("json", "handle size= " + datas.size());
        updateList();
    }

    /**
     * 加载更多的时候
     */
    public void onLoadMore() {
        // Normalises functionId before the request, so the category in the request matches the one
        // that resolveResultData and setData use.
        changeFuntionId();
        String sendTime;
        if (datas == null || datas.size() == 0) {
            sendTime = "";
        } else if (isCurrentParentIdentity()) {
            // The paging cursor is the send time of the last shown item: sendTime for the current
            // parent identity, date otherwise. With no data shown, an empty send time asks for the
            // newest messages.
            sendTime = StringUtil.getSendTime(datas.get(datas.size() - 1).sendTime);
        } else {
            sendTime = StringUtil.getSendTime(datas.get(datas.size() - 1).date);
        }
        // Neither trailing flag is set for load-more; the next page arrives in resolveResultData.
        boxBiz.refreshNoticeMessage(String.valueOf(functionId), sendTime, String.valueOf(action), type, this, false, false);
        // Records the request time, shown by the next refreshListView.
        refreshStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Half a second later a worker thread calls setClick(false) on the list.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mListView.setClick(false);
            }
        }).start();
    }

    /**
     * 刷新的时候
     */
    public void onRefresh() {
        // An empty send time asks for the newest messages; unlike load-more, the last flag is set
        // here.
        boxBiz.refreshNoticeMessage(String.valueOf(functionId), "", String.valueOf(action), type, this, false, true);
        refreshStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 刷新结束以后更新ListView
     */
    private void refreshListView() {
        // Runs after every reply and after network errors; with messages shown it removes the
        // blank header and turns pull-to-refresh off, and in all cases it updates the time label
        // and stops both indicators.
        if (datas != null && datas.size() != 0) {
            // 去掉上面的空白布局
            mListView.removeHeadView();
            mListView.setPullRefreshEnable(false);
            mListView.setPullLoadEnable(isPullLoadMore);
        }
        mListView.setRefreshTime(refreshStr);
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onNetExceptionOccur(NetException e) {
        // The exception tag is used as a row position, so a failed send marks that row as failed.
        super.onNetExceptionOccur(e);
        refreshListView();
        if (e != null && myAdapter != null) {
            myAdapter.sendFailureForOccurError(e.tag);
        }
    }

    @Override
    protected String getServiceURL() {
        // Depends on helper and id, which initData sets.
        return helper.getServiceURLById(id);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // For a MediaPlayer, returning false also invokes the completion listener, so playStop
        // runs twice; the second call finds no entry and isPlayVoice already false.
        playStop();
        return false;
    }

}
