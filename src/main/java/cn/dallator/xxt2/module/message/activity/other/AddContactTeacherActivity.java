/*
 * Lets a teacher choose who receives a notice or assignment. Two swipeable pages show either a
 * single expandable group of cached teachers or the custom groups. Cached teacher, class and group
 * data is shown at once. Anything missing is fetched through GroupBiz, whose results arrive in
 * resolveResultData. Selections passed in the launching Intent are restored. Confirming either
 * opens M_PublishActivity or returns the choice to the caller, depending on the entry type. Page
 * index, selection lists, pending tasks and the isBack flag are shared by the paging, loading and
 * result-handling methods.
 */
package cn.dallator.xxt2.module.message.activity.other;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import cn.dallator.xxt2.module.message.activity.manager.M_PublishActivity;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.widget.PullToRefreshView;
import cn.dallator.xxt2.view.widget.ScrollIndicationView;
import cn.dallator.xxt2.view.widget.ScrollPager;

import java.util.ArrayList;

/**
 * ScrollPager.OnScrollListener keeps the indicator and tabs in step with swipes. OnClickListener
 * handles the tab, top bar and bottom buttons. OnHeaderRefreshListener triggers a reload on
 * pull-to-refresh.
 */
public class AddContactTeacherActivity extends BaseActivity implements ScrollPager.OnScrollListener, View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
    private TextView top_bar_tv;
    private Button left_btn, right_btn, selectButton, okButton;
    /**
     * Used as the request code for the group manager screen, and also as the result code
     * onActivityResult must receive before it accepts the returned group list.
     */
    public static final int TO_MANAGER_GROUP = 100;
    /**
     * Request code for the class manager screen; onActivityResult likewise requires the result
     * code to equal it.
     */
    public static final int TO_MANAGER_CLASS = 101;
    private ExpandableListView studentList;
    private ListView groupList, classList;
    private GroupBiz groupBiz;
    private ScrollPager mScrollPager;
    private ScrollIndicationView mIndicatorView;
    private LinearLayout bottomLayout;
    /**
     * Values of enterType read from the "enterType" extra. AGAIN makes the load callbacks rebuild
     * the preselection from the "selectIds" string when no "selectList" is passed.
     */
    public static final int NORMAL = 1;
    public static final int AGAIN = 2;
    public static final int TIMES = 3;
    private View mEmptyView;
    /**
     * Expandable-list data for page 0. initClassMems fills it from the teacher cache, but
     * getCacheClass replaces it when cached class members exist.
     */
    private ArrayList<ClassMemResult.ClassMem> classMems;
    private ArrayList<ClassResult.Classgroup> commGroups;
    private ArrayList<ClassResult.Classgroup> selectedClasses;
    private ArrayList<GroupResult.Customgroup> groups;
    /**
     * Students, groups and classes picked before this screen opened, read from the Intent and
     * handed to the adapters as their initial selection.
     */
    private ArrayList<ClassMemResult.Users> selectedStudents;
    private ArrayList<GroupResult.Customgroup> selectedGroups;
    private SelectStudentByClassAdapter secondStudentAdapter;
    private CommonWkListEntity entity;
    private CommClassAdapter commAdapter;
    private SelectGroupAdapter selectGroupAdapter;
    /**
     * Current page: 0 is the expandable member list and 1 is the group list. It also indexes
     * mBtns, so it must stay within 0..1.
     */
    private int selectIndex = 0;
    private int enterType = NORMAL;
    private PreferencesHelper helper;
    /**
     * Tab buttons in page order; each button's tag holds its page index, which changePage reads.
     */
    private ArrayList<Button> mBtns = new ArrayList<Button>(2);
    private PullToRefreshView mPullRefreshView;

    private View mShowDataView;
    private View mNoNetDataView;
    /**
     * Pending loads. resolveResultData clears each one on completion and dismisses the progress
     * bar only once the other is also null.
     */
    private AsyncTaskLoader mGetClassTask;
    private AsyncTaskLoader mGetGroupTask;
    /**
     * Set when a manager screen returns data. The next page switch then keeps the adapter's
     * selection instead of clearing it, and resets the flag.
     */
    private boolean isBack = false;

    /**
     * Views must exist before initData, because the cache loaders it starts immediately update
     * okButton, the lists and the pager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_commonwork_contact_teacher);
        initImageFetcher(
                (int) getResources().getDimension(R.dimen.comm_icon_size),
                R.drawable.default_portrait);
        initview();
        initData();
    }

    /**
     * Builds both pages, the indicator and the button listeners; the lists are inflated without a
     * parent and then attached to the pager.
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
        initButton(R.id.add_firstButton, 0);
        initButton(R.id.add_secondButton, 1);
        selectButton = (Button) findViewById(R.id.add_selectAll);
        okButton = (Button) findViewById(R.id.add_okButton);
        mEmptyView = findViewById(R.id.empty_view);
        LayoutInflater inflater = getLayoutInflater();

        // 分组列表
        groupList = (ListView) inflater.inflate(
                R.layout.activity_add_contact_list, null);
        // 班级列表
        classList = (ListView) inflater.inflate(
                R.layout.activity_add_contact_list, null);
        studentList = (ExpandableListView) inflater
                .inflate(R.layout.activity_add_contact_expand_list, null);

        // The pull-to-refresh view is given the pager so it can coordinate with the horizontal
        // paging.
        ScrollPager pager = (ScrollPager) findViewById(R.id.add_centerLayout);
        pager.setOnScrollListener(this);
        pager.setInsensitive();
        mPullRefreshView.setScrollPager(pager);
        mScrollPager = pager;

        LinearLayout indicatorParent = (LinearLayout) this
                .findViewById(R.id.scroll_indicator);
        mIndicatorView = new ScrollIndicationView(this);
        // Two pages, matching the two views added to the pager below.
        mIndicatorView.pager = 2;
        mIndicatorView.setDrawable(BitmapFactory.decodeResource(getResources(),
                R.drawable.scroll_indicator));
        indicatorParent.addView(mIndicatorView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Add order fixes page indices: studentList is page 0 and groupList page 1. These match
        // the tags set by initButton.
        pager.addView(studentList, lp);
        pager.addView(groupList, lp);
        // Runs before setAdapterView so classMems already holds the teacher group if the cache had
        // one.
        initClassMems();

        mPullRefreshView.setAdapterView(studentList);
        top_bar_tv.setText(getResources().getString(R.string.publish_object));
        right_btn.setText(getResources().getString(R.string.group_manager));

        // Returning true consumes group clicks, so the groups that updateStudentList expands can
        // never be collapsed.
        studentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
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
     * The tag (0 or 1) is the page index that changePage scrolls to. The cast assumes the view is
     * a Button.
     */
    private View initButton(int resId, Object tag) {
        View button = findViewById(resId);
        button.setOnClickListener(this);
        button.setTag(tag);
        mBtns.add((Button) button);
        return button;
    }

    /**
     * Reads the launch extras first, because getCacheClass and getCacheGroup consult selectIndex
     * and enterType when restoring selections.
     */
    private void initData() {
        helper = new PreferencesHelper(this);
        Intent getIntent = getIntent();
        groupBiz = new GroupBiz(getApplicationContext());
        selectIndex = getIntent.getIntExtra("selectIndex", 0);
        entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
        enterType = getIntent.getIntExtra("enterType", NORMAL);
        getCacheClass();
        getCacheGroup();
        if (entity != null) {
            // The header icon depends on whether the passed entity's name equals a fixed literal.
            if (entity.name.equals("布置作业")) {
                setCenterImg(R.drawable.notice_head_icon20);
            } else {
                setCenterImg(R.drawable.notice_head_icon18);
            }
        }
    }

    /**
     * 获取Class缓存数据
     */
    private void getCacheClass() {
        // Cache-first load. With cached classes, their ids are joined to look up cached members,
        // and a network fetch happens only for members that are missing. Without cached classes,
        // the full class fetch runs and resolveResultData chains the member fetch.
        ClassResult clsResult = groupBiz.getCacheClass();
        if (clsResult != null) {
            getCommClassesSuccess(clsResult);
            String ids = groupBiz.builderCommClassesId(commGroups);
            ClassMemResult memResult = groupBiz.getCacheClassMem(ids);
            if (memResult != null) {
                classMems = memResult.Classes;
                getStudentSuccess();
            } else {
                mGetClassTask = groupBiz.doAsyncGetClassMem(ids, this, false);
            }
        } else {
            // The progress bar is dismissed later in resolveResultData.
            showTopProgressBar();
            mGetClassTask = groupBiz.doAsyncGetClass(this, false, false);
        }
    }

    /**
     * 获取Group缓存数据
     */
    private void getCacheGroup() {
        // Shows cached custom groups if present; otherwise fetches them, and the result arrives in
        // resolveResultData as a GroupResult.
        GroupResult groupResult = groupBiz.getCacheSystemGroup();
        if (groupResult != null) {
            groups = groupResult.Customgroup;
            getGroupSuccess();
        } else {
            showTopProgressBar();
            mGetGroupTask = groupBiz.doAsyncGetGroupForSystem(this, false);
        }
    }

    /**
     * Stores the classes. Preselection is restored only when page 0 is active: the "selectList"
     * extra is used as is, and in AGAIN mode ids from "selectIds" are resolved against the loaded
     * classes.
     */
    private void getCommClassesSuccess(ClassResult result) {
        commGroups = result.Classgroup;
        if (selectIndex == 0) {
            selectedClasses = this.getIntent().getParcelableArrayListExtra("selectList");
            if (selectedClasses == null) {
                if (enterType == AGAIN) {
                    String ids = this.getIntent().getStringExtra("selectIds");
                    selectedClasses = groupBiz.getClassesByIds(commGroups, ids);
                    okButton.setText("确定选择(" + selectedClasses.size() + ")");
                }
            } else {
                okButton.setText("确定选择(" + selectedClasses.size() + ")");
            }
            // Switches to the requested tab, which also builds or refreshes that page's adapter.
            changePage(mBtns.get(selectIndex));
        }
    }

    /**
     * The first call creates the adapter with the initial selection. Later calls only swap in the
     * new list, so an updated group list from the manager screen keeps the same adapter.
     */
    private void updateGrouplist() {
        if (selectGroupAdapter == null) {
            selectGroupAdapter = new SelectGroupAdapter(this, groups, okButton, selectButton);
            selectGroupAdapter.setSelectedItems(selectedGroups);
            groupList.setAdapter(selectGroupAdapter);
        } else {
            selectGroupAdapter.setList(groups);
        }
    }

    /**
     * The adapter receives okButton and selectButton, presumably to update their labels as items
     * are checked.
     */
    private void updateCommClassList() {
        if (commAdapter == null) {
            commAdapter = new CommClassAdapter(this, commGroups, okButton, selectButton);
            commAdapter.setSelectedItems(selectedClasses);
            classList.setAdapter(commAdapter);
        } else {
            commAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On first build every group is expanded. Together with the consumed group clicks, all members
     * stay visible.
     */
    private void updateStudentList() {
        if (secondStudentAdapter == null) {
            secondStudentAdapter = new SelectStudentByClassAdapter(mImageFetcher, this, classMems, okButton, selectButton);
            secondStudentAdapter.setSelectList(selectedStudents);
            studentList.setAdapter(secondStudentAdapter);

            // j caches getGroupCount once; with the teacher-only data there is one group.
            for (int i = 0, j = secondStudentAdapter.getGroupCount(); i < j; i++) {
                studentList.expandGroup(i);
            }
        } else {
            secondStudentAdapter.notifyDataSetChanged();
        }
    }

    private void showGroupEmptyView() {
        bottomLayout.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
        final TextView mEmptyTv = (TextView) findViewById(R.id.other_empty_view);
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
     * Hides the confirm bar and shows the shared empty view with the no-matching-data message.
     */
    private void showEmptyView() {
        bottomLayout.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
        TextView mEmptyTv = (TextView) mEmptyView.findViewById(R.id.other_empty_view);
        mEmptyTv.setVisibility(View.VISIBLE);
        mEmptyTv.setText(getResources().getString(R.string.no_condition_fit_data));
    }

    /**
     * Restores the bottom bar and hides the empty view; changePage calls it before each page
     * decides whether it is empty.
     */
    private void hideEmptyView() {
        bottomLayout.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Central page switch, used for tab clicks, finished swipes and the initial page after
     * loading. If the target already equals selectIndex it calls scrollToPage; otherwise it calls
     * setCurrentPage. It then resets the button labels, highlights the chosen tab, and refreshes
     * that page's list.
     */
    private void changePage(View v) {
        Object obj = v.getTag();
        if (obj instanceof Integer) {
            int pageIdx = (Integer) obj;
            Log.d("may", "select idx: " + selectIndex + ", pageIdx: " + pageIdx);
            if (selectIndex == pageIdx) {
                mScrollPager.scrollToPage(pageIdx);
            } else {
                mScrollPager.setCurrentPage(pageIdx);
            }
            selectIndex = pageIdx;
            // Resets the count label on every switch; the target page's adapter may then clear or
            // keep its selection depending on isBack.
            okButton.setText("确定选择(0)");
            selectButton.setText("全　选");
            hideEmptyView();
            int size = mBtns.size();
            Button view;
            // Only the tapped tab gets setClicks, which disables it. All others are re-enabled, so
            // exactly one tab is inactive at a time.
            for (int i = 0; i < size; i++) {
                view = mBtns.get(i);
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

    /**
     * Points pull-to-refresh at the member list. When isBack is set, the adapter gets classMems
     * again instead of having its selection cleared, and the flag is consumed.
     */
    private void onParentChanged() {
        mPullRefreshView.setAdapterView(studentList);
        if (secondStudentAdapter == null) {
            bottomLayout.setVisibility(View.VISIBLE);
            updateStudentList();
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            // A normal tab switch clears any earlier member selection.
            if (!isBack) {
                secondStudentAdapter.setSelectNone();
            } else {
                isBack = false;
                secondStudentAdapter.setList(classMems);
            }
        }
        right_btn.setVisibility(View.GONE);
    }

    /**
     * Empty or missing groups show the empty view. Otherwise the adapter is built once and later
     * either cleared or, after returning from the group manager, just refreshed.
     */
    private void onGroupChanged() {
        mPullRefreshView.setAdapterView(groupList);

        if (CommonUtils.isEmpty(groups)) {
            showEmptyView();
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
        right_btn.setVisibility(View.GONE);
        right_btn.setText(getResources().getString(R.string.group_manager));
    }

    /**
     * Marks the active tab: black, larger text and disabled. Disabling is what makes
     * onViewScrollFinished ignore the page already shown.
     */
    private void setClicks(Button button) {
        button.setTextColor(Color.BLACK);
        button.setTextSize(18);
        button.setEnabled(false);
    }

    /**
     * Inactive tab style, which re-enables the button so it can be tapped or reached by a swipe.
     */
    private void setClick(Button button) {
        button.setTextColor(getResources().getColor(R.color.comm_content_gray));
        button.setTextSize(16);
        button.setEnabled(true);
    }

    /**
     * Tab buttons share one path, changePage, which reads the page from the button's tag.
     */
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
            case R.id.top_bar_left_btn:
                finish();
                break;
            case R.id.top_bar_right_btn:
                // The top-right button opens group management only on the group page.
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

    /**
     * The returned list is handled in onActivityResult under TO_MANAGER_GROUP.
     */
    private void toManagerGroup() {
        Intent intent = new Intent(this, M_GroupManagerActivity.class);
        intent.putExtra("flag", 1);
        startActivityForResult(intent, TO_MANAGER_GROUP);
    }

    /**
     * Confirms only the active page's adapter selection. An empty selection shows a toast and
     * stops. The chosen list goes under "selectedData", and nothing happens if that page's adapter
     * was never built.
     */
    private void doconfirm() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String tip = getResources().getString(R.string.select_relation_first);
        if (selectIndex == 0) {
            if (secondStudentAdapter != null) {
                selectedStudents = secondStudentAdapter.getStudentItems();
                if (selectedStudents.size() <= 0) {
                    ToastUtil.showMessage(this, tip);
                    return;
                }
                bundle.putParcelableArrayList("selectedData", selectedStudents);
                toStartPublish(intent, bundle);
            }
        }
        if (selectIndex == 1) {
            if (selectGroupAdapter != null) {
                selectedGroups = selectGroupAdapter.getSelectedGroups();
                if (selectedGroups.size() <= 0) {
                    ToastUtil.showMessage(this, tip);
                    return;
                }
                bundle.putParcelableArrayList("selectedData", selectedGroups);
                toStartPublish(intent, bundle);
            }
        }
    }

    /**
     * Both paths include the "selectIndex" page so the receiver knows whether "selectedData" holds
     * members or groups.
     */
    private void toStartPublish(Intent intent, Bundle bundle) {
        bundle.putInt("selectIndex", selectIndex);
        // NORMAL opens M_PublishActivity with the entity and "where" 0 and leaves this screen on
        // the stack.
        if (enterType == NORMAL) {
            intent.putExtras(bundle);
            bundle.putSerializable("entity", entity);
            intent.putExtras(bundle);
            intent.putExtra("where", 0);
            intent.setClass(this, M_PublishActivity.class);
            startActivity(intent);
        } else {
            // Every other entry type returns the selection to the caller with result code 0 and
            // closes.
            intent.putExtras(bundle);
            setResult(0, intent);
            finish();
        }
    }

    /**
     * Toggles the active page's adapter between all and none, based on its isSelectAll flag.
     */
    private void selectAll() {
        if (selectIndex == 0) {
            if (secondStudentAdapter != null) {
                if (secondStudentAdapter.isSelectAll) {
                    secondStudentAdapter.setSelectNone();
                } else {
                    secondStudentAdapter.setSelectAll();
                }
            }
        }

        if (selectIndex == 1) {
            if (selectGroupAdapter != null) {
                if (selectGroupAdapter.isSelectAll) {
                    selectGroupAdapter.setSelectNone();
                } else {
                    selectGroupAdapter.setSelectAll();
                }
            }
        }
    }

    /**
     * Accepts group or class data only when the result code equals the request code. A group
     * result replaces the group list and shows or hides the empty view by its size. A class result
     * re-runs the cached class load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_MANAGER_GROUP) {
            if (resultCode == TO_MANAGER_GROUP) {
                // Marks the return so the next onGroupChanged or onParentChanged keeps the current
                // selection.
                isBack = true;
                if (data != null) {
                    groups = data.getParcelableArrayListExtra("grouplist");
                    if (groups.size() == 0) {
                        showEmptyView();
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                    }
                    updateGrouplist();
                }
            }
        } else if (requestCode == TO_MANAGER_CLASS) {
            if (resultCode == TO_MANAGER_CLASS) {
                if (data != null) {
                    isBack = true;
                    getCacheClass();
                }
            }
        }

    }

    /**
     * Builds page 0 data from the cached teacher list: one group with a fixed title holding one
     * Users entry per teacher. Id is copied into both Identityid and Sid. Without a teacher cache,
     * classMems is left unchanged.
     */
    public void initClassMems() {
        groupBiz = new GroupBiz(this);
        helper = new PreferencesHelper(this);
        TeacherResult teacherResult = groupBiz.doGetCacheTeacher(this, null);
        if (teacherResult != null) {
            ClassMemResult.ClassMem clsMem = new ClassMemResult.ClassMem();
            clsMem.Class = "所有教师";
            clsMem.Users = new ArrayList<ClassMemResult.Users>();
            int count = 0;
            // Each teacher's isClicked flag carries over as the initial check state.
            for (TeacherResult.Teacher teacher : teacherResult.teachers) {
                ClassMemResult.Users entity = new ClassMemResult.Users();
                entity.Identityid = teacher.Id;
                entity.Sid = teacher.Id;
                entity.Sname = teacher.Tname;
                entity.Photo = teacher.Photo;
                entity.Position = teacher.Position;
                entity.Telephone = teacher.Telephone;
                // 是否选中
                entity.isCheck = teacher.isClicked;
                clsMem.Users.add(entity);
                count++;
            }
            // Wrapped in a one-element list because the expandable adapter expects a list of
            // groups.
            ArrayList<ClassMemResult.ClassMem> memList = new ArrayList<ClassMemResult.ClassMem>();
            memList.add(clsMem);

            classMems = memList;
        }
    }

    /**
     * Callback for GroupBiz async loads, dispatched on result type. Class results chain a member
     * fetch. Group results update the list only when Result is 0. Member results finish the page-0
     * load.
     */
    @Override
    public void resolveResultData(IResult result) {
        if (result instanceof ClassMemResult) {
            mGetClassTask = null;
            // The progress bar is shared by both loads, so it closes only when the group task has
            // also finished.
            if (mGetGroupTask == null) {
                dismiss();
            }
            getStudentSuccess();

        } else if (result instanceof GroupResult) {
            mGetGroupTask = null;
            if (mGetClassTask == null) {
                dismiss();
            }
            GroupResult gr = (GroupResult) result;
            String code = new StringBuilder(String.valueOf(gr.Result)).toString();
            mPullRefreshView.onHeaderRefreshComplete();
            // Result is turned into a string and compared with "0". Any other code leaves the
            // current groups as they are, although the refresh header is still completed.
            if (code.equals("0")) {
                groups = gr.Customgroup;
                getGroupSuccess();
            }
        } else if (result instanceof ClassResult) {
            mGetClassTask = null;
            getCommClassesSuccess((ClassResult) result);
            // Builds the id string from the classes just stored and starts the member fetch,
            // reusing mGetClassTask; the ClassMemResult branch clears it again.
            String ids = groupBiz.builderCommClassesId(commGroups);
            mGetClassTask = groupBiz.doAsyncGetClassMem(ids, this, false);
        }
    }

    /**
     * Finishes a group load. When page 1 is active it restores the preselection, the same way
     * getCommClassesSuccess does, and switches to that page. In every case it refreshes the
     * adapter when groups is non-empty.
     */
    private void getGroupSuccess() {
        checkNoNetAndData();
        if (selectIndex == 1) {
            selectedGroups = this.getIntent().getParcelableArrayListExtra("selectList");

            if (selectedGroups == null) {
                if (enterType == AGAIN) {
                    String ids = this.getIntent().getStringExtra("selectIds");
                    selectedGroups = groupBiz.getGroupByIds(groups, ids);
                    okButton.setText("确定选择(" + selectedGroups.size() + ")");
                }
            } else {
                //这里表示存在选择对象的情况
                okButton.setText("确定选择(" + selectedGroups.size() + ")");
            }
            changePage(mBtns.get(selectIndex));
        }

        // Null or empty group lists leave the adapter unbuilt; onGroupChanged then shows the empty
        // view instead.
        if (groups != null && groups.size() != 0) {
            updateGrouplist();
        }

    }

    /**
     * Counterpart of getGroupSuccess for page 0: restores the preselected members and switches to
     * page 0 when it is active.
     */
    private void getStudentSuccess() {
        checkNoNetAndData();
        if (selectIndex == 0) {
            selectedStudents = this.getIntent().getParcelableArrayListExtra("selectList");
            if (selectedStudents == null) {
                if (enterType == AGAIN) {
                    String ids = this.getIntent().getStringExtra("selectIds");
                    selectedStudents = groupBiz.getStudentByIds(classMems, ids);
                    okButton.setText("确定选择(" + selectedStudents.size() + ")");
                }
            } else {
                okButton.setText("确定选择(" + selectedStudents.size() + ")");
            }
            changePage(mBtns.get(selectIndex));
        }

        // Clears the shared "is_refresh" preference once member data has been shown.
        helper.setBoolean("is_refresh", false);
    }

    /**
     * Moves the indicator by the pager's horizontal scroll offset.
     */
    @Override
    public void onScroll(int scrollX) {
        mIndicatorView.scroll(scrollX);
    }

    /**
     * A finished swipe acts like tapping that page's tab. The active tab is disabled, so landing
     * on the current page does nothing.
     */
    @Override
    public void onViewScrollFinished(int currentPage) {
        final View v = mBtns.get(currentPage);
        if (v.isEnabled()) {
            onClick(v);
        }
    }

    /**
     * Stops the pull-to-refresh header and progress bar so the screen does not stay in a loading
     * state after a network failure.
     */
    @Override
    public void onNetExceptionOccur(NetException e) {
        super.onNetExceptionOccur(e);
        mPullRefreshView.onHeaderRefreshComplete();
        dismiss();
    }

    /**
     * @return void
     * @Description:添加群组管理点击事件
     */
    private void addUrlSpan(TextView tv, String string) {
        SpannableString spanString = new SpannableString(string);
        URLSpan span = new URLSpan("群组管理");
        // For the 21-character message built in showGroupEmptyView, start = 21 - 11 = 10 and end =
        // 21 - 5 = 16. This spans the six characters 点击"这里" after the line break. The offsets only
        // fit that exact string.
        int start = string.length() - 11;
        int end = string.length() - 5;
        spanString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanString);
    }

    /**
     * @return void
     * @Description:把URLSpan替换为可点击的TestSpan
     */
    private void catchUrl(TextView textView) {
        // Swaps each URLSpan for a TestSpan at the same range, so a tap runs in-app code instead
        // of opening the URL. Start and end are read from the original sp, because the builder's
        // spans are cleared.
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            //这里的clearSpans()方法是去掉之前附的URLSpan
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            spannableStringBuilder.clearSpans();
            for (URLSpan url : urls) {
                // Carries over the span's URL text, which TestSpan.onClick compares against.
                TestSpan testSpan = new TestSpan(url.getURL());
                //在原URLSpan的位置加上自定义的点击Span
                spannableStringBuilder.setSpan(testSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(spannableStringBuilder);
        }

    }

    /**
     * Clickable span that opens group management when its stored text equals the literal set by
     * addUrlSpan. Other values do nothing.
     */
    private class TestSpan extends ClickableSpan {
        private String url = null;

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

    /**
     * True when any of the class, member or group lists has entries.
     */
    @Override
    protected boolean hasData() {
        return !CommonUtils.isEmpty(commGroups)
                || (!CommonUtils.isEmpty(classMems) || !CommonUtils.isEmpty(groups));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTask();
    }

    /**
     * Cancels both loads and nulls the fields, so late completions do not trip the "other task
     * done" checks in resolveResultData.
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

    /**
     * Records the refresh time before reloading; initview shows it in the header on the next
     * launch.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPreHelper.setAddContactTime(System.currentTimeMillis());
        loadAllData();
    }

    /**
     * Reloads classes and groups over the network without checking the cache. The class result
     * then chains the member fetch in resolveResultData.
     */
    private void loadAllData() {
        mGetClassTask = groupBiz.doAsyncGetClass(this, false, false);
        mGetGroupTask = groupBiz.doAsyncGetGroup(this, false);
    }
}
