/*
 * Logs the "BDLocation" string extra of each broadcast it receives, then calls the callback it was
 * built with, if that callback is non-null.
 */
package com.zenmemex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocationReceiver extends BroadcastReceiver
{
	private ILocationCallBack callback;
	/**
	 * A receiver built with an argument has to be registered from code, because a receiver
	 * declared in the manifest needs a no-argument constructor.
	 */
	public LocationReceiver(ILocationCallBack callback)
	{
		this.callback = callback;
	}
	@Override
	public void onReceive(Context arg0, Intent arg1)
	{
		String data = arg1.getStringExtra("BDLocation");
		Log.i("LocationReceiver", "data:"+data);
		if (callback != null)
			callback.callback();
	}

	public interface ILocationCallBack
	{
		public void callback();
	}

}
