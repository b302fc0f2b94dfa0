/*
 * Shows the officer's contact groups in a pull-to-refresh list. A background thread loads the
 * teacher group, then the class-member groups, first from local storage and from the network only
 * when nothing local exists. The base activity's onLoad callbacks keep mCommonData in one shape:
 * at most one teacher group at index 0, followed by class-member groups. Each callback replaces
 * only its own kind of group. initAdapter binds the list once and afterwards only refreshes it.
 * Refreshes come from the pull header, the right button or a cache-clear flag seen on resume.
 */
package cn.dallator.xxt2.module.contact.activity.officer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.contact.activity.other.ContactBaseActivity;
import cn.dallator.xxt2.module.contact.adapter.ContactGroupAdapter;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.view.widget.PullToRefreshView;

import java.util.ArrayList;

public class O_ContactGroupActivity extends ContactBaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener {

	private PreferencesHelper mPreferencesHelper;
	private ArrayList<CommonContactGroupBean> mCommonData;
	private ListView mListView;
	private View mEmptyView;
	private ContactGroupAdapter mAdapter;
	private View mNoAvailableNetNoDataView;
	private View mShowAllDataView;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Kept so onDestroy can interrupt a load that is still running.
	 */
	private Thread mLoadLocalThread;
	private ActivityManagerCommon managerCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_group);
		managerCommon = ActivityManagerCommon.getScreenManager();
		mPreferencesHelper = mPreHelper;
		mNoAvailableNetNoDataView = findViewById(R.id.no_net_no_data);
		mShowAllDataView = findViewById(R.id.show_data);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Shows the time saved by onHeaderRefresh.
		mPullToRefreshView.setHeaderUpdateTime(mPreferencesHelper.getContactTime());
		setTopTitle(R.string.teacher_dial_relation);

		setRightIconButtonBackground(R.drawable.btn_refresh);
		hideLeftIconButton();

		mEmptyView = findViewById(R.id.no_data);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		setBottomMargin();
		// The first load runs with or without a connection: cached contacts show offline, and the
		// network is tried only for what is not cached.
		loadCommonData();

	}

	private void loadCommonData() {
		// The local variable shadows the field, so it is copied into the field below before the
		// thread starts.
		Thread mLoadLocalThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean loadTeacherFromLocal = loadTeacherFromLocal();
				if (!loadTeacherFromLocal) {
					// Views may only be touched on the UI thread, so the progress indicator is
					// posted there before the blocking network call.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							initProgress();
						}
					});

					loadTeacherFromNet(null);
				}
				// Runs after the teacher step in the same thread, so teachers are always loaded
				// first.
				boolean loadStudentFromLocal = loadStudentsFromLocal();
				if (!loadStudentFromLocal) {
					loadStudentFromNet();
				}
			}
		});
		this.mLoadLocalThread = mLoadLocalThread;
		mLoadLocalThread.setPriority(Thread.MIN_PRIORITY);
		mLoadLocalThread.start();
	}

	private void initAdapter(ArrayList<CommonContactGroupBean> data) {
		dismiss();
		checkNoNetAndData();
		// The adapter is built once around this list instance. Later calls only notify it, which
		// relies on mCommonData staying the same object, as every callback keeps it.
		if (mAdapter == null) {
			mAdapter = new ContactGroupAdapter(this, data);
			mListView.setAdapter(mAdapter);
		}
		// 隐藏无数据的页面
		hideEmptyView();
		mAdapter.notifyDataSetChanged();
	}

	private void removeAdapter(boolean isTeacher) {
		if (!CommonUtils.isEmpty(mCommonData)) {
			// The teacher group is recognised here by its title matching the teacher_colleague
			// string.
			String string = getResources()
					.getString(R.string.teacher_colleague);
			CommonContactGroupBean commonContactGroupBean = mCommonData.get(0);
			if (isTeacher) {
				if (string.equals(commonContactGroupBean.groupName)) {
					mCommonData.remove(0);
				}
			} else {
				// For member removal, the adapter is cleared and the first group is re-added only
				// if it is the teacher group.
				mAdapter.clear();
				if (string.equals(commonContactGroupBean.groupName)) {
					mCommonData.add(commonContactGroupBean);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onLoadClassMemData(final ClassMemResult members) {
		ArrayList<CommonContactGroupBean> con = classMem2Common(members);
		if(mCommonData==null) {
			mCommonData = new ArrayList<CommonContactGroupBean>();
		} else if(!mCommonData.isEmpty()){
			// Keeps an existing teacher group at the front and replaces all member groups. For
			// example, [T, A, B] plus new [C] becomes [T, C], and [A, B] becomes [C].
			CommonContactGroupBean oldData = mCommonData.get(0);
			mCommonData.clear();
			if(CommonContactGroupBean.isTeacher(oldData)) {
				mCommonData.add(oldData);
			}
		}
		mCommonData.addAll(con);
		initAdapter(mCommonData);
	}

	@Override
	protected void onLoadNoClassData() {
		if (mCommonData != null) {
			// Only member groups are removed; a teacher group stays.
			deleteCommonType(false);
			removeAdapter(false);
			mAdapter.notifyDataSetChanged();
			if (mCommonData.isEmpty())
				return;
		}
	}

	@Override
	protected void onLoadNoClassMemData() {
		if (mCommonData != null) {
			removeAdapter(false);
			deleteCommonType(false);
			mAdapter.notifyDataSetChanged();
			if (mCommonData.isEmpty())
				return;
		}
	}

	/**
	 * Precondition: mCommonData is non-null, which every caller checks. With true, it removes
	 * index 0 only if that group is the teacher group; with false, it keeps only the teacher
	 * group.
	 */
	protected void deleteCommonType(boolean isTeacher) {
		if(!mCommonData.isEmpty()) {
			CommonContactGroupBean commonContactGroupBean = mCommonData.get(0);
			if (isTeacher) {
				if(CommonContactGroupBean.isTeacher(commonContactGroupBean)) {
					mCommonData.remove(0);
				}
				return;
			}
			mCommonData.clear();
			if(CommonContactGroupBean.isTeacher(commonContactGroupBean)) {
				mCommonData.add(commonContactGroupBean);
			}
		}
	}

	@Override
	protected void onLoadTeachersData(TeacherResult result) {
		CommonContactGroupBean contact = teacher2Common(result);
		// On a failed teacher load, data already shown is kept; the empty view appears only when
		// nothing was ever loaded.
		if(contact == null) {
			//加载教师信息有误
			if (mCommonData == null) {
				showEmptyView();
			}
		}else{
			if (mCommonData == null) {
				mCommonData = new ArrayList<CommonContactGroupBean>();
				mCommonData.add(contact);
			} else if(mCommonData.isEmpty()){
				mCommonData.add(contact);
			} else if(mCommonData.size() >= 1){
				//该集合只有教师和家长两种数据,如果存在教师，先移除
				CommonContactGroupBean commonContactGroupBean = mCommonData.get(0);
				if(CommonContactGroupBean.isTeacher(commonContactGroupBean)) {
					mCommonData.remove(0);
				}
				mCommonData.add(0, contact);
			}
				initAdapter(mCommonData);
		}
	}

	@Override
	protected void onLoadNoTeachersData() {
		if (mCommonData != null) {
			deleteCommonType(true);
			removeAdapter(true);
			mAdapter.notifyDataSetChanged();
			// Shows the empty view only when no member groups remain either.
			if (mCommonData.isEmpty()) {
				showEmptyView();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		launchDetailContact(position);
	}

	private void launchDetailContact(int position) {
		// The click position is used directly as the list index, so the ListView must have no
		// header rows.
		synchronized (mCommonData) {
			Intent intent = new Intent(this, O_ContactDetailActivity.class);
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
		return mShowAllDataView;
	}

	@Override
	protected View getNoNetDataView() {
		return mNoAvailableNetNoDataView;
	}

	@Override
	protected PullToRefreshView getPullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh runs before the flag is reset to 0, so it happens once per set flag.
		if(mPreferencesHelper.getCacheClearFlag()){
			onRightIconButtonClick(null);
			mPreferencesHelper.setCacheClearFlag(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns to home and still passes the key on, so the default back handling also runs.
			launchHome();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void dismiss() {
		super.dismiss();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		if(mCommonData!=null) {
			mCommonData.clear();
			mCommonData = null;
		}
		
		// interrupt only sets the thread's flag and does not stop blocking work outright.
		// Callbacks that arrive later may find mCommonData null, which the onLoadNo callbacks
		// check for.
		if (mLoadLocalThread != null && mLoadLocalThread.getState() != Thread.State.TERMINATED) {
			mLoadLocalThread.interrupt();
			mLoadLocalThread = null;
		}
		super.onDestroy();
	}


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Saves the refresh time that onCreate later shows in the header, then reloads through the
		// same path as the right button.
		mPreHelper.setContactTime(System.currentTimeMillis());
		onRightIconButtonClick(null);
	}
}
