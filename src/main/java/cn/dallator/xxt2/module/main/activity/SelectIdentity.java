/*
 * Shows the user's login identities as swipeable pages, lets them pick one, stores that choice in
 * preferences and opens the main tab screen. Identities come from the "identities" intent extra.
 * If the extra is missing, the cached login result supplies them and the pages are built at once.
 * Otherwise doGetData checks the preference cache for each identity's profile and requests any
 * missing one. Replies land in resolveResultData, and the shared count field decides when updateUI
 * builds the pages. Scrolling moves the indicator and loads the visible page, and the entry click
 * saves the selection and finishes.
 */
package cn.dallator.xxt2.module.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskCommitter;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.info.dao.IdentityDao;
import cn.dallator.xxt2.module.info.pojo.param.GetManagerInfoParams;
import cn.dallator.xxt2.module.info.pojo.param.GetStudentInfoParams;
import cn.dallator.xxt2.module.info.pojo.param.GetTeacherInfoParams;
import cn.dallator.xxt2.module.info.pojo.result.GetManagerInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetTeacherInfoResult;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.module.login.pojo.result.LoginResult;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.PerPagerLayout;
import cn.dallator.xxt2.view.widget.PagerIndicationView;
import cn.dallator.xxt2.view.widget.ScrollPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own pager for scroll events and handles clicks on the entry button, the pages,
 * the retry area and the empty-state image.
 */
