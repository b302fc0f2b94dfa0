/*
 * Checks the daily-work grid for each role. grid logs in with a mobile, builds the activity behind
 * tab 1 and waits until its loading bar is gone. tiles then walks every page of the grid, taps
 * each tile, builds the activity it started and records the tile name with that screen's class.
 * Each expected string therefore pins both the order and the target of every tile for one role.
 * The second test rebuilds the grid from the first one's intent and expects the same tiles with no
 * loading phase, because the functions fetched earlier that day are reused.
 */
package cn.dallator.xxt2.module.commonwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.video.VideoUploadService;

/** The daily-work grid of each role: its tiles come from ac=getfunctions, and each tile opens its screen. */
public class CommonWorkTest extends ServerTest {

	/** The class-video tile's screen binds the upload service, as the host would bind it. */
	@Before
	public void anUploadService() {
		// Robolectric's bindService has no binder to deliver unless one is registered, so the real
		// service's onBind result is handed over for the class-video screen to bind during setup.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
				RuntimeEnvironment.getApplication(), VideoUploadService.class),
				Robolectric.buildService(VideoUploadService.class).create().get().onBind(null));
	}

	@Test
	public void eachTileOfEachRolesGridOpensItsScreen() throws Exception {
		assertEquals("布置作业:AddContactActivity 听写作业:AddContactActivity 听写设置:ListenwordSettingActivity "
				+ "通知家长:AddContactActivity 通知老师:SelectTeacherActivity 在校表现:SelectClassActivity "
				+ "发起投票:VotePublishActivity 全校通知:PublishActivity 精品视频:VideoListActivity "
				+ "教育资讯:TeachInfoActivity 班级视频:RecordVideoListActivity 课程表:SyallbusActivity "
				+ "餐讯制作:CalendarActivity 可视化学习:AddContactActivity", tiles(grid("13800000001")));
		assertEquals("我的孩子:MyChildActivity 在线学习:LocalWebViewActivity 学情报告:LocalWebViewActivity "
				+ "听写设置:ListenwordSettingActivity 精品视频:VideoListActivity 教育资讯:TeachInfoActivity "
				+ "分数线:ScoreLineActivity 课程表:SyallbusActivity 今日餐讯:FoodActivity", tiles(grid("13900000001")));
		assertEquals("视频监控:A_CameraList 全校通知:PublishActivity 通知家长:AddContactToClassWithParentsActivity "
				+ "通知老师:M_AddContactTeacherActivity 校车定位:A_Car 学生位置:LocalWebViewActivity "
				+ "教育资讯:TeachInfoActivity 学区查询:ZoneActivity", tiles(grid("13800000003")));
		assertEquals("通知学校:O_AddContactSchoolActivity 行政通知:O_AddContactTeacherActivity "
				+ "教育资讯:TeachInfoActivity 校车定位:A_Car 视频监控:A_SchoolList "
				+ "会议通知:O_AddContactTeacherActivity 上报材料:O_AddContactTeacherActivity", tiles(grid("13800000004")));
		assertEquals("视频监控:A_CameraList 隐患排查:S_DangerActivity 突发报备:A_EmergencyTitle 校车定位:A_Car "
				+ "学生位置:LocalWebViewActivity 教育资讯:TeachInfoActivity", tiles(grid("13900000009")));
	}

	@Test
	public void theGridOpenedAgainTheSameDayTakesTheRepliedFunctionsWithoutAsking() throws Exception {
		Activity first = grid("13800000001");
		Activity again = Robolectric.buildActivity(first.getClass(), first.getIntent()).setup().get();
		// Right after setup the loading bar is already gone, which shows no new request was waited
		// on.
		assertEquals(View.GONE, again.findViewById(R.id.loadingBar).getVisibility());
		assertEquals(tiles(first), tiles(again));
	}

	/** Logs in and opens the daily-work tab once its function list has come. */
	private Activity grid(String mobile) throws Exception {
		Intent tab = tab(home(mobile), 1);
		// The tab intent names the activity class; it is built directly because the host does not
		// start tab activities.
		Activity grid = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName())
				.asSubclass(Activity.class), tab).setup().get();
		waitFor(() -> grid.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		return grid;
	}

	/** Taps each tile and opens the screen it starts: "name:Screen ...". */
	private static String tiles(Activity grid) throws Exception {
		StringBuilder sb = new StringBuilder();
		ViewGroup pages = grid.findViewById(R.id.views);
		for (int p = 0; p < pages.getChildCount(); p++) {
			// Each child of the views container is a page whose first child is that page's
			// GridView.
			GridView page = (GridView) ((ViewGroup) pages.getChildAt(p)).getChildAt(0);
			for (int i = 0; i < page.getAdapter().getCount(); i++) {
				page.performItemClick(null, i, i);
				// getNextStartedActivity removes the intent from the queue, so each tap is matched
				// with its own intent and never with an earlier one.
				Intent next = shadowOf(grid).getNextStartedActivity();
				Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				// A screen that is not finishing after setup accepted the extras the tile passed.
				assertFalse(screen.isFinishing());
				// A space goes before every entry but the first.
				sb.append(sb.length() == 0 ? "" : " ").append(((CommonWkListEntity) page.getAdapter().getItem(i)).name)
						.append(':').append(screen.getClass().getSimpleName());
			}
		}
		return sb.toString();
	}
}
