/*
 * Shows the contact screen as a list of contact groups: a teacher colleague group kept at the head
 * of the list, followed by class member groups. On creation a low-priority background thread first
 * tries cached teachers and then cached students, and requests from the network for whichever
 * cache load returns false. The base class answers through the onLoad callbacks, which rebuild the
 * shared mCommonData list in place and refresh the adapter. Pull-to-refresh, and a cache-cleared
 * flag seen in onResume, both reload through onRightIconButtonClick, and tapping a row opens that
 * group's detail screen.
 */
package cn.dallator.xxt2.module.contact.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.contact.adapter.ContactGroupAdapter;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.group.activity.GroupManagerActivity;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.view.widget.PullToRefreshView;

import java.util.ArrayList;

public class ContactGroupActivity extends ContactBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener{
	/**
	 * Backs the adapter; when a teacher group exists it sits at index 0 with class groups after
	 * it; stays null until the first data callback and is set back to null in onDestroy.
	 */
	private ArrayList<CommonContactGroupBean> mCommonData;
	private View mEmptyView;//无数据的view
	private ListView mListView;
	private ContactGroupAdapter mAdapter;
	private PreferencesHelper mPreferencesHelper;
	private ActivityManagerCommon managerCommon;
	private PullToRefreshView mPullToRefreshView;
	private View mNoAvailableNetNoDataView;
	private View mShowAllDataView;
	private Button rightButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_group);
		managerCommon = ActivityManagerCommon.getScreenManager();
		// mPreHelper comes from the base activity; this is only a local alias.
		mPreferencesHelper = mPreHelper;
		mNoAvailableNetNoDataView =findViewById(R.id.no_net_no_data);
		mShowAllDataView = findViewById(R.id.show_data);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Shows the time that onHeaderRefresh stored with setContactTime on the last pull.
		mPullToRefreshView.setHeaderUpdateTime(mPreferencesHelper.getContactTime());
		setTopTitle(R.string.teacher_dial_relation);
		setRightIconButtonBackground(R.drawable.btn_refresh);
		hideLeftIconButton();
		
		mEmptyView = findViewById(R.id.no_data);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		rightButton = (Button) findViewById(R.id.top_bar_right_btn);
		rightButton.setText("群组管理");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		setBottomMargin();
		// Contacts load on start with or without a connection: cached ones show offline, and the
		// network is tried only for what is not cached.
		loadCommonData();
	}
	/**
	 * Kept so onDestroy can interrupt the loader if it is still running.
	 */
	private Thread mLoadLocalThread;
	private void loadCommonData(){
		
		Thread loadThread = new Thread(new Runnable() {//加载老师和家长数据
			
			@Override
			public void run() {
				// Teachers and students load one after the other on this same thread; the progress
				// dialog is shown only when the teacher cache misses, and it is posted to the UI
				// thread because views cannot be touched from here.
				if(!loadTeacherFromLocal()){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							initProgress();
						}
					});
					loadTeacherFromNet(null);
				}
				if(!loadStudentsFromLocal()){
					loadStudentFromNet();
				}
			}
		});
		mLoadLocalThread = loadThread;
		// Minimum priority keeps cache reading from competing with the UI thread during startup.
		loadThread.setPriority(Thread.MIN_PRIORITY);
		loadThread.start();
	}
	/**
	 * 初始化listview
	 * @param data
	 */
	private void initAdapter(ArrayList<CommonContactGroupBean> data){
		dismiss();
		checkNoNetAndData();
		// The adapter is built only on the first call with the list it is given; later calls
		// change mCommonData in place and depend on notifyDataSetChanged to redraw.
		if(mAdapter==null){
			mAdapter = new ContactGroupAdapter(this, data);
			mListView.setAdapter(mAdapter);
		}
		hideEmptyView();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 移除被缓存的数据,只有集合中存在老师时
	 * 根据老师与否,移除掉常用集合中对应的老师要家长数据
	 * @param isTeacher
	 */
	private void removeAdapter(boolean isTeacher){
		// When isTeacher is true, the head element is removed if its groupName equals the
		// colleague string; otherwise the adapter is cleared and that head element is appended
		// again when it is the colleague group.
		if(!CommonUtils.isEmpty(mCommonData)){
			String colleagueName = getResources().getString(R.string.teacher_colleague);
			CommonContactGroupBean  first = mCommonData.get(0);
			if(isTeacher){
				if(colleagueName.equals(first.groupName)){
					mCommonData.remove(0);
				}
			}else{
				mAdapter.clear();
				if(colleagueName.equals(first.groupName)){
					mCommonData.add(first);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 加载家长返回的数据
	 */
	@Override
	protected void onLoadClassMemData(ClassMemResult members) {
		ArrayList<CommonContactGroupBean> classContacts = classMem2Common(members);
		// Everything except a teacher head entry is replaced, so [T, A, B] with new class groups
		// [C] becomes [T, C], while [A, B] becomes [C].
		if(mCommonData==null){
			mCommonData = new ArrayList<CommonContactGroupBean>();
		}else if(!mCommonData.isEmpty()){
			CommonContactGroupBean temp = mCommonData.get(0);
			mCommonData.clear();
			if(CommonContactGroupBean.isTeacher(temp)){
				mCommonData.add(temp);
			}
		}
		mCommonData.addAll(classContacts);
		initAdapter(mCommonData);
	}

	@Override
	protected void onLoadNoClassData() {
		if(mCommonData!=null){
			// Trims the parent groups from the list, then lets removeAdapter update the adapter;
			// the empty view appears only when nothing, not even a teacher group, remains.
			deleteCommonType(false);
			removeAdapter(false);
			mAdapter.notifyDataSetChanged();
			if(mCommonData.isEmpty()){
				showEmptyView();
			}
		}
	}

	/**
	 * 加载不到数据调用;
	 */
	@Override
	protected void onLoadNoClassMemData() {
		if(mCommonData!=null){
			removeAdapter(false);
			deleteCommonType(false);
			mAdapter.notifyDataSetChanged();
			if(mCommonData.isEmpty()){
				showEmptyView();
			}
		}
	}
	/**
	 * Expects mCommonData to be non-null, and every caller checks that first; an empty list is
	 * left unchanged.
	 */
	protected void deleteCommonType(boolean isTeacher) {
		//只要不是老师部分,就是家长部分
		if(!mCommonData.isEmpty()){
			CommonContactGroupBean temp = mCommonData.get(0);
			if(isTeacher){
				if(CommonContactGroupBean.isTeacher(temp)){
					mCommonData.remove(0);
				}
			}else{
				mCommonData.clear();
				if(CommonContactGroupBean.isTeacher(temp)){
					mCommonData.add(temp);
				}
			}
		}
	}
	//===============================================================================================
	@Override
	protected void onLoadTeachersData(TeacherResult result) {
		CommonContactGroupBean contact = teacher2Common(result);
		// With no teacher group to show, an existing list is kept untouched and the empty view is
		// shown only when nothing has loaded yet.
		if(contact==null){
			if(mCommonData==null){
				showEmptyView();
			}
			return;
		}
		if(mCommonData==null){//第一次加载时无数据
			mCommonData = new ArrayList<CommonContactGroupBean>();
			mCommonData.add(contact);
		}else if(mCommonData.isEmpty()){//可能第一次加载了一次数据,着加载数据为空,所以需要集合的空判断
			mCommonData.add(contact);
		}else if(mCommonData.size()>=1){
			// The new teacher group always ends up at index 0: [A, B] becomes [T, A, B] and [T0,
			// A] becomes [T, A].
			CommonContactGroupBean temp = mCommonData.get(0);
			if(CommonContactGroupBean.isTeacher(temp)){
				mCommonData.remove(0);
			}
			mCommonData.add(0, contact);
		}
		initAdapter(mCommonData);
	}

	@Override
	protected void onLoadNoTeachersData() {
		if(mCommonData!=null){
			deleteCommonType(true);
			removeAdapter(true);//需要移除适配器
			mAdapter.notifyDataSetChanged();
			if(mCommonData.isEmpty()){
				showEmptyView();
			}
		}
	}
	//===============================================================================================
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		launchDetailContact(position);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_right_btn://跳转群组管理
			ActivityTools.skipActivity(this, GroupManagerActivity.class);
			break;
		default:
			break;
		}
	}

	
	private void launchDetailContact(int position) {
		// The clicked row position is used directly as the list index, so the list order must
		// match the adapter's row order.
		synchronized (mCommonData) {
			Intent intent = new Intent(this,ContactDetailActivity.class);
			// The selected group bean is handed to the detail screen under the key flag_data.
			intent.putExtra("flag_data", mCommonData.get(position));
			startActivity(intent);
		}
		
	}
	
	@Override
	protected boolean hasData() {
		return !CommonUtils.isEmpty(mCommonData);
	}

	@Override
	protected View getEmptyView() {
		return mEmptyView;
	}

	@Override
	protected View getShowListView() {
		
		return mListView;
	}

	@Override
	protected View getShowDataView() {
		return mShowAllDataView ;
	}

	@Override
	protected View getNoNetDataView() {
		return mNoAvailableNetNoDataView ;
	}

	@Override
	protected PullToRefreshView getPullToRefreshView() {
		return mPullToRefreshView ;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset right after reloading so the forced refresh happens only once per
		// cache clear.
		if(mPreferencesHelper.getCacheClearFlag()){
			onRightIconButtonClick(null);//缓存被清空后刷新一次数据
			mPreferencesHelper.setCacheClearFlag(0);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home is launched and the key is still passed to super, so the default back handling also
		// runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			launchHome();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void dismiss() {
		super.dismiss();
		// Every time progress is dismissed, including from initAdapter, the pull-to-refresh header
		// is also stopped so its spinner does not keep running.
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	@Override
	protected void onDestroy() {
		// The callbacks test mCommonData for null, so nulling it here stops them from rebuilding
		// the list after destruction.
		if(mCommonData!=null){
			mCommonData.clear();
			mCommonData = null;
		}
		if(mLoadLocalThread!=null&&
				mLoadLocalThread.getState()!=Thread.State.TERMINATED){
			mLoadLocalThread.interrupt();
			mLoadLocalThread = null;
		}
		super.onDestroy();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {//下拉刷新时记录刷新时间并重新加载
		// The time is saved before reloading so the next pull shows when this refresh took place.
		mPreHelper.setContactTime(System.currentTimeMillis());
		onRightIconButtonClick(null);
	}
	

}
