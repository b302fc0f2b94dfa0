/*
 * Shows one news category as a list: items whose Istop is "1" go to a swipeable header pager, and
 * all other items become list rows. Items are read from the local store by category id through the
 * business object. When the store is empty, a request goes out with news id "0". resolveResultData
 * writes each non-empty reply into the store and reads the whole category back. preDateToUI is the
 * shared path into the views: it sets mNewsLists, ends both refresh indicators and calls updateUI,
 * which splits the items in initData. The argument constructor must be used, because later steps
 * need the context, category id, business object and preferences helper it stores.
 */
package cn.dallator.xxt2.module.news.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.fragment.BaseFragment;
import cn.dallator.xxt2.module.advertisement.adapter.AdvAdapter;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.news.adapter.TeachInfoAdapter;
import cn.dallator.xxt2.module.news.biz.TeachInfoBiz;
import cn.dallator.xxt2.module.news.pojo.param.NewsListParams;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult.NewsList;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.widget.PullToRefreshView;
import cn.dallator.xxt2.view.widget.TeacherViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("ValidFragment")
public class TeachFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, ViewPager.OnPageChangeListener, TeacherViewPager.onSimpleClickListener
{
    private TextView mFootViewTv;
    private ProgressBar mFootViewBar;
    private View footView;
    private Context mContext;
    private View mHeadView;
    private ViewGroup viewGroup;
    private ListView mListView;
    private TextView mTopTitle;
    private PullToRefreshView mRefreshView;
    private ImageView[] imageViews = null;
    private TeacherViewPager advPager = null;
    private AdvAdapter mAdvAdapter;
    private TeachInfoAdapter mAdapter;
    private List<NewsList> mNewsLists;
    /**
     * Index of the selected header page, written by onPageSelected.
     */
    private AtomicInteger what = new AtomicInteger(0);
    private boolean isContinue = true;
    private String refresStr = "从未";
    /**
     * initData refills both lists in place, so TeachInfoAdapter, which is built on mContentList,
     * can show new rows after notifyDataSetChanged without a new adapter.
     */
    private List<NewsList> mTopList = new ArrayList<NewsList>();
    private List<NewsList> mContentList = new ArrayList<NewsList>();
    public static final String TEACH_TAG = "teach_fragment";
    private Thread myThread;
    /**
     * When fewer than this many items are stored, updateUI removes the footer and no more items
     * can be requested.
     */
    private static final int MAX_COUNT = 20;
    private String mCid;
    private TeachInfoBiz mBiz;
    private PreferencesHelper mHelper;
    /**
     * Read once in the constructor and sent with every news request, along with schoolId.
     */
    private String id;
    private String schoolId;

    public TeachFragment() {

    }

