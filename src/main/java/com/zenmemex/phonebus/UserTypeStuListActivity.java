/*
 * Shows a titled list of three rows whose labels come from a string array resource, and opens
 * UserInfoShenHeActivity with a type extra of 5, 6 or 7 depending on which row is tapped. The
 * afinal ViewInject annotations bind the fields and route clicks to lineclick and back by method
 * name, so those methods must stay public and take a single View.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserTypeStuListActivity extends BaseActivity {
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.line1, click = "lineclick")
	private View line1;
	@ViewInject(id = R.id.line2, click = "lineclick")
	private View line2;
	@ViewInject(id = R.id.line3, click = "lineclick")
	private View line3;
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;
	private String[] data;

	/**
	 * Both title images are wired to this method, but only title_left matches a case, so a
	 * title_right click does nothing.
	 */
	public void back(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		}

	}

	/**
	 * Row order maps to the type extra: line1 sends 5, line2 sends 6 and line3 sends 7.
	 */
	public void lineclick(View view){
		switch (view.getId()) {
		case R.id.line1:
			startActivity(new Intent(getApplicationContext(), UserInfoShenHeActivity.class).putExtra("type", 5));
			break;
		case R.id.line2:
			startActivity(new Intent(getApplicationContext(), UserInfoShenHeActivity.class).putExtra("type", 6));
			break;
		case R.id.line3:
			startActivity(new Intent(getApplicationContext(), UserInfoShenHeActivity.class).putExtra("type", 7));
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_userstulist);

		initView();
	}

	private void initView() {
		// The userstu array needs at least three entries, or reading data[2] throws.
		data = getResources().getStringArray(R.array.userstu);
		title.setText(R.string.usertype);
		setView(line1, data[0]);
		setView(line2, data[1]);
		setView(line3, data[2]);
	}

	/**
	 * Each row layout must contain children with the ids img and text; the icon is hidden and the
	 * label is set.
	 */
	private void setView(View view, String t) {
		view.findViewById(R.id.img).setVisibility(View.GONE);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(t);
	}

}
