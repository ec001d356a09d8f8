/*
 * Second registration step. It reads the phone number, SMS code and optional invite code passed by
 * RegisterActivity1, asks for the password twice, and submits everything to the register endpoint.
 * On success it returns RESULT_OK, so the first step closes as well.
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
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterActivity2 extends BaseActivity {
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.user)
	private EditText user;
	@ViewInject(id = R.id.pass)
	private EditText pass;
	@ViewInject(click = "rigister", id = R.id.rigister)
	private View rigister;
	private String mobile;
	private String code;
	private String inviteCode;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			break;
		}
	}

	public void rigister(View v) {
		// Both fields hold the password. The entry and its repeat are compared after trimming, and
		// a mismatch stops before any request is made.
		if (checkBlank(user, getString(R.string.please_enter_pass1))
				&& checkBlank(pass, getString(R.string.please_enter_pass2))) {
			String s1 = user.getText().toString().trim();
			String s2 = pass.getText().toString().trim();
			if(!s1.equals(s2)){
				toastShow(R.string.please_enter_pass3);
				return ;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", mobile);
			map.put("code", code+"");
			// Only the MD5 digest of the trimmed password goes into the request map; the plain
			// text is not sent.
			map.put("password", MD5Util.getMD5(s1)+"");
			// The invite key is added only when the user typed something, so a blank field leaves
			// it out of the request entirely.
			if(StringUtil.isNotBlank(inviteCode))
			map.put("inviteCode", inviteCode+"");
			dialog.show("提交数据中");
			WebNetTool.getDataBase(NetAddress.KCregister, map, new WebNetTool.INetBack() {
				
				@Override
				public void error(String error) {
					dialog.cancel();
					DialogUtil.toast(RegisterActivity2.this, error);
				}
				
				@Override
				public void back(MessageRespBean data) {
					dialog.cancel();
					if(data == null){
						DialogUtil.toast(RegisterActivity2.this, getString(R.string.data_error));
						return ;
					}
					if(!"0000".equals(data.getErrorcode())){
						DialogUtil.toast(RegisterActivity2.this, data.getErrorinfo());
						return ; 
					}
					DialogUtil.toast(RegisterActivity2.this, getString(R.string.register_ok));
					// RegisterActivity1.onActivityResult waits for this RESULT_OK before closing
					// itself. Errors leave this screen open with the typed passwords.
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_register2);
		initView();
	}

	private void initView() {
		title.setText(R.string.setcode);
		// These keys must match those put by RegisterActivity1, including the spelling "moblie".
		mobile = getIntent().getStringExtra("moblie");
		code = getIntent().getStringExtra("code");
		inviteCode = getIntent().getStringExtra("ss");
	}
}
