package com.zenmemex.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * 开机启动广播接收者
 */
public class BootReceiver extends BroadcastReceiver{
	static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	/**
	 * Static so any receiver instance, or other code, can reach the service. It stays null until
	 * MainActivity has bound the service.
	 */
	public static MainService mainService;
	private Intent serviceIntent;
	@Override
	public void onReceive(Context context, Intent intent) {
		serviceIntent = new Intent(context, MainService.class);
		Log.i("context", "context BootReceiver");
		// Only boot-completed starts, and only shutdown stops (a manifest receiver may not bind, and
		// its connection is never bound). Other actions do nothing. The intent must carry an action,
		// since equals is called on it.
		if(intent.getAction().equals(ACTION)){//开机启动完成后，要做的事情
			context.startService(serviceIntent);
		}else if(intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")){//关机时，要做的事情
			context.stopService(serviceIntent);
		}
	}
	private ServiceConnection connection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName arg0) {

		}
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// This cast holds because MainService.onBind returns a MainServiceBinder.
			mainService = ((MainService.MainServiceBinder) arg1).getService();
		}
	};

}
