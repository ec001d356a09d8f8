/*
 * Shows a refreshable list of company names from the "KCDCompany" request and hands the chosen
 * name back to the calling screen. initComponentBase sets up the views and starts the first load,
 * and pull-to-refresh runs the same load again. Each successful response replaces infos with the
 * parsed records and rebuilds list from their names in the same order, so a row position points at
 * the same company in both. Tapping a row only marks it in the adapter, and the title-bar confirm
 * button reads that mark. Load-more has no paging and just ends its loading state.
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

public class GSChoiceActivity extends BaseActivity implements LoadMoreListView.OnLoadMore,SwipeRefreshLayout.OnRefreshListener{
	
	
	@ViewInject(click="back",id=R.id.title_left)
	private ImageView title_left;
	
	private SwipeRefreshLayout refreshLayout;
	private TextAdapter1 adapter;
	private LoadMoreListView listView;
    /**
     * Company names shown by the adapter, in the same order as infos.
     */
    private List<String >list=new ArrayList<>();
    /**
     * Records from the last successful load; its size decides whether the empty view is shown.
     */
    private List<CompanyInfo> infos=new ArrayList<>();	
    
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
		// Both title views send clicks here through the ViewInject click attribute, and the view
		// id picks the action.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right1:
			// The result is the name at the adapter's selected position under the extra "str", not
			// the company id.
			// An empty list (nothing loaded) closes without a result.
			if (adapter.getCount() > 0)
				setResult(RESULT_OK, new Intent().putExtra("str", adapter.Ts.get(adapter.getSelectItem())));
			finish();
			break;
		}
	}
	
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_gschoice);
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
		// There is no next page, so the load-more state is ended at once.
		listView.onLoadComplete();
	}

	private void initView(){
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.ok);
		title.setText(R.string.gschoice);
		adapter = new TextAdapter1(this);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(this);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored in the adapter and read back by the confirm button; the
				// refresh redraws the rows so the new mark shows.
				adapter.setSelectItem(position);
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	
	private void getDanList() {
		// The request sends no parameters.
		Map<String, String> map=new HashMap<>();
		// The dialog opens before every request, and both callbacks close it and the refresh indicator.
		dialog.show();
		WebNetTool.getData("KCDCompany", map,
				new WebNetTool.INetBack() {

					@Override
					public void error(String error) {
						dialog.dismiss();
						refreshLayout.setRefreshing(false);
						DialogUtil.toast(GSChoiceActivity.this,error);
						// A failed request leaves the earlier data in place, so the empty view
						// appears only when nothing has loaded yet.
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
							// Clearing both lists first makes a refresh replace the rows instead
							// of appending to them.
							infos.clear();
							list.clear();
							infos.addAll(JSON.parseArray(data.getContent(),CompanyInfo.class));
							for (CompanyInfo co : infos) {
								list.add(co.companyname);
							}
							adapter.setTs(list);
							adapter.notifyDataSetChanged();
						} else {
							toastShow(data.getErrorinfo());
						}
						// This runs after every response, including null or error-code ones, so
						// the empty view matches whatever data is currently held.
						if (infos.size() == 0) {
							emptyLine.setVisibility(View.VISIBLE);
						} else {
							emptyLine.setVisibility(View.GONE);
						}
					}
				});

	}
}
