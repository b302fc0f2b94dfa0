/*
 * Shows the system group list: it inflates the layout, wires the top bar and list, then fills the
 * list from GroupBiz's cached GroupResult, or asks GroupBiz to load it when no cache exists. Child
 * screens return either a whole GroupResult or one group with new members. Both paths redraw
 * through updateUI and write the changed result back to the cache. When the screen is opened with
 * flag 1, the back button returns the current groups to the caller.
 */
package cn.dallator.xxt2.module.group.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.group.adapter.StudentGroupAdapter;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult.Customgroup;

import java.util.ArrayList;
import java.util.List;

public class GroupSystemActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	private ArrayList<GroupResult.Customgroup> groups;
	private ListView mListView;
	private GroupBiz biz;
	public static final String GROUP_RESULT = "group_result";
	public static final String GROUP_ITEM = "group_item";
	private GroupResult groupResult;
	private Button backButton, mTopRightBtn;
	private TextView titleTv;
	/**
	 * Request codes checked in onActivityResult: 0 expects a full GroupResult under GROUP_RESULT,
	 * 1 a single group under GROUP_ITEM.
	 */
	private static final int EDIT_CLASS_MEM = 0;
	private static final int GROUP_ITEM_INT = 1;
	private static final int GROUP_TITLE = 0;
	private PreferencesHelper helper;
	/**
	 * Read from the launching intent. A value of 1 makes the back button return the group list,
	 * and any other value (default 0) just closes the screen.
	 */
	int flag = 0;
	private RelativeLayout RLContentView;
	private RelativeLayout RLFootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmanager);
		helper = new PreferencesHelper(this);
		initView();
		initData();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.top_bar_left_btn);
		backButton.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		titleTv.setText(getResources().getString(R.string.group_manager));
		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mTopRightBtn.setVisibility(Button.GONE);
		mListView = (ListView) findViewById(R.id.activity_group_list);
		mListView.setOnItemClickListener(this);

		RLFootView = (RelativeLayout) findViewById(R.id.group_foot_view);
		RLContentView = (RelativeLayout) findViewById(R.id.group_content_layout);

	}

	private void initData() {
		flag = getIntent().getIntExtra("flag", 0);
		biz = new GroupBiz(this);
		// first get from local cache
		groupResult = biz.getCacheSystemGroup();
		if (groupResult != null) {
			groups = groupResult.Customgroup;
			updateUI(groups);
		} else {
			// With no cache, no adapter is set here, and loading is passed to GroupBiz along with
			// this activity.
			biz.doAsyncGetGroupForSystem(this, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			if (flag == 1) {
				Intent intent = new Intent();
				// setResult runs before finish so the caller receives code 100 with the groups
				// under "grouplist".
				intent.putParcelableArrayListExtra("grouplist", groups);
				setResult(100, intent);
			}
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or data-less returns are ignored, so the list and cache stay as they were.
		if (data != null && resultCode == RESULT_OK) {
			Bundle bundle;
			switch (requestCode) {
			case EDIT_CLASS_MEM:
				// 编辑班级信息回调
				bundle = data.getExtras();
				groupResult = bundle.getParcelable(GROUP_RESULT);
				groups = groupResult.Customgroup;
				updateUI(groups);
				biz.updateCacheGroup(groupResult);
				break;
			case GROUP_ITEM_INT:
				// copy the returned members into the matching group
				bundle = data.getExtras();
				Customgroup mgustomgroup = bundle
						.getParcelable(GROUP_ITEM);
				// This branch patches only member lists, so groupResult must already be set by the
				// cache load or an earlier full result.
				groups = groupResult.Customgroup;
				for (Customgroup item : groups) {
					// Ids are compared with case-sensitive equals, and every group with a matching
					// id takes the returned Items. An id with no match changes nothing, but the
					// list is still redrawn and the cache rewritten.
					if (item.Groupid
							.equals(mgustomgroup.Groupid)) {
						item.Items = mgustomgroup.Items;
					}
				}
				updateUI(groups);
				biz.updateCacheGroup(groupResult);
				break;
			}
		}
	}

	private void updateUI(List<Customgroup> groupList) {
		// A null or empty list leaves any adapter already on the ListView in place. Otherwise a
		// fresh StudentGroupAdapter is built on each call.
		if (groupList == null || groupList.size() == 0) {
			return;
		}
		StudentGroupAdapter mAdapter = new StudentGroupAdapter(this, groupList);
		mListView.setAdapter(mAdapter);
	}
}
