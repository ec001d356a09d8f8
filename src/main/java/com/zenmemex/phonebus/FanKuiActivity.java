/*
 * Sends a feedback message along with a name and a contact field. submit runs only when checkBlank
 * accepts the feedback text in room. It then posts mobile, name and content to the feedback
 * address and shows the progress dialog until an answer arrives. On success the feedback and
 * contact fields are cleared, while the name stays.
 */
package com.zenmemex.phonebus;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class FanKuiActivity extends BaseActivity {
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;
	/**
	 * The right-hand text button acts as the submit button and is made visible in initView.
	 */
	@ViewInject(id=R.id.title_right1,click="submit")
	private TextView title_right1;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id=R.id.name)
	private EditText name;
	@ViewInject(id=R.id.room)
	private EditText room;
	@ViewInject(id=R.id.link)
	private EditText link;

	
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}
	
	public void submit(View v) {
		// checkBlank receives the room field and the prompt to show; nothing is sent unless it
		// returns true.
		if(checkBlank(room,getString(R.string.please_enter_fankui))){
			dialog.show();
			Map<String, String> map = new HashMap<String, String>();
			// Values are trimmed. The link field goes as "mobile" and room as "content".
			map.put("mobile",link.getText().toString().trim());
			map.put("name",name.getText().toString().trim());
			map.put("content",room.getText().toString().trim());
			Log.i("MainActivity", "JJ:"+JSON.toJSONString(map));
			WebNetTool.getData(NetAddress.KCFeedback, map, new WebNetTool.INetBack() {
				
				@Override
				public void error(String error) {
					dialog.dismiss();
					DialogUtil.toast(FanKuiActivity.this, error);
				}
				
				@Override
				public void back(MessageRespBean rb) {
					// The dialog is dismissed before branching, so it closes on every answer.
					dialog.dismiss();
					if(rb == null){
						DialogUtil.toast(FanKuiActivity.this, getString(R.string.data_error));
					} else {
						if (!"0000".equals(rb.getErrorcode())){
							DialogUtil.toast(FanKuiActivity.this, rb.getErrorinfo());
						} else {
							DialogUtil.toast(FanKuiActivity.this, getString(R.string.fankui_ok));
							// Only feedback and contact are cleared; the name is kept for the next
							// submission.
							room.setText("");
							link.setText("");
						}
					}
				}
			});
		}
	}
	
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_fankui);
		initView();
	}

	private void initView() {
		title.setText(R.string.fankui);
		// Shown here because this screen uses it as the confirm button.
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.queren);
	}

}
