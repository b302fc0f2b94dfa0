/*
 * Base for end-to-end tests that drive the app's screens under Robolectric against a StubServer
 * loaded from Store. Before each test a new server starts and the app's static DAO singletons are
 * reset. After each test the serial AsyncTask queue is drained before the server stops. The
 * helpers build on one another: login fills in and submits the form, nextStarted and home wait
 * through waitFor for the screen the login starts, and tabs and tab read each tab's intent from
 * its label in the TabWidget.
 */
package cn.dallator.xxt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.dallator.framework.FrameworkLoader;
import cn.dallator.xxt2.framework.db.DataDaoHandler;
import cn.dallator.xxt2.module.listenword.dao.ListenWordDao;
import cn.dallator.xxt2.module.login.activity.LoginActivity;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.main.dao.MainPageDao;
import cn.dallator.xxt2.module.map.dao.MessageDao;
import cn.dallator.xxt2.module.message.dao.MsgDao;
import cn.dallator.xxt2.module.video.dao.VideoUploadDatabaseManager;
import cn.dallator.xxt2.server.StubServer;
import cn.dallator.xxt2.server.Store;

/** Base of the tests that run the app against the replacement server, which each test starts afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// The port comes from the system property stub.port and defaults to 18090. Every test uses
		// the same port, so the last test's server must already be stopped by stopServer.
		server = new StubServer(Store.load()).start(Integer.getInteger("stub.port", 18090));
	}

	/**
	 * Each test is a new process of the app, but the test JVM keeps the app's static singletons: drop those that
	 * still hold the last test's database.
	 */
	@Before
	public void forgetTheLastProcess() throws Exception {
		// Each row holds a class, a static field name and an optional value. Rows of two set the
		// field to null, while DataDaoHandler.mHandler gets FrameworkLoader.getDatabaseHandler().
		// A misspelled name throws NoSuchFieldException and fails every test.
		Object[][] singletons = {{MsgDao.class, "instance"}, {MessageDao.class, "instance"},
				{MainPageDao.class, "instance"}, {ListenWordDao.class, "instance"},
				{VideoUploadDatabaseManager.class, "mManager"}, {VideoUploadDatabaseManager.class, "mHelper"},
				{DataDaoHandler.class, "mHandler", FrameworkLoader.getDatabaseHandler()}};
		for (Object[] s : singletons) {
			Field field = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
			field.setAccessible(true);
			// The receiver is null because all these fields are static.
			field.set(null, s.length > 2 ? s[2] : null);
		}
	}

	/**
	 * The app's requests run one after another on AsyncTask's serial executor, which the JVM keeps: let those this
	 * test started end here, against its server, so that none answers a screen of this test in the next one (the
	 * results they post are dropped with the main looper's queue).
	 */
	@After
	public void stopServer() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this countdown runs only after every task
		// queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(60, TimeUnit.SECONDS);
		// The server stops only after that wait of at most 60 seconds, so queued requests are
		// still answered by this test's server.
		server.stop();
	}

	/** Runs the main looper until the condition holds (requests run on background threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 seconds. The condition is checked only after an idle pass, and the 10
		// ms sleep leaves background threads time to post their results.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so
		// repeated calls give successive started screens. The one-element array carries the result
		// out of the lambda.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Clicks the shown button with this text in the dialog shown last. */
	protected static void clickInLatestDialog(String text) {
		// Only the dialog shown last is searched, so a button of an earlier dialog is never
		// clicked. The idle afterwards runs what the click posted.
		View button = findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("no button " + text, button);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view with this text, in the view's tree, or null. */
	protected static View findByText(View view, String text) {
		// A view that is not visible hides its whole subtree, so hidden views with the same text
		// are skipped. The search is depth first and returns the first match in child order.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The activity classes of the tabs, in order. */
	protected static List<Class<?>> tabs(TabActivity activity) throws Exception {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (int i = 0; i < activity.getTabHost().getTabWidget().getTabCount(); i++) {
			// Class.forName throws if a tab's intent names a class that is not on the test
			// classpath.
			classes.add(Class.forName(tab(activity, i).getComponent().getClassName()));
		}
		return classes;
	}

	/** Logs in (password 123456) after dropping the screens started so far, and returns the home screen's intent. */
	protected static Intent signIn(String mobile) throws Exception {
		// Clearing the application's queue of started screens makes nextStarted return the one the
		// login starts, not one left over from earlier steps.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return nextStarted(login(mobile, "123456"));
	}

	/** The intent of a tab (the host does not start tab activities: build it from this). */
	protected static Intent tab(TabActivity activity, int index) {
		// The spec is looked up by a tag equal to the label text in the tab's indicator. This
		// works only when each tab's tag equals its label and the indicator sits in the TabWidget.
		TabHost.TabSpec spec = shadowOf(activity.getTabHost()).getSpecByTag(((TextView) activity.getTabHost()
				.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tab_item_textview)).getText().toString());
		ShadowTabHost.ShadowTabSpec shadow = Shadow.extract(spec);
		return shadow.getContentAsIntent();
	}

	/** Logs in with an account of one identity and opens the home tabs that the login starts. */
	protected static MainTabActivity home(String mobile) throws Exception {
		Intent next = nextStarted(login(mobile, "123456"));
		// The login must lead straight to MainTabActivity. setup then runs create, start and
		// resume on that intent.
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
	}

	/** Opens the launcher screen once it has the server time, and submits the login form. */
	protected static LoginActivity login(String mobile, String password) throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Polls until TimeUtil reports a value above 1000000000L. Until then the form is not
		// filled in.
		waitFor(() -> new cn.dallator.xxt2.utils.convert.TimeUtil(activity).getTime() > 1000000000L);
		((EditText) activity.findViewById(R.id.phone_number_et)).setText(mobile);
		((EditText) activity.findViewById(R.id.login_number_et)).setText(password);
		// The click only sends the request. Callers wait for its outcome with nextStarted or
		// waitFor.
		activity.findViewById(R.id.login_btn).performClick();
		assertNotNull(activity);
		return activity;
	}

	/** A 40x20 picture in the gallery (real pixels: the tests using it run with native graphics). */
	protected static File picture(String name) throws Exception {
		// The file goes under DCIM on external storage, and mkdirs creates that folder on first
		// use.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// The bitmap is one solid colour and is compressed to JPEG at quality 90, so the file
		// holds real image data.
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Runs a step that ends with System.exit, keeping the exit from ending the test JVM; fails if none came. */
	protected static void expectExit(Runnable step) {
		// The previous manager is restored in finally, so later tests run under the JVM's usual
		// one.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so only the exit is intercepted.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// ExitTrapped propagates out of System.exit and out of step.run into the catch
				// below. The AssertionError from fail is not a SecurityException, so it still
				// reaches the caller.
				throw new ExitTrapped();
			}
		});
		try {
			step.run();
			fail("no System.exit");
		} catch (ExitTrapped expected) {
		} finally {
			System.setSecurityManager(old);
		}
	}

	/**
	 * A private type, so the catch matches only exits trapped here and not other
	 * SecurityExceptions thrown by the step.
	 */
	private static class ExitTrapped extends SecurityException {
	}
}
