/*
 * Stand-in for the Baidu Location SDK's LocationClient (a positioning device). The position comes from a
 * setting: LocationClient.setTestLocation(lat, lng, city), else the system property
 * baidu.location="lat,lng,city" (e.g. "34.7466,113.6253,郑州市"); no setting, no fix.
 * While started, a fix goes to the listeners on the main looper at once and then every scan span ms
 * (only once when the span is under 1000 ms); requestLocation() asks for one more.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation testLocation;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
	}

	/** Sets the position every client reports (for a run or a test); a null city clears it. */
	public static void setTestLocation(double latitude, double longitude, String city) {
		testLocation = city == null ? null : new BDLocation(latitude, longitude, city);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(once);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.post(once);
		}
	}

	private void deliver() {
		BDLocation location = fix();
		if (location != null) {
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	}

	private static BDLocation fix() {
		if (testLocation != null) {
			return new BDLocation(testLocation.getLatitude(), testLocation.getLongitude(), testLocation.getCity());
		}
		String p = System.getProperty("baidu.location");
		if (p == null) {
			return null;
		}
		String[] s = p.split(",", 3);
		return new BDLocation(Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim()),
				s.length > 2 ? s[2].trim() : "");
	}
}
