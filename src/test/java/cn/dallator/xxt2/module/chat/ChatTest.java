/*
 * Drives one-to-one chat end to end under Robolectric against the inherited stub server. Each test
 * logs in through chat(), acts on ChatActivity views with touch(), type() and face(), and then
 * checks three things: the adapter through rows() and ids(), the server's message store, and the
 * home list through home(). New messages arrive only when receive() runs the GetMsgService that a
 * login started, so each side calls it after logging in. rows() reduces every message to
 * direction, text or media type, and send state, so "> 明天带尺子 1" is a sent text in state 1 and a
 * failed send reads 0.
 */
package cn.dallator.xxt2.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.chat.adapter.ChatAdapter;
import cn.dallator.xxt2.module.chat.biz.ChatBiz;
import cn.dallator.xxt2.module.chat.entity.ChatMessage;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.contact.activity.other.ContactDetailActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactGroupActivity;
import cn.dallator.xxt2.module.map.helper.MapHelper;
import cn.dallator.xxt2.module.message.activity.other.ClearHistroyActivity;
import cn.dallator.xxt2.module.message.activity.other.XXTActivity;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.server.Messages;
import cn.dallator.xxt2.server.StubServer;
import cn.dallator.xxt2.service.GetMsgService;
import cn.dallator.xxt2.utils.TopUtiles;

/** One-to-one chat between the head teacher t1 (13800000001) and the parent p1 (13900000001), two logins of one app. */
public class ChatTest extends Screens {

