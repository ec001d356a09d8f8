/*
 * Shows the cost of publishing an ad and pays for it through Alipay, WeChat or the user's balance.
 * initView reads the ad from the aid extra as JSON, fills the read-only price and duration fields,
 * and offers the balance option only when the balance exceeds the total. payit sends the chosen
 * channel to KCAddPay. External channels continue in Pingpp, whose result comes back in
 * onActivityResult, while balance payment finishes at once.
 */
package com.zenmemex.phonebus.xx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.talviria.bean.AdInfo;
import com.talviria.bean.ScaleInfo;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.ixvera.phonebus.R;
import com.pingplusplus.android.Pingpp;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class XXPayInfoAddActivity extends BaseActivity {
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(click = "payit", id = R.id.pay)
	private TextView pay;
	@ViewInject(id = R.id.allpay)
	private TextView allpay;
	@ViewInject(id = R.id.price)
	private EditText price;
	@ViewInject(id = R.id.times)
	private EditText times;
	@ViewInject(id = R.id.radioGroup1)
	private RadioGroup radioGroup1;
	@ViewInject(id = R.id.radio0)
	private RadioButton radio0;
	@ViewInject(id = R.id.radio2)
	private RadioButton radio2;
	@ViewInject(id = R.id.radio1)
	private RadioButton radio1;

	@ViewInject(id = R.id.money)
	private TextView money;
	@ViewInject(id = R.id.payline)
	private View payline;
	@ViewInject(id = R.id.paynomore)
	private TextView paynomore;
	@ViewInject(id = R.id.line4)
	private View line4;

	private float totalcoust = 0;
	/**
	 * paystype starts as alipay and is changed by the radio group; "ye" marks balance payment.
	 */
	private String WX = "wx", zfb = "alipay", paystype = zfb;
	private float yue;
	private AdInfo adinfo;
	private ScaleInfo scaleInfo;// 服务费比例
	private DecimalFormat df;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	public void payit(View v) {
		Map<String, String> map = new HashMap<>();
		map.put("aid", adinfo.id);
		map.put("pchannel", paystype);
		dialog.show("支付中");
		WebNetTool.getData(NetAddress.KCAddPay, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.cancel();
				DialogUtil.toast(XXPayInfoAddActivity.this, error);
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.cancel();
				if (data == null) {
					DialogUtil.toast(XXPayInfoAddActivity.this,
							getString(R.string.data_error));
				} else {
					if (!"0000".equals(data.getErrorcode())) {
						DialogUtil.toast(XXPayInfoAddActivity.this,
								data.getErrorinfo());
					} else {
						// For alipay and wx, the response content is handed to Pingpp to start the
						// payment; for balance payment the server's message is shown and the
						// screen closes with no further step.
						if (!"ye".equals(paystype)) {
							Pingpp.createPayment(XXPayInfoAddActivity.this,
									data.getContent());
						} else {
							toastShow(data.getContent());
							finish();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
				if ("success".equals(result)) {
					toastShow("支付成功");
					finish();
				}else {
					showMsg(result, errorMsg, extraMsg);
				}
			}
		}
	}

	/**
	 * Joins the title with each message that is non-null and non-empty, each on its own line; for
	 * example, a title with one empty message gives two lines.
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

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_xxinfoadd2);
		initView();
	}

	private void initView() {
		df = new DecimalFormat("0.00");
		title.setText("支付详情");
		adinfo = JSON.parseObject(getIntent().getStringExtra("aid"),
				AdInfo.class);
		price.setFocusable(false);
		times.setFocusable(false);
		price.setText(adinfo.auction + "");
		times.setText(adinfo.adtime + "");
		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int resid) {
						switch (resid) {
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
		// Needs a logged-in AppConfig.user; yue is used only for the balance test below.
		yue = AppConfig.user.getBalance();
		paynomore.setVisibility(View.VISIBLE);
		money.setText("¥" + AppConfig.user.getBalance());

		totalcoust = adinfo.totalcost;
		payline.setVisibility(View.VISIBLE);
		// A non-zero scalecost is added as the fee with two decimals, so 1.5 shows as 1.50.
		if (adinfo.scalecost != 0) {
			allpay.setText(String.format(getString(R.string.xx_totalcoust),
					totalcoust)
					+ "(包含手续费: " + df.format(adinfo.scalecost) + "元)");
		} else {
			allpay.setText(String.format(getString(R.string.xx_totalcoust),
					totalcoust));
		}
		/**
		 * 余额支付，余额不足
		 */
		if (yue > totalcoust) {
			paynomore.setVisibility(View.GONE);
			radio2.setVisibility(View.VISIBLE);
			radio0.setChecked(true);
		} else {
			paynomore.setVisibility(View.VISIBLE);
			// 余额不足，取消余额选项
			radio2.setVisibility(View.INVISIBLE);
		}
	}
}
