/*
 * Runs a home screen whose title bar and four shortcut tiles open other screens, and whose list
 * shows bus lines near the device's last known location. Each onResume reloads the chosen city
 * from shared preferences. When LocationService holds a location, onResume asks the NearLine
 * service for lines and replaces the bases list, which both the adapter and the item click handler
 * read. The third tile either opens a card list or starts a QR scan, depending on the logged-in
 * user's type, state and audit state. A scan result goes through onActivityResult into payIt,
 * which parses it as a User and posts a recharge request whose error code picks the next screen.
 */
package com.zenmemex.phonebus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.bean.config.AppConfig;
import com.example.qr_codescan.MipcaActivityCapture;
import com.talviria.bean.BusLineBase;
import com.talviria.bean.CityInfo;
import com.talviria.bean.User;
import com.zenmemex.adapter.BusInfoListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.BusLineDetailActivity;
import com.zenmemex.phonebus.BusMsgActivity;
import com.zenmemex.phonebus.CityChoiceActivity;
import com.zenmemex.phonebus.MyShouCangActivity;
import com.zenmemex.phonebus.NearByStationActivity;
import com.zenmemex.phonebus.SearchActivity;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.phonebus.pay.SSCardListActivity;
import com.zenmemex.phonebus.pay.SSPayActivity;
import com.zenmemex.phonebus.pay.SSPayDetailActivity;
import com.zenmemex.service.LocationService;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseFinalFragment;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class FirstFrament extends BaseFinalFragment {
	/**
	 * ViewUtil.inject in setView fills every ViewInject field, and the click value names the
	 * method of this class that runs on tap, so renaming back or incluclick silently drops the
	 * click wiring.
	 */
	@ViewInject(id = R.id.listView1)
	private ListView listView1;
	@ViewInject(id = R.id.show_new)
	private View show_new;
	@ViewInject(id = R.id.liclue1, click = "incluclick")
	private View liclue1;
	@ViewInject(id = R.id.liclue2, click = "incluclick")
	private View liclue2;
	@ViewInject(id = R.id.liclue3, click = "incluclick")
	private View liclue3;
	@ViewInject(id = R.id.liclue4, click = "incluclick")
	private View liclue4;
	@ViewInject(id = R.id.title_left, click = "back")
	private TextView title_left;
	@ViewInject(id = R.id.title_mid, click = "back")
	private TextView title;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;
	private BusInfoListAdapter businfoAdapter;
	/**
	 * Parsed from the cityinfo preference on every resume; it stays null when nothing is stored,
	 * and the title then shows "--".
	 */
	private CityInfo ciryinfo;
	/**
	 * Raw text of the last successful scan, set in onActivityResult, read by payIt and passed on
	 * to SSPayActivity as the result extra.
	 */
	private String code;
	private User user;

	/**
	 * Backing list for the nearby lines; item clicks index straight into it, so it must keep the
	 * same contents and order as the list given to the adapter through setTs.
	 */
	private List<BusLineBase> bases = new ArrayList<BusLineBase>();

	/**
	 * Runs on the main thread; message 2, sent by setCar after 500 ms, re-decides the third tile's
	 * text and icon from the current AppConfig user.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				Log.i("MainActivity", "bool");

				// The null checks come first so the "1" comparisons never dereference a missing
				// user or type; only when all three fields equal "1" does the tile get
				// R.string.SK, otherwise it falls back to R.string.FK.
				if (AppConfig.userType != null && AppConfig.user != null
						&& "1".equals(AppConfig.userType.id)
						&& "1".equals(AppConfig.user.getState())
						&& "1".equals(AppConfig.user.getAduitstate())) {
					initInclu(liclue3, R.string.SK, R.drawable.shoukuan);
				} else {
					if (liclue3 != null) {
						initInclu(liclue3, R.string.FK, R.drawable.fukuan_bg);
					}
				}
				break;
			}
		}

	};

	/**
	 * Routes title taps; the right icon also hides the show_new badge that show_new() makes
	 * visible.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_mid:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.title_left:
			startActivity(new Intent(getActivity(), CityChoiceActivity.class));
			break;
		case R.id.title_right:
			startActivity(new Intent(getActivity(), BusMsgActivity.class));
			show_new.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Tiles 1 and 3 go through AppConfig.checkLogin first, tile 2 opens without it. Tile 3 uses
	 * the same three-field test as the handler and otherwise starts the scanner under request code
	 * 11, which onActivityResult matches.
	 */
	public void incluclick(View v) {
		switch (v.getId()) {
		case R.id.liclue1:
			if (AppConfig.checkLogin(getActivity())) {
				startActivity(new Intent(getActivity(), MyShouCangActivity.class));
			}
			break;
		case R.id.liclue2:
			startActivity(new Intent(getActivity(), NearByStationActivity.class));
			break;
		case R.id.liclue3:
			if (AppConfig.checkLogin(getActivity())) {
				if (AppConfig.userType != null && AppConfig.user != null
						&& "1".equals(AppConfig.userType.id)
						&& "1".equals(AppConfig.user.getState())
						&& "1".equals(AppConfig.user.getAduitstate())) {
					startActivity(new Intent(getActivity(),
							SSCardListActivity.class));
				} else {
					startActivityForResult(new Intent(getActivity(),
								MipcaActivityCapture.class), 11);

				}
			}
			break;
		case R.id.liclue4:
			((MainActivity) getActivity()).radio2.setChecked(true);
			break;
		}
	}

	@Override
	public View setView() {
		View v = View.inflate(getActivity(), R.layout.fragment_first, null);
		// Injection must happen here, before initView runs, because initView uses listView1 and
		// the tile views.
		ViewUtil.inject(this, v);
		return v;
	}

	@Override
	public void initView() {
		businfoAdapter = new BusInfoListAdapter(getActivity());
		listView1.setAdapter(businfoAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				// The tapped BusLineBase is serialized to JSON and passed as the line extra.
				startActivity(new Intent(getActivity(), BusLineDetailActivity.class).putExtra("line", JSON.toJSONString(bases.get(index))));
			}
		});
		initInclu(liclue1, R.string.shoucang, R.drawable.shoucang);
		initInclu(liclue2, R.string.nearbystation, R.drawable.nearby);
		initInclu(liclue4, R.string.zq, R.drawable.zhuanqian_bg);
		// The third tile starts as FK; handler message 2 may switch it later.
		initInclu(liclue3, R.string.FK, R.drawable.fukuan_bg);
		liclue4.setVisibility(View.GONE);
	}

	/**
	 * Each tile layout must contain R.id.text and R.id.img, otherwise findViewById returns null
	 * here.
	 */
	private void initInclu(View view, int tid, int imgid) {
		((TextView) view.findViewById(R.id.text)).setText(tid);
		((ImageView) view.findViewById(R.id.img)).setImageResource(imgid);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		String cityinfotxt = AppConfig.getSharedPreferences().getString(
				"cityinfo", null);
		// A missing preference passes null, which leaves ciryinfo null and takes the "--" branch.
		ciryinfo = JSON.parseObject(cityinfotxt, CityInfo.class);
		if (ciryinfo != null) {
			title_left.setText(ciryinfo.name);
		} else {
			title_left.setText("--");
		}
		if (LocationService.bdlocation != null) {
			setLocation(LocationService.bdlocation);
		}
	}

	/**
	 * Public entry for new locations as well as the resume path; a null location is ignored.
	 */
	public void setLocation(BDLocation bdLocation) {
		if (bdLocation != null) {
			getNearBy(new LatLng(bdLocation.getLatitude(), bdLocation
					.getLongitude()));
		}
	}

	private void getNearBy(LatLng latLng) {
		Map<String, String> map = new HashMap<String, String>();
		// Coordinates go out as their plain decimal text, e.g. 31.2 becomes "31.2".
		map.put("lat", latLng.latitude + "");
		map.put("lng", latLng.longitude + "");
		// Network errors are ignored, so the list keeps its previous lines.
		WebNetTool.getData(NetAddress.NearLine, map, new WebNetTool.INetBack() {
			@Override
			public void error(String msg) {
			}

			@Override
			public void back(MessageRespBean mb) {
				if (mb != null && "0000".equals(mb.getErrorcode())) {
					JSONObject json = JSONObject.parseObject(mb.getContent());
					if (json != null) {
						// Only an errorcode of "0000" with parseable content reaches this point,
						// and the list is cleared and refilled in place so the adapter keeps the
						// same object.
						bases.clear();
						bases.addAll(JSON.parseArray(json.getString("lines"),
								BusLineBase.class));
						businfoAdapter.setTs(bases);
						businfoAdapter.notifyDataSetChanged();
					}
				}
			}

		});
	}

	/**
	 * Defers the third-tile refresh by 500 ms through handler message 2.
	 */
	public void setCar(int num) {
		handler.sendEmptyMessageDelayed(2, 500);
	}

	public void show_new() {
		show_new.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, so a cancelled scan does nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 11:
				// result of the QR code scan
				Bundle bundle = data.getExtras();
				code = bundle.getString("result");
				payIt();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A blank code or JSON that cannot parse shows the same toast and stops, and a driver whose
	 * freeze state is "1" is refused. Otherwise the progress dialog opens and KCQRRecharge is
	 * called with the driver id, line number, qid and the fixed channel "ye".
	 */
	private void payIt() {
		if (StringUtil.isBlank(code)) {
			toastShow("不可识别的二维码");
		} else {
			try {
				user = JSON.parseObject(code, User.class);
			} catch (Exception e) {
				e.printStackTrace();
				toastShow("不可识别的二维码");
				return;
			}
			if (user != null) {
				if ("1".equals(user.getFreezestate())) {
					toastShow("该司机已经冻结");
				} else {
					dialog.show();
					Map<String, String> map = new HashMap<String, String>();
					// Appending "" turns each value into text; a null value becomes "null".
					map.put("driverid", user.getUserid() + "");
					map.put("channel", "ye");
					map.put("lineno", user.getLineno() + "");
					map.put("qid", user.getQid() + "");
					WebNetTool.getData(NetAddress.KCQRRecharge, map,
							new WebNetTool.INetBack() {

								@Override
								public void error(String msg) {
									dialog.cancel();
									DialogUtil.toast(getActivity(), msg);
								}

								@Override
								public void back(MessageRespBean mb) {
									if (mb != null) {
										// The response code picks the outcome: "0002" opens
										// SSPayActivity with the raw scan and the whole response,
										// "0004" shows the server's errorinfo, "0000" opens
										// SSPayDetailActivity with the content, and any other code
										// shows a failure toast.
										if ("0002".equals(mb.getErrorcode())) {
											startActivity(new Intent(
													getActivity(),
													SSPayActivity.class).putExtra(
													"result", code).putExtra(
													"data",
													JSON.toJSONString(mb)));
										} else if ("0004".equals(mb
												.getErrorcode())) {
											DialogUtil.toast(getActivity(),
													mb.getErrorinfo());
										} else if ("0000".equals(mb
												.getErrorcode())) {
											toActivity(
													new Intent()
															.putExtra("type",
																	"ye")
															.putExtra("data",
																	mb.getContent()),
													SSPayDetailActivity.class);
										} else {
											DialogUtil.toast(getActivity(),
													"支付失败");
										}
									}
									// Runs after every response, including a null one, so the
									// dialog opened in payIt closes on every return path; error()
									// closes it too.
									dialog.cancel();
								}

							});
				}

			}
		}
	}
}
