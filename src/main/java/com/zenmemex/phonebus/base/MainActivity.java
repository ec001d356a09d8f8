/*
 * Hosts the app's main screen: a three-page ViewPager kept in step with a bottom radio group, plus
 * the background services, broadcast receivers and dialogs around it. On creation it builds the
 * pages, starts the push, notice and location services, checks the server for a newer version and
 * asks for location access when it is unavailable. Each resume registers the location, GPS-state
 * and logout receivers that the matching pause unregisters, then either shows a notice carried in
 * the launch intent or loads user data. One Handler runs the delayed steps: message 1 shows the
 * notice dialog, message 2 pushes the latest location into the pages and checks the city, message
 * 3 opens the city picker.
 */
package com.zenmemex.phonebus.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.bean.config.AppConfig;
import com.common.sql.UpdateManager;
import com.bean.config.IBack;
import com.talviria.bean.UserType;
import com.talviria.bean.VersionInfo;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.CityChoiceActivity;
import com.zenmemex.phonebus.GGActvitity;
import com.zenmemex.phonebus.fragment.FirstFrament;
import com.zenmemex.phonebus.fragment.FourFrament;
import com.zenmemex.phonebus.fragment.SecondFrament;
import com.zenmemex.service.BootReceiver;
import com.zenmemex.service.LocationReceiver;
import com.zenmemex.service.LocationService;
import com.zenmemex.service.MainService;
import com.zenmemex.service.MessageBean;
import com.zenmemex.service.NoticeService;
import com.zenmemex.util.DownloadUtils;
import com.zenmemex.util.PreferenceUtils;
import com.zenmemex.util.StringUtil;
import com.zenmemex.view.PopView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseFragmentActivity;
import com.zenrovel.base.MyFragmentPagerAdapter;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.NetUtil;
import com.zenrovel.util.StrUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

//功能描述 主界面
public class MainActivity extends BaseFragmentActivity {

    /**
     * Id returned by DownloadManager.enqueue in downloadAPK; checkDownloadStatus filters its query
     * by it, so it must be set before a completion broadcast arrives.
     */
    private long                                          mTaskId;                                                 // 下载的ID
    // 下载完成时检查下载状态
    private BroadcastReceiver                             receiver        = new BroadcastReceiver() {
                                                                              @Override
                                                                              public void onReceive(Context context, Intent intent) {
                                                                                  checkDownloadStatus();
                                                                              }
                                                                          };
    @ViewInject(id = R.id.vp)
    private ViewPager                                     vp;
    @ViewInject(id = R.id.radiogroup)
    private RadioGroup                                    radiogroup;
    @ViewInject(id = R.id.radio0)
    private RadioButton                                   radio0;
    @ViewInject(id = R.id.radio1)
    public RadioButton                                   radio1;
    @ViewInject(id = R.id.radio2)
    public RadioButton                                   radio2;
    @ViewInject(id = R.id.radio3)
    public RadioButton                                   radio3;
    @ViewInject(id = R.id.lineartlayout)
    private FrameLayout                                   lineartlayout;
    protected LocationService                             locationService;                                         // 后台服务
    private Intent                                        locationIntent;
    private LocationReceiver                              locationReceiver;                                        // 广播服务
    public FirstFrament                                   firstFragment;                                           // 第一页
    public SecondFrament                                  secondFragment;
    public FourFrament                                    fourFrament;                                             // 我
    public Fragment                                       currFragment;                                            // 当前fragment
    private Intent                                        noticeIntent;
    protected NoticeService                               noticeService;
    private AlertDialog                                   dialog1;
    /**
     * Page order in this list is the ViewPager index order (0 first, 1 second, 2 "me"), which both
     * the radio listener and the page listener rely on.
     */
    private List<Fragment>                                fragments       = new ArrayList<Fragment>();
    private DownloadManager                               downloadManager;                                         // 下载管理器
    protected VersionInfo                                 versionInfo;                                             // 版本信息
    protected AlertDialog                                 mDownloadDialog;                                         // 更新提示窗
    private PopupWindow                                   popView;
    /**
     * Set once the city-mismatch popup has been shown so checkCity does not stack another; reset
     * to false if showing the popup throws, letting a later call retry.
     */
    private boolean                                       isshow          = false;
    /**
     * Broadcast action sent when location providers are switched on or off; Receiver compares
     * incoming actions against it.
     */
    private String                                        GPS_ACTION      = "android.location.PROVIDERS_CHANGED";

