/*
 * Shows the details of one transit route plan taken from AppConfig.line, with the start and end
 * names from the "start" and "end" intent extras. initView copies the plan into the static
 * routeLine and gives the list its adapter. After a 500 ms delay it runs handleView, which fills
 * the header with the vehicle names, total distance, walking distance and duration. It then hands
 * the plan's steps to the adapter. A missing plan shows an error toast and closes the screen
 * instead.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.bean.config.AppConfig;
import com.zenmemex.adapter.SearchInfoAdapter;
import com.zenmemex.util.FormatUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchLineInfoActivity extends BaseActivity {
	/**
	 * Public and static, so it is shared across instances and reachable from other classes;
	 * initView overwrites it from AppConfig.line each time this screen is built.
	 */
	public static TransitRouteLine routeLine;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.text1)
	TextView text1;
	@ViewInject(id = R.id.listview)
	private ListView listview;
	@ViewInject(id = R.id.mainline)
	LinearLayout mainline;
	@ViewInject(id = R.id.t1)
	TextView t1;
	@ViewInject(id = R.id.t2)
	TextView t2;
	@ViewInject(id = R.id.t3)
	TextView t3;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	private SearchInfoAdapter adapter;
	@ViewInject(click = "back", id = R.id.title_right)
	private View title_right;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			startActivity(new Intent(this, MapSearchInfoActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_searchlineinfo);
		initView();
	}

	private void initView() {
		title.setText("" + getString(R.string.huanchengdetail));
		routeLine = AppConfig.line;
		String start = getIntent().getStringExtra("start");
		String end = getIntent().getStringExtra("end");
		// Nothing is drawn for a missing plan, and the delayed task below is never posted.
		if (routeLine == null) {
			toastShow(R.string.data_error);
			finish();
		} else {
			adapter = new SearchInfoAdapter(this);
			adapter.setStartnode(start);
			adapter.setEndnode(end);
			listview.setAdapter(adapter);
			// The header is filled before the steps reach the adapter; both run on the handler of
			// the thread that builds the screen, half a second later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					handleView(routeLine);
					adapter.setTs(routeLine.getAllStep());
					adapter.notifyDataSetChanged();
				}
			}, 500);
		}

	}

	private void handleView(TransitRouteLine line) {
		List<TransitStep> list = line.getAllStep();
		int walk = 0;
		List<String> ways = new ArrayList<String>();
		if (list != null) {
			for (TransitStep transitStep : list) {
				if (transitStep.getStepType() == TransitStep.TransitRouteStepType.WAKLING) {
					Log.i("MainActivity", "WALK:" + transitStep.getInstructions());
					walk += transitStep.getDistance();
					// Walking steps skip the blank log line written for the other step kinds.
					continue;
				} else if (transitStep.getStepType() == TransitStep.TransitRouteStepType.BUSLINE) {
					ways.add(transitStep.getVehicleInfo().getTitle());
					Log.i("MainActivity", "BUSLINE:" + transitStep.getInstructions());
					Log.i("MainActivity", "BUSLINE:" + transitStep.getVehicleInfo().getTitle());
					Log.i("MainActivity", "BUSLINE:" + transitStep.getExit().getTitle());
				} else if (transitStep.getStepType() == TransitStep.TransitRouteStepType.SUBWAY) {
					ways.add(transitStep.getVehicleInfo().getTitle());
					Log.i("MainActivity", "SUBWAY:" + transitStep.getInstructions());
					Log.i("MainActivity", "SUBWAY:" + transitStep.getVehicleInfo().getTitle());
					Log.i("MainActivity", "SUBWAY:" + transitStep.getExit().getTitle());

				}
				Log.i("MainActivity", "");
			}
		}
		// A route made only of walking has no vehicle name, so the first name slot is hidden.
		if (ways.size() == 0) {
			text1.setVisibility(View.GONE);
		} else {
			text1.setVisibility(View.VISIBLE);
			text1.setText(ways.get(0));
		}

		// Starts at 1 because the first name is already in text1; each further name is appended as
		// a new row, so running this twice would duplicate the rows.
		for (int i = 1; i < ways.size(); i++) {
			mainline.addView(getLineView(ways.get(i)));
		}
		t1.setText(getDis(line.getDistance()));
		t3.setText(getDis(walk));
		t2.setText(getTime(line.getDuration()));
	}

	/**
	 * Below 1000 the metres are printed as an integer, e.g. 850 gives "850m"; otherwise the value
	 * is shown in kilometres, e.g. 2350 goes through FormatUtil.floatAnd2(2.35f).
	 */
	private String getDis(int distance) {
		return distance < 1000 ? "" + distance + "m" : "" + FormatUtil.floatAnd2(distance / 1000f) + "Km";
	}

	/**
	 * The input is in seconds. Under 60 it prints the float itself, e.g. 45 gives "45.0秒". Under
	 * an hour it shows minutes, and otherwise hours, e.g. 5400 gives FormatUtil.floatAnd2(1.5f)
	 * with "小时".
	 */
	private String getTime(int t) {
		float time = (t * 1.0f);
		return time < 60 ? "" + time + "秒" : time / 60 < 60 ? "" + FormatUtil.floatAnd2((time / 60))
				+ "分钟" : ""
				+ FormatUtil.floatAnd2(((time / 60) / 60)) + "小时";
	}

	/**
	 * Builds one extra vehicle row by inflating it unattached; the caller adds it to mainline.
	 */
	private View getLineView(String string) {
		View view = View.inflate(this, R.layout.view_searchline, null);
		((TextView) view.findViewById(R.id.text2)).setText(string);
		return view;
	}
}
