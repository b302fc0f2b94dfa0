/*
 * Hosts one TeachFragment per news category in a ViewPager, with the category names on the tab
 * strip. Categories come from the business object's cache, or from a request answered in
 * resolveResultData. Either way, doNewsCategories builds the pages once the list is non-empty.
 * Each fragment is stored under its category id. preResolveResult sends a result whose String tag
 * matches an id to that fragment; any other result goes to the base handling.
 */
package cn.dallator.xxt2.module.news.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.fragment.BaseFragment;
import cn.dallator.xxt2.framework.pojos.holder.base.CommonItemHolder;
import cn.dallator.xxt2.module.common.pojo.result.CategoriesResult;
import cn.dallator.xxt2.module.news.biz.TeachInfoBiz;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.widget.NavigationHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeachInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, NavigationHorizontalScrollView.OnNavigationItemClickListener, TeachFragment.OnResumeListener
{
    private ViewPager pager;
    private PagerTabStrip pagerTabStrip;
    private FragAdapter mAdapter;
    private List<CategoriesResult.NewsCategories> mCategories;
    private TeachInfoBiz mBiz;
    private int index = 0;
    /**
     * Keyed by Cid for routing results. fragmentList holds the same fragments in pager order,
     * which matches mCategories, and getPageTitle depends on that order.
     */
    private HashMap<String, BaseFragment> fragments = new HashMap<String, BaseFragment>();
    private List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // No saved fragments are restored: the pages are built anew below with what they need, which
        // a restored TeachFragment (made through its no-argument constructor) would lack.
        super.onCreate(null);
        setContentView(R.layout.activity_teach_info);
        initView();
        initData();
    }

    private void initView()
    {
        setTopTitle("教育资讯");
        pager = (ViewPager) findViewById(R.id.activity_teach_viewpager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertab);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.red));
        pagerTabStrip.setDrawFullUnderline(false);
        pagerTabStrip.setTextSpacing(50);
        pagerTabStrip.setTextColor(Color.parseColor("#505050"));
    }

    private void initData()
    {
        // Created before any fragment, since each fragment receives this same instance.
        mBiz = new TeachInfoBiz(this);
        CategoriesResult result = mBiz.getCacheCategories();
        // Cached categories build the pages at once. Otherwise the top progress bar stays until
        // resolveResultData.
        if (result != null) {
            mCategories = result.Categories;
            doNewsCategories();
        } else {
            showTopProgressBar();
            mBiz.doAsyncGetNewsCategories(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int arg0)
    {
        index = arg0;
    }

    @Override
    public boolean preResolveResult(IResult result)
    {
        Object tag = result.getTag();
        // Returning true marks the result as handled by a fragment. Non-String tags and unknown
        // ids go to super.
        if (tag instanceof String) {
            BaseFragment fragment = fragments.get(tag);
            if (fragment != null) {
                fragment.resolveResultData(result);
                return true;
            }
        }
        return super.preResolveResult(result);
    }

    @Override
    public void resolveResultData(IResult result)
    {
        // Only a categories reply is handled here; news replies were already routed in
        // preResolveResult.
        if (result instanceof CategoriesResult) {
            hideTopProgressBar();
            CategoriesResult categoriesResult = (CategoriesResult) result;
            mCategories = categoriesResult.Categories;
            doNewsCategories();
        }
    }

    private void doNewsCategories()
    {
        if (mCategories == null || mCategories.size() == 0) {
            return;
        }
        addFragment();
    }

    private void addFragment()
    {
        // Each call appends one fragment per category to fragmentList and replaces any map entry
        // with the same Cid.
        for (int i = 0; i < mCategories.size(); i++) {
            // A null result is passed, so each fragment fills itself from the store or a request.
            TeachFragment fragment = new TeachFragment(this, null, mCategories.get(i).Cid, mBiz, mPreHelper);
            CommonItemHolder holder = new CommonItemHolder();
            // The holder type is the Cid, the same key the fragments map uses.
            holder.type = mCategories.get(i).Cid;
            fragment.setActivity(this, holder);
            fragments.put(holder.type, fragment);
            fragmentList.add(fragment);
            fragment.setOnResumeListener(this);
        }
        mAdapter = new FragAdapter(getSupportFragmentManager(), fragmentList);
        pager.setAdapter(mAdapter);
    }

    @Override
    public void click(int position)
    {
        // A navigation item's position is used directly as the page index.
        pager.setCurrentItem(position);
    }

    @Override
    public void onTimeout(Object tag, int bytesTranslated)
    {
        // Shows the same timeout message for every tag; the tag and byte count are not used.
        ToastUtil.showMessage(this, getString(R.string.time_out_error));
    }

    @Override
    public void onNetError(Object tag)
    {
        ToastUtil.showMessage(this, getString(R.string.net_error));
    }

    /**
     * FragmentPagerAdapter keeps pages it has created in the fragment manager. getItem returns the
     * prebuilt instances, and a null list gives an empty pager.
     */
    public class FragAdapter extends FragmentPagerAdapter
    {
        private List<BaseFragment> mList = new ArrayList<BaseFragment>();

        public FragAdapter(FragmentManager fm, List<BaseFragment> list)
        {
            super(fm);
            if (list != null) {
                mList = list;
            } else {
                mList = new ArrayList<BaseFragment>();
            }
        }

        @Override
        public Fragment getItem(int i)
        {
            return mList.get(i);
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Reads mCategories at the same index as the pages, so both lists must stay the same
            // length and order.
            return mCategories.get(position).Cname;
        }
    }

    @Override
    public void setOnResume()
    {
        // Only logs each time a page fragment resumes.
        LogUtil.info("json", "setonResume");
    }
}
