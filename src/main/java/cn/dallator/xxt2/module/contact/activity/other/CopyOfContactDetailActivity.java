/*
 * Shows one contact group, either a class's members or a set of teachers, as a list with
 * pull-to-refresh, a first-letter index, a name search box, and either tap-to-expand rows or
 * multi-select with a confirm button. initView reads the launching intent to choose what to load.
 * Each load, local or from the network, ends in onLoadTeachersData or onLoadClassMemData, and both
 * pass through initAdapter to fill the shared mGroup and rebuild the index. Searching filters
 * mGroup.contacts in place against a full snapshot in mGroupTmp. Clicks, scrolling and the index
 * all read positions from mGroup.contacts, so that list has to match the rows the adapter shows.
 */
package cn.dallator.xxt2.module.contact.activity.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.common.adapter.AbstractImageAdapter;
import cn.dallator.xxt2.module.contact.adapter.ContactDetailAdapter;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean.Contact;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult.Teacher;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.view.view.ShowTagNamePop;
import cn.dallator.xxt2.view.widget.AlphabetIndexView;
import cn.dallator.xxt2.view.widget.PullToRefreshView;
import cn.dallator.xxt2.view.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements the list, scroll, text, index, popup, adapter-selection and refresh callbacks itself,
 * so every listener that initView registers points back to this instance.
 */
