package cn.dallator.xxt2.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.adapter.DoingsAdapter;
import cn.dallator.xxt2.module.common.biz.DoingsBiz;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.result.DoingsResult;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists activity entries for the current identity, reading them page by page from DoingsBiz's
 * local store. A pull-to-refresh, or a tap on the empty-state layout, asks the server through
 * biz.getactivitys. The reply arrives in resolveResultData, which stores the rows, reloads page 0
 * into datas and posts a message entry through MainMessageBiz. Loading more only reads the next
 * local page. datas is the same list the adapter holds, so the code changes it in place and calls
 * notifyDataSetChanged.
 */
public class DoingsActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener{

	/**
	 * Stays "0" in this class, so every request sends "0".
	 */
	private String LastDate = "0";
	private XListView mListView ;
	private LinearLayout zao_layout;
	private DoingsAdapter doingsAdapter;
	private List<DoingsResult.ActivitysInfo> datas;
	private ImageLoader imageLoader = ImageLoader.getInstance(); // 获取实例
	private DisplayImageOptions options;
	private String identityId;//身份ID
	private String mSchoolId;
	private String Mobile;
	private DoingsBiz biz;
	private TextView titleTv;//标题
	private PreferencesHelper helper;
	/**
	 * Zero-based index of the local page last read. onRefresh resets it and onLoadMore advances
	 * it.
	 */
	private int page = 0;
	private MainMessageBiz mainDao = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doings);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_imagebig)
				.showImageForEmptyUri(R.drawable.load_imagebig)
				.showImageOnFail(R.drawable.load_imagebig).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		initView();
		initData();
	}
	
	private void initView(){
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		zao_layout = (LinearLayout) findViewById(R.id.zao_layout);
		mListView = (XListView) findViewById(R.id.doings_listview);
		mListView.setHeaderDividersEnabled(false);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setDivider(null);
		
	}
	private void initData(){
		helper = new PreferencesHelper(this);
		identityId = this.getCurrentIdentityId();
		mSchoolId = helper.getString("select_school", "");
		Mobile = helper.getString("login_mobile", "");
		titleTv.setText(getResources().getString(R.string.plug_hot));
		page = 0;
		mainDao = new MainMessageBiz(getApplicationContext());
		biz = new DoingsBiz(this);
		// Cached rows are shown at once. The empty branch gives datas an empty list, so that clear
		// and addAll work later and a tap on zao_layout can request data.
		datas =biz.queryDoings(page,identityId);
		if(datas!=null&&datas.size()>0){
			resetListView(datas);
			updateList();
			biz.updateDoings(identityId);
		}else{
			datas  = new ArrayList<DoingsResult.ActivitysInfo>();
			zao_layout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			zao_layout.setOnClickListener(new View.OnClickListener() {//重新加载
				
				@Override
				public void onClick(View arg0) {
					DoingsActivity.this.showTopProgressBar();
					biz.getactivitys(identityId, LastDate, mSchoolId, Mobile,
							DoingsActivity.this);
					
				}
			});
			
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		this.hideTopProgressBar();
		// Both list indicators stop whatever the result, including failures and other result
		// types.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (result instanceof DoingsResult) {
			DoingsResult doingsResult = (DoingsResult) result;
			// Only Result 0 with a non-empty Activitys list changes the data. After a success with
			// no rows, resetListView still hides the footer, because the size is below 10.
			if (doingsResult.Result == 0) {
				if(doingsResult.Activitys!=null&&doingsResult.Activitys.size()>0){
					biz.insertDoings(doingsResult.Activitys, identityId,1);
					datas.clear();
					// The list is rebuilt from the local store after the insert. The server rows
					// are used directly only when the query returns null.
					List<DoingsResult.ActivitysInfo> Infos = biz.queryDoings(page, identityId);
					if(Infos!=null){
						datas.addAll(Infos);
					}else{
						datas.addAll(doingsResult.Activitys);
					}
					updateList();
					//插入消息
					XXTEntity xxt = new XXTEntity(identityId, "119", doingsResult.Activitys.get(0).Title, getResources().getString(R.string.plug_hot),
						doingsResult.Activitys.get(0).StartTime, "119", false, 0, "xiaoxinid", false, 2);
					xxt.setFromId("xiaoxini110");
					xxt.setReceverId(identityId);
					try {
						mainDao.insertReciveMsg(xxt,identityId, true);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					
				}
				resetListView(datas);
			}
		}
	}
	/**
	 * 更新活动列表
	 */
	private void updateList(){
		// An empty list leaves the current visibility as it is. The adapter is created once and
		// then only notified, because it holds datas itself.
		if(datas.size()!=0){
			zao_layout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (doingsAdapter != null) {
				doingsAdapter.notifyDataSetChanged();
			} else {
				doingsAdapter = new DoingsAdapter(this, datas,
						imageLoader, options);
				mListView.setAdapter(doingsAdapter);
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row id, not the position, is the index into datas. Header and footer rows of a list
		// have a negative id and are skipped.
		if (datas == null || datas.size() <= 0
				|| (int) arg3 < 0) {
			return;
		} else {
			DoingsResult.ActivitysInfo activitys = datas.get((int) arg3);
			Bundle bundle = new Bundle();
			Intent intent = new Intent(DoingsActivity.this,DoingsDetailedAcitvity.class);
			bundle.putSerializable("activitys", activitys);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		page = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mListView.setRefreshTime(format.format(new Date()));
		biz.getactivitys(identityId, LastDate, mSchoolId, Mobile, DoingsActivity.this);
	}

	@Override
	public void onLoadMore() {
		page++;
		// A null page means nothing more is stored, so the footer is hidden. A page with fewer
		// than 10 rows also hides it, through resetListView.
		List<DoingsResult.ActivitysInfo> Infos = biz.queryDoings(page, identityId);
		if(Infos!=null){
			datas.addAll(Infos);
			resetListView(Infos);
			updateList();
		}else{
			mListView.hideFootView();
		}
		
	}

	private void resetListView(List<DoingsResult.ActivitysInfo> Infos){
		if(page==0){
			if(Infos.size()>0){
				zao_layout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}else{
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
		// Fewer than 10 rows is taken as the last page. For example, 7 rows hide the footer, while
		// 10 rows keep pull-to-load on.
		if (Infos.size() < 10) {
			mListView.hideFootView();
		}else {
			mListView.setPullLoadEnable(true);
		}
	}
}
