/*
 * Shows one direction of a bus line on a Baidu map with its stations, a connecting polyline, live
 * bus markers and the rider's own position, and refreshes the bus positions every 15 seconds.
 * initView parses the intent extras "base", "line", "bus" and "type", and addToMap draws
 * everything from baseline, isup and busAddrs. Handler message 1 and the refresh button both lead
 * to getLineInfo, which reschedules message 1, fetches bus positions, clears the map and redraws
 * through addToMap(false). A LocationReceiver, registered in onResume and unregistered in onPause,
 * moves the rider marker and recomputes the nearest station index t. addToMap uses that index to
 * recenter once per change.
 */
package com.zenmemex.phonebus;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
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
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.talviria.bean.BusAddr;
import com.talviria.bean.BusLine;
import com.talviria.bean.BusLineBase;
import com.talviria.bean.StationInfo;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.service.LocationReceiver;
import com.zenmemex.service.LocationService;
import com.zenmemex.util.MapUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class MapLineActivity extends BaseActivity {

	/**
	 * Both title views send their clicks to back(View), which tells them apart by view id.
	 */
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right1)
	private TextView title_right1;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.bmapView)
	private MapView mMapView;

	private BaiduMap mBaiduMap;
	/**
	 * Station coordinates in drawing order for the polyline, cleared and refilled by every
	 * addToMap call.
	 */
	private List<LatLng> points = new ArrayList<LatLng>();
	private BusLineBase base;
	/**
	 * A value of 0 selects line0 when it exists. Any other value, or a missing line0, falls back
	 * to line1.
	 */
	private int isup;
	private BusLine baseline;
	/**
	 * Starts from the "bus" extra and is replaced wholesale by each successful fetch in
	 * getLineInfo.
	 */
	private List<BusAddr> busAddrs = new ArrayList<BusAddr>();

	private BitmapDescriptor station, end, car, car1, car2, car3;
	private MarkerOptions option;
	/**
	 * The rider's marker: null until a location is known, then created in addToMap or in the
	 * location callback and moved in place afterwards.
	 */
	private Marker marker;
	private LocationReceiver locationReceiver;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getLineInfo(base.line_no, isup == 0 && baseline.line0 != null ? baseline.line0.lineud
					: baseline.line1.lineud);
		}
	};

	/**
	 * The left title button closes the screen. The right one refreshes at once, and because
	 * getLineInfo reschedules message 1, the 15 second countdown also restarts.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right1:
			getLineInfo(base.line_no, isup == 0 && baseline.line0 != null ? baseline.line0.lineud
					: baseline.line1.lineud);
			break;
		default:
			break;
		}
	}

	/**
	 * Zeroes the four counters and empties the four lists on every station. Each list must be
	 * non-null, or the clear call throws NullPointerException.
	 */
	private void clearBusInfo(List<StationInfo> infos) {
		for (StationInfo stationInfo : infos) {
			stationInfo.outStation = 0;
			stationInfo.inStation = 0;
			stationInfo.raoxing = 0;
			stationInfo.insta = 0;
			stationInfo.outStationlist.clear();
			stationInfo.raoxinglist.clear();
			stationInfo.inStationlist.clear();
			stationInfo.inStalist.clear();
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_mapline);
		// The map must be obtained before initView, because initView draws into mBaiduMap through
		// addToMap.
		mBaiduMap = mMapView.getMap();

		initView();
		// Zoom 15 is applied after initView has drawn and centered the line.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(15).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

	}

	/**
	 * Stays true until addToMap recenters on the nearest station. getNearByStation sets it back to
	 * true whenever the nearest index changes.
	 */
	private boolean reloadcenter = true;

	/**
	 * Linear scan for the station closest to the rider. Each stored station is converted from GPS
	 * to Baidu coordinates and measured against the location as given. Because the comparison is
	 * strict, ties keep the earlier index: distances 300, 120, 120 give t = 1. temp starts at
	 * Integer.MAX_VALUE, so any real distance wins. An empty list leaves the local t at 0.
	 */
	private void getNearByStation(List<StationInfo> infos) {
		BDLocation location = LocationService.bdlocation;
		if (location != null) {
			Log.i("MainActivity", LocationService.bdlocation.getLatitude()
					+ "::::" + LocationService.bdlocation.getLongitude());
			int t = 0;
			double temp = Integer.MAX_VALUE;
			for (int i = 0; i < infos.size(); i++) {
				StationInfo stationInfo = infos.get(i);
				double distance;
				if (location != null) {
					distance = DistanceUtil
							.getDistance(
									new LatLng(location.getLatitude(), location
											.getLongitude()),
									MapUtil.latChangeGPSToBaiduMap(new LatLng(
											StrUtil.nullToDouble(
													stationInfo.lat)
													.doubleValue(), StrUtil
													.nullToDouble(
															stationInfo.lng)
													.doubleValue())));
					if (distance < temp) {
						temp = distance;
						t = i;
					}
				}
			}

			// Only a change of index re-arms recentering, so repeated location updates near the
			// same station do not pull the view back.
			if (t != this.t) {
				this.reloadcenter = true;
				this.t = t;
			}
			Log.i("MainActivity", LocationService.bdlocation.getLatitude()
					+ "::::" + LocationService.bdlocation.getLongitude());
			Log.i("MainActivity", "TTT::" + this.t);

		}
	}

	private void initView() {
		title.setText(R.string.mapline);
		end = BitmapDescriptorFactory.fromResource(R.drawable.map_end);
		station = BitmapDescriptorFactory.fromResource(R.drawable.station_green);
		car = BitmapDescriptorFactory.fromResource(R.drawable.car0);
		car1 = BitmapDescriptorFactory.fromResource(R.drawable.car1);
		car2 = BitmapDescriptorFactory.fromResource(R.drawable.car2);
		car3 = BitmapDescriptorFactory.fromResource(R.drawable.map_car_red);

		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.fresh);
		base = JSON.parseObject(getIntent().getStringExtra("base"),
				BusLineBase.class);
		// The "type" extra defaults to 0, which selects line0 when it exists.
		isup = getIntent().getIntExtra("type", 0);
		baseline = JSON.parseObject(getIntent().getStringExtra("line"),
				BusLine.class);
		busAddrs.addAll(JSON.parseArray(getIntent().getStringExtra("bus"),
				BusAddr.class));

		// When the "line" extra parses to null, the activity finishes without drawing, scheduling
		// or creating the receiver.
		if (baseline != null) {
			title.setText(base.line_name);
			addToMap(true);
			// Starts the refresh cycle. Each refresh schedules the next one itself.
			handler.sendEmptyMessageDelayed(1, 15000);

			locationReceiver = new LocationReceiver(
					new LocationReceiver.ILocationCallBack() {

						@Override
						public void callback() {

							// 重新查找
							getNearByStation(stationInfos);

							if (marker == null) {
								option = new MarkerOptions()
										.position(
												new LatLng(
														LocationService.bdlocation
																.getLatitude(),
														LocationService.bdlocation
																.getLongitude()))
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.mylocation));
								marker = (Marker) mBaiduMap
										.addOverlay(option);
							} else {
								marker.setPosition(new LatLng(
										LocationService.bdlocation
												.getLatitude(),
										LocationService.bdlocation
												.getLongitude()));
							}

						}
					});

		} else {
			finish();
		}
	}

	/**
	 * Holds the stations of the drawn direction in the same order as points, so the index t from
	 * getNearByStation addresses both.
	 */
	List<StationInfo> stationInfos = new ArrayList<StationInfo>();

	/**
	 * The first station gets the start icon, the last gets the end icon and the rest get the plain
	 * station icon. A one-station list matches i == 0 first and shows only the start icon. bCenter
	 * is true only on the first draw, so timed refreshes do not jump back to the first station.
	 */
	private void addToMap(boolean bCenter) {
		points.clear();
		stationInfos.clear();
		// If both directions are null, no stations are drawn and stationInfos stays empty, leaving
		// only buses and an empty polyline.
		if (isup == 0 && baseline.line0 != null) {
			for (int i = 0; i < baseline.line0.stations.size(); i++) {
				StationInfo stationInfo = baseline.line0.stations.get(i);
				LatLng llA = new LatLng(Double.parseDouble(stationInfo.lat),
						Double.parseDouble(stationInfo.lng));
				points.add(llA);
				if (i == 0) {
					MapUtil.addPoint(mBaiduMap, llA, getStartView(
							R.drawable.map_start, stationInfo.station_name,
							Color.parseColor("#21b64a")));
					if (bCenter) {
						MapUtil.setUserMapCenter(mBaiduMap, llA);
					}
				} else if (i == baseline.line0.stations.size() - 1) {
					MapUtil.addPoint(mBaiduMap, llA, getStartView(
							R.drawable.map_end, stationInfo.station_name,
							Color.parseColor("#21b64a")));
				} else {
					MapUtil.addPoint(mBaiduMap, llA, getStartView(
							R.drawable.station_green, stationInfo.station_name));
				}
			}
			stationInfos.addAll(baseline.line0.stations);
		} else {
			if (baseline.line1 != null) {
				for (int i = 0; i < baseline.line1.stations.size(); i++) {
					StationInfo stationInfo = baseline.line1.stations.get(i);
					LatLng llA = new LatLng(Double.parseDouble(stationInfo.lat),
							Double.parseDouble(stationInfo.lng));
					points.add(llA);
					if (i == 0) {
						if (bCenter) {
							MapUtil.setUserMapCenter(mBaiduMap, llA);
						}

						MapUtil.addPoint(mBaiduMap, llA, getStartView(
								R.drawable.map_start, stationInfo.station_name,
								Color.parseColor("#21b64a")));
					} else if (i == baseline.line1.stations.size() - 1) {
						MapUtil.addPoint(mBaiduMap, llA, getStartView(
								R.drawable.map_end, stationInfo.station_name,
								Color.parseColor("#21b64a")));
					} else {
						MapUtil.addPoint(mBaiduMap, llA, getStartView(
								R.drawable.station_green,
								stationInfo.station_name));
					}
				}
				stationInfos.addAll(baseline.line1.stations);
			}
		}

		// A bus with position 1 and is_station 1 gets the red car icon. Otherwise is_stop 0, 1 and
		// 2 choose blue, orange and grey icons. Any other is_stop value draws no marker. Each
		// label is the bus number.
		for (int i = 0; i < busAddrs.size(); i++) {
			BusAddr busAddr = busAddrs.get(i);
			LatLng llA = new LatLng(Double.parseDouble(busAddr.lat),
					Double.parseDouble(busAddr.lng));
			if (busAddr.position == 1 && busAddr.is_station == 1) {
				MapUtil.addPoint(
						mBaiduMap,
						llA,
						getStartView(R.drawable.map_car4, busAddr.bus_no + "",
								Color.parseColor("#ff0000")));
			} else {
				Log.i("MainActivity", "stop:" + busAddr.is_stop);
				if (busAddr.is_stop == 0) {
					MapUtil.addPoint(
							mBaiduMap,
							llA,
							getStartView(R.drawable.map_car1, busAddr.bus_no
									+ "", Color.parseColor("#469ef6")));
				} else if (busAddr.is_stop == 1) {
					MapUtil.addPoint(
							mBaiduMap,
							llA,
							getStartView(R.drawable.map_car, busAddr.bus_no
									+ "", Color.parseColor("#ff9a00")));
				} else if (busAddr.is_stop == 2) {
					MapUtil.addPoint(
							mBaiduMap,
							llA,
							getStartView(R.drawable.map_car2, busAddr.bus_no
									+ "", Color.parseColor("#b3b3b3")));
				}

			}
		}
		// Draws the polyline over the stations after all markers are added.
		addLine();

		// The rider's marker is redrawn with the rest once a location is known. Recentering happens
		// only when reloadcenter is set too. Clearing it afterwards keeps later refreshes from moving
		// the view until the nearest station changes.
		if (LocationService.bdlocation != null) {
			option = new MarkerOptions()
					.position(
							new LatLng(LocationService.bdlocation.getLatitude(),
									LocationService.bdlocation
											.getLongitude()))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.mylocation));
			marker = (Marker) mBaiduMap.addOverlay(option);

			getNearByStation(stationInfos);
			if (reloadcenter && t != -1) {
				if (stationInfos.size() > t) {
					reloadcenter = false;

					// Targets the stored station coordinates as they are, without the GPS
					// conversion used when measuring distance.
					MapStatus mMapStatus = new MapStatus.Builder()
					.target(new LatLng(Double
							.parseDouble(stationInfos.get(t).lat), Double
							.parseDouble(stationInfos.get(t).lng))).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
				}
			}
		}
	}

	/**
	 * Index into stationInfos of the station nearest the rider. It defaults to 0 and is updated
	 * only by getNearByStation.
	 */
	private int t;

	@Override
	protected void onResume() {
		super.onResume();
		// Location broadcasts with this action reach the callback only while the screen is in the
		// foreground.
		this.registerReceiver(locationReceiver, new IntentFilter(
				"com.zenmemex.findlocation"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(locationReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending refresh so the handler stops calling getLineInfo after the screen is
		// gone.
		handler.removeMessages(1);
	}

	/**
	 * Renders the inflated view_line_station layout, with the given icon and label, into a bitmap
	 * for a marker.
	 */
	private BitmapDescriptor getStartView(int mapStart, String station_name) {
		View view = View.inflate(this, R.layout.view_line_station, null);
		((TextView) view.findViewById(R.id.text)).setText(station_name);
		((ImageView) view.findViewById(R.id.img)).setImageResource(mapStart);
		return BitmapDescriptorFactory.fromView(view);
	}

	/**
	 * Same as the three-argument getStartView, using view_line_station1, but keeps the layout's
	 * own text color.
	 */
	private BitmapDescriptor getStartView1(int mapStart, String station_name) {
		View view = View.inflate(this, R.layout.view_line_station1, null);
		((TextView) view.findViewById(R.id.text)).setText(station_name);
		((ImageView) view.findViewById(R.id.img)).setImageResource(mapStart);
		return BitmapDescriptorFactory.fromView(view);
	}

	private BitmapDescriptor getStartView(int mapStart, String station_name,
			int textcolor) {
		// Uses view_line_station1, unlike the two-argument overload, and also sets the label
		// color.
		View view = View.inflate(this, R.layout.view_line_station1, null);
		((TextView) view.findViewById(R.id.text)).setText(station_name);
		((TextView) view.findViewById(R.id.text)).setTextColor(textcolor);
		((ImageView) view.findViewById(R.id.img)).setImageResource(mapStart);
		return BitmapDescriptorFactory.fromView(view);
	}

	public void addLine() {

		// Converts the whole points list from GPS to Baidu coordinates before drawing, in the
		// line's green at width 6.
		OverlayOptions ooPolyline = new PolylineOptions()
				.width(6)
				.color(Color.parseColor("#21b64a"))
				.points(MapUtil.latChangeGPSToBaiduMap(points));
		mBaiduMap.addOverlay(ooPolyline);
	}

	private void getLineInfo(String line_no, String is_up_down) {
		// Removing before sending keeps at most one pending refresh, whether the refresh came from
		// the timer or the button.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 15000);
		Map<String, String> params = new HashMap<String, String>();
		params.put("linename", line_no);
		params.put("lineud", is_up_down);
		Log.i("MainActivity", line_no + ":::" + is_up_down);
		WebNetTool.getData(NetAddress.BusInfo, params, new WebNetTool.INetBack() {

			@Override
			public void error(String info) {
				DialogUtil.toast(getApplicationContext(), info);
			}

			@Override
			public void back(MessageRespBean bean) {
				if (bean == null) {
					DialogUtil.toast(getApplicationContext(),
							getString(R.string.data_error));
				} else {
					// Only error code "0000" counts as success. Any other code shows the server's
					// error text, and busAddrs and the map stay as they were.
					if ("0000".equals(bean.getErrorcode())) {

						JSONObject jsonObject = JSONObject.parseObject(bean
								.getContent());
						busAddrs.clear();
						busAddrs.addAll(JSON.parseArray(
								jsonObject.getString("list"), BusAddr.class));
						// Orders buses by is_station ascending, so values 1, 0, 1 become 0, 1, 1,
						// which sets the order in which addToMap adds their markers.
						Collections.sort(busAddrs, new Comparator<BusAddr>() {

							@Override
							public int compare(BusAddr lhs, BusAddr rhs) {
								return lhs.is_station - rhs.is_station;
							}
						});
						// clear() removes every overlay, including the polyline and the rider
						// marker, which is why addToMap redraws all of them.
						mBaiduMap.clear();
						addToMap(false);
					} else {
						DialogUtil.toast(getApplicationContext(),
								bean.getErrorinfo());
					}
				}

			}
		});

	}
}
