/*
 * Shows the detail screen for one stored MessageData passed in the "messageData" extra, and picks
 * its layout from sendType, functionName and the "action" extra (1 for the inbox, otherwise the
 * sent side). onCreate sets up the image fetcher, initView binds the views, and initData reads the
 * extras and calls initLayout, which fills in text, pictures and voice. For a missing thumbnail,
 * initLayout either follows download broadcasts from the list screen or starts its own fetch.
 * Clicks then drive voice playback, picture preview, resend, forward, delete, the '可视化作业' reply
 * flow with photo pick and processing, and a timed text-to-speech dictation of homework words.
 * Results go back to the caller through setResult codes such as DELETE_MESSAGE, AGAIN_SEND and
 * NOTIFY_IMAGE.
 */
package cn.dallator.xxt2.module.message.activity.other;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.framework.net.exception.NetException;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.net.OnUploadListener;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.comment.entity.SchoolContent;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.common.activity.PicPreViewActivity;
import cn.dallator.xxt2.module.common.activity.ShowPicActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.param.DownloadUserFileParams;
import cn.dallator.xxt2.module.emergency.entity.Emergency;
import cn.dallator.xxt2.module.emergency.function.EmergencyFunction;
import cn.dallator.xxt2.module.listenword.biz.ListenWordBiz;
import cn.dallator.xxt2.module.listenword.entity.ListenWord;
import cn.dallator.xxt2.module.message.activity.officer.O_MeetingActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_MeetingBackActivity;
import cn.dallator.xxt2.module.message.activity.officer.ReportMaterialActivity;
import cn.dallator.xxt2.module.message.activity.officer.ReportMaterialBackActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.DangerContent;
import cn.dallator.xxt2.module.message.entity.HomeWork;
import cn.dallator.xxt2.module.message.entity.Meeting;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.UploadEntity;
import cn.dallator.xxt2.module.message.entity.UrgentNotice;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.scoreline.entity.ScoreContent;
import cn.dallator.xxt2.module.setting.activity.SettingActivity;
import cn.dallator.xxt2.module.visuallearn.activity.VideoViewActivity;
import cn.dallator.xxt2.module.visuallearn.pojo.VisualSelectTerm;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.download.DownloadView;
import cn.dallator.xxt2.utils.download.ImageCache;
import cn.dallator.xxt2.utils.download.ImageFetcher;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.AdvertisementView;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.view.PhotoDisplayAnimPop;
import cn.dallator.xxt2.view.view.PhotoTypeSelectPop;
import cn.dallator.xxt2.view.widget.ProgressView;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 我的收件箱
 */
public class BoxInfoActivity extends BaseActivity implements OnCompletionListener, OnClickListener, PhotoTypeSelectPop.OnPhotoSelectListener {

    /**
     * Request code for the gallery chooser started by getPicFromSDCard; onActivityResult matches
     * it and sends the picked image on to selectedPicture(1).
     */
    public static final int SELIMG_CALLBACK = 6;
    /**
     * Request code for the camera capture started by getFromCamera; the captured file path comes
     * back through App, not through the result Intent.
     */
    public static final int CAMERA_CALLBACK = 8;
    public static final int DELETE_PIC = 7;
    /**
     * Result code set when a thumbnail download reports onFinish, so the caller can refresh its
     * own copy of the image.
     */
    public static final int NOTIFY_IMAGE = Integer.MAX_VALUE;

    public static final int DELETE_MESSAGE = 1;// 当从收件箱中删除某条消息时,需要回调
    /**
     * Result code returned after a resend succeeds, and on back or any key press once a resend was
     * started here.
     */
    public static final int AGAIN_SEND = 2;

    private Button backButton;
    private Button rightButton;
    private TextView titleBar;

    private TextView box_content;
    private TextView box_name;
    private TextView box_subTitle;
    private TextView box_time;
    private TextView box_status;
    private TextView box_soundtime;
    private View mLoadingVoiceView;

    private ImageView box_pic;
    private ImageView box_pic2;
    private ImageView box_playBt;
    private TextView boxInfo_flag;
    private LinearLayout boxinfo_sendedLayout;
    private LinearLayout box_statusLayout;

    private LinearLayout box_soundLayout;
    private LinearLayout box_process_ly;
    private LinearLayout box_process_ly2;
    private RelativeLayout box_picLayout;
    private RelativeLayout box_picLayout2;
    private ImageView box_loadingImageView;

    private LinearLayout againLayout;
    private LinearLayout transfomLayout;
    private LinearLayout deleteLayout;
    /**
     * The message being shown, read once from the "messageData" extra; every layout, resend,
     * status and delete step reads and changes this single instance.
     */
    private MessageData data;
    /**
     * publishBiz and biz are separate PublishBiz objects built the same way; publishBiz is used
     * only by toSend, biz by resend and status updates.
     */
    private PublishBiz publishBiz;

    private BoxBiz boxBiz;
    private MainMessageBiz mainMessageBiz;

    /**
     * Set once againSend starts a resend; toBack and onKeyDown then return AGAIN_SEND to the
     * caller.
     */
    private boolean isAgainSend = false;
    /**
     * When true, playRecord switches am to in-call mode before starting playback.
     */
    private boolean playByVoice = false; // 是否是外放的图标
    private MediaManager voicePlayer = null;
    /**
     * True between playRecord and playStop; resolveVoicePlay uses it to decide between starting
     * and stopping playback on a tap.
     */
    private boolean isPlayVoice = false; // 当前是否正在播放录音文件
    private AudioManager am;
    /**
     * The play button's animated background while a recording plays; playStop stops it and swaps
     * the background back.
     */
    private AnimationDrawable anima;

    /**
     * Holds the last bitmap decoded by setImageBitmap or setImageBitmap2; both slots share it, and
     * onDestroy recycles only this one.
     */
    private Bitmap bmp;
    private LinearLayout mMiddleLayout;
    private String mVoicePath;
    private String mVoiceUrl;
    /**
     * 1 when opened from the inbox, 0 when viewing a sent message; chooses sender or receiver
     * names, where pictures and voice come from, and which buttons show.
     */
    private int action;
    private PublishBiz biz;
    private LinearLayout visualContentZero;// 可视化作业上面LinearLayout
    private LinearLayout visualAnswerOne;// 解析LinearLayout
    private LinearLayout visualVideoTwo;
    private LinearLayout visualAnswerThree;
    private RelativeLayout visual_back_relativelayout;
    private LinearLayout visual_boxinfo_sendedLayout;
    private LinearLayout visual_video_content_layout;
    private TextView visual_video_name;
    private LinearLayout answer_picBottom;
    private ImageView answer_picIv;
    private EditText visual_learn_et;
    private App app;
    /**
     * Target path for the processed reply picture that DealPicActivity writes; kept in step with
     * App's new image path.
     */
    private String newFile;
    private String imageFilePath = "";
    /**
     * The picture chosen for the reply: the source file before processing, the processed file
     * after request code 100 returns; toSend stores it as picPath.
     */
    private String tempFile;
    private String picPath;
    private Bitmap selectBitmap;
    /**
     * Becomes true only after DealPicActivity returns; toSend then labels the conversation entry
     * as a picture message.
     */
    private boolean isExistPic;
    /**
     * Set by showPicOne (false) and showPicTwo (true); the picture click listener passes type 7
     * instead of 3 when it is true.
     */
    private boolean isTwoPic = false;
    private Meeting meeting = new Meeting();
    private VisualSelectTerm trem = new VisualSelectTerm();
    /**
     * Index of the visual homework tab on screen, 0 to 3; onClick skips resetUI when the tapped
     * tab is already the current one.
     */
    private int statu = 0;
    private int type = 0;
    private ActivityManagerCommon managerCommon;
    private PreferencesHelper helper;
    private ListenWordBiz biz_lw;
    private ListenWord data_lw;

    /**
     * ===========================图片下载处理===============================================================
     */
    private DownloadView mDownView;
    private DownloadView mDownView2;

