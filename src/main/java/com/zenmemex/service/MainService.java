/*
 * Resumes JPush and tags the device with the user id and the saved city number. onCreate reads
 * "userid" from AppConfig's preferences. When the id is non-empty, onCreate fills sets with the id
 * and the "cityno" preference, then posts MSG_SET_TAGS after 3 s. mHandler sends the tags through
 * setAliasAndTags, and both callbacks re-post the tags 5 s later on code 6002 while
 * ExampleUtil.isConnected holds. Bound clients get the instance through MainServiceBinder and can
 * call setUserId, which runs the same path for a new id. notice posts a status-bar notification
 * and stores the message under "msgs". The fields code and sets are shared by onCreate, setUserId
 * and the pending handler messages.
 */
package com.zenmemex.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.util.PreferenceUtils;
import com.ixvera.phonebus.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 开机自动启动守护的服务，负责设置极光推送的标签
 */

public class MainService extends Service {
    public static final String MESSAGE_RECEIVED_ACTION = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String MESSAGE_RECEIVED_ACTIONs = "sgosjgosngosgnosngosngosngosdi";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private static final String TAG = "MainService";

    /**
     * These are the what values that mHandler dispatches on: alias messages carry a String in obj,
     * tag messages a Set<String>.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * The pending MSG_SET_TAGS message holds this same instance, so clearing or adding to it
     * before the message fires changes what is sent.
     */
    private Set<String> sets = new HashSet<String>();
    private String code;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    @Override
    public void onCreate() {
        // Push is resumed first, whether or not a user id is saved.
        JPushInterface.resumePush(getApplicationContext());
        code = AppConfig.getSharedPreferences().getString("userid", "");

        if (code != null && !code.equals("")) {

        sets.clear();
        sets.add(code);
        // For example, userid "u1" with no saved cityno gives the tags {"u1","0371"}. Being a set,
        // an id equal to the city number leaves one tag.
        sets.add(PreferenceUtils.getPrefString(getApplicationContext(), "cityno","0371"));
        // 3 * 1000 delays the first tag attempt by 3000 ms.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS,sets), 3 * 1000);

       }else{
            JPushInterface.resumePush(getApplicationContext());
        }
        Log.i(TAG, "onCreate:" + code);
    }

    /**
     * Same path as onCreate but with the given id. A null or empty id only resumes push, and
     * leaves the earlier tags in sets.
     */
    public void setUserId(String userId){
        this.code = userId;
        Log.i(TAG, "onCreate:" + code);
        if (code != null && !code.equals("")) {
            sets.clear();
            sets.add(code);
            sets.add(PreferenceUtils.getPrefString(getApplicationContext(), "cityno", "0371"));
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS,sets), 3 * 1000);

        }else{
            JPushInterface.resumePush(getApplicationContext());
        }
    }

    private MainServiceBinder binder;

    public class MainServiceBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Created lazily once, so later binds reuse the same binder.
        if (binder == null) {
            binder = new MainServiceBinder();
        }
        return binder;
    }


    /**
     * <p>作用 : 发出状态栏通知并保存消息</p>
     *
     * @param msg
     *
     */
    public void notice(String msg) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 创建一个Notification
        Notification n = new Notification(
                R.drawable.logo, getString(R.string.app_name),
                System.currentTimeMillis());
        // 设置为自动取消
        n.flags = Notification.FLAG_AUTO_CANCEL;

        // 点击后启动主界面
        Intent i = new Intent(this, MainActivity.class);
        // NEW_TASK is needed because the click starts the activity from outside any activity.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        n.defaults = Notification.DEFAULT_SOUND;
        // The request code and the notify id are both R.string.app_name, with FLAG_UPDATE_CURRENT.
        // Each call therefore updates the same PendingIntent and replaces the previous
        // notification instead of stacking a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                (R.string.app_name), i, PendingIntent.FLAG_UPDATE_CURRENT);
        // 放入已配置好的信息
        n = Notification.Builder.recoverBuilder(this, n).setContentTitle(getString(R.string.app_name))
                .setContentText(msg).setContentIntent(contentIntent).build();
        // 发出状态栏通知
        nm.notify((R.string.app_name), n);
        // The list is rebuilt with only this message, so notice("a") followed by notice("b")
        // leaves "msgs" as ["b"].
        List<String> msgs = new ArrayList<String>();
        msgs.add(msg);
        PreferenceUtils.setPrefString(getApplicationContext(),"msgs", JSON.toJSONString(msgs));
        Log.i("MainActivity", "MSG:"+JSON.toJSONString(msgs));
    }


    @Override
    public void onDestroy() {
        Log.i(TAG, "ondestory");
        super.onDestroy();

    }



    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.i(TAG, "Set alias in handler.");
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    Log.i(TAG, "Set tags in handler.");
                    // 调用 JPush 接口来设置标签。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            null,
                            (Set<String>) msg.obj,
                            mTagsCallback);
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * On success this callback resumes push. Code 6002 re-posts the returned tags as MSG_SET_TAGS,
     * and any other code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs + code);
                    JPushInterface.resumePush(getApplicationContext());
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs + code);
                    // 延迟 5 秒后通过 Handler 重新设置标签
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // Retries every 5000 ms for as long as each attempt returns 6002 and the
                        // connection check passes; there is no limit on the number of retries.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 5);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }

    };
    /**
     * Handles the tag calls mHandler makes: success only logs, and 6002 reschedules the same tags.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs );
                    // 延迟 5 秒后通过 Handler 重新设置标签
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 5);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                // Codes other than 0 and 6002 are logged and not retried, so the tags stay unset
                // until setUserId or a new onCreate.
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }


        }

    };


}
