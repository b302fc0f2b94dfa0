/*
 * Signs in as a parent, opens "我的孩子" from the common-work grid, and checks the child's details and
 * the call to the head teacher. The details from sign-in show at once. The teacher's name and the
 * homework count load later, so they are polled. The call only starts after the confirm dialog's
 * positive button is pressed.
 */
package cn.dallator.xxt2.module.info;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.commonwork.activity.CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.info.activity.MyChildActivity;
import cn.dallator.xxt2.module.setting.SettingsBase;

public class MyChildTest extends SettingsBase {

	@Test
	public void parentSeesTheChildAndCallsTheHeadTeacherAfterConfirming() throws Exception {
		mainOf("13900000001", "123456");
		Activity work = Robolectric.buildActivity(CommonWorkActivity.class).setup().get();
		// The tiles sit two levels down, in the first child of the first child of the views
		// container.
		GridView tiles = (GridView) ((ViewGroup) ((ViewGroup) work.findViewById(R.id.views)).getChildAt(0)).getChildAt(0);
		// Every tile named "我的孩子" is clicked; there is no break, so a duplicate name would click
		// twice.
		for (int i = 0; i < tiles.getCount(); i++) {
			if ("我的孩子".equals(((CommonWkListEntity) tiles.getItemAtPosition(i)).name)) {
				tiles.performItemClick(null, i, i);
			}
		}
		// The child screen is built from the intent the grid started, so it gets the same extras
		// as in the app.
		final Activity child = Robolectric.buildActivity(MyChildActivity.class, nextStarted(work)).setup().get();
		assertEquals("王小明", text(child, R.id.name));
		assertEquals("性别:  男", text(child, R.id.child_sex));
		assertEquals("实验小学", text(child, R.id.child_school_name));
		assertEquals("一年级(1)班", text(child, R.id.child_class_name));
		waitFor(() -> "王芳".equals(text(child, R.id.child_teacher)) && "0".equals(text(child, R.id.homework_notice)));
		child.findViewById(R.id.call_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = nextStarted(child);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent dials the head teacher's number and is made only after confirming.
		assertEquals("tel:13800000001", call.getDataString());
	}
}
