/*
 * Shared helpers for screen tests that run against the test server after a real login. Robolectric
 * never starts activities itself, so tab and open check the class the host or caller produced and
 * build the activity with setup(). result carries a finished screen's code and data back to its
 * caller. text, rows, find and views walk view trees recursively so tests compare what is
 * rendered, and click, tapRow, tapGridItem and listWithRow act on views found that way. settled
 * waits for queued AsyncTask work, and dialog reaches the latest dialog.
 */
package cn.dallator.xxt2.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.dallator.framework.FrameworkLoader;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.framework.db.DataDaoHandler;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;

/** Drives the contact and group screens: tabs after a real login, list rows, dialogs and results. */
public abstract class Screens extends ServerTest {

	/** Builds a tab's activity, checking its class (the host does not start tab activities). */
	protected static <T extends Activity> T tab(MainTabActivity main, int index, Class<T> type) throws Exception {
		// The class at that index of tabs(main) must be the expected one; the activity is then
		// built with no intent.
		assertEquals(type, tabs(main).get(index));
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T contactsTab(String mobile, Class<T> type) throws Exception {
		return tab(home(mobile), 2, type);
	}

	/** Builds the activity that the caller started next, checking its class. */
	protected static <T extends Activity> T open(Activity caller, Class<T> type) throws Exception {
		// nextStarted takes the intent off the caller's queue, so successive calls open successive
		// screens.
		Intent intent = nextStarted(caller);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	protected static void result(Activity caller, Activity callee) {
		// The result is matched to the request the caller started for result, which is taken off
		// its queue here.
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** The texts of every TextView under the view, joined by spaces. */
	protected static String text(View view) {
		// Views that are not VISIBLE count as empty, so a hidden label adds nothing to the joined
		// text.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// A TextView, including subclasses such as Button and EditText, returns its own text
		// without looking further.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = text(((ViewGroup) view).getChildAt(i));
				// Empty children are skipped so the result never holds doubled or edge spaces.
				if (!t.isEmpty()) {
					sb.append(sb.length() > 0 ? " " : "").append(t);
				}
			}
		}
		return sb.toString();
	}

	/** The text of each row of the list, as its adapter shows it. */
	protected static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		// A list with no adapter yet gives an empty list, which lets callers poll on its size
		// before data arrives.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	protected static void tapRow(ListView list, int position) {
		// A freshly built view for the row is passed along with the position and an id equal to
		// it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Clicks the view under root whose text is the one given. */
	protected static void click(View root, String label) {
		View view = find(root, label);
		assertNotNull(label, view);
		view.performClick();
	}

	private static View find(View view, String label) {
		// The first exact match in depth-first child order wins; null means nothing under the view
		// carries the label.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void tapChild(ExpandableListView list, int group, int child) {
		list.getExpandableListAdapter().getChildView(group, child, false, null, list).performClick();
	}

	/** Taps the row of the list view inside the latest dialog (SettingDialog's options). */
	protected static void tapDialogRow(int position) {
		ListView list = (ListView) dialog().findViewById(cn.dallator.xxt2.R.id.seting_dialog_listview);
		tapRow(list, position);
	}

	/** Taps the grid item of the activity (e.g. the CommonWork grid) whose text is the one given. */
	protected static void tapGridItem(Activity activity, String label) {
		List<String> seen = new ArrayList<String>();
		// Every GridView in the window is searched in turn; on failure the message lists all texts
		// that were seen.
		for (GridView grid : views(activity.getWindow().getDecorView(), GridView.class, new ArrayList<GridView>())) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				String text = text(grid.getAdapter().getView(i, null, grid));
				seen.add(text);
				if (text.equals(label)) {
					grid.performItemClick(null, i, i);
					return;
				}
			}
		}
		throw new AssertionError(label + " not in " + seen);
	}

	/** The list view of the activity that shows a row with the text given. */
	protected static ListView listWithRow(Activity activity, String row) {
		List<String> seen = new ArrayList<String>();
		for (ListView list : views(activity.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>())) {
			seen.addAll(rows(list));
			if (rows(list).contains(row)) {
				return list;
			}
		}
		throw new AssertionError(row + " not in " + seen);
	}

	private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
		// A view that matches the type is not searched inside, so views nested within a match are
		// not collected.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	/** Waits until the requests started so far (AsyncTask's serial executor) have delivered their results. */
	protected static void settled() throws Exception {
		// A marker task on SERIAL_EXECUTOR runs only after tasks queued before it have run. The
		// second waitFor, whose condition already holds, follows so their results posted to the
		// main thread get their turn.
		final boolean[] done = {false};
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		waitFor(() -> done[0]);
		waitFor(() -> true);
	}

	protected static View dialog() {
		// Fails when no dialog has been shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog.getWindow().getDecorView();
	}
}
