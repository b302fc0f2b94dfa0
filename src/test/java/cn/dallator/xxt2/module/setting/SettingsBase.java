/*
 * Helpers for tests that begin with a real login and reach each screen the way the app hands it
 * on: every step takes the intent the previous screen started and builds that activity with
 * Robolectric. The dialog helpers read the latest dialog Robolectric recorded, so they must run
 * right after the tap that opened it.
 */
package cn.dallator.xxt2.module.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;

/** Shared steps of the settings-and-account tests: the settings tab after a real login, toasts, list dialogs. */
public abstract class SettingsBase extends ServerTest {

	/** Logs in and opens the home tabs, as the login screen hands them on. */
	protected static MainTabActivity mainOf(String mobile, String password) throws Exception {
		// The home tabs are built from the intent the login screen started, not from a blank one,
		// so whatever login put in that intent reaches MainTabActivity.
		return Robolectric.buildActivity(MainTabActivity.class, nextStarted(login(mobile, password))).setup().get();
	}

	/** Logs in, opens the home tabs and builds their settings tab (tab 4), as MainTabActivity would show it. */
	@SuppressWarnings("unchecked")
	protected static Activity settingsOf(String mobile, String password) throws Exception {
		// Index 3 is the fourth tab; the cast is unchecked, which is why the warning is
		// suppressed.
		Class<? extends Activity> tab = (Class<? extends Activity>) tabs(mainOf(mobile, password)).get(3);
		// Toasts shown by login and the home tabs are cleared here, so a later waitForToast cannot
		// match one of them.
		ShadowToast.reset();
		return Robolectric.buildActivity(tab).setup().get();
	}

	/** Taps the view and builds the screen it starts, which must be of that class. */
	protected static <T extends Activity> T open(Activity from, int view, Class<T> screen) throws Exception {
		from.findViewById(view).performClick();
		Intent next = nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void waitForToast(final String text) throws Exception {
		// Only the latest toast is compared, so a different toast shown after the expected one
		// hides it from this wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps row `position` of the list dialog (SettingDialog) that is showing. */
	protected static void pick(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.seting_dialog_listview);
		// The clicked view is null and the id equals the position, so this works only with
		// listeners that go by position or id.
		list.performItemClick(null, position, position);
	}

	/** Taps the button with this text in the latest dialog (NotiDialog builds its buttons without ids). */
	protected static void tapInDialog(String text) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private static boolean tap(View view, String text) {
		// Only shown buttons count, so a hidden button with the same label is skipped.
		if (view instanceof Button && view.isShown() && text.equals(((Button) view).getText().toString())) {
			// If performClick returns false because the button has no listener, the match does not
			// count and the search moves on to the siblings.
			return view.performClick();
		}
		// The search is depth first in child order; the first shown match is clicked and the
		// search stops there.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tap(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
