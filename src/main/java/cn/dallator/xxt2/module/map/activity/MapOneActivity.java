/*
 * Shows one school on a Baidu map. onCreate reads the school's coordinates, id, name and picture
 * from the launching Intent and posts them to the handler. The handler clears the map, builds a
 * one-entry schools list, recentres the map and adds a marker overlay. Tapping a marker pops up a
 * view with the name and a picture loaded in the background, and tapping that view opens
 * SchoolDetailActivity. When GetCityMapPointResult or GetSchoolListInSingAreaResult results
 * arrive, resolveResultData draws polylines from geos and, for the school-list result, markers
 * from schools. The marker order must match the schools list order.
 */
package cn.dallator.xxt2.module.map.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.info.pojo.param.GetSchoolListInSingAreaParams;
import cn.dallator.xxt2.module.info.pojo.result.GetSchoolListInSingAreaResult;
import cn.dallator.xxt2.module.map.geo.IGeoFactory;
import cn.dallator.xxt2.module.map.geo.NormalGeo;
import cn.dallator.xxt2.module.map.geo.ProduceGeo;
import cn.dallator.xxt2.module.map.geo.SchoolGeo;
import cn.dallator.xxt2.module.map.pojo.param.GetCityMapPointParams;
import cn.dallator.xxt2.module.map.pojo.result.GetCityMapPointResult;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker taps index straight into the schools field, so initOverlay must add items in the same
 * order as that list.
 */
public class MapOneActivity extends BaseActivity {
	private int TAG_CODE = 1;
	MapView mMapView = null;
	private MyOverlay mOverlay = null;
	private TextView sname;
	private ImageView sicon;
	private RelativeLayout map_itemRl;
	private View map_item;
	private String url = "http://api.example/interface.ashx";
	/**
	 * Rebuilt on every marker tap, because each popup is anchored to the tapped marker's point.
	 */
	private MapView.LayoutParams layoutParam = null;
	/**
	 * Shape data that addCustomElementsDemo turns into one polyline overlay per entry;
	 * resolveResultData replaces it.
	 */
	private List<NormalGeo> geos;
	/**
	 * Position i in this list is the school for marker i in mOverlay; onTap and the popup's click
	 * listener rely on that.
	 */
	private List<SchoolGeo> schools;
	private PreferencesHelper helperPres;
	private LinearLayout nav_bar;
	private String schoolId;
	private String mIdentityId;
	private String areaid;
	private String Areaname;
	private String la;
	private String lon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		nav_bar = (LinearLayout) findViewById(R.id.nav_bar);
		nav_bar.setVisibility(View.GONE);
		// Inflated once without a parent, so the same map_itemRl popup is reused and added to or
		// removed from the map view on each tap.
		map_item = getLayoutInflater().inflate(R.layout.map_item, null);
		sname = (TextView) map_item.findViewById(R.id.sname);
		sicon = (ImageView) map_item.findViewById(R.id.sicon);
		map_itemRl = (RelativeLayout) map_item.findViewById(R.id.smap_item);
		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapView.getController().setZoom(16);
		mMapView.getController().enableClick(true);
		// Starting centre in microdegrees, latitude first. The handler replaces it with the
		// school's own coordinates.
		GeoPoint point = new GeoPoint(22596489, 114071812);
		mMapView.getController().setCenter(point);
		helperPres = new PreferencesHelper(MapOneActivity.this);
		schoolId = helperPres.getString("select_school", "");
		mIdentityId = helperPres.getString("select_identityId", "");
		setTopTitle("学校");

