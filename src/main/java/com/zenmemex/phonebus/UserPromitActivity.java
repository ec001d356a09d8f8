/*
 * Shows the user agreement: when the base activity builds the screen, it sets the title and loads
 * a fixed agreement page into the WebView.
 */
package com.zenmemex.phonebus;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserPromitActivity extends BaseActivity{
    @ViewInject(id = R.id.title_mid)
    private TextView title;
    @ViewInject(click = "back",id = R.id.title_left)
    private ImageView title_left;
    @ViewInject(click = "back",id = R.id.title_right)
    private ImageView title_right;
    @ViewInject(id = R.id.webView1)
    private WebView webView1;
    /**
     * Only title_left closes the screen. Other views routed here do nothing.
     */
    public void back(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    protected void initComponentBase() {
        setContentView(R.layout.activity_userpromit);
        title.setText(R.string.userpromit);
        webView1.loadUrl("http://agreement.example:8098/hnWx/agreement?id=1");
    }
}
