/*
 * Lets a teacher pick who a publish action is sent to, on two swipeable pages: page 0 lists school
 * teachers grouped by class or subject in an expandable list, and page 1 lists custom groups.
 * Cached data is shown first, and GroupBiz async loads report back through resolveResultData,
 * which fills the lists and restores any earlier selection passed in the Intent. Tab buttons,
 * swipes and the pull-to-refresh header all go through changePage, which keeps selectIndex, the
 * pager and the button styles in step. On confirm, the selection either starts the next publish
 * screen (enterType NORMAL) or is returned to the caller as the result.
 */
package cn.dallator.xxt2.module.message.activity.officer;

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
import cn.dallator.xxt2.module.group.activity.officer.O_GroupManagerActivity;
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

/**
 * 教师 教师布置作业和作业选择发布对象时用到
 * 
 */
public class O_AddContactTeacherActivity extends BaseActivity implements View.OnClickListener,
		ScrollPager.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	/** 第一次进入这个页面 **/
	public static final int NORMAL = 1;
	/** 从第一次页面返回再次进入这个页面 **/
	public static final int AGAIN = 2;
	/** 进入过这个页面不止一次 **/
	public static final int TIMES = 3;
	/**
	 * Used both as the request code for the group manager screen and as the result code
	 * onActivityResult expects back from it.
	 */
	public static final int TO_MANAGER_GROUP = 100;
	public static final int TO_MANAGER_CLASS = 101;

	/* 按钮 */
	private Button selectButton;
	private Button okButton;
	private Button left_btn;
	private Button right_btn;

	private TextView top_bar_tv;

	/* 按钮的布局 */
	private LinearLayout bottomLayout;

	/* listview */
	private ExpandableListView studentList;
	private ListView groupList;
	private ListView classList;

	/* list数据 */
	private ArrayList<ClassMemResult.ClassMem> parentArrayList;
	private ArrayList<ClassMemResult.ClassMem> teacherArrayList; // 本校老师
	private ArrayList<ClassResult.Classgroup> classArrayList;
	private ArrayList<ClassMemResult.ClassMem> classMems;
	private ArrayList<ClassResult.Classgroup> commGroups;
	private ArrayList<GroupResult.Customgroup> groups;

	/* 自定义的adapter */
	private CommClassAdapter commAdapter;
	private SelectStudentByClassAdapter secondStudentAdapter;
	private SelectGroupAdapter selectGroupAdapter;

	/* 选择的对象数据 */
	private ArrayList<ClassMemResult.Users> selectedStudents;
	private ArrayList<ClassResult.Classgroup> selectedClasses;
	private ArrayList<GroupResult.Customgroup> selectedGroups;

	/* 标记当前的对象 */
	private int selectIndex = 0;

	/* 空view */
	private View mEmptyView;
	/**
	 * NORMAL makes confirm start a new publish screen; any other value returns the selection with
	 * setResult and finishes, and AGAIN also rebuilds the preselection from the "selectIds" extra.
	 */
	private int enterType = 1;

	/**
	 * Holds the two tab buttons in page order; index i here is page i in the pager and also the
	 * button's Integer tag.
	 */
	private ArrayList<Button> mBtns = new ArrayList<Button>(2);

	private CommonWkListEntity entity;
	private PreferencesHelper helper;
	private GroupBiz groupBiz;
	private PullToRefreshView mPullRefreshView;

	/**
	 * 业务逻辑处理，不要同时加载多份数据
	 */
	private AsyncTaskLoader mGetClassTask, mGetGroupTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_commonwork_contact_teacher);
		initImageFetcher((int) getResources().getDimension(R.dimen.comm_icon_size),
				R.drawable.default_portrait);
		// groupBiz and helper must exist before initview, because initview calls initClassMems,
		// which reads the teacher cache and the preferences.
		groupBiz = new GroupBiz(this);
		helper = new PreferencesHelper(this);
		initview();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initview() {
		mShowDataView = findViewById(R.id.show_data);
		mNoNetDataView = findViewById(R.id.no_net_no_data);
		mPullRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setHeaderUpdateTime(mPreHelper.getAddContactTime());
		bottomLayout = (LinearLayout) findViewById(R.id.add_bottomLayout);

		left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		right_btn = (Button) findViewById(R.id.top_bar_right_btn);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_titleTv);
		// Tags 0 and 1 are the page indices that changePage reads back.
		initButton(R.id.add_firstButton, 0);

		initButton(R.id.add_secondButton, 1);

		selectButton = (Button) findViewById(R.id.add_selectAll);
		okButton = (Button) findViewById(R.id.add_okButton);
		mEmptyView = findViewById(R.id.empty_view);
		LayoutInflater mInflater = getLayoutInflater();
		// These lists are inflated without a parent, so they are laid out by the ScrollPager they
		// are added to.
		groupList = (ListView) mInflater.inflate(R.layout.activity_add_contact_list, null);
		classList = (ListView) mInflater.inflate(R.layout.activity_add_contact_list, null);
		studentList = (ExpandableListView) mInflater.inflate(
				R.layout.activity_add_contact_expand_list, null);

		ScrollPager scrollPager = (ScrollPager) findViewById(R.id.add_centerLayout);
		scrollPager.setOnScrollListener(this);

		// 设置ScrollPager对ListView滑动的不敏感
		scrollPager.setInsensitive();
		mPullRefreshView.setScrollPager(scrollPager);
		mScrollPager = scrollPager;

		LinearLayout indicatorParent = (LinearLayout) findViewById(R.id.scroll_indicator);
		mIndicatorView = new ScrollIndicationView(this);
		// Two pages, matching the two views added to the pager below.
		mIndicatorView.pager = 2;
		mIndicatorView.setDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.scroll_indicator));
		indicatorParent.addView(mIndicatorView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ViewGroup.LayoutParams svParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The add order fixes the page indices: students (teachers) are page 0 and groups are page
		// 1.
		scrollPager.addView(studentList, svParams);
		scrollPager.addView(groupList, svParams);
		// 初始化好友
		initClassMems();
		// Pull-to-refresh first tracks the teacher list; changePage later swaps in whichever list
		// is shown.
		mPullRefreshView.setAdapterView(studentList);

		top_bar_tv.setText(getResources().getString(R.string.publish_object));
		right_btn.setText(getResources().getString(R.string.group_manager));

		// Returning true consumes the header click, so groups stay expanded and cannot be
		// collapsed.
		studentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				return true;
			}
		});

		left_btn.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		right_btn.setOnClickListener(this);

	}

	/**
	 * 初始化按钮
	 * 
	 * @param id
	 * @param tag
	 */
	private View initButton(int id, Object tag) {
		// Each tab button is also registered in mBtns, so a button's position in that list equals
		// its tag.
		Button btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
		btn.setTag(tag);
		mBtns.add(btn);
		return btn;
	}

	private void initData() {
		// helper and groupBiz are created again here; groupBiz now uses the application context.
		helper = new PreferencesHelper(this);
		Intent getIntent = getIntent();
		groupBiz = new GroupBiz(getApplicationContext());
		// selectIndex chooses the initial page, and with it which preselection the success
		// callbacks restore.
		selectIndex = getIntent.getIntExtra("selectIndex", 0);
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		enterType = getIntent.getIntExtra("enterType", NORMAL);
		// Both loads can finish synchronously from cache or start async tasks whose results arrive
		// in resolveResultData.
		getCacheClass();
		getCacheGroup();
		// 根据传过来的类型，来确定当前页面的标题
		if (entity != null) {
			// The header image depends on whether the entity is the homework ("布置作业") type; with
			// no entity none is set.
			if (entity.name.equals("布置作业")) {
				setCenterImg(R.drawable.notice_head_icon20);
			} else {
				setCenterImg(R.drawable.notice_head_icon18);
			}
		}
	}

	/**
	 * 获取本地的班级信息
	 */
	private void getCacheClass() {
		// Without class groups the classes are fetched first, and their result chains the member
		// fetch; with classes but no members only members are fetched.
		if (commGroups == null) {
			showTopProgressBar();
			mGetClassTask = groupBiz.doAsyncGetClass(this, false, false);
		} else if (parentArrayList == null) {
			String ids = groupBiz.builderCommClassesId(commGroups);
			mGetClassTask = groupBiz.doAsyncGetClassMem(ids, this, false);
		} else {
			getStudentSuccess();
		}
		getStudentSuccess();
	}

	/**
	 * 获取本地的自定义群的信息
	 */
	private void getCacheGroup() {
		// A cached group list is used at once; otherwise the progress bar is shown and
		// getGroupSuccess runs later, from the GroupResult callback.
		GroupResult groupResult = groupBiz.getCacheGroup();
		if (groupResult != null) {
			groups = groupResult.Customgroup;
			getGroupSuccess();
		} else {
			showTopProgressBar();
			mGetGroupTask = groupBiz.doAsyncGetGroup(this, false);
		}
	}

	private void getCommClassesSuccess(ClassResult result) {
		commGroups = result.Classgroup;
		if (selectIndex == 0) {
			selectedClasses = getIntent().getParcelableArrayListExtra("selectList");
			if (selectedClasses == null) {
				if (enterType == AGAIN) {
					String ids = getIntent().getStringExtra("selectIds");
					selectedClasses = groupBiz.getClassesByIds(commGroups, ids);
					okButton.setText("确定选择(" + selectedClasses.size() + ")");
				}
			} else {
				okButton.setText("确定选择(" + selectedClasses.size() + ")");
			}
			changePage(mBtns.get(selectIndex));
		}
	}

	private void updateGrouplist() {
		// The adapter is created once with the restored selection; later calls only swap in the
		// new group list.
		if (selectGroupAdapter == null) {
			selectGroupAdapter = new SelectGroupAdapter(this, groups, okButton, selectButton);
			selectGroupAdapter.setSelectedItems(selectedGroups);
			groupList.setAdapter(selectGroupAdapter);
		} else {
			selectGroupAdapter.setList(groups);
		}
	}

	private void updateCommClassList() {
		if (commAdapter == null) {
			commAdapter = new CommClassAdapter(this, commGroups, okButton, selectButton);
			commAdapter.setSelectedItems(selectedClasses);
			classList.setAdapter(commAdapter);
		} else {
			commAdapter.notifyDataSetChanged();
		}
	}

	private void updateStudentList() {
		// The adapter receives okButton and selectButton along with the preselected students.
		if (secondStudentAdapter == null) {
			secondStudentAdapter = new SelectStudentByClassAdapter(mImageFetcher, this,
					classMems, okButton, selectButton);
			secondStudentAdapter.setSelectList(selectedStudents);
			studentList.setAdapter(secondStudentAdapter);
			// Groups are expanded when the adapter is first set and again when teachers arrive.
			for (int i = 0; i < secondStudentAdapter.getGroupCount(); i++) {
				studentList.expandGroup(i);
			}
		} else {
			secondStudentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 空自定义群组view
	 */
	private void showGroupEmptyView() {
		// The confirm/select-all bar is hidden because there is nothing to select.
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView) findViewById(R.id.other_empty_view);
		// addUrlSpan below picks the clickable range by fixed offsets from the end of this exact
		// text, so editing it means recomputing those offsets.
		String string = "没设置自定义对象，\n点击\"这里\"进入设置.";
		mEmptyTv.setTextSize(17);
		mEmptyTv.setMaxLines(2);
		mEmptyTv.setLines(2);
		addUrlSpan(mEmptyTv, string);
		mEmptyTv.setFocusable(true);
		mEmptyTv.setMovementMethod(LinkMovementMethod.getInstance());
		// Must run after addUrlSpan, which put the URLSpan that catchUrl turns into an in-app
		// link.
		catchUrl(mEmptyTv);
	}

	private void showEmptyView() {
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView) mEmptyView.findViewById(R.id.other_empty_view);
		mEmptyTv.setVisibility(View.VISIBLE);
		mEmptyTv.setText(getResources().getString(R.string.no_condition_fit_data));
	}

	private void hideEmptyView() {
		bottomLayout.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * 改变当前的选项卡
	 * 
	 * @param v
	 */
	private void changePage(View v) {
		// Only views tagged with an Integer page index (the two tab buttons) switch pages; any
		// other view is ignored.
		Object obj = v.getTag();
		if (obj instanceof Integer) {
			int pageIdx = (Integer) obj;
			Log.d("may", "select idx: " + selectIndex + ", pageIdx: " + pageIdx);
			// When the index is unchanged scrollToPage is used, otherwise setCurrentPage jumps to
			// the new page.
			if (selectIndex == pageIdx) {
				mScrollPager.scrollToPage(pageIdx);
			} else {
				mScrollPager.setCurrentPage(pageIdx);
			}
			selectIndex = pageIdx;
			// 重置参数
			okButton.setText("确定选择(0)");
			selectButton.setText("全　选");
			hideEmptyView();
			int size = mBtns.size();
			// The chosen button gets the selected style and is disabled, the rest are re-enabled,
			// and only the chosen page's handler runs.
			for (int i = 0; i < size; i++) {
				Button view = mBtns.get(i);
				if (v == view) {
					setClicks(view);
					switch (i) {
					case 0:
						onParentChanged();
						break;
					case 1:
						onGroupChanged();
						break;
					}
				} else {
					setClick(view);
				}
			}
		}
	}

	private void onClassChanged() {
		mPullRefreshView.setAdapterView(classList);
		if (CommonUtils.isEmpty(commGroups)) {
			showEmptyView();
		} else if (commAdapter == null) {
			bottomLayout.setVisibility(View.VISIBLE);
			updateCommClassList();
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			if (!isBack) {
				commAdapter.setSelectNone();
			} else {
				commAdapter.setItem(commGroups);
			}
		}
		right_btn.setVisibility(View.GONE);
		right_btn.setText("我的班级");
	}

	private void onParentChanged() {
		// Pull-to-refresh is pointed at the list now on screen.
		mPullRefreshView.setAdapterView(studentList);
		if (secondStudentAdapter == null) {
			bottomLayout.setVisibility(View.VISIBLE);
			updateStudentList();
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			// Coming back from another screen keeps the selection and reloads classMems, consuming
			// the isBack flag; a plain tab switch clears the selection.
			if (!isBack) {
				secondStudentAdapter.setSelectNone();
			} else {
				isBack = false;
				secondStudentAdapter.setList(classMems);
			}
		}
		right_btn.setVisibility(View.GONE);
	}

	private void onGroupChanged() {
		mPullRefreshView.setAdapterView(groupList);
		// An empty or null group list shows the clickable hint in place of the list.
		if (CommonUtils.isEmpty(groups)) {
			showGroupEmptyView();
		} else if (selectGroupAdapter == null) {
			bottomLayout.setVisibility(View.VISIBLE);
			updateGrouplist();
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			if (!isBack) {
				selectGroupAdapter.setSelectNone();
			} else {
				selectGroupAdapter.notifyDataSetChanged();
				isBack = false;
			}
		}
		// The right top-bar button (group manager) is shown only on the group page.
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(getResources().getString(R.string.group_manager));
	}

	private void setClicks(Button button) {
		// Selected tab: black, larger text, disabled so it can't be tapped again;
		// onViewScrollFinished also relies on this disabled state.
		button.setTextColor(Color.BLACK);
		button.setTextSize(18);
		button.setEnabled(false);
	}

	private void setClick(Button button) {
		// Unselected tab: gray, smaller text, enabled.
		button.setTextColor(getResources().getColor(R.color.comm_content_gray));
		button.setTextSize(16);
		button.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		// Both tab buttons switch pages; the right top-bar button opens group management only
		// while the group page is current.
		switch (v.getId()) {
		case R.id.add_firstButton:
		case R.id.add_secondButton:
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
		case R.id.top_bar_right_btn:
			if (selectIndex == 1) {
				toManagerGroup();
			}
			break;
		}
	}

	private void toMyClassManager() {
		Intent intent = new Intent(this, AddStudentGroupActivity.class);
		intent.putExtra("where", 1);
		startActivityForResult(intent, TO_MANAGER_CLASS);
	}

	private void toManagerGroup() {
		// The "flag" extra is passed to the group manager; its answer comes back in
		// onActivityResult under TO_MANAGER_GROUP.
		Intent intent = new Intent(this, O_GroupManagerActivity.class);
		intent.putExtra("flag", 1);
		startActivityForResult(intent, TO_MANAGER_GROUP);
	}

	/**
	 * 确定按钮的点击事件
	 */
	private void doconfirm() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String tip = getResources().getString(R.string.select_relation_first);
		// Each page confirms only when its adapter exists; an empty selection shows a tip and
		// stops.
		if (selectIndex == 0 && secondStudentAdapter != null) {
			selectedStudents = secondStudentAdapter.getStudentItems();
			if (selectedStudents.size() <= 0) {
				ToastUtil.showMessage(this, tip);
				return;
			}
			// Teacher display names were built as name + " " + suffix, so keeping the text before
			// the first space sends only the name.
			for (ClassMemResult.Users u : selectedStudents) {
				u.Sname = u.Sname.split(" ")[0];
			}
			bundle.putParcelableArrayList("selectedData", selectedStudents);
			toStartPublish(intent, bundle);
		}
		if (selectIndex == 1 && selectGroupAdapter != null) {
			selectedGroups = selectGroupAdapter.getSelectedGroups();
			if (selectedGroups.size() <= 0) {
				ToastUtil.showMessage(this, tip);
				return;
			}
			bundle.putParcelableArrayList("selectedData", selectedGroups);
			toStartPublish(intent, bundle);
		}

	}

	private void toStartPublish(Intent intent, Bundle bundle) {
		// The page index travels with the selection so the receiver knows whether "selectedData"
		// holds users or groups.
		bundle.putInt("selectIndex", selectIndex);
		// The NORMAL path reads entity.name, so it needs the "entity" extra; the target screen is
		// chosen by that name, and any other name goes to O_PublishActivity.
		if (enterType == NORMAL) {
			intent.putExtras(bundle);
			bundle.putSerializable("entity", entity);
			intent.putExtras(bundle);
			if (entity.name.equals("上报材料")) {
				intent.putExtra("where", 0);
				intent.setClass(this, ReportMaterialActivity.class);
			} else if (entity.name.equals("会议通知")) {
				intent.putExtra("where", 0);
				intent.setClass(this, O_MeetingActivity.class);
			} else {
				intent.putExtra("where", 0);
				intent.setClass(this, O_PublishActivity.class);
			}
			startActivity(intent);
		} else {
			// Any other enterType hands the selection back to the caller with result code 0 and
			// closes.
			intent.putExtras(bundle);
			setResult(0, intent);
			finish();
		}
	}

	private void selectAll() {
		// Toggles on the adapter's isSelectAll: a full selection is cleared, anything less becomes
		// select-all.
		if (selectIndex == 0 && secondStudentAdapter != null) {
			if (secondStudentAdapter.isSelectAll) {
				secondStudentAdapter.setSelectNone();
			} else {
				secondStudentAdapter.setSelectAll();
			}
		} else if (selectIndex == 1 && selectGroupAdapter != null) {
			if (selectGroupAdapter.isSelectAll) {
				selectGroupAdapter.setSelectNone();
			} else {
				selectGroupAdapter.setSelectAll();
			}
		}
	}

	/** 是否是返回事件 **/
	private boolean isBack = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the group manager's own result code is handled; with data, the returned "grouplist"
		// replaces groups and isBack keeps the current selection when the page refreshes.
		if (requestCode == TO_MANAGER_GROUP) {
			if (resultCode == TO_MANAGER_GROUP) {
				isBack = true;
				if (data != null) {
					groups = data.getParcelableArrayListExtra("grouplist");
					if (groups.size() == 0) {
						showGroupEmptyView();
					} else {
						bottomLayout.setVisibility(View.VISIBLE);
						mEmptyView.setVisibility(View.GONE);
					}
					updateGrouplist();
				}
			}
		} else {
			// A class manager result with data reloads classes through getCacheClass, with isBack
			// set.
			if (requestCode == TO_MANAGER_CLASS) {
				if (resultCode == TO_MANAGER_CLASS) {
					if (data != null) {
						isBack = true;
						getCacheClass();
					}
				}
			}
		}

	}

	/**
	 * 获取本地班级学生数据
	 * 
	 * @return
	 */
	private ArrayList<ClassMemResult.ClassMem> getCacheParentArrayList() {
		ArrayList<ClassMemResult.ClassMem> memList = new ArrayList<ClassMemResult.ClassMem>();
		ClassResult clsResult = groupBiz.getCacheClass();
		if (clsResult != null) {
			commGroups = clsResult.Classgroup;
			String ids = groupBiz.builderCommClassesId(commGroups);
			ClassMemResult memResult = groupBiz.getCacheClassMem(ids);
			memList = memResult.Classes;
		}
		return memList;
	}

	/**
	 * 获取本地班级教师数据
	 * 
	 * @return
	 */
	private ArrayList<ClassMemResult.ClassMem> getCacheTeacherArrayList() {
		ArrayList<ClassMemResult.ClassMem> memList = new ArrayList<ClassMemResult.ClassMem>();
		// At most 50 buckets (classes or subjects); each teacher is placed in one of them.
		int maxId = 50; // 最多划分的分组数
		TeacherResult teacherResult = groupBiz.doGetCacheTeacher(this, null);
		if (teacherResult != null) {
			// 初始化为空
			ClassMemResult.ClassMem[] clsMem = new ClassMemResult.ClassMem[maxId];
			ClassMemResult.ClassMem[] clsMem1 = new ClassMemResult.ClassMem[maxId];
			int countIndex = 0;
			int i = 0;
			// Every slot starts with Class "" and an empty user list, so later code can test for a
			// free slot by Class alone.
			for (i = 0; i < maxId; i++) {
				clsMem[i] = new ClassMemResult.ClassMem();
				clsMem1[i] = new ClassMemResult.ClassMem();
				// 避免默认值的出现
				clsMem[i].Class = "";
				clsMem1[i].Class = "";
				clsMem[i].Users = new ArrayList<ClassMemResult.Users>();
				clsMem1[i].Users = new ArrayList<ClassMemResult.Users>();
			}
			int k;
			// 判别自己是哪个年级，哪个班级
			Boolean addContact = false;
			// The user's own school and position come from preferences as "-"-separated parts;
			// comparing their first parts tells whether the user is at school, grade or class
			// level.
			String[] strSheng = helper.getString("select_school_name", "").split("-");
			String[] strDept = helper.getString("select_position_name", "").split("-");
			Boolean flagOrder = false;
			// Each teacher Position is split on "-" as well; strtemp[1] names the bucket,
			// strtemp[2] adds to its label and strtemp[3] is appended to the name, so any added
			// teacher needs at least four parts.
			for (TeacherResult.Teacher teacher : teacherResult.teachers) {
				addContact = false;
				int forBegin = 0;
				String[] strtemp;
				strtemp = teacher.Position.split("-");
				// School level: matching teachers go to slot 0, and teachers whose first two parts
				// match are put in subject buckets from slot 1 on.
				if (strSheng[0].equals(strDept[0])) {// 自己是学校的
					if (strtemp[0].equals(strSheng[0])) {// 年级任课教师
						addContact = true;
						countIndex = 0;
					} else if (strtemp[0].equals(strtemp[1])) {// 学校任课教师
						forBegin = 1;
						addContact = true;
					}
				} else if ((strDept[0].equals(strDept[1]))) {// 年级
					if (strtemp[0].equals(strSheng[0])) {// 学校教师
						addContact = true;
						countIndex = 0;
					} else if (strtemp[0].equals(strDept[0])) {// 年级任课教师
						addContact = true;
						if (strtemp[0].equals(strtemp[1])) {// 班级任课教师
							countIndex = 1;
						} else {
							forBegin = 2;
						}
					}
				} else {// 班级
					// Class level: matching teachers take slot 0 or are put in buckets from slot 1
					// on; when no branch applies, addContact stays false and the teacher is
					// skipped.
					if (strtemp[0].equals(strDept[0])) {// 班级任课教师
						addContact = true;
						if (strtemp[0].equals(strtemp[1])) {// 学科任课教师
							countIndex = 0;
						} else {
							forBegin = 1;
						}
					}
				}
				// Scans from forBegin for the first bucket whose label starts with this teacher's
				// strtemp[1], or for the first unused slot.
				if (forBegin > 0) {// 判断是哪个学科的
					for (i = forBegin; i < maxId; i++) {
						// Compares by identity: unused slots still hold the "" literal set above,
						// while used slots hold concatenated strings, so only unused slots match.
						if (clsMem[i].Class == "") {// 没有找到合适的班级位置，则新建一个位置
							countIndex = i;
							break;
						}
						// Labels are "part1 part2" at this point, so token 0 is the bucket key;
						// spaces are removed only after all teachers are placed.
						String[] strtemp1 = clsMem[i].Class.split(" ");
						if (strtemp[1].equals(strtemp1[0])) {
							countIndex = i;
							break;
						}
					}
				}
				if (addContact) {
					ClassMemResult.Users user = new ClassMemResult.Users();
					user.Identityid = teacher.Id;
					user.Sid = teacher.Id;
					// e.g. Position "a-b-c-d" gives name "Tname d", label "b c" and, after the
					// pass below, "bc"; doconfirm later cuts the name back to "Tname".
					user.Sname = teacher.Tname + " " + strtemp[3];
					user.Photo = teacher.Photo;
					user.Position = teacher.Position;
					user.Telephone = teacher.Telephone;
					user.isCheck = teacher.isClicked;
					// The label is rewritten on each add, so a bucket's label comes from the last
					// teacher put into it.
					clsMem[countIndex].Class = strtemp[1] + " " + strtemp[2];
					clsMem[countIndex].Users.add(user);
				}
			}
			// 每组内领导排在前面
			for (i = 0; i < maxId; i++) {
				// Two passes copy each non-empty bucket into clsMem1, first users whose Position
				// contains "领导", then the rest, keeping the original order within each part.
				if (!clsMem[i].Class.equals("")) {
					clsMem[i].Class = clsMem[i].Class.replace(" ", "");
					clsMem1[i].Class = clsMem[i].Class;
					for (k = 0; k < 2; k++) {
						for (ClassMemResult.Users user : clsMem[i].Users) {
							switch (k) {
							case 0:
								if (user.Position.contains("领导")) {
									clsMem1[i].Users.add(user);
								}
								break;
							default:
								if (!user.Position.contains("领导")) {
									clsMem1[i].Users.add(user);
								}
								break;
							}
						}
					}
				}
			}
			// Only non-empty buckets are returned, in slot order, so slot 0 and the reserved slots
			// come first.
			clsMem = clsMem1;
			for (i = 0; i < maxId; i++) {
				if (!clsMem[i].Class.equals("")) {
					memList.add(clsMem[i]);
				}
			}
			return memList;
		}
		return memList;
	}

	/**
	 * 初始化班级成员数据
	 */
	public void initClassMems() {
		// Without cached teachers they are loaded; resolveResultData adds them to classMems.
		if (groupBiz.doGetCacheTeacher(this, null) == null) {
			// With no cached teachers this starts a network load; until its TeacherResult arrives,
			// classMems holds no teachers.
			groupBiz.loadTeacherFromNet(this, groupBiz.getTeacherParams(this, null));
		}
		teacherArrayList = getCacheTeacherArrayList();
		classMems = new ArrayList<ClassMemResult.ClassMem>();
		if (teacherArrayList != null) {
			classMems.addAll(teacherArrayList);
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		// A teacher load rebuilds the buckets from the now-filled cache, appends them to
		// classMems, then refreshes and re-expands every group.
		if (result instanceof TeacherResult) {
			classMems.addAll(getCacheTeacherArrayList());
			getStudentSuccess();
			if (secondStudentAdapter != null) {
				secondStudentAdapter.setList(classMems);
				for (int i = 0; i < secondStudentAdapter.getGroupCount(); i++) {
					studentList.expandGroup(i);
				}
			}
		} else if (result instanceof ClassResult) {
			// A class list result chains the class member request and keeps mGetClassTask pointing
			// at the new task.
			commGroups = ((ClassResult) result).Classgroup;
			mGetClassTask = groupBiz.doAsyncGetClassMem(groupBiz.builderCommClassesId(commGroups), this, false);
		} else if (result instanceof ClassMemResult) {
			// Each finished task clears its field; the progress indicator is dismissed only when
			// the other field is null too.
			mGetClassTask = null;
			// 当两个任务的都执行完了，在隐藏
			if (mGetGroupTask == null) {
				dismiss();
			}
			getStudentSuccess();
		} else if (result instanceof GroupResult) {
			// 当两个任务的都执行完了，在隐藏
			mGetGroupTask = null;
			if (mGetClassTask == null) {
				dismiss();
			}
			GroupResult gr = (GroupResult) result;
			String code = gr.Result + "";
			mPullRefreshView.onHeaderRefreshComplete();
			// Groups are replaced only when the result code is "0"; otherwise the previous list
			// stays.
			if (code.equals("0")) {
				groups = gr.Customgroup;
				getGroupSuccess();
			}
		}
	}

	/** 获取群组数据成功 **/
	private void getGroupSuccess() {
		checkNoNetAndData();
		// When the group page is the initial one, the preselection comes from "selectList" or, for
		// AGAIN, from matching "selectIds" against groups, and then that page is shown.
		if (selectIndex == 1) {
			selectedGroups = getIntent().getParcelableArrayListExtra("selectList");
			if (selectedGroups == null) {
				if (enterType == AGAIN) {
					String ids = getIntent().getStringExtra("selectIds");
					selectedGroups = groupBiz.getGroupByIds(groups, ids);
					okButton.setText("确定选择(" + selectedGroups.size() + ")");
				}
			} else {
				okButton.setText("确定选择(" + selectedGroups.size() + ")");
			}
			changePage(mBtns.get(selectIndex));
		}
		// A null or empty list creates no adapter; onGroupChanged shows the hint instead.
		if (groups != null && groups.size() != 0) {
			updateGrouplist();
		}
	}

	/** 获取学生数据 **/
	private void getStudentSuccess() {
		checkNoNetAndData();
		// Before the adapter exists, the preselection is rebuilt the same way as for groups, with
		// ids matched against classMems.
		if (selectIndex == 0 && secondStudentAdapter != null) {
			secondStudentAdapter.notifyDataSetChanged();
		} else if (selectIndex == 0) {
			selectedStudents = getIntent().getParcelableArrayListExtra("selectList");
			if (selectedStudents == null) {
				if (enterType == AGAIN) {
					String ids = getIntent().getStringExtra("selectIds");
					selectedStudents = groupBiz.getStudentByIds(classMems, ids);
					okButton.setText("确定选择(" + selectedStudents.size() + ")");
				}
			} else {
				okButton.setText("确定选择(" + selectedStudents.size() + ")");
			}
			changePage(mBtns.get(selectIndex));
		}
		// Clears the "is_refresh" preference after each student data update.
		helper.setBoolean("is_refresh", false);
	}

	@Override
	public void onScroll(int scrollX) {
		mIndicatorView.scroll(scrollX);
	}

	@Override
	public void onViewScrollFinished(int currentPage) {
		// After a swipe settles, the page's button is clicked only when it is still enabled, so a
		// swipe onto the current page does nothing.
		View v = mBtns.get(currentPage);
		if (v.isEnabled()) {
			onClick(v);
		}
	}

	/* 滚动条指示器 */
	private ScrollIndicationView mIndicatorView;
	private ScrollPager mScrollPager;

	@Override
	public void onNetExceptionOccur(NetException e) {
		super.onNetExceptionOccur(e);
		mPullRefreshView.onHeaderRefreshComplete();
		dismiss();
	}

	/**
	 * Takes the place of URLSpan so a tap on the link runs toManagerGroup instead of opening a
	 * URL; only the "群组管理" value does anything.
	 */
	private class TestSpan extends ClickableSpan {

		private String url;

		TestSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			if (url.equals("群组管理")) {
				toManagerGroup();
			}
		}
	}

	/**
	 * 处理tv的内容,把文本转成能点击的文本
	 * 
	 * @param tv
	 */
	private void catchUrl(TextView tv) {
		// Only Spannable text (as set by addUrlSpan) is processed: each URLSpan is copied as a
		// TestSpan over the same range onto a span-free copy.
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();

			for (URLSpan url : urls) {
				TestSpan myURLSpan = new TestSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tv.setText(style);
		}
	}

	/**
	 * 给textView加上url新的样式
	 * 
	 * @param tv
	 * @param string
	 */
	private void addUrlSpan(TextView tv, String string) {
		SpannableString spanString = new SpannableString(string);
		URLSpan span = new URLSpan("群组管理");
		// Offsets count from the end: the hint text is 21 chars, so start 10 and end 16 cover
		// 点击"这里" on the second line.
		int start = string.length() - 11;
		int end = string.length() - 5;
		spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spanString);
	}

	private View mShowDataView;
	private View mNoNetDataView;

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

	/**
	 * Data counts as present if any of classes, teacher buckets or groups is non-empty.
	 */
	@Override
	protected boolean hasData() {
		// 判断是否存在本地缓存
		return !(CommonUtils.isEmpty(commGroups) && CommonUtils.isEmpty(classMems) && CommonUtils
				.isEmpty(groups));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTask();

	}

	/**
	 * Cancels and clears both loads, so neither field keeps pointing at a stopped task.
	 */
	private void cancelTask() {
		if (mGetClassTask != null) {
			mGetClassTask.cancel(true);
			mGetClassTask = null;
		}
		if (mGetGroupTask != null) {
			mGetGroupTask.cancel(true);
			mGetGroupTask = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Saves the refresh time shown in the pull-to-refresh header, then reloads classes and
		// groups.
		mPreHelper.setAddContactTime(System.currentTimeMillis());
		loadAllData();
	}

	/**
	 * 加载数据
	 */
	private void loadAllData() {
		// Both fields are overwritten with new tasks; their results arrive through
		// resolveResultData.
		mGetClassTask = groupBiz.doAsyncGetClass(this, false, false);
		mGetGroupTask = groupBiz.doAsyncGetGroup(this, false);
	}

}
