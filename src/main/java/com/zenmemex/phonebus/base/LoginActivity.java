/*
 * Logs in with a phone number and password. load checks both fields, then posts the mobile number
 * and an MD5 of the password to KClogin. On a "0000" reply it stores the number and hash in
 * preferences, parses the user object from the content into AppConfig.user and finishes.
 * initComponentBase prefills the phone field from the saved "code" preference; the title bar's
 * right text opens registration, and text2 opens password recovery.
 */
package com.zenmemex.phonebus.base;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.config.AppConfig;
import com.talviria.bean.User;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.service.BootReceiver;
import com.zenmemex.util.MD5Util;
import com.zenmemex.util.PreferenceUtils;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class LoginActivity extends BaseActivity {
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.user)
	private EditText user;
	@ViewInject(id = R.id.pass)
	private EditText pass;
	@ViewInject(id = R.id.load, click = "load")
	private Button load;
	@ViewInject(id = R.id.text2, click = "losecode")
	private View text2;
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_right1, click = "register")
	private TextView title_right1;

	public void back(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		}

	}

	/**
	 * A blank field stops the flow before the dialog is shown, so the dialog opens only when a
	 * request is sent.
	 */
	public void load(View v) {

		if (!checkBlank(user, getString(R.string.hint_phone))) {
			return;
		}
		if (!checkBlank(pass, getString(R.string.hint_password))) {
			return;
		}
		dialog.show("登录中");
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", user.getText().toString().trim());
		map.put("password", MD5Util.getMD5(pass.getText().toString().trim()));
		WebNetTool.getDataBase(NetAddress.KClogin, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.dismiss();
				DialogUtil.toast(LoginActivity.this, error);
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.dismiss();
				if (data == null) {
					DialogUtil.toast(LoginActivity.this,getString(
							R.string.data_error));
				} else if (!"0000".equals(data.getErrorcode())) {
					DialogUtil.toast(LoginActivity.this,data.getErrorinfo());
				} else {
					DialogUtil.toast(LoginActivity.this,getString(R.string.login_ok));
					// The content must be a JSON object with a user entry, whose id is then
					// written to shared preferences and passed on.
					JSONObject jsonObject = JSONObject.parseObject(data.getContent());
					PreferenceUtils.setPrefString(LoginActivity.this, "code", user.getText().toString());
					// The stored pass value is the MD5 hash that was sent in the request, not the
					// typed password.
					PreferenceUtils.setPrefString(LoginActivity.this, "pass", map.get("password"));
					AppConfig.user = JSON.parseObject(jsonObject.getString("user"), User.class);
					AppConfig.getSharedPreferences().edit().putString("userid", AppConfig.user.getId()).commit();
					// Reset so that no user type from an earlier session stays set for this user.
					AppConfig.userType = null;
					// The service is given the new user id only if BootReceiver holds a non-null
					// instance; otherwise nothing is passed.
					if(BootReceiver.mainService!=null){
						BootReceiver.mainService.setUserId(AppConfig.user.getId());
					}
					finish();
				}

			}
		});

	}

	public void losecode(View v) {
		toActivity(LoseCodeActivity1.class);
	}

	public void register(View v) {
		toActivity(RegisterActivity1.class);
	}

	@Override
	protected void initComponentBase() {
		// Prefilling uses the number saved by the last successful login, or empty text if there is
		// none.
		setContentView(R.layout.activity_login);
		title_right1.setText(R.string.register);
		title_right1.setVisibility(View.VISIBLE);
		title.setText(R.string.load);
		user.setText(PreferenceUtils.getPrefString(this, "code", ""));
	}

}
