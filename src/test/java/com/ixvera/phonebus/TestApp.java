package com.ixvera.phonebus;

import android.os.Environment;

import com.bean.config.AppConfig;

import org.robolectric.shadows.ShadowEnvironment;

/** The app on a device whose SD card is mounted (AppConfig ends the process without one). */
public class TestApp extends AppConfig {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
