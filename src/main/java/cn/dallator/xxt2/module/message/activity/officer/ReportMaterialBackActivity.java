/*
 * Lets the user write a text reply to a report-material notice, optionally attach a picture, store
 * it as a sent message and then open the sent box. A picture goes from the camera or gallery
 * through a 5 MB size check, is edited in DealPicActivity and then shown as a thumbnail. The paths
 * of the current picture are kept on the App object, so they survive the trip through other
 * activities, while picBottom's tag holds the attached picture's path. On send, a MessageData is
 * stored through publishBiz and an XXTEntity through mainDao, and SendBoxActivity is started with
 * every sent message of type 609.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.comment.biz.CommentBiz;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.common.activity.ShowPicActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.Meeting;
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

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ReportMaterialBackActivity extends BaseActivity implements OnClickListener, TextWatcher,
		PhotoTypeSelectPop.OnPhotoSelectListener, OnFocusChangeListener {
	private String subTitle = "";
	/**
	 * Used as the function id, the drawable id and the key for getTitleBySendType, which only has
	 * a title for 609.
	 */
	private int sendType = 609;
	private MainMessageBiz mainDao = null;
	/**
	 * sendlock is cleared and set again around the synchronous toSend call; isExistPic becomes
	 * true once an edited picture is attached and false when it is removed.
	 */
	private boolean sendlock = true, isExistPic;
	/**
	 * Word limit as counted by CommUtils.getWordCount; initData lowers it to 200 before any text
	 * can be typed.
	 */
	private int mSmsMaxCount = 500;
	private Button rightButton;
	private Button clear;
	private TextView titleTv;
	private ImageView picIv;
	private ActivityManagerCommon managerCommon;
	private String imageFilePath = "";
	private String newFile;
	/**
	 * Holds the meeting's back id, which initNotice puts into the notification; toSend gives the
	 * message itself a new UUID under a local of the same name.
	 */
	private String Mid = "";
	private Bitmap selectBitmap;
	private EditText contentEt;
	private String meetingTitle = "";
	/**
	 * Path of the picture in progress or attached; it is sent as MessageData.picPath and may be
	 * null or empty when there is none.
	 */
	private String tempFile;
	/**
	 * Request codes for the gallery and the camera; preview uses 5 and the picture editor uses 100
	 * as literals.
	 */
	public static final int SELIMG_CALLBACK = 0x06;
	public static final int CAMERA_CALLBACK = 0x08;
	private PreferencesHelper helper;
	private CommonWkListEntity entity;
	private LinearLayout actionLayout;
	/**
	 * Its tag holds the path of the picture that is currently attached, or null.
	 */
	private LinearLayout picBottom;// 图片编辑
	private PhotoTypeSelectPop mPhotoPop;
	private App app;
	public static final int DELETE_PIC = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_report_material_back);
		mainDao = new MainMessageBiz(getApplicationContext());
		// initView must run first, because initData writes into the clear button and title views
		// that it looks up.
		initView();
		initData();
		mPhotoPop = new PhotoTypeSelectPop(this);
		mPhotoPop.setOnPhotoSelectListener(this);
		managerCommon = ActivityManagerCommon.getScreenManager();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		Button mLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		rightButton = (Button) findViewById(R.id.top_bar_right_btn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		clear = (Button) findViewById(R.id.report_content_clear);
		contentEt = (EditText) findViewById(R.id.report_content_Et);
		picBottom = (LinearLayout) findViewById(R.id.report_back_publish_picBottom);
		actionLayout = (LinearLayout) findViewById(R.id.report_back_publish_actionBottom);
		picIv = (ImageView) findViewById(R.id.report_back_publish_picIv);
		clear.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		contentEt.setOnClickListener(this);
		contentEt.setOnFocusChangeListener(this);
		contentEt.addTextChangedListener(this);
		picBottom.setOnClickListener(this);
		rightButton.setText("发 送");
		// 0 is View.VISIBLE.
		rightButton.setVisibility(0);
		mLeftBtn.setVisibility(0);
	}

	private BoxBiz boxBiz;
	private PublishBiz publishBiz;
	private CommentBiz mBiz;

	/**
	 * 初始化各个参数对象
	 */
	private void initData() {
		app = (App) getApplication();
		helper = new PreferencesHelper(this);
		boxBiz = new BoxBiz(getApplicationContext());
		publishBiz = new PublishBiz(this);
		mBiz = new CommentBiz(this);
		Intent getIntent = getIntent();

		// The activity must be started with a "myClass" Meeting extra; without it the next lines
		// throw a NullPointerException.
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		Meeting meeting = (Meeting) getIntent.getSerializableExtra("myClass");
		Mid = meeting.getMeetingBackId();
		meetingTitle = meeting.getMeetingTitle();
		clear.setText("清除");
		titleTv.setText("回复上报材料通知");
		// Overrides the default limit of 500, so both the send check and the typing warning use
		// 200.
		mSmsMaxCount = 200;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn_s:
			finish();
			break;
		case R.id.top_bar_right_btn:// 发送
			if (sendlock) {
				// Counts the trimmed text, so leading and trailing blanks do not count toward the
				// limit.
				int size = CommUtils.getWordCount(contentEt.getText().toString().trim());
				if (size > mSmsMaxCount) {
					ToastUtil.showToast(ReportMaterialBackActivity.this, "您发送的内容字数超过了最大允许的个数");
				} else {
					sendlock = false;
					toSend();
					sendlock = true;
				}
			}
			break;
		case R.id.report_content_clear:
			String content = contentEt.getText().toString();
			// The confirmation dialog is only shown when there is text to clear.
			if (!TextUtils.isEmpty(content)) {
				clearContent();
			}
			break;
		case R.id.report_back_publish_picBottom:// 插入图片
			showSelectPhotoPop(v);
			break;
		}
	}

	private void clearContent() {
		NotiDialog dialog = new NotiDialog(this);
		dialog.show();
		dialog.setContentStr("确定要清除所写内容吗?");
		dialog.setPositiveListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the field fires afterTextChanged, which resets the clear button's label
				// and background.
				contentEt.setText("");

			}
		}).setNegativeListener(null);
	}

	private String recevierIds;

	/**
	 * 消息发送
	 */
	private void toSend() {
		// Whitespace-only text is rejected, so every sent message has text.
		if (checkSend()) {// 文字内容
			String Mid = UUID.randomUUID().toString();
			String msgContent = "回复内容：" + contentEt.getText().toString();
			final MessageData data = new MessageData();
			data.functionName = "回复上报材料通知";
			data.picPath = tempFile;
			data.origiPicPath = app.getImgpath();
			// subTitle must be set before initNotice, which copies it into the notification title.
			subTitle = "关于" + meetingTitle + "的回复";
			initNotice(data, msgContent);
			data.sendType = sendType;
			// The message is addressed to the sender's own current identity id.
			data.recevierIds = getCurrentIdentityId();
			data.recevierNames = "安全平台";
			data.sendedId = getCurrentIdentityId();
			data.readStatus = 1;
			data.Mid = Mid;
			// This timestamp is used both for the stored message and for the entity's send time
			// below.
			data.date = String.valueOf(new TimeUtil(this).getTime());

			// Stored before the sent-box query below, so the new message appears in that list.
			publishBiz.insertMessagedata(data);
			XXTEntity entity = new XXTEntity();
			if (!TextUtils.isEmpty(msgContent)) {
				entity.setContent(msgContent);
			} else {
				if (isExistPic) {
					entity.setContent("一条【图片】消息.");
				}
			}
			// The identity selected in preferences is used as both the sender and the user id of
			// the summary entity.
			String identityId = helper.getString("select_identityId", "");
			entity.setFromId(identityId);
			entity.setFunctionId(String.valueOf(sendType));
			entity.setDrawableId(String.valueOf(sendType));
			entity.setTime(data.date);// 发送时间
			String showName = getTitleBySendType();
			entity.setClassName(showName);
			entity.setTop(false);
			entity.setReadableSize(0);
			entity.setuId(identityId);
			entity.setDirection(0);
			entity.setReceverId(recevierIds);
			// this.entity is the CommonWkListEntity from the intent, not the local XXTEntity; its
			// name is only used when getTitleBySendType returns an empty string, which does not
			// happen while sendType is 609.
			mainDao.insertSended(entity, String.valueOf(sendType), identityId, "".equals(showName) ? this.entity.name
					: showName);
			// Removes this activity from the manager's stack and finishes any SendBoxActivity that
			// is now on top, so only the one started below remains.
			popPublishActivity();

			List<MessageData> list = boxBiz.getSendedMessagesOfType(String.valueOf(sendType));
			Intent intent = new Intent(this, SendBoxActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("messageDatas", (Serializable) list);
			intent.putExtras(bundle);
			intent.putExtra("titleName", getTitleBySendType());
			// action 0 is passed on to SendBoxActivity as given.
			intent.putExtra("action", 0);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 退出界面
	 */
	private void popPublishActivity() {
		// A NullPointerException from the manager is swallowed, so sending carries on even if the
		// stack is in an unexpected state.
		try {
			managerCommon.popActivity(this);
			if (managerCommon.currentActivity() != null)
				if (managerCommon.currentActivity().getClass().equals(SendBoxActivity.class)) {
					managerCommon.currentActivity().finish();
				}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * 通过发送类型获取标题
	 * 
	 * @return
	 */
	private String getTitleBySendType() {
		String title = "";
		if (sendType == 609) {
			title = "已发回复上报材料通知";
		}
		return title;
	}

	/**
	 * 封装NotificationContent
	 * 
	 * @param data
	 * @param msgContent
	 */
	private void initNotice(MessageData data, String msgContent) {
		// Wraps the prefixed reply text with the subtitle and the meeting's back id, and attaches
		// the result to data as its content.
		NotificationContent noti = new NotificationContent();
		noti.setMsgcontent(msgContent);
		noti.setTitle(subTitle);
		noti.setMeetingBackId(Mid);
		data.setContent(noti);
	}

	private boolean checkSend() {
		boolean flag = true;
		String content = contentEt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			flag = false;
			ToastUtil.showMessage(this, "发送内容不能为空.");
		}
		return flag;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private boolean isupdatetext = true;

	@Override
	public void afterTextChanged(Editable s) {
		// Counts the untrimmed text, so the number on the button can be higher than the count used
		// when sending.
		String content = contentEt.getText().toString();
		int length = CommUtils.getWordCount(content);
		if (length == 0) {
			clear.setBackgroundResource(R.drawable.crowd_bg2_selector);
			clear.setText("清除");
		} else {
			clear.setBackgroundResource(R.drawable.publish_tempright_selector);
			// For example, 12 words shows "清除(12)".
			clear.setText("清除(" + length + ")");
			if (length <= mSmsMaxCount) {
				isupdatetext = true;
			} else {
				// isupdatetext makes the warning appear once per crossing of the limit: at 201
				// words it toasts, at 202 it stays quiet, and after going back to 200 or fewer it
				// will toast again at 201.
				if (isupdatetext && length > mSmsMaxCount) {
					isupdatetext = false;
					ToastUtil.showToast(ReportMaterialBackActivity.this, "您输入的字符数已经超过了" + mSmsMaxCount + "个");
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The pending camera path on App is cleared on every back press, whether or not text
			// exists.
			App.getInstance().setImgpath("");
			String content = contentEt.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				// With text present the activity finishes here and the key is reported as
				// unhandled; otherwise default back handling runs.
				finish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Hides the soft keyboard before the window goes away, on every path that finishes this
		// activity.
		CommonUtils.hideInputMethod(this);
		super.finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			int[] location = new int[2];
			contentEt.getLocationOnScreen(location);
		}
	}

	public static class ItemHolder {
		public static final int STATE_DELETE = 1;
		public static final int STATE_REPLACE = 2;
		public static final int STATE_SAVE = 3;

		public String path;
		public int state;
	}

	@Override
	public void resolveResultData(IResult result) {
	}

	@Override
	public boolean onParseException(Object obj) {
		// Shows the no-network message and returns false.
		ToastUtil.showMessage(this, getResources().getString(R.string.comm_noNetwork_available));
		return false;
	}

	@Override
	public void onNetExceptionOccur(NetException ex) {
		ToastUtil.showMessage(this, "网络连接异常");
		// Shows the message first, then lets the base activity apply its own handling.
		super.onNetExceptionOccur(ex);
	}

	private void showSelectPhotoPop(final View v) {
		// Passes hideInputMethod's boolean result on to the popup's show call.
		boolean flag = CommonUtils.hideInputMethod(this);
		mPhotoPop.show(v, flag);
	}

	@Override
	public void onPhotoSelected(int type) {
		switch (type) {
		case PhotoTypeSelectPop.TYPE_CAMERA:// 拍照获取照片
			getFromCamera();
			break;
		case PhotoTypeSelectPop.TYPE_GALLERY:// 从相册获取照片
			getPicFromSDCard();
			break;
		case PhotoTypeSelectPop.TYPE_PREVIEW:// 预览照片
			launchShowPhoto();
			break;
		}
	}

	/**
	 * 调用照相,获取照片
	 */
	private void getFromCamera() {
		// 打开系统相机
		String status = Environment.getExternalStorageState();
		// The camera writes to a file under YOUJIAOPIC_PATH, so storage must be mounted first.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
			imageFilePath = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + ".jpg";
			// Both paths are saved on App because onActivityResult reads them back from there
			// rather than from this activity's fields.
			app.setImgpath(imageFilePath);
			// Uses a second timestamp with "0" appended, so the edited copy's name differs from
			// the camera file's, for example 12345.jpg and 123450.jpg.
			newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + "0" + ".jpg";
			app.setNewimgpath(newFile);
			File imageFile = new File(imageFilePath);
			Uri imageFileUri = Uri.fromFile(imageFile);
			it.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			startActivityForResult(it, CAMERA_CALLBACK);
		} else {
			Toast.makeText(this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 此action会打开系统相册,直接从相册获取图片
	 */
	private void getPicFromSDCard() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);

		/* 取得相片后返回本画面 */
		startActivityForResult(Intent.createChooser(intent, "选择图片"), SELIMG_CALLBACK);
	}

	private void launchShowPhoto() {
		Intent intent = new Intent(this, ShowPicActivity.class);
		intent.putExtra("picPath", tempFile);
		// ShowPicActivity returns result code 5 when the picture should be removed.
		startActivityForResult(intent, 5);
	}

	/**
	 * 接受相框返回的数据 和设置图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELIMG_CALLBACK) {// 从相册中选取
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri originalUri = data.getData(); // 获得图片的uri
					getContentResolver();
					// A null path means the URI could not be turned into a file path, and the user
					// is asked to pick another picture.
					String path = CommUtils.getPathFromUri(originalUri, this);
					if (path != null) {
						String extendName = FileUtil.getExtend(path);
						newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis()
								+ extendName + ".jpg";
						// The gallery file is the source and newFile is where the editor will
						// write its result.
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
				// Restores the paths saved in getFromCamera and then runs the same size check and
				// edit flow as the gallery.
				imageFilePath = app.getImgpath();
				newFile = app.getNewimgpath();
				tempFile = imageFilePath;
				selectedPicture(0);
			}
		} else if (requestCode == 5) {
			// 是否删除图片
			if (resultCode == 5) {
				// The tag is cleared first, so no attached path remains after removal.
				picBottom.setTag(null);
				removePicture();
			}
		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// DealPicActivity has written its output to the newimgpath stored on App, and that
				// output becomes the attached picture.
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
	 * 显示已经选择的照片动画
	 * 
	 * @param filePath
	 */
	private void showSelectPhotoAnim(String filePath) {
		// Records the attached path before the animation, so a cancelled edit later can fall back
		// to it.
		picBottom.setTag(filePath);
		try {
			new PhotoDisplayAnimPop(this).show(filePath);
		} catch (Exception e) {
			// If the animation cannot be shown, the file is sent through selectedPicture again,
			// which restarts the edit flow; newFile here gets no ".jpg" suffix.
			String extendName = FileUtil.getExtend(filePath);
			newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + extendName;
			app.setNewimgpath(newFile);
			app.setImgpath(filePath);
			tempFile = filePath;
			LogUtil.info("json", "tempFile= " + tempFile);
			selectedPicture(1);
		}
	}

	/**
	 * 删除图片
	 */
	private void removePicture() {
		// Clears every place the picture path is held: the field, both App paths and the flag.
		tempFile = null;
		app.setImgpath("");
		app.setNewimgpath("");
		isExistPic = false;
		picIv.setBackgroundResource(R.drawable.publish_pic_selector);
		LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		picIv.setLayoutParams(picParams);
		// Shows the second child of picBottom again, which setExistPic hides while a thumbnail is
		// shown.
		picBottom.getChildAt(1).setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * 选择图片后执行该方法
	 */
	private void selectedPicture(int type) {
		// 判断图片是否存在
		if (tempFile != null && !TextUtils.isEmpty(tempFile)) {
			File file = new File(tempFile);
			// 判断图片大小
			long size = CommUtils.getFileSize(file);
			// 5242880 is 5 × 1024 × 1024, so maxSize is 5 and the message reads 5M; a file of
			// exactly that size is still accepted.
			if (size > 5242880L) {
				long maxSize = 5242880L / 1024 / 1024;
				ToastUtil.showMessage(this, "图片大小不能超过" + maxSize + "M,请重新选择..");
			} else {
				LogUtil.info("json", "图片大小:" + size);
				LogUtil.info("json", "图片文件 :" + tempFile);
				LogUtil.info("json", "新图片文件 :" + newFile);
				// The editor reads the source from picPath and writes to the newFile path that App
				// holds; its result comes back with request code 100.
				Intent i = new Intent(this, DealPicActivity.class);
				i.putExtra("picPath", tempFile);
				i.putExtra("newFile", app.getNewimgpath());
				startActivityForResult(i, 100);
			}
		} else {
			ToastUtil.showMessage(this, "你选择的照片已经不存在..");
		}
	}

	/**
	 * 设置存在图片
	 */
	private void setExistPic() {
		// A null thumbnail means the file could not be read, and every picture path is then reset
		// so nothing is attached.
		selectBitmap = BitmapUtil.getImageThumbnail6x6(tempFile, 65, 65);
		if (selectBitmap == null) {
			ToastUtil.showMessage(this, "您选择的图片不存在");
			tempFile = "";
			app.setImgpath("");
			app.setNewimgpath("");
			picBottom.setTag(null);
		} else {
			// The thumbnail view is set to 65 by 65 with a 5 top and bottom margin, and the second
			// child is hidden while it shows.
			LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(65, 65);
			picParams.topMargin = 5;
			picParams.bottomMargin = 5;
			picBottom.getChildAt(0).setLayoutParams(picParams);
			((ImageView) picBottom.getChildAt(0)).setBackgroundDrawable(new BitmapDrawable(selectBitmap));
			picBottom.getChildAt(1).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed so its window does not outlive the activity.
		if (mPhotoPop != null) {
			mPhotoPop.dismiss();
			mPhotoPop = null;
		}
		super.onDestroy();
	}
}
