/*
 * Transit route overlay for a Baidu map that draws the route with custom start and end marker
 * images and a fixed blue line. Node clicks and route data are passed unchanged to the base
 * overlay.
 */
package bean;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.ixvera.phonebus.R;

public class MyTransitRouteOverly extends TransitRouteOverlay {

	public MyTransitRouteOverly(BaiduMap arg0) {
		super(arg0);
	}

	/**
	 * 自定义起点图标
	 */
	@Override
	public BitmapDescriptor getStartMarker() {
		return BitmapDescriptorFactory.fromResource(R.drawable.map_search_start);
	}

	/**
	 * 自定义终点图标
	 */
	@Override
	public BitmapDescriptor getTerminalMarker() {
		return BitmapDescriptorFactory.fromResource(R.drawable.map_search_end);
	}

	/**
	 * 公交节点点击事件，沿用默认行为
	 */
	@Override
	public boolean onRouteNodeClick(int i) {
		return super.onRouteNodeClick(i);
	}

	/**
	 * 设置公交线路数据
	 */
	@Override
	public void setData(TransitRouteLine arg0) {
		super.setData(arg0);
	}

	/**
	 * 更换线的颜色
	 */
	@Override
	public int getLineColor() {
		// The base overlay uses this as the route line colour. Color.parseColor turns the
		// six-digit hex string into an ARGB int with full alpha.
		return Color.parseColor("#0099ff");
	}
}
