/*
 * Splash screen shown at launch. On the very first launch (the "isfirstload" preference is missing
 * or true) it clears that flag and opens FirstLoadActivity. Otherwise it shows the splash page,
 * tries to log in again with stored credentials, and asks the server for an ad image. The handler
 * runs a once-per-second countdown on the skip label and calls startFirst when it reaches zero.
 * Tapping the skip label or the splash image goes straight to MainActivity, and onDestroy drops
 * any pending countdown tick.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.config.AppConfig;
import com.talviria.bean.User;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.util.PreferenceUtils;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.base.ViewPagerAdapter;
import com.zenrovel.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class APPStartActivity extends BaseActivity {
	@ViewInject(id = R.id.vp)
	private ViewPager viewPager;

	private ViewPagerAdapter pageAdapter;
	/**
	 * Drawables for the splash pages; initViews builds one full-screen, clickable ImageView per
	 * entry, so this single entry gives one page.
	 */
	private int[] imgs = {R.drawable.app_start};
	private List<String> list=new ArrayList<String>();
	private List<View> views = new ArrayList<View>();
    /**
     * Phone number and password read from the "code" and "pass" preferences in load and sent again
     * to the login service.
     */
    private String user,pass;
	private int index=1;
	private int indexall=1;
	/**
	 * maxTimes is the countdown length in seconds, and times is the number still to show; getADS
	 * replaces both with the server's stayTime.
	 */
	private int maxTimes=3;
	private int times=3;
	@ViewInject(id = R.id.time)
	private TextView time;
	@ViewInject(id = R.id.img)
	private ImageView img;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any queued countdown tick so the handler does not later call startFirst and
		// start another activity after this one is gone.
		handler.removeMessages(UI_CHANGE_INPUT_TEXT_SELECTION);
	}
	@Override
	protected void initComponentBase() {
		
		// The default of true makes a missing key count as a first launch; the flag is written
		// false before leaving, so the next start takes the else branch.
		boolean b = PreferenceUtils.getPrefBoolean(getApplicationContext(),
				"isfirstload", true);
		Log.i(TAG, "F:" + b);
		if (b) {
			PreferenceUtils.setPrefBoolean(getApplicationContext(),
					"isfirstload", false);
			startActivity(new Intent(getApplicationContext(),
					FirstLoadActivity.class));
			finish();
		}else {
			/*
			 * 显示闪屏并初始化
			 */
			handler.sendEmptyMessageDelayed(UI_CHANGE_INPUT_TEXT_SELECTION, 1 * 1000);
			this.iUserCheck = false;
			setContentView(R.layout.activity_appstart);
			load();
			initViews();
			
			time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(getApplicationContext(),
							MainActivity.class));
					finish();
				}
			});
			// The skip label stays hidden until the ad request answers; back makes it visible
			// whatever the response holds.
			time.setVisibility(View.GONE);
			pageAdapter = new ViewPagerAdapter(views);
			viewPager.setAdapter(pageAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int position) {

				}

				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				public void onPageScrollStateChanged(int state) {

				}
			});
			getADS();
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder = builder
					.showImageForEmptyUri(R.drawable.error_default)
					.showImageOnFail(R.drawable.error_default)
					.showImageOnLoading(R.drawable.loading)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true);
			builder = builder.resetViewBeforeLoading(true).cacheOnDisk(true);
			builder = builder.imageScaleType(ImageScaleType.EXACTLY);
			circleoptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
	}
	/**
	 * Requests "KCLoadingImgs" with no parameters. On a network error it leaves at once through
	 * startFirst. On a "0000" reply it loads the image from list.img and restarts the countdown at
	 * stayTime. For any other reply the default countdown keeps running.
	 */
	private void getADS(){
		Map<String,String> map=new HashMap<String,String>();
		WebNetTool.getDataBase1("KCLoadingImgs", map, new WebNetTool.INetBack() {
			@Override
			public void error(String str) {
				startFirst();
			}
			
			@Override
			public void back(MessageRespBean data) {
				time.setVisibility(View.VISIBLE);
				if(data!=null && "0000".equals(data.getErrorcode())){
					Log.i(TAG, ""+data.getContent());
					if(viewPager!=null){
						JSONObject jsonObject=JSONObject.parseObject(data.getContent());
						// stayTime becomes the countdown length; for example 5 shows 5 down to 1
						// before leaving.
						maxTimes=StrUtil.nullToInt(jsonObject.getInteger("stayTime"));
						JSONObject jsonObject1=JSONObject.parseObject(jsonObject.getString("list"));
						index=0;indexall=1;
						times=maxTimes;
						ImageLoaderUtil.imageLoader.displayImage(jsonObject1.getString("img"), img);
						// Clearing before sending keeps a single chain of ticks; two chains would
						// count down twice per second.
						handler.removeMessages(UI_CHANGE_INPUT_TEXT_SELECTION);
						handler.sendEmptyMessage(UI_CHANGE_INPUT_TEXT_SELECTION);
					}
				}
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void initViews() {
		// Tapping any splash page skips the countdown and opens MainActivity.
		for (int i = 0; i < imgs.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoaderUtil.getInstance(this).displayFromDrawable(imgs[i],
					imageView);
			views.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getApplicationContext(),
							MainActivity.class));
					finish();
				}
			});
		}
	}
	/**
	 * Runs only when both stored values are non-blank. On a "0000" reply it saves the credentials
	 * again, keeps the parsed user in AppConfig.user and stores its id under "userid". A network
	 * error leaves through startFirst, and any other reply is ignored.
	 */
	public void load() {
		this.user = PreferenceUtils.getPrefString(this, "code", "");
		this.pass = PreferenceUtils.getPrefString(this, "pass", "");
		if (StringUtil.isNotBlank(user) && StringUtil.isNotBlank(pass)) {
			Map<String, String> hashMap = new HashMap();
			hashMap.put("mobile", this.user);
			hashMap.put("password", this.pass);
			Log.i(TAG, "JJ:" + this.user);
			WebNetTool.getDataBase(NetAddress.KClogin, hashMap,
					new WebNetTool.INetBack() {
						public void error(String error) {
							startFirst();
						}

						public void back(MessageRespBean data) {
							if ((data == null)||
									(!"0000".equals(data.getErrorcode())))
								return;
							JSONObject jsonObject = JSONObject
									.parseObject(data.getContent());
							PreferenceUtils.setPrefString(
									getApplicationContext(), "code",
									APPStartActivity.this.user);
							PreferenceUtils.setPrefString(
									getApplicationContext(), "pass",
									APPStartActivity.this.pass);
							AppConfig.user = JSON.parseObject(
									jsonObject.getString("user"),
									User.class);
							AppConfig.getSharedPreferences().edit()
									.putString("userid", AppConfig.user.getId())
									.commit();
						}
					});
		}
	}

	/**
	 * If the first-load flag is false, it opens MainActivity after a one-second delay. Otherwise
	 * it clears the flag and opens FirstLoadActivity at once. Both error callbacks and the
	 * finished countdown end here.
	 */
	void startFirst(){
		boolean b = PreferenceUtils.getPrefBoolean(getApplicationContext(),
				"isfirstload", true);
		Log.i(TAG, "F:" + b);
		if (!PreferenceUtils.getPrefBoolean(getApplicationContext(),
				"isfirstload", true)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(getApplicationContext(),
							MainActivity.class));
					Log.i(TAG, "start load");
					finish();

				}
			}, 1000);
		} else {
			PreferenceUtils.setPrefBoolean(getApplicationContext(),
					"isfirstload", false);
			startActivity(new Intent(getApplicationContext(),
					FirstLoadActivity.class));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean b = PreferenceUtils.getPrefBoolean(getApplicationContext(),
				"isfirstload", true);
		Log.i(TAG, "F:" + b);
		if (!PreferenceUtils.getPrefBoolean(getApplicationContext(),
				"isfirstload", true)) {
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			Log.i(TAG, "start load");
			finish();
		}else {
			PreferenceUtils.setPrefBoolean(getApplicationContext(),
					"isfirstload", false);
			startActivity(new Intent(getApplicationContext(),
					FirstLoadActivity.class));
			finish();
		}
	}

	private static final String TAG = "MainActivity";
	private Handler handler = new Handler() {
		public void handleMessage(Message appMsg) {
			switch (appMsg.what) {
			case UI_CHANGE_INPUT_TEXT_SELECTION:
				// When the count is used up, it resets times to maxTimes and leaves. Otherwise it
				// shows the count, schedules the next tick one second later and decrements; for
				// example, 3 shows "跳过(3)" and leaves 2.
				if (times <= 0) {
					times = maxTimes;
					startFirst();
				}else {
					time.setText("跳过("+times+")");
					handler.sendEmptyMessageDelayed(UI_CHANGE_INPUT_TEXT_SELECTION,1000);
					times--;
				}
				break;
			}
		}
	};
	private static final int PRINT = 0;
	private static final int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
	private static final int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
	private DisplayImageOptions circleoptions;
}
