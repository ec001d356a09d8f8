/*
 * Lists the user's messages page by page from KCMyMessage. It pulls page 1 on open and on
 * swipe-to-refresh, and the next page when the list view asks for more. The page field tracks the
 * last page requested, while each request keeps its own page number p. That number decides whether
 * a success replaces the list (p is 1) or appends to it, and whether a failure steps the page
 * back. Every response, failed or not, stops both the refresh spinner and the load-more footer,
 * and shows emptyLine only while msgInfos is empty.
 */
package com.zenmemex.phonebus;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviria.bean.MyMsgInfo;
import com.zenmemex.adapter.MsgListAdapter;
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

public class MyMsgActivity extends BaseActivity implements LoadMoreListView.OnLoadMore,
		SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;

	@ViewInject(id = R.id.emptyLine)
	private View emptyLine;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	private SwipeRefreshLayout refreshLayout;// 刷新器
	private LoadMoreListView listView; // 列表view
	/**
	 * Requests ask for 10 messages per page, and page starts at 1, so the first fetch from
	 * initView gets the first page.
	 */
	private int pagesize = 10;
	private int page = 1;
	private MsgListAdapter adapter;
	private List<MyMsgInfo> msgInfos = new ArrayList<MyMsgInfo>();

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_msglist);
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swip_index);
		listView = (LoadMoreListView) this.findViewById(R.id.listView1);
		initView();
	}

	@Override
	public void onRefresh() {
		// Resets paging; the old messages stay on screen until a page 1 response succeeds and
		// clears them.
		page = 1;
		getMyMsg(page);
	}

	@Override
	public void loadMore() {
		// The page number advances before the request is sent and goes back if the request fails.
		// A result for any page other than 1 is appended to the list.
		page++;
		getMyMsg(page);
	}

	private void initView() {
		title.setText(R.string.myxx);
		adapter = new MsgListAdapter(this);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(this);
		refreshLayout.setOnRefreshListener(this);
		getMyMsg(page);
	}

	private void getMyMsg(final int p) {
		Map<String, String> map = new HashMap<String, String>();
		// Parameters are sent as strings, and utype is always 1.
		map.put("pageno", p + "");
		map.put("pagesize", pagesize + "");
		map.put("utype", 1 + "");
		WebNetTool.getData(NetAddress.KCMyMessage, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.dismiss();
				DialogUtil.toast(MyMsgActivity.this, error);
				refreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				// a failed load-more asks for the same page again next time
				if (p > 1) page--;
				if(msgInfos.size()==0){
					emptyLine.setVisibility(View.VISIBLE);
				}else{
					emptyLine.setVisibility(View.GONE);
				}
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.dismiss();
				refreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				if (data == null) {
					toastShow(R.string.data_error);
					// A null response on a later page steps back as well, so if page 3 fails, page
					// is left at 2 and the next loadMore asks for 3 again.
					if (p > 1) page--;
				} else {
					if ("0000".equals(data.getErrorcode())) {
						toastShow(R.string.load_ok);
						// The content is a JSON object whose list field holds the message array.
						JSONObject jsonObject = JSON.parseObject(data.getContent());
						if (p == 1) {
							msgInfos.clear();
						}
						msgInfos.addAll(JSON.parseArray(jsonObject.getString("list"), MyMsgInfo.class));
						adapter.setTs(msgInfos);
						adapter.notifyDataSetChanged();
					} else {
						toastShow(data.getErrorinfo());
						if (p > 1) page--;
					}
				}
				if(msgInfos.size()==0){
					emptyLine.setVisibility(View.VISIBLE);
				}else{
					emptyLine.setVisibility(View.GONE);
				}
			}
		});
	}

}
