/*
 * Changes the account password. The form takes the old password and the new one twice, checks them
 * locally and posts MD5 hashes of the old and new passwords to the KCMmodifyInfo address. The
 * progress dialog is shown before the request and dismissed first in both callbacks.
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

public class ChangeCodeActivity2 extends BaseActivity {
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.oldcode)
	private EditText oldcode;
	@ViewInject(id = R.id.user)
	private EditText user;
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

	/**
	 * Each checkBlank call gets the message for its own field, and a false result stops here, so
	 * the fields are checked in the order old, new, repeat.
	 */
	public void rigister(View v) {
		if (!checkBlank(oldcode, getString(R.string.please_enter_oldcode))) {
			return;
		}
		if (!checkBlank(user, getString(R.string.please_enter_pass1))) {
			return;
		}
		if (!checkBlank(pass, getString(R.string.please_enter_pass2))) {
			return;
		}

		String u = user.getText().toString().trim();
		String p = pass.getText().toString().trim();
		// The two new entries are compared after trimming; a mismatch shows please_enter_pass3 and
		// sends nothing.
		if (!u.equals(p)) {
			toastShow(R.string.please_enter_pass3);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();

		// The old hash goes under pwd and the new hash under password.
		map.put("pwd", MD5Util.getMD5(oldcode.getText().toString()));
		map.put("password", MD5Util.getMD5(pass.getText().toString()));
		dialog.show("提交数据中");
		WebNetTool.getDataBase(NetAddress.KCMmodifyInfo, map, new WebNetTool.INetBack() {

			@Override
			public void error(String error) {
				dialog.dismiss();
				DialogUtil.toast(ChangeCodeActivity2.this, error);
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.dismiss();
				if (data == null) {
					toastShow(R.string.data_error);
				} else if (!"0000".equals(data.getErrorcode())) {
					toastShow(data.getErrorinfo());
				} else {
					// On success only a toast is shown, and the screen stays open.
					toastShow(R.string.changecode_ok);
				}

			}
		});

	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_changecode2);
		initView();
	}

	private void initView() {
		title.setText(R.string.changecode);
	}

}
