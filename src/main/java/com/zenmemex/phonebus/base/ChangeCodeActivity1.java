/*
 * Shows the activity_changecode1 screen and, when the rigister view is tapped, opens
 * ChangeCodeActivity2, where the password is changed; this screen stays on the back stack
 * underneath.
 */
package com.zenmemex.phonebus.base;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class ChangeCodeActivity1 extends BaseActivity {
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.rigister, click = "rigister")
	private View rigister;
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;

	/**
	 * Only title_left closes the screen; title_right is wired here too but matches no case.
	 */
	public void back(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		}

	}

	public void rigister(View v) {
		startActivity(new Intent(this,ChangeCodeActivity2.class));
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_changecode1);

		initView();
	}

	private void initView() {

	}

}
