/*
 * Tests the main tab screen, its unread dots, the home message list and the two services that
 * login starts. Robolectric only records startService calls. startedServices drains that record to
 * check which services were asked for, while startServices drains it and actually creates and
 * starts each one. Both read the same queue, so whichever runs first empties it for the other.
 * Messages are seeded into server.store.messages, and list rows are polled until the services'
 * fetch reaches them.
 */
package cn.dallator.xxt2.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.framework.net.socket.udp.HeartbeatService;
import cn.dallator.xxt2.module.commonwork.activity.CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.manager.M_CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.officer.O_CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.security.S_CommonWorkActivity;
import cn.dallator.xxt2.module.contact.activity.officer.O_ContactGroupActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactDetailActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactGroupActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.login.activity.LoginOtherDialog;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.main.activity.SelectIdentity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.activity.other.XXTActivity;
import cn.dallator.xxt2.module.message.activity.security.S_ContactDetailActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.setting.activity.SettingActivity;
import cn.dallator.xxt2.module.setting.activity.manager.M_SettingActivity;
import cn.dallator.xxt2.module.setting.activity.officer.O_SettingActivity;
import cn.dallator.xxt2.service.GetMsgService;

/** The home tabs, the home message list and the new messages that GetMsgService and HeartbeatService bring. */
public class HomeTest extends ServerTest {

	/**
	 * Message bodies as JSON; the home rows show each one's Msgcontent field as their content.
	 */
	static final String HOMEWORK = "{\"Subject\":\"语文\",\"Msgcontent\":\"背诵第三课\"}";
	static final String NOTICE = "{\"Title\":\"家长会\",\"Msgcontent\":\"周五下午开家长会\",\"Voicelength\":0}";

