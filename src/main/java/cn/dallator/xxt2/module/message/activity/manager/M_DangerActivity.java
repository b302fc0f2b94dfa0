/*
 * Builds and sends a hazard-inspection report: the user picks an inspection type with the day,
 * week or month button, writes the report and a rectification plan, ticks whether a hazard exists,
 * chooses receivers, and may attach a voice recording and one picture. onCreate registers a ring
 * receiver and then calls initView and initData. initData reads the "where" extra and either
 * builds receivers from a prior selection (initSelectData, getCustomSuccess) or restores a stored
 * MessageData (initAgain). A picture goes from the camera or gallery through DealPicActivity
 * (request 100), whose result sets tempFile and the thumbnail. Sending composes the text,
 * validates it with checkSend, stores the message through PublishBiz and MainMessageBiz, then
 * opens SendBoxActivity with the sent messages of this sendType; picture paths are also kept on
 * the App object so they outlive the camera round trip.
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
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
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
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.group.activity.SelectTeacherActivity;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.GetManagerInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.module.message.activity.other.PublishActivity.ItemHolder;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.Danger;
import cn.dallator.xxt2.module.message.entity.DangerContent;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.UrgentNotice;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.template.biz.TemplateBiz;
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
 * 隐患排查报告
 * 
 */