	@Test
	public void teacherAndParentExchangeTextAndFaces() throws Exception {
		ChatActivity teacher = chat("13800000001");
		type(teacher, "明天带尺子");
		// The key-up of Enter on the editor sends the text by itself; no send button is touched
		// for this first message.
		teacher.findViewById(R.id.text_editor).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The face at index 2 is the third one on the first page, and it shows in the rows as
		// "[/3]".
		face(teacher, 2);
		waitFor(() -> rows(teacher).equals(Arrays.asList("> 明天带尺子 1", "> [/3] 1")));
		// The list keeps two header rows above the messages, so position 3 is the second message;
		// the list is left selecting the newest row.
		assertEquals("the newest, after the two header rows", 3,
				((ListView) teacher.findViewById(R.id.chatting_history_lv)).getSelectedItemPosition());
		List<Messages.Message> sent = server.store.messages.all();
		// The first key of the stored message's fetched map is p1, the chat's other member.
		assertEquals("p1", sent.get(0).fetched.keySet().iterator().next());
		// The adapter's message ids equal the server's mids in the same order, so sent rows take
		// the id the server assigned.
		assertEquals(Arrays.asList(sent.get(0).mid, sent.get(1).mid), ids(teacher));

		ChatActivity parent = chat("13900000001");
		// The parent's login started the service; running it once turns the teacher's two messages
		// into received "<" rows.
		receive();
		waitFor(() -> rows(parent).equals(Arrays.asList("< 明天带尺子 1", "< [/3] 1")));
		type(parent, "好的");
		touch(parent.findViewById(R.id.send_button), MotionEvent.ACTION_UP);

		// A fresh chat screen shows the stored history at once, but the parent's reply appears
		// only after receive() has fetched it.
		ChatActivity again = chat("13800000001");
		assertEquals(Arrays.asList("> 明天带尺子 1", "> [/3] 1"), rows(again));
		receive();
		waitFor(() -> rows(again).size() == 3);
		assertEquals("< 好的 1", rows(again).get(2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void teacherSendsAPictureAndAVoiceClipThatTheParentReceives() throws Exception {
		ChatActivity teacher = chat("13800000001");
		touch(teacher.findViewById(R.id.chat_img), MotionEvent.ACTION_UP);
		touch(teacher.findViewById(R.id.publish_picImport), MotionEvent.ACTION_UP);
		// The picker started by publish_picImport is answered with a file Uri; the chat then
		// starts DealPicActivity with it, which the next line takes.
		shadowOf(teacher).receiveResult(nextStarted(teacher), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("class.jpg"))));
		Intent deal = nextStarted(teacher);
		DealPicActivity dealPic = Robolectric.buildActivity(DealPicActivity.class, deal).setup().get();
		waitFor(() -> ((ImageView) dealPic.findViewById(R.id.showimg)).getDrawable() != null);
		expectExit(() -> dealPic.findViewById(R.id.confire).performClick());
		// The result that DealPicActivity set on confirm is handed back to the chat as the answer
		// to the deal intent, and the chat then sends the picture.
		shadowOf(teacher).receiveResult(deal, shadowOf(dealPic).getResultCode(), shadowOf(dealPic).getResultIntent());

		waitFor(() -> rows(teacher).equals(Arrays.asList("> 图片 1")));
		// Datatype "1" in the stored content marks a picture; the voice clip below is stored with
		// "2".
		assertTrue(server.store.messages.all().get(0).content.contains("\"Datatype\": \"1\""));

		// Recording needs mounted storage; with MEDIA_REMOVED the same touch only toasts, as the
		// next test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		beep(teacher);
		touch(teacher.findViewById(R.id.chat_record), MotionEvent.ACTION_UP);
		View talk = teacher.findViewById(R.id.recordLy);
		assertEquals(View.VISIBLE, talk.getVisibility());
		touch(talk, MotionEvent.ACTION_DOWN);
		// Touch-down has started recording into this file, so the test fills it with bytes and
		// gives the media player a 4000 ms duration for it, which the row shows as 语音4.
		String clip = teacher.mediaManager.getOutPutFile();
		Files.write(Paths.get(clip), "AMR clip".getBytes());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(4000, -1));
		// Holding for 3 s keeps the recording long enough; a down followed at once by an up is
		// dropped as too short.
		Thread.sleep(3000);
		touch(talk, MotionEvent.ACTION_UP);
		waitFor(() -> rows(teacher).equals(Arrays.asList("> 图片 1", "> 语音4 1")));
		assertTrue(server.store.messages.all().get(1).content.contains("\"Datatype\": \"2\""));

		// Content of the voice message holds the key under which the receiver saves the clip in
		// YOUJIAOSOUND_PATH; that path's media info is registered before the parent downloads it
		// so playback can prepare.
		String key = JsonParser.parseString(server.store.messages.all().get(1).content).getAsJsonObject().get("Content")
				.getAsString();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.Common.YOUJIAOSOUND_PATH + "/" + key),
				new ShadowMediaPlayer.MediaInfo(4000, -1));
		ChatActivity parent = chat("13900000001");
		receive();
		waitFor(() -> rows(parent).equals(Arrays.asList("< 图片 1", "< 语音4 1")));
		// The downloaded clip holds exactly the bytes the teacher wrote.
		assertEquals("AMR clip", new String(Files.readAllBytes(Paths.get(Constant.Common.YOUJIAOSOUND_PATH, key))));
		ListView list = (ListView) parent.findViewById(R.id.chatting_history_lv);
		// downState 2 on the picture row comes before its image is asked for; a freshly built row
		// then loads the bitmap into chatting_content_img.
		waitFor(() -> ((ChatMessage) adapter(parent).getItem(0)).downState == 2);
		ImageView shown = (ImageView) adapter(parent).getView(0, null, list).findViewById(R.id.chatting_content_img);
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);

		// A second tap on the 4 s clip, 3 s in, plays it again from the start.
		View voice = list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.chatting_voice);
		voice.performClick();
		// 3 s into the 4 s clip the second tap comes; after 3 s more only a playback restarted by
		// that tap can still be running, with its animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		voice.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(parent.mediaManager.isPlaying() && ((AnimationDrawable) voice.getBackground()).isRunning());
	}

	@Test
	public void olderMessagesPageFromTheLocalStoreThenFromTheServersHistory() throws Exception {
		for (int i = 1; i <= 3; i++) {
			// Each message goes from p1 to t1 under function 104, the chat id that home() also
			// filters on.
			server.store.messages.add(null, "p1", "104", text("旧" + i), Arrays.asList("t1"));
		}
		// t1 takes the three old messages now, so they are never fetched into the local store and
		// can only come back from the server's history.
		server.store.messages.takeNew("t1");
		// The pause gives the 22 new messages later times than the old ones.
		Thread.sleep(1100);
		for (int i = 1; i <= 22; i++) {
			server.store.messages.add(null, "p1", "104", text("新" + i), Arrays.asList("t1"));
		}
		home("13800000001");
		receive();
		// All 22 new messages are in the local store before the chat screen opens.
		waitFor(() -> new ChatBiz(RuntimeEnvironment.getApplication()).MsgSize(null, "p1", "t1", "t1") == 22);
		ChatActivity teacher = chat("13800000001");
		assertEquals(20, rows(teacher).size());
		// The first page holds the newest 20 of 22, so 新1 and 新2 are left out and 新3 comes first.
		assertEquals("< 新3 1", rows(teacher).get(0));
		ListView list = (ListView) teacher.findViewById(R.id.chatting_history_lv);
		View more = list.findViewById(R.id.xlistview_header_exly);
		assertEquals(View.VISIBLE, ((View) more.findViewById(R.id.xlistview_header_hint_textview_ex).getParent()).getVisibility());
		more.performClick();
		// The first tap prepends the last two local rows; with two headers, position 4 is 新3, the
		// row that was on top before.
		waitFor(() -> list.getSelectedItemPosition() == 4);
		assertEquals(Arrays.asList("< 新1 1", "< 新2 1", "< 新3 1"), rows(teacher).subList(0, 3));
		more.performClick();
		// The second tap finds the local store exhausted and fetches the three old messages from
		// the server; position 5 (2 headers + 3 rows) keeps 新1 in view.
		waitFor(() -> rows(teacher).size() == 25);
		assertEquals(5, list.getSelectedItemPosition());
		assertEquals(Arrays.asList("< 旧1 1", "< 旧2 1", "< 旧3 1", "< 新1 1"), rows(teacher).subList(0, 4));

		more.performClick();
		// The third tap adds nothing and selects the first message row, position 2.
		waitFor(() -> list.getSelectedItemPosition() == 2);
		more.performClick();
		// The fourth tap removes the header that loads more, and no row has been added.
		waitFor(() -> list.findViewById(R.id.xlistview_header_exly) == null);
		assertEquals(25, rows(teacher).size());
	}

	@Test
	public void aFailedMessageIsResentAndALongPressCopiesOrDeletes() throws Exception {
		ChatActivity teacher = chat("13800000001");
		face(teacher, 0);
		waitFor(() -> rows(teacher).equals(Arrays.asList("> [/1] 1")));
		// The port is kept so the new server can listen on the same address with the same store.
		int port = server.port();
		server.stop();
		type(teacher, "网络断了");
		touch(teacher.findViewById(R.id.send_button), MotionEvent.ACTION_UP);
		// With the server stopped the text fails and shows state 0 as row 1, under the face sent
		// before.
		waitFor(() -> rows(teacher).get(1).equals("> 网络断了 0"));

		server = new StubServer(server.store).start(port);
		// Tapping the failed row's status icon and confirming sends it again; once it succeeds its
		// id is that of the second stored message.
		row(teacher, 1).findViewById(R.id.chatting_msg_static).performClick();
		clickInLatestDialog("确定");
		waitFor(() -> rows(teacher).get(1).equals("> 网络断了 1"));
		assertEquals(server.store.messages.all().get(1).mid, ids(teacher).get(1));

		row(teacher, 1).findViewById(R.id.chatting_content_bgRl).performLongClick();
		// A text row's long-press menu offers delete and copy; the face row at 211 offers delete
		// and refresh instead.
		assertEquals(Arrays.asList("删除", "复制文本"), rows((ListView) dialog().findViewById(R.id.seting_dialog_listview)));
		tapDialogRow(1);
		ClipboardManager clipboard = (ClipboardManager) teacher.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("网络断了", clipboard.getText().toString());
		row(teacher, 1).findViewById(R.id.chatting_content_bgRl).performLongClick();
		tapDialogRow(0);
		assertEquals(Arrays.asList("> [/1] 1"), rows(teacher));
		// With the text deleted, the home row falls back to the face as its latest content.
		assertEquals(Arrays.asList("王小明 爸爸 我：【表情】"), home());

		row(teacher, 0).findViewById(R.id.chatting_content_bgRl).performLongClick();
		assertEquals(Arrays.asList("删除", "刷新"), rows((ListView) dialog().findViewById(R.id.seting_dialog_listview)));
		tapDialogRow(0);
		assertEquals(Arrays.asList(), rows(teacher));
		assertEquals(Arrays.asList(), home());
		// Deleting the last row empties the screen, the home list and the local store.
		assertEquals(0, new ChatBiz(teacher).MsgSize(null, "p1", "t1", "t1"));
	}

	@Test
	public void noSdCardNoVoiceOrCameraShortClipsAreDroppedAndSmsUsersGetShortTextOnly() throws Exception {
		ChatActivity teacher = chat("13800000001");
		// With no storage, voice touches and the camera button only toast and start no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		touch(teacher.findViewById(R.id.chat_record), MotionEvent.ACTION_UP);
		touch(teacher.findViewById(R.id.recordLy), MotionEvent.ACTION_DOWN);
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		touch(teacher.findViewById(R.id.chat_img), MotionEvent.ACTION_UP);
		touch(teacher.findViewById(R.id.publish_picCasmer), MotionEvent.ACTION_UP);
		assertEquals("SD卡不存在,不能进行拍照功能..", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(teacher).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		beep(teacher);
		touch(teacher.findViewById(R.id.recordLy), MotionEvent.ACTION_DOWN);
		// Touch-down right after touch-up of recordLy records nothing long enough and is dropped
		// with a toast.
		touch(teacher.findViewById(R.id.recordLy), MotionEvent.ACTION_UP);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

		// text() writes Src "0"; switching it to "1" marks the message as coming from an SMS user,
		// which the row's chatting_fromT shows.
		server.store.messages.add(null, "p1", "104", text("收到").replace("\"Src\":\"0\"", "\"Src\":\"1\""),
				Arrays.asList("t1"));
		receive();
		waitFor(() -> rows(teacher).equals(Arrays.asList("< 收到 1")));
		assertEquals("来自：手机短信", ((TextView) row(teacher, 0).findViewById(R.id.chatting_fromT)).getText().toString());
		touch(teacher.findViewById(R.id.chat_img), MotionEvent.ACTION_UP);
		assertEquals("短信用户只支持文字发送", ShadowToast.getTextOfLatestToast());
		// The reset keeps the next assertion from passing on the earlier toast with the same text.
		ShadowToast.reset();
		touch(teacher.findViewById(R.id.recordLy), MotionEvent.ACTION_DOWN);
		assertEquals("短信用户只支持文字发送", ShadowToast.getTextOfLatestToast());
		// Seventy NUL characters replaced by 好 give exactly 70 characters, the largest text an SMS
		// user may be sent.
		String seventy = new String(new char[70]).replace('\0', '好');
		type(teacher, seventy + "!");
		touch(teacher.findViewById(R.id.send_button), MotionEvent.ACTION_UP);
		assertEquals("回复短信用户最多支持70字", ShadowToast.getTextOfLatestToast());
		// The 71-character text is refused with a toast, so no row is added.
		assertEquals(1, rows(teacher).size());
		type(teacher, seventy);
		touch(teacher.findViewById(R.id.send_button), MotionEvent.ACTION_UP);
		waitFor(() -> rows(teacher).get(1).equals("> " + seventy + " 1"));
		// A reply to an SMS user is stored with From "1".
		assertTrue(server.store.messages.all().get(1).content.contains("\"From\": \"1\""));
	}

	@Test
	public void aChatOpenedFromTheHomeListIsPinnedThenClearedWithItsHomeRow() throws Exception {
		ChatActivity first = chat("13800000001");
		type(first, "周五开家长会");
		touch(first.findViewById(R.id.send_button), MotionEvent.ACTION_UP);
		waitFor(() -> rows(first).equals(Arrays.asList("> 周五开家长会 1")));
		XXTActivity list = Robolectric.buildActivity(XXTActivity.class).setup().get();
		((ListView) list.findViewById(R.id.xxt_listview)).performItemClick(null, 0, 0);
		ChatActivity teacher = Robolectric.buildActivity(ChatActivity.class, nextStarted(list)).setup().get();
		assertEquals(Arrays.asList("> 周五开家长会 1"), rows(teacher));

		teacher.findViewById(R.id.top_bar_right_btn).performClick();
		ClearHistroyActivity clear = open(teacher, ClearHistroyActivity.class);
		assertEquals("王小明 爸爸", ((TextView) clear.findViewById(R.id.top_bar_titleTv)).getText().toString());
		assertFalse(((CheckBox) clear.findViewById(R.id.topCb)).isChecked());
		// Each tap on topRl toggles the pin: the first pins, the second unpins and the third pins
		// again, which the reopened screen shows as a checked box.
		clear.findViewById(R.id.topRl).performClick();
		assertEquals(Arrays.asList("王小明 爸爸 我：周五开家长会 置顶"), home());
		clear.findViewById(R.id.topRl).performClick();
		assertEquals(Arrays.asList("王小明 爸爸 我：周五开家长会"), home());
		clear.findViewById(R.id.topRl).performClick();
		teacher.findViewById(R.id.top_bar_right_btn).performClick();
		clear = open(teacher, ClearHistroyActivity.class);
		assertTrue(((CheckBox) clear.findViewById(R.id.topCb)).isChecked());

		clear.findViewById(R.id.clearHisLy).performClick();
		// Cancel in the dialog leaves the one message in the local store.
		clickInLatestDialog("取消");
		assertEquals(1, new ChatBiz(clear).MsgSize(null, "p1", "t1", "t1"));
		clear.findViewById(R.id.clearHisLy).performClick();
		clickInLatestDialog("确定");
		assertEquals("清空完毕", ShadowToast.getTextOfLatestToast());
		assertTrue(clear.isFinishing());
		waitFor(() -> rows(teacher).isEmpty());
		assertEquals(Arrays.asList(), home());
		assertEquals(0, new ChatBiz(clear).MsgSize(null, "p1", "t1", "t1"));
		// After clearing, the chat is also gone from the pinned users.
		assertEquals(Arrays.asList(), new TopUtiles(new PreferencesHelper(clear), clear, new MapHelper(clear)).getTopMsgUser());
	}

	/** Logs in and opens the chat with the first person of the contacts (the teacher's first class), through 发消息. */
	private ChatActivity chat(String mobile) throws Exception {
		// Tab 2 of the home tabs is the contacts screen.
		Class<?> tab = tabs(home(mobile)).get(2);
		Activity contacts = Robolectric.buildActivity(tab.asSubclass(Activity.class)).setup().get();
		// A one-element array lets the list be swapped for the detail screen's list while the
		// lambda below still captures it, since a captured local must stay effectively final.
		final ListView[] list = {(ListView) contacts.findViewById(R.id.list)};
		waitFor(() -> rows(list[0]).size() > 1);
		// The teacher's contacts open as class groups: row 1 is tapped to open the class, and its
		// first person is then used.
		if (contacts instanceof ContactGroupActivity) {
			tapRow(list[0], 1);
			contacts = open(contacts, ContactDetailActivity.class);
			list[0] = (ListView) contacts.findViewById(R.id.list);
		}
		tapRow(list[0], 0);
		// Tapping row 0 expands it; 发消息 is clicked in a freshly built view of that row, and that
		// click starts the chat.
		click(list[0].getAdapter().getView(0, null, list[0]), "发消息");
		return Robolectric.buildActivity(ChatActivity.class, nextStarted(contacts)).setup().get();
	}

	/** Runs the message service that the login started (it fetches the new messages once). */
	private static void receive() {
		// Every started service is drained from the queue, but only GetMsgService intents are run;
		// one startCommand makes one fetch.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(GetMsgService.class.getName())) {
				Robolectric.buildService(GetMsgService.class, i).create().startCommand(0, 1);
			}
		}
	}

	/** The beep played before recording (a raw resource the test's media player is told about). */
	private static void beep(Activity activity) {
		// The start sound is a raw resource addressed by an android.resource Uri; the 300 ms
		// duration lets the media player prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/"
				+ R.raw.start_voice), new ShadowMediaPlayer.MediaInfo(300, -1));
	}

	/** A chat text as the app sends it. */
	private static String text(String text) {
		// The text goes into the JSON as it is, with Datatype "0" for text and Src "0", which the
		// SMS test replaces.
		return "{\"Content\":\"" + text + "\",\"Datatype\":\"0\",\"From\":\"0\",\"Src\":\"0\",\"Des\":\"0\"}";
	}

	private static void type(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.text_editor)).setText(text);
	}

	/** Opens the face panel (its pages are built 2 s after the screen) and taps the face at that index. */
	private static void face(ChatActivity chat, int index) {
		// The face pages are built 2 s after the screen opens, so the looper is idled first; the
		// face is then tapped on the first grid page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(chat.findViewById(R.id.publish_face), MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.faceLayout).getVisibility());
		GridView page = (GridView) ((ViewGroup) chat.findViewById(R.id.ScrollLayoutTest)).getChildAt(0);
		page.performItemClick(null, index, index);
	}

	private static void touch(View view, int action) {
		// Only the action matters to the listeners; times and coordinates are all zero.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** A row of the chat as the list shows it. */
	private static View row(ChatActivity chat, int index) {
		// Builds a fresh row from the adapter, so the index counts messages only and ignores the
		// list's headers.
		return adapter(chat).getView(index, null, (ListView) chat.findViewById(R.id.chatting_history_lv));
	}

	/** The chat rows of the home list (the current identity's), as "name content". */
	private static List<String> home() {
		// A new home screen is built on each call, so it reflects what is stored at that moment;
		// only rows with function id 104 are kept.
		XXTActivity list = Robolectric.buildActivity(XXTActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.xxt_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			XXTEntity x = (XXTEntity) view.getAdapter().getItem(i);
			if ("104".equals(x.getFunctionId())) {
				// A row gets the 置顶 suffix when its topNum is above zero.
				rows.add(x.getClassName() + " " + x.getContent() + (x.getTopNum() > 0 ? " 置顶" : ""));
			}
		}
		return rows;
	}

	private static ChatAdapter adapter(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chatting_history_lv);
		// The list wraps its ChatAdapter in a HeaderViewListAdapter because of its header rows.
		return (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Each row: "&gt;" sent or "&lt;" received, its text (or type for pictures and voice), its state. */
	private static List<String> rows(ChatActivity chat) {
		List<String> rows = new ArrayList<String>();
		ChatAdapter adapter = adapter(chat);
		for (int i = 0; i < adapter.getCount(); i++) {
			ChatMessage m = (ChatMessage) adapter.getItem(i);
			// Type 1 reads as 图片, type 2 as 语音 plus the clip's time length, and any other type as
			// the message content.
			String what = m.getMessageType() == 1 ? "图片" : m.getMessageType() == 2 ? "语音" + m.getTimeLong() : m.getContent();
			// Direction 1 is shown as ">"; every other direction as "<".
			rows.add((m.getDirection() == 1 ? "> " : "< ") + what + " " + m.getMsgStatic());
		}
		return rows;
	}

	private static List<String> ids(ChatActivity chat) {
		List<String> ids = new ArrayList<String>();
		// Ids are listed in adapter order, so they line up with rows().
		for (int i = 0; i < adapter(chat).getCount(); i++) {
			ids.add(((ChatMessage) adapter(chat).getItem(i)).getMsgId());
		}
		return ids;
	}
}
