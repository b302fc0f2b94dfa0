/*
 * Composes and sends a hazard-inspection report. The report is built from one of three
 * inspection-type buttons, a has-hazard checkbox, the report text, a rectification plan, and an
 * optional picture and voice clip. onCreate registers a ring receiver and builds the views. It
 * then loads state from the intent: cached recipients from preferences when where is NORMAL, or a
 * saved MessageData when where is TRANSFOM_SEND. A picture goes from the camera or gallery through
 * a size check to DealPicActivity, with its paths passed between steps through the App object.
 * Sending runs checkSend, stores the message through PublishBiz and MainMessageBiz, opens
 * SendBoxActivity with the stored sent messages of this sendType, and finishes.
 */
package cn.dallator.xxt2.module.message.activity.security;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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

public class S_DangerActivity extends BaseActivity implements View.OnClickListener,TextWatcher,
		PhotoTypeSelectPop.OnPhotoSelectListener,View.OnFocusChangeListener,SystemServiceRingReceiver.RingReceiverListener,
		RecordVoicePop.OnRecordChangedListener {

	/**
	 * Request code for the camera intent; onActivityResult matches it and reads both picture paths
	 * back from App rather than from fields.
	 */
	public static final int CAMERA_CALLBACK = 8;
	public static final int DELETE_PIC = 7;
	/**
	 * NORMAL and TRANSFOM_SEND are compared with the "where" extra in initData and initLayout to
	 * choose how the screen is filled.
	 */
	public static final int NORMAL = 0;//默认类型：正常情况下
	/**
	 * Request code for the gallery chooser started by getPicFromSDCard.
	 */
	public static final int SELIMG_CALLBACK = 6;
	/**
	 * Compared against resultCode, together with request code 0, in onActivityResult to reload the
	 * recipient selection.
	 */
	public static final int TO_SELECTCONCAT = 0;
	public static final int TRANSFOM_SEND = 2;//中转站处理后再次编辑发送的情况
	private static final int URGENT_NOTICE = 108;
	private CommentBiz mBiz;
	private MessageData messageData;
	private Button leftButton,rightButton,clear;
	private TextView titleTv,contactTv;
	private ImageButton addContact;
	private TemplateBiz templateBiz;
	
	/**
	 * initSelectData fills these from the "selectedData" extra: students when selectIndex is 0,
	 * groups when it is 1.
	 */
	private ArrayList<TeacherResult.Teacher> selectedTeachers ;
	private ArrayList<ClassResult.Classgroup> selectedClasses ;
	private ArrayList<ClassMemResult.Users> selectedStudents;
	private ArrayList<GroupResult.Customgroup> selectedGroups ;


	private EditText contentEt,titleEt,rectifyEt;
	private CommonWkListEntity entity;

	private int selectIndex = 0;//界面进来时：是本人，单班级，班级组，还是自定义
	/**
	 * initLayout resets this to 601. checkSend's emptiness rules depend on it, and toSend uses it
	 * as the function id and to load the sent-message list.
	 */
	private int sendType = 601;//发送类型
	private int where = 0;
	private String subjectName = "",subTitle = "";//科目初始
	/**
	 * Filled from the "select_identityId" preference or from a restored MessageData; checkSend
	 * refuses to send while it is empty.
	 */
	private String recevierIds;//发送的时候的id拼接字符串
	private String recevierNames = "无";//发送的时候的name拼接字符串


	//图片
	private LinearLayout picBottom,voiceBottom,tempLayout,actionLayout;
	private ImageView picIv;
	/**
	 * Holds the source path after a camera or gallery pick, and the processed path after
	 * DealPicActivity returns with request 100. removePicture sets it to null.
	 */
	private String tempFile;// 当前选中图片的路径
	private PublishBiz publishBiz;
	private String imageFilePath = "";
	/**
	 * Target path handed to DealPicActivity; mirrored in App's newimgpath, which is what is
	 * actually passed.
	 */
	private String newFile;// 处理后图片的保存路径
	private App app;
	private Bitmap selectBitmap;
	private PreferencesHelper helper;

	//权限，发送框
	private GetManagerInfoResult managerInfoResult;

	private LinearLayout selectSubject;//科目
	private CheckBox checkBox;//是否存在隐患
	private Button dayCheckBtn,weekCheckBtn,monthCheckBtn;//按钮监听
	/**
	 * The subject button that is currently disabled; setSubTitle re-enables it before disabling
	 * the next one, so at most one of the three stays disabled.
	 */
	private Button clickButton;//按钮
	
	private String mVoicePath;
	private boolean isExistPic;//判断是否存在图片
	private PhotoTypeSelectPop mPhotoPop;
	private TextView mRecordVoice;
	private RecordVoicePop mRecordPop;
	private MainMessageBiz mainDao = null;
	private BoxBiz boxBiz;
	private ActivityManagerCommon managerCommon;
	private ScrollView mScrollView;
	/**
	 * Guards the send button. toSend runs synchronously on the UI thread, so the lock is held only
	 * for the length of that call.
	 */
	private boolean sendlock = true;//发送锁定
	/**
	 * Limit compared against CommUtils.getWordCount of the content. initData sets it to 200 for
	 * the whole-school notice function and 500 otherwise.
	 */
	private int mSmsMaxCount = 500;
	/**
	 * Lets the over-limit toast in afterTextChanged fire once per crossing of the limit; it is
	 * re-armed when the count falls back to the limit or below.
	 */
	private boolean isupdatetext = true; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setScreenOn();
		setContentView(R.layout.activity_manager_commonwork_danger);
		mainDao = new MainMessageBiz(getApplicationContext());
		// The receiver gets this activity as its listener and fills the filter through setAction
		// before registering; onDestroy stops and unregisters it.
		mRingReceiver = new SystemServiceRingReceiver();
		IntentFilter filter = new IntentFilter();
		mRingReceiver.setRingReceiver(this);
		mRingReceiver.setAction(filter);
		registerReceiver(mRingReceiver, filter);
		// initView must run before initData, because initData and the methods it calls write to
		// titleTv, contactTv, clear and the subject buttons.
		initView();
		initData();
		// The popups report back through onPhotoSelected and onRecordChanged on this activity.
		mPhotoPop = new PhotoTypeSelectPop(this);
		mPhotoPop.setOnPhotoSelectListener(this);
		mRecordPop = new RecordVoicePop(this);
		mRecordPop.setOnMediaChangedListener(this);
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
		
		// The plain left bar button is hidden; the alternative left button is used as the cancel
		// button and handled in onClick.
		Button mLeftBtn=(Button) findViewById(R.id.top_bar_left_btn);
		mLeftBtn.setVisibility(View.GONE);
		leftButton = (Button) findViewById(R.id.top_bar_left_btn_s);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.top_bar_right_btn);
		
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		
		dayCheckBtn = (Button) findViewById(R.id.danger_dayCheckButton);
		weekCheckBtn = (Button) findViewById(R.id.danger_weekCheckButton);
		monthCheckBtn = (Button) findViewById(R.id.danger_monthCheckButton);
		
		clear = (Button) findViewById(R.id.publish_clear);
		clear.setVisibility(View.GONE);
		contactTv = (TextView) findViewById(R.id.publish_contactText);
		addContact = (ImageButton) findViewById(R.id.publish_addContact);
		titleEt = (EditText) findViewById(R.id.publish_titleEt);
		contentEt = (EditText) findViewById(R.id.danger_content);
		
		rectifyEt = (EditText) findViewById(R.id.danger_rectify);
		checkBox = (CheckBox) findViewById(R.id.danger_has_checkbox);


		leftButton.setText("取 消");
		clear.setOnClickListener(this);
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
		
		// The hint is the month and day of TimeUtil's current time followed by a suffix, though
		// initLayout later hides titleEt.
		titleEt.setHint(DateUtil.getMonthDayByTime(new TimeUtil(this).getTime())+" 通知");
	}

	private void initData() {
		app = (App) getApplication();
		helper = new PreferencesHelper(this);
		clear.setText("清除");
		boxBiz = new BoxBiz(getApplicationContext());
		publishBiz = new PublishBiz(S_DangerActivity.this);
		mBiz= new CommentBiz(this);
		Intent getIntent = getIntent();
		where = getIntent.getIntExtra("where", NORMAL);
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		// In TRANSFOM_SEND mode, initAgain replaces entity with a new one named from the saved
		// message, so entity must be non-null after this branch because its name sets the title.
		if(where == NORMAL){
			initSelectData(getIntent);
		}else if(where == TRANSFOM_SEND){
			initAgain(getIntent);
		}
		titleTv.setText(entity.name);
		
		// For example, if entity.name equals the whole-school notice label, the word limit becomes
		// 200; any other name gives 500.
		if("全校通知".equals(entity.name)){
			mSmsMaxCount = 200;
		}else{
			mSmsMaxCount = 500;
		}
	}
	
	/**
	 * Restores a previously stored message for editing: recipients, selection mode, content,
	 * subject, voice and picture.
	 */
	private void initAgain(Intent getIntent){
		messageData = (MessageData) getIntent.getSerializableExtra("messageData");
		selectIndex = messageData.selectIndex;
		sendType = messageData.sendType;
		entity = new CommonWkListEntity();
		recevierIds = messageData.recevierIds;
		recevierNames = messageData.recevierNames;
		entity.name = messageData.functionName;
		// Restores the subject by simulating a click on the matching button, which also disables
		// that button.
		setDataForDanger(messageData.getDanger());
		titleTv.setText(entity.name);
		
		recevierIds = messageData.recevierIds;
		contactTv.setText(messageData.recevierNames);
		// initLayout resets sendType to 601. Because where is not NORMAL here, it skips the
		// preference subject, so the restored subject is kept.
		initLayout();

		//语音
		String voicePath = messageData.voicePath;
		if (!TextUtils.isEmpty(voicePath)) {
			mVoicePath = voicePath;
			// The voice path is wrapped in an ItemHolder on voiceBottom's tag; toSend reads this
			// tag to decide whether a voice clip exists, and the record popup receives it on
			// click.
			ItemHolder holder = new ItemHolder();
			holder.path = voicePath;
			voiceBottom.setTag(holder);
		}

		//图片
		String picpath = messageData.picPath;
		if(!TextUtils.isEmpty(picpath)){
			tempFile = picpath;
			// The picture path is also stored as picBottom's tag, the same way showSelectPhotoAnim
			// marks a selected picture.
			picBottom.setTag(picpath);
			setExistPic();
			isExistPic = true;
		}
	}
	
	//最后发过来通知文本信息
	private void setDataForNoti(NotificationContent nc) {
		contentEt.setText(nc.getMsgcontent());
		subTitle = nc.getTitle();
		if(subTitle != null && subTitle.length() > 0){
			titleEt.setText(subTitle);
			titleEt.setSelection(subTitle.length());
		}
	}
	
	//最后发过来隐患文本信息
	private void setDataForDanger(Danger danger) {
		// Only the stored message text goes back into the content box; the subject is routed
		// through setSubject.
		contentEt.setText(danger.getMsgcontent());
		subjectName = danger.getSubject();
		setSubject(subjectName);
	}
	
	/**
	 * Matches the three fixed inspection labels and replays the button click, so setSubTitle both
	 * sets subjectName and disables that button. Any other value, including an empty string,
	 * selects nothing.
	 */
	private void setSubject(String subject){
		if(subject.equals("日巡查")){
			onClick(dayCheckBtn);
		}else if(subject.equals("周检查")){
			onClick(weekCheckBtn);
		}else if(subject.equals("月综合检查")){
			onClick(monthCheckBtn);
		}
	}

	@SuppressWarnings("unchecked")
	private void initSelectData(Intent getIntent){
		// selectIndex defaults to 0 (students); values other than 0 or 1 store no selected data.
		selectIndex = getIntent.getIntExtra("selectIndex", 0);
		if(selectIndex == 0){
			selectedStudents = getIntent.getParcelableArrayListExtra("selectedData");
		}else if(selectIndex == 1){
			selectedGroups = getIntent.getParcelableArrayListExtra("selectedData");
		}
		// Recipients are then read from preferences, not from selectedData, before the layout is
		// configured.
		getCustomSuccess();
		initLayout();
	}
	
	private void initLayout(){
		// Hides the title field and the contact picker, shows the subject buttons and action bar,
		// and fixes sendType to 601.
		titleEt.setVisibility(View.GONE);
		addContact.setVisibility(View.GONE);
		selectSubject.setVisibility(View.VISIBLE);
		actionLayout.setVisibility(View.VISIBLE);
		sendType = 601;
		
		//通过缓存加载老师帐号默认的科目
		if(where == NORMAL){
			// Only a comma-separated preference value yields a subject. For example, "A,B" gives
			// "A"; a value without a comma leaves subjectName unchanged, initially empty.
			String subject = helper.getString("select_teacher_subject", "");
			if(subject.contains(",")){
				String s[] = subject.split(",");
				subjectName = s[0];
			}
			setSubject(subjectName);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//发送
		case R.id.top_bar_right_btn:
			if(sendlock){
				// The trimmed content's word count is checked before anything else. With the
				// default limit, 501 words shows a toast and nothing is sent.
				int size=CommUtils.getWordCount(contentEt.getText().toString().trim());
				if(size>mSmsMaxCount){
					ToastUtil.showToast(this, "您发送的内容字数超过了最大允许的个数");
				}else{
					sendlock = false;
					toSend();
					sendlock = true;
				}
			}
			break;
		//选择图片
		case R.id.publish_picBottom:
			showSelectPhotoPop(v);
			break;
			//发送声音
		case R.id.publish_voiceBottom:
			// Recording needs an SD card; the popup receives the current ItemHolder tag, or null
			// if no clip is recorded.
			if (!ActivityTools.isSDCardExist()) {
				ToastUtil.showMessage(this, "没有SD卡");
				return;
			}
			CommonUtils.hideInputMethod(this);
			mRecordPop.show((ItemHolder) v.getTag());
		break;
		//选择科目
		case R.id.danger_dayCheckButton:
		case R.id.danger_weekCheckButton:
		case R.id.danger_monthCheckButton:
			setSubTitle(v);
			break;

			//清除
		case R.id.publish_clear:
			// Clearing empty content does nothing; otherwise a confirmation dialog is shown first.
			String content = contentEt.getText().toString();
			if (TextUtils.isEmpty(content)) {
				return;
			}
			clearContent();
		break;
		//取消
		case R.id.top_bar_left_btn_s:
			// Cancel goes through the overridden finish, which hides the keyboard.
			finish();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onRecordChanged(ItemHolder holder) {
		// On delete, the label, tag and path are reset. On save, they are updated only if the
		// recorded file exists, and the label shows the clip length formatted from
		// MediaManager.getTime.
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
		if(mRecordPop != null){
			mRecordPop.forceClose();
		}
	}
	
	///弹出选择图片
	private void showSelectPhotoPop(View v){
		// Whether the keyboard was actually hidden is passed to the popup's show call.
		boolean flag = CommonUtils.hideInputMethod(this);
		mPhotoPop.show(v, flag);
	}
	
	@Override
	public void onPhotoSelected(int type) {
		switch (type) {
		//照相
		case PhotoTypeSelectPop.TYPE_CAMERA:
			getFromCamera();
			break;
		//相册
		case PhotoTypeSelectPop.TYPE_GALLERY:
			getPicFromSDCard();
			break;
		//预览图片
		case PhotoTypeSelectPop.TYPE_PREVIEW:
			launchShowPhoto();
			break;
		}
	}
	//拍照
	private void getFromCamera() {
		// Both paths use the current time in milliseconds. The processed file gets an extra "0"
		// before the extension, so for a time of 123 the files are 123.jpg and 1230.jpg and never
		// collide.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			imageFilePath = Constant.Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + ".jpg";
			// Paths are kept on App so the CAMERA_CALLBACK branch of onActivityResult can read
			// them back.
			app.setImgpath(imageFilePath);
			newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + "0" + ".jpg";
			app.setNewimgpath(newFile);
			File imageFile = new File(imageFilePath);
			Uri photoUri = Uri.fromFile(imageFile);
			// The "output" extra tells the camera to write the full image to this file URI.
			intent.putExtra("output", photoUri);
			startActivityForResult(intent, CAMERA_CALLBACK);
		} else {
			Toast.makeText(this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
		}
	}
	
	//从相册选择照片
	private void getPicFromSDCard() {
		Intent intent = new Intent();
		intent.setType("image/*"); //开启Pictures画面Type设定为image
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser result comes back under SELIMG_CALLBACK and is resolved to a file path
		// there.
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				SELIMG_CALLBACK);
	}
	
	private void launchShowPhoto() {
		Intent intent = new Intent(S_DangerActivity.this, ShowPicActivity.class);
		intent.putExtra("picPath", tempFile);
		// Request code 5; if the preview screen returns result code 5, onActivityResult removes
		// the picture.
		startActivityForResult(intent, 5);
	}
	
	private void clearContent() {
		NotiDialog dialog = new NotiDialog(S_DangerActivity.this);
		dialog.show();
		dialog.setContentStr("确定要清除所写内容吗?");
		// Confirming clears only the report text; the rectification plan and attachments are kept.
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentEt.setText("");
			}
		}).setNegativeListener(null);
	}
	
	private void toSend() {
		String uuid = UUID.randomUUID().toString();
		
		// The sent body combines three labelled sections: has-hazard yes/no from the checkbox, the
		// report text, and the rectification plan, with a fallback word when the plan is empty.
		String msgContent = "存在安全隐患："+(checkBox.isChecked() ? "是" : "否") + "\n\n"+
		"报告内容："+contentEt.getText().toString() + "\n\n"+
		"整改方案："+(TextUtils.isEmpty(rectifyEt.getText().toString()) ? "无" : rectifyEt.getText().toString());

		final MessageData data = new MessageData();
		data.functionName = entity.name;
		data.selectIndex = selectIndex;

		data.picPath = tempFile;
		// The original picture path comes from App, where the camera and gallery branches store
		// it.
		data.origiPicPath = app.getImgpath();
		subTitle = titleEt.getText().toString().trim();
		
		// initDanger runs before validation so that data.voicePath is set when
		// StringUtil.checkVoicePicIsExist inspects it.
		initDanger(data,msgContent);
		
		if(checkSend() && StringUtil.checkVoicePicIsExist(this, data.picPath, data.voicePath)) {
			data.sendType = sendType ;
			data.recevierIds = recevierIds;
			data.recevierNames = recevierNames;
			data.readStatus = 1;
			data.Mid = uuid ;
			data.date = String.valueOf(new TimeUtil(this).getTime());
			// The message is stored before the sent list is loaded at the end, so the opened send
			// box includes it.
			publishBiz.insertMessagedata(data);//确定选过后就将发送的信息暂存

			XXTEntity entity =  new XXTEntity();
			ItemHolder tag = (ItemHolder) voiceBottom.getTag();
			// A voice clip counts as present only when voiceBottom carries an ItemHolder with a
			// non-empty path.
			boolean isExistVoice = !(tag == null || TextUtils.isEmpty(tag.path)) ;
			entity.setClassName(this.recevierNames);
			if(!TextUtils.isEmpty(msgContent)){
				entity.setContent(msgContent);
			}else if(isExistPic && isExistVoice){
				entity.setContent("一条【声音】【图片】消息.");
			}else if(isExistPic && !isExistVoice){
				entity.setContent("一条【图片】消息.");
			}else if(!isExistPic && isExistVoice){
				entity.setContent("一条【声音】消息.");
			}
			// The sender id comes from the same preference key that getCustomSuccess uses for the
			// recipient ids.
			String identityId = helper.getString("select_identityId", "");
			entity.setFromId(identityId);
			entity.setFunctionId(sendType +"");
			entity.setDrawableId(sendType +"");
			entity.setTime(data.date);
			String showName = "已发隐患排查报告";
			entity.setClassName(showName);
			entity.setTop(false);
			entity.setReadableSize(0);
			entity.setuId(identityId);
			entity.setDirection(0);
			entity.setReceverId(this.recevierIds);
			mainDao.insertSended(entity,sendType+"",identityId,showName.equals("")?this.entity.name:showName);
			// Pops this activity from ActivityManagerCommon first, so that an older
			// SendBoxActivity below it is finished and not duplicated by the one started next.
			popPublishActivity();
			
			// Loads all stored sent messages of this sendType and passes them serialized to
			// SendBoxActivity.
			List<MessageData> list = boxBiz.getSendedMessagesOfType(sendType+"");
			Intent intent = new Intent(this, SendBoxActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("messageDatas", (Serializable)list);
			intent.putExtras(bundle);
			intent.putExtra("titleName", getTitleBySendType());
			intent.putExtra("action", 0);
			startActivity(intent);
			finish();
		}
	}
	
	private void popPublishActivity(){
		try{
			// Removes this activity from the manager's stack; if the new top is a SendBoxActivity,
			// it is finished as well. A NullPointerException from the manager is ignored so
			// sending still completes.
			managerCommon.popActivity(this);
			if(managerCommon.currentActivity()!=null && 
					managerCommon.currentActivity().getClass().equals(SendBoxActivity.class)){
				managerCommon.currentActivity().finish();
			}
		}catch(NullPointerException e){}
	}
	
	private String getTitleBySendType(){
		// The title is fixed and does not vary with sendType.
		return "已发安全隐患排查报告";
	}
	
	//如果通知时发送声音则更新data的声音路径
	private void initNotice(MessageData data,String msgContent){
		NotificationContent content = new NotificationContent();
		if(!TextUtils.isEmpty(mVoicePath)){
			MediaManager manager = new MediaManager();
			content.setVoicelength(manager.getTime(mVoicePath)/1000);
			manager.releasePlayer();
			data.voicePath = mVoicePath;
		}
		content.setMsgcontent(msgContent);
		content.setTitle(subTitle);
		data.setContent(content);
	}
	
	private void initDanger(MessageData data,String msgContent) {
		DangerContent content = new DangerContent();
		// The voice length and path are attached only when a clip was recorded; the MediaManager
		// player is released right after the length is read.
		if(!TextUtils.isEmpty(mVoicePath)){
			MediaManager manager = new MediaManager();
			content.setVoicelength(manager.getTime(mVoicePath)/1000);
			manager.releasePlayer();
			data.voicePath = mVoicePath;
		}
		content.setMsgcontent(msgContent);
		// The title is the inspection type plus a fixed suffix, and the subtitle is the bare type.
		// Both are empty-based if no type was chosen, but checkSend blocks that case for type 0
		// and sendType 601.
		content.setTitle(subjectName+" 隐患排查");
		content.setSubtitle(subjectName);
		data.setContent(content);
		
	}
	
	private boolean checkSend(){
		boolean result = false;
		String content = contentEt.getText().toString().trim();
		// For type-0 entities with sendType 601, the inspection type is checked before the text,
		// so a missing type is reported first.
		if(entity.type == 0 && sendType == 601){
			if(TextUtils.isEmpty(subjectName)){
				ToastUtil.showMessage(this, "请先选择排查类型再进行发送操作.");
				return result;
			}else if(TextUtils.isEmpty(content)){
				ToastUtil.showMessage(this, "发送内容不能为空.");
				return result;
			}
		}
		// For other sendTypes, a picture, voice clip or text is enough. Every path then requires
		// recipients; for example, with a type and text but empty recevierIds, the result is false
		// with the select-recipient toast.
		if(sendType != 601 && TextUtils.isEmpty(tempFile) && TextUtils.isEmpty(mVoicePath) && TextUtils.isEmpty(content)){
			ToastUtil.showMessage(S_DangerActivity.this, "发送内容不能为空.");
		}else if(TextUtils.isEmpty(recevierIds)){
			ToastUtil.showMessage(S_DangerActivity.this, getResources().getString(R.string.select_relation_first));
		}else{
			result = true;
		}
		return result;
	}
	
	private void setSubTitle(View v){
		// Re-enables the previously chosen button so that only the new choice appears selected.
		if(clickButton!=null){
			clickButton.setEnabled(true);
		}
		clickButton = (Button) v;
		clickButton.setEnabled(false);
		subjectName = ((Button)v).getText().toString();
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
		// Counts words with the same CommUtils.getWordCount used by the send check, so the clear
		// label and the limit agree.
		String content = contentEt.getText().toString();
		int length = CommUtils.getWordCount(content);
		if (length == 0) {
			clear.setBackgroundResource(R.drawable.crowd_bg2_selector);
			clear.setText("清除");
		} else {
			clear.setBackgroundResource(R.drawable.publish_tempright_selector);
			clear.setText("清除(" + length +")");
			// With limit 500: going from 499 to 501 toasts once, 502 does not toast again, and
			// dropping to 480 re-arms the toast.
			if(length <= mSmsMaxCount){
				isupdatetext = true;
			}else if(isupdatetext && length > mSmsMaxCount){
				isupdatetext = false;
				ToastUtil.showToast(this, "您输入的字符数已经超过了"+ mSmsMaxCount +"个");
			}
		}
	}
	
	private void getCustomSuccess() {
		//从缓存读取接收者的id和名称
		recevierIds = helper.getString("select_identityId", "");
		recevierNames = helper.getString("select_name", "");
		contactTv.setText(recevierNames);
	}

	@Override
	protected void onActivityResult(int requestCode ,int resultCode, Intent data) {
		// Both request 0 with result TO_SELECTCONCAT and request 66 reload recipients and layout
		// from the returned intent.
		if (requestCode == 0 && resultCode == TO_SELECTCONCAT) {
			if(data == null){
				return ;
			}
			initSelectData(data);
		}else if (requestCode == 20) {
			if(data == null){
				return ;
			}
			// Request 20 inserts the returned text at the current cursor position in the report
			// text.
			String content = data.getStringExtra("content");
			int index = contentEt.getSelectionStart();
			Editable editable = contentEt.getText();
			editable.insert(index, content);
		}
		if (requestCode == 66 ){
			if(data == null ){
				return ;
			}
			initSelectData(data);
		}
		//相册
		if (requestCode == SELIMG_CALLBACK) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					getContentResolver();
					// The gallery URI is resolved to a file path; the processed target is a
					// timestamped name carrying the source extension, and the source path goes to
					// App and tempFile before the size check.
					String path = CommUtils.getPathFromUri(uri, this);
			        if(path!=null){
			        	String extendName = FileUtil.getExtend(path);
				        newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator
								+ System.currentTimeMillis() + extendName + ".jpg";
						app.setNewimgpath(newFile);
						app.setImgpath(path);
						tempFile = path;
				        selectedPicture(1);
			        }else{
						ToastUtil.showMessage(this,"图片获取失败，请尝试其他图片");
					}
				} else {
					ToastUtil.showMessage(this,"图片获取失败，请尝试其他图片");
				}
			} 
		} else if (requestCode == CAMERA_CALLBACK) {
			// 照相
			if (resultCode == RESULT_OK) {
				// The paths prepared in getFromCamera are reread from App before the size check.
				imageFilePath = app.getImgpath();
				newFile = app.getNewimgpath();
				tempFile = imageFilePath;
				selectedPicture(0);
			}
		}else if(requestCode == 5){
			if(resultCode == 5){
				// Clearing the tag and state removes the picture that was shown in the preview.
				picBottom.setTag(null);
				removePicture();
			}
		}else if(requestCode == 100 && resultCode == RESULT_OK){//选择显示的图片返回
			// DealPicActivity has written the processed file to App's newimgpath, which becomes
			// the picture that is sent.
			tempFile = app.getNewimgpath();
			showSelectPhotoAnim(tempFile);
			isExistPic = true;
			setExistPic();
		}
	}
	
	private void showSelectPhotoAnim(String path){
		// The tag marks that a picture is selected, even if the preview popup fails.
		picBottom.setTag(path);
		try{
			new PhotoDisplayAnimPop(this).show(path);
		}catch(Exception e){
			// If the preview cannot be shown, a new target path without the ".jpg" suffix is built
			// and the source is sent through selectedPicture again.
			String extendName = FileUtil.getExtend(path);
			newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + extendName ;
			app.setNewimgpath(newFile);
			app.setImgpath(path);
			tempFile = path;
			LogUtil.info("json", "tempFile= "+tempFile);
	        selectedPicture(1);
		}
	}
	
	private void removePicture() {
		// Clears the picture paths in both this activity and App, then restores the default icon,
		// wrap-content sizing and the text label (second child).
		tempFile = null;
		app.setImgpath("");
		app.setNewimgpath("");
		isExistPic = false;
		picIv.setBackgroundResource(R.drawable.publish_pic_selector);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		picIv.setLayoutParams(params);
		picBottom.getChildAt(1).setVisibility(View.VISIBLE);
	}
	
	private void selectedPicture(int type) {
		// Rejects a null or empty path before touching the file system.
		if(tempFile == null || TextUtils.isEmpty(tempFile)){
			ToastUtil.showMessage(this, "你选择的照片已经不存在..");
			return ;
		}
		File file = new File(tempFile);
		long size = CommUtils.getFileSize(file );
		int maxSize = 5;
		// The limit is 5 × 1024 × 1024 = 5,242,880 bytes; for example, a 6,000,000-byte file is
		// refused with a toast.
		if(size > maxSize * 1024 * 1024 ){
			ToastUtil.showMessage(this, "图片大小不能超过"+maxSize+"M," +"请重新选择..");
			return ;
		}else{
			LogUtil.info("json", "图片大小:"+size);
			LogUtil.info("json", "图片文件 :"+tempFile);
			LogUtil.info("json", "新图片文件 :"+newFile);
			// DealPicActivity gets the source path and App's target path; its result returns as
			// request 100.
			Intent i = new Intent(this,DealPicActivity.class);
			i.putExtra("picPath", tempFile);
			i.putExtra("newFile", app.getNewimgpath());
			startActivityForResult(i, 100);
		}
	    
	}
	
	private void setExistPic() {
		// Builds a 65×65 thumbnail of tempFile. If none can be made, all picture paths and the tag
		// are cleared and a toast is shown.
		selectBitmap = BitmapUtil.getImageThumbnail6x6( tempFile, 65, 65);
		if(selectBitmap == null){
			ToastUtil.showMessage(this, "您选择的图片不存在");
			tempFile = "";
			app.setImgpath("");
			app.setNewimgpath("");
			picBottom.setTag(null);
		}else{
			// The first child of picBottom becomes a 65×65 image with 5-pixel top and bottom
			// margins, and the text label (second child) is hidden.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(65,65);
			params.topMargin = 5;
			params.bottomMargin = 5;
			picBottom.getChildAt(0).setLayoutParams(params);
			((ImageView) picBottom.getChildAt(0)).setBackgroundDrawable(new BitmapDrawable(selectBitmap));
			picBottom.getChildAt(1).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// Back clears App's image path. With text entered, the activity finishes directly and the
		// key is reported unhandled; with no text, the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().setImgpath("");
			String content = contentEt.getText().toString();
			if(!TextUtils.isEmpty(content)){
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
		// Every close path, including cancel, send and back, hides the soft keyboard here before
		// the activity finishes.
		CommonUtils.hideInputMethod(this);
		super.finish();
	}
	
	private SystemServiceRingReceiver mRingReceiver;
	@Override
	protected void onDestroy() {
		// Both popups are dismissed and their references dropped before the activity is destroyed.
		if(mRecordPop != null){
			mRecordPop.dismiss();
			mRecordPop = null;
		}
		if(mPhotoPop != null){
			mPhotoPop.dismiss();
			mPhotoPop = null;
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; it is ignored so destruction continues.
		try{
			mRingReceiver.stopListening(this);
			unregisterReceiver(mRingReceiver);	
		}catch(IllegalArgumentException e){}
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			int[] location =new int[2];
			contentEt.getLocationOnScreen(location);
		}
	}
	
	private void toSendUrgentNotice() {
		String content = contentEt.getText().toString().trim();
		String uuid = UUID.randomUUID().toString();
		MessageData data = new MessageData();
		data.sendType = sendType ;
		data.functionName = "全校通知";
		data.date = String.valueOf(new TimeUtil(this).getTime());
		data.Mid = uuid ;
		data.readStatus = 1;
		data.recevierNames = "全体师生";
		UrgentNotice urgentNotice = new UrgentNotice();
		urgentNotice.setContent(content);
		data.setContent(urgentNotice);
		publishBiz.insertMessagedata(data);
		XXTEntity entity =  new XXTEntity();
		entity.setClassName(getResources().getString(R.string.sended_urgent_notice));
		entity.setContent(content);
		String identityId = helper.getString("select_identityId", "");
		entity.setFromId(identityId);
		entity.setFunctionId(sendType +"");
		entity.setDrawableId(sendType+"");
		entity.setTime(data.date);
		entity.setTop(false);
		entity.setReadableSize(0);
		entity.setuId(identityId);
		entity.setDirection(0);
		mainDao.insertSended(entity,sendType +"",identityId,getResources().getString(R.string.sended_urgent_notice));
		
		popPublishActivity();
		BoxBiz boxBiz = new BoxBiz(this);
		List<MessageData> list = boxBiz.getSendedMessagesOfType(sendType+"");
		Intent intent = new Intent(this, SendBoxActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageDatas", (Serializable)list);
		intent.putExtras(bundle);
		intent.putExtra("titleName", "全校通知");
		intent.putExtra("action", 0);
		startActivity(intent);
		finish();
		
	}
	
	
	private static String mIdentityId;//接收ID

	@Override
	public boolean onParseException(Object arg0) {
		// A parse failure is reported to the user with the no-network message.
		ToastUtil.showMessage(this, getResources().getString(R.string.comm_noNetwork_available));
		return false;
	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		// A toast is shown before the base class handles the network exception.
		ToastUtil.showMessage(this, "网络连接异常");
		super.onNetExceptionOccur(e);
	}
	
}
