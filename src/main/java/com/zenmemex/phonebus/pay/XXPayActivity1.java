/*
 * Takes payment for the item whose id arrives in the "aid" intent extra, over a channel chosen in
 * a radio group. initView reads that id and the user's balance and registers the radio listener
 * that sets paystype. Tapping paynow sends aid and paystype to KCAddPay. A "0000" reply either
 * goes to Pingpp.createPayment, whose outcome returns through onActivityResult, or, for "ye", is
 * shown as a toast before the screen closes.
 */
package com.zenmemex.phonebus.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.ixvera.phonebus.R;
import com.pingplusplus.android.Pingpp;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class XXPayActivity1 extends BaseActivity {
	/**
	 * Channel codes sent as pchannel; paystype starts as the alipay code, matching radio0, until
	 * the radio listener changes it.
	 */
	private String WX = "wx";
	private String zfb = "alipay";
	private String paystype = zfb;

	private float yue;

	@ViewInject(click = "back", id = R.id.title_left)
	private TextView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(click = "back", id = R.id.title_mid)
	private TextView title;

	@ViewInject(click = "paynow", id = R.id.paynow)
	private View paynow;

	@ViewInject(id =R.id.paynum)
	private EditText paynum;

	@ViewInject(id = R.id.nomoney)
	private TextView nomoney;
	@ViewInject(id = R.id.money)
	private TextView money;

	@ViewInject(id = R.id.radioGroup1)
	private RadioGroup radioGroup1;
	@ViewInject(id = R.id.radio0)
	private RadioButton radio0;
	@ViewInject(id = R.id.radio1)
	private RadioButton radio1;
	@ViewInject(id = R.id.radio2)
	private RadioButton radio2;

	@ViewInject(id = R.id.line1)
	private View line1;
	@ViewInject(id = R.id.line2)
	private View line2;
	@ViewInject(id = R.id.line3)
	private View line3;

	@ViewInject(id = R.id.text)
	private TextView text;
	@ViewInject(id = R.id.text1)
	private TextView text1;
	
	private String code;

	/**
	 * All three title views route here, but only title_left closes the screen; clicks on the other
	 * two fall through the switch.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		}
	}

	public void paynow(View v) {
		payIt();
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_xxsspay1);

		initView();
		
		// The amount field cannot take focus, so it cannot be typed into.
		paynum.setFocusable(false);
		
	}

	private void payIt() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid", code);
		map.put("pchannel", paystype);
		// The dialog is shown before the request and cancelled in both callbacks, so every outcome
		// closes it.
		dialog.show();
		WebNetTool.getData(NetAddress.KCAddPay, map, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
				 dialog.cancel();
					DialogUtil.toast(XXPayActivity1.this, error);
			}
			@Override
			public void back(MessageRespBean data) {
				 dialog.cancel();
					// A null reply gets the generic data_error text, and any code but "0000" shows
					// the server's error text; only "0000" goes on to payment.
					if (data == null) {
						DialogUtil.toast(XXPayActivity1.this,
								getString(R.string.data_error));
					} else if (!"0000".equals(data.getErrorcode())) {
						DialogUtil.toast(XXPayActivity1.this, data.getErrorinfo());
					} else {
						// For every channel except "ye", the reply content is handed to Pingpp,
						// which reports back through onActivityResult.
						if (!"ye".equals(paystype)) {
							Pingpp.createPayment(XXPayActivity1.this, data.getContent());
						} else {
							toastShow(data.getContent());
							XXPayActivity1.this.finish();
						}
					}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK for Pingpp's request code is handled; the reads below assume data
		// carries extras.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg");
				// Any pay_result other than "success", e.g. "fail" with error_msg "x", is joined
				// by showMsg into "fail\nx".
				if ("success".equals(result)) {

					toastShow("支付成功");
					XXPayActivity1.this.finish();
				} else {
					showMsg(result, errorMsg, extraMsg);
				}

			}
		}
	}

	/**
	 * Appends each non-null, non-empty message on its own line, e.g. ("cancel", null, "") gives
	 * just "cancel".
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		toastShow(str);
	}

	private void initView() {
		title.setText(R.string.SSpay1);
		code = getIntent().getStringExtra("aid");

		// Registered before the balance check so that radio2.setChecked(true) below fires it and
		// sets paystype to "ye".
		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio0:
							paystype = zfb;
							break;
						case R.id.radio1:
							paystype = WX;
							break;
						case R.id.radio2:
							paystype = "ye";
							break;
						}
					}
				});
		
		yue= AppConfig.user.getBalance();
		// Only a balance strictly above 0.8 hides radio0, radio1 and their lines and preselects
		// radio2; at exactly 0.8 all channels stay and the nomoney notice and balance appear.
		if (yue>0.8){
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			radio1.setVisibility(View.GONE);
			radio0.setVisibility(View.GONE);
			radio2.setChecked(true);
		}else{
			nomoney.setVisibility(View.VISIBLE);
			money.setText("¥"+AppConfig.user.getBalance());
		}
	}
}
