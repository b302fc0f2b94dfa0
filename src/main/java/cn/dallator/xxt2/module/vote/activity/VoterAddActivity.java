/*
 * Lets the user pick who receives a vote from two tabs, classes and teachers, and returns the
 * picks as one VotersInfoBean.Voter list. Each tab sets up its list and requests its data only the
 * first time it is opened, and the class tab is opened from onCreate. The two adapters report
 * their checked sets through onClassChanged and onTeacherChanged. Those methods keep mCheckedCls
 * and mCheckedTeachers and show the combined count on the confirm button. Confirming turns both
 * sets into voters and finishes with RESULT_OK. mImageFetcher loads the teacher list's images,
 * pauses while that list flings, and follows the pause, resume and destroy callbacks.
 */
package cn.dallator.xxt2.module.vote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.adapter.OnSumChangedListener;
import cn.dallator.xxt2.module.info.pojo.result.ClassInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherInfoResult;
import cn.dallator.xxt2.module.vote.adapter.AddParentVoterAdapter;
import cn.dallator.xxt2.module.vote.adapter.AddTeacherVoterAdapter;
import cn.dallator.xxt2.module.vote.pojo.VotersInfoBean;
import cn.dallator.xxt2.module.vote.pojo.param.ClassInfoParams;
import cn.dallator.xxt2.module.vote.pojo.param.TeacherInfoParams;
import cn.dallator.xxt2.utils.download.ImageCache;
import cn.dallator.xxt2.utils.download.ImageFetcher;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;

import java.util.ArrayList;

