/*
 * Edits the timetable of the class whose id arrives as the "classId" extra, working on a nested
 * list of days, then slots, then course entries held as maps with a "name" key. onCreate loads the
 * stored version and content from the syallbus table before building five pages, one
 * SyallbusEditAdapter per weekday, in a ViewPager. onStart applies a course-name change left in
 * PreferencesInfo and rebuilds the pages. Saving turns the whole list back into JSON and sends it;
 * on success the same JSON and the server's version are written locally and the screen closes.
 * Back and the cancel button ask for confirmation when any adapter reports an edit.
 */
package cn.dallator.xxt2.module.schedule.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetTeacherInfoResult;
import cn.dallator.xxt2.module.schedule.adapter.MyPagerAdapter;
import cn.dallator.xxt2.module.schedule.adapter.SyallbusEditAdapter;
import cn.dallator.xxt2.module.schedule.db.SyallbusDb;
import cn.dallator.xxt2.module.schedule.handler.PreferencesInfo;
import cn.dallator.xxt2.module.schedule.loader.ApiRequest;
import cn.dallator.xxt2.module.schedule.pojo.result.SyallbusEditResult;
import cn.dallator.xxt2.view.view.NotiDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyallbusEditActivity extends BaseActivity implements
		View.OnClickListener {
	private App app;
	private ViewPager mViewPager = null;
	private int currentPage = 0;
	private TextView className;
	private Button headRightBn;

	private final String TAG = "lele";
	private String version = "0";
	private String platform = "1";
	private String classId;

	/**
	 * Indexed as list.get(day).get(slot).get(entry); initView needs at least five days because it
	 * calls list.get(i) for each weekDay.
	 */
	private List<List<List<Map<String, String>>>> list;

	private SyallbusDb db;
	private ApiRequest requestObj;

	private ImageButton leftBn, rightBn;
	private String[] weekDay = { "周一", "周二", "周三", "周四", "周五" };

	private PreferencesHelper helper;
	private String uname;
	private String schoolid;
	private List<View> mViews;

	/**
	 * Set by isEdited and never cleared, so once an edit is seen every later back or cancel shows
	 * the dialog again.
	 */
	private boolean bl = false;
	private List<SyallbusEditAdapter> editList = new ArrayList<SyallbusEditAdapter>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syallbus_edit);
		requestObj = new ApiRequest();
		app = (App) getApplication();
		classId = getIntent().getStringExtra("classId");
		// initData must run before initView, since initView builds the adapters from list.
		initData();
		initView();

	}

	/**
	 * Fills uname from the student or teacher record for the current identity; if that record is
	 * null, uname keeps its previous value.
	 */
	private void setTitleName() {
		if (!helper.isTeacher()) {
			GetStudentInfoResult result = helper
					.getStudentInfo(getCurrentIdentityId());
			if (result != null) {
				uname = result.Sname;
			}
		} else {
			GetTeacherInfoResult result = helper
					.getTeacherInfo(getCurrentIdentityId());
			if (result != null) {
				uname = result.Tname;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 有未保存的编辑时由对话框决定是否退出
			if (isEdited()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void initData() {
		db = new SyallbusDb(this);
		String sql = "select version,content from syallbus where classId= ?";
		Cursor cursor = db.getReadableDatabase().rawQuery(sql,
				new String[] { classId });

		if (cursor.moveToFirst()) {
			version = cursor.getString(0);
			if (version == null) {
				version = "0";
			}
			Log.i(TAG, "version=" + version);
			String json = cursor.getString(1);
			Log.i(TAG, "json=" + json);

			list = PreferencesInfo.getSyallbusEditInfo(json);
		} else {
			// With no stored row the list is built from an empty string, so the pages still get
			// their day lists.
			list = PreferencesInfo.getSyallbusEditInfo("");
			Log.i(TAG, "无数据");
		}
		cursor.close();
	}

	public void initView() {
		headRightBn = (Button) findViewById(R.id.top_bar_right_btn);
		headRightBn.setBackgroundResource(R.drawable.syallbus_button_selector);
		headRightBn.setText("保存");

		headRightBn.setVisibility(View.VISIBLE);
		className = (TextView) findViewById(R.id.syallbusEditName);

		setTopTitle("编辑课程表");
		className.setText(weekDay[0]);
		leftBn = (ImageButton) findViewById(R.id.syallbusEditLeftBn);
		rightBn = (ImageButton) findViewById(R.id.syallbusEditRightBn);

		headRightBn.setOnClickListener(this);
		leftBn.setOnClickListener(this);
		rightBn.setOnClickListener(this);

		showLeftTextButton();
		hideLeftIconButton();
		setLeftTextButton("取消");
		mLeftTextBtn.setOnClickListener(this);
		mViews = new ArrayList<View>();

		for (int i = 0; i < weekDay.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.syallbus_layout0,
					null);

			ListView mListView = (ListView) view
					.findViewById(R.id.syallbusEditList);

			// 第三个参数 i 为每天的 position
			SyallbusEditAdapter editAdapter = new SyallbusEditAdapter(this,
					list.get(i), i);
			mListView.setAdapter(editAdapter);
			editList.add(editAdapter);
			mViews.add(view);
		}
		if (mViewPager == null) {
			mViewPager = (ViewPager) findViewById(R.id.syallbusEditPage);
		}
		mViewPager.setAdapter(new MyPagerAdapter(mViews));
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	/**
	 * Checks every day's adapter, shows the discard dialog when any edit was seen, and returns
	 * whether it did, so callers finish only on false.
	 */
	private boolean isEdited() {
		for (int i = 0; i < editList.size(); i++) {
			if (editList.get(i).isEdit()) {
				bl = true;
			}
		}
		if (bl) {
			final NotiDialog notidialog = new NotiDialog(SyallbusEditActivity.this);
			notidialog.show();
			notidialog.setContentStr("是否放弃此次编辑？");
			notidialog
					.setPositiveListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							notidialog.dismiss();
							SyallbusEditActivity.this.finish();
						}
					})
					.setNegativeListener(
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									notidialog.dismiss();
								}
							});
		}
		return bl;
	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {
			// Keeps currentPage in step with swipes so the arrow buttons move from the page
			// actually shown.
			currentPage = page;
			mViewPager.setCurrentItem(page);
			className.setText(weekDay[page]);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_bar_right_btn:
			saveEvent();
			break;
		case R.id.syallbusEditLeftBn:
			clickEvent(0);
			break;
		case R.id.syallbusEditRightBn:
			clickEvent(1);
			break;
		case R.id.top_bar_left_btn_s:
			isEdited();
			if (!bl) {
				SyallbusEditActivity.this.finish();
				break;
			}
			bl = true;
			break;
		default:
			break;
		}

	}

	public void clickEvent(int type) {
		if (type == 0) {
			currentPage--;
			// For example from page 0, back gives -1, which is reset to 0; forward is clamped at
			// 4, the last weekday.
			if (currentPage < 1) {
				currentPage = 0;
			}
		} else if (type == 1) {
			currentPage++;
			if (currentPage > weekDay.length - 1) {
				currentPage = weekDay.length - 1;
			}
		}
		mViewPager.setCurrentItem(currentPage);
		className.setText(weekDay[currentPage]);
	}

	public void saveEvent() {
		// helper is created here because setTitleName reads it, and uname must be set before the
		// request; schoolid falls back to "0" when no school is selected.
		String content = PreferencesInfo.getSyallbusJson(list);
		helper = new PreferencesHelper(this);
		setTitleName();
		schoolid = mPreHelper.getString("select_school", "0");
		requestObj.syallbusEdit(getCurrentIdentityId(), uname, classId,
				schoolid, content, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The four values are written elsewhere before returning here; they name the day page,
		// slot position, entry index and new course name.
		String position = PreferencesInfo
				.getClassInfo(SyallbusEditActivity.this, "position");
		String currentPage = PreferencesInfo
				.getClassInfo(SyallbusEditActivity.this, "currentPage");
		String cId = PreferencesInfo.getClassInfo(SyallbusEditActivity.this,
				"classId");
		String className = PreferencesInfo.getClassInfo(
				SyallbusEditActivity.this, "className");
		// Only position and className are checked; currentPage and classId are parsed on the
		// assumption they were stored together.
		if (position != null && className != null) {
			int posi = Integer.parseInt(position);
			int page = Integer.parseInt(currentPage);
			this.currentPage = page;
			int clid = Integer.parseInt(cId);

			// An entry index of -1 means a new course, appended to that slot; any other index
			// renames the existing entry.
			if (clid == -1) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", className);
				list.get(page).get(posi).add(map);
				// initView is rerun so fresh adapters show the changed list, and then the pager
				// returns to the stored page.
				initView();
				mViewPager.setCurrentItem(this.currentPage);
			} else {
				list.get(page).get(posi).get(clid).put("name", className);
				initView();
				mViewPager.setCurrentItem(this.currentPage);
			}
			// Clearing the stored values stops the same change from being applied again on the
			// next onStart.
			PreferencesInfo.clearClassInfo(SyallbusEditActivity.this);
		}
		Log.i(TAG, "onStart");
	}

	@Override
	public void resolveResultData(IResult result) {
		super.resolveResultData(result);
		if (result instanceof SyallbusEditResult) {
			Log.i(TAG, "result=" + result.Result);
			// 成功保存
			if (result.Result == 0) {
				// 服务器的数据
				SyallbusEditResult json = (SyallbusEditResult) result;
				// The list is serialized again instead of using the reply, so the saved content is
				// exactly what was sent, paired with the server's new version.
				String content = PreferencesInfo.getSyallbusJson(list);
				String sql = "select version,content from syallbus where classId= ?";

				Cursor cursor = db.getReadableDatabase().rawQuery(sql,
						new String[] { classId });
				version = json.Version;
				if (cursor.moveToFirst()) {
					Log.i(TAG, "更新");
					String update = "update syallbus set version=?,content=? where classId=?";
					db.getReadableDatabase().execSQL(update,
							new String[] { version, content, classId });
				} else {
					Log.i(TAG, "写入");
					// A new row leaves userid and time null, so SyallbusActivity.updateUI shows
					// its no-editor text for this class.
					String insert = "insert into syallbus values (null, ?, ? ,?,null,null)";
					db.getReadableDatabase().execSQL(insert,
							new String[] { classId, version, content });
				}
				cursor.close();
				Toast.makeText(SyallbusEditActivity.this.getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
				SyallbusEditActivity.this.finish();
			} else {
				Toast.makeText(SyallbusEditActivity.this.getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
