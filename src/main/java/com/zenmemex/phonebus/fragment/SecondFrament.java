/*
 * A transfer-route query screen: the user picks a start and an end point, and the pair is sent to
 * SearchListActivity. Request codes 11 (start) and 13 (end) open a map picker or a station query.
 * onActivityResult stores the result in startlatLng/startname or endlatlng/endName and the
 * matching label. search checks both points and the city, puts the pair at the head of a history
 * list and saves it as JSON under the preference key "SearchInfo". onResume reloads the city and
 * that history each time. setLocation makes the device fix the default start until the user picks
 * another one.
 */
package com.zenmemex.phonebus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.bean.config.AppConfig;
import com.talviria.bean.CityInfo;
import com.talviria.bean.SearchInfo;
import com.zenmemex.adapter.SearchInfoListAdapter;
import com.zenmemex.phonebus.SearchListActivity;
import com.zenmemex.phonebus.huancheng.MapChoiceActivity;
import com.zenmemex.util.PreferenceUtils;
import com.zenmemex.util.StringUtil;
import com.zenmemex.view.StationQuery;
import com.ixvera.phonebus.R;
import com.zenrovel.base.FinalFragment;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 换乘
 */
public class SecondFrament extends FinalFragment implements View.OnClickListener {

	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;
	/** 起点 */
	@ViewInject(id = R.id.tv1, click = "tvclick")
	private TextView tv1;
	@ViewInject(id = R.id.stext)
	private TextView stext;
	@ViewInject(id = R.id.ivhc)
	private ImageView ivhc;
	@ViewInject(id = R.id.tv2, click = "tvclick")
	private TextView tv2;
	@ViewInject(id = R.id.etext)
	private TextView etext;

	@ViewInject(id = R.id.tv)
	private TextView tv;
	@ViewInject(id = R.id.changequery, click = "search")
	private Button search;
	@ViewInject(id = R.id.lineslist)
	private ListView lineslist;
	@ViewInject(id = R.id.tvDesc)
	private TextView tvDesc;
	/**
	 * Display names of the chosen points, set by onActivityResult, by setLocation (start only) and
	 * swapped by the ivhc click.
	 */
	private String startname;
	private String endName;

