/*
 * Shows the signed-in user's balance and links out to top-up, to the bill list and, for one
 * certification status, to RZActivity. Click handlers are bound by name through the ViewInject
 * click attributes, so each handler must keep its public (View) signature and the exact name given
 * there. The balance comes from KCMyBalancebyid with an empty parameter map on every onResume, so
 * it is fetched again after returning from PayInActivity. An error code of "0000" means success,
 * and the content string is then shown after a ¥ sign.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.pay.PayInActivity;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyMoneyActivity extends BaseActivity {

	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right1)
	private TextView title_right1;

	@ViewInject(id = R.id.text)
	private TextView text;

	@ViewInject(click = "load", id = R.id.load)
	private View load;

	@ViewInject(click = "findBack", id = R.id.findBack)
	private View findBack;

	/**
	 * Shared by both title buttons: the left one closes the screen and the right one opens
	 * DanListActivity.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right1:
			toActivity(DanListActivity.class);
			break;
		}
	}

	public void load(View v) {
		toActivity(PayInActivity.class);
	}

	public void findBack(View v) {
		// Only a certification status of exactly "2" does anything; any other value, null
		// included, leaves the tap ignored.
		if ("2".equals(AppConfig.user.getCertificationStatus())) {
			startActivity(new Intent(getApplicationContext(), RZActivity.class).putExtra("id", "2"));
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_mymoney);
		initView();
	}

	private void initView() {
		title.setText(R.string.mymoney);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.zhangdan);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMoney();
	}

	private void getMoney() {
		Map<String, String> map = new HashMap<String, String>();
		dialog.show();
		WebNetTool.getData(NetAddress.KCMyBalancebyid, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.dismiss();
				toastShow(error);
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.dismiss();
				if (data == null) {
					toastShow(getString(R.string.data_error));
				} else {
					if ("0000".equals(data.getErrorcode())) {
						toastShow(R.string.load_ok);
						text.setText("¥"+data.getContent());
					} else {
						toastShow(data.getErrorinfo());
					}
				}
			}
		});
	}
}
