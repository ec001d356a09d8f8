/*
 * Dialog offering two share targets. The QQ button builds a share bundle and calls the Tencent SDK
 * with the hosting activity's listener. The WeChat button sends a plain-text share intent limited
 * to the WeChat package. Either way the dialog closes after the click.
 */
package com.zenmemex.phonebus.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmemex.phonebus.AboutUsActivity;
import com.ixvera.phonebus.R;
import com.zenrovel.util.DialogUtil;
import com.tencent.tauth.Tencent;

/**
 * 分享对话框：分享到QQ或微信
 */
public class SQShareDialogFragment extends DialogFragment implements View.OnClickListener {
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.share_to);
		View view = inflater.inflate(R.layout.dialog_sqcord, container, false);
		view.findViewById(R.id.qq).setOnClickListener(this);
		view.findViewById(R.id.wechat).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The cast means this dialog must be shown from AboutUsActivity; any other host throws
		// ClassCastException on click.
		AboutUsActivity activity = (AboutUsActivity) getActivity();
		switch (v.getId()) {
		case R.id.qq:
			// 分享结果经AboutUsActivity.onActivityResult交给baseUiListener提示
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", getString(R.string.app_name));
			params.putString("summary", getString(R.string.fenxiangstr));
			params.putString("targetUrl", getString(R.string.share_url));
			Tencent.createInstance(QQ_APP_ID, activity).shareToQQ(activity, params, activity.baseUiListener);
			break;
		case R.id.wechat:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Limiting the intent to the WeChat package makes startActivity throw
			// ActivityNotFoundException when WeChat is missing, which the catch turns into a
			// toast.
			intent.setPackage("com.tencent.mm");
			// The share text and the link are joined with no separator.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.fenxiangstr) + getString(R.string.share_url));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				DialogUtil.toast(activity, getString(R.string.no_wechat));
			}
			break;
		}
		dismiss();
	}
}
