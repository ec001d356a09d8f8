/*
 * Lists bus lines for a station. The station comes either from a NearByStationBase passed as JSON
 * in the station extra or from a plain name in stationstr, and the first takes priority. Either
 * path builds the list view first and then fetches lines; when neither extra yields a station, a
 * toast is shown and the screen closes. Results fill the bases list, which the adapter shows and
 * which the item click serializes into the line extra for BusLineDetailActivity. The text view
 * reports how many lines were found.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.talviria.bean.BusLineBase;
import com.talviria.bean.NearByStationBase;
import com.zenmemex.adapter.BusInfoListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class NearByLineActivity extends BaseActivity {

	private BusInfoListAdapter businfoAdapter;

	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;

	@ViewInject(id = R.id.text)
	private TextView text;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@ViewInject(id = R.id.listview1)
	private ListView listView1;// 列表view

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_nearby);
		base = JSON.parseObject(getIntent().getStringExtra("station"), NearByStationBase.class);
		station = getIntent().getStringExtra("stationstr");
		if (base != null) {
			initView();
			getNearBy(base.station_name);
		} else if (StringUtil.isNotBlank(station)) {
			initView();
			getNearBy(station);
			// Set after initView, which would otherwise overwrite the station name with the
			// generic nearby title.
			title.setText(station);
		} else {
			toastShow("Data Error");
			finish();
		}
	}

	private NearByStationBase base;
	private String station;
	private List<BusLineBase> bases = new ArrayList<BusLineBase>();

	private void initView() {
		title.setText(R.string.nearby);
		// bases is still empty here, so the count reads 0 until a response arrives.
		text.setText(String.format(getString(R.string.nearby_line_numstr), bases.size()));
		businfoAdapter = new BusInfoListAdapter(this);
		listView1.setAdapter(businfoAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position, used directly as an index into bases.
				startActivity(new Intent(NearByLineActivity.this, BusLineDetailActivity.class).putExtra("line", JSON
						.toJSONString(bases.get(arg2))));
			}
		});
	}

	/**
	 * Finds lines near a coordinate through NearLine, sending latitude and longitude as decimal
	 * strings; the lines field of the content object is parsed straight into BusLineBase entries.
	 */
	private void getNearBy(LatLng latLng) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("lat", latLng.latitude + "");
		map.put("lng", latLng.longitude + "");
		dialog.show();
		WebNetTool.getData(NetAddress.NearLine, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.cancel();
				DialogUtil.toast(NearByLineActivity.this, error);
				if (bases.size() == 0) {
					listView1.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
				} else {
					listView1.setVisibility(View.VISIBLE);
					text.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.cancel();
				if (data == null) {
					DialogUtil.toast(NearByLineActivity.this, getString(R.string.data_error));
				} else {
					if ("0000".equals(data.getErrorcode())) {
						toastShow(R.string.load_ok);
						JSONObject jsonObject = JSONObject.parseObject(data.getContent());
						bases.clear();
						bases.addAll(JSON.parseArray(jsonObject.getString("lines"), BusLineBase.class));
						businfoAdapter.setTs(bases);
						businfoAdapter.notifyDataSetChanged();
						text.setText(String.format(getString(R.string.nearby_line_numstr), bases.size()));
					} else {
						DialogUtil.toast(NearByLineActivity.this, data.getErrorinfo());
					}
				}
				// The list and the count line hide together when no lines are held, so on this
				// path an empty result never shows a count of 0.
				if (bases.size() == 0) {
					listView1.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
				} else {
					listView1.setVisibility(View.VISIBLE);
					text.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Finds lines passing a named station through PassLine, with lineud fixed at 1. Unlike the
	 * coordinate lookup, it leaves the visibility of the list and the count unchanged.
	 */
	private void getNearBy(String station) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("stationname", station);
		map.put("lineud", 1 + "");
		dialog.show();
		WebNetTool.getData(NetAddress.PassLine, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.cancel();
				DialogUtil.toast(NearByLineActivity.this, error);
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.cancel();
				if (data == null) {
					DialogUtil.toast(NearByLineActivity.this, getString(R.string.data_error));
				} else {
					if ("0000".equals(data.getErrorcode())) {
						toastShow(R.string.load_ok);
						JSONObject jsonObject = JSONObject.parseObject(data.getContent());
						bases.clear();
						// Each entry is built field by field through the constructor. It takes
						// last, linename, is_collect, lineno, first, direction, first_bus_time,
						// last_bus_time and ticketprice in that order, and getString gives null
						// for any key an entry lacks.
						JSONArray array = JSON.parseArray(jsonObject.getString("list"));
						for(int i=0;i<array.size();i++){
							JSONObject obj = array.getJSONObject(i);
							bases.add(new BusLineBase(obj.getString("last"), obj.getString("linename"),
									obj.getString("is_collect"), obj.getString("lineno"), obj.getString("first"),
									obj.getString("direction"), obj.getString("first_bus_time"), obj
											.getString("last_bus_time"), obj.getString("ticketprice")));
						}
						businfoAdapter.setTs(bases);
						businfoAdapter.notifyDataSetChanged();
						// Refreshes the count from the rebuilt list; for example, four entries put
						// 4 into nearby_line_numstr.
						text.setText(String.format(getString(R.string.nearby_line_numstr), bases.size()));
					} else {
						DialogUtil.toast(NearByLineActivity.this, data.getErrorinfo());
					}
				}
			}
		});
	}
}
