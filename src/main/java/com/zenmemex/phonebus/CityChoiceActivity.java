/*
 * Lets the user pick the city whose server the app talks to. The city comes either from a list
 * fetched on each resume or from tapping the city name reported by the Baidu location client. Both
 * paths end in saveCity, which writes the city's fields into the shared preferences from AppConfig
 * and closes the screen. The "cityno" preference is the shared state: while it is blank, back
 * presses from the title arrow or the hardware key are refused with a toast. Location fixes reach
 * MyLocationListenner and only update the tappable city label.
 */
package com.zenmemex.phonebus;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.bean.config.AppConfig;
import com.talviria.bean.CityInfo;
import com.zenmemex.adapter.CityAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.util.StringUtil;
import com.zenmemex.view.MyGridView;
import com.zenmemex.view.MyListView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class CityChoiceActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id=R.id.grid)
	private MyListView grid;
    @ViewInject(id=R.id.grid2)
    private MyGridView grid2;
    @ViewInject(id=R.id.tvloactioncity)
	private TextView tvloactioncity;
	private CityAdapter adapter;
    /**
     * The last city list from the server. List clicks index into it by position, so it must match
     * what the adapter shows; getCitys keeps the two in step by refilling it before calling setTs.
     */
    private List<CityInfo> infos = new ArrayList<>();

    private SharedPreferences userInfo;
    private MyLocationConfiguration.LocationMode mCurrentMode;

    MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;
    /**
     * Click target for both title icons. Only title_left is handled, and it closes the screen only
     * once a city is stored.
     */
    public void back(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                if (noCityChosen()) {
                    Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
        }
    }

    // true when no city has been chosen yet
    private boolean noCityChosen() {
        // Reads the same key that saveCity writes, so this one check gates both back paths.
        String city = userInfo.getString("cityno","");
        if(StringUtil.isBlank(city)){
            return true;
        }
        return false;
    }
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_citychoice);
		title.setText(R.string.citychooice);
        // userInfo is assigned here, before any click or key handler can reach noCityChosen or
        // saveCity, which both dereference it.
        userInfo = AppConfig.getSharedPreferences();
		adapter = new CityAdapter(this);
		grid.setAdapter(adapter);
		// The position is used directly as an index into infos, which getCitys fills with the same
		// list it hands to the adapter.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
                saveCity(infos.get(position));
			}
		});
		tvloactioncity.setOnClickListener(this);
        // Starts repeated location requests that run until onDestroy stops the client.
        startLocation();
	}

    private void startLocation(){
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mLocClient = new LocationClient(this);
        // The listener is registered before start so that no fix reported after start is missed.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false); // 设置是否通过GPS定位
        option.setCoorType("bd09ll"); // 设置坐标类型

        // A scan span of 1000 ms asks for a fix every second, so the city label may be rewritten
        // repeatedly while the screen is open.
        option.setScanSpan(1000);
        // Address details are requested because the listener only shows a city when the fix
        // carries an address string.
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * The location client asks for fixes until the screen is gone.
     */
    @Override
    protected void onDestroy() {
        mLocClient.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back to this screen refetches the list and replaces
        // infos.
        getCitys();
        super.onResume();
    }

    /**
     * All connection fields of the chosen city go into one synchronous commit. "cityno", the key
     * noCityChosen reads, is therefore never stored without ip, port and name, and it is on
     * disk before finish.
     */
    protected void saveCity(CityInfo cityInfo) {
        userInfo
                .edit()
                .putString("cityno", cityInfo.cityid)
                .putString("cityinfo",JSON.toJSONString(cityInfo))
                .putString("ip", cityInfo.ip)
                .putString("cityName", cityInfo.name)
                .putInt("port",cityInfo.port)
                .commit();
        // finish only schedules the close; the next line still runs, clearing AppConfig.location
        // after the new city is stored.
        finish();
        AppConfig.location = null;
    }

    /**
     * Sends an empty parameter map. The response content is a JSON object whose "list" field holds
     * the CityInfo array.
     */
    private void getCitys() {
		Map<String, String> map = new HashMap<String, String>();
		WebNetTool.getData(NetAddress.KCCityInfo_test, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				// On a network error, infos and the adapter keep whatever was loaded before.
				dialog.cancel();
				DialogUtil.toast(CityChoiceActivity.this, error);
			}

			@Override
			public void back(MessageRespBean rb) {
                dialog.cancel();
                if (rb == null) {
                    DialogUtil.toast(CityChoiceActivity.this,
                            getString(R.string.data_error));
                    return;
                }
                // Only the code "0000" counts as success. Any other code shows the server's text
                // and leaves the current list untouched.
                if (!"0000".equals(rb.getErrorcode())) {
                    DialogUtil.toast(CityChoiceActivity.this, rb.getErrorinfo());
                    return;
                }
                toastShow(R.string.load_ok);

                JSONObject jsonObject = JSONObject.parseObject(rb.getContent());
                // Clearing and refilling in place keeps infos the same object, so the item click
                // handler indexes the new data.
                infos.clear();
                infos.addAll(JSON.parseArray(jsonObject.getString("list"),CityInfo.class));
                adapter.setTs(infos);

                adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvloactioncity:
			// Matches against the adapter's list, which getCitys sets from infos. If no list has
			// loaded yet, nothing matches and the toast below is shown.
			List<CityInfo> data = adapter.getTs();
			String str = tvloactioncity.getText().toString();
			// strip a trailing "市" from the located city name
			if(str.length()>0){
				char spit = str.charAt(str.length()-1);
				// For example, a label ending in 市 loses that one character, so it can equal a
				// list name stored without it.
				if(String.valueOf(spit).equals("市")){
					str = str.substring(0, str.length()-1);
				}
			}
			if(data.size()>0){
				for(int i=0;i<data.size();i++){
					// Exact equals with null names skipped; the first match is saved and ends the
					// handler.
					if(data.get(i).getName() != null && data.get(i).getName().equals(str)){
						saveCity(data.get(i));
						return;
					}
				}
			}
			// Reached only when no name matched; the screen stays open.
			Toast.makeText(this, "该城市未开通", Toast.LENGTH_SHORT).show();
			break;
		}

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key while no city is stored, so the default close does
        // not happen. Otherwise normal handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && noCityChosen()) {
            Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored.
            if (location == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // The label changes only when the fix carries an address string; otherwise the
            // previous city text stays.
            if (location.getAddrStr() != null) {
                tvloactioncity.setText(location.getCity());
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
