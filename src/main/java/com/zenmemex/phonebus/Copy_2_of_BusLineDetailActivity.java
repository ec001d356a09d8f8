/*
 * Shows one bus line as a horizontal row of stations, with live bus positions, the station nearest
 * the user and a per-station arrival popup. initComponentBase reads the "line" extra into base,
 * and getPassLine loads both directions' stations into baseLine. changeLine then fills the header,
 * finds the nearest station into t and calls getLineInfo. getLineInfo fetches bus positions into
 * busAddrs, spreads them onto the current direction's StationInfo objects through handleData, and
 * schedules its own repeat. isup picks line0 or line1 for every station lookup, and clickItem
 * remembers which station's popup to redraw after each refresh.
 */
package com.zenmemex.phonebus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bean.config.AppConfig;
import com.talviria.bean.BusAddr;
import com.talviria.bean.BusLine;
import com.talviria.bean.BusLineBase;
import com.talviria.bean.BusLineInfo;
import com.talviria.bean.StationInfo;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.service.LocationReceiver;
import com.zenmemex.service.LocationService;
import com.zenmemex.util.DpUtil;
import com.zenmemex.util.FormatUtil;
import com.zenmemex.util.MapUtil;
import com.zenmemex.util.StringUtil;
import com.zenmemex.view.HorizontalListView;
import com.zenmemex.view.HorizontalListViewAdapter;
import com.zenmemex.view.PopView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

//公交线路详情
public class Copy_2_of_BusLineDetailActivity extends BaseActivity{
	@ViewInject(id=R.id.title_mid)
	private TextView title;
	/**
	 * Both title buttons send clicks to back(View), which tells them apart by view id.
	 */
	@ViewInject(click="back",id=R.id.title_left)
	private ImageView title_left;
	@ViewInject(click="back",id=R.id.title_right)
	private TextView title_right;
	@ViewInject(id=R.id.line)
	private HorizontalListView viewline;
	private  BusLineBase base;
	private LocationReceiver locationReceiver;
	/**
	 * All five bottom controls send clicks to txtclick, which switches on the view id.
	 */
	@ViewInject(click="txtclick",id=R.id.text1)
	private CheckBox text1;
	@ViewInject(click="txtclick",id=R.id.text2)
	private TextView text2;
	@ViewInject(click="txtclick",id=R.id.text3)
	private TextView text3;
	@ViewInject(click="txtclick",id=R.id.text4)
	private TextView text4;
	@ViewInject(click="txtclick",id=R.id.text5)
	private TextView text5;
	/**
	 * 0 selects baseLine.line0, any other value selects line1; it is also passed on as the "type"
	 * extra.
	 */
	private  int   isup= 0;//上行 下行
	private  View view;
	/**
	 * These stay null until getStationInfoView inflates the popup layout; setView writes into
	 * them, so that inflation must come first.
	 */
	private   TextView tvtitle,tvwaitmes2,tvwaitmes1,tvwaitmes3,tvdistance1,tvdistance2,tvdistance3,tvz1,tvz2,tvz3;
	private   View ll1,ll2,ll3,view1,view2;
	private HorizontalListViewAdapter adapter;
	@ViewInject(id =R.id.from)
	private TextView from;
	@ViewInject(id =R.id.to)
	private TextView to;
	@ViewInject(id =R.id.time)
	private TextView time;
	@ViewInject(id =R.id.price)
	private TextView price;
	@ViewInject(id =R.id.nextbus)
	private TextView nextbus;
	@ViewInject(id =R.id.instanum)
	private TextView tinstanum;
	@ViewInject(id =R.id.outstanum)
	private TextView toutstanum;
	@ViewInject(id =R.id.instationnum)
	private TextView tinstationnum;
	@ViewInject(id =R.id.raoxingnum)
	private TextView traoxingnum;
	@ViewInject(id =R.id.nocar)
	private View nocar;
	@ViewInject(id =R.id.nextbusline)
	private	View nextbusline;
	/**
	 * title_right opens MapLineActivity with baseLine, the current busAddrs, isup and base, each
	 * serialized to JSON.
	 */
	public void back(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			toActivity(new Intent().putExtra("line", JSON.toJSONString(baseLine)).putExtra("bus", JSON.toJSONString(busAddrs)).putExtra("type", isup).putExtra("base", JSON.toJSONString(base)), MapLineActivity.class);
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_buslinedetail);
		base=JSON.parseObject(getIntent().getStringExtra("line"), BusLineBase.class);
		// Location broadcasts recompute t for the current direction only once baseLine has loaded;
		// updates before then are ignored.
		locationReceiver=new LocationReceiver(new LocationReceiver.ILocationCallBack() {
			@Override
			public void callback() {
				if (baseLine!=null) {
					if (isup==0) {
						getNearByStation(baseLine.line0.stations);
					}else {
						getNearByStation(baseLine.line1.stations);
					}
				}
			}
		});
		// finish() does not stop this method, so the adapter setup below still runs when base is
		// null.
		if (base != null) {
			initView();
			getPassLine(base);
		} else {
			toastShow("Data Error");
			finish();
		}

