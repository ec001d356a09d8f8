/*
 * Searches bus lines or stations as the user types, and shows a saved history list when the box is
 * blank. Every text change calls search. That call either copies the history into bases or sends
 * the trimmed text as a FuzzyLine request and fills bases from the reply's "lines" or "stations"
 * array. Tapping an item records it in the history, which is kept as JSON under the "his"
 * preference key, then opens station or line details depending on whether the item has a line
 * name. bases is handed to the adapter, so every change to it is followed by setTs and a refresh.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviria.bean.SearchBusLineBase;
import com.zenmemex.adapter.BusListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.util.PreferenceUtils;
import com.zenmemex.util.StringUtil;
import com.zenmemex.view.MyListView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchActivity extends BaseActivity {

	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private TextView title_right;
	@ViewInject(id = R.id.title_mid)
	private EditText title;
	@ViewInject(id = R.id.listView1)
	private MyListView listView1;
	private BusListAdapter businfoAdapter;
	@ViewInject(id = R.id.his)
	private View his;
	@ViewInject(click = "clear", id = R.id.clear)
	private View clear;

	/**
	 * bases is what the list shows. history holds the saved entries, newest first.
	 */
	private List<SearchBusLineBase> bases = new ArrayList<SearchBusLineBase>();
	private List<SearchBusLineBase> history = new ArrayList<SearchBusLineBase>();

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// Clearing the text fires the watcher, so search runs once more on blank input and
			// puts the history back before the screen closes.
			title.setText("");
			finish();
			break;
		}
	}

	/**
	 * Empties the history in memory and in preferences, where an empty list is stored as "[]", and
	 * empties the shown list; the history header and clear button stay visible.
	 */
	public void clear(View v) {
		his.setVisibility(View.VISIBLE);
		clear.setVisibility(View.VISIBLE);
		history.clear();
		PreferenceUtils.setPrefString(this, "his",
				JSON.toJSONString(history));
		bases.clear();
		businfoAdapter.setTs(bases);
		businfoAdapter.notifyDataSetChanged();
	}

	private void search() {
		// Captured so the reply handler can tell whether the text has changed since the request
		// was sent.
		final String str = title.getText().toString();
		if (StringUtil.isBlank(str)) {
			his.setVisibility(View.VISIBLE);
			clear.setVisibility(View.VISIBLE);
			bases.clear();
			// The history entries are copied into bases rather than shared, so a later
			// bases.clear() leaves history intact.
			bases.addAll(history);
			businfoAdapter.setTs(bases);
			listView1.setAdapter(businfoAdapter);
			return;
		} else {
			his.setVisibility(View.GONE);
			clear.setVisibility(View.GONE);
		}
		Map<String, String> params = new HashMap<String, String>();
		// The request sends the trimmed text, so " 12 " goes out as "12"; the staleness check
		// still compares the untrimmed str.
		params.put("linename", title.getText().toString().trim());
		WebNetTool.getData(NetAddress.FuzzyLine, params, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
				DialogUtil.toast(SearchActivity.this, error);
			}
			@Override
			public void back(MessageRespBean data) {
				// An answer to text that has since changed is dropped, so only the newest lands.
				if (!str.equals(title.getText().toString())) {
					return;
				}
				if (data == null) {
					DialogUtil.toast(SearchActivity.this, getString(R.string.data_error));
				} else if (!"0000".equals(data.getErrorcode())) {
					DialogUtil.toast(SearchActivity.this, data.getErrorinfo());
				} else {
					// When both keys are present, "lines" is used; when neither is, bases stays
					// empty and the list is cleared.
					JSONObject jsonObject = JSONObject.parseObject(data.getContent());
					bases.clear();
					if (jsonObject.containsKey("lines")) {
						List<SearchBusLineBase> list = JSON.parseArray(
								jsonObject.getString("lines"),
								SearchBusLineBase.class);
						for (SearchBusLineBase busLineBase : list) {
							// Line entries lacking a name or a number are dropped, so each kept
							// line has both.
							if (busLineBase == null || StringUtil.isBlank(busLineBase.line_name)
									|| StringUtil.isBlank(busLineBase.line_no)) {
								continue;
							}
							bases.add(busLineBase);
						}
					} else if (jsonObject.containsKey("stations")) {
						String[] arr = JSON.parseObject(jsonObject
								.getString("stations"), String[].class);
						for (String string : arr) {
							if (StringUtil.isNotBlank(string)) {
								// Station entries leave line_name unset, which is what onItemClick
								// uses to route them to the station screen.
								SearchBusLineBase searchBusLineBase = new SearchBusLineBase();
								searchBusLineBase.station = string;
								bases.add(searchBusLineBase);
							}
						}
					} 
					businfoAdapter.setTs(bases);
					businfoAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_search);
		initView();
		initHis();
	}

	private void initHis() {
		title.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				search();
			}
		});
	}

	private void initView() {
		his.setVisibility(View.VISIBLE);
		clear.setVisibility(View.VISIBLE);
		businfoAdapter = new BusListAdapter(this);
		String str = PreferenceUtils.getPrefString(this, "his", "");
		if (StringUtil.isNotBlank(str)) {
			history.addAll(JSON.parseArray(str, SearchBusLineBase.class));
		}
		bases.addAll(history);
		businfoAdapter.setTs(bases);
		listView1.setAdapter(businfoAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped item is saved to history before navigating.
				saveItem(bases.get(arg2));
				// A blank line_name marks a station entry, which opens NearByLineActivity with the
				// station text; otherwise the whole entry goes to BusLineDetailActivity as a JSON
				// string.
				if (StringUtil.isBlank(bases.get(arg2).line_name)) {
					startActivity(new Intent(SearchActivity.this,
							NearByLineActivity.class).putExtra("stationstr",
							bases.get(arg2).station));
				} else {
					startActivity(new Intent(SearchActivity.this,
							BusLineDetailActivity.class).putExtra("line",
							JSON.toJSONString(bases.get(arg2))));
				}
			}
		});
	}

	protected void saveItem(SearchBusLineBase busLineBase) {
		boolean found = false;
		for (SearchBusLineBase searchBusLineBase : history) {
			if (StringUtil.isBlank(busLineBase.line_no)) {
				if (!StringUtil.isBlank(busLineBase.station)
						&& busLineBase.station.equals(searchBusLineBase.station)) {
					found = true;
				}
			} else {
				if (busLineBase.line_no.equals(searchBusLineBase.line_no)) {
					found = true;
				}
			}
		}
		if (found) {
			return;
		}
		history.add(0, busLineBase);
		PreferenceUtils.setPrefString(SearchActivity.this, "his",
				JSON.toJSONString(history));
	}

}