public class M_DangerActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher, PhotoTypeSelectPop.OnPhotoSelectListener, View.OnFocusChangeListener,
		SystemServiceRingReceiver.RingReceiverListener, RecordVoicePop.OnRecordChangedListener {
	
	/** 常规班主任以及学生编辑发送状态 */
	public static final int NORMAL = 0;
	/**
	 * Value of the "where" extra meaning a stored MessageData is opened for editing and resending;
	 * initData then calls initAgain instead of initSelectData, and toSelectContact passes
	 * recevierIds with enterType 2.
	 */
	public static final int TRANSFOM_SEND = 2;//通过页面跳转进入编辑页面
	public static final int DELETE_PIC = 7;//添加图片后的删除状态
	
	/** 请求码 **/
	public static final int TO_SELECTCONCAT = 0;// 选择联系人
	public static final int SELIMG_CALLBACK = 6;// 从相册中得到图片的回调
	public static final int CAMERA_CALLBACK = 8;// 从相机得到图片的回调
	
	
	private ScrollView mScrollView;
	private LinearLayout voiceBottom;// 语音
	private TextView mRecordVoice;
	private LinearLayout tempLayout;
	private LinearLayout picBottom;// 图片
	private RecordVoicePop mRecordPop;
	private CommentBiz mBiz;
	private PhotoTypeSelectPop mPhotoPop;//  选择图片弹出框
	/**
	 * Path of the attached picture: set from the gallery or camera result before processing, then
	 * replaced by the processed file from DealPicActivity; null or empty means no picture, and it
	 * is sent as data.picPath.
	 */
	private String tempFile;  // 成功选择图片后的路径
	/**
	 * Saved recording path, set by onRecordChanged or initAgain and cleared on delete; when
	 * non-empty, initDanger copies it into data.voicePath and stores its length.
	 */
	private String mVoicePath;
	private LinearLayout actionLayout;// 紧急通知不显示
	private EditText contentEt;
	/** 控件 **/
	private EditText titleEt;
	private EditText rectifyEt;
	/**
	 * Display default until getCustomSuccess, getSelectTeacherSuccess or initAgain overwrites it.
	 */
	private String recevierNames = "无";

	private ImageView picIv;
	private Bitmap selectBitmap;
	private LinearLayout selectSubject;
	private Button dayCheckBtn, weekCheckBtn, monthCheckBtn;
	private PreferencesHelper helper;
	private App app;
	private ActivityManagerCommon managerCommon;
	private String imageFilePath = "";
	private BoxBiz boxBiz;
	/** 全局变量 **/
	private int where = 0;
	/**
	 * Chosen inspection type, taken from the pressed type button's text; checkSend refuses to send
	 * while it is empty, and initDanger builds the title from it.
	 */
	private String subjectName = "";

	/**
	 * Static, so every instance shares it; getCustomSuccess fills it from the "select_identityId"
	 * preference.
	 */
	private static String mIdentityId;// 当前身份id
	/**
	 * Set true once a processed picture is shown and false on removal; toSend reads it only to
	 * choose a placeholder summary.
	 */
	private boolean isExistPic;//  是否存在图片

	private TextView contactTv;
	private Button clear;
	private ImageButton addContact;// 加号
	private ArrayList<ClassResult.Classgroup> selectedClasses;
	private ArrayList<ClassMemResult.Users> selectedStudents;
	private String recevierIds; // 接收人id
	private ArrayList<TeacherResult.Teacher> selectedTeachers = new ArrayList<TeacherResult.Teacher>();
	private ArrayList<GroupResult.Customgroup> selectedGroups;
	private String subTitle = "";
	/**
	 * Report message type; initLayout resets it to 601, and it is stored with the message, used as
	 * function and drawable id, and used as the key for loading sent messages. setUrgentUI
	 * switches it to URGENT_NOTICE.
	 */
	private int sendType = 601;
	/**
	 * 0 means receivers were picked as class students (selectedStudents) and 1 means they were
	 * picked by group (selectedGroups); it is read from the "selectIndex" extra and passed back to
	 * the contact picker.
	 */
	private int selectIndex = 0;
	private CheckBox checkBox;
	private GetManagerInfoResult managerInfoResult;
	
	private String newFile;// 剪切后图片路径
	private TemplateBiz templateBiz;// 自定义功能模块的sibiz
	
	/**
	 * The chosen type button, kept disabled so it reads as selected; setSubTitle re-enables the
	 * previous one before disabling the new one.
	 */
	private Button clickButton;
	private Button leftButton;
	private Button rightButton;
	private TextView titleTv;
	/**
	 * Function entry from the "entity" extra; its name becomes the title and its type decides the
	 * contact picker and the checkSend rules. initAgain replaces it with a new entry named after
	 * the stored function name.
	 */
	private CommonWkListEntity entity;
	
	
	
	
	private MessageData messageData;
	private static final int URGENT_NOTICE = 108;

	private PublishBiz publishBiz;// 模块的biz

	private MainMessageBiz mainDao = null;

	private SystemServiceRingReceiver mRingReceiver;
	/**
	 * Cleared before toSend is called and restored after it returns.
	 */
	private boolean sendlock = true;
	/**
	 * Word limit for the content field; initData sets 200 when the function name is "全校通知" and 500
	 * otherwise. Sending is refused above it, and afterTextChanged warns on crossing it.
	 */
	private int mSmsMaxCount = 500;
	/**
	 * Makes the over-limit toast show once per crossing. With a limit of 500, reaching 501 warns
	 * and 502 does not; dropping back to 500 or fewer re-arms it.
	 */
	private boolean isupdatetext = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while this activity's window is shown.
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_manager_commonwork_danger);

		
		mainDao = new MainMessageBiz(getApplicationContext());
		// 动态注册广播接收器
		mRingReceiver = new SystemServiceRingReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver gets this activity as listener and adds its own actions to the filter
		// before registration; its onActionClose callback force-closes the record pop, and
		// onDestroy unregisters the receiver.
		mRingReceiver.setRingReceiver(this);
		mRingReceiver.setAction(filter);
		registerReceiver(mRingReceiver, filter);

		// initView must run before initData, because initData and its helpers write to titleTv,
		// contactTv, contentEt and the type buttons.
		initView();
		initData();
		// The pops are built after initData; initAgain may already have tagged voiceBottom with a
		// holder, which onClick later hands to mRecordPop.show.
		mPhotoPop = new PhotoTypeSelectPop(this);
		mPhotoPop.setOnPhotoSelectListener(this);
		mRecordPop = new RecordVoicePop(this);
		mRecordPop.setOnMediaChangedListener(this);
		managerCommon=ActivityManagerCommon.getScreenManager();
		
	}

	// MARK: - INIT METHOD

	private void initView() {
		mRecordVoice = (TextView) findViewById(R.id.record_voice);
		picBottom = (LinearLayout) findViewById(R.id.publish_picBottom);
		voiceBottom = (LinearLayout) findViewById(R.id.publish_voiceBottom);
		tempLayout = (LinearLayout) findViewById(R.id.publish_tempBottom);
		actionLayout =  (LinearLayout) findViewById(R.id.publish_actionBottom);
		picIv = (ImageView) findViewById(R.id.publish_picIv);// 图片
		selectSubject = (LinearLayout) findViewById(R.id.publish_selectSubject);
		// The plain left button is hidden and the "_s" variant serves as the cancel button.
		Button mLeftBtn = (Button)findViewById(R.id.top_bar_left_btn);
		mLeftBtn.setVisibility(View.GONE);
		leftButton=(Button) findViewById(R.id.top_bar_left_btn_s);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.top_bar_right_btn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		dayCheckBtn = (Button) findViewById(R.id.danger_dayCheckButton);
		weekCheckBtn = (Button) findViewById(R.id.danger_weekCheckButton);
		monthCheckBtn = (Button) findViewById(R.id.danger_monthCheckButton);
		clear = (Button) findViewById(R.id.publish_clear);
		clear.setVisibility(View.GONE);
		contactTv = (TextView) findViewById(R.id.publish_contactText);// 选择接收人
		addContact = (ImageButton) findViewById(R.id.publish_addContact);
		titleEt = (EditText) findViewById(R.id.publish_titleEt);// 标题
		contentEt = (EditText) findViewById(R.id.danger_content);// 内容
		rectifyEt = (EditText) findViewById(R.id.danger_rectify);// 整改方案
		checkBox = (CheckBox) findViewById(R.id.danger_has_checkbox);
		
		leftButton.setText("取 消");
		clear.setOnClickListener(this);
		addContact.setOnClickListener(this);
		dayCheckBtn.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		weekCheckBtn.setOnClickListener(this);
		monthCheckBtn.setOnClickListener(this);
        leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		contentEt.setOnClickListener(this);
		rightButton.setText("发 送");
		rightButton.setVisibility(View.VISIBLE);
		contentEt.setOnFocusChangeListener(this);
		picBottom.setOnClickListener(this);
		voiceBottom.setOnClickListener(this);
		contentEt.addTextChangedListener(this);
		// The hint is month and day of the current time plus " 通知"; initLayout hides this field,
		// but toSend still reads its text into subTitle.
		titleEt.setHint(DateUtil.getMonthDayByTime(new TimeUtil(this).getTime()) + " 通知");
	}

	private void initData() {
		app = (App) getApplication();
		helper = new PreferencesHelper(M_DangerActivity.this);
		
		clear.setText("清除");
		boxBiz = new BoxBiz(getApplicationContext());
		publishBiz = new PublishBiz(M_DangerActivity.this);
		mBiz = new CommentBiz(M_DangerActivity.this);
		Intent getIntent = getIntent();
		where = getIntent.getIntExtra("where", NORMAL);
		// The entity extra must be present, because entity.name is read after the branch; for
		// TRANSFOM_SEND, initAgain replaces it first.
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		if (where == NORMAL) {
			initSelectData(getIntent);
		}
		else if(where == TRANSFOM_SEND){
			initAgain(getIntent);
		} 
		titleTv.setText(entity.name);
		// The content limit depends on the function name: 200 words for "全校通知", otherwise 500.
		if("全校通知".equals(entity.name)){
			mSmsMaxCount = 200;
		}else{
			mSmsMaxCount = 500;
		}
	}

	private void initAgain(Intent getIntent) {
		// The stored data must carry Danger content, because setDataForDanger reads getDanger()
		// and its subject.
		messageData = (MessageData) getIntent.getSerializableExtra("messageData");
		selectIndex = messageData.selectIndex;
		sendType = messageData.sendType;
		entity = new CommonWkListEntity();
		recevierIds = messageData.recevierIds;
		recevierNames = messageData.recevierNames;
		entity.name = messageData.functionName;
		setDataForDanger(messageData.getDanger());
		titleTv.setText(entity.name);
		recevierIds = messageData.recevierIds;
		contactTv.setText(messageData.recevierNames);
		initLayout();
		String voicePath = messageData.voicePath;
		// A stored voice path is wrapped in an ItemHolder and tagged on voiceBottom, so a later
		// tap opens the record pop with that recording; mVoicePath makes it go out with the
		// resend.
		if (!TextUtils.isEmpty(voicePath)) {
			mVoicePath = voicePath; //全局变量
			ItemHolder holder = new ItemHolder();
			holder.path = voicePath;
			voiceBottom.setTag(holder);
		}
		String picpath = messageData.picPath;
		// The stored picture is shown without passing through DealPicActivity again; setExistPic
		// clears tempFile and the tag when no thumbnail can be built.
		if (!TextUtils.isEmpty(picpath)) {
			tempFile = picpath;
			picBottom.setTag(picpath);
			setExistPic();
			isExistPic = true;
		}
	}
	
	/**
	 * Fills content and title from a NotificationContent, and puts the cursor after the title
	 * text.
	 */
	private void setDataForNoti(NotificationContent nc) {
		contentEt.setText(nc.getMsgcontent());
		subTitle = nc.getTitle();
		if (subTitle != null && subTitle.length() > 0) {
			titleEt.setText(subTitle);
			titleEt.setSelection(subTitle.length());
		}
	}

	private void setDataForDanger(Danger danger) {
		contentEt.setText(danger.getMsgcontent());
		// The stored type is restored by clicking its matching button, so button state and
		// subjectName match a real tap.
		subjectName = danger.getSubject();
		setSubject(subjectName);
	}

	/**
	 * Routes through onClick so the matched button is disabled and subjectName is set exactly as
	 * on a tap; any other text selects no button. subject must not be null.
	 */
	private void setSubject(String subject) {
		if (subject.equals("日巡查")) {
			onClick(dayCheckBtn);
		} else if (subject.equals("周检查")) {
			onClick(weekCheckBtn);
		} else if (subject.equals("月综合检查")) {
			onClick(monthCheckBtn);
		}
	}

	/**
	 * Also called from onActivityResult with picker results, so receivers are rebuilt on each
	 * pick. Index 0 reads students and 1 reads groups; other values leave both lists unchanged.
	 */
	private void initSelectData(Intent getIntent) {
		selectIndex = getIntent.getIntExtra("selectIndex", 0);
		if (selectIndex == 0) {
			selectedStudents = getIntent
					.getParcelableArrayListExtra("selectedData");
		} else if (selectIndex == 1) {
			selectedGroups = getIntent
					.getParcelableArrayListExtra("selectedData");
		}
		getCustomSuccess();
		initLayout();
	}



	/**
	 * buildSelectedTeacherId returns ids at index 0 and display names at index 1.
	 */
	private void getSelectTeacherSuccess() {
		String[] info = publishBiz.buildSelectedTeacherId(selectedTeachers);
		recevierIds = info[0];
		recevierNames = info[1];
		contactTv.setText(recevierNames);
	}

	/**
	 * Hides the title field and shows the type selector and the action bar. In NORMAL mode a
	 * default type comes from the "select_teacher_subject" preference, using the text before the
	 * first comma only when a comma exists: "日巡查,周检查" selects 日巡查, and text without a comma leaves
	 * subjectName as it was.
	 */
	private void initLayout() {
		titleEt.setVisibility(View.GONE);
		selectSubject.setVisibility(View.VISIBLE);
		actionLayout.setVisibility(View.VISIBLE);
		sendType = 601;
		if (where == NORMAL) {
			String subject = helper.getString(
					"select_teacher_subject", "");
			if (subject.contains(",")) {
				String[] s = subject.split(",");
				subjectName = s[0];
			}
			setSubject(subjectName);
		}
	}

	/**
	 * Switches to URGENT_NOTICE (108), hides the title, action bar and add-contact button, and
	 * shows the stored school name plus "全体师生" as the receiver.
	 */
	private void setUrgentUI() {
		sendType = URGENT_NOTICE;
		titleEt.setVisibility(View.GONE);
		actionLayout.setVisibility(View.GONE);
		addContact.setVisibility(View.GONE);
		String schoolName = helper.getString(
				"select_school_name", "");
		contactTv.setText(schoolName + "全体师生");
		setCenterImg(R.drawable.notice_head_icon23);
	}

	// MARK: - ACTION METHOD

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn_s: //取消
			finish();
			break;
		case R.id.top_bar_right_btn://发送
			 if(sendlock){
				// Words in the trimmed content are counted with CommUtils.getWordCount; above
				// mSmsMaxCount only a toast is shown and nothing is sent.
				int size = CommUtils.getWordCount(contentEt.getText().toString().trim());
					if (size > mSmsMaxCount) {
						ToastUtil.showToast(this, "您发送的内容字数超过了最大允许的个数");
					} else {
						sendlock = false;
						toSend();
						sendlock = true;
					}
			}
			break;
		case R.id.publish_picBottom://选择图片
			showSelectPhotoPop(v);
			break;
		case R.id.publish_voiceBottom: // 点击声音按钮
			// Recording needs an SD card; the keyboard is hidden first, and the tag passed on is
			// null or the holder of an existing recording.
			if (!ActivityTools.isSDCardExist()) {
				ToastUtil.showMessage(this, "没有SD卡");
				break;
			}
			CommonUtils.hideInputMethod(this);
			mRecordPop.show((ItemHolder) v.getTag());
			break;
		case R.id.publish_addContact:// 选择联系人
			 toSelectContact();
			break;
		case R.id.danger_dayCheckButton:
		case R.id.danger_weekCheckButton:
		case R.id.danger_monthCheckButton:
			// All three type buttons share setSubTitle, which gives them radio-button behaviour.
			setSubTitle(v);
			break;
		case R.id.publish_clear:
			String content = contentEt.getText().toString();
			// The confirmation dialog opens only when there is text to clear.
			if(!TextUtils.isEmpty(content)){
				clearContent();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRecordChanged(ItemHolder holder) {
		// A delete resets the label, tag and path; a save is accepted only if the file exists, and
		// the label then shows the formatted length from MediaManager.getTime.
		if (holder.state == ItemHolder.STATE_DELETE) {
			mRecordVoice.setText(R.string.sound);
			voiceBottom.setTag(null);
			mVoicePath = null;
		} else if (holder.state == ItemHolder.STATE_SAVE && new File(holder.path).exists()) {
			voiceBottom.setTag(holder);
			mVoicePath = holder.path;
			mRecordVoice.setText(CommonUtils.formatRecordVoiceTime(new MediaManager().getTime(holder.path)));
		}
	}

	@Override
	public void onActionClose() {
		// Called by the ring receiver; force-closes the record pop if one was created.
		if (mRecordPop != null) {
			mRecordPop.forceClose();
		}
	}

	private void showSelectPhotoPop(View v) {
		// Whether hideInputMethod reported hiding the keyboard is passed on to the pop.
		boolean flag = CommonUtils.hideInputMethod(M_DangerActivity.this);
		mPhotoPop.show(v, flag);
	}

	@Override
	public void onPhotoSelected(int type) {
		// Preview opens ShowPicActivity with request code 5; onActivityResult treats result code 5
		// as a delete.
		switch (type) {
		case PhotoTypeSelectPop.TYPE_CAMERA:
			getFromCamera();// 从相机取之
			break;
		case PhotoTypeSelectPop.TYPE_GALLERY:
			getPicFromSDCard();// 从相册取之
			break;
		case PhotoTypeSelectPop.TYPE_PREVIEW:
			launchShowPhoto();
			break;
		default:
			break;
		}
	}

	private void getFromCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera target and the processed file both take names from millisecond
			// timestamps, and the second gets "0" appended so the two differ: for example 123.jpg
			// and 1230.jpg. Both are stored on App so CAMERA_CALLBACK can read them back.
			imageFilePath = Constant.Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + ".jpg";
			app.setImgpath(imageFilePath);
			newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + "0" + ".jpg";
			app.setNewimgpath(newFile);
			File imageFile = new File(imageFilePath);
			Uri photoUri = Uri.fromFile(imageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, CAMERA_CALLBACK);
		} else {
			Toast.makeText(this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
		}
	}

	private void getPicFromSDCard() {
		// Opens a chooser for any image type; the result arrives under SELIMG_CALLBACK.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				SELIMG_CALLBACK);
	}

	private void launchShowPhoto() {
		Intent intent = new Intent(this, ShowPicActivity.class);
		intent.putExtra("picPath", tempFile);
		startActivityForResult(intent, 5);
	}

	private void clearContent() {
		// Confirming clears only contentEt; the rectification plan and the picture stay.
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

	private void toSend() {
			String uuid = UUID.randomUUID().toString();

			// For a ticked box, content "A" and an empty plan, this gives
			// "存在安全隐患：是\n\n报告内容：A\n\n整改方案：无".
			String msgContent = "存在安全隐患："+ (checkBox.isChecked() ? "是" : "否") +"\n\n"
					+ "报告内容：" + contentEt.getText().toString()
					+ "\n\n"
					+ "整改方案：" + (TextUtils.isEmpty(rectifyEt.getText().toString()) ? "无" : rectifyEt.getText().toString());
			MessageData data = new MessageData();
			data.functionName = entity.name;
			data.selectIndex = selectIndex;
			data.picPath = tempFile;
			// Keeps the pre-processing path stored on App next to the processed picPath.
			data.origiPicPath = app.getImgpath();
			
			// initDanger titles the report from subjectName, not from subTitle.
			subTitle = titleEt.getText().toString().trim();
			// initDanger must run before the checks, because it sets data.voicePath, which
			// checkVoicePicIsExist checks together with data.picPath.
			initDanger(data, msgContent);
			
			// If either check fails, nothing is stored and the screen stays open.
			if (!checkSend() || !StringUtil.checkVoicePicIsExist(this, data.picPath, data.voicePath)) {
				return;
			}
			
			data.sendType = sendType;
			data.recevierIds = recevierIds;
			data.recevierNames = recevierNames;
			data.readStatus = 1;
			data.Mid = uuid;
			data.date = String.valueOf(new TimeUtil(this).getTime());

			/*
			 * 把要添加的数据条目插入到表中
			 */
			publishBiz.insertMessagedata(data);
			// Summary row for the sent-message list; this local shadows the entity field, so the
			// field is reached as this.entity below.
			XXTEntity entity = new XXTEntity();
			ItemHolder tag = (ItemHolder) voiceBottom.getTag();
			boolean isExistVoice = false;
			if (tag != null && !TextUtils.isEmpty(tag.path)) {

				isExistVoice = true;
			}
			entity.setClassName(recevierNames);
			// msgContent always contains the fixed labels, so it is never empty here and the full
			// text becomes the summary content.
			if (!TextUtils.isEmpty(msgContent)) {
				entity.setContent(msgContent);
			} else {
				if (isExistPic && isExistVoice) {
					entity.setContent("一条【声音】【图片】消息.");
				} else if (isExistPic && !isExistVoice) {
					entity.setContent("一条【图片】消息.");
				} else if (!isExistPic && isExistVoice) {
					entity.setContent("一条【声音】消息.");
				}

			}

			String identityId = helper.getString(
					"select_identityId", "");
			entity.setFromId(identityId);
			entity.setFunctionId(sendType + "");
			entity.setDrawableId(sendType + "");
			entity.setTime(data.date);
			
			
			// The literal name replaces the receiver names set above, and because it is non-empty,
			// insertSended always gets this literal and never this.entity.name.
			String name = "已发隐患排查报告";
			entity.setClassName(name);
			entity.setTop(false);
			entity.setReadableSize(0);
			entity.setuId(identityId);
			entity.setDirection(0);
			entity.setReceverId(recevierIds);
			mainDao.insertSended(entity, sendType + "", identityId, "".equals(name) ? this.entity.name :  name);
			
			popPublishActivity();

			// Loads every stored sent message of this sendType and shows them in SendBoxActivity
			// with action 0, then closes this screen.
			List<MessageData> list = boxBiz.getSendedMessagesOfType(String
					.valueOf(sendType));
			Intent intent = new Intent(this,
					SendBoxActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("messageDatas", (Serializable) list);
			intent.putExtras(bundle);
			intent.putExtra("titleName", getTitleBySendType());
			intent.putExtra("action", 0);
			startActivity(intent);
			finish();
	
	}
	
	/**
	 * Removes this activity from the managed stack and, if the top is now a SendBoxActivity,
	 * finishes it so the instance started right afterwards replaces it; a NullPointerException
	 * from the stack is swallowed.
	 */
	private void popPublishActivity() {
		// 弹出栈时可能抛出空指针异常
		try {
			managerCommon.popActivity(M_DangerActivity.this);
			if ( managerCommon.currentActivity() != null && managerCommon.currentActivity().getClass().equals(SendBoxActivity.class) ) {
				managerCommon.currentActivity().finish();
			}
		} catch (NullPointerException e) {
		}
	}
	
	private String getTitleBySendType() {
		return "已发安全隐患排查报告";
	}

	/**
	 * Like initDanger, but builds a NotificationContent titled with subTitle; the voice length is
	 * MediaManager.getTime divided by 1000, and the player is released afterwards.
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
	 * The title is the type plus " 隐患排查", for example "周检查 隐患排查", and the subtitle is the bare
	 * type.
	 */
	private void initDanger(MessageData data, String msgContent) {
		DangerContent danger = new DangerContent();
		if (!TextUtils.isEmpty(mVoicePath)) {
			MediaManager manager = new MediaManager();
			danger.setVoicelength(manager.getTime(mVoicePath) / 1000);
			manager.releasePlayer();
			data.voicePath = mVoicePath;
		}
		danger.setMsgcontent(msgContent);
		danger.setTitle(subjectName + " 隐患排查");
		danger.setSubtitle(subjectName);
		data.setContent(danger);
	}


	/**
	 * Returns false after the first failing rule and its toast. Type-0 entries with sendType 601
	 * need a chosen type and text; other send types need at least a picture, a voice or text; all
	 * sends need recevierIds.
	 */
	private boolean checkSend() {
		String content = contentEt.getText().toString().trim();
		if (this.entity.type == 0 && this.sendType == 601) {
			if (TextUtils.isEmpty(subjectName)) {
				ToastUtil.showMessage(this, "请先选择排查类型再进行发送操作.");
				return false;
			}
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showMessage(this, "发送内容不能为空.");
				return false;
			}
		}
		if (sendType != 601
				&& TextUtils.isEmpty(tempFile) && TextUtils.isEmpty(mVoicePath)
				&& TextUtils.isEmpty(content)) {
			ToastUtil.showMessage(this, "发送内容不能为空.");
			return false;
		}

		if (TextUtils.isEmpty(recevierIds)) {
			ToastUtil.showMessage(this, getResources().getString(R.string.select_relation_first));
			return false;

		}

		return true;
	}

	/**
	 * Type-0 entries open M_AddContactTeacherActivity under TO_SELECTCONCAT; NORMAL passes the
	 * current list with enterType 3, and TRANSFOM_SEND passes ids with enterType 2. Other types
	 * open SelectTeacherActivity under request 66, and NORMAL wraps selectedTeachers as
	 * preselected contacts of one group.
	 */
	private void toSelectContact() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(entity.type == 0) {
			intent.setClass(M_DangerActivity.this,
					M_AddContactTeacherActivity.class);
			if (where == NORMAL) {
				if (selectIndex == 0) {
					bundle.putParcelableArrayList("selectList", selectedStudents);
				} else if (selectIndex == 1) {
					bundle.putParcelableArrayList("selectList", selectedGroups);
				}
				bundle.putInt("enterType", 3);
			} else if (where == TRANSFOM_SEND) {
				bundle.putString("selectIds", recevierIds);
				bundle.putInt("enterType", 2);
			}

			bundle.putInt("selectIndex", selectIndex);
			intent.putExtras(bundle);
			// onActivityResult accepts this only when the result code also equals TO_SELECTCONCAT
			// (0).
			startActivityForResult(intent, TO_SELECTCONCAT);
		}else {
			intent.setClass(M_DangerActivity.this, SelectTeacherActivity.class);
			if(where == NORMAL) {
				CommonContactGroupBean group = new CommonContactGroupBean();
				group.groupName =getResources().getString(R.string.teacher_colleague);
				ArrayList<CommonContactGroupBean.Contact> contacts = new ArrayList<CommonContactGroupBean.Contact>(selectedTeachers.size());
				for (TeacherResult.Teacher t: selectedTeachers) {
					CommonContactGroupBean.Contact  contact = new CommonContactGroupBean.Contact();
					contact.copyOf(t);
					contact.isSelected = true;
					contacts.add(contact);
				}
				group.contacts = contacts;
				bundle.putParcelable("flag_data",group);
				bundle.putBoolean("flag_tag", true);//flag_tag 代表该页面为选择老师页面，用作区分不同的列表显示
			}
			else if(where == TRANSFOM_SEND){
				bundle.putBoolean("flag_tag", true);//flag_tag 代表该页面为选择老师页面，用作区分不同的列表显示
				bundle.putString("selectIds", recevierIds);
				bundle.putInt("enterType", 2);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 66);
		}
	}

	/**
	 * Re-enables the previous button and disables the tapped one, so exactly one type shows as
	 * chosen after the first tap.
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

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button shows the word count, for example "清除(12)", with a different background
		// whenever the count is non-zero.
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
				ToastUtil.showToast(this, "您输入的字符数已经超过了" + mSmsMaxCount + "个");
			}
		}

	}

	/**
	 * Builds the receiver list and always includes the current identity, named by its stored manager
	 * info (unnamed when none is stored).
	 */
	private void getCustomSuccess() {
		mIdentityId = helper.getString("select_identityId", "");
		managerInfoResult = helper.getManagerInfo(mIdentityId);
		String selfName = managerInfoResult != null ? managerInfoResult.Tname : "";
		if (managerInfoResult != null) {
			recevierIds = mIdentityId;
			recevierNames = managerInfoResult.Tname;
		}
		if (selectIndex == 0) {// 表示通过班级学生选择
			String[] infos = publishBiz.buildStudentId(selectedStudents);
			recevierIds = infos[0];
			recevierNames = infos[1];
		} else if (selectIndex == 1) {// 表示通过群组选择
			String[] infos = publishBiz.buildGroupUserId(selectedGroups);
			recevierIds = infos[0];
			recevierNames = infos[1];
		}
		if (TextUtils.isEmpty(recevierNames)) {
			recevierIds = mIdentityId;
			recevierNames = selfName;
			contactTv.setText(recevierNames);
		} else {
			// With identity "7", built ids "3,4", stored name "T" and names "A,B", this gives ids
			// "7,3,4" and names "T,A,B".
			recevierIds = mIdentityId + "," + recevierIds;
			recevierNames = (TextUtils.isEmpty(selfName) ? "" : selfName + ",") + recevierNames;
			contactTv.setText(recevierNames);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The contact result needs result code 0 and data, while request 66 accepts any result
		// with data; both rebuild receivers through initSelectData. Request 20 inserts the
		// "content" extra at the cursor.
		if (requestCode == TO_SELECTCONCAT && resultCode == TO_SELECTCONCAT) {
			if (data != null) {
				initSelectData(data);
			}
		} else if (requestCode == 20) {
			if (data != null) {
				String content = data.getStringExtra("content");
				int index = contentEt.getSelectionStart();
				Editable editable = contentEt.getText();
				editable.insert(index, content);
			}
		} else if (requestCode == 66) {
			if (data  != null) {
				initSelectData(data);
				
			}
			
		} else if (requestCode == SELIMG_CALLBACK) {
			// The processed target is the timestamp plus the source extension plus ".jpg";
			// selectedPicture then sends the file to DealPicActivity.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					getContentResolver();
					String path = CommUtils.getPathFromUri(uri, this);
					if (path != null) {
						String extendName = FileUtil.getExtend(path);
						newFile = Constant.Common.YOUJIAOPIC_PATH
								+ File.separator + System.currentTimeMillis()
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
			if (resultCode == RESULT_OK) {
				// Paths are read back from App, where getFromCamera stored them before launching
				// the camera.
				imageFilePath = app.getImgpath();
				newFile = app.getNewimgpath();
				tempFile = imageFilePath;
				selectedPicture(0);
			}
		} else if (requestCode == 5) {
			// ShowPicActivity reports a delete with result code 5.
			if (resultCode == 5) {// 删除
				picBottom.setTag(null);
				removePicture();
			}
		} else if (requestCode == 100) {
			// DealPicActivity finished: the processed file becomes tempFile, the preview animation
			// plays, and the thumbnail is set.
			if (resultCode == RESULT_OK) {
				tempFile = app.getNewimgpath();
				showSelectPhotoAnim(tempFile);
				isExistPic = true;
				setExistPic();
			}
		}
	}

	/**
	 * If the preview pop throws, processing restarts with a new target named from the timestamp
	 * plus the source extension.
	 */
	private void showSelectPhotoAnim(String path) {
		// 设置路径
		picBottom.setTag(path);
		try {
			new PhotoDisplayAnimPop(this).show(path);
		} catch (Exception e) {
			String extendName = FileUtil.getExtend(path);
			newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + extendName;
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
		// Clears both paths on App and restores the placeholder icon and the hidden label.
		tempFile = null;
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

	private void selectedPicture(int type) {
		if (tempFile != null && !TextUtils.isEmpty(tempFile)) {
			File file = new File(tempFile);
			long size = CommUtils.getFileSize(file);
			// 5242880 bytes is 5 × 1024 × 1024, shown to the user as 5M; larger files are rejected
			// before processing.
			if (size > 5242880L) {
				long maxSize = 5L;
				ToastUtil.showMessage(this, "图片大小不能超过" + maxSize+ "M,请重新选择..");
			} else {
				LogUtil.info("json", "图片大小:" + size);
				LogUtil.info("json", "图片文件 :" + tempFile);
				LogUtil.info("json", "新图片文件 :" + newFile);
				Intent i = new Intent(this, DealPicActivity.class);
				i.putExtra("picPath", tempFile);
				i.putExtra("newFile", app.getNewimgpath());
				startActivityForResult(i, 100);
			}
		} else {
			ToastUtil.showMessage(this, "你选择的照片已经不存在..");
		}
	}

	private void setExistPic() {
		// Builds a 65×65 thumbnail; if that fails, the picture state and App paths are cleared.
		// Otherwise child 0 shows the image and child 1, the label, is hidden.
		selectBitmap = BitmapUtil.getImageThumbnail6x6(tempFile, 65, 65);
		if (selectBitmap == null) {
			ToastUtil.showMessage(this, "您选择的图片不存在");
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
			((ImageView) picBottom.getChildAt(0)).setBackgroundDrawable(new BitmapDrawable(selectBitmap));
			picBottom.getChildAt(1).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the App image path; with text present the activity finishes and the key is
		// reported unhandled, otherwise default handling applies.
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

	}

	@Override
	public void finish() {
		// Hides the keyboard before every finish, including the one after sending.
		CommonUtils.hideInputMethod(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Dismisses both pops and unregisters the receiver; IllegalArgumentException, which the
		// platform throws for a receiver that is not registered, is ignored.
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

	@Override
	public boolean onParseException(Object arg0) {
		// Shows the no-network string and returns false.
		ToastUtil.showMessage(this,
				this.getResources().getString(R.string.comm_noNetwork_available));
		return false;
	}

	/**
	 * Stores an UrgentNotice with the trimmed content, function "全校通知" and receivers "全体师生", adds
	 * a summary row named by sended_urgent_notice, then opens the send box titled "紧急通知" and
	 * finishes.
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

		/*
		 * 把要添加的数据条目插入到表中
		 */
		publishBiz.insertMessagedata(data);
		XXTEntity entity = new XXTEntity();
		entity.setClassName(this.getResources().getString(R.string.sended_urgent_notice));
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
		mainDao.insertSended(entity, sendType+ "", identityId, getResources().getString(R.string.sended_urgent_notice));
		popPublishActivity();

		BoxBiz boxBiz = new BoxBiz(this);
		List<MessageData> list = boxBiz
				.getSendedMessagesOfType(String.valueOf(sendType));
		Intent intent = new Intent(this, SendBoxActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageDatas", (Serializable) list);
		intent.putExtras(bundle);
		intent.putExtra("titleName", "紧急通知");
		intent.putExtra("action", 0);
		startActivity(intent);
		finish();
	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		// Shows a network-error toast before the base handling runs.
		ToastUtil.showMessage(this, "网络连接异常");
		super.onNetExceptionOccur(e);
	}

}
