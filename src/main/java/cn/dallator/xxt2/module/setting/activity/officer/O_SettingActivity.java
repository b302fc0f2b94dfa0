/*
 * Runs the settings screen for the signed-in user. It reads the selected identity, login mobile
 * and student id from preferences, shows the cached avatar and points balance, and wires rows for
 * notification toggles, relation choice, avatar change or delete, SMS, password, group management
 * and logout. Clicks go through onClick; most actions start async work via SetBiz,
 * AsyncTaskCommitter or AsyncTaskLoader, and every reply comes back to resolveResultData, which
 * branches on the result type. An avatar change runs from the picker dialog to SelectImageUtil,
 * back through onActivityResult to an upload, then into updateSuccess, which refreshes views,
 * caches and a local file copy.
 */
package cn.dallator.xxt2.module.setting.activity.officer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskCommitter;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.activity.WebViewAcitvity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.common.pojo.result.DeleteFaceResult;
import cn.dallator.xxt2.module.group.activity.officer.O_GroupManagerActivity;
import cn.dallator.xxt2.module.info.pojo.param.GetTeacherInfoParams;
import cn.dallator.xxt2.module.info.pojo.result.GetManagerInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetTeacherInfoResult;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.module.login.biz.LoginerInfoBiz;
import cn.dallator.xxt2.module.login.entity.LoginerPicInfo;
import cn.dallator.xxt2.module.login.pojo.result.LoginPointResult;
import cn.dallator.xxt2.module.message.pojo.param.UploadParams;
import cn.dallator.xxt2.module.message.pojo.result.UploadResult;
import cn.dallator.xxt2.module.setting.activity.AboutActivity;
import cn.dallator.xxt2.module.setting.activity.ModifyPasswordActivity;
import cn.dallator.xxt2.module.setting.activity.PlugActivity;
import cn.dallator.xxt2.module.setting.biz.SetBiz;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.image.SelectImageUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.SettingDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class O_SettingActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = O_SettingActivity.class.getSimpleName();

	/**
	 * Shows the SMS on/off state; setImageBg swaps its drawable between the checked and unchecked
	 * images.
	 */
	private ImageView mSMSCB;

	private RelativeLayout RLReviceLayout, RLSetPic, RLSetRelative,
			RLSetPicLayout, RLSetVoice, RLOpenVoice, RLOpenShake;

	private RelativeLayout LGroupManager;

	private RelativeLayout mAboutBtn;
	private RelativeLayout RLModifyPassword;
	private RelativeLayout RLSMS;
	private LinearLayout LSetGroup;

	private Button mSetRelativeBtn, mSelectPhoto;
	private TextView mRelativeTv, mStdTv, mTeacherTv;
	private ImageView mPhotoImg;

	/**
	 * Choices for the relation dialog; the clicked row index picks the entry directly, so order
	 * must match the dialog rows.
	 */
	private String[] relatives = new String[] { "爸爸", "妈妈", "家长" };
	/**
	 * Row order matters: index 0 and 1 are passed to SelectImageUtil.doSeletePic, and index 2 is
	 * the delete action in doSetUserPhoto.
	 */
	private String[] selectPics = new String[] { "拍照", "选择本地图片", "删除头像" };

	/**
	 * Identity type codes compared against the "select_type" preference; PARENT is the one that
	 * redirects photo paths and uploads to the student id.
	 */
	private static final String PARENT = "0";
	private static final String TEACHER = "1";
	private static final String MANAGER = "2";

	private static final String RELATIVES_TITLE = "头像";
	/**
	 * Used as the title of the relation-choice dialog in doSetRelative.
	 */
	private static final String SELECT_PICS_TITLE = "我是孩子的";

	/**
	 * Static so the static nested AnimateFirstDisplayListener can read it; it is reloaded from
	 * "select_identityId" in initData, getPath and deleteSuccess.
	 */
	private static String mIdentityId;

	private PreferencesHelper helper;

	/**
	 * Login mobile, empty if absent; appended to most preference keys so toggles and points are
	 * kept per account.
	 */
	private String mobile;

	/**
	 * Student info used to gate the SMS row; while it is null, SMS clicks do nothing.
	 */
	private GetStudentInfoResult stdResult;

	private CheckBox mReceiveNotice;
	private CheckBox mSetNoticeVoice;
	private CheckBox mSetNoticeShake;
	private CheckBox voiceCb;
	/**
	 * Bitmap decoded from the saved image path in onRestoreInstanceState; recycled in onDestroy.
	 */
	private Bitmap mPhotoBitmap;

	private GetTeacherInfoResult teacherInfoResult;
	private SettingDialog dialog;
	/**
	 * Holds the pending relation choice until the BaseResult reply with tag "0" reports success,
	 * then it is saved and shown.
	 */
	private String relativeName;
	private SetBiz setBiz;
	private String studentId;
	private ActivityManagerCommon managerCommon;
	private SelectImageUtil util;

	private boolean SMSIsOpen;

	private LinearLayout clear_relogin;
	/**
	 * Paths restored from saved state; a non-empty system_pic_path makes onDestroy and the back
	 * key reset the App image path.
	 */
	private String picPath;
	private String system_pic_path;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Path of the new avatar image from the NEW_IMG result; both the upload source and the file
	 * decoded in updateSuccess.
	 */
	private String new_pic_path;
	/**
	 * Local file of the current avatar; empty together with isdelphoto false means the default
	 * avatar, which cannot be deleted.
	 */
	private String path;
	/**
	 * Kept so onDestroy can cancel an upload still running.
	 */
	private AsyncTaskCommitter task;
	private String mSelectType;
	private boolean isShowPlug = true;

	/**
	 * Order matters: initView looks up the views that initData fills, and initData sets mobile,
	 * which the four toggle setups after it use in their preference keys.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		managerCommon = ActivityManagerCommon.getScreenManager();
		helper = new PreferencesHelper(this);
		infoPicBiz = new LoginerInfoBiz(this);
		initView();// 初始化界面
		initData();
		setVoiceOPen();
		setReceiveNotice();
		setNoticeVoice();
		setNoticeShake();
	}

	/**
	 * Thumbnail URL built in initData; deleteSuccess removes it from the listener's
	 * displayed-image list.
	 */
	String photoUrl;

	@Override
	public void onClick(View v) {
		// A view may carry a Runnable as its tag; such views run that on the UI thread instead of
		// using the id dispatch below.
		Object o = v.getTag();
		if (o instanceof Runnable) {
			runOnUiThread(((Runnable) o));
		} else {
			switch (v.getId()) {
			case R.id.set_relative_btn:// 设置关系
				doSetRelative();
				break;
			case R.id.set_user_photo:// 设置头像
				doSetUserPhoto();
				break;
			case R.id.about_layout:
				ActivityTools.skipActivity(this, AboutActivity.class);
				break;
			case R.id.group_manager_layout:// 群与群组管理
				ActivityTools.skipActivity(this, O_GroupManagerActivity.class);
				break;
			case R.id.modify_password_layout:// 修改密码
				ActivityTools.skipActivity(this, ModifyPasswordActivity.class);
				break;
			case R.id.recive_message_layout:
				// Flipping the box also fires its OnCheckedChangeListener, which already saves the
				// new value, so this write stores the same value a second time.
				mReceiveNotice.setChecked(!mReceiveNotice.isChecked());
				helper.setBoolean("receive_notice_" + mobile,
						mReceiveNotice.isChecked());
				break;
			case R.id.open_voice_layout:
				mSetNoticeVoice.setChecked(!mSetNoticeVoice.isChecked());
				helper.setBoolean("set_notice_voice_" + mobile,
						mSetNoticeVoice.isChecked());
				break;
			case R.id.open_share_layout:
				mSetNoticeShake.setChecked(!mSetNoticeShake.isChecked());
				helper.setBoolean("set_notice_shake_" + mobile,
						mSetNoticeShake.isChecked());
				break;
			case R.id.set_relative_layout:// 设置关系
				doSetRelative();
				break;
			case R.id.set_pic_layout:// 设置头像
				doSetUserPhoto();
				break;
			// Order "0" means no package and "1" a limited package, and both only show a message;
			// any other value toggles SMS by sending the opposite of the cached flag, e.g. cached
			// "0" sends "1", and an empty cache sends "0".
			case R.id.set_accept_sms:
			case R.id.sms_check_box:// 开通短信
				if (stdResult != null) {
					String order = stdResult.Order;
					if (order.equals("0")) {
						ToastUtil.showMessage(this, "您还没开通任何套餐服务");
					} else if (order.equals("1")) {
						ToastUtil.showMessage(this,
								getResources().getString(R.string.five_package));
					} else {
						SetBiz setBiz = new SetBiz(this);
						if (helper.getSMS(mobile).equals("0")) {
							setBiz.doAsyncSetSMS("1", this);
						} else {
							setBiz.doAsyncSetSMS("0", this);
						}
					}
				}
				break;
			case R.id.set_voice_layout:
				voiceCb.setChecked(!voiceCb.isChecked());
				// This key uses the identity id, while setVoiceOPen reads and writes it with the
				// mobile number.
				helper.setBoolean("setting_voice_" + mIdentityId,
						voiceCb.isChecked());
				break;
			case R.id.activity_set_plug_l:// 插件引用教程
				if (isShowPlug) {
					ActivityTools.skipActivity(this, PlugActivity.class);
				}
				break;
			case R.id.point_layout:// 积分商城
				// Opens the points store in the web view screen, passing type 1 and the store URL
				// as extras.
				Intent intent6 = new Intent(this, WebViewAcitvity.class);
				Bundle b6 = new Bundle();
				b6.putInt("type", 1);
				b6.putString("url", "http://store.example/api.aspx?ac=shop");
				intent6.putExtras(b6);
				startActivity(intent6);
				break;
			case R.id.clear_relogin:
				// Logout is refused while the "xxt_loading" preference flag is set.
				boolean xxt_loading = mPreHelper.getBoolean("xxt_loading", false);
				if (xxt_loading) {
					ToastUtil.showMessage(this, "数据加载中，请稍后注销");
				} else {
					logOut();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Looks up a layout and makes this activity its click listener; returns null when the id is
	 * absent from the current layout.
	 */
	private RelativeLayout initRelative(int resId) {
		RelativeLayout RL = (RelativeLayout) findViewById(resId);
		if (RL != null) {
			RL.setOnClickListener(this);
		} else {
			RL = null;
		}
		return RL;
	}

	/**
	 * Registers this activity as listener on each row; the SMS row and its divider start hidden.
	 * RLSetPicLayout and RLSetPic point at the same view id.
	 */
	private void initView() {
		setTopTitle("设置");
		hideLeftIconButton();
		initRelative(R.id.modify_password_layout);

		clear_relogin = (LinearLayout) findViewById(R.id.clear_relogin);
		clear_relogin.setOnClickListener(this);

		mAboutBtn = (RelativeLayout) findViewById(R.id.about_layout);
		mAboutBtn.setOnClickListener(this);

		mSetRelativeBtn = (Button) findViewById(R.id.set_relative_btn);
		mSetRelativeBtn.setOnClickListener(this);

		mRelativeTv = (TextView) findViewById(R.id.set_relative_tv);

		mSelectPhoto = (Button) findViewById(R.id.set_user_photo);
		mSelectPhoto.setOnClickListener(this);

		mPhotoImg = (ImageView) findViewById(R.id.user_photo);
		LGroupManager = (RelativeLayout) findViewById(R.id.group_manager_layout);
		LGroupManager.setOnClickListener(this);
		RLSetRelative = (RelativeLayout) findViewById(R.id.set_relative_layout);
		RLSetRelative.setOnClickListener(this);
		RLSetPicLayout = (RelativeLayout) findViewById(R.id.set_pic_layout);

		LSetGroup = (LinearLayout) findViewById(R.id.set_group_layout);
		RLReviceLayout = (RelativeLayout) findViewById(R.id.recive_message_layout);
		RLReviceLayout.setOnClickListener(this);
		RLSetPic = (RelativeLayout) findViewById(R.id.set_pic_layout);
		RLSetPic.setOnClickListener(this);
		RLOpenVoice = (RelativeLayout) findViewById(R.id.open_voice_layout);
		RLOpenVoice.setOnClickListener(this);
		RLOpenShake = (RelativeLayout) findViewById(R.id.open_share_layout);
		RLOpenShake.setOnClickListener(this);
		RLSetVoice = (RelativeLayout) findViewById(R.id.set_voice_layout);
		RLSetVoice.setOnClickListener(this);

		mStdTv = (TextView) findViewById(R.id.set_pic_tv);
		mTeacherTv = (TextView) findViewById(R.id.set_relative_left_tv);

		RLSMS = (RelativeLayout) findViewById(R.id.set_accept_sms);
		mLine = (ImageView) findViewById(R.id.set_line);
		RLSMS.setOnClickListener(this);
		findViewById(R.id.point_layout).setOnClickListener(this);
		RLSMS.setVisibility(View.GONE);
		mLine.setVisibility(View.GONE);
		set_point = (TextView) findViewById(R.id.set_point);

	}

	private TextView set_point;
	private ImageView mLine;

	/**
	 * Reads identity, type, mobile and student id from preferences, then sets up labels, the
	 * avatar image and the relation text. Points default to "0", shown as "0个" until onResume's
	 * request returns.
	 */
	private void initData() {
		mSelectType = helper.getString("select_type", "");
		mIdentityId = helper
				.getString("select_identityId", "");
		mobile = helper.getString("login_mobile", "");
		studentId = helper.getCacheSid(mIdentityId);
		mobile = helper.getString("login_mobile", "");
		String point = helper.getString("point" + mobile, "0");
		set_point.setText(point + "个");
		// For this screen the avatar row and group section are shown and the relation row is
		// hidden.
		RLSetPicLayout.setVisibility(View.VISIBLE);
		RLSetPicLayout.setBackgroundResource(R.drawable.set_btn_selector);
		LSetGroup.setVisibility(View.VISIBLE);
		RLSetRelative.setVisibility(View.GONE);

		managerInfoResult = helper.getManagerInfo(mIdentityId);
		if (managerInfoResult != null) {
			mStdTv.setText(managerInfoResult.Tname + "的头像");
		}
		// 头像
		getPath(mIdentityId);

		// Students' avatars are stored under the student id rather than the identity id.
		String id = mIdentityId;
		 if(mPreHelper.isStudent()){
			 id = studentId;
		 }
		// 图片加载配置
    	options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_portrait)	//设置图片在下载期间显示的图片 
		.showImageForEmptyUri(R.drawable.default_portrait)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_portrait)	//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.displayer(new RoundedBitmapDisplayer(5))
		
		.build();
    	// The loader is configured to show the default portrait while loading, on empty URL and on
    	// failure, with memory and disc caching and corners rounded by 5.
    	imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    	animateFirstListener = new AnimateFirstDisplayListener();
    	int photo = mPreHelper.getPhoto(id);
    	System.out.println("我的photo之="+photo);
    	// The stored photo number is part of the thumbnail URL, so updating it in preferences
    	// changes the URL requested next time.
    	photoUrl = AsyncImageLoader.getThumbnailPhotoUrl(1,id,photo);
		imageLoader.displayImage(photoUrl, mPhotoImg, options, animateFirstListener);
		
		// 关系
		String relativeName = helper.getRelative(mIdentityId);
		LogUtil.info("json", "relativeName= " + relativeName);
		mRelativeTv.setText(relativeName);
		setBiz = new SetBiz(this);

	}

	/**
	 * Requests the points balance each time the screen comes to the front; the LoginPointResult
	 * reply updates both the text and the cached preference.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setBiz.getUserPoint(mobile, this);
	}

	/**
	 * Called after an SMS change succeeds. With no cached flag it seeds from stdResult.Issms;
	 * otherwise it flips the cached flag, e.g. "0" becomes "1" (open), and any other value becomes
	 * "0" (closed).
	 */
	private void setSMSOpen() {
		String isSms = helper.getSMS(mobile);
		if (TextUtils.isEmpty(isSms) && stdResult != null) {
			SMSIsOpen = StringUtil.isSMS(stdResult.Issms);
			helper.setSMS(mobile, stdResult.Issms);
			setImageBg(SMSIsOpen);
		} else {
			LogUtil.info("json", "isSms= " + isSms);
			if (isSms.equals("0")) {
				SMSIsOpen = true;
				helper.setSMS(mobile, "1");
				setImageBg(SMSIsOpen);
			} else {
				SMSIsOpen = false;
				helper.setSMS(mobile, "0");
				setImageBg(SMSIsOpen);
			}
		}
	}
	/**
	 * Shows the SMS state without flipping it; with no cache it copies Issms only when student
	 * info holds a non-empty value.
	 */
	private void setSMSOpen1() {
		String isSms = helper.getSMS(mobile);
		if (TextUtils.isEmpty(isSms)) {
			if (stdResult != null && !TextUtils.isEmpty(stdResult.Issms)) {
				SMSIsOpen = StringUtil.isSMS(stdResult.Issms);
				helper.setSMS(mobile, stdResult.Issms);
				setImageBg(SMSIsOpen);
			}
		} else {
			if (isSms.equals("0")) {
				setImageBg(false);
			} else {
				setImageBg(true);
			}
		}
	}

	public void setImageBg(boolean isCheck) {
		LogUtil.info("json", "isChech= " + isCheck);
		if (isCheck) {
			mSMSCB.setImageResource(R.drawable.table_opt_s);
		} else {
			mSMSCB.setImageResource(R.drawable.table_opt);
		}
	}

	/**
	 * Refreshes mIdentityId, computes the local avatar path and marks that id for a photo update;
	 * parents use the student's id and photo number instead. An empty id leaves path unchanged.
	 */
	private void getPath(String identityId) {
		if (!TextUtils.isEmpty(identityId)) {
			mIdentityId = helper.getString(
					"select_identityId", "");
			path = (new LoginBiz(this)).getPhotoPath(mIdentityId,
					helper.getPhoto(mIdentityId));
			if (mSelectType.equals(PARENT)) {
				path = (new LoginBiz(this)).getPhotoPath(studentId,
						helper.getPhoto(studentId));
				helper.setUpdatePhoto(studentId);
			} else {
				helper.setUpdatePhoto(mIdentityId);
			}
		}
	}

	private LoginerInfoBiz infoPicBiz;

	/**
	 * Builds the avatar action dialog. Taking or choosing a picture makes a fresh SelectImageUtil
	 * each time; delete is blocked for the default avatar, which holds when there is no local path
	 * and nothing was uploaded here. The dialog closes in every case.
	 */
	private void doSetUserPhoto() {
		AdapterView.OnItemClickListener thListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 != 2) {// 拍照//选择本地图片
					util = new SelectImageUtil(O_SettingActivity.this,
							mPhotoImg);
					util.doSeletePic(arg2);
				} else {// 删除头像
					if(TextUtils.isEmpty(path)&&!isdelphoto){
						ToastUtil.showMessage(O_SettingActivity.this, "当前头像为默认头像,不可删除");
					}else{
						deletePhoto();
					}
				}
				dialog.dismiss();
			}
		};
		dialog = new SettingDialog(this, "头像", selectPics, thListener);
		dialog.show();
	}

	/**
	 * Asks for confirmation, then checks the connection before sending the delete request; the
	 * DeleteFaceResult reply is handled in resolveResultData.
	 */
	private void deletePhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您是否要删除头像？");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (ActivityTools.isMobileConnected(O_SettingActivity.this)) {
					setBiz.deleteFace(mSelectType, mIdentityId,
							O_SettingActivity.this);
				} else {
					ToastUtil.showMessage(O_SettingActivity.this, "网络连接异常,请检查您的网络设置");
				}
			}
		});
		builder.show();
	}

	/**
	 * The chosen name is stored in the field before the request so the success reply can save and
	 * display it.
	 */
	private void doSetRelative() {
		AdapterView.OnItemClickListener parentListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dialog.dismiss();
				relativeName = relatives[arg2];
				setBiz.doAsyncSetRelative(relativeName, O_SettingActivity.this);
			}
		};

		dialog = new SettingDialog(this, SELECT_PICS_TITLE, relatives,
				parentListener);
		dialog.show();
	}

	/**
	 * Voice playback defaults to off, while the other three toggles below default to on.
	 */
	private void setVoiceOPen() {
		voiceCb = (CheckBox) findViewById(R.id.voiceCb);
		boolean isPlayVoice = helper.getBoolean("setting_voice_" + mobile,
				false);
		voiceCb.setChecked(isPlayVoice);
		voiceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				helper.setBoolean("setting_voice_" + mobile, isChecked);
			}
		});
	}

	private void setNoticeShake() {
		mSetNoticeShake = (CheckBox) findViewById(R.id.checkBox3);

		boolean isNoticeShake = helper.getBoolean("set_notice_shake_" + mobile,
				true);
		mSetNoticeShake.setChecked(isNoticeShake);
		mSetNoticeShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				helper.setBoolean("set_notice_shake_" + mobile, isChecked);
				// The value read back here is discarded.
				helper.getBoolean("set_notice_shake_" + mobile,
						true);
			}
		});
	}

	private void setReceiveNotice() {
		mReceiveNotice = (CheckBox) findViewById(R.id.checkBox1);

		boolean isReceiveNotice = helper.getBoolean("receive_notice_" + mobile,
				true);
		mReceiveNotice.setChecked(isReceiveNotice);
		mReceiveNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				helper.setBoolean("receive_notice_" + mobile, isChecked);
			}
		});
	}

	private void setNoticeVoice() {
		mSetNoticeVoice = (CheckBox) findViewById(R.id.checkBox2);

		boolean isNoticeVoice = helper.getBoolean("set_notice_voice_" + mobile,
				true);
		mSetNoticeVoice.setChecked(isNoticeVoice);

		mSetNoticeVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				helper.setBoolean("set_notice_voice_" + mobile, isChecked);
			}
		});
	}

	/**
	 * On confirm, the background service is flagged to stop before logging out and returning to
	 * the login screen.
	 */
	private void logOut() {
		final NotiDialog dialog = new NotiDialog(this, "确定要注销吗?");
		dialog.show();
		dialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPreHelper.setStopService(true);
				logoutAndLaunchLoginActivity();
			}
		}).setNegativeListener(null);
	}

	/**
	 * Request codes routed by onActivityResult: PATH is 1, GALLERY_REQUEST_CODE is 0 and NEW_IMG
	 * is 3.
	 */
	private static final int PATH = 0x1;
	private static final int GALLERY_REQUEST_CODE = 0;
	private static final int NEW_IMG = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PATH) {
			if (resultCode == Activity.RESULT_OK) {
				// A null util means the activity was recreated since the picker started, so a new
				// helper takes the result through onActivityResult instead of doPathPicResult.
				if (util == null) {
					util = new SelectImageUtil(O_SettingActivity.this,
							mPhotoImg);
					util.onActivityResult(requestCode, data);
				} else {
					util.doPathPicResult(1, data);
				}
			}
		} else if (requestCode == GALLERY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// util comes from the picker in doSetUserPhoto or from restore; after recreation
				// without a saved path a fresh helper is made.
				if (util == null) {
					util = new SelectImageUtil(O_SettingActivity.this,
							mPhotoImg);
				}
				util.onActivityResult(requestCode, data);
			}
		} else if (requestCode == NEW_IMG) {
			if (resultCode == Activity.RESULT_OK) {
				// The returned extras must carry the new image under "path"; an empty path skips
				// the upload.
				Bundle extras = data.getExtras();
				new_pic_path = extras.getString("path");
				if (!TextUtils.isEmpty(new_pic_path)) {
					doAsyncUpLoadPic();
				}
			}
		}

	}

	/**
	 * Uploads the new avatar as type "1" under the identity id, or the student id for parents. The
	 * params are their own tag, and the host is set statically before execute; the UploadResult
	 * reply comes to resolveResultData.
	 */
	private void doAsyncUpLoadPic() {
		UploadParams params = new UploadParams();
		params.type = "1";
		params.Id = mIdentityId;
		if (mSelectType.equals(PARENT)) {
			params.Id = studentId;
		}
		params.setFileName(new_pic_path);
		params.setTag(params);
		task = new AsyncTaskCommitter(this);
		task.setCommitMessage("头像上传中...");
		AsyncTaskCommitter.setHostName(Constant.URL.SERVICE_URL);
		task.execute(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both the shared static selected bitmap and the restored bitmap are recycled, and the
		// image loader caches are cleared when the screen goes away.
		BitmapUtil.recyleBitmap(SelectImageUtil.selectBitmap);
		BitmapUtil.recyleBitmap(mPhotoBitmap);
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		if (!TextUtils.isEmpty(system_pic_path)) {
			App.getInstance().setImgpath("");
		}
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Shows the uploaded image in the header and avatar and stores it in App. If a local avatar
	 * file existed, the new file is copied over it. A teacher-info request then refreshes photo
	 * numbers, and the bitmap is also saved to the SD images folder under the identity id. Any
	 * exception shows the failure message instead.
	 */
	private void updateSuccess() {
		try {
			SelectImageUtil.selectBitmap = BitmapFactory.decodeFile(new_pic_path);
			setLeftImage(SelectImageUtil.selectBitmap);
			mPhotoImg.setImageBitmap(SelectImageUtil.selectBitmap);
			App.getInstance().setB(SelectImageUtil.selectBitmap);

			if (!TextUtils.isEmpty(path)) {
				getPath(mIdentityId);
				FileUtil.copyToFile(new_pic_path, path);
			}
			getTeacherInfoByIid(mIdentityId);
			GetTeacherInfoResult t_result = helper.getTeacherInfo(mIdentityId);
			if (t_result != null) {
				t_result.Photo = t_result.Photo + 1 + "";
				helper.cacheTeacherInfo(mIdentityId, t_result);
			}

			BitmapUtil.saveBitmapToSDCard(SelectImageUtil.selectBitmap,
					"/mnt/sdcard/youteach/xxt2/images/"
					+ mIdentityId, 100);
			System.out.println("设置头像成功，保存这张图片="+picPath + "/" +mIdentityId);
			// After this, path points at the new file and isdelphoto is true, so deleting is
			// allowed even when no local file existed before.
			path = new_pic_path;
			isdelphoto=true;
			ToastUtil.showMessage(this, "头像修改成功");
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showMessage(this, "头像修改失败");
		}
	}

	private GetManagerInfoResult managerInfoResult;

	/**
	 * Branches are tested in order, so a result matching an earlier type never reaches the
	 * BaseResult branch at the end.
	 */
	@Override
	public void resolveResultData(IResult result) {

		if (result instanceof UploadResult) {// 判断是否成功,更新图片
			UploadResult uploadResult = (UploadResult) result;
			LogUtil.info("json", "UploadResult result= "
					+ uploadResult.Result);
			// Result 0 means success, but a missing new image path is still reported as busy.
			if (uploadResult.Result == 0) {
				if (!TextUtils.isEmpty(new_pic_path)) {
					updateSuccess();
				} else {
					ToastUtil.showMessage(this, "网络忙，请稍后再上传");
				}
			} else {
				ToastUtil.showMessage(this, "网络忙，请稍后再上传");
			}
		} else if (result instanceof DeleteFaceResult) {
			DeleteFaceResult deleteFaceResult = (DeleteFaceResult) result;

			// A non-zero delete result shows nothing.
			if(deleteFaceResult.Result ==0){
				System.out.println("!TextUtils.isEmpty(path)="+!TextUtils.isEmpty(path));
				if(TextUtils.isEmpty(path)&&!isdelphoto){
					ToastUtil.showMessage(this, "头像删除失败");
				}else{
					deleteSuccess();
				}
			}
		} else if (result instanceof LoginPointResult) {
			LoginPointResult loginPointResult = (LoginPointResult) result;
			if(loginPointResult.Result==0){
				helper.setString("point" + mobile, loginPointResult.Point);
				set_point.setText(loginPointResult.Point+"个");
			}
		} else if (result instanceof GetTeacherInfoResult) {// 老师信息
			GetTeacherInfoResult tInfo = (GetTeacherInfoResult) result;
			String tag = (String) tInfo.getTag();
			try {
				// The returned Photo number is stored for the identity, the cached teacher info
				// and the student id; numbers up to 10000 also clear the identity's cached info.
				// Non-numeric values are ignored by the empty catch.
				if (tInfo.Photo != null && !tInfo.Photo.equals("")) {
					System.out.println("返回老师信息="+tInfo.Photo);
					helper.setPhoto(mIdentityId, Integer.parseInt(tInfo.Photo));
					GetTeacherInfoResult t_result = helper
							.getTeacherInfo(mIdentityId);// 修改换头像的值
					if (t_result != null) {
						t_result.Photo = tInfo.Photo;
						helper.cacheTeacherInfo(mIdentityId, t_result);
					}
					if(Integer.parseInt(tInfo.Photo)<=10000){
						helper.clearInfo(mIdentityId);
					}
					helper.setPhoto(mPreHelper.getCacheSid(mIdentityId), Integer.parseInt(tInfo.Photo));
				}
			} catch (NumberFormatException e) {
			}

		} else if (result instanceof GetStudentInfoResult) {// 学生信息
			GetStudentInfoResult sInfo = (GetStudentInfoResult) result;
			String tag = (String) sInfo.getTag();
			try {
				// 索引返回的Photo
				if (sInfo.Photo != null && !sInfo.Photo.equals("")) {
					helper.setPhoto(mPreHelper.getCacheSid(mIdentityId), Integer.parseInt(sInfo.Photo));
					System.out.println("返回学生信息="+sInfo.Photo);
					GetStudentInfoResult s_result = helper
							.getStudentInfo(mIdentityId);// 修改换头像的值
					if (s_result != null) {
						s_result.Photo = sInfo.Photo;
						helper.cacheStudentInfo(mIdentityId, s_result);
					}
					if(Integer.parseInt(sInfo.Photo)<=10000){
						helper.clearInfo(mIdentityId);
					}
				}
			} catch (NumberFormatException e) {
			}
		} else if (result instanceof BaseResult) {
			BaseResult t = (BaseResult) result;
			// The tag separates replies: "0" marks a relation change, anything else an SMS change.
			String type = (String) result.getTag();
			if (type.equals("0")) {
				if (t.Result == 0) {
					ToastUtil.showMessage(this, "关系确认成功");
					helper.setRelative(mIdentityId, relativeName);
					mRelativeTv.setText(relativeName);
				} else {
					ToastUtil.showMessage(this, "关系确认失败,请稍后再试");
				}
			} else {// 短信
				if (t.Result == 0) {
					setSMSOpen();
					ToastUtil.showMessage(this, "设置成功");
				} else {
					ToastUtil.showMessage(this, "设置失败");
				}
			}
		}
	}

	/**
	 * Set after a successful upload on this screen so a delete is allowed even without an earlier
	 * local file; reset by deleteSuccess.
	 */
	private boolean isdelphoto = false;

	/**
	 * Resets the avatar view and header, deletes the local file and marks the stored picture
	 * record as downloaded with count 0. Only when cached teacher info exists are its Photo and
	 * the photo number set to 0 and the SD copy deleted.
	 */
	private void deleteSuccess() {
		ToastUtil.showMessage(this, "头像删除成功");
		AnimateFirstDisplayListener.displayedImages.remove(photoUrl);
		mPhotoImg.setImageResource(R.drawable.default_portrait);
		FileUtil.deleteFile(path);
		setLeftImage(null);
		path = null;
		LoginerPicInfo picinfo = infoPicBiz.getMy(0, mIdentityId);
		if (picinfo != null) {
			picinfo.is_downLoad = 1;
			picinfo.num = 0;
			infoPicBiz.updateData(picinfo);
		}
		mIdentityId = helper.getString("select_identityId", "");
		if (mSelectType.equals(PARENT)) {
			helper.setUpdatePhoto(studentId);
		} else {
			helper.setUpdatePhoto(mIdentityId);
		}
		GetTeacherInfoResult t_result = helper.getTeacherInfo(mIdentityId);
		if (t_result != null) {
			t_result.Photo = "0";
			helper.cacheTeacherInfo(mIdentityId, t_result);
			helper.setPhoto(mIdentityId, 0);
			FileUtil.deleteFile("/mnt/sdcard/youteach/xxt2/images/"
					+ mIdentityId);
		}
		isdelphoto=false;
	}

	/**
	 * Keeps App's image paths so a picture chosen before the activity is recreated can be
	 * restored.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgpath", App.getInstance().getNewimgpath());
		outState.putString("path", App.getInstance().getImgpath());
	}

	/**
	 * Redisplays the saved image and, when no helper exists yet, rebuilds SelectImageUtil with the
	 * saved paths so later results still reach it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		picPath = savedInstanceState.getString("imgpath");
		system_pic_path = savedInstanceState.getString("path");
		if (!TextUtils.isEmpty(picPath)) {
			mPhotoBitmap = BitmapFactory.decodeFile(picPath);
			if (mPhotoBitmap != null && !mPhotoBitmap.isRecycled()) {
				mPhotoImg.setImageBitmap(mPhotoBitmap);
			}
			if (util == null) {
				util = new SelectImageUtil(O_SettingActivity.this, mPhotoImg);
				util.selectedPicture(1, picPath, system_pic_path);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back resets the App image path when one was restored and goes to the home screen; the
		// key is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!TextUtils.isEmpty(system_pic_path)) {
				App.getInstance().setImgpath("");
			}
			launchHome();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNetError(Object tag) {
		ToastUtil.showMessage(this, "网络连接异常");
	}

	@Override
	public void onTimeout(Object tag, int bytesTranslated) {
		ToastUtil.showMessage(this, "网络连接超时");
	}

	@Override
	public void onNoNet(Object tag) {
		ToastUtil.showMessage(this, "网络连接异常,请检查您的网络设置");
	}

	/**
	 * The identity id is used as the tag; the GetTeacherInfoResult reply updates stored photo
	 * numbers in resolveResultData.
	 */
	private void getTeacherInfoByIid(String iid) {
		GetTeacherInfoParams infoParams = new GetTeacherInfoParams();// 通过身份取老师信息
		infoParams.Id = iid;
		infoParams.setTag(iid);
		AsyncTaskLoader loader = new AsyncTaskLoader(this, false, false);
		loader.setLoadingMessage("正在获取老师身份信息...");
		loader.execute(infoParams);
	}
	
	/**
	 * Fades in each loaded avatar and saves it to the SD images folder under the identity id, or
	 * under the cached student id when the user is not a teacher. displayedImages is a static
	 * synchronized list shared by all instances.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    	@Override
    	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    	if (loadedImage != null && !loadedImage.isRecycled()) {
	    		// 设置 imageView 的渐变动画
	            	FadeInBitmapDisplayer.animate((ImageView) view, 500);
	            String id=mIdentityId;
	            if(!mPreHelper.isTeacher()){
	            	id = mPreHelper.getCacheSid(mIdentityId);
	            }
	        	BitmapUtil.saveBitmapToSDCard(loadedImage, "/mnt/sdcard/youteach/xxt2/images/"
						+id, 100);
	    	}
    	}
    }
}
