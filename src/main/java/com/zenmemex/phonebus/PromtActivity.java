/*
 * Shows a web page for the logged-in user in a WebView under a titled header, and offers a share
 * button that sends a text resource plus the same server address with that user's id. Both header
 * images route taps to back, which tells them apart by view id.
 */
package com.zenmemex.phonebus;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.config.AppConfig;
import com.zenmemex.view.AndroidShare;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class PromtActivity extends BaseActivity {

	@ViewInject(click = "back",id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back",id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.webView1)
	private WebView webView1;
	private String url="http://server.example:8098/hnWx/serverinfo?id=";
	public void back(View v){
		switch (v.getId()) {
		case R.id.title_left:  
			finish();
			break;     
		case R.id.title_right:     
			if (AppConfig.user!=null) {     
				// The share text is the string resource, three spaces, then the base address with
				// AppConfig.user's id appended, so it points at the same page initComponentBase
				// loads.
				new AndroidShare(this, getString(R.string.fenxiangstr)+"   "+"http://server.example:8098/hnWx/serverinfo?id="+AppConfig.user.getId(), null).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.please_login),Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_promt);
		title.setText(R.string.promit);
		title_right.setVisibility(View.VISIBLE);
		title_right.setImageResource(R.drawable.fenxiang_bg);
		// url ends in "id=", so appending the id makes it the query value; AppConfig.user must
		// already be set when the screen opens.
		url+=AppConfig.user.getId();
		webView1.loadUrl(url);
	}

}
