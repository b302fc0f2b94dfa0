/*
 * Shows the schools of one map point in a list. onCreate fills the list with fixed entries: six
 * rows for a primary school and three for a middle school. It then requests the schools for the
 * "mappointid" intent extra through getMappointSchool. resolveResultData prints each returned
 * school to standard output and leaves the list alone, so the rows shown stay the ones built in
 * onCreate.
 */
package cn.dallator.xxt2.module.map.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.map.adapter.ZoneSchoolAdapter;
import cn.dallator.xxt2.module.map.pojo.param.GetMappointSchoolParams;
import cn.dallator.xxt2.module.map.pojo.result.GetMappointSchoolResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description :第51区
 */
public class ZoneSchoolActivity extends BaseActivity {

    private PreferencesHelper helperPres;
    private String schoolId, mIdentityId;
    // The map server: the system property "map.url" points it elsewhere.
    private String url = System.getProperty("map.url", "https://api.school-platform.example/interface.ashx");
    private ListView listView;
    private List<GetMappointSchoolResult.MappointSchool> mappointSchools;
    private ZoneSchoolAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_school);
        listView = (ListView) findViewById(R.id.listView);

        helperPres = new PreferencesHelper(this);
        schoolId = helperPres.getString("select_school", "");
        mIdentityId = helperPres.getString("select_identityId", "");

        mappointSchools = new ArrayList<>();
        // This one object is added six times, so all six rows share it, and a change to ms or its
        // School would show in every one of them.
        GetMappointSchoolResult.MappointSchool ms = new GetMappointSchoolResult.MappointSchool();
        ms.Type = "小学";

        GetMappointSchoolResult.School school = new GetMappointSchoolResult.School();
        school.Info = "是一所好学校";
        school.Schoolname = "福田小学";

        ms.School = school;
        mappointSchools.add(ms);
        mappointSchools.add(ms);
        mappointSchools.add(ms);
        mappointSchools.add(ms);
        mappointSchools.add(ms);
        mappointSchools.add(ms);

        // A new object is built for the second group so the first six rows keep their
        // primary-school values.
        ms = new GetMappointSchoolResult.MappointSchool();
        ms.Type = "梅林中学";
        school = new GetMappointSchoolResult.School();
        school.Info = "位于我家附近";
        school.Schoolname = "梅林中学";

        ms.School = school;
        mappointSchools.add(ms);
        mappointSchools.add(ms);
        mappointSchools.add(ms);

        adapter = new ZoneSchoolAdapter(this, mappointSchools);
        listView.setAdapter(adapter);

        setTopTitle("第51区");

        // getStringExtra gives null when the intent carries no "mappointid", and that null is then
        // sent as Mappointid.
        String mappointid = getIntent().getStringExtra("mappointid");
        getMappointSchool(this, url, mIdentityId, schoolId, mappointid);
    }

    public void getMappointSchool(AsyncTaskCallBack callBack, String url, String mId, String schoolId, String mappointid) {
        GetMappointSchoolParams params = new GetMappointSchoolParams();
        params.Id = mId;
        params.Schoolid = schoolId;
        params.Mappointid = mappointid;

        // The callback is this activity, so the answer arrives in resolveResultData.
        AsyncTaskLoader task = new AsyncTaskLoader(callBack);
        task.setPriorityHostName(url);
        task.execute(params);
    }

    @Override
    public void resolveResultData(IResult result) {
        super.resolveResultData(result);
        if (result instanceof GetMappointSchoolResult) {
            GetMappointSchoolResult repsonse = (GetMappointSchoolResult) result;
            if (null != repsonse) {
                // A response without a Mappointschool list prints nothing.
                if (null != repsonse.Mappointschool) {
                    for (GetMappointSchoolResult.MappointSchool g : repsonse.Mappointschool) {
                        System.out.println(g.School);
                    }
                }
            }
        }
    }

}
