/*
 * Routes two push broadcasts: a received custom message starts FXService with the message extra as
 * data, and an opened notification starts MainActivity carrying all of the notification's extras.
 */
package com.zenmemex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenmemex.phonebus.base.MainActivity;

/**
 * 极光推送广播接收者：自定义消息显示悬浮窗，打开通知进入主页显示消息
 */
public class PushReceiver extends BroadcastReceiver {
	static final String NOTIFICATION_OPENED_ACTION = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MainService.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			context.startService(new Intent(context, FXService.class).putExtra("data", intent.getStringExtra("cn.jpush.android.EXTRA")));
		} else if (NOTIFICATION_OPENED_ACTION.equals(intent.getAction())) {
			// NEW_TASK is required because a receiver's Context is not an activity.
			context.startActivity(new Intent(context, MainActivity.class).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
