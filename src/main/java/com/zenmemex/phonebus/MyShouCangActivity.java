/*
 * Shows the user's saved bus lines from KCUserCollectLine and opens BusLineDetailActivity for a
 * tapped line. The right title button clears all saved lines through KCClearCollectLine. The bases
 * list is what the adapter shows: each path that changes it passes it back through setTs and
 * notifyDataSetChanged, then hides the list view when it is empty and shows it otherwise. A single
 * entry is dropped when the adapter reports its index through choiceBack, which only edits the
 * local list.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.talviria.bean.BusLineBase;
import com.zenmemex.adapter.ShouCangInfoListAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.view.ListViewCompat;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyShouCangActivity extends BaseActivity {

	private ShouCangInfoListAdapter businfoAdapter;
	
	@ViewInject(id = R.id.emptyLine)
	private View emptyLine;

	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right1)
	private TextView title_right1;
	/**
	 * The left title button closes the screen; the right one, labelled 清空 in initView, clears
	 * every saved line.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right1:
			clearAll();
			break;
		}
	}
	
	/**
	 * The local list is emptied only after the server answers with "0000"; on an error or a null
	 * response the saved lines stay on screen unchanged.
	 */
	private void clearAll() {
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		WebNetTool.getData(NetAddress.KCClearCollectLine, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.dismiss();
				DialogUtil.toast(MyShouCangActivity.this, error);
				if (bases.size() == 0) {
					listView1.setVisibility(View.GONE);
				} else {
					listView1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.dismiss();
				if (data == null) {
					DialogUtil.toast(MyShouCangActivity.this, getString(R.string.data_error));
				} else {
					if ("0000".equals(data.getErrorcode())) {
						toastShow(R.string.load_ok);
						bases.clear();
						businfoAdapter.setTs(bases);
						businfoAdapter.notifyDataSetChanged();
					} else {
						DialogUtil.toast(MyShouCangActivity.this, data.getErrorinfo());
					}
				}
				if (bases.size() == 0) {
					listView1.setVisibility(View.GONE);
				} else {
					listView1.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@ViewInject(id = R.id.list)
	private ListViewCompat listView1;// 列表view

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_shoucang);
		initView();
	}

	/**
	 * Backing list shared with the adapter and read by the item click listener, so a row position
	 * in the list view indexes straight into it.
	 */
	private List<BusLineBase> bases = new ArrayList<BusLineBase>();

	private void initView() {
		title.setText(R.string.shoucang);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText("清空");
		
		businfoAdapter = new ShouCangInfoListAdapter(this);
		businfoAdapter.choiceBack = new ShouCangInfoListAdapter.ChoiceBack() {

			// t is taken as a position in bases, and the adapter is refreshed after the removal so
			// it stays in step: for example, t = 0 with three lines leaves two, and the list stays
			// visible.
			@Override
			public void back(int t) {
				bases.remove(bases.get(t));
				businfoAdapter.setTs(bases);
				businfoAdapter.notifyDataSetChanged();
				if (bases.size() == 0) {
					listView1.setVisibility(View.GONE);
				} else {
					listView1.setVisibility(View.VISIBLE);
				}
			}
		};
		listView1.setAdapter(businfoAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("MainActivity", "onItemClickonItemClickonItemClickonItemClickonItemClick position=" + position);
				BusLineBase base = bases.get(position);
				// Clearing slideView before serializing keeps the row's view reference out of the
				// JSON passed as the line extra; it also clears the field on the stored item.
				base.slideView = null;
				startActivity(new Intent(MyShouCangActivity.this, BusLineDetailActivity.class).putExtra("line", JSON.toJSONString(base)));
			}
		});
		// Loads the saved lines once, when the screen is built, rather than on each resume.
		getShouCangList(null);
	}

	private void getShouCangList(LatLng latLng) {
		Map<String, String> map = new HashMap<String, String>();
		dialog.show();
		WebNetTool.getData(NetAddress.KCUserCollectLine, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.cancel();
				DialogUtil.toast(MyShouCangActivity.this, error);
				if (bases.size() == 0) {
					listView1.setVisibility(View.GONE);
				} else {
					listView1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.cancel();
				if (data == null) {
					DialogUtil.toast(MyShouCangActivity.this, getString(R.string.data_error));
				} else {
					if ("0000".equals(data.getErrorcode())) {
						toastShow(R.string.load_ok);
						bases.clear();
						// Here the content is itself the JSON array of lines, and a success
						// replaces the held list rather than appending to it.
						bases.addAll(JSON.parseArray(data.getContent(), BusLineBase.class));
						businfoAdapter.setTs(bases);
						businfoAdapter.notifyDataSetChanged();
					} else {
						DialogUtil.toast(MyShouCangActivity.this, data.getErrorinfo());
					}
				}
				if (bases.size() == 0) {
					listView1.setVisibility(View.GONE);
				} else {
					listView1.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
