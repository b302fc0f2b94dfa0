package cn.dallator.xxt2.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.chat.adapter.ChatAdapter;
import cn.dallator.xxt2.module.chat.entity.ChatMessage;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.contact.activity.other.ContactDetailActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactGroupActivity;
import cn.dallator.xxt2.server.Messages;
import cn.dallator.xxt2.service.GetMsgService;

/** One-to-one chat between the head teacher t1 (13800000001) and the parent p1 (13900000001), two logins of one app. */
public class ChatTest extends Screens {

	@Test
	public void teacherAndParentExchangeTextAndFaces() throws Exception {
		ChatActivity teacher = chat("13800000001");
		type(teacher, "明天带尺子");
		teacher.findViewById(R.id.text_editor).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		face(teacher, 2);
		waitFor(() -> rows(teacher).equals(Arrays.asList("> 明天带尺子 1", "> [/3] 1")));
		List<Messages.Message> sent = server.store.messages.all();
		assertEquals("p1", sent.get(0).fetched.keySet().iterator().next());
		assertEquals(Arrays.asList(sent.get(0).mid, sent.get(1).mid), ids(teacher));

		ChatActivity parent = chat("13900000001");
		receive();
		waitFor(() -> rows(parent).equals(Arrays.asList("< 明天带尺子 1", "< [/3] 1")));
		type(parent, "好的");
		touch(parent.findViewById(R.id.send_button), MotionEvent.ACTION_UP);

		ChatActivity again = chat("13800000001");
		assertEquals(Arrays.asList("> 明天带尺子 1", "> [/3] 1"), rows(again));
		receive();
		waitFor(() -> rows(again).size() == 3);
		assertEquals("< 好的 1", rows(again).get(2));
	}

	/** Logs in and opens the chat with the first person of the contacts (the teacher's first class), through 发消息. */
	private ChatActivity chat(String mobile) throws Exception {
		Class<?> tab = tabs(home(mobile)).get(2);
		Activity contacts = Robolectric.buildActivity(tab.asSubclass(Activity.class)).setup().get();
		final ListView[] list = {(ListView) contacts.findViewById(R.id.list)};
		waitFor(() -> rows(list[0]).size() > 1);
		if (contacts instanceof ContactGroupActivity) {
			tapRow(list[0], 1);
			contacts = open(contacts, ContactDetailActivity.class);
			list[0] = (ListView) contacts.findViewById(R.id.list);
		}
		tapRow(list[0], 0);
		click(list[0].getAdapter().getView(0, null, list[0]), "发消息");
		return Robolectric.buildActivity(ChatActivity.class, nextStarted(contacts)).setup().get();
	}

	/** Runs the message service that the login started (it fetches the new messages once). */
	private static void receive() {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(GetMsgService.class.getName())) {
				Robolectric.buildService(GetMsgService.class, i).create().startCommand(0, 1);
			}
		}
	}

	private static void type(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.text_editor)).setText(text);
	}

	/** Opens the face panel (its pages are built 2 s after the screen) and taps the face at that index. */
	private static void face(ChatActivity chat, int index) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(chat.findViewById(R.id.publish_face), MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.faceLayout).getVisibility());
		GridView page = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.ScrollLayoutTest)).getChildAt(0);
		page.performItemClick(null, index, index);
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private static ChatAdapter adapter(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chatting_history_lv);
		return (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Each row: "&gt;" sent or "&lt;" received, its text (or type for pictures and voice), its state. */
	private static List<String> rows(ChatActivity chat) {
		List<String> rows = new ArrayList<String>();
		ChatAdapter adapter = adapter(chat);
		for (int i = 0; i < adapter.getCount(); i++) {
			ChatMessage m = (ChatMessage) adapter.getItem(i);
			String what = m.getMessageType() == 1 ? "图片" : m.getMessageType() == 2 ? "语音" + m.getTimeLong() : m.getContent();
			rows.add((m.getDirection() == 1 ? "> " : "< ") + what + " " + m.getMsgStatic());
		}
		return rows;
	}

	private static List<String> ids(ChatActivity chat) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter(chat).getCount(); i++) {
			ids.add(((ChatMessage) adapter(chat).getItem(i)).getMsgId());
		}
		return ids;
	}
}
