/*
 * Shows a fixed, centred overlay on every start command, telling the user that the account has
 * logged in somewhere else. The intent is not read, so a sticky restart with a null intent also
 * shows the overlay. The ok button only closes the window. The esc button closes it and sends a
 * "load" broadcast for whatever receiver is registered for that action. As in FXService, the field
 * view tracks only the newest window, which onDestroy removes if it is still attached.
 */
package com.zenmemex.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.ixvera.phonebus.R;

/**
 * 账户在其他地方登录时显示的提示窗口
 */
public class FXService1 extends Service {
	/** 对应的视图 */
	private View view;
	/** 悬浮窗布局参数 */
	private WindowManager.LayoutParams wmParams;
	/** 获取视图管理对象 */
	private WindowManager mWindowManager;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("MainActivity", "收到推送消息");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start adds another window, so two starts leave two overlays on screen.
		CreateFloatView();
		return super.onStartCommand(intent, flags, startId);
	}
	/** 创建浮动窗口 */
	@SuppressLint("NewApi")
	private void CreateFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGB_888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.CENTER;// 调整悬浮窗口到中间
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		View view = getView();
		mWindowManager.addView(view, wmParams);
	}
	private View getView(){
		// Overwrites the field, so only this latest window is seen by onDestroy.
		view = View.inflate(this, R.layout.view_noticemsg1, null);
		((TextView)view.findViewById(R.id.text1)).setText("当前账户已经在其他地方登陆，请重新登录");
		// The listener captures this exact view, not the field.
		view.findViewById(R.id.ok).setOnClickListener(new ViewOnclick(view));
		view.findViewById(R.id.esc).setOnClickListener(new ViewOnclick1(view));
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// ok or esc may have removed the window already
		if (view != null && view.getParent() != null)
			mWindowManager.removeView(view);
	}
	class ViewOnclick implements OnClickListener{
		private View view;
		
		public ViewOnclick(View view) {
			this.view = view;
		}
		@Override
		public void onClick(View v) {
			mWindowManager.removeView(view);
		}
	};
	class ViewOnclick1 implements OnClickListener{
		private View view;
		public ViewOnclick1(View view) {
			this.view = view;
		}
		@Override
		public void onClick(View v) {
			mWindowManager.removeView(view);
			// The broadcast carries only the "load" action and no extras.
			sendBroadcast(new Intent("load"));
		}
	};
}
