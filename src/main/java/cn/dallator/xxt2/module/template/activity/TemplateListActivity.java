/*
 * Shows the template groups for the function id in the launching intent (101 for homework, 106 for
 * praise or criticism) and opens TemplateDetailActivity for the tapped row. Each resume rebuilds
 * the list, from the CommentBiz cache when it has a result and otherwise from a network request
 * whose reply comes back through resolveResultData. Both paths fill mNameList with a fixed first
 * row for saved templates, then group names, and keep the groups in getGroups so a click can be
 * mapped back to a group. A result from the detail screen is passed up with code 20 and this
 * screen finishes.
 */
package cn.dallator.xxt2.module.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.comment.biz.CommentBiz;
import cn.dallator.xxt2.module.template.adapter.TemplateListAdapter;
import cn.dallator.xxt2.module.template.pojo.result.GetTemplateResult;
import cn.dallator.xxt2.module.template.pojo.result.GetTemplateResult.TemplateGroup;
import cn.dallator.xxt2.module.template.pojo.result.PreTemplateResult;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业模板列表界面
 */
public class TemplateListActivity extends BaseActivity implements OnItemClickListener, OnClickListener {
	public static final String SYSTEM_TEMPLATE = "1";   //系统模板
	public static final String SELF_TEMPLATE   = "0";   //自定义模板

	private CommentBiz mBiz;  //处理模板请求业务
    
    private ListView mListView;
    private View mNoNetNoDataView;
	private TemplateListAdapter mAdapter;
	private List<String> mNameList = new ArrayList<String>();

	private int type;
	private int functionId; //请求模板时的分类
	
	private PreTemplateResult templateResult;  //在校当前表现缓存模板
	private GetTemplateResult getTemplateResult; //作业缓存模板
	
	private List<TemplateGroup> getGroups;  //存放不同分组的对象数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_list);

		// The launching intent must carry extras; a missing function_id reads as 0, which matches
		// neither 101 nor 106, so no title is set and clicks add no template data.
		functionId = getIntent().getExtras().getInt("function_id");

