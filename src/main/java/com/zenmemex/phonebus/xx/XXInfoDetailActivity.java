/*
 * Shows one ad, passed in as JSON, with its author, text, pictures and video, and pays the viewer
 * a reward after a countdown. initView picks the layout from adstate: state 2 puts the header
 * above a paged comment list fed by getPingLunList, and any other state shows the header alone
 * with comments hidden. The countdown runs on the handler, which re-posts message 11 each second
 * until stateTime reaches zero and then calls getXXMoney, guarded by the static isShow flag. add
 * and send post a new comment and reload the first page, while onResume, onRefresh and loadMore
 * drive paging through the shared page field.
 */
package com.zenmemex.phonebus.xx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.config.AppConfig;
import com.talviria.bean.AdInfo;
import com.talviria.bean.PingLun;
import com.zenmemex.adapter.ImgAddAdapterH;
import com.zenmemex.adapter.PingLunListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.VedioActivity;
import com.zenmemex.util.StringUtil;
import com.zenmemex.util.TimeUtil;
import com.zenmemex.view.LoadMoreListView;
import com.zenmemex.view.MyGridView;
import com.zenmemex.view.photo.ImageViewActivity;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mvp_master.view.GiftRainView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Acts as its own pull-to-refresh and load-more listener, but both are registered only when the
 * ad's adstate is 2.
 */
