/*
 * Shows received messages for function "106" in a load-more list, starting from the list passed in
 * the intent. If that list is empty, an empty layout is shown instead, and tapping it starts the
 * first fetch. Refresh and load-more requests go through BoxBiz, and their results come back to
 * resolveResultData. There a worker thread stores the converted batch and posts message 0 to the
 * handler, which reloads the messages from storage and redraws the list. For each distinct sender
 * in the first batch shown, a teacher-info request is sent, and its answer is cached in
 * preferences under the sender id.
 */
package cn.dallator.xxt2.module.comment.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.comment.adapter.PreRecevierAdapter;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.info.pojo.param.GetTeacherInfoParams;
import cn.dallator.xxt2.module.info.pojo.result.GetTeacherInfoResult;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.message.pojo.result.RefreshMsgResult;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.MyListView;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 收件箱
 *
 */
public class PreReceviceActivity  extends BaseActivity implements MyListView.OnRefreshListener, XListView.IXListViewListener, View.OnClickListener {

	private XListView myListview;		//列表控件
	private LinearLayout LEmpty;		//空布局
	private TextView titleTv;			//标题
    /**
     * Read from the "select_identityId" preference, or an empty string if unset; used as the owner
     * id when storing messages and as the key when reloading them.
     */
    private String id;  				// 身份id
    private PreferencesHelper helper;	// 配置获取类
	private PreRecevierAdapter myAdapter;	//适配器
	private List<MessageData> messages;		//xxt实体list
	private MainMessageBiz mainDao; 		//MainMessageBiz 类
	private BoxBiz boxBiz;  				// BoxBiz 消息箱业务
	
