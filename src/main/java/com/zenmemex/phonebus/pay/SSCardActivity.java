/*
 * Shows the QR image of one card. initView sets the title and reads the card passed as JSON in the
 * "info" extra, which SSCardListActivity fills from the tapped list row. If the card parses, its
 * qrImgUrl is loaded into imageView1 through the shared image loader; otherwise the screen shows a
 * toast and closes at once.
 */
package com.zenmemex.phonebus.pay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talviria.bean.CardInfo;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ImageLoaderUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class SSCardActivity extends BaseActivity {
	// 初始化各个组件
	@ViewInject(click = "back", id = R.id.title_left)
	private View title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(click = "back", id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.imageView1)
	private ImageView imageView1;


	private CardInfo cardInfo;

	/**
	 * 初始化组件基本设置
	 */
	@Override
	protected void initComponentBase() {
		this.setContentView(R.layout.activity_sscard);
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
		title.setText(R.string.sscard);
		getCarImage();
	}
	private void getCarImage() {
		String info=getIntent().getStringExtra("info");
		cardInfo=JSON.parseObject(info, CardInfo.class);
		// A null parse result ends the screen instead of loading an image.
		if(cardInfo!=null){
			ImageLoaderUtil.imageLoader.displayImage(cardInfo.qrImgUrl, imageView1);
		}else{
			toastShow("参数错误");
			finish();
		}
	}

}
