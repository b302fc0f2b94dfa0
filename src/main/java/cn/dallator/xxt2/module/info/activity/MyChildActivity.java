/*
 * Screen for the child or identity saved under "select_identityId": photo, name, sex, school,
 * class, start date, head teacher, and homework and notice counts. onCreate binds the views, then
 * initData picks a photo and calls doGetCacheObject. That method uses cached student info, or, if
 * there is none, loads it over the network for the matching login identity. resolveResultData
 * handles both result types: student info fills the UI, is cached, and triggers a teacher request
 * through updateUI. A teacher result sets the head teacher's name and the phone number used by the
 * call button. onResume refreshes the photo, retries the lookup while no teacher is shown, and
 * counts messages on a background thread that reports back through the handler.
 */
package cn.dallator.xxt2.module.info.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.db.DataDaoHelper;
import cn.dallator.xxt2.framework.task.AsyncTaskCommitter;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.info.pojo.param.GetStudentInfoParams;
import cn.dallator.xxt2.module.info.pojo.param.TeacherParams;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.module.login.pojo.result.LoginResult;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyChildActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set by doGetCacheObject to the login identity whose Id matches mIdentityId. It stays null
     * with no login cache or no match, which disables both the network fallback and the school
     * name.
     */
    private LoginResult.Identity identity;
    private TextView mChildName;
    private TextView mChildSex;
    private TextView mChildSchool;
    private TextView mChildTeacher;
    /**
     * Filled from the head teacher in resolveResultData. The call button does nothing while it is
     * empty.
     */
    private String phoneNumber;
    private LinearLayout LCallPhone;
    private TextView mChildClass;
    private ActivityManagerCommon managerCommon;
    /**
     * Key for the student info cache, the teacher request and the identity match. It is "" when no
     * identity has been selected.
     */
    private String mIdentityId;
    private ImageView mChildPhoto;
    private TextView mOpenTime;
    private TextView mHomeWorkNotice;
    private TextView mSchoolNotice;
    /**
     * Both counts are written on the statistics thread and read by the handler after the message
     * is sent.
     */
    private int mHomeWorkCount;
    private int mNoticeCount;
    private PreferencesHelper helper;
    private BoxBiz boxBiz;
    /**
     * Equals mIdentityId for teachers, and the cached sid for other users. It names the local
     * photo file and is the key for the photo check in onResume.
     */
    private String id;
    private Thread mStatisticsThread;

    private Bitmap bitmap;
    
    /**
     * Non-null while a student info load is pending. getStudentInfoByIid starts a load only when
     * this is null, and cancelBackgroundTask resets it.
     */
    private  AsyncTaskLoader mBackgroundTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychild);
        this.managerCommon = ActivityManagerCommon.getScreenManager();
        boxBiz=new BoxBiz(getApplicationContext());
        // initView must run first, because initData calls setPhoto, which uses mChildPhoto.
        initView();
        initData();
    }
    private void initView(){
        setTopTitle("我的孩子");
        mChildPhoto = (ImageView)findViewById(R.id.child_photo);
        LCallPhone=(LinearLayout)findViewById(R.id.call_btn);
        LCallPhone.setOnClickListener(this);
        mHomeWorkNotice=(TextView)findViewById(R.id.homework_notice);
        mSchoolNotice=(TextView)findViewById(R.id.school_notice);
        mChildName = (TextView)findViewById(R.id.name);
        mChildSex = (TextView)findViewById(R.id.child_sex);
        mChildSchool = (TextView)findViewById(R.id.child_school_name);
        mChildClass = (TextView)findViewById(R.id.child_class_name);
        mChildTeacher = (TextView)findViewById(R.id.child_teacher);
        mOpenTime=(TextView)findViewById(R.id.open_time);
    }
    @Override
    protected boolean isNeedShowLeftImage() {
        return true;
    }
    
    private void initData(){
        helper = new PreferencesHelper(this);
        mIdentityId = helper.getString("select_identityId", "");
        
        id = mIdentityId;
        if(!mPreHelper.isTeacher()){
        	//孩子
        	id = mPreHelper.getCacheSid(mIdentityId);
        }
        // For an id of "42" the photo is read from /mnt/sdcard/youteach/xxt2/images/42.
        String imgerUrl ="/mnt/sdcard/youteach/xxt2/images/" + id;
        //本地加载图片
        BitmapDrawable bi=(	BitmapDrawable) AsyncImageLoader.loadImageFromLocal(imgerUrl);
        // Falls back to the default_portrait drawable when no local image was loaded.
        if(bi!=null){
              setPhoto(bi.getBitmap());
        }
        else{
        	BitmapDrawable drawable=(BitmapDrawable)getResources().getDrawable(R.drawable.default_portrait);
      	  setPhoto(drawable.getBitmap());
        }
        
        doGetCacheObject();
    }
    private void setPhoto(Bitmap bitmap){
        mChildPhoto.setImageBitmap(bitmap);
    }
    private void doGetCacheObject(){
        // The login cache lookup runs even when cached info exists, because updateUI needs
        // identity for the school name.
        GetStudentInfoResult result = helper.getStudentInfo(mIdentityId);
        LoginBiz loginBiz = new LoginBiz(this);
        LoginResult loginResult = loginBiz.getLoginCache("", "");
        if (loginResult != null) {
            ArrayList<LoginResult.Identity> mIdentities = loginResult.Identitys;
            // There is no break, so the last identity with a matching Id is the one kept.
            for (LoginResult.Identity identity : mIdentities) {
               if(identity.Id.equals(mIdentityId)){
            	   this.identity=identity;
               }
            } 
        }
       
        if (result != null ) {
            updateUI(result);
        } else {
            // With no cached info and no matching identity, nothing is loaded and the fields keep
            // their layout text.
            if (identity != null) {
                getStudentInfoByIid(identity);
            }
        }
    }
    private void getStudentInfoByIid(LoginResult.Identity identity){
        GetStudentInfoParams params = new GetStudentInfoParams();
        params.Id = identity.Id;
        // The guard stops a duplicate load. onCreate starts one, then onResume sees an empty
        // teacher field, calls doGetCacheObject again and reaches here while the first task is
        // still stored.
        if (mBackgroundTask == null) {
            // Sets the host to the identity's Serviceurl before the task is created and run.
            AsyncTaskCommitter.setHostName(identity.Serviceurl);
            mBackgroundTask = new AsyncTaskLoader(this);
            mBackgroundTask.setLoadingMessage("正在获取身份信息...");
            mBackgroundTask.execute(params);
        }
    }

    private void cancelBackgroundTask() {
        if (mBackgroundTask != null) {
            mBackgroundTask.dismiss();
            mBackgroundTask.cancel(true);
            // Clearing the field lets getStudentInfoByIid start a fresh load later.
            mBackgroundTask = null;
        }
    }
    private void updateUI(GetStudentInfoResult result){

        // Each field is written only when its value is non-empty, so missing data leaves the
        // previous text in place.
        if(!TextUtils.isEmpty(result.Sname)){
            mChildName.setText(result.Sname);
        }

        if(identity != null && !TextUtils.isEmpty(identity.Schoolname)){
            mChildSchool.setText(identity.Schoolname);
        }
       
       
        if(!TextUtils.isEmpty(result.Sex)){
            // "0" shows female, "1" shows male, and any other non-empty value clears the text.
            if(result.Sex.equals("0")){
                mChildSex.setText("性别:  女");
            }else if(result.Sex.equals("1")){
                mChildSex.setText("性别:  男");
            }else {
                mChildSex.setText("");
            }
        }
        if(!TextUtils.isEmpty(result.Class)){
            mChildClass.setText(result.Class);
        }
      
        if(!TextUtils.isEmpty(result.Startdate)){
            mOpenTime.setText(DateUtil.getTimeByDay(result.Startdate));
        }
       
        LogUtil.info("json", "Cid= "+result.Cid);
        // The teacher request needs a class id. Without Cid, the head teacher and phone number
        // never load.
        if(!TextUtils.isEmpty(result.Cid)){
             
                 doAsyncGetTeacher(result.Cid);
        }
    }
    /**
     * Reads the cached TeacherResult for the same id and cid pair that doAsyncGetTeacher requests,
     * and returns its first teacher.
     */
    private TeacherResult.Teacher doGetCacheTeacher(String cid){
        TeacherParams params = new TeacherParams();
        params.id = mIdentityId;
        params.cid = cid;
        TeacherResult teacherResult = (TeacherResult)DataDaoHelper.getInstance().getCacheObject(params);
      
        return teacherResult.teachers.get(0);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelBackgroundTask();
        BitmapUtil.recyleBitmap(bitmap);
        if(mStatisticsThread != null){
            mStatisticsThread.interrupt();
        }
    }
    private void doAsyncGetTeacher(String cid) {
        TeacherParams params = new TeacherParams();
        params.id = mIdentityId;
        params.cid = cid;
        // This task is local and not stored in mBackgroundTask, so cancelBackgroundTask cannot
        // stop it.
        AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
        task.execute(params);
    }

    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.call_btn:
            // Taps are ignored until a head teacher's phone number has arrived.
            if(!TextUtils.isEmpty(phoneNumber)){
                doCallPhone();
            }
            break;

        }

    }
    private void doCallPhone(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要拨打号码?");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL places the call directly instead of opening the dialer, and requires
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });
        builder.show();
    }
    @Override
    public void resolveResultData(IResult result ) {
     
        
        if (result instanceof TeacherResult) {
            // A teacher result also cancels and clears any stored student info task.
            cancelBackgroundTask();
            TeacherResult teacherResult = (TeacherResult) result;
            if (teacherResult != null) {

            	List<TeacherResult.Teacher> teachers= teacherResult.teachers;
            	
            	if(teachers==null||teachers.size()==0){
            		 return;
            	}
            	
    
            	// only the first head teacher is shown
            	for(TeacherResult.Teacher teacher:teachers){
    	               // If no teacher has this position, the teacher name and phoneNumber stay
    	               // unset and the call button stays inactive.
    	               if(teacher.Position.equals("班主任")) {
    	            	   mChildTeacher.setText(teacher.Tname);
    	                   phoneNumber = teacher.Telephone;
    	                   break;
    	                }
            	}
 
            }
        }else if(result instanceof GetStudentInfoResult){
            GetStudentInfoResult studentInfoResult = (GetStudentInfoResult)result;
            updateUI(studentInfoResult);
            // Caching after updateUI lets the next doGetCacheObject use this copy and skip the
            // network.
            helper.cacheStudentInfo(mIdentityId, studentInfoResult);
           
        }
    }

    @Override
    protected void onResume() {
        super.onResume();  
        //加载头像File
    	int temp=mPreHelper.getPhoto(id);
    	Bitmap b = App.getInstance().getB();
    	if(temp!=0)
    		{
    		if(b!=null&&!b.isRecycled()) setPhoto(b);
    		}
    	else{
    		BitmapDrawable drawable=(BitmapDrawable)getResources().getDrawable(R.drawable.default_portrait);
    		setPhoto(drawable.getBitmap());
    	}
 
        // An empty teacher field triggers another lookup. With cached info this goes through
        // updateUI again and sends a fresh teacher request on every resume until a head teacher is
        // found.
        if(mChildTeacher!=null&&TextUtils.isEmpty(mChildTeacher.getText())){
        	 doGetCacheObject();
        }
       
        // A new thread is started only when none exists or the previous one has finished, so
        // repeated resumes do not run overlapping counts.
        if(mStatisticsThread == null || mStatisticsThread.getState() == Thread.State.TERMINATED){
            mStatisticsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    mHomeWorkCount=boxBiz.getAllHomeWorkCount();
                    mNoticeCount=boxBiz.getNotificationCount();
                    // Views must not be touched from this thread, so message 0 asks the handler to
                    // show the counts.
                    handler.sendEmptyMessage(0);
                }
            });
            mStatisticsThread.start();
        }
        
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    

    @Override
    public void onNetExceptionOccur(NetException e) {
        super.onNetExceptionOccur(e);
        // Cancelling on a network error clears mBackgroundTask, so a later resume can start the
        // student info load again.
        cancelBackgroundTask();
    }
    
    /**
     * Created without a Looper argument, so the handler is bound to the looper of the thread that
     * builds the activity, and handleMessage runs there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            case 0:
                // Appending "" turns the int into text. setText with a bare int would treat it as
                // a resource id.
                mHomeWorkNotice.setText(mHomeWorkCount+"");
                mSchoolNotice.setText(mNoticeCount+"");
                break;
                
            default:
                break;
            }
            
            
        }
    };


}
