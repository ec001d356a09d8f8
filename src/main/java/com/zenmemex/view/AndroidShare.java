/*
 * Shows a dialog listing each activity that accepts a plain-text ACTION_SEND and sends the text to
 * the one tapped. The constructor builds the send intent once. The click listener captures that
 * intent and the resolved target list, so a row's position maps straight to the target at the same
 * index.
 */
package com.zenmemex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvera.phonebus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框：列出能分享文字的应用，点一个把 text 发给它
 */
public class AndroidShare extends Dialog {

	/**
	 * @param img 图片地址（调用处都为 null，只分享文字）
	 */
	public AndroidShare(final Context context, String text, String img) {
		super(context);
		setTitle(R.string.share_title);
		final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text);
		PackageManager pm = context.getPackageManager();
		// The labels are added in the order of this list, so row i of the list view is
		// targets.get(i). When no app matches, the list is empty and only Cancel does anything.
		final List<ResolveInfo> targets = pm.queryIntentActivities(send, 0);
		List<CharSequence> names = new ArrayList<CharSequence>();
		for (ResolveInfo target : targets) {
			names.add(target.loadLabel(pm));
		}
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityInfo info = targets.get(position).activityInfo;
				// Copies the send intent and pins it to the tapped activity by package and class
				// name, so the system chooser is not shown.
				context.startActivity(new Intent(send).setClassName(info.packageName, info.name));
				dismiss();
			}
		});
		Button cancel = new Button(context);
		cancel.setText(R.string.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(list);
		layout.addView(cancel);
		setContentView(layout);
	}
}
