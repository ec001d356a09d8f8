/*
 * A paged message list: pull-to-refresh and load-more both fetch from NetAddress.KCAdvertList
 * through InitData. page holds the last page requested. onResume and onRefresh reset it to 1,
 * which replaces the list; loadMore increments it and appends. Every response stops both loading
 * indicators; a success also toggles the empty view and stores adStayTime for the detail screen.
 * The title_right1 button opens the add screen once AppConfig.checkLogin passes.
 */
package com.zenmemex.phonebus.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.config.AppConfig;
import com.talviria.bean.AdInfo;
import com.zenmemex.adapter.XXInfoListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.xx.XXInfoAddActivity;
import com.zenmemex.phonebus.xx.XXInfoDetailActivity;
import com.zenmemex.view.LoadMoreListView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseFinalFragment;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ThirdFrament extends BaseFinalFragment implements LoadMoreListView.OnLoadMore, SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;
	@ViewInject(id = R.id.title_right1, click = "back")
	private TextView title_right1;
	@ViewInject(id = R.id.swip_index)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(id = R.id.listView1)
	private LoadMoreListView listView;
	@ViewInject(id = R.id.emptyLine)
	private View emptyLine;

	/**
	 * Holds every loaded page in order; it is cleared only when a page-1 request succeeds.
	 */
	private List<AdInfo> infos = new ArrayList<AdInfo>();
	private XXInfoListAdapter xxInfoListAdapter;
	/**
	 * 0 until the first refresh sets it to 1.
	 */
	private int page = 0;
	private int pagezice = 20;
	/**
	 * adStayTime from the last successful response, passed as "stateTime" to the detail screen.
	 */
	private int stateTime;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_right1:
			if (AppConfig.checkLogin(getActivity())) {
				startActivity(new Intent(getActivity(), XXInfoAddActivity.class));
			}
			break;
		}
	}

	@Override
	public View setView() {
		return View.inflate(getActivity(), R.layout.fragment_third, null);
	}

	@Override
	public void initView() {
		title.setText(R.string.msg);
		title_left.setVisibility(View.GONE);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.fabu1);

		listView.setLoadMoreListen(this);
		refreshLayout.setOnRefreshListener(this);

		xxInfoListAdapter = new XXInfoListAdapter(getActivity());
		listView.setAdapter(xxInfoListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.i("MainActivity", "ClicK:" + arg2);

				// arg2 indexes infos; the chosen AdInfo is passed to the detail screen as a JSON
				// string.
				startActivity(new Intent(getActivity(), XXInfoDetailActivity.class)
						.putExtra("stateTime", stateTime)
						.putExtra("AdInfo", JSON.toJSONString(infos.get(arg2))));
			}
		});

	}

	@Override
	public void initData() {

	}

	
	private void InitData(final int pageNo) {
		Map<String, String> map = new HashMap<String, String>();
		// Paging values are sent as strings under "pageno" and "pagesize".
		map.put("pageno", pageNo + "");
		map.put("pagesize", pagezice + "");
		WebNetTool.getData(NetAddress.KCAdvertList, map, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
				DialogUtil.toast(getActivity(), error);
				refreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				// a failed load-more asks for the same page again next time
				if (pageNo > 1) page--;
			}

			@Override
			public void back(MessageRespBean data) {

				refreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				// A null body and an errorcode other than "0000" are both treated as failures (the
				// second shows the server's errorinfo); like error, they undo loadMore's page
				// increment.
				if (null == data) {
					DialogUtil.toast(getActivity(), getString(R.string.data_error));
					if (pageNo > 1) page--;
				} else if (!"0000".equals(data.getErrorcode())) {
					DialogUtil.toast(getActivity(), data.getErrorinfo());
					if (pageNo > 1) page--;
				} else {
					JSONObject jsonObject = JSONObject.parseObject(data
							.getContent());
					// Only a successful page 1 replaces the list, so a failed refresh keeps the
					// old items on screen.
					if (pageNo == 1) {
						infos.clear();
					}
					List<AdInfo> newInfos = JSON.parseArray(
							jsonObject.getString("list"), AdInfo.class);
					infos.addAll(newInfos);
					xxInfoListAdapter.setTs(infos);
					xxInfoListAdapter.notifyDataSetChanged();

					// Checked after the merge, so the empty view shows only when no page has
					// yielded any item.
					if (infos.size() == 0) {
						emptyLine.setVisibility(View.VISIBLE);
					} else {
						emptyLine.setVisibility(View.GONE);
					}

					stateTime = jsonObject.getIntValue("adStayTime");
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading page 1 on every resume means returning from the add or detail screen shows a
		// fresh list.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		page = 1;
		InitData(1);
	}

	@Override
	public void loadMore() {
		// The page number rises before the request and goes back if it fails. After a refresh, the
		// first loadMore asks for page 2, which is items 21–40 with a page size of 20.
		page++;
		InitData(page);
	}

}
