/*
 * Shows a class photo album list filled from built-in sample JSON instead of a request. onCreate
 * sets the layout, then initView binds the title and list view, then initData parses the JSON with
 * Gson into MyMessage and hands its list to MyListAdapter. initView has to run first, because
 * initData calls setAdapter on mListView.
 */
package cn.dallator.xxt2.module.photoablum.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.photoablum.adpater.MyListAdapter;
import cn.dallator.xxt2.module.photoablum.bean.MyMessage;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import com.google.gson.Gson;

public class CopyOfPhotoAblumActivity2  extends BaseActivity{
	
	private XListView mListView;
	private MyListAdapter mAdapter;
	
	private TextView titleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box);
		initView();
		initData();
	}
	
	private void initView(){
		titleTv = (TextView)findViewById(R.id.top_bar_titleTv);
		mListView=(XListView) findViewById(R.id.box_listview);

		titleTv.setText("班级相册");
		// Pull-to-refresh is switched off, and nothing on this screen reloads the data.
		mListView.setPullRefreshEnable(false);
	}
	
	private void initData(){
		//模拟的json数据
		String json="{\"code\":200,\"msg\":\"ok\",list:[{\"id\":110,\"avator\":\"http://ww2.sinaimg.cn/crop.0.0.1080.1080.1024/d773ebfajw8eum57eobkwj20u00u075w.jpg\","+"\"name\":\"张三\",\"content\":\"大家好\",\"urls\":[]},{\"id\":111,\"avator\":\"http://img4.imgtn.bdimg.com/it/u=3047710011,1274531363&fm=21&gp=0.jpg\","+
		"\"name\":\"李四\",\"content\":\"大家好\",\"urls\":[\"http://img4.imgtn.bdimg.com/it/u=1927824254,100872404&fm=21&gp=0.jpg\"]},{\"id\":112,\"avator\":\"http://depot.nipic.com/file/20150605/13378630_23102978350.jpg\","
		+"\"name\":\"王五\",\"content\":\"大家好\",\"urls\":[\"http://img.taopic.com/uploads/allimg/121209/234927-12120Z1044185.jpg\","+
		 "\"http://pic34.nipic.com/20131028/2455348_171218804000_2.jpg\"]},{\"id\":113,\"avator\":\"http://img2.imgtn.bdimg.com/it/u=1158478644,113693726&fm=21&gp=0.jpg\","
		+"\"name\":\"赵六\",\"content\":\"大家好\",\"urls\":[\"http://img01.taopic.com/140915/240409-1409150P53710.jpg\","+
		"\"http://pic48.nipic.com/file/20140912/6608733_143002271000_2.jpg\","+
		"\"http://image03.u69cn.com/2013/contentinfo/08/107972_zi.jpg\"]}]}";
		
		Gson gson=new Gson();
		// Gson fills MyMessage by field name, so msg.list ends up with the four entries of the
		// JSON array. A malformed string would throw here and stop onCreate.
		MyMessage msg= gson.fromJson(json, MyMessage.class);
		// The adapter receives the parsed list directly, so what the list shows is exactly the
		// sample data above.
		mAdapter=new MyListAdapter(CopyOfPhotoAblumActivity2.this, msg.list);
		mListView.setAdapter(mAdapter);
	
	}
	
	
}