	/**
	 * The four broadcasts alternate: even indices send a NoRead action that must show the dot, and
	 * odd ones send the matching Read action that must hide it. For i = 2, NoReadWorkBroadcast
	 * makes the work tab's dot VISIBLE, and i = 3 hides it again.
	 */
	@Test
	public void eachRoleGetsItsTabsTheServicesAndTheUnreadDots() throws Exception {
		MainTabActivity main = home("13900000001");
		// Login asks for exactly these two services, in this order. This call drains them, so
		// later checks see only new starts.
		assertEquals(Arrays.asList(GetMsgService.class, HeartbeatService.class), startedServices());
		assertEquals(Arrays.asList(XXTActivity.class, CommonWorkActivity.class, ContactDetailActivity.class,
				SettingActivity.class), tabs(main));
		View homeDot = main.getTabHost().getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_item_circle);
		View workDot = main.getTabHost().getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_item_circle);
		String[] actions = {"NoReadBroadcast", "ReadBroadcast", "NoReadWorkBroadcast", "ReadWorkBroadcast"};
		View[] dots = {homeDot, homeDot, workDot, workDot};
		for (int i = 0; i < actions.length; i++) {
			main.sendBroadcast(new Intent("android.intent.action.xxt.pingan." + actions[i]));
			waitFor(() -> true);
			// The action name is the assertion message, so a failure tells which broadcast left
			// its dot wrong.
			assertEquals(actions[i], i % 2 == 0 ? View.VISIBLE : View.GONE, dots[i].getVisibility());
		}

		assertEquals(Arrays.asList(XXTActivity.class, M_CommonWorkActivity.class, ContactGroupActivity.class,
				M_SettingActivity.class), tabs(home("13800000003")));
		assertEquals(Arrays.asList(XXTActivity.class, O_CommonWorkActivity.class, O_ContactGroupActivity.class,
				O_SettingActivity.class), tabs(home("13800000004")));
		assertEquals(Arrays.asList(XXTActivity.class, S_CommonWorkActivity.class, S_ContactDetailActivity.class,
				SettingActivity.class), tabs(home("13900000009")));
	}

	@Test
	public void homeListShowsEachFunctionNewestFirstWithUnreadMarksAndOpensItsBox() throws Exception {
		// Both messages reach p1, and the notice, added later, must head the list. The pause of
		// just over a second keeps the two send times apart even where they are kept to whole
		// seconds.
		server.store.messages.add(null, "t1", "101", HOMEWORK, Arrays.asList("p1"));
		Thread.sleep(1100);
		server.store.messages.add(null, "t2", "102", NOTICE, Arrays.asList("p1", "p3"));
		MainTabActivity main = home("13900000001");
		XXTActivity list = Robolectric.buildActivity(XXTActivity.class, tab(main, 0)).setup().get();
		startServices();
		// Unread counts on both rows mean the started services have fetched both seeded messages.
		waitFor(() -> row(list, 0).getReadableSize() > 0 && row(list, 1).getReadableSize() > 0);
		assertEquals("学校通知 周五下午开家长会 1", describe(row(list, 0)));
		assertEquals("家庭作业 背诵第三课 1", describe(row(list, 1)));

		ListView view = list.findViewById(R.id.xxt_listview);
		// Position 1 is the older homework row. Opening it hands SendBoxActivity action 1,
		// function id "101" and just that one message.
		view.performItemClick(null, 1, 1);
		Intent box = shadowOf(list).getNextStartedActivity();
		assertEquals(SendBoxActivity.class.getName(), box.getComponent().getClassName());
		assertEquals(1, box.getIntExtra("action", -1));
		assertEquals("101", box.getStringExtra("functionid"));
		List<?> messages = (List<?>) box.getSerializableExtra("messageDatas");
		assertEquals("王芳 老师", ((MessageData) messages.get(0)).sendedName);
		assertEquals(1, messages.size());
	}

	@Test
	public void aTeachersNoticeArrivesThroughThePushAndALoginElsewhereStopsTheServices() throws Exception {
		server.store.messages.add(null, "t1", "101", HOMEWORK, Arrays.asList("p1"));
		MainTabActivity main = home("13900000001");
		XXTActivity list = Robolectric.buildActivity(XXTActivity.class, tab(main, 0)).setup().get();
		// Index 0 is GetMsgService, the first service login starts; its instance is kept to reach
		// its NotificationManager.
		Service getMsg = startServices().get(0).get();
		// Waits until the push server has seen uid p1 and the homework row counts one unread
		// message, so later changes can only come from the new notice.
		waitFor(() -> "p1".equals(server.push.lastUids) && row(list, 0).getReadableSize() == 1);

		// Added after the services are running, this notice must reach the list, the home tab's
		// dot and a notification without any further step from the test.
		server.store.messages.add(null, "t1", "102", NOTICE, Arrays.asList("p1"));
		waitFor(() -> "学校通知 周五下午开家长会 1".equals(describe(row(list, 0))));
		View homeDot = main.getTabHost().getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_item_circle);
		assertEquals(View.VISIBLE, homeDot.getVisibility());
		Application app = RuntimeEnvironment.getApplication();
		Notification notification = shadowOf((NotificationManager) getMsg.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("学校通知", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		server.store.loginElsewhere("13900000001");
		// A one-element array lets the lambda keep the Intent it found, since a lambda may capture
		// only effectively final locals. Each getNextStartedActivity call removes the Intent it
		// returns, so Intents for other activities are passed over and lost.
		Intent[] notice = new Intent[1];
		waitFor(() -> (notice[0] = shadowOf(app).getNextStartedActivity()) != null
				&& notice[0].getComponent().getClassName().equals(LoginOtherDialog.class.getName()));
		assertEquals("您的账号已在其他地方登陆", notice[0].getStringExtra("flag_data"));
		assertTrue(new PreferencesHelper(app).isStopService());
	}

	/**
	 * 13800000002 enters as its first identity, t2. The notice is addressed to t2 and the homework
	 * to the other identity, p2. The wait passes only once the notice heads t2's list and BoxBiz
	 * holds the single p2 homework of function "101", so both identities were fetched, while every
	 * other row must count no unread.
	 */
	@Test
	public void theMessagesOfEveryIdentityAreFetchedAndTheListShowsTheCurrentOnes() throws Exception {
		server.store.messages.add(null, "t1", "103", NOTICE, Arrays.asList("t2"));
		server.store.messages.add(null, "t1", "101", HOMEWORK, Arrays.asList("p2"));
		SelectIdentity select = Robolectric.buildActivity(SelectIdentity.class, nextStarted(login("13800000002", "123456")))
				.setup().get();
		// Two pager children mean both identities have loaded before the entry button is pressed.
		waitFor(() -> ((ViewGroup) select.findViewById(R.id.select_pager)).getChildCount() == 2);
		select.findViewById(R.id.select_entryButton).performClick();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, nextStarted(select)).setup().get();
		XXTActivity list = Robolectric.buildActivity(XXTActivity.class, tab(main, 0)).setup().get();
		startServices();
		BoxBiz box = new BoxBiz(list);
		waitFor(() -> "学校通知 周五下午开家长会 1".equals(describe(row(list, 0)))
				&& box.getRecevieMessagesOfType("101", "p2").size() == 1);
		assertEquals("t2", new PreferencesHelper(list).getId());
		for (int i = 1; i < ((ListView) list.findViewById(R.id.xxt_listview)).getCount(); i++) {
			assertEquals(0, row(list, i).getReadableSize());
		}
	}

	/**
	 * Clearing lastUids first makes the wait pass only on a new beat: a second command to
	 * HeartbeatService, with start id 2, must report p1 again. Destroying GetMsgService starts
	 * both services anew. Once the stop flag is saved, however, a fresh GetMsgService's create,
	 * start and destroy start nothing.
	 */
	@Test
	public void theServicesRestartUnlessStoppedAndBeatOnceForEachIdentity() throws Exception {
		home("13900000001");
		List<ServiceController<?>> services = startServices();
		waitFor(() -> "p1".equals(server.push.lastUids));
		server.push.lastUids = null;
		services.get(1).startCommand(0, 2);
		waitFor(() -> server.push.lastUids != null);
		assertEquals("p1", server.push.lastUids);

		services.get(0).destroy();
		assertEquals(Arrays.asList(GetMsgService.class, HeartbeatService.class), startedServices());
		new PreferencesHelper(RuntimeEnvironment.getApplication()).setStopService(true);
		Robolectric.buildService(GetMsgService.class).create().startCommand(0, 1).destroy();
		assertEquals(Arrays.asList(), startedServices());
	}

	/** The classes of the services started since the last call. */
	private static List<Class<?>> startedServices() throws Exception {
		// getNextStartedService removes each Intent it returns, so the loop ends once the queue is
		// empty. Class.forName throws if a component names a class that is not on the test
		// classpath.
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			list.add(Class.forName(i.getComponent().getClassName()));
		}
		return list;
	}

	/** Runs the services started since the last call, as the system would. */
	@SuppressWarnings("unchecked")
	private static List<ServiceController<?>> startServices() throws Exception {
		// Each service is built with the Intent that started it and given flags 0 and start id 1.
		// The controllers are returned so a test can send further commands or destroy a service
		// later.
		List<ServiceController<?>> list = new ArrayList<ServiceController<?>>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			list.add(Robolectric.buildService(c, i).create().startCommand(0, 1));
		}
		return list;
	}

	private static XXTEntity row(XXTActivity list, int position) {
		return (XXTEntity) ((ListView) list.findViewById(R.id.xxt_listview)).getAdapter().getItem(position);
	}

	/**
	 * Joins class name, content and unread count; for example "学校通知 周五下午开家长会 1" is one unread
	 * notice.
	 */
	private static String describe(XXTEntity x) {
		return x.getClassName() + " " + x.getContent() + " " + x.getReadableSize();
	}
}
