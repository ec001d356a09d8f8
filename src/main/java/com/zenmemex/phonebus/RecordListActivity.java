/*
 * Fetches the recharge records (paytype "2") once when the screen opens and shows them in a list.
 * A placeholder view is shown whenever that list is empty. A successful reply replaces danInfos
 * wholesale and hands it to the adapter. Pull-to-refresh and load-more only stop their own
 * indicators, so in this code the request is made only from initComponentBase.
 */
package com.zenmemex.phonebus;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talviria.bean.DanInfo;
import com.zenmemex.adapter.RecordListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.view.LoadMoreListView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class RecordListActivity extends BaseActivity implements LoadMoreListView.OnLoadMore,
		SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	/**
	 * These two are found with findViewById in initComponentBase, after setContentView, rather
	 * than injected.
	 */
	private LoadMoreListView listView;
	private RecordListAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(id = R.id.emptyLine)
	private View emptyLine;

	/**
	 * Handed to the adapter with setTs and refilled on each successful reply.
	 */
	private List<DanInfo> danInfos = new ArrayList<DanInfo>();

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_recordlist);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		listView = (LoadMoreListView) findViewById(R.id.listView1);
		// initView must come first, because the reply handler uses adapter.
		initView();
		getRecordList();
	}

	private void getRecordList() {
		Map<String, String> params = new HashMap<String, String>();
		dialog.show();
		params.put("paytype", "2");
		WebNetTool.getData(NetAddress.KCRechargeRecord, params, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
				dialog.dismiss();
				toastShow(error);
				// On failure, the placeholder reflects whatever danInfos still holds; on the first
				// load that is nothing, so it shows.
				if (danInfos.size() == 0) {
					emptyLine.setVisibility(View.VISIBLE);
				} else {
					emptyLine.setVisibility(View.GONE);
				}
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.dismiss();
				if (data == null) {
					toastShow(getString(R.string.data_error));
				} else if (!"0000".equals(data.getErrorcode())) {
					toastShow(data.getErrorinfo());
				} else {
					toastShow(R.string.load_ok);
					// Clearing before addAll makes a repeated load replace the rows instead of
					// appending duplicates.
					danInfos.clear();
					danInfos.addAll(JSON.parseArray(data.getContent(),
							DanInfo.class));
					adapter.setTs(danInfos);
					adapter.notifyDataSetChanged();
				}
				// Runs after every reply outcome, so the placeholder always matches the list's
				// final size.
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
		// Ends the pull gesture at once without reloading anything.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void loadMore() {
		// Ends the load-more state immediately; there is no paging.
		listView.onLoadComplete();
	}

	private void initView() {
		title.setText(R.string.shuakalist);
		adapter = new RecordListAdapter(this);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(this);
		refreshLayout.setOnRefreshListener(this);
	}
}