	/**
	 * Search history, newest first, kept as JSON in preference "SearchInfo"; rebuilt from that
	 * preference on every onResume and rewritten by search and by the tvDesc click.
	 */
	private List<SearchInfo> searchInfos = new ArrayList<SearchInfo>();
	private List<SearchInfo> searchInfos1 = new ArrayList<SearchInfo>();
	private SearchInfoListAdapter adapter;
	/**
	 * Null until a point is chosen or a location fix arrives; search refuses to run while either
	 * end is null.
	 */
	private LatLng startlatLng;
	private LatLng endlatlng;
	private CityInfo cityInfo;
	/**
	 * Last device fix, static so it is shared by all instances and 0 until the first setLocation;
	 * setLocation compares the start against it to tell whether the start is still the fix.
	 */
	public static Double lat = 0d;
	public static Double lng = 0d;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			break;
		}
	}

	/**
	 * <B>方法名称：</B>点击<BR>
	 * <B>概要说明：</B><BR>
	 * 
	 * @param v
	 */
	public void tvclick(View v) {
		// Code 11 sets the start and code 13 the end in onActivityResult; the stext/etext clicks
		// in onClick reuse the same codes with StationQuery.
		switch (v.getId()) {
		case R.id.tv1:
			startActivityForResult(new Intent(getActivity(),
					MapChoiceActivity.class), 11);
			break;
		case R.id.tv2:
			startActivityForResult(new Intent(getActivity(),
					MapChoiceActivity.class), 13);
			break;
		}
	}

	/**
	 * 按起点和终点搜索换乘线路
	 * 
	 * @param v
	 */
	public void search(View v) {
		if (startlatLng == null || endlatlng == null) {
			Toast.makeText(getActivity(), getString(R.string.please_choice_start_end), Toast.LENGTH_LONG).show();
			return;
		}

		// 判断是否有相同的站点
		if (searchInfos.size() != 0) {
			// flag stays true only when no entry matches both names. Example: with history [A→B],
			// searching A→B again adds nothing, while B→A is added. Matching uses names only, so
			// an existing entry keeps its old coordinates and its place in the list.
			boolean flag = true;
			for (int i = 0; i < searchInfos.size(); i++) {// 取出集合中的SearchInfo
				if (StrUtil.nullToStr(searchInfos.get(i).sname).equals(StrUtil.nullToStr(startname))
						&& StrUtil.nullToStr(searchInfos.get(i).ename).equals(StrUtil.nullToStr(endName))) {
					flag = false;
					break;
				}
			}
			// The city check comes after the scan but before any change, so a missing city leaves
			// the history untouched.
			if (null == cityInfo) {
				DialogUtil.toast(getActivity(), "城市选择有误");
				return;
			}
			if (flag) {

				// Inserting at index 0 keeps the newest search first.
				searchInfos.add(0, new SearchInfo(startlatLng.latitude,
						startlatLng.longitude, startname, endlatlng.latitude,
						endlatlng.longitude, endName));
			}
		} else {
			if (null == cityInfo) {
				DialogUtil.toast(getActivity(), "城市选择有误");
				return;
			}
			searchInfos.add(0, new SearchInfo(startlatLng.latitude,
					startlatLng.longitude, startname, endlatlng.latitude,
					endlatlng.longitude, endName));
		}

		// 刷新列表
		adapter.setTs(searchInfos);
		adapter.notifyDataSetChanged();

		// 保存搜索记录
		PreferenceUtils.setPrefString(getActivity(), "SearchInfo",
				JSON.toJSONString(searchInfos));

		// Only this path passes "city"; opening an entry from the history list sends no city
		// extra.
		startActivity(new Intent(getActivity(), SearchListActivity.class)
				.putExtra("slat", startlatLng.latitude)
				.putExtra("slng", startlatLng.longitude)
				.putExtra("sname", startname).putExtra("elat", endlatlng.latitude)
				.putExtra("elng", endlatlng.longitude).putExtra("ename", endName).putExtra("city", cityInfo.name));

		Log.i("MainActivity", JSON.toJSONString(searchInfos));
	}

	/**
	 * <B>方法名称：</B>判断是否显示文字<BR>
	 * <B>概要说明：</B><BR>
	 */
	private void checkTextView() {
		// The header and tvDesc show only when history exists; a tvDesc click clears the history.
		if (null != searchInfos && searchInfos.size() > 0) {
			tv.setVisibility(View.VISIBLE);
			tvDesc.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
			tvDesc.setVisibility(View.GONE);
		}
	}

	@Override
	public View setView() {
		return View.inflate(getActivity(), R.layout.fragment_second, null);
	}

	@Override
	public void initView() {
		title_left.setVisibility(View.GONE);
		title.setText(R.string.huancheng);

		// startname may already hold the address from setLocation if a fix arrived before the view
		// existed.
		stext.setText(startname);
		adapter = new SearchInfoListAdapter(getActivity());
		lineslist.setAdapter(adapter);

		lineslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes searchInfos directly, so the adapter must be showing this same
				// list in the same order.
				SearchInfo searchInfo = searchInfos.get(position);
				startActivity(new Intent(getActivity(),
						SearchListActivity.class)
						.putExtra("slat", searchInfo.slat)
						.putExtra("slng", searchInfo.slng)
						.putExtra("sname", searchInfo.sname)
						.putExtra("elat", searchInfo.elat)
						.putExtra("elng", searchInfo.elng)
						.putExtra("ename", searchInfo.ename));

			}
		});

		ivhc.setOnClickListener(this);
		tvDesc.setOnClickListener(this);
		stext.setOnClickListener(this);
		etext.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The city is reloaded on every resume; when it is blank, cityInfo becomes null and search
		// refuses to run.
		String city = AppConfig.getSharedPreferences().getString(
				"cityinfo", "");
		if (StringUtil.isNotBlank(city)) {
			cityInfo = JSON.parseObject(city, CityInfo.class);
		} else {
			cityInfo = null;
		}
		// 读取到搜索的List
		String json = PreferenceUtils.getPrefString(getActivity(),
				"SearchInfo", "");
		// Clearing before addAll stops repeated resumes from duplicating entries; a blank
		// preference leaves the list empty.
		searchInfos.clear();
		if (StringUtil.isNotBlank(json)) {
			searchInfos.addAll(JSON.parseArray(json, SearchInfo.class));
		}

		adapter.setTs(searchInfos);
		adapter.notifyDataSetChanged();

		// 判断是否显示
		checkTextView();
	}

	@Override
	public void initData() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 22 is handled the same way as RESULT_OK; both read string extras "lat", "lng"
		// and "value".
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 11:
				// Coordinates arrive as string extras and are converted with StrUtil.nullToDouble.
				startlatLng = new LatLng(StrUtil.nullToDouble(data.getStringExtra("lat")), StrUtil.nullToDouble(data.getStringExtra("lng")));
				startname = data.getStringExtra("value");
				stext.setText(startname);

				break;
			case 13:
				endlatlng = new LatLng(StrUtil.nullToDouble(data.getStringExtra("lat")), StrUtil.nullToDouble(data.getStringExtra("lng")));
				endName = data.getStringExtra("value");
				etext.setText(endName);
				break;
			}
		}
		else if (resultCode == 22){
			switch (requestCode) {
			case 11:
				Log.i("MainActivity",
						"lat" + data.getStringExtra("lat") + "::::lon"
								+ data.getStringExtra("lng"));
				startlatLng = new LatLng(StrUtil.nullToDouble(data.getStringExtra("lat")),
						StrUtil.nullToDouble(data.getStringExtra("lng")));
				startname = data.getStringExtra("value");
				stext.setText(startname);
				break;
			case 13:
				Log.i("MainActiivty",
						"lat" + data.getStringExtra("lat") + "::::lon"
								+ data.getStringExtra("lng"));
				endlatlng = new LatLng(StrUtil.nullToDouble(data.getStringExtra("lat")),
						StrUtil.nullToDouble(data.getStringExtra("lng")));
				endName = data.getStringExtra("value");
				etext.setText(endName);
				break;
			}
		}
	}

	/**
	 * 设置当前位置
	 * 
	 * @param location
	 */
	public void setLocation(BDLocation location) {
		// Until the user picks another start, the fix is the start: its point and its address
		// as the name. A picked start keeps both.
		if (startlatLng == null || (startlatLng.latitude == lat && startlatLng.longitude == lng)) {
			startlatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			startname = location.getAddrStr();
			if (stext != null) {
				stext.setText(startname);
			}
		}

		// lat/lng are updated after the check, so the check compares against the previous fix.
		// Example: the first fix (30.1, 120.2) becomes the start; the next fix (30.2, 120.3) finds
		// the start still equal to (30.1, 120.2), so the start moves to the new fix.
		lat = location.getLatitude();
		lng = location.getLongitude();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivhc:
			// The labels and the fields below are swapped together, so the shown names stay
			// matched to the stored points.
			String text1 = stext.getText().toString();
			String text2 = etext.getText().toString();
			stext.setText(text2);
			etext.setText(text1);
			// 起点和终点的坐标与名称一并交换
			LatLng tempLatLng = startlatLng;
			startlatLng = endlatlng;
			endlatlng = tempLatLng;
			String tempName = startname;
			startname = endName;
			endName = tempName;
			break;

		case R.id.stext:
			startActivityForResult(new Intent(getActivity(),
					StationQuery.class), 11);
			break;

		case R.id.etext:
			startActivityForResult(new Intent(getActivity(),
					StationQuery.class), 13);
			break;
		case R.id.tvDesc:
			// Clears the list, hides the header and overwrites the stored history with an empty
			// JSON array.
			searchInfos.clear();
			adapter.setTs(searchInfos);
			adapter.notifyDataSetChanged();
			checkTextView();
			PreferenceUtils.setPrefString(getActivity(), "SearchInfo",
					JSON.toJSONString(searchInfos));
			break;
		}
	}

}
