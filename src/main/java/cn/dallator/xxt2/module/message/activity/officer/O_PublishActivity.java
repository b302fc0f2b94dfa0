/*
 * Lets a teacher compose and send one message (homework, a parent or teacher notice, or a
 * school-wide urgent notice) with optional text, title, one picture and one voice recording, then
 * opens the sent box. A fresh entry (where == NORMAL) takes its receivers from the intent, while a
 * resend entry (where == TRANSFOM_SEND) rebuilds every field from a stored MessageData. The entity
 * name picks the layout and sendType in initLayout, and sendType then drives checking, saving and
 * the sent-box labels. Picture state is spread across tempFile, picBottom's tag and the App image
 * paths, and voice state across mVoicePath and voiceBottom's tag, so each attach, edit or delete
 * step must update them together. onActivityResult routes each child screen's answer by its
 * request code.
 */
package cn.dallator.xxt2.module.message.activity.officer;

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

public class O_PublishActivity extends BaseActivity implements View.OnClickListener,TextWatcher,O_RecordVoicePop.OnRecordChangedListener,PhotoTypeSelectPop.OnPhotoSelectListener,View.OnFocusChangeListener,SystemServiceRingReceiver.RingReceiverListener {
	
	/**
	 * sendType value for the school-wide urgent notice; it sends through toSendUrgentNotice
	 * instead of toSend.
	 */
	private static final int URGENT_NOTICE = 108;
	public static final int NORMAL = 0;
	/**
	 * Has the same value as the request code toSelectContact passes to the contact picker.
	 */
	public static final int TO_SELECTCONCAT = 0;					//去选择联系人
	public static final int SELIMG_CALLBACK = 6;// 调用图库,选择图库后的回调
	public static final int CAMERA_CALLBACK = 8;//照相后的回调的值
	public static final int DELETE_PIC = 7;

	/**
	 * Value of the "where" extra for a resend, which makes initData call initAgain instead of
	 * initSelectData.
	 */
	public static final int TRANSFOM_SEND = 2;
	private LinearLayout selectSubject,tempLayout,actionLayout,picBottom,voiceBottom;		//选择科目,发送按钮
	private Button chineseBt,mathBt,englishBt,otherBt,selectTemp,rightButton,clear,saveTempBt;	//选择模板，清除
	private Button leftButton,clickButton;//左上返回键
	private EditText titleEt,contentEt;
	private ImageButton addContact;
	private ImageView picIv;
	private TextView contactTv,titleTv,mRecordVoice;
	private String tempFile;
	/**
	 * Either NORMAL or TRANSFOM_SEND; it decides whether receivers are rebuilt from the selection
	 * lists or kept from the stored message.
	 */
	private int where=0;								//从哪个界面过来的
	private String subjectName="",subTitle="";
	/**
	 * Starts at 103 and is overwritten by initAgain or initLayout; 101 is homework, 102 a parent
	 * notice, 103 a teacher notice and 108 an urgent notice.
	 */
	private int sendType=103;
	/**
	 * 0 means students, 1 or 2 means groups; it chooses which selection list fills the receiver
	 * ids.
	 */
	private int selectIndex=0;
	private CommonWkListEntity entity;
	private ArrayList<ClassResult.Classgroup> selectedClasses;
	private ArrayList<GroupResult.Customgroup> selectedGroups;
	private ArrayList<ClassMemResult.Users> selectedStudents;					//选择的联系人
	private ArrayList<TeacherResult.Teacher> selectedTeachers;
	/**
	 * Comma-separated ids and names of the receivers; the names start as "无" so the contact line
	 * is not blank before anything is picked.
	 */
	private String recevierIds,recevierNames="无";				//接收人的id,联系人的名字
	/**
	 * imageFilePath is the camera's raw output and newFile the path where DealPicActivity writes
	 * the edited copy.
	 */
	private String imageFilePath = "",newFile;			//照相保存在sd卡的地址
	private Bitmap selectBitmap;
	private MessageData messageData;
	private PreferencesHelper helper;
	private TemplateBiz templateBiz;
	private boolean isExistPic;
	private BoxBiz boxBiz;
	private App app;
	private CommentBiz mBiz;
	private ActivityManagerCommon managerCommon;
	private MainMessageBiz mainDao = null;
	/**
	 * Set to false while a send runs and back to true afterwards, so a send click is ignored while
	 * one is already in progress.
	 */
	private boolean sendlock = true;

