/*
 * Shows one category of messages as a list, in sent or received mode according to the "action"
 * intent extra, seeded either with messages passed in the intent or, when none are passed, with a
 * "functionid" string. A function id is taken from the first message's sendType or from that
 * string, then remapped by identity type ("0" parent, "1" teacher) through changeFuntionId,
 * isParentNotice and isTeacherNotice; that id chooses the server request, the local table written
 * and the table read back. Load-more and refresh go through boxBiz.refreshNoticeMessage with this
 * activity as callback; resolveResultData converts the reply, stores it on a worker thread, then
 * posts to the handler, whose setData reloads datas and updates the adapter. Voice rows are
 * tracked in mTmpCache by local path while loading or playing; playRecord and playStop flip each
 * row's isPlayVoice flag, and missing files are downloaded through mVoiceDownloader, which starts
 * playback on finish.
 */
package cn.dallator.xxt2.module.message.activity.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IParams;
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
import cn.dallator.xxt2.module.message.activity.other.BoxInfoActivity;
import cn.dallator.xxt2.module.message.adapter.BoxAdapter;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.message.pojo.result.RefreshMsgResult;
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
 * 发件箱
 * 收件箱
 */
public class M_SendBoxActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        MediaPlayer.OnCompletionListener, MyListView.OnRefreshListener, XListView.IXListViewListener,
        MediaPlayer.OnErrorListener {
    /**
     * SENED_BOX and RECEVIE_BOX are the values of action; several checks below compare action with
     * the literal 1, which equals RECEVIE_BOX.
     */
    public static final int SENED_BOX = 0;
    public static final int RECEVIE_BOX = 1;
    /**
     * Request code for BoxInfoActivity; it shares the value 1 with RECEVIE_BOX but is only
     * compared in onActivityResult.
     */
    public static final int TO_BOXINFO = 1;

    private Button leftButton;
    /**
     * Rows given to the adapter; replaced wholesale by setData from the local store, and re-read
     * from the adapter in onItemClick so indexes match what is shown.
     */
    private List<MessageData> datas;
    /**
     * Converted messages of the latest fetch; the worker thread in resolveResultData reverses and
     * stores them.
     */
    private List<MessageData> list;
    private TextView titleTv;
    private XListView mListView;
    private BoxAdapter myAdapter;
    private int action = SENED_BOX;
    /**
     * Read from preferences with "" as default; a type of "" matches neither the "0" nor the "1"
     * branches, so it follows the non-parent, non-teacher-notice paths.
     */
    private String id, mobile, type;
    public MediaManager voicePlayer = null;
    /**
     * True from playRecord until playStop; playStop only calls stopPlayRecord while it is set, and
     * a second tap on a playing row checks it.
     */
    private boolean isPlayVoice = false;
    /**
     * Per-mobile setting; when true the audio manager is switched to MODE_IN_CALL before each
     * playback.
     */
    private boolean playByVoice = false;
    private PreferencesHelper helper;
    /**
     * Used only to map a voice url to its local file; boxBiz does the message work.
     */
    private BoxBiz mBoxBiz;
    private MainMessageBiz mainDao;
    private AudioManager am;
    private LinearLayout LEmpty;

    /**
     * Text shown as the list's last refresh time; replaced with the current timestamp on each
     * load-more or refresh.
     */
    private String refreshStr = "从未";
    /**
     * Key for requests and local tables; may be rewritten by initData, changeFuntionId and the
     * worker thread in resolveResultData.
     */
    private int functionId;
    /**
     * Static, so it is shared by every instance of this screen; written by changeFuntionId and by
     * each isTeacherNotice() call.
     */
    public static boolean isTeacherNotice = false;
    private BoxBiz boxBiz;
    private ImageFetcher mFetcher;
    /**
     * Local voice path to a holder with that row's position; an entry means the row is loading or
     * playing, and a tap on a path already present stops it instead of starting again.
     */
    private HashMap<String, BoxAdapter.VoiceHolder> mTmpCache = new HashMap<String, BoxAdapter.VoiceHolder>();
    /**
     * Applied only when a deletion empties the list.
     */
    private boolean isPullRefresh = true;
    // 是否需要加载更多
    private boolean isPullLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box);
        list = new ArrayList<MessageData>();
        mBoxBiz = new BoxBiz(getApplicationContext());
        // Thumbnails are 120 scaled by the device density, e.g. density 2.0 gives 240 px.
        mFetcher = new ImageFetcher(this, Math.round(120 * App.getInstance().PIXEL_DENSITY));
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
        cacheParams.setMemCacheSizePercent(0.25f);
        mFetcher.setLoadingImage(-1);
        mFetcher.addImageCache(this, cacheParams);
        mainDao = new MainMessageBiz(getApplicationContext());
        System.out.println("在校表现也来这里");

        // initView must run first: initData sets the title, divider and pull flags on views that
        // initView looks up.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        leftButton = (Button) findViewById(R.id.top_bar_left_btn);
        titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
        mListView = (XListView) findViewById(R.id.box_listview);
        LEmpty = (LinearLayout) findViewById(R.id.activity_box_empty_layout);

        LEmpty.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        // Pull-down refresh starts disabled; only pull-up load-more is offered.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(isPullLoadMore);
        mListView.setRefreshTime(refreshStr);
        mListView.setImageFetcher(mFetcher);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        boxBiz = new BoxBiz(getApplicationContext());
        voicePlayer = new MediaManager();
        voicePlayer.setOnCompetionListener(this);
        helper = new PreferencesHelper(this);
        id = helper.getString("select_identityId", "");
        mobile = helper.getString("login_mobile", "");
        type = helper.getString("select_type", "");
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The in-call mode set here is set again in playRecord before each playback.
        playByVoice = helper.getBoolean("setting_voice_" + mobile, false);
        if (playByVoice) {// 声音播放时的设置
            am.setMode(AudioManager.MODE_IN_CALL);
        }
        playByVoice = helper.getBoolean("setting_voice_" + mobile, false);
        String title = getIntent().getStringExtra("titleName");
        titleTv.setText(title);
        // May be null when the caller passes no messages; the else-if below then takes the id from
        // the "functionid" extra.
        datas = (List<MessageData>) getIntent().getSerializableExtra("messageDatas");
        action = getIntent().getIntExtra("action", SENED_BOX);
        // In the received box the passed messages are handed to boxBiz.updateMsgStatus before
        // display.
        if (action == 1) {
            boxBiz.updateMsgStatus(datas);
        }
        if (datas != null && datas.size() > 0) {
            // 这个消息类型是用于判断是否是学校通知
            functionId = datas.get(0).sendType;

            // Example: type "0" with a first sendType of 100 gives 102; type "1" with sendType 100
            // gives 103 and sets the static flag.
            if (isParentNotice()) {
                // 家长端学校通知
                functionId = 102;
            }
            // 老师通知
            else if (isTeacherNotice()) {
                functionId = 103;
            }
            LogUtil.info("TAG", "time= " + datas.get(0).Mid);
            // 在校表现分割线
            if (functionId == 106) {
                Drawable drawable = getResources().getDrawable(R.drawable.ling_fg);
                mListView.setDivider(drawable);
            }
        } else if (!CommonUtils.isEmpty(getIntent().getExtras().getString("functionid"))) {
            // Integer.parseInt throws on a non-numeric extra, and getExtras() must be non-null to
            // reach here.
            functionId = Integer.parseInt(getIntent().getExtras().getString("functionid"));
            changeFuntionId();
            mListView.setPullRefreshEnable(false);
            mListView.setPullLoadEnable(true);
        }
        // With no messages this shows the empty layout; its click asks the server for the newest
        // page.
        updateList();
    }

    /**
     * 根据身份不同更改id
     */
    private void changeFuntionId() {
        // 学校通知id默认为100
        if (type.equals("0") && functionId == 100) {
            // Trace: type "0", 100 becomes 102; type "1", 100 becomes 103 with the flag set; type
            // "1", 103 stays with the flag set. A second call leaves the id unchanged, so
            // onLoadMore can call this on every page.
            functionId = 102;
        }
        // 老师端
        else if (type.equals("1") && functionId == 100) {
            functionId = 103;
            isTeacherNotice = true;
        } else if (type.equals("1") && functionId == 103) {
            isTeacherNotice = true;
        } else {
            isTeacherNotice = false;
        }
        LogUtil.info("json", "changeFunctionId= " + functionId);
    }

    private void updateList() {
        // An empty or null list swaps the list for the empty layout; the list is only made visible
        // again by tapping that layout.
        if (datas == null || datas.size() == 0) {
            // 显示空布局
            mListView.setVisibility(View.GONE);
            LEmpty.setVisibility(View.VISIBLE);
        } else {
            // The first non-empty load builds the adapter with this activity as picture and voice
            // listener, so taps on box_pic and box_soundLayout in its rows reach onClick; later
            // loads just swap its data.
            if (myAdapter == null) {
                mListView.setPullLoadEnable(true);
                myAdapter = new BoxAdapter(this, mFetcher, datas, action, mListView);
                myAdapter.picListener = this;
                myAdapter.voiceListener = this;
                mListView.setAdapter(myAdapter);
            } else {
                myAdapter.setDatas(datas);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                // Result 1 is returned to the caller on the back button.
                setResult(1);
                finish();
                break;
            // 重新加载
            case R.id.activity_box_empty_layout:
                mListView.setVisibility(View.VISIBLE);
                LEmpty.setVisibility(View.GONE);
                // Asks for the newest page (empty sendTime); the reply arrives in
                // resolveResultData.
                boxBiz.refreshNoticeMessage(String.valueOf(functionId), "", String.valueOf(action), type, this, true,
                        false);
                break;
            case R.id.box_pic:
                clickPicLayout(v);
                break;
            case R.id.box_soundLayout:
                voicePlayResolve(v);
                break;

            default:
                break;
        }
    }

    /**
     * 语音点击事件
     */
    private void voicePlayResolve(final View v) {
        // 取出语音文件放在本地的路径，供播放器使用
        BoxAdapter.VoiceHolder holder = (BoxAdapter.VoiceHolder) v.getTag();
        if (holder != null) {
            String path = holder.path;
            int position = holder.position;
            String url = holder.url;
            // The cache stores a separate holder carrying only this tap's position and path.
            BoxAdapter.VoiceHolder holder1 = new BoxAdapter.VoiceHolder();
            holder1.position = position;
            holder1.path = path;
            // A null path means the row has no known local file yet, so one is derived from the
            // url below.
            if (path == null) {
                // 语音文件的本地路径，已存在则不用再下载
                final File file = mBoxBiz.getVoicePathByFileName(url);
                // 需要提前输入path，后面是异步获取数据有可能会晚
                path = file.getAbsolutePath();
                // Tapping a different row stops the voice currently playing; tapping the same one
                // leaves it for the toggle below.
                if (!path.equals(voicePlayer.getPlayFilePath())) {
                    // 跟正在播放的语音不是一个，则将正在播的停掉
                    playStop();
                }
                // Path already cached: if playing, stop it and clear the row; if still
                // downloading, nothing happens, so repeated taps start no second download.
                if (mTmpCache.containsKey(path)) {
                    if (isPlayVoice) {
                        isPlayVoice = false;
                        voicePlayer.stopPlayRecord();
                        myAdapter.getItem(holder1.position).isPlayVoice = false;
                        mTmpCache.remove(path);
                        myAdapter.notifyDataSetChanged();
                    }
                } else {
                    holder1.path = path;
                    mTmpCache.put(path, holder1);
                    // 路径下有可能会有空文件，播放时会报错，这种要判断时间
                    if (file.exists() && getVoiceDuration(path) > 0) {
                        playRecord(path);
                    } else {
                        // 正在加载
                        myAdapter.showVoiceLoading(v);
                        downloadFile(url, path);
                    }
                }
            } else {
                // Same toggle as above, for a row that already carries its local path.
                if (!path.equals(voicePlayer.getPlayFilePath())) {
                    playStop();
                }
                if (mTmpCache.containsKey(path)) {
                    if (isPlayVoice) {
                        isPlayVoice = false;
                        voicePlayer.stopPlayRecord();
                        myAdapter.getItem(holder1.position).isPlayVoice = false;
                        mTmpCache.remove(path);
                        myAdapter.notifyDataSetChanged();
                    }
                } else {
                    mTmpCache.put(path, holder1);
                    if (new File(path).exists() && getVoiceDuration(path) > 0) {
                        playRecord(path);
                    } else {// 正在加载
                        myAdapter.showVoiceLoading(v);
                        downloadFile(url, path);
                    }
                }
            }
        }
    }

    /**
     * 下载音频文件
     */
    private void downloadFile(String url, String path) {
        // An empty url starts no download.
        if (!CommonUtils.isEmpty(url)) {
            // Passes the voice listener so the finished file is played.
            downloadFile(5, url, path, mVoiceDownloader);
        }
    }

    /**
     * 通用下载附件方法
     *
     * @param type     (文件类型,FileType)
     * @param url      （要下载文件服务器链接）
     * @param toPath   （要存储文件的路径）
     * @param listener （下载回调监听器）
     */
    public void downloadFile(int type, String url, String toPath, OnDownloadProgressListener listener) {
        DownloadUserFileParams params = new DownloadUserFileParams();
        params.type = type;
        params.key = url;
        // The destination path is both file name and tag, so the listener's tag and finish path
        // are the mTmpCache key.
        params.setFileName(toPath);
        params.setTag(toPath);
        AsyncTaskLoader loader = new AsyncTaskLoader(this, false, false);
        loader.setOnDownloadProgressListener(listener);
        loader.execute(new IParams[]{params});
    }

    /**
     * 点击查看图片
     */
    private void clickPicLayout(View v) {
        // 服务器上的文件名
        String fileName = v.getTag(v.getId()).toString();
        String path = boxBiz.getPicPathByFileName(fileName).getAbsolutePath();
        // The full-size picture is kept beside the thumbnail with a "_big" suffix.
        File file = new File(path + "_big");
        // Without the big file and without a mobile connection the tap does nothing; when
        // connected the preview still opens.
        if (!file.exists()) {
            // 没有网络什么都不发生
            if (!ActivityTools.isMobileConnected(this)) {
                return;
            }
            myAdapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(this, PicPreViewActivity.class);
        intent.putExtra("status_height", CommonUtils.getStatusHeight(this));
        // 这里要区分发送和接收，因为接收和发送获取文件的字段不同，寻找文件目录下的文件需要不同的文件名
        if (action == RECEVIE_BOX) {
            intent.putExtra("picPath", path);
            // 高清文件的名称，点击下载保存的时候要下载高清图片
            intent.putExtra("key", fileName);
            intent.putExtra("type", 3);
            intent.putExtra("direction", 0);
            startActivity(intent);
        } else if (action == SENED_BOX) {
            // 幼教图片直接传文件路径
            if (fileName.contains(Constant.Common.YOUJIAOPIC_PATH)) {
                intent.putExtra("picPath", fileName);
            } else {
                path = boxBiz.getPicPathByFileName(fileName).getAbsolutePath();
                intent.putExtra("picPath", path);
                intent.putExtra("key", fileName);
                intent.putExtra("type", 3);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions are offset by 2 rows ahead of the data, so position 2 maps to
        // datas[0].
        if (position < datas.size() + 2) {
            if (datas.size() == 0) {
                return;
            }
            datas = myAdapter.getDatas();
            MessageData data = datas.get(position - 2);
            // Only messages with status 2, 3 or 4 open the detail screen; other rows ignore the
            // click.
            if ((data.status == 2)
                    || (data.status == 4)
                    || (data.status == 3)) {
                Intent intent = new Intent(this, BoxInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("action", action);
                bundle.putSerializable("messageData", data);
                // Both flags are true only for downState 1 or 4; the raw state is passed as well.
                data.isNeedBroadcast = (data.downState == 1 || data.downState == 4);
                bundle.putBoolean("flag_data", (data.downState == 1 || data.downState == 4));
                bundle.putInt("flag_state", data.downState);
                intent.putExtras(bundle);
                startActivityForResult(intent, TO_BOXINFO);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TO_BOXINFO) {
            // Result 1 carries the removed message in "deleteData"; a missing intent ends here.
            if (resultCode == 1) {// 删除了一条消息
                if (data == null) {
                    return;
                }
                MessageData deleteData = (MessageData) data.getSerializableExtra("deleteData");
                deleteData(deleteData);
                // An emptied list switches to pull-refresh and disables load-more, leaving refresh
                // as the way to fetch again.
                if (datas == null || datas.size() == 0) {
                    mListView.setPullRefreshEnable(isPullRefresh);
                    mListView.setPullLoadEnable(false);
                } else {
                    myAdapter.notifyDataSetChanged();
                }
            } else if (resultCode == 2) {// 重新发送了一下，状态变了
                // Result 2 reloads the list from the local store so a resent message shows its new
                // status.
                setData();
            } else if (resultCode == Integer.MAX_VALUE) {
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    private void deleteData(MessageData data) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            // Matching is by _id.
            if (datas.get(i)._id == data._id) {
                datas.remove(i);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables image work that onPause stopped via setExitTasksEarly(true).
        mFetcher.setExitTasksEarly(false);
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 暂停时停掉图片加载任务并写入缓存
     */
    @Override
    public void onPause() {
        super.onPause();
        // Loading is unpaused but told to exit early, and the cache is flushed so decoded images
        // survive the pause.
        mFetcher.setPauseWork(false);
        mFetcher.setExitTasksEarly(true);
        mFetcher.flushCache();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any voice and clears its row state when the screen is no longer visible.
        playStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTmpCache.clear();
        // Closes the image cache for good; it is not reopened by this screen.
        mFetcher.closeCache();
    }

    /**
     * 播放语音
     */
    private void playRecord(String voicePath) {
        try {
            // voicePlayer is created in initData, so null only occurs if playback is reached
            // before it.
            if (voicePlayer == null) {
                ToastUtil.showMessage(this, "录音文件出错");
                return;
            }
            if (playByVoice) {// 按设置切换到通话模式
                am.setMode(AudioManager.MODE_IN_CALL);
            }
            // Only a cached path can mark its row as playing; playback still starts without one.
            BoxAdapter.VoiceHolder holder = mTmpCache.get(voicePath);
            if (holder != null) {
                // 标记为正在播放
                myAdapter.getItem(holder.position).isPlayVoice = true;
                myAdapter.notifyDataSetChanged();
            }
            try {
                // The flag is set before playback, so playStop can stop it even if playRecord
                // throws inside the inner try.
                isPlayVoice = true;
                // Listeners are registered again on each playback.
                voicePlayer.setOnErrorListener(this);
                voicePlayer.setOnCompetionListener(this);
                voicePlayer.playRecord(voicePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // The outer catch covers failures outside the inner try, such as reading the adapter
            // item.
            ToastUtil.showMessage(this, "此录音文件已经损坏.");
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    private void playStop() {
        // The row is found through the player's current file path, so only the row of the last
        // played voice is reset.
        BoxAdapter.VoiceHolder holder = mTmpCache.get(voicePlayer.getPlayFilePath());
        if (holder != null) {
            myAdapter.getItem(holder.position).isPlayVoice = false;
            if (mTmpCache.containsKey(voicePlayer.getPlayFilePath())) {
                mTmpCache.remove(voicePlayer.getPlayFilePath());
            }
            myAdapter.notifyDataSetChanged();
        } else {
            BoxAdapter.VoiceHolder holder2 = null;
            if (mTmpCache.containsKey(voicePlayer.getPlayFilePath())) {
                holder2 = mTmpCache.remove(voicePlayer.getPlayFilePath());
            }
            if (holder2 != null) {
                myAdapter.getItem(holder2.position).isPlayVoice = false;
                myAdapter.notifyDataSetChanged();
            }
        }
        // Calling this while nothing plays only clears row state; it is called from onStop,
        // completion, errors, a download finishing and a tap on another row.
        if (isPlayVoice) {
            isPlayVoice = false;
            voicePlayer.stopPlayRecord();
        }
    }

    /**
     * 获得播放时间
     */
    private int getVoiceDuration(String path) {
        // Used as a validity check: a file reporting 0 is treated as missing and downloaded again.
        return voicePlayer.getTime(path);
    }

    /**
     * 播放完成后的动作，音频播放用到
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clears the finished row's playing flag and its cache entry, so the next tap plays it
        // again.
        playStop();
    }

    /**
     * 拉取通知结果
     */
    @Override
    public void resolveResultData(IResult result) {
        if (result instanceof RefreshMsgResult) {
            RefreshMsgResult msgResult = (RefreshMsgResult) result;
            List<RefreshMsgResult.NoticeMsg> msgList = msgResult.Messages;
            // An empty page means no older messages: toast, stop the indicators and hide the
            // footer.
            if (msgList == null || msgList.size() == 0) {
                LogUtil.info("json", "data is null");
                ToastUtil.showToast(this, "没有更早消息了");
                refreshListView();
                mListView.hideFootView();
                return;
            }
            list.clear();
            // Replaces list with a fresh converted list rather than refilling the cleared one.
            list = new StringUtil(this).notictMsgToData(msgList, action);
            // 将内容插入到表中
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Database writes run on a background-priority thread; the list is updated
                    // only after the handler message below.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // Items are stored in the reverse of the converted order, e.g. [A, B, C] is
                    // written C, B, A.
                    Collections.reverse(list);
                    for (int i = 0; i < list.size(); i++) {
                        // While the screen holds no messages, list.get(0), the first item after
                        // reversal, is written to the main-page summary each pass, received via
                        // insertReciveMainPage and sent via boxBiz.insertSendMainPage.
                        if (datas == null || (datas != null && datas.size() == 0)) {
                            // 插入首页
                            if (action == RECEVIE_BOX) {
                                MessageData data = list.get(0);
                                insertReciveMainPage(data);
                            } else {
                                // 发件箱数据插入首页
                                MessageData data = list.get(0);
                                boxBiz.insertSendMainPage(data);
                            }
                        }
                        if (type.equals("0")) {
                            // A parent notice is relabelled with sendType 100, and the activity's
                            // functionId is also set to 100, which then keys the inserts below and
                            // the reload in setData.
                            if (isParentNotice()) {
                                list.get(i).functionName = "通知家长";
                                list.get(i).sendType = 100;
                                functionId = 100;
                            } else if (functionId == 105) {
                                list.get(i).functionName = "成绩管理";
                            }
                        } else if (type.equals("1")) {
                            // 老师身份
                            if (isTeacherNotice()) {
                                list.get(i).functionName = "通知老师";
                                list.get(i).sendType = 100;
                                functionId = 100;
                            } else {
                                int sendType;
                                // A teacher's label comes from the first shown message's sendType,
                                // or from functionId when nothing is shown yet.
                                if (datas == null || datas.size() == 0) {
                                    sendType = functionId;
                                } else {
                                    sendType = datas.get(0).sendType;
                                }
                                // 在校表现
                                if (sendType == 106) {
                                    list.get(i).functionName = "在校表现";
                                }
                                // 通知家长
                                else if (sendType == 102) {
                                    list.get(i).functionName = "通知家长";
                                }
                                // 布置作业
                                else if (sendType == 101) {
                                    list.get(i).functionName = "布置作业";
                                }
                                // 通知老师
                                else if (sendType == 103) {
                                    list.get(i).functionName = "通知老师";
                                }
                                // 全校通知
                                else if (sendType == 108) {
                                    list.get(i).functionName = "全校通知";
                                }
                            }
                        }
                        // 家长身份
                        if (isCurrentParentIdentity()) {
                            boxBiz.insertNewData(list.get(i), String.valueOf(functionId), id);
                        } else if (isTeacherNotice() || (type.equals("1") && functionId == 108 && action == 1)) {
                            LogUtil.info("json", "插入数据 functionId= " + functionId + "  isTrue= " + isTeacherNotice);
                            boxBiz.insertNewData(list.get(i), String.valueOf(functionId), id);
                        } else {
                            LogUtil.info("json", "插入数据222222");
                            boxBiz.insertNewDataTeacher(list.get(i), String.valueOf(functionId));
                        }
                    }
                    // Message 0 reaches the handler on the main thread only after every item is
                    // stored.
                    handler.sendEmptyMessage(0);
                }
            }).start();

        } else if (result instanceof SendMsgSessionResult) {
            SendMsgSessionResult msg = (SendMsgSessionResult) result;
            int position = (Integer) msg.getTag();
            // The tag is the row position set when the send started; the adapter marks that row
            // sent.
            myAdapter.sendSuccess(position);
        } else {
            // Any other result type is handled like an empty page.
            ToastUtil.showToast(this, "没有更早消息了");
            refreshListView();
            mListView.hideFootView();
        }
    }

    /**
     * Created during activity construction on the main thread, so its messages run there and can
     * touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setData();
                    refreshListView();
                    break;
            }
        }
    };

    /**
     * 接收箱消息插入首页
     */
    private void insertReciveMainPage(MessageData data) {
        XXTEntity entity = new XXTEntity();
        entity.setTime(data.sendTime);
        String showName = "";
        String xContent = "";
        String mSendType = String.valueOf(data.sendType);
        // Each sendType chooses where the summary text comes from; a type not listed leaves
        // content and name empty and no function id set.
        if (mSendType.equals("101")) {// 家庭作业
            xContent = data.getHomework().getMsgcontent();
            entity.setContent(xContent);
            entity.setFunctionId("101");
            entity.setDrawableId("101");
            showName = "家庭作业";
        } else if (mSendType.equals("102") || mSendType.equals("103")) {
            xContent = StringUtil.getNcontent(data.getNotification());
            entity.setFunctionId("100");
            entity.setDrawableId(mSendType);
            entity.setContent(xContent);
            showName = "学校通知";
        }
        // 成绩单
        else if (mSendType.equals("105")) {
            xContent = data.getScoreContent().getContent();
            entity.setContent(xContent);
            entity.setFunctionId(String.valueOf(105));
            entity.setDrawableId("105");
            showName = "成绩单";
        }
        // 在校表现
        else if (mSendType.equals("106")) {
            xContent = data.getSchoolContent().getComment();
            entity.setContent(xContent);
            entity.setFunctionId("106");
            entity.setDrawableId("106");
            showName = "在校表现";
        }

        else if (mSendType.equals("108")) {// 全校通知
            // If reading the urgent-notice content throws, the message's plain content is used
            // instead.
            try {
                xContent = data.getUrgentNotice().getContent();
            } catch (Exception e) {
                xContent = data.getContent();
            }
            entity.setContent(xContent);
            entity.setFunctionId("108");
            entity.setDrawableId("108");
            showName = "已收全校通知";
        }
        // The identity id is both owner and receiver; the message's Mid fills both message id
        // fields.
        entity.setuId(id);
        entity.setFromId(data.sendedId);
        entity.setClassName(showName);
        entity.setType(2);
        entity.setReceverId(id);
        entity.setDirection(1);
        entity.setMessageid(data.Mid);
        entity.setMsgId(data.Mid);
        mainDao.insertRecevied(entity, entity.getFunctionId(), id);

    }

    /**
     * 判断是否是学校通知
     */
    private boolean isParentNotice() {
        // 家长
        if (datas == null || datas.size() == 0) {
            // With no messages: type "0" and id 102 or 100 is a parent notice. With messages only
            // the first message's sendType 100 counts. Nothing is changed here.
            if (type.equals("0") && functionId == 102) {
                return true;
            } else if (type.equals("0") && functionId == 100) {
                return true;
            }
        } else {
            if (type.equals("0") && datas.get(0).sendType == 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是老师端学校通知
     */
    private boolean isTeacherNotice() {
        // 老师
        if (datas == null || datas.size() == 0) {
            // Writes the static flag as a side effect. Example: type "1", no messages, id 103 and
            // action 0 returns false and clears the flag.
            if (type.equals("1") && functionId == 103 && action == 1) {
                isTeacherNotice = true;
                return true;
            } else if (type.equals("1") && functionId == 100 && action == 1) {
                isTeacherNotice = true;
                return true;
            } else {
                isTeacherNotice = false;
                return false;
            }
        } else {
            if (type.equals("1") && datas.get(0).sendType == 100) {
                isTeacherNotice = true;
                return true;
            } else {
                isTeacherNotice = false;
                return false;
            }
        }
    }

    private void setData() {
        // 根据是家长还是老师选择不同的表
        if (isCurrentParentIdentity()) {
            // Must pick the same table the worker thread wrote to, or freshly stored rows would
            // not appear.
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
        // updateList creates the adapter on the first non-empty load and otherwise swaps its data.
        updateList();
    }

    @Override
    public void onLoadMore() {
        // Recomputes the id and the static flag before each page; repeated calls keep the id
        // stable.
        changeFuntionId();
        String sendTime;
        if (datas == null || datas.size() == 0) {
            sendTime = "";
        } else if (isCurrentParentIdentity()) {
            // The oldest shown message's time is the cursor for the next page; with no messages
            // the newest page is requested. Parents use sendTime, others date.
            sendTime = StringUtil.getSendTime(datas.get(datas.size() - 1).sendTime);
        } else {
            sendTime = StringUtil.getSendTime(datas.get(datas.size() - 1).date);
        }
        // Older pages use both trailing flags false; onRefresh passes true for the last one.
        boxBiz.refreshNoticeMessage(String.valueOf(functionId), sendTime, String.valueOf(action), type, this, false, false);
        refreshStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After about 500 ms the list's click state is reset with setClick(false).
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mListView.setClick(false);
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        // Empty cursor requests the newest page.
        boxBiz.refreshNoticeMessage(String.valueOf(functionId), "", String.valueOf(action), type, this, false, true);
        refreshStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 刷新listview
     */
    private void refreshListView() {
        // Once data is shown the header is removed and pull-down disabled, restoring load-more to
        // isPullLoadMore.
        if (datas != null && datas.size() != 0) {
            mListView.removeHeadView();
            mListView.setPullRefreshEnable(false);
            mListView.setPullLoadEnable(isPullLoadMore);
        }
        mListView.setRefreshTime(refreshStr);
        // Both indicators are always stopped, whichever request finished.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onNetExceptionOccur(NetException e) {
        super.onNetExceptionOccur(e);
        refreshListView();
        // The exception's tag is the row position of a failed send, so the adapter can mark that
        // row failed.
        if (e != null && myAdapter != null) {
            myAdapter.sendFailureForOccurError(e.tag);
        }
    }

    /**
     * 播放过程中发生错误，停止播放
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // playStop clears the row and the cache entry; it copes with being called again if
        // completion also fires.
        playStop();
        return false;
    }

    @Override
    protected String getServiceURL() {
        // helper is created in initData, so this depends on initData having run.
        return helper.getServiceURLById(id);
    }

    /**
     * 下载语音文件的回调，跟下载图片不一样，需要自定义回调监听
     */
    private OnDownloadProgressListener mVoiceDownloader = new OnDownloadProgressListener() {
        /**
         * 下载进度
         */
        @Override
        public void onDownload(long downloaded, final Object tag, long size, int state) {
            // Only non-downloading states are acted on; progress updates are ignored.
            if (state != STATE_DOWNLOADING) {
                // Adapter changes are posted to the UI thread because the listener may run
                // elsewhere.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is the local path set in downloadFile. Any state other than 1
                        // clears the loading flag, and on failure the cache entry, for that row.
                        BoxAdapter.VoiceHolder holder = state == STATE_FAILED ? mTmpCache.remove(tag) : mTmpCache.get(tag);
                        if (holder != null) {
                            myAdapter.getItem(holder.position).isLoadingVoice = false;
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * 下载成功
         */
        @Override
        public void onFinish(final String path) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stops whatever else is playing first; that only removes the other voice's
                    // cache entry, so this path's entry remains for playRecord to mark its row.
                    playStop();// 停止当前播放的语音
                    Log.i("may", "M_SendBoxActivity, onFinish path: " + path);
                    BoxAdapter.VoiceHolder holder = mTmpCache.get(path);
                    if (holder != null) {
                        myAdapter.getItem(holder.position).isLoadingVoice = false;
                    }

                    // The downloaded file plays at once, completing the tap that started the
                    // download.
                    playRecord(path); // 开始播放语音
                    myAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    public static class FlagInfo {
        public int position;
        public int tag;
    }
}
