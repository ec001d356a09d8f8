/*
 * Common base for the app's screens. onCreate registers each activity in the static allActivity
 * queue, capped at 15 by finishing the oldest, then runs the subclass's initComponentBase; finish
 * removes the activity again, and finishAll empties the whole queue. While resumed, each screen
 * listens for the LOGIN broadcast and shows a dialog offering to go to the login screen or to log
 * in again with the saved mobile and password. It also hides the soft keyboard on taps outside a
 * focused EditText, and offers toast, blank-check, navigation and version helpers.
 */
package com.zenrovel.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.config.AppConfig;
import com.talviria.bean.User;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.base.LoginActivity;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.service.BootReceiver;
import com.zenmemex.util.PreferenceUtils;
import com.ixvera.phonebus.Manifest;
import com.ixvera.phonebus.R;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StringUtil;
import com.zenrovel.view.ProgressLoading;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseActivity extends FinalFragmentActivity {

	/**
	 * Cap on tracked activities; onCreate evicts the oldest once it is reached.
	 */
	public static final int validActivityCount = 15;
	private View view;
	/**
	 * Open activities in creation order, oldest at the head; static, so every screen shares it,
	 * and concurrent, so finishAll can remove entries while iterating.
	 */
	public static ConcurrentLinkedQueue<Activity> allActivity = new ConcurrentLinkedQueue<Activity>();

	protected abstract void initComponentBase();

	// 自定义dialog
	public ProgressLoading dialog;

	//提示身份另外一端登录重新登录
	public static final String LOGIN = "silogin";
	public static final String TAG = "MainActivity";

	public boolean iUserCheck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: with 15 activities tracked, the oldest is polled and finished, leaving 14, and
		// adding this one makes 15 again.
		if (allActivity.size() >= validActivityCount) {
			Activity act = allActivity.poll();
			act.finish();
		}
		allActivity.add(this);
		// The loading dialog is created before initComponentBase, so subclasses can use it during
		// setup.
		dialog = new ProgressLoading(this);
		dumpActivity();
		// Exceptions from subclass setup are logged rather than thrown, so the activity stays open
		// even if setup stopped part way.
		try {
			initComponentBase();
		} catch (Exception e) {
			Log.e("exception:", e.getMessage(), e);
		}
	}

	/**
	 * 检查空判断
	 * 
	 * @param et
	 * @param string
	 *            提示语
	 * @return 假如为空 返回false
	 */
	public boolean checkBlank(EditText et, String string) {
		// Returns false and toasts the given hint when the text is blank per StringUtil.isBlank.
		String s = et.getText().toString();
		if (StringUtil.isBlank(s)) {
			DialogUtil.toast(getApplicationContext(), string);
			return false;
		}
		return true;
	}

	/**
	 * 关闭所有的activity
	 */
	public static void finishAll() {
		// Each entry is removed before it is finished, and finish also removes it if still
		// present; the catch only logs, so a failure ends the loop and leaves the remaining
		// activities open.
		try {
			for (Activity act : allActivity) {
				allActivity.remove(act);
				act.finish();
				dumpActivity();
			}
		} catch (Exception e) {
			Log.e("BaseActivity", e.getMessage(), e);
		}
	}

	/**
	 * 是否存在该类型的Activity
	 * 
	 * @param act
	 * @return
	 */
	public static boolean contains(Class<?> act) {
		try {
			for (Activity ele : allActivity) {
				// Matches by full class name, so only instances of that exact class count, not
				// subclasses.
				if (ele.getClass().getName().equals(act.getName()))
					return true;
			}
		} catch (Exception e) {
			Log.e("BaseActivity", e.getMessage(), e);
		}
		return false;
	}

	private static void dumpActivity() {
		// Logs the queue's class names only when C.isDebug is true.
		if (C.isDebug) {
			for (Activity ele : allActivity) {
				Log.d("BaseActivity", ele.getClass().getName());
			}
		}
	}

	protected void error(Exception e) {
		Log.e(getClass().getName(), e.getMessage(), e);
	}

	/**
	 * 通过{@link DialogUtil}显示消息
	 * 
	 * @param msg
	 */
	public void toastShow(String msg) {
		DialogUtil.toast(this, msg);
	}

	/**
	 * 这里访问本地资源表
	 * 
	 * @param msg
	 */
	public void toastShow(int msg) {
		toastShow(getString(msg));
	}

	/**
	 * @param intent
	 * 
	 * @param end
	 * 
	 * @param requestCode
	 * 
	 *            分发，从当前的activity转到end那个（界面）有返回值
	 */
	public void toActivity(Intent intent, Class<? extends Activity> end,
			int requestCode) {
		// A null intent is replaced by an empty one here, unlike in the two-argument overload.
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(this, end);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * @param intent
	 * 
	 * @param end
	 * 
	 *            界面跳转，requestCode为0
	 */
	public void toActivity(Intent intent, Class<? extends Activity> end) {

		// With a null intent this overload only shows a toast and starts nothing; otherwise it
		// starts for result with request code 0, so onActivityResult still fires.
		if (intent == null) {
			toastShow("\u7487\u8702\u5a07\u9422\u2570oActivity(Class<? extends BaseActivity> end)");
			return;
		}
		intent.setClass(this, end);
		startActivityForResult(intent, 0);
	}

	public void toActivity(Class<? extends Activity> end) {
		Intent intent = new Intent();
		toActivity(intent, end);
	}

	/**
	 * 返回键直接关闭当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly, and the key is then still passed to the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	 @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        // On a press, the keyboard is hidden when the focused view is an EditText and the
	        // touch lands outside it; the event is then dispatched normally.
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

	            View v = getCurrentFocus();
	            if (isShouldHideInput(v, ev)) {
	                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	                if (imm != null) {
	                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                    Log.i(TAG, "hide");
	                }

	            }

	            return super.dispatchTouchEvent(ev);
	        }

	        // 必不可少，否则所有的组件都不会有TouchEvent了
	        if (getWindow().superDispatchTouchEvent(ev)) {
	            return true;

	        } else {              
	            Log.i(TAG, "not hide");
	            return onTouchEvent(ev);
	        }


	    }

	   
	    /**
	     * Example: an EditText at window position (100, 200), 300 wide and 50 high, spans x
	     * 100..400 and y 200..250, bounds excluded; a touch at (50, 220) lies outside, so this
	     * returns true. A null or non-EditText focus gives false.
	     */
	    private boolean isShouldHideInput(View v, MotionEvent ev) {
	        if (v != null && (v instanceof EditText)) {
	            int[] leftTop = { 0, 0 };
	            //获取输入框当前的location位置
	            v.getLocationInWindow(leftTop);
	            int left = leftTop[0];
	            int top = leftTop[1];
	            int bottom = top + v.getHeight();
	            int right = left + v.getWidth();
	            if (ev.getX() > left && ev.getX() < right
	                    && ev.getY() > top && ev.getY() < bottom) {
	                // 点击的是输入框区域，保留点击EditText的事件
	                return false;
	            } else {
	                return true;
	            }
	        }
	        return false;
	    }

	@Override
	public void finish() {
		try {
			// After super.finish the keyboard is hidden and the activity leaves allActivity, so
			// the queue no longer holds finished screens; any exception is passed to error() for
			// logging.
			super.finish();
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			if (allActivity != null && allActivity.size() > 0
					&& allActivity.contains(this)) {
				allActivity.remove(this);
			}
			if (C.isDebug) {
				for (Activity act : allActivity) {
					Log.d("finish", act.getClass().getName());
				}
			}
		} catch (Exception e) {
			error(e);
		}
	}

	public int getVersionCode() {
		// Falls back to 1 when package info can't be read; getVersionName falls back to an empty
		// string.
		return getPackageInfo() != null ? getPackageInfo().versionCode : 1;
	}

	public String getVersionName() {
		return getPackageInfo() != null ? getPackageInfo().versionName : "";
	}

	private PackageInfo getPackageInfo() {
		PackageManager manager = getPackageManager();
		try {
			return manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("BaseActivity", e.getMessage());
			return null;
		}
	}

	/**
	 * Fills the offline dialog: text1 gets the message, ok opens LoginActivity, and esc logs in
	 * again with the saved credentials; both buttons dismiss the dialog.
	 */
	private View getView(Window window, final AlertDialog alertDialog) {
		TextView text1 = (TextView) window.findViewById(R.id.text1);
		text1.setText("当前账户已经在其他地方登陆，请重新登录");
		window.findViewById(R.id.ok).setOnClickListener(new ViewOnclick(view,alertDialog));
		window.findViewById(R.id.esc).setOnClickListener(new ViewOnclick1(view,alertDialog));
		return view;
	}
	
	class ViewOnclick implements View.OnClickListener {
		private View view;
		private AlertDialog alertDialog;
	
		public ViewOnclick(View view, AlertDialog alertDialog) {
			this.view = view;
			this.alertDialog = alertDialog;
		}
		
		@Override
		public void onClick(View v) {
			toActivity(LoginActivity.class);
			alertDialog.dismiss();
		}
		
	}
	
	class ViewOnclick1 implements View.OnClickListener {
		private View view;
		private AlertDialog alertDialog;
		
		public ViewOnclick1(View view, AlertDialog alertDialog) {
			this.view = view;
			this.alertDialog = alertDialog;
		}
		
		@Override
		public void onClick(View v) {
			login();
			alertDialog.dismiss();
		}
		
	}
	
	public void login() {

		// Sends the saved "code" and "pass" preferences as mobile and password to the login
		// endpoint, showing the loading dialog until a reply or an error arrives.
		dialog.show("登录中");
		final Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", PreferenceUtils.getPrefString(this, "code", ""));
		map.put("password", PreferenceUtils.getPrefString(this, "pass", ""));
		Log.i(TAG, "JJ:" + map.keySet());
		WebNetTool.getDataBase(NetAddress.KClogin, map, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
				dialog.dismiss();
				DialogUtil.toast(BaseActivity.this, error);
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.dismiss();
				if (data == null) {
					DialogUtil.toast(BaseActivity.this,
							getString(R.string.data_error));
				} else {
					// Only errorcode "0000" counts as success; any other code shows the server's
					// errorinfo.
					if (!"0000".equals(data.getErrorcode())) {
						DialogUtil.toast(BaseActivity.this, data.getErrorinfo());
					} else {
						DialogUtil.toast(BaseActivity.this,
								getString(R.string.login_ok));
						// On success the content's "user" JSON becomes AppConfig.user, its id is
						// saved as "userid", MainActivity opens, userType is cleared, and a
						// running mainService gets the new user id.
						AppConfig.user = JSON.parseObject(
								JSONObject.parseObject(data.getContent())
										.getString("user"), User.class);
						AppConfig.getSharedPreferences().edit().putString ( "userid", AppConfig.user.getId() ).commit();
						toActivity(MainActivity.class);
						AppConfig.userType=null;
						if(BootReceiver.mainService!=null){
							BootReceiver.mainService.setUserId(AppConfig.user.getId());
						}
					}
				}
			}
		});

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
		JPushInterface.resumePush(getApplicationContext());
		// Only broadcasters holding the JPush message permission can deliver LOGIN; registration
		// lasts from onResume to onPause, so only the foreground screen shows the dialog.
		registerReceiver(receiver,new IntentFilter(LOGIN),Manifest.permission.JPUSH_MESSAGE,null);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Must pair with the registration in onResume, because unregistering a receiver that isn't
		// registered throws.
		unregisterReceiver(receiver);
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver(){
		//能接收到登录广播，然后提示下线，说明当前的用户已经在另一个终端登录了，请重新登陆
		@Override
		public void onReceive(Context context, Intent intent) {
			// The layout is set on the dialog window after show(), replacing its default content,
			// and getView then wires the buttons.
			if(intent.getAction().equals(LOGIN)){
				AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this).create();
				alertDialog.show(); 
				Window window = alertDialog.getWindow();//此处可以设置dialog显示的位置
				window.setContentView(R.layout.view_noticemsg1);
				BaseActivity.this.getView(window,alertDialog);
			}
		}
	};

}
