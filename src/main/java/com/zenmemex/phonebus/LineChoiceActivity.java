/*
 * Searches bus lines as the user types. Every text change runs search, which stores the trimmed
 * text in a history list saved as JSON under "his", puts the results adapter on the list and asks
 * the server for fuzzy matches. An accepted response refills the shared bases list from either
 * "lines" objects or "stations" names. initView must run before any typing so that businfoAdapter
 * exists when search uses it, and initHis then loads the saved history.
 */
package com.zenmemex.phonebus;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talviria.bean.SearchBusLineBase;
import com.zenmemex.adapter.BusHisListAdapter;
import com.zenmemex.adapter.BusListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.util.PreferenceUtils;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class LineChoiceActivity extends BaseActivity {

	@ViewInject(id = R.id.title_mid)
	private EditText title;
	@ViewInject(id = R.id.listView1)
	private ListView listView1;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private TextView title_right;
	private BusListAdapter businfoAdapter;
	private BusHisListAdapter busHisAdapter;
	/**
	 * Rows shown by businfoAdapter; they are cleared and refilled on each accepted response, and
	 * businfoAdapter is given this same list.
	 */
	private List<SearchBusLineBase> bases = new ArrayList<SearchBusLineBase>();
	/**
	 * Search history, kept unique by exact trimmed text, loaded by initHis and rewritten in full
	 * to preferences each time an entry is added.
	 */
	private List<String> strings = new ArrayList<String>();

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		case R.id.title_right:
			// Clearing the text fires afterTextChanged, so this also runs search on the empty
			// field.
			title.setText("");
			break;

		default:
			break;
		}

	}

	private void search() {
		if (checkBlank(title, "")) {
			// Because search runs on every keystroke, typing "12" one character at a time stores
			// "1" and then "12" as two separate history entries.
			if (strings.indexOf(title.getText().toString().trim()) == -1) {
				strings.add(title.getText().toString().trim());
				PreferenceUtils.setPrefString(this, "his",
						JSON.toJSONString(strings));
				// the history adapter is never created, so guard against null
				if (busHisAdapter != null) {
					busHisAdapter.notifyDataSetChanged();
				}
			}
			changeAdapter(businfoAdapter);
			Map<String, String> map = new HashMap<String, String>();
			// Captured as final so the callback can compare it with the field's text at the time
			// the answer arrives.
			final String str = title.getText().toString().trim();
			map.put("linename", str);
			dialog.show();
			WebNetTool.getData(NetAddress.FuzzyLine, map, new WebNetTool.INetBack() {

				@Override
				public void error(String error) {
					dialog.cancel();
					DialogUtil.toast(LineChoiceActivity.this, error);

				}

				@Override
				public void back(MessageRespBean data) {
					dialog.cancel();
					// An answer to text that has since changed is dropped, so only the newest lands.
					if (!str.equals(title.getText().toString().trim())) {
						return;
					}
					if (data == null) {
						DialogUtil.toast(LineChoiceActivity.this,
								getString(R.string.data_error));
						return;
					}

					// "0000" marks success; any other code shows the server's own error text and
					// leaves the list unchanged.
					if (!"0000".equals(data.getErrorcode())) {
						DialogUtil.toast(LineChoiceActivity.this,
								data.getErrorinfo());

					} else {
						JSONObject jsonObject = JSONObject.parseObject(data
								.getContent());
						// Cleared before parsing so new results replace the old ones; if neither
						// "lines" nor "stations" is present, the list ends up empty.
						bases.clear();
						if (jsonObject.containsKey("lines")) {

							bases.addAll(JSON.parseArray(
									jsonObject.getString("lines"),
									SearchBusLineBase.class));
						} else if (jsonObject.containsKey("stations")) {
							// Stations come as plain names; each one is wrapped in an entry with
							// only station set.
							String[] stations = JSON.parseObject(
									jsonObject.getString("stations"),
									String[].class);
							for (String string : stations) {
								SearchBusLineBase base = new SearchBusLineBase();
								base.station = string;
								bases.add(base);

							}
						}

						businfoAdapter.setTs(bases);
						businfoAdapter.notifyDataSetChanged();

					}
				}
			});
		}

	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_search);
		initView();
		initHis();
	}

	private void initHis() {
		// The "[]" default gives an empty history on first use instead of failing to parse.
		strings.addAll(JSON.parseArray(
				PreferenceUtils.getPrefString(this, "his", "[]"), String.class));
	}

	private void changeAdapter(BusListAdapter adapter) {
		listView1.setAdapter(adapter);
	}

	private void initView() {
		businfoAdapter = new BusListAdapter(this);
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
				// Every edit, including setText calls, sends a new request; stale answers are
				// filtered in the callback.
				search();

			}
		});
	};
}
