/*
 * Lists the school districts of the selected school and opens a map for the one tapped. On
 * creation it shows the districts cached in MapDao if there are any, and otherwise requests them
 * from the server through getCityAear. Pulling down to refresh always requests again.
 * resolveResultData stores a non-empty answer in MapDao, replaces the rows in cityAears (the list
 * the adapter shows) and closes the refresh header. Tapping a row sends that district's name, id,
 * latitude and longitude to MapZoneActivity.
 */
package cn.dallator.xxt2.module.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.db.IDao;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.info.entity.CityAear;
import cn.dallator.xxt2.module.info.pojo.result.GetCityAearResult;
import cn.dallator.xxt2.module.map.adapter.ZoneAdapter;
import cn.dallator.xxt2.module.map.dao.MapDao;
import cn.dallator.xxt2.module.map.dao.ProduceDao;
import cn.dallator.xxt2.module.map.helper.MapHelper;
import cn.dallator.xxt2.module.map.pojo.param.GetCityAearParams;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description :学区查询
 */
public class ZoneActivity extends BaseActivity implements XListView.IXListViewListener {

    private List<CityAear> cityAears;
    private PreferencesHelper helperPres;
    private MapHelper dHelper;
    private MapDao mDao;

    private String schoolId, mIdentityId;
    // The map server: the system property "map.url" points it elsewhere.
    private String url = System.getProperty("map.url", "https://api.school-platform.example/interface.ashx");
    private ZoneAdapter zoneAdapter;
    XListView mListView;
    /**
     * Text shown as the last refresh time; it starts as a fixed label, onRefresh replaces it with
     * the current time, and resolveResultData then displays it.
     */
    private String refreshStr = "暂无";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone);
        mListView = (XListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is active; loading more is switched off, which matches the empty
        // onLoadMore.
        mListView.setPullLoadEnable(false);
        mListView.setRefreshTime(refreshStr);

        helperPres = new PreferencesHelper(this);
        schoolId = helperPres.getString("select_school", "");
        mIdentityId = helperPres.getString("select_identityId", "");

        cityAears = new ArrayList<>();
        zoneAdapter = new ZoneAdapter(this, cityAears);
        mListView.setAdapter(zoneAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {

                // The list position is shifted down by two before indexing cityAears, so tapping
                // position 2 opens cityAears.get(0) and position 5 opens cityAears.get(3).
                int position = index - 2;
                String areaid = cityAears.get(position).getAreaid();
                String Areaname = cityAears.get(position).getAreaname();
                String la = cityAears.get(position).getLatitude();
                String lon = cityAears.get(position).getLongitude();

                Intent intent = new Intent(ZoneActivity.this, MapZoneActivity.class);
                intent.putExtra("Areaname", Areaname);
                intent.putExtra("Areaid", areaid);
                intent.putExtra("la", la);
                intent.putExtra("lon", lon);
                startActivity(intent);
            }
        });
        setTopTitle("学区查询");

        dHelper = new MapHelper(getApplicationContext());
        IDao dao = new ProduceDao();
        mDao = (MapDao) dao.getMapDao(this, dHelper);
        // The cache counts only when its list is non-null and non-empty, so a start with an empty
        // cache always asks the server.
        if (null != mDao.getList() && mDao.getList().size() > 0) {

            cityAears.addAll(mDao.getList());
            zoneAdapter.notifyDataSetChanged();
        } else {
            // 学区
            getCityAear(this, url, mIdentityId, schoolId);
        }
    }

    @Override
    public void resolveResultData(IResult result) {
        super.resolveResultData(result);
        if (result instanceof GetCityAearResult) {
            GetCityAearResult response = (GetCityAearResult) result;
            if (response != null) {
                // An empty answer leaves both the cache and the shown rows untouched; a non-empty
                // one is saved to MapDao before the rows are replaced.
                if (response.getArealist().size() > 0) {
                    mDao.saveList(response.getArealist());

                    if (cityAears.size() > 0) {
                        cityAears.clear();
                    }
                    cityAears.addAll(response.getArealist());
                    zoneAdapter.notifyDataSetChanged();
                }
                // Runs whether or not the answer had districts, so the refresh header closes after
                // every district response.
                mListView.setRefreshTime(refreshStr);
                mListView.stopRefresh();
            }
        }

    }

    /**
     * 取得学区
     */
    public void getCityAear(AsyncTaskCallBack callBack, String url, String mId, String schoolId) {
        GetCityAearParams params = new GetCityAearParams();
        params.Id = mId;
        params.Schoolid = schoolId;

        // Every caller here passes this activity, so the answer arrives in resolveResultData or,
        // on failure, onNetExceptionOccur.
        AsyncTaskLoader task = new AsyncTaskLoader(callBack, false, false);
        task.setPriorityHostName(url);
        task.execute(params);
    }

    @Override
    public void onNetExceptionOccur(NetException ex) {
        super.onNetExceptionOccur(ex);
        // A failed request closes the refresh header too.
        mListView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        //刷新监听
        refreshStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        getCityAear(this, url, mIdentityId, schoolId);
    }

    @Override
    public void onLoadMore() {
        //加载更多监听
    }
}
