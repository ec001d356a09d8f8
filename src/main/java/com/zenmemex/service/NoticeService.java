/*
 * Keeps the user's saved bus-arrival alerts and, for the one marked active, polls the bus-position
 * service every 40 seconds while the alert's day and time window match. Each poll asks for bus
 * positions on the alert's line and direction, keeps the buses near the chosen station, and
 * vibrates and speaks an alert when any are found. onCreate loads the list from the "notice"
 * preference, picks the active entry and calls startNotice, which schedules the first run after 5
 * seconds. The runnable, getBusLine, handleData and noticeData share noticeInfo, item and the two
 * bus lists. Bound clients reach the instance through NoticeBinder and can call setItem and then
 * startNotice.
 */
package com.zenmemex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.config.AppConfig;
import com.talviria.bean.BusAddr;
import com.talviria.bean.NoticeInfo;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.util.PreferenceUtils;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.util.DialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeService extends Service {
	private final static String TAG="NoticeService";
	/**
	 * The alert being polled, taken from noticeInfos[item] by startNotice; it stays null until
	 * then, and the runnable checks for that.
	 */
	public NoticeInfo noticeInfo;
	private final int stepTime=5;
	/**每40秒轮询一次*/
	private Handler handler=new Handler();
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "NOTICE running!");
			// The next run is posted before any work, so polling goes on every 40 s whatever this
			// run finds, until stopNotice removes it.
			handler.postDelayed(runnable, 40000);
			if (noticeInfo!=null) {
				if (checkNoticeTime()) {//符合上车时间
					getBusLine(noticeInfo.busLineBase.line_no, noticeInfo.up_or_down);
				}
			}
		}
	};
	/**用户选择的列表*/
	public List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
	/**用户选择的index*/
	public int item=-1;
	/**
	 * busAddrs holds the last full server list; noticebusAddrs holds the subset that passes the
	 * station filter in handleData.
	 */
	protected List<BusAddr> busAddrs = new ArrayList<BusAddr>();
	protected List<BusAddr> noticebusAddrs = new ArrayList<BusAddr>();
	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MainActivity", "Service start");
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Returns true only when today's flag in repeatday is set (or the notice is for once only);
	 * repeatday is indexed by Date.getDay, where 0 is Sunday. The times are "HH:mm" and are compared
	 * with the present "HH:mm". A blank start and end time allows any time. A parse failure leaves
	 * the result false.
	 */
	private boolean checkNoticeTime() {
		boolean result=false;
		Date date=new Date();
		if (noticeInfo.repeat==0||noticeInfo.repeatday[date.getDay()]) {
			try {
				SimpleDateFormat hm=new SimpleDateFormat("HH:mm");
				// Formatting then parsing drops the date part, so the present time and the parsed
				// start and end share one day and compare by time of day only.
				date=hm.parse(hm.format(date));
				if (StringUtil.isBlank(noticeInfo.start_time)&&!StringUtil.isBlank(noticeInfo.end_time)) {
					Date end_time = hm.parse(noticeInfo.end_time);
					// before and after are strict, so an end of "08:30" gives false at exactly
					// 08:30.
					result=end_time.after(date);
				} else if(!StringUtil.isBlank(noticeInfo.start_time)&&StringUtil.isBlank(noticeInfo.end_time)){
					Date start_time = hm.parse(noticeInfo.start_time);
					result=start_time.before(date);
				} else if(!StringUtil.isBlank(noticeInfo.start_time)&&!StringUtil.isBlank(noticeInfo.end_time)){
					Date end_time = hm.parse(noticeInfo.end_time);
					Date start_time = hm.parse(noticeInfo.start_time);
					if (start_time.before(date)&&end_time.after(date)) {
						result=true;
					}
				} else {
					result=true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据选择的线路，请求公交位置表
	 */
	protected void getBusLine(String line_no, String up_or_down) {
		// State 0 marks an inactive alert (noticeData sets it after a one-time alert), and no
		// request is made for it.
		if (noticeInfo.state != 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("linename", line_no);
			map.put("lineud", up_or_down);
			WebNetTool.getData1(NetAddress.BusInfo, map, 
				new WebNetTool.INetBack() {		
				@Override
				public void error(String error) {
				}
				@Override
				public void back(MessageRespBean data) {
					if (data == null) {
						DialogUtil.toast(getApplicationContext(), getString(R.string.data_error));
					} else {
						// "0000" is the success code; any other code shows the server's errorinfo
						// as a toast and skips filtering.
						if (!("0000".equals(data.getErrorcode()))) {
							DialogUtil.toast(getApplicationContext(), data.getErrorinfo());
						} else {
							JSONObject jsonObject = JSONObject.parseObject(data.getContent());
							// The list is cleared first so it holds only this response's buses.
							busAddrs.clear();
							busAddrs.addAll(JSON.parseArray(jsonObject.getString("list"), BusAddr.class));
							handleData();
						}
					}
				}
			});
		} 
	}
	/**
	 * 过滤数据表
	 */
	protected void handleData() {
		Log.i(TAG, "Start hadnle Data");
		noticebusAddrs.clear();
		for(BusAddr addr:busAddrs){
			Log.i(TAG, "DD+"+addr.is_station+":::"+noticeInfo.stationItem);
			// Keeps buses whose is_station (1-based) lies from the chosen station (stationItem is
			// 0-based) minus stationDirItem up to it, inclusive. For example, stationItem 9 and
			// stationDirItem 3 keep stations 7 to 10.
			if ((addr.is_station + noticeInfo.stationDirItem >= noticeInfo.stationItem + 1) && (addr.is_station <= noticeInfo.stationItem + 1)) {
				noticebusAddrs.add(addr);
			}
		}
		Log.i(TAG, "hadnle Data:::"+noticebusAddrs.size());
		// With no bus in range there is no alert and polling continues.
		if (noticebusAddrs.size()>0) {
			noticeData();
		} 
		Log.i(TAG, "hadnle Data over");
	}
	/**
	 * Alerts once per poll that found a matching bus. A notice for once only (repeat 0) is then
	 * deactivated, saved and polling stops.
	 */
	private void noticeData() {
		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(1000);
		// The spoken text names stationItemstr1 and ends with a boarding or alighting prompt,
		// chosen by idUpNotice.
		AppConfig.mSpeechSynthesizer.speak("车辆即将到站：" + 
				noticeInfo.stationItemstr1 + 
				"，请注意" + 
				(noticeInfo.idUpNotice ? "上车。" : "下车."));
		if (noticeInfo.repeat == 0) {
			noticeInfo.state = 0;
			item=-1;
			// Saves the list held by AppConfig.noticeService as JSON under "notice", the key
			// getNoticeAndCheckIt reads back.
			PreferenceUtils.setPrefString(getApplicationContext(), "notice", JSON.toJSONString(AppConfig.noticeService.noticeInfos));
			stopNotice();
		}
		Log.i(TAG, "hadnle Data ok");
	}
	private NoticeBinder binder;
	@Override
	public void onCreate() {
		binder=new NoticeBinder();
		// Loads the saved alerts and may start polling as soon as the service is created.
		getNoticeAndCheckIt();
		AppConfig.mSpeechSynthesizer.resume();
		super.onCreate();
	}

	/**
	 * Needs item set first, through setItem or getNoticeAndCheckIt; an alert without busLineBase
	 * is never polled.
	 */
	public void startNotice() {
		if (item!=-1) {
			noticeInfo = noticeInfos.get(item);
			if (noticeInfo.busLineBase!=null) {		
				handler.postDelayed(runnable, 5000);
			}
		}
	}
	public void stopNotice() {
		handler.removeCallbacks(runnable);
	}
	public void getNoticeAndCheckIt() {
		if (noticeInfos == null) {
			noticeInfos=new ArrayList<>();
		}
		// The list is rebuilt from the preference on every call.
		noticeInfos.clear();
		String prefString = PreferenceUtils.getPrefString(
				getApplicationContext(), "notice", "");
		if (!StringUtil.isBlank(prefString)) {
			item=-1;
			try {
				noticeInfos.addAll(JSON.parseArray(prefString, NoticeInfo.class));
				for (int i = 0; i < noticeInfos.size(); i++) {
					if (noticeInfos.get(i).state==1) {
						// The last entry with state 1 wins; states [1, 0, 1] give item 2.
						item=i;
					}
				}
			} catch (Exception e) {
			}		
			if (-1!=item) {
				startNotice();
			}
		}
	}
	/**
	 * Returned from onBind so a bound client can call the service's methods directly.
	 */
	public class NoticeBinder extends Binder{
		public NoticeService getService(){
			return NoticeService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The poll ends with the service.
		stopNotice();
		AppConfig.mSpeechSynthesizer.pause();
	}
}