public class CopyOfContactDetailActivity extends ContactBaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher,
		AlphabetIndexView.OnAlphabetTouchListener, ShowTagNamePop.OnStopScrollListener,
		ContactDetailAdapter.OnItemSelectedListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/** 组名 */
	private String mGroupName;
	private ListView mListView;
	private View mEmptyView;
	/** 整体内容：包括班级成员和教师 */
	protected CommonContactGroupBean mGroup;
	/** 临时保存 */
	private CommonContactGroupBean mGroupTmp;
	private ContactDetailAdapter mAdapter;
	/**
	 * Set from the "flag_tag" extra. When true, taps toggle isSelected and the select-all and
	 * confirm buttons are shown; otherwise taps expand one row at a time.
	 */
	private boolean mIsMultiSelect = false;
	/*** 搜索视图 */
	private View mSearchGroupView;
	private EditText mSearchView;
	/** 家长身份 */
	private boolean mIsParentIdentify = false;
	/*** 标识是否有滑动事件 */
	private boolean mHasScroll;
	/** true:用于防抖动 */
	private boolean mAntiDither;

	private ScrollLayout mScrollLayout;
	/** 数据相关:有数据 ---- 没数据 的展示 */
	private View mNoDataNetView, mShowAllDataView;
	private PullToRefreshView mPullToRefreshView;
	/** 首字母索引 */
	private AlphabetIndexView mAlphabetView;
	private LinearLayout mGroupLayout;
	private ShowTagNamePop mShowTagNameView;
	/** 界面管理 */
	private ActivityManagerCommon managerCommon;
	private ArrayList<CommonContactGroupBean.Contact> con, cons;
	private Button selectAll = null;
	private Button mSelectCertainBtn;
	/**
	 * From the "enterType" extra. The value 2 skips setBottomMargin in initData and stops the back
	 * key from launching home for parents.
	 */
	private int enterType = 0;
	/**
	 * A copy of a passed-in group that carries preselection flags. It is kept until teacher data
	 * arrives, so onLoadTeachersData can mark those contacts, and is then cleared.
	 */
	private CommonContactGroupBean mSelectGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_group);
		initView();
	}

	private void initView() {
		int imageSize = (int) getResources().getDimension(
				R.dimen.comm_icon_size);
		initImageFetcher(imageSize, R.drawable.default_portrait);
		managerCommon = ActivityManagerCommon.getScreenManager();
		mNoDataNetView = findViewById(R.id.no_net_no_data);
		mShowAllDataView = findViewById(R.id.show_data);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setHeaderUpdateTime(mPreHelper.getContactTime());

		mScrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);
		mPullToRefreshView.setScrollLayout(mScrollLayout);

		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// A fully transparent selector, so tapped rows show no press highlight.
		mListView.setSelector(new ColorDrawable(0));

		mEmptyView = findViewById(R.id.no_data);
		mSearchGroupView = findViewById(R.id.search_top);
		mSearchView = (EditText) findViewById(R.id.sl_searchName);
		mSearchView.addTextChangedListener(this);

		/** 班级成员搜索：显示【搜索框】:学生对象 */
		findViewById(R.id.search_top).setVisibility(View.VISIBLE);
		// 弹出式提示显示
		mShowTagNameView = new ShowTagNamePop(this);
		mShowTagNameView.setOnStopScrollListener(this);
		// 首字母
		AlphabetIndexView idxView = new AlphabetIndexView(this);
		idxView.setOnAlphabetTouchListener(this);
		mAlphabetView = idxView;
		LinearLayout groupLayout = (LinearLayout) findViewById(R.id.group_index);
		groupLayout.setVisibility(View.VISIBLE);
		groupLayout.addView(idxView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mGroupLayout = groupLayout;

		Intent intent = getIntent();
		// 此处有做区分，要渲染视图效果
		enterType = intent.getIntExtra("enterType", 0);
		mIsMultiSelect = intent.getBooleanExtra("flag_tag", false);
		View confirmView = findViewById(R.id.select_contact);
		// The select-all button's tag, stored under its own id, holds whether its next click
		// selects everyone; the confirm button starts by showing 0 selected.
		if (mIsMultiSelect) {
			confirmView.setVisibility(View.VISIBLE);
			selectAll = (Button) findViewById(R.id.select_all);
			Button select = (Button) findViewById(R.id.select_certain);
			mSelectCertainBtn = select;
			select.setText(getResources().getString(R.string.select_certain_nums,
					0));
			initViewAction(selectAll, selectAll(selectAll));
			initViewAction(select, selectContact());
		} else {
			confirmView.setVisibility(View.GONE);
		}

		// The default title stays as mGroupName in the parent case, while the title shown on
		// screen is replaced with a string resource.
		String title = TEACHER_GROUP_NAME;
		Object o = intent.getParcelableExtra("flag_data");
		// Three cases come from "flag_data": a ClassResult loads the students of its first class,
		// null means the parent view of teachers, and any other value is cast to
		// CommonContactGroupBean.
		if (o instanceof ClassResult) {
			// 单个班级
			ClassResult group = (ClassResult) o;
			if (CommonUtils.isEmpty(group.Classgroup)) {
				finish();
				return;
			}

			title = group.Classgroup.get(0).Classname;
			// The class name is both the title and the local cache key, so an empty one ends the
			// screen.
			if (CommonUtils.isEmpty(title)) {
				Log.w("may", "invalid title: >" + title + "<");
				finish();
				return;
			}

			mGroupName = title;
			// 班级成员，先检查本地，获取不到再联网获取
			loadStudentForSingleClass(group);
		} else {
			CommonContactGroupBean g = (CommonContactGroupBean) o;
			mGroup = g;
			if (null == g) {
				// 家长身份
				mGroupName = title;
				mIsParentIdentify = true;
				title = getResources().getString(R.string.teacher_dial_relation);
				hideLeftIconButton();
				initData();
			} else {
				// 班级成员、指定教师
				title = g.groupName;
				mGroupName = g.groupName;
				/** 班级成员-获取教师 */
				if (CommonUtils.isEmpty(g.contacts)) {
					if (!loadTeacherFromLocal()) {
						loadTeacherFromNet(null);
					}
					title = "选择老师";
				} else {
					// 预先标识已经选中的对象
					if (selectAll != null) {
						boolean select = false;
						for (Contact c : g.contacts) {
							if (c.isSelected) {
								select = true;
								break;
							}
						}
						// 有已选对象时，显示取消全选
						selectAll.setTag(selectAll.getId(), !select);
						if (select)
							selectAll.setText(R.string.select_none);

						// In multi-select mode the passed contacts are not shown directly. The
						// teacher list is reloaded, and this copy's selection flags are applied to
						// it once it arrives.
						mSelectGroup = new CommonContactGroupBean();
						mSelectGroup.copyOf(g);

						if (!loadTeacherFromLocal()) {
							loadTeacherFromNet(null);
						}
					}

					/** 如果没有标识 */
					if (mSelectGroup == null) {
						initData(g);
					}
				}

			}
		}
		setTopTitle(title);
		setRightIconButtonBackground(R.drawable.btn_refresh);
	}

	private void initData() {
		if (enterType != 2) {
			setBottomMargin();
		}
		// When nothing is cached locally, a progress indicator is shown and the class teachers are
		// requested from the network.
		if (!loadTeacherFromLocal()) {
			initProgress();
			loadClassTeachers(); // 判断本地数据为空，继续加载
		}
	}

	private void initData(CommonContactGroupBean bean) {
		initAdapter(bean);
	}

	@SuppressLint("DefaultLocale")
	private void initAdapter(CommonContactGroupBean bean) {
		/** 刷新，收起 */
		mPullToRefreshView.onHeaderRefreshComplete();
		// New data replaces the search snapshot; the next search takes a fresh one.
		mGroupTmp = null;
		checkNoNetAndData();
		if (null == bean || CommonUtils.isEmpty(bean.contacts)) {
			showEmptyView();
			mGroupLayout.setVisibility(View.GONE);

		} else {
			ArrayList<Contact> contacts = bean.contacts;

			/** 家长身份只保留科任老师和班主任 */
			if (mIsParentIdentify) {
				// Stepping i back after a removal makes the loop read the element that shifted
				// into the freed slot. For example, removing index 2 of 5 moves the old index 3 to
				// 2, and i-- makes the loop visit it next.
				for (int i = 0; i < contacts.size(); i++) {
					if (!contacts.get(i).atitle.equals("科任老师")
							&& !contacts.get(i).atitle.equals("班主任")) {
						contacts.remove(i);
						i--;
					}
				}
			}

			// The adapter is built once, with this group's teacher flag and selection mode; later
			// loads only swap its list.
			if (mAdapter == null) {
				mAdapter = new ContactDetailAdapter(mImageFetcher, this,
						contacts, isTeacherGroup(mGroupName), mIsMultiSelect);
				mListView.setAdapter(mAdapter);
				mAdapter.setOnItemSelectedListener(this);
			} else {
				mAdapter.replaceAll(contacts);
			}
			hideEmptyView();
			mGroupLayout.setVisibility(View.VISIBLE);
			/** 首字母处理 */
			if (mGroupLayout.getVisibility() == View.VISIBLE) {
				// Each name's first character goes through converterToFirstSpell, and a
				// comma-separated result keeps its first part, so "z,c" becomes "Z". The letter is
				// stored in py for onScroll and onAlphabetTouch, and the set tells the index view
				// which letters exist.
				HashSet<String> tags = new HashSet<String>(26);
				for (Contact t : contacts) {
					if (t == null)
						continue;
					String tag = t.aname;
					if (TextUtils.isEmpty(tag))
						continue;

					tag = tag.substring(0, 1);
					tag = CommonUtils.converterToFirstSpell(tag);
					if (tag == null)
						continue;
					if (tag.length() > 1)
						tag = tag.split(",")[0];
					tag = tag.toUpperCase();
					tags.add(tag);
					t.py = tag;
				}
				mAlphabetView.setAvailableAphabet(tags);
				mGroupLayout.setVisibility(View.VISIBLE);
				tags.clear();
			}
		}
	}

	@Override
	protected AbstractImageAdapter getImageAdapter() {
		return mAdapter;
	}

	/**
	 * 加载成员(单个班级情况)
	 * 
	 * @param group
	 */
	private void loadStudentForSingleClass(ClassResult group) {
		String cname = group.Classgroup.get(0).Classname;
		// The cache key is the hash of the class name, so classes with the same name share one
		// cache entry.
		int cacheFlag = cname.hashCode();
		if (!loadStudentsFromLocal(cname, cacheFlag)) {
			loadStudentMember(group, cacheFlag);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The time is stored before reloading, so the refresh header can show it next time.
		mPreHelper.setContactTime(System.currentTimeMillis());
		onRightIconButtonClick(null);
	}

	@Override
	protected void onRightIconButtonClick(Button b) {
		// Setting empty text fires onTextChanged with an empty key, which restores the full list
		// before the new data replaces it.
		if (mSearchView.getEditableText().length() > 0)
			mSearchView.setText("");

		if (mIsParentIdentify) {
			// 家长身份
			super.onRightIconButtonClick(b);
		} else if (isTeacherGroup(mGroupName)) {
			// 教师
			loadTeacherFromNet(null);
		} else {
			// 班级成员
			loadStudentFromNet();
		}
	}

	/** 加载教师数据 */
	protected void onLoadTeachersData(TeacherResult result) {
		CommonContactGroupBean cBean = teacher2Common(result);
		if (mGroup == null)
			mGroup = new CommonContactGroupBean();
		// Copying into the existing mGroup keeps the same bean for every handler that reads it.
		mGroup.copyOf(cBean);

		/** 标识已选的联系人 */
		if (mSelectGroup != null) {
			// Preselections are applied once and then dropped, so later refreshes show the
			// server's state.
			mGroup.replace(mSelectGroup.contacts);
			mSelectGroup = null;
		}

		initAdapter(mGroup);
	}

	/** 加载班级成员数据 */
	protected void onLoadClassMemData(ClassMemResult result) {
		// Results are ignored when there is no group name. The group whose name equals mGroupName
		// is copied in; if none matches, mGroup keeps its previous contents and is redrawn.
		if (mGroupName == null)
			return;
		List<CommonContactGroupBean> list = classMem2Common(result);
		if (mGroup == null)
			mGroup = new CommonContactGroupBean();

		for (CommonContactGroupBean g : list) {
			if (mGroupName.equals(g.groupName)) {
				mGroup.copyOf(g);
				break;
			}
		}

		initAdapter(mGroup);
	}

	private Runnable selectAll(final View v) {

		return new Runnable() {

			@Override
			public void run() {
				ArrayList<Contact> group = mGroup.contacts;
				if (CommonUtils.isEmpty(group))
					return;

				boolean select = true;
				// A missing tag, as on the first click of a group with nothing preselected, means
				// this click selects all. The tag is then flipped, so the following click undoes
				// it.
				Object obj = v.getTag(v.getId());
				if (null != obj)
					select = ((Boolean) obj).booleanValue();

				String content = "";
				if (select) {
					/** 全选处理 */
					content = getResources().getString(R.string.select_none);
				} else {
					/** 取消全选 */
					content = getResources().getString(R.string.select_all);
				}

				/** 转折 */
				v.setTag(v.getId(), !select);
				((Button) v).setText(content);

				/** 点击全选 */
				for (CommonContactGroupBean.Contact g : group) {
					g.isSelected = select;
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	private Runnable selectContact() {

		return new Runnable() {

			@Override
			public void run() {
				// Only contacts currently in mGroup.contacts are gathered. While a search is
				// active that list holds just the matches, so selected contacts that are filtered
				// out are left out.
				ArrayList<Contact> group = mGroup.contacts;
				ArrayList<Teacher> teachers = new ArrayList<Teacher>();

				for (Contact con : group) {
					if (con.isSelected) {
						Teacher t = new Teacher();
						t.copyOf(con);
						teachers.add(t);
					}
				}

				// doConfirmBtn has an empty body here, so confirming has an effect only through an
				// override.
				doConfirmBtn(teachers);
			}
		};
	}

	/** 执行确定按钮 */
	protected void doConfirmBtn(ArrayList<Teacher> selectTeachers) {

	}

	/** 标识已选对象 */
	@Override
	public void onSelected(int size) {
		/** 选中多少 */
		mSelectCertainBtn.setText(getResources().getString(
				R.string.select_certain_nums, size));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ArrayList<Contact> group = mGroup.contacts;
		// The position indexes mGroup.contacts directly, which lines up with the adapter rows
		// because both are filled from the same list.
		Contact con = group.get(position);
		// 单选
		if (!mIsMultiSelect) {
			// Collapsing every other row keeps at most one row expanded, which collapseAll relies
			// on.
			for (Contact c : group) {
				if (c != con) // 非当前展开对象
					c.aisClicked = false;
			}

			// 当前展开
			con.aisClicked = !con.aisClicked;
			boolean isClicked = con.aisClicked;
			mAdapter.notifyDataSetChanged();

			/** 点击项位于可见区域下半部分时，向下滚动 */
			boolean needScroll = false;
			int first = mListView.getFirstVisiblePosition();
			int last = mListView.getLastVisiblePosition();
			// For example, with first = 10 and last = 20, count is 5; tapping position 16 gives
			// index 6, which is above 5, so an expanded row scrolls toward 18 to reveal its
			// details.
			int count = (last - first) / 2;
			int index = position - first;
			if (index > count)
				needScroll = true;

			if (isClicked && needScroll) {
				mListView.smoothScrollToPosition(position + 2);
			}
			return;
		}

		// 多选
		con.isSelected = !con.isSelected;

		if (selectAll != null) {
			// select ends true when any contact is unselected. The button then offers select-all
			// and its tag says the next click selects everyone; if all are selected, it offers
			// select-none.
			boolean select = false;
			for (int i = 0; i < group.size(); i++) {
				if (!group.get(i).isSelected) {
					select = true;
					break;
				}
			}

			String text = "";
			if (!select) {
				text = getResources().getString(R.string.select_none);
			} else {
				text = getResources().getString(R.string.select_all);
			}
			selectAll.setText(text);
			selectAll.setTag(selectAll.getId(), select);
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 是否有数据 */
	protected boolean hasData() {
		// Counts the search snapshot as well, so a filtered list still reports that data exists.
		return (mGroup != null && !CommonUtils.isEmpty(mGroup.contacts)) ||
		(null != mGroupTmp && !CommonUtils.isEmpty(mGroupTmp.contacts))
		;
	}

	@Override
	protected void onResume() {
		// 界面重启
		Editable editor = mSearchView.getText();
		// Clearing the text fires onTextChanged with an empty key, restoring the full list from
		// the snapshot when the screen returns.
		if (editor.length() > 0)
			editor.clear();
		super.onResume();
	}

	@Override
	protected void dismissDialog() {
		if (mAdapter != null) {
			mAdapter.dismiss();
		}
	}

	@Override
	protected void dismiss() {
		super.dismiss();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	protected void onDestroy() {

		// Both lists are emptied as well as released.
		if (mGroup != null && mGroup.contacts != null)
			mGroup.contacts.clear();

		if (mGroupTmp != null && mGroupTmp.contacts != null)
			mGroupTmp.contacts.clear();

		mGroup = null;
		mGroupTmp = null;
		AsyncImageLoader.clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回主界面
			if (mIsParentIdentify && enterType != 2) {
				launchHome();
			}
		}

		return super.onKeyDown(keyCode, event);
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
		return mNoDataNetView;
	}

	@Override
	protected PullToRefreshView getPullToRefreshView() {
		return mPullToRefreshView;
	}

	/** 停止列表滚动 */
	@Override
	public void onStopScroll() {
		// Scrolling by zero stops a fling in progress.
		mListView.smoothScrollBy(0, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null == mGroup)
			return;
		int pos = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();

		// Image loading pauses only during a fling and resumes in the idle and touch-scroll
		// states.
		if (scrollState == SCROLL_STATE_FLING) {
			// 滑动时，不加载图片(不中断)
			mImageFetcher.setPauseWork(true);
		} else {
			// 滑动停止，加载图片
			mImageFetcher.setPauseWork(false);
		}

		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			/** 标识无滑动 */
			mHasScroll = false;
			mAntiDither = false;
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			mHasScroll = true;
			mAntiDither = true;
			// A touch scroll that starts at the top reveals the search bar.
			if (pos == 0 && null != mSearchGroupView) {
				mScrollLayout.scrollDown(mSearchGroupView.getHeight(), view);
			}
			break;

		default:
			mAntiDither = false;
			break;
		}

		// lastPos is compared with the last visible row below, so the letter popup appears during
		// a fling only when neither end of the list is in view.
		ArrayList<Contact> contacts = mGroup.contacts;
		int lastPos = contacts.size() - 1;
		/** 停止滑动 */
		if (scrollState == SCROLL_STATE_IDLE) {
			mShowTagNameView.dismiss();
		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			mShowTagNameView.dismiss();
			/** 手指滑动，收起所有的展开对象 */
			collapseAll();
		} else if (pos != 0 && last != lastPos) {
			if (!mShowTagNameView.isShowing()) {
				mShowTagNameView.show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// mHasScroll stays true from a touch-scroll until the list goes idle, including any fling
		// that follows. At the top, mAntiDither lets scrollDown run only once per gesture;
		// anywhere else the search bar is hidden.
		if (mHasScroll) {
			if (0 == firstVisibleItem) {
				if (!mAntiDither) {
					mScrollLayout.scrollDown(mSearchGroupView.getHeight(), view);
				}
				mAntiDither = true;
			} else {
				mScrollLayout.scrollUp(mSearchGroupView.getHeight());
			}
		}

		if (mGroup == null || CommonUtils.isEmpty(mGroup.contacts))
			return;

		if (firstVisibleItem == 0) {
			mShowTagNameView.dismiss();
		} else if (firstVisibleItem + visibleItemCount == totalItemCount) {
			mShowTagNameView.dismiss();
		}

		/** 获取首个点亮对象 */
		ArrayList<Contact> contacts = mGroup.contacts;
		// The first visible row's py letter drives both the popup and the index highlight; this
		// assumes list positions match contact indexes, with no header rows.
		Contact ccb = contacts.get(firstVisibleItem);
		String tagName = ccb.py;

		mShowTagNameView.setText(tagName);
		mAlphabetView.setSelection(tagName);
	}

	@Override
	public void onAlphabetTouch(String s) {
		if (TextUtils.isEmpty(s) || mGroup == null
				|| CommonUtils.isEmpty(mGroup.contacts))
			return;

		ArrayList<Contact> contacts = mGroup.contacts;
		int size = contacts.size();

		// Jumps to the first contact whose letter matches, showing the popup; if no contact
		// matches, the list stays where it is.
		for (int i = 0; i < size; i++) {
			Contact ccb = contacts.get(i);
			if (!s.equals(ccb.py))
				continue;

			mListView.setSelection(i);
			if (!mShowTagNameView.isShowing()) {
				mShowTagNameView.show();
			}
			mShowTagNameView.setText(s);
			break;
		}
		collapseAll();
	}

	@Override
	public void onCancel() {
		mShowTagNameView.dismiss();
	}

	/** 收缩所有展开的对象 */
	private void collapseAll() {
		// onItemClick keeps at most one row expanded, so stopping at the first expanded row is
		// enough, and the adapter is redrawn only when something changed.
		ArrayList<Contact> contacts = mGroup.contacts;
		int size = contacts.size();
		boolean clicked = false;
		for (int i = 0; i < size; i++) {
			Contact ccb = contacts.get(i);
			if (ccb.aisClicked) {
				ccb.aisClicked = false;
				clicked = true;
				break;
			}
		}

		if (clicked)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String key = s.toString();
		if (mGroup == null || CommonUtils.isEmpty(mGroup.contacts))
			return;

		/** 恢复原先数据 */
		if (key.length() <= 0) {
			if (null != mGroupTmp) {
				mGroup.contacts.clear();
				mGroup.contacts.addAll(mGroupTmp.contacts);
			}
			hideEmptyView();
			mAdapter.replaceAll(mGroup.contacts);
			mAdapter.notifyDataSetChanged();
			mGroupLayout.setVisibility(View.VISIBLE);
			return;
		}

		// The snapshot is taken only on the first keystroke, so each later search still filters
		// the full list rather than the previous results.
		if (null == mGroupTmp) {
			mGroupTmp = new CommonContactGroupBean();
			ArrayList<Contact> temp = new ArrayList<Contact>(
					mGroup.contacts.size());
			temp.addAll(mGroup.contacts);
			mGroupTmp.contacts = temp;
		}

		goSearchCommon(key);
		mGroupLayout.setVisibility(View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/** 按关键字搜索联系人 */
	private void goSearchCommon(String key) {
		// Each character of the key scores every snapshot contact whose name contains it, keyed by
		// snapshot index. For example, with key "ab", a name containing both characters scores 3
		// and a name containing one scores 2. A repeated character scores again.
		SparseArray<Bean> data = new SparseArray<Bean>();
		ArrayList<Contact> contactsTmp = mGroupTmp.contacts;

		/**-- 搜索：关键字可以有多个，每个关键字可以允许搜索到多个联系人，但是最后的结果是按照条件的匹配度排序 --*/
		int start = 0;
		/** 按字查询 */
		int length = key.length();
		int size;
		for (int i = start; i < length; i++) {
			String keyChar = String.valueOf(key.charAt(i));
			size = contactsTmp.size();
			for (int k = 0; k < size; k++) {
				Contact comm = contactsTmp.get(k);
				String sname = comm.aname;
				if (CommonUtils.isEmpty(sname))
					continue;

				if (sname.contains(keyChar)) {
					// 搜索: 相同的将累加
					int hash = k;
					Bean bean = data.get(hash);
					if (null == bean) {
						bean = new Bean();
						// A first hit adds 2 (once here and once below) and each later hit adds 1;
						// since every match starts the same way, the ranking is not affected.
						bean.count++;
						bean.idx = k;
					}

					bean.count++;
					data.put(hash, bean);
				}
			}
		}

		size = data.size();
		if (0 != size) {
			hideEmptyView();

			Log.d("may", "studnet result size: " + size);
			ArrayList<Contact> contacts = mGroup.contacts;
			contacts.clear();

			// 通过次数，来获取对象
			ArrayList<Bean> beans = getOrderBeans(data);
			// mGroup.contacts is refilled from the snapshot in ranked order. When nothing matches,
			// it is left as it was and the empty view is shown instead.
			for (int i = 0; i < size; i++) {
				contacts.add(contactsTmp.get(beans.get(i).idx));
			}
			mAdapter.replaceAll(contacts);
			mAdapter.notifyDataSetChanged();
			data.clear();
			beans.clear();
		} else {
			showEmptyView();
			// Selecting the whole text makes the next typed character replace the key that found
			// nothing.
			mSearchView.setSelection(0, mSearchView.getText().length());
		}
	}

	/**
	 * One search match: idx is the contact's position in the snapshot, and count is its score.
	 */
	private static class Bean {
		int idx;
		int count;
	}

	/** 获取排序完成的Bean */
	private ArrayList<Bean> getOrderBeans(SparseArray<Bean> data) {
		int size = data.size();
		ArrayList<Bean> beans = new ArrayList<Bean>(size);
		for (int i = 0; i < size; i++) {
			Bean bean = data.valueAt(i);
			binarySearch(bean, beans);
		}
		return beans;
	}

	/**
	 * A linear scan inserts the bean before the first one with a strictly lower count, or appends
	 * it, so ties keep snapshot order. For example, scores idx0 = 2, idx1 = 3, idx2 = 2 give the
	 * order 1, 0, 2.
	 */
	private void binarySearch(Bean bean, ArrayList<Bean> beans) {
		if (beans.isEmpty()) {
			beans.add(bean);
		} else {
			boolean nonMatch = true;
			int size = beans.size();
			for (int i = 0; i < size; i++) {
				Bean data = beans.get(i);
				if (bean.count > data.count) {
					// 说明匹配程度较高，需要提前
					beans.add(i, bean);
					nonMatch = false;
					break;
				}
			}
			if (nonMatch)
				// 到尾端
				beans.add(bean);
		}
	}

	@Override
	public void finish() {
		// Hides the soft keyboard through the search box before closing; the null check covers a
		// finish called before initView has found the box.
		if (null != mSearchView)
			CommUtils.hintKb(this, mSearchView);
		super.finish();
	}
}
