/*
 * Composes a report-material notice (title, deadline, content, recipients and an optional
 * picture), then records it as a sent message and opens the sent box for its type. onCreate wires
 * the views and reads the launching intent, which either carries freshly chosen recipients (where
 * is NORMAL) or a saved MessageData to edit again (where is TRANSFOM_SEND). Picture handling runs
 * as a chain of activity results: camera or gallery, then a size check, then DealPicActivity, then
 * a thumbnail. Working paths are kept both in fields and on the App object so they are still there
 * when results come back. Sending validates the form, writes a MessageData through PublishBiz and
 * a summary entry through MainMessageBiz, then replaces any open SendBoxActivity with a new one.
 */
package cn.dallator.xxt2.module.message.activity.officer;

import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant.Common;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.common.activity.ShowPicActivity;
import cn.dallator.xxt2.module.common.dialog.DateTimePickDialogUtil;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult.Customgroup;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult.Users;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.Meeting;
import cn.dallator.xxt2.module.message.entity.MeetingContent;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.view.PhotoDisplayAnimPop;
import cn.dallator.xxt2.view.view.PhotoTypeSelectPop;
import cn.dallator.xxt2.view.view.PhotoTypeSelectPop.OnPhotoSelectListener;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ReportMaterialActivity extends BaseActivity implements OnClickListener, TextWatcher,OnPhotoSelectListener,OnFocusChangeListener {

	/**
	 * Launch mode read from the "where" extra; it decides how the form is filled and what the
	 * contact picker receives.
	 */
	private int where = NORMAL;

	private Button leftButton;
	private ImageButton addContact;
	private Button rightButton;
	private Button clear;

	private ImageView picIv;

	public static final int TO_SELECTCONCAT = 0;

	private final static int OFFICER_COMMONWORK_REPORTMATERIAL = 608;
	public static final int DELETE_PIC = 7;
	public static final int CAMERA_CALLBACK = 8;
	private TextView titleTv;
	private CommonWkListEntity entity;
	private String subTitle = "";
	public static final int NORMAL = 0;
	public static final int SELIMG_CALLBACK = 6;

	private String imageFilePath = "";

	/**
	 * Function code stored with the message and the main-list entry; initLayout resets it to 608,
	 * and it selects which sent messages the sent box lists.
	 */
	private int sendType = OFFICER_COMMONWORK_REPORTMATERIAL;
	private PublishBiz publishBiz;

	/**
	 * 0 means selectedStudents holds the recipients, 1 means selectedGroups does; other values
	 * leave both unset.
	 */
	private int selectIndex = 0;
	private ArrayList<Users> selectedStudents;
	private ArrayList<Customgroup> selectedGroups;

	/**
	 * Comma-joined recipient names shown in contactTv and stored with the message; recevierIds
	 * holds the matching ids and must be non-empty before checkSend lets a send through.
	 */
	private String recevierNames = "无";
	private TextView contactTv;

	/**
	 * True once a picture is attached; picBottom's tag holds that picture's path so a cancelled
	 * edit can fall back to it.
	 */
	private boolean isExistPic;
	/**
	 * Path of the picture currently being processed or attached, and the path given to the preview
	 * and to the saved message.
	 */
	private String tempFile;
	public static final int TRANSFOM_SEND = 2;
	private PreferencesHelper helper;
	private BoxBiz boxBiz;
	private LinearLayout picBottom;
	private MessageData messageData;
	private LinearLayout actionLayout;
	private ActivityManagerCommon managerCommon;
	private String recevierIds;
	private MainMessageBiz mainDao = null;// 数据操作类
	private PhotoTypeSelectPop mPhotoPop;

	/**
	 * Cleared while toSend runs and restored straight after; toSend runs synchronously inside the
	 * click handler.
	 */
	private boolean sendlock = true;
	private Bitmap selectBitmap;
	private App app;
	private String newFile;
	
	private EditText titleEt;
	private EditText contentEt;
	/**
	 * Upper word count for the content, compared against CommUtils.getWordCount in both the send
	 * check and the live counter.
	 */
	private int mSmsMaxCount = 500;
	private RelativeLayout reportDateLayout;
	private TextView reportTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before initData runs, because initData fills them from the intent.
		setScreenOn();
		setContentView(R.layout.activity_officer_commonwork_reportmaterial);
		mainDao = new MainMessageBiz(getApplicationContext());
		initView();
		initData();
		mPhotoPop = new PhotoTypeSelectPop(this);
		mPhotoPop.setOnPhotoSelectListener(this);
		managerCommon = ActivityManagerCommon.getScreenManager();
	}
	
	private void initView() {
		picBottom = (LinearLayout) findViewById(R.id.report_publish_picBottom);
		actionLayout = (LinearLayout) findViewById(R.id.report_publish_actionBottom);
		picIv = (ImageView) findViewById(R.id.report_publish_picIv);
		leftButton = (Button) findViewById(R.id.top_bar_left_btn_s);
		rightButton = (Button) findViewById(R.id.top_bar_right_btn);
		rightButton.setText("发 送");
		rightButton.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		clear = (Button) findViewById(R.id.report_publish_clear);

		contactTv = (TextView) findViewById(R.id.report_publish_contactText);
		addContact = (ImageButton) findViewById(R.id.report_publish_addContact);

		titleEt = (EditText) findViewById(R.id.report_title);
		contentEt = (EditText) findViewById(R.id.report_content);
		reportDateLayout = (RelativeLayout) findViewById(R.id.report_date_layout);
		reportTv = (TextView) findViewById(R.id.report_date_TextView);

		clear.setOnClickListener(this);
		reportDateLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		contentEt.setOnClickListener(this);
		contentEt.setOnFocusChangeListener(this);
		picBottom.setOnClickListener(this);
		contentEt.addTextChangedListener(this);
		addContact.setOnClickListener(this);
	}

	private void initData() {
		app = (App) getApplication();
		helper  = new PreferencesHelper(this);
		clear.setText("清除");
		boxBiz = new BoxBiz(getApplicationContext());
		publishBiz = new PublishBiz(this);
		Intent getIntent = getIntent();
		where = getIntent.getIntExtra("where", 0);
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		if (where == NORMAL) {
			initSelectData(getIntent);

		} else if (where == TRANSFOM_SEND) {
			initAgain(getIntent);
		}

		titleTv.setText("上报材料通知");
		// Both sides of this comparison are the same literal, so the limit becomes 200 and the 500
		// branch is not taken.
		if ("上报材料通知".equals("上报材料通知")) {
			mSmsMaxCount = 200;
		} else {
			mSmsMaxCount = 500;
		}
	}

	/**
	 * 重新编辑
	 * @param getIntent
	 */
	private void initAgain(Intent getIntent) {
		// Restores a saved message for editing, taking recipients, send type and function name
		// from MessageData instead of from a selection list.
		messageData = (MessageData) getIntent
				.getSerializableExtra("messageData");
		selectIndex = messageData.selectIndex;
		sendType = messageData.sendType;
		entity = new CommonWkListEntity();
		recevierIds = messageData.recevierIds;
		recevierNames = messageData.recevierNames;
		entity.name = messageData.functionName;
		setDataForNoti(messageData.getNotification());

		titleTv.setText("上报材料通知");
		recevierIds = messageData.recevierIds;
		// initLayout runs after the saved sendType has been copied, so sendType ends up as 608
		// here too.
		initLayout();
		String picpath = messageData.picPath;
 		// Sets the tag before setExistPic so that path counts as the attached picture; if no
 		// thumbnail can be made, setExistPic clears the tag and the paths again, but isExistPic is
 		// still set true.
 		if (!TextUtils.isEmpty(picpath)) {
			tempFile = picpath;
			picBottom.setTag(picpath);
			setExistPic();
			isExistPic = true;
		}
	}

	/**
	 * The title is set and the cursor moved to its end only when the saved title is non-empty.
	 */
	private void setDataForNoti(NotificationContent data) {
		contentEt.setText(data.getMsgcontent());
		subTitle = data.getTitle();
		if (subTitle != null && subTitle.length() > 0) {
			titleEt.setText(subTitle);
			titleEt.setSelection(subTitle.length());
		}
	}

	private void setDataForMeeting(Meeting data) {
		contentEt.setText(data.getMsgcontent());
	}

	

	/**
	 * 初始化发送对象
	 * @param getIntent
	 */
	private void initSelectData(Intent getIntent) {
		// The same "selectedData" extra is read as student users or as groups depending on
		// selectIndex; this method also handles picker results that carry these extras.
		selectIndex = getIntent.getIntExtra("selectIndex", 0);
		if (selectIndex == 0) {
			selectedStudents = getIntent
					.getParcelableArrayListExtra("selectedData");
		} else if (selectIndex == 1) {
			selectedGroups = getIntent
					.getParcelableArrayListExtra("selectedData");
		}
		
		// Recipient ids and names must be built before the layout is set up so contactTv shows
		// them.
		getCustomSuccess();
		initLayout();
	}
	
	/**
	 * 初始化样式
	 */
	private void initLayout() {
		
		titleEt.setVisibility(View.VISIBLE);
		addContact.setVisibility(View.VISIBLE);
		actionLayout.setVisibility(View.VISIBLE);
		sendType = 608;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn_s:
			finish();
			break;
		case R.id.top_bar_right_btn:
			if (sendlock) {
				// The word count is taken from the trimmed content; above mSmsMaxCount the send is
				// refused with a toast.
				int size =CommUtils.getWordCount(contentEt.getText().toString().trim());
				if (size > mSmsMaxCount) {
					ToastUtil.showToast(ReportMaterialActivity.this,"您发送的内容字数超过了最大允许的个数");
				}else {
					sendlock = false;
					toSend();
					sendlock=true;
				}
			}
			break;
			
		case R.id.report_publish_picBottom:
			showSelectPhotoPop(v);
			break;
		case R.id.report_publish_addContact:
			toSelectContact();
			break;
			
		case R.id.report_date_layout:
			// Seeds the date-time dialog with the current time in a year-month-day-hour-minute
			// pattern; the dialog writes the chosen value into reportTv, which checkSend later
			// reads.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年M月d日 HH:mm");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this,str);
			dateTimePicKDialog.dateTimePicKDialog(reportTv);

			break;

		case R.id.report_publish_clear:
			String content  = contentEt.getText().toString();
			// The confirmation dialog is shown only when there is content to clear.
			if (!TextUtils.isEmpty(content)) {
				clearContent();
			}
			break;
		}
	}
	
	
	private void showSelectPhotoPop(View v) {
		// Hides the keyboard first and passes on whether it was showing, so the popup can adjust
		// how it is shown.
		boolean flag = CommonUtils.hideInputMethod(this);
		mPhotoPop.show(v, flag);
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

		default:
			break;
		}
	}
	
	/**
	 * 选择联系人
	 */
	private void toSelectContact() {
		// Opens the teacher contact picker for TO_SELECTCONCAT; a new selection expects the
		// current list and enterType 3, an edit passes the id string and enterType 2.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, O_AddContactTeacherActivity.class);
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
		startActivityForResult(intent, TO_SELECTCONCAT);
	}
	
	
	
	private void getFromCamera() {
		// Capture is allowed only when external storage is mounted, because the photo is written
		// to a file path there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Both the capture path and the processed-output path are named from the current time;
			// the extra "0" keeps the output name distinct from the capture name even in the same
			// millisecond.
			imageFilePath = Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + ".jpg";
			// Stored on App so onActivityResult can read the paths back when the camera returns.
			app.setImgpath(imageFilePath);
			
			newFile = Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + "0" + ".jpg";
			app.setNewimgpath(newFile);
			File imageFile = new File(imageFilePath);
			Uri photoUri = Uri.fromFile(imageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, CAMERA_CALLBACK);
		} else {
			Toast.makeText(ReportMaterialActivity.this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从相册选取图片
	 */
	private void getPicFromSDCard() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(intent, "选择图片"),
				SELIMG_CALLBACK);
	}

	
	private void launchShowPhoto() {
		// Request code 5; returning result code 5 from the preview means the picture was removed.
		Intent intent = new Intent(this,ShowPicActivity.class);
		intent.putExtra("picPath", tempFile);
		startActivityForResult(intent, 5);
	}

	private void clearContent() {
		NotiDialog dialog = new NotiDialog(this);
		dialog.show();
		dialog.setContentStr("确定要清除所写内容吗?");
		// Only the positive button clears the content; the negative button is given no listener.
		dialog.setPositiveListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				contentEt.setText("");
			}
		}).setNegativeListener(null);
	}

	/**
	 * 
	 * 功能说明：点击发送
	 */
	private void toSend() {
		// checkSend shows its own toast, so a failed check just returns.
		if (!checkSend()) {
			return;
		}
		
		
		String uuid = UUID.randomUUID().toString();
		// The message body is the title, deadline and content, each with a label and separated by
		// blank lines; this text goes into both the notification and the main-list entry.
		String msgContent = "标题："+titleEt.getText().toString()+"\n\n";
		msgContent += "截止日期："+reportTv.getText().toString()+"\n\n";
		msgContent += "材料内容："+contentEt.getText().toString();
		
		final MessageData data = new MessageData();
		data.functionName = "上报材料通知";

		
		data.selectIndex =	selectIndex;
		data.picPath = tempFile;
		data.origiPicPath = app.getImgpath();
		// subTitle must be set before initNotice, which copies it into the notification title.
		subTitle = titleEt.getText().toString().trim();
		initNotice(data, msgContent);

		data.sendType = sendType;
		data.recevierIds = recevierIds;
		data.recevierNames = recevierNames;
		data.readStatus = 1;
		// A random UUID is the message id stored with the record.
		data.Mid = uuid;
		data.date = String.valueOf(new TimeUtil(ReportMaterialActivity.this).getTime());

		publishBiz.insertMessagedata(data);

		// **************************插入主缓存数据**************************
		XXTEntity entity = new XXTEntity();
		entity.setClassName(recevierNames);
		if (!TextUtils.isEmpty(msgContent)) {
			entity.setContent(msgContent);
		} else if (isExistPic) {
			entity.setContent("一条【图片】消息.");
		}
		String sId = helper.getString("select_identityId", "");
		entity.setFromId(sId);
		entity.setFunctionId(sendType + "");
		entity.setDrawableId(sendType + "");
		entity.setTime(data.date);
		String drawId = "已发上报材料通知";
		// This overwrites the class name set from recevierNames above, so the entry shows the
		// fixed sent-notice label.
		entity.setClassName(drawId);
		entity.setTop(false);
		entity.setReadableSize(0);
		entity.setuId(sId);
		entity.setDirection(0);

		/** 接收者的id */
		entity.setReceverId(recevierIds);
		// drawId is the non-empty label, so the label, not this.entity.name, is passed as the
		// display name.
		mainDao.insertSended(entity, String.valueOf(sendType), sId,
				"".equals(drawId) ? this.entity.name : drawId);

		// 打开已发页面
		popPublishActivity();
		List<MessageData> sendedDatas = boxBiz.getSendedMessagesOfType(sendType
				+ "");
		Intent intent = new Intent(ReportMaterialActivity.this,
				SendBoxActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageDatas", (Serializable) sendedDatas);
		intent.putExtras(bundle);
		intent.putExtra("titleName", getTitleBySendType());
		intent.putExtra("action", 0);
		startActivity(intent);
		finish();
	}

	/**
	 * <p>
	 * 推出发送前的activity
	 * </p>
	 */
	private void popPublishActivity() {
		// Removes this activity from the manager's stack and finishes any SendBoxActivity now on
		// top, so only the new sent box stays open; a NullPointerException in this step is caught
		// and ignored.
		try {
			managerCommon.popActivity(this);
			if (managerCommon.currentActivity() != null) {
				if (managerCommon.currentActivity().getClass()
						.equals(SendBoxActivity.class)) {
					managerCommon.currentActivity().finish();
				}
			}
		} catch (NullPointerException e) {

		}
	}

	/**
	 * 已发页面的标题
	 * @return
	 */
	private String getTitleBySendType() {
		return "已发上报材料通知";
	}

	/**
	 * 初始化notice类型数据对象
	 * @param data
	 * @param msgContent
	 */
	private void initNotice(MessageData data, String msgContent) {
		NotificationContent noti = new NotificationContent();
		noti.setMsgcontent(msgContent);
		noti.setTitle(subTitle);
		data.setContent(noti);
	}

	MeetingContent meeting = new MeetingContent();

	/**
	 * 初始化会议类型数据对象
	 * 
	 * @param data
	 * @param msgContent
	 */
	private void initMeeting(MessageData data, String msgContent) {
		// Fills the shared meeting field with the given text and sets it as the message content;
		// the title is built from the titleEt view itself, not from its text.
		meeting.setMsgcontent(msgContent);
		meeting.setTitle(titleEt +" 上报材料通知");
		data.setContent(meeting);

	}

	private boolean checkSend() {
		// Fields are checked in order (title, deadline, content, recipients) and only the first
		// failing one is reported.
		String content = contentEt.getText().toString().trim();
		String date = reportTv.getText().toString().trim();
		String title = titleEt.getText().toString().trim();
		
		boolean ret  = true;
		if (TextUtils.isEmpty(title)) {
			ToastUtil.showMessage(this, "请填写上报材料标题");
			ret = false;
		}else if (date.equals("请选择")) {
			ToastUtil.showMessage(this, "请选择截至日期");
			ret = false;
		} else if (TextUtils.isEmpty(content)) {
			ToastUtil.showMessage(this, "发送内容不能为空.");
			ret  = false;
		}else if(TextUtils.isEmpty(recevierIds)){
			ToastUtil.showMessage(this, getResources().getString(R.string.select_relation_first));
			ret = false;
		}

		return ret;
	}

	/**
	 * Makes the over-limit toast appear once each time the count goes over the limit, not on every
	 * key press.
	 */
	private boolean isupdatetext = true;
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// With a limit of 200, the toast shows when the count goes to 201 and not again at 202; it
		// is re-armed once the count drops back to 200 or less.
		String content = contentEt.getText().toString();
		int length = CommUtils.getWordCount(content);
		 // An empty text resets the clear button to its plain look; otherwise the button shows the
		 // count, such as "清除(12)".
		 if (length==0) {
			clear.setBackgroundResource(R.drawable.crowd_bg2_selector);
			clear.setText("清除");
		}else {
			clear.setBackgroundResource(R.drawable.publish_tempright_selector);
			clear.setText("清除(" + length + ")");
			
			if (length > mSmsMaxCount) {
				if (isupdatetext && length > mSmsMaxCount) {
					isupdatetext = false;
					ToastUtil.showToast(this, "您输入的字符数已经超过了"+mSmsMaxCount+"个");
	    		}
	        } else {
	        	isupdatetext = true;
	        }
		}
	 }
	
	/**
	 * 名单选择回传数据
	 */
	private void getCustomSuccess() {
		// Turns the current selection into the id and name strings used for sending; for any other
		// selectIndex the previous values and contactTv's text are shown unchanged.
		if (selectIndex == 0) {
			String[] infos = buildUserId(selectedStudents);
			recevierIds = infos[0];
			recevierNames = infos[1];
		} else if (selectIndex == 1) {
			String[] infos = publishBiz.buildGroupUserId(selectedGroups);
			recevierIds = infos[0];
			recevierNames = infos[1];
		}
		contactTv.setText(recevierNames);
	}

	/**
	 * Joins each user's Sid and Sname into two comma lists, so users with Sid 12 and 34 give
	 * "12,34" after the trailing comma is deleted. A null or empty list returns an array whose two
	 * entries are both null.
	 */
	public String[] buildUserId(List<Users> list) {
		String[] strs = new String[2];
		StringBuilder builder = new StringBuilder();
		StringBuilder builder2 = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (Users s : list) {
				builder.append(s.Sid + ",");
				builder2.append(s.Sname + ",");
			}
			builder.deleteCharAt(builder.length() - 1);
			builder2.deleteCharAt(builder2.length() - 1);
			strs[0] = builder.toString();
			strs[1] = builder2.toString();
			return strs;
		}
		return strs;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The picker signals a new selection with result code TO_SELECTCONCAT, which is 0.
		if(requestCode == TO_SELECTCONCAT&&resultCode == TO_SELECTCONCAT){
			if (data != null) {
				initSelectData(data);
			}
		}else if(requestCode == 20) {
			if (data != null) {
				String content = data.getStringExtra("content");
				int index = contentEt.getSelectionStart();
				Editable editable = contentEt.getText();
				editable.insert(index, content);
			}
		}else if (requestCode==66) {
			if (data != null) {
				initSelectData(data);
				
			}
		}else if (requestCode==SELIMG_CALLBACK) {
			
			//相册返回结果
			if (resultCode == RESULT_OK) {
				if (data!=null) {
					Uri uri = data.getData();  
					getContentResolver();  
					// The gallery Uri has to map to a file path, because the size check and
					// DealPicActivity work on files.
					String path = CommUtils.getPathFromUri(uri, this);
					if (path!=null) {
						String extendName = FileUtil.getExtend(path);
						newFile = Common.YOUJIAOPIC_PATH + File.separator
								+ System.currentTimeMillis() +extendName+".jpg";
						app.setNewimgpath(newFile);
						
						app.setImgpath(path);
						tempFile = path;
						selectedPicture(1);
					}else {
						ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
					}
				}else {
					ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
				}
				
			}
		}else if (requestCode == CAMERA_CALLBACK) {
			//拍照返回的结果
			if (resultCode == RESULT_OK) {
				// The paths come back from App, where getFromCamera stored them before the camera
				// was started.
				imageFilePath = app.getImgpath();
				newFile = app.getNewimgpath();
				tempFile = imageFilePath;
				selectedPicture(0);
			}
		}else if (requestCode == 5) {
			//显示大图
			if (resultCode==5) {
				picBottom.setTag(null);
				removePicture();
			}
		} else if (requestCode == 100) {
			//处理图片
			if (resultCode==RESULT_OK) {
				// DealPicActivity wrote its output to the App's new-image path; that file becomes
				// the attached picture.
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
	 * Tags picBottom with the path first, so it counts as attached even if the animation fails. If
	 * the popup throws, a new output path is set and the picture goes through selectedPicture
	 * again.
	 */
	private  void  showSelectPhotoAnim(String path) {
		picBottom.setTag(path);
		try {
			final PhotoDisplayAnimPop animPop = new PhotoDisplayAnimPop(this);
			animPop.show(path);

		}catch (Exception e) {

			String extendName = FileUtil.getExtend(path);
			newFile = Common.YOUJIAOPIC_PATH + File.separator
					+ System.currentTimeMillis() + extendName;
			app.setNewimgpath(newFile);

			app.setImgpath(path);
			tempFile = path;
			LogUtil.info("json", "tempFile= " +tempFile);
			selectedPicture(1);
		}
	}
	
	/**
	 * 移除照片
	 */
	private void removePicture() {
		// Resets the working paths on App as well, so later camera or gallery results start clean;
		// child 1 of picBottom comes back in place of the thumbnail.
		tempFile = null;
		app.setImgpath("");
		app.setNewimgpath("");
		isExistPic = false;
		picIv.setBackgroundResource(R.drawable.publish_pic_selector);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		picIv.setLayoutParams(params);
		picBottom.getChildAt(1).setVisibility(View.VISIBLE);
		
	}
		
	private void selectedPicture(int type){
		// Pictures over 5 MB (5 * 1024 * 1024 = 5242880 bytes) are refused; others go to
		// DealPicActivity under request code 100, which writes to the App's new-image path.
		if (tempFile != null && !TextUtils.isEmpty(tempFile)) {
			File file = new File(tempFile);
			long size = CommUtils.getFileSize(file);
			if (size>5*1024*1024) {
				long maxSize = 5;
				ToastUtil.showMessage(this, "图片大小不能超过"+maxSize +"M,请重新选择..");
			}else {
				LogUtil.info("json", "图片大小:"+size);
				LogUtil.info("json", "图片文件 :"+tempFile);
				LogUtil.info("json", "新图片文件 :"+newFile);
				Intent i = new Intent(this,DealPicActivity.class);
				i.putExtra("picPath", tempFile);
				i.putExtra("newFile", app.getNewimgpath());
				
				startActivityForResult(i, 100);
			
			}
		}else {
			ToastUtil.showMessage(this, "你选择的照片已经不存在..");
		}
	}
	
	//有图片的时候显示图片
	private void setExistPic() {
		// Makes a 65 by 65 thumbnail; a null result means the file could not be read, so every
		// stored path and the tag are cleared.
		selectBitmap = BitmapUtil.getImageThumbnail6x6(tempFile, 65, 65);
		if (selectBitmap==null) {
			ToastUtil.showMessage(this, "您选择的图片不存在");
			tempFile ="";
			app.setImgpath("");
			app.setNewimgpath("");
			picBottom.setTag(null);
		}else {
			
			LinearLayout.LayoutParams params = new LayoutParams(65, 65);
			params.topMargin = 5;
			params.bottomMargin =5;
			// Child 0 of picBottom shows the thumbnail and child 1 is hidden; removePicture
			// reverses this.
			picBottom.getChildAt(0).setLayoutParams(params);
			((ImageView) picBottom.getChildAt(0)).setBackgroundDrawable(new BitmapDrawable(selectBitmap));
			picBottom.getChildAt(1).setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always clears App's image path; with content typed the activity finishes and the
		// event is reported as not handled, otherwise the default back handling runs.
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
	public boolean onParseException(Object tag) {
		ToastUtil.showMessage(this, getResources().getString(R.string.comm_noNetwork_available));
		return false;
	}
	
	@Override
	public void onNetExceptionOccur(NetException e) {
		ToastUtil.showMessage(this, "网络连接异常");
		super.onNetExceptionOccur(e);
	}

	@Override
	public void finish() {
		// Hides the keyboard on every exit path, since they all go through finish.
		CommonUtils.hideInputMethod(this);
		super.finish();
	};
	
	@Override
	protected void onDestroy() {
		// Dismisses the photo popup so it does not outlive the activity's window.
		if(mPhotoPop != null){
			mPhotoPop.dismiss();
			mPhotoPop = null;
		}
		super.onDestroy();
	}
	


	/**
	 * Holds a picture path with one of three state codes: delete (1), replace (2) or save (3).
	 */
	public static class ItemHolder {
		public static final int STATE_SAVE = 3, STATE_DELETE = 1,
				STATE_REPLACE = 2;
		public String path;
		public int state;

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Reads the content box's screen position when it gains focus; the result stays in a local
		// array.
		if (hasFocus) {
			int resultLoc_[] = new int[2];
			contentEt.getLocationOnScreen(resultLoc_);
		}
	

	}
	


}
