/*
 * A title-less dialog with a spinner and a text line whose message can be changed before or while
 * it shows.
 */
package com.zenrovel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvera.phonebus.R;

/**
 * 加载中对话框：转圈加一行提示文字
 */
public class ProgressLoading extends Dialog {

	private TextView text;

	public ProgressLoading(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		// 16 dp converted to pixels: at density 2 this is 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(new ProgressBar(context));
		text = new TextView(context);
		text.setPadding(pad, 0, 0, 0);
		text.setText(R.string.loading_text);
		layout.addView(text);
		setContentView(layout);
	}

	public void show(String msg) {
		// Sets the text before showing, so the old message never flashes.
		settext(msg);
		show();
	}

	public void settext(String msg) {
		text.setText(msg);
	}
}
