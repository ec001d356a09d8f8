/*
 * Shows a push message as a centred floating window over other apps. Each start whose intent is
 * non-null passes the "data" extra through CreateFloatView, which parses it into a MessageBean and
 * adds the view that getView builds. The ok button only closes the window. The esc button is
 * visible only when type is "2"; it closes the window and opens GGActvitity with the message's
 * content, date and title. The field view holds only the newest window, and onDestroy removes that
 * one if it is still attached.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenmemex.phonebus.GGActvitity;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;

/**
 * 用于接收推送消息显示在窗口效果
 */
public class FXService extends Service {
	/** 对应的视图 */
	private View view;
	/** 悬浮窗布局参数 */
	private WindowManager.LayoutParams wmParams;
	/** 获取视图管理对象 */
	private WindowManager mWindowManager;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null gives binding clients no binder, so this service is only ever started.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("MainActivity", "收到推送消息");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After a sticky restart the intent can be null; no window is shown in that case.
		if (intent != null){
			String data = intent.getStringExtra("data");
			Log.i("MainActivity", "DDD:"+data);
			CreateFloatView(data);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/** 创建浮动窗口 */
	@SuppressLint("NewApi")
	private void CreateFloatView(String data) {
		// "data" is expected to be a JSON object whose title, content, type, url and date keys map
		// onto MessageBean's public fields.
		MessageBean messagebean = JSON.parseObject(data, MessageBean.class);
		if (messagebean == null)
			messagebean = new MessageBean();
		// A blank top-level content is read from the "content" field of the nested "result"
		// object, when there is one.
		if (StringUtil.isBlank(messagebean.content) && StringUtil.isNotBlank(data)){
			// getString returns the nested object as JSON text, which is parsed a second time. For
			// example, {"result":{"content":"hi"}} with no top-level content gives content "hi".
			JSONObject result = JSON.parseObject(JSON.parseObject(data).getString("result"));
			if (result != null)
				messagebean.content = result.getString("content");
		}
		// New parameters and a new window are made on every start, so repeated pushes stack
		// several windows.
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
		// TYPE_PHONE draws above ordinary app windows, which needs the system-alert-window
		// permission.
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGB_888;
		// Key input goes to the window behind, while touches on this window still reach its
		// buttons.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.CENTER;// 调整悬浮窗口到中间
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		// This local shadows the field, but getView has also stored the same view in the field.
		View view = getView(messagebean);
		mWindowManager.addView(view, wmParams);
	}
	private View getView(MessageBean messagebean){
		view = View.inflate(this, R.layout.view_noticemsg, null);
		// A blank title keeps whatever text the layout already holds.
		if (StringUtil.isNotBlank(messagebean.title)){
			((TextView)view.findViewById(R.id.text)).setText(messagebean.title);
		}
		((TextView)view.findViewById(R.id.text1)).setText(messagebean.content);
		view.findViewById(R.id.ok).setOnClickListener(new ViewOnclick(view));
		// Any type other than "2", including null, hides esc. Its listener is still attached
		// below.
		if (messagebean != null &&!"2".equals(messagebean.type))
			view.findViewById(R.id.esc).setVisibility(View.GONE);
		view.findViewById(R.id.esc).setOnClickListener(new ViewOnclick1(view, messagebean));
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the view last stored by getView, unless ok or esc has removed it already.
		if (view != null && view.getParent() != null)
			mWindowManager.removeView(view);
	}
	/**
	 * Each listener keeps its own window, so a window can close itself even after a later push has
	 * replaced the field.
	 */
	class ViewOnclick implements OnClickListener{
		private View view;
		
		public ViewOnclick(View view) {
			this.view = view;
		}
		@Override
		public void onClick(View v) {
			mWindowManager.removeView(view);
		};
		
	}
	class ViewOnclick1 implements OnClickListener{
		private View view;
		private MessageBean messageBean;
		public ViewOnclick1(View view,MessageBean messagebean) {
			this.view = view;
			messageBean = messagebean;
		}
		@Override
		public void onClick(View v) {
			mWindowManager.removeView(view);
			// NEW_TASK is needed to start an activity from a Service context, and CLEAR_TOP
			// finishes any activities above an existing GGActvitity.
			startActivity(new Intent(FXService.this, GGActvitity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("content", messageBean.content).putExtra("date", messageBean.date).putExtra("title", messageBean.title));
		};
		
	}
}
