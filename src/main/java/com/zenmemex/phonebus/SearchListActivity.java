/*
 * Reads the start and end coordinates and names, plus a city, from the intent extras. It builds a
 * TransferMain fragment from the coordinates and names and places it in the R.id.frame container
 * of the frame layout. It also prepares a sliding-menu canvas transformer.
 */
package com.zenmemex.phonebus;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.baidu.mapapi.model.LatLng;
import com.zenmemex.phonebus.fragment.TransferMain;
import com.ixvera.phonebus.R;
import com.slidingmenu.lib.SlidingMenu;

public class SearchListActivity extends FragmentActivity {
	private SlidingMenu.CanvasTransformer mTransformer;
	private LatLng startlatLng, endlatlng;
	private String startname, endName, city;
	public static SlidingMenu mSlidingMenu;
	private TransferMain transferMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The saved state is not passed on: the route fragment is built again below from the intent,
		// so a rotation neither restores a second one nor tries its constructor without endpoints.
		super.onCreate(null);
		// A missing latitude or longitude extra defaults to 0, so absent coordinates become the
		// point (0, 0) rather than an error.
		startlatLng = new LatLng(getIntent().getDoubleExtra("slat", 0), getIntent().getDoubleExtra("slng", 0));
		startname = getIntent().getStringExtra("sname");
		endlatlng = new LatLng(getIntent().getDoubleExtra("elat", 0), getIntent().getDoubleExtra("elng", 0));
		endName = getIntent().getStringExtra("ename");
		city = getIntent().getStringExtra("city");
		transferMain = new TransferMain(startlatLng, startname, endlatlng, endName);
		initAnimation();
		setContentView(R.layout.frame);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The frame container exists only after setContentView, so the fragment is added after the
		// layout is set.
		transaction.add(R.id.frame, transferMain);
		transaction.commit();
	}

	/**
	 * Scales the canvas about its centre from 0.75 when closed to 1.0 when fully open; e.g.
	 * percentOpen 0.5 gives 0.875.
	 */
	private void initAnimation() {
		mTransformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item falls through to the default handling.
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}
