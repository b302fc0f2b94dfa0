/*
 * Shows one contact group as a searchable list with a letter index, a floating letter popup and
 * pull-to-refresh. It can also run in a multi-select mode that turns the chosen contacts into
 * teacher records. The launching intent picks the source: a class result loads that class's
 * students, a group bean is shown directly or triggers a teacher load, and no bean switches to
 * parent mode with the teacher list. Loaded data is copied into mGroup and passed to initAdapter,
 * which builds or refreshes the adapter and the index letters. mGroup.contacts is the list that
 * the adapter, click positions and scroll positions all refer to; a search rewrites it in place
 * while mGroupTmp keeps the full list until the query is cleared.
 */
package cn.dallator.xxt2.module.contact.activity.officer;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.common.adapter.AbstractImageAdapter;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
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
 * 教师通讯录细节界面
 */
public class O_ContactDetailActivity extends ContactBaseActivity implements AdapterView.OnItemClickListener, 
    AbsListView.OnScrollListener, TextWatcher, AlphabetIndexView.OnAlphabetTouchListener,
    ShowTagNamePop.OnStopScrollListener, ContactDetailAdapter.OnItemSelectedListener, 
    PullToRefreshView.OnHeaderRefreshListener {
    private ContactDetailAdapter mAdapter;
    /**
     * The group being shown. Its contacts list is what the adapter displays, what click and scroll
     * positions index into, and what a search overwrites in place.
     */
    protected CommonContactGroupBean mGroup;
    /**
     * Copy of the full contact list, taken when the first non-empty query is typed. It is null
     * whenever no search is active and is copied back into mGroup when the query becomes empty.
     */
    private CommonContactGroupBean mGroupTmp;  //搜索前的联系人备份
    private ListView mListView;
    private AlphabetIndexView mAlphabetView;
    private LinearLayout mGroupLayout;
    private PullToRefreshView mPullToRefreshView;
    private ScrollLayout mScrollLayout;
    private ShowTagNamePop mShowTagNameView;
    private View mNoDataNetView;
    private View mShowAllDataView;
    private View mEmptyView;
    private View mSearchGroupView;
    private EditText mSearchView;
    private String mGroupName;
    private boolean mIsMultiSelect = false;  //标记组建人员选择
    private Button mSelectCertainBtn;
    /**
     * Set only when the intent carries no group. In that case the refresh button uses the base
     * class behaviour and the back key opens home.
     */
    private boolean mIsParentIdentify = false;  //标记家长身份,当退出的时候直接起到主界面
    /**
     * Made only in multi-select mode from the incoming group, keeping its selection flags, before
     * teachers are reloaded. onLoadTeachersData passes its contacts to mGroup.replace and then
     * sets it back to null.
     */
    private CommonContactGroupBean mSelectGroup;  //标志下是否已选择过老师信息，若选择并打开后，那么将选中的组
    /**
     * Non-null only in multi-select mode. A Boolean tag stored under the button's own id records
     * whether the next press selects all (true) or clears all (false); a missing tag counts as
     * true.
     */
    private Button selectAll = null;
    private PreferencesHelper helper;
    /**
     * Read from the intent. The value 2 skips the bottom margin in initData and skips the home
     * launch on back.
     */
    private int enterType = 0;
    private ActivityManagerCommon managerCommon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group);
        helper= new PreferencesHelper(this);
        initView();
    }

    private void initView(){
        // Portraits load at the icon dimension, with the default portrait as placeholder.
        initImageFetcher((int) getResources().getDimension(R.dimen.comm_icon_size), R.drawable.default_portrait);

        managerCommon=ActivityManagerCommon.getScreenManager();
        mNoDataNetView = findViewById(R.id.no_net_no_data);
        mShowAllDataView = findViewById(R.id.show_data);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        // The header shows the time saved by onHeaderRefresh on the last pull.
        mPullToRefreshView.setHeaderUpdateTime(mPreHelper.getContactTime());
        mScrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);
        // The scroll layout is what the scroll callbacks move to reveal or hide the search bar.
        mPullToRefreshView.setScrollLayout(mScrollLayout);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // 首次加载传入Selector 避免滑动的时候背景闪烁
        mListView.setSelector(new ColorDrawable(0));
        mEmptyView = findViewById(R.id.no_data);

        mSearchGroupView = findViewById(R.id.search_top);
        mSearchView = (EditText) findViewById(R.id.sl_searchName);
        // Every keystroke reaches onTextChanged, which filters the list.
        mSearchView.addTextChangedListener(this);
        findViewById(R.id.search_top).setVisibility(View.VISIBLE);

        mShowTagNameView = new ShowTagNamePop(this);
        mShowTagNameView.setOnStopScrollListener(this);

        mAlphabetView = new AlphabetIndexView(this);
        mAlphabetView.setOnAlphabetTouchListener(this);
        mGroupLayout = (LinearLayout) findViewById(R.id.group_index);
        mGroupLayout.setVisibility(View.VISIBLE);
        // -1 is MATCH_PARENT for both width and height.
        mGroupLayout.addView(mAlphabetView, new LinearLayout.LayoutParams(-1,-1));

        Intent data = getIntent();
        enterType = data.getIntExtra("enterType", 0);
        // 选择唤醒
        mIsMultiSelect = data.getBooleanExtra("flag_tag", false);
        View v = findViewById(R.id.select_contact);
        // Multi-select shows the select-all and confirm buttons. The confirm label starts at zero
        // selected and is updated later through onSelected.
        if (mIsMultiSelect){
            v.setVisibility(View.VISIBLE);
            selectAll = (Button) findViewById(R.id.select_all);
            mSelectCertainBtn = (Button) findViewById(R.id.select_certain);
            mSelectCertainBtn.setText(getResources().getString(R.string.select_certain_nums, 0));
            initViewAction(selectAll, selectAll(selectAll));
            initViewAction(mSelectCertainBtn, selectContact());
        } else {
            v.setVisibility(View.GONE);
        }

        // 家长模式
        String title = null;
        // The extra decides the mode: a ClassResult means one class's students, any other value is
        // cast to a group bean, and null means parent mode.
        Parcelable parcelable = data.getParcelableExtra("flag_data");
        if (parcelable instanceof ClassResult) {
            ClassResult cr = (ClassResult) parcelable;
            // A class result without class entries or without a class name cannot be titled, so
            // the activity closes.
            if (CommonUtils.isEmpty(cr.Classgroup)) {
                finish();
                return;
            }
            title = cr.Classgroup.get(0).Classname;
            if (CommonUtils.isEmpty(title)) {
                Log.w("may", "invalid title: >" + title + "<");
                finish();
                return;
            }
            // mGroupName later decides, through isTeacherGroup, whether a refresh loads teachers
            // or students.
            mGroupName = title;
            loadStudentForSingleClass(cr);
        } else {
            mGroup = (CommonContactGroupBean) parcelable;
            if (mGroup == null) {
                // mGroupName keeps the teacher group constant so that refresh treats the list as
                // teachers. The visible title is then replaced by a string resource.
                title = TEACHER_GROUP_NAME;
                mIsParentIdentify = true;
                mGroupName = title;
                title = getResources().getString(R.string.teacher_dial_relation);
                hideLeftIconButton();
                initData();
            } else {
                title = mGroup.groupName;
                mGroupName = mGroup.groupName;
                // A group that arrives without contacts is filled from the local cache first, and
                // from the network only if the cache load reports failure.
                if (CommonUtils.isEmpty(mGroup.contacts)) {
                    if (!loadTeacherFromLocal()) {
                        loadTeacherFromNet(null);
                    }
                    title = "选择老师";
                } else {
                    // selectAll is non-null only in multi-select mode. Here the incoming selection
                    // is kept while the teacher list is reloaded.
                    if (selectAll != null) {
                    	//将之前已选择的联系人在进入界面时更新为选择状态  从联系详情列表界面到通讯录界面
                        boolean notAllSelect = false;
                        for (CommonContactGroupBean.Contact c : mGroup.contacts) {
                            if (c.isSelected) {
                                notAllSelect = true;
                                break;
                            }
                        }
                        // If any contact is already selected, the tag becomes false and the label
                        // reads select-none, so the next press clears all. With nothing selected,
                        // the next press selects all.
                        selectAll.setTag(selectAll.getId(), !notAllSelect);
                        if (notAllSelect) {
                            selectAll.setText(R.string.select_none);
                        }
                        // The incoming group, with its selection flags, is copied before the
                        // reload. onLoadTeachersData applies it to the fresh data.
                        mSelectGroup = new CommonContactGroupBean();
                        mSelectGroup.copyOf(mGroup);
                        if (!loadTeacherFromLocal()) {
                            loadTeacherFromNet(null);
                        }
                    }
                    // With no selection snapshot pending, the passed contacts are shown as they
                    // are.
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
     * Parent mode entry. It shows locally cached teachers if available; otherwise it shows the
     * progress view and requests the class teachers, whose result arrives in onLoadTeachersData.
     */
    private void initData(){
        if (enterType != 2){
            setBottomMargin();
        }
        if (!loadTeacherFromLocal()) {
            initProgress();
            loadClassTeachers();
        }
    }

    private void initData(CommonContactGroupBean data) {
        initAdapter(data);
    }

    /**
     * 初始化listove适配器
     * @param data
     */
    @SuppressLint("DefaultLocale")
    private void initAdapter(CommonContactGroupBean data){
        // The header refresh is completed and the no-network view updated first, so an empty or
        // failed load still ends the spinner.
        mPullToRefreshView.onHeaderRefreshComplete();
        checkNoNetAndData();
        if (data != null && !CommonUtils.isEmpty(data.contacts)) {
            ArrayList<CommonContactGroupBean.Contact> mainData = data.contacts;
            ArrayList<CommonContactGroupBean.Contact> newMainData = new ArrayList<CommonContactGroupBean.Contact>();
            //处理只有通讯录中的同事才按照规则展示老师联系人
            String str = data.groupName.replaceAll(" ", "");
            if(str.equals("同事")){
                // Both preference values are split on "-". A missing value gives a one-element
                // array, so any access to index 1 throws inside the try and drops that contact.
                String[] school = helper.getString("select_school_name", "").split("-");
                String[] position = helper.getString("select_position_name", "").split("-");

                Boolean breakTeacher = false;
                /**
                 * 通讯录同事按照规则展示老师联系人
                 */
                for (CommonContactGroupBean.Contact t : mainData) {
                    breakTeacher = false;
                    // Three rules pick which teachers stay. If the school and position values
                    // start with the same segment, a teacher stays when its first two title
                    // segments match. Otherwise, if the position's first two segments match, a
                    // teacher stays when its first title segment equals the school's or the
                    // position's first segment. In every other case, a teacher stays only when its
                    // first title segment equals the position's first segment.
                    String[] atitle = t.atitle.split("-");
                    try{
                        if (school[0].equals(position[0])){
                            //老师身份信息前两项相同时予以展示
                            if (atitle[0].equals(atitle[1])){
                                breakTeacher = true;
                            }
                        } else if(position[0].equals(position[1])){
                            //如果选择的角色为盟主则如果老师为任课老师或该学校老师则予以展示
                            if (atitle[0].equals(school[0])){
                                breakTeacher = true;
                            } else if(atitle[0].equals(position[0])){
                                breakTeacher = true;
                            }
                        } else{
                            //如果选择的角色为任课老师，则予以展示任课老师名单，其他不展示
                            if (atitle[0].equals(position[0])){
                                breakTeacher = true;
                            }
                        }

                        //该位老师身份如果管理范围符合选择角色则予以加入展示列表，同时展示样姓名+学科/科组内职务
                        if (breakTeacher){
                            // The kept title is rebuilt from segments 1 to 3. For example,
                            // "A-B-C-D" becomes "BC D". A title with fewer than four segments
                            // throws here.
                            t.atitle = atitle[1] + atitle[2] + " " + atitle[3];
                            newMainData.add(t);
                        }


                    }catch (Exception e){
                        myDisp(t.atitle);
                    }
                }

                // In the colleague branch an existing adapter is reused and only its data
                // replaced.
                if(mAdapter == null){
                    mAdapter = new ContactDetailAdapter(mImageFetcher, this, newMainData, isTeacherGroup(mGroupName), mIsMultiSelect);
                    mListView.setAdapter(mAdapter);
                    mAdapter.setOnItemSelectedListener(this);
                }else{
                    mAdapter.replaceAll(newMainData);
                }

                // mGroup.contacts becomes the filtered list, so clicks, scrolling, selection and
                // search all use the same list the adapter shows.
                mGroup.contacts = newMainData;
            }else{
                // Any other group gets a new adapter holding every contact, each time data loads.
                mAdapter = new ContactDetailAdapter(mImageFetcher, this, mainData, isTeacherGroup(mGroupName), mIsMultiSelect);
                mListView.setAdapter(mAdapter);
                mAdapter.setOnItemSelectedListener(this);
            }


            hideEmptyView();
            // Index letters are rebuilt only while the letter bar is visible; a search or an empty
            // list hides it.
            if (mGroupLayout.getVisibility() == View.VISIBLE) {
                HashSet<String> indexes = new HashSet<String>(26);
                for (CommonContactGroupBean.Contact t : mainData) {
                    if(t == null||  TextUtils.isEmpty(t.aname)){
                        continue;
                    }
                    // The first character of the name is converted to its spelling initial. When
                    // the result holds several comma-separated candidates, only the first is kept:
                    // for example, "c,z" becomes "C".
                    String prefix = CommonUtils.converterToFirstSpell(t.aname.substring(0, 1));
                    if (prefix != null) {
                        if (prefix.length() > 1) {
                            prefix = prefix.split(",")[0];
                        }
                        prefix = prefix.toUpperCase();
                        indexes.add(prefix);
                        // The stored letter is what onScroll shows in the popup and what
                        // onAlphabetTouch searches for.
                        t.py = prefix;
                    }
                }
                mAlphabetView.setAvailableAphabet(indexes);
                mGroupLayout.setVisibility(View.VISIBLE);
                indexes.clear();
            }
        } else {
            // No contacts, or no data at all, shows the empty view and hides the letter bar.
            showEmptyView();
            mGroupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected AbstractImageAdapter getImageAdapter() {
        // This is null until the first data load creates the adapter.
        return mAdapter;
    }

    /**
     * 家长模式下: 从本地/服务器端加载学生数据
     * @param cr
     */
    private void loadStudentForSingleClass(ClassResult cr){
        // The hash of the class name serves as the cache key for that class's students. The
        // network is asked only when the local cache has no data for it.
        final String cname = cr.Classgroup.get(0).Classname;
        final int cacheFlag = cname.hashCode();
        boolean hasCache = loadStudentsFromLocal(cname, cacheFlag);
        if (!hasCache){
            loadStudentMember(cr, cacheFlag);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The current time is saved so the next header shows when this pull happened.
        mPreHelper.setContactTime(System.currentTimeMillis());
        onRightIconButtonClick(null);
    }

    @Override
    protected void onRightIconButtonClick(Button right) {
        // Clearing the query triggers onTextChanged with an empty key, which restores the full
        // list from mGroupTmp before the reload.
        if (mSearchView.getEditableText().length() > 0) {
            mSearchView.setText("");
        }
        if (mIsParentIdentify) {
            super.onRightIconButtonClick(right);
        } else {
            if (isTeacherGroup(mGroupName)) {
                loadTeacherFromNet(null);
            } else {
                loadStudentFromNet();
            }
        }
    }

    @Override
    protected void onLoadTeachersData(TeacherResult tr) {
        // The teacher result is converted and copied into mGroup. mGroup is created here when
        // parent mode started without one.
        CommonContactGroupBean c = teacher2Common(tr);
        if (mGroup == null) {
            mGroup = new CommonContactGroupBean();
        }
        mGroup.copyOf(c);
        // A pending multi-select snapshot is applied to the fresh data once and then discarded.
        if (mSelectGroup != null) {
            mGroup.replace(mSelectGroup.contacts);
            mSelectGroup = null;
        }
        initAdapter(mGroup);
    }

    @Override
    protected void onLoadClassMemData(ClassMemResult cmr) {
        // A result that arrives with no group name is ignored. Only the group whose name equals
        // mGroupName is copied; if none matches, mGroup keeps its earlier contents and is shown
        // again.
        if (mGroupName != null) {
            List<CommonContactGroupBean> cs = classMem2Common(cmr);
            if (mGroup == null) {
                mGroup = new CommonContactGroupBean();
            }
            for (CommonContactGroupBean bean : cs) {
                if (mGroupName.equals(bean.groupName)) {
                    mGroup.copyOf(bean);
                    break;
                }
            }
            initAdapter(mGroup);
        }
    }

    /**
     * Builds the select-all action for the given button. Each press reads the tag, with true as
     * the default. True selects every contact, shows select-none and stores false; false deselects
     * all, shows select-all and stores true. An empty list does nothing and leaves the tag
     * unchanged.
     */
    private Runnable selectAll(final View mTag) {
        return new Runnable() {
            @Override
            public void run() {
                ArrayList<CommonContactGroupBean.Contact> contacts = mGroup.contacts;
                if (CommonUtils.isEmpty(contacts)) {
                    return;
                }
                boolean tag = true;
                int id = mTag.getId();
                Object o = mTag.getTag(id);
                if (o != null) {
                    tag = (Boolean) o;
                }
                String s = tag ? getResources().getString(R.string.select_none) :
                    getResources().getString(R.string.select_all);
                mTag.setTag(id, !tag);
                ((Button) mTag).setText(s);
                for (CommonContactGroupBean.Contact c : contacts) {
                    c.isSelected = tag;   //全选
                }
                mAdapter.notifyDataSetChanged();
            }  
        };
    }

    /**
     * Builds the confirm action. Each selected contact in mGroup.contacts is copied into a new
     * teacher record, in list order, and the records go to doConfirmBtn. During a search, only the
     * contacts in the current results are considered.
     */
    private Runnable selectContact() {
        return new Runnable() {
            @Override
            public void run() {
                ArrayList<CommonContactGroupBean.Contact> contacts = mGroup.contacts;
                ArrayList<TeacherResult.Teacher> list = new ArrayList<TeacherResult.Teacher>();

                for (CommonContactGroupBean.Contact c : contacts) {
                    if (c.isSelected) {
                        TeacherResult.Teacher t = new TeacherResult.Teacher();
                        t.copyOf(c);
                        list.add(t);
                    }
                }
                doConfirmBtn(list);
            }
        };
    }

    /**
     * Does nothing here. It receives the teacher records collected by the confirm action.
     */
    protected void doConfirmBtn(ArrayList<TeacherResult.Teacher> selectTeachers) {
    }

    @Override
    public void onSelected(int size) {
        // Adapter callback that updates the confirm label with the current selection count.
        mSelectCertainBtn.setText(getResources().getString(R.string.select_certain_nums, size));
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mGroup.contacts. During a search that list holds the results in the
        // same order as the adapter.
        ArrayList<CommonContactGroupBean.Contact> mdata = mGroup.contacts;
        CommonContactGroupBean.Contact t = mdata.get(position);
        if(!mIsMultiSelect){	
        	//设置其它项目为未选中
            for (CommonContactGroupBean.Contact c : mdata) {         	
                if(c != t){
                	c.aisClicked = false;
                }
            }
            t.aisClicked = !t.aisClicked;//当前项背选中
            boolean expand = t.aisClicked;
            mAdapter.notifyDataSetChanged();            
            int firstIndexOfList= mListView.getFirstVisiblePosition();
            int lastIndexOfList = mListView.getLastVisiblePosition();
            // When an expanded row lies in the lower half of the visible rows, the list scrolls
            // two rows past it so the expanded area shows. For example, with rows 10 to 20 visible
            // the middle offset is 5; clicking position 17 gives offset 7, so the list scrolls to
            // 19.
            int middleIndexOfList = (lastIndexOfList-firstIndexOfList)/2;
            int indexOfClick = position-firstIndexOfList;
            boolean isUnderList = indexOfClick>middleIndexOfList;
            if(expand && isUnderList){
            	mListView.smoothScrollToPosition(position+2);
            }
            
        }else{
            // In multi-select, the click toggles the contact. The select-all button then reads
            // select-all and stores true while any contact is unselected, and reads select-none
            // and stores false once every contact is selected.
            t.isSelected = !t.isSelected;
            if (selectAll != null) {
                boolean select = false;
                for (int i = 0; i < mdata.size(); i++) {
                    if (!mdata.get(i).isSelected) {
                        select = true;
                        break;
                    }
                }
                String s = !select ? getResources().getString(R.string.select_none) : 
                    getResources().getString(R.string.select_all);
                selectAll.setText(s);
                selectAll.setTag(selectAll.getId(), select);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean hasData() {
        // The pre-search copy counts as well, so a search with no hits still reports that data
        // exists.
        return (mGroup != null && !CommonUtils.isEmpty(mGroup.contacts)
                || (mGroupTmp != null && !CommonUtils.isEmpty(mGroupTmp.contacts)));
    }

    @Override
    protected void onResume() {
        // Clearing a leftover query restores the full list through onTextChanged before the screen
        // returns.
        Editable e = mSearchView.getText();
        if (e.length() > 0) {
            e.clear();
        }
        super.onResume();
    }

    protected void dismissDialog() {
        if(mAdapter != null){
            // Forwards the dismiss to the adapter, once an adapter exists.
            mAdapter.dismiss();
        }
    }

    @Override
    protected void dismiss() {
        super.dismiss();
        // Also ends the pull-to-refresh header whenever the base class dismisses its loading
        // state.
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        // Both lists are cleared and the references dropped before the image cache is emptied.
        if (mGroup != null && mGroup.contacts != null) {
            mGroup.contacts.clear();
        }
        if (mGroupTmp != null && mGroupTmp.contacts != null) {
            mGroupTmp.contacts.clear();
        }
        mGroup = null;
        mGroupTmp = null;
        AsyncImageLoader.clear();  //清除掉图像缓存
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in parent mode opens home unless enterType is 2. The default back handling still
        // runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsParentIdentify&

                    enterType!= 2) {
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

    /**
     * Set only by a finger drag and cleared at idle. While set, onScroll moves the search bar.
     */
    private boolean mHasScroll;
    /**
     * Keeps the search bar from being scrolled down again on every scroll callback while the list
     * stays at the top. It is cleared at idle or fling and set again after one reveal.
     */
    private boolean mAntiDither;
    @Override
    public void onStopScroll() {
        // A zero-distance smooth scroll stops the current fling.
        mListView.smoothScrollBy(0, 0);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mGroup != null) {
            int pos = mListView.getFirstVisiblePosition();
            int last = mListView.getLastVisiblePosition();

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    // Portrait loading pauses only while flinging and resumes in every other
                    // state.
                    mImageFetcher.setPauseWork(true);
                    break;
                default:
                    mImageFetcher.setPauseWork(false);
                    break;
            }

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Idle falls through to the fling case, so idle clears both scroll flags.
                    mHasScroll = false;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mAntiDither = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mHasScroll = true;
                    mAntiDither = true;
                    // A drag that starts on the first row reveals the search bar by its own
                    // height.
                    if (pos == 0 && mSearchGroupView != null) {
                        mScrollLayout.scrollDown(mSearchGroupView.getHeight(), view);
                    }
            }
            
            ArrayList<CommonContactGroupBean.Contact> mdata = mGroup.contacts;
            // Index of the last contact. During a fling the popup is shown only when the list is
            // neither at the top nor showing this last contact.
            int lastPos = mdata.size() - 1;

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mShowTagNameView.dismiss();
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                mShowTagNameView.dismiss();
                collapseAll();
            } else {
                // The letter popup appears only while flinging through the middle of the list.
                if (pos != 0 && last != lastPos) {
                    if (!mShowTagNameView.isShowing()) {
                        mShowTagNameView.show();
                    }
                }
            }
        }        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Only after a finger drag: at the top the search bar is revealed once, and anywhere else
        // it is scrolled away.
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
        
        if (mGroup != null && !CommonUtils.isEmpty(mGroup.contacts)) {
            if (firstVisibleItem == 0) {
                mShowTagNameView.dismiss();
            } else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                mShowTagNameView.dismiss();
            }
            ArrayList<CommonContactGroupBean.Contact> mdata = mGroup.contacts;
            // The letter of the first visible contact drives both the popup text and the
            // highlighted index letter.
            CommonContactGroupBean.Contact dataBean = mdata.get(firstVisibleItem);
            String name = dataBean.py;
            mShowTagNameView.setText(name);
            mAlphabetView.setSelection(name);
        }
    }

    @Override
    public void onAlphabetTouch(String index) {
        if (!TextUtils.isEmpty(index) && mGroup != null && !CommonUtils.isEmpty(mGroup.contacts)) {
            ArrayList<CommonContactGroupBean.Contact> mdata = mGroup.contacts;
            for (int i = 0, N = mdata.size(); i < N; i++) {
                CommonContactGroupBean.Contact dataBean = mdata.get(i);
                // Jumps to the first contact carrying the touched letter and shows that letter in
                // the popup. A letter with no contact leaves the position unchanged.
                if (index.equals(dataBean.py)) {
                    mListView.setSelection(i);
                    if (!mShowTagNameView.isShowing()) {
                        mShowTagNameView.show();
                    }
                    mShowTagNameView.setText(index);
                    break;
                }
            }
            // Any expanded row is collapsed even when no contact matched the letter.
            collapseAll();
        }
    }

    @Override
    public void onCancel() {
        mShowTagNameView.dismiss();
    }
    
    /**
     * Collapses the expanded row, if any, and refreshes the adapter only when something changed.
     */
    private void collapseAll() {
        boolean update = false;
        ArrayList<CommonContactGroupBean.Contact> mdata = mGroup.contacts;
        for (int i = 0, N = mdata.size(); i < N; i++) {
            CommonContactGroupBean.Contact dataBean = mdata.get(i);
            if (dataBean.aisClicked) {
                dataBean.aisClicked = false;
                update = true;
                // The loop stops at the first expanded row, because single-select clicks keep at
                // most one row expanded.
                break;
            }
        }
        if (update) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String key = s.toString();
        if (mGroup != null && !CommonUtils.isEmpty(mGroup.contacts)) {
            // An empty query copies the saved full list back and shows the letter bar again. This
            // check stays true during a search because a search with no hits leaves
            // mGroup.contacts unchanged.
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

            // The full list is copied only on the first non-empty query. Every later keystroke
            // therefore searches all contacts, not the previous results.
            if (mGroupTmp == null) {
                mGroupTmp = new CommonContactGroupBean();
                ArrayList<CommonContactGroupBean.Contact> t = new ArrayList<CommonContactGroupBean.Contact>(mGroup.contacts.size());
                t.addAll(mGroup.contacts);
                mGroupTmp.contacts = t;
            }
            goSearchCommon(key);
            // The letter bar is hidden while results are shown, since results are ordered by
            // score, not by letter.
            mGroupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Scores every contact of the pre-search snapshot against the query one character at a time.
     * Each query character found in a name adds to that name's count, so names sharing more
     * characters rank higher. Entries are keyed by the contact's index, so contacts with identical
     * names stay separate results.
     */
    private void goSearchCommon(String key) {
        SparseArray<Bean> data = new SparseArray<Bean>();
        ArrayList<CommonContactGroupBean.Contact> contactsTmp = mGroupTmp.contacts;
        for (int i = 0, N = key.length(); i != N; ++i) {
            String s = String.valueOf(key.charAt(i));
            for (int k = 0, M = contactsTmp.size(); k != M; ++k) {
                CommonContactGroupBean.Contact comm = contactsTmp.get(k);
                String sname = comm.aname;
                if (CommonUtils.isEmpty(sname)) {
                    continue;
                }
                if (sname.contains(s)) {
                    // The key is the contact's index in the full list, so each contact gets one
                    // score entry.
                    int hash = k;
                    Bean bean = data.get(hash);
                    if (bean == null) {
                        // A contact's first hit leaves its count at 2, and each later hit adds 1.
                        // With a two-character query, a name containing both characters scores 3
                        // and a name containing only one scores 2. A repeated character in the
                        // query counts again.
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
        if (size != 0) {
            hideEmptyView();
            Log.d("may", "studnet result size: " + size);
            ArrayList<CommonContactGroupBean.Contact> dataList = mGroup.contacts;
            // The shown list is overwritten with the hits, highest score first. The full list
            // stays in mGroupTmp.
            dataList.clear();
            ArrayList<Bean> beans = getOrderBeans(data);
            for (int i = 0; i < size; i++) {
                dataList.add(contactsTmp.get(beans.get(i).idx));  // idx
            }
            mAdapter.replaceAll(dataList);
            mAdapter.notifyDataSetChanged();
            data.clear();
            beans.clear();
        } else {
            showEmptyView();
            // With no hits the old list stays in place behind the empty view. The whole query is
            // selected so typing replaces it.
            mSearchView.setSelection(0, mSearchView.getText().length());
        }
    }
    
    /**
     * Orders the scored entries by count, highest first. SparseArray yields them in ascending key
     * order, so contacts with equal scores keep their original list order.
     */
    private ArrayList<Bean> getOrderBeans(SparseArray<Bean> data) {
        int size = data.size();
        ArrayList<Bean> beans = new ArrayList<Bean>(size);
        for (int i = 0; i < size; ++i) {
            Bean bean = data.valueAt(i);
            binarySearch(bean, beans);
        }
        return beans;
    }
    
    /**
     * Inserts the entry before the first entry with a smaller count, or appends it. This keeps the
     * list in descending order and places ties after earlier entries: inserting count 2 into [3,
     * 2, 1] gives [3, 2, 2, 1].
     */
    private void binarySearch(Bean bean, ArrayList<Bean> beans) {
        if (beans.isEmpty()) {
            beans.add(bean);
            return;
        }
        
        boolean add = true;
        // should use Binary-Search. instead
        for (int i = 0, N = beans.size(); i < N; ++i) {
            Bean c = beans.get(i);
            if (bean.count > c.count) {
                beans.add(i, bean);
                add = false;
                break;
            }
        }
        if (add) {
            beans.add(bean);
        }
    }

    @Override
    public void finish() {
    	// The soft keyboard is hidden before the activity finishes.
    	if(mSearchView !=null)
    	  CommUtils.hintKb(this, mSearchView); // 结束时隐藏软键盘  
        super.finish();
    }
    /**
     * One search hit: idx is the contact's index in mGroupTmp.contacts and count is its match
     * score.
     */
    private static class Bean {
        int idx;
        int count;
    }

}
