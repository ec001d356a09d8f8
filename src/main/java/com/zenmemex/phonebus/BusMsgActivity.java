/*
 * Paged list of announcements with pull-to-refresh and load-more. Both gestures set the page field
 * and call getMsg, which asks for 20 items per page. Page 1 replaces the list, and later pages are
 * appended. A failed request moves the page back one step, so the next load-more asks for the same
 * page again. Tapping a row opens GGActvitity with that item's content, date and title.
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
import com.talviria.bean.MsgInfo;
import com.zenmemex.adapter.BusMsgListAdapter;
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

public class BusMsgActivity extends BaseActivity implements LoadMoreListView.OnLoadMore,
		SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.emptyLine)
	private View emptyLine;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	private SwipeRefreshLayout refreshLayout;
	private LoadMoreListView listView1;
	private BusMsgListAdapter busMsgListAdapter;
	private List<MsgInfo> msgInfos = new ArrayList<MsgInfo>();
	/**
	 * Page number of the most recent request; it starts at 1, and load-more raises it before
	 * sending.
	 */
	private int page = 1;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_busmsg);
		initView();
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes the success path clear the list instead of appending to it.
		page = 1;
		getMsg(page);
	}

	@Override
	public void loadMore() {
		page++;
		getMsg(page);
	}

	private void initView() {
		title.setText(R.string.busmsg);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		listView1 = (LoadMoreListView) findViewById(R.id.listView1);
		busMsgListAdapter = new BusMsgListAdapter(this);
		listView1.setAdapter(busMsgListAdapter);
		listView1.setLoadMoreListen(this);
		refreshLayout.setOnRefreshListener(this);
		getMsg(page);
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes msgInfos directly, because the adapter is given this
				// same list through setTs.
				MsgInfo msgInfo = msgInfos.get(position);
				startActivity(new Intent(BusMsgActivity.this,GGActvitity.class)
				.putExtra("content", msgInfo.content)
				.putExtra("date", msgInfo.date)
				.putExtra("title", msgInfo.title));
			}
		});
	}

	/**
	 * The parameter hides the field. Callbacks test the parameter, which is the page this request
	 * asked for, and decrement the field. For example, if a request for page 3 fails, the field
	 * drops to 2 and the next load-more asks for 3 again. Page 1 is never decremented.
	 */
	private void getMsg(int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageno", "" + page);
		map.put("pagesize", "" + 20);
		WebNetTool.getData(NetAddress.Announcement, map,
				new WebNetTool.INetBack() {
					@Override
					public void error(String data) {
						DialogUtil.toast(BusMsgActivity.this, data);
						refreshLayout.setRefreshing(false);
						// Both loading indicators are ended whether the request succeeds or fails.
						listView1.onLoadComplete();
						// a failed load-more asks for the same page again next time
						if (page > 1) BusMsgActivity.this.page--;
						// The empty view follows whatever is already loaded, so earlier items stay
						// visible after an error.
						if(msgInfos.size()==0){
							emptyLine.setVisibility(View.VISIBLE);
						}else {
							emptyLine.setVisibility(View.GONE);
						}
					}

					@Override
					public void back(MessageRespBean data) {
						refreshLayout.setRefreshing(false);
						listView1.onLoadComplete();
						if (data == null) {
							DialogUtil.toast(BusMsgActivity.this, getString(R.string.data_error));
							if (page > 1) BusMsgActivity.this.page--;
						} else if (!"0000".equals(data
								.getErrorcode())) {
							DialogUtil.toast(BusMsgActivity.this, data.getErrorinfo());
							if (page > 1) BusMsgActivity.this.page--;
						} else {
							toastShow(R.string.load_ok);
							JSONObject jsonObject = JSONObject.parseObject(data.getContent());
							// A page-1 reply replaces the old items; any later page is added after
							// them.
							if (page == 1) {
								msgInfos.clear();
							}
							msgInfos.addAll(JSON.parseArray(
									jsonObject.getString("list"),
									MsgInfo.class));
							// The adapter receives the same list object that row clicks index.
							busMsgListAdapter.setTs(msgInfos);
							busMsgListAdapter.notifyDataSetChanged();
							
						}
						// The empty view is shown only when no item is held after this reply.
						if(msgInfos.size()==0){
							emptyLine.setVisibility(View.VISIBLE);
						}else {
							emptyLine.setVisibility(View.GONE);
						}
					}
				});
	}
}
