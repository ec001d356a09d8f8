/*
 * Pays for a ride after a scan. initView reads the scanned driver as a User from the "result"
 * extra and the quoted fare from the "data" extra. It shows the app user's balance and the fare,
 * and offers the balance option only when the balance is larger. paynow sends balance payments
 * through payIt and Alipay or WeChat payments through reCharge; both post the driver's id, line
 * number and qid with the channel. A successful payment, reported by the server directly or by
 * Pingpp via onActivityResult, opens SSPayDetailActivity with the fare text and channel and closes
 * this screen.
 */
package com.zenmemex.phonebus.pay;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.config.AppConfig;
import com.talviria.bean.User;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.ixvera.phonebus.R;
import com.pingplusplus.android.Pingpp;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StrUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 扫描支付界面。
 */
public class SSPayActivity extends BaseActivity {
	// 初始化各个组件
	@ViewInject(click = "back", id = R.id.title_left)
	private TextView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(click = "back", id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "paynow", id = R.id.paynow)
	private View paynow;
	@ViewInject(id = R.id.line1)
	private View line1;
	@ViewInject(id = R.id.line2)
	private View line2;
	@ViewInject(id = R.id.line3)
	private View line3;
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
	@ViewInject(id = R.id.text)
	private TextView text;
	@ViewInject(id = R.id.text1)
	private TextView text1;
	@ViewInject(id = R.id.paynomore)
	private TextView nomoney;
	

	// 初始化各个数据
	private String WX = "wx";
	private String zfb = "alipay";
	/**
	 * Starts as "ye", but once initView completes it is set to Alipay, so the balance channel is
	 * used only after radio2 is picked.
	 */
	private String paystype = "ye";
	private User user;
	/**
	 * The app user's balance. It is compared against yue1, the fare read from the server reply, to
	 * decide whether balance payment is offered.
	 */
	private float yue;
	private String code;
	protected double yue1;

	/**
	 * 初始化组件基本设置
	 */
	@Override
	protected void initComponentBase() {
		this.setContentView(R.layout.activity_sspay);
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

	/**
	 * 点击chrge按钮
	 * 
	 * @param v
	 */
	public void paynow(View v) {
		// "ye" means paying from balance through payIt. Alipay and WeChat go through reCharge and
		// Pingpp. Both post driverid, channel, lineno and qid to the same KCQRRecharge address.
		if(paystype.equals("ye")){
			payIt();
		}else{
			reCharge();
		}
	}

	private void reCharge() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverid", user.getUserid());
		map.put("channel", paystype);
		map.put("lineno", user.getLineno() + "");
		map.put("qid", user.getQid() + "");
		dialog.show();
		WebNetTool.getData(NetAddress.KCQRRecharge, map, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
				dialog.cancel();

				DialogUtil.toast(SSPayActivity.this, error);
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.cancel();

				if (data == null) {
					DialogUtil.toast(SSPayActivity.this,
							getString(R.string.data_error));
					return;
				}
				if (!"0000".equals(data.getErrorcode())) {
					DialogUtil.toast(SSPayActivity.this, data.getErrorinfo());
				} else {
					Pingpp.createPayment(SSPayActivity.this, data.getContent());
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 错误信息 */
				data.getExtras().getString("error_msg");
				data.getExtras().getString("extra_msg");

				// Any result other than "success" leaves the screen open with no message.
				if (result.equals("success")) {
					toastShow("支付成功");
					 // Passes the fare text as shown, for example "¥2.5", and the channel to the
					 // detail screen.
					 toActivity(new Intent().putExtra("data", text1.getText().toString())
							 .putExtra("type", paystype),
				 SSPayDetailActivity.class);
					finish();
				}
			}
		}
	}

	private void initView() {
		title.setText(R.string.SSpay);
		code = getIntent().getStringExtra("result");
		Log.i("MainActivity", "Code:" + code);
		// The scan result is expected to be User JSON. When it parses to null, the screen closes
		// before any listener or text is set up.
		user = JSON.parseObject(code, User.class);
		if (user == null) {
			finish();
			return;
		}
		// A freeze state of "1" stops payment for that driver.
		if ("1".equals(user.getFreezestate())) {
			toastShow("该司机已经冻结");
			finish();
			return;
		}

		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {

				switch (arg1) {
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
		// The balance comes from the global AppConfig user, not from the scanned driver.
		yue = AppConfig.user.getBalance();
		money.setText("¥" + yue);
		text.setText(user.getLineno());
		MessageRespBean data = JSON.parseObject(getIntent().getStringExtra("data"), MessageRespBean.class);
			// The fare reply carries its JSON payload in the error info field; msg is shown as a
			// toast and amount becomes yue1.
			JSONObject obj = JSON.parseObject(data.getErrorinfo());
			toastShow(obj.getString("msg"));
			yue1 = StrUtil.nullToDouble(obj.getString("amount"));
			text1.setText("¥" + yue1);
			// Worked case: a balance of 10.0 and a fare of 2.5 show radio2 and check radio0. A
			// balance of 2.5 and a fare of 2.5 is not greater, so the shortfall note shows and
			// radio2 turns INVISIBLE, keeping its layout space.
			if(yue>yue1){
				nomoney.setVisibility(View.GONE);
				radio2.setVisibility(View.VISIBLE);
				// The listener is already attached at this point, so checking radio0 also runs it
				// and sets paystype to Alipay.
				radio0.setChecked(true);
			}else{
				nomoney.setVisibility(View.VISIBLE);
				radio2.setVisibility(View.INVISIBLE);
			}
			paystype =zfb;
	}

	/**
	 * Pays from the balance. Unlike reCharge, it handles the server reply itself and closes the
	 * screen on a failed request or a null reply.
	 */
	private void payIt() {
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverid", user.getUserid());
		map.put("channel", paystype);
		map.put("lineno", user.getLineno() + "");
		map.put("qid", user.getQid() + "");
		WebNetTool.getData(NetAddress.KCQRRecharge, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.cancel();
				DialogUtil.toast(SSPayActivity.this, error);
				finish();
				paystype = zfb;
			}

			@Override
			public void back(MessageRespBean data) {
				if (data == null) {
					finish();
				} else {
					// "0002" returns a fresh amount. The screen re-renders the same way initView
					// does and resets the channel to Alipay. "0000" is paid; any other code shows
					// the error and closes.
					if ("0002".equals(data.getErrorcode())) {
						JSONObject obj = JSON.parseObject(data.getErrorinfo());
						toastShow(obj.getString("msg"));
						yue1 = StrUtil.nullToDouble(obj.getString("amount"));
						text1.setText("¥" + yue1);
						if(yue>yue1){
							nomoney.setVisibility(View.GONE);
							radio2.setVisibility(View.VISIBLE);
							radio0.setChecked(true);
						}else{
							nomoney.setVisibility(View.VISIBLE);
							radio2.setVisibility(View.INVISIBLE);
						}
						paystype =zfb;
						
					} else if (!"0000".equals(data.getErrorcode())) {
						DialogUtil.toast(SSPayActivity.this, data.getErrorinfo());
						finish();
					} else {
						toActivity(new Intent().putExtra("data", text1.getText().toString())
								 .putExtra("type", paystype),
									 SSPayDetailActivity.class);
						finish();
					}
				}
				// Runs after every branch of back, including those that have already called
				// finish().
				dialog.cancel();
			}
		});
	}
}