		// The Latitude and Longitude extras must be present and numeric, because the handler and
		// resolveResultData parse them with Double.parseDouble, which throws on null or bad text.
		la = getIntent().getStringExtra("Latitude");
		String Lon = getIntent().getStringExtra("Longitude");
		lon = Lon;
		String Schoolid = getIntent().getStringExtra("Schoolid");
		String Schoolname = getIntent().getStringExtra("Schoolname");
		String pic = getIntent().getStringExtra("pic");
		// The values go through a Message so the drawing runs from the main looper's queue after
		// onCreate has returned.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("Latitude", la);
		bundle.putString("Longitude", Lon);
		bundle.putString("Schoolid", Schoolid);
		bundle.putString("Schoolname", Schoolname);
		bundle.putString("pic", pic);
		message.setData(bundle);
		// handleMessage never checks what; it reads only the bundle.
		message.what = 100;
		handler.sendMessage(message);

	}

	@SuppressWarnings("unchecked")
	public void addCustomElementsDemo() {
		// geos must already be set by resolveResultData, or iterating it throws. Each entry gets
		// its own GraphicsOverlay, and the map refreshes after each one.
		for (NormalGeo g : geos) {
			GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
			mMapView.getOverlays().add(graphicsOverlay);
			// 绘制几何图形
			graphicsOverlay.setData(drawPolygon(g));

			// 刷新地图
			mMapView.refresh();
		}
	}

	// 重新添加图层
	public void resetClick() {
		// 添加覆盖物
		addCustomElementsDemo();
	}

	/**
	 * 移除弹出的学校视图并清除所有覆盖物
	 */
	public void clearClick() {
		// Removing the popup first keeps a stale school card from staying on screen after the
		// markers it belongs to are cleared.
		if (map_itemRl != null) {
			mMapView.removeView(map_itemRl);

		}
		mMapView.getOverlays().clear();
	}

	public Graphic drawPolygon(NormalGeo g) {

		// Expected format is "lon:lat,lon:lat,...". For example, "114.05:22.55,114.06:22.56" gives
		// two points, the first being GeoPoint(22550000, 114050000).
		String[] Points = g.getMappoints().split(",");
		GeoPoint[] polygonPoints = new GeoPoint[Points.length];
		for (int i = 0; i < Points.length; i++) {
			// 每个点的格式为 "经度:纬度"
			String[] Geos = Points[i].split(":");
			double mLat1 = Double.parseDouble(Geos[1]);
			double mLon1 = Double.parseDouble(Geos[0]);
			// The int cast truncates toward zero, so digits beyond the sixth decimal place are
			// dropped.
			GeoPoint pt1 = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));
			polygonPoints[i] = pt1;

		}
		Geometry lineGeometry = new Geometry();
		// The points become a polyline, so the outline closes only if the last point repeats the
		// first.
		lineGeometry.setPolyLine(polygonPoints);
		// 设置折线样式
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 0;
		lineColor.green = 0;
		lineColor.blue = 0;
		// Black with alpha 100, drawn 2 wide, so the outline is partly see-through over the map.
		lineColor.alpha = 100;
		lineSymbol.setLineSymbol(lineColor, 2);
		// 生成Graphic对象
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		return lineGraphic;
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// 在activity执行onDestroy时执行mMapView.destroy()，实现地图生命周期管理
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	// 覆盖物的图层
	public void initOverlay(List<SchoolGeo> schools) {
		// A new overlay is created and added on each call without removing earlier ones; the
		// handler calls clearClick first, so markers don't pile up.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding_2),
				mMapView);
		for (SchoolGeo school : schools) {
			double mLat1 = Double.parseDouble(school.getLatitude());
			double mLon1 = Double.parseDouble(school.getLongitude());

			// Degrees scaled to microdegrees. For example, "22.596489" becomes 22596489.
			GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));

			// Items are added in list order, which keeps marker index i matched with
			// schools.get(i).
			OverlayItem item1 = new OverlayItem(p1, school.getSchoolname(), "");
			item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding_2));
			mOverlay.addItem(item1);
		}
		// 添加覆盖物图层
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
	}

	/**
	 * 获取行政多边形
	 * 
	 * @param callBack
	 * @param url
	 * @param mId
	 * @param schoolId
	 * @param areaid
	 */
	public void getCityMapPoint(AsyncTaskCallBack callBack, String url,
			String mId, String schoolId, String areaid) {
		GetCityMapPointParams params = new GetCityMapPointParams();
		params.Id = mId;
		params.Schoolid = schoolId;
		params.Areaid = areaid;
		AsyncTaskLoader task = new AsyncTaskLoader(callBack);
		// The loader uses the url argument, not the url field. The result comes back through
		// callBack.
		task.setPriorityHostName(url);
		task.execute(params);
	}

	/**
	 * 处理返回结果：绘制行政区域的多边形，或绘制区域内学校的图形和标注
	 */
	@Override
	public void resolveResultData(IResult result) {
		// The base class gets the result first, then this override draws the types it knows about.
		super.resolveResultData(result);
		if (result instanceof GetCityMapPointResult) {
			GetCityMapPointResult repsonse = (GetCityMapPointResult) result;
			if (repsonse != null) {
				// Recentres on the la and lon fields taken from the Intent, not on the returned
				// shape.
				GeoPoint point = new GeoPoint(
						(int) (Double.parseDouble(la) * 1e6), (int) (Double
								.parseDouble(lon) * 1e6));
				mMapView.getController().setCenter(point);

				geos = repsonse.Mappoint;
				// Existing overlays are not cleared here, so each result of this type adds more
				// polylines on top of what is already drawn.
				for (NormalGeo g : repsonse.Mappoint) {
					GraphicsOverlay graphicsOverlay = new GraphicsOverlay(
							mMapView);
					mMapView.getOverlays().add(graphicsOverlay);
					// 绘制几何图形
					graphicsOverlay.setData(drawPolygon(g));

					// 刷新地图
					mMapView.refresh();

				}
			}
		} else if (result instanceof GetSchoolListInSingAreaResult) {
			GetSchoolListInSingAreaResult repsonse = (GetSchoolListInSingAreaResult) result;
			if (repsonse != null) {
				// Both fields are replaced before drawing, so later marker taps index into this
				// new schools list.
				geos = repsonse.Areakindmappoint;
				schools = repsonse.Areakindschool;
				// Shapes are added before markers, so the marker overlay comes later in the
				// overlay list.
				addCustomElementsDemo();// 学校的矩形
				initOverlay(schools);
			}
		}
	}

	/**
	 * 拿到区域获取的小区的 学校
	 * 
	 * @param callBack
	 * @param url
	 * @param mId
	 * @param schoolId
	 * @param areaid
	 * @param schoolKind
	 */
	public void getSchoolListInSingArea(AsyncTaskCallBack callBack,
			String url, String mId, String schoolId, String areaid,
			String schoolKind) {
		// Same request pattern as getCityMapPoint, with the school kind added. Its result is
		// handled by the GetSchoolListInSingAreaResult branch of resolveResultData.
		GetSchoolListInSingAreaParams params = new GetSchoolListInSingAreaParams();
		params.Id = mId;
		params.Schoolid = schoolId;
		params.Areaid = areaid;
		params.Schoolkind = schoolKind;
		AsyncTaskLoader task = new AsyncTaskLoader(callBack);
		task.setPriorityHostName(url);
		task.execute(params);
	}

	/**
	 * 地图上画文字标签
	 * 
	 * @param pt
	 * @param text
	 * @return
	 */
	public TextItem drawText(GeoPoint pt, String text) {
		// Returns an item with an opaque white background and black text; nothing here adds it to
		// the map.
		TextItem item = new TextItem();

		// 文字坐标点
		item.pt = pt;
		// 显示文字内容
		item.text = text;
		// 文字大小
		item.fontSize = 20;
		// 字样式
		Symbol symbol = new Symbol();
		// 背景颜色
		Symbol.Color bgColor = symbol.new Color();
		bgColor.red = 255;
		bgColor.blue = 255;
		bgColor.green = 255;
		bgColor.alpha = 255;
		// 文本颜色
		Symbol.Color fontColor = symbol.new Color();
		fontColor.alpha = 255;
		fontColor.red = 0;
		fontColor.green = 0;
		fontColor.blue = 0;
		// 对齐方式
		item.align = 1;
		// 文本颜色
		item.fontColor = fontColor;
		// 背景颜色
		item.bgColor = bgColor;
		return item;
	}

	/**
	 * 定义Handler对象 用于传递地图点数据等
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle b = msg.getData();
			// These locals hide the la, lon and schoolId fields; only the bundle values are used
			// below.
			String lon = (String) b.get("Longitude");
			String la = (String) b.get("Latitude");
			String schoolId = (String) b.get("Schoolid");
			String schoolName = (String) b.get("Schoolname");
			String pic = (String) b.get("pic");
			// Wipes the popup and every overlay, so a repeat message redraws from scratch instead
			// of stacking markers.
			clearClick();
			if (schools != null) {
				schools.clear();
			}
			schools = new ArrayList<SchoolGeo>();

			IGeoFactory sone = new ProduceGeo();
			// The factory's return value is cast to SchoolGeo, which the setters below need.
			SchoolGeo schoolGeo = (SchoolGeo) sone.getSchooGeo();// 学校
			
			schoolGeo.setLatitude(la);
			schoolGeo.setLongitude(lon);
			schoolGeo.setSchoolid(schoolId);
			schoolGeo.setSchoolname(schoolName);
			schoolGeo.setPic(pic);
			schools.add(schoolGeo);
			

			GeoPoint point = new GeoPoint(
					(int)(Double.parseDouble(la) * 1e6), (int)(Double.parseDouble(lon) * 1e6));
			mMapView.getController().setCenter(point);
			// Called after the list holds exactly one school, so marker index 0 maps to it.
			initOverlay(schools);

		}
	};

	/**
	 * An inner class, so it reads the activity's schools list, popup views and layoutParam
	 * directly.
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);

		}

		@Override
		public boolean onTap(final int index) {
			OverlayItem item = getItem(index);
			if (schools != null && schools.size() > 0) {
				// 在标注上方弹出学校信息视图
				layoutParam = new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
						item.getPoint(), 85, -32,
						81);
				sname.setText(schools.get(index).getSchoolname());

				mMapView.addView(map_itemRl, layoutParam);

				loadImage(schools.get(index).getPic(), sicon);
				// 点击事件 跳转
				map_itemRl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MapOneActivity.this,
								SchoolDetailActivity.class);
						intent.putExtra("sid", schools.get(index)
								.getSchoolid());
						intent.putExtra("name", schools.get(index)
								.getSchoolname());
						startActivity(intent);
					}
				});
			}
			// Returning true marks the marker tap as handled.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on the map itself removes the popup, found by its id, if it is showing.
			// Returning false leaves the tap unhandled by this overlay.
			View view = mMapView.findViewById(R.id.smap_item);
			if (view != null) {
				mMapView.removeView(view);
			}
			return false;
		}
	}

	/**
	 * Only a BitmapDrawable result is shown; any other drawable type leaves the ImageView
	 * unchanged.
	 */
	private void loadImage(String imageUrl, final ImageView view) {
		AsyncImageLoader.loadDrawable(imageUrl, true,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable instanceof BitmapDrawable) {
							view.setImageBitmap(((BitmapDrawable) imageDrawable)
									.getBitmap());
						}
					}
				});
	}
}
