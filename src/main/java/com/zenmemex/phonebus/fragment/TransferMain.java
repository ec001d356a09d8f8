/*
 * Shows public transit route plans between two points handed to the constructor, as a list with
 * four policy tabs. `setView` must inflate `view` before `initView` runs, because `InitTextView`
 * and `InitTextBar` look up children of that view. `initView` creates the route search with this
 * fragment as listener, builds the start and end plan nodes, and starts a time-first search. Each
 * tab click reuses those nodes with a different policy. Results arrive asynchronously in
 * `onGetTransitRouteResult`, which refills the shared `lines` list and pushes it into the list
 * adapter.
 */
package com.zenmemex.phonebus.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.bean.config.AppConfig;
import com.zenmemex.adapter.TransferLineListAdapter;
import com.zenmemex.service.LocationService;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseFinalFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The fragment has only an argument constructor, so the lint check for a no-argument fragment
 * constructor is silenced here.
 */
@SuppressLint("ValidFragment")
public class TransferMain extends BaseFinalFragment implements
		OnGetRoutePlanResultListener {
	private RoutePlanSearch mSearch;
	View view;
	public static int currIndex;
	/**
	 * Holds the route lines of the latest successful search; it is cleared and refilled in place,
	 * then handed to the adapter.
	 */
	private List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
	private TextView tvs, tve;
	@ViewInject(id = R.id.listView1)
	private ListView listView1;
	private LatLng startlatLng, endlatlng;
	private TextView view1, view2, view3, view4;
	private TextView barText;
	private String start, end;

	SharedPreferences userInfo;
	private PlanNode stNode, enNode;
	@ViewInject(id = R.id.swip_index)
	private SwipeRefreshLayout refreshLayout;
	private TransferLineListAdapter adapter;

	/**
	 * The two coordinates become plan nodes in `initView`; the two names fill the header text
	 * views and the adapter.
	 */
	public TransferMain(LatLng startlatLng, String start, LatLng endlatlng,
			String end) {
		super();
		this.startlatLng = startlatLng;
		this.endlatlng = endlatlng;
		this.start = start;
		this.end = end;
	}

	@SuppressLint("NewApi")
	public void InitTextView() {
		ImageView button = (ImageView) view.findViewById(R.id.btnsx);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		view1 = (TextView) view.findViewById(R.id.tv_guid1);
		view2 = (TextView) view.findViewById(R.id.tv_guid2);
		view3 = (TextView) view.findViewById(R.id.tv_guid3);
		view4 = (TextView) view.findViewById(R.id.tv_guid4);
		listView1 = (ListView) view.findViewById(R.id.listView1);
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
		view4.setOnClickListener(new txListener(3));
		tvs = (TextView) view.findViewById(R.id.tvs);
		tve = (TextView) view.findViewById(R.id.tve);

		tvs.setText(start);
		tve.setText(end);
		// The adapter starts with no routes; it receives them later through `setTs` once a search
		// succeeds.
		adapter = new TransferLineListAdapter(getActivity());
		adapter.setEnd(end);
		adapter.setStart(start);
		listView1.setAdapter(adapter);
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// The progress dialog is cancelled first on every callback, whether or not the search
		// succeeded.
		dialog.cancel();
		// An ambiguous-address result passes this check and the next one, so it shows both the
		// not-found toast and the ambiguity toast before returning.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

			Toast.makeText(getActivity(), "抱歉，起终点或途经点地址有岐义",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The list changes only on success; on any other error the previously shown routes stay in
		// the list.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			lines.clear();
			lines.addAll(result.getRouteLines());
			Toast.makeText(getActivity(), "路径规划成功！", Toast.LENGTH_SHORT)
					.show();
			adapter.setTs(lines);
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
	

	}

	/**
	 * The index fixed at construction chooses both where the cursor moves and which transit policy
	 * the search uses.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			// The cursor moves by whole cursor widths; with the width set to a quarter screen in
			// `InitTextBar` (270 px on a 1080 px screen), index 2 gives a left margin of 540.
			ll.leftMargin = index * barText.getWidth();
			barText.setLayoutParams(ll);
			switch (index) {
			case 0:
				// This tab searches only when a device location is known; the other three tabs
				// always search and use the location check only to decide whether to show the
				// dialog.
				if (LocationService.bdlocation != null) {
					dialog.show();
					// 换乘搜索
					mSearch.transitSearch((new TransitRoutePlanOption())
							.city(AppConfig.getSharedPreferences().getString(
									"cityName", "怀化"))
							.from(stNode)
							.to(enNode)
							.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST));
					// Logs the city name passed to the search, read with the same fixed default.
					Log.i("MainActivity", AppConfig.getSharedPreferences()
							.getString("cityName", "怀化"));
					Log.i("MainActivity", AppConfig.getSharedPreferences()
							.getString("cityName", "怀化"));
					Log.i("MainActivity", AppConfig.getSharedPreferences()
							.getString("cityName", "怀化"));
					Log.i("MainActivity", AppConfig.getSharedPreferences()
							.getString("cityName", "怀化"));

				}
				break;
			case 1:
				// Walk-first policy; the start and end nodes are the same ones built in
				// `initView`.
				if (AppConfig.locationService != null && LocationService.bdlocation != null) {
					dialog.show();
				}
				// 换乘搜索
				mSearch.transitSearch((new TransitRoutePlanOption())
						.city(AppConfig.getSharedPreferences().getString(
								"cityName", "怀化"))
						.from(stNode)
						.to(enNode)
						.policy(TransitRoutePlanOption.TransitPolicy.EBUS_WALK_FIRST));
				break;
			case 2:
				if (AppConfig.locationService != null && LocationService.bdlocation != null) {
					dialog.show();
				}
				// 换乘搜索
				mSearch.transitSearch((new TransitRoutePlanOption())
						.city(AppConfig.getSharedPreferences().getString(
								"cityName", "怀化"))
						.from(stNode)
						.to(enNode)
						.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TRANSFER_FIRST));
				break;
			case 3:
				if (AppConfig.locationService != null && LocationService.bdlocation != null) {
					dialog.show();
				}
				// 换乘搜索
				mSearch.transitSearch((new TransitRoutePlanOption())
						.city(AppConfig.getSharedPreferences().getString(
								"cityName", "怀化"))
						.from(stNode)
						.to(enNode)
						.policy(TransitRoutePlanOption.TransitPolicy.EBUS_NO_SUBWAY));
				break;
			}
		}
	}

	/**
	 * Integer division sizes the cursor to one of four equal tab slots; for example, 1081 px gives
	 * 270 px.
	 */
	public void InitTextBar() {
		barText = (TextView) view.findViewById(R.id.cursor);
		Display currDisplay = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();// 获取屏幕当前分辨率
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		int displayWidth = dm.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText
				.getLayoutParams();
		lp.width = displayWidth / 4;// 设置宽度
		barText.setLayoutParams(lp);
	}

	@Override
	public View setView() {
		// Inflated without a parent; the stored `view` is the root that every later `findViewById`
		// here searches.
		view = View.inflate(getActivity(), R.layout.hcmain, null);
		return view;
	}

	@Override
	public void initView() {
		userInfo = AppConfig.getSharedPreferences();
		InitTextView();
		InitTextBar();
		// The listener is registered before the first search so that its asynchronous result
		// reaches `onGetTransitRouteResult`.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// 设置起终点信息
		stNode = PlanNode.withLocation(startlatLng);
		enNode = PlanNode.withLocation(endlatlng);
		// The search below runs even when no location is known; the callback then cancels a dialog
		// that was never shown.
		if (AppConfig.locationService != null && LocationService.bdlocation != null) {
			dialog.show();
		}
		// The initial search uses the time-first policy, like tab 0, with the city name from
		// shared preferences and a fixed fallback.
		mSearch.transitSearch((new TransitRoutePlanOption())
				.city(AppConfig.getSharedPreferences().getString("cityName",
						"怀化")).from(stNode).to(enNode)
				.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST)); // policy为选乘策略
	}

	@Override
	public void initData() {
	}
}
