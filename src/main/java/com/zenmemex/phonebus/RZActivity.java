/*
 * Collects a real name and an ID-card number and sends them to one of two server actions, chosen
 * by the "id" extra of the starting Intent: "2" selects KCFindBalance, and anything else,
 * including a missing extra, selects KCCertification. Both paths show a progress dialog, cancel it
 * on any reply, toast errors, and on errorcode "0000" set RESULT_OK and finish. Only the
 * certification path also marks the cached user's certification status as "1".
 */
package com.zenmemex.phonebus;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.WebNetTool;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class RZActivity extends BaseActivity {

	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.rigister)
	private View rigister;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.user)
	private EditText user;
	@ViewInject(id = R.id.invirt)
	private EditText invirt;
	/**
	 * Read once in initComponentBase; compared as "2".equals(id), so a null extra falls through to
	 * certification.
	 */
	private String id;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.rigister:
			// The ID-card check runs only if the name check returns true, since && short-circuits,
			// so the user sees one prompt at a time.
			if (checkBlank(user, "请输入姓名")
					&& checkBlank(invirt, "请输入身份证号")) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("realname", user.getText().toString());
				params.put("idcard", invirt.getText().toString());
				// The dialog stays up until error or back cancels it.
				dialog.show("提交数据中");
				if ("2".equals(id)) {
					WebNetTool.getDataBase("KCFindBalance", params,
							new WebNetTool.INetBack() {
								@Override
								public void error(String error) {
									dialog.cancel();
									DialogUtil.toast(RZActivity.this, error);
								}
								@Override
								public void back(MessageRespBean data) {
									dialog.cancel();
									if (data == null) {
										DialogUtil
												.toast(RZActivity.this, getString(R.string.data_error));
									} else if (!"0000"
											.equals(data.getErrorcode())) {
										DialogUtil
												.toast(RZActivity.this, data.getErrorinfo());
									} else {
										DialogUtil.toast(RZActivity.this,
												"找回成功");
										setResult(RESULT_OK);
										finish();
									}
								}
							});
				} else {
					WebNetTool.getDataBase("KCCertification", params,
							new WebNetTool.INetBack() {
								@Override
								public void error(String error) {
									dialog.cancel();
									DialogUtil.toast(RZActivity.this, error);
								}
								@Override
								public void back(MessageRespBean data) {
									dialog.cancel();
									if (data == null) {
										DialogUtil
												.toast(RZActivity.this, getString(R.string.data_error));
									} else if (!"0000"
											.equals(data.getErrorcode())) {
										DialogUtil
												.toast(RZActivity.this, data.getErrorinfo());
									} else {
										DialogUtil.toast(RZActivity.this,
												"提交成功");
										setResult(RESULT_OK);
										// Updates the shared AppConfig.user, so code that reads it
										// after this screen closes sees status "1".
										AppConfig.user.setCertificationStatus("1");
										finish();
									}
								}
							});
				}
			}
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_rz);
		title.setText("实名认证");
		id = getIntent().getStringExtra("id");
		// The title starts as the certification text and is switched only in balance-recovery
		// mode, so it matches the action that back will call.
		if ("2".equals(id)) {
			title.setText("找回余额");
		}
	}

}
