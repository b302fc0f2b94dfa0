/*
 * Lets the user pick publish targets on a two-page swipeable screen: page 0 lists classes and page
 * 1 lists students grouped by class, while custom group data is also loaded. Classes, class
 * members and groups come from the GroupBiz cache when present; otherwise async requests are
 * started, and their results come back through resolveResultData. Tab buttons, swipes and the
 * pager all go through changePage, which picks the adapter for the current selectIndex. On
 * confirm, the chosen items either start PublishActivity or go back to the caller as the result,
 * depending on enterType. Pull-to-refresh and loadData reload all lists.
 */
package cn.dallator.xxt2.module.message.activity.other;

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
import cn.dallator.xxt2.module.group.activity.GroupManagerActivity;
import cn.dallator.xxt2.module.group.adapter.SelectGroupAdapter;
import cn.dallator.xxt2.module.group.adapter.SelectSystemGroupAdapter;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.widget.PullToRefreshView;
import cn.dallator.xxt2.view.widget.ScrollIndicationView;
import cn.dallator.xxt2.view.widget.ScrollPager;

import java.util.ArrayList;

/**
 * 添加联系人  班级家长
*/
public class AddContactToClassWithParentsActivity extends BaseActivity implements
		View.OnClickListener, ScrollPager.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Only used to clear the "is_refresh" flag after student data has been loaded.
	 */
	private PreferencesHelper helper;
	private GroupBiz groupBiz; //业务处理类
	private CommonWkListEntity entity; //共通发布类
	private ScrollPager mScrollPager; //带页面滑动效果的组件
	/**
	 * Decides which adapter doconfirm, selectAll and the top-right button act on, and which
	 * initial-selection restore runs. It starts from the "selectIndex" extra and is then kept up
	 * to date by changePage.
	 */
	private int selectIndex = 0; //列表标签页索引
	/**
	 * In toStartPublish, 1 starts PublishActivity and any other value returns the selection as
	 * this screen's result and finishes.
	 */
	private int enterType = 1; // 进入方式:1,来源首页;  2,来源发布共通
	private ListView classList;// 现有班级
	private ExpandableListView studentList; //学生
	private ArrayList<ClassResult.Classgroup> commGroups;  //共同班级列表
	private ArrayList<ClassResult.Classgroup> selectedClasses; //选择后的班级列表
	private ArrayList<ClassMemResult.ClassMem> classMems; //班级列表
	private ArrayList<ClassMemResult.Users> selectedStudents; //被选择的学生列表
	/**
	 * A button's position in this list equals its tag and its pager page, so
	 * mBtns.get(selectIndex) is the button for the current tab.
	 */
	private ArrayList<Button> mBtns = new ArrayList<Button>(2);  //标签页按钮
	private CommClassAdapter commAdapter; //共同班级走马灯
	private SelectStudentByClassAdapter secondStudentAdapter; //分班选择学生  走马灯
	private ScrollIndicationView mIndicatorView;	// 滑动下划线组件
	private LinearLayout bottomLayout;
	private Button right_btn; //组织架构 
	private ArrayList<GroupResult.Customgroup> groups;//我的群组列表
	private ArrayList<GroupResult.Customgroup> selectedGroups;
	private ArrayList<GroupResult.Customgroup> selectedSystemGroups;
	private SelectSystemGroupAdapter selectSystemGroupAdapter; //系统群组部门
	private SelectGroupAdapter selectGroupAdapter; //我的群组部门
	private View mEmptyView;
	private Button left_btn;
	private TextView top_bar_tv;
	private Button selectButton; // 全选按钮
	private Button okButton; // 确认选择   （人数）
	/**
	 * Set when returning from a manager screen, so the tab handlers keep the adapters' current
	 * selection instead of clearing it.
	 */
	private boolean isBack = false;

	private PullToRefreshView mPullRefreshView;
	
	public final static int NORMAL = 1;
	public final static int AGAIN = 2;
	public final static int TIMES = 3;
	/**
	 * The manager screens answer with result codes 100 and 101, which onActivityResult checks
	 * together with these request codes.
	 */
	public final static int TO_MANAGER_GROUP = 100; //群组管理请求
	public final static int TO_MANAGER_CLASS = 101; //班级管理
	private View mNoNetDataView;
	private View mShowDataView;

	/**
	 * Held so cancelTask can cancel them, and so resolveResultData can dismiss the progress bar
	 * only after both the class and the group load have set theirs back to null.
	 */
	private AsyncTaskLoader mGetClassTask;
	private AsyncTaskLoader mGetGroupTask;
	private AsyncTaskLoader mGetSystemGroupTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact_class_parent);
		int imgViewSize = (int) getResources().getDimension(
				R.dimen.comm_icon_size);
		initImageFetcher(imgViewSize, R.drawable.default_portrait);
		// initview must run before initData, because the cache hits inside initData already use
		// okButton, mBtns and the lists.
		initview();
		initData();

	}

	/**
	 * 初始化界面组件
	 */
	private void initview() {
		mShowDataView = findViewById(R.id.show_data);
		mNoNetDataView = findViewById(R.id.no_net_no_data);
		mPullRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setHeaderUpdateTime(mPreHelper.getAddContactTime());
		bottomLayout = (LinearLayout) this
				.findViewById(R.id.add_bottomLayout);

		left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		right_btn = (Button) findViewById(R.id.top_bar_right_btn);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_titleTv);

		initButton(R.id.add_firstButton, 0);
		initButton(R.id.add_secondButton, 1);
		selectButton = (Button) findViewById(R.id.add_selectAll);
		okButton = (Button) findViewById(R.id.add_okButton);

		mEmptyView = findViewById(R.id.empty_view);
		
		LayoutInflater inflater = getLayoutInflater();
		// Both lists are inflated without a parent and then added as pager pages. classList must
		// be added first and studentList second, so the page indexes match the button tags 0 and
		// 1.
		classList = (ListView) inflater.inflate(R.layout.activity_add_contact_list, null);
		studentList = (ExpandableListView) inflater.inflate(R.layout.activity_add_contact_expand_list, null);
		ScrollPager pager = (ScrollPager) findViewById(R.id.add_centerLayout);
		pager.setOnScrollListener(this);
		pager.setInsensitive();
		mPullRefreshView.setScrollPager(pager);
		mScrollPager = pager;
		// 初始化滑动指示下划线
		LinearLayout indicatorParent = (LinearLayout) findViewById(R.id.scroll_indicator);
		mIndicatorView = new ScrollIndicationView(this);
		// Tells the indicator that the pager holds two pages.
		mIndicatorView.pager = 2;
		mIndicatorView.setDrawable(BitmapFactory.decodeResource(
				getResources(), R.drawable.scroll_indicator));
		indicatorParent.addView(mIndicatorView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// -1 is MATCH_PARENT, so each list fills a whole page.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
		pager.addView(classList, lp);
		pager.addView(studentList, lp);
		// Pull-to-refresh starts on the class list; onClassChanged and onParentChanged move it to
		// the list of the shown tab.
		mPullRefreshView.setAdapterView(classList);
		top_bar_tv.setText(getResources().getString(R.string.publish_object));
		right_btn.setText(getResources().getString(R.string.group_manager));
		// Group clicks are consumed, so the student groups cannot be collapsed; updateStudentList
		// expands every group once instead.
		studentList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// 不响应点击事件；消费本次点击
						return true;
					}
				});
		left_btn.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		right_btn.setOnClickListener(this);
	}

	/**
	 * The tag idx is the page index that changePage reads back. Appending to mBtns keeps the list
	 * order equal to the tag order.
	 */
	private View initButton(int id, Object idx) {
		View v = this.findViewById(id);
		v.setOnClickListener(this);
		v.setTag(idx);
		mBtns.add((Button) v);
		return v;
	}

	/**
	 * The intent extras are read before the cache lookups, because the success handlers called
	 * from getCacheClass and getCacheGroup read selectIndex, enterType and entity.
	 */
	private void initData() {
		helper = new PreferencesHelper(AddContactToClassWithParentsActivity.this);
		Intent getIntent = getIntent();
		groupBiz = new GroupBiz(getApplicationContext());
		selectIndex = getIntent.getIntExtra("selectIndex", 0);
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		enterType = getIntent.getIntExtra("enterType", 1);
		getCacheClass();
		getCacheGroup();
		if (entity != null) {
			// Only the header icon depends on the entity name; a null entity leaves the header
			// unchanged.
			if (entity.name.equals("布置作业")) {
				setCenterImg(R.drawable.notice_head_icon20);
			} else {
				setCenterImg(R.drawable.notice_head_icon18);
			}
		}
	}
	/**
	 * 取缓存的班级
	 */
	private void getCacheClass() {
		// With cached classes, commGroups is filled and the member ids are built from it. A member
		// cache hit shows the students at once; a miss starts the member request. With no cached
		// classes, the class request runs, and its success in resolveResultData requests the
		// members.
		ClassResult clsResult = groupBiz.getCacheClass();
		if (clsResult != null) {
			getCommClassesSuccess(clsResult);
			// 班级不为空，查找学生数据
			String ids = groupBiz.builderCommClassesId(commGroups);
			ClassMemResult memResult = groupBiz.getCacheClassMem(ids);
			if (memResult != null) {
				classMems = memResult.Classes;
				getStudentSuccess();
			} else {
				mGetClassTask = groupBiz.doAsyncGetClassMem(ids, this, false);
			}
		} else {
			showTopProgressBar();
			mGetClassTask = groupBiz.doAsyncGetClass(this, false, false);
		}
	}

	/**
	 * 取缓存的群组
	 */
	private void getCacheGroup() {
		GroupResult groupResult = groupBiz.getCacheGroup();
		if (groupResult != null) {
			groups = groupResult.Customgroup;
			getGroupSuccess();
		} else {
			showTopProgressBar();
			mGetGroupTask = groupBiz.doAsyncGetGroup(this, false);
		}
	}
	/**
	 * 获得共同班级信息
	 * @param result  班级结果集
	 */
	private void getCommClassesSuccess(ClassResult result) {
		// The initial selection is restored only when the class tab is the starting tab. It comes
		// from the "selectList" extra or, for enterType 2, from the "selectIds" string through
		// getClassesByIds. With 3 restored classes the button reads "确定选择(3)". For enterType 1
		// with no list, selectedClasses stays null.
		commGroups = result.Classgroup; 
		//班级  走马灯 
		if (selectIndex == 0) {
			selectedClasses = getIntent().getParcelableArrayListExtra("selectList");
			if (selectedClasses == null) { // 直接跳转
				if (enterType == 2) { // 第二次选择，且不是从草稿进来的
					String ids = getIntent().getStringExtra("selectIds");
					selectedClasses = groupBiz.getClassesByIds(commGroups,
							ids);
					okButton.setText("确定选择(" + selectedClasses.size() + ")");
				}
			} else {
				okButton.setText("确定选择(" + selectedClasses.size() + ")");
			}
			changePage(mBtns.get(selectIndex));
		}
	}

	/**
	 * 更新共同班级列表
	 */
	private void updateCommClassList() {
		// The adapter is built once and given okButton and selectButton along with the data. Later
		// calls only notify it that the data changed.
		if (commAdapter == null) {
			// 把班级列表取出来展示
			commAdapter = new CommClassAdapter(this, commGroups, okButton,selectButton);
			commAdapter.setSelectedItems(selectedClasses);
			classList.setAdapter(commAdapter);
		} else {
			commAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更新学生列表
	 */
	private void updateStudentList() {
		// Each group is expanded right after the adapter is set, since consumed group clicks mean
		// the user cannot expand them.
		if (secondStudentAdapter == null) {
			secondStudentAdapter = new SelectStudentByClassAdapter(
					mImageFetcher,this, classMems, okButton,selectButton);
			secondStudentAdapter.setSelectList(selectedStudents);
			studentList.setAdapter(secondStudentAdapter);
			for (int i = 0; i < secondStudentAdapter.getGroupCount(); i++) {
				studentList.expandGroup(i);
			}
		} else {
			secondStudentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the bottom bar and shows a two-line hint. addUrlSpan marks part of it with a URLSpan,
	 * and catchUrl swaps that for a TestSpan so a tap opens the group manager. LinkMovementMethod
	 * is what lets the TextView pass those taps to the span.
	 */
	private void showGroupEmptyView() {
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView) findViewById(R.id.other_empty_view);
		String string = "没设置自定义对象，\n点击\"这里\"进入设置.";
		mEmptyTv.setTextSize(17);
		mEmptyTv.setMaxLines(2);
		mEmptyTv.setLines(2);
		addUrlSpan(mEmptyTv, string);
		mEmptyTv.setFocusable(true);
		mEmptyTv.setMovementMethod(LinkMovementMethod.getInstance());
		catchUrl(mEmptyTv);
	}

	/**
	 * INVISIBLE rather than GONE keeps the bottom bar's space in the layout.
	 */
	private void showSystemGroupEmptyView() {
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView) mEmptyView
				.findViewById(R.id.other_empty_view);
		mEmptyTv.setVisibility(View.VISIBLE);
		mEmptyTv.setText(getResources().getString(R.string.no_condition_fit_data));
	}

	/**
	 * Used when the class list or the student list is empty.
	 */
	private void showEmptyView() {
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView) mEmptyView
				.findViewById(R.id.other_empty_view);
		mEmptyTv.setVisibility(View.VISIBLE);
		mEmptyTv.setText(getResources().getString(R.string.no_condition_fit_data));
	}

	private void hideEmptyView() {
		bottomLayout.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Ignores views without an Integer tag. It moves the pager, stores the new selectIndex, resets
	 * the counter and the select-all label, hides the empty view, restyles the tab buttons and
	 * then runs the handler for the chosen tab.
	 */
	private void changePage(View v) {
		Object obj = v.getTag();
		if (obj instanceof Integer) {
			int pageIdx = ((Integer) obj).intValue();
			Log.d("may", "select idx: " + selectIndex + ", pageIdx: " + pageIdx);
			if (selectIndex == pageIdx) {
				mScrollPager.scrollToPage(pageIdx);
			} else {
				mScrollPager.setCurrentPage(pageIdx);
			}
			selectIndex = pageIdx;
			okButton.setText("确定选择(0)");
			selectButton.setText("全\u3000选");
			hideEmptyView();
			int size = mBtns.size();
			for (int i = 0; i < size; i++) {
				Button view = mBtns.get(i);
				if (v == view) {
					// The chosen button is disabled here, so onViewScrollFinished skips tabs that
					// are already active.
					setClicks(view);
					switch (i) {
					case 0: // 点击的是centerButton0：（我的班级）
						onClassChanged();
						break;
					case 1: // 点击的是centerButton1：选择学生
						onParentChanged();
						break;
					case 2: // 点击的是centerButton2：（群组管理）
						onGroupChanged();
						break;
					default:
					}
				} else {
					// 将其他按钮置背景色
					setClick(view);
				}
			}
		}
	}

	/**
	 * 班级改变时，如果不存在网络请求则调用此方法更新界面
	 */
	private void onClassChanged() {
		// An empty class list shows the empty view. The first visit builds the adapter. Later
		// visits reload the items and clear the selection, unless isBack is set, in which case the
		// selection made before the manager screen is kept.
		mPullRefreshView.setAdapterView(classList);
		
		if (CommonUtils.isEmpty(commGroups)){
			showEmptyView();
		} else {
			if (commAdapter == null) {
				// 把班级列表取出来展示
				bottomLayout.setVisibility(View.VISIBLE);
				updateCommClassList();
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				// 在全选或者全不选状态选择班级后，虽然activity重建，但选择状态会被保存
				// 故在根据当前状态在构造完成后对classGroup重新赋值
				if (!isBack) {
					commAdapter.setItem(commGroups);
					commAdapter.setSelectNone();
				}else {
					commAdapter.setItem(commGroups);
				}
			}
		}
		right_btn.setVisibility(View.GONE);
		right_btn.setText("我的班级");
	}
	/**
	 * 选择学生
	 */
	private void onParentChanged() {
		// The student tab follows the same pattern as the class tab, using classMems and
		// secondStudentAdapter.
		mPullRefreshView.setAdapterView(studentList);
		//如果班级没有就没有学生  如果有班级没有学生 
		//创建组织架构   
		//注意  在 添加家长时不应该有家长管理了   所有在发布哪里必须先加载班级 
		if (CommonUtils.isEmpty(classMems)){
			showEmptyView();
		} else {
			if (secondStudentAdapter == null) {
				// 把制定班级取出来展示
				bottomLayout.setVisibility(View.VISIBLE);
				updateStudentList();
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				// 在全选或者全不选状态选择班级后，虽然activity重建，但选择状态会被保存
				// 故在根据当前状态在构造完成后对clsGroup重新赋值
				if (!isBack) {
					secondStudentAdapter.setList(classMems);
					secondStudentAdapter.setSelectNone();
				} else {
					// Cleared after one use, so later tab switches clear the selection again.
					isBack = false;
					secondStudentAdapter.setList(classMems);
				}
			}
		}
		right_btn.setVisibility(View.GONE);
	}
	/**
	 * 组织架构化
	 */
	private void onGroupChanged() {
		//如果班级没有就没有学生  如果有班级没有学生 
		//创建组织架构   
		//注意  在 添加家长时不应该有家长管理了   所有在发布哪里必须先加载班级 
		if (CommonUtils.isEmpty(groups)) {
			showGroupEmptyView();
		} else {
			if (selectGroupAdapter == null) {
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				// 在全选或者全不选状态选择班级后，虽然activity重建，但选择状态会被保存
				// 故在根据当前状态在构造完成后对clsGroup重新赋值
				if (!isBack) {
					selectGroupAdapter.setSelectNone();
				} else {
					selectGroupAdapter.notifyDataSetChanged();
					isBack = false;
				}
			}
		}
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(getResources().getString(R.string.group_manager));
	}
	
	/**
	 * 将按钮标示为选中状态
	 * 
	 * @param v
	 */
	private void setClicks(Button v) {
		// Selected style: black, 18sp and disabled.
		v.setTextColor(Color.BLACK);
		v.setTextSize(18);
		v.setEnabled(false);
	}

	/**
	 * 将按钮标示为不选中状态
	 * 
	 * @param v
	 */
	private void setClick(Button v) {
		// Unselected style: gray, 16sp and enabled.
		v.setTextColor(getResources().getColor(R.color.comm_content_gray));
		v.setTextSize(16);
		v.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		// The tab buttons go to changePage. The top-right button opens the group manager on tab 2
		// and the class manager on tab 0.
		switch (v.getId()) {
		case R.id.add_firstButton: // 点击的是1按钮
		case R.id.add_secondButton: // 点击的是2按钮
		case R.id.add_thirdButton: // 点击的是3按钮
			changePage(v);
			break;
		case R.id.add_selectAll: // 点击的全选按钮
			selectAll();
			break;
		case R.id.add_okButton: // 点击完成按钮
			doconfirm();
			break;
		case R.id.top_bar_left_btn: //返回按钮
			finish();
			break;
		case R.id.top_bar_right_btn: //组织架构
			if (selectIndex == 2){
				toManagerGroup();
			} else if (selectIndex == 0){
				toMyClassManager();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 进入我的班级管理
	 */
	private void toMyClassManager() {
		// "where" = 1 asks the next screen for class management. Its answer arrives under
		// TO_MANAGER_CLASS.
		Intent intent = new Intent(AddContactToClassWithParentsActivity.this, AddStudentGroupActivity.class);
		intent.putExtra("where", 1);//管理班级
		startActivityForResult(intent, TO_MANAGER_CLASS);
	}
	
	/**
	 * 进入群组管理
	 */
	private void toManagerGroup() {
		Intent intent = new Intent(AddContactToClassWithParentsActivity.this, GroupManagerActivity.class);
		intent.putExtra("flag", 1);
		startActivityForResult(intent,TO_MANAGER_GROUP);
	}

	/**
	 * 确认选择的联系人
	 */
	private void doconfirm() {
		// Only the adapter for the current tab is read, and nothing happens if that adapter has
		// not been built yet. An empty selection shows the select_relation_first toast and stops.
		// Otherwise the list goes under "selectedData" to toStartPublish.
		Intent intent = new Intent(); 
		Bundle bundle=new Bundle();
		String tip = getResources().getString(
				R.string.select_relation_first);
			if (selectIndex == 0 && commAdapter != null){
				selectedClasses =commAdapter.getSelectedItems();
				if (selectedClasses.size() <= 0) {
					ToastUtil.showMessage(this,tip);
					return;
				} else {
					bundle.putParcelableArrayList("selectedData", selectedClasses);
					toStartPublish(intent, bundle);
				}
			} if (selectIndex == 1 && secondStudentAdapter != null)  {
				selectedStudents = secondStudentAdapter.getStudentItems();
				if (selectedStudents.size() <= 0) {
					ToastUtil.showMessage(this,tip);
					return;
				} else {
					bundle.putParcelableArrayList("selectedData", selectedStudents);
					toStartPublish(intent, bundle);
				}
			} if (selectIndex == 2 && selectGroupAdapter != null) {
				selectedGroups = selectGroupAdapter.getSelectedGroups();
				if (selectedGroups.size() <= 0) {
					ToastUtil.showMessage(this, tip);
					return;
				} else {
					bundle.putParcelableArrayList("selectedData", selectedGroups);
					toStartPublish(intent, bundle);
				}
			}
	}

	/**
	 * selectIndex is always added. For enterType 1, PublishActivity is started with entity and
	 * "where" = 0, and this screen stays open. For other values, the bundle is returned with
	 * result code 0 and the screen finishes. For example, enterType 2 with 4 students on tab 1
	 * gives the caller a 4-item "selectedData" list and selectIndex 1.
	 */
	private void toStartPublish(Intent intent,Bundle bundle) {
		bundle.putInt("selectIndex", selectIndex);
		if (enterType == 1) { // 启动发布共通
			intent.putExtras(bundle);
			// entity is put into the bundle and the bundle is merged into the intent again, so the
			// intent also carries entity.
			bundle.putSerializable("entity", entity);
			intent.putExtras(bundle);
			intent.putExtra("where", 0);
			intent.setClass(AddContactToClassWithParentsActivity.this,
					PublishActivity.class);
			startActivity(intent);
		} else { // 点击跳转过来的
			intent.putExtras(bundle);
			setResult(0, intent);
			finish();
		}
	}

	/**
	 * 全选按钮调用
	 */
	private void selectAll() {
		// Toggles the current tab's adapter by its isSelectAll flag: all selected becomes none,
		// anything else becomes all.
		if (selectIndex == 0 && commAdapter != null) {
			if (commAdapter.isSelectAll) {
				commAdapter.setSelectNone();
			} else {
				commAdapter.setSelectAll();
			}
		} else if (selectIndex == 1 && secondStudentAdapter != null) {
			if (secondStudentAdapter.isSelectAll) {
				secondStudentAdapter.setSelectNone();
			} else {
				secondStudentAdapter.setSelectAll();
			}
		} else if (selectIndex == 2 && selectGroupAdapter != null) {
			if (selectGroupAdapter.isSelectAll) {
				selectGroupAdapter.setSelectNone();
			} else {
				selectGroupAdapter.setSelectAll();
				
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Group manager result 100 replaces groups with the "grouplist" extra and shows either the
		// group empty view or the list area. Class manager result 101 with data reloads the
		// classes from the cache. Both set isBack, so the existing selection survives the reload.
		if (requestCode == TO_MANAGER_GROUP) {
			if (resultCode == 100) {
				isBack = true;
				if (data != null) {
					groups = data.getParcelableArrayListExtra("grouplist") ;
					if (groups.size() == 0) {
						showGroupEmptyView();
					} else {
						bottomLayout.setVisibility(View.VISIBLE);
						mEmptyView.setVisibility(View.GONE);
					}
				}
			}
		}else if (requestCode == TO_MANAGER_CLASS) {
			if (resultCode == 101) {
				if (data != null) {
					isBack = true;
					getCacheClass();
				}
			}
		}
	}
	
	@Override
	public void resolveResultData(IResult result) {
		// The Result codes are compared as strings against "0". Class success shows the classes
		// and requests their members. Class failure only stops the refresh animation and the
		// progress bar.
		if (result instanceof ClassResult) { // 加载完班级数据
			ClassResult cr = (ClassResult) result;
			String code = cr.Result + "";
			if (code.equals("0")) {
				getCommClassesSuccess(cr);
				String ids = groupBiz.builderCommClassesId(commGroups);
				groupBiz.doAsyncGetClassMem(ids, this, false);
			} else {
				mPullRefreshView.onHeaderRefreshComplete();
				dismiss();
			}
		} else if (result instanceof ClassMemResult) { // 加载完所有班级的学生
			// The progress bar is dismissed only after both the member load and the group load are
			// done. Each branch clears its own task and checks the other one.
			mGetClassTask = null;
			if (mGetGroupTask == null) {
				dismiss();
			}
			ClassMemResult cr = (ClassMemResult) result;
			String code = cr.Result + "";
			if (code.equals("0")) {
				classMems = cr.Classes;
				getStudentSuccess();
			} 
			mPullRefreshView.onHeaderRefreshComplete();
		} else if (result instanceof GroupResult) { // 加载完群组
			mGetGroupTask = null;
			if (mGetClassTask == null) {
				dismiss();
			}
			GroupResult gr = (GroupResult) result;
			String code = gr.Result + "";
			mPullRefreshView.onHeaderRefreshComplete();
			if (code.equals("0")) {
				groups = gr.Customgroup;
				getGroupSuccess();
			}
		}
	}
	/**
	 * 获得组织架构成功
	 */
	private void getGroupSuccess() {
		// Does for the group tab what getCommClassesSuccess does for the class tab, using
		// getGroupByIds to rebuild the selection from "selectIds".
		checkNoNetAndData();
		if (selectIndex == 2) {
			selectedGroups = getIntent().getParcelableArrayListExtra(
					"selectList");
			if (selectedGroups == null) { // 直接跳转
				if (enterType == 2) { // 第二次选择，且不是从草稿进来的
					String ids = getIntent().getStringExtra("selectIds");
					selectedGroups = groupBiz.getGroupByIds(groups, ids);
					okButton.setText("确定选择(" + selectedGroups.size() + ")");
				}
			} else {
				okButton.setText("确定选择(" + selectedGroups.size() + ")");
			}
			changePage(mBtns.get(selectIndex));
		}
	}
	/**
	 * 获得学生成功
	 */
	private void getStudentSuccess() {
		checkNoNetAndData();
		if (selectIndex == 1) {
			selectedStudents = getIntent().getParcelableArrayListExtra(
					"selectList");
			if (selectedStudents == null) { // 直接跳转
				if (enterType == 2) { // 第二次选择，且不是从草稿进来的
					String ids = getIntent().getStringExtra("selectIds");
					selectedStudents = groupBiz.getStudentByIds(classMems, ids);
					okButton.setText("确定选择(" + selectedStudents.size() + ")");
				}
			} else {
				okButton.setText("确定选择(" + selectedStudents.size() + ")");
			}
			changePage(mBtns.get(selectIndex));
		}
		// Runs after every student load, whichever tab is shown.
		helper.setBoolean("is_refresh", false);
	}

	@Override
	public void onScroll(int scrollX) {
		// 下划线随着滑动而移动
		mIndicatorView.scroll(scrollX);
	}

	@Override
	public void onViewScrollFinished(int currentPage) {
		// 调用点击事件让界面切换过来
		View v = mBtns.get(currentPage);
		if (v.isEnabled()) {
			onClick(v);
		}
	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		// Stops the refresh header and the progress bar so the screen does not stay in a loading
		// state after a network error.
		super.onNetExceptionOccur(e);
		mPullRefreshView.onHeaderRefreshComplete();
		dismiss();
	}

	private void addUrlSpan(TextView tv,String string) {
		SpannableString spanString = new SpannableString(string);
		URLSpan span = new URLSpan("群组管理");
		// For the 21-character hint, start is 10 and end is 16, so the span covers the six
		// characters 点击"这里" that follow the line break. Changing the hint text also means changing
		// these offsets.
		int start = string.length() - 11;
		int end = string.length() - 5;  
		spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spanString);
	}

	private void catchUrl(TextView textView) {
		// Copies the text, removes all its spans, and puts a TestSpan over each former URLSpan's
		// range with the same URL string. The whole text is then set again.
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
			spannableStringBuilder.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				TestSpan testSpan = new TestSpan(url.getURL());
				spannableStringBuilder.setSpan(testSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			textView.setText(spannableStringBuilder);
		}
	}

	/**
	 * A clickable span that only reacts to the URL string "群组管理", by opening the group manager
	 * inside the app.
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
		// Cancelling the progress cancels all three loads.
		cancelTask();
	}
	
	@Override
	protected void loadData() {
		// A reload always fetches all lists again, ignoring the cache.
		loadAllData();
	}

	@Override
	protected boolean hasData() {
		// True when any one of the class, student or group lists has items.
		return !CommonUtils.isEmpty(commGroups) || !CommonUtils.isEmpty(classMems) || !CommonUtils.isEmpty(groups);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending loads are cancelled when the screen is destroyed.
		cancelTask();
	}
	
	/**
	 * Each running task is cancelled with the interrupt flag and set to null. The null matters
	 * because resolveResultData checks for it before dismissing the progress bar.
	 */
	private void cancelTask(){
		if (mGetClassTask != null){
			mGetClassTask.cancel(true);
			mGetClassTask = null;
		}if (mGetGroupTask != null) {
			mGetGroupTask.cancel(true);
			mGetGroupTask = null;
		}if (mGetSystemGroupTask != null){
			mGetSystemGroupTask.cancel(true);
			mGetSystemGroupTask = null;
		}
	}

	/** 列表刷新调用 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Saves the refresh time, which initview shows as the header update time the next time the
		// screen opens.
		mPreHelper.setAddContactTime(System.currentTimeMillis());
		loadAllData();
	}

	/**
	 * 加载所有列表数据
	 */
	private void loadAllData() {
		// Starts the class, group and system group requests together. The member request only
		// follows later, from the class result in resolveResultData.
		mGetClassTask = groupBiz.doAsyncGetClass(this, false, false);
		mGetGroupTask = groupBiz.doAsyncGetGroup(this, false);
		mGetSystemGroupTask = groupBiz.doAsyncGetGroupForSystem(this, false);
	}

}
