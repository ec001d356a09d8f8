/*
 * Stand-in for the Baidu Location SDK's LocationClientOption. Only the scan span changes what the
 * stand-in client does; the other options are taken and have no effect.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setLocationNotify(boolean notify) {
	}
}
