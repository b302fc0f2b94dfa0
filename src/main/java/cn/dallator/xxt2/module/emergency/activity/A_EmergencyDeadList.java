/*
 * Shows the death records of an Emergency received in the "myClass" intent extra as a list, lets a
 * tapped row be deleted through a confirm dialog, and leaves either for the add screen or back to
 * the title screen carrying the same Emergency. initData copies each death entry into a map that
 * updateListView binds through a SimpleAdapter. listItem and em.getDeathsInfo() are kept
 * index-aligned, so one row position removes from both. onClick stores the current death count in
 * the Emergency before navigating and closing this screen.
 */
package cn.dallator.xxt2.module.emergency.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.emergency.entity.Emergency;
import cn.dallator.xxt2.view.widget.SettingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class A_EmergencyDeadList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * One map per death entry, in the same order as em.getDeathsInfo(), so a list row's position
	 * is its index in both lists.
	 */
	private ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String,Object>>();
	private ListView mListView;
	private Button leftButton;
	private TextView titleTv;
	private TextView addTv;
	
	/**
	 * Replaced in initData by the Emergency from the intent extra, so this initial instance is not
	 * the one edited.
	 */
	private Emergency em=new Emergency();
	private LinearLayout mFootLayout;
	
	/**
	 * Kept as a field so DialogClick can dismiss the dialog after an option is chosen.
	 */
	private SettingDialog mDialog;//删除 获取列表中第几行
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_add);
		
		initView();
		initData();
	
	}
	
	private void initView(){
		
		Button btn=(Button)findViewById(R.id.top_bar_left_btn);
		btn.setVisibility(View.GONE);
		
		leftButton=(Button)findViewById(R.id.top_bar_left_btn_s);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText("上一页");
		leftButton.setOnClickListener(this);
	
		titleTv=(TextView)findViewById(R.id.top_bar_titleTv);
		titleTv.setText("死亡人员");
		
		mListView=(ListView)findViewById(R.id.list_add_list);
		mListView.setOnItemClickListener(this);
		mFootLayout=(LinearLayout)findViewById(R.id.groupManager_new_l);
		mFootLayout.setOnClickListener(this);
		
		addTv=(TextView)findViewById(R.id.groupManager_new_btn);
		addTv.setText("添加人员");
	}

	private void initData(){
		
		// The extra "myClass" must be present; the loop reads getDeathsInfo() from it directly.
		em=(Emergency)getIntent().getSerializableExtra("myClass");
    	for(int i=0;i<em.getDeathsInfo().size();i++){
    		HashMap<String, Object> map=new HashMap<String, Object>();
    		map.put("name", em.getDeathsInfo().get(i).getName());
    		map.put("sex", em.getDeathsInfo().get(i).getSex());
    		// Age is turned into a String so SimpleAdapter can bind it to a TextView.
    		map.put("age", em.getDeathsInfo().get(i).getAge()+"");
    		map.put("classname", em.getDeathsInfo().get(i).getClassname());
    		listItem.add(map);
    	}
    	updateListView();
	}
	
	private void updateListView(){
    	//判断主列表是否有滚动条
    	if(listItem.size()>13){
    		// With 14 or more rows the list gets weight 1.0 and takes the leftover height; with 13
    		// or fewer it gets weight 0 and wraps its rows, so the footer sits right below them.
    		android.view.ViewGroup.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
    		mListView.setLayoutParams(lp);
    	}else{
    		android.view.ViewGroup.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,0);
    		mListView.setLayoutParams(lp);
    	}
    	// A new adapter is built on every call, so after a deletion the list is redrawn from
    	// listItem.
    	SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,
    			R.layout.list_item_str4, 
            new String[] {"name","sex","age","classname"},
            new int[] {R.id.list_item_tv1,R.id.list_item_tv2,R.id.list_item_tv3,R.id.list_item_tv4}
        );
    	mListView.setAdapter(listItemAdapter);
    }
		
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String[] str={"删  除","取  消"};
		// The dialog's listener captures the tapped row position for a later delete.
		mDialog=new SettingDialog(A_EmergencyDeadList.this,"死亡人员",str,new DialogClick(position));
		mDialog.show();
	}
	
	private class DialogClick implements AdapterView.OnItemClickListener{
		public int _pos=0;
		
		public DialogClick(int pos){
			_pos=pos;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mDialog.dismiss();
			// Here position is the dialog option index: 0 deletes, 1 cancels.
			switch(position){
			case 0:
		    	  // Both lists lose the same index to stay aligned; the message shows the
		    	  // zero-based index, so deleting the third row reports 2.
		    	  listItem.remove(_pos);
		    	  em.getDeathsInfo().remove(_pos);
		    	  updateListView();
		    	  myDisp("删除第"+_pos+"人员");
				break;
			case 1:
				myDisp("取消");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The count is taken from the list size so A_EmergencyTitle can show it in its death-count
		// field.
		em.setTxtdeath(em.getDeathsInfo().size());
		
		switch(v.getId()){
		case R.id.groupManager_new_l:
			//添加死亡人员
			gotoActivity(A_EmergencyDeadAdd.class,em);
			break;
		case R.id.top_bar_left_btn_s:
			//上一步
			gotoActivity(A_EmergencyTitle.class,em);
			break;
		}
		// Runs after either branch, so this screen closes once the next one has been started with
		// em.
		finish();
	}


}
