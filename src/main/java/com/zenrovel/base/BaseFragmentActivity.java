/*
 * Serves as an abstract base for fragment activities that keeps each created instance in the
 * static queue BaseActivity.allActivity, so that finishAll and contains can act on the whole
 * stack. onCreate trims the queue, enqueues the activity, creates the progress dialog and then
 * calls the subclass hook initComponentBase; finish removes the activity again. While the activity
 * is resumed it listens for the LOGIN broadcast and answers it with a dialog offering either the
 * login screen or an immediate re-login with the stored credentials. login posts those
 * credentials, stores the returned user in AppConfig and opens MainActivity.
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
import com.ixvera.phonebus.R;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StringUtil;
import com.zenrovel.view.ProgressLoading;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseFragmentActivity extends FinalFragmentActivity {
    public static final String TAG = "MainActivity";

    /**
     * Cap on tracked activities: once 15 are queued, onCreate finishes the oldest before adding
     * the new one, so onCreate alone never grows the queue past 15.
     */
    protected static final int validActivityCount = 15;
    protected static ConcurrentLinkedQueue<Activity> allActivity = new ConcurrentLinkedQueue<Activity>();
    /**
     * Progress dialog created in onCreate; login shows it during the request and both network
     * callbacks dismiss it.
     */
    public ProgressLoading dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Evicts the oldest entry first: with 15 queued, poll takes the head and finishes it, and
        // the new activity becomes the fifteenth.
        if (BaseActivity.allActivity.size() >= validActivityCount) {
            Activity act = BaseActivity.allActivity.poll();
            act.finish();
        }

        BaseActivity.allActivity.add(this);
        dumpActivity();

        // Created before initComponentBase, so subclass setup can already use dialog.
        dialog = new ProgressLoading(this);

        // Any exception from the subclass setup is logged and swallowed, so onCreate still
        // completes.
        try {
            initComponentBase();
        } catch (Exception e) {
            Log.e("exception:", e.getMessage(), e);
        }
    }
    /**
     * 关闭所有的activity
     */
    public static void finishAll() {
        // Removes each activity from the queue before finishing it; the concurrent queue's
        // iterator tolerates removal during the loop, and any other exception is logged and ends
        // the loop early.
        try {
            for(Iterator<Activity> acts=BaseActivity.allActivity.iterator();acts.hasNext();){
                Activity act=acts.next();
                BaseActivity.allActivity.remove(act);
                act.finish();
                dumpActivity();
            }
        } catch (Exception e) {
            Log.e("BaseActivity", e.getMessage(), e);
        }
    }
    /**
     * 活动栈中是否有传入的Activity
     * @param act
     * @return
     */
    public static boolean contains(Class<?> act) {
        try {
            for(Iterator<Activity> acts=BaseActivity.allActivity.iterator();acts.hasNext();){
                Activity ele=acts.next();
                // Matches on the fully qualified class name, so any queued instance of that class
                // counts; an empty queue yields false.
                if(ele.getClass().getName().equals(act.getName())){
                    return Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            Log.e("BaseActivity", e.getMessage(), e);
        }
        return Boolean.FALSE;
    }
    /**
     * 打印堆栈上的Activity
     */
    private static void dumpActivity() {
        // Logs only when C.isDebug is set, one line per queued activity from oldest to newest.
        if (C.isDebug) {
            for(Iterator<Activity> acts=BaseActivity.allActivity.iterator();acts.hasNext();){
                Log.d("BaseActivity",acts.next().getClass().getName());
            }
        }

    }
    /**
     * 打印异常任务栈
     * @param e 异常实例
     */
    protected void error(Exception e) {
        Log.e(getClass().getName(), e.getMessage(), e);
    }
    /**
     * 提示消息
     * @param msg 消息
     */
    public void toastShow(String msg) {
        DialogUtil.toast(this, msg);
    }
    /**
     * 提示消息
     * @param msg
     */
    public void toastShow(int msg) {
        toastShow(getString(msg));
    }
    /**
     * 跳转(带请求标识)
     * @param intent  意图
     * @param end  目的地址
     * @param requestCode  请求标识
     */
    public void toActivity(Intent intent, Class<? extends Activity> end, int requestCode) {
        // A null intent is replaced with a fresh one, so this overload always navigates.
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(this, end);
        startActivityForResult(intent, requestCode);
    }
    /**
     * 跳转
     * @param intent 意图
     * @param end 目的地址
     */
    public void toActivity(Intent intent, Class<? extends Activity> end) {
        // Unlike the request-code overload, a null intent only shows a toast and no activity
        // starts; otherwise the result is requested with code 0.
        if (intent == null) {
            this.toastShow("\u7487\u8702\u5a07\u9422\u2570oActivity(Class<? extends BaseActivity> end)");
            return;
        }
        intent.setClass(this, end);
        startActivityForResult(intent, 0);
    }
    /**
     * 跳转
     * @param end 目的地址
     */
    public void toActivity(Class<? extends Activity> end) {
        // Always passes a fresh intent, so the null branch of the two-argument overload is never
        // taken from here.
        Intent intent = new Intent();
        toActivity(intent, end);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity before the superclass handler sees the key, which also runs
        // the queue removal in finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();// 销毁当前activity
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 销毁当前活动界面
     */
    @Override
    public void finish() {
        try {
            // The superclass finish runs first; the keyboard is then hidden only when a focused
            // view still has a window token, since hideSoftInputFromWindow needs that token.
            super.finish();
            if (this.getCurrentFocus() != null
                    && this.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Drops this instance from the shared queue so contains and finishAll no longer see
            // it; an activity already polled or removed elsewhere is simply absent.
            if (BaseActivity.allActivity != null && BaseActivity.allActivity.size() > 0) {
                if (BaseActivity.allActivity.contains(this)) {
                    BaseActivity.allActivity.remove(this);
                }
            }

            // Logs the remaining queue in debug builds; any exception in finish is passed to error
            // and not rethrown.
            if (C.isDebug) {
                for(Iterator<Activity> acts=BaseActivity.allActivity.iterator();acts.hasNext();){
                    Activity ele=acts.next();
                    Log.d("finish",ele.getClass().getName());
                }
            }
        } catch (Exception e) {
            error(e);
        }
    }
    /**
     * 检查输入内容是否为空
     * @param et 输入框
     * @param string 消息
     * @return false 空，true 非空
     */
    public boolean checkBlank(EditText et, String string) {
        // Blankness is decided by StringUtil.isBlank; the toast uses the application context, and
        // false lets callers stop validating.
        String s = et.getText().toString();
        if (StringUtil.isBlank(s)) {
            DialogUtil.toast(getApplicationContext(), string);
            return false;
        }
        return true;

    }
    /**
     * 获取版本号
     * @return 版本号
     */
    public int getVersionCode() {
        // Falls back to 1 when the package lookup fails; getPackageInfo is called twice, querying
        // the package manager each time.
        return null != getPackageInfo() ? getPackageInfo().versionCode : 1;
    }

    /**
     * 获取版本名称
     * @return 版本名称
     */
    public String getVersionName() {
        // Falls back to an empty string when the lookup fails.
        return null != getPackageInfo() ? getPackageInfo().versionName : "";
    }

    /**
     * 版本信息
     * @return 版本信息
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        PackageManager manager = getPackageManager();
        try {
            // Looks up this app's own package with no extra flags; a NameNotFoundException is
            // logged and null is returned.
            packageInfo = manager.getPackageInfo(getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            Log.d("BaseActivity", e.getMessage());
        }
        return packageInfo;
    }
    /**
     * 初始化参数
     */
    protected abstract void initComponentBase();

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes push delivery and registers the LOGIN receiver on every return to the
        // foreground, so only activities between onResume and onPause react to the broadcast.
        JPushInterface.resumePush(getApplicationContext());
        //注册广播
        IntentFilter filter=new IntentFilter(LOGIN);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume, because unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The dialog is shown before its window content is replaced, because AlertDialog
            // installs its own layout when first shown and would overwrite content set earlier.
            if(intent.getAction().equals(LOGIN)){


                AlertDialog alertDialog = new AlertDialog.Builder(BaseFragmentActivity.this).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.view_noticemsg1);
                getView(window, alertDialog);


            }

        }
    };

    /**
     * Broadcast action that triggers the re-login dialog; senders must use exactly this string.
     */
    public static final String LOGIN="silogin";



    private View view;
    /**
     * Sets the message telling the user the account has logged in elsewhere and must log in again,
     * binds the ok button to the login screen and the esc button to an immediate re-login.
     */
    private View getView(Window window, AlertDialog alertDialog) {
        ((TextView) window.findViewById(R.id.text1)).setText("当前账户已经在其他地方登陆，请重新登录");
        window.findViewById(R.id.ok).setOnClickListener(new ViewOnclick(view, alertDialog));
        window.findViewById(R.id.esc)
                .setOnClickListener(new ViewOnclick1(view, alertDialog));

        return view;
    }

    // 去登录界面的 按钮监听
    class ViewOnclick implements View.OnClickListener {
        private View view;
        private AlertDialog alertDialog;

        public ViewOnclick(View view, AlertDialog alertDialog) {
            super();
            this.view = view;
            this.alertDialog = alertDialog;

        }

        @Override
        public void onClick(View v) {
            // Opens LoginActivity through toActivity, which requests a result with code 0, then
            // closes the dialog.
            toActivity(LoginActivity.class);
            alertDialog.dismiss();
        }
    }

    class ViewOnclick1 implements View.OnClickListener {
        private View view;
        private AlertDialog alertDialog;

        public ViewOnclick1(View view, AlertDialog alertDialog) {
            super();
            this.view = view;
            this.alertDialog = alertDialog;

        }

        @Override
        public void onClick(View v) {
            // Retries login at once with the stored credentials instead of opening a screen, then
            // closes the dialog; login shows its own progress dialog.
            login();
            alertDialog.dismiss();
        }
    }

    // 重新登录
    public void login() {
        // Shows progress first; both callbacks dismiss it before handling the outcome.
        dialog.show("登录中");
        Map<String, String> map = new HashMap<String, String>();
        // Credentials come from preferences under the keys code and pass; missing values are sent
        // as empty strings.
        map.put("mobile", PreferenceUtils.getPrefString(this,"code", ""));
        map.put("password", PreferenceUtils.getPrefString(this,"pass", ""));

        WebNetTool.getDataBase(NetAddress.KClogin, map, new WebNetTool.INetBack() {

            @Override
            public void error(String error) {
                dialog.dismiss();
                DialogUtil.toast(BaseFragmentActivity.this, error);
            }

            @Override
            public void back(MessageRespBean data) {
                dialog.dismiss();
                // A null response shows the generic data error; any errorcode other than 0000
                // shows the server's errorinfo instead.
                if (data == null)
                    DialogUtil.toast(BaseFragmentActivity.this,
                            getString(R.string.data_error));
                else {
                    if (!"0000".equals(data.getErrorcode())) {
                        // 消息返回异常处理.
                        DialogUtil.toast(BaseFragmentActivity.this,
                                data.getErrorinfo());
                    } else {

                        // 登录成功
                        DialogUtil.toast(BaseFragmentActivity.this,
                                getString(R.string.login_ok));
                        // On success the content is parsed as JSON and its user field mapped to
                        // User, whose id is saved under userid in AppConfig's preferences before
                        // navigating.
                        JSONObject obj=JSONObject.parseObject(data.getContent());
                        AppConfig.user = JSON.parseObject(obj.getString("user"), User.class);
                        AppConfig.getSharedPreferences().edit().putString("userid", AppConfig.user.getId()).commit();
                        //跳转
                        toActivity(MainActivity.class);
                        // userType is cleared after the user is set, and the running service, if
                        // there is one, receives the new user id.
                        AppConfig.userType = null;
                        if(BootReceiver.mainService!=null)
                        {
                            BootReceiver.mainService.setUserId(AppConfig.user.getId());//登录成功给service把userId传过去
                        }
                    }
                }

            }

        });
    }

}
