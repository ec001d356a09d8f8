/*
 * Lists the user's cards and opens one on tap. initView sets the title, starts the KCMyQRCode1
 * request and then attaches a CardAdapter to the list. A "0000" reply is parsed as a JSON array of
 * CardInfo into cardInfos, which is handed to the adapter and redrawn. Tapping a row turns the
 * card at that position back into JSON and passes it as the "info" extra to SSCardActivity.
 */
package com.zenmemex.phonebus.pay;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talviria.bean.CardInfo;
import com.zenmemex.adapter.CardAdapter;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class SSCardListActivity extends BaseActivity {
	// 初始化各个组件
	@ViewInject(click = "back", id = R.id.title_left)
	private TextView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(click = "back", id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.listView1)
	private ListView listView1;


	private CardAdapter adapter;
	/**
	 * Shared by the response handler, which refills it, and the click listener, which reads from
	 * it by row position.
	 */
	private List<CardInfo> cardInfos=new ArrayList<CardInfo>();

	/**
	 * 初始化组件基本设置
	 */
	@Override
	protected void initComponentBase() {
		this.setContentView(R.layout.activity_sscardlist);
		initView();
	}

	/**
	 * 点击事件主函数
	 * 
	 * @param v
	 *            view
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	private void initView() {
		title.setText(R.string.sscard);
		getCarImage();
		adapter=new CardAdapter(this);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes cardInfos, the list last passed to the adapter through
				// setTs.
				startActivity(new Intent(getApplicationContext(), SSCardActivity.class)
				.putExtra("info", JSON.toJSONString(cardInfos.get(arg2))));
			}
		});
	}
	private void getCarImage() {
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		// The map is empty, so the request carries no parameters of its own.
		WebNetTool.getData(NetAddress.KCMyQRCode1, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.cancel();
				DialogUtil.toast(SSCardListActivity.this, error);

			}

			@Override
			public void back(MessageRespBean data) {
				// Null data and codes other than "0000" only show a toast, and the list keeps
				// whatever it showed before.
				if (data == null) {
					DialogUtil.toast(SSCardListActivity.this,
							getString(R.string.data_error));
				} else if (!"0000".equals(data.getErrorcode())) {
					DialogUtil.toast(SSCardListActivity.this,
							data.getErrorinfo());
				} else {
					// Clear before adding, so a reload replaces the list instead of appending
					// duplicates. An empty content means no cards.
					cardInfos.clear();
					List<CardInfo> list = JSON.parseArray(data.getContent(), CardInfo.class);
					if (list != null)
						cardInfos.addAll(list);
					adapter.setTs(cardInfos);
					adapter.notifyDataSetChanged();
				}
				// Placed after the branches so the dialog closes whichever branch ran.
				dialog.cancel();
			}
		});
	}

}
