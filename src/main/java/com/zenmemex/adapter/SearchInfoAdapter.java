package com.zenmemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;

/**
 * searchinfo 适配器
 */
public class SearchInfoAdapter extends BAdapter<TransitStep> {
	private String startnode;
	private String endnode;
	/**
	 * Inflated once in the constructor and reused for every row at the first or last position; a row
	 * asked for again takes them from the row that held them before. The setters below change their
	 * text in place.
	 */
	private View start;
	private View end;

	public String getStartnode() {
		return startnode;
	}

	public void setStartnode(String startnode) {
		this.startnode = startnode;
		// A null name only stores the field and leaves the label's previous text as it was.
		if (startnode != null) {
			TextView text1 = (TextView) start.findViewById(R.id.text1);
			text1.setText(startnode);

		}
	}

	public String getEndnode() {
		return endnode;
	}

	public void setEndnode(String endnode) {
		this.endnode = endnode;
		if (endnode != null) {
			TextView text1 = (TextView) end.findViewById(R.id.text1);
			text1.setText(endnode);
		}
	}

	public SearchInfoAdapter(Context context) {
		super(context);
		start = View.inflate(context, R.layout.view_start, null);
		end = View.inflate(context, R.layout.view_end, null);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransitStep step = Ts.get(position);
		// Walking and bus steps get their own layouts, and any other step type gets the subway
		// layout. convertView is ignored, so every call inflates a new row.
		return step.getStepType() == TransitRouteStepType.WAKLING ? handleViewWalk(step, position) : step
				.getStepType() == TransitRouteStepType.BUSLINE ? handleViewBUSLINE(step, position) : handleViewSubWay(
				step, position);
	}

	private View handleViewSubWay(TransitStep step, int position) {
		View view = View.inflate(context, R.layout.item_searchline_subway, null);
		LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
		// The first row gets the start view prepended at index 0, and the last row gets the end
		// view appended, so a one-step list shows both.
		if (position == 0) {// 起点位置

			if (start.getParent() != null) ((ViewGroup) start.getParent()).removeView(start);
			line.addView(start, 0);

		}
		if (position == Ts.size() - 1) {// 终点位置
			if (end.getParent() != null) ((ViewGroup) end.getParent()).removeView(end);
			line.addView(end);
		}
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(step.getInstructions());
		return view;
	}

	private View handleViewBUSLINE(TransitStep step, int position) {
		View view = View.inflate(context, R.layout.item_searchline_bus, null);
		LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
		if (position == 0) {// 起点位置

			if (start.getParent() != null) ((ViewGroup) start.getParent()).removeView(start);
			line.addView(start, 0);

		}
		if (position == Ts.size() - 1) {// 终点位置
			if (end.getParent() != null) ((ViewGroup) end.getParent()).removeView(end);
			line.addView(end);
		}
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(step.getInstructions());
		return view;
	}

	private View handleViewWalk(TransitStep step, int position) {
		View view = View.inflate(context, R.layout.item_searchline_walk, null);
		LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
		if (position == 0) {// 起点位置

			if (start.getParent() != null) ((ViewGroup) start.getParent()).removeView(start);
			line.addView(start, 0);

		}
		if (position == Ts.size() - 1) {// 终点位置
			if (end.getParent() != null) ((ViewGroup) end.getParent()).removeView(end);
			line.addView(end);
		}
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(step.getInstructions());
		return view;
	}

}
