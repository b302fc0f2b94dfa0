/*
 * Composes and sends one message: homework, a notice to parents, school or teachers, or a
 * whole-school notice, with optional text, one picture and one voice recording. initData reads the
 * launch intent, where the "where" extra chooses between a fresh send with preselected recipients
 * (initSelectData) and a resend from a saved MessageData (initAgain). initLayout then sets
 * sendType and the visible widgets from entity.name. A picture is chosen through a chain of
 * activity results: camera or gallery, then a size check in selectedPicture, then DealPicActivity,
 * whose result sets tempFile and the thumbnail; the picture paths are also kept on App so
 * onActivityResult can read them back. Sending runs checkSend, stores the MessageData and a
 * sent-list entry locally, then opens SendBoxActivity and finishes.
 */
package cn.dallator.xxt2.module.message.activity.other;

import android.app.Activity;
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
import android.widget.RelativeLayout;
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
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.group.activity.SelectTeacherActivity;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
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
import cn.dallator.xxt2.view.view.RecordVoicePop;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 发布界面
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher, View.OnFocusChangeListener, RecordVoicePop.OnRecordChangedListener,
		PhotoTypeSelectPop.OnPhotoSelectListener, SystemServiceRingReceiver.RingReceiverListener {
	// 来源
	public static final int NORMAL = 0;
	/**
	 * Value of the "where" extra for a resend; initData then calls initAgain instead of
	 * initSelectData, and toSelectContact passes stored ids instead of lists.
	 */
	public static final int TRANSFOM_SEND = 2;

	/**
	 * Request code for AddContactActivity; onActivityResult handles its result only when the
	 * result code is also 0.
	 */
	public static final int TO_SELECTCONCAT = 0;
	/**
	 * Request code for the gallery chooser started by getPicFromSDCard.
	 */
	public static final int SELIMG_CALLBACK = 6;
	/**
	 * Request code for the camera intent; on RESULT_OK the paths saved on App are read back.
	 */
	public static final int CAMERA_CALLBACK = 8;
	public static final int DELETE_PIC = 7;

	// 来源
	private int where = 0;

	// 从界面传递过来的功能号
	private int sendType = 101;

	// 选择的分类信息
	private String subjectName = "";

	// 分类下拉后选择的课程信息
	private Button clickButton;

	private PhotoTypeSelectPop mPhotoPop;
	private RecordVoicePop mRecordPop;
	// 摄像头拍照的图片地址
	private String imageFilePath = "";

	// 传递过来的功能号实体
	private CommonWkListEntity entity;
	// 重发的消息数据
	private MessageData messageData;
	// 语音
	private String mVoicePath;
	/**
	 * Lets the over-limit toast in afterTextChanged fire once per crossing of mSmsMaxCount; it is
	 * set back to true when the count returns to the limit or below.
	 */
	private boolean isupdatetext = true;

	// 获取到的接收人ids
	private String recevierIds;

	// 全局变量存储
	private App app;

	private PreferencesHelper helper;

	private BoxBiz boxBiz;

	private TemplateBiz templateBiz;

	private PublishBiz publishBiz;
	/**
	 * True once a picture has been shown; toSend combines it with the voice tag to build
	 * placeholder content when the text is empty.
	 */
	private boolean isExistPic;
	// 展示图片
	private Bitmap selectBitmap;

	// 最后选择的班级，学生信息
	private ArrayList<ClassResult.Classgroup> selectedClasses;
	/**
	 * Only the list that matches selectIndex (0 classes, 1 students, 2 groups) is filled for
	 * type-0 functions; selectedTeachers is used instead when entity.type is 1.
	 */
	private ArrayList<ClassMemResult.Users> selectedStudents;
	private ArrayList<GroupResult.Customgroup> selectedGroups;
	private ArrayList<TeacherResult.Teacher> selectedTeachers;

	// 查看照片名和保存压缩图片的新名称
	private String tempFile;
	/**
	 * Target path for the processed copy of the picture, built under YOUJIAOPIC_PATH from the
	 * current millis and mirrored in App's newimgpath.
	 */
	private String newFile;


	/**
	 * Screen-stack helper used by popPublishActivity to drop this screen and close an open send
	 * box.
	 */
	private ActivityManagerCommon managerCommon;

	// 顶部控件
	private Button rightButton;
	private Button leftButton;
	private EditText titleEt;
	private TextView titleTv;

	// 学科按钮
	private LinearLayout selectSubject;
	private Button chineseBt;
	private Button mathBt;
	private Button englishBt;
	private Button otherBt;

	// 正文控件
	private TextView contactTv;
	private ImageButton addContact;
	private TextView mRecordVoice;
	private LinearLayout picBottom;
	private LinearLayout voiceBottom;

	// 临时栏控件
	private LinearLayout tempLayout;
	private Button selectTemp;
	private Button saveTempBt;
	private Button clear;

	private ImageView picIv;
	private LinearLayout actionLayout;
	private RelativeLayout contentRL;

	private EditText contentEt;
	private SystemServiceRingReceiver mRingReceiver;

	private TextView tvHint;

	// 是否截断发送
	private boolean sendlock = true;

	/**
	 * Title sent with notices; toSend takes it from titleEt and falls back to "<month-day> 通知"
	 * when it is empty.
	 */
	private String subTitle = "";
	/**
	 * Recipient kind for type-0 functions: 0 classes, 1 students, 2 custom groups; it selects both
	 * the extra's element type and the PublishBiz builder.
	 */
	private int selectIndex = 0;
	/**
	 * Display names of the receivers, produced together with recevierIds by the PublishBiz
	 * builders and shown in contactTv.
	 */
	private String recevierNames = "无";
	private CommentBiz mBiz;

	// 短信内容的最大字数
	private int mSmsMaxCount = 500;

	/**
	 * Function codes used in this screen: 101 homework, 102 parent or school notice, 103 teacher
	 * notice, 108 whole-school notice; 105 and 106 only appear as sent-list labels in toSend.
	 */
	private static final int URGENT_NOTICE = 108;

	/**
	 * Writes the sent-list summary entry through insertSended after each send.
	 */
	private MainMessageBiz mainDao = null;

	/**
	 * Keeps the screen on while composing and registers the ring receiver before the popups exist,
	 * so onActionClose checks mRecordPop for null. initView must run before initData because
	 * initData writes into the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.activity_publish);
		mainDao = new MainMessageBiz(getApplicationContext());
		mRingReceiver = new SystemServiceRingReceiver();
		IntentFilter filter = new IntentFilter();
		mRingReceiver.setRingReceiver(this);
		mRingReceiver.setAction(filter);
		registerReceiver(mRingReceiver, filter);
		initView();
		initData();
		mRecordPop = new RecordVoicePop(this);
		mRecordPop.setOnMediaChangedListener(this);
		mPhotoPop = new PhotoTypeSelectPop(this);
		mPhotoPop.setOnPhotoSelectListener(this);
		managerCommon = ActivityManagerCommon.getScreenManager();
	}

	private void initView() {
		mRecordVoice = (TextView) findViewById(R.id.record_voice);
		picBottom = (LinearLayout) findViewById(R.id.publish_picBottom);
		voiceBottom = (LinearLayout) findViewById(R.id.publish_voiceBottom);
		tempLayout = (LinearLayout) findViewById(R.id.publish_tempBottom);
		actionLayout = (LinearLayout) findViewById(R.id.publish_actionBottom);
		picIv = (ImageView) findViewById(R.id.publish_picIv);
		selectSubject = (LinearLayout) findViewById(R.id.publish_selectSubject);

		// The default left button is hidden; the alternate left button acts as cancel and finishes
		// the screen.
		Button lockbtn = (Button) findViewById(R.id.top_bar_left_btn);
		lockbtn.setVisibility(View.GONE);
		leftButton = (Button) findViewById(R.id.top_bar_left_btn_s);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.top_bar_right_btn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);

		chineseBt = (Button) findViewById(R.id.publish_chineseButton);
		mathBt = (Button) findViewById(R.id.publish_mathButton);
		englishBt = (Button) findViewById(R.id.publish_englishButton);
		otherBt = (Button) findViewById(R.id.publish_otherButton);

		selectTemp = (Button) findViewById(R.id.publish_selectTemp);
		clear = (Button) findViewById(R.id.publish_clear);
		saveTempBt = (Button) findViewById(R.id.publish_saveTemp);

		contactTv = (TextView) findViewById(R.id.publish_contactText);
		addContact = (ImageButton) findViewById(R.id.publish_addContact);
		titleEt = (EditText) findViewById(R.id.publish_titleEt);
		contentEt = (EditText) findViewById(R.id.publish_contentEt);
		contentRL = (RelativeLayout) findViewById(R.id.publish_contentRL);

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
      
		// The hint shows today's "<month-day> 通知", the same text toSend uses as the title when
		// titleEt is left empty.
		String date = DateUtil.getMonthDayByTime(new TimeUtil(this).getTime());
		titleEt.setHint(date + " 通知");
		tvHint = (TextView) findViewById(R.id.publish_HintText);
	}

	/**
	 * For a fresh send the "entity" extra must be present, because initSelectData reads
	 * entity.type and titleTv reads entity.name; initAgain replaces entity with one built from the
	 * message data. A "where" value other than NORMAL or TRANSFOM_SEND runs neither initializer,
	 * so no recipients are set.
	 */
	private void initData() {
		app = (App) getApplication();
		helper = new PreferencesHelper(this);
		clear.setText("清除");
		boxBiz = new BoxBiz(getApplicationContext());
		templateBiz = new TemplateBiz(this);
		publishBiz = new PublishBiz(this);
		mBiz = new CommentBiz(this);
		Intent intent = getIntent();
		where = intent.getIntExtra("where", 0);
		entity = (CommonWkListEntity) intent.getSerializableExtra("entity");
		if (where == NORMAL)
			initSelectData(intent);
		else if (where == TRANSFOM_SEND)
			initAgain(intent);
		titleTv.setText(entity.name);

		if ("全校通知".equals(entity.name))
			mSmsMaxCount = 500;
		else
			mSmsMaxCount = 500;

	}

	/**
	 * 重发时用传入的消息数据初始化界面
	 * 
	 * @param intent
	 */
	private void initAgain(Intent intent) {
		// 重发--得到数据
		messageData = (MessageData) intent.getSerializableExtra("messageData");
		// Restores the saved function code and recipient kind; the rebuilt entity gets type 1 only
		// for sendType 103, so later toSelectContact opens the teacher picker only for teacher
		// notices.
		selectIndex = messageData.selectIndex;
		sendType = messageData.sendType;

		entity = new CommonWkListEntity();
		recevierIds = messageData.recevierIds;
		recevierNames = messageData.recevierNames;
		entity.name = messageData.functionName;

		if (sendType == 103) {
			entity.type = 1;
			NotificationContent nc = messageData.getNotification();
			setDataForNoti(nc);
		} else {
			entity.type = 0;
			if (sendType == 101) {
				// 作业
				HomeWork hw = messageData.getHomework();
				setDataForHomework(hw);
			} else if (sendType == URGENT_NOTICE) {
				// 紧急通知处理
				UrgentNotice urgentNotice = messageData.getUrgentNotice();
				// A whole-school notice restores only its text; there is no title or subject to
				// fill.
				this.contentEt.setText(urgentNotice.getContent());
			} else {
				NotificationContent nc = messageData.getNotification();
				this.setDataForNoti(nc);
			}
		}

		titleTv.setText(entity.name);
		recevierIds = messageData.recevierIds;
		contactTv.setText(messageData.recevierNames);
		// initLayout runs after the content is filled. For homework it sets sendType to 101 again,
		// and because "where" is not NORMAL here it keeps the subject restored from the homework
		// instead of the preference.
		initLayout();
		String voicePath = messageData.voicePath;
		if (!TextUtils.isEmpty(voicePath)) {
			mVoicePath = voicePath;
			// The voice path is wrapped in an ItemHolder on voiceBottom's tag, the same form the
			// recorder popup reports, so toSend and the popup both see the restored recording.
			ItemHolder holder = new ItemHolder();
			holder.path = voicePath;
			voiceBottom.setTag(holder);
			setExistVoice(holder);
		}

		String picpath = messageData.picPath;
		if (!TextUtils.isEmpty(picpath)) {
			tempFile = picpath;
			picBottom.setTag(picpath);
			// Shows the saved picture as a 65x65 thumbnail; picBottom's tag holds its path.
			setExistPic();
			isExistPic = true;
		}
	}

	/**
	 * 用通知内容填充正文和标题
	 * 
	 * @param nc
	 */
	private void setDataForNoti(NotificationContent nc) {
		contentEt.setText(nc.getMsgcontent());
		subTitle = nc.getTitle();
		if (null != subTitle && subTitle.length() > 0) {
			titleEt.setText(subTitle);
			titleEt.setSelection(subTitle.length());
		}
	}

	/**
	 * Restores the subject by pressing the matching subject button through onClick, which disables
	 * that button and stores its label in subjectName.
	 */
	private void setDataForHomework(HomeWork hw) {
		contentEt.setText(hw.getMsgcontent());
		subjectName = hw.getSubject();
		setSubject(subjectName);
	}

	/**
	 * Only the four exact labels match; any other string, including an empty one, leaves no button
	 * selected. The subject must not be null, since equals is called on it.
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
	 * Used at launch and again for results from both contact pickers. For type 0 the
	 * "selectedData" extra is read as a parcelable list whose element type depends on selectIndex;
	 * for type 1 it is read as a serializable teacher list. The receivers are then rebuilt and
	 * initLayout runs again, which on a fresh homework send may reset subjectName to the first
	 * subject stored in preferences.
	 */
	private void initSelectData(Intent intent) {
		if (entity.type == 0) {
			selectIndex = intent.getIntExtra("selectIndex", 0);
			if (selectIndex == 0) {
				selectedClasses = intent
						.getParcelableArrayListExtra("selectedData");
			} else if (selectIndex == 1) {
				selectedStudents = intent
						.getParcelableArrayListExtra("selectedData");
			} else if (selectIndex == 2) {
				selectedGroups = intent
						.getParcelableArrayListExtra("selectedData");

			}
			getCustomSuccess();
		} else if (entity.type == 1) {
			// 选择老师

			selectedTeachers = ((ArrayList<TeacherResult.Teacher>) intent
					.getSerializableExtra("selectedData"));
			getSelectTeacherSuccess();
		}
		initLayout();
	}

	/**
	 * buildSelectedTeacherId returns an array whose slot 0 holds the ids and slot 1 the names;
	 * only these two slots are read.
	 */
	private void getSelectTeacherSuccess() {

		String[] info = publishBiz.buildSelectedTeacherId(selectedTeachers);
		recevierIds = info[0];
		recevierNames = info[1];
		contactTv.setText(recevierNames);
	}

	/**
	 * Chooses the layout and sendType from entity.name. 布置作业 and 听写作业 are homework (101) with
	 * subject buttons, and the dictation variant hides math, other and the template bar. 全校通知
	 * switches to the whole-school UI (108). 通知家长 and 通知学校 give 102, and 通知老师 gives 103. Any other
	 * name keeps the current sendType.
	 */
	private void initLayout() {
		if (entity != null) {
			if (entity.name.equals("布置作业") || entity.name.equals("听写作业")) {
				titleEt.setVisibility(View.GONE);
				selectSubject.setVisibility(View.VISIBLE);
				if (entity.name.equals("布置作业")) {
					tempLayout.setVisibility(View.VISIBLE);
				} else {
					tempLayout.setVisibility(View.GONE);
					mathBt.setVisibility(View.GONE);
					otherBt.setVisibility(View.GONE);
					contentEt.setHint("这里填写听写内容，单词之间请用空格隔开。");
					tvHint.setVisibility(View.VISIBLE);
					tvHint.setText("温馨提示:英语词组或句子请用 ()括起来，如(xx xx)。");
				}
				actionLayout.setVisibility(View.GONE);
				sendType = 101;
				if (where == NORMAL) {
					String subject = helper.getString("select_teacher_subject",
							"");
					// The preference holds comma-separated subjects; for example "语文,数学" makes
					// subjectName "语文". Without a comma subjectName stays as it is, and setSubject
					// then selects nothing if it is empty.
					if (subject.contains(",")) {
						String[] s = subject.split(",");
						subjectName = s[0];
					}
					setSubject(subjectName);
				}
			} else if (entity.name.equals("全校通知")) {
				// 紧急通知
				setUrgentUI();
			} else {
				titleEt.setVisibility(View.VISIBLE);
				selectSubject.setVisibility(View.GONE);
				tempLayout.setVisibility(View.GONE);
				actionLayout.setVisibility(View.VISIBLE);
				if (entity.name.equals("通知家长") || entity.name.equals("通知学校")) {
					sendType = 102;
				} else if (entity.name.equals("通知老师")) {
					sendType = 103;
				}
			}
		}
	}

	/**
	 * 设置紧急通知界面
	 */
	private void setUrgentUI() {
		// The whole-school notice has no title, attachments or recipient picker. The recipient
		// label is "全体人员" for officer accounts and otherwise the school name followed by "全体师生".
		sendType = URGENT_NOTICE;
		titleEt.setVisibility(View.GONE);
		actionLayout.setVisibility(View.GONE);
		addContact.setVisibility(View.GONE);
		String schoolName = helper.getString("select_school_name", "");
		if (helper.isOfficer()) {
			this.contactTv.setText("全体人员");
		} else {
			this.contactTv.setText(schoolName + "全体师生");
		}
		setCenterImg(R.drawable.notice_head_icon23);
	}

	/**
	 * Handles every click; setSubject also calls it directly with a subject button, which goes
	 * through the same setSubTitle path as a tap.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_picBottom:
			showSelectPhotoPop(v);
			break;
		case R.id.publish_voiceBottom:
			// Recording needs an SD card; the ItemHolder on the tag (null when nothing is
			// recorded) is passed so the popup can show an existing recording.
			if (ActivityTools.isSDCardExist()) {
				showRecordVoicePop((ItemHolder) v.getTag());
			} else {
				myDisp("没有SD卡");
			}
			break;
		case R.id.publish_addContact:
			toSelectContact();
			break;
		case R.id.publish_chineseButton:
		case R.id.publish_mathButton:
		case R.id.publish_englishButton:
		case R.id.publish_otherButton:
			setSubTitle(v);
			break;
		case R.id.publish_selectTemp:
			toSelectTemplate();
			break;
		case R.id.publish_clear:
			// The confirm dialog appears only when there is text to clear.
			String content = contentEt.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				clearContent();
			}
			break;
		case R.id.top_bar_left_btn_s:
			finish();
			break;
		case R.id.publish_saveTemp:
			saveTemp();
			break;
		case R.id.top_bar_right_btn:
			// The word count of the trimmed text from CommUtils.getWordCount must not exceed
			// mSmsMaxCount (500); for example 501 shows a toast and nothing is sent. sendlock is
			// cleared only for the duration of the send call.
			if (sendlock) {
				int size = CommUtils.getWordCount(contentEt.getText().toString().trim());

				if (size > mSmsMaxCount) {
					myDisp("您发送的内容字数超过了最大允许的个数");
					break;
				}
				sendlock = false;

				// The whole-school path checks for empty text itself, because it skips checkSend.
				if (sendType == URGENT_NOTICE) {
					content = contentEt.getText().toString().trim();
					if (!TextUtils.isEmpty(content)) {
						// 紧急通知
						toSendUrgentNotice();
					} else {
						myDisp("发送内容不能为空.");
					}
				} else {
					toSend();
				}
				sendlock = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存为模板
	 **/
	private void saveTemp() {
		// Rejects empty or over-limit text, then compares the exact untrimmed content with every
		// cached template. Only new content is sent through publishBiz.addTemplate; its
		// TemplateResult arrives in resolveResultData, which then caches it through saveTemplate.
		CommonUtils.hideInputMethod(PublishActivity.this);
		String content = contentEt.getText().toString();

		int leng = CommUtils.getWordCount(content.trim());

		int size = CommUtils.getWordCount(contentEt.getText().toString().trim());

		if (leng == 0) {
			myDisp("请输入内容后再保存为模板");
			return;
		}

		if (size > mSmsMaxCount) {
			ToastUtil.showToast(this, "模板长度超过了最大限制");
			return;
		}

		List<TemplateCacheEntity> entities = templateBiz.getAllData();
		boolean bool = true;

		for (TemplateCacheEntity entity : entities) {
			if (entity.Content.equals(content)) {
				bool = false;
				break;
			}
		}
		if (bool) {
			// "101" is the template function id, the same id toSelectTemplate passes to the
			// template list.
			publishBiz.addTemplate("", content, "添加模板中...", "101", PublishActivity.this);
		} else {
			myDisp("该模板已存在");
		}

	}

	/**
	 * Ring receiver callback; force-closes the recording popup if it has been created.
	 */
	@Override
	public void onActionClose() {
		if (mRecordPop != null) {
			mRecordPop.forceClose();
		}
	}

	/**
	 * 录音弹出窗口
	 * 
	 * @param holder
	 */
	private void showRecordVoicePop(ItemHolder holder) {
		CommonUtils.hideInputMethod(PublishActivity.this);
		mRecordPop.show(holder);
	}

	/**
	 * Recorder popup callback. Delete clears the tag, the label and mVoicePath; replace changes
	 * nothing here; save takes effect only if the recorded file exists on disk.
	 */
	@Override
	public void onRecordChanged(ItemHolder holder) {
		switch (holder.state) {
		case ItemHolder.STATE_DELETE:
			mRecordVoice.setText(R.string.sound);
			voiceBottom.setTag(null);
			mVoicePath = null;
			break;
		case ItemHolder.STATE_REPLACE:
			break;
		case ItemHolder.STATE_SAVE:
			File file = new File(holder.path);
			if (file.exists()) {
				setExistVoice(holder);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the holder and path, then shows the recording length. getTime returns milliseconds
	 * here, since initNotice divides the same value by 1000 for the stored length.
	 */
	private void setExistVoice(ItemHolder holder) {
		voiceBottom.setTag(holder);
		MediaManager manager = new MediaManager();
		mVoicePath = holder.path;
		long ms = manager.getTime(holder.path);
		mRecordVoice.setText(CommonUtils.formatRecordVoiceTime(ms));
	}

	/**
	 * 选择照片弹出窗口
	 * 
	 * @param v
	 */
	private void showSelectPhotoPop(View v) {
		// The return value of hideInputMethod tells the popup whether the keyboard was open.
		boolean isOpen = CommonUtils.hideInputMethod(PublishActivity.this);
		mPhotoPop.show(v, isOpen);
	}

	/**
	 * Preview opens ShowPicActivity for tempFile; a result code of 5 from it removes the picture.
	 */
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

	// 摄像头拍照
	private void getFromCamera() {
		// Keeps two paths: imageFilePath for the camera's full output and newFile for the
		// processed copy. Both are stored on App, and onActivityResult reads them back from App
		// rather than from these fields.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 指定用摄像头拍摄
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			imageFilePath = Constant.Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + ".jpg";
			app.setImgpath(imageFilePath);

			// Same millis scheme with "0" appended; for example 12345 gives "123450.jpg". The two
			// currentTimeMillis calls may return different values.
			newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + "0" + ".jpg";
			app.setNewimgpath(newFile);
			File imageFile = new File(imageFilePath);
			Uri photoUri = Uri.fromFile(imageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, CAMERA_CALLBACK);
		} else {
			Toast.makeText(PublishActivity.this, "SD卡不存在,不能进行拍照功能..",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 功能：从SD卡获取图片
	 */
	private void getPicFromSDCard() {
		// Any app that returns image content can answer; the result arrives as request 6 with a
		// content URI.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				SELIMG_CALLBACK);
	}

	/**
	 * 
	 * 功能：显示大图
	 */
	private void launchShowPhoto() {
		// Request 5: ShowPicActivity returns result code 5 when the picture should be removed.
		Intent intent = new Intent(PublishActivity.this, ShowPicActivity.class);
		intent.putExtra("picPath", tempFile);
		startActivityForResult(intent, 5);
	}

	/**
	 * Request 20: the chosen template text comes back in "content" and onActivityResult inserts it
	 * at the cursor.
	 */
	private void toSelectTemplate() {
		CommonUtils.hideInputMethod(PublishActivity.this);
		Bundle bundle = new Bundle();
		bundle.putInt("function_id", 101);
		Intent intent = new Intent(this, TemplateListActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 20);
	}

	/**
	 * Caches the current text under the template id from the server. A non-zero insert result then
	 * calls deleteCacheTemplate for function id 101 and shows the success message.
	 */
	private void saveTemplate(TemplateResult templateResult) {
		String content = contentEt.getText().toString();
		String id = templateResult.Templateid;
		int result = templateBiz.insertData(content, id);

		if (result != 0) {
			mBiz.deleteCacheTemplate("0", "", "",
					String.valueOf(101), PublishActivity.this,
					StringUtil.getType(101));
			myDisp("模板添加成功");
		}

	}

	/**
	 * The text is emptied only when the positive button is pressed; afterTextChanged then resets
	 * the clear button label.
	 */
	private void clearContent() {
		NotiDialog dialog = new NotiDialog(PublishActivity.this);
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
	 * Builds a MessageData from the screen state. For type 0 on a fresh send, the receivers are
	 * recomputed from the selected lists, and groups also fill groupIds and groupNames; a resend
	 * keeps the ids restored in initAgain. Homework wraps subject and text in HomeWork, and every
	 * other type goes through initNotice, which also attaches the voice path. Nothing is stored
	 * unless checkSend and the attachment check both pass.
	 */
	private void toSend() {
		String mid = UUID.randomUUID().toString();
		String msgContent = contentEt.getText().toString();
		// Dictation homework is sent with a "听写：" prefix on the text.
		if (this.entity.name.equals("听写作业")) {
			msgContent = "听写：" + msgContent;
		}
		// 初始化数据
		MessageData data = new MessageData();

		data.functionName = this.entity.name;
		data.selectIndex = this.selectIndex;
		data.picPath = this.tempFile;
		data.origiPicPath = app.getImgpath();
		subTitle = titleEt.getText().toString().trim();
		// Homework carries no title; other sends fall back to today's "<month-day> 通知", which
		// matches the hint set in initView.
		if (sendType != 101
				&& (subTitle == null || TextUtils.isEmpty(subTitle))) {

			subTitle = DateUtil.getMonthDayByTime(new TimeUtil(this).getTime())
					+ " 通知";
		}
		if (this.entity.type == 0) {
			if (where == NORMAL) {
				if (selectIndex == 0) {
					String[] classInfos = publishBiz
							.buildSelectedClassId(selectedClasses);
					recevierIds = classInfos[0];
					recevierNames = classInfos[1];

				} else if (selectIndex == 1) {
					String[] studentInfos = publishBiz
							.buildStudentId(selectedStudents);
					recevierIds = studentInfos[0];
					recevierNames = studentInfos[1];

				} else if (selectIndex == 2) {
					String[] groupsInfos = publishBiz
							.buildGroupUserId(selectedGroups);
					recevierIds = groupsInfos[0];
					recevierNames = groupsInfos[1];
					data.groupIds = groupsInfos[2];
					data.groupNames = groupsInfos[3];

				}
			}
			// 通知
			if (sendType == 101) {
				// 处理内容
				HomeWork hw = new HomeWork(this.subjectName, msgContent);
				data.setContent(hw);
			} else {
				// 插入NC
				initNotice(data, msgContent);
			}
		} else if (this.entity.type == 1) {

			if (selectedTeachers != null) {
				String[] teacherInfos = publishBiz
						.buildSelectedTeacherId(selectedTeachers);
				recevierIds = teacherInfos[0];
				recevierNames = teacherInfos[1];
			}
			initNotice(data, msgContent);
		}
		if (checkSend()) {
			// 保存录音和图片
			boolean isSuccessVoicePic = StringUtil.checkVoicePicIsExist(this,
					data.picPath, data.voicePath);
			// If the picture or voice check fails, the send stops here and nothing is stored. For
			// homework data.voicePath is still null, because only initNotice sets it.
			if (!isSuccessVoicePic) {
				return;
			}

			// 插入数据
			data.sendType = this.sendType;
			data.recevierIds = this.recevierIds;
			data.recevierNames = this.recevierNames;
			data.readStatus = 1;
			data.Mid = mid;
			data.date = String.valueOf(new TimeUtil(this).getTime());

			publishBiz.insertMessagedata(data);

			// 判断是否有语音无及其它
			boolean isExistVoice = false;
			// The voice tag is the ItemHolder set by setExistVoice, or null after a delete.
			ItemHolder tag = (ItemHolder) voiceBottom.getTag();
			if (tag != null && !TextUtils.isEmpty(tag.path)) {
				isExistVoice = true;
			}

			XXTEntity entity = new XXTEntity();
			entity.setClassName(this.recevierNames); // 接收人

			// Text takes precedence; without text, a placeholder names the attachments. With
			// neither text nor attachment, no content is set.
			if (!TextUtils.isEmpty(msgContent)) {
				entity.setContent(msgContent); // 内容
			} else if (isExistPic && isExistVoice) {
				entity.setContent("一条【声音】【图片】消息.");
			} else if (isExistPic && !isExistVoice) {
				entity.setContent("一条【图片】消息.");
			} else if (!isExistPic && isExistVoice) {
				entity.setContent("一条【声音】消息.");
			}

			String identityId = helper.getString("select_identityId", "");
			entity.setFromId(identityId); // fromId
			entity.setFunctionId(String.valueOf(sendType)); // 功能号
			entity.setDrawableId(String.valueOf(sendType));
			entity.setTime(data.date); // 时间
			String showName = "";
			// The sent-list label depends on the function code. For a code with no label showName
			// stays empty, and insertSended receives the function name instead.
			if (sendType == 101) {
				showName = "已布置作业";
			} else if (sendType == 102) {
				if (helper.isOfficer()) {
					showName = "已发学校通知";
				} else {
					showName = "已发家校通知";
				}
				;
			}
			if (sendType == 103) {
				showName = "已发校内通知";
			} else if (sendType == 106) {
				showName = "已发在校表现";
			} else if (sendType == 105) {
				showName = "已发成绩单";
			} else if (sendType == URGENT_NOTICE) {
				showName = "已发紧急通知";
			}

			// 最老师名称是抬头
			entity.setClassName(showName);

			entity.setTop(false); // topState
			entity.setReadableSize(0); // 可读数
			entity.setuId(identityId); // uId
			entity.setDirection(0); // 发件
			entity.setReceverId(this.recevierIds);

			mainDao.insertSended(entity, String.valueOf(sendType), identityId,
					"".equals(showName) ? this.entity.name : showName);
			// 清除发布界面
			popPublishActivity();
			// 跳转到发件箱
			List<MessageData> list = boxBiz
					.getSendedMessagesOfType(String.valueOf(sendType));
			Intent sendBoxIntent = new Intent(PublishActivity.this,
					SendBoxActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("messageDatas", (Serializable) list);
			sendBoxIntent.putExtras(bundle2);
			sendBoxIntent.putExtra("titleName", getTitleBySendType());
			sendBoxIntent.putExtra("action", 0);
			startActivity(sendBoxIntent);
			finish();
		}
	}

	/**
	 * 将本界面移出栈，并关闭已打开的发件箱界面
	 */
	private void popPublishActivity() {
		// A NullPointerException from the stack helper is caught and ignored, and the send flow
		// continues.
		try {
			managerCommon.popActivity(PublishActivity.this);
			if (managerCommon.currentActivity() != null
					&& managerCommon.currentActivity().getClass()
							.equals(SendBoxActivity.class)) {
				managerCommon.currentActivity().finish();
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * 根据发送类型，得到发件箱的标题
	 * 
	 * @return
	 */
	private String getTitleBySendType() {

		// Only 101, 102 and 103 have titles; any other code gives an empty title.
		String title = "";
		if (sendType == 101) {
			title = "已发作业通知";
		} else if (sendType == 102) {
			if (helper.isOfficer()) {
				title = "已发学校通知";
			} else {
				title = "已发家长通知";
			}
			;
		} else if (sendType == 103) {
			title = "已发老师通知";
		}

		return title;
	}

	/**
	 * 初始化通知内容
	 * 
	 * @param data
	 * @param msgContent
	 */
	private void initNotice(MessageData data, String msgContent) {
		// Stores the voice length in seconds using integer division of getTime's milliseconds; for
		// example 4500 ms gives 4. The player is released after reading the length.
		NotificationContent noti = new NotificationContent();

		// 保存录音时长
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
	 * 判断--发送前象验证
	 * 
	 * @return
	 */
	private boolean checkSend() {
		// Type-0 homework needs a subject and non-empty text. After that, every send needs either
		// homework or some text, picture or voice, and also a non-empty recevierIds; on failure a
		// message is shown and false is returned.
		boolean isSend = false;
		String content = contentEt.getText().toString().trim();

		if (entity.type == 0)
			if (this.sendType == 101) {
				if (TextUtils.isEmpty(subjectName)) {
					myDisp("请先选择科目名再进行发送操作.");
					return isSend;
				}

				if (TextUtils.isEmpty(content)) {
					myDisp("发送内容不能为空.");
					return isSend;
				}
			}

		if (sendType == 101 || // 作业
				!TextUtils.isEmpty(tempFile) || // 图片
				!TextUtils.isEmpty(mVoicePath) || // 语音
				!TextUtils.isEmpty(content) // 文本
		) {
			// 判断是否有接收人
			if (TextUtils.isEmpty(recevierIds)) {
				ToastUtil
						.showMessage(this,
								getResources().getString(
										R.string.select_relation_first));
			} else {
				isSend = true;
			}
		} else {
			myDisp("发送内容不能为空.");
		}

		return isSend;
	}

	/**
	 * 跳转到选择联系人
	 */
	private void toSelectContact() {

		// Type 0 opens AddContactActivity (request 0) with the current selection: the list for
		// selectIndex on a fresh send (enterType 3) or the stored id string on a resend (enterType
		// 2). Type 1 opens SelectTeacherActivity (request 66), which on a fresh send receives the
		// chosen teachers copied into one preselected contact group.
		Intent iLink = new Intent();
		Bundle bundle = new Bundle();
		if (entity.type == 0) {
			iLink.setClass(this, AddContactActivity.class);
			if (where == NORMAL) {
				if (selectIndex == 0) {
					bundle.putParcelableArrayList("selectList", selectedClasses);
				} else if (selectIndex == 1) {
					bundle.putParcelableArrayList("selectList",
							selectedStudents);
				} else if (selectIndex == 2) {
					bundle.putParcelableArrayList("selectList", selectedGroups);
				}
				bundle.putInt("enterType", 3);
			} else if (where == TRANSFOM_SEND) {
				bundle.putString("selectIds", recevierIds);
				bundle.putInt("enterType", 2);
			}
			bundle.putInt("selectIndex", selectIndex);
			iLink.putExtras(bundle);
			startActivityForResult(iLink, TO_SELECTCONCAT);

		} else {
			iLink.setClass(this, SelectTeacherActivity.class);
			if (where == NORMAL) {
				CommonContactGroupBean group = new CommonContactGroupBean();
				group.groupName = getResources().getString(
						R.string.teacher_colleague);
				// selectedTeachers must be non-null here, since its size and elements are read.
				ArrayList<CommonContactGroupBean.Contact> contacts = new ArrayList<>(
						selectedTeachers.size());
				CommonContactGroupBean.Contact contact;
				for (TeacherResult.Teacher t : selectedTeachers) {
					contact = new CommonContactGroupBean.Contact();
					contact.copyOf(t);
					contact.isSelected = true;
					contacts.add(contact);
				}
				group.contacts = contacts;
				bundle.putParcelable("flag_data", group);
				bundle.putBoolean("flag_tag", true);
			} else if (where == TRANSFOM_SEND) {
				bundle.putBoolean("flag_tag", true);
				bundle.putString("selectIds", recevierIds);
				bundle.putInt("enterType", 2);
			}
			iLink.putExtras(bundle);
			startActivityForResult(iLink, 66);
		}
	}

	/**
	 * Works like a radio group: the previously pressed subject button is enabled again and the new
	 * one disabled. Its label becomes subjectName, so the labels must match the strings checked in
	 * setSubject.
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
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Shows the count on the clear button, for example "清除(12)". The over-limit toast appears once
	 * and then not again until the count falls back to mSmsMaxCount or below.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String content = contentEt.getText().toString();
		int length = CommUtils.getWordCount(content);
		if (length == 0) {
			clear.setBackgroundResource(R.drawable.crowd_bg2_selector);
			clear.setText("清除");
		} else {
			clear.setBackgroundResource(R.drawable.publish_tempright_selector);
			clear.setText("清除(" + length + ")");

			if (length <= mSmsMaxCount) {
				isupdatetext = true;
			} else if (isupdatetext && length > mSmsMaxCount) {
				isupdatetext = false;
				ToastUtil.showToast(
						this,
						"您输入的字符数已经超过了" + mSmsMaxCount + "个");
			}
		}
	}

	/**
	 * Same receiver building as toSend's type-0 branch but without group ids; an empty name string
	 * is shown as "无". A selectIndex outside 0 to 2 keeps the previous receivers.
	 */
	private void getCustomSuccess() {

		if (selectIndex == 0) {
			String[] infos = publishBiz.buildSelectedClassId(selectedClasses);
			recevierIds = infos[0];
			recevierNames = infos[1];
		} else if (selectIndex == 1) {
			String[] infos = publishBiz.buildStudentId(selectedStudents);
			recevierIds = infos[0];
			recevierNames = infos[1];
		} else if (selectIndex == 2) {
			String[] infos = publishBiz.buildGroupUserId(selectedGroups);
			recevierIds = infos[0];
			recevierNames = infos[1];
		}
		if (TextUtils.isEmpty(recevierNames)) {
			contactTv.setText("无");
		} else {
			contactTv.setText(recevierNames);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 contact picker (the result code must also be 0), 20 template text, 66
		// teacher picker, 6 gallery, 8 camera, 5 preview (result 5 removes the picture), 100
		// DealPicActivity, whose result finally sets the picture.
		if (requestCode == TO_SELECTCONCAT && resultCode == TO_SELECTCONCAT) {
			if (data != null)
				initSelectData(data);
		} else if (requestCode == 20) {
			if (data != null) {
				String content = data.getStringExtra("content");
				int index = contentEt.getSelectionStart();
				Editable editable = contentEt.getText();
				editable.insert(index, content);
			}
		} else if (requestCode == 66) {
			if (data != null)
				initSelectData(data);
		} else if (requestCode == SELIMG_CALLBACK) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					this.getContentResolver();
					// 第三方软件获取图片
					String imgPath = CommUtils.getPathFromUri(uri, this);
					if (imgPath != null) {
						String extend = FileUtil.getExtend(imgPath);
						// Whatever FileUtil.getExtend returns is placed between the millis and
						// ".jpg".
						newFile = Constant.Common.YOUJIAOPIC_PATH
								+ File.separator + System.currentTimeMillis()
								+ extend + ".jpg";
						app.setNewimgpath(newFile);
						app.setImgpath(imgPath);
						tempFile = imgPath;
						selectedPicture(1);
					} else {
						myDisp("图片获取失败，请尝试其他图片");
					}
				} else {
					myDisp("图片获取失败，请尝试其他图片");
				}
			}
		} else if (requestCode == CAMERA_CALLBACK) {
			if (resultCode == Activity.RESULT_OK) {
				// Both paths are read back from App, where getFromCamera stored them.
				imageFilePath = app.getImgpath();
				newFile = app.getNewimgpath();
				tempFile = imageFilePath;
				selectedPicture(0);
			}
		} else if (requestCode == 5) {
			if (resultCode == 5) {
				picBottom.setTag(null);
				removePicture();
			}
		} else if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				// The processed copy becomes the picture to send, replacing the source path in
				// tempFile.
				tempFile = app.getNewimgpath();
				showSelectPhotoAnim(tempFile);
				isExistPic = true;
				setExistPic();
			}
		}
	}

	/**
	 * If the animation popup throws, a new newFile is built from the millis plus the extension
	 * (with no ".jpg" added here) and the picture goes through selectedPicture again, which
	 * reopens DealPicActivity.
	 */
	private void showSelectPhotoAnim(String path) {
		picBottom.setTag(path);
		try {
			new PhotoDisplayAnimPop(PublishActivity.this).show(path);
		} catch (Exception e) {
			// 当出现问题，如无动效
			String extend = FileUtil.getExtend(path);
			newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + extend;
			app.setNewimgpath(newFile);
			app.setImgpath(path);
			tempFile = path;
			LogUtil.info("json", "tempFile= " + tempFile);
			selectedPicture(1);
		}
	}

	/**
	 * 移除已选图片并恢复默认图标
	 */
	private void removePicture() {
		// Clears the picture paths on App too, so a later send or camera result does not pick them
		// up. Child 1 of picBottom is the label that is hidden while a thumbnail is shown.
		this.tempFile = null;
		app.setImgpath("");
		app.setNewimgpath("");

		isExistPic = false;
		picIv.setBackgroundResource(R.drawable.publish_pic_selector);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		picIv.setLayoutParams(params);
		picBottom.getChildAt(1).setVisibility(View.VISIBLE);
	}

	/**
	 * 选择图片之后的处理操作
	 * 
	 * @param fType
	 *            判断是拍照照片还是从相册中选取照片，拍照照片需要检测图片属性，否则不能正确生成图片
	 */
	private void selectedPicture(int fType) {
		// 图片文件可能已不存在，先判断
		if (tempFile != null && !TextUtils.isEmpty(tempFile)) {

			// Files over 5 MB (5 * 1024 * 1024 = 5242880 bytes) are refused. Smaller ones go to
			// DealPicActivity with App's newimgpath as the target, and the processed result
			// returns on request 100.
			File file = new File(tempFile);

			long size = CommUtils.getFileSize(file);

			if (size > 5 * 1024 * 1024) {
				long maxSize = 5;
				myDisp("图片大小不能超过" + maxSize + "M,请重新选择..");
			} else {
				LogUtil.info("json", "图片大小:" + size);
				LogUtil.info("json", "图片文件 :" + tempFile);
				LogUtil.info("json", "新图片文件 :" + newFile);

				Intent i = new Intent(PublishActivity.this,
						DealPicActivity.class);
				i.putExtra("picPath", tempFile);
				i.putExtra("newFile", app.getNewimgpath());
				startActivityForResult(i, 100);
			}

		} else {
			myDisp("你选择的照片已经不存在..");
		}

	}

	private void setExistPic() {
		// Decodes a 65x65 thumbnail. If decoding fails, every picture path is cleared; otherwise
		// child 0 is sized and shows the thumbnail, and child 1 is hidden.
		selectBitmap = BitmapUtil.getImageThumbnail6x6(this.tempFile, 65, 65);
		if (selectBitmap == null) {
			myDisp("您选择的图片不存在");
			tempFile = "";
			app.setImgpath("");
			app.setNewimgpath("");
			picBottom.setTag(null);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					65, 65);
			params.topMargin = 5;
			params.bottomMargin = 5;
			picBottom.getChildAt(0).setLayoutParams(params);
			((ImageView) picBottom.getChildAt(0))
					.setBackgroundDrawable(new BitmapDrawable(selectBitmap));
			picBottom.getChildAt(1).setVisibility(View.GONE);
		}
	}

	/**
	 * 按返回键时清除图片路径，已有正文时直接关闭界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always clears App's imgpath. With text present the screen finishes and false is
		// returned; otherwise the default key handling runs.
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
	public void resolveResultData(IResult resultData) {

		// Network result callback; only a TemplateResult is handled, and Result 0 leads to the
		// local template cache.
		if (resultData instanceof TemplateResult) {
			TemplateResult templateResult = (TemplateResult) resultData;
			if (templateResult.Result == 0) {
				saveTemplate(templateResult);
			} else {
				myDisp("模板添加失败");
			}
		}
	}

	@Override
	public void finish() {
		// Every exit goes through here, including both send paths, so the keyboard is hidden
		// first.
		CommonUtils.hideInputMethod(PublishActivity.this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The popups are dismissed and set to null. stopListening and unregisterReceiver are
		// wrapped so that an IllegalArgumentException from the receiver is ignored.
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
	 * 发送全校通知
	 */
	private void toSendUrgentNotice() {
		// Whole-school path: it skips checkSend, attachments and recevierIds. The message is
		// stored with the names "全体师生", and the sent entry uses R.string.sended_urgent_notice;
		// then the same pop and send-box sequence as toSend runs, with a new BoxBiz.
		String content = contentEt.getText().toString().trim();
		// 生成报文ID
		String mid = UUID.randomUUID().toString();

		MessageData data = new MessageData();
		data.sendType = this.sendType;
		data.functionName = "全校通知";
		data.date = String.valueOf(new TimeUtil(this).getTime());
		data.Mid = mid;
		data.readStatus = 1;
		data.recevierNames = "全体师生";

		UrgentNotice urgentNotice = new UrgentNotice();
		urgentNotice.setContent(content);
		data.setContent(urgentNotice);

		publishBiz.insertMessagedata(data);
		XXTEntity entity = new XXTEntity();

		entity.setClassName(getResources().getString(
				R.string.sended_urgent_notice));

		entity.setContent(content);
		String identityId = helper.getString("select_identityId", "");
		entity.setFromId(identityId);
		entity.setFunctionId(String.valueOf(sendType));
		entity.setDrawableId(String.valueOf(sendType));
		entity.setTime(data.date);
		entity.setTop(false);
		entity.setReadableSize(0); // 可读数
		entity.setuId(identityId);
		entity.setDirection(0); // 发件

		mainDao.insertSended(entity, String.valueOf(sendType), identityId,
				getResources().getString(R.string.sended_urgent_notice));
		// 清除发布界面
		popPublishActivity();
		// 跳转到发件箱
		BoxBiz boxBiz = new BoxBiz(this);
		List<MessageData> list = boxBiz.getSendedMessagesOfType(String
				.valueOf(sendType));
		Intent sendBoxIntent = new Intent(PublishActivity.this,
				SendBoxActivity.class);
		Bundle bundle2 = new Bundle();
		bundle2.putSerializable("messageDatas", (Serializable) list);
		sendBoxIntent.putExtras(bundle2);
		sendBoxIntent.putExtra("titleName", "全校通知");
		sendBoxIntent.putExtra("action", 0);
		startActivity(sendBoxIntent);
		finish();

	}

	@Override
	public boolean onParseException(Object parserObject) {
		// Parse failures show the no-network text; false is returned.
		myDisp(getResources().getString(R.string.comm_noNetwork_available));
		return false;
	}

	/**
	 * 当出现网络异常错误的提示
	 * 
	 * @see cn.dallator.xxt2.framework.activity.BaseActivity#onNetExceptionOccur(cn.dallator.framework.net.exception.NetException)
	 **/
	@Override
	public void onNetExceptionOccur(NetException e) {
		// Shows a short message, then hands the exception to BaseActivity.
		myDisp("网络连接异常");
		super.onNetExceptionOccur(e);
	}

	/**
	 * Shared with RecordVoicePop: state is one of the three STATE_ codes read in onRecordChanged,
	 * and path is the recording file.
	 */
	public static class ItemHolder {

		public static final int STATE_DELETE = 1;
		public static final int STATE_REPLACE = 2;
		public static final int STATE_SAVE = 3;

		public int state;
		public String path;
	}
}
