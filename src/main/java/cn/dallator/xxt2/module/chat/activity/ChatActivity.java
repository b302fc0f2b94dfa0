/*
 * Runs a one-to-one chat screen between the signed-in identity (sendId) and one peer (Receiver),
 * showing text, face, image and voice rows kept in a local ORMLite table and in server history.
 * Sends add a row at once with status 2; the request result then sets it to 1, or to 0 on failure.
 * Images and voices are uploaded first, and the returned file name is sent as the message.
 * Broadcasts, timer ticks and background tasks post numbered messages to one main-thread Handler,
 * which updates the list. Pull-to-refresh pages older rows from the local table, then from the
 * server.
 */
package cn.dallator.xxt2.module.chat.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.framework.net.OnUploadProgressListener;
import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.Constant.Common;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.adpater.AppAdapter;
import cn.dallator.xxt2.framework.net.NetUtility;
import cn.dallator.xxt2.framework.task.AsyncTaskCommitter;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.framework.task.PlayVoidTask;
import cn.dallator.xxt2.module.chat.adapter.ChatAdapter;
import cn.dallator.xxt2.module.chat.biz.ChatBiz;
import cn.dallator.xxt2.module.chat.entity.ChatMessage;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.param.DownloadUserFileParams;
import cn.dallator.xxt2.module.info.pojo.param.GetStudentInfoParams;
import cn.dallator.xxt2.module.info.pojo.param.GetTeacherInfoParams;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetTeacherInfoResult;
import cn.dallator.xxt2.module.main.dao.MainPageDao;
import cn.dallator.xxt2.module.map.dao.MessageDao;
import cn.dallator.xxt2.module.message.activity.other.ClearHistroyActivity;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.entity.Content;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.message.pojo.param.GetSessionMsgHisParams;
import cn.dallator.xxt2.module.message.pojo.param.SendMsgSessionParams;
import cn.dallator.xxt2.module.message.pojo.param.UploadParams;
import cn.dallator.xxt2.module.message.pojo.result.GetMsgResult;
import cn.dallator.xxt2.module.message.pojo.result.GetMsgResult.Msgs;
import cn.dallator.xxt2.module.message.pojo.result.GetSessionMsgHisResult;
import cn.dallator.xxt2.module.message.pojo.result.SendMsgSessionResult;
import cn.dallator.xxt2.module.message.pojo.result.UploadResult;
import cn.dallator.xxt2.module.message.pojo.upLoadTag;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.download.ImageCache;
import cn.dallator.xxt2.utils.download.ImageFetcher;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.image.FaceManager;
import cn.dallator.xxt2.utils.json.GsonParser;
import cn.dallator.xxt2.utils.net.NetUtiles;
import cn.dallator.xxt2.view.face.PageControlView;
import cn.dallator.xxt2.view.face.ScrollLayout;
import cn.dallator.xxt2.view.widget.xListView.XListView;
import cn.dallator.xxt2.view.widget.xListView.XListView.IXListViewListener;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 窗口聊天
 *
 */

public class ChatActivity extends BaseActivity implements OnClickListener, OnTouchListener, IXListViewListener {

    //是否老师用户
    private boolean isTeacher = true;
    private boolean ismutiFont = true;
    //是否存在web用户
    private boolean isWebUser = false;
    //是否存在电话用户
    private boolean isPhoneUser = false;

    /**
     * formType---来源类型（0：来自app的用户回复消息；1：电话用户回复消息；2：来自web的用户回复消息）
     */
    private String formType = "0";
    /**
     * Faces per panel page; initFacePage divides the face count by it, so 30 faces give ceil(30 /
     * 12) = 3 pages, each shown as a six-column grid of two rows.
     */
    private static final int PAGE_MAX_SIZE = 12;
    /**
     * Number of rows each pull-to-refresh step takes from the local table; getMsgDataSource moves
     * its cursor down by this amount until it reaches 0.
     */
    private static final int MSG_SIZE = 20;

    /**
     * Sentinel stored in lDte once the server history has nothing new; onRefresh then pages the
     * local table through LastOffset instead of asking the server again. resolveResultData also
     * writes the same text as a literal.
     */
    private static final String NETWORD_NULL = "net_word_null";

    /**
     * Tag of the history request. onNetExceptionOccur acts only on upLoadTag tags, so a failed
     * history request never marks a message as failed.
     */
    private static final String GET_HISTORY_TAG = "history_tag";


    //最短录音秒数
    public static final int minRecordSec = 3;
    /**
     * Audio service handle; onDestroy puts its mode back to MODE_NORMAL.
     */
    public AudioManager am;

    private RelativeLayout recordShowRl;//录音动画

    private TextView camera_text;
    private ImageView localimg_img;
    private ImageView camera_img;

    private TextView localimg_text;
    private Uri photoUri;
    private LinearLayout publish_PicLayout;
    private RelativeLayout mImportPicLayout;
    private RelativeLayout mCasmerLayout;
    private RelativeLayout publish_faceLayout;
    private ScrollLayout mScrollLayout;
    private LinearLayout faceLayout;
    private PageControlView pageControl;

    private LinearLayout send_bar_dummy;


    /**
     * Folder of cached head pictures, each saved under the bare identity id as its file name;
     * getHeadToSdcard deletes or refreshes these files and onCreate creates the folder.
     */
    String picPath = "/mnt/sdcard/youteach/xxt2/images";
    String soundPath = Common.YOUJIAOSOUND_PATH;
    // 通讯人的id
    private String Receiver = "";
    // 我的id
    private String sendId = "";
    /**
     * Peer's sid from the flag_get_photo_id extra; onCreate stores it under Receiver + "_qufen",
     * and the handler stamps it on incoming rows it builds.
     */
    private String otherSid = "";
    /**
     * Own sid, loaded from the cache only when the user is neither teacher, manager nor officer;
     * stamped on every outgoing row this class builds.
     */
    private String sid = "";
    // 消息列表
    private List<ChatMessage> messages;

    private boolean loadHead = true;

    private int title;

    // 用户类型
    private String mine = "";

    private App app;

    private RelativeLayout recordShowLy;

    /**
     * 头部控件
     */
    private TextView top_bar_tv;
    private Button top_bar_left_btn;
    private Button top_bar_right_btn;

    private ImageButton chat_img, chat_text, chat_record;
    private LinearLayout recordLy;
    private LinearLayout textLy;
    private XListView chatting_history_lv;
    ChatAdapter adapter;
    private Button sendMsg;
    private EditText text_editor;
    private int item = -1;
    private TextView recordText;
    private ImageView recordIcon;
    private ImageView recordShow;
    private TextView recordTimeTv;
    private ProgressBar recordProcess;
    private ImageView line;

    /**
     * Volume-meter timer and its task; they exist only between press and release of the record
     * area.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Countdown timer and its task for the recording seconds shown in recordTimeTv, also alive
     * only while the record area is held.
     */
    private Timer secTimer;
    private TimerTask secTask;
    /**
     * Counts page loads that brought no rows (a size of HIS_OFFSET or less in message 9000); when
     * it reaches 2 the manual load header is removed from the list.
     */
    private int nullSize = 0;

    /**
     * 短信收发字体长度
     */
    private int MSG_LENGTH = 200;

    /**
     * Message table shared with ChatAdapter, ChatBiz calls, the handler and both AsyncTasks; rows
     * are found by msgId and scoped by sendId in the ChatBiz calls.
     */
    private Dao<ChatMessage, ?> dao = null;
    private Dao<XXTEntity, ?> xxtdao = null;
    private ChatBiz msgDao = null;
    private MainMessageBiz mainMessageBiz;

    /**
     * Peer and own photo numbers, 100 by default; getHeadToSdcard downloads a head only for
     * numbers of 10000 or more and deletes the cached file otherwise.
     */
    private int photo = 100;
    private int myphoto = 100;

    public boolean playByVoice = false;

    public MediaManager mediaManager;

    /**
     * Public list of voice-playback animations; pressing the record area and onPause stop each
     * running one and remove it from the list.
     */
    public List<AnimationDrawable> animations = new ArrayList<AnimationDrawable>();

    /**
     * Soft cache of head drawables keyed by thumbnail URL, filled by loadImage; getHeadToSdcard
     * downloads again when the entry is missing or its drawable has been collected.
     */
    private HashMap<String, SoftReference<Drawable>> mImages = new HashMap<String, SoftReference<Drawable>>();
    private MediaPlayer mediaPlayer;

    /**
     * Path the edited picture is written to; it is mirrored in App.getNewimgpath, which message
     * 2000 reads to build and upload the image row.
     */
    private String newFile;
    private String tempFile;
    private String imageFilePath = "";
    private ImageFetcher mFetcher;

    private int totalPage = 0;
    /**
     * Cursor into this pair's stored rows for the next older local page; it starts at the row
     * count and getMsgDataSource lowers it by MSG_SIZE until 0.
     */
    private long offset = 0;

    /**
     * Second cursor, used after the server history is exhausted; it starts equal to offset,
     * resolveResultData lowers it by the rows already shown, and a negative value is read as 0.
     */
    private long LastOffset = 0;


    /**
     * Set to this activity in onCreate and handed to NetUtiles.download so download results come
     * back here.
     */
    private AsyncTaskCallBack callBack;
    private long recordStartTime;
    /**
     * 录音结束时间
     */
    private long recordEndTime;
    /**
     * Login mobile; onCreate uses it to build the per-mobile voice setting key.
     */
    private String mobile;
    private PreferencesHelper helperPres;
    // 短信最新一条消息
    private Msgs OneMsg;
    private GetMsgResult currentReceiverRepsonse;

    /**
     * Selectors for getOffset and setOffset: OFFSET works on offset, any other value on
     * LastOffset. HIS_OFFSET also serves as the threshold in message 9000, where a size of 2 or
     * less marks an empty page.
     */
    private static final int OFFSET = 1;
    private static final int HIS_OFFSET = 2;

    private String desc;
    private String name;

    /**
     * Label shown as the last refresh time; it starts as "never" and becomes the current time in
     * fomat each time a page arrives.
     */
    private String refreshStr = "从未";

    private static final float APP_PAGE_SIZE = 4.0f;
    /**
     * Seconds shown while recording; message 8000 counts it down from 60 and stops at 0, and
     * releasing the record area resets it to 60 when a recording was running.
     */
    private int sec = 60;

    private SimpleDateFormat fomat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //亮屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Makes sure the head picture folder exists before any head is saved or deleted in it.
        FileUtil.makeDir(picPath);
        setContentView(R.layout.activity_chat);

        // Thumbnail fetcher sized at 120 scaled by screen density, with a memory cache share of
        // 0.25; the same instance goes to the list and to ChatAdapter, and onPause and onResume
        // switch its work off and on.
        mFetcher = new ImageFetcher(this, Math.round(120 * App.getInstance().PIXEL_DENSITY));
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
        cacheParams.setMemCacheSizePercent(0.25f);
        mFetcher.setLoadingImage(R.drawable.no_image);
        mFetcher.addImageCache(this, cacheParams);
        callBack = this;
        // 初始化头部
        top_bar_tv = (TextView) findViewById(R.id.top_bar_titleTv);
        top_bar_left_btn = (Button) findViewById(R.id.top_bar_left_btn);
        top_bar_left_btn.setVisibility(View.VISIBLE);

