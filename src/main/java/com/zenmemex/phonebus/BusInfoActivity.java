/*
 * Bus information screen that sets its layout and title; the back arrow closes it.
 */
package com.zenmemex.phonebus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class BusInfoActivity extends BaseActivity {
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;

	/**
	 * Shared click handler; only the back arrow does anything, and title_right falls to the empty
	 * default.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_businfo);
		initView();
	}

	private void initView(){
		title.setText(R.string.businfo);
	}
}
