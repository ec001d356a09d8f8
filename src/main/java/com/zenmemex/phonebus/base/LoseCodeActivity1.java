/*
 * Handles the first step of password recovery. getyanzheng requests a verification code for the
 * entered phone number from Mverifycode, with ishave set to 1, then disables the button for a
 * 60-second countdown. rigister passes the typed code and number to LoseCodeActivity2. When that
 * screen returns RESULT_OK for request 11, this one finishes too, so a completed reset returns
 * past both screens.
 */
package com.zenmemex.phonebus.base;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class LoseCodeActivity1 extends BaseActivity {
	@ViewInject(id = R.id.getyanzheng, click = "getyanzheng")
	private TextView getyanzheng;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.user)
	private EditText user;
	@ViewInject(id = R.id.yanzheng)
	private EditText yanzheng;
	@ViewInject(id = R.id.rigister, click = "rigister")
	private View rigister;
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;
	/**
	 * Seconds left in the resend countdown; set to 60 on a successful code request.
	 */
	protected int time;

	public void back(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		}

	}

	public void getyanzheng(View v) {
		if (!checkBlank(user, getString(R.string.hint_phone))) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", user.getText().toString());
		map.put("ishave", "1");
		dialog.show();
		WebNetTool.getData(NetAddress.Mverifycode, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.cancel();
				DialogUtil.toast(LoseCodeActivity1.this,error);
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.cancel();

				if (data == null) {
					DialogUtil.toast(LoseCodeActivity1.this,getString(R.string.data_error));
				} else if (!"0000".equals(data.getErrorcode())) {
					DialogUtil.toast(LoseCodeActivity1.this,data.getErrorinfo());
				} else {
					JSONObject jsonObject = JSONObject.parseObject(data.getContent());
					jsonObject.getString("code");
					// The countdown starts only on a "0000" reply, so after an error the button
					// stays enabled for another try.
					time = 60;
					handler.postDelayed(runnable, 1000);
					getyanzheng.setEnabled(false);

				}

			}
		});

	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Because of the post-decrement, a time of 60 shows 59 after the first second, and the
			// label reaches 0 when time goes from 1 to 0. On the next run, 0 is not above 0, so
			// the label and button are restored about 61 seconds after the request succeeded.
			if (time-- > 0) {
				handler.postDelayed(runnable, 1000);
				getyanzheng.setText("" + time);
			} else {
				getyanzheng.setText(R.string.getyanzheng);
				getyanzheng.setEnabled(true);
			}
		}
	};
	/**
	 * Empty handler used only to schedule the runnable on the thread that created it.
	 */
	private Handler handler = new Handler() {
	};

	public void rigister(View v) {

		if (!checkBlank(user, getString(R.string.please_enter_phone))) {
			return;
		}
		if (!checkBlank(yanzheng, getString(R.string.please_enter_code))) {
			return;
		}
		// Request code 11 is matched in onActivityResult, and the extra key moblie is spelled
		// exactly as LoseCodeActivity2 reads it.
		startActivityForResult(new Intent(this, LoseCodeActivity2.class)
						.putExtra("code", yanzheng.getText().toString().trim())
						.putExtra("moblie", user.getText().toString().trim())
				, 11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 11 closes this screen; backing out or any other result keeps
		// it open.
		if (resultCode == RESULT_OK) {
			if (requestCode == 11) {
				finish();
			}
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_losecode1);

		initView();
	}

	private void initView() {

		title.setText(R.string.losecode);
	}

}
