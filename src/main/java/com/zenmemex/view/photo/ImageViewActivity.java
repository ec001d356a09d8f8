/*
 * Full-screen image viewer: it loads the image whose address arrives in the "url" intent extra
 * into a zoomable PhotoView, sets the title text, and closes when the left title button is tapped.
 */
package com.zenmemex.view.photo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ImageLoaderUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class ImageViewActivity extends BaseActivity{

	@ViewInject(id=R.id.photoView1)
	private PhotoView photoView1;
	
	@ViewInject(id=R.id.title_mid)
	private TextView title;
	
	@ViewInject(id=R.id.title_left,click="back")
	private View back;
	
	@ViewInject(id=R.id.title_right,click="back")
	private ImageView title_right;
	
	/**
	 * Both title buttons route here, but only the left one finishes; a tap on the right one falls
	 * to default and does nothing.
	 */
	public void back(View v){
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_image);
		title.setText("图片查看");
		String url=getIntent().getStringExtra("url");
		ImageLoaderUtil.imageLoader.displayImage(url, photoView1);
	}
	
}