    /**
     * The result goes into the arguments under TEACH_TAG (TeachInfoActivity passes null), and
     * resolveResultData later overwrites it with each reply. The helper is read here, so it must
     * not be null.
     */
    @SuppressLint("ValidFragment")
    public TeachFragment(Context context, NewsListResult result, String cid, TeachInfoBiz biz, PreferencesHelper helper) {
        this.mContext = context;
        Bundle args = new Bundle();
        args.putSerializable(TEACH_TAG, result);

        this.setArguments(args);
        this.mCid = cid;
        this.mBiz = biz;
        this.mHelper = helper;
        id = mHelper.getString("select_identityId", "");
        schoolId = mHelper.getString("select_school", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    private void initData()
    {
        // With no items, the method returns before clearing, so the previous split stays in place.
        if (mNewsLists == null || mNewsLists.size() == 0) {
            return;
        }
        mTopList.clear();
        mContentList.clear();
        for (NewsList list : mNewsLists) {
            // Only an Istop of exactly "1" makes a header item; any other value makes a list row.
            if (list.Istop.equals("1")) {
                mTopList.add(list);
            } else {
                mContentList.add(list);
            }
        }

    }

    /**
     * 更新UI
     */
    private void updateUI(boolean update)
    {
        // When update is true and an adapter exists, that adapter is only notified. When update is
        // false (first show or resume), a new adapter is built.
        initData();

        if (mTopList != null && mTopList.size() != 0) {
            initViewPager(mTopList);
        }

        if (null != mContentList && mContentList.size() != 0) {
            if (mAdapter != null && update) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new TeachInfoAdapter(mContext, mContentList);
                mListView.setAdapter(mAdapter);
            }
            // Example: 12 stored items is below 20, so the footer is removed. The footer is only
            // added in onCreateView, so it stays gone until the view is recreated.
            if (mNewsLists.size() < MAX_COUNT) {
                if (mListView.getFooterViewsCount() != 0) {
                    mListView.removeFooterView(footView);
                }
            }
            // Pulling up at the bottom is enabled only when there are list rows.
            mRefreshView.setEnableFooterView(true);
        } else {
            mRefreshView.setEnableFooterView(false);
        }
    }

    /**
     * Clicking this footer is the only way to load more items, because onFooterRefresh does
     * nothing.
     */
    private void addFootView()
    {
        footView = LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, null);
        mListView.addFooterView(footView);
        mFootViewTv = (TextView) footView.findViewById(R.id.xlistview_footer_hint_textview);
        mFootViewBar = (ProgressBar) footView.findViewById(R.id.xlistview_footer_progressbar);
        footView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                doLoadMore();
            }

        });
    }

    private void doLoadMore()
    {
        // The spinner is shown before the empty check, so with no items it stays visible.
        mFootViewBar.setVisibility(View.VISIBLE);
        mFootViewTv.setVisibility(View.GONE);
        if (mNewsLists == null || mNewsLists.size() == 0) {
            return;
        }
        // The last stored item's Newsid is the paging key; for example, a last Newsid of "345" is
        // sent as Newsid "345".
        NewsList list = mNewsLists.get(mNewsLists.size() - 1);
        doAsyncGetNewsList(list.Newsid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.info("json", "onCreateView");
        View view = inflater.inflate(R.layout.teach_fragment, container,
                false);
        mListView = (ListView) view.findViewById(R.id.teach_fragment_listview);
        mListView.setOnItemClickListener(this);
        mRefreshView = (PullToRefreshView) view.findViewById(R.id.teach_fragment_refresh);
        mRefreshView.setOnHeaderRefreshListener(this);
        mRefreshView.setOnFooterRefreshListener(this);
        // The header is added first, so it takes list position 0, which onItemClick allows for.
        // Both header and footer are added before any adapter is set.
        addHeadView();
        addFootView();
        // onResume runs the same check after this, so on first show an empty store leads to two
        // requests with "0".
        List<NewsList> result = mBiz.queryByCid(mCid);
        if (result == null || result.size() == 0) {
            showTopProgressBar();
            doAsyncGetNewsList("0");
        } else {
            preDateToUI(result, false);
        }
        return view;
    }

    private void addHeadView()
    {
        // If inflating or lookup throws, the error is only printed, and advPager, viewGroup or
        // mTopTitle may stay null.
        try {
            mHeadView = LayoutInflater.from(mContext).inflate(R.layout.teach_list_head_view, null);
            mListView.addHeaderView(mHeadView);
            advPager = (TeacherViewPager) mHeadView.findViewById(R.id.teach_fragment_pager);
            viewGroup = (ViewGroup) mHeadView.findViewById(R.id.viewGroup);
            mTopTitle = (TextView) mHeadView.findViewById(R.id.teach_fragment_tv);

            advPager.setOnSimpleClickListener(this);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    private void doAsyncGetNewsList(String newsId)
    {
        NewsListParams params = new NewsListParams();
        params.id = id;
        params.Cid = mCid;
        params.Newsid = newsId;
        params.Schoolid = schoolId;
        // The category id is parsed as an int for the cache type, so a non-numeric Cid throws
        // NumberFormatException here.
        params.setCacheType(Integer.parseInt(mCid));
        // The reply is handled by resolveResultData; a network failure goes to
        // onNetExceptionOccur, which ends the refresh indicators.
        taskCommitData(params, "http://api.example:3090/InterFace.ashx");
    }

    /**
     * 创建小圆点选择标志
     */
    private void setPageIndicator(List<NewsList> list)
    {
        // imageViews must already have one slot per header item; initViewPager allocates it first.
        if (viewGroup.getChildCount() != 0) {
            viewGroup.removeAllViews();
        }
        // Dots are drawn only for two or more header items. With a single item, no dots are drawn
        // and imageViews keeps a null entry.
        if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
                imageView.setPadding(5, 5, 5, 5);
                imageViews[i] = imageView;
                // The first dot starts selected (interact_1) to match page 0; every other dot uses
                // interact_2.
                if (i == 0) {
                    imageViews[i].setImageResource(R.drawable.interact_1);
                } else {
                    imageViews[i].setImageResource(R.drawable.interact_2);
                }
                viewGroup.addView(imageView);
            }
        }
    }

    private void initViewPager(List<NewsList> list)
    {
        imageViews = new ImageView[list.size()];
        setPageIndicator(list);

        mTopTitle.setText(mTopList.get(0).Title);

        mAdvAdapter = new AdvAdapter(mContext, list);
        advPager.setAdapter(mAdvAdapter);
        advPager.setOnPageChangeListener(this);
        // Each event goes to the pager's gesture detector, which reports taps. The listener then
        // sums horizontal and vertical travel since the press. While horizontal travel is at least
        // the vertical, the parent is told not to intercept, so the swipe stays with the pager.
        advPager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                advPager.getGestureDetector().onTouchEvent(event);
                final float x = event.getRawX();
                final float y = event.getRawY();
                switch (event.getAction()) {
                // ACTION_DOWN has no break and falls into ACTION_MOVE. Both diffs are then 0 and
                // the totals are equal, so the pager holds the gesture from the press on.
                case MotionEvent.ACTION_DOWN:
                    LogUtil.verbose("json", "ACTION_DOWN");
                    yDistance = xDistance = 0f;
                    mLastMotionX = x;
                    mLastMotionY = y;
                case MotionEvent.ACTION_MOVE:
                    final float xDiff = Math.abs(x - mLastMotionX);
                    final float yDiff = Math.abs(y - mLastMotionY);
                    xDistance += xDiff;
                    yDistance += yDiff;
                    float diff = xDistance - yDistance;
                    // Example: a move of dx 10, dy 3 gives totals 10 and 3, so the pager keeps the
                    // gesture and the last point moves. A next move of dx 2, dy 15 gives totals 12
                    // and 18, so the parent may intercept. The last point is not moved on this
                    // branch.
                    if (xDistance > yDistance || Math.abs(xDistance - yDistance) < 0.00001f) {
                        LogUtil.warn("json", "ACTION_MOVE interceptor.");
                        mIsBeingDragged = true;
                        mLastMotionX = x;
                        mLastMotionY = y;
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        mIsBeingDragged = false;
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    LogUtil.verbose("json", "ACTION_UP");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mIsBeingDragged) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
                // Returning false leaves the event unconsumed, so the pager still scrolls with its
                // own handling.
                return false;
            }
        });

    }

    /**
     * Used only by the touch listener; mIsBeingDragged decides whether ACTION_CANCEL releases the
     * parent.
     */
    private boolean mIsBeingDragged = true;
    private float xDistance, yDistance;
    private float mLastMotionX;
    private float mLastMotionY;

    private void toWebViewActivity()
    {
        Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
        Bundle bundle = new Bundle();
        // The pager adapter was built on mTopList itself, so the current page index selects the
        // item shown.
        bundle.putSerializable(TEACH_TAG, mTopList.get(advPager.getCurrentItem()));
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
        Bundle bundle = new Bundle();
        // Position 0 is the header view. Row p shows mContentList.get(p - 1); for example, the
        // third row (position 3) opens index 2.
        if (position < 1) {
            return;
        }
        bundle.putSerializable(TEACH_TAG, mContentList.get(position - 1));
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Both adapters are rebuilt by updateUI the next time items are shown.
        if (mAdapter != null) {
            mAdapter.clear();
        }
        if (mAdvAdapter != null) {
            mAdvAdapter.clear();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        // Does nothing when no items are loaded. Otherwise it asks again from "0", the same key as
        // the first load.
        if (mNewsLists == null || mNewsLists.size() == 0) {
            return;
        }
        NewsList list = mNewsLists.get(0);
        doAsyncGetNewsList("0");
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
    }

    @Override
    public void resolveResultData(IResult result)
    {
        if (result instanceof NewsListResult) {
            hideTopProgressBar();
            NewsListResult mResult = (NewsListResult) result;
            // The latest reply is kept in the arguments under the same key the constructor used.
            getArguments().putSerializable(TEACH_TAG, mResult);
            // This local shadows the field; the field changes only through preDateToUI.
            List<NewsList> mNewsLists = mResult.News;
            // An empty reply removes the footer, ends both indicators and leaves the store
            // unchanged.
            if (mNewsLists == null || mNewsLists.size() == 0) {
                if (null != mListView && null != footView) {
                    if (mListView.getFooterViewsCount() != 0) {
                        try {
                            mListView.removeFooterView(footView);
                        } catch (NullPointerException e) {
                        }
                    }
                }
                mRefreshView.onHeaderRefreshComplete();
                mRefreshView.onFooterRefreshComplete();
                return;
            } else {
                mFootViewBar.setVisibility(View.INVISIBLE);
                mFootViewTv.setVisibility(View.VISIBLE);
            }
            // The reply is merged into the store, and the whole category is read back. The list
            // therefore shows all stored items, not just this page, and update=true keeps the
            // current adapter.
            mBiz.insertNewsList(mResult.News, mCid);
            List<NewsList> newsLists = mBiz.queryByCid(mCid);
            preDateToUI(newsLists, true);
        }
    }

    private void preDateToUI(List<NewsList> result, boolean update)
    {
        this.mNewsLists = result;
        // The indicators are ended before the views are rebuilt, including when updateUI finds
        // nothing to show.
        mRefreshView.onHeaderRefreshComplete();
        mRefreshView.onFooterRefreshComplete();
        updateUI(update);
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
    public void onPageSelected(int position)
    {

        // Needs one imageViews entry per header page. The selected dot gets interact_1 and the
        // others interact_2, then the title follows the page.
        what.getAndSet(position);// 记录当前页的索引
        // 下面方法设置小圆点索引
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[position].setImageResource(R.drawable.interact_1);
            if (position != i) {
                imageViews[i].setImageResource(R.drawable.interact_2);
            }
        }

        mTopTitle.setText(mTopList.get(position).Title);
    }

    @Override
    public void onNetExceptionOccur(NetException e)
    {
        // Stops both pull indicators so the user can pull again after a failure.
        mRefreshView.onHeaderRefreshComplete();
        mRefreshView.onFooterRefreshComplete();
    }

    /**
     * Called from onResume just before super.onResume.
     */
    public interface OnResumeListener
    {
        public void setOnResume();
    }

    @Override
    public void onResume()
    {
        // The same cache-or-request choice as onCreateView, but without the top progress bar. Each
        // resume reads the store again and builds a new list adapter.
        List<NewsList> result = mBiz.queryByCid(mCid);
        if (result == null || result.size() == 0) {
            doAsyncGetNewsList("0");
        } else {
            preDateToUI(result, false);
        }
        if (listener != null) listener.setOnResume();
        super.onResume();
    }

    private OnResumeListener listener;

    public void setOnResumeListener(OnResumeListener listener)
    {
        this.listener = listener;
    }

    /**
     * TeacherViewPager calls this for a tap on the header pager; it opens the detail for the
     * current page.
     */
    @Override
    public void setOnSimpleClickListenr(int position)
    {
        toWebViewActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both detail launches use request code 0, and no result is handled beyond super.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
