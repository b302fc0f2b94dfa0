/*
 * Composes and stores an outgoing homework, parent notice, teacher notice or school-wide urgent
 * notice, with an optional picture and voice recording. onCreate wires the views, then initData
 * takes one of two paths from the "where" extra: NORMAL reads the chosen recipients from the
 * intent, and TRANSFOM_SEND refills the form from a stored MessageData. initLayout then derives
 * sendType from the function name. A picture passes through the camera or gallery, then
 * DealPicActivity (request 100), with the App object carrying the source and processed image paths
 * between those steps. Sending stores a MessageData through PublishBiz and a summary through
 * MainMessageBiz, closes this screen and opens SendBoxActivity with the stored messages of the
 * same type.
 */
package cn.dallator.xxt2.module.message.activity.manager;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.broadcast.SystemServiceRingReceiver;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.comment.biz.CommentBiz;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.common.activity.ShowPicActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.HomeWork;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.UrgentNotice;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.template.activity.TemplateListActivity;
import cn.dallator.xxt2.module.template.biz.TemplateBiz;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;
import cn.dallator.xxt2.module.template.pojo.result.TemplateResult;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.view.PhotoDisplayAnimPop;
import cn.dallator.xxt2.view.view.PhotoTypeSelectPop;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 功能：作业布置，发送通知
 * 
 */
