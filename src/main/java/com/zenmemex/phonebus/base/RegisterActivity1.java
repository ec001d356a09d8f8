/*
 * Runs the first registration step. The phone, code and invite fields only take focus once the
 * agreement checkbox is ticked. One button requests an SMS code and then counts down before it can
 * be pressed again. The register button passes the three entries to RegisterActivity2, started for
 * a result, so this screen closes when that step succeeds.
 */
package com.zenmemex.phonebus.base;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.UserPromitActivity;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterActivity1 extends BaseActivity {
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(click = "promit", id = R.id.promit)
	private TextView promit;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.cb)
	private CheckBox cb;
	@ViewInject(click = "click", id = R.id.user)
	private EditText user;
	@ViewInject(click = "click", id = R.id.yanzheng)
	private EditText yanzheng;
	@ViewInject(click = "click", id = R.id.invirt)
	private EditText invirt;
	@ViewInject(click = "getyanzheng", id = R.id.getyanzheng)
	private TextView getyanzheng;
	@ViewInject(click = "rigister", id = R.id.rigister)
	private View rigister;
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			break;
		}
	}

	
	public void promit(View v){
		toActivity(UserPromitActivity.class);
	}
	public void click(View v) {
		// initView makes the fields non-focusable until the box is ticked, but clicks still arrive
		// here. Focus is only handed over with consent; otherwise a toast asks the user to accept
		// the agreement.
		if (cb.isChecked()) {
	         v.requestFocus();
		} else {
			toastShow("请同意用户协议");
		}
	}

	public void getyanzheng(View v) {
		if (checkBlank(user, getString(R.string.hint_phone))) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", user.getText().toString());
			map.put("ishave", "0");
			dialog.show();
			WebNetTool.getData(NetAddress.Mverifycode, map,
					new WebNetTool.INetBack() {

						@Override
						public void error(String error) {
							dialog.cancel();
							DialogUtil.toast(RegisterActivity1.this, error);
						}

						@Override
						public void back(MessageRespBean data) {
							dialog.cancel();
							if (data == null) {
								DialogUtil.toast(RegisterActivity1.this,getString(R.string.data_error));
								return;
							}
							// Any error code other than "0000" shows the server's message and
							// leaves the button enabled, so the user can try again.
							if (!"0000".equals(data.getErrorcode())) {
								DialogUtil.toast(RegisterActivity1.this,data.getErrorinfo());
								return;
							}
							JSONObject parseObject = JSONObject.parseObject(data
									.getContent());
							String code = parseObject.getString("code");
							// Disabling the button blocks repeat requests until the runnable
							// re-enables it when the countdown ends.
							time = 60;
							handler.postDelayed(runnable, 1000);
							getyanzheng.setEnabled(false);
						}
					});
		}
	}

	protected int time;

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The post-decrement tests the old value. From 60 the label shows 59, 58 and so on
			// down to 0, one step per second. On the next tick 0 fails the test, the label text
			// and enabled state are restored, and nothing more is posted, about 61 seconds after
			// the start.
			if (time-- > 0) {
				handler.postDelayed(runnable, 1000);
				getyanzheng.setText(time + "");
			} else {
				getyanzheng.setText(R.string.getyanzheng);
				getyanzheng.setEnabled(true);
			}
		}
	};

	private Handler handler = new Handler();
	public void rigister(View v) {
		if(checkBlank(user, getString(R.string.please_enter_phone))&&checkBlank(yanzheng, getString(R.string.please_enter_code)))
		{
			// The extra keys "code", "ss" and "moblie" must match what RegisterActivity2.initView
			// reads. Request code 11 is checked in onActivityResult.
			startActivityForResult(new Intent(this,RegisterActivity2.class).putExtra("code", yanzheng.getText().toString().trim()).putExtra("ss", invirt.getText().toString().trim()).putExtra("moblie", user.getText().toString().trim()), 11);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the request-11 screen closes this one. Backing out of step two keeps
		// the entries here for another try.
		if(resultCode==RESULT_OK&&requestCode==11)
		{
			finish();
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_register1);
		initView();
	}

	private void initView() {
		// Fields start locked. The listener below switches both focusable flags together, because
		// setFocusable(true) alone does not let an EditText take focus on touch.
		user.setFocusable(false);
		yanzheng.setFocusable(false);
		invirt.setFocusable(false);
		title.setText(R.string.register);
		promit.setText(Html.fromHtml("注册表示您同意<font color='0x6699ff'>《用户使用协议》</font>"));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					user.setFocusable(true);
					yanzheng.setFocusable(true);
					invirt.setFocusable(true);
					user.setFocusableInTouchMode(true);
					yanzheng.setFocusableInTouchMode(true);
					invirt.setFocusableInTouchMode(true);
				}else {
					user.setFocusable(false);
					yanzheng.setFocusable(false);
					invirt.setFocusable(false);
					user.setFocusableInTouchMode(false);
					yanzheng.setFocusableInTouchMode(false);
					invirt.setFocusableInTouchMode(false);
				}
			}
		});
	}
}
