/*
 * Stand-in for the Baidu Map SDK's GeoCoder (an online service): a reverse geocode is answered on the
 * main looper with an address text made from the coordinates themselves, e.g. "北纬34.7551 东经113.6664".
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng p = option.location;
		final ReverseGeoCodeResult result;
		if (p == null) {
			result = new ReverseGeoCodeResult(null, null);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result = new ReverseGeoCodeResult(String.format(Locale.US, "%s%.4f %s%.4f",
					p.latitude < 0 ? "南纬" : "北纬", Math.abs(p.latitude),
					p.longitude < 0 ? "西经" : "东经", Math.abs(p.longitude)), p);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