	/**
	 * Function id passed to every BoxBiz request and storage call here, so all fetched and stored
	 * messages are filed under "106".
	 */
	private static final String FUNCTIONID = "106";
	/**
	 * Shown as the last refresh time until onRefresh or onLoadMore replaces it with a "yyyy-MM-dd
	 * HH:mm:ss" timestamp.
	 */
	private String refreshStr = "从未";	//预设刷新值
	/**
	 * Applied only when the activity starts without messages; once messages exist, refreshListView
	 * turns pull refresh off again.
	 */
	private boolean isPullRefresh = true;		// 列表是否可以下拉刷新
	private boolean isPullLoadMore = true;		//列表是否可以上拉加载更多
    /**
     * Shared singleton loader, initialised in onCreate before the adapter that receives it is
     * built.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Latest batch converted in resolveResultData; a worker thread reverses it and stores each
     * entry.
     */
    private List<MessageData> list = new ArrayList<MessageData>();
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box);
		mainDao = new MainMessageBiz(getApplicationContext());
		// The stub, empty-URI and failure cases all show the default portrait; images are cached
		// in memory and on disk and drawn with 5-pixel rounded corners.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_portrait)
				.showImageForEmptyUri(R.drawable.default_portrait).showImageOnFail(R.drawable.default_portrait)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5)).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initView();		//初始化界面
		initData();		//初始化数据
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		myListview = (XListView) findViewById(R.id.box_listview);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		titleTv.setText("评价列表");
		myListview.setDividerHeight(0);					// ListView 分隔线
		LEmpty = (LinearLayout) findViewById(R.id.activity_box_empty_layout);
		LEmpty.setOnClickListener(this);
		myListview.setRefreshTime(refreshStr);		// 设置刷新时间
		// 设置监听事件
		myListview.setXListViewListener(this);
		// Pull refresh starts off; initData turns it on only when no messages were passed in.
		myListview.setPullRefreshEnable(false);		//是否可以下拉刷新
		myListview.setPullLoadEnable(isPullLoadMore);		// 是否可以上拉加载更多
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		boxBiz = new BoxBiz(getApplicationContext());
		helper = new PreferencesHelper(this);
		id = helper.getString("select_identityId","");			// 获取身份Id
		// Unchecked cast of the list from the previous screen; it may be null, and updateList
		// treats null like an empty list.
		messages = (List<MessageData>) getIntent().getSerializableExtra("messageDatas");  // 获取数据从上个界面传递
		// 判断数据是否大于0
		if (messages == null || messages.size() == 0) {
			// 设置关于刷新
			myListview.setPullRefreshEnable(isPullRefresh);
			myListview.setPullLoadEnable(true);
			updateList();		//更新数据
		} else {
			updateList();			//得到更新后的数据
		}
		boxBiz.updateMsgStatus(messages);
	}
	
	/**
	 * 更新数据
	 */
	private void updateList() {
		myListview.hideDivider();
		// 判断是否是空
		if (messages == null || messages.size() == 0) {
			myListview.setVisibility(View.GONE);
			LEmpty.setVisibility(View.VISIBLE);
		} else {
			// The adapter is built once; later calls, such as from the handler, only swap in the
			// reloaded list.
			if (myAdapter == null) {
				myAdapter = new PreRecevierAdapter(this, messages,imageLoader,options,helper);
				//请求数据
				Map<String,String> map = new HashMap<String, String>();
				for(MessageData m:messages){
					map.put(m.sendedId, m.sendedId);
				}
				Iterator<String> iter = map.keySet().iterator();
				while(iter.hasNext()){
					String key = iter.next();
					getTeacherInfoByIid(key);
				}
				myListview.setAdapter(myAdapter);
			} else {
				myAdapter.setList(messages);
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		// A non-empty batch is converted and stored off the UI thread. An empty batch, or any
		// result type not handled below, is taken to mean nothing older exists, so the spinners
		// stop and the footer is hidden.
		if(result instanceof RefreshMsgResult){
			RefreshMsgResult msgResult = (RefreshMsgResult)result;
			 List<RefreshMsgResult.NoticeMsg> msgList =msgResult.Messages; 
			if(msgList != null && msgList.size() != 0){
				// 清除数据
				list.clear();
				// 解析json数据封装成messagedata
				list = new StringUtil(this).notictMsgToData(msgList,1);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The reversal happens first, so when the screen had no messages yet, the
						// element that is first after reversing is the one written to the main
						// page.
						Collections.reverse(list);
						// 第一次插入主页
						if (messages == null
								|| (messages != null && messages.size() == 0))
							insertReciveMainPage(list.get(0));
						for (int i = 0; i < list.size(); i++) {
							boxBiz.insertNewData(list.get(i), FUNCTIONID, id);
						}
						// Views must only be touched on the UI thread, so the worker signals the
						// handler instead of updating the list itself.
						handler.sendEmptyMessage(0);
					}
				}).start();
			}else{
				ToastUtil.showToast(this, "没有更早消息了");
				refreshListView();
				myListview.hideFootView();
			}
		}else if(result instanceof GetTeacherInfoResult){
			GetTeacherInfoResult tInfo = (GetTeacherInfoResult)result;
			// The tag is the sender id set in getTeacherInfoByIid, so each answer is stored under
			// its sender; for example, sender "t1" gets "t1_qufen" and "t1_photo", and the adapter
			// is then told to redraw.
			String tId = (String)result.getTag();
			helper.setString(tId + "_qufen", tInfo.Id);
			helper.setString(tId + "_photo", tInfo.Photo);
			myAdapter.notifyDataSetChanged();
		}else{
			ToastUtil.showToast(this, "没有更早消息了");
			refreshListView();
			myListview.hideFootView();
		}
	}

	// 插入主页
	private void insertReciveMainPage(MessageData data) {
		// Maps sendType to the main-page entry. Type 101 is homework; 102 and 103 are school
		// notices under function "100" with the type as drawable; 105 is a score report, also
		// under "100"; 106 and 108 use their own ids. Any other type leaves content and function
		// id unset and the name empty.
		XXTEntity entity = new XXTEntity();
		entity.setTime(data.sendTime);
		String showName = "";
		String mSendType = String.valueOf(data.sendType);
		if (mSendType.equals("101")) { // 家庭作业
			entity.setContent(data.getHomework().getMsgcontent());
			entity.setFunctionId("101");
			entity.setDrawableId("101");
			showName = "家庭作业";
		} else if (!mSendType.equals("102") && !mSendType.equals("103")) {
			if (mSendType.equals("105")) { // 成绩单
				entity.setContent(data.getScoreContent().getContent());
				entity.setFunctionId("100");
				entity.setDrawableId("105");
				showName = "成绩单";
			} else if (mSendType.equals("106")) { // 在校表现
				entity.setContent(data.getSchoolContent().getComment());
				entity.setFunctionId("106");
				entity.setDrawableId("106");
				showName = "在校表现";
			} else if (mSendType.equals("108")) { // 全校通知
				// If reading the urgent-notice part throws, the message's plain content is used
				// instead.
				try {
					entity.setContent(data.getUrgentNotice().getContent());
				} catch (Exception e) {
					entity.setContent(data.getContent());
				}
				entity.setFunctionId("108");
				entity.setDrawableId("108");
				showName = "已收全校通知";
			}
		} else { // 学校通知
			entity.setFunctionId("100");
			entity.setDrawableId(mSendType);
			entity.setContent(StringUtil.getNcontent(data.getNotification()));
			showName = "学校通知";
		}
		entity.setuId(id);
		entity.setFromId(data.sendedId);
		entity.setClassName(showName);
		entity.setType(2);
		entity.setReceverId(id);
		entity.setDirection(1);
		entity.setMessageid(data.Mid);
		entity.setMsgId(data.Mid);
		LogUtil.info("json","PreReceviceActivity funcitonId= "+entity.getFunctionId()+"  direction= "+entity.getDirection()+"  receverId= "+entity.getReceverId());
		// Stored under the entity's own function id, so a score report goes under "100", not
		// "105".
		mainDao.insertRecevied(entity,entity.getFunctionId(), id);
	}
	
	/**
	 * 更新页面数据
	 */
	@Override
	public void onRefresh() {
		// 存储最新的刷新时间(当前时间)
		refreshStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		// An empty send time requests from the start; this call differs from the load-more call
		// only in its last flag.
		boxBiz.refreshNoticeMessage(FUNCTIONID, "", "1", "0", this, false,true);
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore() {
		refreshStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		// The send time of the last message in the list is the anchor for fetching older messages;
		// an empty list requests from the start.
		String sendTime = "";
		if (messages != null && messages.size() != 0)
			sendTime = StringUtil.getSendTime(messages.get(
					messages.size() - 1).sendTime);
		boxBiz.refreshNoticeMessage(FUNCTIONID, sendTime, "1", "0", this, false,false);
		// 重置加载状态为false 
		new Thread(new Runnable() {
			     @Override
			     public void run() {
			      try {
			       // Waits 500 ms before clearing the list's click flag; if the sleep throws, the
			       // trace is printed and the flag is still cleared.
			       Thread.sleep(500);
			      } catch (Exception e) {
			       e.printStackTrace();
			      }
			      myListview.setClick(false);
			     }
			    }).start();
	}
	/**
	 * 刷新页面并进行重新唤醒一次
	 */
	Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so message 0 is handled on
		// the UI thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Reloads from local storage instead of using the batch, so the list shows
				// everything stored for "106" and this identity.
				messages = boxBiz.getRecevieMessagesOfType(FUNCTIONID, id);
				updateList();	// 更新界面
				refreshListView();
				break;
			}
		};
	};
	
	/**
	 * 刷新列表视图
	 */
	private void refreshListView() {
		// Once messages exist, the header is removed and pull refresh is turned off, leaving only
		// load-more; the time update and spinner stops below run in every case.
		if (messages != null && messages.size() != 0) {
			myListview.removeHeadView();
			// 将头下拉刷新关如果已经数据不为空了
			myListview.setPullRefreshEnable(false);
			myListview.setPullLoadEnable(isPullLoadMore);
		}
		myListview.setRefreshTime(refreshStr);
		myListview.stopRefresh();
		myListview.stopLoadMore();
	}
	
	/**
	 * 销毁方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AsyncImageLoader.clear();
		// The adapter exists only if a non-empty list was ever shown.
		if (myAdapter != null) {
			System.out.println("清除缓存");
			myAdapter.clearCache();
		}
	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		// A failed request still stops the refresh and load-more spinners.
		refreshListView();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_box_empty_layout:
			// 第一次刷新
			myListview.setVisibility(View.VISIBLE);
			LEmpty.setVisibility(View.GONE);
			// First fetch with an empty send time; it differs from onRefresh only in the last two
			// flags.
			boxBiz.refreshNoticeMessage(FUNCTIONID, "", "1", "0", this, true, false);
			break;
		default:
			break;
		}
	}
	
	
	/**********************************************************/
	
    //获取老师的身份信息
	private void getTeacherInfoByIid(String identity){
		GetTeacherInfoParams params =new GetTeacherInfoParams();
		params.Id = identity;
		// The tag carries the sender id back to resolveResultData, which uses it to key the cached
		// answer.
		params.setTag(identity);
		AsyncTaskLoader task = new AsyncTaskLoader(this, false, false);
		task.setLoadingMessage("正在获取老师身份信息...");
		task.execute(params);
	}

}
