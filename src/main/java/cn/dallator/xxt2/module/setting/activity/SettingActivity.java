/*
 * Runs the settings screen. It reads the signed-in role, identity id and mobile number from
 * preferences, shows the rows that fit the role, and keeps the notification, voice and shake
 * toggles in preferences. Clicks pass through onClick. Server work goes through SetBiz,
 * AsyncTaskCommitter and AsyncTaskLoader, and every reply comes back to resolveResultData, which
 * tells replies apart by result type and, for BaseResult, by tag. Changing the avatar runs as a
 * chain: a picker dialog, the picker's activity results, an upload, then updateSuccess, which
 * refreshes local caches and asks the server for the identity info again. The fields path and
 * isdelphoto together decide whether the delete option may run.
 */
package cn.dallator.xxt2.module.setting.activity;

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
import cn.dallator.xxt2.module.group.activity.GroupManagerActivity;
import cn.dallator.xxt2.module.info.pojo.param.GetStudentInfoParams;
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

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = SettingActivity.class.getSimpleName();
	private static final String RELATIVES_TITLE = "头像";
	/**
	 * Role codes compared against mSelectType. Any value other than TEACHER or MANAGER, including
	 * an empty string, takes the parent branch in initData.
	 */
	private static final String TEACHER = "1";
	private static final String PARENT = "0";
	private static final String MANAGER = "2";
	private String mobile;
	private RelativeLayout RLSetRelative;
	private Button mSetRelativeBtn,mSelectPhoto;
	private TextView mRelativeTv;
	private TextView mStdTv,mTeacherTv;
	private ImageView mSMSCB,mLine;
	/**
	 * Set by setSMSOpen and setSMSOpen1 from the cached SMS flag or the student record, and passed
	 * to setImageBg.
	 */
	private boolean SMSIsOpen;
	private RelativeLayout RLOpenShake, RLOpenVoice, RLReviceLayout, RLModifyPassword,RLSetPicLayout,RLSetPic,RLSetVoice,RLSMS;
	private LinearLayout clear_relogin;
	/**
	 * Static, so the static nested AnimateFirstDisplayListener can read it. getPath and
	 * deleteSuccess reload it from preferences.
	 */
	private static String mIdentityId;
	private RelativeLayout mAboutBtn;
	private ImageView mPhotoImg;
	/**
	 * Indexed by the position picked in doSetRelative. The chosen entry is kept in relativeName
	 * until the server confirms it.
	 */
	private String[] relatives = { "爸爸", "妈妈", "家长" };
	/**
	 * Position 2 of this list is the delete action in doSetUserPhoto. Positions 0 and 1 go to
	 * SelectImageUtil.doSeletePic.
	 */
	private String[] selectPics = { "拍照", "选择本地图片", "删除头像" };
	private String mSelectType;
	private LinearLayout LSetGroup;
	private RelativeLayout LGroupManager;
	private GetStudentInfoResult stdResult;
	private String studentId;
	private GetTeacherInfoResult teacherInfoResult;
	private GetManagerInfoResult managerInfoResult;
	private static final String SELECT_PICS_TITLE = "我是孩子的";
	private CheckBox voiceCb, mSetNoticeVoice,mSetNoticeShake,mReceiveNotice;
	private String relativeName;
	private PreferencesHelper helper;
	private ActivityManagerCommon managerCommon;
	private SetBiz setBiz;
	/**
	 * Decoded from the saved picker path in onRestoreInstanceState and recycled in onDestroy.
	 */
	private Bitmap mPhotoBitmap;
	private TextView set_point;
	/**
	 * Restored from saved state. When it is non-empty, onDestroy and a back press clear the App
	 * image path.
	 */
	private String system_pic_path;
	private String picPath;
	private SelectImageUtil util;
	private AsyncTaskCommitter task;
	/**
	 * Local file of the cropped picture from request code 3. It is uploaded and then decoded by
	 * updateSuccess.
	 */
	private String new_pic_path;
	/**
	 * Local copy of the current avatar as resolved by getPath. It is empty or null when no photo
	 * is on disk. After an upload it points at the new file, and after a delete it is set to null.
	 */
	private String path;
	private boolean isShowPlug = true;
	private LoginerInfoBiz infoPicBiz;
	/**
	 * Set to true after a successful upload, so deletion is allowed even while path was empty.
	 * deleteSuccess resets it to false.
	 */
	private boolean isdelphoto = false;
	/**
	 * Shared by the avatar and relative pickers. Each item listener dismisses whichever dialog was
	 * shown last.
	 */
	private SettingDialog dialog;
	private ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;
	String photoUrl;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		managerCommon = ActivityManagerCommon.getScreenManager();
		helper = new PreferencesHelper(this);
		infoPicBiz = new LoginerInfoBiz(this);
		initView();
		// initData must run before the toggle setups below, because they build preference keys
		// from mobile, which initData loads.
		initData();
		setVoiceOPen();
		setReceiveNotice();
		setNoticeVoice();
		setNoticeShake();
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// A view may carry a Runnable as its tag. That takes priority over the id switch and is
		// posted to the UI thread.
		if (tag instanceof Runnable) {
			Runnable r = (Runnable) v.getTag();
			runOnUiThread(r);
		} else {
			switch (v.getId()) {
			case R.id.set_relative_btn:
				doSetRelative();
				break;
			case R.id.point_layout:
				Intent intent = new Intent(this, WebViewAcitvity.class);
				Bundle b = new Bundle();
				b.putInt("type", 1);
				b.putString("url", "http://shop.example/api.aspx?ac=shop");
				intent.putExtras(b);
				startActivity(intent);
				break;
			case R.id.group_manager_layout:
				ActivityTools.skipActivity(SettingActivity.this,GroupManagerActivity.class);
				break;
			case R.id.activity_set_plug_l://插件
				if(isShowPlug){
					ActivityTools.skipActivity(SettingActivity.this,PlugActivity.class);
				}
				break;
			case R.id.about_layout:
				ActivityTools.skipActivity(this,AboutActivity.class);
				break;
			case R.id.modify_password_layout:
				ActivityTools.skipActivity(this, ModifyPasswordActivity.class);
				break;
			case R.id.open_voice_layout:
				// setChecked also fires the checkbox's change listener, which writes the same key,
				// so the preference is written twice with the same value.
				mSetNoticeVoice.setChecked(!mSetNoticeVoice.isChecked()?true:false);					
				helper.setBoolean("set_notice_voice_"+mobile, mSetNoticeVoice.isChecked());
				break;					
			case R.id.open_share_layout:						
				mSetNoticeShake.setChecked(!mSetNoticeShake.isChecked()?true:false);					
				helper.setBoolean("set_notice_shake_"+mobile, mSetNoticeShake.isChecked());
				break;
			case R.id.set_voice_layout:
				voiceCb.setChecked(!voiceCb.isChecked()?true:false);
				helper.setBoolean("setting_voice_"+mIdentityId, voiceCb.isChecked());			
				break;
				
			case R.id.set_accept_sms://接收短信
			case R.id.sms_check_box:				
			
				// The SMS toggle only acts for a parent with a cached student record. Order "0"
				// and "1" only show a message. Any other order sends the opposite of the cached
				// flag: a cached "0" requests "1", and anything else requests "0". The cached flag
				// changes only when the reply arrives, in setSMSOpen.
				if(stdResult!=null){
					String order = stdResult.Order;
					if(order.equals("0")){
						ToastUtil.showMessage(this,"您还没开通任何套餐服务");						
					}else if(order.equals("1")){ 
						ToastUtil.showMessage(this,getResources().getString(R.string.five_package));
					}else{
						SetBiz setBiz = new SetBiz(this);
						if(helper.getSMS(mobile).equals("0")){
							setBiz.doAsyncSetSMS("1", this);
						}else{
							setBiz.doAsyncSetSMS("0", this);
						}
					}
				}				
														
				break;
					
			case R.id.set_pic_layout://设置头像
				doSetUserPhoto();
				break;
				
			case R.id.set_user_photo://设置头像
				doSetUserPhoto();
				break;
				
			case R.id.set_relative_layout:
				doSetRelative();
				break;
			case R.id.recive_message_layout:
				mReceiveNotice.setChecked(!mReceiveNotice.isChecked()?true:false);
				helper.setBoolean("receive_notice_"+mobile, mReceiveNotice.isChecked());
				break;
			case R.id.clear_relogin://注销
				// Logout is refused while the "xxt_loading" preference is true.
				boolean isupdatadictionary = mPreHelper.getBoolean("xxt_loading", false);	
				if(isupdatadictionary){
					ToastUtil.showMessage(this,"数据加载中，请稍后注销");
				}else{
					logOut();					
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Looks up a RelativeLayout and registers this activity as its click listener. It returns null
	 * when the id is not in the layout.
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

	private void initView() {
		setTopTitle("设置");
		hideLeftIconButton();
		initRelative(R.id.modify_password_layout);
		clear_relogin = (LinearLayout)findViewById(R.id.clear_relogin);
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
		// The SMS row and its divider line are shown only for the parent identity.
		if (isCurrentParentIdentity()) {
			RLSMS.setVisibility(View.VISIBLE);
		} else {
			RLSMS.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}
		set_point  = (TextView)findViewById(R.id.set_point);
	}

	private void initData() {
		mSelectType = helper.getString("select_type", "");
		mIdentityId = helper.getString("select_identityId", "");
		//这个地方要传用户的手机号
		mobile = helper.getString("login_mobile", "");
		// Cached student id for this identity. Parents use it in place of mIdentityId for photo
		// paths, uploads and the avatar URL.
		studentId = helper.getCacheSid(mIdentityId);
		mobile = helper.getString("login_mobile", "");
		// Points are cached per mobile and shown with a counter suffix. onResume refreshes them
		// from the server.
		String point=helper.getString("point"+mobile, "0");
		set_point.setText(point+"个");
		if (mSelectType.equals(TEACHER)) {
			RLSetPicLayout.setVisibility(View.VISIBLE);
			RLSetPicLayout.setBackgroundResource(R.drawable.set_btn_selector);
			LSetGroup.setVisibility(View.VISIBLE);
			RLSetRelative.setVisibility(View.GONE);
			teacherInfoResult = helper.getTeacherInfo(mIdentityId);
			if (teacherInfoResult != null) {
				mStdTv.setText(teacherInfoResult.Tname + "的头像");				
			}
		} else if (mSelectType.equals(MANAGER)) {
			RLSetPicLayout.setVisibility(View.VISIBLE);
			RLSetPicLayout.setBackgroundResource(R.drawable.set_btn_selector);
			LSetGroup.setVisibility(View.VISIBLE);
			RLSetRelative.setVisibility(View.GONE); 
			managerInfoResult = helper.getManagerInfo(mIdentityId);
			if (managerInfoResult != null) {
				mStdTv.setText(managerInfoResult.Tname + "的头像");
			}
		} else {
			RLSetPicLayout.setVisibility(View.VISIBLE);
			RLSetPicLayout.setBackgroundResource(R.drawable.set_btn_selector);
			LSetGroup.setVisibility(View.GONE);
			// In security mode the relative row stays hidden even for parents.
			if (helper.isSecurity()) {
				RLSetRelative.setVisibility(View.GONE);
			} else {
				RLSetRelative.setVisibility(View.VISIBLE);
			}
			stdResult = helper.getStudentInfo(mIdentityId);
			if (stdResult != null) {
				mStdTv.setText(stdResult.Sname + "的头像");
				mTeacherTv.setText("我是" + stdResult.Sname + "的");
			}
			// The SMS checkbox is only looked up in the parent branch, so setImageBg relies on
			// this branch having run.
			mSMSCB = (ImageView) findViewById(R.id.sms_check_box);			
			setSMSOpen1();
			mSMSCB.setOnClickListener(this);
		}
		getPath(mIdentityId);
		String id = mIdentityId;
		
		// For a student identity, the avatar is fetched and cached by the student id rather than
		// by the identity id.
		if (mPreHelper.isStudent()) {
			id = studentId;
		}
		// One placeholder is used for the loading, empty-URL and failed states. Images are kept in
		// memory and on disk and drawn with rounded corners of radius 5.
		options = new DisplayImageOptions.Builder() 
		.showStubImage(R.drawable.default_portrait)
		.showImageForEmptyUri(R.drawable.default_portrait)
		.showImageOnFail(R.drawable.default_portrait)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));																
		animateFirstListener = new AnimateFirstDisplayListener();
		// The stored photo number goes into the thumbnail URL, so a change to it points the loader
		// at a different cached image.
		int photo = mPreHelper.getPhoto(id);
		System.out.println("我的photo之="+photo);
		photoUrl = AsyncImageLoader.getThumbnailPhotoUrl(1, id, photo);		
		imageLoader.displayImage(photoUrl, mPhotoImg,options, animateFirstListener);
		
		String relativeName = helper.getRelative(mIdentityId);
		LogUtil.info("json", "relativeName= "+relativeName);
		mRelativeTv.setText(relativeName);
		
		setBiz = new SetBiz(this);						
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate. The reply is a
		// LoginPointResult, which updates the point text.
		setBiz.getUserPoint(mobile, this);	 
	}	
	
	/**
	 * Called after the server confirms an SMS change. With no cached flag it copies Issms from the
	 * student record. Otherwise it flips the cached flag: "0" becomes "1" and the box shows
	 * checked, and "1" (or any other value) becomes "0" and the box shows unchecked.
	 */
	private void setSMSOpen(){		
		String isSms = helper.getSMS(mobile);
		if (TextUtils.isEmpty(isSms) && stdResult != null) {
			SMSIsOpen = StringUtil.isSMS(stdResult.Issms);
			helper.setSMS(mobile, stdResult.Issms);
			setImageBg(SMSIsOpen);
		} else {
			LogUtil.info("json", "isSms= "+isSms);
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
	 * Startup variant that only shows the state and never flips it. It stores Issms only when the
	 * cache is empty and the student record has a non-empty Issms. Otherwise a cached "0" shows
	 * unchecked and any other cached value shows checked.
	 */
	private void setSMSOpen1(){				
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
	public void setImageBg(boolean isCheck){
		LogUtil.info("json", "isChech= "+isCheck);
		if(isCheck){
		  mSMSCB.setImageResource(R.drawable.table_opt_s);
		}else{
		  mSMSCB.setImageResource(R.drawable.table_opt);
		}
	}
	
	/**
	 * The argument is only checked for emptiness. The path is then built from the identity id
	 * loaded from preferences, or from studentId when the role is "0". It also records which id
	 * needs its photo refreshed.
	 */
	private void getPath(String id) {
		if(!TextUtils.isEmpty(id)){
			mIdentityId = helper.getString("select_identityId", "");
			path = new LoginBiz(this).getPhotoPath(mIdentityId,
					helper.getPhoto(mIdentityId));
	 	    // 根据角色选择保存路径
			if (mSelectType.equals("0")) {
				path = new LoginBiz(this).getPhotoPath(studentId,
						helper.getPhoto(studentId));
				// 保存刷新的id
				helper.setUpdatePhoto(studentId);
			} else {
				helper.setUpdatePhoto(mIdentityId);
			}
		}		
	}
	
	private void doSetUserPhoto() {		
		AdapterView.OnItemClickListener thListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// When the current avatar has neither a local file nor an upload made this
				// session, deleting is refused. Otherwise deletePhoto asks for confirmation.
				if(arg2!=2){
					util = new SelectImageUtil(SettingActivity.this, mPhotoImg);
					util.doSeletePic(arg2);
				}else{
					if(TextUtils.isEmpty(path)&&!isdelphoto){ 
						ToastUtil.showMessage(SettingActivity.this, "当前头像为默认头像,不可删除");
					}else{ 
						deletePhoto();
					}
				}																				
				dialog.dismiss();
			}
		};
		dialog = new SettingDialog(this, "头像",selectPics, thListener);
		dialog.show();
	}
	
	private void deletePhoto(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您是否要删除头像？");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean isMobileConnected = ActivityTools.isMobileConnected(SettingActivity.this);
				// The delete request is sent only when ActivityTools.isMobileConnected returns
				// true. The reply arrives as a DeleteFaceResult.
				if(isMobileConnected){
					setBiz.deleteFace(mSelectType, mIdentityId, SettingActivity.this);
				}else{
					ToastUtil.showMessage(SettingActivity.this, "网络连接异常,请检查您的网络设置");
				}
			}
		});
		builder.show();
	}

	private void doSetRelative() {
		AdapterView.OnItemClickListener parentListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dialog.dismiss();
				// relativeName stays unconfirmed here. resolveResultData stores and shows it only
				// when a BaseResult tagged "0" reports success.
				relativeName = relatives[arg2];						
				setBiz.doAsyncSetRelative(relativeName,SettingActivity.this);
			}
		};
		
		dialog = new SettingDialog(this, SELECT_PICS_TITLE,relatives, parentListener);
		dialog.show();
	}
	
	private void setVoiceOPen() {
		voiceCb = (CheckBox) findViewById(R.id.voiceCb);
		// Read and written under the mobile-keyed preference, and off by default, unlike the three
		// notice toggles, which default to on.
		boolean isPlayVoice = helper.getBoolean("setting_voice_" + mobile, false);
		voiceCb.setChecked(isPlayVoice);
		voiceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				helper.setBoolean("setting_voice_" + mobile, isChecked);
			}
		});
	}
	
	private void setNoticeShake() {	
		mSetNoticeShake = (CheckBox) findViewById(R.id.checkBox3);	
		boolean isNoticeShake = helper.getBoolean("set_notice_shake_"+mobile, true);		
		mSetNoticeShake.setChecked(isNoticeShake);
		mSetNoticeShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				helper.setBoolean("set_notice_shake_"+mobile, isChecked);	
				helper.getBoolean("set_notice_shake_"+mobile, true);	
			}
		});
	}
	
	private void setReceiveNotice() {
		mReceiveNotice = (CheckBox) findViewById(R.id.checkBox1);					
		boolean isReceiveNotice = helper.getBoolean("receive_notice_"+mobile, true);
		mReceiveNotice.setChecked(isReceiveNotice);
		mReceiveNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				helper.setBoolean("receive_notice_"+mobile, isChecked);
			}
		});
	}

	private void setNoticeVoice() {
		mSetNoticeVoice = (CheckBox) findViewById(R.id.checkBox2);
		boolean isNoticeVoice = helper.getBoolean("set_notice_voice_"+mobile, true);
		mSetNoticeVoice.setChecked(isNoticeVoice);
		mSetNoticeVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				helper.setBoolean("set_notice_voice_"+mobile, isChecked);
			}
		});
	}

	private void logOut() {
		NotiDialog dialog = new NotiDialog(SettingActivity.this, "确定要注销吗?");
		dialog.show();
		dialog.setPositiveListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {				
				// Sets the stop-service flag before logging out and returning to login.
				mPreHelper.setStopService(true);
				logoutAndLaunchLoginActivity();									
			}
		}).setNegativeListener(null);
	}

	/**
	 * Request codes: 1 and 0 come from the image picker, 3 carries the cropped file in the "path"
	 * extra. Codes 1 and 0 build a new SelectImageUtil when util is null, as after recreation.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// When util is null, as after recreation, a new SelectImageUtil handles the result
				// through onActivityResult. An existing one goes through doPathPicResult.
				if (util == null) {
					util = new SelectImageUtil(this, mPhotoImg);
					util.onActivityResult(requestCode, data);
				} else {
					util.doPathPicResult(1,data);
				}
			}
		} else if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if (util == null) {
					util = new SelectImageUtil(this, mPhotoImg);
				}
				util.onActivityResult(requestCode, data);
			}
		}else if(requestCode==3){//截图
			if(resultCode == RESULT_OK){
				// The cropped file path comes in the "path" extra. An empty path skips the upload.
				Bundle extras = data.getExtras();
				new_pic_path = extras.getString("path");
				if(!TextUtils.isEmpty(new_pic_path)){
					doAsyncUpLoadPic();
				}
			}
		}
		
	}

	private void doAsyncUpLoadPic() {
		UploadParams params = new UploadParams();		
		// The uploaded Id follows the same role rule as getPath: the student id for role "0",
		// otherwise the identity id. The params object is its own tag.
		params.type = "1";
		params.Id = mIdentityId;
		if(mSelectType.equals("0")){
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
		// Recycles the shared static bitmap and the restored one, and clears both image loader
		// caches, so the next visit downloads the avatar again.
		BitmapUtil.recyleBitmap(SelectImageUtil.selectBitmap);
		BitmapUtil.recyleBitmap(mPhotoBitmap);
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();		
		if(!TextUtils.isEmpty(system_pic_path)){
		  App.getInstance().setImgpath("");
		}
		if (task != null) {
			task.cancel(true);
		}
	}

	private void updateSuccess() {
		try {
			// Decodes the uploaded file once and shares that bitmap with the title bar, the avatar
			// view and App.
			SelectImageUtil.selectBitmap = BitmapFactory.decodeFile(new_pic_path);
			setLeftImage(SelectImageUtil.selectBitmap);
			mPhotoImg.setImageBitmap(SelectImageUtil.selectBitmap);
			App.getInstance().setB(SelectImageUtil.selectBitmap);
			// The old local file is overwritten only when one already existed, and only after path
			// has been recomputed from preferences.
			if (!TextUtils.isEmpty(path)) {
				getPath(mIdentityId);
				FileUtil.copyToFile(new_pic_path, path);
			}
			if (isCurrentParentIdentity()) {
				getStudentInfoByIid(mIdentityId);
				GetStudentInfoResult result = helper.getStudentInfo(mIdentityId);
				if (result != null) {
					// The cached Photo string gets a "1" appended, so "5" becomes "51". The info
					// reload started just before replaces it once the reply arrives.
					result.Photo = result.Photo + "1";
					helper.cacheStudentInfo(mIdentityId, result);
				}
				// Parents save a PNG named by the cached student id, and other roles save a file
				// named by the identity id, the same names deleteSuccess removes.
				BitmapUtil.saveBitmapToSDCardPng(SelectImageUtil.selectBitmap,"/mnt/sdcard/youteach/xxt2/images/"+mPreHelper.getCacheSid(mIdentityId), 100);
				System.out.println("设置头像成功，保存这张家长图片=" + picPath+"/"+ mPreHelper.getCacheSid(mIdentityId));
			}else{
				getTeacherInfoByIid(mIdentityId);
				GetTeacherInfoResult result = helper.getTeacherInfo(mIdentityId);
				if (result != null) {
					result.Photo = result.Photo + "1";
					helper.cacheTeacherInfo(mIdentityId, result);
				}
				BitmapUtil.saveBitmapToSDCard(SelectImageUtil.selectBitmap,"/mnt/sdcard/youteach/xxt2/images/"+mIdentityId, 100);
				System.out.println("设置头像成功，保存这张图片=" + picPath+"/"+ mIdentityId);
			}
			// Points path at the new file and sets isdelphoto, so the delete option is allowed
			// right after an upload.
			path = new_pic_path;
			isdelphoto = true;
			ToastUtil.showMessage(this, "头像修改成功");
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showMessage(this, "头像修改失败");
			return;
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof UploadResult) {
			UploadResult uploadResult = (UploadResult) result;
			LogUtil.info("json", "UploadResult result= "
					+ uploadResult.Result);
			// Result 0 means success, but updateSuccess also needs the cropped path. Any other
			// result shows the busy message.
			if (uploadResult.Result == 0) {
				if (!TextUtils.isEmpty(new_pic_path)) {
					updateSuccess();
				} else {
					ToastUtil.showMessage(this, "网络忙，请稍后再上传");
				}
			} else {
				ToastUtil.showMessage(this, "网络忙，请稍后再上传");
			}
		} else if(result instanceof DeleteFaceResult){
			DeleteFaceResult faceResult = (DeleteFaceResult)result;
			if(faceResult.Result==0){
				System.out.println("!TextUtils.isEmpty(path)="+!TextUtils.isEmpty(path));
				// A successful delete reply still shows failure when there is neither a local file
				// nor an upload from this session.
				if (TextUtils.isEmpty(path)&&!isdelphoto) {
					ToastUtil.showMessage(this, "头像删除失败");					
				} else {
					deleteSuccess();
				}
			}
		}else if(result instanceof LoginPointResult){
			LoginPointResult loginPointResult= (LoginPointResult)result;
			if(loginPointResult.Result==0){
				helper.setString("point"+mobile, loginPointResult.Point);
				set_point.setText(loginPointResult.Point+"个");
			}
		}else if(result instanceof GetTeacherInfoResult){
			GetTeacherInfoResult tInfo = (GetTeacherInfoResult) result;				
			String tag = (String) result.getTag();
			try{
				// An empty or null Photo leaves everything unchanged. A non-numeric Photo throws
				// at the first parseInt, so nothing is written. For example, Photo "9999" is
				// stored, copied into the cached record, and then clearInfo runs because 9999 <=
				// 10000.
				if (tInfo.Photo != null && !tInfo.Photo.equals("")) {
					System.out.println("返回老师信息="+tInfo.Photo);
					helper	.setPhoto(mIdentityId,Integer.parseInt(tInfo.Photo));
					GetTeacherInfoResult result2 = helper.getTeacherInfo(mIdentityId);
					if (result2 != null) {
						result2.Photo = tInfo.Photo;
						helper.cacheTeacherInfo(mIdentityId, result2);
					}
					if (Integer.parseInt(tInfo.Photo) <= 10000) {
						helper.clearInfo(mIdentityId);
					}					
					// The teacher photo number is also stored under the cached student id for this
					// identity.
					helper.setPhoto(mPreHelper.getCacheSid(mIdentityId),Integer.parseInt(tInfo.Photo));
				} 
			}catch(NumberFormatException e){
			}
							
		}else if(result instanceof GetStudentInfoResult){
			GetStudentInfoResult studentInfo = (GetStudentInfoResult) result;				
			String tag = (String) result.getTag();
			try{
				if (studentInfo.Photo != null && !studentInfo.Photo.equals("")) {
					// The student photo number is stored under the cached student id only. Parsing
					// happens here first, so a non-numeric value skips every later write.
					helper.setPhoto(mPreHelper.getCacheSid(mIdentityId),Integer.parseInt(studentInfo.Photo));
					System.out.println("返回学生信息="+studentInfo.Photo);
					GetStudentInfoResult result2 = helper.getStudentInfo(mIdentityId);
					if (result2 != null) {
						result2.Photo = studentInfo.Photo;
						helper.cacheStudentInfo(mIdentityId, result2);
					}
					if (Integer.parseInt(studentInfo.Photo) <= 10000) {
						helper.clearInfo(mIdentityId);
					}					
				}
			}catch(NumberFormatException e){
			}						
		}else if(result instanceof BaseResult){
			BaseResult baseResult = (BaseResult)result;
			String flag = (String)result.getTag();
			// BaseResult replies share one branch. Tag "0" is the relative confirmation, and any
			// other tag is treated as the SMS toggle reply. A null tag throws here.
			if(flag.equals("0")){
				if (baseResult.Result == 0) {
					ToastUtil.showMessage(this, "关系确认成功");
					helper.setRelative(mIdentityId, relativeName);
					mRelativeTv.setText(relativeName);
				} else {
					ToastUtil.showMessage(this, "关系确认失败,请稍后再试");
				}
			}else{				
				if(baseResult.Result ==0){ 
					setSMSOpen();										
					ToastUtil.showMessage(this, "设置成功");
				}else{
					ToastUtil.showMessage(this, "设置失败");
				}
			}
		}
	}

	private void deleteSuccess() {
		ToastUtil.showMessage(this, "头像删除成功");		
		// Removing the URL from the listener's list and showing the placeholder keeps the old
		// image off screen before the files are deleted.
		AnimateFirstDisplayListener.displayedImages.remove(photoUrl);
		mPhotoImg.setImageResource(R.drawable.default_portrait);
		FileUtil.deleteFile(path);
		setLeftImage(null);
		path = null;
		// Resets the stored picture record for this identity: is_downLoad becomes 1 and num
		// becomes 0.
		LoginerPicInfo photoInfo = infoPicBiz.getMy(0, mIdentityId);
		if(photoInfo != null){
			photoInfo.is_downLoad = 1;
			photoInfo.num = 0;
			infoPicBiz.updateData(photoInfo);
		}
		mIdentityId = helper.getString("select_identityId", "");
		// 保存刷新的id
		if (mSelectType.equals("0")) {
			helper.setUpdatePhoto(studentId);
		} else {
			helper.setUpdatePhoto(mIdentityId);
		}		
		// Parents reset the student record's Photo to "0" and delete the cached file named by Sid.
		// Teachers and managers do the same under the identity id.
		if (isCurrentParentIdentity()) {
			GetStudentInfoResult result = helper.getStudentInfo(mIdentityId);
			if (result != null) {
				result.Photo = "0";
				helper.cacheStudentInfo(mIdentityId, result);
				helper.setPhoto(result.Sid, 0);
				FileUtil.deleteFile("/mnt/sdcard/youteach/xxt2/images/"+result.Sid);
			}	
		}else{
			GetTeacherInfoResult result = helper.getTeacherInfo(mIdentityId);
			if (result != null) {
				result.Photo = "0";
				helper.cacheTeacherInfo(mIdentityId, result);
				helper.setPhoto(mIdentityId, 0);
				FileUtil.deleteFile("/mnt/sdcard/youteach/xxt2/images/"+mIdentityId);
			}
		}
		
		// Resetting this means a second delete needs a local file or a new upload.
		isdelphoto = false;
	}

	/**
	 * After each image load that yields a live bitmap, it fades the image in over 500 ms and saves
	 * it to external storage. The file is named by the identity id for teachers and by the cached
	 * student id otherwise. That is the same file updateSuccess writes and deleteSuccess removes.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && !loadedImage.isRecycled()) {
				ImageView imageView = (ImageView) view;
				FadeInBitmapDisplayer.animate(imageView, 500);
				String id = mIdentityId;
				if(!mPreHelper.isTeacher()){
					id = mPreHelper.getCacheSid(mIdentityId);
				}			
			    BitmapUtil.saveBitmapToSDCard(loadedImage,"/mnt/sdcard/youteach/xxt2/images/"+id, 100);
			}
		}
	}
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the App's picker paths so a picture chosen before the activity was recreated can
		// be restored.
		outState.putString("imgpath", App.getInstance().getNewimgpath());
		outState.putString("path", App.getInstance().getImgpath());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	    picPath = savedInstanceState.getString("imgpath");
	    system_pic_path = savedInstanceState.getString("path");
		// With a saved picker path, the restored bitmap is shown and a fresh SelectImageUtil
		// resumes the selection, but only when util is null.
		if(!TextUtils.isEmpty(picPath)){
		  	mPhotoBitmap = BitmapFactory.decodeFile(picPath);
		  	if(mPhotoBitmap!=null&&!mPhotoBitmap.isRecycled()){
		  	  mPhotoImg.setImageBitmap(mPhotoBitmap); 
		  	}		  	               		
		  	if (util == null) {					
			   util = new SelectImageUtil(SettingActivity.this, mPhotoImg);
			   util.selectedPicture(1, picPath,system_pic_path);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the App image path when a restored path exists and goes to the home screen,
		// then still passes the key to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!TextUtils.isEmpty(system_pic_path)){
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
	  * Loads the student info for the identity with the identity id as tag. The reply is handled
	  * in the GetStudentInfoResult branch of resolveResultData.
	  */
	 private void getStudentInfoByIid(String identity) {
         GetStudentInfoParams params = new GetStudentInfoParams();
         params.Id = identity;
         params.setTag(identity);
         AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
         task.setLoadingMessage("正在获取学生身份信息...");
         task.execute(params);    
    }
	
	/**
	 * Teacher counterpart of getStudentInfoByIid. Its reply updates the photo number and cached
	 * teacher record in resolveResultData.
	 */
	private void getTeacherInfoByIid(String identity) {
		GetTeacherInfoParams params = new GetTeacherInfoParams();
        params.Id = identity;
        params.setTag(identity);
        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        task.setLoadingMessage("正在获取老师身份信息...");
		task.execute(params);    
	}
}
