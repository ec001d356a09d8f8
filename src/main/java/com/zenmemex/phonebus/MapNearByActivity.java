/*
 * Plots the nearby stations passed in the "station" intent extra as a JSON array. Each station
 * marker carries its own JSON, and tapping a marker opens NearByLineActivity with that JSON. When
 * AppConfig.location is set, a rider marker is added and the map centers there at zoom 17.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bean.config.AppConfig;
import com.talviria.bean.NearByStationBase;
import com.zenmemex.util.MapUtil;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 附 近 站 点
 */
public class MapNearByActivity extends BaseActivity {

	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.bmapView)
	private MapView mMapView;

	private BaiduMap mBaiduMap;

	private BitmapDescriptor station;

	/**
	 * Only the left title button is handled. A click on title_right falls through to default and
	 * does nothing.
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
		setContentView(R.layout.activity_mapnearby);
		initView();

	}

	private List<NearByStationBase> nearByBases = new ArrayList<NearByStationBase>();

	private void initView() {
		title.setText(R.string.mapnearby);
		mBaiduMap = mMapView.getMap();

		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					
					@Override
					public boolean onMarkerClick(Marker marker) {
						Bundle bundle=marker.getExtraInfo();
						if(bundle!=null){
							String data=bundle.getString("info");
							if(StringUtil.isNotBlank(data)){
								startActivity(new Intent(getApplicationContext(),NearByLineActivity.class).putExtra("station", data));
							}
						}
						return false;
					}
				});
		nearByBases.addAll(JSON.parseArray(
				getIntent().getStringExtra("station"), NearByStationBase.class));

		station = BitmapDescriptorFactory.fromResource(R.drawable.nearbystation);

		for (int i = 0; i < nearByBases.size(); i++) {
			NearByStationBase nearByBase = nearByBases.get(i);

			LatLng llA = new LatLng(Double.parseDouble(nearByBase.lat),
					Double.parseDouble(nearByBase.lng));
			addPoint(llA, getStartView(R.drawable.station, nearByBase.station_name),nearByBase);
			// Recentering inside the loop leaves the last station in the center, unless a known
			// location overrides it below.
			MapUtil.setUserMapCenter(mBaiduMap, llA);
		}
		if (AppConfig.location != null) {
			// The rider position is used as stored, while station positions are converted from GPS
			// in addPoint.
			OverlayOptions option = new MarkerOptions()
					.position(
							new LatLng(AppConfig.location.getLatitude(),
									AppConfig.location.getLongitude()))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.mylocation));
			mBaiduMap.addOverlay(option);

			// 定义地图状态
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(new LatLng(AppConfig.location.getLatitude(),
							AppConfig.location.getLongitude())).zoom(17)
					.build();
			// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			// 改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}

	}

	/**
	 * Renders view_line_station1, with the given icon and station name, into a bitmap for a
	 * marker.
	 */
	private BitmapDescriptor getStartView(int mapStart, String station_name) {
		View view = View.inflate(this, R.layout.view_line_station1, null);
		((TextView) view.findViewById(R.id.text)).setText(station_name);
		((ImageView) view.findViewById(R.id.img)).setImageResource(mapStart);
		return BitmapDescriptorFactory.fromView(view);
	}

	/**
	 * Serializes the whole station into the marker's "info" extra, which the click listener passes
	 * on unchanged.
	 */
	public void addPoint(LatLng llA, BitmapDescriptor start,NearByStationBase base) {
		
		Bundle bundle=new Bundle();
		bundle.putString("info", JSON.toJSONString(base));
		OverlayOptions option = new MarkerOptions().extraInfo(bundle)
				.position(MapUtil.latChangeGPSToBaiduMap(llA)).icon(start);
		mBaiduMap.addOverlay(option);
	}

	/**
	 * Adds a marker with no extra info, so tapping it opens nothing.
	 */
	public void addPoint(LatLng llA, BitmapDescriptor start) {
		OverlayOptions option = new MarkerOptions()
				.position(MapUtil.latChangeGPSToBaiduMap(llA)).icon(start);
		mBaiduMap.addOverlay(option);
	}

}