        top_bar_right_btn = (Button) findViewById(R.id.top_bar_right_btn);
        top_bar_right_btn.setVisibility(View.VISIBLE);
        top_bar_right_btn.setText("编 辑");
        top_bar_right_btn.setOnClickListener(this);
        top_bar_left_btn.setOnClickListener(this);
        recordIcon = (ImageView) findViewById(R.id.recordicon);
        recordText = (TextView) findViewById(R.id.recordtext);
        text_editor = (EditText) findViewById(R.id.text_editor);
        // Whenever the editor gains focus or is touched, the picture panel, its spacer and the
        // face panel are hidden, so only one input panel is open at a time.
        text_editor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (publish_PicLayout.isShown()) {
                        publish_PicLayout.setVisibility(View.GONE);
                        send_bar_dummy.setVisibility(View.GONE);

                    }
                    faceLayout.setVisibility(View.GONE);
                }
            }
        });

        text_editor.setOnKeyListener(onKey);
        text_editor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (publish_PicLayout.isShown()) {
                    publish_PicLayout.setVisibility(View.GONE);
                    send_bar_dummy.setVisibility(View.GONE);
                }
                faceLayout.setVisibility(View.GONE);
                return false;
            }
        });

        line = (ImageView) findViewById(R.id.line);
        recordShowLy = (RelativeLayout) findViewById(R.id.recordShowLy);
        helperPres = new PreferencesHelper(getApplicationContext());

        // Short-message limit for replies to phone users, read from the preferences and checked by
        // onKey and the send button.
        MSG_LENGTH = helperPres.getSmsWordCount();
        faceLayout = (LinearLayout) findViewById(R.id.faceLayout);
        mobile = helperPres.getString("login_mobile", "");
        playByVoice = helperPres.getBoolean("setting_voice_" + mobile,
                false);

        // Managers and officers count as teachers: they skip the own-sid lookup below and use
        // sendId for their head picture.
        isTeacher = helperPres.isTeacher()
                || helperPres.isManager()
                || helperPres.isOfficer();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Time source for getSerTime, which stamps every outgoing row and conversation entry.
        t = new TimeUtil(getApplicationContext());
        mainMessageBiz = new MainMessageBiz(getApplicationContext());
        msgDao = new ChatBiz(getApplicationContext());
        dao = MessageDao.getInstance(getApplicationContext()).getMsgDao();
        xxtdao = MainPageDao.getInstance(getApplicationContext()).getMainMsgDao();
        //录音
        recordLy = (LinearLayout) findViewById(R.id.recordLy);
        textLy = (LinearLayout) findViewById(R.id.textLy);
        recordShow = (ImageView) findViewById(R.id.recordShow);
        recordTimeTv = (TextView) findViewById(R.id.recordTimeTv);
        recordProcess = (ProgressBar) findViewById(R.id.recordProcess);
        recordShowRl = (RelativeLayout) findViewById(R.id.recordShowRl);
        app = (App) getApplication();

        sendMsg = (Button) findViewById(R.id.send_button);
        sendMsg.setOnTouchListener(this);

        publish_PicLayout = (LinearLayout) findViewById(R.id.publish_PicLayout);
        send_bar_dummy = (LinearLayout) findViewById(R.id.send_bar_dummy);
        mImportPicLayout = (RelativeLayout) findViewById(R.id.publish_picImport);
        // The gallery and camera tiles act only on ACTION_UP and return false, leaving the touch
        // to the view's normal handling.
        mImportPicLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    getPicForSDCard();
                }
                return false;
            }
        });
        mCasmerLayout = (RelativeLayout) findViewById(R.id.publish_picCasmer);
        mCasmerLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setToCamera();
                }
                return false;
            }

        });
        //表情
        publish_faceLayout = (RelativeLayout) findViewById(R.id.publish_face);
        // Opening the face panel hides the keyboard and the picture panel with its spacer.
        publish_faceLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    hintKeyBoard();
                    faceLayout.setVisibility(View.VISIBLE);
                    publish_PicLayout.setVisibility(View.GONE);
                    send_bar_dummy.setVisibility(View.GONE);
                }
                return false;
            }

        });

        localimg_text = (TextView) findViewById(R.id.localimg_text);
        camera_text = (TextView) findViewById(R.id.casmer_text);
        localimg_img = (ImageView) findViewById(R.id.localimg_img);
        camera_img = (ImageView) findViewById(R.id.casmer_img);
        chat_img = (ImageButton) findViewById(R.id.chat_img);
        chat_img.setOnTouchListener(this);

        mediaManager = new MediaManager();
        chat_text = (ImageButton) findViewById(R.id.chat_text);
        chat_text.setOnTouchListener(this);
        chat_record = (ImageButton) findViewById(R.id.chat_record);
        chat_record.setOnTouchListener(this);
        // Press-and-hold recording: ACTION_DOWN starts a recording and two timers, ACTION_UP stops
        // them and either sends the file or discards it. Returning true keeps the gesture on this
        // view so ACTION_UP arrives; the early false returns end it at once.
        recordLy.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!ActivityTools.isSDCardExist()) {
                    ToastUtil.showMessage(ChatActivity.this, "没有SD卡");
                    return false;
                }
                // Short-message peers accept only text, so recording is refused before any file or
                // timer is created.
                if (isPhoneUser) {
                    ToastUtil.showMessage(ChatActivity.this, "短信用户只支持文字发送");
                    return false;
                }
                FileUtil.makeDir(soundPath);
                String recordFileName = "";
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Any playing voice animation is stopped, reset to its first frame and
                    // dropped, and playback is stopped before the recorder starts.
                    if (animations.size() > 0) {
                        Iterator<AnimationDrawable> iterator = animations.iterator();
                        while (iterator.hasNext()) {
                            AnimationDrawable a = iterator.next();
                            if (a != null) {
                                if (a.isRunning()) {
                                    a.stop();
                                }
                                a.selectDrawable(0);
                                iterator.remove();
                            }
                        }
                    }
                    mediaManager.stopPlayRecord();
                    recordIcon.setBackgroundResource(R.drawable.interact_icon_under1);
                    recordLy
                            .setBackgroundResource(R.drawable.interact_icon_under_s);
                    recordText.setText("松开 结束");
                    recordShowLy.setVisibility(View.VISIBLE);
                    recordStartTime = System.currentTimeMillis();
                    // The file is named by the press time in milliseconds, so a press at 12345
                    // records to 12345.mp3 in the sound folder.
                    String fileName = recordStartTime + ".mp3";
                    recordFileName = Common.YOUJIAOSOUND_PATH + "/" + fileName;

                    File file2 = new File(Common.YOUJIAOSOUND_PATH);
                    if (!file2.exists())
                        file2.mkdir();

                    PlayVoidTask playVoidTask = new PlayVoidTask(ChatActivity.this);
                    playVoidTask.execute();

                    try {
                        recordStartTime = System.currentTimeMillis();
                        mediaManager.beginRecord(recordFileName);
                        recordProcess.setVisibility(View.GONE);
                        recordShowRl.setVisibility(View.VISIBLE);
                        if (timer == null)
                            timer = new Timer();

                        if (secTimer == null)
                            secTimer = new Timer();
                        // 录音音量刷新
                        if (task == null)
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs about every 70 ms and turns the recorder amplitude into
                                    // 10 * log10; an amplitude of 1000 gives 30, drawn as the
                                    // fourth level by message 7000, and 0 gives negative infinity,
                                    // the lowest level.
                                    double amp = 10 * Math.log10(mediaManager.getAmplitude());

                                    Message msg = handler.obtainMessage();
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("Amplitude", amp);
                                    msg.setData(bundle);
                                    msg.what = 7000;
                                    msg.sendToTarget();
                                }
                            };

                        // 录音倒计时
                        if (secTask == null)
                            secTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Fires every second after a one-second delay; message 8000
                                    // takes one second off the shown countdown.
                                    handler.sendEmptyMessage(8000);
                                }
                            };

                        if (timer != null && task != null)
                            timer.schedule(task, 0, 70);

                        if (secTimer != null && secTask != null)
                            secTimer.schedule(secTask, 1000, 1000);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    recordIcon.setBackgroundResource(R.drawable.interact_icon_under1);
                    recordLy.setBackgroundDrawable(null);
                    recordText.setText("按住 说话");
                    // Timers and tasks are cancelled and set to null so the next press builds new
                    // ones; a cancelled java.util.Timer or TimerTask cannot be scheduled again.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    if (secTimer != null) {
                        secTimer.cancel();
                        secTimer = null;
                    }
                    if (secTask != null) {
                        secTask.cancel();
                        secTask = null;
                    }
                    recordEndTime = System.currentTimeMillis();

                    // Whole seconds by integer division: 2999 ms gives 2 and is rejected, 3000 ms
                    // gives 3 and is kept, because minRecordSec is 3.
                    final boolean flag = (recordEndTime - recordStartTime) / 1000 < minRecordSec ? true
                            : false;

                    if (!flag) {

                        recordShowLy.setVisibility(View.GONE);
                        // stopRecord runs only if recording actually began, since beginRecord may
                        // have thrown in ACTION_DOWN.
                        if (mediaManager.isRecord) {
                            mediaManager.stopRecord();
                            sec = 60;
                            recordTimeTv.setText(sec + "''");
                        }

                        // SetVoiceTime measures the file, stores the outgoing row, starts the
                        // upload and adds the row to the list; it is given the shared list and
                        // DAOs rather than reading the fields.
                        SetVoiceTime task1 = new SetVoiceTime(ChatActivity.this, mediaManager.getOutPutFile(), sendId, Receiver, isTeacher, sid, name, "1", messages, msgDao, mainMessageBiz);
                        task1.execute();

                    } else {
                        // A too-short recording is neither stored nor sent.
                        recordShowLy.setVisibility(View.GONE);
                        if (mediaManager.isRecord) {
                            mediaManager.stopRecord();
                            sec = 60;
                            recordTimeTv.setText(sec + "''");
                        }
                        FileUtil.deleteFile(recordFileName);

                        ToastUtil.showMessage(ChatActivity.this, "录音时间太短");
                    }

                }
                return true;
            }
        });

        chatting_history_lv = (XListView) findViewById(R.id.chatting_history_lv);

        // The list starts in normal transcript mode and switches to always-scroll after 3 seconds;
        // scroll-idle (message 4003) restores always-scroll after saveMsgSession disables it.
        chatting_history_lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        chatting_history_lv.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatting_history_lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }, 3000);

        // Touching the list hides the keyboard and returns false, so scrolling and item clicks
        // still work.
        chatting_history_lv.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hintKeyBoard();
                return false;
            }
        });

        chatting_history_lv.setXListViewListener(this);
        // Only pull-down refresh is used; onLoadMore does nothing.
        chatting_history_lv.setPullLoadEnable(false);

        chatting_history_lv.setRefreshTime(refreshStr);

        chatting_history_lv.setImageFetcher(mFetcher);

        // Header mode 2 is used with a network and 1 without; the connectivity broadcast keeps it
        // current through messages 6001 and 6002.
        if (NetUtility.isNetworkAvailable(this))
            chatting_history_lv.setHeaderMode(2);
        else
            chatting_history_lv.setHeaderMode(1);


        messages = new ArrayList<ChatMessage>();
        sendId = helperPres.getString("select_identityId", "");

        // The starting intent supplies the peer id (flag_id), its name and optional description
        // (joined with a space), the peer photo number and the peer sid.
        Receiver = getIntent().getStringExtra("flag_id");
        name = getIntent().getStringExtra("flag_name");
        desc = getIntent().getStringExtra("flag_desc");

        title = getIntent().getIntExtra("flag_title", -1);
        System.out.println("这个名字" + name + "==" + title);
        if (desc != null) name = name + " " + desc;
        loadHead = getIntent().getBooleanExtra("flag_default", true);
        photo = getIntent().getIntExtra("flag_photo", 100);
        System.out.println("家长photo=" + photo);
        myphoto = helperPres.getPhoto(sendId);
        otherSid = getIntent().getStringExtra("flag_get_photo_id");

        mine = helperPres.getString("select_type", "");

        //记录正在聊天的用户
        helperPres.setString("current_userid", Receiver);

        // For officers the role words are removed and, when three or more space-separated parts
        // remain, only the first and third are shown: "a b c" becomes "a c".
        if (helperPres.isOfficer()) {
            name = name.replaceAll(" 老师", "");
            name = name.replaceAll(" 家长", "");
            String[] str = name.split(" ");
            if (str.length > 2) {
                top_bar_tv.setText(str[0] + " " + str[2]);
            } else {
                top_bar_tv.setText(name);
            }
        } else {
            top_bar_tv.setText(name);
        }

        // Maps the peer id to its sid under "<id>_qufen"; saveMsgSession reads these keys to stamp
        // the sid on each stored history row.
        helperPres.setString(Receiver + "_qufen", otherSid);
        System.out.println("othersid=" + otherSid);
        if (otherSid != null) {
            getStudentInfoByIid(Receiver);
        }

        System.out.println("接收人id=" + Receiver);
        // Both student and teacher info are requested for the peer; resolveResultData stores
        // whichever answers and fetches its head picture.
        if (Receiver != null) {
            getStudentInfoByIid(Receiver);
            getTeacherInfoByIid(Receiver);
        }


        // Parents use their own sid: the sid comes from the cache, is stored under
        // "<sendId>_qufen", and the head picture is fetched by sid; everyone else uses sendId.
        if (!isTeacher) {
            sid = helperPres.getCacheSid(sendId);
            helperPres.setString(sendId + "_qufen", sid);
            myphoto = helperPres.getPhoto(sid);
            System.out.println("我是家长我的photo" + myphoto);
            getHeadToSdcard(sid, myphoto);
        } else {
            System.out.println("我是老师我的photo" + myphoto);
            getHeadToSdcard(sendId, myphoto);// 本地教师头像下载及更新
        }


        System.out.println("我的id=" + sendId);

        // Registers for the download, message, clear and connectivity broadcasts handled by
        // MyBroadcastReciver; onDestroy unregisters it.
        registerBoradcastReceiver();

        chatting_history_lv.setFocusable(true);
        chatting_history_lv.requestFocus();

        try {
            // offset starts at this pair's stored row count, so the first getMsgDataSource call
            // takes the newest MSG_SIZE rows: with 45 rows, offset becomes 25 and 25 is passed to
            // findAllMsg.
            offset = msgDao.MsgSize(dao, Receiver, sendId, sendId);
            LastOffset = offset;
            getMsgDataSource(OFFSET);
            msgDao.UpdateAllReadByUserId(dao, Receiver, sendId);
            adapter = new ChatAdapter(this, messages, helperPres, this, msgDao, dao, mFetcher);
            chatting_history_lv.setAdapter(adapter);
            chatting_history_lv.setSelection(messages.size() - 1);
            Msgs mc;
            String path;

            // Resumes media left open: rows with status 5, which saveMsgSession gives history
            // images and voices, or status 1. Status-5 images are downloaded again with code 4,
            // status-1 images are left alone; voices (code 6) are downloaded when the file is
            // missing, and an existing status-5 file goes to adapter.sendHandler.
            for (ChatMessage c : messages) {

                if (c.getMsgStatic() == 5 || c.getMsgStatic() == 1) {

                    if (c.getMessageType() == 1) {
                        path = mediaFilePath(Common.YOUJIAOPIC_PATH, c.getContent());
                        mc = new Msgs();
                        mc.Receiverid = c.getToId();
                        mc.Id = c.getFromId();
                        mc.Sendtime = c.getTime();
                        mc.Tname = c.getUserName();
                        try {
                            // Downloaded pictures are kept without extension (see message 3001),
                            // hence the name cut at the first dot.
                            String tempPath = Common.YOUJIAOPIC_PATH + "/" + c.getContent().substring(0, c.getContent().indexOf("."));
                            File f = new File(tempPath);
                            if (c.getMsgStatic() == 1 && !f.exists()) {
                            } else {
                                if (c.getMsgStatic() == 5) {
                                    adapter.download(mc, 4, c.getContent(),
                                            1, path, c.getMsgId(), c.getSrc(), sendId);
                                }
                            }

                        } catch (Exception e) {

                        }


                    } else if (c.getMessageType() == 2) {
                        path = mediaFilePath(Common.YOUJIAOSOUND_PATH, c.getContent());
                        mc = new Msgs();
                        mc.Receiverid = c.getToId();
                        mc.Id = c.getFromId();
                        mc.Sendtime = c.getTime();
                        mc.Tname = c.getUserName();

                        try {
                            File f = new File(path);
                            if (c.getMsgStatic() == 1 && !f.exists()) {
                                System.out.println("接收成功，但是文件不存在的");

                                adapter.download(mc, 6, c.getContent(), 1,
                                        path, c.getMsgId(), c.getSrc(), sendId);

                            } else {
                                if (c.getMsgStatic() == 5) {
                                    File file = new File(path);
                                    if (!file.exists()) {
                                        adapter.download(mc, 6, c.getContent(), 1,
                                                path, c.getMsgId(), c.getSrc(), sendId);
                                    } else {
                                        adapter.sendHandler(mc, c.getSrc(), sendId, c.getMsgId(), path);
                                    }
                                }
                            }

                        } catch (Exception e) {

                        }


                    }
                }
            }
            updateList();

            // Finds the newest received row (direction 0) and restores the reply channel from its
            // src: "1" picks short-message mode only for teachers, "2" web mode. With directions
            // [0,1,1] the walk stops at index 0; if none is 0, get(-1) throws and index falls back
            // to 0.
            if (messages != null) {
                int size = messages.size();
                int index = size - 1;
                if (size > 0) {
                    try {

                        while (messages.get(index).getDirection() != 0) {
                            if (messages.get(index - 1) != null) {
                                index = index - 1;
                            }
                        }
                    } catch (Exception e) {
                        index = 0;
                    }
                    if (messages.get(index) != null && messages.get(index).getSrc() != null) {
                        if (messages.get(index).getSrc().equals("1") && helperPres.isTeacher()) {
                            setSendUser("1");
                        }
                        if (messages.get(index).getSrc().equals("2")) {
                            setSendUser("2");
                        }
                    }
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        chatting_history_lv
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long arg3) {
                        hintKeyBoard();
                    }
                });

        // Clears the unread count for function 104 of this peer in the main message list.
        try {
            mainMessageBiz.clearMsgReadAbleSize(Receiver, "104",
                    sendId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //加载表情
        mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
        mScrollLayout
                .setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {

                    @Override
                    public void onScreenChange(int currentIndex) {
                    }
                });

        // Faces are loaded now and their pages built two seconds later on the handler thread.
        FaceManager.init();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initFacePage();
            }
        }, 2000);
        text_editor.setFocusable(true);
        text_editor.requestFocus();

        // When scrolling stops, message 4003 puts the list back into always-scroll mode.
        chatting_history_lv.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    System.out.println("调用4003");
                    handler.sendEmptyMessage(4003);

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Builds one six-column GridView per page of up to PAGE_MAX_SIZE faces inside the
     * ScrollLayout, plus one dot per page in pageControl; when a page settles, its dot is
     * highlighted and the rest are reset.
     */
    private void initFacePage() {
        int faceSize = FaceManager.getFaceSize();
        int sumPage = (int) Math.ceil(faceSize * 1.0f / PAGE_MAX_SIZE);

        pageControl = (PageControlView) findViewById(R.id.pageControl);

        GridView appPage;
        List<String> l;

        for (int i = 0; i < sumPage; i++) {
            l = FaceManager.getFaceByPage(i, PAGE_MAX_SIZE);
            appPage = new GridView(this);
            appPage.setAdapter(new AppAdapter(this, l));
            appPage.setNumColumns(6);
            appPage.setCacheColorHint(0);
            appPage.setSelector(new ColorDrawable(0));
            appPage.setOnItemClickListener(listener);

            // This listener replaces the one set just above, since a view keeps one item-click
            // listener; a tap sends the face at once as a type-3 message and closes the panel.
            appPage.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1,
                                        int position, long arg3) {
                    String faceString = parent.getItemAtPosition(position).toString();
                    doSendText(3, faceString, formType);
                    faceLayout.setVisibility(View.GONE);
                }
            });
            mScrollLayout.addView(appPage);
            pageControl.addView(initPageIndicator(this));
        }

        // The first dot starts highlighted because the ScrollLayout starts on page 0.
        if (pageControl.getChildCount() > 0)
            ((ImageView) pageControl.getChildAt(0)).setImageResource(R.drawable.interact_but_page_s);

        mScrollLayout
                .setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {

                    @Override
                    public void onScreenChange(int currentIndex) {
                    }

                    @Override
                    public void onScreenComplete(int currentIndex) {
                        // 改变底部索引图标，当前页高亮显示
                        int pageCount = pageControl.getChildCount();
                        for (int i = 0; i < pageCount; i++) {
                            ImageView imgView = (ImageView) pageControl.getChildAt(i);
                            int res = R.drawable.interact_but_page;
                            if (i == currentIndex)
                                res = R.drawable.interact_but_page_s;

                            imgView.setImageResource(res);
                        }
                    }
                });
    }

    private ImageView initPageIndicator(Context context) {
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.interact_but_page);
        return image;
    }

    public OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
        }
    };

    /**
     * Back closes the screen, the right button opens history clearing for this peer, and the load
     * header runs a refresh.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                hintKeyBoard();
                finish();
                break;
            case R.id.top_bar_right_btn: {
                hintKeyBoard();
                Intent intent = new Intent(this, ClearHistroyActivity.class);
                intent.putExtra("Receiver", Receiver);
                intent.putExtra("flag_desc", desc);
                intent.putExtra("flag_name", name);
                startActivity(intent);
                break;
            }

            // Manual load header: shows its spinner, hides the hint and runs the same paging as a
            // pull; message 9000 switches them back.
            case R.id.xlistview_header_exly: {
                ProgressBar progressBar = (ProgressBar) chatting_history_lv
                        .findViewById(R.id.xlistview_header_progressbar_ex);
                TextView textBar = (TextView) chatting_history_lv
                        .findViewById(R.id.xlistview_header_hint_textview_ex);
                progressBar.setVisibility(View.VISIBLE);
                textBar.setVisibility(View.INVISIBLE);
                onRefresh();
                break;

            }
            default:
                break;
        }

    }

    /**
     * Text of the message being sent, shared by doSendText and doSendFileMsg; doSendText swaps a
     * face code for a label after building the row, before the conversation entry is made.
     */
    private String Content;

    /**
     * 发送信息成功后调用方法（图片和声音）
     */
    private void doSendFileMsg(String Datatype, String callbackFileName,
                               int msgType, String msgId, String localFName, String formType) {
        // Second step of an image or voice send: after the upload, the server file name is sent as
        // content of Datatype "1" or "2" on the current channel, with the local msgId in the tag
        // so resolveResultData settles the same row.
        this.Content = callbackFileName;
        SendMsgSessionParams s = new SendMsgSessionParams();
        s.Id = sendId;
        s.Users = Receiver;
        s.FunctionId = "104";
        s.Usertype = mine;
        Content c = new Content(Content, Datatype, formType, "0", formType);
        s.Content = GsonParser.getInstance().ContentToJson(c);
        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        task.setLoadingMessage("发送图片声音消息...");
        upLoadTag upLoadTag = new upLoadTag();
        upLoadTag.msgId = msgId;
        upLoadTag.msgType = msgType;
        upLoadTag.localFileName = localFName;
        s.setTag(upLoadTag);// 设置标签
        if (helperPres != null && !(helperPres.getServiceURLById(sendId)).equals(""))
            task.setPriorityHostName(helperPres.getServiceURLById(sendId));
        task.execute(s);
        String tmpFileName = null;
        // Case 1 falls through to case 2, so an image row ends with localFName as its fileUrl in
        // the table and the list, after first holding the name without extension.
        switch (msgType) {
            case 1:
                tmpFileName = localFName.substring(0, localFName.lastIndexOf("."));
                try {
                    msgDao.updateMsgFileUrl(dao, msgId, tmpFileName, sendId);
                    for (ChatMessage cc : messages) {
                        try {
                            if (cc.getMsgId().equals(msgId)) {
                                cc.setFileUrl(tmpFileName);
                            }
                        } catch (NullPointerException e) {

                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // 继续执行 case 2 的处理
            case 2:
                try {
                    msgDao.updateMsgFileUrl(dao, msgId, localFName, sendId);
                    for (ChatMessage cc : messages) {
                        if (cc.getMsgId().equals(msgId)) {
                            cc.setFileUrl(localFName);
                        }

                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        updateList();
    }

    /**
     * 文件上传逻辑
     *
     * @param path       图片或者录音的本地路径
     * @param msgId      消息唯一ID
     * @param msgType    消息类型 1为图片，2为录音
     * @param type       文件类型
     * @param localFName 本地文件名
     */
    private void upload(String path, final String msgId, final int msgType, String type, final String localFName) {
        // The upLoadTag carries msgId, message type and local name through the request, so
        // resolveResultData (UploadResult) and onNetExceptionOccur can find the row; the
        // per-identity server URL is preferred when one is set.
        UploadParams request = new UploadParams();
        request.type = type;
        if ("1".equals(type)) {
            request.Id = null;
        }
        request.setFileName(path);
        upLoadTag upLoadTag = new upLoadTag();
        upLoadTag.msgId = msgId;
        upLoadTag.msgType = msgType;
        upLoadTag.localFileName = localFName;
        request.setTag(upLoadTag);
        AsyncTaskCommitter task = new AsyncTaskCommitter(this, false, false);
        task.setCommitMessage("上传文件");
        if (helperPres != null && !(helperPres.getServiceURLById(sendId)).equals(""))
            task.setPriorityHostName(helperPres.getServiceURLById(sendId));
        task.setOnUploadProgressListener(new OnUploadProgressListener() {

            @Override
            public void onUpload(long length, Object tag, long transferred, int state) {
                Log.d("may", "len: " + length + ", progress: " + transferred + ", state: " + state + ", tag: " + tag);

                // Any progress state other than 7 or 1 marks the row as failed through
                // setMsgFailue.
                if (state != 7 && state != 1) {
                    setMsgFailue(msgId);
                }
            }
        });
        task.execute(request);
    }

    /**
     * 注册广播接收
     */
    private void registerBoradcastReceiver() {
        // Each custom action maps to a handler code in MyBroadcastReciver: voice download 4000 or
        // 4002, image download 3001 or 3002, resend 5000, new message 1000, cleared history 6000,
        // retry download 10000; connectivity picks the header mode.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("android.intent.action.xxt.pingan.DownLoadVoiceBroadcast");
        myIntentFilter.addAction("android.intent.action.xxt.pingan.DownLoadImgBroadcast");
        myIntentFilter.addAction("android.intent.action.xxt.pingan.DownLoadImgFaile");
        myIntentFilter.addAction("android.intent.action.xxt.pingan.DownVoiceFaile");
        myIntentFilter.addAction("android.intent.action.xxt.pingan.FMsgBroadcast");
        myIntentFilter.addAction("android.intent.action.xxt.pingan.OneMsgBroadcast");
        myIntentFilter.addAction("android.intent.action.xxt.pingan.ClearHistroyBroadcast");
        myIntentFilter.addAction("android.intent.action.xxt.pingan.ReLoadBroadcast");
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myBroadcastReciver = new MyBroadcastReciver();
        registerReceiver(myBroadcastReciver, myIntentFilter);
    }

    /**
     * 注销广播接收
     */
    @Override
    protected void onDestroy() {
        //清除图片
        app.setImgpath("");
        // Unregistering throws IllegalArgumentException when the receiver is not registered; that
        // case is ignored so the rest of the teardown still runs.
        app.setNewimgpath("");
        try {
            unregisterReceiver(myBroadcastReciver);
        } catch (IllegalArgumentException e) {
        }
        am.setMode(AudioManager.MODE_NORMAL);
        killMediaPlayer();
        // Clears the current_userid value that onCreate set to this peer.
        helperPres.setString("current_userid", null);

        try {
            // Passes this pair's rows to ChatBiz.SetAllMsgFalureStatic as the last store update
            // before the activity ends.
            msgDao.SetAllMsgFalureStatic(dao, Receiver, sendId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * 从sdcard中获得图片
     */
    private void getPicForSDCard() {
        // Opens a chooser for any image; the result returns with request code 0.
        publish_PicLayout.setVisibility(View.GONE);
        send_bar_dummy.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
    }

    /**
     * 启动照相
     */
    private void setToCamera() {
        publish_PicLayout.setVisibility(View.GONE);
        send_bar_dummy.setVisibility(View.GONE);
        // The camera writes <millis>.jpg and the edited copy will be <millis>0.jpg, both also
        // stored on App; a clock of 12345 gives 12345.jpg and 123450.jpg. The two clock reads are
        // separate, so the stems can differ.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            imageFilePath = Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + ".jpg";
            app.setImgpath(imageFilePath);

            newFile = Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + "0" + ".jpg";
            app.setNewimgpath(newFile);
            File imageFile = new File(imageFilePath);
            photoUri = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTIVITY返回链接
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 (gallery) and 1 (camera) both lead to DealPicActivity with request 2; a
        // successful 2 posts message 2000, which stores and uploads the edited file.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    String path = null;
                    ContentResolver resolver = this.getContentResolver();
                    if (null != resolver) {
                        path = CommUtils.getPathFromUri(uri, this);
                    }
                    // When the content resolver yields no file path, the raw URI path is used
                    // instead.
                    if (uri != null && TextUtils.isEmpty(path)) {
                        path = uri.getPath();
                    }
                    if (path != null) {
                        String extendName = FileUtil.getExtend(path);
                        // The edited copy keeps the picked file's extension under a new
                        // millisecond name in the picture folder.
                        newFile = Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + extendName;
                        app.setNewimgpath(newFile);
                        app.setImgpath(path);
                        tempFile = path;
                        Intent i = new Intent(this, DealPicActivity.class);
                        i.putExtra("picPath", path);
                        i.putExtra("newFile", app.getNewimgpath());
                        startActivityForResult(i, 2);

                    } else {
                        ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
                    }
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                imageFilePath = app.getImgpath();
                newFile = app.getNewimgpath();
                tempFile = newFile;
                Intent i = new Intent(this, DealPicActivity.class);
                i.putExtra("picPath", imageFilePath);
                i.putExtra("newFile", app.getNewimgpath());
                startActivityForResult(i, 2);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                handler.sendEmptyMessage(2000);
            }
        }
    }

    /**
     * 更新列表
     */
    private void updateList() {

        // Called after every list change, including from handler messages, so the view always
        // redraws and jumps to the newest row.
        if (adapter != null) {
            adapter.notifyDataSetChanged();


        }
        if (messages.size() > 0) {
            // List positions count the list's header rows before the messages.
            chatting_history_lv.setSelection(messages.size() - 1 + chatting_history_lv.getHeaderViewsCount());
        }

    }


    /**
     * 请求成功..
     */
    @Override
    public void resolveResultData(IResult result) {
        // Sorts each finished request by result type: history pages, session sends, uploads, and
        // teacher or student info.
        super.resolveResultData(result);

        if (result instanceof GetSessionMsgHisResult) {
            GetSessionMsgHisResult hisResult = (GetSessionMsgHisResult) result;
            if (hisResult != null && hisResult.Result == 0) {
                if (hisResult.Messages != null && hisResult.Messages.size() > 0) {
                    // lDte takes the first returned Sendtime. If it equals the oldest shown time
                    // (both padded by addZeroForNum), the server sent what is already shown: lDte
                    // becomes the sentinel, LastOffset drops by the shown count (45 with 30 shown
                    // gives 15) and paging goes local.
                    lDte = hisResult.Messages.get(0).Sendtime;
                    if (messages.size() > 0) {
                        String time2 = CommUtils.addZeroForNum(messages.get(0).getTime());
                        String time1 = CommUtils.addZeroForNum(lDte);
                        if (time1.equals(time2)) {
                            lDte = "net_word_null";

                            LastOffset -= messages.size();
                            onRefresh();
                            return;
                        }
                    }
                    // New history rows are stored and merged into the list, and the refresh label
                    // gets the current time.
                    saveMsgSession(sendId, hisResult.Messages);
                    refreshStr = fomat.format(new Date());
                    chatting_history_lv.setRefreshTime(refreshStr);
                } else {
                    System.out.println("4");
                    lDte = NETWORD_NULL;
                    LastOffset -= messages.size();
                    onRefresh();
                }
            } else {
                System.out.println("5");
                // A failed history answer is reported as sendHandlerMsg(1), a size of 2 in message
                // 9000, which counts as an empty page.
                sendHandlerMsg(1);
            }
        } else if (result instanceof SendMsgSessionResult) {
            SendMsgSessionResult s = (SendMsgSessionResult) result;
            upLoadTag upLoadTag = (upLoadTag) result.getTag();

            if (s != null && s.Result == 0) {

                /**
                 * 消息发送成功进行数据库相应字段的更新
                 */
                if (upLoadTag.msgId == null) {
                    return;
                }
                try {
                    // On success the row gets status 1 and its local time-based id is replaced by
                    // the server Mid, in the table and in memory, so later lookups by Mid find it.
                    msgDao.updateMsgStatic(dao, upLoadTag.msgId, 1, sendId, s.Mid);
                    for (ChatMessage cc : messages) {
                        if (cc.getMsgId().equals(upLoadTag.msgId)) {
                            cc.setMsgStatic(1);
                            cc.setMsgId(s.Mid);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                /**
                 * 消息发送失败进行数据库相应字段的更新
                 */
                if (upLoadTag.msgId == null) {
                    return;
                }
                try {
                    // On failure the row gets status 0, keeping its local id, which the resend
                    // path reuses.
                    msgDao.updateMsgStatic(dao, upLoadTag.msgId, 0, sendId, s.Mid);
                    for (ChatMessage cc : messages) {
                        if (cc.getMsgId().equals(upLoadTag.msgId))
                            cc.setMsgStatic(0);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            updateList();
        } else if (result instanceof UploadResult) {
            UploadResult uploadResult = (UploadResult) result;
            upLoadTag upLoadTag = (upLoadTag) result.getTag();
            // A good upload sends the file name as an image ("1") or voice ("2") message; any
            // other result shows a toast and marks the row failed.
            if (uploadResult.Result == 0) {
                if (upLoadTag.msgType == 1) {
                    doSendFileMsg("1", uploadResult.Filename, upLoadTag.msgType, upLoadTag.msgId, upLoadTag.localFileName, formType);

                    try {
                        // The sent picture is renamed to its bare name: "/a/b/123.jpg" gives
                        // substring(5, 8) = "123", matching how downloaded pictures are kept.
                        String tempPath = upLoadTag.localFileName.substring(upLoadTag.localFileName.lastIndexOf("/") + 1, upLoadTag.localFileName.indexOf("."));
                        FileUtil.reNameFile(upLoadTag.localFileName, tempPath);
                    } catch (Exception e) {

                    }

                } else {
                    doSendFileMsg("2", uploadResult.Filename, upLoadTag.msgType, upLoadTag.msgId, upLoadTag.localFileName, formType);
                }
            } else {
                ToastUtil.showMessage(this, "上传文件失败，请重试..网络不稳定");
                setMsgFailue(upLoadTag.msgId);
            }
        } else if (result instanceof GetTeacherInfoResult) {
            System.out.println("返回老师信息");
            GetTeacherInfoResult tInfo = (GetTeacherInfoResult) result;
            String tag = (String) result.getTag();
            // Teacher info stores the id as its own sid and the photo number under "<id>_photo"; a
            // photo number that is not numeric is skipped.
            mPreHelper.setString(tInfo.Id + "_qufen", tInfo.Id);
            mPreHelper.setString(tInfo.Id + "_photo", tInfo.Photo);

            try {
                if (tInfo.Photo != null && !tInfo.Photo.equals("")) {
                    getHeadToSdcard(tInfo.Id, Integer.parseInt(tInfo.Photo));
                }
            } catch (NumberFormatException e) {

            }


        } else if (result instanceof GetStudentInfoResult) {
            System.out.println("返回学生信息");
            GetStudentInfoResult studentInfo = (GetStudentInfoResult) result;
            String pId = (String) result.getTag();
            // Student info keys its entries by the requested identity (the tag) but saves the head
            // picture under the student's sid.
            mPreHelper.setString(pId + "_qufen", studentInfo.Sid);
            mPreHelper.setString(pId + "_photo", studentInfo.Photo);
            try {
                if (studentInfo.Photo != null && !studentInfo.Photo.equals("")) {
                    getHeadToSdcard(studentInfo.Sid, Integer.parseInt(studentInfo.Photo));
                }
            } catch (NumberFormatException e) {

            }


        }
    }

    /**
     * 网络异常返回
     */
    @Override
    public void onNetExceptionOccur(final NetException e) {
        // Only send and upload failures (upLoadTag tags) are handled: refresh indicators stop, the
        // row is marked failed and the list redraws.
        if (e.tag instanceof upLoadTag) {
            if (chatting_history_lv != null && adapter != null) {
                chatting_history_lv.stopRefresh();
                chatting_history_lv.stopLoadMore();
                adapter.notifyDataSetInvalidated();
            }
            upLoadTag upLoadTag = (upLoadTag) e.tag;
            setMsgFailue(upLoadTag.msgId);
            handler.sendEmptyMessage(3000);
        }
    }

    /**
     * 发送文字信息
     *
     * @param type 信息类型
     */
    public void doSendText(int type, String content, String formType) {
        // Type 0 is typed text and clears the editor; type 3 is a face code from the face panel.
        this.Content = content;
        if (type == 0) {
            text_editor.clearFocus();
            text_editor.setText("");
        }

        // The send time in milliseconds is the temporary numeric msgId, keeping sort and
        // searchChatMessage in order until the server Mid replaces it.
        final String msgId = System.currentTimeMillis() + "";

        SendMsgSessionParams s = new SendMsgSessionParams();
        s.Id = sendId;
        s.Users = Receiver;
        s.FunctionId = "104";
        s.Usertype = mine;
        Content c = new Content(Content, type + "", formType, "0", formType);
        s.Content = GsonParser.getInstance().ContentToJson(c);

        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        task.setLoadingMessage("发送消息...");
        upLoadTag upLoadTag = new upLoadTag();
        upLoadTag.msgId = msgId;
        upLoadTag.msgType = type;
        s.setTag(upLoadTag);
        if (helperPres != null && !(helperPres.getServiceURLById(sendId)).equals(""))
            task.setPriorityHostName(helperPres.getServiceURLById(sendId));
        task.execute(s);// 分发任务

        // The row is shown and stored at once with status 2 while the request runs, with src "0"
        // and the own sid.
        ChatMessage c1 = new ChatMessage(sendId, 1, Content, sendId, Receiver, type, "", getSerTime(), 2, msgId, 0);
        c1.setSrc("0");
        c1.setSid(sid);
        messages.add(c1);
        // Faces are summarized as a label in the conversation entry, while the chat row keeps the
        // face code.
        if (type == 3) {
            Content = "【表情】";
        }

        // Conversation-list entry for function 104, prefixed "我：" (me), so the main list shows
        // this send as the latest message.
        XXTEntity xxt = new XXTEntity(sendId, "104", "我：" + Content,
                name, getSerTime(), "104", false, 0, Receiver,
                false, 2);
        try {
            msgDao.insertMsg(dao, c1);
            mainMessageBiz.insertReciveMsg(xxt, sendId, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        updateList();
    }

    /**
     * 信息重发
     *
     * @param type     信息类型
     * @param cm       要重发的消息
     * @param formType 消息来源类型
     */
    public void reSendText(int type, ChatMessage cm, String formType) {
        // Works on the row's own sender, receiver and id, which shadow the fields, and keeps the
        // same msgId so resolveResultData settles the same row.
        String msgId = cm.getMsgId();
        String sendId = cm.getFromId();
        String Receiver = cm.getToId();


        SendMsgSessionParams s = new SendMsgSessionParams();
        s.Id = sendId;
        s.Users = Receiver;
        s.FunctionId = "104";
        s.Usertype = mine;
        Content c = new Content(cm.getContent(), type + "", formType, "0", formType);
        s.Content = GsonParser.getInstance().ContentToJson(c);
        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        task.setLoadingMessage("再次发送消息...");
        if (helperPres != null && !(helperPres.getServiceURLById(sendId)).equals(""))
            task.setPriorityHostName(helperPres.getServiceURLById(sendId));
        upLoadTag upLoadTag = new upLoadTag();
        upLoadTag.msgId = msgId;
        upLoadTag.msgType = type;
        s.setTag(upLoadTag);

        task.execute(s);
        // The row goes back to status 2 in the table and in memory while the new request runs.
        cm.setcType(type);

        try {
            msgDao.updateMsgStatic(dao, msgId, 2, sendId, msgId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (messages != null) {
            for (ChatMessage cc : messages) {
                if (cc.getMsgId().equals(msgId)) {
                    cc.setMsgStatic(2);
                }
            }
        }

        updateList();
    }

    private void reSendFile(String localFileName, String msgId, String type) {
        String newfileName;
        // Voices ("6") are uploaded as they are; pictures get ".jpg" back: "/a/123.jpg" gives
        // "123.jpg", and a name without a dot gets ".jpg" appended to the whole path.
        if ("6".equals(type)) {
            upload(localFileName, msgId, 2, type, localFileName);
        } else {
            if (localFileName.contains(".")) {
                String tempPath = localFileName.substring(localFileName.lastIndexOf("/") + 1, localFileName.indexOf("."));
                newfileName = FileUtil.reNameFile(localFileName, tempPath + ".jpg");
            } else {
                newfileName = FileUtil.reNameFile(localFileName, localFileName + ".jpg");
            }

            upload(newfileName, msgId, 1, type, newfileName);
        }

        try {
            msgDao.updateMsgStatic(dao, msgId, 2, sendId, msgId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (messages != null) {
            for (ChatMessage cc : messages) {
                try {
                    if (cc.getMsgId().equals(msgId)) {
                        cc.setMsgStatic(2);
                    }
                } catch (NullPointerException e) {

                }
            }
        }

        updateList();
    }

    /**
     * Marks the row failed (status 0) in memory and in the table; the redraw goes through message
     * 3000 on the handler.
     */
    private void setMsgFailue(String msgId) {
        for (ChatMessage cc : messages) {
            if (cc.getMsgId().equals(msgId)) {
                cc.setMsgStatic(0);
            }
        }

        try {
            msgDao.updateMsgStatic(dao, msgId, 0, sendId, msgId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(3000);
    }

    /**
     * 信息交互 接收方法
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Main-thread dispatch of numbered events: 1000 new message, 2000 send edited picture,
        // 3000 and 3003 redraw, 3001 and 3002 picture download, 4000 and 4002 voice download, 4001
        // voice length, 4003 scroll mode, 5000 resend, 6000 cleared history, 6001 and 6002 header
        // mode, 7000 volume, 8000 countdown, 9000 page loaded, 10000 retry download.
        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1000) {
                try {
                    mainMessageBiz.clearMsgReadAbleSize(Receiver,
                            "104",
                            sendId);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                Bundle b = msg.getData();
                Msgs c = (Msgs) b.getParcelable("OneMsgReceiver");
                // Messages from anyone other than the open peer are dropped here, though the
                // unread count was already cleared above.
                if (c.Id.equals(Receiver)) {
                    String msgId = c.Mid;
                    Content cc = GsonParser.getInstance().JsonToContent(c.Content);
                    setSendUser(cc.getSrc());
                    // Text, face and picture rows are added only when searchChatMessage does not
                    // find the msgId; each message also switches the reply channel to its src.
                    if ("0".equals(cc.getDatatype())) {
                        ChatMessage c1 = new ChatMessage(c.Receiverid, 0,
                                cc.getContent(), c.Id, c.Receiverid,
                                0, "",
                                CommUtils.addZeroForNum(c.Sendtime),
                                1, msgId, 0);
                        c1.setSrc(cc.getSrc());
                        c1.setSid(otherSid);
                        boolean isExist = searchChatMessage(messages, c1);
                        if (!isExist)
                            messages.add(c1);
                    }
                    if ("3".equals(cc.getDatatype())) {
                        ChatMessage c1 = new ChatMessage(c.Receiverid, 0,
                                cc.getContent(), c.Id, c.Receiverid,
                                3, "",
                                CommUtils.addZeroForNum(c.Sendtime),
                                1, msgId, 0);
                        c1.setSrc(cc.getSrc());
                        setSendUser(cc.getSrc());
                        c1.setSid(otherSid);
                        boolean isExist = searchChatMessage(messages, c1);
                        if (!isExist)
                            messages.add(c1);
                    } else if ("1".equals(cc.getDatatype())) {
                        String path = mediaFilePath(Common.YOUJIAOPIC_PATH,
                                cc.getContent());
                        ChatMessage c1 = new ChatMessage(c.Receiverid, 0,
                                CommUtils.addZeroForNum(c.Sendtime), c.Id,
                                c.Receiverid, 1, path, "", "",
                                1, msgId, 0);
                        c1.setContent(cc.getContent());
                        c1.setSrc(cc.getSrc());
                        setSendUser(cc.getSrc());
                        c1.setSid(otherSid);
                        boolean isExist = searchChatMessage(messages, c1);
                        if (!isExist)
                            messages.add(c1);
                    } else if ("2".equals(cc.getDatatype())) {
                        // A voice row is not added here: the download is started and the row
                        // arrives later through message 4000.
                        String path = mediaFilePath(Common.YOUJIAOSOUND_PATH,
                                cc.getContent());
                        adapter.download(c, 6,
                                cc.getContent(), 1, path, msgId, cc.getSrc(), sendId);

                    }
                    // Marks the received message as read in the table.
                    try {  //消息回应（发送端）
                        msgDao.UpdateReadStatic(dao, msgId, sendId);
                    } catch (SQLException e2) {
                        e2.printStackTrace();
                    }
                    updateList();
                }
            } else if (msg.what == 2000) {
                // Sends the edited picture: builds a row with status 2 on the path from App,
                // stores it and its conversation entry, redraws, then uploads it as type "4".
                String msgId = System.currentTimeMillis() + "";
                tempFile = app.getNewimgpath();
                ChatMessage c2 = new ChatMessage(sendId, 1, getSerTime(),
                        sendId, Receiver, 1, tempFile,
                        "timelong", "username", 2, msgId, 0);
                c2.setSrc("0");
                c2.setSid(sid);
                messages.add(c2);
                XXTEntity xxt = new XXTEntity(sendId, "104", "我："
                        + "【图片】", name, getSerTime(), "104",
                        false, 0, Receiver, false, 2);
                try {
                    msgDao.insertMsg(dao, c2);
                    mainMessageBiz.insertReciveMsg(xxt, sendId, false);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                updateList();
                upload(tempFile, msgId, 1, "4", tempFile);
            } else if (msg.what == 3000) {
                updateList();
            } else if (msg.what == 3003) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == 3001) {// 加载图片成功
                // Picture downloaded: the stored row gets status 1 and a fileUrl in the picture
                // folder, the list row is updated the same way, and the file is renamed to its
                // bare name.
                Bundle b = msg.getData();
                String msgId = b.getString("msgId");
                ChatMessage c = null;
                String path = null;
                try {
                    c = msgDao.findMsgByMsgId(dao, msgId, sendId);
                    if (c == null)
                        return;
                    c.setMsgStatic(1);
                    path = mediaFilePath(Common.YOUJIAOPIC_PATH, c.getContent());
                    if (c.getContent() != null) {
                        c.setFileUrl(path);
                    }
                    dao.update(c);
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    return;
                }
                for (ChatMessage cc : messages) {
                    if (cc.getMsgId().equals(msgId)) {
                        String path1 = mediaFilePath(Common.YOUJIAOPIC_PATH,
                                cc.getContent());
                        if (cc.getContent() != null) {
                            cc.setFileUrl(path1);
                        }
                        cc.setMsgStatic(1);
                    }
                }

                try {
                    if (c.getMessageType() == 1) {
                        // Same bare-name rename as after an upload: "/p/77.jpg" becomes "77".
                        String tempPath = path.substring(path.lastIndexOf("/") + 1, path.indexOf("."));
                        FileUtil.reNameFile(path, tempPath);
                    }
                } catch (Exception e) {

                }
                updateList();
            } else if (msg.what == 3002) {// 加载图片失败
                // Picture download failed: the stored row gets status 3 and the list is
                // invalidated; the list rows are not changed here.
                Bundle b = msg.getData();
                String msgId = b.getString("msgId");
                ChatMessage c = null;
                try {
                    c = msgDao.findMsgByMsgId(dao, msgId, sendId);
                    if (c == null)
                        return;
                    c.setMsgStatic(3);
                    dao.update(c);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (adapter != null)
                    adapter.notifyDataSetInvalidated();

            } else if (msg.what == 4000) {// 语音获取成功
                // Voice downloaded: the stored row gets its file path, the sender's src and the
                // peer sid, the reply channel follows fromType, and the row is added when it is
                // not yet in the list.
                Bundle b = msg.getData();
                String msgId = b.getString("msgId");
                String fromType = b.getString("fromType");
                ChatMessage c = null;
                String path = null;

                try {
                    c = msgDao.findMsgByMsgId(dao, msgId, sendId);
                    if (c == null)
                        return;
                    path = mediaFilePath(Common.YOUJIAOSOUND_PATH, c.getContent());
                    c.setFileUrl(path);
                    dao.update(c);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                c.setSrc(fromType);
                setSendUser(fromType);
                c.setSid(otherSid);
                for (ChatMessage cc : messages) {
                    if (cc.getMsgId().equals(msgId)) {
                        cc.setTimeLong(c.getTimeLong());
                        cc.setMsgStatic(1);
                    }
                }
                if (c != null) {
                    boolean isExist = searchChatMessage(messages, c);
                    if (!isExist) {
                        messages.add(c);
                        updateList();
                    }
                }
                updateList();
            } else if (msg.what == 4002) {// 加载语音失败
                Bundle b = msg.getData();
                String msgId = b.getString("msgId");
                ChatMessage c = null;
                try {
                    c = msgDao.findMsgByMsgId(dao, msgId, sendId);
                    if (c == null)
                        return;
                    c.setMsgStatic(3);
                    dao.update(c);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (adapter != null)
                    adapter.notifyDataSetInvalidated();
            } else if (msg.what == 10000) {
                // Retry download of a history picture (code 4) or voice (code 6) from a row sent
                // by the adapter, with thumbnail 0.
                Bundle bundle = msg.getData();
                ChatMessage chatMessage = (ChatMessage) bundle.getParcelable("ChatMessage");

                GetSessionMsgHisResult.HisMsgs c = new GetSessionMsgHisResult.HisMsgs();
                c.Senderid = chatMessage.getFromId();
                c.Reciverid = chatMessage.getToId();
                c.Sendtime = chatMessage.getTime();

                if (chatMessage.getMessageType() == 1) {
                    String path = mediaFilePath(Common.YOUJIAOPIC_PATH, chatMessage.getContent());
                    NetUtiles.download(ChatActivity.this, callBack, handler, c, 4, chatMessage.getContent(), 0, path, chatMessage.getMsgId(), chatMessage.getSrc(), chatMessage.getDirection(), name);
                } else if (chatMessage.getMessageType() == 2) {
                    String path = mediaFilePath(Common.YOUJIAOSOUND_PATH, chatMessage.getContent());
                    NetUtiles.download(ChatActivity.this, callBack, handler, c, 6, chatMessage.getContent(), 0, path, chatMessage.getMsgId(), chatMessage.getSrc(), chatMessage.getDirection(), name);
                }
            } else if (msg.what == 5000) {
                // Resend by type: faces and text go through reSendText, pictures and voices
                // through reSendFile with upload type "4" or "6".
                Bundle bundle = msg.getData();
                ChatMessage chatMessage = (ChatMessage) bundle.getParcelable("ChatMessage");

                if (chatMessage.getMessageType() == 3) {// 重发表情
                    reSendText(3, chatMessage, formType);
                } else if (chatMessage.getMessageType() == 0) {// 重发文字
                    reSendText(0, chatMessage, formType);
                } else if (chatMessage.getMessageType() == 1) {// 重发图片
                    reSendFile(chatMessage.getFileUrl(), chatMessage.getMsgId(), "4");
                } else if (chatMessage.getMessageType() == 2) {// 重发声音
                    reSendFile(chatMessage.getFileUrl(), chatMessage.getMsgId(), "6");
                }
            } else if (msg.what == 4001) {
                // Voice length and status are written in the background by SetVoiceToDb, which
                // reads the bundle filled by the download code.
                SetVoiceToDb task = new SetVoiceToDb(ChatActivity.this, msg.getData(), dao, msgDao, sendId);
                task.execute();

            } else if (msg.what == 4003) {
                chatting_history_lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else if (msg.what == 7000) {
                // Picks one of six level images; 25, 27, 30, 35 and 40 start the next level, so 26
                // shows the second and 45 the sixth.
                Bundle b = msg.getData();
                double amp = b.getDouble("Amplitude");
                if (amp < 25) {
                    recordShow.setImageResource(R.drawable.notice_householder_but_sou_icon1_s0);
                } else if (amp >= 25 && amp < 27) {
                    recordShow.setImageResource(R.drawable.notice_householder_but_sou_icon1_s1);
                } else if (amp >= 27 && amp < 30) {
                    recordShow.setImageResource(R.drawable.notice_householder_but_sou_icon1_s2);
                } else if (amp >= 30 && amp < 35) {
                    recordShow.setImageResource(R.drawable.notice_householder_but_sou_icon1_s3);
                } else if (amp >= 35 && amp < 40) {
                    recordShow.setImageResource(R.drawable.notice_householder_but_sou_icon1_s4);
                } else if (amp >= 40) {
                    recordShow.setImageResource(R.drawable.notice_householder_but_sou_icon1_s5);
                }

            } else if (msg.what == 6000) {
                refreshList();
            } else if (msg.what == 6001) {
                chatting_history_lv.setHeaderMode(1);
            } else if (msg.what == 6002) {
                chatting_history_lv.setHeaderMode(2);
            } else if (msg.what == 8000) {
                // The countdown stops at 0 without ending the recording.
                if (sec - 1 >= 0) {
                    sec -= 1;
                    recordTimeTv.setText(sec + "''");

                }
            } else if (msg.what == 9000) {
                // A page finished loading: refresh indicators stop, the label gets the time, and
                // the list selects position size, which is the loaded row count plus 2.
                refreshStr = fomat.format(new Date());
                Bundle b = msg.getData();
                int size = b.getInt("size");
                /**
                 * chatting_history_lv刷新数据完毕
                 */
                if (chatting_history_lv != null && adapter != null) {
                    ProgressBar progressBar = (ProgressBar) chatting_history_lv
                            .findViewById(R.id.xlistview_header_progressbar_ex);
                    TextView textBar = (TextView) chatting_history_lv
                            .findViewById(R.id.xlistview_header_hint_textview_ex);
                    if (progressBar != null && textBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                        textBar.setVisibility(View.VISIBLE);

                    }
                    chatting_history_lv.stopRefresh();
                    chatting_history_lv.stopLoadMore();
                    chatting_history_lv.setRefreshTime(refreshStr);
                    adapter.notifyDataSetChanged();
                    chatting_history_lv.setSelection(size);

                }

                // Two empty pages (size 2 or less) remove the manual load header, ending further
                // manual loading.
                if (size <= HIS_OFFSET) {
                    nullSize += 1;
                    if (nullSize == 2) {
                        View v = chatting_history_lv.findViewById(R.id.xlistview_header_exly);
                        if (v != null) {
                            chatting_history_lv.removeHeaderView(v);

                        }
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mFetcher.setExitTasksEarly(false);
    }

    TimeUtil t;

    /**
     * 获取时间
     */
    private String getSerTime() {
        // Pads the clock time through addZeroForNum, the same padding applied to history times, so
        // both compare as equal strings.
        return CommUtils.addZeroForNum(t.getTime() + "");
    }

    /**
     * 拼接媒体文件的本地路径（只取文件名部分）
     */
    private static String mediaFilePath(String folder, String fileName) {
        // Keeps only the last path segment: ("/pics", "a/b/c.jpg") gives "/pics/c.jpg"; a null
        // name gives "/pics/null".
        return folder + "/" + (fileName == null ? null : new File(fileName).getName());
    }

    /**
     * 文件保存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera image path under "imgpath"; onRestoreInstanceState reads it back from
        // App, not from the bundle.
        outState.putString("imgpath", app.getImgpath());
    }

    /**
     * 文件恢复
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (app.getImgpath() != null) {
            tempFile = app.getImgpath();
        }

    }

    /**
     * 软键盘显示逻辑 和 表情面板显示逻辑
     */
    OnKeyListener onKey = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter hides the keyboard and, on key up, sends the trimmed text when it is not empty
            // and, for phone peers, not longer than MSG_LENGTH; returning true consumes Enter so
            // no line break is typed.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                            0);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (text_editor.getText().toString().trim().length() > 0) {
                        if (isPhoneUser
                                && text_editor.getText().toString().trim().length() > MSG_LENGTH) {
                            ToastUtil.showMessage(ChatActivity.this, "回复短信用户最多支持" + MSG_LENGTH + "字");
                            return false;
                        }
                        doSendText(0, text_editor
                                .getText().toString().trim(), formType);
                    }
                    text_editor.setFocusable(true);
                    text_editor.setFocusableInTouchMode(true);
                    text_editor.requestFocus();
                    if (publish_PicLayout.isShown()) {
                        publish_PicLayout.setVisibility(View.GONE);
                        send_bar_dummy.setVisibility(View.GONE);

                    }
                    faceLayout.setVisibility(View.GONE);
                }
                return true;
            }
            return false;
        }

    };

    private MyBroadcastReciver myBroadcastReciver;

    /**
     * 内部广播接收信息交互界面刷新
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        /**
         * Turns broadcasts into handler messages so all list changes happen on the handler's
         * thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetUtility.isNetworkAvailable(ChatActivity.this))
                    handler.sendEmptyMessage(6002);
                else
                    handler.sendEmptyMessage(6001);
            } else if (action.equals("android.intent.action.xxt.pingan.ReLoadBroadcast")) {
                ChatMessage c = (ChatMessage) intent.getExtras().getParcelable("ChatMessage");
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putParcelable("ChatMessage", c);
                msg.setData(bundle);
                msg.what = 10000;
                msg.sendToTarget();
            } else if (action.equals("android.intent.action.xxt.pingan.DownLoadImgBroadcast")) {
                String msgId = intent.getStringExtra("msgId");
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("msgId", msgId);
                msg.setData(bundle);
                msg.what = 3001;
                msg.sendToTarget();
            } else if (action.equals("android.intent.action.xxt.pingan.DownLoadImgFaile")) {
                String msgId = intent.getStringExtra("msgId");
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("msgId", msgId);
                msg.setData(bundle);
                msg.what = 3002;
                msg.sendToTarget();
            } else if (action.equals("android.intent.action.xxt.pingan.DownLoadVoiceBroadcast")) {
                String msgId = intent.getStringExtra("msgId");
                String sendid = intent.getStringExtra("sendid");
                String fromType = intent.getStringExtra("fromType");

                // Voice downloads for other senders are ignored.
                if (sendid.equals(Receiver)) {
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("msgId", msgId);
                    bundle.putString("fromType", fromType);
                    msg.setData(bundle);
                    msg.what = 4000;
                    msg.sendToTarget();
                }
            } else if (action.equals("android.intent.action.xxt.pingan.DownVoiceFaile")) {
                String msgId = intent.getStringExtra("msgId");
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("msgId", msgId);
                msg.setData(bundle);
                msg.what = 4002;
                msg.sendToTarget();
            } else if (action.equals("android.intent.action.xxt.pingan.FMsgBroadcast")) {
                currentFMsg = (ChatMessage) intent.getExtras().getParcelable("ChatMessage");
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putParcelable("ChatMessage", currentFMsg);
                msg.setData(bundle);
                msg.what = 5000;
                msg.sendToTarget();
            } else if (action.equals("android.intent.action.xxt.pingan.ClearHistroyBroadcast")) {
                handler.sendEmptyMessage(6000);
            } else if (action.equals("android.intent.action.xxt.pingan.OneMsgBroadcast")) {
                OneMsg = (Msgs) intent.getExtras().getParcelable("OneMsgReceiver");
                // Only messages from the open peer to this identity are forwarded; others leave
                // this screen unchanged.
                if (OneMsg.Id.equals(Receiver) && OneMsg.Receiverid.equals(sendId)) {
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("OneMsgReceiver", OneMsg);
                    msg.setData(bundle);
                    msg.what = 1000;
                    msg.sendToTarget();
                }
            }
        }
    }

    ChatMessage currentFMsg;


    /**
     * 隐藏软键盘
     */
    private void hintKeyBoard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the editor's window token.
        imm.hideSoftInputFromWindow(text_editor.getWindowToken(), 0);

    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Empties the list and resets both cursors and lDte after history is cleared; offset 0
        // means the next pull finds no local rows.
        if (messages != null) {
            messages.clear();
            lDte = "";
            offset = 0;
            LastOffset = 0;
        }
        updateList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fetcher work and flushes its cache, stops voice playback, and stops and drops
        // every animation.
        mFetcher.setPauseWork(false);
        mFetcher.setExitTasksEarly(true);
        mFetcher.flushCache();

        if (mediaManager != null) {
            if (mediaManager.isPlaying) {
                mediaManager.stopPlayRecord();
            }
        }
        if (animations.size() > 0) {
            Iterator<AnimationDrawable> iterator = animations.iterator();
            while (iterator.hasNext()) {
                AnimationDrawable a = iterator.next();
                if (a != null && a.isRunning())
                    a.stop();
                iterator.remove();
            }
        }
    }

    /**
     * Releases the recorder and, if set, the player; called from onDestroy.
     */
    private void killMediaPlayer() {
        if (mediaManager != null)
            mediaManager.killMediaRecorder();

        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存头像到SD卡
     */
    public void getHeadToSdcard(String id, int photo) {
        // Photo numbers under 10000 mean no head picture, so the cached file is deleted; otherwise
        // the thumbnail is downloaded when its cache entry is missing or has been collected.
        if (photo < 10000) {
            FileUtil.deleteFile(picPath + "/" + id);
        } else {
            String url = AsyncImageLoader.getThumbnailPhotoUrl(1, id, photo);
            SoftReference<Drawable> ref = mImages.get(url);
            if (url != null) {
                if (ref == null) {
                    download(id, picPath + "/" + id);
                } else {
                    Drawable d = ref.get();
                    if (d == null) {
                        download(id, picPath + "/" + id);
                    }
                }
            }
        }
    }


    /**
     * Downloads a drawable, saves its bitmap as picPath/<id> at quality 100, caches it softly by
     * URL and redraws through message 3000.
     */
    private synchronized void loadImage(final String url,
                                        final ImageView view, final String id) {
        AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                System.out.println("我下载的url=" + url);
                if (imageDrawable != null
                        && !TextUtils.isEmpty(imageUrl)) {
                    BitmapDrawable bd = (BitmapDrawable) imageDrawable;
                    Bitmap b = bd.getBitmap();
                    BitmapUtil.saveBitmapToSDCard(b, picPath + "/" + id, 100);
                    mImages.put(imageUrl, new SoftReference<Drawable>(imageDrawable));

                    handler.sendEmptyMessage(3000);
                }
            }
        };
        AsyncImageLoader.loadDrawable(url, false, callback);

    }

    /**
     * 下载文件
     */
    public void download(String key, final String path) {
        // Downloads a thumbnail (type 1, thumbnail 1) for the identity key to the given path;
        // finishing posts message 3003 to redraw.
        DownloadUserFileParams params = new DownloadUserFileParams();
        params.type = 1;
        params.key = key;
        params.thumbnail = 1;
        params.toPath = path;
        params.setFileName(path);

        AsyncTaskLoader loader = new AsyncTaskLoader(this, false, false);
        loader.setLoadingMessage("下载文件");
        loader.setOnDownloadProgressListener(new OnDownloadProgressListener() {
            @Override
            public void onDownload(long length, Object tag, long progress, int state) {

            }

            @Override
            public void onFinish(String arg0) {

                System.out.println("下载ok=" + path);
                handler.sendEmptyMessage(3003);

            }
        });
        loader.execute(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Highlights a button on ACTION_DOWN and acts on ACTION_UP; it returns false except when
        // the send button refuses over-long text, so the buttons' normal handling still runs.
        switch (v.getId()) {
            case R.id.chat_record:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chat_record.setBackgroundResource(R.drawable.interact_icon_under_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    chat_record.setBackgroundDrawable(null);
                    hintKeyBoard();
                    // Phone peers cannot switch to voice input; the toast is shown instead.
                    if (isPhoneUser) {
                        ToastUtil.showMessage(ChatActivity.this, "短信用户只支持文字发送");
                    } else {
                        chat_text.setVisibility(View.VISIBLE);
                        chat_record.setVisibility(View.GONE);
                        textLy.setVisibility(View.GONE);
                        recordLy.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.chat_text:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chat_text.setBackgroundResource(R.drawable.interact_icon_under_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    hintKeyBoard();
                    chat_text.setVisibility(View.GONE);
                    chat_record.setVisibility(View.VISIBLE);
                    chat_text.setBackgroundDrawable(null);
                    textLy.setVisibility(View.VISIBLE);
                    recordLy.setVisibility(View.GONE);
                    text_editor.setFocusable(true);
                    text_editor.setFocusableInTouchMode(true);
                    text_editor.requestFocus();
                    line.setVisibility(View.INVISIBLE);
                    InputMethodManager inputManager = (InputMethodManager) text_editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.showSoftInput(text_editor, 0);

                    if (publish_PicLayout.isShown()) {
                        publish_PicLayout.setVisibility(View.GONE);
                        send_bar_dummy.setVisibility(View.GONE);
                    }
                    faceLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.chat_img:

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chat_img.setBackgroundResource(R.drawable.interact_icon_under_s);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    hintKeyBoard();
                    chat_img.setBackgroundDrawable(null);
                    // Phone peers cannot open the picture panel; otherwise the button toggles it
                    // and its spacer, closing the face panel when opening.
                    if (isPhoneUser) {
                        ToastUtil.showMessage(ChatActivity.this, "短信用户只支持文字发送");
                    } else if (publish_PicLayout.isShown()) {
                        publish_PicLayout.setVisibility(View.GONE);
                        send_bar_dummy.setVisibility(View.GONE);

                    } else {
                        publish_PicLayout.setVisibility(View.VISIBLE);
                        send_bar_dummy.setVisibility(View.VISIBLE);
                        faceLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.send_button:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (text_editor.getText().toString().trim().length() > 0) {
                        if (isPhoneUser
                                && text_editor.getText().toString().trim().length() > MSG_LENGTH) {
                            ToastUtil.showMessage(ChatActivity.this,
                                    "回复短信用户最多支持" + MSG_LENGTH + "字");
                            return false;
                        }
                        doSendText(0, text_editor
                                        .getText().toString().trim(),
                                formType);
                    }
                    text_editor.setFocusable(true);
                    text_editor.setFocusableInTouchMode(true);
                    text_editor.requestFocus();
                    if (publish_PicLayout.isShown()) {
                        publish_PicLayout.setVisibility(View.GONE);
                        send_bar_dummy.setVisibility(View.GONE);
                    }
                    faceLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Maps a message source to the reply channel: "1" phone, "2" web, anything else app. formType
     * goes into every outgoing message, and phone mode limits input to text of at most MSG_LENGTH.
     */
    private void setSendUser(String fromType) {
        if ("1".equals(fromType)) {
            isPhoneUser = true;
            isWebUser = false;
            formType = "1";
        } else if ("2".equals(fromType)) {
            isPhoneUser = false;
            isWebUser = true;
            formType = "2";
        } else {
            isPhoneUser = false;
            isWebUser = false;
            formType = "0";
        }
    }

    public void doGetHisMsg(Context c, String Sdate) {
        // Asks the server for this pair's history relative to Sdate (lDte), with the per-identity
        // server URL when set.
        GetSessionMsgHisParams request = new GetSessionMsgHisParams();
        request.Id = sendId;
        request.Sdate = Sdate;
        request.ReciverId = Receiver;
        request.setTag(sendId);
        request.setTag(GET_HISTORY_TAG);
        AsyncLoadTask task = new AsyncTaskLoader(this, false, false);
        task.setLoadingMessage("获取历史中...");
        if (helperPres != null && !(helperPres.getServiceURLById(sendId)).equals(""))
            task.setPriorityHostName(helperPres.getServiceURLById(sendId));
        task.execute(request);
    }

    /**
     * 保存消息
     */
    public void saveMsgSession(String identitiId,
                               ArrayList<GetSessionMsgHisResult.HisMsgs> msgs) {

        // Converts server history into rows: all are stored, but only rows whose msgId is neither
        // in the list nor already in the batch are merged. Text and faces get status 1; pictures
        // and voices get status 5 and start their download.
        int size = msgs.size();
        GetSessionMsgHisResult.HisMsgs c;
        String msgId;
        int direction;
        String SENDID;
        String RECEIVERID;
        String SENDNAME;
        Content cc;
        ChatMessage c1;
        boolean isrepeat;
        String path;
        ChatMessage c3;
        boolean isExist;
        List<ChatMessage> tempChatMsgs = new ArrayList<ChatMessage>();
        for (int i = 0; i < size; i++) {
            c = msgs.get(i);
            msgId = c.Mid;

            // Direction 1 marks rows sent by this identity, which get the peer's name; others get
            // "无名字" (no name).
            if (c.Senderid.equals(identitiId)) {
                direction = 1;
                SENDID = c.Senderid;
                RECEIVERID = c.Reciverid;
                SENDNAME = name;
            } else {
                direction = 0;
                SENDID = c.Senderid;
                RECEIVERID = c.Reciverid;
                SENDNAME = "无名字";
            }

            cc = GsonParser.getInstance().JsonToContent(c.Content);
            // 文本消息
            if ("0".equals(cc.getDatatype())) {
                c1 = new ChatMessage(identitiId, direction, cc.getContent(),
                        SENDID, RECEIVERID, 0, SENDNAME,
                        CommUtils.addZeroForNum(c.Sendtime),
                        1, msgId, 0);
                c1.setSrc(cc.getSrc());
                c1.setSid(helperPres.getString(SENDID + "_qufen", null));
                msgDao.insertMsg(dao, c1);

                // Linear scan of the shown list, since it may hold rows not in msgId order; the
                // batch itself is checked with searchChatMessage.
                isrepeat = false;
                for (ChatMessage chatMessage : messages) {
                    if (c1.getMsgId().equals(chatMessage.getMsgId())) {
                        isrepeat = true;
                        break;
                    }
                }
                if (!isrepeat) {
                    isExist = searchChatMessage(tempChatMsgs, c1);
                    if (!isExist)
                        tempChatMsgs.add(c1);
                }
            } else if ("3".equals(cc.getDatatype())) {
                c1 = new ChatMessage(identitiId, direction, cc.getContent(),
                        SENDID, RECEIVERID, 3, SENDNAME,
                        CommUtils.addZeroForNum(c.Sendtime),
                        1, msgId, 0);
                c1.setSid(helperPres.getString(SENDID + "_qufen", null));
                msgDao.insertMsg(dao, c1);

                isrepeat = false;
                for (ChatMessage chatMessage : messages) {
                    if (c1.getMsgId().equals(chatMessage.getMsgId())) {
                        isrepeat = true;
                        break;
                    }
                }
                if (!isrepeat) {
                    isExist = searchChatMessage(tempChatMsgs, c1);
                    if (!isExist)
                        tempChatMsgs.add(c1);
                }
            } else if ("1".equals(cc.getDatatype())) {
                int thumbail = 0;
                path = mediaFilePath(Common.YOUJIAOPIC_PATH, cc.getContent());
                NetUtiles.download(this, callBack, handler, c, 4,
                        cc.getContent(), thumbail, path, msgId, cc.getSrc(),
                        direction, name);
                c3 = new ChatMessage(identitiId, direction,
                        CommUtils.addZeroForNum(c.Sendtime), SENDID,
                        RECEIVERID, 1, path,
                        "", SENDNAME, 5, msgId, 0);
                c3.setSrc(cc.getSrc());
                c3.setContent(cc.getContent());
                c3.setSid(helperPres.getString(SENDID + "_qufen", null));
                msgDao.insertMsg(dao, c3);
                isrepeat = false;
                for (ChatMessage chatMessage : messages) {
                    if (c3.getMsgId().equals(chatMessage.getMsgId())) {
                        isrepeat = true;
                        break;
                    }
                }
                if (!isrepeat) {
                    isExist = searchChatMessage(tempChatMsgs, c3);
                    if (!isExist)
                        tempChatMsgs.add(c3);
                }
            } else if ("2".equals(cc.getDatatype())) {
                int thumbail = 0;
                path = mediaFilePath(Common.YOUJIAOSOUND_PATH, cc.getContent());
                File file = new File(path);
                // A voice file already on disk skips the download and is reported through
                // NetUtiles.sendHandler.
                if (!file.exists()) {
                    NetUtiles.download(this, callBack, handler, c, 6,
                            cc.getContent(), thumbail, path, msgId,
                            cc.getSrc(), direction, name);
                } else {
                    NetUtiles.sendHandler(handler, path, cc.getSrc(), msgId, direction, c, name);
                }

                c3 = new ChatMessage(identitiId, direction,
                        CommUtils.addZeroForNum(c.Sendtime), SENDID,
                        RECEIVERID, 2, path,
                        "", SENDNAME, 5, msgId, 0);
                c3.setSrc(cc.getSrc());
                c3.setContent(cc.getContent());
                c3.setSid(helperPres.getString(SENDID + "_qufen", null));
                msgDao.insertMsg(dao, c3);

                isrepeat = false;
                for (ChatMessage chatMessage : messages) {
                    if (c3.getMsgId().equals(chatMessage.getMsgId())) {
                        isrepeat = true;
                        break;
                    }
                }
                if (!isrepeat) {
                    isExist = searchChatMessage(tempChatMsgs, c3);
                    if (!isExist)
                        tempChatMsgs.add(c3);
                }
            }
        }

        int size1 = tempChatMsgs.size();
        // The batch goes in front of the list, then the whole list is sorted by msgId.
        messages.addAll(0, tempChatMsgs);

        sort(messages);
        tempChatMsgs.clear();
        if (chatting_history_lv != null && adapter != null) {
            chatting_history_lv.stopRefresh();
            chatting_history_lv.stopLoadMore();
            adapter.notifyDataSetChanged();
            // Disabling the transcript mode keeps the list from jumping to the bottom on this
            // update; message 4003 turns it back on when scrolling stops.
            chatting_history_lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            // Shows the row after the inserted batch (positions count the header rows first).
            chatting_history_lv.setSelection(size1 + chatting_history_lv.getHeaderViewsCount());
        }
    }

    /**
     * 内部异步加载数据库
     *
     */
    public class SetVoiceTime extends AsyncTask<Void, Void, Boolean> {

        /**
         * Background saving of a new outgoing recording; onPostExecute adds the row on the main
         * thread.
         */
        private Context context;
        boolean isSuccess = true;
        private String path;
        List<ChatMessage> messages;
        private String Receiver;
        ChatBiz msgDao;
        MainMessageBiz mainDao;
        private String sendId;
        private boolean isTeacher;
        private String sid;
        private String name;
        private String who;
        private ChatMessage voice;

        public SetVoiceTime(Context c, String path, String sendId,
                            String Receiver, boolean isTeacher, String sid,
                            String name, String who, List<ChatMessage> messages,
                            ChatBiz msgDao, MainMessageBiz mainDao) {
            this.context = c;
            this.path = path;
            this.Receiver = Receiver;
            this.sendId = sendId;
            this.isTeacher = isTeacher;
            this.sid = sid;
            this.name = name;
            this.who = who;
            this.messages = messages;
            this.mainDao = mainDao;
            this.msgDao = msgDao;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            // If the file cannot be prepared, the length stays 1000 ms and is shown as "1";
            // otherwise whole seconds, so 4500 ms gives "4".
            int timeLong = 1000;
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();

                timeLong = mediaPlayer.getDuration();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mediaPlayer.release();

            // The row gets a time-based msgId and status 2 like typed text, and the upload uses
            // type "6" with the same path.
            String msgId = System.currentTimeMillis() + "";
            ChatMessage c2 = new ChatMessage(sendId, 1, getSerTime(), sendId,
                    Receiver, 2, path,
                    (timeLong / 1000) + "", "", 2, msgId, 0);
            c2.setSrc("0");
            c2.setSid(sid);
            voice = c2;

            XXTEntity xxt = new XXTEntity(sendId, "104", "我："
                    + "【语音】", name, getSerTime(), "104",
                    false, 0, Receiver, false, 2);

            try {
                msgDao.insertMsg(dao, c2);
                mainDao.insertReciveMsg(xxt, sendId, false);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ChatActivity.this.upload(path, msgId, 2, "6", path);

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The row is added and the list redrawn here, on the main thread: a list that lays out
            // between a background add and its redraw throws.
            messages.add(voice);
            updateList();

        }

    }

    /**
     * Background update of a downloaded voice row: reads the file length and sets status 1, src,
     * sid and length in the table and in the list.
     */
    public class SetVoiceToDb extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        boolean isSuccess = true;
        Dao<ChatMessage, ?> dao;
        ChatBiz msgDao;
        String sendId;
        Bundle b;
        String fromType = "0";
        String msgId;
        int direction;
        String SENDID = null;
        String RECEIVERID = null;
        String SENDNAME = null;

        public SetVoiceToDb(Context c, Bundle b, Dao<ChatMessage, ?> dao, ChatBiz msgDao,
                            String sendId) {
            this.context = c;
            this.b = b;
            this.dao = dao;
            this.msgDao = msgDao;
            this.sendId = sendId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Bundle keys come from the download code: path, Receiverid, Id, name, msgId, time,
            // usertype and fromType.
            String path = b.getString("path");
            String Receiverid = b.getString("Receiverid");//用户id
            String id = b.getString("Id");//自己
            String name = b.getString("name");//用户名字

            // Direction 1 when this identity sent the voice, 0 otherwise; the sender id, receiver
            // and name are kept either way.
            if (id.equals(sendId)) {
                direction = 1;
                SENDID = id;
                RECEIVERID = Receiverid;
                SENDNAME = name;
            } else {
                direction = 0;
                SENDID = id;
                RECEIVERID = Receiverid;
                SENDNAME = name;
            }
            msgId = b.getString("msgId");
            String time = b.getString("time");
            String usertype = b.getString("usertype");
            fromType = b.getString("fromType");
            MediaPlayer mediaPlayer = new MediaPlayer();
            int timeLong = 1000;
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();

                timeLong = mediaPlayer.getDuration();

            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mediaPlayer.release();

            ChatMessage c3;

            try {
                // A row missing from the table, or any other failure here, ends the update
                // silently; onPostExecute still invalidates the list.
                c3 = msgDao.findMsgByMsgId(dao, msgId, sendId);
                c3.setSrc(fromType);
                c3.setMsgStatic(1);
                c3.setSid(helperPres.getString(SENDID + "_qufen", null));
                c3.setTimeLong((timeLong / 1000) + "");
                dao.update(c3);

                for (ChatMessage cc : messages) {
                    if (cc.getMsgId().equals(msgId)) {
                        cc.setTimeLong((timeLong / 1000) + "");
                        cc.setMsgStatic(1);
                    }
                }
            } catch (Exception e) {

            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (adapter != null) {
                adapter.notifyDataSetInvalidated();
            }

        }

    }


    /**
     * 排序处理
     *
     * @param args
     */
    public void sort(List<ChatMessage> args) {
        // Exchange sort by numeric msgId ascending, O(n²); a pair with a non-numeric id is left as
        // it is, e.g. ids 5, 3, 9 become 3, 5, 9.
        for (int i = 0; i < args.size() - 1; i++) {
            for (int j = i + 1; j < args.size(); j++) {
                try {
                    long one = Long.parseLong(args.get(i).getMsgId());
                    long two = Long.parseLong(args.get(j).getMsgId());
                    if (one > two) {
                        ChatMessage temp = args.get(j);
                        args.set(j, args.get(i));
                        args.set(i, temp);
                    }
                } catch (NumberFormatException e) {
                }

            }
        }
    }


    /**
     * 折半查找
     *
     * @param messageList
     * @param chatMsg
     * @return
     */
    public boolean searchChatMessage(List<ChatMessage> messageList, ChatMessage chatMsg) {
        // Binary search for the msgId in a list sorted ascending by numeric msgId; a match breaks
        // with low <= height and returns true. Example: in [3, 5, 9], 5 is found at the first
        // middle index. A null id in the list ends the search with false.
        if (chatMsg == null || chatMsg.getMsgId() == null) {
            return false;
        }
        long search = Long.parseLong(chatMsg.getMsgId());
        int low = 0;
        int size = messageList.size();
        int height = size - 1;

        while (low <= height) {
            int mid = (low + height) / 2;
            long result = 0;
            try {
                result = Long.parseLong(messageList.get(mid).getMsgId());
            } catch (NullPointerException e) {
                return false;
            }
            if (result == search) {
                break;
            } else if (result < search) {
                low = mid + 1;
            } else {
                height = mid - 1;

            }
        }
        return low <= height;
    }

    /**
     * 获取消息列表偏移
     */
    public void getMsgDataSource(int type) {
        // Pages older rows from the table: with off 45 it sets off to 25 and calls findAllMsg;
        // from 25 to 5; from 5 it calls findAllMsgLast(0, 5) and sets 0; at 0 it only reports an
        // empty page.
        List<ChatMessage> cs;
        long off = getOffset(type);
        try {
            if (off - MSG_SIZE > 0) {
                off = setOffset(type, off - MSG_SIZE);
                cs = msgDao.findAllMsg(dao, Receiver, sendId, sendId, off);
                messages.addAll(0, cs);
                oncomlpete(cs.size());
                cs.clear();
            } else {
                if (off != 0) {
                    cs = msgDao.findAllMsgLast(dao, Receiver, sendId, sendId, 0, off);
                    messages.addAll(0, cs);
                    setOffset(type, 0);
                    oncomlpete(cs.size());
                    cs.clear();
                } else {
                    oncomlpete(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步刷新
     *
     * @param size
     */
    private void oncomlpete(final int size) {

        // Waits one second on a new thread, then reports the count plus 1 to message 9000, which
        // adds 1 more: 20 rows arrive as size 22, 0 rows as 2.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                    int number = size + 1;
                    sendHandlerMsg(number);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Returns the value actually stored: for LastOffset a negative current value makes it return 0
     * without storing.
     */
    public long setOffset(int type, long off) {
        if (type == OFFSET) {
            this.offset = off;
        } else {
            System.out.println("setoffset=" + LastOffset);
            if (LastOffset < 0) {
                off = 0;
            } else {
                this.LastOffset = off;
            }
        }
        return off;
    }

    /**
     * A negative LastOffset reads as 0, which makes getMsgDataSource report an empty page.
     */
    public long getOffset(int type) {
        long off = 0;
        if (type == OFFSET) {
            off = this.offset;
        } else {
            System.out.println("getoffset=" + LastOffset);
            if (LastOffset >= 0)
                off = LastOffset;
        }
        return off;
    }

    /**
     * 异步加载数据，更新界面数据
     */
    public void sendHandlerMsg(int integer) {
        // Adds 1 to the value it is given and posts it as "size" in message 9000, so callers pass
        // count + 1 and the list selects count + 2.
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("size", integer + 1);
        msg.setData(bundle);
        msg.what = 9000;
        msg.sendToTarget();
    }

    /**
     * 暂时关闭自动滚动，1秒后恢复
     */
    public void unabledTranscriptMode() {
        // Public for outside callers: turns off auto-scroll for one second, only when
        // always-scroll is active, then restores it.
        if (chatting_history_lv.getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
            chatting_history_lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            chatting_history_lv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatting_history_lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            }, 1000);
        }
    }

    @Override
    public boolean onParseException(Object arg0) {
        // Parse failures show the no-network message; returns false.
        ToastUtil.showMessage(this, getResources().getString(R.string.comm_noNetwork_available));
        return false;
    }

    @Override
    public void onRefresh() {
        // lDte chooses the source: empty means a local page, after which lDte is the oldest shown
        // time without padding; the sentinel means a local page through LastOffset; any other
        // value asks the server.
        if (lDte == null || lDte.equals("")) {
            getMsgDataSource(OFFSET);
            if (messages.size() > 0) {
                lDte = CommUtils.delZeroForNum(messages.get(0).getTime());
            }
        } else if (lDte.equals(NETWORD_NULL)) {
            getMsgDataSource(HIS_OFFSET);
        } else {
            // Older than the oldest shown: the server's history of the pair (resolveResultData).
            doGetHisMsg(this, lDte);
        }


    }

    /**
     * Paging cursor for onRefresh: empty, the NETWORD_NULL sentinel, or the oldest known time.
     */
    private String lDte = "";

    @Override
    public void onLoadMore() {

    }

    private void getStudentInfoByIid(String identity) {

        // The identity is also the tag, so resolveResultData can key the answer's preferences by
        // it.
        GetStudentInfoParams params = new GetStudentInfoParams();
        params.Id = identity;
        params.setTag(identity);
        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        task.setLoadingMessage("正在获取学生身份信息...");
        task.execute(params);
    }

    private void getTeacherInfoByIid(String identity) {
        GetTeacherInfoParams params = new GetTeacherInfoParams();
        params.Id = identity;
        params.setTag(identity);
        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        task.setLoadingMessage("正在获取老师身份信息...");
        task.execute(params);
    }

    @Override
    protected String getServiceURL() {
        // No server URL until sendId is known; afterwards the per-identity URL from the
        // preferences.
        if ("".equals(sendId))
            return "";
        PreferencesHelper helper = new PreferencesHelper(getApplicationContext());
        return helper.getServiceURLById(sendId);
    }

}
