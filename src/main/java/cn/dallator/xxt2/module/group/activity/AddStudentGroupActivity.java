/*
 * Screen where the user picks which classes belong to their group and saves the choice to the
 * server. initData loads the full class list (ClassListResult), then updateClass loads the saved
 * selection (ClassResult), each from cache first and otherwise through an async GroupBiz call
 * whose answer comes back in resolveResultData. updateUI marks each class whose Cid is in the
 * saved selection and builds the list adapter, and the search box rebuilds the adapter over a
 * filtered list. Saving sends the selected ids, and a success result updates the local caches and
 * then either closes or hands the selection back to the caller, depending on the "where" extra.
 */
package cn.dallator.xxt2.module.group.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.db.DataDaoHelper;
import cn.dallator.xxt2.module.common.adapter.StudentAdapter;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.info.pojo.result.ClassListResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.log.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddStudentGroupActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher {
    private static final String TAG = AddStudentGroupActivity.class
            .getSimpleName();
    /**
     * Values for the "where" intent extra; SELECT_CONTACT makes a successful save return the
     * selection to the caller.
     */
    public static final int NORMAL = 0;
    public static final int SELECT_CONTACT = 1;

    private int where = NORMAL; // NORMAL 或 SELECT_CONTACT

    private LinearLayout mLayout;
    private Button mAgainBtn;
    private ViewFlipper LDataNull;
    private ListView mListView;
    /**
     * Replaced on every filter change and in updateUI; its isEdit flag tells whether anything was
     * toggled, and getClassgroups gives the chosen classes.
     */
    private StudentAdapter mAdapter;
    private EditText searchName;
    private Button backButton, rightButton;
    private TextView mTitleTv;
    private GroupBiz groupBiz;
    private PreferencesHelper helper;

    /**
     * Full class list; the isCheck marks live on these objects, so every adapter built over them
     * shows the same choices.
     */
    private List<ClassListResult.Classes> classes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_student_group);
        // Views must exist first because initData can reach updateUI, which uses mListView and the
        // layouts.
        initView();
        initData();
    }

    private void initView() {
        // The plain left button is hidden and the _s variant acts as the back button.
        Button btnTmp = (Button) this.findViewById(R.id.top_bar_left_btn);
        btnTmp.setVisibility(View.GONE);
        backButton = (Button) this.findViewById(R.id.top_bar_left_btn_s);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rightButton = (Button) this.findViewById(R.id.top_bar_right_btn);
        rightButton.setText("保 存");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.top_bar_titleTv);
        mTitleTv.setText("我的班级");
        mListView = (ListView) findViewById(R.id.add_student_list);
        searchName = (EditText) findViewById(R.id.sl_searchName);
        searchName.addTextChangedListener(this);
        mLayout = (LinearLayout) findViewById(R.id.add_student_group_layout);
        LDataNull = (ViewFlipper) findViewById(R.id.add_student_layout);
        mAgainBtn = (Button) findViewById(R.id.try_again_btn);
        mAgainBtn.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        groupBiz = new GroupBiz(this);
        where = getIntent().getIntExtra("where", NORMAL);
        helper = new PreferencesHelper(this);
        // A cached list with at least one class skips the network; otherwise the fetched list
        // arrives in resolveResultData as a ClassListResult.
        ClassListResult clsListResult = groupBiz.getCacheClassList();
        if (clsListResult != null) {
            classes = clsListResult.Classes;
            if (classes == null || classes.size() == 0) {
                groupBiz.doAsyncGetClassList(this, null);
            } else {
                updateClass();
            }
        } else {
            groupBiz.doAsyncGetClassList(this, null);
        }
    }

    /**
     * Runs only after classes is set, because updateUI checks the saved selection against that
     * list.
     */
    private void updateClass() {
        ClassResult clsResult = groupBiz.getCacheClass();
        if (clsResult != null) {
            List<ClassResult.Classgroup> classList = clsResult.Classgroup;
            if (classList == null || classList.size() == 0) {
                // The saved selection is fetched when the cache has none or an empty one, and
                // arrives in resolveResultData as a ClassResult.
                groupBiz.doAsyncGetClass(this, false, true);
            } else {
                for (ClassResult.Classgroup classgroup : classList) {
                    LogUtil.info("json",
                            "Cname= " + classgroup.Classname);

                }
                updateUI(classList);
            }
        } else {
            groupBiz.doAsyncGetClass(this, false, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_right_btn:// 保存
                // Saving goes ahead only when ActivityTools.isMobileConnected returns true;
                // otherwise a toast is shown and nothing is sent.
                if (ActivityTools.isMobileConnected(this)) {
                    doConfirmBtn();
                } else {
                    ToastUtil.showMessage(this, "网络异常,请检查您的网络设置");
                }
                break;
            case R.id.try_again_btn:
                // A retry starts again from the class list, which then leads into the selection
                // fetch.
                groupBiz.doAsyncGetClassList(this, null);
                break;
            case R.id.top_bar_left_btn_s:
                // The keyboard is hidden before closing so it does not stay on screen.
                CommUtils.hintKb(this, searchName);
                this.finish();
                break;
            default:
                break;
        }
    }

    private void doConfirmBtn() {
        // With no adapter yet or nothing toggled, the screen closes without a request.
        if (mAdapter == null || !mAdapter.isEdit) {
            this.finish();
            return;
        }
        CommUtils.hintKb(this, searchName);
        // Clearing the filter shows every class again, so the checked ones outside it are saved too.
        searchName.setText("");
        List<ClassListResult.Classes> classList = mAdapter
                .getClassgroups();
        // An empty selection is refused with a toast, so no request is sent.
        if (classList.size() != 0) {
            // 选中班级的id拼成的字符串
            String ids = StringUtil.addListComma(classList);
            // The server's answer comes back in resolveResultData as a BaseResult.
            groupBiz.doAsyncUpdateClass(ids, this);
        } else {
            ToastUtil.showMessage(this, "至少选择一个班级.");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters by grade name (Gname) as a case-sensitive substring, and an empty box restores
        // the full list. A new adapter is built on every change; it keeps whether anything was
        // toggled, as the check marks live on the classes.
        if (classes == null) {
            return;
        }
        boolean edited = mAdapter != null && mAdapter.isEdit;
        String GName = searchName.getText().toString();
        List<ClassListResult.Classes> clsList = new ArrayList<ClassListResult.Classes>();
        if (!TextUtils.isEmpty(GName)) {
            for (ClassListResult.Classes cls : classes) {
                if (!TextUtils.isEmpty(cls.Gname)) {
                    // A case-sensitive substring match: typing 高 keeps a class whose Gname is 高一,
                    // and classes with an empty Gname are never shown while filtering.
                    if (cls.Gname.contains(GName)) {
                        clsList.add(cls);
                    }
                }
            }
            mAdapter = new StudentAdapter(this, clsList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter = new StudentAdapter(this, classes);
            mListView.setAdapter(mAdapter);
        }
        mAdapter.isEdit = edited;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void resolveResultData(IResult result) {
        if (result instanceof ClassResult) {
            ClassResult classResult = (ClassResult) result;
            List<ClassResult.Classgroup> classList = classResult.Classgroup;
            // This tests the full class list, not the selection, so a loaded list with an empty
            // selection still reaches updateUI and simply shows nothing checked.
            if (classes == null || classes.size() == 0) {
                mLayout.setVisibility(View.GONE);
                LDataNull.setVisibility(View.VISIBLE);
                mAgainBtn.setVisibility(View.VISIBLE);
            } else {
                updateUI(classList);
            }
        } else if (result instanceof ClassListResult) {
            ClassListResult listResult = (ClassListResult) result;
            if (listResult != null) {
                // The fresh list replaces the old objects, which drops any check marks they held,
                // and then the chain continues to the selection.
                classes = listResult.Classes;
                if (classes == null || classes.size() == 0) {
                    mLayout.setVisibility(View.GONE);
                    LDataNull.setVisibility(View.VISIBLE);
                    mAgainBtn.setVisibility(View.VISIBLE);
                } else {
                    updateClass();
                }
            }
        } else if (result instanceof BaseResult) {
            BaseResult baseResult = (BaseResult) result;
            // Only Result 0 counts as success; any other value swaps in the retry view.
            if (baseResult.Result == 0) {
                ToastUtil.showMessage(this, "保存成功");
                // Updated before closing so that the next visit reads the new selection from
                // cache.
                updateCacheClass();
                if (where == NORMAL) {
                    this.finish();
                } else if (where == SELECT_CONTACT) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectClass",
                            (Serializable) mAdapter.getClassgroups());
                    intent.putExtras(bundle);
                    // The caller receives result code 101 with the chosen classes under
                    // "selectClass".
                    setResult(101, intent);
                    this.finish();
                }
            } else {
                mLayout.setVisibility(View.GONE);
                LDataNull.setVisibility(View.VISIBLE);
                mAgainBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    // 更新本地班级分组的cache
    private void updateCacheClass() {
        // 更新classgroup
        ClassResult clsResult = new ClassResult();
        // Rebuilds the cached selection from the chosen classes by copying Cid, Cname and Gname
        // into Classid, Classname and Gradename, so updateClass can later read it without the
        // network.
        ArrayList<ClassResult.Classgroup> classgroups = new ArrayList<ClassResult.Classgroup>();

        List<ClassListResult.Classes> clsGroup = mAdapter
                .getClassgroups();
        for (ClassListResult.Classes cls : clsGroup) {
            ClassResult.Classgroup group = new ClassResult.Classgroup();
            group.Classid = cls.Cid;
            group.Classname = cls.Cname;
            group.Gradename = cls.Gname;
            classgroups.add(group);
        }
        clsResult.Classgroup = classgroups;
        groupBiz.updateCacheClass(clsResult);
        // 清除本地缓存，清除成功则记录标志
        int flag = DataDaoHelper.getInstance().deleteCache();
        if (flag != 0) {
            helper.setCacheClearFlag(1);
        }
    }

    /**
     * Check marks are only ever set here, never cleared, so a class checked earlier stays checked
     * after a new selection arrives.
     */
    private void updateUI(List<ClassResult.Classgroup> classList) {
        // 更新UI的选择
        if (classes != null) {
            mLayout.setVisibility(View.VISIBLE);
            LDataNull.setVisibility(View.GONE);
            if (classList != null && classList.size() != 0) {
                for (ClassListResult.Classes cls : classes) {
                    for (ClassResult.Classgroup group : classList) {
                        // A class with an empty Cid can never match, so it is never pre-checked.
                        if (!TextUtils.isEmpty(cls.Cid)
                                && cls.Cid.equals(group.Classid)) {
                            cls.isCheck = true;
                        }
                    }
                }
                // Both branches build the same adapter over the full list; they differ only in
                // whether marks were set first.
                mAdapter = new StudentAdapter(this, classes);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter = new StudentAdapter(this, classes);
                mListView.setAdapter(mAdapter);
            }
        } else {
            mLayout.setVisibility(View.GONE);
            LDataNull.setVisibility(View.VISIBLE);
            mAgainBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNoNet(Object tag) {
        // Shows the empty view with its retry button, then hands the tag to the base class's
        // onNetError.
        mLayout.setVisibility(View.GONE);
        LDataNull.setVisibility(View.VISIBLE);
        mAgainBtn.setVisibility(View.VISIBLE);
        super.onNetError(tag);
    }
}
