/*
 * Shows a contact directory screen with search, a letter index and an optional multi-select mode.
 * It lists either one class's members or the teachers, chosen by the intent extras. The loaded
 * data lands in mGroup and is shown through initAdapter, which also builds the letter index.
 * mGroup.contacts is the one list the adapter, scroll handlers, letter index and clicks all read.
 * Search filters that list in place against a backup copy held in mGroupTmp, and clearing the
 * search box restores it.
 */
package cn.dallator.xxt2.module.message.activity.security;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.common.adapter.AbstractImageAdapter;
import cn.dallator.xxt2.module.contact.activity.other.ContactBaseActivity;
import cn.dallator.xxt2.module.contact.adapter.ContactDetailAdapter;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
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
 * Registers itself as the listener for list clicks and scrolls, search text changes, letter-index
 * touches, the floating letter popup, adapter selection counts and pull-to-refresh, so all UI
 * callbacks meet in this one class.
 */
public class S_ContactDetailActivity extends ContactBaseActivity implements 
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher, 
        AlphabetIndexView.OnAlphabetTouchListener, ShowTagNamePop.OnStopScrollListener, 
        ContactDetailAdapter.OnItemSelectedListener, PullToRefreshView.OnHeaderRefreshListener {

    private ScrollLayout mScrollLayout;

    private ActivityManagerCommon managerCommon;
    private View mNoDataNetView;
    private View mShowAllDataView;
    private PullToRefreshView mPullToRefreshView;
    private ListView mListView;
    private EditText mSearchView;
    private View mEmptyView;
    private View mSearchGroupView;
    private ShowTagNamePop mShowTagNameView;
    private ContactDetailAdapter mAdapter;
    private AlphabetIndexView mAlphabetView;
    private LinearLayout mGroupLayout;

    private Button mSelectCertainBtn;

    /**
     * 是否已经滑动了
     */
    private boolean mHasScroll;

    /**
     * Keeps scrollDown from firing again on every onScroll tick while the list stays at the top
     * during one touch scroll; set when a touch scroll starts and cleared when the scroll settles
     * or flings.
     */
    private boolean mAntiDither;

    private boolean mIsMultiSelect = false;
    private boolean mIsParentIdentify = false; // 是否家长身份

    private Button selectAll = null;

    /**
     * The list currently on screen; search rewrites its contacts in place, so it holds the
     * filtered list while a search is active.
     */
    protected CommonContactGroupBean mGroup;

    /**
     * Full copy of the contacts taken when a search starts; non-null only while the search box has
     * text.
     */
    private CommonContactGroupBean mGroupTmp;
    /**
     * 群组名字
     */
    private String mGroupName;

    /**
     * 选择的群组，供回填
     */
    private CommonContactGroupBean mSelectGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group);
        initView();
    }

    /**
     * Read from the intent extra "enterType"; the value 2 skips the bottom-margin setup and the
     * go-home-on-back behaviour.
     */
    private int enterType = 0;

    /**
     * Wires the views and listeners, then picks a data source from the "flag_data" extra: a
     * ClassResult loads one class's students, a null value loads the teacher list as a parent, and
     * a CommonContactGroupBean shows or loads a teacher group.
     */
    private void initView() {
        initImageFetcher((int) getResources().getDimension(R.dimen.comm_icon_size), R.drawable.default_portrait);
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
        // A transparent selector hides the default press highlight on list rows.
        mListView.setSelector(new ColorDrawable(0x00000000));
        
        mEmptyView = findViewById(R.id.no_data);

        mSearchGroupView = findViewById(R.id.search_top);
        mSearchView = (EditText) findViewById(R.id.sl_searchName);
        mSearchView.addTextChangedListener(this);
        // 搜索框
        findViewById(R.id.search_top).setVisibility(View.VISIBLE);

        mShowTagNameView = new ShowTagNamePop(this);
        mShowTagNameView.setOnStopScrollListener(this);
        AlphabetIndexView idxView = new AlphabetIndexView(this);
        idxView.setOnAlphabetTouchListener(this);

        mAlphabetView = idxView;
        LinearLayout groupLayout = (LinearLayout) findViewById(R.id.group_index);
        groupLayout.setVisibility(View.VISIBLE);
        // -1 is MATCH_PARENT for both sizes, so the index fills the group_index layout.
        groupLayout.addView(idxView, new LinearLayout.LayoutParams(-1, -1));

        mGroupLayout = groupLayout;
        
        Intent data = getIntent();
        enterType = data.getIntExtra("enterType", 0);
        mIsMultiSelect = data.getBooleanExtra("flag_tag", false);
        View view = findViewById(R.id.select_contact);
        if (mIsMultiSelect) {
            view.setVisibility(View.VISIBLE);
            // 多选按钮
            selectAll = (Button) findViewById(R.id.select_all);
            Button selectCertain = (Button) findViewById(R.id.select_certain);
            mSelectCertainBtn = selectCertain;
            // The confirm button starts with a count of 0; onSelected rewrites it as the adapter
            // reports new counts.
            mSelectCertainBtn.setText(getResources().getString(R.string.select_certain_nums, 0));
            initViewAction(selectAll, selectAll(selectAll));
            initViewAction(selectCertain, selectContact());
        } else {
            view.setVisibility(View.GONE);
        }

        Parcelable flagData = data.getParcelableExtra("flag_data");

        String title;
        if (flagData instanceof ClassResult) { // 班级成员
            ClassResult result = (ClassResult) flagData;
            if (CommonUtils.isEmpty(result.Classgroup)) { // 空班级
                finish();
                return;
            }

            // Only the first class group is used; its name becomes both the title and mGroupName,
            // which later picks that class out of the loaded members.
            title = result.Classgroup.get(0).Classname;
            if (CommonUtils.isEmpty(title)) {
                Log.w("may", "invalid title: >" + title + "<");
                finish();
                return;
            }

            mGroupName = title;
            loadStudentForSingleClass(result);
        } else { // 校园老师
            // A null extra here means the parent case; the cast also yields null when the extra is
            // missing.
            mGroup = (CommonContactGroupBean) flagData;
            if (mGroup == null) {
                mGroupName = TEACHER_GROUP_NAME;
                mIsParentIdentify = true;
                title = getResources().getString(R.string.teacher_dial_relation);
                hideLeftIconButton(); // 隐藏返回按钮
                initData();
            } else {
                title = mGroup.groupName;
                mGroupName = mGroup.groupName;
                // A group with no contacts is only a target to fill: teachers are loaded locally
                // first and only from the network if that fails.
                if (CommonUtils.isEmpty(mGroup.contacts)) {
                    // 加载老师
                    if (!loadTeacherFromLocal()) {
                        loadTeacherFromNet(null);
                    }
                    title = "选择老师";
                } else {
                    if (selectAll != null) {
                        // The tag on the select-all button means "the next press selects
                        // everything"; if any incoming contact is already selected, the tag
                        // becomes false and the label reads select-none, so the next press clears
                        // them.
                        boolean hasSelected = false;
                        for (CommonContactGroupBean.Contact contact : mGroup.contacts) {
                            if (contact.isSelected) {
                                hasSelected = true;
                                break;
                            }
                        }
                        selectAll.setTag(selectAll.getId(), !hasSelected);
                        if (hasSelected) {
                            selectAll.setText(R.string.select_none);
                        }
                        // The preselected contacts are kept in mSelectGroup so that
                        // onLoadTeachersData can copy their selection onto the freshly loaded
                        // teacher list.
                        mSelectGroup = new CommonContactGroupBean();
                        mSelectGroup.copyOf(mGroup);
                        // 加载老师
                        if (!loadTeacherFromLocal()) {
                            loadTeacherFromNet(null);
                        }
                    }
                    // mSelectGroup stays null when multi-select is off (selectAll is null), so the
                    // intent's contacts are shown directly without a reload.
                    if (mSelectGroup == null) {
                        initData(mGroup);
                    }
                }
            }
        }
        setTopTitle(title);
        setRightIconButtonBackground(R.drawable.btn_refresh);
    }

    /**
     * Parent-identity start: adjusts the bottom margin unless entered with type 2, then shows a
     * progress indicator only when the local cache misses and a network load is needed.
     */
    private void initData() {
        if (enterType != 2) {
            setBottomMargin(); // 主界面进来的老师
        }
        if (!loadTeacherFromLocal()) {
            initProgress();
            loadTeacherFromNet(null); // a security head has no class: its directory is the teachers list
        }
    }

    private void initData(CommonContactGroupBean bean) {
        initAdapter(bean);
    }

    @SuppressLint("DefaultLocale")
    private void initAdapter(CommonContactGroupBean bean) {
        mPullToRefreshView.onHeaderRefreshComplete();
        checkNoNetAndData();
        if (bean != null && !CommonUtils.isEmpty(bean.contacts)) {
            ArrayList<CommonContactGroupBean.Contact> contacts = bean.contacts;
            
            // 去掉 atitle 的第一段，其余各段重新拼接
            for (CommonContactGroupBean.Contact contact : contacts) {
                String[] str = contact.atitle.split("-");
                // Rebuilds atitle from its second to fourth dash-separated parts, e.g. "a-b-c-d"
                // becomes "bc d"; it runs on every contact each time the list is displayed.
                contact.atitle = str[1] + str[2] + " " + str[3];
            }
            if (mAdapter == null) {
                // The adapter is made once and afterwards only refilled, so the listener and the
                // list binding are set a single time.
                mAdapter = new ContactDetailAdapter(mImageFetcher, this, 
                        contacts, isTeacherGroup(mGroupName),
                        mIsMultiSelect);
                mListView.setAdapter(mAdapter);
                mAdapter.setOnItemSelectedListener(this);
            } else {
                mAdapter.replaceAll(contacts);
            }
            hideEmptyView();

            // 生成右侧字母索引
            mGroupLayout.setVisibility(View.VISIBLE);
            if (mGroupLayout.getVisibility() == View.VISIBLE) {
                HashSet<String> set = new HashSet<String>(26);
                String name;
                for (CommonContactGroupBean.Contact t : contacts) {
                    if (t == null || TextUtils.isEmpty(t.aname)) {
                        continue;
                    }
                    // Each contact's py letter comes from the first character of its name, and the
                    // same letters make up the set of index entries the index view enables.
                    name = CommonUtils.converterToFirstSpell(t.aname.substring(
                            0, 1));
                    if (name != null) {
                        if (name.length() > 1) {
                            // 多音字，固定取第一个(极小的概率)
                            name = name.split(",")[0];
                        }
                        // 大写
                        name = name.toUpperCase();
                        set.add(name);
                        t.py = name; // 统一大写
                    }
                }
                mAlphabetView.setAvailableAphabet(set);
                mGroupLayout.setVisibility(View.VISIBLE);
                // The index view gets the set before it is cleared.
                set.clear();
            }
        } else {
            showEmptyView();
            // 空的了，隐藏右边滚动字母
            mGroupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected AbstractImageAdapter getImageAdapter() {
        // Returns null until the first data arrives and the adapter is made.
        return mAdapter;
    }

    /**
     * 加载班级名单
     * 
     * @param result
     */
    private void loadStudentForSingleClass(ClassResult result) {
        // The class name's hashCode is the cache key, so the local lookup and the network load
        // store and fetch the same entry.
        String cname = result.Classgroup.get(0).Classname;
        int cacheFlag = cname.hashCode();
        if (!loadStudentsFromLocal(cname, cacheFlag)) {
            loadStudentMember(result, cacheFlag);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPreHelper.setContactTime(System.currentTimeMillis());
        onRightIconButtonClick(null);
    }
    
    @Override
    protected void onRightIconButtonClick(Button right) {
        // 清除搜索框
        Editable search = mSearchView.getEditableText();
        if (search.length() > 0) {
            mSearchView.setText("");
        }
        // Parents and teacher groups reload teachers from the network; any other group is a class
        // and reloads students.
        if (mIsParentIdentify) {
            loadTeacherFromNet(null);
        } else {
            if (isTeacherGroup(mGroupName)) {
                loadTeacherFromNet(null);
            } else {
                loadStudentFromNet();
            }
        }
    }

    @Override
    protected void onLoadTeachersData(TeacherResult teacher) {
        CommonContactGroupBean contact = teacher2Common(teacher);
        if (mGroup == null) {
            mGroup = new CommonContactGroupBean();
        }
        mGroup.copyOf(contact);
        if (mSelectGroup != null) {
            // Carries the earlier selection onto the reloaded teachers, then drops mSelectGroup so
            // a later refresh does not apply it again.
            mGroup.replace(mSelectGroup.contacts); // 回填
            mSelectGroup = null;
        }
        initAdapter(mGroup);
    }

    @Override
    protected void onLoadClassMemData(ClassMemResult members) {
        if (mGroupName != null) {
            List<CommonContactGroupBean> con = classMem2Common(members);
            if (mGroup == null) {
                mGroup = new CommonContactGroupBean();
            }
            for (CommonContactGroupBean group : con) {
                if (mGroupName.equals(group.groupName)) {
                    mGroup.copyOf(group);
                    break;
                }
            }
            initAdapter(mGroup);
        }
    }

    // ==========================多选=====================
    private Runnable selectAll(final View v) {
        return new Runnable() {

            @Override
            public void run() {
                ArrayList<CommonContactGroupBean.Contact> group = mGroup.contacts;
                if (!CommonUtils.isEmpty(group)) {
                    boolean flag = true;
                    int id = v.getId();
                    Object tag = v.getTag(id);
                    if (tag != null) {
                        flag = (Boolean) tag;
                    }
                    String s;
                    // When selecting all, the label turns to select-none for the following press,
                    // and the reverse.
                    if (flag) {
                        s = getResources().getString(R.string.select_none);
                    } else {
                        s = getResources().getString(R.string.select_all);
                    }
                    v.setTag(id, !flag);
                    ((Button) v).setText(s);
                    for (CommonContactGroupBean.Contact contact : group) {
                        contact.isSelected = flag;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Builds the confirm action, which copies every selected contact into a new Teacher object and
     * hands the list to doConfirmBtn.
     */
    private Runnable selectContact() {
        return new Runnable() {

            @Override
            public void run() {
                ArrayList<CommonContactGroupBean.Contact> contacts = mGroup.contacts;
                ArrayList<TeacherResult.Teacher> teachers = new ArrayList<TeacherResult.Teacher>();
                for (CommonContactGroupBean.Contact con : contacts) {
                    if (con.isSelected) {
                        TeacherResult.Teacher t = new TeacherResult.Teacher();
                        t.copyOf(con);
                        teachers.add(t);
                    }
                }
                doConfirmBtn(teachers);
            }
        };
    }

    /**
     * Empty here; gets the selected teachers in list order, which is the current, possibly
     * filtered, order of mGroup.contacts.
     */
    protected void doConfirmBtn(ArrayList<TeacherResult.Teacher> selectTeachers) {
        // 子类实现
    }

    @Override
    public void onSelected(int size) {
        mSelectCertainBtn.setText(getResources().getString(
                R.string.select_certain_nums, size));
    }

    // ===================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes mGroup.contacts directly, which matches the adapter because both hold
        // the same list after replaceAll.
        ArrayList<CommonContactGroupBean.Contact> group = mGroup.contacts;
        CommonContactGroupBean.Contact con = group.get(position);

        if (!mIsMultiSelect) {
            // Single-select mode acts like an accordion: every other row is collapsed and the
            // tapped row toggles.
            for (CommonContactGroupBean.Contact cc : group) {
                if (cc != con) {
                    cc.aisClicked = false;
                }
            }
            con.aisClicked = !con.aisClicked;
            boolean expand = con.aisClicked;
            mAdapter.notifyDataSetChanged();
            int firstVisible = mListView.getFirstVisiblePosition();
            // Checks if the row sits in the lower half of the visible rows; e.g. first 10, last
            // 20, position 16 gives 6 > 5, so an expanding row scrolls to position 18 to bring its
            // expanded part into view.
            boolean i = (position - firstVisible) > ((mListView
                    .getLastVisiblePosition() - firstVisible) / 2);
            if (expand && i) {
                // 展开的是可见区域的下半部，向上滚动一下
                mListView.smoothScrollToPosition(position + 2);
            }
        } else {
            con.isSelected = !con.isSelected;
            // 选择老师之后去除全选标记
            if (selectAll != null) {
                // After toggling, the select-all label and tag are worked out again: all selected
                // gives select-none with tag false; any unselected gives select-all with tag true.
                boolean hasUnselected = false;
                for (int i = 0; i < group.size(); i++) {
                    if (!group.get(i).isSelected) {
                        hasUnselected = true;
                        break;
                    }
                }
                String s;
                if (!hasUnselected) {
                    s = getResources().getString(R.string.select_none);
                } else {
                    s = getResources().getString(R.string.select_all);
                }
                selectAll.setText(s);
                selectAll.setTag(selectAll.getId(), hasUnselected);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean hasData() {
        // The search backup counts as data too, so a screen in the middle of a search is still
        // treated as having contacts.
        return (mGroup != null && !CommonUtils.isEmpty(mGroup.contacts))
                || (mGroupTmp != null && !CommonUtils.isEmpty(mGroupTmp.contacts));
    }

    @Override
    protected void onResume() {
        // 清除搜索框
        Editable search = mSearchView.getText();
        // Clearing the Editable fires onTextChanged with an empty key, which restores the full
        // list before the screen shows again.
        if (search.length() > 0) {
            search.clear();
        }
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
        // Also ends the pull-to-refresh header so it does not stay in its refreshing state after a
        // load completes.
        super.dismiss();
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        // Empties both lists and drops the references, and clears the image loader, before the
        // base class is torn down.
        if (mGroup != null && mGroup.contacts != null) {
            mGroup.contacts.clear();
        }
        if (mGroupTmp != null && mGroupTmp.contacts != null) {
            mGroupTmp.contacts.clear();
        }
        mGroup = null;
        mGroupTmp = null;
        AsyncImageLoader.clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the parent's screen, when not entered with type 2, also opens the home
            // screen; the key is still passed on to the base class.
            if (mIsParentIdentify && enterType != 2) { // 校园主界面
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
        return mPullToRefreshView ;
    }
    
    /**
     * 滚动后onStopScroll
     */
    @Override
    public void onStopScroll() {
        // A zero-distance smooth scroll halts any fling still running once the letter popup
        // reports it stopped.
        mListView.smoothScrollBy(0, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing to track before data has loaded, so all scroll handling waits for mGroup.
        if (mGroup == null) {
            return;
        }
        int pos = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        // 正式滚动才取消加载图片任务
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            mImageFetcher.setPauseWork(true);
        } else {
            mImageFetcher.setPauseWork(false);
        }
        switch (scrollState) {
            // IDLE falls through into default, so it clears both flags, while FLING only clears
            // mAntiDither.
            case OnScrollListener.SCROLL_STATE_IDLE:
                mHasScroll = false;
                // 继续执行 default
            default:
                mAntiDither = false;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mHasScroll = true;
                mAntiDither = true;
                // Starting a touch scroll at the top brings the search bar back into view.
                if (pos == 0 && mSearchGroupView != null) {
                    mScrollLayout.scrollDown(mSearchGroupView.getHeight(), view);
                }
                break;
        }

        ArrayList<CommonContactGroupBean.Contact> contacts = mGroup.contacts;
        int lastPos = contacts.size() - 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mShowTagNameView.dismiss();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mShowTagNameView.dismiss();
            collapseAll();
        } else {
            // The letter popup appears only during a fling away from both ends, where the first
            // row is not 0 and the last visible row is not the final contact.
            if (pos != 0 && last != lastPos) {
                if (!mShowTagNameView.isShowing()) {
                    mShowTagNameView.show();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // 滚动时一直回调，直到停止滚动时才停止回调
        if (mHasScroll) {
            if (firstVisibleItem == 0) {
                if (!mAntiDither) {
                    mScrollLayout.scrollDown(mSearchGroupView.getHeight(), view);
                }
                mAntiDither = true;
            } else {
                mScrollLayout.scrollUp(mSearchGroupView.getHeight());
            }
        }

        if (mGroup == null || CommonUtils.isEmpty(mGroup.contacts)) {
            return;
        }
        // At either end of the list the popup is hidden, but the letter text and index selection
        // below are still updated.
        if (firstVisibleItem == 0) {
            mShowTagNameView.dismiss();
        } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
            mShowTagNameView.dismiss();
        }

        ArrayList<CommonContactGroupBean.Contact> contacts = mGroup.contacts;
        // The first visible contact's py letter drives both the popup text and the highlighted
        // index letter.
        CommonContactGroupBean.Contact ccb = contacts.get(firstVisibleItem);
        String tagName = ccb.py;
        mShowTagNameView.setText(tagName);
        mAlphabetView.setSelection(tagName);
    }

    @Override
    public void onAlphabetTouch(final String s) {
        if (TextUtils.isEmpty(s) || mGroup == null
                || CommonUtils.isEmpty(mGroup.contacts)) {
            return;
        }

        ArrayList<CommonContactGroupBean.Contact> contacts = mGroup.contacts;
        final int size = contacts.size();
        CommonContactGroupBean.Contact ccb;
        // Jumps to the first contact whose py letter equals the touched letter; a letter with no
        // contact moves nothing and shows no popup.
        for (int i = 0; i < size; i++) {
            ccb = contacts.get(i);
            if (s.equals(ccb.py)) {
                mListView.setSelection(i);
                if (!mShowTagNameView.isShowing()) {
                    mShowTagNameView.show();
                }
                mShowTagNameView.setText(s);
                break;
            }
        }
        // 点击任意一个折叠
        collapseAll();
    }

    @Override
    public void onCancel() {
        mShowTagNameView.dismiss();
    }

    /**
     * Stops at the first expanded row, since the accordion in onItemClick keeps at most one row
     * expanded, and refreshes the adapter only if a row changed.
     */
    private void collapseAll() {
        ArrayList<CommonContactGroupBean.Contact> contacts = mGroup.contacts;
        final int size = contacts.size();
        CommonContactGroupBean.Contact ccb;
        boolean flag = false;
        for (int i = 0; i < size; i++) {
            ccb = contacts.get(i);
            if (ccb.aisClicked) {
                ccb.aisClicked = false;
                flag = true;
                break;
            }
        }
        if (flag) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after
            ) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count
            ) {
        final String key = s.toString();
        if (mGroup == null || CommonUtils.isEmpty(mGroup.contacts)) {
            return; // 没数据
        }

        // An empty key ends the search: the backup is copied back into mGroup.contacts, the backup
        // is dropped and the letter index reappears.
        if (key.length() <= 0) {
            // 搜索框刚开始有文字时，做的Backup
            if (mGroupTmp != null) {
                mGroup.contacts.clear();
                mGroup.contacts.addAll(mGroupTmp.contacts);
                mGroupTmp = null;
            }
            hideEmptyView();
            mAdapter.replaceAll(mGroup.contacts);
            mAdapter.notifyDataSetChanged();
            mGroupLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The backup is taken once per search, on the first non-empty key. Every later key filters
        // this full copy, so narrowing the key never searches an already-filtered list.
        if (mGroupTmp == null) {
            // 做一个backup交给mGroupTemp
            mGroupTmp = new CommonContactGroupBean();
            ArrayList<CommonContactGroupBean.Contact> contacts = 
                    new ArrayList<CommonContactGroupBean.Contact>(
                            mGroup.contacts.size());
            contacts.addAll(mGroup.contacts);
            mGroupTmp.contacts = contacts;
        }
        this.goSearchCommon(key);
        // The letter index is hidden while results are filtered.
        mGroupLayout.setVisibility(View.GONE);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 搜索学生
     * 
     * @param key
     *            搜索字段
     */
    private void goSearchCommon(String key) {
        // Scores each contact by how many characters of the key appear in its name; e.g. key "ab"
        // gives a name containing both letters a higher count than one containing only "a".
        SparseArray<Bean> data = new SparseArray<Bean>();

        ArrayList<CommonContactGroupBean.Contact> contactsTmp = mGroupTmp.contacts;

        CommonContactGroupBean.Contact comm;

        String s;
        int k, i = 0;
        int length = key.length();
        int size;
        for (; i < length; i++) {
            // Each key character is matched on its own, so a repeated character in the key counts
            // again for every name that holds it.
            s = String.valueOf(key.charAt(i));
            size = contactsTmp.size();
            for (k = 0; k < size; k++) {
                comm = contactsTmp.get(k);
                String sname = comm.aname;
                if (!CommonUtils.isEmpty(sname)) {
                    if (sname.contains(s)) {
                        // Entries are keyed by the contact's index, so contacts with equal names
                        // stay separate results.
                        int hash = k;
                        Bean bean = data.get(hash);
                        if (bean == null) {
                            bean = new Bean();
                            // A first match leaves count at 2 and every later match adds 1; every
                            // scored contact starts the same way, so only the relative order
                            // matters.
                            bean.count++;
                            bean.idx = k;
                        }
                        bean.count++;
                        data.put(hash, bean);
                    }
                }
            }
        }

        size = data.size();
        if (size != 0) {
            hideEmptyView();
            Log.d("may", "studnet result size: " + size);
            // Results replace mGroup.contacts in place, ordered by score, and take their Contact
            // objects from the backup.
            ArrayList<CommonContactGroupBean.Contact> contacts = mGroup.contacts;
            contacts.clear();
            ArrayList<Bean> beans = getOrderBeans(data);
            for (i = 0; i < size; i++) {
                contacts.add(contactsTmp.get(beans.get(i).idx));
            }
            mAdapter.replaceAll(contacts);
            mAdapter.notifyDataSetChanged();
            data.clear();
            beans.clear();
        } else {
            showEmptyView();
            // With no matches, the whole search text is selected so the next typed character
            // replaces it.
            mSearchView.setSelection(0, mSearchView.getText().length());
        }
    }

    /**
     * 将数据按照出现次数的优先级排序
     * 
     * @param data
     * @return
     */
    private ArrayList<Bean> getOrderBeans(SparseArray<Bean> data) {
        int size = data.size();
        ArrayList<Bean> beans = new ArrayList<Bean>(size);
        for (int i = 0; i < size; i++) {
            final Bean bean = data.valueAt(i);
            binarySearch(bean, beans);
        }
        return beans;
    }

    /**
     * Inserts bean before the first entry with a strictly lower count, keeping the list sorted
     * from highest count to lowest with ties in arrival order; e.g. counts [4,2] plus a 3 give
     * [4,3,2].
     */
    private void binarySearch(Bean bean, ArrayList<Bean> beans) {
        if (beans.isEmpty()) {
            beans.add(bean);
            return;
        }
        boolean flag = true;
        Bean data;
        int size = beans.size();
        for (int i = 0; i < size; i++) {
            data = beans.get(i);
            if (bean.count > data.count) {
                beans.add(i, bean);
                flag = false;
                break;
            }
        }
        if (flag) {
            beans.add(bean);
        }
    }

    /**
     * A search hit: idx is the contact's position in the backup list and count its match score.
     */
    private static class Bean {
        int count;
        int idx;
    }

    @Override
    public void finish() {
        if (mSearchView != null) {
            CommUtils.hintKb(this, mSearchView);
        }
        super.finish();
    }
    
    
}
