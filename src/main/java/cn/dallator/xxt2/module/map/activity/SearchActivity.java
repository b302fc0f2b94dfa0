/*
 * Searches schools by name or street within one area and lists the matches. Pressing Enter in the
 * search box runs the query: the key listener hides the keyboard and calls SearchSnameInSingArea,
 * which shows the top progress bar and starts an AsyncTaskLoader with this activity as callback.
 * On success the framework calls resolveResultData, and on failure onNetExceptionOccur, and both
 * hide the bar. Results live in schoolInfos, which both the adapter and the item click handler
 * read. addEmptyView shows the no-data view in place of the list while that list is empty.
 */
package cn.dallator.xxt2.module.map.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.course.adapter.SearchSchoolAdapter;
import cn.dallator.xxt2.module.info.pojo.param.SearchSnameInSingAreaParams;
import cn.dallator.xxt2.module.info.pojo.result.GetSchoolinfoResult;
import cn.dallator.xxt2.module.info.pojo.result.SearchSnameInSingAreaResult;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private EditText sl_searchName;
    private ListView listview;
    private SearchSchoolAdapter adapter;

    /**
     * schoolId and mIdentityId come from saved preferences and default to an empty string; areaid
     * comes from the "Areaid" intent extra and is null when the starting intent carries none.
     */
    private String schoolId, mIdentityId, areaid;
    private PreferencesHelper helperPres;
    private List<GetSchoolinfoResult.Schoolinfo> schoolInfos;
    // The map server: the system property "map.url" points it elsewhere.
    private String url = System.getProperty("map.url", "https://api.school-platform.example/interface.ashx");
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in onCreate and handed to the adapter: the default contact photo is shown while
     * loading, for an empty URI and on failure, and images are cached in memory and on disk and
     * drawn with corners of radius 10.
     */
    DisplayImageOptions options;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setTopTitle("查找学校");
        helperPres = new PreferencesHelper(this);
        schoolId = helperPres.getString("select_school", "");
        mIdentityId = helperPres.getString("select_identityId", "");
        areaid = getIntent().getStringExtra("Areaid");

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_contact_photo)
                .showImageForEmptyUri(R.drawable.default_contact_photo)
                .showImageOnFail(R.drawable.default_contact_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        sl_searchName = (EditText) findViewById(R.id.sl_searchName);
        sl_searchName.setOnKeyListener(onKey);
        sl_searchName.setHint("学校名/街道");

        schoolInfos = new ArrayList<GetSchoolinfoResult.Schoolinfo>();
        listview = (ListView) findViewById(R.id.listview);
        mEmptyView = findViewById(R.id.no_data);

        adapter = new SearchSchoolAdapter(this, schoolInfos, imageLoader, options);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i,
                                    long arg3) {
                Intent intent = new Intent(SearchActivity.this,
                        SchoolDetailActivity.class);

                // The clicked position is used unchanged as the index into schoolInfos, and the
                // school's id and name go to SchoolDetailActivity as "sid" and "name".
                GetSchoolinfoResult.Schoolinfo sinfo = schoolInfos.get(i);
                intent.putExtra("sid", sinfo.Schoolid);
                intent.putExtra("name", sinfo.Schoolname);
                startActivity(intent);
            }
        });
        // Runs before any search so the no-data view shows while schoolInfos is still empty.
        addEmptyView();
    }

    public void SearchSnameInSingArea(AsyncTaskCallBack callBack, String url, String mId, String schoolId, String areaid,
                                      String sname) {
        // The bar stays up until resolveResultData or onNetExceptionOccur hides it.
        showTopProgressBar();
        SearchSnameInSingAreaParams params = new SearchSnameInSingAreaParams();
        params.Id = mId;
        params.Schoolid = schoolId;
        params.Areaid = areaid;
        params.Sname = sname;

        AsyncTaskLoader task = new AsyncTaskLoader(callBack, false, false);
        task.setPriorityHostName(url);
        task.execute(params);
    }

    @Override
    public void resolveResultData(IResult result) {
        super.resolveResultData(result);
        if (result instanceof SearchSnameInSingAreaResult) {
            SearchSnameInSingAreaResult repsonse = (SearchSnameInSingAreaResult) result;
            if (repsonse == null) {
                return;
            }
            // The list is cleared and refilled in place, not swapped for a new one, because the
            // adapter was built with this same list object; each search therefore replaces the
            // previous matches instead of adding to them.
            schoolInfos.clear();
            schoolInfos.addAll(repsonse.Areasearchschool);
            adapter.notifyDataSetChanged();
        }
        // These run for every result type, not only search results, so the empty view and progress
        // bar are updated after any response this activity receives.
        addEmptyView();
        hideTopProgressBar();
    }

    View.OnKeyListener onKey = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                // Surrounding spaces are trimmed; an empty box still sends a request with an empty
                // name.
                String key = sl_searchName.getText().toString().trim();

                SearchActivity.this.SearchSnameInSingArea(SearchActivity.this, url, mIdentityId, schoolId, areaid, key);
                // Returning true consumes the Enter key; any other key returns false and is
                // handled by the EditText as usual.
                return true;
            }
            return false;
        }
    };

    private void addEmptyView() {
        if (CommonUtils.isEmpty(schoolInfos)) {
            mEmptyView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetExceptionOccur(NetException e) {
        super.onNetExceptionOccur(e);
        // Without this the progress bar shown by SearchSnameInSingArea would stay visible after a
        // failed request.
        hideTopProgressBar();
    }
}
