/*
 * Shows the payment result and announces it by speech. initView writes the app user's nickname
 * with the user type name, or a fixed ordinary-user label when there is no type. It loads the
 * avatar in a circle and fills text1 from the "data" and "type" extras. It then picks a phrase by
 * user type id and speaks it through the shared AppConfig synthesizer, which onResume and onPause
 * resume and pause with the screen.
 */
package com.zenmemex.phonebus.pay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.config.AppConfig;
import com.talviria.bean.UserType;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 支付成功后出现界面
 */
public class SSPayDetailActivity extends BaseActivity {
	// 初始化各个组件
	@ViewInject(click = "back", id = R.id.title_left)
	private TextView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(click = "back", id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.name)
	private TextView name;
	@ViewInject(id = R.id.text1)
	private TextView text1;
	@ViewInject(id = R.id.text2)
	private TextView text2;
	@ViewInject(id = R.id.img)
	private ImageView img;

	private String data;

	/**
	 * 初始化组件基本设置
	 */
	@Override
	protected void initComponentBase() {
		this.setContentView(R.layout.activity_sspaydetail);
		initView();
	}

	/**
	 * 点击事件主函数
	 * 
	 * @param v
	 *            view
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}

	}

	private void initView() {
		title.setText(R.string.SSpaydetail);
		if (AppConfig.userType != null) {
			name.setText(AppConfig.user.getNickname() + "(" + AppConfig.userType.typeName + ")");
		} else {
			name.setText(AppConfig.user.getNickname() + "(普通用户)");
		}
		ImageLoaderUtil.imageLoader.displayImage(AppConfig.user.getHeadpic(), img, ImageLoaderUtil.circleoptions);
		data = getIntent().getStringExtra("data");
		// Blank data, as when no fare text was sent, shows a plain swipe-success line.
		if (StringUtil.isBlank(data)) {
			text1.setText("刷卡成功 ");
		} else {
			try {
				JSONObject obj = JSON.parseObject(data);
				// A nonzero freeAmount shows the remaining free count. Otherwise amount is shown
				// with a label for the channel given in "type".
				if (obj.getIntValue("freeAmount") != 0) {
					text1.setText("剩余免费次数  " + obj.getIntValue("freeAmount") + "次");
					
				} else {
					String pat = getIntent().getStringExtra("type");
					// A type other than "ye", "alipay" or "wx" leaves text1 as the layout set it.
					if ("ye".equals(pat))
						text1.setText("   ¥" + obj.getString("amount") + " (余额支付)");
					else if ("alipay".equals(pat))
						text1.setText("   ¥" + obj.getString("amount") + " (支付宝支付)");
					else if ("wx".equals(pat))
						text1.setText("   ¥" + obj.getString("amount") + " (微信支付)");
				}
			} catch (Exception e) {
				// Any exception while parsing or reading falls back to showing the raw data string
				// with the same channel labels.
				e.printStackTrace();
				String pat = getIntent().getStringExtra("type");
				if ("ye".equals(pat))
					text1.setText("   " + data + " (余额支付)");
				else if ("alipay".equals(pat))
					text1.setText("   " + data + " (支付宝支付)");
				else if ("wx".equals(pat))
					text1.setText("   " + data + " (微信支付)");
			}
		}
		String speckString="滴滴  刷卡成功";
		UserType userType = AppConfig.userType;
		// A null user type or an id of "0" keeps the default phrase without parsing.
		if (userType != null && !"0".equals(userType.id)) {
			// Worked cases: id "2" selects the elderly-card phrase, ids "4" to "6" share the
			// student-card phrase, and values outside 0 to 8 fall back to the default.
			int type=StrUtil.nullToInt(userType.id);
			// 按用户类型播报不同卡种
			switch(type){
			case 0:
				speckString = "滴滴 刷卡成功";
				break;
			case 1:
				speckString = "滴滴 刷卡成功";
				break;
			case 2:
				speckString = "滴滴 老年卡";
				break;
			case 3:
				speckString = "滴滴 优待卡";
				break;
			case 4:
				speckString = "滴滴 学生卡";
				break;
			case 5:
				speckString = "滴滴 学生卡";
				break;
			case 6:
				speckString = "滴滴 学生卡";
				break;
			case 7:
				speckString = "滴滴 员工卡";
				break;
			case 8:
				speckString = "滴滴 家属卡";
				break;			
			default:
				speckString = "滴滴 刷卡成功";
				break;
				
			}
		}
		AppConfig.mSpeechSynthesizer.speak(speckString);
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		//重新恢复  
		AppConfig.mSpeechSynthesizer.resume();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		//播放、合成暂停  
		AppConfig.mSpeechSynthesizer.pause();
	}
}
