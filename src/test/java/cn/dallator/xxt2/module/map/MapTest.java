/*
 * Covers the school map screens. ZoneActivity lists districts in an XListView whose header pull
 * refreshes from the server, and tapping a district opens MapZoneActivity for it. That map's kind
 * buttons add a marker overlay, and a tapped marker's bubble opens SchoolDetailActivity. A second
 * test searches schools by name and opens a result's details and single-school map. Each step is
 * built from the intent the previous screen started (nextStarted), and the server's map data in
 * server.store.data is edited to change what a refresh returns.
 */
package cn.dallator.xxt2.module.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.map.activity.MapOneActivity;
import cn.dallator.xxt2.module.map.activity.MapZoneActivity;
import cn.dallator.xxt2.module.map.activity.SchoolDetailActivity;
import cn.dallator.xxt2.module.map.activity.SearchActivity;
import cn.dallator.xxt2.module.map.activity.ZoneActivity;
import cn.dallator.xxt2.view.widget.xListView.XListView;

public class MapTest extends ServerTest {

	/** The districts from the grid's tile, one district on the map, a primary school's marker and its details. */
	@Test
	public void districtMapShowsTheKindsSchoolsAndOpensOne() throws Exception {
		// Logs in and discards the intent the login starts; the map screens are then built
		// directly.
		nextStarted(login("13800000001", "123456"));
		ZoneActivity zone = Robolectric.buildActivity(ZoneActivity.class).setup().get();
		final XListView list = (XListView) zone.findViewById(R.id.listView);
		// Two districts at first, counted without the list's header and footer.
		waitFor(() -> rows(list) == 2);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("福田区", text(row, R.id.title_item));
		assertEquals("2间小学", text(row, R.id.small_item));
		assertEquals("2间中学", text(row, R.id.middle_item));
		// Pull to refresh fetches the districts again: the server's new district shows.
		JsonObject area = server.store.data.getAsJsonObject("map").getAsJsonArray("areas").get(1).getAsJsonObject()
				.deepCopy();
		area.addProperty("Areaid", "3");
		server.store.data.getAsJsonObject("map").getAsJsonArray("areas").add(area);
		pull(list);
		waitFor(() -> rows(list) == 3);

		int first = list.getHeaderViewsCount();
		// Clicks the first data row, past the headers, which is the 福田区 district; its Areaid 1
		// rides on the started intent.
		list.performItemClick(row, first, list.getItemIdAtPosition(first));
		Intent next = nextStarted(zone);
		assertEquals("1", next.getStringExtra("Areaid"));
		MapZoneActivity map = Robolectric.buildActivity(MapZoneActivity.class, next).setup().get();
		final MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// The district map is ready once it holds two GraphicsOverlay instances.
		waitFor(() -> count(mapView, GraphicsOverlay.class) == 2);

		// The middle-school button adds exactly one marker overlay and leaves the two graphics
		// overlays in place.
		map.findViewById(R.id.middle_school).performClick();
		waitFor(() -> count(mapView, MapZoneActivity.MyOverlay.class) == 1);
		assertEquals(2, count(mapView, GraphicsOverlay.class));
		((MapZoneActivity.MyOverlay) last(mapView)).onTap(0);
		View bubble = mapView.findViewById(R.id.smap_item);
		assertEquals("福田外国语学校", text(bubble, R.id.sname));
		bubble.performClick();
		SchoolDetailActivity detail = Robolectric.buildActivity(SchoolDetailActivity.class, nextStarted(map))
				.setup().get();
		View d = detail.getWindow().getDecorView();
		waitFor(() -> "福田外国语学校".equals(text(d, R.id.school_name)));
		assertEquals("0755-83000003", text(d, R.id.tel));
		assertEquals("区属公办初级中学", text(d, R.id.info));
		// The last year's score is for high schools only.
		assertEquals(View.GONE, detail.findViewById(R.id.last_scorerl).getVisibility());

		// Pulled without a network, the districts' header closes again on the failure.
		shadowOf((ConnectivityManager) zone.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(list);
		// The header's state is read from XListView's private mPullRefreshing field, since the
		// list exposes no getter for it.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(list, "mPullRefreshing"));
	}

	/** The map's search finds a school by name, opens its details and its own map. */
	@Test
	public void searchFindsASchoolByNameAndOpensItsDetailsAndMap() throws Exception {
		nextStarted(login("13800000001", "123456"));
		// The district's name, id and centre, as ZoneActivity would pass them.
		Intent intent = new Intent().putExtra("Areaname", "福田区").putExtra("Areaid", "1")
				.putExtra("la", "22.541").putExtra("lon", "114.055");
		MapZoneActivity map = Robolectric.buildActivity(MapZoneActivity.class, intent).setup().get();
		map.findViewById(R.id.top_bar_right_btn).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted(map)).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.listview);
		search("高级", search);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// "高级" matches a single school.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("福田高级中学", text(row, R.id.name));
		assertEquals("高中", text(row, R.id.kind));

		list.performItemClick(row, 0, 0);
		SchoolDetailActivity detail = Robolectric.buildActivity(SchoolDetailActivity.class, nextStarted(search))
				.setup().get();
		View d = detail.getWindow().getDecorView();
		// The score row shows only for this high school, with last year's score 702.
		waitFor(() -> "702".equals(text(d, R.id.last_score)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.last_scorerl).getVisibility());
		assertEquals("福田区滨河大道3号", text(d, R.id.address));
		// No phone and no info: "无" and the kind's label.
		assertEquals("无", text(d, R.id.tel));
		assertEquals("普通高中", text(d, R.id.info));

		// The row's tag view opens the school on its own map, and that map's bubble then starts
		// the details with sid 2004.
		row.findViewById(R.id.tag).performClick();
		MapOneActivity one = Robolectric.buildActivity(MapOneActivity.class, nextStarted(search)).setup().get();
		waitFor(() -> true);
		MapView mapView = (MapView) one.findViewById(R.id.bmapView);
		((MapOneActivity.MyOverlay) last(mapView)).onTap(0);
		mapView.findViewById(R.id.smap_item).performClick();
		assertEquals("2004", nextStarted(one).getStringExtra("sid"));

		// A search that finds nothing replaces the earlier results with the no-data view.
		search("没有这所学校", search);
		// Once the results list hides, the no-data view shows in its place.
		waitFor(() -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_data).getVisibility());
	}

	private static void search(String key, SearchActivity search) {
		EditText name = (EditText) search.findViewById(R.id.sl_searchName);
		name.setText(key);
		// Only Enter starts the search; setting the text alone does not.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Drags the list down well past its header's height and lets go. */
	private static void pull(XListView list) {
		// Down at y 10, then moves every 50 px to y 400, then up: a 390 px drag. Event times run 0
		// to 500 ms, all from a down time of 0.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 400; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static int rows(XListView list) {
		ListAdapter adapter = list.getAdapter();
		// Data rows only: the adapter's count includes XListView's header and footer views.
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int count(MapView map, Class<?> type) {
		int n = 0;
		// isInstance counts subclasses too, so a type also matches overlays that extend it.
		for (Overlay o : map.getOverlays()) {
			n += type.isInstance(o) ? 1 : 0;
		}
		return n;
	}

	private static Overlay last(MapView map) {
		// The most recently added overlay; throws if the map has none.
		return map.getOverlays().get(map.getOverlays().size() - 1);
	}
}
