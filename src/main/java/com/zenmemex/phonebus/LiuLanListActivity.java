/*
 * Shows a paged list of visitor entries for an ad passed as JSON in the "AdInfo" extra, fetched
 * from KCAddAdVisitorList. Pull-to-refresh resets to page 1, and reaching the end of the list asks
 * for the next page; both go through getPingLunList. Its callback replaces the list on page 1 and
 * appends on later pages, then shows the empty view only if nothing is loaded at all. The shared
 * page counter is stepped back when a later page fails, and the title's right button opens
 * PingLunListActivity for the same ad.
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
import com.talviria.bean.PingLun;
import com.zenmemex.adapter.LiuLanListAdapter;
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

public class LiuLanListActivity extends BaseActivity implements
		LoadMoreListView.OnLoadMore, SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.emptyLine)
	private View emptyLine;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_right1)
	private TextView title_right1;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * One-based number of the most recently requested page.
	 */
	private int page = 1;
	/**
	 * Fixed page size sent with every request.
	 */
	private int pageSize = 20;
	/**
	 * Holds all loaded pages in order; the adapter is given this same list.
	 */
	protected List<PingLun> pingLuns = new ArrayList<PingLun>();
	private LoadMoreListView listView;
	private LiuLanListAdapter adapter;
	private AdInfo adInfo;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		case R.id.title_right1:
			// The ad is serialized again so the next screen receives it in the same form.
			toActivity(
					new Intent().putExtra("AdInfo", JSON.toJSONString(adInfo)),
					PingLunListActivity.class);
			break;

		default:
			break;
		}

	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_liulanlist);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		listView = (LoadMoreListView) findViewById(R.id.listView1);
		initView();
	}

	@Override
	public void onRefresh() {
		// Reset before the request so the callback clears the list instead of appending to it.
		page = 1;
		getPingLunList(adInfo.id, page);
	}

	@Override
	public void loadMore() {
		// The page is advanced before the request is sent and goes back if the request fails.
		page++;
		getPingLunList(adInfo.id, page);
	}

	private void initView() {
		title.setText(R.string.liulan);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.pinglun);
		adapter = new LiuLanListAdapter(this);
		listView.setAdapter(adapter);

		listView.setLoadMoreListen(this);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(LiuLanListActivity.this,
						LiuLanListActivity.class).putExtra("AdInfo", JSON.toJSONString(adInfo)));

			}
		});
		// adInfo is set here before the first request; onRefresh and loadMore read adInfo.id only
		// once their listeners fire.
		adInfo = JSON.parseObject(getIntent().getStringExtra("AdInfo"),
				AdInfo.class);
		getPingLunList(adInfo.id, page);
	}

	/**
	 * pageNo is the page number captured for this call; the callback uses it to choose between
	 * clearing and appending, and to decide whether to step page back.
	 */
	private void getPingLunList(String id, final int pageNo) {
		Map<String, String> map = new HashMap<String, String>();
		dialog.show();
		map.put("aid", id);
		map.put("pageno", pageNo + "");
		map.put("pagesize", pageSize + "");
		WebNetTool.getData(NetAddress.KCAddAdVisitorList, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.cancel();
				DialogUtil.toast(LiuLanListActivity.this, error);
				// Both the refresh spinner and the load-more footer are stopped, whichever one
				// started the request.
				refreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				// a failed load-more asks for the same page again next time
				if (pageNo > 1) page--;
				if (pingLuns.size() > 0) {
					emptyLine.setVisibility(View.GONE);
				} else {
					emptyLine.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void back(MessageRespBean data) {
				dialog.cancel();
				refreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				if (data == null) {
					DialogUtil.toast(LiuLanListActivity.this,
							getString(R.string.data_error));
					// Example: after page 2 loads, loadMore sets page to 3; if that answer is
					// null, page returns to 2, so the next loadMore asks for 3 again.
					if (pageNo > 1) page--;
				} else {
					if (!"0000".equals(data.getErrorcode())) {
						DialogUtil.toast(LiuLanListActivity.this,
								data.getErrorinfo());
						if (pageNo > 1) page--;
					} else {
						toastShow(R.string.load_ok);
						JSONObject jsonObject = JSONObject.parseObject(data
								.getContent());
						// A refresh after three pages of 20 rows leaves only the newest 20.
						if (pageNo == 1) {
							pingLuns.clear();
						}

						pingLuns.addAll(JSON.parseArray(
								jsonObject.getString("list"), PingLun.class));
						adapter.setTs(pingLuns);
						adapter.notifyDataSetChanged();

					}
				}
				// Visibility depends on the whole accumulated list, not on this response, so a
				// failed later page keeps earlier rows showing.
				if (pingLuns.size() > 0) {
					emptyLine.setVisibility(View.GONE);
				} else {
					emptyLine.setVisibility(View.VISIBLE);
				}
			}
		});
	}

}
