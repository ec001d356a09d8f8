/*
 * Stand-in for the Baidu Map SDK's TransitRoutePlanOption: city, start, end and policy of a transit search.
 */
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
	public enum TransitPolicy {
		EBUS_TIME_FIRST, EBUS_TRANSFER_FIRST, EBUS_WALK_FIRST, EBUS_NO_SUBWAY
	}

	PlanNode from;
	PlanNode to;

	public TransitRoutePlanOption city(String city) {
		return this;
	}

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	public TransitRoutePlanOption policy(TransitPolicy policy) {
		return this;
	}
}
