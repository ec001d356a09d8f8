/*
 * Lets the user pick a place by panning a map under its screen centre and returns the address and
 * coordinates of that place to the caller. Pressing the right title button converts the centre
 * point to a map coordinate and requests a reverse geocode. `onGetReverseGeoCodeResult` puts the
 * address, latitude and longitude into the result intent and finishes the activity.
 * `initComponentBase` must create the geocoder before either title button can be used.
 */
package com.zenmemex.phonebus.huancheng;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bean.config.AppConfig;
import com.zenmemex.phonebus.fragment.SecondFrament;
import com.zenmemex.service.LocationService;
import com.zenmemex.util.MapUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class MapChoiceActivity extends BaseActivity implements
		OnGetGeoCoderResultListener, InfoWindow.OnInfoWindowClickListener {
	@ViewInject(id = R.id.title_mid)
	private TextView title;

	@ViewInject(id = R.id.title_right1, click = "back")
	private TextView title_right1;
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;

	LatLng lly;
	private BaiduMap mBaiduMap;
	@ViewInject(id = R.id.bmapView)
	private MapView mMapView;
	private LatLng poilat;
	private String address;
	GeoCoder mSearch = null;

	/**
	 * Handles both title buttons through the click binding. The left button closes the screen
	 * without setting a result.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right1:
			// 拿到屏幕宽高
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 计算中心点
			Point pty = new Point();
			pty.x = dm.widthPixels / 2;
			// The vertical centre leaves out a 45 dp title bar; at a height of 1920 px and density
			// 3, that is (1920 - 135) / 2 = 892.
			pty.y = (dm.heightPixels - dip2px(this, 45)) / 2;
			// 屏幕坐标转经纬度坐标
			lly = mMapView.getMap().getProjection().fromScreenLocation(pty);
			// The request is asynchronous; the answer comes back in `onGetReverseGeoCodeResult`.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(lly));
			break;
		}

	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_mapchoice);
		// `initView` takes the map from `mMapView`, so that field must already hold the map view
		// at this point.
		initView();
		mMapView = (MapView) findViewById(R.id.bmapView);
		if (AppConfig.locationService != null && LocationService.bdlocation != null) {
			// Centres on the device location, then animates to a fixed default point, or to
			// `SecondFrament.lat`/`lng` when that latitude is positive.
			MapUtil.setUserMapCenter(
					mBaiduMap,
					new LatLng(LocationService.bdlocation.getLatitude(), LocationService.bdlocation
							.getLongitude()));
			LatLng ll = new LatLng(34.755149, 113.666419);
			if (SecondFrament.lat > 0) {
				ll = new LatLng(SecondFrament.lat, SecondFrament.lng);
			}
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * Rounds half up; for example, 45 dp at density 2.75 gives 123.75 + 0.5, which truncates to
	 * 124 px.
	 */
	public int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	private void initView() {
		title.setText(R.string.mapchoice);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText("确定");
		mBaiduMap = mMapView.getMap();
	}

	/**
	 * For a forward-geocode result, clears the map overlays, recentres on the found point and
	 * shows its coordinates in a toast.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 未找到相关结果
			Toast.makeText(MapChoiceActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		mBaiduMap.clear();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));

		String strInfo = String
				.format("\u7eac\u5ea6\ufffd?f \u7ecf\u5ea6\ufffd?f", result.getLocation().latitude,
						result.getLocation().longitude);
		Toast.makeText(MapChoiceActivity.this, strInfo, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 未找到相关结果
			Toast.makeText(MapChoiceActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		// The intent has no target; it only carries the result extras back to the activity that
		// started this one.
		Intent intent = new Intent();
		// The chosen address goes back without "河南省", and lat and lng are passed as strings.
		intent.putExtra("value", result.getAddress().replace("河南省", ""));
		intent.putExtra("lat",
				String.valueOf(result.getLocation().latitude));
		intent.putExtra(
				"lng",
				String.valueOf(result.getLocation().longitude));
		// A result is set only on success; after a failure the toast shows and the screen stays
		// open so the user can try again.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onInfoWindowClick() {

	}

}
