/*
 * A complaint screen with two entries. The first opens TouSuAddActivity and passes on the "lineno"
 * extra this screen received. The second dims the window and shows a centred popup built from
 * view_tousu. In that popup, "ok" dismisses it and starts the intent SysIntentUtil.makeCall builds
 * from the R.string.kefunum number, and "no" only dismisses it. The popup is built on first use
 * and reused after that.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmemex.util.SysIntentUtil;
import com.zenmemex.view.PopView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class TouSuActivity extends BaseActivity {

	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(click = "linclick", id = R.id.line1)
	private View line1;
	@ViewInject(click = "linclick", id = R.id.line2)
	private View line2;
	private String lineno;
	private PopupWindow popView;

	/**
	 * The title_right image also routes here but matches no case, so its clicks do nothing.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}

	public void linclick(View v) {
		switch (v.getId()) {
		case R.id.line1:
			// Without a "lineno" extra none is passed on, and the form's line field stays editable.
			startActivity(new Intent(this, TouSuAddActivity.class).putExtra("lineno", lineno));
			break;
		case R.id.line2:
			// Built once and cached, so later taps reuse the same popup and its listeners.
			if (popView == null) {
				popView = PopView.getList(TouSuActivity.this, getTSView());
			}
			// The window is dimmed through PopView.backgroundAlpha before the popup is shown.
			PopView.backgroundAlpha(TouSuActivity.this, 0.5f);
			popView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

			break;
		default:
			break;
		}
	}

	private View getTSView() {
		View view = View.inflate(this, R.layout.view_tousu, null);
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// popView is assigned only after getTSView returns; the buttons can be pressed
				// only once the popup is showing, so by then the field is set.
				if (popView != null) {
					popView.dismiss();
				}
				startActivity(SysIntentUtil.makeCall(getString(R.string.kefunum)));
			}
		});
		view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popView != null) {
					popView.dismiss();
				}
			}
		});
		return view;
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_tousu);
		initView();
	}

	private void initView() {
		title.setText(R.string.tousu);
		// Stays null when the extra is absent; it is passed on unchanged to the complaint form.
		lineno = getIntent().getStringExtra("lineno");

	}
}
