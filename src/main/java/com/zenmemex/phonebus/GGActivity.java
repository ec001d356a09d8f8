/*
 * Pages through the user's advertisements from the advert list service, twenty per request. page
 * tracks the last page asked for: onRefresh, which also runs on each resume, resets it to 1 and
 * reloads, and loadMore advances it before requesting. Any failed request for a later page moves
 * page back, so the next load-more repeats that page. Page 1 replaces adInfos, later pages append,
 * and each answer ends both indicators and toggles emptyLine. Tapping an item opens one of three
 * screens, chosen by its adstate, and passes the item as JSON.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviria.bean.AdInfo;
import com.zenmemex.adapter.GGListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.xx.XXInfoDetailActivity;
import com.zenmemex.phonebus.xx.XXPayInfoAddActivity;
import com.zenmemex.view.LoadMoreListView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class GGActivity extends BaseActivity implements  LoadMoreListView.OnLoadMore,SwipeRefreshLayout.OnRefreshListener{
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id=R.id.emptyLine)
	private View emptyLine;
	private SwipeRefreshLayout refreshLayout;
	private LoadMoreListView listView;
	private GGListAdapter adapter;
	private List<AdInfo> adInfos = new ArrayList<>();
	/**
	 * Starts at 1; pagesize is sent as a string on each request.
	 */
	private int page=1;
	private int pagesize = 20;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_gg);
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		listView = (LoadMoreListView) findViewById(R.id.listView1);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Because the reload runs here, returning from any screen opened by an item tap restarts
		// from page 1 and drops pages added by load-more.
		onRefresh();
	}

	/**
	 * p is final so the callbacks compare against the page this request asked for, not the field,
	 * which later calls may have changed.
	 */
	private void getDanList(final int p) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageno", p+"");
		map.put("pagesize", pagesize+"");
		map.put("utype", "1");
		dialog.show();
		WebNetTool.getData(NetAddress.KCAdvertList, map, new WebNetTool.INetBack() {
			
			@Override
			public void error(String error) {
				dialog.dismiss();
				DialogUtil.toast(GGActivity.this, error);
				// Both indicators are cleared on every answer, whichever gesture started the
				// request.
				refreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				// a failed load-more asks for the same page again next time
				if (p > 1) page--;
				if (adInfos.size() == 0) {
					emptyLine.setVisibility(View.VISIBLE);
				} else {
					emptyLine.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void back(MessageRespBean rb) {
				dialog.dismiss();
				refreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				if (rb == null) {
					toastShow(R.string.data_error);
					if (p > 1) page--;
				} else {
					if (!"0000".equals(rb.getErrorcode())) {
						toastShow(rb.getErrorinfo());
						if (p > 1) page--;
					} else {
						toastShow(R.string.load_ok);
						JSONObject object = JSON.parseObject(rb.getContent());
						// first page replaces the list, later pages append
						if (p == 1) {
							adInfos.clear();
						}
						// For example, after pages 1 and 2 load, adInfos holds up to 40 items; a
						// refresh clears it and refills from page 1.
						adInfos.addAll(JSON.parseArray(object.getString("list"),AdInfo.class));
						adapter.setTs(adInfos);
						adapter.notifyDataSetChanged();
					}
				}
				if (adInfos.size() == 0) {
					emptyLine.setVisibility(View.VISIBLE);
				} else {
					emptyLine.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		page=1;
		getDanList(page);
	}

	@Override
	public void loadMore() {
		// page advances before the request is answered; a failed request moves it back.
		page++;
		getDanList(page);
	}
	
	private void initView() {
		title.setText(R.string.gg);
		adapter = new GGListAdapter(this);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(this);
		refreshLayout.setOnRefreshListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes adInfos, the same list given to the adapter.
				AdInfo info = adInfos.get(position);
				// adstate 2 opens the browse list, 0 opens the pay screen under the key "aid", and
				// any other value opens the detail screen. Each screen receives the whole item as
				// JSON.
				if (info.adstate==2){
					startActivity(new Intent(GGActivity.this, LiuLanListActivity.class).putExtra("AdInfo",JSON.toJSONString(info)));
				}
				else if(info.adstate==0){
					startActivity(new Intent(GGActivity.this, XXPayInfoAddActivity.class).putExtra("aid", JSON.toJSONString(info)));
				}
				else {
					Intent intent = new Intent(GGActivity.this, XXInfoDetailActivity.class).putExtra("AdInfo", JSON.toJSONString(adInfos.get(position)));
					startActivity(intent);
				}
			}
		});

	}

}
