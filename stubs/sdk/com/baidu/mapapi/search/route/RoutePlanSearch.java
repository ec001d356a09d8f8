/*
 * Stand-in for the Baidu Map SDK's RoutePlanSearch (an online service): a transit search is answered on
 * the main looper with one route of one walking step from start to end, its distance the great-circle
 * distance between them and its duration at walking speed. A start or end without a location answers
 * RESULT_NOT_FOUND. City and policy do not change a walking answer.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
	/** metres per second */
	private static final double WALKING_SPEED = 1.2;

	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result;
		if (option.from == null || option.from.location == null || option.to == null
				|| option.to.location == null) {
			result = new TransitRouteResult(null);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			RouteNode start = RouteNode.titleAndLocation("起点", option.from.location);
			RouteNode end = RouteNode.titleAndLocation("终点", option.to.location);
			int distance = (int) Math.round(DistanceUtil.getDistance(start.getLocation(), end.getLocation()));
			int duration = (int) Math.round(distance / WALKING_SPEED);
			String text = "从起点步行" + distance + "米到达终点";
			List<TransitStep> steps = new ArrayList<TransitStep>();
			steps.add(new TransitStep(TransitStep.TransitRouteStepType.WAKLING, start, end, distance,
					duration, text, null));
			List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
			lines.add(new TransitRouteLine("步行", start, end, distance, duration, steps));
			result = new TransitRouteResult(lines);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}
}
