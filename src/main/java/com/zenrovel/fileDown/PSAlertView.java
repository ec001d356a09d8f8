/*
 * Builds an AlertDialog without showing it. The positive button, labelled with the cancel text,
 * runs the callback, and others can add one more button.
 */
package com.zenrovel.fileDown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框：cancel按钮回调OnAlertViewClick，others里的按钮只关闭提示框
 */
public class PSAlertView {

	public interface OnAlertViewClickListener {
		void OnAlertViewClick();
	}

	public static Dialog showAlertView(Context context, String title, String msg, String cancel,
			final OnAlertViewClickListener listener, String[] others, DialogInterface.OnDismissListener dismissListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener may be null; the button then only closes the dialog.
				if (listener != null) {
					listener.OnAlertViewClick();
				}
			}
		});
		if (others != null && others.length > 0) {
			// Only others[0] becomes a button, and it only closes the dialog. Later entries are
			// not read, and a null or empty array adds no button.
			builder.setNegativeButton(others[0], null);
		}
		builder.setOnDismissListener(dismissListener);
		return builder.create();
	}
}
