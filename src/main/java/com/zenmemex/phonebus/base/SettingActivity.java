/*
 * Builds a settings screen with a fixed five-row menu, where the row position picks the action,
 * and a logout popup hidden when no user is logged in. On creation it asks the server for the
 * latest version; if that is newer, the update row is swapped for a flagged copy. Tapping the
 * update row offers a download queued with the system DownloadManager. A broadcast receiver
 * catches its completion, and the file is installed only if its package name and signatures match
 * this app.
 */
package com.zenmemex.phonebus.base;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.common.sql.UpdateManager;
import com.talviria.bean.Info;
import com.talviria.bean.VersionInfo;
import com.zenmemex.adapter.PersonTypeListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.AboutUsActivity;
import com.zenmemex.phonebus.FanKuiActivity;
import com.zenmemex.util.PreferenceUtils;
import com.zenmemex.view.KeFuDialogFragment;
import com.zenmemex.view.MyListView;
import com.zenmemex.view.PopView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class SettingActivity extends BaseActivity {
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.listview)
	private MyListView listview;
	private PersonTypeListAdapter personListAdapter;
	/**
	 * Both the click switch and getUpdate1 address rows by index. initData must therefore keep
	 * exactly five entries, with the update row last.
	 */
	private List<Info> infos = new ArrayList<Info>();
	@ViewInject(click = "layout", id = R.id.layout)
	private View layout;
	private PopupWindow popView;
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			break;
		}
	}

	public void layout(View v) {
		// A new popup is built each time and kept in popView, because the popup buttons' listeners
		// dismiss it through that field.
		popView = PopView.getList(this, getExitView());
		popView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private View getExitView() {
		View view = View.inflate(this, R.layout.view_exit, null);
		view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popView.dismiss();
			}
		});
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The logout order is: leave this screen, open login, then clear the saved
				// password, the stored user id and the in-memory user.
				popView.dismiss();
				finish();
				startActivity(new Intent(SettingActivity.this,LoginActivity.class));
				PreferenceUtils.setPrefString(SettingActivity.this, "pass", "");
				AppConfig.getSharedPreferences().edit()
						.putString("userid", "").commit();
				AppConfig.user = null;
			}
		});
		return view;
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_setting);
		initView();
		// The version check is asynchronous. Until it answers, versionInfo is null and taps on the
		// update row are ignored.
		getUpdate1();
	}
	private void getUpdate1() {
		Map<String, String> map = new HashMap<String, String>();
		WebNetTool.getDataBase(NetAddress.KCAppVersion, map, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
			}

			@Override
			public void back(MessageRespBean data) {
				if (data == null) {
					return;
				}
				if (!"0000".equals(data.getErrorcode())) {
					return;
				}
				versionInfo = JSON.parseObject(data.getContent(),
						VersionInfo.class);
				// compareVersion below zero means the installed version name is older than the
				// server's, and only then is the row replaced. versionInfo stays set even when the
				// version is not newer, so row 4 still opens the dialog.
				if (versionInfo != null&&UpdateManager.compareVersion(getVersionName(), versionInfo.version)<0) {
					// 替换最后一项（应用更新）为带新版本标记的条目
					infos.remove(4);
					infos.add(new Info(getString(R.string.appupdate),R.drawable.appupdate_bg, "V"+getVersionName(), true));
					personListAdapter.setTs(infos);
					personListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initView() {
		title.setText(R.string.setting);
		initData();
		if (AppConfig.user == null) {
			layout.setVisibility(View.GONE);
		}
		personListAdapter = new PersonTypeListAdapter(this);
		personListAdapter.setTs(infos);
		listview.setAdapter(personListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, so cases 0 to 4 follow initData's order.
				switch (arg2) {
				case 0:
					dialog.show("清除缓存");
					// The Handler is created on the main thread, so the wipe runs there after a
					// one-second delay while the progress dialog is shown.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							clearInfo();

							dialog.cancel();
							toastShow(R.string.clear_ok);
						}

						// Clears the stored code, password, user id, user type, notice list and
						// history, and stops notices. Like logout, it hides the logout area.
						private void clearInfo() {
							PreferenceUtils.setPrefString(SettingActivity.this,
									"code", "");
							PreferenceUtils.setPrefString(SettingActivity.this,
									"pass", "");
							AppConfig.user = null;
							AppConfig.getSharedPreferences().edit()
									.putString("userid", "").commit();
							AppConfig.userType = null;
							PreferenceUtils.saveList(null,
									"notice",
									SettingActivity.this);
							AppConfig.noticeService.getNoticeAndCheckIt();
							AppConfig.noticeService.stopNotice();
							PreferenceUtils.setPrefString(SettingActivity.this,
									"his", null);
							layout.setVisibility(View.GONE);
						}
					}, 1000);
					break;
				case 1:
					startActivity(new Intent(SettingActivity.this, FanKuiActivity.class));
					break;
				case 2:
					new KeFuDialogFragment().show(getFragmentManager(), null);
					break;
				case 3:
					toActivity(AboutUsActivity.class);
					break;
				case 4:
					if (versionInfo == null)
						break;
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setTitle("更新");
					builder.setMessage(""+versionInfo.content);
					builder.setNegativeButton("取消更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.setPositiveButton("立即更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									SettingActivity.this.dialog.show();
									SettingActivity.this.dialog.settext("更新中。。。");
									// downloadAPK only enqueues the request and registers the
									// receiver, so this thread ends quickly. The progress dialog
									// stays up until the receiver dismisses it.
									new Thread(new Runnable() {
										@Override
										public void run() {
											String apkUrl = versionInfo.path;
											// checkDownloadStatus hard-codes "data.apk" too, so
											// the two names must stay identical.
											downloadAPK(apkUrl, "data.apk");
										}
									}).start();
								}
							});
					mDownloadDialog = builder.create();
					mDownloadDialog.show();
					break;
				}
			}
		});
	}

	
	private long mTaskId;
	private DownloadManager downloadManager;
	
	/**
	 * Registered in downloadAPK for download-complete broadcasts. checkDownloadStatus then looks
	 * up the task by mTaskId.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        dialog.dismiss();//下载已结束
	        checkDownloadStatus();//检查下载状态
	    }
	};
	protected VersionInfo versionInfo;
	protected AlertDialog mDownloadDialog;
	
    private void downloadAPK(String versionUrl,String versionName) {
    	// The server-supplied URL becomes the request. The file is saved in the public Downloads
    	// folder under the name given as versionName.
    	DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionUrl));
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载

        //设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is guessed from the URL's extension. A URL without a known extension
        // yields null here.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(versionUrl));
        request.setMimeType(mimeString);

        //在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        //sdcard的目录下的download文件夹
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, versionName);

        //将下载请求加入下载队列
    	downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        //加入下载队列后会给该任务返回一个long型的id，
        //通过该id可以取消任务，重启任务、获取下载的文件等等
        mTaskId = downloadManager.enqueue(request);//开启下载
        //注册广播接收者，监听下载状态
        registerReceiver(receiver,
        		new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }
  //检查下载状态
    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(mTaskId);
        Cursor c = downloadManager.query(query);
        // If the query finds no row for the id, the cursor is empty and nothing is done.
        if(c.moveToFirst()) {
            // Only STATUS_SUCCESSFUL leads to installation; the other statuses are only logged.
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
            case DownloadManager.STATUS_PAUSED:
             {
				Log.i("MainActivity", ">>>下载暂停");
			}
            case DownloadManager.STATUS_PENDING:
                Log.i("MainActivity", ">>>下载延迟");
            case DownloadManager.STATUS_RUNNING:
                Log.i("MainActivity", ">>>正在下载");
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                Log.i("MainActivity", ">>>下载完成");
                //下载完成安装APK
                installAPK(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "data.apk"));
                break;
            case DownloadManager.STATUS_FAILED:
                Log.i("MainActivity", ">>>下载失败");
                break;
            }
        }
    }
    
    //下载到本地后执行安装
    protected void installAPK(File file) {
        // The installer opens only if the file exists and hasOwnSignature accepts it; otherwise
        // the method returns silently.
        if (!file.exists()) return;
        if (!hasOwnSignature(file)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //以新任务方式启动安装界面
        Uri uri = Uri.parse("file://" + file.toString());
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //安装包须与当前应用包名一致且签名相同
    private boolean hasOwnSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Rejects an archive that cannot be parsed, carries no signatures, or declares a
            // package name different from this app's.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element, so the archive's
            // signatures must match the installed app's in count and order. A failed package
            // lookup returns false.
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
	public void initData() {
		infos.add(new Info(getString(R.string.clearCache), R.drawable.cache_bg, "", false));
		infos.add(new Info(getString(R.string.fankui), R.drawable.fankui, "", false));
		infos.add(new Info(getString(R.string.kefu), R.drawable.kefu, "", false));
		infos.add(new Info(getString(R.string.about), R.drawable.about, "", false));
		infos.add(new Info(getString(R.string.appupdate), R.drawable.appupdate_bg, "V"+getVersionName(), false));
	}

	/**
	 * 跳转到第三方应用商店详情页
	 *
	 * @param appPkg    应用包名
	 * @param marketPkg 应用商店包名 ,如果为""则由系统弹出应用商店列表供用户选择,否则调转到目标市场的应用详情界面
	 */
	public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
	    try {
	        // An empty appPkg does nothing. An empty marketPkg leaves the choice of store to the
	        // system; otherwise the intent is pinned to that package. Any exception while starting
	        // is printed and swallowed.
	        if (!TextUtils.isEmpty(appPkg)) {
	            Uri uri = Uri.parse("market://details?id=" + appPkg);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            if (!TextUtils.isEmpty(marketPkg)) {
	                intent.setPackage(marketPkg);
	            }
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(intent);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * 判断指定包名的应用是否已安装
	 */
	public static boolean isAvilible(Context context, String packageName) {
	    // 获取packagemanager
	    final PackageManager packageManager = context.getPackageManager();
	    // 获取所有已安装程序的包信息
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	    // 用于存储所有已安装程序的包名
	    List<String> pName = new ArrayList<String>();
	    // 从pinfo中将包名字逐一取出，压入pName list中
	    if (pinfo != null) {
	        // Collects every installed package name, then checks membership. A null list leaves
	        // the name list empty, so the result is false.
	        for (int i = 0; i < pinfo.size(); i++) {
	            String pn = pinfo.get(i).packageName;
	            pName.add(pn);
	        }
	    }
	    // 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	    return pName.contains(packageName);
	}
}
