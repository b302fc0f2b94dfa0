/*
 * Lets the user pick message recipients, either whole classes or individual students listed under
 * their classes, on a two-page horizontal pager switched by two header buttons or by swiping.
 * Class and member data come through groupBiz: getCacheClass uses cached lists when present, and
 * otherwise starts async requests whose results arrive in resolveResultData, where a class result
 * triggers the member request. Selections passed in through the intent ("selectList", or
 * "selectIds" when enterType is 2) are restored once the data for the starting page is ready.
 * changePage is the single entry for switching pages and hands off to onClassChanged or
 * onParentChanged. Confirming either opens PublishActivity with the selection (enterType 1) or
 * returns it to the caller and finishes.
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
import cn.dallator.xxt2.module.group.activity.GroupManagerActivity;
import cn.dallator.xxt2.module.group.adapter.SelectGroupAdapter;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.message.activity.other.PublishActivity;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.widget.PullToRefreshView;
import cn.dallator.xxt2.view.widget.ScrollIndicationView;
import cn.dallator.xxt2.view.widget.ScrollPager;

import java.util.ArrayList;

/**
 * 新增联系人
 */
public class O_AddContactSchoolActivity extends BaseActivity implements View.OnClickListener, ScrollPager.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	public static final int NORMAL = 0x1;
	public static final int AGAIN = 0x2;
	public static final int TIMES = 0x3;

	/** 群组管理请求码 */
	public static final int TO_MANAGER_GROUP = 100;
	/** 我的班级管理请求码 */
	public static final int TO_MANAGER_CLASS = 101;

	/** 总列表 （有一项全选） */
	private ListView classList;
	private ListView groupList;
	/** 学生列表（有一项全选） */
	private ExpandableListView studentList;

	/**
	 * Shown by showEmptyView and showGroupEmptyView, and hidden again by hideEmptyView on every
	 * page change before the new page decides whether it is empty.
	 */
	private View mEmptyView;

	/**
	 * Index of the visible page, where 0 is classes and 1 is students, as set by the button tags;
	 * it is read from the intent and decides which success callback restores the selection and
	 * shows the page.
	 */
	private int selectIndex = 0;

	private Button okButton;
	private Button selectButton;
	private LinearLayout bottomLayout;

	/** 默认通过 选择班级控件 跳转到本页面	：1，	*/
	private int enterType = 1;
	/** 是否是从我的班级管理页面返回本页面	*/
	private boolean isBack = false;

	/** 班级Adapter	*/
	private CommClassAdapter commAdapter;

	/** 选择学生Adapter	*/
	private SelectStudentByClassAdapter secondStudentAdapter;

	/** 选择班级群组Adapter	*/
	private SelectGroupAdapter selectGroupAdapter;

	/** 选中对象集合	*/
	private ArrayList<ClassResult.Classgroup> selectedClasses;
	/**
	 * Students preselected through the intent are handed to the student adapter, and this field is
	 * replaced with the adapter's selection on confirm.
	 */
	private ArrayList<ClassMemResult.Users> selectedStudents;
	private ArrayList<GroupResult.Customgroup> selectedGroups;
	
	private ScrollIndicationView mIndicatorView;

	/**
	 * Class list from the latest ClassResult; it also supplies the id string used to request or
	 * look up class members.
	 */
	private ArrayList<ClassResult.Classgroup> commGroups;
	/**
	 * Member lists per class, taken from the cache or from a successful ClassMemResult; each entry
	 * becomes one expandable group.
	 */
	private ArrayList<ClassMemResult.ClassMem> classMems;
	
	private Button left_btn,right_btn;
	private TextView top_bar_tv;

	/** 传递过来的要带标题的实体类用于 publish界面使用	*/
	private CommonWkListEntity entity;

	/**
	 * Filled by initButton in call order, so a button's index, its tag and its page index are the
	 * same number and mBtns.get(page) finds the button for a page.
	 */
	private ArrayList<Button> mBtns = new ArrayList<Button>(3);

	/**
	 * Holds the running class or member task so cancelTask can stop it; a member result clears it.
	 */
	private AsyncTaskLoader mGetClassTask;
	/**
	 * Progress is dismissed after a member result only when this is null, and cancelTask cancels
	 * it together with mGetClassTask.
	 */
	private AsyncTaskLoader mGetGroupTask;

	private GroupBiz groupBiz;
	private PullToRefreshView mPullRefreshView;
	/**
	 * Used only to reset the "is_refresh" flag after students load.
	 */
	private PreferencesHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_commonwork_contact_teacher);
		initImageFetcher((int) getResources().getDimension(R.dimen.comm_icon_size), R.drawable.default_portrait);
		// initview must run before initData, because initData can reach changePage synchronously
		// through cached data, which needs mBtns, mScrollPager and the lists; the image fetcher is
		// set up first for the student adapter built on that path.
		initview();
		initData();
	}

	/**
	 * Returned to BaseActivity through getShowDataView and getNoNetDataView.
	 */
	private View mShowDataView, mNoNetDataView;
	private void initview() {
		mShowDataView = findViewById(R.id.show_data);
		mNoNetDataView = findViewById(R.id.no_net_no_data);
		mPullRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		// Shows the time that onHeaderRefresh stored on the last pull.
		mPullRefreshView.setHeaderUpdateTime(mPreHelper.getAddContactTime()); // 设置刷新时间
		
		bottomLayout = (LinearLayout) findViewById(R.id.add_bottomLayout);
		left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		right_btn = (Button) findViewById(R.id.top_bar_right_btn);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_titleTv);
	
		// 取到上方按钮
		initButton(R.id.add_firstButton, 0);
		// Tags 0 and 1 are the page indexes that changePage reads back.
		initButton(R.id.add_secondButton, 1);

		mBtns.get(0).setText("     类 型");
		mBtns.get(1).setText("      学校负责人员");

		selectButton = (Button) findViewById(R.id.add_selectAll);

		okButton = (Button) findViewById(R.id.add_okButton);

		mEmptyView = findViewById(R.id.empty_view);
	
		LayoutInflater inflater = getLayoutInflater();

		// Inflated without a parent so they can be added to the pager as full pages.
		classList = (ListView) (inflater.inflate(R.layout.activity_add_contact_list, null));
		studentList = (ExpandableListView) inflater.inflate(R.layout.activity_add_contact_expand_list, null);
		
		ScrollPager pager = (ScrollPager) findViewById(R.id.add_centerLayout);
		pager.setOnScrollListener(this);
		pager.setInsensitive();
		mPullRefreshView.setScrollPager(pager);
		mScrollPager = pager;

		LinearLayout ll = (LinearLayout)findViewById(R.id.scroll_indicator);
		mIndicatorView = new ScrollIndicationView(this);
		mIndicatorView.pager = 2;
		mIndicatorView.setDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.scroll_indicator));
		ll.addView(mIndicatorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// -1 is MATCH_PARENT for both width and height; adding classList before studentList makes
		// them pages 0 and 1, matching the button tags.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1,-1);
		pager.addView(classList, lp);
		pager.addView(studentList, lp);

		// Refresh starts on the class list; onClassChanged and onParentChanged point it at
		// whichever list is shown.
		mPullRefreshView.setAdapterView(classList);

		top_bar_tv.setText(getResources().getString(R.string.publish_object));
		right_btn.setText(getResources().getString(R.string.group_manager));
		studentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the group click, so the default expand or collapse never
				// happens and the groups stay expanded as updateStudentList left them.
				return true;
			}
			});
		
		
		left_btn.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		okButton.setOnClickListener(this);	
		right_btn.setOnClickListener(this);
	}

	private ScrollPager mScrollPager;

	/**
	 * Registers the click, stores the page index as the tag and appends the button to mBtns, so
	 * call order fixes each button's index.
	 */
	private View initButton(int resourceId, Object tag) {
		View button = findViewById(resourceId);
		button.setOnClickListener(this);
		button.setTag(tag);
		mBtns.add((Button) button);
		return button;
	}

	private void initData() {
		helper = new PreferencesHelper(this);
		Intent getIntent = getIntent();
		groupBiz = new GroupBiz(getApplicationContext());
		
		selectIndex = getIntent.getIntExtra("selectIndex", 0);
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		enterType = getIntent.getIntExtra("enterType", 1);
		// Runs after selectIndex and enterType are read, because the success callbacks it may call
		// use both.
		getCacheClass();
		if(entity != null){
			// The header icon depends on whether the passed entity's name equals this fixed
			// string.
			if(entity.name.equals("布置作业")){
				setCenterImg(R.drawable.notice_head_icon20);
			}else{
				setCenterImg(R.drawable.notice_head_icon18);
			}	
		}		
	}

	/**
	 * 从缓存中获取 数据，如果有指定缓存 则直接回调处理单位的方法， 
	 * 否则传入参数由groupBiz获取 
	 */
	private void getCacheClass() {
		// With cached classes, the member cache is looked up by the id string of those classes; a
		// member miss starts only the member request, while a class miss shows progress and starts
		// the class request.
		ClassResult clsResult = groupBiz.getCacheClass();
		if (clsResult != null) {
			getCommClassesSuccess(clsResult);
			String builderCommClassesId = groupBiz.builderCommClassesId(commGroups);
			ClassMemResult memResult = groupBiz.getCacheClassMem(builderCommClassesId);
			if (memResult != null) {
				classMems = memResult.Classes;
				getStudentSuccess();
			} else {
				mGetClassTask = groupBiz.doAsyncGetClassMem(builderCommClassesId, O_AddContactSchoolActivity.this, false);

			}
		} else {
			showTopProgressBar();
			mGetClassTask = groupBiz.doAsyncGetClass(O_AddContactSchoolActivity.this, false, false);
		}
	}

	/**
	 * 获取班级成功 业务处理：更新所有显示和操作
	 * 
	 * @param result
	 */
	private void getCommClassesSuccess(ClassResult result) {
		commGroups = result.Classgroup;

		// 当前为班级页时
		if (selectIndex == 0) {
			// An explicit "selectList" takes priority; ids are used only when it is absent and
			// enterType is 2, otherwise selectedClasses stays null.
			selectedClasses = getIntent().getParcelableArrayListExtra("selectList");
			// 未传入选中列表时,按传入的id恢复选中
			if (selectedClasses == null) {
				if (enterType == 2) {
					String builderSelectId = getIntent().getStringExtra("selectIds");
					// 按选中的id逐个查找班级 构成选中集合
					selectedClasses = groupBiz.getClassesByIds(commGroups, builderSelectId);
					okButton.setText("确定选择(" + selectedClasses.size() + ")");
				}
			} else {
				okButton.setText("确定选择(" + selectedClasses.size() + ")");
			}
			changePage(mBtns.get(selectIndex));
		}
	}

	/**
	 * 更新班级列表
	 */
	private void updateCommClassList() {
		// The adapter is built once with the selection and both bottom buttons; later calls only
		// refresh it.
		if (commAdapter == null) {
			commAdapter = new CommClassAdapter(this, commGroups, okButton, selectButton);
			commAdapter.setSelectedItems(selectedClasses);
			classList.setAdapter(commAdapter);
		} else {
			commAdapter.notifyDataSetChanged();
		}
	}

	private void updateStudentList() {
		if (secondStudentAdapter == null) {
			secondStudentAdapter = new SelectStudentByClassAdapter(mImageFetcher, this, classMems, okButton, selectButton);
			secondStudentAdapter.setSelectList(selectedStudents);
			studentList.setAdapter(secondStudentAdapter);
			// 数据变化,默认展开所有班级
			for (int i = 0; i < secondStudentAdapter.getGroupCount(); i++) {
				studentList.expandGroup(i);
			}
		} else {
			secondStudentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 当暂无自定义对象时 显示 提示
	 */
	private void showGroupEmptyView() {
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = (TextView) findViewById(R.id.other_empty_view);
		String string =  "没设置自定义对象，\n点击\"这里\"进入设置.";
		mEmptyTv.setTextSize(17f);
		mEmptyTv.setMaxLines(2);
		mEmptyTv.setLines(2);
		addUrlSpan(mEmptyTv, string);
		mEmptyTv.setFocusable(true);
		mEmptyTv.setMovementMethod(LinkMovementMethod.getInstance());
		catchUrl(mEmptyTv);
	}
	
	/**
	 * Hides the bottom bar and shows the no-matching-data text in place of the list.
	 */
	private void showEmptyView() {
		bottomLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		TextView mEmptyTv = ((TextView)mEmptyView.findViewById(R.id.other_empty_view));
		mEmptyTv.setVisibility(View.VISIBLE);
		mEmptyTv.setText(getResources().getString(R.string.no_condition_fit_data));
	}


	private void hideEmptyView() {
		bottomLayout.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}
	
	/**
	 * 处理各种ui 切换变化的一个显示入口
	 * 
	 * @param v
	 */

	private void changePage(View v) {
		// Views whose tag is not an Integer are ignored.
		Object clickType = v.getTag();;
		if (clickType instanceof Integer) {
			int pageIdx = ((Integer) clickType).intValue();
			Log.d("may", "select idx: " + selectIndex + ", pageIdx: " + pageIdx);
			if (selectIndex == pageIdx) {
				mScrollPager.scrollToPage(pageIdx);
			} else {
				mScrollPager.setCurrentPage(pageIdx);
			}
			selectIndex = pageIdx;

			// Counter and select-all labels are reset on every switch.
			okButton.setText("确定选择(0)");
			selectButton.setText("全　选");

			hideEmptyView();

			int size = mBtns.size();
			// The clicked button gets the selected style and is disabled, and its page handler
			// runs; all others are re-enabled, so onViewScrollFinished only forwards a click for a
			// page that is not already current.
			for (int i = 0; i < size; i++) {
				Button view = mBtns.get(i);
				if (v == view) {
					setClicks(view);
					switch (i) {
					case 0:
						onClassChanged();
						break;
					case 1:
						onParentChanged();
						break;
					}
				} else {
					setClick(view);
				}
			}
		}
	}

	/**
	 * With no classes the empty view is shown; otherwise the adapter is created or given the list
	 * again, and the selection is cleared unless isBack marks a return from class management, a
	 * flag that only onParentChanged resets.
	 */
	private void onClassChanged() {
		mPullRefreshView.setAdapterView(classList);
		if (CommonUtils.isEmpty(commGroups)) {
			showEmptyView();
		} else {
			if (commAdapter == null) {
				bottomLayout.setVisibility(View.VISIBLE);
				updateCommClassList();
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				if (!isBack) {
					commAdapter.setItem(commGroups);
					commAdapter.setSelectNone();
				} else
					commAdapter.setItem(commGroups);
			}
		}
		right_btn.setVisibility(View.GONE);
		right_btn.setText("我的班级");
	}
	
	/**
	 * Same flow as onClassChanged for students, except that a return from class management clears
	 * isBack here after keeping the selection.
	 */
	private void onParentChanged() {
		mPullRefreshView.setAdapterView(studentList);
		if (CommonUtils.isEmpty(classMems)) {
			showEmptyView();
		}  else {
			if (secondStudentAdapter == null) {
				bottomLayout.setVisibility(View.VISIBLE);
				updateStudentList();
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				if (!isBack) {
					secondStudentAdapter.setList(classMems);
					secondStudentAdapter.setSelectNone();
				} else{
					isBack = false;
					secondStudentAdapter.setList(classMems);
				}
			}
		}
		right_btn.setVisibility(View.GONE);
	}

	/**
	 * Style for the current page's button: black, 18sp and disabled.
	 */
	private void setClicks(Button button){
		button.setTextColor(Color.BLACK);
		button.setTextSize(18f);
		button.setEnabled(false);
	}
	
	/**
	 * Style for the other buttons: gray, 16sp and clickable.
	 */
	private void setClick(Button button){
		button.setTextColor(getResources().getColor(R.color.comm_content_gray));
		button.setTextSize(16f);
		button.setEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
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
			// 取消按钮
		case R.id.top_bar_left_btn:
			finish();
			break;
			//我的班级按钮
		case R.id.top_bar_right_btn:
			// The top right button opens group management when selectIndex is 2 and class
			// management when it is 0.
			if (selectIndex == 2) {
				toManagerGroup();
			}else if (selectIndex == 0) {
				toMyClassManager();
			}	
			break;
		default:
			break;
		}
	}

	/**
	 * 跳到班级群组新建界面
	 */
	private void toMyClassManager() {
		// The result of this screen is handled in onActivityResult under TO_MANAGER_CLASS.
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
	 * 确定按钮业务处理
	 */
	private void doconfirm() {
		// Only the current page's adapter is read; a non-empty selection goes out as
		// "selectedData", an empty one shows a toast, and a page whose adapter was never created
		// does nothing.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String tip = getResources().getString(R.string.select_relation_first);
	
	
		if (selectIndex == 0&& commAdapter != null) {
				selectedClasses = commAdapter.getSelectedItems();
				if (selectedClasses.size() > 0) {
					bundle.putParcelableArrayList("selectedData", selectedClasses);
					toStartPublish(intent, bundle);
				} else {
					ToastUtil.showMessage(this, tip);
				}	
		}
		if (selectIndex == 1&& secondStudentAdapter != null) {
			selectedStudents = secondStudentAdapter.getStudentItems();
			if (selectedStudents.size() > 0) {
				bundle.putParcelableArrayList("selectedData",selectedStudents);
				toStartPublish(intent, bundle);
			} else {
				ToastUtil.showMessage(this, tip);
			}		
		}
		if (selectIndex == 2 && selectGroupAdapter != null) {
				selectedGroups = selectGroupAdapter.getSelectedGroups();	
				if (selectedGroups.size() > 0) {
					bundle.putParcelableArrayList("selectedData",selectedGroups);
					toStartPublish(intent, bundle);
				} else {
					ToastUtil.showMessage(this, tip);
				}

		}
	}

	/**
	 * 设置目的地类别，传递相应数据并跳转到 publishActivity 进行进一步的发送操作，
	 * 或将选择结果返回给调用方
	 * 
	 * @param intent
	 * @param bundle
	 */
	private void toStartPublish(Intent intent, Bundle bundle) {
		// selectIndex tells the receiver which kind of item "selectedData" holds.
		bundle.putInt("selectIndex", selectIndex);
		// With enterType 1 this screen stays open beneath PublishActivity and also passes the
		// entity and where=0; any other value returns the bundle with result code 0 and finishes.
		if (enterType == 1) {
			intent.putExtras(bundle);
			bundle.putSerializable("entity", entity);
			intent.putExtras(bundle);
			intent.putExtra("where", 0);
		
			intent.setClass(this, PublishActivity.class);
			startActivity(intent);
		} else {
			intent.putExtras(bundle);
			setResult(0, intent);
			finish();
		}
	}

	/**
	 * 全选和全不选 的业务抽取
	 */
	private void selectAll() {
		// Toggles the current page's adapter between all and none according to its own isSelectAll
		// flag.
		if (selectIndex == 0 && commAdapter != null) {
			if (commAdapter.isSelectAll)
				commAdapter.setSelectNone();
			else
				commAdapter.setSelectAll();
		}
		else if (selectIndex == 1 && secondStudentAdapter != null) {
			if (secondStudentAdapter.isSelectAll) {
				secondStudentAdapter.setSelectNone();
			} else
				secondStudentAdapter.setSelectAll();
		}
		else if (selectIndex == 2 && selectGroupAdapter != null) {
			if (selectGroupAdapter.isSelectAll) {
				selectGroupAdapter.setSelectNone();
			} else
				selectGroupAdapter.setSelectAll();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从我的班级管理返回后，重新加载班级数据
		if (requestCode == TO_MANAGER_CLASS && resultCode == TO_MANAGER_CLASS) {
			if (data != null) {
				isBack = true;

				getCacheClass();
			}

		}
		
		 
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof ClassResult) {
			ClassResult cr = (ClassResult) result;

			// Appending "" turns Result into a string, so the success test matches 0 whether
			// Result is a number or a string.
			if ((cr.Result + "").equals("0")) {
	    	    getCommClassesSuccess(cr);
	    	    String builderCommClassesId = groupBiz.builderCommClassesId(commGroups);
	    	    // A successful class result chains straight into the member request for the same
	    	    // classes.
	    	    groupBiz.doAsyncGetClassMem(builderCommClassesId,this,false);	
	    	    } else {
	    	    	// On a failed class result the refresh header and progress are closed here,
	    	    	// because no member request follows.
	    	    	mPullRefreshView.onHeaderRefreshComplete();
				dismiss();			
	    	}
			
		} else if (result instanceof ClassMemResult) {
			// The member request is finished whatever the outcome, so the task reference is
			// dropped before checking progress.
			mGetClassTask = null;
			// 若班级群组也刷新完毕,隐藏进度条
			if (mGetGroupTask == null) {
				dismiss();
			}
			ClassMemResult cr = (ClassMemResult) result;
			if ((cr.Result + "").equals("0")) {

				classMems = cr.Classes;
				getStudentSuccess();
			}
			// The refresh header is closed even when the member result reports failure.
			mPullRefreshView.onHeaderRefreshComplete();	
		}
	}
	/**
	 * Mirrors the class-page restore in getCommClassesSuccess for the student page, then clears
	 * the "is_refresh" preference.
	 */
	private void getStudentSuccess() { 
		checkNoNetAndData();
		if (selectIndex == 1) {
			selectedStudents = getIntent().getParcelableArrayListExtra("selectList");
			if (selectedStudents == null) {
				if(enterType == 2){
					String builderSelectIds = getIntent().getStringExtra("selectIds");
					selectedStudents = groupBiz.getStudentByIds(classMems, builderSelectIds);
					okButton.setText("确定选择(" + selectedStudents.size() + ")");
				}					
			} else {
				okButton.setText("确定选择(" + selectedStudents.size() + ")");
			}
			changePage(mBtns.get(selectIndex));
		}
		
		helper.setBoolean("is_refresh", false);	
	}
	
	@Override
	public void onScroll(int scrollX) {
		// Moves the indicator along with the pager's scroll offset.
		mIndicatorView.scroll(scrollX);
	}

	@Override
	public void onViewScrollFinished(int currentPage) {
		// Swiping to a page acts like tapping its button; the button is disabled if the page is
		// already current, so nothing repeats.
		View v = mBtns.get(currentPage);			
		if (v.isEnabled())
			onClick(v);
	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		super.onNetExceptionOccur(e);
		// Network failures stop the refresh header and progress in addition to the base handling.
		mPullRefreshView.onHeaderRefreshComplete();
		dismiss();
	}

	// 添加文本超链接
	private void addUrlSpan(TextView tv, String string) {
		SpannableString spanString = new SpannableString(string);
		// The marker text is stored as the span's URL so TestSpan can recognise it later.
		URLSpan span = new URLSpan("群组管理");
		// Offsets count back from the end: for the 21-character empty-group prompt, start is 10
		// and end is 16, covering 点击 and the quoted 这里.
		int start = string.length() - 11;
		int end =  string.length() - 5;;
		spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spanString);
	}

	// 拦截超链接
	private void catchUrl(TextView textView) {
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// Old spans are cleared so the URLSpans, whose default click opens a URL through an
			// intent, are replaced by TestSpans over the same ranges.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				TestSpan myURLSpan = new TestSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			textView.setText(style);
		}
	}

	/**
	 * Click handler for the rebuilt link; only the group-management marker opens group management.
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
		cancelTask();
	}

	@Override
	protected void loadData() {
		loadAllData();
	}

	@Override
	protected boolean hasData() {
		// Data counts as present when either classes or class members are non-empty.
		return !CommonUtils.isEmpty(commGroups) || !CommonUtils.isEmpty(classMems);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTask();
	}
	
	/**
	 * Cancels and forgets both tasks; called from cancelProgress and onDestroy.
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
		// The refresh time is stored for the header before reloading.
		mPreHelper.setAddContactTime(System.currentTimeMillis());
		loadAllData();
	}

	private void loadAllData(){
		// Starts only the class request; its result triggers the member request in
		// resolveResultData.
		mGetClassTask = groupBiz.doAsyncGetClass(O_AddContactSchoolActivity.this, false, false);
	}
}
