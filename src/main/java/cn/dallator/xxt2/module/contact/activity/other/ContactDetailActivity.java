/*
 * Shows one contact group (a class's students or a set of teachers) as a list with an alphabet
 * side index, a search box, pull-to-refresh and an optional multi-select mode. initView reads the
 * intent, picks where the contacts come from, and loads them from the local cache or the network
 * through base-class loaders. The loaded data comes back through onLoadTeachersData or
 * onLoadClassMemData, and both feed initAdapter. Search, scrolling and index touches all read and
 * change the shared mGroup.contacts list. While a search is active, mGroupTmp holds the full
 * unfiltered list so it can be restored later.
 */
package cn.dallator.xxt2.module.contact.activity.other;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.common.adapter.AbstractImageAdapter;
import cn.dallator.xxt2.module.contact.adapter.ContactDetailAdapter;
import cn.dallator.xxt2.module.contact.adapter.ContactDetailAdapter.OnItemSelectedListener;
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
import cn.dallator.xxt2.view.view.ShowTagNamePop.OnStopScrollListener;
import cn.dallator.xxt2.view.widget.AlphabetIndexView;
import cn.dallator.xxt2.view.widget.AlphabetIndexView.OnAlphabetTouchListener;
import cn.dallator.xxt2.view.widget.PullToRefreshView;
import cn.dallator.xxt2.view.widget.PullToRefreshView.OnHeaderRefreshListener;
import cn.dallator.xxt2.view.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 往来对象 -- 列表联系人显示
 * 
 */
