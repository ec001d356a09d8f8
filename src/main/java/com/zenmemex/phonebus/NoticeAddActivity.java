/*
 * Builds a new bus alarm for one direction of a line and makes it the active alarm. The intent
 * carries the line base, the full line as JSON, the direction ("type", where 0 means line0) and
 * the alarm kind ("type1", where 0 means a boarding alarm). Without a line the screen closes;
 * otherwise it opens station choice at once. Each of t1 to t5 starts a chooser for a result, and
 * onActivityResult stores the chosen station index, offset, repeat flags or times. Saving checks
 * that a station was picked and the times are in order, then deactivates every stored alarm,
 * inserts the new one at index 0, persists the list under "notice" and restarts the alarm service.
 */
package com.zenmemex.phonebus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.talviria.bean.BusLine;
import com.talviria.bean.BusLineBase;
import com.talviria.bean.BusLineInfo;
import com.talviria.bean.NoticeInfo;
import com.zenmemex.phonebus.bus.SubwayChoiceActivity;
import com.zenmemex.util.PreferenceUtils;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.StrUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

/** 添加闹铃 */
public class NoticeAddActivity extends BaseActivity {

	//初始化view
	@ViewInject(id = R.id.title_mid) private TextView title;
	@ViewInject(click="back",id = R.id.title_left) private ImageView title_left;
	@ViewInject(click="back",id = R.id.title_right1) private TextView title_right1;
	
	@ViewInject(id = R.id.text1) private TextView text1;
	@ViewInject(id = R.id.text2) private TextView text2;
	@ViewInject(id = R.id.text3) private TextView text3;
	@ViewInject(id = R.id.img) private ImageView img;
	
	@ViewInject(click="txtclick" ,id = R.id.t1) private TextView t1;
	@ViewInject(click="txtclick" ,id = R.id.t2) private TextView t2;
	@ViewInject(click="txtclick" ,id = R.id.t3) private TextView t3;
	@ViewInject(click="txtclick" ,id = R.id.t4) private TextView t4;
	@ViewInject(click="txtclick" ,id = R.id.t5) private TextView t5;
	
