/*
 * Stand-in for the Baidu Map SDK's VehicleInfo: the bus or subway of a transit step. The stand-in route
 * search plans walking steps only, which have none.
 */
package com.baidu.mapapi.search.core;

public abstract class VehicleInfo {
	public abstract String getTitle();
}