    /**
     * 判断GPS是否打开
     */
    public boolean gpsIsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // GPS定位方式是否开启
        boolean netWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); // 网络定位是否开启
        if (gpsProvider || netWorkProvider)
            return true;
        return false;
    }


    @Override
    protected void initComponentBase() {
        setContentView(R.layout.activity_main);
        AppConfig.setScreen(this);// 初始化屏幕信息
        initFragmet();
        Log.i("MainActivity", "MainActivity load");
        // When the location service broadcasts a new fix, message 2 is posted with a 500 ms delay
        // so the pages get the location and the city check runs on the main thread.
        locationReceiver = new LocationReceiver(new LocationReceiver.ILocationCallBack() {

            @Override
            public void callback() {
                Log.i("MainActivity", "2222");
                handler.sendEmptyMessageDelayed(2, 500);

            }
        });

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Maps buttons to pages: radio0 to 0, radio1 to 1, radio3 to 2. radio2 has no
                // case, so checking it leaves the current page as it is.
                switch (arg1) {
                    case R.id.radio0:
                        vp.setCurrentItem(0);
                        break;
                    case R.id.radio1:
                        vp.setCurrentItem(1);
                        break;
                    case R.id.radio3:
                        vp.setCurrentItem(2);
                        break;

                    default:
                        break;
                }
            };
        });
        initService();
        getUpdate();
        initGPS();// 第一次启动gps服务

    }

    /**
     * Shows the location prompt only when there is neither internet nor an enabled GPS provider;
     * otherwise starts the location service and binds it through connection, whose callback begins
     * locating.
     */
    private void initGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 判读是否支持Gps
        if (!NetUtil.hasInternet(this) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            View view = getView1("定位服务已关闭，请打开GPS服务", "", "");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog1 = builder.create();
            dialog1.show();
            // The custom view is set after show(), once the dialog window exists, and replaces the
            // default alert layout.
            dialog1.setContentView(view);
        } else {
            locationIntent = new Intent(this, LocationService.class);
            startService(locationIntent);
            bindService(locationIntent, connection, BIND_AUTO_CREATE);
        }

    }

    /**
     * Builds the location-off dialog body: "ok" just closes it, "esc" closes it and opens the
     * system location settings screen. The title is only replaced when non-blank, so a blank title
     * keeps the layout's own text.
     */
    private View getView1(String title, String content, String date) {
        View view = View.inflate(this, R.layout.view_noticemsg2, null);
        if (StringUtil.isNotBlank(title)) {
            ((TextView) view.findViewById(R.id.text)).setText(title);
        }
        ((TextView) view.findViewById(R.id.text1)).setText(content);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        view.findViewById(R.id.esc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            }

        });
        return view;
    }

    /**
     * Asks the server for the latest version with an empty parameter map; network errors are
     * ignored, so no dialog appears on failure.
     */
    private void getUpdate() {
        final Map<String, String> map = new HashMap<String, String>();
        WebNetTool.getDataBase(NetAddress.KCAppVersion, map, new WebNetTool.INetBack() {

            @Override
            public void error(String error) {
            }

            @Override
            public void back(MessageRespBean data) {
                // Only a response whose error code equals "0000" is parsed; an unparsable body
                // gives a null VersionInfo and the method returns.
                if (data != null && "0000".equals(data.getErrorcode())) {
                    versionInfo = JSON.parseObject(data.getContent(), VersionInfo.class);
                    if (versionInfo == null)
                        return;
                    // A negative comparison means the installed version name ranks below the
                    // server's; equal or newer versions show nothing.
                    if (UpdateManager.compareVersion(getVersionName(), versionInfo.version) < 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("检测到新版本，请更新版本");
                        LayoutInflater inflater = LayoutInflater.from(MainActivity.this); // LayoutInflater是用来找layout文件夹下的xml布局文件，并且实例化
                        builder.setMessage(StrUtil.nullToStr(versionInfo.content));
                        builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();// 对话框的销毁
                            }
                        });
                        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The download runs on a separate thread, and only when the server
                                // supplied a non-empty path; the file name passed is "data.apk".
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(versionInfo.path)) {
                                            new DownloadUtils(MainActivity.this).downloadAPK(versionInfo.path, "data.apk");
                                        }
                                    }
                                }).start();

                            }
                        });
                        mDownloadDialog = builder.create();
                        mDownloadDialog.show();
                    }
                }
            }
        });
    }

    // 下载apk
    private void downloadAPK(String versionUrl, String versionName) {
        // Queues the APK download through the system DownloadManager, which shows progress in the
        // notification bar and the Downloads UI and refuses roaming networks.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionUrl));
        request.setAllowedOverRoaming(false);
        // 下载提示任务
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("畅乘APP新版本更新");
        request.setDescription("下载中...");
        request.setVisibleInDownloadsUi(true);
        // 保存文件地址
        request.setDestinationInExternalPublicDir(AppConfig.cache, versionName);
        // 判断文件是否存在 如果存在就删除
        File file = new File(AppConfig.cache, versionName);
        // A leftover file with the same name is removed first so the new download is not mixed up
        // with an older copy.
        if (file.exists()) {
            file.delete();
        }
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // 将下载任务加入到下载队列，返回结果是下载ID，通过下载ID可以查询下载状态，删除下载任务
        mTaskId = downloadManager.enqueue(request);
        // 注册接受者 下载完成时安装软件
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 下载状态检查
     */
    @SuppressLint("InlinedApi")
    private void checkDownloadStatus() {
        // 下载成功后安装
        DownloadManager.Query query = new DownloadManager.Query();
        // 通过下载的id查找
        query.setFilterById(mTaskId);
        // Only the first row is read, since filtering by a single id yields at most one; an empty
        // cursor does nothing.
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused and pending fall through into the running case, so each only logs and
                // waits for a later broadcast.
                case DownloadManager.STATUS_PAUSED:
                    Log.i("MainActivity", ">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    Log.i("MainActivity", ">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    Log.i("MainActivity", ">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 完成
                    Log.i("MainActivity", ">>>下载完成");
                    // Only a successful download triggers installation; failures are logged and
                    // nothing else happens.
                    installAPK(AppConfig.cache + "/data.apk");
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.i("MainActivity", ">>>下载失败");
                    break;
            }
        }
    }

    /**
     * 安装APK文件
     */
    protected void installAPK(String file) {
        // Opens the system package installer through a VIEW intent with the APK MIME type and a
        // file URI under AppConfig.cache; NEW_TASK lets it launch even when called from a receiver
        // callback.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(AppConfig.cache, "myApp.apk")), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Popup asking whether to switch to the detected city; kept in a field so the buttons built in
     * getPicView1 can dismiss it.
     */
    private PopupWindow popView1;

    /**
     * Returns true only when the city popup was just shown. With no saved city it opens the city
     * picker and returns false. The popup appears when the located city is non-empty and does not
     * contain the saved name: located "Hangzhou City" with saved "Hangzhou" shows nothing, saved
     * "Ningbo" shows the popup. With no fix yet it returns false.
     */
    protected boolean checkCity() {
        if (LocationService.bdlocation != null) {
            String city = LocationService.bdlocation.getCity();
            String cityName = AppConfig.getSharedPreferences().getString("cityName", "");
            if (StringUtil.isBlank(cityName)) {
                Intent intent = new Intent(this, CityChoiceActivity.class);
                startActivity(intent);
                return false;
            } else if (!TextUtils.isEmpty(city) && !city.contains(cityName)) {
                // When isshow is already true the popup is not rebuilt and the method falls
                // through to return false.
                if (!isshow) {
                    popView1 = PopView.getList(this, getPicView1());
                    try {
                        if (!popView1.isShowing()) {
                            popView1.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        }
                        isshow = true;
                    } catch (Exception e) {
                        isshow = false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // 检测定位时的城市
    private View getPicView1() {
        // Popup body shows the detected city read from AppConfig.location; text3 only closes it,
        // text4 closes it and opens the city picker.
        View view = View.inflate(this, R.layout.view_citychoice1, null);
        ((TextView) view.findViewById(R.id.text2)).setText("经检测，您当前所在的城市为：" + AppConfig.location.getCity());
        view.findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (popView1 != null) {
                    popView1.dismiss();
                }
            }
        });
        view.findViewById(R.id.text4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (popView1 != null) {
                    popView1.dismiss();
                }
                startActivity(new Intent(MainActivity.this, CityChoiceActivity.class));
            }
        });
        return view;
    }

    /**
     * User types are loaded from the server only when the cached list is empty; either way the car
     * mode is set and the "me" page refreshed, in the callback or at once.
     */
    private void getUserType() {
        if (AppConfig.userTypes.size() == 0) {
            AppConfig.getUserType(this, new IBack() {

                @Override
                public void back(String s) {
                    setUsetType();
                    fourFrament.setUserInfo();
                }
            });
        } else {
            setUsetType();
            fourFrament.setUserInfo();
        }
    }

    /**
     * Finds the type whose id equals the user's type and stores it in AppConfig.userType. The
     * driver type name gives setCar(0), any other match setCar(1); no logged-in user or no
     * matching id gives setCar(-1).
     */
    private void setUsetType() {
        if (AppConfig.user != null) {
            for (UserType u : AppConfig.userTypes) {
                if (u.id.equals(AppConfig.user.getType())) {
                    AppConfig.userType = u;
                    if ("司机".equals(u.typeName)) {
                        firstFragment.setCar(0);
                    } else {
                        firstFragment.setCar(1);
                    }
                    return;
                }
            }
            firstFragment.setCar(-1);
        } else {
            firstFragment.setCar(-1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(locationReceiver, new IntentFilter("com.zenmemex.findlocation")); // 定位广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(GPS_ACTION);
        receiver = new Receiver();
        registerReceiver(receiver, filter);

        registerReceiver(receiver1, new IntentFilter("load"));

        // The first resume with extras treats them as a launched notice: records type (-1 when
        // absent) and posts message 1 after 300 ms; InitData then runs once that dialog is
        // dismissed. Later resumes, or a launch with no extras, go straight to InitData.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (isUse) {
                InitData();// 初始化数据
            } else {
                isUse = true;
                if (b.containsKey("type")) {
                    type = b.getInt("type");
                } else {
                    type = -1;
                }
                handler.sendEmptyMessageDelayed(1, 300);
                getIntent().putExtras(new Bundle());
            }
        } else {
            InitData();// 初始化数据
        }
    }

    /**
     * Kind of notice carried in the launch intent: 0 and -1 read the push payload, 2 shows the
     * details button, other values use the plain extras.
     */
    private int     type;
    /**
     * True once the launch extras have been handled, so later resumes do not reopen the notice
     * dialog.
     */
    private boolean isUse  = false;
    /**
     * Makes message 2 call checkCity only the first time it is handled in this activity.
     */
    private boolean isShow = false;

    /**
     * Builds the notice dialog body. The details button is hidden unless type is 2; when pressed
     * it closes the dialog and opens GGActvitity with the date, content and title as extras.
     */
    private View getView(String title, String content, final String date) {
        View view = View.inflate(this, R.layout.view_noticemsg, null);
        if (StringUtil.isNotBlank(title)) {
            ((TextView) view.findViewById(R.id.text)).setText(title);
        }
        ((TextView) view.findViewById(R.id.text1)).setText(content);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        if (type != 2) {
            view.findViewById(R.id.esc).setVisibility(View.GONE);
        }
        view.findViewById(R.id.esc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                toActivity(new Intent().putExtra("date", date).putExtra("content", content).putExtra("title", title), GGActvitity.class);
            }
        });
        return view;
    }

    /**
     * With no saved city it posts message 3 after 300 ms to open the city picker and skips the
     * rest. Otherwise it fetches user info, then resolves the user type, and posts message 2 to
     * deliver the current location.
     */
    public void InitData() {
        String cityName = AppConfig.getSharedPreferences().getString("cityName", "");
        if (StringUtil.isBlank(cityName)) {
            handler.sendEmptyMessageDelayed(3, 300);
            return;
        }
        AppConfig.getUserInfo(this, new IBack() {

            @Override
            public void back(String s) {
                getUserType();
            }
        });
        handler.sendEmptyMessageDelayed(2, 300);
    }

    /**
     * On connect, takes the service instance from the binder, publishes it in AppConfig for other
     * screens and starts locating; an unexpected disconnect shows a failure message.
     */
    private ServiceConnection connection     = new ServiceConnection() {

                                                 @Override
                                                 public void onServiceDisconnected(ComponentName arg0) {
                                                     DialogUtil.show(MainActivity.this, "服务开启失败");
                                                 }

                                                 @Override
                                                 public void onServiceConnected(ComponentName arg0, IBinder bundle) {
                                                     LocationService.LocationBinder binder = (LocationService.LocationBinder) bundle;
                                                     locationService = binder.getService();
                                                     AppConfig.locationService = locationService;
                                                     locationService.startLocation();
                                                 }
                                             };
    /**
     * Same pattern for the notice service: publishes the instance in AppConfig and starts notice
     * handling once bound.
     */
    private ServiceConnection noticeConn     = new ServiceConnection() {

                                                 @Override
                                                 public void onServiceDisconnected(ComponentName arg0) {
                                                     DialogUtil.show(MainActivity.this, "服务开启失败");
                                                 }

                                                 @Override
                                                 public void onServiceConnected(ComponentName arg0, IBinder bundle) {
                                                     NoticeService.NoticeBinder binder = (NoticeService.NoticeBinder) bundle;
                                                     noticeService = binder.getService();
                                                     AppConfig.noticeService = noticeService;
                                                     noticeService.startNotice();
                                                 }
                                             };
    /**
     * Stores the bound push service in the static BootReceiver.mainService, which initService
     * checks so the service is started and bound only while that field is null.
     */
    private ServiceConnection pushConn       = new ServiceConnection() {

                                                 @Override
                                                 public void onServiceDisconnected(ComponentName arg0) {
                                                     DialogUtil.show(MainActivity.this, "服务开启失败");
                                                 }

                                                 @Override
                                                 public void onServiceConnected(ComponentName arg0, IBinder bundle) {
                                                     MainService.MainServiceBinder binder = (MainService.MainServiceBinder) bundle;
                                                     BootReceiver.mainService = binder.getService();
                                                 }
                                             };
    private Intent                          pushIentent;

    /**
     * The notice service is started and bound on every creation; the push service only when no
     * instance is recorded yet.
     */
    private void initService() {

        if (BootReceiver.mainService == null) {
            pushIentent = new Intent(this, MainService.class);
            startService(pushIentent);
            bindService(pushIentent, pushConn, BIND_AUTO_CREATE);
        }
        // 服务临时接收数据
        noticeIntent = new Intent(this, NoticeService.class);
        startService(noticeIntent);
        bindService(noticeIntent, noticeConn, BIND_AUTO_CREATE);

    }

    private void initFragmet() {
        firstFragment = new FirstFrament();
        secondFragment = new SecondFrament();
        fourFrament = new FourFrament();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(fourFrament);
        vp.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 4 covers all three pages, so none is destroyed when the user swipes away.
        vp.setOffscreenPageLimit(4);
        vp.setCurrentItem(0);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Reverse of the radio mapping: page 2 checks radio3, which keeps the pager and
                // the radio group in agreement.
                switch (arg0) {
                    case 0:
                        radio0.setChecked(true);
                        break;
                    case 1:
                        radio1.setChecked(true);
                        break;
                    case 2:
                        radio3.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the same receivers onResume registered; the null check guards the GPS
        // receiver field.
        unregisterReceiver(locationReceiver);
        unregisterReceiver(receiver1);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 定位服务只在GPS或网络可用时才会启动
        if (locationIntent != null) {
            unbindService(connection);
        }
        // The notice service is bound in every initService call, so it is unbound and stopped
        // without a check.
        unbindService(noticeConn);
        if (locationIntent != null) {
            stopService(locationIntent);
        }
        stopService(noticeIntent);
        // Releases the shared speech synthesizer when the main screen goes away.
        AppConfig.mSpeechSynthesizer.release();// 释放语音服务
    }

    /**
     * Handles the "load" broadcast by opening the login screen and wiping the saved password, the
     * saved user id and the in-memory user.
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
                                            @Override
                                            public void onReceive(Context context, Intent intent) {
                                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                                PreferenceUtils.setPrefString(getApplicationContext(), "pass", "");
                                                AppConfig.getSharedPreferences().edit().putString("userid", "").commit();
                                                AppConfig.user = null;
                                            }
                                        };

    @SuppressLint("HandlerLeak")
    Handler                       handler   = new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    switch (msg.what) {
                                                        case 1:
                                                            // For type 0 or -1 the text comes from the JSON in
                                                            // the push extra; when its top-level content is
                                                            // null, content is read from the nested "result"
                                                            // object. Example:
                                                            // {"title":"T","date":"D","result":{"content":"C"}}
                                                            // gives title T, content C, date D.
                                                            Bundle b = getIntent().getExtras();
                                                            String title = b.getString("title");
                                                            String content = b.getString("content");
                                                            String date = b.getString("date");
                                                            if (type == 0 || type == -1) {
                                                                String s = b.get("cn.jpush.android.EXTRA").toString();
                                                                MessageBean bean = JSON.parseObject(s, MessageBean.class);
                                                                if (bean.content == null) {
                                                                    bean.content = JSON.parseObject(JSON.parseObject(s).getString("result")).getString("content");
                                                                }
                                                                title = bean.title;
                                                                content = bean.content;
                                                                date = bean.date;
                                                            }
                                                            View view = getView(title, content, date);
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                                            dialog1 = builder.create();
                                                            // Closing the notice dialog runs InitData, so user
                                                            // data loads only after the notice has been seen.
                                                            dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                    InitData();
                                                                }
                                                            });
                                                            dialog1.show();
                                                            dialog1.setContentView(view);
                                                            if (type == 0) {
                                                                firstFragment.show_new();
                                                            }
                                                            break;
                                                        case 2:
                                                            // Pages get the fix only when the location service
                                                            // reports a change worth applying and a fix exists.
                                                            if (LocationService.isLocationNeedChanged(LocationService.bdlocation)) {
                                                                BDLocation bdlocation = LocationService.bdlocation;
                                                                if (bdlocation != null) {
                                                                    firstFragment.setLocation(bdlocation);
                                                                    secondFragment.setLocation(bdlocation);
                                                                }
                                                            }
                                                            if (!isShow) {
                                                                isShow = true;
                                                                checkCity();
                                                            }
                                                            break;
                                                        case 3:
                                                            startActivity(new Intent(MainActivity.this, CityChoiceActivity.class));
                                                            break;
                                                    }
                                                }
                                            };
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long                  firstTime = 0; // 上次按返回键的时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 2秒内连按两次返回键退出程序
        boolean back = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Back at t=10000 with firstTime 0: gap 10000 > 2000, so toast and
                // firstTime=10000. Back at 11500: gap 1500, so the process exits. Back at 12500
                // instead: gap 2500, toast again.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    back = true;
                } else {
                    System.exit(0);
                }
                break;
            default:
                back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    /**
     * On a provider-change broadcast, starts and binds the location service when GPS or network
     * location is on; otherwise shows a toast asking the user to turn it on by hand.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent inc) {
            if (inc.getAction().matches(GPS_ACTION)) { // 监听gps状态
                if (gpsIsOpen(context)) {
                    locationIntent = new Intent(MainActivity.this, LocationService.class);
                    startService(locationIntent);
                    bindService(locationIntent, connection, BIND_AUTO_CREATE);
                } else {
                    toastShow("开始GPS失败,请手动设置");
                }
            }
        }
    }
}
