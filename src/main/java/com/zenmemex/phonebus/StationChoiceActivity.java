/*
 * Lets the user pick one station of a bus line and returns the pick to the caller. The
 * "busLineInfo" extra is parsed as JSON, and its station names are listed in order in a
 * TextAdapter. Tapping a row marks it as selected, and the choice button returns that station's
 * name and index. The header shows the line name from the "base" extra, the line's firsts and
 * lasts values, and a boarding or alighting icon chosen by "type1".
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talviria.bean.BusLineBase;
import com.talviria.bean.BusLineInfo;
import com.zenmemex.adapter.TextAdapter;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class StationChoiceActivity extends BaseActivity {

	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(click = "back", id = R.id.title_right1)
	private TextView title_right1;
	@ViewInject(id = R.id.listView1)
	private ListView listView1;
	private TextAdapter adapter;
	private int type;
	private BusLineInfo baseline;
	private BusLineBase base;
	@ViewInject(id = R.id.img)
	private ImageView img;
	@ViewInject(id = R.id.text1)
	private TextView text1;
	@ViewInject(id = R.id.text2)
	private TextView text2;
	@ViewInject(id = R.id.text3)
	private TextView text3;
	private List<String> stanames = new ArrayList<String>();
	private int item;
	private int isup;

	/**
	 * The result index is the adapter's selected item, used both to read the name from stanames
	 * and as "Item". It must lie within the station list, or the lookup throws.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right1:
			setResult(RESULT_OK, new Intent().putExtra("staName", stanames.get(adapter.getSelectItem())).putExtra(
					"Item", adapter.getSelectItem()));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_stationchoice);
		initView();
	}

	private void initView() {
		title.setText(R.string.stationchoice);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.choice);
		adapter = new TextAdapter(this);
		listView1.setAdapter(adapter);
		baseline = JSON.parseObject(getIntent().getStringExtra("busLineInfo"), BusLineInfo.class);
		// Station i of the line becomes row i, so a row index returned as "Item" also indexes
		// baseline.stations.
		for (int i = 0; i < baseline.stations.size(); i++) {
			stanames.add(baseline.stations.get(i).station_name);
		}
		// A missing "item" extra gives 0, and a negative one is raised to 0 before it reaches the
		// adapter.
		item = getIntent().getIntExtra("item", 0);
		if (item < 0) {
			item = 0;
		}
		adapter.setTs(stanames);
		adapter.setItem(item);
		adapter.notifyDataSetChanged();
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only moves the selection and redraws; nothing is returned until the choice
				// button is pressed.
				adapter.setSelectItem(position);
				adapter.notifyDataSetChanged();
			}
		});
		// The parsed "base" object is used only for the line name shown in text1.
		base = JSON.parseObject(getIntent().getStringExtra("base"), BusLineBase.class);
		// The reminder's kind, as NoticeAddActivity shows it: 0 boarding (car_up), 1 alighting.
		type = getIntent().getIntExtra("type1", 0);
		if (type == 0) {
			img.setImageResource(R.drawable.car_up);
		} else {
			img.setImageResource(R.drawable.car_down);
		}
		text1.setText(StrUtil.nullToStr(base.line_name));
		text2.setText(StrUtil.nullToStr(baseline.firsts));
		text3.setText(StrUtil.nullToStr(baseline.lasts));
	}
}
