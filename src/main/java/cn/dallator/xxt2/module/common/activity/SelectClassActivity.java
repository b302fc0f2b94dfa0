/*
 * Lists the user's class groups and opens SelectStudentActivity for the one tapped. getCacheClass
 * reads the cached ClassResult first and starts an async fetch only when there is no cache; the
 * fetched result arrives through resolveResultData. Both paths put the groups into commGroups and
 * call updateCommClassList, which creates the adapter once and afterwards swaps its list. The
 * right button opens AddStudentGroupActivity for a result, and a matching result reloads the
 * cache.
 */
package cn.dallator.xxt2.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.adapter.SelectClassAdapter;
import cn.dallator.xxt2.module.group.activity.AddStudentGroupActivity;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.util.ArrayList;

public class SelectClassActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
   
	private Button backButton;
	private Button rightButton;
	private TextView titleTv;
	private ListView myListView;
	
	private ArrayList<ClassResult.Classgroup> commGroups;
	private SelectClassAdapter   commAdapter;
	private GroupBiz groupBiz;
	private ClassResult myResult;
	public static final int TO_MANAGER_CLASS=101;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);
		initView();
		initData();
	}

	private void initView() {
		titleTv=(TextView)findViewById(R.id.top_bar_titleTv);
		backButton=(Button)findViewById(R.id.top_bar_left_btn);
		rightButton=(Button)findViewById(R.id.top_bar_right_btn);
		myListView=(ListView)findViewById(R.id.class_listView);
		
		rightButton.setVisibility(View.GONE);
		rightButton.setText("我的班级");
		titleTv.setText("选择班级");
		
		setCenterImg(R.drawable.notice_head_icon19);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		myListView.setOnItemClickListener(this);
	}
	
	private void initData(){
		groupBiz = new GroupBiz(this);
		getCacheClass();

	}
	
	
	private void getCacheClass() {
		myResult = groupBiz.getCacheClass();
		if (myResult != null) {
			// Only Result 0 fills the list. Other codes leave the current list as it is and do not
			// fetch again.
			if (myResult.Result == 0) {
				commGroups = myResult.Classgroup ;
			    updateCommClassList();
			}
		} else {
			groupBiz.doAsyncGetClass(this, true, true);
		}
	}
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;
		case R.id.top_bar_right_btn:
			toMyClassManager();
			break;
		default:
			break;
		}
		
	}
	
	private void toMyClassManager() {
		Intent intent = new Intent(this, AddStudentGroupActivity.class);
		intent.putExtra("where", 1);
        startActivityForResult(intent,TO_MANAGER_CLASS);
	}
	
	
	/**
	 * 更新公群组列表
	 */
	private void updateCommClassList() {
		// Creating the adapter once and swapping its list afterwards keeps the same ListView
		// binding on reloads.
		if (commAdapter == null) {
			commAdapter = new SelectClassAdapter(this, commGroups);
			myListView.setAdapter(commAdapter);
		} else {
			commAdapter.setList(commGroups);
			commAdapter.notifyDataSetChanged();
		}
	}
	
	
	 /**
	 *返回的数据结果
	 */
	@Override
	public void resolveResultData(IResult result) {
		if (result != null) {
			if (result instanceof ClassResult) {
				myResult = (ClassResult) result;
				// Same success check as in getCacheClass, done on the string form of Result.
				if ((myResult.Result +"").equals("0")) {
					commGroups = myResult.Classgroup;
					updateCommClassList();
				} 
			} 
		} else {
			ToastUtil.showMessage(this, "数据为空");
		}
	}	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The position indexes commGroups directly, which matches because the adapter was built
		// from that same list.
		ClassResult.Classgroup group = commGroups.get(position); 
		ArrayList<ClassResult.Classgroup> arrayList = new  ArrayList<ClassResult.Classgroup>();
		arrayList.add(group);
		// Wraps the chosen group in a new single-group ClassResult, so the student screen gets
		// only that class.
		ClassResult clr = new ClassResult();
		clr.Classgroup = arrayList;
		
		Intent intent = new Intent(this, SelectStudentActivity.class);
		// With NO_HISTORY the student screen is not kept in the back stack once the user leaves
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("flag_data", clr);
		startActivity(intent); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when both request and result codes are TO_MANAGER_CLASS and data is
		// non-null.
		if (requestCode == TO_MANAGER_CLASS && resultCode == TO_MANAGER_CLASS){
			if (data != null) {
				getCacheClass();
			}
		}
	}
}