		initView();
		initData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.template_list);
		mListView.setOnItemClickListener(this);

		mNoNetNoDataView = findViewById(R.id.no_net_no_data);
		mNoNetNoDataView.setOnClickListener(this);
	}

	private void initData() {
		if (functionId == 106) {
			type = getIntent().getExtras().getInt("type");   //type为0为批评，非0为表扬
			if (type == 0)
				setTopTitle("批评模板");
			else
				setTopTitle("表扬模板");
		} else if (functionId == 101) {
			setTopTitle("作业模板");
		}

		// mBiz is built in onCreate because onResume, which runs after it, uses it at once.
		mBiz = new CommentBiz(this);
	}
	
	//获取数据后的数据处理
	@Override
	public void resolveResultData(IResult result) {

		if (result instanceof PreTemplateResult) {
			templateResult = (PreTemplateResult) result;
			setStudentConduct(templateResult);

		} else if (result instanceof GetTemplateResult) {
			getTemplateResult = (GetTemplateResult) result;
			setHomeworkUI(getTemplateResult);
		}

	}

	/**
	 * 加载在校当前表现模板
	 * @param result
	 */
	private void setStudentConduct(PreTemplateResult result) {
		templateResult = result;
		getGroups = templateResult.Sysgroup;
		// Row 0 is always the saved-evaluations entry, so group names start at position 1. For
		// type 0 the positive-conduct group is skipped, otherwise the negative one, so list
		// positions no longer match getGroups indexes and onItemClick matches by name instead.
		mNameList.add("已存评价");

		for (TemplateGroup mg : templateResult.Sysgroup) {
			if (type == 0) {
				if (!"在校表现：好评".equals(mg.Groupname)) {
					mNameList.add(mg.Groupname);
				}
			}

			else if (!"在校表现：差评".equals(mg.Groupname)) {
				mNameList.add(mg.Groupname);
			}
		}

		updateUI();
	}

	/**
	 * 加载作业模板
	 * @param result
	 */
	private void setHomeworkUI(GetTemplateResult result) {
		// Reads the getTemplateResult field rather than the parameter; both callers assign that
		// field just before calling.
		getGroups = getTemplateResult.Sysgroup;

		mNameList.add("已存作业模板");
		// No group is filtered out here, so list position n maps to getGroups.get(n - 1).
		for (TemplateGroup mg : getTemplateResult.Sysgroup) {
			mNameList.add(mg.Groupname);
		}

		updateUI();
	}

	/**
	 * 更新UI
	 */
	private void updateUI() {
		mListView.setVisibility(View.VISIBLE);
		mNoNetNoDataView.setVisibility(View.GONE);

		// A new adapter is set each time because mNameList is cleared and refilled on every
		// resume.
		mAdapter = new TemplateListAdapter(this, mNameList);
		mListView.setAdapter(mAdapter);
	}
	
	//模板组列表点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("function_id", functionId);
		bundle.putInt("type", type);

		// Row 0 sends the whole result as "object"; any other row sends a single group as "group".
		if (position == 0) {
			if (functionId == 101) {
				bundle.putSerializable("object", getTemplateResult);
			} else if (functionId == 106) {
				bundle.putSerializable("object", templateResult);
			}
		} else {
			if (functionId == 106) {
				// If no group name matches the tapped row, no "group" extra is added.
				for (TemplateGroup g : getGroups) {
					if (mNameList.get(position).equals(g.Groupname)) {
						bundle.putSerializable("group", g);
						break;
					}
				}
			} else if (functionId == 101) {
				bundle.putSerializable("group", getGroups.get(position - 1));
			}
		}

		Intent intent = new Intent(this, TemplateDetailActivity.class);
		intent.putExtras(bundle);
		// Using functionId as the request code lets onActivityResult tell which kind of template
		// came back.
		startActivityForResult(intent, functionId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent or a resultCode other than 0 leaves this screen open; both known request
		// codes forward the data with code 20 and close.
		if (data == null) {
		} else if (resultCode == 0) {
			switch (requestCode) {
				case 101 :
					setResult(20, data);
					finish();
					break;
	
				case 106 :
					setResult(20, data);
					finish();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		View noNetDataView = mNoNetNoDataView.findViewById(R.id.no_data_item);
		View loadingView = mNoNetNoDataView.findViewById(R.id.loading_item);

		// A tap while loading is already visible is ignored, so repeated taps send no duplicate
		// requests.
		if (loadingView.getVisibility() != View.VISIBLE) {
			noNetDataView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			mBiz.getCommentList("0", "", "", String.valueOf(functionId), this, false, false);
		}
	}

	@Override
	public void onNoNet(Object tag) {
		mListView.setVisibility(View.GONE);
		mNoNetNoDataView.setVisibility(View.VISIBLE);
		mNoNetNoDataView.findViewById(R.id.loading_item).setVisibility(View.GONE);
		mNoNetNoDataView.findViewById(R.id.no_data_item).setVisibility(View.VISIBLE);
	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		// After the toast, the loading indicator is swapped for the no-data view so the user can
		// tap again to retry.
		ToastUtil.showMessage(this, "网络连接异常");
		super.onNetExceptionOccur(e);
		mNoNetNoDataView.findViewById(R.id.loading_item).setVisibility(View.GONE);
		mNoNetNoDataView.findViewById(R.id.no_data_item).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
        //优先解析缓存文件
		IResult result = mBiz.getCacheTemplate("0", "", "", String.valueOf(functionId), this, StringUtil.getType(functionId));
		// Cleared before either path refills it, so coming back from the detail screen does not
		// append the names a second time.
		mNameList.clear();
		
		if (result != null) {
			
			if (result instanceof PreTemplateResult) {
				templateResult = (PreTemplateResult) result;
				setStudentConduct(templateResult);
				
			} else {
				// Any non-null cache result that is not a PreTemplateResult is cast to
				// GetTemplateResult, so the cache must return only these two types.
				getTemplateResult = (GetTemplateResult) result;
				setHomeworkUI(getTemplateResult);
			}
		} else {
			mBiz.getCommentList("0", "", "", String.valueOf(functionId), this, true, true, StringUtil.getType(functionId));
		}

		super.onResume();
	}

}