	private BusLineBase base;
	private BusLine baseline;
	private BusLineInfo busLineInfo;
	/**
	 * isup picks the direction: 0 uses line0 and any other value uses line1. type is the alarm
	 * kind, where 0 marks a boarding alarm.
	 */
	private int isup,type;
	/**
	 * These codes are matched again in onActivityResult; 11 and 12 are used there for start and
	 * end times.
	 */
	private static final int STATIONCHOICE=20,STATIONDIRCHOICE=21,REPEATCHOICE=22;
	
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right1:
			// stationItem stays -1 until the station chooser returns a real index.
			if (stationItem==-1) {
				toastShow(R.string.please_choice_station);
			}else {
				try {
					// Times ("HH:mm") are compared only when both are set. A start after the end, or
					// text that fails to parse, keeps the screen open.
					if (!StringUtil.isBlank(t4.getText().toString())&&!StringUtil.isBlank(t5.getText().toString())) {
						SimpleDateFormat hm=new SimpleDateFormat("HH:mm");
						Date date=hm.parse(t4.getText().toString());
						Date date2=hm.parse(t5.getText().toString());
						if (date.after(date2)) {
							toastShow(R.string.please_choice_righttime);
							break;
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
					toastShow(R.string.please_choice_righttime);
					break;
				}
				
				NoticeInfo noticeInfo=new NoticeInfo();
				noticeInfo.busLineBase=base;
				noticeInfo.start_time=t4.getText().toString().trim();
				noticeInfo.end_time=t5.getText().toString().trim();
				noticeInfo.repeatstr=t3.getText().toString().trim();
				noticeInfo.stationDirItemstr=t2.getText().toString().trim();
				noticeInfo.stationItemstr=t1.getText().toString().trim();
				
				// Target station minus the chosen offset (0-based). For example, station 8 with
				// offset 2 stores the name of station 6; when the result is below 0,
				// stationItemstr1 is left unset.
				int i=stationItem-stationdirItem;
				if (i>=0) {
					if (isup!=0) {
						noticeInfo.stationItemstr1=baseline.line1.stations.get(i).station_name;
					}else noticeInfo.stationItemstr1=baseline.line0.stations.get(i).station_name;
				}
				
				noticeInfo.stationItemstr=t1.getText().toString().trim();
				
				noticeInfo.stationDirItem=stationdirItem;
				noticeInfo.stationItem=stationItem;
				// When r0 is true, repeat is stored as 0, otherwise as 1. The seven day flags r1
				// to r7 fill repeatday slots 0 to 6 in that order.
				noticeInfo.repeat=r0?0:1;
				noticeInfo.repeatday[0]=r1;
				noticeInfo.repeatday[1]=r2;
				noticeInfo.repeatday[2]=r3;
				noticeInfo.repeatday[3]=r4;
				noticeInfo.repeatday[4]=r5;
				noticeInfo.repeatday[5]=r6;
				noticeInfo.repeatday[6]=r7;
				noticeInfo.idUpNotice=type==0;//type==0是上车闹钟
				// The direction value comes from the same line half that isup selected for the
				// station names above.
				noticeInfo.up_or_down=(isup!=0?baseline.line1.lineud:baseline.line0.lineud);
				noticeInfo.state=1;
				//放入队列并设置为激活
				for (NoticeInfo noticeInfo2 : AppConfig.noticeService.noticeInfos) {
					noticeInfo2.state=0;
				}
				// The service is stopped before the list changes, and started again only after
				// item points at the new alarm and the list is saved.
				AppConfig.noticeService.stopNotice();//停止闹铃服务
				AppConfig.noticeService.noticeInfos.add(0,noticeInfo);
				toastShow(R.string.save_ok);
				// Index 0 is the new alarm because it was inserted at the front.
				AppConfig.noticeService.item=0;
				PreferenceUtils.setPrefString(getApplicationContext(), "notice", JSON.toJSONString(AppConfig.noticeService.noticeInfos));
				Log.i("MainActivity", PreferenceUtils.getPrefString(getApplicationContext(), "notice", "")+"notice");
				AppConfig.noticeService.startNotice();//开启闹铃服务
				finish();
			}
			break;
		default:
			break;
		}
	}
	public void txtclick(View v) {
		switch (v.getId()) {
		case R.id.t1:
			startActivityForResult(new Intent(this, StationChoiceActivity.class).putExtra("busLineInfo", JSON.toJSONString(busLineInfo)).putExtra("base", JSON.toJSONString(base)).putExtra("item", stationItem).putExtra("type1", type),STATIONCHOICE);
			break;
		case R.id.t2:
			if (stationItem==-1) {
				toastShow(R.string.please_choice_station);
			}else {
				// The offset chooser receives this direction's station count and the current
				// target index.
				int stanum=busLineInfo.stations.size();
				startActivityForResult(new Intent(this, StationDirChoiceActivity.class).putExtra("sta", stanum).putExtra("stationItem",stationItem),STATIONDIRCHOICE);
			}
			break;
		case R.id.t3:
			startActivityForResult(new Intent(this, RepeatChoiceActivity.class),REPEATCHOICE);
			break;
		case R.id.t4:
			startActivityForResult(new Intent(this, SubwayChoiceActivity.class),11);
			break;
		case R.id.t5:
			startActivityForResult(new Intent(this, SubwayChoiceActivity.class),12);
			break;
		default:
			break;
		}
	}
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_noticeadd);
		initView();
	}
	
	/**
	 * stationItem is the 0-based index of the target station in the chosen direction, and -1 until
	 * one is picked. stationdirItem is how many stations before it the reminder fires; it is reset
	 * to 0 whenever the station changes.
	 */
	private int stationItem=-1,stationdirItem=0;
	/**
	 * These are the repeat defaults used until the repeat chooser returns: every flag is true.
	 */
	private boolean r0=true,r1=true,r2=true,r3=true,r4=true,r5=true,r6=true,r7=true;
	@SuppressLint("NewApi")
	private void initView(){
		title.setText(R.string.timeedit);
		type=getIntent().getIntExtra("type1", 0);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.save);
		if (type==0) {
			img.setImageResource(R.drawable.car_up);
		}else img.setImageResource(R.drawable.car_down);
		base=JSON.parseObject(getIntent().getStringExtra("base"),BusLineBase.class);
		isup=getIntent().getIntExtra("type", 0);
		baseline=JSON.parseObject(getIntent().getStringExtra("line"), BusLine.class);
		if (baseline==null) {
			finish();
		}else{
			if (isup==0) {
				busLineInfo=baseline.line0;
			}else busLineInfo=baseline.line1;
			text1.setText(StrUtil.nullToStr(base.line_name));
			text2.setText(StrUtil.nullToStr(busLineInfo.firsts));
			text3.setText(StrUtil.nullToStr(busLineInfo.lasts));
			// Opens the station chooser right away, as if t1 had been tapped.
			t1.callOnClick();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser changes nothing, because data is read only on RESULT_OK.
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			case STATIONCHOICE://站点选择
				stationItem=data.getIntExtra("Item", -1);
				t1.setText(data.getStringExtra("staName"));
				// A new station resets the offset to 0 and its label to the default text, so an
				// offset chosen for the previous station is not carried over.
				stationdirItem=0;
				t2.setText("即将到站");
				break;
			case STATIONDIRCHOICE://提醒方式
				stationdirItem=data.getIntExtra("Item", 0);
				t2.setText(data.getStringExtra("str"));
				break;
			case REPEATCHOICE:
				// A missing extra reads as false, unlike the true defaults held in the fields.
				r0=data.getBooleanExtra("r0", false);
				r1=data.getBooleanExtra("r1", false);
				r2=data.getBooleanExtra("r2", false);
				r3=data.getBooleanExtra("r3", false);
				r4=data.getBooleanExtra("r4", false);
				r5=data.getBooleanExtra("r5", false);
				r6=data.getBooleanExtra("r6", false);
				r7=data.getBooleanExtra("r7", false);
				t3.setText(data.getStringExtra("str"));
				break;
			case 11:
				t4.setText(data.getStringExtra("time"));
				break;
			case 12:
				t5.setText(data.getStringExtra("time"));
				break;
			default:
				break;
			}
		}
	}
}
