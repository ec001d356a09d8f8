/*
 * Shows paged comments for one ad and lets the user post a new one. The ad arrives as JSON under
 * "AdInfo"; initView parses it and loads page 1. Swipe refresh resets to page 1, and the list's
 * load-more callback asks for the next page. Both go through getPingLunList, which clears pingLuns
 * on page 1 and appends on later pages. A successful post triggers a refresh, so the new comment
 * is loaded from the server. The empty view is shown whenever pingLuns is empty after a reply or
 * an error.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviria.bean.AdInfo;
import com.talviria.bean.PingLun;
import com.zenmemex.adapter.PingLunListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.view.LoadMoreListView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/** 初始化广告评论页面 */
public class PingLunListActivity extends BaseActivity implements LoadMoreListView.OnLoadMore, SwipeRefreshLayout.OnRefreshListener{
	
	//初始化headview
		@ViewInject(id = R.id.title_mid) private TextView title;//标题文本
		@ViewInject(click = "back" , id = R.id.title_left) private ImageView title_left;//返回
		@ViewInject(click = "back" , id = R.id.title_right) private ImageView title_right;
		
		@ViewInject(click = "send" , id = R.id.add ) private TextView add;//发表
		
		@ViewInject(id = R.id.room) private EditText room;//评论内容
		
		@ViewInject(id = R.id.emptyLine) private View emptyLine;     //没有数据时显示该页面
	
		/**
		 * 1-based number of the last page requested; pageSize is sent with every request.
		 */
		private int page = 1;
		private int pageSize = 20;
		protected List<PingLun> pingLuns = new ArrayList<PingLun>();
		
		private LoadMoreListView listView;//加载更多的listview
		private PingLunListAdapter adapter;//评论列表适配器
		private SwipeRefreshLayout refreshLayout;//刷新
		private AdInfo adInfo;
		//控件点击事件
		public void back(View v){
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			default:
				break;
			}
		}
		public void send(View v){
			// Sends only when the comment box is not blank and an ad was parsed. checkBlank runs
			// first, so the blank-input prompt appears even when adInfo is null.
			if (checkBlank(room,getString(R.string.please_enter_pinglun)) && adInfo!=null) {
				Map<String, String> map=new HashMap<String, String>();
				dialog.show("添加评论中");
				map.put("aid", adInfo.id);
				map.put("content", ""+room.getText().toString().trim());
				WebNetTool.getData(NetAddress.KCAddAdComment, map, new WebNetTool.INetBack() {
					
					@Override
					public void error(String error) {
						dialog.cancel();
						DialogUtil.toast(PingLunListActivity.this, error);
					}
					
					@Override
					public void back(MessageRespBean data) {
						dialog.cancel();
						if (data == null) {
							DialogUtil.toast(PingLunListActivity.this, getString(R.string.data_error));
						}else {
							toastShow(R.string.load_ok);
							if (!"0000".equals(data.getErrorcode())) {
								DialogUtil.toast(PingLunListActivity.this, data.getErrorinfo());
							}else {
								DialogUtil.toast(PingLunListActivity.this, data.getContent());
								// Reloading from page 1 replaces the whole list with the server's
								// current comments.
								onRefresh();
							}
						}
					}
				});
			}
			
		}
		
		@Override
		protected void initComponentBase() {
			setContentView(R.layout.activity_pinglunlist);
			refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swip_index);
			listView=(LoadMoreListView) findViewById(R.id.listView1);
			initView();
		}

		
		public void onRefresh(){
			page=1;
			// adInfo must already be set by initView, since its id is read here. page is reset to
			// 1 before the request.
			getPingLunList(adInfo.id, page);
		}
		public void loadMore(){
			// The page is raised before the request, so each call asks for the next page of
			// pageSize items; a failed request moves it back.
			page++;
			getPingLunList(adInfo.id, page);
		}
		
		/*初始化页面*/
		private void initView() {
			title.setText(R.string.pinglun);
			adapter=new PingLunListAdapter(this);
			listView.setAdapter(adapter);
			
			listView.setLoadMoreListen(this);
			refreshLayout.setOnRefreshListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					PingLunListActivity.this.startActivity(new Intent(PingLunListActivity.this, PingLunListActivity.class).putExtra("AdInfo", JSON.toJSONString(adInfo)));
				}
				
			});
			
			// Parsed before the first load because getPingLunList reads adInfo.id.
			adInfo=JSON.parseObject(getIntent().getStringExtra("AdInfo"), AdInfo.class);
			getPingLunList(adInfo.id, page);
		}
		
		/**
		 * p is final so the callback knows which page this reply belongs to, even if page has
		 * changed since the request.
		 */
		private void getPingLunList(String id,final int p){
			Map<String, String> map=new HashMap<String, String>();
			dialog.show();
			map.put("aid", id);
			map.put("pageno", p+"");
			map.put("pagesize", pageSize+"");
			WebNetTool.getData(NetAddress.KCAdCommentList, map, new WebNetTool.INetBack() {
				@Override
				public void error(String error) {
					dialog.cancel();
					DialogUtil.toast(PingLunListActivity.this, error);
					// Both the refresh and load-more indicators are stopped on every outcome,
					// because either one may have started this call.
					refreshLayout.setRefreshing(false);
					listView.onLoadComplete();
					// a failed load-more asks for the same page again next time
					if (p > 1) page--;
					if (pingLuns.size()>0) {
						emptyLine.setVisibility(View.GONE);
					}else emptyLine.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void back(MessageRespBean data) {
					dialog.cancel();
					refreshLayout.setRefreshing(false);
					listView.onLoadComplete();
					if (data == null) {
						DialogUtil.toast(PingLunListActivity.this, getString(R.string.data_error));
						if (p > 1) page--;
					}else {
						if (!"0000".equals(data.getErrorcode())) {
							DialogUtil.toast(PingLunListActivity.this, data.getErrorinfo());
							if (p > 1) page--;
						}else {
							JSONObject appobject=JSONObject.parseObject(data.getContent());
							// Page 1 replaces the list and later pages append. For example, after
							// two pages of 20, page 3 is added after the first 40 items.
							if (p==1) {
								pingLuns.clear();
							}
							pingLuns.addAll(JSON.parseArray(appobject.getString("list"), PingLun.class));
							adapter.setTs(pingLuns);
							adapter.notifyDataSetChanged();
						}
					}
					if (pingLuns.size()>0) {
						emptyLine.setVisibility(View.GONE);
					}else emptyLine.setVisibility(View.VISIBLE);
				}
			});
		}
}
