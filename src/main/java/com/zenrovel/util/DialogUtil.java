/*
 * Static helpers for short toasts, message and confirm dialogs, and a progress dialog that is
 * created without being shown.
 */
package com.zenrovel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.zenrovel.base.ICallback;

/**
 * 提示框工具
 */
public class DialogUtil {

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 屏幕中间显示的提示 */
	public static void toastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Offsets of 0,0 keep the toast exactly centred.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 只有确定按钮的提示框 */
	public static void show(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	/** 确认框, 确定后回调 */
	public static void confirm(final Context context, String msg, final ICallback back) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The context must be an Activity because it is cast before being passed
						// to the callback. The callback runs only on OK.
						back.callback((Activity) context);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** 进度框(未显示) */
	public static ProgressDialog create(Context context, String msg) {
		// The caller shows and dismisses this dialog; only the message is set here.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		return dialog;
	}
}
