/*
 * Shows an area map: on resume it requests the area's boundary points and draws them as red lines,
 * and each of the three school-kind tabs requests that kind's boundaries and schools and draws the
 * schools as tappable markers. Network replies arrive in resolveResultData, which stores them in
 * the shared geos and schools lists and posts a message to the handler so that drawing runs on the
 * UI thread. Tapping a marker shows a reused popup with the school's name and picture, and
 * clicking the popup opens the school detail screen. A search result delivered through onNewIntent
 * replaces the markers with that single school. Zoom changes that cross 14 rebuild the markers
 * with a different icon, and status tracks which icon set is in use.
 */
package cn.dallator.xxt2.module.map.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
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
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图主界面
 * @ClassName: MapZoneActivity
 */
public class MapZoneActivity extends BaseActivity implements View.OnClickListener,MKMapStatusChangeListener{

	//标志
	private int TAG_CODE = 1 ;
	//界面的状态
	private int  status = 0 ;
	//查找按钮
	private Button rightBtn ;
	
	//学校类型
	private LinearLayout small_s,middle_s,hight_s ;
	private TextView    small_t,middle_t,hight_t ;
	private ImageView small_i,middle_i,hight_i ;
	
	/**
	 * Popup for a tapped marker, inflated once in onCreate and reused, so only one exists;
	 * clearClick and the map-tap handler in MyOverlay remove it from the map.
	 */
	private View map_item ;
	private TextView sname ;
	private ImageView sicon ;
	private RelativeLayout map_itemRl ;
	
	/**
	 * Rebuilt on each marker tap so the popup is anchored at that marker's point.
	 */
	private MapView.LayoutParams  layoutParam = null ;
	
	//百度地图的View
	MapView mMapView = null ;
	//自定义的图层
	private MyOverlay mOverlay = null ;

	//数据操作
	// The map server: the system property "map.url" points it elsewhere.
	private String url = System.getProperty("map.url", "https://api.school.example/interface.ashx");
	/**
	 * Identity and school ids read from preferences in onCreate and sent with every request as Id
	 * and Schoolid; they are empty strings when unset.
	 */
	private String mIdentityId;
	private PreferencesHelper  helperPres ;
	private String schoolId ;
	/**
	 * areaid, Areaname, la and lon are read from the launch intent in onResume; la and lon are
	 * later parsed as decimal degrees.
	 */
	private String areaid ;
	private String Areaname ;
	//地图中心的经纬度
	private String la, lon;
	//商圈学校地图点坐标
	private List<NormalGeo> geos ;
	//全部学校地图
	private List<SchoolGeo> schools ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		rightBtn = (Button)findViewById(R.id.top_bar_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("查找");
		rightBtn.setOnClickListener(this);
		
		//学校类型
		small_s = (LinearLayout)findViewById(R.id.small_school);
		middle_s = (LinearLayout)findViewById(R.id.middle_school);
		hight_s = (LinearLayout)findViewById(R.id.hight_school);
		small_s.setOnClickListener(this);
		middle_s.setOnClickListener(this);
		hight_s.setOnClickListener(this);
		
		small_t = (TextView)findViewById(R.id.small_schoolt);
		middle_t = (TextView)findViewById(R.id.middle_schoolt);
		hight_t = (TextView)findViewById(R.id.hight_schoolt);
		
		small_i = (ImageView)findViewById(R.id.small_schooli);
		middle_i = (ImageView)findViewById(R.id.middle_schooli);
		hight_i = (ImageView)findViewById(R.id.hight_schooli);

		// Inflated with no parent; it is attached to the map only when a marker is tapped.
		map_item = getLayoutInflater().inflate(R.layout.map_item, null);
		sname = (TextView)map_item.findViewById(R.id.sname);
		sicon = (ImageView)map_item.findViewById(R.id.sicon);
		map_itemRl = (RelativeLayout)map_item.findViewById(R.id.smap_item);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().setZoom(14.0f);  
		mMapView.getController().enableClick(true);
        // Starting center in microdegrees, latitude first, until a city-map reply recenters the
        // map on the intent's la and lon.
        GeoPoint point = new GeoPoint(22596489, 114071812);
        mMapView.getController().setCenter(point); 
        // Makes this activity receive onMapStatusChange, which swaps marker icons by zoom level.
        mMapView.regMapStatusChangeListener(this);
        
		helperPres = new PreferencesHelper(this) ;
		schoolId = helperPres.getString("select_school","") ;	
		mIdentityId = helperPres.getString("select_identityId", "") ;
	}
	
