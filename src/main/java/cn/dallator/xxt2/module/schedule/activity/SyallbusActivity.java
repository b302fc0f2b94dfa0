/*
 * Shows the timetable of one class at a time, paging through the classes the user belongs to, and
 * keeps each class's timetable JSON in the local syallbus table keyed by classId. Each onResume
 * calls initData, which rebuilds classInfoList from the cached class list (or requests it) and,
 * for a parent identity, also requests the child's classes. Both sources land in classInfoList and
 * post message NORMAL to mHandler, which sends the server the locally stored version for the
 * current class. resolveResultData then reconciles the server reply with the stored row and passes
 * the chosen content to updateUI.
 */
package cn.dallator.xxt2.module.schedule.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.info.pojo.result.ClassListResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.schedule.adapter.SyallbusAdapter;
import cn.dallator.xxt2.module.schedule.db.SyallbusDb;
import cn.dallator.xxt2.module.schedule.handler.PreferencesInfo;
import cn.dallator.xxt2.module.schedule.loader.ApiRequest;
import cn.dallator.xxt2.module.schedule.pojo.result.SyallbusInfoResult;
import cn.dallator.xxt2.module.schedule.view.MyListView;
import cn.dallator.xxt2.utils.ActivityTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyallbusActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * What value of mHandler's message that triggers a timetable request for the class at
	 * currentPage; initData and resolveResultData post it with sendEmptyMessage(0).
	 */
	public static final int NORMAL = 0;

	private final String TAG = "SyallbusActivity";
	private App app;

	/**
	 * Index into classInfoList; it is not reset in initData, so after a resume the same index is
	 * reused against the rebuilt list.
	 */
	private int currentPage = 0;

	private SyallbusDb db;
	private ApiRequest requestObj = null;

	private Button headRightBn;
	private MyListView listView;
	private ImageButton previousBn, nextBn;
	private TextView className, editTime;

	/**
	 * Each entry holds "classId" and "className"; every database query and request in this class
	 * keys on classInfoList.get(currentPage).get("classId").
	 */
	private List<Map<String, String>> classInfoList = null;
	private List<List<Map<String, String>>> listData = null;

	private GroupBiz groupBiz;
	private ArrayList<ClassResult.Classgroup> commGroups;
	private ClassResult myResult;
	private PreferencesHelper preferencesHelper;
	private String schoolid;

	private List<ClassListResult.Classes> classes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syallbus_main);
		requestObj = new ApiRequest();
		app = (App) getApplication();
		initView();
	}

	private void initView() {
		headRightBn = (Button) findViewById(R.id.top_bar_right_btn);
		headRightBn.setBackgroundResource(R.drawable.syallbus_button_selector);
		headRightBn.setText("编辑");
		headRightBn.setVisibility(View.VISIBLE);
		className = (TextView) findViewById(R.id.className);
		setTopTitle("课程表");
		previousBn = (ImageButton) findViewById(R.id.leftBn);
		nextBn = (ImageButton) findViewById(R.id.rightBn);

		setWeekColor();

		headRightBn.setOnClickListener(this);
		previousBn.setOnClickListener(this);
		nextBn.setOnClickListener(this);

		listView = (MyListView) findViewById(R.id.syallbusList);
		editTime = (TextView) findViewById(R.id.syallbusEditTime);
	}

	@Override
	protected void onResume() {
		super.onResume();

		initData();
	}

	/**
	 * Runs on every onResume, so classInfoList is replaced by a fresh list each time rather than
	 * growing across resumes.
	 */
	public void initData() {
		preferencesHelper = new PreferencesHelper(this);
		schoolid = preferencesHelper.getString("select_school", "");
		classInfoList = new ArrayList<Map<String, String>>();
		db = new SyallbusDb(this);
		groupBiz = new GroupBiz(this);
		myResult = groupBiz.getCacheClass();
		// With a cached result the request is posted at once, even if Result is non-zero and
		// nothing was added; mHandler then does nothing because the list is empty.
		if (myResult != null) {
			if (myResult.Result == 0) {
				commGroups = myResult.Classgroup;
				for (ClassResult.Classgroup c : commGroups) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("classId", c.Classid);
					map.put("className", c.Classname);
					classInfoList.add(map);
				}
			}
			mHandler.sendEmptyMessage(0);
		} else {
			// 是否优先读取缓存
			groupBiz.doAsyncGetClass(this, true, true);
		}

		// Parents get the student's classes by Cid as well; they are appended to the same
		// classInfoList in the ClassListResult branch, after any cached classes.
		if (isCurrentParentIdentity()) {
			GetStudentInfoResult stdResult = preferencesHelper
					.getStudentInfo(getCurrentIdentityId());
			groupBiz.doAsyncGetClassList(this, stdResult.Cid);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NORMAL:
				// Guards against an empty list so get(currentPage) is never called before any
				// class has been loaded.
				if (classInfoList != null && classInfoList.size() > 0) {
					className.setText(classInfoList.get(currentPage).get(
							"className"));

					// The stored version (or "0" when there is no row) is sent so the reply can be
					// compared with local content in resolveResultData.
					String version = getVersion();
					requestObj.syallbusInfo(getCurrentIdentityId(),
							classInfoList.get(currentPage).get("classId"),
							version, schoolid, SyallbusActivity.this);
					showTopProgressBar();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set from the latest SyallbusInfoResult and shown by updateUI, so the editor name comes from
	 * the server reply, not from the table.
	 */
	String userName = "";

	@Override
	public void resolveResultData(IResult result) {

		super.resolveResultData(result);
		hideTopProgressBar();

		if (result instanceof ClassListResult) {
			ClassListResult myResult = (ClassListResult) result;
			String code = myResult.Result + "";
			if (code.equals("0")) {
				List<ClassListResult.Classes> classes = myResult.Classes;
				for (ClassListResult.Classes c : classes) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("classId", c.getCid());
					map.put("className", c.getCname());
					classInfoList.add(map);
					System.out.println(c);
				}
				mHandler.sendEmptyMessage(0);
			}
		} else if (result instanceof ClassResult) {
			myResult = (ClassResult) result;
			String code = myResult.Result + "";
			if (code.equals("0")) {
				commGroups = myResult.Classgroup;
				for (ClassResult.Classgroup c : commGroups) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("classId", c.Classid);
					map.put("className", c.Classname);
					classInfoList.add(map);
					System.out.println(c);
				}
				mHandler.sendEmptyMessage(0);
			}
		}

		else if (result instanceof SyallbusInfoResult) {
			if (result.Result == 0) {
				// 服务器的数据
				SyallbusInfoResult json = (SyallbusInfoResult) result;
				String content = json.Content;
				String version = json.Version;
				String userId = json.Userid;
				String editDate = json.Editdate;
				userName = json.UserName;
				String sql = "select version,content from syallbus where classId= ?";

				Cursor cursor = db
						.getReadableDatabase()
						.rawQuery(
								sql,
								new String[] { classInfoList.get(currentPage)
										.get("classId") });

				// A row already exists for this class: refresh editor and time, then keep local
				// content if its version equals the server's, otherwise overwrite both.
				if (cursor.moveToFirst()) {
					// 如果content长度大于1，表示存在内容，那么更新userid和时间戳
					if (content.length() > 1) {
						String update = "update syallbus set userid=?,time=? where classId=?";
						db.getReadableDatabase().execSQL(
								update,
								new String[] {
										userId,
										editDate,
										classInfoList.get(currentPage).get(
												"classId") });
					}
					String sqls = "select content from syallbus where classId= ? and version=?";
					Cursor cursors = db.getReadableDatabase().rawQuery(
							sqls,
							new String[] {
									classInfoList.get(currentPage).get(
											"classId"), version });
					// 版本相同则使用本地内容，否则更新版本和内容
					if (cursors.moveToFirst()) {
						content = cursors.getString(0);
					} else {
						String update = "update syallbus set version=?,content=? where classId=?";
						db.getReadableDatabase().execSQL(
								update,
								new String[] {
										version,
										content,
										classInfoList.get(currentPage).get(
												"classId") });
					}
					cursors.close();

				} else {
					// 如果数据库不存在，在插入
					String insert = "insert into syallbus values (null, ?, ? ,?,?,?)";
					db.getReadableDatabase().execSQL(
							insert,
							new String[] {
									classInfoList.get(currentPage).get(
											"classId"), version, content,
									userId, editDate });
				}
				cursor.close();
				updateUI(content);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored until at least one class is known, which keeps clickEvent and the
		// edit button from indexing an empty list.
		if (classInfoList == null || classInfoList.size() == 0) {
			return;
		}
		switch (view.getId()) {
		case R.id.leftBn:
			clickEvent(0);
			break;
		case R.id.rightBn:
			clickEvent(1);
			break;

		case R.id.top_bar_right_btn:
			Intent intent = new Intent();
			intent.setClass(this, SyallbusEditActivity.class);
			intent.putExtra("classId",
					classInfoList.get(currentPage).get("classId"));
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Type 0 moves back and type 1 forward, clamped to the list bounds; for example with 3 classes
	 * on page 2, forward gives 3, which is clamped back to 2.
	 */
	public void clickEvent(int type) {
		if (type == 0) {
			currentPage--;
			if (currentPage < 0) {
				currentPage = 0;
			}
		} else if (type == 1) {
			currentPage++;
			if (currentPage > classInfoList.size() - 1) {
				currentPage = classInfoList.size() - 1;
			}
		}
		className.setText(classInfoList.get(currentPage).get("className"));

		// 是否有连接网络
		boolean network = ActivityTools.isMobileConnected(SyallbusActivity.this);
		// The request is sent only when ActivityTools.isMobileConnected returns true; otherwise
		// only the class name changes and the old timetable stays shown.
		if (network) {
			String version = getVersion();
			requestObj.syallbusInfo(getCurrentIdentityId(),
					classInfoList.get(currentPage).get("classId"), version,
					schoolid, SyallbusActivity.this);
			showTopProgressBar();
		}
	}

	/**
	 * A null parse result is replaced by an empty list so the list view always gets an adapter,
	 * clearing the previous class's rows.
	 */
	public void updateUI(String json) {
		if (listData != null) {
			listData.clear();
		}
		listData = PreferencesInfo.getSyallbusInfo(json);
		if (listData != null) {
			listView.setAdapter(new SyallbusAdapter(this, listData));
		} else {
			listData = new ArrayList<List<Map<String, String>>>();
			listView.setAdapter(new SyallbusAdapter(this, listData));
		}
		String sql = "select userid,time from syallbus where classId= ?";
		Cursor cursor = db.getReadableDatabase().rawQuery(
				sql,
				new String[] { classInfoList.get(currentPage).get("classId") });

		if (cursor.moveToFirst()) {
			String userId = cursor.getString(0);
			String time = cursor.getString(1);
			for (int i = 0; i < cursor.getColumnCount(); i++) {
			}
			// The editor line is shown only when userid and time are both longer than one
			// character; a missing row leaves editTime unchanged.
			if (userId != null && time != null) {
				if (userId.length() > 1 && time.length() > 1) {
					editTime.setText("最近修改:" + userName + "\t" + getTime(time));
				} else {
					editTime.setText("最近修改:暂未有班级成员编辑");
				}
			} else {
				editTime.setText("最近修改:暂未有班级成员编辑");
			}
		}
		cursor.close();
	}

	/**
	 * Returns "0" when the class has no row or its version column is null, which is the value sent
	 * with a first request.
	 */
	public String getVersion() {
		String version = "0";
		String sql = "select version from syallbus where classId= ?";
		Cursor cursor = db.getReadableDatabase().rawQuery(
				sql,
				new String[] { classInfoList.get(currentPage).get("classId") });
		if (cursor.moveToFirst()) {
			version = cursor.getString(0);
			if (version == null) {
				version = "0";
			}
		}
		cursor.close();
		return version;
	}

	// 获取当前星期
	public String getWeek() {
		Date date = new Date();
		// "EEEE" gives the full weekday name in the default locale, so setWeekColor finds a match
		// only when that locale yields the names in weekArr.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(date);
	}

	// 根据当前星期设置文字颜色
	public void setWeekColor() {
		// The first five children of the table row are taken to be the Monday to Friday headers,
		// in the same order as weekArr.
		TableRow row = (TableRow) findViewById(R.id.syallbusTableRow);
		String[] weekArr = { "星期一", "星期二", "星期三", "星期四", "星期五" };
		String week = getWeek();
		int textColor = getResources().getColor(R.color.syallbus_name);
		for (int i = 0; i < weekArr.length; i++) {
			TextView title = (TextView) row.getChildAt(i);
			if (weekArr[i].equals(week)) {
				// Today's header is drawn in opaque red, all others in the syallbus_name colour;
				// on weekend days none match.
				title.setTextColor(0xFFFF0000);
			} else {
				title.setTextColor(textColor);
			}
		}
	}

	/**
	 * The stored time is taken as seconds and multiplied by 1000 for Date; for example "90"
	 * becomes 90000 ms, and a non-numeric value makes parseLong throw.
	 */
	public String getTime(String timezone) {
		long time = Long.parseLong(timezone) * 1000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(new Date(time));
	}
}
