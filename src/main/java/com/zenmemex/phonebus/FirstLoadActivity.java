/*
 * First-launch guide: builds one centered text page per string resource in texts and shows the
 * pages in a ViewPager. Only the last page reacts to taps. A tap opens MainActivity and finishes
 * this screen, so Back does not return to the guide.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.phonebus.base.MainActivity;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 第一次打开时的引导页，点击最后一页进入主界面
 */
public class FirstLoadActivity extends BaseActivity {
	@ViewInject(id = R.id.viewPager)
	private ViewPager viewPager;

	/**
	 * Adding or removing entries changes the page count; the click handler always goes on
	 * whichever page is last.
	 */
	private int[] texts = {R.string.firstload1, R.string.firstload2, R.string.firstload3};

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_firstload);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < texts.length; i++) {
			TextView page = new TextView(this);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(22);
			page.setText(texts[i]);
			views.add(page);
		}
		views.get(texts.length - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				finish();
			}
		});
		viewPager.setAdapter(new ViewPagerAdapter(views));
	}
}
