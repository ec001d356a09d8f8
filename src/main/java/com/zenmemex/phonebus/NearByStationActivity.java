/*
 * Shows the bus stations near the last known location. During setup the screen reads the shared
 * fix from LocationService. If there is no fix it closes; otherwise it sends the coordinates to
 * the near-station endpoint. A successful reply replaces nearByBases, which the list adapter then
 * shows. The title-bar map button sends that whole list as JSON to the map screen, and a tapped
 * row sends its single station to the line screen. The list is hidden whenever nearByBases is
 * empty after a reply or an error.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.bean.config.AppConfig;
import com.talviria.bean.NearByStationBase;
import com.zenmemex.adapter.NearByStationListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.service.LocationService;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 附近站台
 */
public class NearByStationActivity extends BaseActivity {
	
	@ViewInject(id = R.id.listview1)
	private ListView listView1;
	
	//初始化头标题
	@ViewInject(id = R.id.title_mid) private TextView title;//标题文本
	@ViewInject(click = "back" , id = R.id.title_left) private ImageView title_left;//返回
	@ViewInject(click = "back" , id = R.id.title_right) private TextView title_right;//地图
	
	private NearByStationListAdapter byStationListAdapter;
	/**
	 * Row positions in the item click listener index this list directly, so it must stay in the
	 * same order as the list handed to the adapter.
	 */
	private List<NearByStationBase> nearByBases=new ArrayList<NearByStationBase>();
	
	public void back(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// 定位地图
			startActivity(new Intent(this ,MapNearByActivity.class).putExtra("station", JSON.toJSONString(nearByBases)));
			break;
		default:
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_nearbystation);
		initView();
		// Both the service object and its latest fix must exist, so getNearBy is only reached with
		// a non-null location.
		if(AppConfig.locationService==null||LocationService.bdlocation==null){
			finish();
		}else
			getNearBy(new LatLng(LocationService.bdlocation.getLatitude(),LocationService.bdlocation.getLongitude()));
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		title.setText(R.string.nearbystation);
		byStationListAdapter = new NearByStationListAdapter(this);
		listView1.setAdapter(byStationListAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				NearByStationActivity.this.startActivity(new Intent(NearByStationActivity.this, NearByLineActivity.class).putExtra("station", JSON.toJSONString(nearByBases.get(position))));
			}
			
		});
	}
	
	/**
	 * 获取附近基本信息
	 * @param latLng
	 */
	private void getNearBy(LatLng latLng){
		Map<String, String> map=new HashMap<String, String>();
		// Coordinates are sent as decimal strings made by string concatenation, so 31.2 becomes
		// "31.2".
		map.put("lat", latLng.latitude+"");
		map.put("lng", latLng.longitude+"");
		dialog.show();
		WebNetTool.getData(NetAddress.NearStation, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.cancel();
				DialogUtil.toast(NearByStationActivity.this, error);
				// An error leaves earlier results untouched, so the list stays visible if a
				// previous request filled it.
				if (nearByBases.size()==0) {
					listView1.setVisibility(View.GONE);
				}else {
					listView1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.cancel();
				if (data == null) {
					DialogUtil.toast(NearByStationActivity.this, getString(R.string.data_error));
				}else {
					// Only error code "0000" counts as success; any other code shows the server's
					// error text and keeps the old list.
					if (!"0000".equals(data.getErrorcode())) {
						DialogUtil.toast(NearByStationActivity.this, data.getErrorinfo());
					}else {
						toastShow(R.string.load_ok);
						JSONObject appobject=JSONObject.parseObject(data.getContent());
						// Clearing and refilling keeps the same list object that the adapter and
						// the click listener already hold.
						nearByBases.clear();
						nearByBases.addAll(JSON.parseArray(appobject.getString("stations"), NearByStationBase.class));
						byStationListAdapter.setTs(nearByBases);
						byStationListAdapter.notifyDataSetChanged();
					}
				}
				if (nearByBases.size()==0) {
					listView1.setVisibility(View.GONE);
				}else {
					listView1.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