public class ContactDetailActivity extends ContactBaseActivity implements OnItemClickListener, OnScrollListener, TextWatcher,
        OnAlphabetTouchListener, OnStopScrollListener, OnItemSelectedListener, OnHeaderRefreshListener {
    /**
     * The list currently shown; search rewrites its contacts in place, so it can hold a filtered
     * subset.
     */
    protected CommonContactGroupBean mGroup;
    private LinearLayout mGroupLayout;
    private String mGroupName;
    private ContactDetailAdapter mAdapter;
    private AlphabetIndexView mAlphabetView;
    private ListView mListView;
    private PullToRefreshView mPullToRefreshView;
    private ShowTagNamePop mShowTagNameView;
    private View mEmptyView;
    private View mShowAllDataView;
    private View mNoDataNetView;
    private View mSearchGroupView;
    private EditText mSearchView;
    private ScrollLayout mScrollLayout;

    /**
     * Read from the "flag_tag" intent extra; turns on the select-all and confirm buttons, and
     * makes item clicks toggle selection instead of expanding a row.
     */
    private boolean mIsMultiSelect = false;
    /**
     * Set only when the intent carries no group; in that mode only subject teachers and head
     * teachers are kept, and Back goes home.
     */
    private boolean mIsParentIdentify = false;
    private Button selectAll = null, mSelectCertainBtn;
    /**
     * Copy of a preselected group passed in multi-select mode; it is held until teachers arrive
     * and is then merged into mGroup once.
     */
    private CommonContactGroupBean mSelectGroup;

    /**
     * Keeps the search bar from being revealed more than once per touch-scroll gesture at the top
     * of the list.
     */
    private boolean mAntiDither;
    /**
     * True only between the start of a touch scroll and the return to idle; onScroll moves the
     * search bar only while it is set.
     */
    private boolean mHasScroll;
    /**
     * Snapshot of the full contact list, taken when the search text first becomes non-empty; null
     * when no search is active.
     */
    private CommonContactGroupBean mGroupTmp;

    private ActivityManagerCommon managerCommon;
    /**
     * Intent extra "enterType"; the value 2 skips the bottom margin and the jump home on Back in
     * parent mode.
     */
    private int enterType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group);
        initView();
    }

    /**
     * Order matters: the views and listeners are set up before any loader runs, because loads can
     * call initAdapter, which needs the list, the empty view and the index. The "flag_data" extra
     * chooses among four cases: a ClassResult shows the students of its first class, no group
     * shows teachers in parent mode, a group with no contacts loads teachers, and a group with
     * contacts is shown directly or, in multi-select, merged with freshly loaded teachers.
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
        // A fully transparent selector, so tapped rows show no highlight.
        mListView.setSelector(new ColorDrawable(0));
        mEmptyView = findViewById(R.id.no_data);
        mSearchGroupView = findViewById(R.id.search_top);
        mSearchView = (EditText) findViewById(R.id.sl_searchName);
        mSearchView.addTextChangedListener(this);
        findViewById(R.id.search_top).setVisibility(View.VISIBLE);

        mShowTagNameView = new ShowTagNamePop(this);
        mShowTagNameView.setOnStopScrollListener(this);

        AlphabetIndexView idxView = new AlphabetIndexView(this);
        idxView.setOnAlphabetTouchListener(this);
        mAlphabetView = idxView;
        LinearLayout groupLayout = (LinearLayout) findViewById(R.id.group_index);
        groupLayout.setVisibility(View.VISIBLE);
        groupLayout.addView(idxView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        mGroupLayout = groupLayout;

        Intent data = getIntent();
        enterType = data.getIntExtra("enterType", 0);
        mIsMultiSelect = data.getBooleanExtra("flag_tag", false);
        View view = findViewById(R.id.select_contact);

        if (mIsMultiSelect) {
            view.setVisibility(View.VISIBLE);
            selectAll = (Button) findViewById(R.id.select_all);
            mSelectCertainBtn = (Button) findViewById(R.id.select_certain);
            mSelectCertainBtn.setText(getResources().getString(R.string.select_certain_nums, 0));

            // Each button gets a Runnable; initViewAction is assumed to run it on click.
            initViewAction(selectAll, selectAll(selectAll));
            initViewAction(mSelectCertainBtn, selectContact());
        } else {
            view.setVisibility(View.GONE);
        }

        String title = TEACHER_GROUP_NAME;
        Parcelable obj = data.getParcelableExtra("flag_data");
        if (obj instanceof ClassResult) {
            ClassResult result = (ClassResult) obj;
            // No class group or a blank class name leaves nothing to show, so the screen closes
            // before the title is set.
            if (CommonUtils.isEmpty(result.Classgroup)) {
                finish();
                return;
            } else {
                title = result.Classgroup.get(0).Classname;
                if (CommonUtils.isEmpty(title)) {
                    Log.w("may", "invalid title: >" + title + "<");
                    finish();
                    return;
                }
                mGroupName = title;
                loadStudentForSingleClass(result);
            }
        } else {
            mGroup = (CommonContactGroupBean) obj;
            if (mGroup != null) {
                title = mGroup.groupName;
                mGroupName = mGroup.groupName;
            }
            if (mGroup == null) {
                mGroupName = TEACHER_GROUP_NAME;
                mIsParentIdentify = true;
                title = getResources().getString(R.string.teacher_dial_relation);
                hideLeftIconButton();
                initData();
            } else if (CommonUtils.isEmpty(mGroup.contacts)) {
                if (!loadTeacherFromLocal()) {
                    loadTeacherFromNet(null);
                }
                title = "选择老师";
            } else {
                if (selectAll != null) {
                    boolean hasSelected = false;
                    for (Contact contact : mGroup.contacts) {
                        if (contact.isSelected) {
                            hasSelected = true;
                            break;
                        }
                    }
                    // The button's tag, keyed by its own id, holds what the next click will do:
                    // true selects all, false clears all. If any contact arrives already selected,
                    // the next click clears.
                    selectAll.setTag(selectAll.getId(), !hasSelected);
                    if (hasSelected) {
                        selectAll.setText(R.string.select_none);
                    }

                    // The list is not shown yet; it waits for the teacher load, where
                    // onLoadTeachersData merges this copy back in.
                    mSelectGroup = new CommonContactGroupBean();
                    mSelectGroup.copyOf(mGroup);
                    if (!loadTeacherFromLocal()) {
                        loadTeacherFromNet(null);
                    }
                }
                if (mSelectGroup == null) {
                    initData(mGroup);
                }
            }
        }

        setTopTitle(title);
        setRightIconButtonBackground(R.drawable.btn_refresh);
    }

    /**
     * Used only in parent mode: the local cache is tried first, and the progress indicator and
     * network load run only when the cache gives nothing.
     */
    private void initData() {
        if (enterType != 2) {
            setBottomMargin();
        }
        if (!loadTeacherFromLocal()) {
            initProgress();
            loadClassTeachers();
        }
    }

    private void initData(CommonContactGroupBean group) {
        initAdapter(group);
    }

    @SuppressLint("DefaultLocale")
    private void initAdapter(CommonContactGroupBean group) {
        mPullToRefreshView.onHeaderRefreshComplete();
        checkNoNetAndData();
        if (group == null || CommonUtils.isEmpty(group.contacts)) {
            showEmptyView();
            mGroupLayout.setVisibility(View.GONE);
            return;
        }
        ArrayList<Contact> contacts = group.contacts;
        // 去除除【科任老师】和【班主任】以外的教师
        if (mIsParentIdentify) {
            // The i-- after each removal keeps the loop from skipping the element that shifts into
            // the freed slot. Example: titles [other, other, 班主任] remove index 0, then index 0
            // again, and keep 班主任.
            for (int i = 0; i < contacts.size(); i++) {
                if (!contacts.get(i).atitle.equals("科任老师") && !contacts.get(i).atitle.equals("班主任")) {
                    contacts.remove(i);
                    i--;
                }
            }
        }

        if (mAdapter == null) {
            mAdapter = new ContactDetailAdapter(mImageFetcher, this, contacts, isTeacherGroup(mGroupName), mIsMultiSelect);
            mListView.setAdapter(mAdapter);
            mAdapter.setOnItemSelectedListener(this);
        } else {
            mAdapter.replaceAll(contacts);
        }

        hideEmptyView();

        mGroupLayout.setVisibility(View.VISIBLE);
        if (mGroupLayout.getVisibility() == View.VISIBLE) {
            HashSet<String> set = new HashSet<String>(26);
            for (Contact t : contacts) {
                if (t == null || TextUtils.isEmpty(t.aname)) {
                    continue;
                }
                // Only the first character of the name is converted. If the result is longer than
                // one character, the part before the first comma is kept and upper-cased. That
                // letter is both added to the index set and stored in py for scroll and index
                // lookups.
                String name = CommonUtils.converterToFirstSpell(t.aname.substring(0, 1));
                if (name != null) {
                    if (name.length() > 1) {
                        name = name.split(",")[0];
                    }
                    name = name.toUpperCase();
                    set.add(name);
                    t.py = name;
                }
            }
            mAlphabetView.setAvailableAphabet(set);
            mGroupLayout.setVisibility(View.VISIBLE);
            set.clear();
        }
    }

    @Override
    protected AbstractImageAdapter getImageAdapter() {
        return mAdapter;
    }

    private void loadStudentForSingleClass(ClassResult result) {
        String cname = result.Classgroup.get(0).Classname;
        // The class name's hashCode is the cache key shared by the local read and the network
        // load.
        int cacheFlag = cname.hashCode();
        if (!loadStudentsFromLocal(cname, cacheFlag)) {
            loadStudentMember(result, cacheFlag);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Stores the refresh time, which initView shows in the header next time, then reloads the
        // same way as the refresh button.
        mPreHelper.setContactTime(System.currentTimeMillis());
        onRightIconButtonClick(null);
    }

    @Override
    protected void onRightIconButtonClick(Button right) {
        // Clearing the search first makes onTextChanged put back the full list before the reload
        // replaces it.
        if (mSearchView.getEditableText().length() > 0) {
            mSearchView.setText("");
        }
        if (mIsParentIdentify) {
            super.onRightIconButtonClick(right);
        } else if (isTeacherGroup(mGroupName)) {
            loadTeacherFromNet(null);
        } else {
            loadStudentFromNet();
        }
    }

    @Override
    protected void onLoadTeachersData(TeacherResult teacher) {
        // The converted teachers are copied into the existing mGroup object, which is created only
        // if none exists. If a preselected group is pending, its contacts go to mGroup.replace and
        // the pending copy is dropped, so the merge happens only once.
        CommonContactGroupBean contact = teacher2Common(teacher);
        if (mGroup == null) {
            mGroup = new CommonContactGroupBean();
        }
        mGroup.copyOf(contact);

        if (mSelectGroup != null) {
            mGroup.replace(mSelectGroup.contacts);
            mSelectGroup = null;
        }

        initAdapter(mGroup);
    }

    @Override
    protected void onLoadClassMemData(ClassMemResult members) {
        // Only the returned group whose name equals mGroupName is copied in. If none matches,
        // mGroup keeps whatever it held before initAdapter runs.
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

    /**
     * Flips every contact to the action stored in the button's tag, which defaults to true (select
     * all) when no tag is set. It then stores the opposite action in the tag and labels the button
     * with it. Example: the first click selects all, shows select_none and stores false.
     */
    private Runnable selectAll(final View v) {
        return new Runnable() {
            @Override
            public void run() {
                if (mGroup == null) {
                    return;
                }
                ArrayList<Contact> group = mGroup.contacts;
                if (CommonUtils.isEmpty(group)) {
                    return;
                }

                String s;
                boolean flag = true;
                int id = v.getId();
                Object tag = v.getTag(id);
                if (tag != null) {
                    flag = (Boolean) tag;
                }
                if (flag) {
                    s = getResources().getString(R.string.select_none);
                } else {
                    s = getResources().getString(R.string.select_all);
                }
                v.setTag(id, !flag);

                ((Button) v).setText(s);
                for (Contact contact : group) {
                    contact.isSelected = flag;
                }
                mAdapter.notifyDataSetChanged();
            }
        };
    };

    /**
     * Reads from the unfiltered snapshot while a search is active. The snapshot holds the same
     * Contact objects as the filtered list, so selections made while filtering are still seen.
     * Each selected contact is copied into a new Teacher before being handed over.
     */
    private Runnable selectContact() {
        return new Runnable() {
            @Override
            public void run() {
                if (mGroup == null) {
                    return;
                }
                ArrayList<Contact> contacts = mGroupTmp != null ? mGroupTmp.contacts : mGroup.contacts;
                ArrayList<Teacher> teachers = new ArrayList<Teacher>();
                for (Contact con : contacts) {
                    if (con.isSelected) {
                        Teacher t = new Teacher();
                        t.copyOf(con);
                        teachers.add(t);
                    }
                }
                doConfirmBtn(teachers);
            }
        };
    };

    /**
     * Receives the selected teachers when the confirm button is pressed; it does nothing in this
     * class, and a subclass can override it since it is protected.
     */
    protected void doConfirmBtn(ArrayList<Teacher> selectTeachers) {

    }

    @Override
    public void onSelected(int size) {
        // Called by the adapter with the current selection count, which fills the confirm button's
        // label.
        mSelectCertainBtn.setText(getResources().getString(R.string.select_certain_nums, size));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<Contact> group = mGroup.contacts;
        Contact con = group.get(position);
        if (!mIsMultiSelect) {
            for (Contact cc : group) {
                if (cc != con) {
                    cc.aisClicked = false;
                }
            }

            con.aisClicked = !con.aisClicked;
            boolean expand = con.aisClicked;

            mAdapter.notifyDataSetChanged();

            int firstVisible = mListView.getFirstVisiblePosition();
            // True when the row is in the lower half of the visible range. Example: visible rows
            // 10 to 20 and position 17 give 7 > 5, so an expanding row scrolls to 19 to bring the
            // rows below it into view.
            boolean i = (position - firstVisible) > ((mListView.getLastVisiblePosition() - firstVisible) / 2);
            if (expand && i) {
                mListView.smoothScrollToPosition(position + 2);
            }
        } else {
            con.isSelected = !con.isSelected;

            if (selectAll != null) {
                String s;
                boolean hasUnselected = false;
                for (int i = 0; i < group.size(); i++) {
                    if (!group.get(i).isSelected) {
                        hasUnselected = true;
                        break;
                    }
                }
                if (!hasUnselected) {
                    s = getResources().getString(R.string.select_none);
                } else {
                    s = getResources().getString(R.string.select_all);
                }
                selectAll.setText(s);
                // The tag is set the same way selectAll sets it: if any contact is unselected, the
                // next click selects all.
                selectAll.setTag(selectAll.getId(), hasUnselected);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean hasData() {
        // A search with no hits empties mGroup.contacts but leaves the snapshot full, so that case
        // still counts as having data.
        return ((mGroup != null && !CommonUtils.isEmpty(mGroup.contacts)) || (mGroupTmp != null && !CommonUtils.isEmpty(mGroupTmp.contacts)));
    }

    @Override
    protected void onResume() {
        // Clearing the search text triggers onTextChanged, which puts the full list back before
        // the screen shows again.
        Editable editor = mSearchView.getText();
        if (editor.length() > 0) {
            editor.clear();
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
        super.dismiss();
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        // Both lists are separate ArrayLists, so each is cleared on its own.
        // AsyncImageLoader.clear then drops image loading state.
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
            // In parent mode the screen was opened without a group. Unless enterType is 2, Back
            // also launches the home screen before the default handling runs.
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

    @Override
    public void onStopScroll() {
        // A zero-distance smooth scroll stops a fling in progress when the tag popup asks for it.
        mListView.smoothScrollBy(0, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mGroup == null) {
            return;
        }

        int pos = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();

        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            mImageFetcher.setPauseWork(true);
        } else {
            mImageFetcher.setPauseWork(false);
        }

        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            mHasScroll = false;
        default:
            mAntiDither = false;
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mHasScroll = true;
            mAntiDither = true;
            if (pos == 0 && mSearchGroupView != null) {
                mScrollLayout.scrollDown(mSearchGroupView.getHeight(), view);
            }
            break;
        }

        ArrayList<Contact> contacts = mGroup.contacts;
        int lastPos = contacts.size() - 1;
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            mShowTagNameView.dismiss();
        } else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mShowTagNameView.dismiss();
            collapseAll();
        } else {
            if (pos == 0 || last == lastPos) {
                return;
            }
            if (!mShowTagNameView.isShowing()) {
                mShowTagNameView.show();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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

        if (firstVisibleItem == 0) {
            mShowTagNameView.dismiss();
        } else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            mShowTagNameView.dismiss();
        }

        ArrayList<Contact> contacts = mGroup.contacts;
        // firstVisibleItem is used directly as an index into mGroup.contacts, so it relies on the
        // list having no header rows.
        Contact ccb = contacts.get(firstVisibleItem);
        String tagName = ccb.py;
        mShowTagNameView.setText(tagName);
        mAlphabetView.setSelection(tagName);
    }

    @Override
    public void onAlphabetTouch(String s) {
        if (TextUtils.isEmpty(s) || mGroup == null || CommonUtils.isEmpty(mGroup.contacts)) {
            return;
        }

        ArrayList<Contact> contacts = mGroup.contacts;
        int size = contacts.size();
        for (int i = 0; i < size; i++) {
            Contact ccb = contacts.get(i);
            if (s.equals(ccb.py)) {
                mListView.setSelection(i);
                if (!mShowTagNameView.isShowing()) {
                    mShowTagNameView.show();
                }
                mShowTagNameView.setText(s);
                break;
            }
        }
        collapseAll();
    }

    @Override
    public void onCancel() {
        mShowTagNameView.dismiss();
    }

    private void collapseAll() {
        // Stops at the first expanded row, because single-select clicks keep at most one row
        // expanded, and redraws only if something changed.
        ArrayList<Contact> contacts = mGroup.contacts;
        boolean flag = false;
        for (int i = 0, size = contacts.size(); i < size; i++) {
            Contact ccb = contacts.get(i);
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String key = s.toString();

        if (mGroup == null || CommonUtils.isEmpty(mGroup.contacts)) {
            return;
        }

        if (key.length() <= 0) {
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

        if (mGroupTmp == null) {
            mGroupTmp = new CommonContactGroupBean();
            ArrayList<Contact> contacts = new ArrayList<Contact>(mGroup.contacts.size());
            contacts.addAll(mGroup.contacts);
            mGroupTmp.contacts = contacts;
        }

        goSearchCommon(key);

        mGroupLayout.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Scores each contact by how many characters of the key appear anywhere in its name, and
     * rebuilds mGroup.contacts with the matches, highest score first. A contact's first hit leaves
     * its count at 2, and each later hit adds 1. Example: key "ab" with names "abc" and "b" gives
     * counts 3 and 2, so "abc" comes first. Repeated key characters count again.
     */
    private void goSearchCommon(String key) {
        SparseArray<Bean> data = new SparseArray<Bean>();
        ArrayList<Contact> contactsTmp = mGroupTmp.contacts;

        for (int i = 0, length = key.length(); i < length; i++) {
            String s = String.valueOf(key.charAt(i));
            for (int k = 0, size = contactsTmp.size(); k < size; k++) {
                Contact comm = contactsTmp.get(k);
                String sname = comm.aname;
                if (!CommonUtils.isEmpty(sname) && sname.contains(s)) {
                    // The key is the contact's index in the snapshot, so each contact gets a
                    // single Bean no matter how many characters match.
                    int hash = k;
                    Bean bean = data.get(hash);
                    if (bean == null) {
                        bean = new Bean();
                        bean.count++;
                        bean.idx = k;
                    }
                    bean.count++;
                    data.put(hash, bean);
                }
            }
        }

        int size = data.size();
        if (size == 0) {
            showEmptyView();
            // With no matches the list is left as it was under the empty view, and the whole
            // search text is selected so the next keystroke replaces it.
            mSearchView.setSelection(0, mSearchView.getText().length());
            return;
        }
        hideEmptyView();
        Log.d("may", "studnet result size: " + size);

        ArrayList<Contact> contacts = mGroup.contacts;
        contacts.clear();
        ArrayList<Bean> beans = getOrderBeans(data);
        for (int i = 0; i < size; i++) {
            contacts.add(contactsTmp.get(beans.get(i).idx));
        }

        mAdapter.replaceAll(contacts);
        mAdapter.notifyDataSetChanged();

        data.clear();
        beans.clear();
    }

    /**
     * The SparseArray yields Beans in ascending index order. Each one is inserted into the ordered
     * list, so contacts with equal counts keep their original order.
     */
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
     * Scans from the front and inserts the bean before the first entry with a lower count, or
     * appends it if there is none, so the list stays sorted by count from highest to lowest.
     */
    private void binarySearch(Bean bean, ArrayList<Bean> beans) {
        if (beans.isEmpty()) {
            beans.add(bean);
            return;
        }

        boolean flag = true;
        for (int i = 0, size = beans.size(); i < size; i++) {
            Bean data = beans.get(i);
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

    @Override
    public void finish() {
        // Calls CommUtils.hintKb with the search field before the activity closes.
        if (mSearchView != null) {
            CommUtils.hintKb(this, mSearchView);
        }
        super.finish();
    }

    /**
     * idx is a position in mGroupTmp.contacts, and count is that contact's match score used for
     * ordering.
     */
    private static class Bean {
        int idx, count;
    }
}
