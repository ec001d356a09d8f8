/*
 * Shows one bus line as a horizontal strip of station rows, with live bus positions, the station
 * nearest the device, and a side panel of approaching buses for a tapped station.
 * initComponentBase parses the line summary from the intent, getPassLine fetches both directions
 * into baseLine, and changeLine draws line0 and starts getLineInfo, which reloads bus positions
 * every 15 s through the handler. Each bus response is tallied per station by handleData and
 * redrawn by addViews, which reuses the rows kept in holders; isup selects line0 or line1 for
 * every step. Location broadcasts received between onResume and onPause move the nearest-station
 * highlight, and the save, reminder, map and reload buttons act on the direction isup selects.
 */
package com.zenmemex.phonebus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.talviria.bean.NoticeInfo;
import com.talviria.bean.StationInfo;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.service.LocationReceiver;
import com.zenmemex.service.LocationReceiver.ILocationCallBack;
import com.zenmemex.service.LocationService;
import com.zenmemex.util.DpUtil;
import com.zenmemex.util.FormatUtil;
import com.zenmemex.util.MapUtil;
import com.zenmemex.util.StringUtil;
import com.zenmemex.view.PopView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StrUtil;
import com.zenrovel.util.ViewMeasureUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class BusLineDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.from)
	private TextView from;
	@ViewInject(id = R.id.to)
	private TextView to;
	@ViewInject(id = R.id.time)
	private TextView time;
	@ViewInject(id = R.id.price)
	private TextView price;
	@ViewInject(id = R.id.line)
	private LinearLayout viewline;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.nextbus)
	private TextView nextbus;
	@ViewInject(id = R.id.instationnum)
	private TextView tinstationnum;
	@ViewInject(id = R.id.outstanum)
	private TextView toutstanum;

	@ViewInject(id = R.id.instanum)
	private TextView tinstanum;

	@ViewInject(id = R.id.raoxingnum)
	private TextView traoxingnum;

	@ViewInject(id = R.id.nocar)
	private View nocar;

	@ViewInject(id = R.id.nextbusline)
	private View nextbusline;

	@ViewInject(id = R.id.horizontalScrollView1)
	private HorizontalScrollView horizontalScrollView1;

	@ViewInject(id = R.id.notice)
	private TextView notice;
	
	/**
	 * Line summary parsed from the "line" intent extra; supplies line_no to every request and
	 * line_name to the title, and is non-null once initComponentBase passes its check.
	 */
	private BusLineBase base;

	/**
	 * Both directions of the line from getPassLine; null until that request succeeds, and the
	 * branches guarded by a null check skip their work until then.
	 */
	protected BusLine baseLine;

	/**
	 * Reminder menu popup created by the text3 tap; the menu items dismiss it through this field.
	 */
	private PopupWindow popView;

	@ViewInject(click = "txtclick", id = R.id.text1)
	private CheckBox text1;

	@ViewInject(click = "txtclick", id = R.id.text2)
	private TextView text2;

	@ViewInject(click = "txtclick", id = R.id.text3)
	private TextView text3;

	@ViewInject(click = "txtclick", id = R.id.text4)
	private TextView text4;

	@ViewInject(click = "txtclick", id = R.id.text5)
	private TextView text5;

	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;

	@ViewInject(click = "back", id = R.id.title_right)
	private TextView title_right;

	/**
	 * Registered in onResume and unregistered in onPause, so location updates arrive only while
	 * the activity is resumed.
	 */
	private LocationReceiver locationReceiver;

	/**
	 * Set by checkNotice; non-null only when the stored reminder matches this line and the shown
	 * direction.
	 */
	private NoticeInfo noticeInfo;

	/**
	 * Index of the station nearest the device in the shown direction, written by getNearByStation;
	 * it keeps its last value while no location is known, and drives the highlighted row and the
	 * scroll offset.
	 */
	private int t;

	/**
	 * 0 shows baseLine.line0 and any other value line1; text2 switches it, and every request and
	 * redraw reads the matching lineud or station list.
	 */
	private int isup = 0;

	/**
	 * Bus positions from the latest BusInfo response for the shown direction, kept sorted by
	 * is_station ascending; setView depends on that order.
	 */
	private List<BusAddr> busAddrs = new ArrayList<BusAddr>();

	/**
	 * Any message re-requests bus positions for the current direction; since getLineInfo posts
	 * message 1 on this handler each time it runs, this forms the 15 s refresh loop.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getLineInfo(base.line_no, isup != 0 ? baseLine.line1.lineud : baseLine.line0.lineud);
		};
	};

	/**
	 * Per-response totals computed by handleData and shown in the four count labels; a zero total
	 * shows only the label word with no number.
	 */
	private int instanum = 0;
	private int outstanum = 0;
	private int instationnum = 0;
	private int raoxingnum = 0;

	/**
	 * Row holders in the same order as viewline's children, so holders.get(i) is the row for
	 * station i; addViews inflates rows only for indexes past holders.size().
	 */
	private List<MyHolder> holders = new ArrayList<BusLineDetailActivity.MyHolder>();

	/**
	 * True until the first addViews call, so the strip scrolls to the nearest station once per
	 * activity.
	 */
	private boolean isScroll = true;

	/**
	 * Handles both title buttons: the left one closes the activity, the right one opens
	 * MapLineActivity with baseLine, busAddrs and base as JSON and isup as "type".
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			toActivity(new Intent().putExtra("line", JSON.toJSONString(baseLine)).putExtra("bus", JSON.toJSONString(busAddrs)).putExtra("type", isup).putExtra("base", JSON.toJSONString(base)),
					MapLineActivity.class);
			break;
		}
	}

	/**
	 * Asks the server to cancel the saved line for the shown direction; only errorcode "0000"
	 * counts as success, after which base.is_collect becomes "0" and the box is flipped to
	 * unchecked.
	 */
	protected void notCollect() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("lineNo", base.line_no);
		map.put("lineud", isup != 0 ? baseLine.line1.lineud : baseLine.line0.lineud);
		WebNetTool.getData(NetAddress.CancelCollectLine, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				DialogUtil.toast(BusLineDetailActivity.this, error);
			}

			@Override
			public void back(MessageRespBean data) {
				if (data == null) {
					DialogUtil.toast(BusLineDetailActivity.this, getString(R.string.data_error));
				} else if (!"0000".equals(data.getErrorcode())) {
					DialogUtil.toast(BusLineDetailActivity.this, data.getErrorinfo());
				} else {
					DialogUtil.toast(BusLineDetailActivity.this, getString(R.string.escshoucang_ok));
					base.is_collect = "0";
					text1.setChecked(!text1.isChecked());
					text1.setText(R.string.shoucang_false);
				}
			}
		});
	}

	/**
	 * Mirror of notCollect for saving the line: on errorcode "0000" base.is_collect becomes "1"
	 * and the box is flipped to checked.
	 */
	protected void collect() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("lineNo", base.line_no);
		map.put("lineud", isup != 0 ? baseLine.line1.lineud : baseLine.line0.lineud);
		WebNetTool.getData(NetAddress.CollectLine, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				DialogUtil.toast(BusLineDetailActivity.this, error);
			}

			@Override
			public void back(MessageRespBean data) {
				if (data == null) {
					DialogUtil.toast(BusLineDetailActivity.this, getString(R.string.data_error));
				} else if (!"0000".equals(data.getErrorcode())) {
					DialogUtil.toast(BusLineDetailActivity.this, data.getErrorinfo());
				} else {
					DialogUtil.toast(BusLineDetailActivity.this, getString(R.string.shoucang_ok));
					base.is_collect = "1";
					text1.setChecked(!text1.isChecked());
					text1.setText(R.string.shoucang_true);
				}
			}
		});
	}

	public void txtclick(View v) {
		boolean is = false;
		switch (v.getId()) {
		case R.id.text1:
			// A CheckBox toggles itself before its click handler runs, so this flip restores the
			// state it had before the tap; the box then changes only when collect or notCollect
			// gets a successful reply and flips it.
			text1.setChecked(!text1.isChecked() ? true : is);
			// Nothing is sent while the line is unloaded or when AppConfig.checkLogin returns
			// false, so the box keeps its earlier state.
			if (baseLine != null && AppConfig.checkLogin(this)) {
				// Unchecked here means the line was not saved before the tap, so it is saved; a
				// checked box means the saved entry is cancelled.
				if (!text1.isChecked()) {
					collect();
				} else {
					notCollect();
				}
			}
			break;
		case R.id.text3:
			// Opens the reminder menu built by getTXView at the bottom of the window.
			popView = PopView.getList(this, getTXView());
			popView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.text2:
			if (baseLine == null || baseLine.line0 == null) {
				return;
			}
			// Clearing holders and views makes addViews inflate fresh rows for the other
			// direction's station list; the station panel opened on this side is not refreshed.
			holders.clear();
			viewline.removeAllViews();
			clickItem = -1;
			// Goes to line0 when line1 is shown or when the line has no line1, so a one-direction
			// line stays on line0 and is simply reloaded; getLineInfo also restarts the 15 s
			// timer.
			if (isup != 0 || baseLine.line1 == null) {
				setData(baseLine.line0);
				isup = 0;
				addViews(baseLine.line0.stations);
				getLineInfo(base.line_no, baseLine.line0.lineud);
			} else {
				setData(baseLine.line1);
				isup = 1;
				addViews(baseLine.line1.stations);
				getLineInfo(base.line_no, baseLine.line1.lineud);
			}
			// checkNotice runs after isup changes so the reminder is matched against the new
			// direction; its label appears on the rows drawn when the getLineInfo reply calls
			// addViews.
			checkNotice();
			break;
		case R.id.text4:
			if (AppConfig.checkLogin(this)) {
				// Opens TouSuActivity with line_name as "lineno" only after AppConfig.checkLogin
				// returns true.
				startActivity(
						new Intent(BusLineDetailActivity.this, TouSuActivity.class).putExtra("lineno", base.line_name + ""));
			}
			break;
		case R.id.text5:
			// Reload button; a missing base closes the activity as initComponentBase does.
			if (base == null) {
				toastShow("Data Error");
				finish();
				return;
			}
			// initView refreshes the title and saved state; if the first line request never
			// succeeded it is retried, otherwise only bus positions are fetched, with the dialog
			// shown until getLineInfo's callback cancels it.
			initView();
			if (baseLine == null) {
				getPassLine(base);
				break;
			}
			dialog.show();
			getLineInfo(base.line_no, isup != 0 ? baseLine.line1.lineud : baseLine.line0.lineud);
			break;
		}
	}

	/**
	 * Resets every per-station count, list and positionState before a new tally.
	 */
	private void clearBusInfo(List<StationInfo> stations) {
		for (StationInfo stationInfo : stations) {
				stationInfo.outStation = 0;
				stationInfo.inStation = 0;
				stationInfo.raoxing = 0;
				stationInfo.insta=0;
				stationInfo.positionState=0;
				stationInfo.outStationlist.clear();
				stationInfo.raoxinglist.clear();
				stationInfo.inStationlist.clear();
				stationInfo.inStalist.clear();
		}
	}

	/**
	 * Builds the reminder menu: the first two items open NoticeAddActivity for the shown direction
	 * with "type1" 0 or 1, the third only closes the menu, and each handler reads popView when
	 * tapped, so it dismisses the popup text3 created.
	 */
	private View getTXView() {
		View view = View.inflate(this, R.layout.view_tixing, null);
		view.findViewById(R.id.text1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popView != null) {
					popView.dismiss();
				}
				toActivity(new Intent().putExtra("line", JSON.toJSONString(baseLine)).putExtra("type", isup).putExtra("base", JSON.toJSONString(base)).putExtra("type1", 0), NoticeAddActivity.class);
			}
		});
		view.findViewById(R.id.text2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popView != null) {
					popView.dismiss();
				}
				toActivity(new Intent().putExtra("line", JSON.toJSONString(baseLine)).putExtra("type", isup).putExtra("base", JSON.toJSONString(base)).putExtra("type1", 1), NoticeAddActivity.class);
			}
		});
		view.findViewById(R.id.text3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popView != null) {
					popView.dismiss();
				}
			}
		});
		return view;
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_buslinedetail1);
		base = JSON.parseObject(getIntent().getStringExtra("line"), BusLineBase.class);
		// On each location broadcast, recomputes t for the shown direction and recolours only the
		// old and new nearest rows instead of redrawing the strip; example: t moving from 4 to 5
		// turns row 4's name black and row 5's name #ec6925.
		locationReceiver = new LocationReceiver(new ILocationCallBack() {
			@Override
			public void callback() {
				int oldLoc = t;
				if (baseLine != null) {
					if (isup == 0) {
						getNearByStation(baseLine.line0.stations);
					} else {
						getNearByStation(baseLine.line1.stations);
					}
					if (oldLoc != t) {
						if (oldLoc != t) {
							View view = viewline.getChildAt(oldLoc);
							if (view != null) {
								((TextView) view.findViewById(R.id.text1)).setTextColor(Color.BLACK);
							}
							view = viewline.getChildAt(t);
							if (view != null) {
								((TextView) view.findViewById(R.id.text1)).setTextColor(Color.parseColor("#ec6925"));
							}
						}
					}
				}
			}
		});
		// The receiver is built before this check, so a missing base finishes the activity without
		// sending any request.
		if (base == null) {
			toastShow("Data Error");
			finish();
			return;
		}
		// initView needs only base; getPassLine then loads both directions and draws line0 when it
		// arrives.
		initView();
		getPassLine(base);
	}

	/**
	 * Each call cancels the pending refresh and schedules a new one in 15 s. Only one refresh is
	 * queued at a time, and any manual reload restarts the timer. The handler then calls back here
	 * for the current direction, until onDestroy removes the pending refresh.
	 */
	private void getLineInfo(String line_no, String is_up_down) {
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 15 * 1000);
		Map<String, String> map = new HashMap<String, String>();
		map.put("linename", line_no);
		map.put("lineud", is_up_down);
		Log.i("MainActivity", line_no + ":::" + is_up_down);
		// Success is errorcode "0000"; both outcomes close the dialog, and a failure leaves the
		// strip and counts as they were.
		WebNetTool.getData(NetAddress.BusInfo, map, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}

			@Override
			public void back(MessageRespBean data) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				if (data == null || !"0000".equals(data.getErrorcode())) {
					return;
				}
				// content holds a "list" array of bus positions and a "nextbus" object whose time
				// field chooses between the next-bus line and the no-bus view.
				JSONObject jsonObject = JSONObject.parseObject(data.getContent());
				busAddrs.clear();
				busAddrs.addAll(JSON.parseArray(jsonObject.getString("list"), BusAddr.class));
				// Ascending is_station order lets setView find the nearest bus at or before a
				// station with one forward scan.
				Collections.sort(busAddrs, new Comparator<BusAddr>() {
					@Override
					public int compare(BusAddr lhs, BusAddr rhs) {
						return lhs.is_station - rhs.is_station;
					}
				});
				JSONObject obj = JSONObject.parseObject(jsonObject.getString("nextbus"));
				if (StringUtil.isNotBlank(obj.getString("time"))) {
					nextbus.setText(StrUtil.nullToStr(obj.getString("time")));
					nocar.setVisibility(View.GONE);
					nextbusline.setVisibility(View.VISIBLE);
				} else {
					nocar.setVisibility(View.VISIBLE);
					nextbusline.setVisibility(View.GONE);
				}
				// Counts are tallied into the shown direction's StationInfo objects first, then
				// addViews redraws the existing rows from them.
				if (isup == 0) {
					handleData(baseLine.line0.stations);
					addViews(baseLine.line0.stations);
				} else {
					handleData(baseLine.line1.stations);
					addViews(baseLine.line1.stations);
				}
				// A station panel opened on a row other than the first is refilled with the new
				// positions, inflating its view if it is missing.
				if (clickItem > 0) {
					if (view == null) {
						getStationInfoView();
					}
					setView(clickItem);
				}
			}
		});
	}

	/**
	 * Rebuilds per-station bus state from busAddrs: a bus with is_station k in 1..size goes to
	 * stations.get(k - 1), others are ignored; example: is_station 3 with is_stop 1 adds to the
	 * third station's inStation and inStationlist and to instationnum.
	 */
	private void handleData(List<StationInfo> stations) {
		instanum = 0;
		outstanum = 0;
		instationnum = 0;
		raoxingnum = 0;
		clearBusInfo(stations);
		for (BusAddr busAddr : busAddrs) {
			if (busAddr.is_station <= stations.size() && busAddr.is_station > 0) {
				// Each bus placed at a station overwrites its positionState, so the last bus for
				// that station in sorted order decides it.
				stations.get(busAddr.is_station - 1).positionState=

						busAddr.positionState;
				
				// A bus at the first station with position 1 is counted as inside the depot, not
				// as arriving or in transit.
				if (busAddr.position == 1 && busAddr.is_station == 1) {
					stations.get(busAddr.is_station - 1).insta = stations.get(busAddr.is_station - 1).insta + 1;
					stations.get(busAddr.is_station - 1).inStalist.add(busAddr);
					++instanum;
				} else {
					// is_stop 0 counts as between stations and 1 as at the station; any other
					// value only sets positionState and enters no count.
					if (busAddr.is_stop == 0) {
						stations.get(busAddr.is_station - 1).outStation = stations.get(busAddr.is_station - 1).outStation + 1;
						stations.get(busAddr.is_station - 1).outStationlist.add(busAddr);
						Log.i("MainActivity", "data:" + stations.get(busAddr.is_station - 1).outStation);
						++outstanum;
					} else if (busAddr.is_stop == 1) {
						stations.get(busAddr.is_station - 1).inStation = stations.get(busAddr.is_station - 1).inStation + 1;
						Log.i("MainActivity", "data:" + stations.get(busAddr.is_station - 1).inStation);
						stations.get(busAddr.is_station - 1).inStationlist.add(busAddr);
						++instationnum;
					}
				}
			}
		}
		tinstationnum.setText("到站  " + (instationnum == 0 ? "" : instationnum));
		toutstanum.setText("途中  " + (outstanum == 0 ? "" : outstanum));
		tinstanum.setText("场内  " + (instanum == 0 ? "" : instanum));
		traoxingnum.setText("离线  " + (raoxingnum == 0 ? "" : raoxingnum));
	}

	/**
	 * Requests both directions for base's line_no and is_up_down; errors and replies arriving
	 * after destruction are ignored, and only a non-empty line0 is drawn, so otherwise no rows
	 * appear and no refresh loop starts.
	 */
	private void getPassLine(BusLineBase line) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("linename", line.line_no);
		map.put("lineud", line.is_up_down);
		WebNetTool.getData(NetAddress.LineInfo, map, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
			}

			@Override
			public void back(MessageRespBean data) {
				if (data == null || !"0000".equals(data.getErrorcode()) || isDestroyed()) {
					return;
				}
				baseLine = JSON.parseObject(data.getContent(), BusLine.class);
				if (baseLine.line0 != null && baseLine.line0.stations.size() > 0) {
					changeLine(baseLine.line0);
				}
				checkNotice();
			}
		});
	}

	/**
	 * Draws the rows, fills the header from line, then starts bus-position requests and the
	 * refresh loop for line.lineud.
	 */
	protected void changeLine(BusLineInfo line) {
		addViews(line.stations);
		setData(line);
		getLineInfo(base.line_no, line.lineud);
	}

	/**
	 * Scrolls the strip in proportion to t out of the row count that addViews stored in the scroll
	 * view's tag; example: width 2000 px, t 5 and 20 stations scroll to x 500, and a zero count
	 * skips scrolling.
	 */
	private void scrolltoCenter() {
		Log.i("MainActivity", "HH" + ViewMeasureUtil.getViewwidth(viewline) / 2);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				int size = StrUtil.nullToInt(horizontalScrollView1.getTag());
				if (size != 0) {
					horizontalScrollView1.smoothScrollTo(ViewMeasureUtil.getViewwidth(viewline) * t / size, 0);
				}
			}
		}, 100L);
	}

	/**
	 * Recomputes t, then updates the row of each index already in holders and inflates a row for
	 * each new index; rows are never removed here, so callers that change station lists clear
	 * holders and viewline first.
	 */
	private void addViews(List<StationInfo> stations) {
		getNearByStation(stations);
		horizontalScrollView1.setTag(stations.size());
		for (int i = 0; i < stations.size(); i++) {
			StationInfo info = stations.get(i);
			if (holders.size() <= i) {
				viewline.addView(getStationView(info, i, stations.size()));
			} else {
				changeHolder(holders.get(i), i, info, stations.size());
			}
		}
		if (isScroll) {
			isScroll = false;
			scrolltoCenter();
		}
	}

	/**
	 * Redraws a reused row with the same rules getStationView applies to new rows, so a rendering
	 * change has to be made in both.
	 */
	@SuppressLint("ResourceAsColor")
	private void changeHolder(MyHolder holder, final int pos, StationInfo item, int size) {
		// The nearest-station label takes priority: when t equals the reminder's stationItem, only
		// "(最近)" is shown on that row.
		if (t == pos) {
			holder.text1.setTextColor(Color.parseColor("#469ef6"));
			holder.text1.setText(StrUtil.nullToStr(item.station_name) + "(最近)");
		} else {
			holder.text1.setTextColor(Color.parseColor("#000000"));
			if (noticeInfo == null) {
				holder.text1.setText(StrUtil.nullToStr(item.station_name));
			} else {
				if (noticeInfo.stationItem == pos) {
					setText(holder.text1, item.station_name);
				} else {
					holder.text1.setText(StrUtil.nullToStr(item.station_name));
				}
			}
		}
		// The listener captures pos, so tapping the row opens the station panel for this index.
		holder.text1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doClickItem(pos);
			}
		});

		// The first row shows the start marker and line4, the last shows the end marker with view2
		// hidden, and only middle rows show the 1-based number, e.g. pos 2 shows "3"; a
		// one-station line takes the first-row branch.
		if (pos == 0) {
			holder.line4.setVisibility(View.VISIBLE);
			holder.view2.setVisibility(View.VISIBLE);
			holder.stationnumber.setBackgroundResource(R.drawable.line_start);
			holder.stationnumber.setText("");
		} else if (pos == size - 1) {
			holder.line4.setVisibility(View.GONE);
			holder.view2.setVisibility(View.INVISIBLE);
			holder.stationnumber.setBackgroundResource(R.drawable.line_end);
			holder.stationnumber.setText("");
		} else {
			holder.line4.setVisibility(View.GONE);
			holder.view2.setVisibility(View.VISIBLE);
			holder.stationnumber.setText((pos + 1) + "");
		}

		// Buses at the station: with exactly one, num1's text is cleared; with more, num1 is shown
		// and keeps its text; num11 shows the first bus's bus_no in both cases.
		if (item.inStation == 1) {
			holder.num1.setVisibility(View.VISIBLE);
			holder.num11.setVisibility(View.VISIBLE);
			holder.num1.setText("");
			if (item.inStationlist.size() > 0) {
				holder.num11.setText(item.inStationlist.get(0).bus_no + "");
			} else {
				holder.num11.setText("");
			}
		} else if (item.inStation > 0) {
			holder.num11.setVisibility(View.VISIBLE);
			holder.num1.setVisibility(View.VISIBLE);
			if (item.inStationlist.size() > 0) {
				holder.num11.setText(item.inStationlist.get(0).bus_no + "");
			} else {
				holder.num11.setText("");
			}
		} else {
			holder.num1.setVisibility(View.INVISIBLE);
			holder.num11.setText("");
		}
		
		
			// positionState 1 uses line2 with num2 and num22 for buses between stations, 2 uses
			// line3 with num3 and num33; any other value hides both lines and leaves those
			// counters as they were.
			if ( item.positionState==1) {
				holder.line3.setVisibility(View.INVISIBLE);
				holder.line2.setVisibility(View.VISIBLE);
				if (item.outStation == 1) {
					holder.num2.setVisibility(View.VISIBLE);
					holder.num2.setText("");
					if (item.outStationlist.size() > 0) {
						holder.num22.setText(item.outStationlist.get(0).bus_no + "");
					} else {
						holder.num22.setText("");
					}
				} else if (item.outStation > 0) {
					holder.num2.setVisibility(View.VISIBLE);
					if (item.outStationlist.size() > 0) {
						holder.num22.setText(item.outStationlist.get(0).bus_no + "");
					} else {
						holder.num22.setText("");
					}
				} else {
					holder.num2.setVisibility(View.INVISIBLE);
					holder.num22.setText("");
				}
			} else if (item.positionState==2) {
				holder.line2.setVisibility(View.INVISIBLE);
				holder.line3.setVisibility(View.VISIBLE);
				if (item.outStation == 1) {
					holder.num3.setVisibility(View.VISIBLE);
					holder.num3.setText("");
					if (item.outStationlist.size() > 0) {
						holder.num33.setText(item.outStationlist.get(0).bus_no + "");
					} else {
						holder.num33.setText("");
					}
				} else if (item.outStation > 0) {
					holder.num3.setVisibility(View.VISIBLE);
					if (item.outStationlist.size() > 0) {
						holder.num33.setText(item.outStationlist.get(0).bus_no+"");
					} else {
						holder.num33.setText("");
					}
				} else {
					holder.num3.setVisibility(View.INVISIBLE);
					holder.num33.setText("");
				}
			} else {
				holder.line2.setVisibility(View.INVISIBLE);
				holder.line3.setVisibility(View.INVISIBLE);
			}
		
		// Only the first row can show depot buses, matching handleData, which counts insta only at
		// is_station 1.
		if (pos == 0) {
			if (item.insta == 1) {
				holder.num4.setVisibility(View.VISIBLE);
				holder.num4.setText("");
				if (item.inStalist.size() > 0) {
					holder.num44.setText(item.inStalist.get(0).bus_no + "");
					Log.i("MainActivity", "4Bus:" + item.inStalist.get(0).bus_no + "pos:" + pos);
				} else {
					holder.num44.setText("");
				}
			} else if (item.insta > 0) {
				holder.num4.setVisibility(View.VISIBLE);
				if (item.inStalist.size() > 0) {
					holder.num44.setText(item.inStalist.get(0).bus_no + "");
					Log.i("MainActivity", "4Bus:" + item.inStalist.get(0).bus_no + "pos:" + pos);
				} else {
					holder.num44.setText("");
				}
			} else {
				holder.num4.setVisibility(View.INVISIBLE);
				holder.num44.setText("");
			}
		}else{
			holder.num4.setVisibility(View.INVISIBLE);
			holder.num44.setText("");
		}
	}

	/**
	 * Marks the row holding the reminder with colour #ec6925 and the "(提醒)" suffix.
	 */
	private void setText(TextView text, String station_name) {
		text.setTextColor(Color.parseColor("#ec6925"));
		text.setText(StrUtil.nullToStr(station_name) + "(提醒)");
	}

	/**
	 * Linear scan for the station closest to the last known location in
	 * LocationService.bdlocation; station coordinates go through MapUtil.latChangeGPSToBaiduMap
	 * before DistanceUtil compares them, a strict less-than keeps the earlier station on a tie,
	 * and with no location t keeps its previous value.
	 */
	private void getNearByStation(List<StationInfo> stations) {
		// 找出最近的站点
		BDLocation bdLocation = LocationService.bdlocation;
		double distance = Integer.MAX_VALUE;
		if (bdLocation != null) {
			Log.i("MainActivity", LocationService.bdlocation.getLatitude() + "::::" + LocationService.bdlocation.getLongitude());
			t = 0;
			for (int i = 0; i < stations.size(); i++) {
				StationInfo info = stations.get(i);
				if (bdLocation != null) {
					double dis = DistanceUtil.getDistance(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), MapUtil.latChangeGPSToBaiduMap(
							new LatLng(StrUtil.nullToDouble(info.lat), StrUtil.nullToDouble(info.lng))));
					if (dis < distance) {
						t = i;
						distance = dis;
					}
				}
			}
			Log.i("MainActivity", LocationService.bdlocation.getLatitude() + "::::" + LocationService.bdlocation.getLongitude());
			Log.i("MainActivity", "TTT::" + t);
		}
	}

	/**
	 * Inflates one row and appends its holder to holders, so its index matches its child position
	 * once addViews adds the view to viewline, then applies the same rendering as changeHolder.
	 */
	@SuppressLint("ResourceAsColor")
	private View getStationView(StationInfo item, final int pos, int size) {
		View view = View.inflate(this, R.layout.item_busline_station_h, null);
		MyHolder holder = new MyHolder(view);
		holders.add(holder);
		if (t == pos) {
			holder.text1.setTextColor(Color.parseColor("#469ef6"));
			holder.text1.setText(StrUtil.nullToStr(item.station_name) + "(最近)");
		} else {
			holder.text1.setTextColor(Color.parseColor("#000000"));
			if (noticeInfo == null) {
				holder.text1.setText(StrUtil.nullToStr(item.station_name));
			} else {
				if (noticeInfo.stationItem == pos) {
					setText(holder.text1, item.station_name);
				} else {
					holder.text1.setText(StrUtil.nullToStr(item.station_name));
				}
			}
		}
		holder.text1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doClickItem(pos);
			}
		});

		if (pos == 0) {
			holder.line4.setVisibility(View.VISIBLE);
			holder.view2.setVisibility(View.VISIBLE);
			holder.stationnumber.setBackgroundResource(R.drawable.line_start);
			holder.stationnumber.setText("");
		} else if (pos == size - 1) {
			holder.line4.setVisibility(View.GONE);
			holder.view2.setVisibility(View.INVISIBLE);
			holder.stationnumber.setBackgroundResource(R.drawable.line_end);
			holder.stationnumber.setText("");
		} else {
			holder.line4.setVisibility(View.GONE);
			holder.view2.setVisibility(View.VISIBLE);
			holder.stationnumber.setText((pos + 1) + "");
		}

		if (item.inStation == 1) {
			holder.num1.setVisibility(View.VISIBLE);
			holder.num11.setVisibility(View.VISIBLE);
			holder.num1.setText("");
			if (item.inStationlist.size() > 0) {
				holder.num11.setText(item.inStationlist.get(0).bus_no + "");
			} else {
				holder.num11.setText("");
			}
		} else if (item.inStation > 0) {
			holder.num11.setVisibility(View.VISIBLE);
			holder.num1.setVisibility(View.VISIBLE);
			if (item.inStationlist.size() > 0) {
				holder.num11.setText(item.inStationlist.get(0).bus_no + "");
			} else {
				holder.num11.setText("");
			}
		} else {
			holder.num1.setVisibility(View.INVISIBLE);
			holder.num11.setText("");
		}
		
		
			if ( item.positionState==1) {
				holder.line3.setVisibility(View.INVISIBLE);
				holder.line2.setVisibility(View.VISIBLE);
				if (item.outStation == 1) {
					holder.num2.setVisibility(View.VISIBLE);
					holder.num2.setText("");
					if (item.outStationlist.size() > 0) {
						holder.num22.setText(item.outStationlist.get(0).bus_no + "");
					} else {
						holder.num22.setText("");
					}
				} else if (item.outStation > 0) {
					holder.num2.setVisibility(View.VISIBLE);
					if (item.outStationlist.size() > 0) {
						holder.num22.setText(item.outStationlist.get(0).bus_no + "");
					} else {
						holder.num22.setText("");
					}
				} else {
					holder.num2.setVisibility(View.INVISIBLE);
					holder.num22.setText("");
				}
			} else if ( item.positionState==2) {
				holder.line2.setVisibility(View.INVISIBLE);
				holder.line3.setVisibility(View.VISIBLE);
				if (item.outStation == 1) {
					holder.num3.setVisibility(View.VISIBLE);
					holder.num3.setText("");
					if (item.outStationlist.size() > 0) {
						holder.num33.setText(item.outStationlist.get(0).bus_no + "");
					} else {
						holder.num33.setText("");
					}
				} else if (item.outStation > 0) {
					holder.num3.setVisibility(View.VISIBLE);
					if (item.outStationlist.size() > 0) {
						holder.num33.setText(item.outStationlist.get(0).bus_no+"");
					} else {
						holder.num33.setText("");
					}
				} else {
					holder.num3.setVisibility(View.INVISIBLE);
					holder.num33.setText("");
				}
			} else {
				holder.line2.setVisibility(View.INVISIBLE);
				holder.line3.setVisibility(View.INVISIBLE);
			}
		
		if (pos == 0) {
			if (item.insta == 1) {
				holder.num4.setVisibility(View.VISIBLE);
				holder.num4.setText("");
				if (item.inStalist.size() > 0) {
					holder.num44.setText(item.inStalist.get(0).bus_no + "");
					Log.i("MainActivity", "4Bus:" + item.inStalist.get(0).bus_no + "pos:" + pos);
				} else {
					holder.num44.setText("");
				}
			} else if (item.insta > 0) {
				holder.num4.setVisibility(View.VISIBLE);
				if (item.inStalist.size() > 0) {
					holder.num44.setText(item.inStalist.get(0).bus_no + "");
					Log.i("MainActivity", "4Bus:" + item.inStalist.get(0).bus_no + "pos:" + pos);
				} else {
					holder.num44.setText("");
				}
			} else {
				holder.num4.setVisibility(View.INVISIBLE);
				holder.num44.setText("");
			}
		}else{
			holder.num4.setVisibility(View.INVISIBLE);
			holder.num44.setText("");
		}
		
		return view;
	}

	/**
	 * Fills the header for line; baseLine must already be set because the notice is read from
	 * baseLine.message.
	 */
	protected void setData(BusLineInfo line) {
		from.setText(line.firsts);
		to.setText(line.lasts);
		time.setText("首末班  " + line.first_bus_time + "-" + line.last_bus_time);
		price.setText("票价：" + line.ticketprice + "元");
		// message is parsed as a JSON object keyed by lineud whose values hold a "message" field;
		// bad JSON or a missing key throws and the catch hides the notice.
		if (!TextUtils.isEmpty( baseLine.message)) {
			try {
				notice.setVisibility(View.VISIBLE);
				JSONObject obj=JSON.parseObject(baseLine.message);
				String content =JSON.parseObject(obj.getString(line.lineud)).getString("message");
				notice.setText(content);
			} catch (Exception e) {
				notice.setVisibility(View.GONE);
			}
		} else {
			notice.setVisibility(View.GONE);
		}
	}

	/**
	 * Rereads the reminder from AppConfig.noticeService and redraws the existing rows, so the
	 * label and nearest station reflect any change made while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(locationReceiver, new IntentFilter("com.zenmemex.findlocation"));
		checkNotice();
		if (baseLine != null) {
			if (isup == 0) {
				addViews(baseLine.line0.stations);
			} else {
				addViews(baseLine.line1.stations);
			}
		}
	}

	/**
	 * Keeps the service's reminder only if it is for this line and the shown direction: up_or_down
	 * equal to line0's lineud with isup 0, to line1's with isup 1. Otherwise noticeInfo becomes
	 * null and no row gets the "(提醒)" label.
	 */
	private void checkNotice() {
		noticeInfo = AppConfig.noticeService.noticeInfo;
		if (baseLine == null || noticeInfo == null) {
			noticeInfo = null;
		} else {
			if ((isup == 0 && baseLine.line0.lineud.equals(noticeInfo.up_or_down))&&noticeInfo.busLineBase.line_no.equals(base.line_no)) {
				noticeInfo = AppConfig.noticeService.noticeInfo;
			} else if ((isup == 1 && baseLine.line1.lineud.equals(noticeInfo.up_or_down))&&noticeInfo.busLineBase.line_no.equals(base.line_no)) {
				noticeInfo = AppConfig.noticeService.noticeInfo;
			} else {
				noticeInfo = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(locationReceiver);
	}

	/**
	 * Removing message 1 stops the 15 s refresh loop that getLineInfo keeps rescheduling.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(1);
	}

	/**
	 * Views of one station row, bound by ViewUtil.inject; several fields bind to an id with
	 * another number: num1 to R.id.num11, num11 to R.id.num1, num2 to R.id.num22, num22 to
	 * R.id.num2, num3 to R.id.num33, num33 to R.id.num3, num4 to R.id.num41 and num44 to
	 * R.id.num4.
	 */
	public class MyHolder {
		@ViewInject(id = R.id.line2)
		View line2;
		@ViewInject(id = R.id.line3)
		View line3;
		@ViewInject(id = R.id.text1)
		TextView text1;
		@ViewInject(id = R.id.num41)
		TextView num4;
		@ViewInject(id = R.id.num1)
		TextView num11;
		@ViewInject(id = R.id.num22)
		TextView num2;
		@ViewInject(id = R.id.num2)
		TextView num22;
		@ViewInject(id = R.id.num33)
		TextView num3;
		@ViewInject(id = R.id.num3)
		TextView num33;
		@ViewInject(id = R.id.num4)
		TextView num44;
		@ViewInject(id = R.id.num11)
		TextView num1;
		@ViewInject(id = R.id.stationnumber)
		TextView stationnumber;
		@ViewInject(id = R.id.line4)
		View line4;
		@ViewInject(id = R.id.view2)
		View view2;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}

	/**
	 * Sets the title and the saved checkbox from base.is_collect: "0" is unchecked, any other
	 * non-blank value checked, and a blank value leaves the box untouched.
	 */
	private void initView() {
		title.setText(base.line_name);
		if(StringUtil.isNotBlank(base.is_collect)){
			if("0".equals(base.is_collect)){
				text1.setChecked(false);
				text1.setText(R.string.shoucang_false);
			}else{
				text1.setChecked(true);
				text1.setText(R.string.shoucang_true);
			}
		}
	}

	/**
	 * -1 while no station panel has been opened for the shown direction; otherwise the tapped row
	 * index, used to refill the panel after each bus update.
	 */
	private int clickItem = -1;

	/**
	 * Fills the station panel for pos and shows it in a new popup 180 dp wide at full height on
	 * the right, dimming the window to alpha 0.5 until dismissal restores 1; the panel view is
	 * inflated once and reused.
	 */
	@SuppressLint("NewApi")
	protected void doClickItem(int pos) {
		clickItem = pos;
		if (view == null) {
			getStationInfoView();
		}
		setView(pos);
		popView1 = PopView.getList(this, view, DpUtil.Dp2Px(getApplicationContext(), 180), ViewGroup.LayoutParams.MATCH_PARENT);
		popView1.setBackgroundDrawable(new ColorDrawable(0));
		PopView.backgroundAlpha(this, 0.5f);
		popView1.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				PopView.backgroundAlpha(BusLineDetailActivity.this, 1f);
			}
		});
		popView1.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
	}

	/**
	 * Copy of busAddrs without is_stop 2 entries, rebuilt by each setView call; it keeps busAddrs'
	 * is_station order.
	 */
	private List<BusAddr> busAddrs2 = new ArrayList<BusAddr>();

	/**
	 * Finds the nearest bus at or before the tapped station. Only buses with is_stop other than 2
	 * count. Because busAddrs is sorted by is_station ascending, t ends as the last index whose
	 * is_station (1-based) <= pos + 1, the tapped row being 0-based. The switch then shows that bus and up to two earlier ones (t-1,
	 * t-2), nearest first.
	 */
	private void setView(int pos) {
		busAddrs2.clear();
		int size = busAddrs.size();
		for (int ii = 0; ii < size; ii++) {
			if (busAddrs.get(ii).is_stop != 2) {
				busAddrs2.add(busAddrs.get(ii));
			}
		}
		// This local t hides the field holding the nearest station; here it indexes busAddrs2.
		int t = -1;
		// No buses, or the first sorted bus past the tapped station, means no waiting bus; -1
		// selects the "暂无候车" layout.
		if (busAddrs2.size() == 0 || busAddrs2.get(0).is_station > pos + 1) {
			t = -1;
		} else {
			// The loop stops before the last element; the check after it covers the case where
			// every bus is at or before the tapped station.
			for (int i = 0; i < busAddrs2.size()-1; i++) {
				if (busAddrs2.get(i).is_station <= pos + 1) {
					t = i;
					if (busAddrs2.get(i + 1).is_station > pos + 1) {
						break;
					}
				}
			}
			if (busAddrs2.get(busAddrs2.size() - 1).is_station <= pos + 1) {
				t = busAddrs2.size() - 1;
			}
		}
		// The title comes from the shown direction's station list, so pos must be a valid index
		// into it.
		if (isup == 0) {
			tvtitle.setText(baseLine.line0.stations.get(pos).station_name);
		} else {
			tvtitle.setText(baseLine.line1.stations.get(pos).station_name);
		}
		// Example: buses at is_station 2, 4 and 7 with pos 4 give t = 1, so case 1 shows 1 stop
		// for the bus at 4 and 3 stops for the bus at 2.
		switch (t) {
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
			// Stops left is pos + 1 minus is_station. Example: tap position 5 with a bus at
			// is_station 3 gives "3". A result of "0" shows the rightnow text instead of a number.
			setTextStr(tvz1, tvdistance1, tvwaitmes1, getDirString("" + (pos + 1 - busAddrs2.get(t).is_station)));
			// Distance runs from the bus's station to station number pos + 1, both 1-based
			// in getDir. Example: getDir(3, 6) measures stations.get(2) to stations.get(5).
			tvdistance1.setText(getDir(busAddrs2.get(t).is_station, pos + 1));
			break;
		// Two candidates: the bus at t and the one before it in sorted order, which is at the same
		// or an earlier station.
		case 1:
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.GONE);
			setTextStr(tvz1, tvdistance1, tvwaitmes1, getDirString("" + (pos + 1 - busAddrs2.get(t).is_station)));
			setTextStr(tvz2, tvdistance2, tvwaitmes2, getDirString("" + (pos + 1 - busAddrs2.get(t - 1).is_station)));
			tvdistance1.setText(getDir(busAddrs2.get(t).is_station, pos + 1));
			tvdistance2.setText(getDir(busAddrs2.get(t - 1).is_station, pos + 1));
			break;
		// Three or more candidates: only t, t-1 and t-2 are shown, nearest first.
		default:
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
			setTextStr(tvz1, tvdistance1, tvwaitmes1, getDirString("" + (pos + 1 - busAddrs2.get(t).is_station)));
			setTextStr(tvz2, tvdistance2, tvwaitmes2, getDirString("" + (pos + 1 - busAddrs2.get(t - 1).is_station)));
			setTextStr(tvz3, tvdistance3, tvwaitmes3, getDirString("" + (pos + 1 - busAddrs2.get(t - 2).is_station)));
			tvdistance1.setText(getDir(busAddrs2.get(t).is_station, pos + 1));
			tvdistance2.setText(getDir(busAddrs2.get(t - 1).is_station, pos + 1));
			tvdistance3.setText(getDir(busAddrs2.get(t - 2).is_station, pos + 1));
			break;
		}
	}

	/**
	 * A "0" count means the bus is at the station: the rightnow string replaces the number and the
	 * distance and tvz views are hidden; any other string is shown as is with both views visible.
	 */
	@SuppressLint("ResourceAsColor")
	private void setTextStr(TextView tvz, TextView tvdis, TextView tv, String string) {
		if ("0".equals(string)) {
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setText(getString(R.string.rightnow));
			tvdis.setVisibility(View.GONE);
			tvz.setVisibility(View.GONE);
		} else {
			tv.setText(string);
			tv.setTextColor(getResources().getColor(R.color.black));
			tvdis.setVisibility(View.VISIBLE);
			tvz.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * start and end are 1-based station numbers in the shown direction; unlike getNearByStation,
	 * both points use the stations' raw lat and lng without conversion.
	 */
	private String getDir(int start, int end) {
		List<StationInfo> list = new ArrayList<StationInfo>();
		if (isup == 0) {
			list.addAll(baseLine.line0.stations);
		} else {
			list.addAll(baseLine.line1.stations);
		}
		StationInfo startinfo = list.get(start - 1);
		StationInfo endinfo = list.get(end - 1);
		double dis = DistanceUtil.getDistance(new LatLng(Double.parseDouble(startinfo.lat), Double.parseDouble(startinfo.lng)),
				new LatLng(Double.parseDouble(endinfo.lat), Double.parseDouble(endinfo.lng)));
		return getDirDesc(dis);
	}

	/**
	 * Below 1000 m the distance is truncated to whole metres, e.g. 850.7 gives "850米"; from 1000 m
	 * on it is divided by 1000 and formatted by FormatUtil.floatAnd2 with the kilometre unit.
	 */
	private String getDirDesc(double dis) {
		return dis < 1000 ? (int) dis + "米" : (FormatUtil.floatAnd2(dis / 1000) + "公里");
	}

	/**
	 * Views of the station panel, cached by getStationInfoView and null until the first panel is
	 * built; the sets numbered 1, 2 and 3 hold the first, second and third candidate bus.
	 */
	private TextView tvwaitmes2;
	private TextView tvwaitmes1;
	private TextView tvwaitmes3;
	private TextView tvdistance1;
	private TextView tvdistance2;
	private TextView tvdistance3;
	private TextView tvz1;
	private TextView tvz2;
	private TextView tvz3;
	private View ll1;
	private View ll2;
	private View ll3;
	private TextView tvtitle;
	private PopupWindow popView1;
	private View view;
	private View view1;
	private View view2;

	/**
	 * Returns its argument unchanged, so the stop count reaches setTextStr as the plain decimal
	 * string.
	 */
	private String getDirString(String string) {
		return string;
	}

	/**
	 * Inflates the panel layout and caches its views in fields; callers check view for null first,
	 * so this runs at most once per activity.
	 */
	private View getStationInfoView() {
		view = View.inflate(this, R.layout.view_stationinfo, null);
		tvtitle = (TextView) view.findViewById(R.id.tvtitle);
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
}
