/*
 * Stand-in for the Baidu Map SDK's TransitRouteLine: one planned route, a list of steps with the route's
 * start and end, distance (m) and duration (s).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine {
	private final String title;
	private final RouteNode starting;
	private final RouteNode terminal;
	private final int distance;
	private final int duration;
	private final List<TransitStep> steps;

	TransitRouteLine(String title, RouteNode starting, RouteNode terminal, int distance, int duration,
			List<TransitStep> steps) {
		this.title = title;
		this.starting = starting;
		this.terminal = terminal;
		this.distance = distance;
		this.duration = duration;
		this.steps = steps;
	}

	public String getTitle() {
		return title;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public List<TransitStep> getAllStep() {
		return steps;
	}

	public static class TransitStep {
		public enum TransitRouteStepType {
			BUSLINE, SUBWAY, WAKLING
		}

		private final TransitRouteStepType stepType;
		private final RouteNode entrance;
		private final RouteNode exit;
		private final int distance;
		private final int duration;
		private final String instructions;
		private final VehicleInfo vehicleInfo;

		TransitStep(TransitRouteStepType stepType, RouteNode entrance, RouteNode exit, int distance,
				int duration, String instructions, VehicleInfo vehicleInfo) {
			this.stepType = stepType;
			this.entrance = entrance;
			this.exit = exit;
			this.distance = distance;
			this.duration = duration;
			this.instructions = instructions;
			this.vehicleInfo = vehicleInfo;
		}

		public TransitRouteStepType getStepType() {
			return stepType;
		}

		public RouteNode getEntrance() {
			return entrance;
		}

		public RouteNode getExit() {
			return exit;
		}

		public int getDistance() {
			return distance;
		}

		public int getDuration() {
			return duration;
		}

		public String getInstructions() {
			return instructions;
		}

		public VehicleInfo getVehicleInfo() {
			return vehicleInfo;
		}
	}
}