public class M_PublishActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher,
		M_RecordVoicePop.OnRecordChangedListener,
		PhotoTypeSelectPop.OnPhotoSelectListener, View.OnFocusChangeListener,SystemServiceRingReceiver.RingReceiverListener {

	/**
	 * sendType code for the school-wide urgent notice. initLayout assigns 101 for homework, 102
	 * for the parent notice and 103 for the teacher notice.
	 */
	private static final int URGENT_NOTICE = 108;

	/**
	 * Entry mode read from the "where" extra, either NORMAL or TRANSFOM_SEND. It decides how
	 * recipients are filled in at start and what toSelectContact passes on.
	 */
	private int where = 0;

	/**
	 * Text of the selected subject button. checkSend refuses to send homework while this is empty.
	 */
	private String subjectName = "";

	/**
	 * Title for non-homework messages. When the title field is left empty, toSend replaces it with
	 * the month-day plus 通知 default.
	 */
	private String subTitle = "";

	/**
	 * Defaults to the homework code. initAgain and initLayout overwrite it before any send.
	 */
	private int sendType = 101;

	private LinearLayout selectSubject;

	private LinearLayout tempLayout;

	private LinearLayout actionLayout;

	private Button leftButton;

	private Button rightButton;

	private EditText titleEt;

	private TextView titleTv;
	private TextView mRecordVoice;
	private EditText contentEt;

	private Button chineseBt;

	private Button mathBt;

	private Button englishBt;

	private Button otherBt;

	private Button selectTemp;

	private Button saveTempBt;

	private Button clear;

	/**
	 * Subject button currently shown as selected by being disabled. setSubTitle re-enables it when
	 * another subject is chosen.
	 */
	private Button clickButton;

	private ImageButton addContact;

	private CommentBiz mBiz;

	private M_RecordVoicePop mRecordPop;

	private PhotoTypeSelectPop mPhotoPop;

	private LinearLayout picBottom;

	private ImageView picIv;

	private LinearLayout voiceBottom;

	/**
	 * Destination path for the processed picture. It is mirrored into App so DealPicActivity and
	 * later callbacks use the same value.
	 */
	private String newFile;

	/**
	 * Path of the attached recording, or null after the recording is deleted. checkSend and
	 * initNotice test it to decide whether a voice clip goes with the message.
	 */
	private String mVoicePath;

	private Bitmap selectBitmap;

	private TemplateBiz templateBiz;

	private TextView contactTv;

	private ArrayList<TeacherResult.Teacher> selectedTeachers;

	private ArrayList<ClassResult.Classgroup> selectedClasses;

	private ArrayList<ClassMemResult.Users> selectedStudents;

	private ArrayList<GroupResult.Customgroup> selectedGroups;

	/**
	 * Kind of recipient list. 0 means students and 1 means groups; toSend also treats 2 as groups.
	 */
	private int selectIndex = 0;

	/**
	 * Comma-separated receiver ids. checkSend blocks sending while this is empty.
	 */
	private String recevierIds;

	/**
	 * Display names of the receivers. "无" is shown while nothing has been chosen.
	 */
	private String recevierNames = "无";

	private PublishBiz publishBiz;

	private CommonWkListEntity entity;

	/**
	 * File the camera app is told to write its photo to.
	 */
	private String imageFilePath = "";

	/**
	 * Path of the attached picture. Null or empty means no picture, and checkSend counts it as
	 * content.
	 */
	private String tempFile;

	private App app;

	// 对话框选择参考图片位置
	public static final int SELIMG_CALLBACK = 6;

	// 对话框点击事件，拍照
	public static final int CAMERA_CALLBACK = 8;

	// 作业中到选择联系人
	public static final int TO_SELECTCONCAT = 0;

	// 普通顺序发送
	public static final int NORMAL = 0;

	/**
	 * Entry mode for re-sending a stored message, whose data arrives as the "messageData" extra.
	 */
	public static final int TRANSFOM_SEND = 2;

	private PreferencesHelper helper;

	private MessageData messageData;

	/**
	 * Whether a picture is attached. toSend uses it to build placeholder summary text when there
	 * is no typed content.
	 */
	private boolean isExistPic;
	public static final int DELETE_PIC = 7;
	private ActivityManagerCommon managerCommon;

	private BoxBiz boxBiz;

	private MainMessageBiz mainDao = null;
	
	/**
	 * Set to false for the duration of a send click and restored to true afterwards.
	 */
	private boolean sendlock = true;

	/**
	 * Word limit for the content. It is 200 for 全校通知 and 500 otherwise, and is checked on send, on
	 * template save and while typing.
	 */
	private int mSmsMaxCount = 500; 
	
	private ScrollView mScrollView;
	
	/** 系统服务的广播接收器 */  
    private SystemServiceRingReceiver mRingReceiver;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this screen is in front, so the display does not turn off
		// during typing or recording.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.activity_publish);
		mainDao = new MainMessageBiz(getApplicationContext());

		mRingReceiver = new SystemServiceRingReceiver();  
		
		// The receiver fills this empty filter through setAction before registration, so it must
		// be configured before registerReceiver. onDestroy undoes the registration.
		IntentFilter filter = new IntentFilter();
		mRingReceiver.setRingReceiver(this);
		mRingReceiver.setAction(filter);
		
		registerReceiver(mRingReceiver, filter);
		
		// initView must run first because initData and the methods it calls write into the views
		// it looks up.
		initView();
		initData();

		// The popups are built after initData, so nothing on the initData path may use them yet.
		// setSubject only reaches setSubTitle, which does not.
		mRecordPop = new M_RecordVoicePop(this);
		mRecordPop.setOnMediaChangedListener(this);

		mPhotoPop = new PhotoTypeSelectPop(this);
		mPhotoPop.setOnPhotoSelectListener(this);

		// Shared activity stack, used by popPublishActivity after a send.
		managerCommon = ActivityManagerCommon.getScreenManager();
	}

	/**
	 * Looks up the views and routes their clicks to onClick. Content edits go to the TextWatcher
	 * methods and focus changes go to onFocusChange.
	 */
	private void initView() {
		mRecordVoice = (TextView) this.findViewById(R.id.record_voice);
		picBottom = (LinearLayout) this.findViewById(R.id.publish_picBottom);
		voiceBottom = (LinearLayout) this.findViewById(R.id.publish_voiceBottom);
		tempLayout = (LinearLayout) this.findViewById(R.id.publish_tempBottom);
		actionLayout = (LinearLayout) this.findViewById(R.id.publish_actionBottom);
		picIv = (ImageView) this.findViewById(R.id.publish_picIv);
		selectSubject = (LinearLayout) this.findViewById(R.id.publish_selectSubject);
		((Button) findViewById(R.id.top_bar_left_btn)).setVisibility(View.GONE);
		leftButton = (Button) findViewById(R.id.top_bar_left_btn_s);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.top_bar_right_btn);
		titleTv = (TextView) this.findViewById(R.id.top_bar_titleTv);

		chineseBt = (Button) this.findViewById(R.id.publish_chineseButton);
		mathBt = (Button) this.findViewById(R.id.publish_mathButton);
		englishBt = (Button) this.findViewById(R.id.publish_englishButton);
		otherBt = (Button) this.findViewById(R.id.publish_otherButton);
		selectTemp = (Button) this.findViewById(R.id.publish_selectTemp);
		clear = (Button) this.findViewById(R.id.publish_clear);
		saveTempBt = (Button) this.findViewById(R.id.publish_saveTemp);
		contactTv = (TextView) this.findViewById(R.id.publish_contactText);
		addContact = (ImageButton) this.findViewById(R.id.publish_addContact);
		titleEt = (EditText) this.findViewById(R.id.publish_titleEt);
		contentEt = (EditText) this.findViewById(R.id.publish_contentEt);
		leftButton.setText("取 消");

		selectTemp.setOnClickListener(this);
		saveTempBt.setOnClickListener(this);
		clear.setOnClickListener(this);
		addContact.setOnClickListener(this);
		chineseBt.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		mathBt.setOnClickListener(this);
		englishBt.setOnClickListener(this);
		otherBt.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		contentEt.setOnClickListener(this);
		rightButton.setText("发 送");
		rightButton.setVisibility(View.VISIBLE);
		contentEt.setOnFocusChangeListener(this);
		picBottom.setOnClickListener(this);
		voiceBottom.setOnClickListener(this);
		contentEt.addTextChangedListener(this);
		// The hint shows the same month-day plus 通知 title that toSend uses when the title field is
		// left empty.
		titleEt.setHint(DateUtil.getMonthDayByTime(new TimeUtil(this).getTime())+" 通知");
	}

	/**
	 * Creates the business helpers, then fills the form according to the entry mode. Either branch
	 * ends with entity set, which the title and word-limit lines rely on.
	 */
	private void initData() {
		app = (App) M_PublishActivity.this.getApplication();
		helper = new PreferencesHelper(this);
		clear.setText("清除");
		boxBiz = new BoxBiz(getApplicationContext());
		templateBiz = new TemplateBiz(M_PublishActivity.this);
		publishBiz = new PublishBiz(this);
		mBiz = new CommentBiz(M_PublishActivity.this);
		Intent getIntent = getIntent();
		where = getIntent.getIntExtra("where", NORMAL);
		// In TRANSFOM_SEND mode, initAgain replaces this with an entity rebuilt from the stored
		// message.
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		if (where == NORMAL) {
			initSelectData(getIntent);
		} else if (where == TRANSFOM_SEND) {
			initAgain(getIntent);
		}
		titleTv.setText(entity.name);
		
		// The school-wide notice gets the smaller limit, e.g. 250 words is accepted for 通知家长 but
		// rejected for 全校通知.
		if("全校通知".equals(entity.name)){
			mSmsMaxCount = 200;
		}else{
			mSmsMaxCount = 500;
		}
	}

	/**
	 * Restores a stored message into the form: content, title or subject, receivers, voice and
	 * picture. A stored sendType of 103 marks the message as teacher-bound (entity.type 1);
	 * everything else is type 0.
	 */
	private void initAgain(Intent getIntent) {
		messageData = (MessageData) getIntent.getSerializableExtra("messageData");

		selectIndex = messageData.selectIndex;
		sendType = messageData.sendType;
		entity = new CommonWkListEntity();
		recevierIds = messageData.recevierIds;
		recevierNames = messageData.recevierNames;

		entity.name = messageData.functionName;
		// Only the teacher notice uses type 1. toSend and checkSend branch on this type to choose
		// the recipient source and the validation rules.
		if (sendType == 103) {
			entity.type = 1;
			setDataForNoti(messageData.getNotification());
		} else {
			entity.type = 0;
			if (sendType == 101) {
				setDataForHomework(messageData.getHomework());
			} else if (sendType == URGENT_NOTICE) {
				// An urgent notice keeps only its text. No title or subject is restored.
				contentEt.setText(messageData.getUrgentNotice().getContent());
			} else {
				setDataForNoti(messageData.getNotification());
			}
		}
		titleTv.setText(entity.name);
		
		recevierIds = messageData.recevierIds;
		contactTv.setText(messageData.recevierNames);

		// initLayout derives sendType again from functionName, e.g. a stored "通知家长" ends up as
		// 102. Because where is not NORMAL here, it skips the saved default subject and keeps the
		// one restored from the homework.
		initLayout();

		// A stored recording is wrapped in an ItemHolder and placed as the voice button's tag.
		// setExistVoice then shows its duration, just as a freshly saved recording does.
		String voicePath = messageData.voicePath;
		if (!TextUtils.isEmpty(voicePath)) {
			mVoicePath = voicePath;
			ItemHolder holder = new ItemHolder();
			holder.path = voicePath;
			voiceBottom.setTag(holder);
			setExistVoice(holder);
		}

		// The stored picture path becomes tempFile. setExistPic draws its thumbnail, or clears the
		// path if no thumbnail can be made.
		String picpath = messageData.picPath;
		if (!TextUtils.isEmpty(picpath)) {
			tempFile = picpath;
			picBottom.setTag(tempFile);
			setExistPic();
			isExistPic = true;
		}
	}

	/**
	 * Puts the cursor after the restored title so typing continues at its end.
	 */
	private void setDataForNoti(NotificationContent nc) {
		contentEt.setText(nc.getMsgcontent());
		subTitle = nc.getTitle();
		if (subTitle != null && subTitle.length() > 0) {
			titleEt.setText(subTitle);
			titleEt.setSelection(subTitle.length());
		}
	}

	private void setDataForHomework(HomeWork hw) {
		contentEt.setText(hw.getMsgcontent());
		subjectName = hw.getSubject();
		setSubject(subjectName);
	}

	/**
	 * Maps a subject name to its button and clicks it programmatically, which reaches setSubTitle.
	 * A name matching none of the four selects no button and leaves subjectName as it was.
	 */
	private void setSubject(String subject) {
		if (subject.equals("语文")) {
			onClick(chineseBt);
		} else if (subject.equals("数学")) {
			onClick(mathBt);
		} else if (subject.equals("英语")) {
			onClick(englishBt);
		} else if (subject.equals("其它")) {
			onClick(otherBt);
		}
	}

	/**
	 * Reads the recipient kind and list from an intent. It serves both the launching intent and
	 * contact-picker results (requests 0 and 66). For any other selectIndex both lists stay
	 * unchanged before receivers are rebuilt.
	 */
	private void initSelectData(Intent getIntent) {
		selectIndex = getIntent.getIntExtra("selectIndex", 0);
		if (selectIndex == 0) {
			selectedStudents = getIntent.getParcelableArrayListExtra("selectedData");
		} else
			if (selectIndex == 1) {
			selectedGroups = getIntent.getParcelableArrayListExtra("selectedData");
		}
		getCustomSuccess();
		initLayout();
	}

	private void getSelectTeacherSuccess() {
		String[] info = publishBiz.buildSelectedTeacherId(selectedTeachers);
		recevierIds = info[0];
		recevierNames = info[1];
		contactTv.setText(recevierNames);
	}

	/**
	 * 初始化不同UI布局
	 */
	private void initLayout() {
		// Chooses the form by function name: homework shows subjects and templates, 全校通知 switches
		// to the urgent form, and other names show the title and attachment row. sendType is set
		// to match, except that an unknown name keeps the previous value.
		if (entity != null) {
			if (entity.name.equals("布置作业")) { // 布置作业
				titleEt.setVisibility(View.GONE);
				selectSubject.setVisibility(View.VISIBLE);
				tempLayout.setVisibility(View.VISIBLE);
				actionLayout.setVisibility(View.GONE);
				sendType = 101;
				if (where == NORMAL) { // 默认选中保存的科目
					// The saved preference can hold several subjects separated by commas, and only
					// the first is preselected, e.g. "数学,英语" selects 数学. A value without a comma
					// leaves subjectName unchanged.
					String subject = helper.getString("select_teacher_subject", "");
					if (subject.contains(",")) {
						String[] s = subject.split(",");
						subjectName = s[0];
					}
					setSubject(subjectName);
				}
				
			} else if (entity.name.equals("全校通知")) { // 全校通知
				setUrgentUI();
			} else {
				titleEt.setVisibility(View.VISIBLE);
				selectSubject.setVisibility(View.GONE);
				tempLayout.setVisibility(View.GONE);
				actionLayout.setVisibility(View.VISIBLE);
				if (entity.name.equals("通知家长")) { // 通知家长
					sendType = 102;
				} else if (entity.name.equals("通知老师")) { // 通知老师
					sendType = 103;
				}
			}
		}
	}

	/**
	 * The urgent notice has no title, attachments or contact picker. The receiver label is the
	 * saved school name plus 全体师生, and toSendUrgentNotice never checks recevierIds.
	 */
	private void setUrgentUI() {
		sendType = URGENT_NOTICE;
		titleEt.setVisibility(View.GONE);
		actionLayout.setVisibility(View.GONE);
		addContact.setVisibility(View.GONE);
		String schoolName = helper.getString("select_school_name", "");
		contactTv.setText(schoolName + "全体师生");
		setCenterImg(R.drawable.notice_head_icon23);
	}

	/**
	 * Dispatches every click registered in initView. setSubject also calls it directly to select a
	 * subject button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_right_btn:
				if(sendlock == true){
					// Words are counted on the trimmed content before anything else happens. Over
					// the limit, the toast is shown and neither send path runs.
					int leng = CommUtils.getWordCount(contentEt.getText().toString().trim());
					if(leng > mSmsMaxCount){
						ToastUtil.showToast(this, "您发送的内容字数超过了最大允许的个数");
						break;
					}
					sendlock = false;
					// The urgent path checks only for non-empty text. All other types are
					// validated inside toSend by checkSend.
					if (sendType == URGENT_NOTICE) {
						String content = contentEt.getText().toString().trim();
						if (!TextUtils.isEmpty(content)) {
							toSendUrgentNotice();
						} else {
							ToastUtil.showMessage(this, "发送内容不能为空.");
						}
					} else {
						toSend();
					}
					sendlock = true;
				}
				break;
			case R.id.publish_picBottom:
				showSelectPhotoPop(v);
				break;
			case R.id.publish_voiceBottom:
				// Recording needs external storage, so without it the recording panel is not
				// shown.
				if (ActivityTools.isSDCardExist()) {
					showRecordVoicePop((ItemHolder) v.getTag());
				} else {
					ToastUtil.showMessage(this, "没有SD卡");
				}
				break;
			case R.id.publish_addContact:
				toSelectContact();
				break;
			case R.id.publish_clear:
				String content = contentEt.getText().toString();
				// The confirmation dialog appears only when there is text to clear.
				if (!TextUtils.isEmpty(content)) {
					clearContent();
				}
				break;
			case R.id.publish_saveTemp:
				saveTemp();
				break;
			case R.id.publish_selectTemp:
				toSelectTemplate();
				break;
			// The four subject buttons share one handler that marks the clicked one as the
			// selection.
			case R.id.publish_chineseButton:
			case R.id.publish_mathButton:
			case R.id.publish_englishButton:
			case R.id.publish_otherButton:
				setSubTitle(v);
				break;
			case R.id.top_bar_left_btn_s:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Saves the current content as a server-side template after checking it is non-empty, within
	 * the word limit and not already in the local template cache. The server reply reaches
	 * resolveResultData, which calls saveTemplate on success.
	 */
	private void saveTemp() {
		CommonUtils.hideInputMethod(this);
		String content = contentEt.getText().toString();
		int leng = CommUtils.getWordCount(content.trim());
		
		int size = CommUtils.getWordCount(contentEt.getText().toString().trim());
		if (leng == 0) {
			ToastUtil.showMessage(this, "请输入内容后再保存为模板");
		} else {
			if (size <= mSmsMaxCount) {
				List<TemplateCacheEntity> entities = templateBiz.getAllData();
				boolean bool = true;
				for (TemplateCacheEntity entity : entities) {
					// The comparison uses the untrimmed content, so text differing only in
					// surrounding spaces counts as a new template.
					if (entity.Content.equals(content)) {
						bool = false;
						break;
					}
				}
				if (bool) {
					publishBiz.addTemplate("", content, "添加模板中...", "101", this);
				} else {
					ToastUtil.showMessage(this, "该模板已存在");
				}
			} else {
				ToastUtil.showToast(this, "模板长度超过了最大限制");
			}
		}
	}

	/**
	 * Called by the ring receiver; force-closes the recording panel if it exists.
	 */
	@Override
	public void onActionClose() {
		if (mRecordPop != null) {
			mRecordPop.forceClose();
		}
	}

	/**
	 * 显示录制语音面板
	 */
	private void showRecordVoicePop(ItemHolder holder) {
		CommonUtils.hideInputMethod(this);
		mRecordPop.show(holder);
	}

	/**
	 * Callback from the recording panel. Delete resets the label, tag and path; save applies the
	 * recording only if its file exists; other states change nothing here.
	 */
	@Override
	public void onRecordChanged(ItemHolder holder) {
		switch (holder.state) {
			case ItemHolder.STATE_DELETE:
				mRecordVoice.setText(R.string.sound);
				voiceBottom.setTag(null);
				mVoicePath = null;
				break;
			case ItemHolder.STATE_SAVE:
				File file = new File(holder.path);
				if (file.exists()) {
					setExistVoice(holder);
				}
				break;
		}
	}

	/**
	 * The holder is kept as the button's tag so the panel can reopen with it. The label is the
	 * clip duration obtained in milliseconds and formatted for display.
	 */
	private void setExistVoice(ItemHolder holder) {
		voiceBottom.setTag(holder);
		MediaManager manager = new MediaManager();
		mVoicePath = holder.path;
		long ms = manager.getTime(holder.path);
		mRecordVoice.setText(CommonUtils.formatRecordVoiceTime(ms));
	}

	private void showSelectPhotoPop(View v) {
		// The value returned by hideInputMethod is passed to the popup's show call.
		boolean bool = CommonUtils.hideInputMethod(this);
		mPhotoPop.show(v, bool);
	}

	@Override
	public void onPhotoSelected(int type) {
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
	 * 从相机获取图片
	 */
	private void getFromCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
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
			Toast.makeText(M_PublishActivity.this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens a chooser for any image content. The result arrives with SELIMG_CALLBACK and is
	 * resolved to a file path there.
	 */
	private void getPicFromSDCard() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "选择图片"), SELIMG_CALLBACK);
	}

	/**
	 * Previews the attached picture with request code 5. A result code of 5 from the preview
	 * removes the picture in onActivityResult.
	 */
	private void launchShowPhoto() {
		Intent intent = new Intent(this, ShowPicActivity.class);
		intent.putExtra("picPath", tempFile);
		startActivityForResult(intent, 5);
	}

	/**
	 * 选择模板
	 */
	private void toSelectTemplate() {
		CommonUtils.hideInputMethod(this);
		Bundle bundle = new Bundle();
		bundle.putInt("function_id", 101);
		Intent intent = new Intent(M_PublishActivity.this, TemplateListActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 20);
	}

	/**
	 * Runs after the server accepted a template. It caches the content locally under the returned
	 * Templateid, and only when that insert reports a nonzero result does it call
	 * deleteCacheTemplate and confirm success.
	 */
	private void saveTemplate(TemplateResult templateResult) {
		String content = contentEt.getText().toString();
		String id = templateResult.Templateid;
		int result = templateBiz.insertData(content, id);
		if (result != 0) {
			mBiz.deleteCacheTemplate("0", "", "", String.valueOf(101), this, StringUtil
					.getType(101));
			ToastUtil.showMessage(this, "模板添加成功");
		}
	}

	/**
	 * 清除内容
	 */
	private void clearContent() {
		NotiDialog dialog = new NotiDialog(this);
		dialog.show();
		dialog.setContentStr("确定要清除所写内容吗?");
		dialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contentEt.setText("");
			}
		}).setNegativeListener(null);
	}

	/**
	 * 发送数据
	 */
	private void toSend() {
		String uuid = UUID.randomUUID().toString();
		String msgContent = contentEt.getText().toString();
		MessageData data = new MessageData();
		data.functionName = entity.name;
		data.selectIndex = selectIndex;
		data.picPath = tempFile;
		data.origiPicPath = app.getImgpath();
		subTitle=titleEt.getText().toString().trim();
	    // Only non-homework messages carry a title, and an empty one gets the dated default.
	    if(sendType!=101){
	        if(subTitle==null||TextUtils.isEmpty(subTitle)){
	           subTitle=DateUtil.getMonthDayByTime(new TimeUtil(this).getTime())+" 通知";
	        }
	    }
		// For parent-bound messages in NORMAL mode, receivers are rebuilt from the selected lists.
		// In TRANSFOM_SEND mode the ids restored from the stored message are kept.
		if (entity.type == 0) {
			if (where == NORMAL) {
			    if(selectIndex==0){
			       String[] studentInfos=buildUserId(selectedStudents);
			       recevierIds=studentInfos[0];
			       recevierNames=studentInfos[1];
			    }else if(selectIndex==1||selectIndex==2){
			       String[] groupsInfos=publishBiz.buildGroupUserId(selectedGroups);
			       recevierIds=groupsInfos[0];
			       recevierNames=groupsInfos[1];
			       data.groupIds=groupsInfos[2];
			       data.groupNames=groupsInfos[3];
			    }
			} 
			if (sendType == 101) {
				HomeWork hw = new HomeWork(subjectName, msgContent);
				data.setContent(hw);
			} else {
				initNotice(data, msgContent);
			}
		} else if (entity.type == 1) {
			if (selectedTeachers != null) {
				String[] teacherInfos = publishBiz.buildSelectedTeacherId(selectedTeachers);
				recevierIds = teacherInfos[0];
				recevierNames = teacherInfos[1];
			} 
			initNotice(data, msgContent);
		}
		// 一系列判断
		if (!checkSend() || !StringUtil.checkVoicePicIsExist(this,data.picPath,data.voicePath)) {
			return;
		}
		data.sendType = sendType;
		data.recevierIds = recevierIds;
		data.recevierNames = recevierNames;
		data.readStatus = 1;
		data.Mid = uuid;
		data.date = String.valueOf(new TimeUtil(this).getTime());
		publishBiz.insertMessagedata(data);
		
		
		// Summary row for the message home. Its content is the typed text or, when that is empty,
		// a placeholder naming the attachments.
		XXTEntity entity=new XXTEntity();
		ItemHolder tag=(ItemHolder)voiceBottom.getTag();
		boolean isExistVoice=false;
		if(tag!=null && !TextUtils.isEmpty(tag.path)){
			isExistVoice=true;
		}
		entity.setClassName(recevierNames);
		if(!TextUtils.isEmpty(msgContent)){
			entity.setContent(msgContent);
		}else if(isExistPic && isExistVoice){
			entity.setContent("一条【声音】【图片】消息.");
		}else if(isExistPic && !isExistVoice){
			entity.setContent("一条【图片】消息.");
		}else if(!isExistPic && isExistVoice){
			entity.setContent("一条【声音】消息.");
		}
		String identityId=helper.getString("select_identityId", "");
		entity.setFromId(identityId);
		entity.setFunctionId(sendType+"");
		entity.setDrawableId(sendType+"");
		entity.setTime(data.date);
		String showName="";
		// Label by sendType: 101, 102, 103, 105, 106 and the urgent code each map to a past-tense
		// label.
		if(sendType==101){
			showName="已布置作业";
		}else if(sendType==102){
			showName="已发家校通知";
		}if(sendType==103){
			showName="已发校内通知";
		}else if(sendType==106){
			showName="已发在校表现";
		}else if(sendType==105){
			showName="已发成绩单";
		}else if(sendType==URGENT_NOTICE){
			showName="已发紧急通知";
		}
		entity.setClassName(showName);
		entity.setTop(false);
		entity.setReadableSize(0);
		entity.setuId(identityId);
		entity.setDirection(0);
		entity.setReceverId(recevierIds);
		// this.entity refers to the screen's function entity, which the local XXTEntity named
		// entity shadows. An empty showName falls back to the function name.
		mainDao.insertSended(entity, sendType+"", identityId,("".equals(showName))? this.entity.name :showName);
		// 关闭发送面板
		popPublishActivity();
		// 打开发送箱
		List<MessageData> list = boxBiz.getSendedMessagesOfType(sendType+"");
		Intent intent = new Intent(this, SendBoxActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageDatas", (Serializable) list);
		intent.putExtras(bundle);
		intent.putExtra("titleName", getTitleBySendType());
		intent.putExtra("action",0);
		startActivity(intent);
		finish();
	}

	/**
	 * 关闭发送面板
	 */
	private void popPublishActivity() {
		// 发送成功后，若当前界面是发送箱则直接关闭
		try{
			managerCommon.popActivity(this);
			if (managerCommon.currentActivity() != null) {
				if (managerCommon.currentActivity().getClass().equals(SendBoxActivity.class)) {
					managerCommon.currentActivity().finish();
				}
			}
		}catch(NullPointerException e){
			
		}
	}

	/**
	 * Send-box title for the three basic types; any other sendType gets an empty title.
	 */
	private String getTitleBySendType() {
		String title = "";
		if (sendType == 101) {
			title = "已发作业通知";
		} else if (sendType == 102) {
			title = "已发家长通知";
		} else if (sendType == 103) {
			title = "已发老师通知";
		}
		return title;
	}

	/**
	 * Wraps text, title and voice into a NotificationContent. The duration is converted from
	 * milliseconds to seconds by integer division, e.g. 4500 ms gives 4. This is the only place
	 * data.voicePath is set, so homework messages never carry it.
	 */
	private void initNotice(MessageData data, String msgContent) {
		NotificationContent noti = new NotificationContent();
		if (!TextUtils.isEmpty(mVoicePath)) {
			MediaManager manager = new MediaManager();
			noti.setVoicelength(manager.getTime(mVoicePath) / 1000);
			manager.releasePlayer();
			data.voicePath = mVoicePath;
		}
		noti.setMsgcontent(msgContent);
		noti.setTitle(subTitle);
		data.setContent(noti);
	}

	/**
	 * Returns true only when the content rules pass and receivers are set, showing a message for
	 * the first rule that fails. Homework needs a subject and text; other types need at least one
	 * of picture, voice or text.
	 */
	private boolean checkSend() {
		boolean result = false;
		String content = contentEt.getText().toString().trim();

		if (entity.type == 0) {
			if (sendType == 101) {
				if (TextUtils.isEmpty(subjectName)) {
					ToastUtil.showMessage(this, "请先选择科目名再进行发送操作.");
				return result;
				}
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showMessage(this, "发送内容不能为空.");
				return result;
				}
			}
		}
		if(sendType != 101){
			if (TextUtils.isEmpty(tempFile) && TextUtils.isEmpty(mVoicePath)&& TextUtils.isEmpty(content)) {
				ToastUtil.showMessage(this, "发送内容不能为空.");
				return result;
			}
		}
		
		if (TextUtils.isEmpty(recevierIds)) {
			ToastUtil.showMessage(this,getResources().getString(R.string.select_relation_first));
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Opens the contact picker. NORMAL mode passes the current list with enterType 3, and
	 * TRANSFOM_SEND passes the id string with enterType 2. The picker answers with request and
	 * result code TO_SELECTCONCAT.
	 */
	private void toSelectContact() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, M_AddContactTeacherActivity.class);
		if (where == NORMAL) {
			if(selectIndex==0){
			   bundle.putParcelableArrayList("selectList",selectedStudents);
			}else if(selectIndex==1){
			   bundle.putParcelableArrayList("selectList",selectedGroups);
			}
			bundle.putInt("enterType", 3);
		} else
			if (where == TRANSFOM_SEND) {
			bundle.putString("selectIds", recevierIds);
			bundle.putInt("enterType", 2);
		}
		bundle.putInt("selectIndex", selectIndex);
		intent.putExtras(bundle);
		startActivityForResult(intent, TO_SELECTCONCAT);
	}

	/**
	 * Enforces a single selected subject by disabling the chosen button and re-enabling the
	 * previous one. subjectName comes from the button text, so those labels must match the strings
	 * setSubject tests.
	 */
	private void setSubTitle(View v) {
		if (clickButton != null) {
			clickButton.setEnabled(true);
		}
		clickButton = (Button) v;
		clickButton.setEnabled(false);
		subjectName = ((Button) v).getText().toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Lets the over-limit toast appear once per crossing; it is re-armed as soon as the count
	 * drops back to the limit or below.
	 */
	private boolean isupdatetext = true;

	/**
	 * Shows the live word count on the clear button, e.g. 12 words gives "清除(12)", and swaps its
	 * background when empty. Exceeding the limit only warns here; the send click blocks it.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String content = contentEt.getText().toString();
			int leng = CommUtils.getWordCount(content);
			if (leng == 0) {
				clear.setBackgroundResource(R.drawable.crowd_bg2_selector);
				clear.setText("清除");
			} else {
				clear.setBackgroundResource(R.drawable.publish_tempright_selector);
				clear.setText("清除(" + leng + ")");
				if(leng <= mSmsMaxCount){
					isupdatetext = true;
				}else if(isupdatetext && leng > mSmsMaxCount){
					isupdatetext = false;
					ToastUtil.showToast(this,"您输入的字符数已经超过了"+mSmsMaxCount+"个");
				}
			}
	}

	/**
	 * Rebuilds receivers from the current list. When the names come back empty, as with an empty
	 * student list, the label reads "无".
	 */
	private void getCustomSuccess() {
	  if(selectIndex==0){
		 String[] infos=buildUserId(selectedStudents);
		 recevierIds=infos[0];
		 recevierNames=infos[1];
	   }else if(selectIndex==1){
		 String[] infos=publishBiz.buildGroupUserId(selectedGroups);
		 recevierIds=infos[0];
		 recevierNames=infos[1];
	  }
	  if(TextUtils.isEmpty(recevierNames)){
		 contactTv.setText("无");
	   }else{
		 contactTv.setText(recevierNames);
	   }
	}
	
	/**
	 * Joins student ids and names into two comma-separated strings, trimming the trailing comma,
	 * e.g. Sid 11 and 12 give "11,12". A null or empty list returns an array of two nulls.
	 */
	public String[] buildUserId(List<ClassMemResult.Users> list){
		String[]  strs=new String[2];
		StringBuilder builder=new StringBuilder();
		StringBuilder nameBuilder=new StringBuilder();
		if(list!=null && list.size()>0){
			for(ClassMemResult.Users s : list){
				builder.append(s.Sid).append(",");
				nameBuilder.append(s.Sname).append(",");
			}
			builder.deleteCharAt(builder.length()-1);
			nameBuilder.deleteCharAt(nameBuilder.length()-1);
			strs[0]=builder.toString();
			strs[1]=nameBuilder.toString();
		}
		return strs;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The contact picker must answer with result code TO_SELECTCONCAT (0) for its data to be
		// taken.
		if (requestCode == TO_SELECTCONCAT && resultCode == TO_SELECTCONCAT) {
			if (data != null) {
				initSelectData(data);
			}
		} else if (requestCode == 20) {
			// Template text is inserted at the cursor, not appended at the end.
			if (data != null) {
				String content = data.getStringExtra("content");
				int index = contentEt.getSelectionStart();
				Editable editable = contentEt.getText();
				editable.insert(index, content);
			}
		} else if (requestCode == 66) {
			if (data != null) {
				initSelectData(data);
			}
		} else if (requestCode == SELIMG_CALLBACK) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					// imgpath是全局变量，获取图片的路径 ，newimgpath获取绘画后的路径
					getContentResolver();
					String path = CommUtils.getPathFromUri(uri, this);
					if (path != null) {
						String extendName = FileUtil.getExtend(path);
						newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis()
								+ extendName + ".jpg";
						app.setNewimgpath(newFile);
						app.setImgpath(path);
						tempFile = path;
						selectedPicture(1);
					} else {
						ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
					}
				} else {
					ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
				}
			}
		} else if (requestCode == CAMERA_CALLBACK) {
			// The camera writes to the path chosen in getFromCamera, which is read back from App
			// here before processing.
			if (resultCode == RESULT_OK) {
				imageFilePath = app.getImgpath();
				newFile = app.getNewimgpath();
				tempFile = imageFilePath;
				selectedPicture(0);
			}
		} else if (requestCode == 5) {
			// The preview answered with result code 5, which removes the attached picture.
			if (resultCode == 5) {
				picBottom.setTag(null);
				removePicture();
			}
		} else if (requestCode == 100) {
			// DealPicActivity wrote the processed picture to the new path, which becomes the
			// attachment and its thumbnail.
			if (resultCode == RESULT_OK) {
				tempFile = app.getNewimgpath();
				showSelectPhotoAnim(tempFile);
				isExistPic = true;
				setExistPic();
			}
		}
	}

	/**
	 * Tags the picture button with the path and plays the display animation. If the animation
	 * throws, the path is treated as a fresh source and sent through processing again.
	 */
	private void showSelectPhotoAnim(String path) {
		picBottom.setTag(path);
		try {
			new PhotoDisplayAnimPop(M_PublishActivity.this).show(path);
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
	 * 移除图片
	 */
	private void removePicture() {
		tempFile = null;
		app.setImgpath("");
		app.setNewimgpath("");
		isExistPic = false;
		picIv.setBackgroundResource(R.drawable.publish_pic_selector);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		picIv.setLayoutParams(params);
		picBottom.getChildAt(1).setVisibility(View.VISIBLE);
	}

	/**
	 * Refuses files over 5 * 1024 * 1024 = 5,242,880 bytes. Smaller ones go to DealPicActivity
	 * with the source and target paths, returning with request 100.
	 */
	private void selectedPicture(int type) {
		if (tempFile == null || TextUtils.isEmpty(tempFile)) {
			ToastUtil.showMessage(this, "你选择的照片已经不存在..");
		} else {
			File file = new File(tempFile);
			long size = CommUtils.getFileSize(file);
			if (size > 5 * 1024 * 1024) {
				long maxSize = 5;
				ToastUtil.showMessage(this, "图片大小不能超过" + maxSize + "M,请重新选择..");
			} else {
				LogUtil.info("json", "图片大小:" + size);
				LogUtil.info("json", "图片文件 :" + tempFile);
				LogUtil.info("json", "新图片文件 :" + newFile);
				Intent i = new Intent(this, DealPicActivity.class);
				i.putExtra("picPath", tempFile);
				i.putExtra("newFile", app.getNewimgpath());
				startActivityForResult(i, 100);
			}
		}
	}

	/**
	 * 设置图片按钮
	 */
	private void setExistPic() {
		selectBitmap = BitmapUtil.getImageThumbnail6x6(tempFile, 65, 65);
		if (selectBitmap == null) {
			ToastUtil.showMessage(this, "您选择的图片不存在");
			tempFile = "";
			app.setImgpath("");
			app.setNewimgpath("");
			picBottom.setTag(null);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(65, 65);
			params.topMargin = 5;
			params.bottomMargin = 5;
			picBottom.getChildAt(0).setLayoutParams(params);
			((ImageView) picBottom.getChildAt(0)).setBackgroundDrawable(new BitmapDrawable(selectBitmap));
			picBottom.getChildAt(1).setVisibility(View.GONE);
		}
	}

	/**
	 * Back clears the image path kept in App. With text present the screen finishes and the key
	 * counts as unhandled; otherwise the default back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().setImgpath("");
			String content = contentEt.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				finish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof TemplateResult) {
			TemplateResult templateResult = (TemplateResult) result;
			if (templateResult.Result == 0) {
				saveTemplate(templateResult);
			} else {
				ToastUtil.showMessage(this, "模板添加失败");
			}
		}
	}

	/**
	 * Hides the keyboard on every exit path before finishing.
	 */
	@Override
	public void finish() {
		CommonUtils.hideInputMethod(this);
		super.finish();
	}

	/**
	 * Dismisses both popups and unregisters the ring receiver. The IllegalArgumentException that
	 * unregisterReceiver throws for a receiver that is not registered is ignored.
	 */
	@Override
	protected void onDestroy() {
		if (mRecordPop != null) {
			mRecordPop.dismiss();
			mRecordPop = null;
		}
		if (mPhotoPop != null) {
			mPhotoPop.dismiss();
			mPhotoPop = null;
		}
		try {
			mRingReceiver.stopListening(this);
			unregisterReceiver(mRingReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			int[] location = new int[2];
			contentEt.getLocationOnScreen(location);
		}
	}

	/**
	 * Passes a recording between this screen and M_RecordVoicePop: path is the audio file and
	 * state is the action taken on it. It is also kept as the voice button's tag.
	 */
	public static class ItemHolder {
        public static final int STATE_DELETE = 1;
        public static final int STATE_REPLACE = 2;
        public static final int STATE_SAVE = 3;

        public int state;
        public String path;
    }

	/**
	 * Stores the urgent notice with a fixed function name and receiver label and no receiver ids
	 * or attachments. It then follows the same steps as toSend: add a summary row, close this
	 * screen and open the send box under the title 紧急通知.
	 */
	private void toSendUrgentNotice() {
		String content = contentEt.getText().toString().trim();
		String uuid = UUID.randomUUID().toString();
		MessageData data = new MessageData();
		data.sendType = sendType;
		data.functionName = "全校通知";
		data.date = String.valueOf(new TimeUtil(this).getTime());
		data.Mid = uuid;
		data.readStatus = 1;
		data.recevierNames = "全体师生";
		UrgentNotice notice = new UrgentNotice();
		notice.setContent(content);
		data.setContent(notice);
		publishBiz.insertMessagedata(data);

		// 插入到消息主页
		XXTEntity entity = new XXTEntity();
		entity.setClassName(getResources().getString(R.string.sended_urgent_notice));
		entity.setContent(content);
		String identityId = helper.getString("select_identityId", "");
		entity.setFromId(identityId);
		entity.setFunctionId(sendType + "");
		entity.setDrawableId(sendType + "");
		entity.setTime(data.date);
		entity.setTop(false);
		entity.setReadableSize(0);
		entity.setuId(identityId);
		entity.setDirection(0);
		// 保存到发送表
		mainDao.insertSended(entity, sendType + "", identityId, getResources()
				.getString(R.string.sended_urgent_notice));

		// 关闭发送面板
		popPublishActivity();

		// 打开发送箱
		BoxBiz biz = new BoxBiz(this);
		List<MessageData> list = biz.getSendedMessagesOfType(sendType + "");
		Intent intent = new Intent(this, SendBoxActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageDatas", (Serializable) list);
		intent.putExtras(bundle);
		intent.putExtra("titleName", "紧急通知");
		intent.putExtra("action",0);
		startActivity(intent);
		finish();

	}

	/**
	 * Treats a parse failure as missing network, shows that message and returns false.
	 */
	@Override
	public boolean onParseException(Object arg0) {
		ToastUtil.showMessage(this, getResources().getString(R.string.comm_noNetwork_available));
		return false;
	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		// Shows a network-error toast, then passes the exception on to the base activity.
		ToastUtil.showMessage(this, "网络连接异常");
		super.onNetExceptionOccur(e);
	}
}