    /**
     * Download state from the "flag_state" extra; 4 is treated as a failed download and shows the
     * reload hint, any other value shows the progress bar.
     */
    private int mDownState;
    /**
     * Copied from "flag_data"; when true, thumbnail progress arrives by broadcast from the list
     * screen instead of a local download.
     */
    private boolean mIsNeedBroadcast;
    /**
     * Same value as mIsNeedBroadcast, but read only by showPicTwo for the second picture slot.
     */
    private boolean mIsNeedBroadcasttwo;
    private View mProgressItemView;
    private View mProgressItemView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("whatActivity", "BoxInfoActivity");
        setContentView(R.layout.activity_boxinfo);
        mFetcher = new ImageFetcher(this, Math.round(120.0F * App.getInstance().PIXEL_DENSITY));
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
        cacheParams.setMemCacheSizePercent(0.25f);
        mFetcher.setLoadingImage(-1);
        mFetcher.addImageCache(this, cacheParams);
        initView();
        initData();
        // The photo popup is created last and reports the chosen source back through
        // onPhotoSelected.
        mPhotoPop = new PhotoTypeSelectPop(this);
        mPhotoPop.setOnPhotoSelectListener(this);
    }

    private void initView() {
        // Each DownloadView pairs a picture with its progress view and reload text, one for
        // box_pic and one for box_pic2, so the download code drives either slot the same way.
        mProgressItemView = findViewById(R.id.progress_item);
        mProgressItemView2 = findViewById(R.id.progress_item2);
        mDownView = new DownloadView();
        mDownView2 = new DownloadView();

        mDownView.progressView = (ProgressView) findViewById(R.id.progress_view);
        mDownView2.progressView = (ProgressView) findViewById(R.id.progress_view2);
        mDownView.click2Reload = (TextView) findViewById(R.id.click_to_reload);
        mDownView2.click2Reload = (TextView) findViewById(R.id.click_to_reload2);


        backButton = (Button) findViewById(R.id.top_bar_left_btn);
        rightButton = (Button) findViewById(R.id.top_bar_right_btn);
        box_content = (TextView) findViewById(R.id.box_content);
        setContentSelectable(box_content);
        box_name = (TextView) findViewById(R.id.box_name);
        box_subTitle = (TextView) findViewById(R.id.box_subTitle);
        box_time = (TextView) findViewById(R.id.box_time);
        box_status = (TextView) findViewById(R.id.box_status);
        box_soundtime = (TextView) findViewById(R.id.box_soundtime);
        mLoadingVoiceView = findViewById(R.id.voice_loading);

        titleBar = (TextView) findViewById(R.id.top_bar_titleTv);
        boxInfo_flag = (TextView) findViewById(R.id.boxInfo_flag);
        boxinfo_sendedLayout = (LinearLayout) findViewById(R.id.boxinfo_sendedLayout);
        box_statusLayout = (LinearLayout) findViewById(R.id.box_statusLayout);

        box_soundLayout = (LinearLayout) findViewById(R.id.box_soundLayout);
        box_loadingImageView = (ImageView) findViewById(R.id.box_loadingImageView);
        box_pic2 = (ImageView) findViewById(R.id.box_pic2);

        box_pic = (ImageView) findViewById(R.id.box_pic);


        mDownView.imageView = box_pic;
        mDownView2.imageView = box_pic2;
        box_playBt = (ImageView) findViewById(R.id.box_playBt);
        againLayout = (LinearLayout) findViewById(R.id.boxInfo_again);
        transfomLayout = (LinearLayout) findViewById(R.id.boxInfo_transfom);
        deleteLayout = (LinearLayout) findViewById(R.id.boxInfo_delete);
        box_process_ly = (LinearLayout) findViewById(R.id.box_process_ly);
        box_process_ly2 = (LinearLayout) findViewById(R.id.box_process_ly2);
        box_picLayout = (RelativeLayout) findViewById(R.id.box_picLayout);
        box_picLayout2 = (RelativeLayout) findViewById(R.id.box_picLayout2);

        visual_boxinfo_sendedLayout = (LinearLayout) findViewById(R.id.visual_boxinfo_sendedLayout);
        visualContentZero = (LinearLayout) findViewById(R.id.visual_content_zero);
        visualAnswerOne = (LinearLayout) findViewById(R.id.visual_answer_one);
        visualVideoTwo = (LinearLayout) findViewById(R.id.visual_video_two);
        visualAnswerThree = (LinearLayout) findViewById(R.id.visual_answer_three);
        visualContentZero.setOnClickListener(this);
        visualAnswerOne.setOnClickListener(this);
        visualVideoTwo.setOnClickListener(this);
        visualAnswerThree.setOnClickListener(this);
        visual_back_relativelayout = (RelativeLayout) findViewById(R.id.visual_back_relativelayout);
        visual_video_content_layout = (LinearLayout) findViewById(R.id.visual_video_content_layout);
        visual_video_content_layout.setOnClickListener(this);
        visual_video_name = (TextView) findViewById(R.id.visual_video_name);
        answer_picBottom = (LinearLayout) findViewById(R.id.visual_learn_picBottom2);
        answer_picBottom.setOnClickListener(this);
        answer_picIv = (ImageView) findViewById(R.id.visual_learn_picIv2);
        visual_learn_et = (EditText) findViewById(R.id.visual_learn_et);

        box_soundLayout.setOnClickListener(this);
        againLayout.setOnClickListener(this);
        transfomLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        box_pic.setOnClickListener(this);
        // setOnClickListener keeps only the last listener set, so taps on either picture go to the
        // preview and retry listener, not to onClick.
        box_pic.setOnClickListener(listener);
        box_pic2.setOnClickListener(this);
        box_pic2.setOnClickListener(listener);
        mMiddleLayout = (LinearLayout) findViewById(R.id.boxinfo_middleLayout);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setContentSelectable(TextView contentView) {
        // Below API 11 selection is emulated with focus, long-click, arrow-key movement and a
        // spannable buffer; from API 11 setTextIsSelectable does it in one call.
        if (Build.VERSION.SDK_INT < 11) {
            contentView.setFocusableInTouchMode(true);
            contentView.setFocusable(true);
            contentView.setClickable(true);
            contentView.setLongClickable(true);
            contentView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            // Setting the text again as SPANNABLE gives the movement method a buffer in which to
            // place a selection.
            contentView.setText(contentView.getText(), TextView.BufferType.SPANNABLE);
        } else {
            contentView.setTextIsSelectable(true);
        }
    }

    private void initData() {
        // Reads the extras, builds the helpers, registers the download receivers when needed and
        // then lays out the screen; data must be present, because initLayout and the status check
        // use it directly.
        app = (App) getApplication();

        publishBiz = new PublishBiz(this);
        biz = new PublishBiz(this);
        boxBiz = new BoxBiz(getApplicationContext());
        helper = new PreferencesHelper(this);

        voicePlayer = new MediaManager();
        voicePlayer.setOnCompetionListener(this);
        mainMessageBiz = new MainMessageBiz(getApplicationContext());

        Intent intent = getIntent();
        data = (MessageData) intent.getSerializableExtra("messageData");
        action = intent.getIntExtra("action", 0);
        // "flag_data" true means the opening list is already downloading this message's thumbnail
        // and will broadcast its progress.
        mIsNeedBroadcast = intent.getBooleanExtra("flag_data", false);
        mIsNeedBroadcasttwo = mIsNeedBroadcast;
        mDownState = intent.getIntExtra("flag_state", 0);
        // Both receivers listen on the same action, so each broadcast updates both picture slots;
        // onDestroy unregisters both under the same flag.
        if (mIsNeedBroadcast) {
            IntentFilter filter = new IntentFilter("cn.dallator.xxt2.pingan.image_downloading_action");
            registerReceiver(mDownImageReceiver, filter);
            registerReceiver(mDownImageReceiver2, filter);
        }
        // 初始化广告
        initAdv();
        initLayout();
        // In the inbox the sender name becomes a link; onClick's box_name case opens a chat with
        // data.sendedId.
        if (1 == action) {
            box_name.setTextColor(Color.parseColor("#5BAFEC"));
            box_name.setBackgroundResource(R.drawable.textview_selector);
            box_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            box_name.setOnClickListener(this);
        }
        // Status 3 is the failed state set by onNetExceptionOccur, so the again button is
        // relabelled as a resend.
        if (data.status == 3) {
            ((TextView) findViewById(R.id.send_again)).setText(R.string.send_again);
        }
        // The first run stores the field defaults (5 second interval, 2 readings per word); later
        // runs load the stored values. initLayout has already run, but playListenWord reads these
        // only when tapped, so the loaded values are the ones used.
        biz_lw = new ListenWordBiz(BoxInfoActivity.this);
        if (biz_lw.getCount() == 0) {
            biz_lw.add(listenword_interval, listenword_PerMaxCount);
        } else {
            data_lw = biz_lw.getOne();
            listenword_interval = data_lw.getTimerInterval();
            listenword_PerMaxCount = data_lw.getPerMaxCount();
        }
    }

    private void initAdv() {
        // Only inbox views get an advert. Each matched function name picks a text and an image
        // index for AdvertisementView; any other name leaves both at 0 and no advert is built.
        LinearLayout layout = (LinearLayout) findViewById(R.id.advertisement);
        if (action == 1) {
            int txt_index = 0;
            int img_index = 0;
            if ("布置作业".equals(data.functionName)) {
                txt_index = 1;
                img_index = 2;
            } else if ("通知家长".equals(data.functionName) || "通知老师".equals(data.functionName) || "全校通知".equals(data.functionName)) {
                txt_index = 3;
                img_index = 4;
            } else if ("成绩管理".equals(data.functionName)) {
                txt_index = 7;
                img_index = 8;
            }
            if (txt_index > 0 || img_index > 0) {
                new AdvertisementView(this, layout, txt_index, img_index);
            }
        }
    }

    private void initLayout() {
        // valueOf("END") resolves to TruncateAt.END, so a long name is cut with an ellipsis at its
        // end.
        box_name.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // Branches first on sendType (101, 612, 601) and only then on functionName, so a message
        // with one of those sendTypes never reaches the name branches; those branches call equals
        // on functionName, which must then be set.
        if (action == 1) {
            // 来自总的收件箱
            boxinfo_sendedLayout.setVisibility(View.GONE);
            boxInfo_flag.setText("发件人:");
            box_name.setText(data.sendedName);
        } else {
            // 来自分类里
            box_name.setText(data.recevierNames);
            boxinfo_sendedLayout.setVisibility(View.VISIBLE);
        }
        // 设置标题
        int sendType = data.sendType;
        // The homework branch; homework never shows the first picture layout.
        if (sendType == 101) {
            // 作业
            HomeWork hw = data.getHomework();
            initHomeWork(hw);
            titleBar.setText("作业详情");
            box_picLayout.setVisibility(View.GONE);
        } else if (sendType == 612) {
            NotificationContent noti = data.getNotification();
            initNotification(noti);
            if (data.functionName.equals("可视化作业")) {
                rightButton.setText("发送");
                rightButton.setOnClickListener(this);
                visual_boxinfo_sendedLayout.setVisibility(View.VISIBLE);
                box_soundLayout.setVisibility(View.GONE);
                if (action == 0) {
                    rightButton.setVisibility(View.GONE);
                    transfomLayout.setVisibility(View.GONE);
                } else {
                    box_subTitle.setText(noti.getTitle());
                    rightButton.setVisibility(View.VISIBLE);
                    againLayout.setVisibility(View.GONE);
                    transfomLayout.setVisibility(View.GONE);
                }
            }
            // Sent messages hide the answer tab and both picture layouts; inbox messages show the
            // answer tab, where the reply is written.
            if (action == 0) {
                // 查看已发
                visualAnswerThree.setVisibility(View.GONE);
                titleBar.setText("已发可视化作业");
                box_picLayout.setVisibility(View.GONE);
                box_picLayout2.setVisibility(View.GONE);
            } else if (action == 1) {
                visualAnswerThree.setVisibility(View.VISIBLE);
                titleBar.setText("可视化作业");
            }
        } else if (sendType == 601) {
            DangerContent danger = data.getDangerContent();
            // Text and subtitle come from DangerContent, but the photo key and voice key are read
            // from data.getNotification(), so both parts must be present for this type.
            initDanger(danger);
            titleBar.setText("隐患排查详情");
            boxInfo_flag.setText("检查人：");
            // For a sent message a local picPath wins; only when it is empty is the server photo
            // key used to find or fetch a thumbnail.
            if (action == 0) {
                // 图片和声音从指定位置读取
                picPath = data.picPath;
                if (picPath == null || TextUtils.isEmpty(picPath)) {
                    String fileName = data.getNotification().getPhotourl();
                    if (fileName == null || TextUtils.isEmpty(fileName)) {
                        box_picLayout.setVisibility(View.GONE);
                    } else {
                        mDownImageKey = fileName;
                        box_pic.setTag(fileName);
                        String url = this.getImageURL(fileName);
                        String thumPath = AsyncImageLoader.getFileName(url);
                        // In broadcast mode the picture's tags keep the current state and a retry
                        // Runnable; the picture click listener re-runs that Runnable when the
                        // state is 4.
                        if (mIsNeedBroadcast) {
                            mDownView.imageView.setTag(R.id.download_state, mDownState);
                            mDownView.imageView.setTag(R.id.download_action, downloadAction(url));
                            mDownView.setOnDownloadProgressListener(new OnDownloadProgressListener() {
                                @Override
                                public void onFinish(String arg0) {
                                    // Tells the caller a thumbnail arrived so it can refresh its
                                    // list.
                                    BoxInfoActivity.this.setResult(NOTIFY_IMAGE);
                                    mDownView.imageView.setTag(R.id.download_state, 4);
                                }

                                @Override
                                public void onDownload(long arg0, Object arg1, long flagLength, int state) {
                                    // Any progress report marks the slot as downloading (1),
                                    // except state 4, which is kept and also shows the reload
                                    // hint.
                                    int downState = 1;
                                    if (state == 4) {
                                        downState = 4;
                                        mDownView.click2Reload.setVisibility(View.VISIBLE);
                                    }
                                    mDownView.imageView.setTag(R.id.download_state, downState);
                                }
                            });
                            // The state passed in the extras decides the starting look: 4 shows
                            // the failure view, anything else keeps the progress bar while
                            // broadcasts arrive.
                            if (mDownState == 4) {
                                mDownView.downFailed(); // 下载失败
                                mDownView.click2Reload.setVisibility(View.VISIBLE);
                            } else {
                                mDownView.showProgress(); // 正在下载, 显示出进度条, 保持不变
                            }
                        } else {
                            // 特定的页面未启动下载广播, 直接检测文件是否存在
                            File mdestFile = new File(thumPath);
                            // The thumbnail's cache path comes from AsyncImageLoader.getFileName
                            // on the thumbnail URL; an existing file shows at once, a missing one
                            // is fetched when online or replaced by a placeholder offline.
                            if (!mdestFile.exists()) {
                                if (ActivityTools.isMobileConnected(this)) {
                                    box_picLayout.setVisibility(View.VISIBLE);

                                    box_process_ly.setVisibility(View.VISIBLE);
                                    box_pic.setVisibility(View.GONE);
                                    mProgressItemView.setVisibility(View.GONE);
                                    toDownFile(fileName);
                                } else {
                                    box_picLayout.setVisibility(View.VISIBLE);
                                    box_process_ly.setVisibility(View.GONE);
                                    box_pic.setVisibility(View.VISIBLE);
                                    mProgressItemView.setVisibility(View.VISIBLE);
                                    // Offline with no cached file: the placeholder shows and no
                                    // download is queued.
                                    box_pic.setImageResource(R.drawable.no_image);
                                }
                            } else {
                                box_pic.setTag(fileName);
                                setBitmap(thumPath);
                            }
                        }
                    }
                } else {
                    // The local file is decoded directly; the tag keeps the full path, which the
                    // preview listener passes through unchanged.
                    setImageBitmap(picPath);
                    box_pic.setTag(picPath);
                }
            } else if (action == 1) {
                // On the inbox side only the server photo key is consulted; data.picPath is not
                // read here.
                String fileName = data.getNotification().getPhotourl();
                if (fileName == null || TextUtils.isEmpty(fileName)) {
                    box_picLayout.setVisibility(View.GONE);
                } else {
                    mDownImageKey = fileName;
                    box_pic.setTag(fileName);
                    String url = this.getImageURL(fileName);
                    String thumPath = AsyncImageLoader.getFileName(url);
                    if (mIsNeedBroadcast) {
                        mDownView.imageView.setTag(R.id.download_state, mDownState);
                        mDownView.imageView.setTag(R.id.download_action, downloadAction(url));
                        mDownView.setOnDownloadProgressListener(new OnDownloadProgressListener() {
                            @Override
                            public void onFinish(String arg0) {
                                BoxInfoActivity.this.setResult(NOTIFY_IMAGE);
                                mDownView.imageView.setTag(R.id.download_state, 4);
                            }

                            @Override
                            public void onDownload(long arg0, Object arg1, long flagLength, int state) {
                                int downState = 1;
                                if (state == 4) {
                                    downState = 4;
                                    mDownView.click2Reload.setVisibility(View.VISIBLE);
                                }
                                mDownView.imageView.setTag(R.id.download_state, downState);
                            }
                        });
                        if (mDownState == 4) {
                            mDownView.downFailed(); // 下载失败
                            mDownView.click2Reload.setVisibility(View.VISIBLE);
                        } else {
                            mDownView.showProgress(); // 正在下载, 显示出进度条, 保持不变
                        }
                    } else {
                        // 特定的页面未启动下载广播, 直接检测文件是否存在
                        File mdestFile = new File(thumPath);
                        if (!mdestFile.exists()) {
                            if (ActivityTools.isMobileConnected(this)) {
                                box_picLayout.setVisibility(View.VISIBLE);
                                box_process_ly.setVisibility(View.VISIBLE);
                                box_pic.setVisibility(View.GONE);
                                mProgressItemView.setVisibility(View.GONE);
                                toDownFile(fileName);
                            } else {
                                box_picLayout.setVisibility(View.VISIBLE);

                                box_process_ly.setVisibility(View.GONE);
                                box_pic.setVisibility(View.VISIBLE);
                                mProgressItemView.setVisibility(View.VISIBLE);
                                box_pic.setImageResource(R.drawable.no_image);
                            }
                        } else {
                            box_pic.setTag(fileName);
                            setBitmap(thumPath);
                        }
                    }
                }
            }

            mVoicePath = data.voicePath;
            mVoiceUrl = danger.getVoiceurl();
            LogUtil.info("json", "voiceUrl= " + mVoiceUrl);
            // Voice exists if either a local path or a server key is set. Sent messages show the
            // stored length; inbox messages look for a file already saved under the key and use it
            // as mVoicePath when it exists, otherwise resolveVoicePlay downloads it on tap.
            if (CommonUtils.isEmpty(mVoicePath) && CommonUtils.isEmpty(mVoiceUrl)) {
                // 本地路径和voiceUrl都为空表示没有录音
                box_soundLayout.setVisibility(View.GONE);
            } else {
                if (action == 0) {
                    if (mVoicePath == null || TextUtils.isEmpty(mVoicePath)) {
                        if (CommonUtils.isEmpty(mVoiceUrl)) {
                            box_soundLayout.setVisibility(View.GONE);
                        } else {
                            box_soundtime.setText(CommonUtils.getStrByTime(danger.getVoicelength()));
                        }
                    } else {
                        box_soundtime.setText(CommonUtils.getStrByTime(danger.getVoicelength()));
                    }
                } else {
                    String fileName = data.getNotification().getVoiceurl();
                    if (fileName == null || TextUtils.isEmpty(fileName)) {
                        box_soundLayout.setVisibility(View.GONE);
                    } else {
                        // The expected voice file path comes from boxBiz.getVoicePathByFileName
                        // with the notification's voice key.
                        File file = boxBiz.getVoicePathByFileName(fileName);
                        box_soundtime.setText(CommonUtils.getStrByTime(danger.getVoicelength()));
                        if (file.exists()) {
                            mVoicePath = file.getAbsolutePath();
                        }
                    }
                }
            }

        } else if (data.functionName.equals("成绩管理")) {
            // The remaining branches match functionName exactly; the score, school and
            // whole-school notices carry no picture or voice, so those layouts are hidden.
            titleBar.setText("通知详情");
            ScoreContent noti = data.getScoreContent();
            initScore(noti);
            box_subTitle.setText("成绩通知");
            box_picLayout.setVisibility(View.GONE);
            box_soundLayout.setVisibility(View.GONE);
        } else if (data.functionName.equals("在校表现")) {
            titleBar.setText("评价详情");
            SchoolContent noti = data.getSchoolContent();
            initSchool(noti);
            box_subTitle.setText("在校表现");
            box_picLayout.setVisibility(View.GONE);
            box_soundLayout.setVisibility(View.GONE);
            boxinfo_sendedLayout.setVisibility(View.GONE);
        } else if (data.functionName.equals("全校通知")) {
            titleBar.setText("通知详情");
            initUrgentNotice(data);
            box_subTitle.setText("通知详情");
            box_picLayout.setVisibility(View.GONE);
            box_soundLayout.setVisibility(View.GONE);
            visual_boxinfo_sendedLayout.setVisibility(View.VISIBLE);
        } else if (data.functionName.equals("突发报备")) {
            titleBar.setText("突发报备");
            NotificationContent noti = data.getNotification();
            initNotification(noti);
            // The body of this type is JSON for an Emergency; Gson parses it and
            // EmergencyFunction.getExplain replaces the raw text in box_content. Sender, resend
            // and forward are hidden.
            Gson gson = new Gson();
            String str = noti.getMsgcontent();
            Emergency em = gson.fromJson(str, Emergency.class);
            box_content.setText(new EmergencyFunction().getExplain(em));
            box_subTitle.setText("突发报备");
            box_picLayout.setVisibility(View.GONE);
            box_soundLayout.setVisibility(View.GONE);
            boxInfo_flag.setVisibility(View.GONE);
            box_name.setVisibility(View.GONE);
            againLayout.setVisibility(View.GONE);
            transfomLayout.setVisibility(View.GONE);
        } else if (data.functionName.equals("通知家长") || data.functionName.equals("通知老师") || data.functionName.equals("会议通知") || data.functionName.equals("回复会议通知") || data.functionName.equals("上报材料通知") || data.functionName.equals("回复上报材料通知")
                || data.functionName.equals("警报信息") || data.functionName.equals("行政通知") || data.functionName.equals("通知学校") || data.functionName.equals("回复可视化作业")) {
            // 通知
            NotificationContent noti = data.getNotification();
            // Plain notices, meeting and material notices and their replies share this branch;
            // meeting and material notices turn the right button into "回复", which onClick uses to
            // open the matching reply screen.
            initNotification(noti);
            titleBar.setText("通知详情");
            if (data.functionName.equals("会议通知") || data.functionName.equals("上报材料通知")) {
                rightButton.setText("回复");
                rightButton.setOnClickListener(this);
                if (action == 0) {
                    rightButton.setVisibility(View.GONE);
                    transfomLayout.setVisibility(View.GONE);
                } else {
                    box_subTitle.setText(noti.getTitle());
                    rightButton.setVisibility(View.VISIBLE);
                    againLayout.setVisibility(View.GONE);
                    transfomLayout.setVisibility(View.GONE);
                }
            }
            // Replies seen from the sent side can be neither answered nor forwarded.
            if ((data.functionName.equals("回复会议通知") || data.functionName.equals("回复上报材料通知"))) {
                if (action == 0) {
                    rightButton.setVisibility(View.GONE);
                    transfomLayout.setVisibility(View.GONE);
                }
            }

            // A '回复可视化作业' message offers neither resend nor forward.
            if (data.functionName.equals("回复可视化作业")) {
                transfomLayout.setVisibility(View.GONE);
                againLayout.setVisibility(View.GONE);
            }


            if (action == 0) {
                // 图片和声音从指定位置读取
                picPath = data.picPath;
                if (picPath == null || TextUtils.isEmpty(picPath)) {
                    String fileName = data.getNotification().getPhotourl();
                    if (fileName == null || TextUtils.isEmpty(fileName)) {
                        box_picLayout.setVisibility(View.GONE);
                    } else {
                        mDownImageKey = fileName;
                        box_pic.setTag(fileName);
                        String url = this.getImageURL(fileName);
                        String thumPath = AsyncImageLoader.getFileName(url);
                        if (mIsNeedBroadcast) {
                            mDownView.imageView.setTag(R.id.download_state, mDownState);
                            mDownView.imageView.setTag(R.id.download_action, downloadAction(url));
                            mDownView.setOnDownloadProgressListener(new OnDownloadProgressListener() {
                                @Override
                                public void onFinish(String arg0) {
                                    BoxInfoActivity.this.setResult(NOTIFY_IMAGE);
                                    mDownView.imageView.setTag(R.id.download_state, 4);
                                }

                                @Override
                                public void onDownload(long arg0, Object arg1, long flagLength, int state) {
                                    int downState = 1;
                                    if (state == 4) {
                                        downState = 4;
                                        mDownView.click2Reload.setVisibility(View.VISIBLE);
                                    }
                                    mDownView.imageView.setTag(R.id.download_state, downState);
                                }
                            });
                            if (mDownState == 4) {
                                mDownView.downFailed(); // 下载失败
                                mDownView.click2Reload.setVisibility(View.VISIBLE);
                            } else {
                                mDownView.showProgress(); // 正在下载, 显示出进度条,
                                // 保持不变
                            }
                        } else {
                            // 特定的页面未启动下载广播, 直接检测文件是否存在
                            File mdestFile = new File(thumPath);
                            if (!mdestFile.exists()) {
                                if (ActivityTools.isMobileConnected(this)) {
                                    box_picLayout.setVisibility(View.VISIBLE);

                                    box_process_ly.setVisibility(View.VISIBLE);
                                    box_pic.setVisibility(View.GONE);
                                    mProgressItemView.setVisibility(View.GONE);
                                    toDownFile(fileName);
                                } else {
                                    box_picLayout.setVisibility(View.VISIBLE);

                                    box_process_ly.setVisibility(View.GONE);
                                    box_pic.setVisibility(View.VISIBLE);
                                    mProgressItemView.setVisibility(View.VISIBLE);
                                    box_pic.setImageResource(R.drawable.no_image);
                                }
                            } else {
                                box_pic.setTag(fileName);
                                setBitmap(thumPath);
                            }
                        }
                    }
                } else {
                    setImageBitmap(picPath);
                    box_pic.setTag(picPath);
                }
            } else if (action == 1) {
                String fileName = data.getNotification().getPhotourl();
                if (fileName == null || TextUtils.isEmpty(fileName)) {
                    box_picLayout.setVisibility(View.GONE);
                } else {
                    mDownImageKey = fileName;
                    box_pic.setTag(fileName);
                    String url = this.getImageURL(fileName);
                    String thumPath = AsyncImageLoader.getFileName(url);
                    if (mIsNeedBroadcast) {
                        mDownView.imageView.setTag(R.id.download_state, mDownState);
                        mDownView.imageView.setTag(R.id.download_action, downloadAction(url));
                        mDownView.setOnDownloadProgressListener(new OnDownloadProgressListener() {
                            @Override
                            public void onFinish(String arg0) {
                                BoxInfoActivity.this.setResult(NOTIFY_IMAGE);
                                mDownView.imageView.setTag(R.id.download_state, 4);
                            }

                            @Override
                            public void onDownload(long arg0, Object arg1, long flagLength, int state) {
                                int downState = 1;
                                if (state == 4) {
                                    downState = 4;
                                    mDownView.click2Reload.setVisibility(View.VISIBLE);
                                }
                                mDownView.imageView.setTag(R.id.download_state, downState);
                            }
                        });
                        if (mDownState == 4) {
                            mDownView.downFailed(); // 下载失败
                            mDownView.click2Reload.setVisibility(View.VISIBLE);
                        } else {
                            mDownView.showProgress(); // 正在下载, 显示出进度条, 保持不变
                        }
                    } else {
                        // 特定的页面未启动下载广播, 直接检测文件是否存在
                        File mdestFile = new File(thumPath);
                        if (!mdestFile.exists()) {
                            if (ActivityTools.isMobileConnected(this)) {
                                box_picLayout.setVisibility(View.VISIBLE);
                                box_process_ly.setVisibility(View.VISIBLE);
                                box_pic.setVisibility(View.GONE);
                                mProgressItemView.setVisibility(View.GONE);
                                toDownFile(fileName);
                            } else {
                                box_picLayout.setVisibility(View.VISIBLE);

                                box_process_ly.setVisibility(View.GONE);
                                box_pic.setVisibility(View.VISIBLE);
                                mProgressItemView.setVisibility(View.VISIBLE);
                                box_pic.setImageResource(R.drawable.no_image);
                            }
                        } else {
                            box_pic.setTag(fileName);
                            setBitmap(thumPath);
                        }
                    }
                }
            }

            mVoicePath = data.voicePath;
            // Same voice handling as the 601 branch, with length and key taken from the
            // notification.
            mVoiceUrl = noti.getVoiceurl();
            LogUtil.info("json", "voiceUrl= " + mVoiceUrl);
            if (CommonUtils.isEmpty(mVoicePath) && CommonUtils.isEmpty(mVoiceUrl)) {
                // 本地路径和voiceUrl都为空表示没有录音
                box_soundLayout.setVisibility(View.GONE);
            } else {
                if (action == 0) {
                    if (mVoicePath == null || TextUtils.isEmpty(mVoicePath)) {
                        if (CommonUtils.isEmpty(mVoiceUrl)) {
                            box_soundLayout.setVisibility(View.GONE);
                        } else {
                            box_soundtime.setText(CommonUtils.getStrByTime(noti.getVoicelength()));
                        }
                    } else {
                        box_soundtime.setText(CommonUtils.getStrByTime(noti.getVoicelength()));
                    }
                } else {
                    String fileName = data.getNotification().getVoiceurl();
                    if (fileName == null || TextUtils.isEmpty(fileName)) {
                        box_soundLayout.setVisibility(View.GONE);
                    } else {
                        File file = boxBiz.getVoicePathByFileName(fileName);
                        box_soundtime.setText(CommonUtils.getStrByTime(noti.getVoicelength()));
                        if (file.exists()) {
                            mVoicePath = file.getAbsolutePath();
                        }
                    }
                }
            }
        }
        // 设置时间
        box_time.setText(DateUtil.GetDateStringMethod(Long.parseLong(data.date), this));
        // 设置状态图标
        initStatusLayout(data.status);
    }

    /**
     * 设置图片
     *
     * @param picPath
     */
    private void setBitmap(String picPath) {
        // Shows a decoded picture in the first slot and swaps the progress layout for the picture
        // and its overlay item.
        setImageBitmap(picPath);
        box_pic.setVisibility(View.VISIBLE);
        mProgressItemView.setVisibility(View.VISIBLE);
        box_process_ly.setVisibility(View.GONE);
    }

    private void setBitmap2(String picPath) {
        // The second-slot version, used when its thumbnail is on disk or its download broadcast
        // reports state 2.
        setImageBitmap2(picPath);
        box_pic2.setVisibility(View.VISIBLE);
        mProgressItemView2.setVisibility(View.VISIBLE);
        box_process_ly2.setVisibility(View.GONE);
    }

    /**
     * 初始化状态栏
     */
    private void initStatusLayout(int status) {
        // Status 1 and 3 show the failure bar with its resend click, 2 and 4 hide the bar, and any
        // other value leaves the bar as the layout defines it; the resend click itself does
        // nothing while status is 1.
        switch (status) {
            case 1:
                initFailureSend();
                break;
            case 2:
            case 4:
                box_statusLayout.setVisibility(View.GONE);
                break;
            case 3:
                // 初始化发送失败
                initFailureSend();
                break;
        }
    }

    /**
     * 初始化-作业
     *
     * @param hw
     */
    private void initHomeWork(HomeWork hw) {
        // Content starting with "听写：" turns the right button into a dictation player: the rest is
        // split on spaces, e.g. "听写：cat dog" gives the words ["cat", "dog"].
        box_subTitle.setText(hw.getSubject() + " 作业通知");
        String content = hw.getMsgcontent();
        if (content == null || TextUtils.isEmpty(content)) {
            box_content.setText("无摘要");
        } else {
            box_content.setText(content);
            // A length above 3 means some text follows the three-character prefix before
            // substring(3) is split.
            if (content.length() > 3 && content.substring(0, 3).equals("听写：")) {
                rightButton.setText("播放听写");
                rightButton.setVisibility(View.VISIBLE);
                initIflytek();
                System.out.println(content.substring(3));
                word = content.substring(3).split(" ");
                // English homework switches the word voice to English; if the text has brackets,
                // handleWord turns each bracketed phrase into a single entry.
                if (hw.getSubject().equals("英语")) {
                    isEnglish = true;
                    if (content.substring(3).contains("(")) {
                        word = handleWord(content.substring(3));
                    }
                }
            }
        }
        box_pic.setVisibility(View.GONE);
        mProgressItemView.setVisibility(View.GONE);
        box_soundLayout.setVisibility(View.GONE);
    }

    private String[] handleWord(String wordStr) {
        // Joins tokens with "@@" between entries and a space inside a bracketed group, then splits
        // on "@@". Example "apple (ice cream) dog": tokens apple, (ice, cream), dog build
        // "@@apple@@ice cream@@dog"; substring(2) drops the leading "@@", so the result is
        // ["apple", "ice cream", "dog"].
        String[] wordOrg = wordStr.split(" ");
        String str = "";
        Boolean isWords = false;
        for (int i = 0; i < wordOrg.length; i++) {
            if (isWords) {
                if (wordOrg[i].contains(")")) {
                    str = str + " " + wordOrg[i].replace(")", "");
                    isWords = false;
                } else {
                    str = str + " " + wordOrg[i];
                }
            } else {
                if (wordOrg[i].contains("(")) {
                    str = str + "@@" + wordOrg[i].replace("(", "");
                    isWords = true;
                } else {
                    str = str + "@@" + wordOrg[i];
                }
            }
        }
        return str.substring(2).split("@@");
    }

    /**
     * 初始化-隐患排查
     *
     * @param danger
     */
    private void initDanger(DangerContent danger) {
        // Empty or null content shows "无摘要"; the subtitle is the danger title with no fallback.
        box_subTitle.setText(danger.getTitle());
        String content = danger.getMsgcontent();
        if (content == null || TextUtils.isEmpty(content)) {
            box_content.setText("无摘要");
        } else {
            box_content.setText(content);
        }
    }

    /**
     * 初始化-通知
     *
     * @param noti
     */
    private void initNotification(NotificationContent noti) {
        // Null or empty values fall back to "无摘要" and "无标题"; several branches call this first and
        // then overwrite parts of what it sets.
        String content = noti.getMsgcontent();
        if (content == null || TextUtils.isEmpty(content)) {
            box_content.setText("无摘要");
        } else {
            box_content.setText(content);
        }
        String subTitle = noti.getTitle();
        if (subTitle == null || TextUtils.isEmpty(subTitle)) {
            box_subTitle.setText("无标题");
        } else {
            box_subTitle.setText(subTitle);
        }
    }

    /**
     * 初始化-成绩
     *
     * @param noti
     */
    private void initScore(ScoreContent noti) {
        // Same fallbacks for score content; initLayout then overwrites the subtitle with "成绩通知".
        String content = noti.getContent();
        if (content == null || TextUtils.isEmpty(content)) {
            box_content.setText("无摘要");
        } else {
            box_content.setText(content);
        }
        String subTitle = noti.getTitle();
        if (subTitle == null || TextUtils.isEmpty(subTitle)) {
            box_subTitle.setText("无标题");
        } else {
            box_subTitle.setText(subTitle);
        }
    }

    /**
     * 初始化-校表现
     *
     * @param noti
     */
    private void initSchool(SchoolContent noti) {
        // The comment text becomes the content, with the "无摘要" fallback; the subtitle is fixed.
        String content = noti.getComment();
        if (content == null || TextUtils.isEmpty(content)) {
            box_content.setText("无摘要");
        } else {
            box_content.setText(content);
        }
        box_subTitle.setText("在校表现");
    }

    /**
     * 初始化-全校通知
     *
     * @param data
     */
    private void initUrgentNotice(MessageData data) {
        // The body comes from getUrgentNotice; if that throws, the raw data.getContent() string is
        // shown instead. A null notice leaves the content view as it was.
        try {
            UrgentNotice content = data.getUrgentNotice();
            if (content != null) {
                String comment = content.getContent();
                LogUtil.info("json", "comment= " + comment);
                if (TextUtils.isEmpty(comment)) {
                    box_content.setText("【无摘要】");
                } else {
                    box_content.setText(comment);
                }
            }
        } catch (Exception e) {
            String content = data.getContent();
            if (content == null || TextUtils.isEmpty(content)) {
                box_content.setText("【无摘要】");
            } else {
                box_content.setText(content);
            }
        }
        box_subTitle.setText("【全校通知】");
    }


    /**
     * @param voicePath 播放录音文件
     */
    private void playRecord(String voicePath) {
        // Any current playback is stopped first, so a second call restarts instead of overlapping;
        // an exception while starting shows the damaged-file toast.
        try {
            // 清理
            playStop();
            if (voicePlayer == null) {
                ToastUtil.showMessage(this, "录音文件出错");
            } else {
                if (playByVoice) {
                    // In-call mode routes the audio as during a phone call when playByVoice is
                    // set.
                    am.setMode(AudioManager.MODE_IN_CALL);
                }
                isPlayVoice = true;
                voicePlayer.playRecord(voicePath);
                voicePlayer.setOnCompetionListener(this);
                // The play button background must be an AnimationDrawable; playStop resets it to
                // R.anim.voice_white, so each call takes a fresh drawable from getBackground.
                anima = (AnimationDrawable) box_playBt.getBackground();
                anima.start();
            }
        } catch (Exception e) {
            ToastUtil.showMessage(this, "此录音文件已经损坏.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: popup, dictation timer, voice playback, the last decoded bitmap,
        // the image cache and the receivers; the IllegalArgumentException catch covers a receiver
        // that is no longer registered.
        if (mPhotoPop != null) {
            mPhotoPop.dismiss();
            mPhotoPop = null;
        }
        super.onDestroy();
        timer.cancel();
        playStop();
        BitmapUtil.recyleBitmap(bmp);
        mFetcher.closeCache();
        if (mIsNeedBroadcast) {
            try{
                unregisterReceiver(mDownImageReceiver);
                unregisterReceiver(mDownImageReceiver2);
            } catch(IllegalArgumentException e){
                // nothing to do here
            }
        }
    }

    private int getVoiceDuration(String path) {
        // MediaManager's duration for the file; resolveVoicePlay treats 0 or less as a file that
        // must be downloaded again.
        return voicePlayer.getTime(path);
    }

    /**
     * 停止播放录音
     */
    private void playStop() {
        // Can be called when nothing plays: the animation reset needs only anima to be set, and
        // the player is stopped only while isPlayVoice is true.
        if (anima != null) {
            anima.stop();
            box_playBt.setBackgroundResource(R.anim.voice_white);
        }
        if (isPlayVoice) {
            isPlayVoice = false;
            voicePlayer.stopPlayRecord();
        }
    }

    /**
     * 完成之后的状态
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Natural end of playback runs the same cleanup as a manual stop.
        playStop();
    }

    /**
     * 初始化正在发送
     */
    private void initSending() {
        // Shows the in-progress bar; the loading animation is started from a post on the view, not
        // inline.
        box_statusLayout.setBackgroundResource(R.drawable.notice_old_send_bg2);
        box_loadingImageView.setVisibility(View.VISIBLE);
        box_status.setText("正在发送!");
        final AnimationDrawable animation = (AnimationDrawable) box_loadingImageView.getBackground();
        box_loadingImageView.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }

    /**
     * 初始化已经发送完毕
     */
    private void initSended() {
        // Shows success and removes the resend click that initFailureSend set.
        box_statusLayout.setBackgroundResource(R.drawable.notice_old_send_bg1);
        box_statusLayout.setOnClickListener(null);
        box_loadingImageView.setVisibility(View.GONE);
        box_status.setText("发送成功!");
    }

    // 发送失败的状态
    private void initFailureSend() {
        // Shows the failed bar and makes it tappable; after confirming, the message goes back to
        // the sending look and biz resends it with sendListener, whose result sets status 2 or, on
        // a null result, 3 through onNetExceptionOccur.
        box_statusLayout.setBackgroundResource(R.drawable.notice_old_send_bg3);
        box_loadingImageView.setVisibility(View.GONE);
        box_status.setText("发送失败!");
        box_statusLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 means a send is in progress, so the tap is ignored.
                if (data.status != 1) {
                    NotiDialog dialog = new NotiDialog(BoxInfoActivity.this);
                    dialog.show();
                    dialog.setContentStr("确定要重新发送此消息吗?");
                    dialog.setPositiveListener(new OnClickListener() {

                        // 确定
                        @Override
                        public void onClick(View v) {
                            initSending();
                            biz.sendNoticeMessage(data, 0, sendListener);
                        }
                    }).setNegativeListener(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes every click wired in initView and initLayout; resend and forward check for a
        // mobile connection first, and forward picks the meeting or material editor by
        // functionName suffix, otherwise PublishActivity.
        switch (v.getId()) {
            case R.id.boxInfo_again:
                if (data.status != 1) {
                    // 不是正在发送的状态
                    if (ActivityTools.isMobileConnected(this)) {
                        againSend();
                    } else {
                        ToastUtil.showMessage(this, getString(R.string.comm_noNetwork_available));
                    }
                } else {
                    ToastUtil.showMessage(this, R.string.sending);
                }
                break;
            case R.id.boxInfo_transfom:
                if (ActivityTools.isMobileConnected(this)) {
                    if (data.functionName.endsWith("会议通知")) {
                        transformMeeting();
                    } else if (data.functionName.endsWith("上报材料通知")) {
                        transformReportMaterial();
                    } else {
                        transform();
                    }
                } else {
                    ToastUtil.showMessage(this, getString(R.string.comm_noNetwork_available));
                }
                break;
            case R.id.boxInfo_delete:
                deleteMessage();
                break;
            case R.id.visual_content_zero:
                // The four visual homework tabs call resetUI only when switching to a different
                // tab.
                if (statu != 0) {
                    resetUI(0);
                }
                break;
            case R.id.visual_answer_one:
                if (statu != 1) {
                    resetUI(1);
                }
                break;
            case R.id.visual_video_two:
                if (statu != 2) {
                    resetUI(2);
                }
                break;
            case R.id.visual_answer_three:
                if (statu != 3) {
                    resetUI(3);
                }
                break;
            case R.id.boxinfo_share:
                try {
                    // Saves a capture of mMiddleLayout as "share.png" first; toShare then loads
                    // that file from YOUJIAOPIC_PATH.
                    ActivityTools.screenView(mMiddleLayout, "share.png");
                    toShare();
                } catch (Exception e) {
                    ToastUtil.showMessage(this, "分享接口出了问题,请稍候再试");
                }
                break;
            case R.id.box_name:
                System.out.println("发送者名字=" + data.sendedName);
                Intent i = new Intent(getContext(), ChatActivity.class);
                i.putExtra("flag_id", data.sendedId);
                i.putExtra("flag_name", data.sendedName);
                i.putExtra("flag_title", 1);
                startActivity(i);
                break;
            case R.id.visual_video_content_layout:
                // Opens VideoViewActivity with a fixed subterm title in trem.
                trem.setSubtermTitle("测试视频");
                gotoActivity(VideoViewActivity.class, trem);
                break;
            case R.id.box_soundLayout:
                // 开始播放声音
                resolveVoicePlay();
                break;
            case R.id.visual_learn_picBottom2:
                showSelectPhotoPop(v);
                break;
            case R.id.top_bar_left_btn:
                toBack();
                break;
            case R.id.top_bar_right_btn:
                System.out.println("" + rightButton.getText().toString());
                // The right button's current text decides its role: "回复" opens the reply editor
                // with this Mid and title and closes this screen, "发送" saves the visual homework
                // reply, and any other text starts dictation.
                if (rightButton.getText().toString().equals("回复")) {
                    meeting.setMeetingBackId(data.Mid);
                    meeting.setMeetingTitle(data.getNotification().getTitle());
                    if (data.functionName.endsWith("会议通知")) {
                        gotoActivity(O_MeetingBackActivity.class, meeting);
                    } else if (data.functionName.endsWith("上报材料通知")) {
                        gotoActivity(ReportMaterialBackActivity.class, meeting);
                    }
                    finish();
                } else if (rightButton.getText().toString().equals("发送")) {
                    toSend();
                } else {
                    System.out.println("click right btn");
                    playListenWord();
                }
                break;
        }
    }

    private void resetUI(int flag) {
        // Switches visual homework tabs: 0 question text, 1 answer text and pictures, 2 the video
        // entry, 3 the reply editor with its send button; both statu and type end equal to the tab
        // index.
        NotificationContent noti = data.getNotification();
        statu = flag;
        switch (flag) {
            case 0:
                String question = noti.getMsgcontent();
                box_content.setText(question);
                box_picLayout2.setVisibility(View.GONE);
                box_picLayout.setVisibility(View.GONE);
                visual_boxinfo_sendedLayout.setVisibility(View.VISIBLE);
                box_content.setVisibility(View.VISIBLE);
                visual_video_content_layout.setVisibility(View.GONE);
                visual_back_relativelayout.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            case 1:
                if (action == 0) {
                    // 图片和声音从指定位置读取
                    picPath = data.picPath;
                    if (picPath == null || TextUtils.isEmpty(picPath)) {
                    } else {
                        // For sent replies the local picPath marks which pictures exist: "a&b"
                        // puts a in slot one and b in slot two, "a*" shows a in slot two only,
                        // "a$" shows a in slot one only; if several markers appear, the later
                        // checks decide visibility.
                        boolean res = picPath.contains("&");
                        boolean res2 = picPath.contains("*");
                        boolean res3 = picPath.contains("$");
                        if (res) {
                            String answer_picPath = picPath.substring(0, picPath.indexOf("&"));
                            setImageBitmap(answer_picPath);
                            box_pic.setTag(answer_picPath);
                            String answer_picPath2 = picPath.substring(picPath.indexOf("&") + 1, picPath.length());
                            setImageBitmap2(answer_picPath2);
                            box_pic2.setTag(answer_picPath2);
                            box_picLayout2.setVisibility(View.VISIBLE);
                            box_picLayout.setVisibility(View.VISIBLE);
                        }
                        if (res2) {
                            String answer_picPath = picPath.substring(0, picPath.indexOf("*"));
                            setImageBitmap2(answer_picPath);
                            box_pic2.setTag(answer_picPath);
                            box_picLayout2.setVisibility(View.VISIBLE);
                            box_picLayout.setVisibility(View.GONE);
                        }
                        if (res3) {
                            String answer_picPath = picPath.substring(0, picPath.indexOf("$"));
                            setImageBitmap(answer_picPath);
                            box_pic.setTag(answer_picPath);
                            box_picLayout2.setVisibility(View.GONE);
                            box_picLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (action == 1) {
                    // Inbox messages load photourl into slot one and photourl2 into slot two;
                    // showPicTwo runs last, so isTwoPic ends true whenever a second key exists.
                    String question_fileName = data.getNotification().getPhotourl();
                    showPicOne(question_fileName);
                    String fileName = data.getNotification().getPhotourl2();
                    showPicTwo(fileName);
                }
                String answer = noti.getAnswer();
                box_content.setText(answer);
                visual_boxinfo_sendedLayout.setVisibility(View.VISIBLE);
                box_content.setVisibility(View.VISIBLE);
                visual_video_content_layout.setVisibility(View.GONE);
                visual_back_relativelayout.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            case 2:
                String video_name = noti.getVideoName();
                visual_video_name.setText(video_name);
                visual_boxinfo_sendedLayout.setVisibility(View.VISIBLE);
                box_content.setVisibility(View.GONE);
                box_picLayout.setVisibility(View.GONE);
                box_picLayout2.setVisibility(View.GONE);
                visual_video_content_layout.setVisibility(View.VISIBLE);
                visual_back_relativelayout.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            case 3:
                visual_boxinfo_sendedLayout.setVisibility(View.VISIBLE);
                box_content.setVisibility(View.GONE);
                box_picLayout.setVisibility(View.GONE);
                box_picLayout2.setVisibility(View.GONE);
                visual_video_content_layout.setVisibility(View.GONE);
                visual_back_relativelayout.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                break;
        }
        type = flag;
    }

    /**
     * 处理播放录音
     */
    public void resolveVoicePlay() {
        // Taps are ignored while a voice download shows its loading view. Without a local path the
        // file is derived from the server key; an existing file with a positive duration toggles
        // playback, otherwise it is downloaded to that path and played when done.
        if (!isLoadingVoice()) {
            String path = mVoicePath;
            String url = mVoiceUrl;
            if (CommonUtils.isEmpty(path)) {
                File file = boxBiz.getVoicePathByFileName(url);
                path = file.getAbsolutePath();
                if (file.exists() && getVoiceDuration(path) > 0) {
                    if (!isPlayVoice) {
                        playRecord(path);
                    } else {
                        playStop();
                    }
                } else {
                    downloadFile(url, path);
                }
            } else {
                File i = new File(path);
                if (i.exists() && getVoiceDuration(path) > 0) {
                    if (!isPlayVoice) {
                        playRecord(path);
                    } else {
                        playStop();
                    }
                } else {
                    downloadFile(url, path);
                }
            }
        }
    }

    /**
     * 下载文件
     *
     * @param url
     * @param path
     */
    private void downloadFile(String url, String path) {
        // With no server key there is nothing to fetch, so no loading view is shown.
        if (!CommonUtils.isEmpty(url)) {
            showVoiceLoading();
            downloadFile(5, url, path, mVoiceDownloader);
        }
    }

    /**
     * 下载文件
     *
     * @param type     下载类型
     * @param url      文件在服务器的key
     * @param toPath   下载后保存的位置
     * @param listener 下载的监听
     */
    private void downloadFile(int type, String url, String toPath, OnDownloadProgressListener listener) {
        // Builds the request from type, server key and target file and runs it on AsyncTaskLoader;
        // the listener receives progress and the finished path.
        DownloadUserFileParams params = new DownloadUserFileParams();
        params.type = type;
        params.key = url;
        params.setFileName(toPath);
        AsyncTaskLoader loader = new AsyncTaskLoader(this, false, false);
        loader.setOnDownloadProgressListener(listener);
        loader.execute(params);
    }

    protected void showVoiceLoading() {
        // Hides the length text while the loading view shows; hideVoiceLoading restores both.
        mLoadingVoiceView.setVisibility(View.VISIBLE);
        box_soundtime.setVisibility(View.GONE);
    }

    protected void hideVoiceLoading() {
        mLoadingVoiceView.setVisibility(View.GONE);
        box_soundtime.setVisibility(View.VISIBLE);
    }

    protected boolean isLoadingVoice() {
        // The loading view's visibility doubles as the in-flight flag for the voice download.
        return mLoadingVoiceView.getVisibility() == View.VISIBLE;
    }

    /**
     * Any state other than 1 hides the loading view; onFinish plays the downloaded file on the UI
     * thread.
     */
    private OnDownloadProgressListener mVoiceDownloader = new OnDownloadProgressListener() {
        @Override
        public void onDownload(long arg0, Object arg1, long arg2, int state) {
            if (state != 1) {
                hideVoiceLoading();
            }
        }

        @Override
        public void onFinish(final String path) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playStop();
                    playRecord(path);
                    hideVoiceLoading();
                }
            });
        }
    };

    /**
     * With a download state tag, state 4 re-runs the stored download Runnable and other states do
     * nothing; otherwise the plain tag (a key or a path) opens PicPreViewActivity.
     */
    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BoxInfoActivity.this, PicPreViewActivity.class);
            Object tag = v.getTag(R.id.download_state);
            if (tag != null) {
                int state = (Integer) v.getTag(R.id.download_state);
                switch (state) {
                    case 4:
                        // 下载失败时点击重新下载
                        BoxInfoActivity.this.runOnUiThread((Runnable) v.getTag(R.id.download_action));
                        break;
                }
            } else if (v.getTag() != null) {
                String fileName = v.getTag().toString();
                intent.putExtra("status_height", CommonUtils.getStatusHeight(BoxInfoActivity.this));
                if (BoxInfoActivity.this.action == 0) {
                    // A tag inside YOUJIAOPIC_PATH is already a local file and passes as is; other
                    // tags are keys mapped to the picture cache path, with type 7 when a second
                    // photo key exists and 3 otherwise.
                    if (fileName.contains(Constant.Common.YOUJIAOPIC_PATH)) {
                        intent.putExtra("picPath", fileName);
                    } else {
                        String path = BoxInfoActivity.this.boxBiz.getPicPathByFileName(fileName).getAbsolutePath();
                        intent.putExtra("picPath", path);
                        intent.putExtra("key", fileName);
                        if (!TextUtils.isEmpty(data.getNotification().getPhotourl2())) {
                            intent.putExtra("type", 7);
                        } else {
                            intent.putExtra("type", 3);
                        }
                    }
                } else if (BoxInfoActivity.this.action == 1) {
                    String path = boxBiz.getPicPathByFileName(fileName).getAbsolutePath();
                    intent.putExtra("picPath", path);
                    intent.putExtra("key", fileName);
                    if (isTwoPic) {
                        intent.putExtra("type", 7);
                    } else {
                        intent.putExtra("type", 3);
                    }
                    intent.putExtra("direction", 0);
                }
                startActivity(intent);
            }
        }
    };

    /**
     * 跳转到发送界面
     */
    protected void transform() {
        // Forwards by opening PublishActivity with "where" 2 and the message, then closes this
        // screen; the meeting and material versions below do the same with their own editors.
        Intent intent = new Intent(BoxInfoActivity.this, PublishActivity.class);
        intent.putExtra("where", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("messageData", this.data);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到发送界面(会议回复)
     */
    protected void transformMeeting() {
        Intent intent = new Intent(BoxInfoActivity.this, O_MeetingActivity.class);
        intent.putExtra("where", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("messageData", this.data);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到发送界面(上报材料回复)
     */
    protected void transformReportMaterial() {
        Intent intent = new Intent(BoxInfoActivity.this, ReportMaterialActivity.class);
        intent.putExtra("where", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("messageData", this.data);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void againSend() {
        // After confirming, resends only if StringUtil.checkVoicePicIsExist accepts the local
        // picture and voice paths; the message is stored again as a new row, added to the send box
        // and sent through biz with sendListener.
        NotiDialog dialog = new NotiDialog(BoxInfoActivity.this);
        dialog.show();
        dialog.setContentStr("确定要再次发送此信息吗?");
        dialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // before sendMsg do check image and voice is exist or not
                boolean isExist = StringUtil.checkVoicePicIsExist(BoxInfoActivity.this, data.picPath, data.voicePath);
                if (isExist) {
                    isAgainSend = true;

                    box_statusLayout.setVisibility(View.VISIBLE);

                    // _id is reset to 0, the copy gets its own Mid and date is set to the current
                    // milliseconds before it is saved again and added to the send box.
                    data._id = 0;
                    data.Mid = UUID.randomUUID().toString();
                    data.date = System.currentTimeMillis() + "";

                    // 再次保存到数据库
                    biz.insertMessagedata(data);
                    boxBiz.insertSendMainPage(data); // 插入发送箱

                    // 监听发送状态
                    biz.sendNoticeMessage(data, 0, sendListener);
                    initSending();
                }
            }
        }).setNegativeListener(null);
    }

    /** The end of a send from this screen (再次发送, or the failed bar's resend). */
    private final OnUploadListener sendListener = new OnUploadListener() {
        @Override
        public void onProgressUpdate(long progress, long max) {
        }

        @Override
        public void onPreExecute() {
        }

        // On success the status becomes 2 in storage and in memory. AGAIN_SEND is
        // returned so the caller refreshes. A refused send (null) shows as failed.
        @Override
        public void onPostExecute(UploadEntity succeed) {
            if (succeed == null) {
                onNetExceptionOccur(null);
                return;
            }
            initSended();
            biz.updateMsgStatus(data.Mid, 2);
            data.status = 2;
            timeHideLayout();
            setResult(AGAIN_SEND);
            finish();
        }
    };

    private void timeHideLayout() {
        // Hides the status bar 2000 ms later; the Timer runs on its own thread, so the change is
        // posted with runOnUiThread.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        box_statusLayout.setVisibility(View.GONE);
                    }
                });
            }
        }, 2000);
    }

    private void deleteMessage() {
        // After confirming, deletes the row and refreshes the main-page entry for this sendType:
        // if sent messages of the type remain, the first supplies content, icon, time and sender;
        // if none remain, the entry is removed and any failure is ignored. The deleted message
        // goes back as "deleteData" with DELETE_MESSAGE.
        NotiDialog dialog = new NotiDialog(BoxInfoActivity.this);
        dialog.show();
        dialog.setContentStr("确定要删除当前通知吗？");
        dialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boxBiz.deleteMessageData(data);
                List<MessageData> datas = boxBiz.getSendedMessagesOfType(data.sendType + "");
                // 更新主页面列表
                XXTEntity x = mainMessageBiz.findSendedMsgByFunctionid(data.sendType + "", getCurrentIdentityId());
                if (datas != null && datas.size() > 0) {// 还有剩余记录,则用最新一条更新主界面条目
                    System.out.println("最新一条消息=" + datas.get(0));
                    // Only sendTypes 101, 102, 103, 106 and 108 update the content text; other
                    // types keep their old text but still get the new icon, time and sender.
                    switch (data.sendType) {
                        case 101:
                            x.setContent(datas.get(0).getHomework().getMsgcontent());
                            break;
                        case 102:
                        case 103:
                            x.setContent(datas.get(0).getNotification().getMsgcontent());
                            break;
                        case 106:
                            x.setContent(datas.get(0).getSchoolContent().getComment());
                            break;
                        case 108:
                            x.setContent(datas.get(0).getUrgentNotice().getContent());
                            break;
                    }
                    x.setDrawableId(datas.get(0).sendType + "");
                    x.setTime(datas.get(0).date);
                    x.setFromId(datas.get(0).sendedId);
                    mainMessageBiz.UpdateXXTEntity(x);
                    System.out.println("我要删除的这个对象=" + x);
                } else {
                    // 全部删除完毕
                    try {
                        mainMessageBiz.delOneMSG(x, helper.isTeacher(),
                                getCurrentIdentityId(), true);
                    } catch (Exception e) {
                    }
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("deleteData", data);
                intent.putExtras(bundle);
                setResult(BoxInfoActivity.DELETE_MESSAGE, intent);
                finish();
            }
        }).setNegativeListener(null);
    }

    public void toDownFile(String key) {
        // Builds the first slot's download Runnable, keeps it on the progress view's
        // download_action tag for a later retry and runs it; on the UI thread runOnUiThread runs
        // it at once.
        String url = this.getImageURL(key);
        Runnable run = downloadAction(url);
        mDownView.progressView.setTag(R.id.download_action, run);
        this.runOnUiThread(run);
    }

    public void toDownFile2(String key) {
        String url = this.getImageURL2(key);
        Runnable run = downloadAction2(url);
        mDownView2.progressView.setTag(R.id.download_action, run);
        this.runOnUiThread(run);
    }

    String getImageURL(String key) {
        // Thumbnail URL for the first slot; getImageURL2 passes a different type argument for the
        // second slot.
        return AsyncImageLoader.getThumbImageUrl(3, key);
    }

    String getImageURL2(String key) {
        return AsyncImageLoader.getThumbImageUrl(7, key);
    }

    private Runnable downloadAction(final String url) {
        // Resets progress to 0, marks the DownloadView started and hands it to the fetcher, which
        // reports into it.
        return new Runnable() {
            @Override
            public void run() {
                mDownView.setProgress(0L);
                mDownView.start();
                mFetcher.loadImage(url, mDownView);
            }
        };
    }

    private Runnable downloadAction2(final String url) {
        return new Runnable() {
            @Override
            public void run() {
                mDownView2.setProgress(0L);
                mDownView2.start();
                mFetcher.loadImage(url, mDownView2);
            }
        };
    }

    /**
     * ======================图片处理====================================
     */

    private ImageFetcher mFetcher;

    /**
     * Dictation tick: it sends message 1 to handler, so speech and counters run on the main thread
     * where the activity builds the handler, not on the timer thread.
     */
    class readTask extends java.util.TimerTask {

        public void run() {
            System.out.println("TimerTask");
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Lets the fetcher run tasks again after onPause told it to exit early.
        mFetcher.setExitTasksEarly(false);
        super.onResume();
    }

    @Override
    public void onPause() {
        // While the screen is not in front, pending image work exits early and the cache is
        // written out.
        super.onPause();
        mFetcher.setPauseWork(false);
        mFetcher.setExitTasksEarly(true);
        mFetcher.flushCache();
    }

    /* 加载图片 */
    private void setImageBitmap(String picPath) {
        // Decodes the whole file with BitmapFactory and catches OutOfMemoryError; when decodeFile
        // returns null the no_image placeholder shows, and an empty path changes nothing.
        if (!TextUtils.isEmpty(picPath)) {
            try {
                bmp = BitmapFactory.decodeFile(picPath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                box_pic.setImageBitmap(bmp);
            } else {
                box_pic.setImageResource(R.drawable.no_image);
            }
        }
    }

    /* 加载图片 */
    private void setImageBitmap2(String picPath) {
        // Same decode for the second slot; the result also goes into the shared bmp field.
        if (!TextUtils.isEmpty(picPath)) {
            try {
                bmp = BitmapFactory.decodeFile(picPath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                box_pic2.setImageBitmap(bmp);
            } else {
                box_pic2.setImageResource(R.drawable.no_image);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press records AGAIN_SEND when a resend was started; the key is then handled as
        // usual.
        if (isAgainSend) {
            setResult(AGAIN_SEND);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 分享内容
     */
    private void toShare() {
        // Shares the saved share.png through the UMeng social service, limited to the two
        // SHARE_MEDIA platforms listed, with SMS, mail and location off.
        UMSocialService controller = UMServiceFactory.getUMSocialService(SettingActivity.class.getSimpleName(),
                RequestType.SOCIAL);

        // 设置分享图片
        String path = Constant.Common.YOUJIAOPIC_PATH + "/share.png";

        UMImage shareImage = new UMImage(this, new File(path));
        controller.setShareImage(shareImage);

        SocializeConfig config = new SocializeConfig();
        SHARE_MEDIA[] shares = {SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT};
        config.setPlatforms(shares);
        config.setShareSms(false);
        config.setShareMail(false);
        config.setDefaultShareLocation(false);

        controller.setGlobalConfig(config);

        controller.openShare(this, false);
    }

    private void toBack() {
        // Same AGAIN_SEND rule as onKeyDown, then closes the screen.
        if (isAgainSend) {
            setResult(AGAIN_SEND);
        }
        finish();
    }

    @Override
    public void onNetExceptionOccur(NetException e) {
        // Marks the message failed (status 3) in memory and in storage and redraws the status bar
        // with its resend click; sendListener also calls it for a null result.
        if (data != null) {
            data.status = 3;
            biz.updateMsgStatus(data.Mid, 3);
            initStatusLayout(data.status);
        }
    }

    // 语音合成相关
    SpeechSynthesizer mTts;

    private void initIflytek() {
        // The app id must be registered with SpeechUtility before the synthesizer is created; mTts
        // exists only when homework content starts with the dictation prefix.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.iflytek_app_id));
        mTts = SpeechSynthesizer.createSynthesizer(this, null);// 创建合成对象
    }

    private String[] word;
    private int listenword_interval = 5;
    private int listenword_PerMaxCount = 2;
    /**
     * count is the 1-based index of the word being read (0 when idle, past the list when
     * finishing); perCount counts readings of the current word.
     */
    int count = 0;
    int perCount = 0;
    /**
     * A cancelled java.util.Timer cannot schedule again, so playListenWord cancels this one and
     * builds a new daemon Timer.
     */
    Timer timer = new Timer(true);
    Boolean isEnglish = false;

    private void playListenWord() {
        // Speaks "准备听写" with the default voice, then the first tick comes after 2000 ms and later
        // ticks every interval seconds. With 3 words, 2 readings and 5 s: words on ticks 1 to 6 (2
        // s to 27 s), "听写完毕" at 32 s, timer cancelled at 37 s.
        timer.cancel();
        count = 1;
        perCount = 1;
        setIflytekPara(false);
        mTts.startSpeaking("准备听写", mSynListener);
        timer = new Timer(true);
        timer.schedule(new readTask(), 2000, listenword_interval * 1000);
        // The word voice is set only after the announcement starts, so the announcement keeps the
        // default voice and later words use the chosen one.
        setIflytekPara(isEnglish);
    }

    public void setIflytekPara(Boolean isEnglish) {
        // Chooses the English or default voice and fixes speed, cloud engine and the audio output
        // path.
        if (isEnglish) {
            // 女声 英语
            mTts.setParameter("voice_name", "catherine");
        } else {
            // 女声
            mTts.setParameter("voice_name", "vixy");
        }
        mTts.setParameter("speed", "40");
        mTts.setParameter("engine_type", "cloud");
        mTts.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        // No callback acts on events; the timer alone paces the dictation.
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {

        }

        @Override
        public void onSpeakProgress(int arg0, int arg1, int arg2) {

        }

        @Override
        public void onCompleted(SpeechError error) {

        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

        }
    };

    final Handler handler = new Handler() {
        // Each tick reads word[count - 1] and moves to the next word after listenword_PerMaxCount
        // readings, e.g. with 2: read, read, next. At count == length + 1 it switches back to the
        // default voice and says "听写完毕"; the tick after that cancels the timer.
        public void handleMessage(Message msg) {
            System.out.println("handleMessage:" + count);
            if (count > 0) {
                if (count <= word.length) {
                    mTts.startSpeaking(word[count - 1], mSynListener);
                    if (perCount >= listenword_PerMaxCount) {
                        count++;
                        perCount = 1;
                    } else {
                        perCount++;
                    }
                } else if (count == (word.length + 1)) {
                    setIflytekPara(false);
                    mTts.startSpeaking("听写完毕", mSynListener);
                    count++;
                } else if (count > (word.length + 1)) {
                    timer.cancel();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * =================================================================================================
     * 图片选择,上传图片==========================
     */

    private PhotoTypeSelectPop mPhotoPop;

    @Override
    public void onPhotoSelected(int type) {
        // The popup's three choices map to camera capture, gallery pick, or preview of the picture
        // already chosen.
        switch (type) {
            case PhotoTypeSelectPop.TYPE_CAMERA:
                getFromCamera();
                break;
            case PhotoTypeSelectPop.TYPE_GALLERY:
                getPicFromSDCard();
                break;
            case PhotoTypeSelectPop.TYPE_PREVIEW:
                launchShowPhoto();
                break;
        }
    }

    /**
     * 显示选择图片的pop
     *
     * @param v
     */
    private void showSelectPhotoPop(View v) {
        // Whether the keyboard was hidden is passed on to the popup when showing it.
        boolean flag = CommonUtils.hideInputMethod(this);
        mPhotoPop.show(v, flag);
    }

    private void removePicture() {
        // Clears the chosen picture in the fields and in App and restores the add-picture icon,
        // default size and hint.
        tempFile = null;
        app.setImgpath("");
        app.setNewimgpath("");
        isExistPic = false;
        answer_picIv.setBackgroundResource(R.drawable.addpic);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        answer_picIv.setLayoutParams(params);
        answer_picBottom.getChildAt(1).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery or camera leads to selectedPicture, which opens DealPicActivity under request
        // 100; its return shows the picture and thumbnail. Request 5 with result 5 from
        // ShowPicActivity removes the picture. The parameter data hides the message field here.
        if (requestCode == SELIMG_CALLBACK) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    this.getContentResolver();
                    String path = CommUtils.getPathFromUri(uri, this);
                    if (path != null) {
                        String extendName = FileUtil.getExtend(path);
                        // The processed copy is named from the current milliseconds plus
                        // FileUtil.getExtend of the source and ".jpg", inside YOUJIAOPIC_PATH.
                        newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + extendName + ".jpg";
                        app.setNewimgpath(newFile);
                        app.setImgpath(path);
                        tempFile = path;
                        trem.setPic_two_patch(newFile);
                        selectedPicture(1);
                    } else {
                        ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
                    }

                } else {
                    ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
                }
            }
        } else if (requestCode == CAMERA_CALLBACK) {
            if (resultCode == RESULT_OK) {
                // The camera wrote to the path getFromCamera stored on App, so both paths are read
                // back from App.
                imageFilePath = app.getImgpath();
                newFile = app.getNewimgpath();
                tempFile = imageFilePath;
                trem.setPic_two_patch(newFile);
                selectedPicture(0);
            }
        } else if (requestCode == 5) {
            if (resultCode == 5) {
                answer_picBottom.setTag(null);
                removePicture();
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // After processing, tempFile points to the processed file, which the preview, the
                // thumbnail and toSend all use.
                tempFile = app.getNewimgpath();
                tempFile = app.getNewimgpath();
                showSelectPhotoAnim(tempFile); // 直接出图片的查看效果
                isExistPic = true;
                setExistPic();
            }
        }
    }

    /**
     * 检查所选图片的大小, 通过后跳转到图片处理界面
     *
     * @param position
     */
    private void selectedPicture(int position) {
        // Rejects a missing path and files over 5 MB (5 × 1024 × 1024 = 5,242,880 bytes);
        // otherwise opens DealPicActivity with source and target, returning under request code
        // 100.
        if (tempFile == null || TextUtils.isEmpty(tempFile)) {
            myDisp("你选择的照片已经不存在..");
        } else {
            // 限制图片的大小不能超过5M
            File file = new File(tempFile);
            long size = CommUtils.getFileSize(file);
            if (size > (long) 5 * (1024 * 1024)) {
                long maxSize = 5;
                myDisp("图片大小不能超过" + maxSize + "M,请重新选择..");
            } else {
                LogUtil.info("json", "图片大小:" + size);
                LogUtil.info("json", "图片文件 :" + tempFile);
                LogUtil.info("json", "新图片文件 :" + newFile);
                // 图片类型
                Intent i = new Intent(this, DealPicActivity.class);
                i.putExtra("picPath", tempFile);
                i.putExtra("newFile", app.getNewimgpath());
                startActivityForResult(i, 100);
            }
        }
    }

    private void setExistPic() {
        // 生成缩略图
        selectBitmap = BitmapUtil.getImageThumbnail6x6(tempFile, 65, 65);
        if (selectBitmap == null) {
            myDisp("您选择的图片不存在");
            tempFile = "";
            app.setImgpath("");
            app.setNewimgpath("");
            answer_picBottom.setTag(null);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(65, 65);
            params.topMargin = 5;
            params.bottomMargin = 5;
            answer_picBottom.getChildAt(0).setLayoutParams(params);
            ((ImageView) answer_picBottom.getChildAt(0)).setBackgroundDrawable(new BitmapDrawable(selectBitmap));
            answer_picBottom.getChildAt(1).setVisibility(View.GONE);
        }
    }

    // 从相机获取图片
    private void getFromCamera() {
        // Needs mounted external storage. The camera writes to T.jpg in YOUJIAOPIC_PATH, with T
        // the current milliseconds; the processed copy will be named from a second reading U as
        // U0.jpg; both paths are kept on App.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            imageFilePath = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + ".jpg";
            app.setImgpath(imageFilePath);
            newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + "0" + ".jpg";
            app.setNewimgpath(newFile);

            File imageFile = new File(imageFilePath);
            Uri photoUri = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, CAMERA_CALLBACK);
        } else {
            Toast.makeText(this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示选择的照片效果
     */
    private void showSelectPhotoAnim(String path) {
        // The tag keeps the path; if the popup throws, the path is treated as a fresh pick and
        // goes through selectedPicture(1) again.
        answer_picBottom.setTag(path);
        try {
            new PhotoDisplayAnimPop(this).show(path);
        } catch (Exception e) {
            String extendName = FileUtil.getExtend(path);
            newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + extendName;
            app.setNewimgpath(newFile);
            app.setImgpath(path);
            tempFile = path;
            LogUtil.info("json", "tempFile= " + tempFile);
            selectedPicture(1);

        }
    }

    /**
     * 启动底部 图片预览界面
     */
    private void launchShowPhoto() {
        // Previews the chosen picture under request code 5; a result code of 5 removes it in
        // onActivityResult.
        Intent i = new Intent(this, ShowPicActivity.class);
        i.putExtra("picPath", tempFile);
        startActivityForResult(i, 5);
    }

    // 从sdcard获取相片
    private void getPicFromSDCard() {
        // Asks for any image through ACTION_GET_CONTENT in a chooser, returning under
        // SELIMG_CALLBACK.
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(Intent.createChooser(intent, "选择图片"), SELIMG_CALLBACK);
    }

    private void toSend() {
        // Builds a reply (sendType 613, new Mid, time from TimeUtil) addressed to the original
        // sender, with the typed answer and chosen picture, and saves it through publishBiz. It
        // adds a 613 conversation entry, opens the send box for type 613 and closes this screen.
        String uuid = UUID.randomUUID().toString();
        long dateLong = new TimeUtil(this).getTime();
        NotificationContent noti = data.getNotification();
        MessageData datanew = new MessageData();
        datanew.functionName = "回复可视化作业";
        datanew.picPath = tempFile;
        datanew.origiPicPath = app.getImgpath();
        String newTitle = "关于" + noti.getTitle() + "的回复";
        String Mid = data.Mid;
        initNotice(datanew, newTitle, noti.getSubject(), Mid);
        datanew.recevierIds = data.sendedId;
        datanew.recevierNames = data.sendedName;
        datanew.sendType = 613;
        datanew.readStatus = 1;
        datanew.Mid = uuid;
        datanew.date = String.valueOf(dateLong);

        // 保存到数据库
        publishBiz.insertMessagedata(datanew);

        // 添加到对话里
        XXTEntity entity = new XXTEntity();
        // setClassName is called again below with showName, so that is the value the entry keeps.
        entity.setClassName(data.recevierNames);
        if (isExistPic) {
            entity.setContent("一条【图片】消息.");
        }
        String identityId = helper.getString("select_identityId", "");
        entity.setFromId(identityId);
        entity.setFunctionId("613");
        entity.setDrawableId("613");
        entity.setTime(datanew.date);
        String showName = "回复可视化作业";
        entity.setClassName(showName);
        entity.setTop(false);
        entity.setReadableSize(0);
        entity.setuId(identityId);
        entity.setDirection(0);
        entity.setReceverId(data.sendedId);

        // 更新好友列表-添加到对话
        mainMessageBiz.insertSended(entity, "613", data.recevierIds, showName);

        popPublishActivity();
        List<MessageData> list = boxBiz.getSendedMessagesOfType(613 + "");
        Intent intent = new Intent(this, SendBoxActivity.class);
        Bundle b1 = new Bundle();
        b1.putSerializable("messageDatas", (Serializable) list); // 传递发件箱界面的消息列表
        intent.putExtras(b1);
        intent.putExtra("titleName", getTitleBySendType());
        intent.putExtra("action", 0);
        startActivity(intent);
        finish();
    }

    private void popPublishActivity() {
        // Pops this screen from ActivityManagerCommon and finishes a SendBoxActivity below it, so
        // only the one toSend opens next remains; a NullPointerException ends the step with no
        // effect.
        try {
            managerCommon.popActivity(this);
            if (managerCommon.currentActivity() != null) {
                if (managerCommon.currentActivity().getClass().equals(SendBoxActivity.class)) {
                    managerCommon.currentActivity().finish();
                }
            }
        } catch (NullPointerException e) {

        }
    }

    private String getTitleBySendType() {

        return "回复可视化作业";
    }

    /**
     * The reply's content carries subject, title, the original Mid and the typed answer as its
     * text.
     */
    private void initNotice(MessageData data, String title, String subject, String Mid) {
        // The answer text is trimmed before it is stored as the reply content.
        NotificationContent noti = new NotificationContent();
        noti.setMsgcontent(visual_learn_et.getText().toString().trim());
        noti.setSubject(subject);
        noti.setMeetingBackId(Mid);
        noti.setTitle(title);
        data.setContent(noti);
    }

    /**
     * 显示第一张图片
     *
     * @param fileName
     */
    private void showPicOne(String fileName) {
        // Same choice as initLayout for the first slot: broadcast state, cached thumbnail,
        // download when online, placeholder offline; also sets isTwoPic false and mDownImageKey to
        // this key.
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            box_picLayout.setVisibility(View.GONE);

        } else {
            isTwoPic = false;
            mDownImageKey = fileName;
            box_pic.setTag(fileName);
            String url = this.getImageURL(fileName);
            String thumPath = AsyncImageLoader.getFileName(url);
            if (mIsNeedBroadcast) {
                mDownView.imageView.setTag(R.id.download_state, mDownState);
                mDownView.imageView.setTag(R.id.download_action, downloadAction(url));
                mDownView.setOnDownloadProgressListener(new OnDownloadProgressListener() {
                    @Override
                    public void onFinish(String arg0) {
                        BoxInfoActivity.this.setResult(NOTIFY_IMAGE);
                        mDownView.imageView.setTag(R.id.download_state, 4);
                    }

                    @Override
                    public void onDownload(long arg0, Object arg1, long flagLength, int state) {
                        int downState = 1;
                        if (state == 4) {
                            downState = 4;
                            mDownView.click2Reload.setVisibility(View.VISIBLE);
                        }
                        mDownView.imageView.setTag(R.id.download_state, downState);
                    }
                });
                if (mDownState == 4) {
                    mDownView.downFailed(); // 下载失败
                    mDownView.click2Reload.setVisibility(View.VISIBLE);
                } else {
                    mDownView.showProgress(); // 正在下载, 显示出进度条, 保持不变
                }
            } else {
                // 特定的页面未启动下载广播, 直接检测文件是否存在
                File mdestFile = new File(thumPath);
                if (!mdestFile.exists()) {
                    if (ActivityTools.isMobileConnected(this)) {
                        box_picLayout.setVisibility(View.VISIBLE);

                        box_process_ly.setVisibility(View.VISIBLE);
                        box_pic.setVisibility(View.VISIBLE);
                        mProgressItemView.setVisibility(View.GONE);
                        toDownFile(fileName);
                    } else {
                        box_picLayout.setVisibility(View.VISIBLE);

                        box_process_ly.setVisibility(View.GONE);
                        box_pic.setVisibility(View.VISIBLE);
                        mProgressItemView.setVisibility(View.VISIBLE);
                        box_pic.setImageResource(R.drawable.no_image);
                    }
                } else {
                    box_pic.setTag(fileName);
                    setBitmap(thumPath);
                    box_picLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 显示第二张图片
     *
     * @param fileName
     */
    private void showPicTwo(String fileName) {
        // Second-slot version using getImageURL2 and mIsNeedBroadcasttwo; when it downloads or
        // shows the placeholder it also hides the first slot's layout.
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            box_picLayout2.setVisibility(View.GONE);
        } else {
            isTwoPic = true;
            mDownImageKey = fileName;
            box_pic2.setTag(fileName);
            String url = this.getImageURL2(fileName);
            String thumPath = AsyncImageLoader.getFileName(url);
            if (mIsNeedBroadcasttwo) {
                mDownView2.imageView.setTag(R.id.download_state, mDownState);
                mDownView2.imageView.setTag(R.id.download_action, downloadAction2(url));
                mDownView2.setOnDownloadProgressListener(new OnDownloadProgressListener() {
                    @Override
                    public void onFinish(String arg0) {
                        BoxInfoActivity.this.setResult(NOTIFY_IMAGE);
                        mDownView2.imageView.setTag(R.id.download_state, 4);
                    }

                    @Override
                    public void onDownload(long arg0, Object arg1, long flagLength, int state) {
                        int downState = 1;
                        if (state == 4) {
                            downState = 4;
                            mDownView2.click2Reload.setVisibility(View.VISIBLE);
                        }
                        mDownView2.imageView.setTag(R.id.download_state, downState);
                    }
                });
                if (mDownState == 4) {
                    mDownView2.downFailed(); // 下载失败
                    mDownView2.click2Reload.setVisibility(View.VISIBLE);
                } else {
                    mDownView2.showProgress(); // 正在下载, 显示出进度条, 保持不变
                }
            } else {
                // 特定的页面未启动下载广播, 直接检测文件是否存在
                File mdestFile = new File(thumPath);
                if (!mdestFile.exists()) {
                    if (ActivityTools.isMobileConnected(this)) {
                        box_picLayout2.setVisibility(View.VISIBLE);

                        box_process_ly2.setVisibility(View.VISIBLE);
                        box_pic2.setVisibility(View.VISIBLE);
                        mProgressItemView2.setVisibility(View.GONE);
                        box_picLayout.setVisibility(View.GONE);
                        toDownFile2(fileName);
                    } else {
                        box_picLayout2.setVisibility(View.VISIBLE);

                        box_process_ly2.setVisibility(View.GONE);
                        box_pic2.setVisibility(View.VISIBLE);
                        mProgressItemView2.setVisibility(View.VISIBLE);
                        box_picLayout.setVisibility(View.GONE);
                        box_pic2.setImageResource(R.drawable.no_image);
                    }
                } else {
                    box_pic2.setTag(fileName);
                    setBitmap2(thumPath);
                    box_picLayout2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Key of the last picture set up by initLayout, showPicOne or showPicTwo; the receivers use it
     * to build the retry URL after a failure.
     */
    String mDownImageKey;

    /**
     * Mirrors the list screen's download broadcast into the first slot: state 2 shows the stored
     * thumbnail named by box_pic's tag, 1 updates length and progress, 4 shows failure and stores
     * a retry Runnable. The state is then put on the picture so the click listener can act on 4.
     */
    private BroadcastReceiver mDownImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BoxInfoActivity.this.mDownView != null) {
                long flagLength = intent.getLongExtra("flag_length", 0);
                long flagProgress = intent.getLongExtra("flag_progress", 0);
                int flagState = intent.getIntExtra("flag_state", 0);
                switch (flagState) {
                    case 2:
                        // The list has stored the thumbnail: show it.
                        if (box_pic.getTag() != null) {
                            setBitmap(AsyncImageLoader.getFileName(getImageURL((String) box_pic.getTag())));
                        }
                        break;
                    case 1:
                        mDownView.showProgress();
                        mDownView.setLength(flagLength);
                        mDownView.setProgress(flagProgress);
                        break;
                    case 4:
                        mDownView.downFailed();
                        mDownView.click2Reload.setVisibility(View.VISIBLE);
                        String url = getImageURL(mDownImageKey);
                        mDownView.progressView.setTag(R.id.download_action, downloadAction(url));
                        break;
                }
                mDownView.imageView.setTag(R.id.download_state, flagState);
            }
        }
    };

    /**
     * The same handling for the second slot, reading box_pic2's tag through getImageURL2 for state
     * 2.
     */
    private BroadcastReceiver mDownImageReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BoxInfoActivity.this.mDownView2 != null) {
                long flagLength = intent.getLongExtra("flag_length", 0);
                long flagProgress = intent.getLongExtra("flag_progress", 0);
                int flagState = intent.getIntExtra("flag_state", 0);
                switch (flagState) {
                    case 2:
                        if (box_pic2.getTag() != null) {
                            setBitmap2(AsyncImageLoader.getFileName(getImageURL2((String) box_pic2.getTag())));
                        }
                        break;
                    case 1:
                        mDownView2.showProgress();
                        mDownView2.setLength(flagLength);
                        mDownView2.setProgress(flagProgress);
                        break;
                    case 4:
                        mDownView2.downFailed();
                        mDownView2.click2Reload.setVisibility(View.VISIBLE);
                        String url = getImageURL(mDownImageKey);
                        mDownView2.progressView.setTag(R.id.download_action, downloadAction2(url));
                        break;
                }
                mDownView2.imageView.setTag(R.id.download_state, flagState);
            }
        }
    };

}
