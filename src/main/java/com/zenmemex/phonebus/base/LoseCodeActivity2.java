/*
 * Handles the second step of password recovery. It reads the phone number and verification code
 * passed by LoseCodeActivity1, checks that the new password was typed the same way twice, and
 * posts the number, the code and an MD5 of the new password to KCretrievePwd. On a "0000" reply it
 * shows the reply content, sets RESULT_OK and finishes, which also makes the first step close.
 */
package com.zenmemex.phonebus.base;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.util.MD5Util;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class LoseCodeActivity2 extends BaseActivity {
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.user)
	private EditText user;
	/**
	 * Filled from the moblie and code extras in initView; a missing extra leaves the field null.
	 */
	private String mobile;
	private String code;
	@ViewInject(id = R.id.pass)
	private EditText pass;
	@ViewInject(id = R.id.rigister, click = "rigister")
	private View rigister;
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;

	public void back(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		}

	}

	public void rigister(View v) {
		if (!checkBlank(user, getString(R.string.please_enter_pass1))) {
			return;
		}
		if (!checkBlank(pass, getString(R.string.please_enter_pass2))) {
			return;
		}

		String u = user.getText().toString().trim();
		String p = pass.getText().toString().trim();
		// A mismatch stops here with please_enter_pass3, and nothing is sent.
		if (!u.equals(p)) {
			toastShow(R.string.please_enter_pass3);
			return;
		}
		dialog.show("提交数据中");
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("code", ""+code);
		// The hash is taken of the trimmed first entry, which matches the trimmed second entry
		// after the check above.
		map.put("password", ""+MD5Util.getMD5(u));
		WebNetTool.getDataBase(NetAddress.KCretrievePwd, map,
				new WebNetTool.INetBack() {

					@Override
					public void error(String error) {
						dialog.cancel();
						DialogUtil.toast(LoseCodeActivity2.this,error);
					}

					@Override
					public void back(MessageRespBean data) {
						// The dialog is cancelled in both callbacks before the reply is examined;
						// an error or failed reply leaves the screen open for another try.
						dialog.cancel();
						if (data == null) {
							DialogUtil.toast(LoseCodeActivity2.this,getString(
									R.string.data_error));
						} else if (!"0000".equals(data.getErrorcode())) {
							DialogUtil.toast(LoseCodeActivity2.this,data.getErrorinfo());
						} else {
							DialogUtil.toast(LoseCodeActivity2.this,data.getContent());
							// RESULT_OK must be set before finish so that LoseCodeActivity1
							// receives it and closes as well.
							setResult(RESULT_OK);
							finish();
						}

					}
				});
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_losecode2);

		initView();
	}

	private void initView() {
		title.setText(R.string.setcode);
		mobile = getIntent().getStringExtra("moblie");
		code = getIntent().getStringExtra("code");
	}

}
