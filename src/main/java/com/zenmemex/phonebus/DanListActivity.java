/*
 * Shows the user's recharge records in a list that loads once, when the screen is built.
 * getDanList fetches the records, replaces danInfos with them and hands that list to the adapter.
 * Every answer, success or failure, ends by showing emptyLine when danInfos is empty and hiding it
 * otherwise. Pull-to-refresh and load-more are wired up, but they only end their indicators
 * without sending a request.
 */
package com.zenmemex.phonebus;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talviria.bean.DanInfo;
import com.zenmemex.adapter.DanListAdapter;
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

public class DanListActivity extends BaseActivity implements  LoadMoreListView.OnLoadMore, SwipeRefreshLayout.OnRefreshListener{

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
	private DanListAdapter adapter;
	private List<DanInfo> danInfos = new ArrayList<DanInfo>();
	
	/**
	 * Only title_left acts; other ids fall through with no effect.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_danlist);
		
		// The views must be found before initView uses them. initView must also run before
		// getDanList, so that adapter exists when the reply arrives.
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		listView = (LoadMoreListView) findViewById(R.id.listView1);
		initView();
		getDanList();
	}

	private void getDanList() {
		Map<String, String> map = new HashMap<String, String>();
		dialog.show();
		// Sends an empty parameter map. The content is parsed directly as a JSON array of DanInfo,
		// with no wrapping object.
		WebNetTool.getData(NetAddress.KCRechargeRecord, map, new WebNetTool.INetBack() {
			
			@Override
			public void error(String error) {
				dialog.dismiss();
				DialogUtil.toast(DanListActivity.this, error);
				// On failure the earlier list stays, so the empty view reflects what was loaded
				// before; on the first load that is nothing.
				if (danInfos.size() == 0) {
					emptyLine.setVisibility(View.VISIBLE);
				} else {
					emptyLine.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void back(MessageRespBean rb) {
				dialog.dismiss();
				if (rb == null) {
					toastShow(R.string.data_error);
				} else {
					// Only "0000" counts as success; any other code shows the server's error text.
					if (!"0000".equals(rb.getErrorcode())) {
						toastShow(rb.getErrorinfo());
					} else {
						toastShow(R.string.load_ok);
						// Each successful answer replaces the list rather than appending to it.
						danInfos.clear();
						danInfos.addAll(JSON.parseArray(rb.getContent(),DanInfo.class));
						adapter.setTs(danInfos);
				        adapter.notifyDataSetChanged();
					}
				}
				if (danInfos.size() == 0) {
					emptyLine.setVisibility(View.VISIBLE);
				} else {
					emptyLine.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Only stops the refresh indicator; no new request is sent.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void loadMore() {
		// Only ends the load-more state; no further page is fetched.
		listView.onLoadComplete();
	}
	
	private void initView() {
		title.setText(R.string.zhangdan);
		adapter = new DanListAdapter(this);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(this);
		refreshLayout.setOnRefreshListener(this);
	}

}
