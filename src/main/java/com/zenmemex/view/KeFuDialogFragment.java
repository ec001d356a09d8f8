/*
 * A dialog fragment showing the support number string, with one button that opens the dialer
 * already filled with it and one that only closes.
 */
package com.zenmemex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixvera.phonebus.R;

/**
 * 联系客服：显示客服电话，可拨号
 */
public class KeFuDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.kefu)
				.setMessage(R.string.kefunum)
				.setPositiveButton(R.string.kefu_call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL opens the dialer with the number but does not place the
						// call, so no call permission is needed.
						startActivity(new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + getString(R.string.kefunum))));
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.create();
	}
}
