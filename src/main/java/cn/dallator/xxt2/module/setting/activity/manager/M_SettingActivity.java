/*
 * Runs the settings screen for the signed-in identity. onCreate builds the views, then initData
 * reads the identity, role and mobile number from preferences, loads the avatar and creates
 * setBiz, and only then do the setup methods bind checkboxes to preference keys built from the
 * mobile number. Clicks go through one onClick switch. Avatar changes go through a chooser dialog
 * to SelectImageUtil and come back in onActivityResult, where a crop result starts an upload. Each
 * async reply returns through resolveResultData, which picks a branch by result type and updates
 * preferences, cached info and views.
 */
package cn.dallator.xxt2.module.setting.activity.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import cn.dallator.xxt2.module.group.activity.manager.M_GroupManagerActivity;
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

/**
 * Implements View.OnClickListener so every row can register this activity itself. mPreHelper is
 * used next to helper but not declared here. Because the static nested listener reads it, it must
 * be a static member visible to this class.
 */
public class M_SettingActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = M_SettingActivity.class.getSimpleName();

	
	private LinearLayout LSetGroup;
	private RelativeLayout LGroupManager;
	private CheckBox mReceiveNotice;
	private CheckBox mSetNoticeVoice;
	private RelativeLayout mAboutBtn;
	private RelativeLayout RLReviceLayout,RLOpenVoice,RLOpenShake,RLSetVoice;
	private RelativeLayout RLModifyPassword;
	//修改关系
	private RelativeLayout RLSetRelative,RLSetPicLayout;
	private RelativeLayout RLSetPic;
	private Button mSetRelativeBtn;
	private Button mSelectPhoto;
	private ImageView mPhotoImg,mLine;
	private LinearLayout clear_relogin;
	private ImageView mSMSCB;
	private TextView mTeacherTv,mRelativeTv,mStdTv,set_point;
	private CheckBox mSetNoticeShake,voiceCb;
	private RelativeLayout RLSMS;
	/**
	 * Holds the SMS reminder state last worked out by setSMSOpen.
	 */
	private boolean SMSIsOpen;
	private Bitmap mPhotoBitmap;
	private SelectImageUtil util;
	/**
	 * Restored from the saved-state key "imgpath" so an image pick can resume after the activity
	 * is recreated.
	 */
	private String picPath;
	/**
	 * Restored from the saved-state key "path". When it is non-empty, onDestroy and the back key
	 * reset the App image path.
	 */
	private String system_pic_path;
	private static final String RELATIVES_TITLE = "头像";
	private static final String SELECT_PICS_TITLE = "我是孩子的";
	/**
	 * Item positions in the relation dialog index straight into this array.
	 */
	private String[] relatives = new String[]{"爸爸", "妈妈", "家长"};
	// 2：领导 1：老师 0：家长
		private static final String MANAGER = "2";
		private static final String TEACHER = "1";
		private static final String PARENT = "0";
		private String mSelectType;
		private boolean isShowPlug = true;
		/**
		 * Static so the static AnimateFirstDisplayListener can read it. It is set from the
		 * "select_identityId" preference in initData and read again in getPath and deleteSuccess.
		 */
		private static String mIdentityId;
		private String mobile;
		private String studentId;
		/**
		 * Positions 0 and 1 go to SelectImageUtil.doSeletePic. Position 2 starts the delete flow.
		 */
		private String[] selectPics={"拍照","选择本地图片","删除头像"};
		/**
		 * Local avatar file for the current identity, from LoginBiz.getPhotoPath. When it is empty
		 * and no upload has happened (isdelphoto false), the avatar counts as the default and
		 * cannot be deleted. deleteSuccess sets it to null and updateSuccess sets it to the
		 * uploaded file.
		 */
		private String path;
		private String relativeName;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener;
		DisplayImageOptions options;
		String photoUrl;
		private LoginerInfoBiz  infoPicBiz;
		private GetManagerInfoResult managerInfoResult;
		/**
		 * Cropped image path from request code 3. The upload and updateSuccess both read it.
		 */
		private String new_pic_path;
		/**
		 * Set true after a successful upload so deletion is allowed even while path is empty.
		 * deleteSuccess clears it.
		 */
		private boolean isdelphoto=false;
		private PreferencesHelper helper;
		private GetStudentInfoResult stdResult;
		
		/**
		 * After the avatar loads as a bitmap that is non-null and not recycled, fades it in over
		 * 500 ms and saves it under the images folder. The file is named by the identity id for
		 * teachers and by the cached student id otherwise. deleteSuccess removes the deleted photo
		 * URL from the shared synchronized list.
		 */
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			static final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null && !loadedImage.isRecycled()) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				String id=mIdentityId;
				if(!mPreHelper.isTeacher()){
				id=mPreHelper.getCacheSid(mIdentityId);
				}
				BitmapUtil.saveBitmapToSDCard(loadedImage, "/mnt/sdcard/youteach/xxt2/images/"+id, 100);
				}
			}
		}
		
		private ActivityManagerCommon managerCommon;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Order matters. initData needs the views from initView. The four setup calls that
			// follow read mobile, which initData assigns, so moving them earlier would build keys
			// from a null mobile.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_set);
			managerCommon=ActivityManagerCommon.getScreenManager();
			helper=new PreferencesHelper(this);
			infoPicBiz=new LoginerInfoBiz(this);
			initView();
			initData();
			setVoiceOPen();
			setReceiveNotice();
			setNoticeVoice();
			setNoticeShake();
		}
		@Override
		public void onNoNet(Object param) {
			ToastUtil.showMessage(this, "网络连接异常,请检查您的网络设置");
		}
		
		
		
		@Override
		public void onClick(View v) {
			// A view tagged with a Runnable runs that Runnable on the UI thread instead of going
			// through the id switch.
			Object tag = v.getTag();
			if (tag instanceof Runnable) {
				runOnUiThread((Runnable) tag);
			} else {
				switch (v.getId()) {
				case R.id.recive_message_layout:
					// setChecked also fires the listener from setReceiveNotice, which writes the
					// same key, so the value is stored twice with the same result.
					mReceiveNotice.setChecked(!mReceiveNotice.isChecked());
					helper.setBoolean("receive_notice_"+mobile, mReceiveNotice.isChecked());
					
					break;
					//修改用户的头像
				case R.id.set_pic_layout:
					doSetUserPhoto();
					break;
			case R.id.set_user_photo:
				doSetUserPhoto();
				break;
					//设置关系
				case R.id.set_relative_layout:
					doSetRelative();
					break;
				case R.id.set_relative_btn:
					doSetRelative();
					break;
				case R.id.point_layout:
					// Opens the web view with type 1 and the points shop address.
					Intent intent=new Intent(this, WebViewAcitvity.class);
					Bundle b=new Bundle();
					b.putInt("type", 1);
					b.putString("url", "http://shop.example/api.aspx?ac=shop");
					intent.putExtras(b);
					startActivity(intent);
					break;
				case R.id.group_manager_layout:
					ActivityTools.skipActivity(this, M_GroupManagerActivity.class);
					break;
				case R.id.modify_password_layout:
					ActivityTools.skipActivity(this, ModifyPasswordActivity.class);
					break;
				case R.id.open_voice_layout:
					mSetNoticeVoice.setChecked(!mSetNoticeVoice.isChecked());
					helper.setBoolean("set_notice_voice_"+mobile, mSetNoticeVoice.isChecked());
					break;
				//开关短信提醒
				case R.id.set_accept_sms:
				case R.id.sms_check_box:
					// Does nothing until stdResult is set. Order "0" means no package and "1"
					// shows the package message. Any other value flips the stored SMS state: a
					// stored "0" requests "1", and anything else requests "0". The reply reaches
					// the BaseResult branch with a tag other than "0".
					if(stdResult!=null){
					String order=stdResult.Order;
					if(order.equals("0")){
						ToastUtil.showMessage(this, "您还没开通任何套餐服务");
					}else if(order.equals("1")){
						ToastUtil.showMessage(this, getResources().getString(R.string.five_package));
					}else{
					SetBiz setBiz=new SetBiz(this);
					String state=helper.getSMS(mobile);
					if(state.equals("0")){
						setBiz.doAsyncSetSMS("1",this);
					}else{
						setBiz.doAsyncSetSMS("0",this);
					}
					}
					}
					
					break;
				case R.id.set_voice_layout:
					voiceCb.setChecked(!voiceCb.isChecked());
					helper.setBoolean("setting_voice_"+mIdentityId, voiceCb.isChecked());
					break;
				case R.id.open_share_layout:
					mSetNoticeShake.setChecked(!mSetNoticeShake.isChecked());
					helper.setBoolean("set_notice_shake_"+mobile, mSetNoticeShake.isChecked());
					break;
				case R.id.activity_set_plug_l:
					// Opens the plug-in screen only while isShowPlug is true.
					if(isShowPlug){
						ActivityTools.skipActivity(this, PlugActivity.class);
					}
					
					break;
				case R.id.about_layout:
					ActivityTools.skipActivity(this, AboutActivity.class);
					break;
				case R.id.clear_relogin:
					// Logout is refused while the "xxt_loading" preference is true, so it cannot
					// run in the middle of a data load.
					boolean isLoading=mPreHelper.getBoolean("xxt_loading", false);
					if(isLoading){
					ToastUtil.showMessage(this, "数据加载中，请稍后注销");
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
		 * Finds a RelativeLayout by id and registers this activity as its click listener when it
		 * exists. Returns the view, or null when the layout lacks it.
		 */
		private RelativeLayout initRelative(int id){
			RelativeLayout RL=(RelativeLayout) findViewById(id);
			if(RL!=null){
				RL.setOnClickListener(this);
			}else{
				RL=null;
			}
			return RL;
		}
		private void initView() {
			// Binds each row and button to onClick. The SMS row and its divider start hidden.
			setTopTitle("设置");
			hideLeftIconButton();
			initRelative(R.id.modify_password_layout);
			clear_relogin=(LinearLayout) findViewById(R.id.clear_relogin);
			clear_relogin.setOnClickListener(this);
			mAboutBtn = (RelativeLayout)findViewById(R.id.about_layout);
			mAboutBtn.setOnClickListener(this);
			mSetRelativeBtn=(Button) findViewById(R.id.set_relative_btn);
			mSetRelativeBtn.setOnClickListener(this);
			mRelativeTv=(TextView) findViewById(R.id.set_relative_tv);
			mSelectPhoto=(Button) findViewById(R.id.set_user_photo);
			mSelectPhoto.setOnClickListener(this);
			mPhotoImg=(ImageView) findViewById(R.id.user_photo);
			LGroupManager=(RelativeLayout) findViewById(R.id.group_manager_layout);
			LGroupManager.setOnClickListener(this);
			RLSetRelative=(RelativeLayout) findViewById(R.id.set_relative_layout);
			RLSetRelative.setOnClickListener(this);
			RLSetPicLayout=(RelativeLayout) findViewById(R.id.set_pic_layout);
			LSetGroup=(LinearLayout) findViewById(R.id.set_group_layout);
			RLReviceLayout=(RelativeLayout) findViewById(R.id.recive_message_layout);
			RLReviceLayout.setOnClickListener(this);
			RLSetPic=(RelativeLayout) findViewById(R.id.set_pic_layout);
			RLSetPic.setOnClickListener(this);
			RLOpenVoice=(RelativeLayout) findViewById(R.id.open_voice_layout);
			RLOpenVoice.setOnClickListener(this);
			RLOpenShake=(RelativeLayout) findViewById(R.id.open_share_layout);
			RLOpenShake.setOnClickListener(this);
			RLSetVoice=(RelativeLayout) findViewById(R.id.set_voice_layout);
			RLSetVoice.setOnClickListener(this);
			mStdTv=(TextView) findViewById(R.id.set_pic_tv);
			mTeacherTv=(TextView) findViewById(R.id.set_relative_left_tv);
			RLSMS=(RelativeLayout) findViewById(R.id.set_accept_sms);
			mLine=(ImageView)findViewById(R.id.set_line);
			RLSMS.setOnClickListener(this);
			findViewById(R.id.point_layout).setOnClickListener(this);
			RLSMS.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
			set_point=(TextView)findViewById(R.id.set_point);
		}
		private void initData() {
			// Reads the role, identity and mobile number that the rest of the screen keys its
			// preferences on. studentId is the student id cached for this identity.
			mSelectType=helper.getString("select_type", "");
			mIdentityId=helper.getString("select_identityId", "");
			mobile= helper.getString("login_mobile", "");
			studentId=helper.getCacheSid(mIdentityId);
			mobile= helper.getString("login_mobile", "");
			// Shows the cached point count, "0" by default, with a unit suffix. onResume refreshes
			// it.
			String point=helper.getString("point"+mobile, "0");
			set_point.setText(point+"个");
			RLSetPicLayout.setVisibility(View.VISIBLE);
			RLSetPicLayout.setBackgroundResource(R.drawable.set_btn_selector);
			LSetGroup.setVisibility(View.VISIBLE);
			RLSetRelative.setVisibility(View.GONE);
				// Shows the manager's name in the avatar label when manager info is cached.
				managerInfoResult= helper.getManagerInfo(mIdentityId);
				if(managerInfoResult!=null){
				mStdTv.setText(managerInfoResult.Tname+"的头像");
				}
			
				// Finds the local avatar file before any delete check reads path.
				getPath(mIdentityId);
				String id=mIdentityId;
				// Students load the avatar under their student id and everyone else under the
				// identity id.
				if(mPreHelper.isStudent()){
					id=studentId;
				}
				options = new DisplayImageOptions.Builder()
				   .showStubImage(R.drawable.default_portrait)          //加载等候显示的图片
				   .showImageForEmptyUri(R.drawable.default_portrait)  //url 为空时候显示的图片
				   .showImageOnFail(R.drawable.default_portrait)       //加载失败显示的图片
				   .cacheInMemory(true)
				   .cacheOnDisc(true)                     //是否加在SDcard
				   .displayer(new RoundedBitmapDisplayer(5)) //裁圆角
				   .build();
				   
				//初始化imageLoader,使用默认参数
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
				animateFirstListener=new AnimateFirstDisplayListener();
				// The stored photo number goes into the thumbnail URL, so a changed number
				// produces a new URL instead of a stale cached image.
				int photo=mPreHelper.getPhoto(id);
				System.out.println("我的photo之="+photo);
				photoUrl=AsyncImageLoader
						.getThumbnailPhotoUrl(
								1,
								id,photo);
				   //加载头像的Url
				imageLoader.displayImage(photoUrl, mPhotoImg, options, animateFirstListener); 
				//判断当前关系
				String relativeName=helper.getRelative(mIdentityId);
				LogUtil.info("json", "relativeName= "+relativeName);
				mRelativeTv.setText(relativeName);
				// setBiz is created here and is used by onResume, deletion and the relation
				// request. initData must therefore run before any of them.
				setBiz=new SetBiz(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			// Asks for the user's points on every resume. The LoginPointResult reply stores them
			// under "point" plus the mobile number and updates the label.
			setBiz.getUserPoint(mobile, this);
		}
		private void setSMSOpen(){
			// Runs after a successful SMS reply. With nothing stored and stdResult present, it
			// takes the server's Issms value. Otherwise it flips the stored value: "0" becomes "1"
			// and shows checked, and any other value becomes "0" and shows unchecked.
			String isSms=helper.getSMS(mobile);
			if(TextUtils.isEmpty(isSms)&&stdResult!=null){
				SMSIsOpen=StringUtil.isSMS(stdResult.Issms);
				helper.setSMS(mobile, stdResult.Issms);
				setImageBg(SMSIsOpen);
			}else{
				LogUtil.info("json", "isSms= "+isSms);
				if(isSms.equals("0")){
				SMSIsOpen=true;
				helper.setSMS(mobile, "1");
				setImageBg(SMSIsOpen);
				}else{
				SMSIsOpen=false;
				helper.setSMS(mobile, "0");
				setImageBg(SMSIsOpen);
				}
			}
			 
		}
		private void setSMSOpen1(){
			// Only redraws from the stored value and never flips it. An empty stored value with no
			// Issms leaves the icon unchanged.
			String isSms=helper.getSMS(mobile);
			if (TextUtils.isEmpty(isSms)) {
               if (stdResult != null && !TextUtils.isEmpty(stdResult.Issms)) {
                   SMSIsOpen = StringUtil.isSMS(stdResult.Issms);
                   helper.setSMS(mobile, stdResult.Issms);
                   setImageBg(SMSIsOpen);
               }
           } else {
               if(isSms.equals("0")){
               	setImageBg(false);
               }else{
               	setImageBg(true);
               }
           }
		}
		/**
		 * Draws the SMS toggle icon in its selected or unselected state.
		 */
		public void setImageBg(boolean isCheck){
			LogUtil.info("json", "isChech= "+isCheck);
			if(isCheck){
				mSMSCB.setImageResource(R.drawable.table_opt_s);
			}else{
				mSMSCB.setImageResource(R.drawable.table_opt);
			}
		}
		
		private void getPath(String id) {
			// Only acts for a non-empty id. It rereads the identity and points path at the photo
			// of that identity, or at the student's photo when the role is parent. It then marks
			// that id through setUpdatePhoto.
			if(!TextUtils.isEmpty(id)){
				mIdentityId=helper.getString("select_identityId", "");
				path=new LoginBiz(this).getPhotoPath(mIdentityId, helper.getPhoto(mIdentityId));
				if(mSelectType.equals("0")){//选择的是家长
					path=new LoginBiz(this).getPhotoPath(studentId, helper.getPhoto(studentId));
					helper.setUpdatePhoto(studentId);
				}else{
					helper.setUpdatePhoto(mIdentityId);
				}
			}
		}
		private void doSetUserPhoto() {
			// Picking 0 or 1 creates a new SelectImageUtil and keeps it in util, where
			// onActivityResult reuses it. Picking 2 deletes, unless the avatar is the default. The
			// dialog closes on every pick.
			OnItemClickListener thListener=new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					if(arg2!=2){
					util=new SelectImageUtil(M_SettingActivity.this, mPhotoImg);
					util.doSeletePic(arg2);
					}else{
						if(TextUtils.isEmpty(path)&&!isdelphoto){
							ToastUtil.showMessage(M_SettingActivity.this, "当前头像为默认头像,不可删除");
						}else{
						deletePhoto();
						}
					}
					dialog.dismiss();
				}

			};
			dialog=new SettingDialog(this, "头像", selectPics, thListener);
			dialog.show();
		}
         private void deletePhoto() {
        	 // Asks for confirmation. The delete request is sent only if mobile data is connected,
        	 // and its reply comes back as DeleteFaceResult.
        	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
     		builder.setMessage("您是否要删除头像？");
     		builder.setNegativeButton("取消", null);
     		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

     			@Override
     			public void onClick(DialogInterface dialog, int which) {
     				if(!ActivityTools.isMobileConnected(M_SettingActivity.this))	{
     					ToastUtil.showMessage(M_SettingActivity.this, "网络连接异常,请检查您的网络设置");
     					return;
     				}
     				setBiz.deleteFace(mSelectType, mIdentityId, M_SettingActivity.this);
     				
     			}
     		});
     		builder.show();
		}
		/**
		 * Shared by the photo dialog and the relation dialog. Each listener dismisses whichever
		 * dialog was assigned last, which is the one it belongs to.
		 */
		private SettingDialog dialog;
		


		private void doSetRelative() {
			OnItemClickListener parentListener=new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					dialog.dismiss();
					// Stored in a field before the request so the BaseResult reply with tag "0"
					// can save and show it.
					relativeName = relatives[arg2];
					setBiz.doAsyncSetRelative(relativeName, M_SettingActivity.this);
				}

			};
			
				dialog = new SettingDialog(this, SELECT_PICS_TITLE,
						relatives, parentListener);
			
			dialog.show();
		}
		private SetBiz setBiz;

		private void setVoiceOPen() {
			voiceCb=(CheckBox) findViewById(R.id.voiceCb);
			// Defaults to off. The other notification switches default to on.
			boolean isPlayVoice=helper.getBoolean("setting_voice_"+mobile, false);
			voiceCb.setChecked(isPlayVoice);
			voiceCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					helper.setBoolean("setting_voice_"+mobile, isChecked);
					
				}
			});
			
		}
		//设置开启震动
		private void setNoticeShake() {
			mSetNoticeShake=(CheckBox) findViewById(R.id.checkBox3);
			boolean isNoticeShake=helper.getBoolean("set_notice_shake_"+mobile, true);
			mSetNoticeShake.setChecked(isNoticeShake);
			mSetNoticeShake.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					helper.setBoolean("set_notice_shake_"+mobile, isChecked);
					// Reads the value back and discards it, so this line has no effect on state.
					helper.getBoolean("set_notice_shake_"+mobile, true);
				}
			});
		}
		//设置接受通知
		private void setReceiveNotice() {
			mReceiveNotice=(CheckBox) findViewById(R.id.checkBox1);
			boolean isReceiveNotice=helper.getBoolean("receive_notice_"+mobile, true);
			mReceiveNotice.setChecked(isReceiveNotice);
			mReceiveNotice.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					helper.setBoolean("receive_notice_"+mobile, isChecked);
					
				}
			});
		}
		//设置推送声音
		private void setNoticeVoice() {
			mSetNoticeVoice=(CheckBox) findViewById(R.id.checkBox2);
			boolean isNoticeVoice=helper.getBoolean("set_notice_voice_"+mobile, true);
			mSetNoticeVoice.setChecked(isNoticeVoice);
			mSetNoticeVoice.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					helper.setBoolean("set_notice_voice_"+mobile, isChecked);
					
				}
			});
		}

		private void logOut() {
			// On confirm, flags the background service to stop before logging out and opening the
			// login screen. Cancel only closes the dialog.
			final NotiDialog dialog=new NotiDialog(this, "确定要注销吗?");
			dialog.show();
			dialog.setPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPreHelper.setStopService(true);
					logoutAndLaunchLoginActivity();
				}
			}).setNegativeListener(null);
		}


		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request code 1 is routed one way when util already exists and another when it does
			// not. Code 0 uses util from the photo dialog, or a new one after recreation. Code 3
			// carries the cropped file path under "path".
			if(requestCode==1){
				if(resultCode==RESULT_OK){
					if(util==null){
						util=new SelectImageUtil(M_SettingActivity.this, mPhotoImg);
						// After recreation util is null, so a new helper handles code 1 through
						// onActivityResult. An existing helper uses doPathPicResult.
						util.onActivityResult(requestCode, data);
					}else{
						util.doPathPicResult(1, data);
					}
				}
			}else if(requestCode==0){
				if(resultCode==RESULT_OK){
					if(util==null){
						util=new SelectImageUtil(M_SettingActivity.this, mPhotoImg);
					}
					util.onActivityResult(requestCode, data);
				}
			}else if(requestCode==3){//裁剪图片
				if(resultCode==RESULT_OK){
				// Expects the crop result to carry extras. An empty path starts no upload.
				new_pic_path = data.getExtras().getString("path");
				if(!TextUtils.isEmpty(new_pic_path)){
				doAsyncUpLoadPic();
				}
				}
			}
		}
		private AsyncTaskCommitter task;
		private void doAsyncUpLoadPic() {
			// Uploads with type "1" under the identity id, or under the student id for the parent
			// role. The params object is its own tag. The upload host is set statically before
			// execute, and task is kept so onDestroy can cancel it.
			UploadParams params=new UploadParams();
			params.type="1";
			params.Id=mIdentityId;
			if(mSelectType.equals("0")){//家长
				params.Id=studentId;
			}
			params.setFileName(new_pic_path);
			params.setTag(params);
			task=new AsyncTaskCommitter(this);
			task.setCommitMessage("头像上传中...");
			AsyncTaskCommitter.setHostName(Constant.URL.SERVICE_URL);
			task.execute(params);
			
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			// Recycles the shared selected bitmap and the one restored from saved state, then
			// clears both image caches so a changed avatar is not served from cache later.
			BitmapUtil.recyleBitmap(SelectImageUtil.selectBitmap);
			BitmapUtil.recyleBitmap(mPhotoBitmap);
			
			imageLoader.clearDiscCache();
			imageLoader.clearMemoryCache();
			
			if(!TextUtils.isEmpty(system_pic_path)){
				App.getInstance().setImgpath("");
			}
			if(task!=null){
				task.cancel(true);
			}
		}
		
		private void updateSuccess() {
			try {
			// Shows the new avatar in the title bar and the photo view and stores it in App. When
			// a local avatar file existed, the new file is copied over it.
			SelectImageUtil.selectBitmap=BitmapFactory.decodeFile(new_pic_path);
		    setLeftImage(SelectImageUtil.selectBitmap);
			mPhotoImg.setImageBitmap(SelectImageUtil.selectBitmap);
			App.getInstance().setB(SelectImageUtil.selectBitmap);
			if(!TextUtils.isEmpty(path)){
				getPath(mIdentityId);
				FileUtil.copyToFile(new_pic_path, path);
			}
		    // Asks the server for teacher info so the reply can store the new photo number.
		    getTeacherInfoByIid(mIdentityId);
			GetTeacherInfoResult info=helper.getTeacherInfo(mIdentityId);
			if(info!=null){
			// Appends "1" to the cached Photo text, so "12" becomes "121", which changes the
			// thumbnail URL. Any exception in this method shows the failure toast.
			info.Photo=info.Photo+""+1;
			helper.cacheTeacherInfo(mIdentityId, info);
			}
			BitmapUtil.saveBitmapToSDCard(SelectImageUtil.selectBitmap, "/mnt/sdcard/youteach/xxt2/images/"+mIdentityId, 100);
			System.out.println("设置头像成功，保存这张图片="+picPath+"/"+mIdentityId);
			// From here on path points at the uploaded file, and isdelphoto allows deleting it.
			path=new_pic_path;
			isdelphoto=true;
			ToastUtil.showMessage(this, "头像修改成功");
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(this, "头像修改失败");
			}
		}
		private GetTeacherInfoResult teacherInfoResult;
		@SuppressWarnings("unused")
		@Override
		public void resolveResultData(IResult result) {
			if (result instanceof UploadResult) {
				UploadResult fileResult = (UploadResult) result;
				LogUtil.info("json", "UploadResult result= "+fileResult.Result);
				// Result 0 means success. A lost crop path is still reported as a busy network.
				if (fileResult.Result == 0) {
					if(!TextUtils.isEmpty(new_pic_path)){
					updateSuccess();
					}else{
						ToastUtil.showMessage(this, "网络忙，请稍后再上传");
					}
				}else{
					ToastUtil.showMessage(this, "网络忙，请稍后再上传");
				}
			}else if(result instanceof DeleteFaceResult){
				DeleteFaceResult faceResult=(DeleteFaceResult) result;
				if(faceResult.Result==0){
					System.out.println("!TextUtils.isEmpty(path)="+!TextUtils.isEmpty(path));
					// Uses the same guard as the photo dialog, so deleting a default avatar
					// reports failure even after the server accepts it.
					if(TextUtils.isEmpty(path)&&!isdelphoto){
						ToastUtil.showMessage(this, "头像删除失败");
					}else{
					deleteSuccess();
					}
					 
				}
			}else if(result instanceof LoginPointResult){
				LoginPointResult pointResult=(LoginPointResult) result;
				if(pointResult.Result==0){
					helper.setString("point"+mobile, pointResult.Point);
						set_point.setText(pointResult.Point+"个");
				}
			}
			/**老师信息*/
			else if (result instanceof GetTeacherInfoResult) {
				GetTeacherInfoResult tInfo = (GetTeacherInfoResult) result;
				String tag = (String) result.getTag();
					try {
						if(tInfo.Photo!=null&&!tInfo.Photo.equals("")){
							System.out.println("返回老师信息="+tInfo.Photo);
							// Stores the new photo number for the identity, its cached teacher
							// info and its cached student id. A number of 10000 or less also
							// clears the identity's cached info. A non-numeric Photo throws at the
							// first parseInt, so nothing is stored and the exception is swallowed.
							helper.setPhoto(mIdentityId, Integer.parseInt(tInfo.Photo));
							GetTeacherInfoResult teacherInfo=helper.getTeacherInfo(mIdentityId);
							if(teacherInfo!=null){
							teacherInfo.Photo=tInfo.Photo;
							helper.cacheTeacherInfo(mIdentityId, teacherInfo);
							}
							if(Integer.parseInt(tInfo.Photo)<=10000){
								helper.clearInfo(mIdentityId);
							}
							helper.setPhoto(mPreHelper.getCacheSid(mIdentityId), Integer.parseInt(tInfo.Photo));
						}
					} catch (NumberFormatException e) {
						
					}
				}
			else if (result instanceof GetStudentInfoResult) {
				GetStudentInfoResult tInfo = (GetStudentInfoResult) result;
				String tag = (String) result.getTag();
				try {
				
					if(tInfo.Photo!=null&&!tInfo.Photo.equals("")){
				    	// Same update for a student reply. Here the number is stored only under
				    	// the cached student id.
				    	helper.setPhoto(mPreHelper.getCacheSid(mIdentityId), Integer.parseInt(tInfo.Photo));
					System.out.println("返回学生信息="+tInfo.Photo);
					GetStudentInfoResult studentInfo=helper.getStudentInfo(mIdentityId);
		            if(studentInfo!=null){
			        studentInfo.Photo=tInfo.Photo;
		            helper.cacheStudentInfo(mIdentityId, studentInfo);
		            }
			         if(Integer.parseInt(tInfo.Photo)<=10000){
								helper.clearInfo(mIdentityId);
					}
			}
			}catch (NumberFormatException e) {
				
		}
			}else if(result instanceof BaseResult){
				BaseResult baseResult=(BaseResult) result;
				// A tag of "0" marks the relation reply. Any other tag is treated as the SMS
				// reply. The tag is cast to String.
				if(((String)result.getTag()).equals("0")){
					if (baseResult.Result==0) {
						ToastUtil.showMessage(this, "关系确认成功");
						helper.setRelative(mIdentityId,relativeName);
						mRelativeTv.setText(relativeName);
					}else{
						ToastUtil.showMessage(this, "关系确认失败,请稍后再试");
					}
				}else{
					if(baseResult.Result==0){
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
			    // Removes the deleted URL from the loaded-image list, shows the default portrait,
			    // deletes the local file and clears the title image.
			    AnimateFirstDisplayListener.displayedImages.remove(photoUrl);
			    mPhotoImg.setImageResource(R.drawable.default_portrait);
			    FileUtil.deleteFile(path);
			    setLeftImage(null);
			    path=null;
			    // Marks the stored picture record as downloaded with a count of 0.
			    LoginerPicInfo info=infoPicBiz.getMy(0, mIdentityId);
			    if(info!=null){
			    	info.is_downLoad=1;
			    	info.num=0;
			    infoPicBiz.updateData(info);
			    }
			    mIdentityId=helper.getString("select_identityId", "");
				if(mSelectType.equals("0")){//家长
					helper.setUpdatePhoto(studentId);
				}else{
					helper.setUpdatePhoto(mIdentityId);
				}
			    // Resets the cached teacher Photo and the stored photo number to 0 and removes the
			    // saved avatar file.
			    GetTeacherInfoResult teacherInfo=helper.getTeacherInfo(mIdentityId);
				   if(teacherInfo!=null){
					   teacherInfo.Photo=0+"";
					   helper.cacheTeacherInfo(mIdentityId, teacherInfo);
					   helper.setPhoto(mIdentityId, 0);
					   FileUtil.deleteFile("/mnt/sdcard/youteach/xxt2/images/"+mIdentityId);
				   }
			    isdelphoto=false;
		}
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Saves App's pending image paths so an image pick that recreates this activity can
			// resume in onRestoreInstanceState.
			outState.putString("imgpath", App.getInstance().getNewimgpath());
			outState.putString("path", App.getInstance().getImgpath());
		}
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			// When a pending image path was saved, decodes it into the avatar view. If util is
			// null, it rebuilds util and replays the selection with code 1.
			picPath=savedInstanceState.getString("imgpath");
			system_pic_path=savedInstanceState.getString("path");
			if(!TextUtils.isEmpty(picPath)){
			mPhotoBitmap=BitmapFactory.decodeFile(picPath);
			if(mPhotoBitmap!=null&&!mPhotoBitmap.isRecycled()){
			mPhotoImg.setImageBitmap(mPhotoBitmap);
			}
			if(util==null){
			util=new SelectImageUtil(M_SettingActivity.this, mPhotoImg);
			util.selectedPicture(1, picPath,system_pic_path);
			}
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back resets the pending App image path when one was restored, opens the home screen,
			// and still passes the key on to super.
			if(!TextUtils.isEmpty(system_pic_path)){
				App.getInstance().setImgpath("");
				}
				launchHome();
			}
			return super.onKeyDown(keyCode, event);
		}
		@Override
		public void onNetError(Object param) {
			ToastUtil.showMessage(this, "网络连接异常");

		}
		@Override
		public void onTimeout(Object param, int current) {
			ToastUtil.showMessage(this, "网络连接超时");
		}
		/***获取老师身份信息*/
		private void getTeacherInfoByIid(String identity){
			//更新老师
			GetTeacherInfoParams params = new GetTeacherInfoParams();
			// The identity is the request tag. The reply is handled in the GetTeacherInfoResult
			// branch of resolveResultData.
			params.Id = identity;
			params.setTag(identity);
			AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
			task.setLoadingMessage("正在获取老师身份信息...");
			task.execute(params);
		}

		
		}
