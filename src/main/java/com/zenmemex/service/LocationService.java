/*
 * Runs the Baidu location client inside a service. onCreate creates the client and registers the
 * listener, sets its options (high accuracy, bd09ll coordinates, GPS, a scan every 4000 ms) and
 * starts it. Each fix, roughly 15 a minute, is stored in the static bdlocation so that code which
 * is not bound can read it. When the location type is 161, FindLocation is broadcast. Bound
 * clients receive the service through LocationBinder and can call stopLocation or startLocation.
 * isLocationNeedChanged is independent of the client and compares against AppConfig.location.
 */
package com.zenmemex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bean.config.AppConfig;

/**
 * 百度定位服务
 */
public class LocationService extends Service
{

	/** 百度定位客户端 */
	public LocationClient mLocationClient;
	/** 百度定位Listener */
	private MyLocationListener mMyLocationListener;
	/**
	 * Created once in onCreate, so every bind returns the same binder.
	 */
	private LocationBinder binder;
	/**
	 * Static and shared by every reader; it stays null until the first fix arrives.
	 */
	public static BDLocation bdlocation;
	public static final String FindLocation = "com.zenmemex.findlocation";
	private LocationClient mLocClient;

	private int t = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MainActivity","Service start");
		return super.onStartCommand(intent, flags, startId);
	}


	public BDLocation getBdlocation() {
		return bdlocation;
	}

	public void setBdlocation(BDLocation bdlocation) {
		LocationService.bdlocation = bdlocation;
	}

	@Override
	public void onCreate()
	{
		/** 初始化百度定位 */
		initloc();
		 // This order is required: initLocation sets options on the client that initloc created,
		 // and startLocation needs both.
		 initLocation();
		binder = new LocationBinder();
		startLocation();
		super.onCreate();
	}

	private void initloc() {
		Log.i("MainActivity", "Service start");
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	private void initLocation(){
		Log.i("MainActivity", "Service start1");
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");
		//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
		option.setScanSpan(4000);
		//可选，默认0，即仅定位一次，设置发起定位请求的间隔时间（ms）
		option.setOpenGps(true);
		//可选，默认false，设置是否使用gps
		option.setAddrType("all");
		//可选，默认无地址信息，设置返回位置包含地址信息，目前仅支持“all”;
		option.setLocationNotify(true);
		//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		mLocationClient.setLocOption(option);
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return binder;
	}

	/** 打开百度定位功能 */
	public void startLocation()
	{
		Log.i("MainActivity","Service start3");
		// start begins the periodic scans, and requestLocation asks for a fix straight away.
		mLocationClient.start();

		mLocationClient.requestLocation();
	}

	/** 关闭百度定位功能 */
	public void stopLocation()
	{
		mLocationClient.stop();
	}

	@Override
	public void onDestroy()
	{
		// The guard skips stopping a client that stopLocation has already stopped.
		if(mLocationClient.isStarted()){
			mLocationClient.stop();;
		}
	}

	/** 百度定位LocationListener */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Stored before the type check, so failed fixes also replace the last value.
			bdlocation = location;
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			sb.append("\n\ufffd\ufffd\ufffd\ufffd : ");
			sb.append(location.getCity());
			sb.append("\n\ufffd\ufffd\ufffd\ufffd : ");
			sb.append(location.getCity()+location.getDistrict()+location.getStreet()+location.getStreetNumber());
			sb.append("\n\ufffd\ufffd\ufffd\ufffdweizhi : ");
			sb.append(location.getDistrict()+location.getStreetNumber());
			Log.i("BaiduLocationApiDem", sb.toString());
			// 161 为网络定位成功
			if (161 == location.getLocType()) {
				sendBroadcast(new Intent(FindLocation));
			}
		}
	}

	/**
	 * 判断上次的位置跟当前的位置是否相同
	 *
	 * @param location
	 * @return 两次位置距离超过0.2米时返回true
	 */
	public static boolean isLocationNeedChanged(BDLocation location)
	{
		// The first call seeds AppConfig.location and reports true.
		boolean isLocationChanged = true;
		if (AppConfig.location == null)
		{
			AppConfig.location = location;
			return isLocationChanged;
		}
		double dis = DistanceUtil.getDistance(
				new LatLng(AppConfig.location.getLatitude(), AppConfig.location
						.getLongitude()), new LatLng(
						location.getLatitude(), location.getLongitude()));
		Log.i("MainActivity", "DIS:" + dis);
		// For example, 0.3 m returns true and 0.15 m returns false. The reference moves to the new
		// location either way, so steps of 0.1 m never report a change.
		if (dis > 0.2)
		{
			isLocationChanged = true;
			AppConfig.location = location;
		} else
		{
			isLocationChanged = false;
			AppConfig.location = location;
		}
		return isLocationChanged;
	}

	/**
	 * Hands bound clients the running service instance.
	 */
	public class LocationBinder extends Binder
	{
		public LocationService getService()
		{
			return LocationService.this;
		}
	}
}