public class VoterAddActivity extends BaseActivity implements View.OnClickListener,
		OnSumChangedListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Child 0 holds the class tab and child 1 the teacher tab, matching the indexes passed in
	 * onClick.
	 */
	private ViewFlipper mParentView;

	private Button mParentBtn;

	private Button mTeacherBtn;

	private ImageView mIndicatorView;

	private Button mCertainBtn;

	private ClassInfoResult mGrades;

	private TeacherInfoResult mTeachers;

	/**
	 * The class set last reported by the parent adapter; null until the first report.
	 */
	private ArrayList<ClassInfoResult.Class> mCheckedCls;

	private ArrayList<TeacherInfoResult.Teacher> mCheckedTeachers;

	private ExpandableListView mExpandView;

	private AddParentVoterAdapter mAddParentAdapter;

	private AddTeacherVoterAdapter mTeacherAdapter;

	private ListView mListView;

	private ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voters_add);

		initImageFetcher();

		// The label is replaced with a count once any check changes.
		Button btnOk = initButton(R.id.certain);
		btnOk.setText(R.string.certain);
		mCertainBtn = btnOk;
		mParentView = (ViewFlipper) findViewById(R.id.group);
		mParentBtn = initButton(R.id.parent);
		mTeacherBtn = initButton(R.id.teacher);
		mIndicatorView = (ImageView) findViewById(R.id.indicator);

		// Opening the class tab through the click handler loads its data and sets the tab buttons
		// at start.
		onClick(mParentBtn);
	}

	private Button initButton(int id) {
		Button button = (Button) findViewById(id);
		button.setOnClickListener(this);
		return button;
	}

	private void initImageFetcher() {
		// The icon size is the dimension times PIXEL_DENSITY, rounded; for example 40 × 1.5 gives
		// 60.
		int imageSize = Math.round(getResources().getDimension(
				R.dimen.comm_icon_size)
				* App.getInstance().PIXEL_DENSITY);
		mImageFetcher = new ImageFetcher(this, imageSize);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
		cacheParams.setMemCacheSizePercent(0.5f);
		mImageFetcher.setLoadingImage(R.drawable.default_portrait);
		mImageFetcher.addImageCache(this, cacheParams);
	}

	private void initClassInfo() {
		ExpandableListView list = (ExpandableListView) findViewById(R.id.all_class);
		list.setOnChildClickListener(this);
		mExpandView = list;
		ClassInfoParams params = new ClassInfoParams();
		params.tid = getCurrentIdentityId();
		new AsyncLoadTask(this).execute(params);
	}

	private void initTeacherInfo() {
		ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		mListView = list;
		TeacherInfoParams params = new TeacherInfoParams();
		params.tid = getCurrentIdentityId();
		new AsyncLoadTask(this).execute(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.certain:
			checkVoters();
			break;
		case R.id.parent:
			mTeacherBtn.setEnabled(true);
			// Disabling the pressed button marks the current tab, and pressing it again cannot
			// happen until the other tab is chosen.
			v.setEnabled(false);
			// A null view means this tab has never been opened, so the data is requested just
			// once.
			if (mExpandView == null) {
				initClassInfo();
			}
			mParentView.setDisplayedChild(0);
			break;
		case R.id.teacher:
			mParentBtn.setEnabled(true);
			v.setEnabled(false);
			if (mListView == null) {
				initTeacherInfo();
			}
			mParentView.setDisplayedChild(1);
			break;
		}
	}

	private void checkVoters() {
		ArrayList<VotersInfoBean.Voter> voters = null;
		// Classes come first, then teachers: two classes and one teacher give three voters with
		// the classes at indexes 0 and 1.
		if (!CommonUtils.isEmpty(mCheckedCls)) {
			voters = new ArrayList<VotersInfoBean.Voter>(mCheckedCls.size());
			for (ClassInfoResult.Class cls : mCheckedCls) {
				VotersInfoBean.Voter voter = new VotersInfoBean.Voter();
				voter.id = cls.id;
				voter.name = cls.name;
				// Classes are tagged type 2 and teachers type 1, so the two kinds stay apart in
				// the one list.
				voter.type = 2;
				voters.add(voter);
			}
		}

		if (!CommonUtils.isEmpty(mCheckedTeachers)) {
			if (voters == null) {
				voters = new ArrayList<VotersInfoBean.Voter>(
						mCheckedTeachers.size());
			}
			for (TeacherInfoResult.Teacher teacher : mCheckedTeachers) {
				VotersInfoBean.Voter voter = new VotersInfoBean.Voter();
				voter.id = teacher.id;
				voter.name = teacher.name;
				voter.type = 1;
				voters.add(voter);
			}
		}
		// With nothing checked, an empty list is returned rather than null.
		if (voters == null) {
			voters = new ArrayList<VotersInfoBean.Voter>(0);
		}
		setParcelableList(voters);
		finish();
	}

	private void setParcelableList(ArrayList<VotersInfoBean.Voter> votes) {
		Intent data = new Intent();
		// The caller reads the voters under the same "flag_data" key.
		data.putExtra("flag_data", votes);
		setResult(RESULT_OK, data);
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof ClassInfoResult) {
			ClassInfoResult clses = (ClassInfoResult) result;
			// An empty class list closes the whole screen, the teacher tab included.
			if (CommonUtils.isEmpty(clses.grades)) {
				finish();
				return;
			}
			mGrades = clses;
			mAddParentAdapter = new AddParentVoterAdapter(this, clses.grades);
			mAddParentAdapter.setOnSumChangedListener(this);
			mExpandView.setAdapter(mAddParentAdapter);
			// Safe to expand the first group because the empty check above guarantees at least one
			// grade.
			mExpandView.expandGroup(0);
		} else if (result instanceof TeacherInfoResult) {
			TeacherInfoResult teacher = (TeacherInfoResult) result;
			if (CommonUtils.isEmpty(teacher.names)) {
				finish();
				return;
			}
			mTeachers = teacher;
			for (TeacherInfoResult.Teacher t : teacher.names) {
			}

			mTeacherAdapter = new AddTeacherVoterAdapter(mImageFetcher, this,
					teacher.names);
			mTeacherAdapter.setOnSumChangedListener(this);
			mListView.setAdapter(mTeacherAdapter);
		}
	}

	@Override
	public void onClassChanged(ArrayList<ClassInfoResult.Class> clses) {
		mCheckedCls = clses;
		int teacherSum = 0;
		if (mCheckedTeachers != null) {
			teacherSum = mCheckedTeachers.size();
		}
		// The button shows the combined total: two classes and three teachers give 5.
		mCertainBtn.setText(getResources().getString(R.string.certain_nums,
				(clses.size() + teacherSum)));
	}

	@Override
	public void onTeacherChanged(ArrayList<TeacherInfoResult.Teacher> teachers) {
		mCheckedTeachers = teachers;
		int clsSum = 0;
		if (mCheckedCls != null) {
			clsSum = mCheckedCls.size();
		}
		mCertainBtn.setText(getResources().getString(R.string.certain_nums,
				(teachers.size() + clsSum)));
	}

	@Override
	protected void onResume() {
		// Image loads are allowed again before the activity resumes.
		mImageFetcher.setExitTasksEarly(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Unpausing first keeps a fling-time pause from holding work. The fetcher is then told to
		// stop early, and its cache is flushed.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mImageFetcher.closeCache();
		AsyncImageLoader.clear();

		if (mGrades != null && mGrades.grades != null) {
			mGrades.grades.clear();
			mGrades.grades = null;
		}
		mGrades = null;

		if (mCheckedCls != null) {
			mCheckedCls.clear();
			mCheckedCls = null;
		}

		if (mTeachers != null && mTeachers.names != null) {
			mTeachers.names.clear();
			mTeachers.names = null;
		}
		mTeachers = null;

		if (mCheckedTeachers != null) {
			mCheckedTeachers.clear();
			mCheckedTeachers = null;
		}

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ViewGroup v = (ViewGroup) view;
		// The checkbox must be the row's last child; a layout that moves it breaks this cast.
		int checkViewId = v.getChildCount() - 1;
		View checkView = v.getChildAt(checkViewId);
		CheckBox check = (CheckBox) checkView;
		boolean checked;
		if (check.isChecked()) { // 改成相反值
			checked = false;
		} else {
			checked = true;
		}
		check.setChecked(checked);
		// The checkbox is toggled from code, so the adapter is told of the new state directly.
		mTeacherAdapter.onCheckedChanged(check, checked);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ViewGroup vGroup = (ViewGroup) v;
		int checkViewId = vGroup.getChildCount() - 1;
		View checkView = vGroup.getChildAt(checkViewId);
		CheckBox check = (CheckBox) checkView;
		boolean checked;
		if (check.isChecked()) { // 改成相反值
			checked = false;
		} else {
			checked = true;
		}
		check.setChecked(checked);
		mAddParentAdapter.onCheckedChanged(check, checked);
		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling pauses image work; any other scroll state resumes it.
		if (scrollState == SCROLL_STATE_FLING) {
			mImageFetcher.setPauseWork(true);
		} else {
			mImageFetcher.setPauseWork(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
