/*
 * Lets the user pick recipients for a publish or learning screen from three pager pages: classes,
 * students grouped by class, and custom groups. Cached lists are shown at once, and any missing
 * list is fetched asynchronously, with results arriving in resolveResultData. Each page has a tab
 * button whose tag is the page index, and changePage keeps the pager, the tabs, selectIndex and
 * the page's adapter in step. On confirm, the current page's selection is either forwarded to the
 * next activity or returned to the caller, depending on enterType. The isBack flag tells the page
 * handlers whether to keep or clear a selection after a manager screen returns.
 */
package cn.dallator.xxt2.module.message.activity.other;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.adapter.CommClassAdapter;
import cn.dallator.xxt2.module.common.adapter.SelectStudentByClassAdapter;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.group.activity.AddStudentGroupActivity;
import cn.dallator.xxt2.module.group.activity.GroupManagerActivity;
import cn.dallator.xxt2.module.group.adapter.SelectGroupAdapter;
import cn.dallator.xxt2.module.group.adapter.SelectSystemGroupAdapter;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.visuallearn.activity.VisualleanActivity;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.widget.PullToRefreshView;
import cn.dallator.xxt2.view.widget.ScrollIndicationView;
import cn.dallator.xxt2.view.widget.ScrollPager;

import java.util.ArrayList;

public class AddContactActivity extends BaseActivity implements View.OnClickListener,ScrollPager.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener{
	private LinearLayout bottomLayout;
	private View mEmptyView;
	private Button selectButton,okButton;
	private TextView top_bar_tv;
	private Button left_btn,right_btn;
	/**
	 * The tab buttons in page order; the list index, the button tag and the pager page index are
	 * the same number.
	 */
	private ArrayList<Button> mBtns = new ArrayList<Button>(3);
	private ListView classList,groupList;
	private ExpandableListView studentList;
	private CommClassAdapter commAdapter;
	private SelectStudentByClassAdapter secondStudentAdapter;
	private SelectGroupAdapter selectGroupAdapter;
	private SelectSystemGroupAdapter selectSystemGroupAdapter;
	private ArrayList<ClassResult.Classgroup> selectedClasses;
	private ArrayList<ClassMemResult.Users> selectedStudents;
	private ArrayList<GroupResult.Customgroup> selectedGroups;
	private ArrayList<GroupResult.Customgroup> selectedSystemGroups;
	private CommonWkListEntity entity;
	private int selectIndex = 0;// 0--班级，1--学生,2--群组
	private int enterType = NORMAL;//2-可能存在选中值，否则正常进入
	private GroupBiz groupBiz;
	private ArrayList<ClassResult.Classgroup> commGroups;
	private ArrayList<ClassMemResult.ClassMem> classMems;
	private ArrayList<GroupResult.Customgroup> groups;
	/**
	 * With enterType NORMAL the selection is forwarded to a new activity; any other value returns
	 * it to the caller with setResult.
	 */
	public static final int NORMAL = 1;
	public static final int AGAIN = 2;
	public static final int TIMES = 3;
	/**
	 * Used both as request codes and as the result codes that onActivityResult expects back.
	 */
	public static final int TO_MANAGER_GROUP = 100;
	public static final int TO_MANAGER_CLASS = 101;
	private PreferencesHelper helper;
	
	private ScrollIndicationView mIndicatorView; 
	private ScrollPager mScrollPager;
	
	private View mShowDataView,mNoNetDataView;
	private PullToRefreshView mPullRefreshView;
	
