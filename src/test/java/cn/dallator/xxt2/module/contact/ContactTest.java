/*
 * Checks the contacts tab for three identities, each of which gets its own activity classes from
 * contactsTab. A teacher browses class groups, jumps by letter, filters by name and starts a chat;
 * with the server stopped and no network, the groups still show from what the first visit cached.
 * A parent sees the class's teachers and only places a call after confirming a dialog. An officer
 * sees colleagues grouped by position.
 */
package cn.dallator.xxt2.module.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.contact.activity.officer.O_ContactDetailActivity;
import cn.dallator.xxt2.module.contact.activity.officer.O_ContactGroupActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactDetailActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactGroupActivity;

public class ContactTest extends Screens {

	@Test
	public void teacherBrowsesClassesSearchesAndChats() throws Exception {
		ContactGroupActivity tab = contactsTab("13800000001", ContactGroupActivity.class);
		final ListView groups = (ListView) tab.findViewById(R.id.list);
		waitFor(() -> rows(groups).size() == 3);
		// Group rows read "name(count人)"; the same list must come back offline.
		final List<String> all = Arrays.asList("同事(2人)", "一年级(1)班(2人)", "一年级(2)班(1人)");
		assertEquals(all, rows(groups));

		tapRow(groups, 1);
		ContactDetailActivity detail = open(tab, ContactDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.list);
		assertEquals(Arrays.asList("王小明  爸爸", "李小红  爸爸"), rows(list));
		// The letter L jumps to 李小红, the second row.
		detail.onAlphabetTouch("L");
		assertEquals(1, list.getSelectedItemPosition());
		((EditText) detail.findViewById(R.id.sl_searchName)).setText("红");
		assertEquals(Arrays.asList("李小红  爸爸"), rows(list));

		tapRow(list, 0);
		// The row's actions are in its freshly built view; "发消息" starts ChatActivity with the
		// contact's id, name and photo id.
		click(list.getAdapter().getView(0, null, list), "发消息");
		Intent chat = nextStarted(detail);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("p2", chat.getStringExtra("flag_id"));
		assertEquals("李小红", chat.getStringExtra("flag_name"));
		assertEquals("s2", chat.getStringExtra("flag_get_photo_id"));

		// With the server stopped and no active network, the next visit can only show the contacts
		// kept on the device.
		server.stop();
		// Offline, the screen opened again shows the contacts cached by the first visit.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Built with no intent, as a plain reopen of the screen.
		ContactGroupActivity again = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
		final ListView cached = (ListView) again.findViewById(R.id.list);
		waitFor(() -> rows(cached).size() == 3);
		assertEquals(all, rows(cached));
	}

	@Test
	public void parentSeesTheClassTeachersAndCallsOneAfterConfirming() throws Exception {
		ContactDetailActivity tab = contactsTab("13900000001", ContactDetailActivity.class);
		final ListView list = (ListView) tab.findViewById(R.id.list);
		waitFor(() -> rows(list).size() == 2);
		assertEquals(Arrays.asList("王芳  班主任 语文", "李强  科任老师 数学"), rows(list));

		tapRow(list, 0);
		click(list.getAdapter().getView(0, null, list), "打电话");
		// Tapping "打电话" alone starts nothing; the call waits for the dialog.
		assertEquals(null, shadowOf(tab).getNextStartedActivity());
		click(dialog(), "确定");
		Intent call = nextStarted(tab);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes straight out as ACTION_CALL to the teacher's mobile number.
		assertEquals("tel:13800000001", call.getDataString());
	}

	@Test
	public void officerSeesColleaguesByTheirPosition() throws Exception {
		O_ContactGroupActivity tab = contactsTab("13800000004", O_ContactGroupActivity.class);
		final ListView groups = (ListView) tab.findViewById(R.id.list);
		waitFor(() -> rows(groups).size() == 1);
		assertEquals(Arrays.asList("同事(4人)"), rows(groups));
		tapRow(groups, 0);
		O_ContactDetailActivity detail = open(tab, O_ContactDetailActivity.class);
		// Rows for officers read "name  position" followed by a number.
		assertEquals(Arrays.asList("钱主任  基础教育科主任 2"), rows((ListView) detail.findViewById(R.id.list)));
	}
}
