/*
 * Builds a column with a default portrait, name, school and detail line for one login identity.
 * The school comes from the identity at construction. Name and detail wait for initInfo, which
 * reads the cached student or teacher profile by the identity's Id and also sets what getSubject
 * returns. The content and empty layouts are passed in by the caller, so a missing profile changes
 * what the whole owner shows, not just this page.
 */
package cn.dallator.xxt2.view.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.info.pojo.result.GetStudentInfoResult;
import cn.dallator.xxt2.module.info.pojo.result.GetTeacherInfoResult;
import cn.dallator.xxt2.module.login.pojo.result.LoginResult;
import cn.dallator.xxt2.module.main.activity.SelectIdentity;

/**
 * 选择身份页面中的一页：一个身份的头像、姓名、学校及科目/职务（家长为孩子的班级）。
 * <p>
 * The page carries the id select_photo, so a click on it (the owner is its click listener) enters
 * the home screen with this identity. {@link #initInfo()} fills it from the cached profile; without
 * a cached profile the owner's empty layout is shown instead of its content, and a tap there loads
 * the profiles again.
 */
public class PerPagerLayout extends LinearLayout {

	/** Values of Identity.Usertype. */
	private static final String PARENT = "0";
	private static final String OFFICER = "10";

	/**
	 * The identity is fixed for the life of the page, so its Usertype picks the same branch on
	 * every initInfo call.
	 */
	private final LoginResult.Identity mIdentity;
	private final LinearLayout mContentLayout;
	private final ViewFlipper mNullLayout;
	private final TextView mNameView;
	private final TextView mDetailView;
	private String mSubject = "";

	public PerPagerLayout(SelectIdentity activity, LoginResult.Identity identity, LinearLayout contentLayout,
			ViewFlipper nullLayout) {
		super(activity);
		this.mIdentity = identity;
		this.mContentLayout = contentLayout;
		this.mNullLayout = nullLayout;
		setId(R.id.select_photo);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView photo = new ImageView(activity);
		photo.setImageResource(R.drawable.default_portrait);
		addView(photo, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mNameView = addText(activity, 20);
		TextView school = addText(activity, 16);
		school.setText(identity.Schoolname);
		mDetailView = addText(activity, 16);
	}

	private TextView addText(SelectIdentity activity, int sp) {
		TextView tv = new TextView(activity);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setGravity(Gravity.CENTER);
		// Text sizes are in sp, but this padding of 8 is in raw pixels.
		tv.setPadding(0, 8, 0, 8);
		addView(tv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void initInfo() {
		PreferencesHelper helper = new PreferencesHelper(getContext());
		// Only the PARENT type reads a student profile; every other Usertype, officers included,
		// reads a teacher profile.
		if (PARENT.equals(mIdentity.Usertype)) {
			GetStudentInfoResult info = helper.getStudentInfo(mIdentity.Id);
			if (info == null) {
				// With no profile, the name, detail and mSubject keep their earlier values.
				// Nothing in this class makes the content visible again if a later call finds the
				// profile.
				showNullLayout();
				return;
			}
			mNameView.setText(info.Sname);
			mDetailView.setText(info.Class);
			mSubject = "";
		} else {
			GetTeacherInfoResult info = helper.getTeacherInfo(mIdentity.Id);
			if (info == null) {
				showNullLayout();
				return;
			}
			mNameView.setText(info.Tname);
			// Officers go by their dash-separated position, teachers and managers by their
			// comma-separated subjects.
			mSubject = OFFICER.equals(mIdentity.Usertype) ? info.Position : info.Subjects;
			mDetailView.setText(mSubject);
		}
	}

	/**
	 * The subjects (teachers, managers) or position (officers) read by {@link #initInfo()}; empty
	 * for parents or before initInfo.
	 */
	public String getSubject() {
		return mSubject;
	}

	private void showNullLayout() {
		mContentLayout.setVisibility(View.GONE);
		mNullLayout.setVisibility(View.VISIBLE);
	}
}