	private SystemServiceRingReceiver mRingReceiver;
	private O_RecordVoicePop mRecordPop;//语音弹窗
	private PhotoTypeSelectPop mPhotoPop;//照片选择弹窗
	private String mVoicePath;
	private ScrollView mScrollView;
	private PublishBiz publishBiz;
	/**
	 * Most words allowed in the content; initData lowers it to 200 for the school-wide notice.
	 */
	private int mSmsMaxCount = 500;
	/**
	 * Arms the one-time over-limit toast in afterTextChanged; it is cleared when the toast shows
	 * and set again once the count drops back within the limit.
	 */
	private boolean isupdatetext = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The layout must be set before initView looks up views, and initView must run before
		// initData, which writes into those views.
		setContentView(R.layout.activity_publish);
		mainDao = new MainMessageBiz(getApplicationContext());
		mRingReceiver = new SystemServiceRingReceiver();
		IntentFilter filter = new IntentFilter();
		// The listener is set and the filter filled before registering, so ring events reach
		// onActionClose from the first broadcast onward; onDestroy undoes this registration.
		mRingReceiver.setRingReceiver(this);
		mRingReceiver.setAction(filter);
		registerReceiver(mRingReceiver, filter);
		initView();
		initData();
		// The pop-ups are created after initData, so the resend path in initData only touches
		// views and must not use mRecordPop or mPhotoPop.
		mRecordPop = new O_RecordVoicePop(this);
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
		Button backBt = (Button) findViewById(R.id.top_bar_left_btn);
		// The normal back button is hidden and the small left button labelled "取 消" does the
		// cancelling instead.
		backBt.setVisibility(View.GONE);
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
		// The hint shows the month and day plus " 通知", the same default title that toSend uses
		// when the title is left empty.
		titleEt.setHint(DateUtil.getMonthDayByTime(new TimeUtil(this).getTime())+" 通知");
	}
	
	private void initData() {
		app = (App) getApplication();
		helper = new PreferencesHelper(this);
		clear.setText("清除");
		boxBiz = new BoxBiz(getApplicationContext());
		templateBiz = new TemplateBiz(this);
		publishBiz = new PublishBiz(this);
		mBiz = new CommentBiz(this);
		Intent getIntent = getIntent();
		where = getIntent.getIntExtra("where",NORMAL);	//0从发布功能过来的
		// On a resend, initAgain replaces this entity with one built from the stored message, so
		// the entity.name read below comes from whichever path ran.
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		if (where == NORMAL) {
			initSelectData(getIntent);
		} else if (where == TRANSFOM_SEND) {
			initAgain(getIntent);
		}
		titleTv.setText(entity.name);
		// The urgent notice has a 200-word limit and every other function has 500; the limit is
		// checked while typing, on send and when saving a template.
		if ("全校通知".equals(entity.name)) {
			mSmsMaxCount = 200;
		}else{
			mSmsMaxCount = 500;
		}
	}

	/**
	 * Restores a stored message for resending: the receivers, the function name, the body by
	 * sendType, then the voice and picture attachments. sendType 103 marks a teacher message
	 * (entity.type 1), and any other value a class/student/group message (entity.type 0), whose
	 * body is homework for 101, urgent text for 108, or a notice otherwise.
	 */
	private void initAgain(Intent getIntent) {
		messageData = (MessageData) getIntent.getSerializableExtra("messageData");
		selectIndex = messageData.selectIndex;
		sendType = messageData.sendType;
		entity = new CommonWkListEntity();
		recevierIds = messageData.recevierIds; 
		recevierNames = messageData.recevierNames; 
		entity.name = messageData.functionName;
		if (sendType == 103) {
			entity.type = 1;
			setDataForNoti(messageData.getNotification());
		} else {
			entity.type = 0;
			if (sendType == 101) {
				setDataForHomework(messageData.getHomework());
			}else if (sendType == URGENT_NOTICE) {//紧急通知
				contentEt.setText(messageData.getUrgentNotice().getContent());
			}else {
				setDataForNoti(messageData.getNotification());
			}
		}
		titleTv.setText(entity.name);
		recevierIds = messageData.recevierIds;
		contactTv.setText(messageData.recevierNames);
		// initLayout runs after sendType is restored; it can override sendType by function name,
		// and for homework it skips the stored-subject lookup because where is not NORMAL.
		initLayout();
		String voicePath = messageData.voicePath;
		if (!TextUtils.isEmpty(voicePath)) {
			mVoicePath = voicePath;
			// The voice path goes into an ItemHolder on voiceBottom's tag, which is how the record
			// pop-up and toSend later detect an existing recording.
			ItemHolder holder = new ItemHolder();
			holder.path = voicePath;
			voiceBottom.setTag(holder);
			setExistVoice(holder);
		}
		String picpath = messageData.picPath;
		if (!TextUtils.isEmpty(picpath)) {
			tempFile = picpath;
			// The tag holds the last confirmed picture; onActivityResult falls back to it when a
			// later edit is cancelled.
			picBottom.setTag(picpath);
			setExistPic();
			isExistPic = true;
		}
	}

	// 从在通知过来设置数据
	private void setDataForNoti(NotificationContent nc) {
		contentEt.setText(nc.getMsgcontent());
		//标题
		subTitle = nc.getTitle();
		if (subTitle != null && subTitle.length()>0) {
			titleEt.setText(subTitle);
			titleEt.setSelection(subTitle.length());
		}
	}

	// 显示作业
	private void setDataForHomework(HomeWork hw) {
		contentEt.setText(hw.getMsgcontent());
		subjectName = hw.getSubject();
		setSubject(subjectName);
	}

	/**
	 * Selects a subject by simulating a click on its button, so the button state and subjectName
	 * come out exactly as a user tap would leave them; a name matching none of the four leaves
	 * every button as it was.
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
	 * Reads the contact picker's choice, either on first entry or when the picker returns, then
	 * refreshes the receiver text and the layout.
	 */
	private void initSelectData(Intent getIntent) {
		// Here 0 means students and 1 means groups; toSend reads 0 as students and 1 and 2 as
		// groups.
		selectIndex = getIntent.getIntExtra("selectIndex", NORMAL);//联系人
		if (selectIndex == NORMAL) {
			selectedStudents = getIntent.getParcelableArrayListExtra("selectedData");
		}else if (selectIndex ==1) {
			selectedGroups = getIntent.getParcelableArrayListExtra("selectedData");
		}
		// This must run after the lists are filled, since it turns the chosen list into the
		// receiver ids and names.
		getCustomSuccess();
		initLayout();
	}
	
	//获取自定义教师名字
	private void getSelectTeacherSuccess() {
		String[] info = publishBiz.buildSelectedTeacherId(selectedTeachers);
		recevierIds = info[0];
		recevierNames = info[1];
		contactTv.setText(recevierNames);
	}

	/**
	 * Picks the form for the function name: homework shows the subject row and template bar and
	 * sets sendType 101, the school-wide notice switches to the urgent UI, and any other name
	 * shows the title and action bar. Names other than "通知家长" and "通知老师" keep the sendType already
	 * set.
	 */
	private void initLayout() {
		if (entity != null) {
			//布置作业,需要选择科目
			if (entity.name.equals("布置作业")) {
				titleEt.setVisibility(View.GONE);
				selectSubject.setVisibility(View.VISIBLE);
				tempLayout.setVisibility(View.VISIBLE);
				actionLayout.setVisibility(View.GONE);
				sendType = 101;
				if (where == NORMAL) {
					// The preference is only used when it contains a comma, and then its first
					// part is taken, so "数学,英语" selects 数学; without a comma subjectName stays as
					// it was and setSubject usually matches nothing.
					String subject = helper.getString("select_teacher_subject", "");
					if (subject.contains(",")) {
						String[] s = subject.split(",");
						subjectName = s[0];
					}
					setSubject(subjectName);
				}
			}else if(entity.name.equals("全校通知")){//全校通知
				setUrgentUI();
			}else {//只有标题和内容
				titleEt.setVisibility(View.VISIBLE);
				selectSubject.setVisibility(View.GONE);
				tempLayout.setVisibility(View.GONE);
				actionLayout.setVisibility(View.VISIBLE);
				if (entity.name.equals("通知家长")) {
					sendType = 102;
				}else if (entity.name.equals("通知老师")) {
					sendType = 103;
				}
			}
		}
	}

	
	/**
	 * Urgent layout: no title, action bar or contact picker, since the receivers are fixed.
	 */
	private void setUrgentUI() {
		sendType = URGENT_NOTICE;
		titleEt.setVisibility(View.GONE);
		actionLayout.setVisibility(View.GONE);
		addContact.setVisibility(View.GONE);
		// The position preference must split on "-" into at least three parts; parts 1 and 2 are
		// joined with "全体人员", so "a-b-c" shows "bc全体人员".
		String[] str = helper.getString("select_position_name", "").split("-");
		contactTv.setText(str[1]+str[2]+"全体人员");
		setCenterImg(R.drawable.notice_head_icon23);
	} 


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_right_btn:
			if (sendlock) {
				// The count is taken on trimmed text, so leading and trailing spaces never push a
				// message over the limit.
				int size = CommUtils.getWordCount(contentEt.getText().toString().trim());
				if (size>mSmsMaxCount) {
					ToastUtil.showToast(this, "您发送的内容字数超过了最大允许的个数");
				}else{
					// Sending runs synchronously on the UI thread, so the lock is released as soon
					// as the chosen send method returns.
					sendlock = false;
					if (this.sendType == URGENT_NOTICE) {
						String content = this.contentEt.getText().toString().trim();
						// The urgent path only needs non-empty text; other types are checked
						// inside toSend by checkSend.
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
			}
			break;
		case R.id.publish_picBottom://拍照
			showSelectPhotoPop(v);
			break;
		case R.id.publish_voiceBottom:
			//录音
			if (ActivityTools.isSDCardExist()) {
				// The current holder (null when nothing is recorded) is passed so the pop-up can
				// play, replace or delete an existing recording.
				showRecordVoicePop((ItemHolder)v.getTag());
			} else {
				ToastUtil.showMessage(this, "没有SD卡");
			}
			break;
		case R.id.publish_addContact://选择联系人
			toSelectContact();
			break;
		case R.id.publish_clear:
			String content = contentEt.getText().toString();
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
		case R.id.publish_chineseButton:
		case R.id.publish_mathButton:
		case R.id.publish_englishButton:
		case R.id.publish_otherButton:
			// The four subject buttons share one handler that records the pressed button's label
			// as subjectName.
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
	 * Saves the current content as a server template when it is non-empty, within the word limit
	 * and not already cached; the server's answer comes back through resolveResultData, which then
	 * stores it locally.
	 */
	private void saveTemp() {
		CommonUtils.hideInputMethod(this);
		String content = contentEt.getText().toString();
		int leng = CommUtils.getWordCount(content.trim());
		// Counts the same trimmed text as leng, so both values are equal here.
		int size = CommUtils.getWordCount(contentEt.getText().toString().trim());
		if (leng==0) {
			ToastUtil.showMessage(this, "请输入内容后再保存为模板");
		}else if (size <=mSmsMaxCount) {
			List<TemplateCacheEntity> entities = templateBiz.getAllData();
			boolean bool = true;
			for (TemplateCacheEntity entity:entities) {
				// Duplicates are found by exact comparison of the untrimmed content against each
				// cached template.
				if (entity.Content.equals(content)) {
					bool = false;
					break;
				}
			}
			if (bool) {
				publishBiz.addTemplate("", content, "添加模板中...", "101", this);
			}else{
				ToastUtil.showMessage(this, "该模板已存在");
			}
		} else {
			ToastUtil.showToast(this, "模板长度超过了最大限制");
		}
	}

	@Override
	public void onActionClose() {
		if (mRecordPop != null) {
			mRecordPop.forceClose();
		}
	}

	private void showRecordVoicePop(ItemHolder holder) {
		CommonUtils.hideInputMethod(this);
		mRecordPop.show(holder);
	}
	
	@Override
	public void onRecordChanged(ItemHolder holder) {
		switch (holder.state) {
		case ItemHolder.STATE_DELETE://删除
			mRecordVoice.setText(R.string.sound);
			voiceBottom.setTag(null);
			mVoicePath = null;
			break;
		case ItemHolder.STATE_SAVE://保存
			if (new File(holder.path).exists()) {
				setExistVoice(holder);
			}
			break;
		default:
			break;
		}
	}

	private void setExistVoice(ItemHolder holder) {
		voiceBottom.setTag(holder);
		//长度
		MediaManager manager = new MediaManager();
		mVoicePath = holder.path;
		// The returned time is in milliseconds and is formatted for the label; initNotice divides
		// the same value by 1000 for the stored length.
		long ms = manager.getTime(holder.path);
		mRecordVoice.setText(CommonUtils.formatRecordVoiceTime(ms));
	}
	
	private void showSelectPhotoPop(View v) {
		// The keyboard result is handed to the pop-up so it can take into account whether a
		// keyboard was just hidden.
		boolean flag = CommonUtils.hideInputMethod(this);
		mPhotoPop.show(v, flag);
	}

	@Override
	public void onPhotoSelected(int type) {
		switch (type) {
		case PhotoTypeSelectPop.TYPE_CAMERA:
			getFromCamera();
			break;
		case PhotoTypeSelectPop.TYPE_PREVIEW:
			launchShowPhoto();
			break;
		case PhotoTypeSelectPop.TYPE_GALLERY:
			getPicFromSDCard();
		default:
			break;
		}
	}
	
	/**
	 * Starts the camera, writing to a new file in the picture folder. Both the raw path (T.jpg)
	 * and the edited path (T0.jpg, with the same millisecond stamp T) are stored on App, because
	 * onActivityResult reads them from App rather than from this activity's fields.
	 */
	private void getFromCamera(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 检查sd卡存在不存在
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imageFilePath = Constant.Common.YOUJIAOPIC_PATH+File.separator+System.currentTimeMillis()+".jpg";
			app.setImgpath(imageFilePath);
			newFile = Constant.Common.YOUJIAOPIC_PATH+File.separator+System.currentTimeMillis()+"0"+".jpg";
			app.setNewimgpath(newFile);
			File imageFile = new File(imageFilePath);
			//把文件新建后并且指定路径，通过uri传递public static final String EXTRA_OUTPUT
			Uri photoUri = Uri.fromFile(imageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
			startActivityForResult(intent, O_PublishActivity.CAMERA_CALLBACK);
		} else {
			Toast.makeText(this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	private void getPicFromSDCard(){
		Intent intent = new Intent();
		//申明类型
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "选择图片"),O_PublishActivity.SELIMG_CALLBACK);
	}
	
	private void launchShowPhoto() {
		Intent i = new Intent(this,ShowPicActivity.class);
		i.putExtra("picPath", tempFile);
		// Request 5 opens the preview; a result code of 5 from it means the user deleted the
		// picture.
		startActivityForResult(i, 5);
	}
	
	private void toSelectTemplate() {
		CommonUtils.hideInputMethod(this);
		Bundle bundle = new Bundle();
		// 101 is passed as the function id for the template list; onActivityResult inserts the
		// returned text at the cursor under request 20.
		bundle.putInt("function_id",101);//发送类型
		Intent it = new Intent(this,TemplateListActivity.class);
		it.putExtras(bundle);
		startActivityForResult(it, 20);
	}
	
	
	/**
	 * Called after the server accepted a template: stores the content locally under the returned
	 * template id, and only when that insert reports a non-zero result does it call
	 * deleteCacheTemplate for type 101 and confirm success.
	 */
	private void saveTemplate(TemplateResult templateResult) {
		String content = contentEt.getText().toString();
		String id = templateResult.Templateid;
		int result = templateBiz.insertData(content,id);
		if (result!=0) {
			mBiz.deleteCacheTemplate("0", "", "",String.valueOf(101),this,StringUtil.getType(101));
			ToastUtil.showMessage(this, "模板添加成功");
		}
	}
	

	/**
	 * Clears the content only after confirmation in a dialog; the negative button does nothing
	 * beyond closing it.
	 */
	private void clearContent() {//清除content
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
	 * Builds and saves a sent message. The title falls back to the dated default (except for
	 * homework), the receivers and body are chosen by entity.type and sendType, and checkSend
	 * together with the attachment check gate the saving. On success it stores the full
	 * MessageData, a summary row for the message list, then closes this screen and opens the sent
	 * box for this type.
	 */
	private void toSend() {
		// A new random id per send, stored as the message's Mid.
		String Mid = UUID.randomUUID().toString();//显式生成一个唯一的uuid
		String msgContent = contentEt.getText().toString();
		MessageData data = new MessageData();
		data.functionName = entity.name;
		data.selectIndex = selectIndex;
		data.picPath = tempFile;
		data.origiPicPath = app.getImgpath();
		subTitle = titleEt.getText().toString().trim();
		if (sendType != 101) {
			if (subTitle==null || TextUtils.isEmpty(subTitle)) {
				subTitle =  DateUtil.getMonthDayByTime(new TimeUtil(this).getTime())+" 通知";
			}
		}
		if (entity.type == 0) {//发送给班级、学生或群组
			// Receivers are rebuilt only for a fresh send; a forwarded message keeps the ids
			// copied in initAgain. Indexes 1 and 2 also fill the group ids and names.
			if (where == NORMAL) {//组装数据
				if (selectIndex == 0) {
					String[] classInfos = buildUserId(selectedStudents);
					recevierIds = classInfos[0];
					recevierNames = classInfos[1];
				}
				else if (selectIndex == 1 || selectIndex == 2) {
					String[] groupsInfos = publishBiz.buildGroupUserId(selectedGroups);
					recevierIds = groupsInfos[0];
					recevierNames = groupsInfos[1];
					data.groupIds = groupsInfos[2];
					data.groupNames = groupsInfos[3];
				}
			}
			// Homework stores the subject and text only; voice and title are added only through
			// initNotice.
			if (sendType == 101) {
				HomeWork hw = new HomeWork(subjectName, msgContent);
				data.setContent(hw);
			} else {
				initNotice(data, msgContent);
			}
		} else if (entity.type == 1) {//发送给教师
			// Teacher receivers are rebuilt only when a teacher list was picked; otherwise the ids
			// from a resend stay.
			if (selectedTeachers != null) {
				String[] teacherInfos = publishBiz.buildSelectedTeacherId(selectedTeachers);
				recevierIds = teacherInfos[0];
				recevierNames = teacherInfos[1];
			}
			initNotice(data, msgContent);
		}
		// Nothing is saved and the screen stays open when either check fails; both checks show
		// their own messages.
		if (checkSend() && StringUtil.checkVoicePicIsExist(this, data.picPath, data.voicePath)) {
			data.sendType = sendType;
			data.recevierIds = recevierIds;
			data.recevierNames = recevierNames;
			data.readStatus = 1;
			data.Mid = Mid;
			data.date = String.valueOf(new TimeUtil(this).getTime());
			publishBiz.insertMessagedata(data);
			// This local named entity hides the entity field, so the field is reached as
			// this.entity further down.
			XXTEntity entity = new XXTEntity();
			ItemHolder tag = (ItemHolder) voiceBottom.getTag();
			boolean isExistVoice = false;
			// A recording counts only when the tag holds an ItemHolder with a non-empty path.
			if ((tag==null) || (tag!=null && TextUtils.isEmpty(tag.path))) {
				isExistVoice = false;
			} else {
				isExistVoice = true;
			}
			entity.setClassName(recevierNames);
			// With empty text the summary uses a placeholder naming the attachments; for example a
			// picture with no recording gives "一条【图片】消息.".
			if (!TextUtils.isEmpty(msgContent)) {
				entity.setContent(msgContent);
			} else if (isExistPic && isExistVoice) {
				entity.setContent("一条【声音】【图片】消息.");
			} else if (isExistPic && !isExistVoice) {
				entity.setContent("一条【图片】消息.");
			} else if (!isExistPic && isExistVoice) {
				entity.setContent("一条【声音】消息.");
			}
			String identityId = helper.getString("select_identityId","");
			entity.setFromId(identityId);
			entity.setFunctionId(String.valueOf(sendType));
			entity.setDrawableId(String.valueOf(sendType));
			entity.setTime(data.date);
			// Maps sendType to the sent-items label, which replaces the receiver names set just
			// above as the summary's class name; for example 102 gives "已发家校通知" and an unlisted
			// type gives "".
			String showName = "";
			//增加已发成功信息
			if (sendType == 101) {
				showName = "已布置作业";
			}else if (sendType == 102) {
				showName ="已发家校通知";
			}
			if (sendType == 103) {
				showName = "已发行政通知";
			}else if (sendType == 106) {
				showName ="已发在校表现";
			}else if (sendType == 105) {
				showName = "已发成绩单";
			}else if (sendType == URGENT_NOTICE) {
				showName = "已发紧急通知";
			}
			entity.setClassName(showName);
			entity.setTop(false);
			entity.setReadableSize(0);
			entity.setuId(identityId);
			entity.setDirection(0);
			entity.setReceverId(recevierIds);
			// An empty label falls back to the function name of the screen's entity.
			mainDao.insertSended(entity,String.valueOf(sendType),identityId, "".equals(showName)?this.entity.name:showName);
			//弹出publishactivity,到发件箱中动画
			popPublishActivity();
			List<MessageData> list = boxBiz.getSendedMessagesOfType(String.valueOf(sendType));
			Intent intent = new Intent(this,SendBoxActivity.class);
			Bundle bundle = new Bundle();
			// The list is passed whole as a Serializable extra, so the sent box opens with the
			// rows already loaded.
			bundle.putSerializable("messageDatas", (Serializable)list);
			intent.putExtras(bundle);
			intent.putExtra("titleName", getTitleBySendType());
			intent.putExtra("action", 0);
			startActivity(intent);
			finish();
		}
	}

	private void popPublishActivity() {
		// The manager's stack is updated first so that currentActivity() then returns the screen
		// beneath this one; a NullPointerException in this step is ignored and sending goes on.
		try {
			//先将当前页面从栈中移除
			managerCommon.popActivity(this);
			//若栈顶是发件箱,则将其关闭
			if(managerCommon.currentActivity()!=null && managerCommon.currentActivity().getClass().equals(SendBoxActivity.class)){
				managerCommon.currentActivity().finish();
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Sent-box title for the three ordinary send types; any other type gives an empty title.
	 */
	private String getTitleBySendType() {
		String title = "";
		//增加已发成功信息
		if (sendType == 101) {
			title = "已发作业通知";
		}else if (sendType == 102) {
			title ="已发学校通知";
		}
		if (sendType == 103) {
			title = "已发行政通知";
		}
		return title;
	}

	/**
	 * Fills a notice body with the text and title; when a recording exists it stores its length in
	 * whole seconds (12500 ms becomes 12) and its path on the message.
	 */
	private void initNotice(MessageData data, String msgContent) {
		NotificationContent noti = new NotificationContent();
		if (!TextUtils.isEmpty(mVoicePath)) {
			MediaManager manager = new MediaManager();
			noti.setVoicelength(manager.getTime(mVoicePath)/1000);
			// The player used to measure the length is released right away.
			manager.releasePlayer();
			data.voicePath = mVoicePath;
		}
		noti.setMsgcontent(msgContent);
		noti.setTitle(subTitle);
		data.setContent(noti);
	}

	/**
	 * Returns true only if the message may be sent. Homework needs a subject and trimmed text,
	 * with attachments not counting; other types need at least one of picture, recording or text.
	 * Every type then needs non-empty receiver ids. For example a notice with only a recording and
	 * chosen receivers passes.
	 */
	private boolean checkSend() {
		boolean z = false;
		String content = contentEt.getText().toString().trim();
		if (entity.type == 0 && sendType==101) {
			if (TextUtils.isEmpty(subjectName)) {
				ToastUtil.showMessage(this, "请先选择科目名再进行发送操作.");
				return z;
			}else if (TextUtils.isEmpty(content)) {
				ToastUtil.showMessage(this, "发送内容不能为空.");
				return z;
			}
		}
		if (sendType != 101 && TextUtils.isEmpty(tempFile) && TextUtils.isEmpty(mVoicePath) && TextUtils.isEmpty(content)) {
			ToastUtil.showMessage(this, "发送内容不能为空.");
		}else if (TextUtils.isEmpty(recevierIds)) {   
			ToastUtil.showMessage(this, getResources().getString(R.string.select_relation_first));
		}else {
			z = true;
		}
		return z;
	}

	/**
	 * Opens the contact picker under request code 0. A fresh entry passes the current selection
	 * list for students or groups with enterType 3; a resend passes the receiver id string with
	 * enterType 2. selectIndex is passed in both cases.
	 */
	private void toSelectContact() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, O_AddContactTeacherActivity.class);
		if (where == NORMAL) {
			if (selectIndex == 0) { // 学生
				bundle.putParcelableArrayList("selectList",selectedStudents);
			} else if (selectIndex == 1)
				bundle.putParcelableArrayList("selectList",selectedGroups);
			bundle.putInt("enterType", 3);
		} else if (where == TRANSFOM_SEND) {
			bundle.putString("selectIds", recevierIds);
			bundle.putInt("enterType", 2);
		}
		bundle.putInt("selectIndex", selectIndex);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	

	/**
	 * Subject buttons act as a single choice: the pressed one is disabled to show it is selected
	 * and the previously pressed one is enabled again.
	 */
	private void setSubTitle(View v) {
		if (clickButton != null) {
			clickButton.setEnabled(true);
		}
		clickButton = ((Button) v);
		clickButton.setEnabled(false);
		subjectName = ((Button) v).getText().toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		String content = contentEt.getText().toString();
		// Counts the untrimmed text, unlike the trimmed count used on send.
		int length = CommUtils.getWordCount(content);
		if (length == 0) {
			clear.setBackgroundResource(R.drawable.crowd_bg2_selector);
			clear.setText("清除");
		} else {
			clear.setBackgroundResource(R.drawable.publish_tempright_selector);
			clear.setText("清除(" + length + ")");
			if (length<=mSmsMaxCount) {//判断当前输入的文字内容有没有超过最大限度,如果未超过则判断状态,可以设置
				isupdatetext = true;
			}else if(isupdatetext && length>mSmsMaxCount){
				//超过了,只提示一次
				isupdatetext = false;
				ToastUtil.showToast(this, "您输入的字符数已经超过了"+mSmsMaxCount+"个");
			}
		}
		
	}
	
	/**
	 * Turns the chosen students or groups into receiver ids and names; an empty result shows "无".
	 * With selectIndex 2 the receivers are left unchanged here.
	 */
	private void getCustomSuccess() {
		if (selectIndex == 0) { // 学生
			String[] infos = buildUserId(selectedStudents);
			recevierIds = infos[0];
			recevierNames = infos[1];
		} else if (selectIndex == 1) {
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
	
	/**
	 * Joins student ids and names into two comma-separated strings, removing the trailing comma,
	 * so ids 11 and 12 give "11,12". A null or empty list returns two nulls, which makes checkSend
	 * ask for receivers.
	 */
	public String[] buildUserId(List<ClassMemResult.Users> list) {
		String[] strs = new String[2];
		StringBuilder builder = new StringBuilder();
		StringBuilder builder2 = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (ClassMemResult.Users s : list) {
				builder.append(s.Sid).append(",");
				builder2.append(s.Sname).append(",");
			}
			builder.deleteCharAt(builder.length() - 1);
			builder2.deleteCharAt(builder2.length() - 1);
			strs[0] = builder.toString();
			strs[1] = builder2.toString();
		}
		return strs;
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// The contact picker's answer is accepted on request 0 only with result code 0, and on
		// request 66 with any code.
		if (requestCode == 0 && resultCode == 0) {
			if (data != null)
				initSelectData(data);
		} else if (requestCode == 20) {
			if (data != null) {
				String content = data.getStringExtra("content");
				// The template text goes in at the cursor, keeping the text already typed around
				// it.
				int index = contentEt.getSelectionStart();
				Editable editable = contentEt.getText();
				editable.insert(index,content);
			}
		} else if (requestCode == 66) {
			if (data != null)
				initSelectData(data);
		} else if (requestCode == SELIMG_CALLBACK) {// 图库回调
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();// 通过data找到数据返回的Uri
					getContentResolver();
					// URI找到这个路径 ，通过Uri查询这个路径
					String path = CommUtils.getPathFromUri(uri, this);
					if (path != null) {
						String extendName = FileUtil.getExtend(path);
						//处理过的照片文件
						newFile = Constant.Common.YOUJIAOPIC_PATH+File.separator+System.currentTimeMillis()+extendName+".jpg";
						app.setNewimgpath(newFile);
						app.setImgpath(path);// 未处理过的文件
						tempFile = path;// 源文件
						selectedPicture(1);   //选择相册
					} else {
						ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
					}
				}else{
					ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
				}
			}
		}else if(requestCode == CAMERA_CALLBACK){//照相回调
			if (resultCode == RESULT_OK) {
				// Paths come back from App, where getFromCamera stored them before the camera
				// started.
				imageFilePath = app.getImgpath();
				newFile = app.getNewimgpath();
				tempFile = imageFilePath; // 拍摄时候拍摄xxx.jpg文件名
				selectedPicture(0);//照相
			}
		}else if (requestCode == 5) {
			int newStatus = resultCode;
			// Only result code 5 from the preview means delete; any other result keeps the
			// picture.
			if (newStatus == 5) {
				picBottom.setTag(null);
				removePicture(); //对显示的图片进行删除
			}
		}else if (requestCode == 100) {
			// Request 100 is DealPicActivity's answer: on OK the edited file becomes the
			// attachment and is shown.
			if (resultCode == RESULT_OK) {
				tempFile = app.getNewimgpath();
				showSelectPhotoAnim(tempFile);
				isExistPic = true;
				setExistPic();
			} else {
				// The edit was not confirmed: keep only the picture that is already attached.
				tempFile = (String) picBottom.getTag();
			}
		}
	}

	/**
	 * Records the path as the confirmed picture and plays the display animation. If the animation
	 * throws, the same file is sent through DealPicActivity again with a new output name.
	 */
	private void showSelectPhotoAnim(String path) {
		picBottom.setTag(path);
		try {
			new PhotoDisplayAnimPop(this).show(path);
		} catch (Exception e) {
			String extendName = FileUtil.getExtend(path);
			newFile = Constant.Common.YOUJIAOPIC_PATH+File.separator+System.currentTimeMillis()+extendName;
			app.setNewimgpath(newFile);
			app.setImgpath(path);// 未处理过的文件
			tempFile = path;
			LogUtil.info("json", "tempFile= "+tempFile);
			selectedPicture(1);
		}
	}
	 
	/**
	 * 选择好图片后移除
	 */
	private void removePicture() {
		// tempFile, the App paths and isExistPic are reset together so that neither a send nor a
		// later edit picks up the removed file.
		tempFile = null;
		app.setImgpath("");
		app.setNewimgpath("");
		isExistPic = false;
		picIv.setBackgroundResource(R.drawable.publish_pic_selector);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		picIv.setLayoutParams(params);
		// Child 1 of the picture bar is shown again; setExistPic hides it while a thumbnail is
		// displayed.
		picBottom.getChildAt(1).setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the picture at tempFile to DealPicActivity under request 100 if it is at most 5 MB (5
	 * × 1024 × 1024 = 5,242,880 bytes); a larger or missing file shows a message and leaves the
	 * attachment state unchanged.
	 */
	private void selectedPicture(int type) {
		if ((tempFile!=null) && !TextUtils.isEmpty(tempFile)) {
			// 判断文件大小
			File file = new File(tempFile);
			long size = CommUtils.getFileSize(file);
			if (size > 1024 * 1024 * 5) {
				long maxSize = 5;
				ToastUtil.showMessage(this, "图片大小不能超过"+maxSize+"M,请重新选择..");
			} else {
				LogUtil.info("json", "图片大小:" + size);
				LogUtil.info("json", "图片文件 :" + tempFile);
				LogUtil.info("json", "新图片文件 :" + newFile);
				Intent i = new Intent(O_PublishActivity.this,DealPicActivity.class);
				i.putExtra("picPath", tempFile);
				i.putExtra("newFile", app.getNewimgpath());
				startActivityForResult(i, 100);
			}
		} else {
			ToastUtil.showMessage(this, "你选择的照片已经不存在..");
		}
	}

	/**
	 * Shows a 65×65 thumbnail of tempFile in the picture bar. If no bitmap can be made, the
	 * picture state is cleared instead so a send carries no unreadable file.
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
			// LayoutParams sizes are in pixels, so the thumbnail view is 65×65 pixels with 5
			// pixels above and below.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(65, 65);
			params.topMargin = 5;
			params.bottomMargin = 5;
			picBottom.getChildAt(0).setLayoutParams(params);
			((ImageView) picBottom.getChildAt(0)).setBackgroundDrawable(new BitmapDrawable(selectBitmap));
			picBottom.getChildAt(1).setVisibility(View.GONE);
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The App image path is cleared on back so a later send from another screen does not
			// pick up this picture.
			App.getInstance().setImgpath("");
			String content = contentEt.getText().toString();
			// With text present this finishes directly and consumes nothing further; without text
			// the default back handling runs.
			if (!TextUtils.isEmpty(content)) {
				finish();
				return false;
			} 
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void resolveResultData(IResult result) {
		// Only template-save answers are handled here; Result 0 means the server accepted the
		// template.
		if (result instanceof TemplateResult) {
			TemplateResult templateResult = (TemplateResult) result;
			if (templateResult.Result == 0) {
				saveTemplate(templateResult);
			} else {
				ToastUtil.showMessage(this, "模板添加失败");
			}
		}
	}
	
	@Override
	public void finish() {
		// Every exit, including cancel, back and after a send, goes through here, so the keyboard
		// is hidden before the screen closes.
		CommonUtils.hideInputMethod(this);
		super.finish();
	}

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
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that case is ignored so the rest of destruction still runs.
		try {
			mRingReceiver.stopListening(this);
			unregisterReceiver(mRingReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
	
	 /**
	  * Carries a recording between this screen and the record pop-up: path is the audio file, and
	  * state is the pop-up's outcome, read in onRecordChanged.
	  */
	 public static class ItemHolder {
		    public static final int STATE_DELETE = 1;//删除
		    public static final int STATE_REPLACE = 2;//替换
		    public static final int STATE_SAVE = 3;//保存
		    public String path;
		    public int state;
	 }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			int[] location = new int[2];
			contentEt.getLocationOnScreen(location);
		}
	}
	
	/**
	 * Saves a school-wide urgent notice with text only: a fixed function name, "全体师生" as the
	 * receiver names and no receiver ids or attachments. It then writes the summary row and opens
	 * the sent box titled "全校通知" in the same way as toSend.
	 */
	private void toSendUrgentNotice() {
		String content = contentEt.getText().toString().trim();
		String Mid = UUID.randomUUID().toString();// 显式生成一个唯一的uuid
		MessageData data = new MessageData();
		data.sendType = sendType;
		data.functionName = "全校通知";
		data.date = String.valueOf(new TimeUtil(this).getTime());
		data.Mid = Mid;
		data.readStatus = 1;
		data.recevierNames = "全体师生";
		
		UrgentNotice notice = new UrgentNotice();
		notice.setContent(content);
		
		data.setContent(notice);
		// The stored message is saved before the summary row is written, the same order toSend
		// uses.
		publishBiz.insertMessagedata(data);
		XXTEntity entity = new XXTEntity();
		entity.setClassName(getResources().getString(R.string.sended_urgent_notice));
		entity.setContent(content);
		String identityId = helper.getString("select_identityId","");
		entity.setFromId(identityId);
		entity.setFunctionId(String.valueOf(sendType));
		entity.setDrawableId(String.valueOf(sendType));
		entity.setTime(data.date);
		entity.setTop(false);
		entity.setReadableSize(0);
		entity.setuId(identityId);
		entity.setDirection(0);
		
		mainDao.insertSended(entity,
				String.valueOf(sendType),identityId,getResources().getString(R.string.sended_urgent_notice));
		// 弹出publishactivity,到发件箱中动画
		popPublishActivity();
		BoxBiz boxBiz = new BoxBiz(this);
		List<MessageData> list = boxBiz.getSendedMessagesOfType(String.valueOf(sendType));
		Intent intent = new Intent(this, SendBoxActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageDatas", (Serializable) list);
		intent.putExtras(bundle);
		intent.putExtra("titleName", "全校通知");
		intent.putExtra("action", 0);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onParseException(Object arg0) {
		// Parse failures are reported to the user as the no-network message.
		ToastUtil.showMessage(this, getResources().getString(R.string.comm_noNetwork_available));
		return false;
	}
	
	@Override
	public void onNetExceptionOccur(NetException e) {
		ToastUtil.showMessage(this, "网络连接异常");
		super.onNetExceptionOccur(e);
	}


}
