/*
 * About page showing the app version, with two sharing routes: the share line opens a share dialog
 * fragment, and the title's right-hand "分享" button opens an AndroidShare panel with a fixed link.
 * The result of a Tencent share comes back through onActivityResult, which passes it to
 * BaseUiListener; that listener shows a toast for cancel, success or failure.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmemex.phonebus.fragment.SQShareDialogFragment;
import com.zenmemex.view.AndroidShare;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import net.tsz.afinal.annotation.view.ViewInject;

public class AboutUsActivity extends BaseActivity {
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.version)
	private TextView version;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.shareline)
	private TextView shareline;
	@ViewInject(click = "back", id = R.id.title_right1)
	private TextView title_right;

	/**
	 * One click handler for the back arrow, the share line and the right title button, told apart
	 * by view id.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		case R.id.shareline:
			SQShareDialogFragment shareDialogFragment=new SQShareDialogFragment();
			shareDialogFragment.show(getSupportFragmentManager(), "SQShareDialogFragment");
			break;
		case R.id.title_right1:
			AndroidShare as = new AndroidShare(this, "http://ccc.ofo.cn", null);
			as.show();
		default:
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_abortus);
		title.setText(R.string.about);
		title_right.setText("分享");
		title_right.setVisibility(View.VISIBLE);
		// Puts the name returned by getVersionName into the version string resource's format
		// pattern.
		version.setText(String.format(getString(R.string.version),
				getVersionName()));
	}
	
	/* 腾讯QQ分享的时候需要 */
	  private IWXAPI api;
	    public BaseUiListener baseUiListener = new BaseUiListener();
	    /**
	     * Turns each share outcome from the Tencent SDK into a short toast: cancelled, succeeded
	     * or failed.
	     */
	    public class BaseUiListener implements IUiListener {
			
			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Object values) {
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(UiError e) {
				Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
			}

		}
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Hands the activity result to the Tencent SDK so that it can call baseUiListener with
	        // the share outcome.
	        Tencent.onActivityResultData(requestCode, resultCode, data, baseUiListener);
	    }
}
