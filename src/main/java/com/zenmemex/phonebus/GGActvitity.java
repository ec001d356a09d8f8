/*
 * Shows one announcement under a fixed heading, using the title, content and date passed as intent
 * extras.
 */
package com.zenmemex.phonebus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class GGActvitity extends BaseActivity {

	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;
	/**
	 * Bound to back, which acts only on title_left, so tapping this does nothing.
	 */
	@ViewInject(id = R.id.title_right1, click = "back")
	private TextView title_right1;
	
	@ViewInject(id = R.id.title_mid)
	private TextView title;

	@ViewInject(id = R.id.text)
	private TextView text;

	@ViewInject(id = R.id.text1)
	private TextView text1;

	@ViewInject(id = R.id.text2)
	private TextView text2;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_gg1);
		title.setText("公告详情");
		String tt = getIntent().getStringExtra("title");
		String date = getIntent().getStringExtra("date");
		String con = getIntent().getStringExtra("content");
		// Concatenating with an empty string makes a missing title show as the text "null".
		text.setText(""+tt);
		text1.setText(con);
		text2.setText(date);
	}
}