		adapter=new HorizontalListViewAdapter(this);
		viewline.setAdapter(adapter);
		// Tapping a station in the list opens the same popup as tapping its name label.
		viewline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				doClickItem(position);
			}
		});
	}
	/**
	 * The order matters: getNearByStation sets t before getLineInfo refreshes the adapter, so the
	 * nearest-station mark is current when the list redraws.
	 */
	protected  void changeLine(BusLineInfo line){
		setData(line);//设置线路信息
		getNearByStation(line.stations);//设置离你最近的车站
		getLineInfo(base.line_no,line.lineud);//设置动态信息
	}

	/**
	 * Holds the latest bus positions for the current direction. Each successful getLineInfo
	 * replaces the whole list and sorts it by is_station in ascending order; handleData, setView
	 * and the map screen all read it.
	 */
	private List<BusAddr> busAddrs=new ArrayList<>();
	/**
	 * Refresh loop. Every getLineInfo call schedules message 1 for 15 s later, and this handler
	 * calls getLineInfo again, so bus positions reload every 15 s until onDestroy removes message 1.
	 */
	private   Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getLineInfo( base.line_no, isup==0?baseLine.line0.lineud:baseLine.line1.lineud);
		}
	};
	/**
	 * handleData only adds to these counters and lists, so they must be zeroed on every refresh.
	 * Without this, counts would pile up with each 15 s reload.
	 */
	private  void   clearBusInfo(List<StationInfo> items){
		for(StationInfo  stationInfo:items){
			stationInfo.outStation=0;
			stationInfo.inStation=0;
			stationInfo.raoxing=0;
			stationInfo.insta=0;
			stationInfo.positionState=0;
			stationInfo.outStationlist.clear();;
			stationInfo.raoxinglist.clear();;
			stationInfo.inStationlist.clear();;
			stationInfo.inStalist.clear();;
		}
	}
	/**
	 * Whole-line totals for the summary labels, recomputed from zero in each handleData call.
	 */
	private  int  instanum=0;
	private  int  outstanum=0;
	private  int  instationnum=0;
	private  int  raoxingnum=0;

	/**
	 * Stays null until getPassLine succeeds. The refresh handler, setView, getDir, collect and
	 * notCollect all dereference it, so they may only run after it loads.
	 */
	protected BusLine baseLine;
	private   void  getLineInfo(String  line_no,String is_up_down){
		// Removing message 1 before scheduling keeps at most one refresh pending. This holds even
		// when changeLine, the refresh button and the handler all call here.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 15000);
		Map<String, String> map = new HashMap<>();
		map.put("linename", line_no);
		map.put("lineud", is_up_down);
		Log.i("MainActivity", line_no+":::"+is_up_down);
		WebNetTool.getData(NetAddress.BusInfo, map, new WebNetTool.INetBack() {
			@Override
			public void error(String e) {
				// An error only closes the progress dialog. The refresh scheduled above still
				// fires and tries again in 15 s.
				if (dialog.isShowing()){
					dialog.cancel();
				}
			}
			@Override
			public void back(MessageRespBean data) {
				if (dialog.isShowing()){
					dialog.cancel();
				}
				if (data != null) {
					// Only error code "0000" updates the data; any other reply leaves the previous
					// buses and views as they were.
					if ("0000".equals(data.getErrorcode())) {
						JSONObject jsonObject = JSONObject.parseObject(data.getContent());
						busAddrs.clear();
						busAddrs.addAll(JSON.parseArray(jsonObject.getString("list"), BusAddr.class));
						// Sorts by station in ascending order, for example buses at stations 6, 1
						// and 3 become 1, 3, 6. setView's scan for the nearest buses depends on
						// this order.
						Collections.sort(busAddrs, new Comparator<BusAddr>() {
							@Override
							public int compare(BusAddr busAddr, BusAddr t1) {
								return  busAddr.is_station - t1.is_station;
							}
						});
					// A non-blank "time" in the nextbus object shows the next-bus row; otherwise
					// the nocar view replaces it.
					JSONObject obj=JSONObject.parseObject(jsonObject.getString("nextbus"));
						if (StringUtil.isNotBlank(obj.getString("time"))){
							nextbus.setText(StrUtil.nullToStr(obj.getString("time")));
							nocar.setVisibility(View.GONE);
							nextbusline.setVisibility(View.VISIBLE);
						}else {
							nocar.setVisibility(View.VISIBLE);
							nextbusline.setVisibility(View.GONE);
						}
						// handleData changes the direction's StationInfo objects in place, then
						// the same list is handed to the adapter through setTss and redrawn.
						if (isup == 0) {
							handleData(baseLine.line0.stations);
							adapter.setTss(baseLine.line0.stations);
							adapter.notifyDataSetChanged();
						} else {
							handleData(baseLine.line1.stations);
							adapter.setTss(baseLine.line1.stations);
							adapter.notifyDataSetChanged();
						}
						// A stored index above zero redraws its popup with the new positions.
						// clickItem is -1 when no station has been tapped since the last direction
						// switch.
						if (clickItem > 0) {
							if (view == null) {
								getStationInfoView();
							}
							setView(clickItem);
						}
					}

				}
			}
			});
	}
	/**
	 * Maps each bus onto station index is_station - 1, so is_station 3 updates items.get(2). A bus
	 * at station 1 with position 1 counts toward insta. Otherwise is_stop 0 counts toward
	 * outStation and is_stop 1 toward inStation, and other is_stop values only set positionState.
	 * Since busAddrs is sorted, the last bus at a station decides that station's positionState.
	 */
	private   void   handleData(List<StationInfo>    items){
		instanum=0;
		 outstanum=0;
		instationnum=0;
		 raoxingnum=0;
		clearBusInfo(items);

		for (BusAddr busAddr:busAddrs){
			// is_station is 1-based: with 10 stations, values 0 or 11 are skipped rather than
			// indexing out of range.
			if (busAddr.is_station>items.size()||busAddr.is_station<=0){
				continue;
			}
			items.get(busAddr.is_station-1).positionState=busAddr.positionState;
			if (busAddr.position==1&&busAddr.is_station==1) {
				items.get(busAddr.is_station-1).insta=items.get(busAddr.is_station-1).insta+1;
				items.get(busAddr.is_station-1).inStalist.add(busAddr);
				instanum++;
			}else {
				if (busAddr.is_stop==0){//途中
					items.get(busAddr.is_station-1).outStation=items.get(busAddr.is_station-1).outStation+1;
					items.get(busAddr.is_station-1).outStationlist.add(busAddr);
					Log.i("MainActivity", "data:"+items.get(busAddr.is_station-1).outStation);
					outstanum++;
				}else if (busAddr.is_stop==1){
					items.get(busAddr.is_station-1).inStation=items.get(busAddr.is_station-1).inStation+1;
					Log.i("MainActivity", "data:"+items.get(busAddr.is_station-1).inStation);
					items.get(busAddr.is_station-1).inStationlist.add(busAddr);
					instationnum++;
				}
			}
		}
		// A count of zero shows the label with no number after it.
		tinstationnum.setText("到站  "+(instationnum==0?"":instationnum));
		toutstanum.setText("途中  "+(outstanum==0?"":outstanum));
		tinstanum.setText("场内  "+(instanum==0?"":instanum));
		traoxingnum.setText("离线  "+(raoxingnum==0?"":raoxingnum));
	}
	//获取固定线路
	private   void  getPassLine(BusLineBase line){
		Map<String, String> map = new HashMap<>();
		map.put("linename", line.line_no);
		map.put("lineud", line.is_up_down);
		WebNetTool.getData(NetAddress.LineInfo, map, new WebNetTool.INetBack() {
			@Override
			public void error(String e) {

			}

			@Override
			public void back(MessageRespBean data) {
				// isDestroyed guards against touching views after the activity has gone while the
				// request was in flight.
				if (data != null && !isDestroyed()) {
					if ("0000".equals(data.getErrorcode())) {
						baseLine=JSON.parseObject(data.getContent(), BusLine.class);
						// The station list is passed with setTs here, while bus refreshes in
						// getLineInfo pass it with setTss.
						if (isup==0){
							adapter.setTs(baseLine.line0.stations);
							adapter.notifyDataSetChanged();
							changeLine(baseLine.line0);
							// Called after changeLine, so the deferred scroll reads the t that
							// getNearByStation just computed.
							scrolltoCenter();
						}
						else {
							adapter.setTs(baseLine.line1.stations);
							adapter.notifyDataSetChanged();
							changeLine(baseLine.line1);
							scrolltoCenter();
						}
					}
				}
			}
		});
	}
	/**
	 * Index of the station nearest the user. It stays 0 until a location is known and is read by
	 * scrolltoCenter and getStationView. setView declares its own local t, which hides this field
	 * there.
	 */
	private int t;
	/**
	 * Posting with a 20 ms delay puts off reading t until the current call chain has finished. So
	 * at the direction switch, where this is called before changeLine, it still scrolls to the new
	 * nearest station.
	 */
	private void scrolltoCenter() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				viewline.setSelection(t);
			}
		}, 20);
	}

	/**
	 * Rebuilds the list's children, one getStationView cell per station in order.
	 */
	private void addViews(List<StationInfo> items){
		viewline.removeAllViews();
		for (int i=0;i<items.size();i++){
			StationInfo	 info=items.get(i);
			viewline.addView(getStationView(info, i,items.size()));
		}
	}
	/**
	 * With no location yet, t keeps its value. Otherwise t restarts at 0 and ends on the station
	 * with the smallest distance; on ties the earlier station wins. An empty list leaves t at 0.
	 */
	private   void getNearByStation(List<StationInfo> info){
		int  t1=t;
		BDLocation bdLocation=LocationService.bdlocation;
		if (bdLocation!=null) {
			Log.i("MainActivity", LocationService.bdlocation.getLatitude()+"::::"+LocationService.bdlocation.getLongitude());
			// Starting from Integer.MAX_VALUE metres means any real distance on Earth is smaller,
			// so the first station always sets the initial minimum.
			double   distance=Integer.MAX_VALUE;
			t=0;
			for (int j=0;j<info.size();j++){
				StationInfo  i=info.get(j);
				if(bdLocation!=null) {
					// Station coordinates are converted from GPS to Baidu's map coordinates before
					// being compared with the BDLocation position.
					double  d=DistanceUtil.getDistance(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), MapUtil.latChangeGPSToBaiduMap(new LatLng(StrUtil.nullToDouble(i.lat), StrUtil.nullToDouble(i.lng))));
					if (d<distance){
						distance=d;
						t =j;
					}
				}
			}
			Log.i("MainActivity", LocationService.bdlocation.getLatitude()+"::::"+LocationService.bdlocation.getLongitude());
			Log.i("MainActivity", "TTT::"+t);
		}
	}

	/**
	 * Field names and view ids are crossed: num11 holds R.id.num1 and num1 holds R.id.num11, and
	 * the same goes for num2/num22 and num3/num33. num4 holds R.id.num41 and num44 holds
	 * R.id.num4.
	 */
	public class MyHolder {
		public MyHolder(View view) {
			//注解注入
			ViewUtil.inject(this, view);
		}

		@ViewInject(id = R.id.text1)
		TextView text1;
		@ViewInject(id = R.id.num1)
		TextView num11;
		@ViewInject(id = R.id.num11)
		TextView num1;

		@ViewInject(id = R.id.num2)
		TextView num22;
		@ViewInject(id = R.id.num22)
		TextView num2;

		@ViewInject(id = R.id.num3)
		TextView num33;
		@ViewInject(id = R.id.num33)
		TextView num3;
		@ViewInject(id = R.id.num4)
		TextView num44;
		@ViewInject(id = R.id.num41)
		TextView num4;

		@ViewInject(id = R.id.line2)
		View line2;
		@ViewInject(id = R.id.line3)
		View line3;
		@ViewInject(id = R.id.line4)
		View line4;
		@ViewInject(id = R.id.stationnumber)
		TextView stationnumber;
		@ViewInject(id = R.id.view2)
		View view2;
	}

	/**
	 * Builds one station cell. The nearest station (pos == t) gets orange text and a suffix. Then
	 * three blocks fill in buses stopped at the station, buses on the way (drawn on line2 or line3
	 * by positionState) and buses counted in insta. In each block, one bus shows only its bus_no.
	 * Several buses show the count plus the first bus_no; for example, an inStation of 3 gives
	 * "3辆".
	 */
	private View getStationView(StationInfo item, final int pos,int size) {
		View view = View.inflate(this, R.layout.item_busline_station_h, null);
		MyHolder holder = new MyHolder(view);

		if (t==pos) {
			holder.text1.setTextColor(Color.parseColor("#ec6925"));
			holder.text1.setText(StrUtil.nullToStr(item.station_name)+"(最近)");
		} else {
			holder.text1.setText(StrUtil.nullToStr(item.station_name));
		}
		holder.text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				doClickItem(pos);
			}
		});
		// pos == 0 is tested first, so a single-station line is drawn with the start marker. Only
		// middle stations show their 1-based number, so pos 4 shows "5".
		if (pos==0){
			holder.line4.setVisibility(View.VISIBLE);
			holder.view2.setVisibility(View.VISIBLE);
			holder.stationnumber.setBackgroundResource(R.drawable.line_start);
			holder.stationnumber.setText("");
		}else  if (pos==size-1){
			holder.line4.setVisibility(View.GONE);
			holder.view2.setVisibility(View.INVISIBLE);
			holder.stationnumber.setBackgroundResource(R.drawable.line_end);
			holder.stationnumber.setText("");
		}else {
			holder.line4.setVisibility(View.GONE);
			holder.view2.setVisibility(View.VISIBLE);
			holder.stationnumber.setText((pos+1) + "");
		}
		//到站
		if (item.inStation==1){
			holder.num1.setVisibility(View.VISIBLE);
			holder.num11.setVisibility(View.VISIBLE);
			holder.num1.setText("");
			if (item.inStationlist.size()>0){
				holder.num11.setText(item.inStationlist.get(0).bus_no+"");
			}else {
				holder.num11.setText("");
			}
		}else if (item.inStation>0) {
			holder.num11.setVisibility(View.VISIBLE);
			holder.num1.setVisibility(View.VISIBLE);
			holder.num1.setText(item.inStation+"辆");
			if (item.inStationlist.size()>0){
				holder.num11.setText(item.inStationlist.get(0).bus_no+"");
			}else {
				holder.num11.setText("");
			}
		} else {
			holder.num11.setVisibility(View.INVISIBLE);
			holder.num1.setText("");
		}
		//途中

		if (item.positionState==1){
			holder.line3.setVisibility(View.INVISIBLE);
			holder.line2.setVisibility(View.VISIBLE);
			if (item.outStation==1){
				holder.num2.setVisibility(View.VISIBLE);
				holder.num2.setText("");
				if (item.outStationlist.size()>0){
					holder.num22.setText(item.outStationlist.get(0).bus_no+"");
				}else {
					holder.num22.setText("");
				}
			}else if (item.outStation>0){
				holder.num2.setVisibility(View.VISIBLE);
				holder.num2.setText(item.outStation+"辆");
				if (item.outStationlist.size()>0){
					holder.num22.setText(item.outStationlist.get(0).bus_no+"");
				}else {
					holder.num22.setText("");
				}
			}else {
				holder.num22.setVisibility(View.INVISIBLE);
				holder.num2.setText("");
			}
		}else if(item.positionState==2){
			holder.line2.setVisibility(View.INVISIBLE);
			holder.line3.setVisibility(View.VISIBLE);
			if (item.outStation==1){
				holder.num3.setVisibility(View.VISIBLE);
				holder.num3.setText("");
				if (item.outStationlist.size()>0){
					holder.num33.setText(item.outStationlist.get(0).bus_no+"");
				}else {
					holder.num33.setText("");
				}
			}else if (item.outStation>0){
				holder.num3.setVisibility(View.VISIBLE);
				holder.num3.setText(item.outStation+"辆");
				if (item.outStationlist.size()>0){
					holder.num33.setText(item.outStationlist.get(0).bus_no+"");
				}else {
					holder.num33.setText("");
				}
			}else {
				holder.num33.setVisibility(View.INVISIBLE);
				holder.num3.setText("");
			}
		}
		else {
			holder.line2.setVisibility(View.INVISIBLE);
			holder.line3.setVisibility(View.INVISIBLE);
		}

		// handleData only adds to insta for buses at station 1, so only the first cell shows this
		// block.
		if(pos==0){
			if (item.insta==1){
				holder.num4.setVisibility(View.VISIBLE);
				holder.num4.setText("");
				if (item.inStalist.size()>0){
					holder.num44.setText(item.inStalist.get(0).bus_no+"");
					Log.i("MainActivity", "4Bus:"+item.inStalist.get(0).bus_no+"pos:"+pos);
				}else {
					holder.num44.setText("");
				}
			}else if (item.insta>0){
				holder.num4.setVisibility(View.VISIBLE);
				holder.num4.setText(item.insta+"辆");
				if (item.inStalist.size()>0){
					holder.num44.setText(item.inStalist.get(0).bus_no+"");
					Log.i("MainActivity", "4Bus:"+item.inStalist.get(0).bus_no+"pos:"+pos);
				}else {
					holder.num44.setText("");
				}
			}else {
				holder.num44.setVisibility(View.INVISIBLE);
				holder.num4.setText("");
			}
		}else {
			holder.num44.setVisibility(View.INVISIBLE);
			holder.num4.setText("");
		}

		return view;
	}

	/**
	 * Fills the header from one direction's info: end stations, first and last bus times, and
	 * fare.
	 */
	protected void setData(BusLineInfo line) {
		from.setText(line.firsts);
		to.setText(line.lasts);
		time.setText("首末班  " + line.first_bus_time + "-" + line.last_bus_time);
		price.setText("票价：" + line.ticketprice + "元");

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only while resumed. Broadcasts during a pause are missed, and
		// the next one after resuming recomputes the nearest station.
		registerReceiver(locationReceiver, new IntentFilter("com.zenmemex.findlocation"));
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(locationReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(1);
	}
	
	/**
	 * is_collect "0" leaves the favourite box unchecked and any other non-blank value checks it. A
	 * blank value leaves the box as it is.
	 */
	private void initView() {
		title.setText(base.line_name);
		if (StringUtil.isNotBlank(base.is_collect)){
			if ("0".equals(base.is_collect)) {
				text1.setChecked(false);
				text1.setText(R.string.shoucang_false);
			} else {
				text1.setChecked(true);
				text1.setText(R.string.shoucang_true);
			}
		}
	}

	private PopupWindow popView1;
	/**
	 * Index of the station whose popup was last opened, or -1 for none; it is reset on direction
	 * switch.
	 */
	private  int  clickItem=-1;

	@SuppressLint("NewApi")
	protected void doClickItem(int pos){
		clickItem=pos;
		if (view==null){
			getStationInfoView();
		}
		setView(pos);
		popView1 = PopView.getList(this, view, DpUtil.Dp2Px(this.getApplicationContext(),180),ViewGroup.LayoutParams.MATCH_PARENT);
		popView1.setBackgroundDrawable(new ColorDrawable(0));
		PopView.backgroundAlpha(this, 0.5f);
		popView1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				PopView.backgroundAlpha(Copy_2_of_BusLineDetailActivity.this, 1.0f);
			}
		});
		popView1.showAtLocation(getWindow().getDecorView(),Gravity.RIGHT, 0, 0);
	}
	/**
	 * Lists up to three buses approaching station pos. busAddrs2 keeps the sorted buses whose
	 * is_stop is not 2. t becomes the index of the last bus with is_station (1-based) <= pos + 1,
	 * and rows use t, t-1 and t-2. Example: pos 4 with buses at 1, 3 and 6 gives t=1. The rows then
	 * show 5-3=2 and 5-1=4, with distances from stations 3 and 1 to station 5.
	 */
	private  void  setView(int pos){
		busAddrs2.clear();
		int l=busAddrs.size();
		for(int ii=0;ii<l;ii++){
			if (busAddrs.get(ii).is_stop!=2){
				busAddrs2.add(busAddrs.get(ii));
			}
		}
		int t=-1;
		// With no buses left after filtering, or when even the first sorted bus is past station
		// pos + 1, t stays -1. The loop stops one short of the end, so the last bus is checked
		// separately. For example, with buses at 1, 3 and 6 and pos 6, that check sets t to 2.
		if(busAddrs2.size()!=0&& busAddrs2.get(0).is_station<=pos+1) {
			for (int i = 0; i < busAddrs2.size()-1; i++) {
				if (busAddrs2.get(i).is_station <= pos+1) {
					t = i;
					if (busAddrs2.get(i+1).is_station > pos+1) {
						break;
					}
				}
			}
			if (busAddrs2.get(busAddrs2.size()-1).is_station<=pos+1){
				t=busAddrs2.size()-1;
			}
		}
		// The popup title is the tapped station's name in the current direction.
		if (isup==0)
			tvtitle.setText(baseLine.line0.stations.get(pos).station_name);
		else
			tvtitle.setText(baseLine.line1.stations.get(pos).station_name);
		// -1 shows a fixed no-bus message in row one only. 0 and 1 fill one and two rows, and any
		// higher t fills all three rows from the three nearest buses behind the station.
		switch ( t ){
			case -1:
				setTextStr(tvz1, tvdistance1, tvwaitmes1, "暂无候车");
				tvwaitmes1.setTextColor(getResources().getColor(R.color.black1));
				tvdistance1.setVisibility(View.GONE);
				tvz1.setVisibility(View.GONE);
				ll2.setVisibility(View.GONE);
				ll3.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				break;
			case 0:
				ll1.setVisibility(View.VISIBLE);
				ll2.setVisibility(View.GONE);
				ll3.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				// Stops away = pos + 1 - is_station; with pos 4 and a bus at station 3 this is
				// "2". A result of "0" means the bus is at this station, which setTextStr shows
				// specially.
				setTextStr(tvz1, tvdistance1, tvwaitmes1, getDirString(""+ (pos+1-busAddrs2.get(t).is_station)));
				tvdistance1.setText(getDir( busAddrs2.get(t).is_station,pos+1));
				break;
			case 1:
				ll1.setVisibility(View.VISIBLE);
				ll2.setVisibility(View.VISIBLE);
				ll3.setVisibility(View.GONE);
				setTextStr(tvz1, tvdistance1, tvwaitmes1,getDirString(""+ (pos+1-busAddrs2.get(t).is_station)));
				setTextStr(tvz2, tvdistance2, tvwaitmes2, getDirString(""+ (pos+1-busAddrs2.get(t-1).is_station)));
				tvdistance1.setText(getDir( busAddrs2.get(t).is_station,pos+1));
				tvdistance2.setText(getDir( busAddrs2.get(t-1).is_station,pos+1));
				break;
			default:
				ll1.setVisibility(View.VISIBLE);
				ll2.setVisibility(View.VISIBLE);
				ll3.setVisibility(View.VISIBLE);
				setTextStr(tvz1, tvdistance1, tvwaitmes1, getDirString(""+ (pos+1-busAddrs2.get(t).is_station)));
				setTextStr(tvz2, tvdistance2, tvwaitmes2, getDirString(""+ (pos+1-busAddrs2.get(t-1).is_station)));
				setTextStr(tvz3, tvdistance3, tvwaitmes3, getDirString(""+ (pos+1-busAddrs2.get(t-2).is_station)));
				tvdistance1.setText(getDir( busAddrs2.get(t).is_station,pos+1));
				tvdistance2.setText(getDir( busAddrs2.get(t-1).is_station,pos+1));
				tvdistance3.setText(getDir( busAddrs2.get(t-2).is_station,pos+1));
				break;
		}

	}
	@SuppressLint("ResourceAsColor")
	private   void   setTextStr(TextView tvz,TextView tvdis, TextView tv,String text){
		if ("0".equals(text)) {
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setText(getString(R.string.rightnow));
			tvdis.setVisibility(View.GONE);
			tvz.setVisibility(View.GONE);
		}else {
			tv.setText(text);
			tv.setTextColor(getResources().getColor(R.color.black));
			tvdis.setVisibility(View.VISIBLE);
			tvz.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * start and end are 1-based station numbers in the current direction, so getDir(3, 5) measures
	 * between items 2 and 4.
	 */
	private   String getDir(int  start,int  end){
		List<StationInfo> items= new ArrayList<>();
		if (isup==0){
			items.addAll(baseLine.line0.stations);
		}else {
			items.addAll(baseLine.line1.stations);
		}
		StationInfo   sinfo=	items.get(start-1);
		StationInfo   einfo=items.get(end-1);
		double dis=DistanceUtil.getDistance(new LatLng(Double.parseDouble(sinfo.lat), Double.parseDouble(sinfo.lng)), new LatLng(Double.parseDouble(einfo.lat), Double.parseDouble(einfo.lng)));
		return getDirDesc(dis);
	}
	private   String getDirDesc(double  distance){
		// Below 1000 m the distance is cut to whole metres, so 850.7 gives "850米". From 1000 up it
		// is divided by 1000 (2345 becomes 2.345) and formatted by FormatUtil.floatAnd2 with a
		// kilometre suffix.
		return distance<1000?(((int) distance)+"米"):FormatUtil
				.floatAnd2((distance / 1000))+"公里";
	}
	private  String  getDirString(String  txt){
		// Returns its argument unchanged.
		return 	 txt;
	}
	//获取站点信息Pop视图
	private View getStationInfoView() {
		// Inflates the popup layout and keeps each child view in a field for setView. Callers
		// check view for null first, so this runs once per activity.
		view = View.inflate(this, R.layout.view_stationinfo, null);
		tvtitle=(TextView)view.findViewById(R.id.tvtitle);
	    tvwaitmes2 = (TextView) view.findViewById(R.id.tvwaitmes2);
		tvwaitmes1 = (TextView) view.findViewById(R.id.tvwaitmes1);
		tvwaitmes3 = (TextView) view.findViewById(R.id.tvwaitmes3);
		tvdistance1 = (TextView) view.findViewById(R.id.tvdistance1);
		tvdistance2 = (TextView) view.findViewById(R.id.tvdistance2);
		tvdistance3 = (TextView) view.findViewById(R.id.tvdistance3);
		ll1 = view.findViewById(R.id.ll1);
	    ll2 = view.findViewById(R.id.ll2);
		ll3 = view.findViewById(R.id.ll3);
		tvz1 = (TextView) view.findViewById(R.id.tvz1);
	    tvz2 = (TextView) view.findViewById(R.id.tvz2);
		tvz3 = (TextView) view.findViewById(R.id.tvz3);
		view1 = view.findViewById(R.id.view1);
		view2 = view.findViewById(R.id.view2);
		return view;
	}

	private   boolean     isScroll=true;
	public void txtclick(View view) {
		switch (view.getId()) {
		case R.id.text1://收藏、取消
			// A CheckBox toggles itself before its click handler runs, so flipping it back
			// restores the state from before the tap. Unchecked then means not yet a favourite, so
			// collect() is called. The box only changes again in the request's success callback,
			// and stays put when not logged in or baseLine is null.
			text1.setChecked(!text1.isChecked());
			if (baseLine!=null&&AppConfig.checkLogin(this)){
				if (!text1.isChecked()) {
					collect();
				} else {
					notCollect();
				}
			}
			break;
		case R.id.text2:
			// Needs line0 loaded. It moves to line1 only when on line0 and line1 exists; otherwise
			// it goes to line0, so a line with no line1 stays on line0. clickItem is cleared so
			// the next refresh does not redraw an old station's popup.
			if (baseLine!=null&&baseLine.line0!=null) {
				isScroll=true;
				clickItem=-1;
				if (isup == 0 && baseLine.line1 != null) {
					isup = 1;//上行,下行
					adapter.setTs(baseLine.line1.stations);
					adapter.notifyDataSetChanged();
					scrolltoCenter();
					changeLine(baseLine.line1);
				} else {
					isup = 0;//上行,下行
					adapter.setTs(baseLine.line0.stations);
					adapter.notifyDataSetChanged();
					scrolltoCenter();
					changeLine(baseLine.line0);
				}
			}
			break;
		case R.id.text3://提醒
			// Each press inflates a fresh reminder panel and shows it at the bottom of the window.
			popView = PopView.getList(this, getTXView());
			popView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.text4://投诉
			if (AppConfig.checkLogin(this)){
				startActivity(new Intent(this,TouSuActivity.class).putExtra("lineno",base.line_name+""));
			}
			break;

		case R.id.text5://刷新
				// If the station lists never loaded, this retries getPassLine without a dialog.
				// Otherwise it shows the dialog and reloads bus positions, which also restarts the
				// 15 s timer.
				if (base != null) {
					initView();
					if (baseLine == null) {
						getPassLine(base);
						break;
					}
					dialog.show();
					getLineInfo( base.line_no,isup==0?baseLine.line0.lineud:baseLine.line1.lineud);
				} else {
					toastShow("Data Error");
					finish();
				}
			break;
		}
	}
	private PopupWindow popView;
	//提醒弹窗
	private View getTXView() {
		// The first two buttons open NoticeAddActivity for the current line and direction, with
		// type1 0 or 1. The third only closes the panel.
		View view = View.inflate(this, R.layout.view_tixing, null);
		view.findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popView != null) {
					popView.dismiss();
				}
				toActivity(new Intent().putExtra("line", JSON.toJSONString(baseLine)).putExtra("type", isup).putExtra("base", JSON.toJSONString(base)).putExtra("type1",0),NoticeAddActivity.class);
			}
		});
		view.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popView != null) {
					popView.dismiss();
				}
				toActivity(new Intent().putExtra("line", JSON.toJSONString(baseLine)).putExtra("type", isup).putExtra("base", JSON.toJSONString(base)).putExtra("type1",1),NoticeAddActivity.class);
			}
		});
		view.findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popView != null) {
					popView.dismiss();
				}
			}
		});
		return view;
	}
	//收藏线路
	protected void collect() {
		// Sends the line number and the current direction's lineud. On success it records
		// is_collect as "1" and flips the box to checked; a missing reply or any code other than
		// "0000" only shows a toast.
		Map<String, String> map = new HashMap<String, String>();
		map.put("lineNo",base.line_no);
		map.put("lineud", isup==0?baseLine.line0.lineud:baseLine.line1.lineud);
		WebNetTool.getData(NetAddress.CollectLine, map,
				new WebNetTool.INetBack() {
					@Override
					public void error(String e) {
						DialogUtil.toast(Copy_2_of_BusLineDetailActivity.this, e);
					}

					@Override
					public void back(MessageRespBean data) {
						if (data == null) {
							DialogUtil.toast(
									Copy_2_of_BusLineDetailActivity.this,
									getString(R.string.data_error));
							return;
						}
						if (!"0000".equals(data.getErrorcode())) {
							DialogUtil.toast(
									Copy_2_of_BusLineDetailActivity.this,
									data.getErrorinfo());
							return;
						}
						DialogUtil.toast(Copy_2_of_BusLineDetailActivity.this,
								getString(R.string.shoucang_ok));
						base.is_collect="1";
						text1.setChecked(!text1.isChecked());
						text1.setText(R.string.shoucang_true);
					}
				});
	}
	//取消收藏
	protected void notCollect() {
		// Mirrors collect() against the cancel endpoint: on success is_collect becomes "0" and the
		// box is flipped back to unchecked.
		Map<String, String> map = new HashMap<String, String>();
		map.put("lineNo",base.line_no);
		map.put("lineud", isup==0?baseLine.line0.lineud:baseLine.line1.lineud);
		WebNetTool.getData(NetAddress.CancelCollectLine, map,
				new WebNetTool.INetBack() {
					@Override
					public void error(String e) {
						DialogUtil.toast(Copy_2_of_BusLineDetailActivity.this, e);
					}

					@Override
					public void back(MessageRespBean data) {
						if (data == null) {
							DialogUtil.toast(
									Copy_2_of_BusLineDetailActivity.this,
									getString(R.string.data_error));
							return;
						}
						if (!"0000".equals(data.getErrorcode())) {
							DialogUtil.toast(
									Copy_2_of_BusLineDetailActivity.this,
									data.getErrorinfo());
							return;
						}
						DialogUtil.toast(Copy_2_of_BusLineDetailActivity.this,
								getString(R.string.escshoucang_ok));
						base.is_collect="0";
						text1.setChecked(!text1.isChecked());
						text1.setText(R.string.shoucang_false);
					}
				});
	}
	/**
	 * Buses from busAddrs whose is_stop is not 2, in the same sorted order. setView rebuilds this
	 * list on every call and is its only reader.
	 */
	private List<BusAddr> busAddrs2=new ArrayList<>();


}
