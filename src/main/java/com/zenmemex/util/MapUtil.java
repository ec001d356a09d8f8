/*
 * Draws markers and polylines on a BaiduMap and centers the map. Every coordinate passed in is
 * treated as GPS and converted to Baidu's coordinate system first. The list converter rewrites the
 * caller's list in place, so a list given to addLine holds converted points afterwards. The two
 * bitmap methods render a View off screen at its natural size into a descriptor that can serve as
 * a marker icon.
 */
package com.zenmemex.util;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;

public class MapUtil {
	public static void addPoint(BaiduMap mBaiduMap, LatLng point, BitmapDescriptor bitmap){
		OverlayOptions option = new MarkerOptions().position(latChangeGPSToBaiduMap(point)).icon(bitmap);
		mBaiduMap.addOverlay(option);
	}
	public static void addLine(BaiduMap mBaiduMap, List<LatLng> points){
		// The default line is 5 px wide; 0xAAFF0000 is ARGB, a partly transparent red.
		OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAAFF0000).points(latChangeGPSToBaiduMap(points));
		mBaiduMap.addOverlay(ooPolyline);
	}	
	public static void addLine(BaiduMap mBaiduMap, List<LatLng> points, int width){
		OverlayOptions ooPolyline = new PolylineOptions().width(width).color(0xAAFF0000).points(latChangeGPSToBaiduMap(points));
		mBaiduMap.addOverlay(ooPolyline);
	}	
	public static void addLine(BaiduMap mBaiduMap, List<LatLng> points, int width, int color){
		OverlayOptions ooPolyline = new PolylineOptions().width(width).color(color).points(latChangeGPSToBaiduMap(points));
		mBaiduMap.addOverlay(ooPolyline);
	}	
	/**设置地图中心点**/
	public static void setUserMapCenter(BaiduMap mBaiduMap, LatLng cenpt){
		MapStatus mMapStatus = new MapStatus.Builder()
		.target(latChangeGPSToBaiduMap(cenpt)).zoom(18)
		.build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus ));
	}
	/**设置地图中心点**/
	public static void setUserMapCenter(BaiduMap mBaiduMap, LatLng cenpt, int zoom){
		MapStatus mMapStatus = new MapStatus.Builder()
		.target(latChangeGPSToBaiduMap(cenpt)).zoom(zoom)
		.build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus ));
	}

   	public static BitmapDescriptor getbitmapFromView(View view) {
   		// UNSPECIFIED specs let the view take its own size; the layout call gives it bounds, so
   		// the drawing cache has something to capture.
   		view.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
   				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
   		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
   		view.buildDrawingCache();
   		return BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
	}
	public static BitmapDescriptor convertViewToBitmap(View view) {
   		view.measure(
   				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
   				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
   		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
   		view.buildDrawingCache();
   		return BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
	}
	/**转换为百度的地址**/
	public static LatLng latChangeGPSToBaiduMap(LatLng sourceLatLng) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(sourceLatLng);
		return converter.convert();
	}
	/**转换为百度的地址**/
	public static List<LatLng> latChangeGPSToBaiduMap(List<LatLng> list) {
		// Each element is replaced in place, and the same list object is returned.
		for (int i = 0; i < list.size(); i++) {
			list.set(i, latChangeGPSToBaiduMap(list.get(i)));
		}
		return list;
	}
}
