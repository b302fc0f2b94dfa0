/*
 * Shows one school's details: onCreate reads the sid extra and requests that school's info, and
 * resolveResultData fills in the name, address, phone, description and picture, plus last year's
 * score for kind "4" only. The request also carries the identity and school ids from preferences.
 * Without a sid it shows a toast and sends no request.
 */
package cn.dallator.xxt2.module.map.activity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.info.pojo.param.GetSchoolinfoParams;
import cn.dallator.xxt2.module.info.pojo.result.GetSchoolinfoResult;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;

/**
 * 学校详情界面
 * @ClassName: SchoolDetailActivity
 */
public class SchoolDetailActivity extends BaseActivity {
	
	//标题,学校
	private String title ;
	//学校SID
	private String sid ;
	//学校名字
	private TextView nameT ;
	//地址
	private TextView addressT ;
	//电话
	private TextView telT ;
	//类型
	private TextView infoT ;
	//去年分数
	private TextView scoreT ;
	//学校图标
	private ImageView schoolImg ;
	private RelativeLayout last_scorerl ;
	
	//数据操作
	// The map server: the system property "map.url" points it elsewhere.
	private String url = System.getProperty("map.url", "https://api.school.example/interface.ashx");
	private String mIdentityId;
	private PreferencesHelper  helperPres ;
	private String schoolId ;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        
        nameT = (TextView)findViewById(R.id.school_name);
        addressT = (TextView)findViewById(R.id.address);
        telT = (TextView)findViewById(R.id.tel);
        infoT = (TextView)findViewById(R.id.info);
        scoreT = (TextView)findViewById(R.id.last_score);
        schoolImg = (ImageView)findViewById(R.id.school_img);
        last_scorerl = (RelativeLayout)findViewById(R.id.last_scorerl);
        
		//SharePrence Base  
		helperPres = new PreferencesHelper(this) ;
		schoolId = helperPres.getString("select_school","") ;	
		mIdentityId = helperPres.getString("select_identityId", "") ;
		
		// sid and name are the extras set when the map screen's popup is clicked.
		sid = getIntent().getStringExtra("sid");
		title = getIntent().getStringExtra("name");
		setTopTitle("学校");
		
		if(sid != null) {
			getSchoolinfo(this, url, mIdentityId, schoolId, sid);
		} else {
			ToastUtil.showMessage(SchoolDetailActivity.this, "没有SID");
		}
	}	
	
	/**
	 * 查询详细学校信息
	 * @param callBack
	 * @param mId
	 * @param schoolId
	 */
	public void getSchoolinfo(AsyncTaskCallBack callBack, String url, String mId, String schoolId, String sid) {
		// Same request flow as the map screen: progress bar on, an asynchronous call to url, and
		// the reply handled in resolveResultData or onNetExceptionOccur.
		showTopProgressBar();
		
		GetSchoolinfoParams params = new GetSchoolinfoParams();
		params.Id = mId;
		params.Schoolid = schoolId;
		params.Sid = sid;
		
		AsyncTaskLoader task = new AsyncTaskLoader(callBack,false,false);
		task.setPriorityHostName(url);
		task.execute(params);
	}
	
	@Override
	public void resolveResultData(IResult result) {
		super.resolveResultData(result);

		if(result instanceof GetSchoolinfoResult) {
			GetSchoolinfoResult repsonse = (GetSchoolinfoResult)result;
			if(repsonse == null) return ;
			
			GetSchoolinfoResult.Schoolinfo sinfo = new GetSchoolinfoResult.Schoolinfo() ;
			sinfo = repsonse.Schoolinfo ;
			// When the reply has no school info, the bar is hidden and the views keep their layout
			// values.
			if(sinfo == null) { hideTopProgressBar(); return ; }

			nameT.setText(sinfo.Schoolname);
			// The address is rendered as HTML markup rather than plain text.
			addressT.setText(Html.fromHtml(sinfo.Address));
			// A missing or empty phone shows 无.
			if(sinfo.Phone != null && sinfo.Phone.length() > 0) {
				telT.setText(sinfo.Phone);
			} else {
				telT.setText("无");
			}
			if(sinfo.Info != null && sinfo.Info.length() > 0) {
				infoT.setText(sinfo.Info);
			} else {
				// With no description, the kind code chooses a default text: "2" primary, "3"
				// middle and "4" high school; any other kind leaves the field unchanged.
				if("2".equals(sinfo.Kind)){
					infoT.setText("普通小学");
				} else if("3".equals(sinfo.Kind)){
					infoT.setText("普通中学");
				} else if("4".equals(sinfo.Kind)){
					infoT.setText("普通高中");
				} 
			}
			loadImage(sinfo.Pic, schoolImg);
			// The score row is visible only for kind "4", showing 无 when the score is missing or
			// empty; for other kinds it is GONE and takes no space.
			if("4".equals(sinfo.Kind)) {
				if(sinfo.LastYearScore != null && sinfo.LastYearScore.length() > 0) {
					scoreT.setText(sinfo.LastYearScore);
				} else {
					scoreT.setText("无");
				}	
				last_scorerl.setVisibility(View.VISIBLE);
			} else {
				
				last_scorerl.setVisibility(View.GONE);
			}	
		}
		hideTopProgressBar();
	}
	
	/**
	 * Loads the picture asynchronously; a result that is not a BitmapDrawable leaves the image
	 * unchanged.
	 */
	private void loadImage(String url,final ImageView view) {
		AsyncImageLoader.loadDrawable(url, true, new AsyncImageLoader.ImageCallback() {  
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
            	if(imageDrawable instanceof BitmapDrawable){
            		view.setImageBitmap(((BitmapDrawable)imageDrawable).getBitmap());
            	}
                   
            }  
        }) ;
	}
	
	@Override
	public void onNetExceptionOccur(NetException e) {
		super.onNetExceptionOccur(e);
		
		hideTopProgressBar();
	}
}
