/*
 * Drives the bus screen A_Car: typing a plate and opening its notices, camera photos and map
 * pages. Notices load from the stub server behind a progress dialog. A blank plate is refused with
 * a toast and starts nothing, and a plate the server has no notices for leaves the list without an
 * adapter. Each page is built from the intent A_Car or the photo list started.
 */
package cn.dallator.xxt2.module.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.car.activity.A_Car;
import cn.dallator.xxt2.module.car.activity.A_CarNoticeMessage;
import cn.dallator.xxt2.module.car.activity.A_CarPhotoList;
import cn.dallator.xxt2.module.common.activity.GuideActivity;
import cn.dallator.xxt2.module.common.activity.LocalWebViewActivity;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.view.widget.xListView.XListView;

public class CarTest extends ServerTest {

	/** A bus's notices from the bus server, with the progress shown while they load. */
	@Test
	public void busNoticesListWhatTheServerHolds() throws Exception {
		nextStarted(login("13800000001", "123456"));
		A_Car car = Robolectric.buildActivity(A_Car.class).setup().get();
		((EditText) car.findViewById(R.id.act_car_number_et)).setText("粤a12345");
		car.findViewById(R.id.act_car_notice_btn).performClick();
		Intent next = nextStarted(car);
		assertEquals(A_CarNoticeMessage.class.getName(), next.getComponent().getClassName());
		A_CarNoticeMessage notices = Robolectric.buildActivity(A_CarNoticeMessage.class, next).setup().get();
		final XListView list = (XListView) notices.findViewById(R.id.box_listview);
		// The list gets its adapter only once the notices have arrived, so this wait covers the
		// request.
		waitFor(() -> list.getAdapter() != null);
		// The progress was shown on the main thread while the notices loaded, and is gone.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在加载数据，请稍后...", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());
		assertEquals("粤A12345", ((TextView) notices.findViewById(R.id.top_bar_titleTv)).getText().toString());
		ListAdapter rows = list.getAdapter();
		// The adapter's count includes XListView's header and footer rows. Subtracting them leaves
		// the 3 notices, and item positions start after the headers.
		int first = list.getHeaderViewsCount();
		assertEquals(3, rows.getCount() - first - list.getFooterViewsCount());
		assertEquals("07:10 校车已从总站出发", rows.getItem(first));
		assertEquals("07:40 校车已到达学校", rows.getItem(first + 2));
	}

	/** A bus the server has no notices for; and no plate at all. */
	@Test
	public void busWithoutNoticesAsksToRetryAndAPlateIsNeeded() throws Exception {
		// No login: refusing a blank plate and asking to retry need no account.
		A_Car car = Robolectric.buildActivity(A_Car.class).setup().get();
		car.findViewById(R.id.act_car_notice_btn).performClick();
		assertEquals("请输入车牌号！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(car).getNextStartedActivity());

		((EditText) car.findViewById(R.id.act_car_number_et)).setText("B67890");
		car.findViewById(R.id.act_car_notice_btn).performClick();
		A_CarNoticeMessage notices = Robolectric.buildActivity(A_CarNoticeMessage.class, nextStarted(car))
				.setup().get();
		waitFor(() -> "获取失败，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
		// The toast comes first, and the list still has no adapter, so no empty list was shown.
		assertNull(((XListView) notices.findViewById(R.id.box_listview)).getAdapter());
	}

	/** The bus camera photos page and the bus map page. */
	@Test
	public void busPhotosAndMapPagesOpen() throws Exception {
		nextStarted(login("13800000001", "123456"));
		A_Car car = Robolectric.buildActivity(A_Car.class).setup().get();
		((EditText) car.findViewById(R.id.act_car_number_et)).setText("A12345");
		car.findViewById(R.id.act_car_photo_btn).performClick();
		// The photo list is built from the intent A_Car started for the typed plate.
		A_CarPhotoList photos = Robolectric.buildActivity(A_CarPhotoList.class, nextStarted(car)).setup().get();
		assertEquals("摄像头2", ((TextView) photos.findViewById(R.id.act_carphotolist_left_tv2)).getText().toString());
		photos.findViewById(R.id.act_carphotolist_rl2).performClick();
		// Checked right after the tap, before the next screen is built, so the flag must already
		// be cleared.
		assertFalse("a later daily-work tile tap must not be swallowed", ActivityTools.isUse);
		LocalWebViewActivity page = Robolectric.buildActivity(LocalWebViewActivity.class, nextStarted(photos))
				.setup().get();
		// The expected VehicleNo is not the text that was typed, so the screen rewrites the plate
		// before building the address. PassNo 2 matches the second camera row that was tapped.
		assertEquals(server.baseUrl() + "Xiaoan/home/Bus?VehicleNo=粤A12345&PassNo=2",
				shadowOf((WebView) page.findViewById(R.id.localweb)).getLastLoadedUrl());

		// The same A_Car is reused, and its map button starts a GuideActivity that loads a bundled
		// asset page.
		car.findViewById(R.id.act_car_map_btn).performClick();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, nextStarted(car)).setup().get();
		assertEquals("file:///android_asset/map.html",
				shadowOf((WebView) guide.findViewById(R.id.web)).getLastLoadedUrl());
		// Reads the asset itself to show that the file ships in the app's assets and holds the
		// expected text; readAllBytes needs Java 9 or later.
		InputStream page2 = guide.getAssets().open("map.html");
		assertTrue(new String(page2.readAllBytes(), "UTF-8").contains("校车定位"));
	}
}
