/*
 * Lists transit route options, one row per TransitRouteLine, and opens SearchLineInfoActivity for
 * the tapped route. handleView walks the route's steps, adding walking distances into one total
 * and collecting the vehicle title of each bus or subway step in order. The first title goes in
 * text1, and each later title gets its own inflated row in mainline. getDis and getTime format the
 * distances and duration. A tap hands the route over through the static AppConfig.line field and
 * passes the start and end names set on this adapter as intent extras.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.bean.config.AppConfig;
import com.zenmemex.phonebus.SearchLineInfoActivity;
import com.zenmemex.util.FormatUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 换乘列表
 */
public class TransferLineListAdapter extends BAdapter<TransitRouteLine> {
	/**
	 * These start and end names come from the caller and are read only when a row is tapped, so
	 * the values held at tap time are the ones sent.
	 */
	private String start;
	private String end;

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public TransferLineListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_searchinfo, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		handleView(position, holder);
		// The listeners are set on every bind, not only on inflate, so a recycled row opens the
		// route at its current position.
		holder.line1.setOnClickListener(new View.OnClickListener() {// 第一条 item

					@Override
					public void onClick(View v) {
						Log.i("MainActivity", "POS:" + position);
						// The route object is passed through this static field, not the intent;
						// only the start and end strings travel as extras.
						AppConfig.line = Ts.get(position);
						context.startActivity(new Intent(context, SearchLineInfoActivity.class).putExtra("start", start).putExtra("end", end));
					}
				});
		holder.line2.setOnClickListener(new View.OnClickListener() {
			// 第二条 item
			@Override
			public void onClick(View v) {
				Log.i("MainActivity", "POS:" + position);
				AppConfig.line = Ts.get(position);
				context.startActivity(new Intent(context, SearchLineInfoActivity.class).putExtra("start", start).putExtra("end", end));

			}
		});

		return convertView;
	}

	/*
	 * 处理数据
	 */
	private void handleView(final int pos, MyHolder holder) {
		TransitRouteLine routeLine = Ts.get(pos);
		List<TransitStep> list = routeLine.getAllStep();
		List<String> ways = new ArrayList<String>();
		// Metres walked across all walking steps of this route, shown in t3.
		int dis = 0;
		Log.i("MainActivity", "WWW:" + routeLine.getDistance());
		Log.i("MainActivity", "WWW:" + routeLine.getDuration());
		Log.i("MainActivity", "WWW:" + routeLine.getTitle());
		if (list != null) {
			for (TransitStep step : list) {
				step.getDuration();
				if (step.getStepType() == TransitRouteStepType.WAKLING) {
					Log.i("MainActivity", "WALK:" + step.getInstructions());
					dis = dis + step.getDistance();
					continue;
				} else if (step.getStepType() == TransitRouteStepType.BUSLINE) {
					ways.add(step.getVehicleInfo().getTitle());
					Log.i("MainActivity", "BUSLINE:" + step.getInstructions());
					Log.i("MainActivity", "BUSLINE:" + step.getVehicleInfo().getTitle());
					Log.i("MainActivity", "BUSLINE:" + step.getExit().getTitle());

				} else if (step.getStepType() == TransitRouteStepType.SUBWAY) {
					ways.add(step.getVehicleInfo().getTitle());
					Log.i("MainActivity", "SUBWAY:" + step.getInstructions());
					Log.i("MainActivity", "SUBWAY:" + step.getVehicleInfo().getTitle());
					Log.i("MainActivity", "SUBWAY:" + step.getExit().getTitle());

				}
				Log.i("MainActivity", "");
			}
		}
		// A route with no bus or subway step hides text1, and because mainline is cleared below,
		// it gets no extra rows either.
		if (ways.size() == 0) {
			holder.text1.setVisibility(View.GONE);
		} else {
			holder.text1.setVisibility(View.VISIBLE);
			holder.text1.setText(ways.get(0));
		}
		// This is cleared first because a recycled row still holds the line rows added for its
		// previous route.
		holder.mainline.removeAllViews();
		for (int i = 1; i < ways.size(); i++) {
			// 下面一行
			View lineView = getLineView(ways.get(i));
			holder.mainline.addView(lineView);
		}
		// t1 is the whole route's distance and t3 only the walking part. For example, 2500 and 500
		// show as floatAnd2 of 2.5 with "Km", and as "500m".
		holder.t1.setText(getDis(routeLine.getDistance()));
		holder.t3.setText(getDis(dis));
		holder.t2.setText("约" + getTime(routeLine.getDuration()));

	}

	/**
	 * Under 1000 metres shows whole metres, e.g. 850 gives "850m"; otherwise kilometres with their
	 * fraction, e.g. 2500 passes 2.5 to floatAnd2.
	 */
	private String getDis(int distance) {
		return distance < 1000 ? new StringBuilder(String.valueOf(distance)).append("m").toString() : new StringBuilder(String.valueOf(FormatUtil
				.floatAnd2(distance / 1000f))).append("Km").toString();
	}

	/**
	 * t is in seconds: 45 gives seconds, 150 passes 2.5 minutes, and 5400 passes whole hours and
	 * whole minutes, 1 hour and 30 minutes.
	 */
	private String getTime(int t) {
		return t < 60 ? new StringBuilder(String.valueOf(t)).append("秒").toString() : t / 60 < 60 ? new StringBuilder(String.valueOf(FormatUtil
				.floatAnd2(t / 60f))).append("分钟").toString() : new StringBuilder(String.valueOf(FormatUtil.floatAnd2(t / 60 / 60))).append("小时")
				.append(FormatUtil.floatAnd2((t / 60) % 60)).append("分钟").toString();
	}

	/**
	 * Inflates a new view_searchline row and puts the text in its text2. Each call makes a new
	 * view.
	 */
	private View getLineView(String text) {
		View view = View.inflate(context, R.layout.view_searchline, null);
		TextView text2 = (TextView) view.findViewById(R.id.text2);
		text2.setText(text);
		return view;
	}

	public class MyHolder {

		@ViewInject(id = R.id.text1)
		TextView text1;
		@ViewInject(id = R.id.mainline)
		LinearLayout mainline;
		@ViewInject(id = R.id.line1)
		View line1;
		@ViewInject(id = R.id.line2)
		View line2;
		@ViewInject(id = R.id.t1)
		TextView t1;
		@ViewInject(id = R.id.t2)
		TextView t2;
		@ViewInject(id = R.id.t3)
		TextView t3;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}

}