	/**
	 * Draws every boundary in geos, each on its own GraphicsOverlay, refreshing the map after each
	 * one; unlike the handler's 101 branch it catches nothing, and geos must not be null.
	 */
	public void addCustomElementsDemo() {  
    	for(NormalGeo g :geos) {
    		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
    		// 向地图添加Overlay  
    		mMapView.getOverlays().add(graphicsOverlay);
    		graphicsOverlay.setData(drawPolygon(g));
    		mMapView.refresh(); 
    	}
    }

	/**
	 * 重置图层 
	 */
	public void resetClick() {
		addCustomElementsDemo();
	}


	/**
	 * 清除所有Overlay
	 */
	public void clearClick() {
		// Removes the popup and every overlay, boundary lines and markers alike, so callers that
		// want boundaries shown must draw them again.
		if(map_itemRl != null) {
			mMapView.removeView(map_itemRl);
		}
		
		mMapView.getOverlays().clear();
	}
	
	/**
	 * 折线
	 */
	public Graphic drawPolygon(NormalGeo g) {
		// Parses comma-separated lon:lat pairs; for example "114.07:22.59,114.08:22.60" yields two
		// points, the first being GeoPoint(22590000, 114070000), because GeoPoint takes latitude
		// first in degrees times 1e6 and the int cast truncates toward zero. A pair without a
		// colon throws ArrayIndexOutOfBoundsException, and a null string throws
		// NullPointerException.
		String[] points = g.getMappoints().split(",");
		GeoPoint[] polygonPoints = new GeoPoint[points.length];
		for(int i=0; i<points.length; i++) {
			// 每个点的格式为 经度:纬度
			String geos[] = points[i].split(":");
			double mLat1 = Double.parseDouble(geos[1]);
			double mLon1 = Double.parseDouble(geos[0]);
			GeoPoint pt1 = new GeoPoint((int) (mLat1 * 1e6), (int) (mLon1 * 1e6));
			polygonPoints[i] = pt1;
		}

		// setPolyLine draws an open line through the points in order, so the outline closes only
		// if the data repeats the first point.
		Geometry lineGeometry = new Geometry();
		// 设置位置点串
		lineGeometry.setPolyLine(polygonPoints);
		// 设定样式
		Symbol lineSymbol = new Symbol();
		// A reddish line drawn with alpha 100 at width 2.
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 212;
		lineColor.green = 75;
		lineColor.blue = 75;
		lineColor.alpha = 100;
		lineSymbol.setLineSymbol(lineColor, 2);
		// 生成Graphic对象
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		
		return lineGraphic;
	}	
	
	@Override
	protected void onPause (){
		// Forwards the lifecycle to the MapView: the map pauses before the activity and resumes
		// after it.
		mMapView.onPause();
        super.onPause();
	}
	
	@Override
	protected void onResume (){
		super.onResume();
		mMapView.onResume();
		// getIntent still returns the launch intent, because onNewIntent never calls setIntent, so
		// search results do not change the area extras read here.
		areaid = getIntent().getStringExtra("Areaid");
		Areaname = getIntent().getStringExtra("Areaname");
		la = getIntent().getStringExtra("la");
		lon=getIntent().getStringExtra("lon") ;
		setTopTitle(Areaname);
		
		// Fetches the boundaries only while geos is still null, so coming back to the screen after
		// a load does not fetch them again.
		if(geos == null || geos.size() < 0) {
			getCityMapPoint(this, url, mIdentityId, schoolId, areaid);	
		}
        
	}
	
	protected void onDestroy (){
		 mMapView.destroy();
         super.onDestroy();
	}
	
