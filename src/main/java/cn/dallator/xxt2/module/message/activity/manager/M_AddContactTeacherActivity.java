/*
 * Shows a two-page recipient picker, with teachers on page 0 and custom groups on page 1, and
 * passes the checked items on. Data comes from GroupBiz, cached copies first and network loads
 * otherwise. Network results come back through resolveResultData, which fills the lists and
 * restores any preselection from the launching intent. Tab buttons, pager swipes and changePage
 * keep selectIndex, the visible list and the bottom bar in step. The shared isBack flag marks a
 * return from group management so that the next page switch keeps the current selection.
 * Confirming either starts M_PublishActivity (NORMAL entry) or returns the selection as the
 * activity result.
 */
package cn.dallator.xxt2.module.message.activity.manager;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import cn.dallator.xxt2.module.group.activity.manager.M_GroupManagerActivity;
import cn.dallator.xxt2.module.group.adapter.SelectGroupAdapter;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.widget.PullToRefreshView;
import cn.dallator.xxt2.view.widget.ScrollIndicationView;
import cn.dallator.xxt2.view.widget.ScrollPager;

import java.util.ArrayList;

public class M_AddContactTeacherActivity extends BaseActivity implements View.OnClickListener, ScrollPager.OnScrollListener,
							PullToRefreshView.OnHeaderRefreshListener{
	
	public static final int AGAIN = 2;
	public static final int NORMAL = 1;
	public static final int TIMES = 3;
	public static final int TO_MANAGER_GROUP = 100;
	public static final int TO_MANAGER_CLASS = 101;
	
	private ListView classList,groupList;
	private ExpandableListView studentList;
	private CommClassAdapter commAdapter;
	private SelectGroupAdapter selectGroupAdapter;
	private SelectStudentByClassAdapter secondStudentAdapter;
	private int selectIndex = 0;
	/**
	 * NORMAL makes the confirm step open the publish screen. AGAIN restores preselection from the
	 * "selectIds" extra, and any value other than NORMAL returns the choice through setResult.
	 */
	private int enterType = NORMAL;
	private LinearLayout bottomLayout;
	/**
	 * commGroups is the full class list from the cache or the server; selectedClasses holds the
	 * ones preselected by the caller.
	 */
	private ArrayList<ClassResult.Classgroup> selectedClasses, commGroups;
	private ArrayList<GroupResult.Customgroup> selectedGroups, groups;
	private ArrayList<ClassMemResult.Users> selectedStudents;
	private ArrayList<ClassMemResult.ClassMem> classMems;
	/**
	 * Holds the two tab buttons in page order; each button's tag is its index, which changePage
	 * reads as the pager page.
	 */
	private ArrayList<Button> mBtns = new ArrayList<Button>(2);
	private Button left_btn,right_btn,okButton,selectButton;
	private TextView top_bar_tv;
	private ScrollIndicationView mIndicatorView;
	private ScrollPager mScrollPager;
	private PullToRefreshView mPullRefreshView; 
	private GroupBiz groupBiz;
	private AsyncTaskLoader mGetClassTask,mGetGroupTask;
	private PreferencesHelper helper;
	/**
	 * Set after returning from group or class management; the page-change handlers then refresh
	 * the adapter instead of clearing its selection, and reset the flag.
	 */
	private boolean isBack = false;
	private View mShowDataView, mNoNetDataView, mEmptyView;
	private CommonWkListEntity entity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_commonwork_contact_teacher);
		// Icon size and placeholder for portraits that the teacher adapter loads through
		// mImageFetcher.
		initImageFetcher((int)getResources().getDimension(R.dimen.comm_icon_size), R.drawable.default_portrait);
		initview();
		initData();
	}
	
	private void initview() {
		mShowDataView = findViewById(R.id.show_data);
		mNoNetDataView = findViewById(R.id.no_net_no_data);
		mPullRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setHeaderUpdateTime(mPreHelper.getAddContactTime());
		bottomLayout = (LinearLayout) findViewById(R.id.add_bottomLayout);
		
		left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		right_btn = (Button) findViewById(R.id.top_bar_right_btn);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_titleTv);
		
		// Tags 0 and 1 map the buttons to pager pages 0 and 1, in the order the lists are added to
		// the pager below.
		initButton(R.id.add_firstButton,0);
		initButton(R.id.add_secondButton,1);
		
		selectButton = (Button) findViewById(R.id.add_selectAll);
		okButton = (Button) findViewById(R.id.add_okButton);
		mEmptyView = findViewById(R.id.empty_view);
		LayoutInflater inflater = getLayoutInflater();
		
		groupList = (ListView)inflater.inflate(R.layout.activity_add_contact_list, null);
		classList = (ListView)inflater.inflate(R.layout.activity_add_contact_list, null);
		studentList = (ExpandableListView)inflater.inflate(R.layout.activity_add_contact_expand_list, null);
		
		ScrollPager pager = (ScrollPager) findViewById(R.id.add_centerLayout);
		pager.setOnScrollListener(this);
		// The pull-to-refresh view is given the pager so it can work with the horizontal paging.
		pager.setInsensitive();
		mPullRefreshView.setScrollPager(pager);
		mScrollPager = pager;
		
		LinearLayout indicatorParent = (LinearLayout) findViewById(R.id.scroll_indicator);
		mIndicatorView = new ScrollIndicationView(this);
		// Two indicator positions, matching the two pages added to the pager.
		mIndicatorView.pager = 2;
		mIndicatorView.setDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.scroll_indicator));
		// -1 width fills the parent and -2 height wraps the indicator content.
		indicatorParent.addView(mIndicatorView, new LinearLayout.LayoutParams(-1, -2));
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1,-1);
		// Page 0 is the teacher list and page 1 the group list; classList is never added to the
		// pager.
		pager.addView(studentList, lp);
		pager.addView(groupList, lp);
        
		// Must run before initData so that classMems exists when cached results call
		// getStudentSuccess.
		initClassMems();
        mPullRefreshView.setAdapterView(studentList);
		top_bar_tv.setText(getResources().getString(R.string.publish_object));
		right_btn.setText(getResources().getString(R.string.group_manager));
		// Returning true consumes group-header clicks, so the all-expanded groups from
		// updateStudentList stay open.
		studentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		left_btn.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		right_btn.setOnClickListener(this);
	}
	
	private View initButton(int id, Object tag) {
		View btn = findViewById(id);
		btn.setOnClickListener(this);
		btn.setTag(tag);
		mBtns.add((Button) btn);
		return btn;
	}
	
	private void initData() {
		helper = new PreferencesHelper(this);
		Intent getIntent = getIntent();
		groupBiz = new GroupBiz(getApplicationContext());
		// The page to open first and the items to preselect on it come from the launching intent.
		selectIndex = getIntent.getIntExtra("selectIndex", 0);
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		enterType = getIntent.getIntExtra("enterType", NORMAL);
		//优先显示缓存数据，无缓存时请求服务端数据
		getCacheClass();
		getCacheGroup();
		if(entity != null) {
			// A fixed activity name selects which header icon is shown.
			if(entity.name.equals("布置作业")) {
				setCenterImg(R.drawable.notice_head_icon20);
			} else {
				setCenterImg(R.drawable.notice_head_icon18);
			}
		}
	}
	
	private void getCacheClass() {
		ClassResult clsResult = groupBiz.getCacheClass();
		if(clsResult != null) {
			getCommClassesSuccess(clsResult);
			// Class members are cached per joined id string, so the cache lookup uses the same id
			// string as the network request.
			String commClasseIds = groupBiz.builderCommClassesId(commGroups);
			ClassMemResult memResult = groupBiz.getCacheClassMem(commClasseIds);
			if(memResult != null)
				getStudentSuccess();
			else
				mGetClassTask = groupBiz.doAsyncGetClassMem(commClasseIds, this, false);
				
		} else {
			showTopProgressBar();
			// No cached classes: load them, and the ClassResult branch of resolveResultData then
			// chains the member request.
			mGetClassTask = groupBiz.doAsyncGetClass(this,false, false);
		}
	}
	
	private void getCacheGroup() {
		GroupResult groupResult = groupBiz.getCacheGroup();
		if(groupResult != null) {
			groups = groupResult.Customgroup;
			getGroupSuccess();
		} else {
			showTopProgressBar();
			mGetGroupTask = groupBiz.doAsyncGetGroup(this, false);
		}
	}
	
	/**
	 * Only acts when page 0 is the page to show. The "selectList" extra wins; with AGAIN and no
	 * list, the ids in "selectIds" are matched against the loaded classes.
	 */
	private void getCommClassesSuccess(ClassResult result) {
		commGroups = result.Classgroup;
		if(selectIndex == 0) {
			selectedClasses = getIntent().getParcelableArrayListExtra("selectList");
			if(selectedClasses == null) {
				if(enterType == AGAIN) {
					String selectedClassIds = getIntent().getStringExtra("selectIds");
					selectedClasses = groupBiz.getClassesByIds(commGroups, selectedClassIds);
					okButton.setText("确定选择("+selectedClasses.size()+")");
				}
			} else {
				okButton.setText("确定选择("+selectedClasses.size()+")");
			}
			changePage(mBtns.get(selectIndex));
		}
	}

	private void updateGrouplist(){
		if(selectGroupAdapter == null){
			// The adapter gets the confirm and select-all buttons so it can update their labels as
			// items are checked.
			selectGroupAdapter = new SelectGroupAdapter(this, groups, okButton, selectButton);
			selectGroupAdapter.setSelectedItems(selectedGroups);
			groupList.setAdapter(selectGroupAdapter);
		}else{
			// Later calls swap the data into the existing adapter, keeping its selection state.
			selectGroupAdapter.setList(groups);
		}
	}
	
	private void updateCommClassList(){
		if( commAdapter == null){
			commAdapter = new CommClassAdapter(this, commGroups, okButton, selectButton);
			commAdapter.setSelectedItems(selectedClasses);
			classList.setAdapter(commAdapter);
		} else {
			commAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateStudentList(){
		if(secondStudentAdapter == null){
			secondStudentAdapter =new SelectStudentByClassAdapter(mImageFetcher, this, classMems, okButton, selectButton);
			secondStudentAdapter.setSelectList(selectedStudents);
			studentList.setAdapter(secondStudentAdapter);
			//把expandlist的所有组打开  
            for (int i = 0; i < secondStudentAdapter.getGroupCount(); i++) {
                studentList.expandGroup(i);  
            }
		}else{
			secondStudentAdapter.notifyDataSetChanged();
		}
	}
	private void showGroupEmptyView() {
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView)findViewById(R.id.other_empty_view);
		// Length 21: 9 chars, the line break, 2 chars, 4 quoted chars and 5 chars. addUrlSpan's
		// start 21-11=10 and end 21-5=16 therefore cover the 点击"这里" part.
		String string = "没设置自定义对象，\n"+"点击"+"\"这里\""+"进入设置.";
		mEmptyTv.setTextSize(17);
		mEmptyTv.setMaxLines(2);
		mEmptyTv.setLines(2);
		addUrlSpan(mEmptyTv,string);
		mEmptyTv.setFocusable(true);
		// LinkMovementMethod is needed for taps on the span to reach its onClick.
		mEmptyTv.setMovementMethod(LinkMovementMethod.getInstance());
	    // Replaces the URLSpan with a TestSpan, so a tap opens group management instead of
	    // resolving a URL.
	    catchUrl(mEmptyTv);
	}
	
	private void showEmptyView() {
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView)mEmptyView.findViewById(R.id.other_empty_view);
		mEmptyTv.setVisibility(View.VISIBLE);
		mEmptyTv.setText(getResources().getString(R.string.no_condition_fit_data));
	}
	
	private void hideEmptyView() {
		bottomLayout.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}
	
	private void changePage(final View v) {
		Object tag = v.getTag();
		if( tag instanceof Integer){
			int pageIdx =(Integer)tag;
			Log.d("may", "select idx: "+selectIndex+", pageIdx: "+pageIdx);
			// Selecting the page already recorded in selectIndex uses scrollToPage; switching to
			// another page uses setCurrentPage.
			if( selectIndex == pageIdx)
				mScrollPager.scrollToPage(pageIdx);
			else
				mScrollPager.setCurrentPage(pageIdx);
			selectIndex = pageIdx;
			// Each page switch resets the confirm count and select-all label; the adapters rewrite
			// them as their selection changes.
			okButton.setText("确定选择(0)" );
			selectButton.setText("全　选");
			hideEmptyView();
			int size = mBtns.size();
			for(int i = 0; i < size; i++) {
				Button view = mBtns.get(i);
				if(v == view) {
					// The chosen tab is shown larger and disabled, so onViewScrollFinished will
					// not re-trigger it; the other tab is re-enabled.
					setClicks(view);
					switch(i) {
						case 0:{
							onParentChanged();
							break;
						}
						case 1:{
							onGroupChanged();
							break;
						}
					}
				} else {
					setClick(view);
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void onClassChanged(){
		mPullRefreshView.setAdapterView(classList);
		if(CommonUtils.isEmpty(commGroups))
			showEmptyView();
		else if( commAdapter == null){
			bottomLayout.setVisibility(View.VISIBLE);
			updateCommClassList();
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
			// Outside a return from management, entering the page clears the previous selection.
			if(!isBack)
				commAdapter.setSelectNone();
			else
				commAdapter.setItem(commGroups);
	    }
		right_btn.setVisibility(View.GONE);
		right_btn.setText("我的班级");
	}
	
	private void onParentChanged(){
		mPullRefreshView.setAdapterView(studentList);
		if(secondStudentAdapter == null){
			bottomLayout.setVisibility(View.VISIBLE);
			updateStudentList();
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
			// A normal page switch clears the teacher selection; after a return from management
			// the list is reloaded and the flag cleared.
			if(!isBack)
				secondStudentAdapter.setSelectNone();				
			else {
				isBack = false;
				secondStudentAdapter.setList(classMems);
			}
		}
		right_btn.setVisibility(View.GONE);
	}
	
	private void onGroupChanged(){
		mPullRefreshView.setAdapterView(groupList);
		// With no groups, a clickable hint to create them replaces the list and hides the bottom
		// bar.
		if(CommonUtils.isEmpty(groups))
			showGroupEmptyView();
		else if(selectGroupAdapter == null){
			bottomLayout.setVisibility(View.VISIBLE);
			updateGrouplist();
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
			if(!isBack)
				selectGroupAdapter.setSelectNone();
			else {
				selectGroupAdapter.notifyDataSetChanged();
				isBack = false;
			}
		}
		// Only the group page shows the right button, which opens group management.
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(getResources().getString(R.string.group_manager));
	}
	
	private void setClicks(Button btn) {
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(18);
		btn.setEnabled(false);
	}

	private void setClick(Button btn) {
		btn.setTextColor(getResources().getColor(R.color.comm_content_gray));
		btn.setTextSize(16);
		btn.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch( v.getId()) {
			case R.id.add_firstButton:
			case R.id.add_secondButton:{
				changePage(v);
				break;
			}
			case R.id.add_selectAll:{
				selectAll();
				break;
			}
			case R.id.add_okButton:{
				doconfirm();
				break;
			}
			case R.id.top_bar_left_btn:{
				finish();
				break;
			}
			case R.id.top_bar_right_btn:{
				// The right button only acts on the group page.
				if(selectIndex == 1)
					toManagerGroup();
				break;
			}
		}
	}
	
	private void toMyClassManager() {
		Intent intent = new Intent(this,AddStudentGroupActivity.class);
		intent.putExtra("where", 1);
		startActivityForResult(intent, TO_MANAGER_CLASS);
	}
	
	private void toManagerGroup(){
		Intent intent = new Intent(this, M_GroupManagerActivity.class);
		intent.putExtra("flag", 1);
		startActivityForResult(intent, TO_MANAGER_GROUP);
	}
	
	private void doconfirm(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String tip = getResources().getString(R.string.select_relation_first);
		// Page 0 reads the checked teachers from the adapter; an empty choice shows a hint and
		// stops.
		if(selectIndex == 0 && secondStudentAdapter != null){
			//查看选择了哪些对象
			selectedStudents = secondStudentAdapter.getStudentItems();
			if(selectedStudents.size() <= 0){
				ToastUtil.showMessage(this,tip);
				return;
			}else{
				bundle.putParcelableArrayList("selectedData", selectedStudents);
				toStartPublish(intent,bundle);
			}

		}
	
		// Page 1 does the same for checked groups; the two checks cannot both run because
		// selectIndex is either 0 or 1.
		if(selectIndex == 1 && selectGroupAdapter!= null){//自定义组选择了哪些组
			selectedGroups = selectGroupAdapter.getSelectedGroups();
			if(selectedGroups.size() <= 0){
				ToastUtil.showMessage(this,tip);
			}else{
				bundle.putParcelableArrayList("selectedData", selectedGroups);
				toStartPublish(intent,bundle);
			}
		}
	}
	
	private void toStartPublish(Intent intent, Bundle bundle){
		// selectIndex tells the receiver whether "selectedData" holds teachers (0) or groups (1).
		bundle.putInt("selectIndex", selectIndex);
		if(enterType == NORMAL) {
			// The bundle is copied into the intent again after "entity" is added, so the second
			// putExtras is what carries the entity.
			intent.putExtras(bundle);
			bundle.putSerializable("entity", entity);
			intent.putExtras(bundle);
			intent.putExtra("where", 0);
			intent.setClass(this, M_PublishActivity.class);
			startActivity(intent);
		} else {
			intent.putExtras(bundle);
			// Non-NORMAL entries hand the selection back to the caller with result code 0 and
			// close.
			setResult(0, intent);
			finish();
		}
	}
	
	private void selectAll(){
		if(selectIndex == 0 && secondStudentAdapter != null){
			// The button toggles: a fully selected list is cleared, otherwise everything is
			// selected.
			if(secondStudentAdapter.isSelectAll) secondStudentAdapter.setSelectNone();
			else secondStudentAdapter.setSelectAll();
		}
		if(selectIndex == 1 && selectGroupAdapter != null){
			if(selectGroupAdapter.isSelectAll) selectGroupAdapter.setSelectNone();
			else selectGroupAdapter.setSelectAll();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == TO_MANAGER_GROUP){
			// The management screens report changes by using the request code as the result code;
			// other result codes leave the lists untouched.
			if(resultCode == TO_MANAGER_GROUP){
				isBack = true;
				if(data != null){
					// The edited list replaces groups; updateGrouplist pushes it into the existing
					// adapter, and isBack keeps the selection on the next page switch.
					groups = data.getParcelableArrayListExtra("grouplist");
					if(groups.size()==0)
						showGroupEmptyView();
					else {
						bottomLayout.setVisibility(View.VISIBLE);
						mEmptyView.setVisibility(View.GONE);
					}
					updateGrouplist();
				}
			}
		}
		else if(requestCode == TO_MANAGER_CLASS && resultCode == TO_MANAGER_CLASS) {
			if(data != null) {
				isBack = true;
				// A changed class setup is re-read from the cache, which chains a member fetch if
				// needed.
				getCacheClass();
			}
		}
	}
	
	/**
	 * Runs from initview, before initData, so classMems exists when getStudentSuccess looks up
	 * preselected ids. Without a cached teacher list, the teachers are loaded (resolveResultData
	 * calls this again once they are cached).
	 */
	public void initClassMems() {
		groupBiz = new GroupBiz(this);
		helper = new PreferencesHelper(this);
		// Without a cached teacher list the load is started here; its TeacherResult later reaches
		// resolveResultData, which calls this method again.
		TeacherResult teacherResult = groupBiz.doGetCacheTeacher(this,null);
		if(teacherResult == null) {
			groupBiz.loadTeacherFromNet(this, groupBiz.getTeacherParams(this, null));
		} else {
			ClassMemResult.ClassMem clsMem = new ClassMemResult.ClassMem();
			// All teachers go into one group, so the expandable list has a single header.
			clsMem.Class = "所有教师";
			clsMem.Users = new ArrayList<ClassMemResult.Users>();
			int counter = 0;
			for(TeacherResult.Teacher teach : teacherResult.teachers) {
				ClassMemResult.Users user = new ClassMemResult.Users();
				// The teacher id fills both Identityid and Sid, so selections by either id match
				// the teacher.
				user.Identityid = teach.Id;
				user.Sid = teach.Id;
				user.Sname = teach.Tname;
				user.Photo = teach.Photo;
				user.Position = teach.Position;
				user.Telephone = teach.Telephone;
				user.isCheck = teach.isClicked;
				// counter always equals the current list size, so each user is appended in teacher
				// order.
				clsMem.Users.add(counter, user);
				counter += 1;
			}
			ArrayList<ClassMemResult.ClassMem> listMems = new ArrayList<ClassMemResult.ClassMem>();
			listMems.add(clsMem);
			classMems = listMems;
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		// The adapter is dropped so getStudentSuccess goes through its restore path, and
		// changePage then builds a fresh adapter on the rebuilt classMems.
		if(result instanceof TeacherResult) {
			initClassMems();
			secondStudentAdapter = null;
			getStudentSuccess();
		} else if(result instanceof ClassResult) {
			commGroups = ((ClassResult)result).Classgroup;
			// Classes arrived, so their members are requested next using the joined class ids.
			mGetClassTask = groupBiz.doAsyncGetClassMem(groupBiz.builderCommClassesId(commGroups), this, false);
		} else if(result instanceof ClassMemResult) {
			mGetClassTask = null;
			// The progress indicator closes only when both loads are done; whichever of the class
			// and group tasks finishes second calls dismiss.
			if(mGetGroupTask == null)
				dismiss();
			getStudentSuccess();
		} else if(result instanceof GroupResult){
			mGetGroupTask = null;
			if(mGetClassTask == null)
				dismiss();
			GroupResult gr = (GroupResult)result;
			String code = gr.Result + "";
			mPullRefreshView.onHeaderRefreshComplete();
			// Only a Result of 0 replaces the group list; the refresh header is completed either
			// way.
			if(code.equals("0")) {
				groups = gr.Customgroup;
				getGroupSuccess();
			}
		}
	}
	
	private void getGroupSuccess() {
		// A base-class check, run before the group list is filled.
		checkNoNetAndData();
		if(selectIndex == 1) {
			// Preselection is restored only when the group page is the one to show. The
			// "selectList" extra wins; with AGAIN the "selectIds" string is matched against the
			// loaded groups.
			selectedGroups = getIntent().getParcelableArrayListExtra("selectList");
			if(selectedGroups == null) {
				if(enterType == AGAIN) {
					String selectGroupIds = getIntent().getStringExtra("selectIds");
					selectedGroups = groupBiz.getGroupByIds(groups, selectGroupIds);
					okButton.setText("确定选择("+selectedGroups.size()+")");
				}
			} else {
				okButton.setText("确定选择("+selectedGroups.size()+")");
			}
			changePage(mBtns.get(selectIndex));
		} 
		// An empty or null list leaves the adapter untouched; onGroupChanged shows the empty hint
		// in that case.
		if(groups != null && groups.size() != 0)
			updateGrouplist();
	}
	
	private void getStudentSuccess() {
		checkNoNetAndData();
		// A teacher adapter already exists, so it only needs a redraw.
		if(selectIndex == 0 && secondStudentAdapter != null) {
			secondStudentAdapter.notifyDataSetChanged();
		} else if(selectIndex == 0) {
			selectedStudents = getIntent().getParcelableArrayListExtra("selectList");
			if(selectedStudents == null) {
				if(enterType == AGAIN) {
					String selectStuIds = getIntent().getStringExtra("selectIds");
					// With AGAIN and no passed list, the ids in "selectIds" are matched against
					// the single teacher group in classMems.
					selectedStudents = groupBiz.getStudentByIds(classMems, selectStuIds);
					okButton.setText("确定选择("+selectedStudents.size()+")");
				}
			} else {
				okButton.setText("确定选择("+selectedStudents.size()+")");
			}
			changePage(mBtns.get(selectIndex));
		} 
		// Clears the stored "is_refresh" preference flag after member data has been applied.
		helper.setBoolean("is_refresh", false);
	}

	@Override
	public void onScroll(int scrollX) {
		mIndicatorView.scroll(scrollX);
	}

	@Override
	public void onViewScrollFinished(int currentPage) {
		// A swipe that ends on the other page goes through the same path as tapping its tab; the
		// current tab is disabled, so nothing reruns.
		final View v = mBtns.get(currentPage);
		if(v.isEnabled())
			onClick(v);
	}

	@Override
	public void onNetExceptionOccur(NetException ex) {
		super.onNetExceptionOccur(ex);
		mPullRefreshView.onHeaderRefreshComplete();
		dismiss();
	}
    
    private void addUrlSpan(TextView tv,String string) {
    	SpannableString spanString = new SpannableString(string);
    	URLSpan span = new URLSpan("群组管理");
    	// Both offsets count back from the end of the hint text and only fit the string built in
    	// showGroupEmptyView; changing that text means changing these numbers.
    	int start = string.length() - 11;
    	int end = string.length() - 5;
    	spanString.setSpan(span, start, end, 33);
    	tv.setText(spanString);
    }
    
    private void catchUrl(TextView textView) {
		CharSequence text = textView.getText();
		if(text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// Spans are cleared and rebuilt at the positions the URLSpans held, so only the
			// TestSpan replacements stay clickable.
			style.clearSpans();
			for(URLSpan url : urls) {
				TestSpan testSpan = new TestSpan(url.getURL());
				style.setSpan(testSpan,sp.getSpanStart(url),sp.getSpanEnd(url),34);
			}
			textView.setText(style);
		}
	}
    
    /**
     * A clickable span that opens group management when its stored url matches the fixed text set
     * by addUrlSpan.
     */
    private class TestSpan extends ClickableSpan {

    	private String url;
    	
		TestSpan(String url) {
			this.url = url;
		}
		
		@Override
		public void onClick(View widget) {
			if(url.equals("群组管理")) {
				toManagerGroup();
			}
		}
    	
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
		// True when any of the class, teacher or group lists holds items; all three empty counts
		// as no data.
		return !(CommonUtils.isEmpty(commGroups) && CommonUtils.isEmpty(classMems) 
				&& CommonUtils.isEmpty(groups));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTask();
	}
	
	private void cancelTask() {
		if(mGetClassTask != null) {
			// References are cleared after cancelling so the completion checks in
			// resolveResultData treat the tasks as finished.
			mGetClassTask.cancel(true);
			mGetClassTask = null;
		}
		if(mGetGroupTask != null) {
			mGetGroupTask.cancel(true);
			mGetGroupTask = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The refresh time is saved for setHeaderUpdateTime on the next open.
		mPreHelper.setAddContactTime(System.currentTimeMillis());
		loadAllData();
	}
    
	private void loadAllData() {
		// Both requests run in parallel; resolveResultData clears each task as it completes, and
		// the class request chains a member request.
		mGetClassTask = groupBiz.doAsyncGetClass(this, false, false);
		mGetGroupTask = groupBiz.doAsyncGetGroup(this, false);
	}
}
