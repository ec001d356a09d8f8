/*
 * Draws the transit route stored in AppConfig.line with MyTransitRouteOverly and centers the map
 * at zoom 15 on the route's starting location. When AppConfig.line is null, the map is left empty.
 */
package com.zenmemex.phonebus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bean.MyTransitRouteOverly;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bean.config.AppConfig;
import com.zenmemex.util.MapUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class MapSearchInfoActivity extends BaseActivity {

	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.bmapView)
	private MapView mMapView;

	private BaiduMap mBaiduMap;

	/**
	 * Only the left title button is handled. title_right clicks do nothing.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_map_searchinfo);

		initView();

	}

	private void initView() {
		title.setText(R.string.mapsearchInfo);
		mBaiduMap = mMapView.getMap();

		if (AppConfig.line != null) {
			// setData must come before addToMap so the overlay has the route to draw. Centering
			// then uses the starting point's latitude and longitude.
			MyTransitRouteOverly overly = new MyTransitRouteOverly(mBaiduMap);
			overly.setData(AppConfig.line);
			overly.addToMap();
			MapUtil.setUserMapCenter(mBaiduMap, new LatLng(
					AppConfig.line.getStarting().getLocation().latitude,
					AppConfig.line.getStarting().getLocation().longitude), 15);

		}

	}

}
