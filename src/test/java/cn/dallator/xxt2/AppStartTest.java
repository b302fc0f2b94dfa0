/*
 * Checks that under Robolectric the application object is App with its helper ready, that the
 * package's launch intent names LoginActivity, and that this activity, built from that same
 * intent, shows its four login-form views. Each view's resource name, class, text and hint are
 * printed, so a run's output records what the form shows.
 */
package cn.dallator.xxt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.module.login.activity.LoginActivity;

/** The app starts as its host starts it: App, then the launcher activity with its login form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheLoginForm() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertNotNull(App.getInstance().getHelper());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent is resolved from the manifest, so a different launcher activity fails
		// here, before any screen is built.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		// Runs the work that setup posted to the main looper, so the visibility checks see the
		// views' final state.
		ShadowLooper.idleMainLooper();
		int[] form = {R.id.phone_number_et, R.id.login_number_et, R.id.login_btn, R.id.get_login_number};
		for (int id : form) {
			View view = activity.findViewById(id);
			assertEquals(View.VISIBLE, view.getVisibility());
			// The cast needs every id in the form array to be a TextView or subclass; another view
			// type throws ClassCastException.
			System.out.println(activity.getResources().getResourceEntryName(id) + ": "
					+ view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\" "
					+ (((TextView) view).getHint() == null ? "" : "(" + ((TextView) view).getHint() + ")"));
		}
	}
}