public class XXInfoDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMore{
	@ViewInject(id=R.id.title_mid)
	private TextView title;
	@ViewInject(id=R.id.line)
	private LinearLayout line;
	@ViewInject(id=R.id.mainline)
	private LinearLayout mainline;
	@ViewInject(click="back",id=R.id.title_left)
	private ImageView title_left;
	@ViewInject(click="back",id=R.id.title_right)
	private ImageView title_right;
	@ViewInject(click="back",id=R.id.title_right1)
	private TextView title_right1;
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(id = R.id.dropview)
	private GiftRainView dropview;
	private LoadMoreListView listView;
	/**
	 * Next comment page to request, counted from 1; onRefresh resets it to 1 and loadMore raises
	 * it before asking.
	 */
	private int page=1;
	private int pageSize=20;
	/**
	 * Comments loaded so far across all pages; emptied when page 1 arrives and handed to the
	 * adapter after each successful load.
	 */
	private List<PingLun> pingLuns=new ArrayList<>();
	@ViewInject(click = "send", id = R.id.add)
	private TextView add;
	@ViewInject(id = R.id.room)
	private EditText room;
	private View headerView;
	private PingLunListAdapter adapter;
	private ImgAddAdapterH imgAdapter;
	private MyHolder myHolder;
	private AdInfo adInfo;
	/**
	 * Read from the stateTime extra only when adstate is 2; otherwise it stays 0, so the countdown
	 * never starts.
	 */
	private int stateTime;//剩余时间
	/**
	 * Static, so every instance shares it; initComponentBase sets it true and the handler clears
	 * it after the first reward request, so one countdown asks at most once unless a new instance
	 * resets it.
	 */
	public static boolean isShow=true;
	/**
	 * Binds the header layout's views by id through ViewUtil.inject; its room and add are the
	 * header's own comment box and button, separate from the activity's bottom room and add.
	 */
	private class MyHolder{
		@ViewInject(id = R.id.headpic)
		private ImageView headpic;
		@ViewInject(id = R.id.name)
		private TextView name;
		@ViewInject(id = R.id.time)
		private TextView time;
		@ViewInject(id = R.id.content)
		private TextView content;
		@ViewInject(id = R.id.img)
		private ImageView img;
		@ViewInject(id = R.id.videoView1)
		private ImageView videoView1;
		@ViewInject(id = R.id.videoView2)
		private ImageView videoView2;
		@ViewInject(id = R.id.swipe)
		private View swipe;
		@ViewInject(id = R.id.pinglunline)
		private View pinglunline;
		@ViewInject(id = R.id.title)
		private TextView adtitle;
		@ViewInject(id = R.id.pinglunnum)
		private TextView pinglunnum;
		@ViewInject(id = R.id.room)
		private EditText room;
		@ViewInject(id=R.id.myGridView1)
		private MyGridView myGridView1;
		@ViewInject(click="add",id = R.id.add)
		private View add;
		public MyHolder(View headerView) {
			ViewUtil.inject(this, headerView);
		}
		
	}
	/**
	 * Only title_left closes the screen; title_right and title_right1 are bound here too, but
	 * their ids match no case, so clicks on them do nothing.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	/**
	 * Sends the header box's text for this ad to KCAddAdComment when checkBlank accepts it; on
	 * success it shows the server's content, clears the box and reloads page 1 so the new comment
	 * appears.
	 */
	public void add(View v){
		if(checkBlank(myHolder.room, getString(R.string.please_enter_pinglun)))
		{
			Map<String, String> map=new HashMap<>();
			dialog.show("提交数据中");
			map.put("aid", adInfo.id);
			map.put("content", myHolder.room.getText().toString());
			WebNetTool.getData(NetAddress.KCAddAdComment, map,
					new WebNetTool.INetBack() {
				
				@Override
				public void error(String error) {
					dialog.cancel();
					DialogUtil.toast(XXInfoDetailActivity.this, error);
				}
				
				@Override
				public void back(MessageRespBean data) {
					dialog.cancel();
					if(data == null)
					{
						DialogUtil.toast(XXInfoDetailActivity.this, getString(R.string.data_error));
					}else
					{
						// Any errorcode other than 0000 counts as failure, and the server's
						// errorinfo is shown.
						if(!"0000".equals(data.getErrorcode()))
						{
							DialogUtil.toast(XXInfoDetailActivity.this, data.getErrorinfo());
						}else
						{
							DialogUtil.toast(XXInfoDetailActivity.this, data.getContent());
							page=1;
							myHolder.room.setText("");
							getPingLunList(adInfo.id,page);
						}
					}
				}
			});
		}
		
	}
	/**
	 * Same request as add but from the bottom box, with the text trimmed and only when adInfo
	 * exists; success reloads through onRefresh without clearing the box.
	 */
	public void send(View v) {
		if (checkBlank(room, getString(R.string.please_enter_pinglun))&&adInfo!=null)
		{
			Map<String, String> map=new HashMap<>();
			dialog.show();
			map.put("aid", adInfo.id);
			map.put("content", room.getText().toString().trim()+"");
			WebNetTool.getData(NetAddress.KCAddAdComment, map,
					new WebNetTool.INetBack() {
				
				@Override
				public void error(String error) {
					dialog.cancel();
					DialogUtil.toast(XXInfoDetailActivity.this, error);
				}
				
				@Override
				public void back(MessageRespBean data) {
					dialog.cancel();
					if(data == null)
					{
						DialogUtil.toast(XXInfoDetailActivity.this, getString(R.string.data_error));
					}else
					{
						if(!"0000".equals(data.getErrorcode()))
						{
							DialogUtil.toast(XXInfoDetailActivity.this, data.getErrorinfo());
						}else
						{
							DialogUtil.toast(XXInfoDetailActivity.this, "添加评论成功");
							onRefresh();
						}
					}
				}
			});
		}
	
	}
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_xxinfodetail);
		initView();
		// The message 11 that initView may send is handled only after this method returns, so the
		// flag is set before the handler reads it.
		isShow=true;
	}

	private void initView() {
		title.setText(R.string.msgDetail);
		dropview.setImages(R.drawable.ico_money, R.drawable.ico_gold_money);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		listView = (LoadMoreListView) findViewById(R.id.listView1);
		headerView = View.inflate(this, R.layout.view_header_xxinfo, null);
		myHolder = new MyHolder(headerView);
		// When adInfo is null, none of the setup below runs.
		adInfo = JSON.parseObject(getIntent().getStringExtra("AdInfo"),AdInfo.class);
		
		if(adInfo!=null){
			// State 2 shows the header as the first row of the comment list, with paging and
			// refresh; any other state places it directly in mainline and hides the comment line
			// and the bottom input line.
			if(adInfo.adstate==2){
				listView.addHeaderView(headerView);
				adapter = new PingLunListAdapter(this);
				listView.setAdapter(adapter);
				listView.setLoadMoreListen(this);
				refreshLayout.setOnRefreshListener(this);
				//广告时间
				stateTime= getIntent().getIntExtra("stateTime", 0);
			}else{
				refreshLayout.setVisibility(View.GONE);
				mainline.addView(headerView);
				myHolder.pinglunline.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
		imgAdapter=new ImgAddAdapterH(this);
		myHolder.myGridView1.setAdapter(imgAdapter);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText("");
			myHolder.content.setText(StrUtil.nullToStr(adInfo.content));
			myHolder.adtitle.setText(StrUtil.nullToStr(adInfo.title));
			myHolder.name.setText(StrUtil.nullToStr(adInfo.nickname));
			myHolder.time.setText(TimeUtil.getSpecialTime(adInfo.createTime));
			ImageLoaderUtil.imageLoader.displayImage(adInfo.headpic, myHolder.headpic,ImageLoaderUtil.circleoptions);
			if(adInfo.imgs!=null){
				// A single image is shown large and opens ImageViewActivity on tap; any other
				// length, including an empty array, goes to the grid.
				if(adInfo.imgs.length==1){
					myHolder.swipe.setVisibility(View.VISIBLE);
					ImageLoaderUtil.imageLoader.displayImage(adInfo.imgs[0], myHolder.img,AppConfig.xxroundoptions);
					myHolder.img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toActivity(new Intent().putExtra("url",adInfo.imgs[0]), ImageViewActivity.class);
						}
					});
					
				}else{
					myHolder.myGridView1.setVisibility(View.VISIBLE);
					imgAdapter.setTs(Arrays.asList(adInfo.imgs));
					imgAdapter.notifyDataSetChanged();
				}
				
			}
			// Types 0 and 2 show the text, 1 and 3 show the text and the grid, and unknown types
			// hide both, even if the image branch above made the grid visible.
			if ("0".equals(adInfo.type)) {
				myHolder.content.setVisibility(View.VISIBLE);
			} else if ("1".equals(adInfo.type)) {
				myHolder.content.setVisibility(View.VISIBLE);
				myHolder.myGridView1.setVisibility(View.VISIBLE);
			} else if ("2".equals(adInfo.type)) {
				myHolder.content.setVisibility(View.VISIBLE);
			} else if ("3".equals(adInfo.type)) {
				myHolder.content.setVisibility(View.VISIBLE);
				myHolder.myGridView1.setVisibility(View.VISIBLE);
			} else {
				myHolder.content.setVisibility(View.GONE);
				myHolder.myGridView1.setVisibility(View.GONE);
			}
			//视频
			if(StringUtil.isNotBlank(adInfo.video)) {
				myHolder.videoView1.setVisibility(View.VISIBLE);
				myHolder.videoView2.setVisibility(View.VISIBLE);
				ImageLoaderUtil.imageLoader.displayImage(adInfo.videoImg, myHolder.videoView1,AppConfig. xxroundoptions);
				myHolder.videoView2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					startActivity(new Intent(XXInfoDetailActivity.this,VedioActivity.class).
						putExtra("adInfo", JSON.toJSONString(adInfo))
						 .putExtra("img", adInfo.videoImg)
						 .putExtra("path",adInfo.video));
					}
				});
				
			}
			
			//浏览广告获取奖励金
			if(AppConfig.user==null){
				toastShow("只有登录后才能浏览广告赚钱");
				
			}else{
				// For a logged-in user, a video ad also opens VedioActivity at once with
				// stateTime; the checks below still decide whether this screen starts its own
				// countdown.
				if( StringUtil.isNotBlank(adInfo.video)){
					startActivity(new Intent(this,VedioActivity.class).
							putExtra("adInfo", JSON.toJSONString(adInfo))
							 .putExtra("path", adInfo.video)
							 .putExtra("img", adInfo.videoImg).
							 putExtra("stateTime", stateTime));
				}
				// The countdown starts only when finished is 0, earn is non-zero and stateTime is
				// positive; message 11 is then sent at once.
				if(adInfo.finished!=0){
					toastShow("此条广告无奖励金");
				}else{
					if(adInfo.earn==0){
						toastShow("此条广告已经赚过钱");
					}else{
						if(stateTime>0){
							handler.sendEmptyMessage(11);
						}
					}
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			stateTime--;
			Log.i("MainActivity", "TIME:"+stateTime);
			if (stateTime<=0) {//时间为0才能赚钱
				if(isShow){
					getXXMoney(adInfo);
					isShow=false;
				}
				title_right1.setText("");
			}else {
				handler.sendEmptyMessageDelayed(11, 1000);
				title_right1.setText("停留:"+ stateTime + "秒");
			}
		}
	};
	/**
	 * Reports the visit to KCAddAdVisitor. On success the content holds balance and type: type 0
	 * stores the new balance on AppConfig.user, announces the auction amount by toast and speech,
	 * and runs the coin rain for 2 seconds, while any other type means the reward was already
	 * taken.
	 */
	protected void getXXMoney(final AdInfo adInfo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid",adInfo.id+"");
		WebNetTool.getData(NetAddress.KCAddAdVisitor, map,
				new WebNetTool.INetBack() {
					
					@Override
					public void error(String error) {
						DialogUtil.toast(XXInfoDetailActivity.this, error);
					}
					
					@Override
					public void back(MessageRespBean data) {
						if (data == null) {
							DialogUtil.toast(XXInfoDetailActivity.this,
									getString(R.string.data_error));
						} else {
							if (!"0000".equals(data.getErrorcode())) {
								DialogUtil.toast(XXInfoDetailActivity.this,
								data.getErrorinfo());
							} else {
								JSONObject jsonObject = JSONObject.parseObject(data.getContent());
								float balance=jsonObject.getFloatValue("balance");
								int type=jsonObject.getIntValue("type");
								if(type==0){
									AppConfig.user.setBalance(balance);
									toastShow("赚取"+adInfo.auction);
									AppConfig.mSpeechSynthesizer.speak("赚取"+adInfo.auction+"元");
									dropview.startRain();
									handler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											dropview.stopRainDely();
											dropview.setVisibility(View.GONE);
										}
									}, 2000);
								}else {
									toastShow("该广告已经赚过钱");
								}
							}
						}
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Comments reload on every resume, including the first after creation, so initView does
		// not fetch them itself.
		if(adInfo!=null&&adInfo.adstate==2){
			onRefresh();
		}
		// Speech is paused in onPause and resumed here, following the activity's visible lifetime.
		AppConfig.mSpeechSynthesizer.resume();
	}

	/**
	 * Fetches one page of pageSize comments for the ad; every outcome stops both the refresh
	 * spinner and the load-more footer.
	 */
	private void getPingLunList(String id,int pageNo) {
		Map<String, String> map=new HashMap<>();
		map.put("aid", id);
		map.put("pageno", pageNo+"");
		map.put("pagesize", pageSize+"");
		WebNetTool.getData(NetAddress.KCAdCommentList, map,
				new WebNetTool.INetBack() {
					
					@Override
					public void error(String error) {
						DialogUtil.toast(XXInfoDetailActivity.this, error);
						refreshLayout.setRefreshing(false);
						listView.onLoadComplete();
						// a failed load-more asks for the same page again next time
						if (pageNo > 1) page--;
					}
					
					@Override
					public void back(MessageRespBean data) {
						refreshLayout.setRefreshing(false);
						listView.onLoadComplete();
						if(data == null)
						{
							DialogUtil.toast(XXInfoDetailActivity.this, getString(R.string.data_error));
							if (pageNo > 1) page--;
						}else
						{
							if(!"0000".equals(data.getErrorcode()))
							{
								DialogUtil.toast(XXInfoDetailActivity.this, data.getErrorinfo());
								if (pageNo > 1) page--;
							}else
							{
								JSONObject jsonObject = JSONObject.parseObject(data.getContent());
								// Checks the page field at response time, not pageNo, so page 1
								// replaces the list and later pages append to it.
								if (page == 1) {
									pingLuns.clear();
								}
								pingLuns.addAll(JSON.parseArray(jsonObject.getString("list"), PingLun.class));
								// Shows the count of loaded comments, not a server total: after
								// two full pages of 20 it shows 40.
								myHolder.pinglunnum.setText(String.format(getString(R.string.pinglunnum), pingLuns.size()));
								adapter.setTs(pingLuns);
								adapter.notifyDataSetChanged();
								
							}
						}
					}
				});
	}
	@Override
	protected void onPause() {
		super.onPause();
		AppConfig.mSpeechSynthesizer.pause();	
		}
	@Override
	public void onRefresh() {
		page=1;
		getPingLunList(adInfo.id,page);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick, so no further tick runs and no reward request starts
		// after the screen is gone.
		handler.removeMessages(11);
	}
	@Override
	public void loadMore() {
		// Advances to the next page before the request, for example from 1 to 2; a failed request
		// moves it back.
		page++;
		getPingLunList(adInfo.id,page);
	}
}