public class SelectIdentity extends BaseActivity implements ScrollPager.OnScrollListener,
	View.OnClickListener {

    private Button entryButton;
    private ScrollPager pager;
    private PagerIndicationView mIndicationView;
    private List<PerPagerLayout> layouts;
    private List<LoginResult.Identity> identities;
    private ViewFlipper LNullLayout;
    private LinearLayout LContentLayout;
    private ImageView mNullImg;
    private TextView mNullTv;
    /**
     * Number of identities whose profile is already cached or has arrived over the network; the
     * pages are built when it equals identities.size().
     */
    private int count = 0;
    /**
     * Non-null only when identities came from the login cache; onKeyDown treats null as the case
     * where back should clear preferences and the activity stack.
     */
    private LoginResult loginResult = null;
    private ActivityManagerCommon managerCommon;
    private PreferencesHelper helper;
    @SuppressWarnings("unused")
    private boolean isAsyncLoadData = false, isDataExist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_select_identity);
	initView();
	initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
	entryButton = (Button) findViewById(R.id.select_entryButton);
	pager = (ScrollPager) findViewById(R.id.select_pager);
	LNullLayout = (ViewFlipper) findViewById(R.id.select_identity_null);
	LContentLayout = (LinearLayout) findViewById(R.id.select_identity_layout);
	mNullImg = (ImageView) findViewById(R.id.data_null_img);
	mNullTv = (TextView) findViewById(R.id.data_null_text);
	mNullTv.setText("请检查网络后轻点网络重试");
	mNullImg.setOnClickListener(this);
	App app = App.getInstance();
	// Page width is the screen width less 60 density units; for example, a 1080-pixel screen at
	// density 3 gives 1080 - 180 = 900 pixels, with 120 pixels of page padding.
	pager.setPageWidth((int) (app.WIDTH - 60 * app.PIXEL_DENSITY));
	pager.setPagePadding((int) (40 * app.PIXEL_DENSITY));
	pager.setOnScrollListener(this);
	mIndicationView = new PagerIndicationView(this);
	@SuppressWarnings("deprecation")
	LinearLayout L = (LinearLayout) findViewById(R.id.indicator);
	L.addView(mIndicationView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.MATCH_PARENT));
	entryButton.setOnClickListener(this);
	LNullLayout.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @SuppressWarnings("unchecked")
    private void initData() {
	managerCommon = ActivityManagerCommon.getScreenManager();
	helper = new PreferencesHelper(this);
	layouts = new ArrayList<PerPagerLayout>();
	// Unchecked cast, so the extra must hold a list of LoginResult.Identity when present.
	identities = (List<LoginResult.Identity>) getIntent().getSerializableExtra(
		"identities");
	Log.i("may", "SelectIdentity, identities: " + identities +
		", size: " + (identities == null ? 0 : identities.size()));
	// No identities in the intent, so the cached login result is used and no profile requests are
	// made.
	if (identities == null) {
	    LogUtil.info("json", "数据为空");
	    LoginBiz biz = new LoginBiz(this);
	    loginResult = biz.getLoginCache("", "");
	    if (loginResult != null) {
		identities = loginResult.Identitys;
		LogUtil.info("json", "本地缓存数据不为空");
		// A null or empty cached list builds no pages.
		if (identities != null && identities.size() != 0) {
		    updateUI();
		}
	    } else {
		// Neither the intent nor the cache supplied any data.
		ToastUtil.showMessage(this, "数据加载错误");
	    }
	} else {
	    LogUtil.info("json", "请求数据");
	    doGetData();
	}
    }

    /**
     * 从本地/网络加载数据
     */
    @SuppressWarnings("deprecation")
    private void doGetData() {
	if (identities == null) {
	    return;
	}
	// The field count is restarted here and tallies identities whose profile is already cached;
	// resolveResultData advances the same count as network replies arrive.
	count = 0;
	GetTeacherInfoResult teacherResult;
	GetStudentInfoResult studentResult;
	for (LoginResult.Identity identity : identities) {
	    LogUtil.info("json", "useType= " + identity.Usertype);
	    // Usertype "0" uses student info. "2" and every other type use teacher info, so those
	    // branches differ only in their log text.
	    if (identity.Usertype.equals("0")) { // 家长
		LogUtil.info("json", "家长身份");
		studentResult = helper.getStudentInfo(identity.Id);
		Log.d("may", "parent result: " + studentResult + ", id: " + identity.Id);
		if (studentResult == null) {
		    getStudentInfoByIid(identity);
		} else {
		    count++;
		}
	    } else if (identity.Usertype.equals("2")) {
		LogUtil.info("json", "管理员身份");
		teacherResult = helper.getTeacherInfo(identity.Id);
		Log.d("may", "parent result: " + teacherResult + ", id: " + identity.Id);
		if (teacherResult == null) {
		    getTeacherInfoByIid(identity);
		} else {
		    count++;
		}
	    } else { // 老师
		LogUtil.info("json", "老师身份");
		teacherResult = helper.getTeacherInfo(identity.Id);
		Log.d("may", "teacher result: " + teacherResult + ", id: " + identity.Id);
		if (teacherResult == null) {
		    getTeacherInfoByIid(identity);
		} else {
		    count++;
		}
	    }
	    LogUtil.info("json", "count= " + count + "  size= " + identities.size());
	    // Checked inside the loop, so when every profile is cached, updateUI runs on the last
	    // pass. With three cached identities, count reaches 3 on the third pass; if one is
	    // missing, the loop ends at 2 and the reply brings it to 3.
	    if (count == identities.size()) {
		isDataExist = true;
		updateUI();
	    }
	}
    }

    /**
     * 更新UI
     */
    private void updateUI() {
	LNullLayout.setVisibility(View.GONE);
	LContentLayout.setVisibility(View.VISIBLE);
	// Restores the previously chosen identity as the starting page; page 0 is used when no stored
	// id matches.
	String str_id = helper.getString("select_identityId", "");
	int n_id = 0;
	int pading = (int) (20 * App.getInstance().PIXEL_DENSITY);
	for (int i = 0; i < identities.size(); i++) {
	    // Pages are added in the same order as identities, so a page index is also an index into
	    // identities and layouts.
	    PerPagerLayout P = new PerPagerLayout(this, identities.get(i),
		    LContentLayout, LNullLayout);
	    P.setOnClickListener(this);
	    P.setPadding(0, 0, pading, 0);
	    pager.addView(P);
	    layouts.add(P);
	    if (str_id.equals(identities.get(i).Id)) {
		n_id = i;
	    }
	}
	pager.scrollToPage(n_id);
	// Only the starting page loads its details here; other pages load in onViewScrollFinished when
	// scrolled to.
	layouts.get(n_id).initInfo();
	mIndicationView.setNums(identities.size());
	mIndicationView.setSelection(n_id);
    }

    @Override
    public void resolveResultData(IResult result) {
	// Each profile is cached under its Id. Manager results go through cacheTeacherInfo, so
	// doGetData's getTeacherInfo lookup finds them later.
	if (result instanceof GetTeacherInfoResult) {// 老师
	    GetTeacherInfoResult result2 = (GetTeacherInfoResult) result;
	    helper.cacheTeacherInfo(result2.Id, result2);
	} else if (result instanceof GetManagerInfoResult) {// 管理员
	    GetManagerInfoResult result2 = (GetManagerInfoResult) result;
	    helper.cacheTeacherInfo(result2.Id, result2);
	} else if (result instanceof GetStudentInfoResult) {// 学生
	    GetStudentInfoResult result1 = (GetStudentInfoResult) result;
	    // A parent identity also stores the school id and the relative name, which entryMainTab
	    // later reads back.
	    helper.cacheStudentInfo(result1.Id, result1);
	    helper.cacheSid(result1.Id, result1.Sid);
	    helper.setRelative(result1.Id, result1.Relativename);
	}
	// Every reply counts once whatever its type, and it adds to the count that doGetData built
	// from cached profiles.
	count++;
	// Pages are built only after cached profiles and replies together match the identity count, so
	// updateUI runs once per complete set.
	if (count == identities.size()) {
	    isAsyncLoadData = true;
	    updateUI();
	}
    }

    @Override
    public void onScroll(int l) {
    }

    @Override
    public void onViewScrollFinished(int currentPage) {
	// Scroll events can arrive before updateUI has built any pages.
	if (layouts != null && layouts.size() > 0) {
	    mIndicationView.setSelection(currentPage);
	    // Guards against a page index past the built pages.
	    if (currentPage < layouts.size()) {
		layouts.get(currentPage).initInfo();
	    }
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.select_entryButton:// 进入首页
	case R.id.select_photo:// 进入首页
	    // Both lists must be non-empty; the pager's current page picks the identity and its page,
	    // which hold the same position.
	    if (!CommonUtils.isEmpty(layouts)
		    && !CommonUtils.isEmpty(identities)) {
		int  current = pager.getCurrentPage();
		entryMainTab(identities.get(current), layouts.get(current).getSubject());
	    }
	    break;
	// Retry from the empty state reruns the cache check and requests.
	case R.id.select_identity_null:
	    doGetData();
	    break;
	default:
	    break;
	}
    }

    /**
     * 进入首页
     * @param identity
     */
    public void entryMainTab(LoginResult.Identity identity, String subject) {
	// A missing identity or id stops entry, and the user is asked to log in again.
	if (identity == null) {
	    ToastUtil.showMessage(this, "数据加载失败，请重新登录");
	    return;
	}
	if (identity.Id == null) {
	    ToastUtil.showMessage(this, "数据加载失败，请重新登录");
	    return;
	}
	Intent intent = new Intent(SelectIdentity.this, MainTabActivity.class);
	IdentityDao dao = new IdentityDao(this);
	// Marks this identity with flag 1 in the local identity store.
	dao.updateFlag(1, identity.Id);
	helper.setString("select_school", identity.Sid);// 学校ID
	helper.setString("select_identityId", identity.Id);// 身份ID
	helper.setString("select_school_name", identity.Schoolname);// 学校名称
	helper.setString("select_type", identity.Usertype);// 用户类型
	// The subject text is stored under both the teacher-subject key and the position-name key.
	helper.setString("select_teacher_subject", subject);// 教师学科
	helper.setString("select_position_name", subject);// 岗位名称
	helper.setBoolean("first_use", true);// 首次使用标志位
	// For a parent, the relative name and student name are copied from the cached student info
	// only when that cache entry exists.
	if (identity.Usertype.equals("0")) {// 获取孩子信息
	    GetStudentInfoResult result = helper.getStudentInfo(identity.Id);
	    if (result != null) {
		helper.setString("select_Relative_name",result.Relativename);	//亲属关系
		helper.setString("select_name", result.Sname);// 姓名
	    }
	}
	// Keeps the service URL of the chosen identity keyed by its id.
	helper.setServiceURLById(identity.Id, identity.Serviceurl);
	// The main screen starts before this activity finishes and the stack is cleared.
	startActivity(intent);
	finish();
	managerCommon.clearStack();
    }

    @Override
    public void onNetExceptionOccur(NetException e) {
	LogUtil.info("json", "onNetExceptionOccur");
	// A network exception shows the content layout, while onNetError below shows the empty layout
	// whose click retries.
	LNullLayout.setVisibility(View.GONE);
	LContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetError(Object o) {
	LogUtil.info("json", "onNetError");
	LNullLayout.setVisibility(View.VISIBLE);
	LContentLayout.setVisibility(View.GONE);
    }

    /**
     * 获取家长信息
     * @param identity
     */
    private void getStudentInfoByIid(LoginResult.Identity identity) {
	GetStudentInfoParams params = new GetStudentInfoParams();
	params.Id = identity.Id;
	// The host name is set to this identity's service URL before each request, because identities
	// may use different services.
	AsyncTaskCommitter.setHostName(identity.Serviceurl);
	// The request runs asynchronously, and its result types are handled in resolveResultData.
	AsyncTaskLoader loader = new AsyncTaskLoader(this, false);
	loader.setLoadingMessage("正在获取身份信息...");
	loader.execute(params);
    }

    /**
     * 获取老师信息
     * @param identity
     */
    private void getTeacherInfoByIid(LoginResult.Identity identity) {
	GetTeacherInfoParams params = new GetTeacherInfoParams();
	params.Id = identity.Id;
	AsyncTaskCommitter.setHostName(identity.Serviceurl);
	AsyncTaskLoader loader = new AsyncTaskLoader(this, false);
	loader.setLoadingMessage("正在获取身份信息...");
	loader.execute(params);
    }

    /**
     * 获取管理员信息
     * @param identity
     */
    private void getManagerInfoByIid(LoginResult.Identity identity) {
	// Builds a manager-info request the same way as the student and teacher requests.
	GetManagerInfoParams params = new GetManagerInfoParams();
	params.Id = identity.Id;
	AsyncTaskCommitter.setHostName(identity.Serviceurl);
	AsyncTaskLoader loader = new AsyncTaskLoader(this, false);
	loader.setLoadingMessage("正在获取身份信息...");
	loader.execute(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back with no cached login result clears stored preferences and the activity stack before the
	// default key handling.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    if (loginResult == null) {
		helper.clear();
		managerCommon.clearStack();
	    }
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTimeout(Object o, int i) {
	LogUtil.info("json", "onTimeout");
    }

    @Override
    public boolean onParseException(Object arg0) {
	LogUtil.info("json", "onParseException");
	// Returns false after logging the parse failure.
	return false;
    }

    @Override
    protected void onDestroy() {
	// Releases the identity list, the page list and the pager's child views before the base class
	// teardown.
	if (identities != null)
	    identities.clear();
	if (layouts != null)
	    layouts.clear();
	if (pager != null)
	    pager.removeAllViews();
	super.onDestroy();
    }

}