	protected void onSaveInstanceState (Bundle outState){
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	
	protected void onRestoreInstanceState (Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Replaces the marker overlay: it removes the previous overlay and adds one item per school in
	 * list order, so a tap index matches schools.get(index). Markers at index 0, 3, 6 and so on
	 * use icon_gcoding and the rest use the given icon; with 5 schools, indices 0 and 3 get
	 * icon_gcoding. Does nothing when schools is null.
	 */
	public void initOverlay(List<SchoolGeo> schools,int icon) {
		if(schools != null) {
			
			if(mOverlay != null) {
				mMapView.getOverlays().remove(mOverlay);
			}
	        
			mOverlay = new MyOverlay(getResources().getDrawable(icon),mMapView);
			
			/**
	         * 准备overlay数据
	         */
			int i =0;
	        for(SchoolGeo school : schools) {
	        	// Coordinates arrive as decimal-degree strings; a malformed value throws
	        	// NumberFormatException here.
	        	double mLat1 = Double.parseDouble(school.getLatitude());
	        	double mLon1 = Double.parseDouble(school.getLongitude());
	        	GeoPoint  p1 = new GeoPoint((int)(mLat1 * 1E6), (int)(mLon1 * 1E6));  
	            OverlayItem item1 = new OverlayItem(p1,school.getSchoolname(),"");	
	            if(i%3 == 0) {
	            	item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
	            } else {
	            	item1.setMarker(getResources().getDrawable(icon));
	            }
	            mOverlay.addItem(item1);
	            i++;
	        }
	        
	        /**
	         *将overlay 添加至MapView中
	         */
	        mMapView.getOverlays().add(mOverlay);
	        
	        /**
	         * 刷新地图
	         */
	        mMapView.refresh();
		}
	}
	
	/**
	 * 商圈学校地图点坐标
	 */
	public void getCityMapPoint(AsyncTaskCallBack callBack, String url, String mId, String schoolId, String areaid) {
		// Shows the progress bar, which resolveResultData or onNetExceptionOccur hides, then sends
		// the request asynchronously to url; resolveResultData handles the reply as a
		// GetCityMapPointResult.
		showTopProgressBar();
		
		GetCityMapPointParams params = new GetCityMapPointParams();
		params.Id = mId;
		params.Schoolid = schoolId;
		params.Areaid = areaid ;
		
		AsyncTaskLoader task = new AsyncTaskLoader(callBack,false,false);
		task.setPriorityHostName(url);
		task.execute(params);
	}
	
	@Override
	public void resolveResultData(IResult result) {
		super.resolveResultData(result);
		
		// City-map reply: recenters on the intent's la and lon, replaces geos, and posts 101
		// (TAG_CODE + 100) so the handler draws the boundaries.
		if(result instanceof GetCityMapPointResult) {
			GetCityMapPointResult repsonse = (GetCityMapPointResult)result;
			if(repsonse == null) return ;
			if(geos != null) {
				geos.clear();
			}
			// la and lon come from onResume's extras; Double.parseDouble throws if either is null.
			GeoPoint p = new GeoPoint((int)(Double.parseDouble(la) * 1E6), (int)(Double.parseDouble(lon) * 1E6));
	        mMapView.getController().setCenter(p); 
			geos = repsonse.Mappoint;
			//通知主线程绘制商圈边界
			handler.sendEmptyMessage(TAG_CODE+100);
		} else if(result instanceof GetSchoolListInSingAreaResult) {
			// The school-list reply carries both the kind's boundaries and its schools, and
			// message 102 (TAG_CODE + 101) draws both.
			GetSchoolListInSingAreaResult repsonse = (GetSchoolListInSingAreaResult)result;
			if(repsonse == null) return ;

			geos = repsonse.Areakindmappoint;
			schools = repsonse.Areakindschool;
			handler.sendEmptyMessage(TAG_CODE+101);
		}
		
		// Runs for any result type, including types handled only by the base class.
		hideTopProgressBar();
	}
	
	@Override
	public void onClick(View v) {
		// Each tab turns its own label red, shows its indicator, clears the map and requests its
		// school kind ("2", "3" or "4", the codes SchoolDetailActivity maps to primary, middle and
		// high school). It then sets status to 0, because the new markers are drawn with icon_geo.
		switch (v.getId()) {
		case R.id.top_bar_right_btn:
			// The search screen gets the current area; a chosen school comes back through
			// onNewIntent.
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("Areaid",areaid);
			startActivity(intent);
			break;
		case R.id.small_school:
			small_t.setTextColor(getResources().getColor(R.color.red));
			middle_t.setTextColor(getResources().getColor(R.color.black));
			hight_t.setTextColor(getResources().getColor(R.color.black));
			
			small_i.setVisibility(View.VISIBLE);
			middle_i.setVisibility(View.INVISIBLE);
			hight_i.setVisibility(View.INVISIBLE);
			
			clearClick();
			
			getSchoolListInSingArea(this, url, mIdentityId, schoolId, areaid, "2");
			status = 0;
			break;
		case R.id.middle_school:
			small_t.setTextColor(getResources().getColor(R.color.black));
			middle_t.setTextColor(getResources().getColor(R.color.red));
			hight_t.setTextColor(getResources().getColor(R.color.black));
			
			small_i.setVisibility(View.INVISIBLE);
			middle_i.setVisibility(View.VISIBLE);
			hight_i.setVisibility(View.INVISIBLE);
			
			clearClick();
			getSchoolListInSingArea(this, url, mIdentityId, schoolId, areaid, "3");
			status = 0;
			break;
		case R.id.hight_school:
			small_t.setTextColor(getResources().getColor(R.color.black));
			middle_t.setTextColor(getResources().getColor(R.color.black));
			hight_t.setTextColor(getResources().getColor(R.color.red));
			
			small_i.setVisibility(View.INVISIBLE);
			middle_i.setVisibility(View.INVISIBLE);
			hight_i.setVisibility(View.VISIBLE);
			
			clearClick();
			getSchoolListInSingArea(this, url, mIdentityId, schoolId, areaid, "4");
			status = 0;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按商圈及学校类型查询学校
	 */
	public void getSchoolListInSingArea(AsyncTaskCallBack callBack, String url, String mId, String schoolId, String areaid, String schoolKind) {
		// Same flow as getCityMapPoint, with Schoolkind added; the reply is handled as a
		// GetSchoolListInSingAreaResult.
		showTopProgressBar();
		
		GetSchoolListInSingAreaParams params = new GetSchoolListInSingAreaParams();
		params.Id = mId;
		params.Schoolid = schoolId;
		params.Areaid = areaid;
		params.Schoolkind = schoolKind;
		
		AsyncTaskLoader task = new AsyncTaskLoader(callBack,false,false);
		task.setPriorityHostName(url);
		task.execute(params);
	}
	
	/**
	 * 查找返回
	 */
	@Override 
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents that carry Latitude are treated as a search result; others are ignored, and
		// the fields are posted to the handler as message 100.
		String la = intent.getStringExtra("Latitude");
		if(la != null) {
			String Lon = intent.getStringExtra("Longitude");
			String Schoolid = intent.getStringExtra("Schoolid");
			String Schoolname = intent.getStringExtra("Schoolname");

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("Latitude", la);
			bundle.putString("Longitude", Lon);
			bundle.putString("Schoolid", Schoolid);
			bundle.putString("Schoolname", Schoolname);
			message.setData(bundle);
			message.what = 100;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Created at field initialisation, so it runs on the UI thread; 100 shows one searched school,
	 * 101 draws boundaries only, and 102 draws boundaries plus school markers.
	 */
	private Handler handler = new Handler() {
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: {
				Bundle b = msg.getData();
				String lon = (String) b.get("Longitude");
				String la = (String) b.get("Latitude");
				String schoolId = (String) b.get("Schoolid");
				String schoolName = (String) b.get("Schoolname");
				
				// This also removes the boundaries, so after a search only the single marker
				// remains.
				clearClick();
				
				if(schools != null) {
					schools.clear();
				}	
				
				// schools becomes a one-element list so that marker taps index into it; since that
				// item sits at index 0, initOverlay gives it icon_gcoding even though icon_geo is
				// passed.
				schools = new ArrayList<SchoolGeo>();	
				IGeoFactory sone = new ProduceGeo();
				SchoolGeo schoolGeo = (SchoolGeo) sone.getSchooGeo();
				schoolGeo.setLatitude(la);
				schoolGeo.setLongitude(lon);
				schoolGeo.setSchoolid(schoolId);
				schoolGeo.setSchoolname(schoolName);
				schools.add(schoolGeo);
				
				GeoPoint point = new GeoPoint((int) (Double.parseDouble(la) * 1E6), (int) (Double.parseDouble(lon) * 1E6));
		        mMapView.getController().setCenter(point); 
		        
		        //初始化图层
				initOverlay(schools,R.drawable.icon_geo);
				break;
			}
			case 101:
				for(NormalGeo g : geos) {
					// Only NullPointerException is caught, for example from a null point string,
					// so one bad area is skipped and the rest are still drawn.
					try {
						GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
						// 向地图添加Overlay  
						mMapView.getOverlays().add(graphicsOverlay);
						graphicsOverlay.setData(drawPolygon(g));
						mMapView.refresh(); 
						
					} catch (NullPointerException e) {
						// 跳过无法绘制的区域
					}	
				}
				break;
			case 102:
				addCustomElementsDemo();
				
				initOverlay(schools, R.drawable.icon_geo);
				break;
			default:
				break;
			}
		}
	};
	
	
    /**
	 * 生成学校名称的文字标注
	 */
	public TextItem drawText(GeoPoint pt, String text) {

		TextItem item = new TextItem(); 
		 item.pt = pt;
		 item.text = text;			
		 item.fontSize = 20;
			
		 Symbol symbol = new Symbol();
		 Symbol.Color bgColor = symbol.new Color();
		 bgColor.red = 255;
		 bgColor.blue = 255;
		 bgColor.green = 255;
		 bgColor.alpha = 255;
		 
		 Symbol.Color fontColor = symbol.new Color();
		 fontColor.alpha = 255;
		 fontColor.red = 0;
		 fontColor.green = 0;
		 fontColor.blue = 0;
		 item.align = 1;
		 item.fontColor = fontColor;
		 item.bgColor = bgColor;
		return item;
	}
	
	/**
	 * Loads the picture asynchronously; a result that is not a BitmapDrawable leaves the view's
	 * current image unchanged.
	 */
	private void loadImage(String url,final ImageView view) {
		AsyncImageLoader.loadDrawable(url, true, new AsyncImageLoader.ImageCallback() {  
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
            	if(imageDrawable instanceof BitmapDrawable){
            		view.setImageBitmap(((BitmapDrawable)imageDrawable).getBitmap());
            	}
                   
            }  
        }) ;
	}

	@Override
	public void onMapStatusChange(MKMapStatus status) {
		// Rebuilds markers only when zoom crosses 14, using status (1 at zoom 14 or more, 0 below)
		// to skip repeat calls; zooming from 13 to 15 rebuilds once with icon_gcoding, and later
		// changes above 14 do nothing. When schools is null nothing is drawn, but status still
		// flips.
		if(status.zoom >= 14f) {
			if(this.status != 1) {
				initOverlay(schools,R.drawable.icon_gcoding);
				this.status = 1;
			}
		} else {
			if(this.status != 0) {
				initOverlay(schools,R.drawable.icon_geo);
				this.status = 0;
			}
		}
		
	}
	
	/**
	 * 自定义图层，实现相关事件
	 */
	public class MyOverlay extends ItemizedOverlay{  
		public MyOverlay(Drawable defaultMarker,MapView mapView) {
			super(defaultMarker,mapView);
		}


		@Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on the map away from any marker removes the popup, and returning false reports
			// the tap as unhandled.
			View view = mMapView.findViewById(R.id.smap_item);
            if(view != null){
            	mMapView.removeView(view);  
            }
            return false;
        }
		
		@Override
		public boolean onTap(final int index) {
			
			// index follows the order in which initOverlay added items, which is the order of
			// schools.
			OverlayItem item = getItem(index);
			mMapView.getController().setCenter(item.getPoint());
			
			if(schools != null && schools.size() > 0) {	
				// Anchors the popup at the marker's point with offsets 0 and -32.
				layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, 
			            item.getPoint(),0,-32, 81);
				sname.setText(schools.get(index).getSchoolname());
				mMapView.addView(map_itemRl,layoutParam);
				
				loadImage(schools.get(index).getPic(),sicon);
				
				// The listener captures this tap's index and reads the school's sid and name from
				// schools when clicked, so it uses whatever list schools holds at that moment.
				map_itemRl.setOnClickListener(new View.OnClickListener() {  
                    @Override  
                    public void onClick(View v) { 
                    	Intent intent = new Intent(MapZoneActivity.this, SchoolDetailActivity.class);
                    	intent.putExtra("sid", schools.get(index).getSchoolid());
                    	intent.putExtra("name", schools.get(index).getSchoolname());
                        startActivity(intent);
                    }  
                });
			}
			return true;
		}
		

	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		// Hides the progress bar shown for the request so that a failed call does not leave it
		// visible.
		super.onNetExceptionOccur(e);
		
		hideTopProgressBar();
	}
}
