/*
 * Lets the user pick a bus line from a list loaded with the "KCLineList" request and returns the
 * picked name to the caller. It works the same way as the company chooser: the first load runs
 * from initComponentBase, and a swipe refresh reloads. On success the parsed LineInfo records
 * replace infos, and list is rebuilt from their line_name values in matching order for the
 * adapter. A row tap sets the adapter's selected position, and the confirm button in the title bar
 * returns the entry at that position. loadMore only closes its spinner because the server list is
 * not paged.
 */
package com.zenmemex.phonebus.bus;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenmemex.adapter.TextAdapter1;
import com.zenmemex.net.MessageRespBean;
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

public class LineChoiceActivity extends BaseActivity implements LoadMoreListView.OnLoadMore,SwipeRefreshLayout.OnRefreshListener{
	
	
	@ViewInject(click="back",id=R.id.title_left)
	private ImageView title_left;
	
	private SwipeRefreshLayout refreshLayout;
	private TextAdapter1 adapter;
	private LoadMoreListView listView;
    /**
     * Display strings for the adapter, kept index-aligned with infos.
     */
    private List<String >list=new ArrayList<>();
    /**
     * Parsed lines from the latest good response; an empty list turns the empty view on.
     */
    private List<LineInfo> infos=new ArrayList<>();	
    
	@ViewInject(id=R.id.title_mid)
	private TextView title;
	
	@ViewInject(click="back",id=R.id.title_right1)
	private TextView title_right1;
	
	@ViewInject(id=R.id.emptyLine)
	private View emptyLine;
	
	/**
	 * 监听
	 * @param v
	 */
	public void back(View v){
		// The ViewInject click attribute routes both the back arrow and the confirm text here.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right1:
			// Only the displayed line_name goes back under "str"; line_no is not returned.
			// An empty list (nothing loaded) closes without a result.
			if (adapter.getCount() > 0)
				setResult(RESULT_OK, new Intent().putExtra("str", adapter.Ts.get(adapter.getSelectItem())));
			finish();
			break;
		}
	}
	
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_linechoice);
		refreshLayout=(SwipeRefreshLayout) findViewById(R.id.swip_index);
		listView=(LoadMoreListView) findViewById(R.id.listView1);
		
		initView();
		getDanList();
		
		
	}
	
	@Override
	public void onRefresh() {
		getDanList();
	}

	@Override
	public void loadMore() {
		// Nothing more is fetched; this just ends the loading state.
		listView.onLoadComplete();
	}

	private void initView(){
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.ok);
		title.setText(R.string.linechoice);
		adapter = new TextAdapter1(this);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(this);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen index is kept in the adapter until confirm reads it, and
				// notifyDataSetChanged repaints the highlight.
				adapter.setSelectItem(position);
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	
	private void getDanList() {
		// No request parameters are needed.
		Map<String, String> map=new HashMap<>();
		// Both callbacks below dismiss this dialog and the refresh indicator.
		dialog.show();
		WebNetTool.getData("KCLineList", map,
				new WebNetTool.INetBack() {

					@Override
					public void error(String error) {
						dialog.dismiss();
						refreshLayout.setRefreshing(false);
						DialogUtil.toast(LineChoiceActivity.this,error);
						// After a network error the old rows stay, so the empty view shows only if
						// no load has ever succeeded.
						if (infos.size() == 0) {
							emptyLine.setVisibility(View.VISIBLE);
						} else {
							emptyLine.setVisibility(View.GONE);
						}
					}

					@Override
					public void back(MessageRespBean data) {
						dialog.dismiss();
						refreshLayout.setRefreshing(false);
						if (data == null) {
							toastShow(R.string.data_error);
						} else if ("0000".equals(data.getErrorcode())) {
							toastShow(R.string.load_ok);
							// Both lists are emptied first so a reload replaces the old rows
							// instead of adding to them.
							infos.clear();
							list.clear();
							infos.addAll(JSON.parseArray(data.getContent(),LineInfo.class));
							for (LineInfo co : infos) {
								list.add(co.line_name);
							}
							adapter.setTs(list);
							adapter.notifyDataSetChanged();
						} else {
							toastShow(data.getErrorinfo());
						}
						// Re-evaluated after every reply, whatever its outcome.
						if (infos.size() == 0) {
							emptyLine.setVisibility(View.VISIBLE);
						} else {
							emptyLine.setVisibility(View.GONE);
						}
					}
				});

	}
}
