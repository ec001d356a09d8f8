/*
 * Lets the user top up an amount. The typed amount and the chosen channel are posted to the
 * KCRecharge address, and a "0000" reply hands the returned content to Pingpp, which opens its
 * payment screen. The radio listener set up in initView keeps paystype in step with the selection.
 * The result comes back through onActivityResult: a "success" result closes the screen, and
 * anything else becomes a toast built by showMsg.
 */
package com.zenmemex.phonebus.pay;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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

/**
 * 充值界面
 */
public class PayInActivity extends BaseActivity {
	// 初始化各个组件
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.paynum)
	private EditText paynum;
	@ViewInject(click = "paynow", id = R.id.paynow)
	private View paynow;
	@ViewInject(id = R.id.radioGroup1)
	private RadioGroup radioGroup1;
	@ViewInject(id = R.id.radio0)
	private RadioButton radio0;
	@ViewInject(id = R.id.radio1)
	private RadioButton radio1;
	
	

	// 初始化各个数据
	private String WX = "wx";
	private String zfb = "alipay";
	/**
	 * Starts as the Alipay channel until the radio listener changes it.
	 */
	private String paystype = zfb;
    private static final int REQUEST_CODE_PAYMENT = 12;

	/**
	 * 初始化组件基本设置
	 */
	@Override
	protected void initComponentBase() {
		this.setContentView(R.layout.activity_payin);
		initView();
	}

	/**
	 * 点击事件主函数
	 * 
	 * @param v
	 *            view
	 */
	public void back(View v) {
		// Only the left title view closes the screen. A click on the right title view, which is
		// also bound to back, matches no case and does nothing.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	/**
	 * 点击charge按钮
	 * 
	 * @param v
	 */
	public void paynow(View v) {
		// When checkBlank returns false, the method stops before any request is built or the
		// dialog is shown.
		if (!checkBlank(paynum, getString(R.string.please_enter_paymoney))) {
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		// The raw text of the field is sent as amount, alongside the channel currently held in
		// paystype.
		map.put("amount", paynum.getText().toString());
		map.put("channel", paystype);
		// Both callbacks below cancel this dialog first, before any toast or payment call.
		dialog.show();
		WebNetTool.getData(NetAddress.KCRecharge, map, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
				dialog.cancel();

				DialogUtil.toast(PayInActivity.this, error);
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.cancel();

				if (data == null) {
					DialogUtil.toast(PayInActivity.this,
							getString(R.string.data_error));
					return;
				}
				// Any error code other than "0000", including a null one, shows the server's error
				// info instead of starting a payment.
				if (!"0000".equals(data.getErrorcode())) {
					DialogUtil.toast(PayInActivity.this, data.getErrorinfo());
				} else {
					// The reply content is passed to Pingpp unchanged, and its outcome arrives
					// later in onActivityResult.
					Pingpp.createPayment(PayInActivity.this, data.getContent());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			// Only RESULT_OK is read; any other result code leaves the screen as it is, with no
			// message.
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 错误信息 */
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");

				// Only the exact string "success" closes the screen. Any other result is shown
				// together with its error and extra messages.
				if (result.equals("success")) {
					toastShow("支付成功");
					finish();
				} else {
					showMsg(result, errorMsg, extraMsg);
				}
			}
		}
	}

	/**
	 * Builds the toast text line by line and skips null or empty parts. For example, result
	 * "fail", error "timeout" and an empty extra give "fail\ntimeout".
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
		title.setText(R.string.zhognzhi);

		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {

				// Checked ids other than the two radio buttons leave paystype unchanged.
				switch (arg1) {
				case R.id.radio0:
					paystype = zfb;
					break;
				case R.id.radio1:
					paystype = WX;
					break;
				}
			}
		});
	}
}