	private AsyncTaskLoader mGetClassTask;
	private AsyncTaskLoader mGetGroupTask;
	private AsyncTaskLoader mGetSystemGroupTask;
	private boolean isBack =false;//是否是重新返回，false表示第一次，
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		
		// Must run before initData, because a cached student list can reach updateStudentList,
		// which hands mImageFetcher to its adapter.
		initImageFetcher((int)getResources().getDimension(R.dimen.comm_icon_size),R.drawable.default_portrait);
		// Views are built before initData because the cached-data path can call changePage and
		// create adapters synchronously.
		initview();
		initData();
	}

	private void initview(){
		mShowDataView = findViewById(R.id.show_data);
		mNoNetDataView = findViewById(R.id.no_net_no_data);
		mPullRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		// Shows the last refresh time stored by onHeaderRefresh.
		mPullRefreshView.setHeaderUpdateTime(mPreHelper.getAddContactTime());
		
		bottomLayout = (LinearLayout) findViewById(R.id.add_bottomLayout);
		left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		right_btn = (Button) findViewById(R.id.top_bar_right_btn);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_titleTv);
		
		// Tags 0, 1 and 2 match the order in which classList, studentList and groupList are added
		// to the pager below.
		initButton(R.id.add_firstButton, 0);
		initButton(R.id.add_secondButton, 1);
		initButton(R.id.add_thirdButton, 2);
		selectButton = (Button) findViewById(R.id.add_selectAll);
		okButton = (Button) findViewById(R.id.add_okButton);
		mEmptyView = findViewById(R.id.empty_view);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent; each list is attached only when it is added to the pager.
		groupList = (ListView) inflater.inflate(R.layout.activity_add_contact_list, null);
		classList = (ListView) inflater.inflate(R.layout.activity_add_contact_list, null);
		studentList = (ExpandableListView)inflater.inflate(R.layout.activity_add_contact_expand_list, null);
		
		ScrollPager pager = (ScrollPager)findViewById(R.id.add_centerLayout);
		pager.setOnScrollListener(this);
		pager.setInsensitive();
		mPullRefreshView.setScrollPager(pager);
		mScrollPager = pager;
		
		LinearLayout indicatorParent = (LinearLayout) findViewById(R.id.scroll_indicator);
		mIndicatorView = new ScrollIndicationView(this);
		// Three indicator segments, one per pager page.
		mIndicatorView.pager = 3;
		mIndicatorView.setDrawable(BitmapFactory.decodeResource(
				getResources(), R.drawable.scroll_indicator));
		indicatorParent.addView(mIndicatorView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pager.addView(classList, lp);
		pager.addView(studentList, lp);
		pager.addView(groupList, lp);
		
		// The class page is the initial refresh target; each page handler switches it to its own
		// list.
		mPullRefreshView.setAdapterView(classList);

		
		top_bar_tv.setText(getResources()
				.getString(R.string.publish_object));
		right_btn.setText(getResources().getString(R.string.group_manager));
		//父项点击无反应，子试点击有反应。
		studentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	
		left_btn.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		
		
		
	}
	
	/**
	 * Registers the click, stores the page index read by changePage, and appends to mBtns, so call
	 * order defines the button order.
	 */
	private View initButton(int id,Object tag) {
		View button = findViewById(id);
		button.setOnClickListener(this);
		button.setTag(tag);
		mBtns.add((Button)button);
		return button;
	}
	private void initData(){
		helper = new PreferencesHelper(AddContactActivity.this);
		Intent intent = getIntent();
		groupBiz = new GroupBiz(getApplicationContext());
		selectIndex = intent.getIntExtra("selectIndex", 0);
		entity = (CommonWkListEntity)intent.getSerializableExtra("entity");
		// The default 1 equals NORMAL.
		enterType = intent.getIntExtra("enterType", 1);//默认为1,2时可能存在选中值，需要设置并转到选中页面
		
		// Each loader either shows cached data now or starts a request whose result reaches
		// resolveResultData.
		getCacheClass();
		getCacheGroup();
		
		// entity may be absent; when present, its name picks the header icon.
		if(entity!=null){
			if(entity.name.equals("布置作业")){
				setCenterImg(R.drawable.notice_head_icon20);	
			}else{
				setCenterImg(R.drawable.notice_head_icon18);
			}
		}
	}
	/**
	 * Members are looked up by ids built from commGroups, so the class list is needed first. There
	 * are three outcomes: both cached, classes cached but members fetched, or classes fetched,
	 * after which resolveResultData chains the member request.
	 */
	private void getCacheClass(){
		ClassResult cresult = groupBiz.getCacheClass();
		if(cresult != null){
			getCommClassesSuccess(cresult);
			String ids = groupBiz.builderCommClassesId(commGroups);
			ClassMemResult cmr = groupBiz.getCacheClassMem(ids);
			if(cmr != null){
				classMems = cmr.Classes;
				getStudentSuccess();
			}else{
				mGetClassTask = groupBiz.doAsyncGetClassMem(ids, this, false);
			}
		}else{
			showTopProgressBar();
			mGetClassTask = groupBiz.doAsyncGetClass(this, false,false);
		}
	}
	private void getCacheGroup(){
		GroupResult result = groupBiz.getCacheGroup();
		if(result != null){
			groups = result.Customgroup;
			getGroupSuccess();
		}else{
			showTopProgressBar();
			mGetGroupTask = groupBiz.doAsyncGetGroup(this, false);
		}
	}
	/**
	 * Preselection applies only when the class page is the start page. The "selectList" extra
	 * wins; without it, an AGAIN entry rebuilds the selection from the "selectIds" string. For
	 * example, with selectIndex 0 and enterType 2 and no "selectList", the matching classes are
	 * resolved from commGroups.
	 */
	private void getCommClassesSuccess(ClassResult cresult){
		commGroups = cresult.Classgroup;
		if(selectIndex == 0){
			selectedClasses = getIntent().getParcelableArrayListExtra("selectList");
			if(selectedClasses == null){
				if(enterType == AddContactActivity.AGAIN){
					String ids = getIntent().getStringExtra("selectIds");
					selectedClasses = groupBiz.getClassesByIds(commGroups, ids);
					okButton.setText("确定选择("+selectedClasses.size()+")");
				}
			}else{
				okButton.setText("确定选择("+selectedClasses.size()+")");
			}
			// selectedClasses must be set first, because a newly created adapter takes it as its
			// initial selection.
			changePage(mBtns.get(selectIndex));
		}
	}

	/**
	 * The preselection is applied only when the adapter is created; later calls only replace its
	 * list.
	 */
	private void updateGrouplist() {
		if (selectGroupAdapter == null) {
			selectGroupAdapter = new SelectGroupAdapter(this, groups,
					okButton, selectButton);
			selectGroupAdapter.setSelectedItems(selectedGroups);
			groupList.setAdapter(selectGroupAdapter);
		} else {
			selectGroupAdapter.setList(groups);
		}
	}
	
	private void updateCommClassList(){
		if(commAdapter == null){
			commAdapter = new CommClassAdapter(this, commGroups, okButton, selectButton);
			commAdapter.setSelectedItems(selectedClasses);
			classList.setAdapter(commAdapter);
		} else {
			commAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateStudentList(){
		if (secondStudentAdapter == null) {
			secondStudentAdapter = new SelectStudentByClassAdapter(
					mImageFetcher,this,
					classMems,
					okButton, selectButton);
			secondStudentAdapter.setSelectList(selectedStudents);
			studentList.setAdapter(secondStudentAdapter);
			// Expands every class so all students are visible without tapping a header.
			for (int i = 0; i < secondStudentAdapter.getGroupCount(); i++) {
				studentList.expandGroup(i);
			}
		} else {
			secondStudentAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Nothing is selectable, so the bottom bar is hidden and the message gets a tappable link to
	 * group management.
	 */
	private void showGroupEmptyView(){
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView) findViewById(R.id.other_empty_view);
		String string = "没设置自定义对象，\n点击\"这里\"进入设置.";
		mEmptyTv.setTextSize(17);
		mEmptyTv.setMaxLines(2);
		mEmptyTv.setLines(2);
		// The order matters: catchUrl reads the URLSpan that addUrlSpan sets, and the movement
		// method is what lets the span receive taps.
		addUrlSpan(mEmptyTv, string);
		mEmptyTv.setFocusable(true);
		mEmptyTv.setMovementMethod(LinkMovementMethod.getInstance());
		catchUrl(mEmptyTv);
	}
	private void showSystemGroupEmptyView(){
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView) mEmptyView
				.findViewById(R.id.other_empty_view);
		mEmptyTv.setVisibility(View.VISIBLE);
		mEmptyTv.setText(getResources().getString(R.string.no_condition_fit_data));
	}
	/**
	 * 显示虚拟视图
	 */
	private void showEmptyView(){
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView) mEmptyView
				.findViewById(R.id.other_empty_view);
		mEmptyTv.setVisibility(View.VISIBLE);
		mEmptyTv.setText(getResources().getString(R.string.no_condition_fit_data));
	}
	/**
	 * 隐藏虚拟视图
	 */
	private void hideEmptyView(){
		bottomLayout.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}
	
	/**
	 * Tags that are not Integer are ignored. selectIndex is updated only after the comparison, so
	 * the check compares the previous page with the requested one.
	 */
	private void changePage(View v){
		Object obj = v.getTag();
		if(obj instanceof Integer){
			int pageIdx = (Integer)obj;
			Log.d("may", "select idx: "+selectIndex+", pageIdx: "+pageIdx);
			if(selectIndex == pageIdx){
				mScrollPager.scrollToPage(pageIdx);
			}else{
				mScrollPager.setCurrentPage(pageIdx);
			}
			selectIndex = pageIdx;
			// Resets the count and the select-all label on every switch, because the page handlers
			// below may clear the selection.
			okButton.setText("确定选择(0)");
			selectButton.setText("全\u3000选");
			
			// Hidden first so that a handler with empty data can show it again.
			hideEmptyView();
			int size = mBtns.size();
			for(int i=0;i<size;i++){
				Button view = mBtns.get(i);
				if(v == view){
					// The active tab is disabled, so tapping it again or a scroll ending on it
					// does nothing.
					setClicks(view);
					switch(i){
					case 0:
						onClassChanged();
						break;
					case 1:
						onParentChanged();
						break;
					case 2:
						onGroupChanged();
						break;
					}
				}else{
					setClick(view);
				}
			}
			
		}
	}

	
	
	/**
	 * When not returning from a manager screen, the list is reloaded and the selection cleared;
	 * when returning, the selection is kept.
	 */
	private void onClassChanged(){
		mPullRefreshView.setAdapterView(classList);
		
		if(CommonUtils.isEmpty(commGroups)){
			showEmptyView();
		}else{
			if(commAdapter == null){
				bottomLayout.setVisibility(View.VISIBLE);
				updateCommClassList();
			}else{
				bottomLayout.setVisibility(View.VISIBLE);
				if(!isBack){
					commAdapter.setItem(commGroups);
					commAdapter.setSelectNone();
				}else{
					commAdapter.setItem(commGroups);
				}

			}
		}
		right_btn.setVisibility(View.GONE);
		right_btn.setText("我的班级");
	}
	private void onParentChanged(){
		mPullRefreshView.setAdapterView(studentList);
		
		if(CommonUtils.isEmpty(classMems)){
			showEmptyView();
		}else{
			if(secondStudentAdapter == null){
				bottomLayout.setVisibility(View.VISIBLE);
				updateStudentList();
			}else{
				bottomLayout.setVisibility(View.VISIBLE);
				// On return, the flag is consumed here so that later switches clear the selection
				// again.
				if(!isBack){
					secondStudentAdapter.setList(classMems);
					secondStudentAdapter.setSelectNone();
				}else{
					isBack = false;
					secondStudentAdapter.setList(classMems);
				}
				
			}
		}
		right_btn.setVisibility(View.GONE);
	}
	/**
	 * The right button opens group management only on this page.
	 */
	private void onGroupChanged(){
		mPullRefreshView.setAdapterView(groupList);
		
		if (CommonUtils.isEmpty(groups)) {
			showGroupEmptyView();
		} else {
			if (selectGroupAdapter == null) {
				bottomLayout.setVisibility(View.VISIBLE);
				updateGrouplist();
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				if(!isBack){
					// The group list itself is replaced in onActivityResult through
					// updateGrouplist, so here only the selection or the display is refreshed.
					selectGroupAdapter.setSelectNone();
				}else{
					selectGroupAdapter.notifyDataSetChanged();
					isBack = false;
				}
			}
		}
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(getResources().getString(R.string.group_manager));
	}
	/**
	 * Style of the active tab: black, 18sp, disabled. setClick restores the inactive style: grey,
	 * 16sp, enabled.
	 */
	private void setClicks(Button button){
		button.setTextColor(0xFF000000);
		button.setTextSize(18);
		button.setEnabled(false);
	}
	private void setClick(Button button){
		button.setTextColor(getResources().getColor(R.color.comm_content_gray));
		button.setTextSize(16);
		button.setEnabled(true);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_firstButton:
		case R.id.add_secondButton:
		case R.id.add_thirdButton:
			changePage(v);
			break;
		case R.id.add_selectAll:
			selectAll();
			break;
		case R.id.add_okButton:
			doconfirm();
			break;
		case R.id.top_bar_left_btn:
			finish();
			break;
		// Page 0 opens the class manager and page 2 the group manager; page 1 has no action and
		// hides the button.
		case R.id.top_bar_right_btn:
			if (selectIndex == 2) {
				toManagerGroup();
			} else if (selectIndex == 0) {
				toMyClassManager();
			}
			break;
		}
	}

	/**
	 * The outcome is handled in onActivityResult under TO_MANAGER_CLASS.
	 */
	private void toMyClassManager() {
		Intent intent = new Intent(this, AddStudentGroupActivity.class);
		intent.putExtra("where", 1);
		startActivityForResult(intent, TO_MANAGER_CLASS);
	}

	private void toManagerGroup() {
		Intent intent = new Intent(this, GroupManagerActivity.class);
		intent.putExtra("flag", 1);
		startActivityForResult(intent, TO_MANAGER_GROUP);
	}

	/**
	 * Reads the selection from the current page's adapter. If that adapter was never built,
	 * nothing happens; if the selection is empty, a toast is shown and the screen stays. Each page
	 * stores its selection under the same "selectedData" key.
	 */
	private void doconfirm() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String tip = getResources().getString(R.string.select_relation_first);
		if (selectIndex == 0 && commAdapter != null) {
			selectedClasses = commAdapter.getSelectedItems();
			if (selectedClasses.size() <= 0) {
				ToastUtil.showMessage(this, tip);
				return;
			}
			bundle.putParcelableArrayList("selectedData", selectedClasses);
			toStartPublish(intent, bundle);
		}
		if (selectIndex == 1 && secondStudentAdapter != null) {
			selectedStudents = secondStudentAdapter.getStudentItems();
			if (selectedStudents.size() <= 0) {
				ToastUtil.showMessage(this, tip);
				return;
			}
			bundle.putParcelableArrayList("selectedData", selectedStudents);
			toStartPublish(intent, bundle);
		}
		if (selectIndex == 2 && selectGroupAdapter != null) {
			selectedGroups = selectGroupAdapter.getSelectedGroups();
			if (selectedGroups.size() <= 0) {
				ToastUtil.showMessage(this, tip);
			} else {
				bundle.putParcelableArrayList("selectedData", selectedGroups);
				toStartPublish(intent, bundle);
			}
		}
		
	}
	/**
	 * putExtras copies the bundle's mappings at the time of the call, so it is the second call
	 * that also carries "entity".
	 */
	private void toStartPublish(Intent intent,Bundle bundle){
		bundle.putInt("selectIndex", selectIndex);
		if (enterType == NORMAL) {
			intent.putExtras(bundle);
			bundle.putSerializable("entity", entity);
			intent.putExtras(bundle);
			// Any entity name other than this one goes to PublishActivity; both targets get where
			// = 0.
			if (entity.name.equals("可视化学习")) {
				intent.putExtra("where", 0);
				intent.setClass(this, VisualleanActivity.class);
			} else {
				intent.putExtra("where", 0);
				intent.setClass(this, PublishActivity.class);
			}
			startActivity(intent);
		} else {
			intent.putExtras(bundle);
			// Returns the selection and selectIndex to the caller with result code 0.
			setResult(0, intent);
			finish();
		}
	}

	/**
	 * Toggles between selecting all and selecting none, using the current page adapter's
	 * isSelectAll state.
	 */
	private void selectAll() {
		if (selectIndex == 0 && commAdapter != null) {
			if(commAdapter.isSelectAll){
				commAdapter.setSelectNone();
			}else{
				commAdapter.setSelectAll();
			}
		} else if (selectIndex == 1 && secondStudentAdapter != null) {
			if(secondStudentAdapter.isSelectAll){
				secondStudentAdapter.setSelectNone();
			}else{
				secondStudentAdapter.setSelectAll();
			}
		} else if ((selectIndex == 2) && selectGroupAdapter != null) {
			if(selectGroupAdapter.isSelectAll){
				selectGroupAdapter.setSelectNone();
			}else{
				selectGroupAdapter.setSelectAll();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_MANAGER_GROUP) {
			if (resultCode == TO_MANAGER_GROUP) {
				isBack = true;
				if (data != null) {
					groups = data.getParcelableArrayListExtra("grouplist");
					if (groups.size() == 0) {
						showGroupEmptyView();
					}else{
						bottomLayout.setVisibility(View.VISIBLE);
						mEmptyView.setVisibility(View.GONE);
					}
					updateGrouplist();
				}
			}
		} else if(requestCode == TO_MANAGER_CLASS){
			if(resultCode == TO_MANAGER_CLASS){
				if(data != null){
					isBack = true;
					getCacheClass();
				}
			}
		}
	}
	@Override
	public void resolveResultData(IResult result) {
		if(result instanceof ClassResult){
			ClassResult cr = (ClassResult)result;
			String ret = cr.Result+"";
			if(ret.equals("0")){
				getCommClassesSuccess(cr);
				String ids = groupBiz.builderCommClassesId(commGroups);
				// mGetClassTask is not cleared here, so the class load counts as unfinished until
				// the member result arrives.
				groupBiz.doAsyncGetClassMem(ids, this, false);
			}else{
				// A failed class load ends the refresh and dismisses the progress indicator at
				// once.
				mPullRefreshView.onHeaderRefreshComplete();
				dismiss();
			}
		}else if(result instanceof ClassMemResult){
			mGetClassTask = null;
			if(mGetGroupTask == null){
				dismiss();
			}
			ClassMemResult cr = (ClassMemResult)result;
			String ret = cr.Result+"";
			if(ret.equals("0")){
				classMems = cr.Classes;
				getStudentSuccess();
			}
			mPullRefreshView.onHeaderRefreshComplete();
		}else if(result instanceof GroupResult){
			mGetGroupTask = null;
			if(mGetClassTask == null){
				dismiss();
			}
			GroupResult gr = (GroupResult)result;
			String ret = gr.Result+"";
			mPullRefreshView.onHeaderRefreshComplete();
			if(ret.equals("0")){
				groups = gr.Customgroup;
				getGroupSuccess();
			}
		}
	}
	/**
	 * Preselection works as for classes, but only when the group page is the start page; the
	 * adapter is built only for a non-empty list.
	 */
	private void getGroupSuccess(){
		checkNoNetAndData();
		if(selectIndex == 2){
			selectedGroups = getIntent().getParcelableArrayListExtra("selectList");
			if(selectedGroups == null){
				if(enterType == AddContactActivity.AGAIN){
					String ids = getIntent().getStringExtra("selectIds");
					selectedGroups = groupBiz.getGroupByIds(groups, ids);
					okButton.setText("确定选择("+selectedGroups.size()+")");
				}
			}else{
				okButton.setText("确定选择("+selectedGroups.size()+")");
			}
			changePage(mBtns.get(selectIndex));
		}
		
		if (groups != null && groups.size() != 0) {
			updateGrouplist();
		}
		
		
	}
	private void getStudentSuccess(){
		checkNoNetAndData();
		if(selectIndex == 1){
			selectedStudents = getIntent().getParcelableArrayListExtra("selectList");
			if(selectedStudents == null){
				if(enterType == AddContactActivity.AGAIN){
					String ids = getIntent().getStringExtra("selectIds");
					selectedStudents = groupBiz.getStudentByIds(classMems, ids);
					okButton.setText("确定选择("+selectedStudents.size()+")");
				}
			}else{
				okButton.setText("确定选择("+selectedStudents.size()+")");
			}
			changePage(mBtns.get(selectIndex));
		}
		// Clears the "is_refresh" preference once the students are loaded.
		helper.setBoolean("is_refresh", false);
	}

	@Override
	public void onScroll(int scrollX) {
		// Moves the indicator in step with the pager's horizontal offset.
		mIndicatorView.scroll(scrollX);
	}

	@Override
	public void onViewScrollFinished(int currentPage) {
		View v = mBtns.get(currentPage);
		if(v.isEnabled()){
			onClick(v);
		}
	}
	
	@Override
	public void onNetExceptionOccur(NetException e) {
		super.onNetExceptionOccur(e);
		mPullRefreshView.onHeaderRefreshComplete();
		dismiss();
	}
	/**
	 * The span covers from length-11 to length-5. For the 21-character empty-view message, that is
	 * indices 10 to 15, the text 点击"这里".
	 */
	private void addUrlSpan(TextView tv,String string){
		SpannableString spanString = new SpannableString(string);
		// The span's "URL" is only a marker that TestSpan compares against; it is not a web
		// address.
		URLSpan span = new URLSpan("群组管理");
		int start = string.length()-11;
		int end = string.length()-5;
		spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spanString);
	}
	/** 将文本中的URLSpan替换为可点击的TestSpan */  
	private void catchUrl(TextView textView) {
		CharSequence text = textView.getText();  
	     if(! (text instanceof Spannable)){  
	            return;  
	     }  
	     int end = text.length();  
	     Spannable sp = (Spannable)textView.getText();  
	     URLSpan[] us = sp.getSpans(0, end, URLSpan.class);  
	     SpannableStringBuilder style=new SpannableStringBuilder(text);  
	     // Without clearing, the original URLSpan would stay on the range next to the TestSpan and
	     // would also react to the tap.
	     style.clearSpans();//should clear old spans  
	     for(URLSpan url : us)  
	     {  
	         TestSpan myURLSpan = new TestSpan(url.getURL());  
	         style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	     }  
	     textView.setText(style);  
	}

	@Override
	protected View getShowDataView() {
		return mShowDataView;
	}

	@Override
	protected View getNoNetDataView() {
		return mNoNetDataView;
	}

	@Override
	protected void cancelProgress() {
		cancelTask();
	}

	@Override
	protected void loadData() {
		loadAllData();
	}

	@Override
	protected boolean hasData() {
		if(CommonUtils.isEmpty(commGroups)&&CommonUtils.isEmpty(classMems)&&CommonUtils.isEmpty(groups)){
			return false;
		}
		return true;
	}

	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending loads when the screen is destroyed.
		cancelTask();
	}

	/**
	 * Each task is cancelled and its field cleared, so the null checks in resolveResultData see no
	 * pending task.
	 */
	private void cancelTask() {
		if(mGetClassTask!=null){
			mGetClassTask.cancel(true);
			mGetClassTask = null;
		}
		if(mGetGroupTask!=null){
			mGetGroupTask.cancel(true);
			mGetGroupTask = null;
		}
		if(mGetSystemGroupTask!=null){
			mGetSystemGroupTask.cancel(true);
			mGetSystemGroupTask = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The stored time is what initview shows as the header update time on the next creation.
		mPreHelper.setAddContactTime(System.currentTimeMillis());
		loadAllData();
	}

	/**
	 * The three requests run in parallel. The class request later chains the member request in
	 * resolveResultData.
	 */
	private void loadAllData() {
		mGetClassTask = groupBiz.doAsyncGetClass(this, false,false);
		mGetGroupTask = groupBiz.doAsyncGetGroup(this, false);
		mGetSystemGroupTask = groupBiz.doAsyncGetGroupForSystem(this, false);
	}
		//点击链接时进入群组管理
		private class TestSpan extends ClickableSpan {
			private String url;
			
			TestSpan(String url){
				this.url = url;
			}

			@Override
			public void onClick(View widget) {
				// Only the group-management marker set by addUrlSpan opens the group manager.
				if(url.equals("群组管理")){
					toManagerGroup();
				}
			}
			
		}
}
