/*
 * Collects a complaint (phone, line number, name, description and one photo) and posts it to the
 * KCComplain endpoint. The photo comes from a bottom popup that starts the camera or the gallery.
 * onActivityResult resolves that result to a file path, and setimage stores it in url and shows
 * it. The right title button runs saveData, which checks that each field is non-blank, compresses
 * the picture at url into a cache file, encodes it and sends everything. An errorcode of "0000"
 * closes the screen, and a "lineno" extra on the launching intent prefills the line field.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.zenmemex.adapter.ImgAddAdapter01;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.util.ImageUtils;
import com.zenmemex.util.MyIntentUtil;
import com.zenmemex.view.PopView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Each ViewInject field is bound to its layout view by id. Its click attribute names the public
 * method that handles that view's clicks, such as back or phone.
 */
public class TouSuAddActivity extends BaseActivity {
	@ViewInject(id = R.id.phonenumber)
	private EditText phonenumber;
	@ViewInject(id = R.id.gjxl)
	private EditText gjxl;
	@ViewInject(id = R.id.myname)
	private EditText myname;
	@ViewInject(id = R.id.miaoshu)
	private EditText miaoshu;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_right1, click = "back")
	private TextView title_right1;
	private String lineno;

	/**
	 * Shared handler for both title views: the left one closes without sending, and title_right1
	 * validates and submits.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right1:
			saveData();
			break;
		}
	}

	/**
	 * The fields are checked in order with short-circuiting, so only the first blank field's
	 * message appears and nothing is sent. The photo passes through one fixed cache file: it is
	 * scaled to the screen size, compressed with the 200 * 1000 argument into AppConfig.cache plus
	 * "123.data", then read back as a string.
	 */
	private void saveData() {
		if (this.checkBlank(phonenumber,
				getString(R.string.please_enter_phone))
				&& this.checkBlank(gjxl, getString(R.string.please_enter_gjxl))
				&& this.checkBlank(myname,
						getString(R.string.please_enter_name))
				&& this.checkBlank(miaoshu,
						getString(R.string.please_enter_miaoshu))) {
			dialog.show("数据提交中");

			ImageUtils
					.compressBmpToFile(
							ImageUtils.getSmallBitmap(url,
									outMetrics.widthPixels,
									outMetrics.heightPixels), AppConfig.cache
									+ "123.data", 200 * 1000);

			img = ImageUtils.bitmapToString(AppConfig.cache + "123.data");
			Map<String, String> map = new HashMap<String, String>();

			map.put("mobile", phonenumber.getText().toString().trim());
			map.put("lineNo", gjxl.getText().toString().trim());
			map.put("name", myname.getText().toString().trim());
			map.put("description", miaoshu.getText().toString().trim());
			// The photo string is serialized to JSON, so it is sent quoted, unlike the other
			// plain-text fields.
			map.put("photo", JSON.toJSONString(img));
			// Both callbacks cancel the progress dialog first. An error or a null response only
			// toasts and leaves the form open; errorcode "0000" toasts success and finishes.
			WebNetTool.getData(NetAddress.KCComplain, map,
					new WebNetTool.INetBack() {

						@Override
						public void error(String error) {
							dialog.cancel();
							DialogUtil.toast(getApplicationContext(), error);
						}

						@Override
						public void back(MessageRespBean data) {
							dialog.cancel();
							if (data == null) {
								DialogUtil
										.toast(getApplicationContext(), getString(R.string.data_error));
							} else {
								if ("0000".equals(data.getErrorcode())) {
									toastShow(R.string.tousu_ok);
									finish();
								} else {
									DialogUtil.toast(getApplicationContext(), data.getErrorinfo());
								}
							}
						}
					});
		}

	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_tousuadd);

		initView();
	}

	private void initView() {
		title.setText(R.string.tousuadd);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.send);
		// outMetrics has to be set here before saveData runs, because saveData scales the photo to
		// its width and height.
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// A non-blank "lineno" extra fills in the line field and makes it unfocusable, so the user
		// cannot change it.
		lineno = getIntent().getStringExtra("lineno");
		if (StringUtil.isNotBlank(lineno)) {
			gjxl.setFocusable(false);
			gjxl.setText(lineno);
		}

	}

	@ViewInject(id = R.id.img, click = "phone")
	private ImageView image;
	private DisplayMetrics outMetrics;
	private PopupWindow popView;
	private String url;
	private String img;
	private ImgAddAdapter01 adapter;

	protected void showPic(String string) {

	}

	/**
	 * The img view's ViewInject click names this method. The chooser is kept in popView so that
	 * each option can dismiss it.
	 */
	public void phone(View v) {
		popView = PopView.getList(this, getPicView());
		popView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * text1 starts the camera, text2 opens local pictures and text3 only closes the popup; picked
	 * images return through onActivityResult.
	 */
	private View getPicView() {
		View view = View.inflate(this, R.layout.view_picture, null);
		view.findViewById(R.id.text1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (popView != null) {
							popView.dismiss();
						}
						MyIntentUtil.SysTools.takePhoto(TouSuAddActivity.this);
					}
				});
		view.findViewById(R.id.text2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (popView != null) {
							popView.dismiss();
						}
						MyIntentUtil.SysTools
								.selectFromLocal(TouSuAddActivity.this);
					}
				});
		view.findViewById(R.id.text3).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (popView != null) {
							popView.dismiss();
						}
					}
				});
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, and any successful result makes the send button visible.
		if (resultCode == RESULT_OK) {
			title_right1.setVisibility(View.VISIBLE);
			// A photo reads the shared AppConfig.cameraFile; a gallery pick resolves the Uri in data.
			if (requestCode == AppConfig.REQUEST_CODE_CAMERA) {
				// 拍照
				setimage(AppConfig.cameraFile.getAbsolutePath());
			} else if (requestCode == AppConfig.ACTION_GET_PIC_LOCAL) {
				if (null != data) {
					String picturePath = null;
					Uri selectedImage = data.getData();
					if (null != selectedImage) {
						Cursor cursor = getContentResolver().query(
								selectedImage, null, null, null, null);
						// With a cursor, the path comes from the MediaStore DATA column, and the
						// literal text "null" is rejected along with a real null, as is an empty
						// cursor or one without that column. Without a cursor, the Uri path is
						// used directly as a file path.
						if (cursor != null) {
							int columnIndex = cursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							if (cursor.moveToFirst() && columnIndex >= 0)
								picturePath = cursor.getString(columnIndex);
							cursor.close();
							if (null != picturePath
									&& !picturePath.equals("null")) {
								setimage(picturePath);
							} else {
								Toast toast = Toast.makeText(TouSuAddActivity.this, getString(R.string.cannot_find_photo), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							File file = new File(selectedImage.getPath());
							if (!file.exists()) {
								Toast toast = Toast.makeText(TouSuAddActivity.this, getString(R.string.cannot_find_photo), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								setimage(selectedImage.getPath());
							}
						}
					}
				}
				
			}
		}
	}

	/**
	 * Keeps the path in url, which saveData reads later, and previews the image from local storage
	 * in the img view.
	 */
	private void setimage(final String picturePath) {
		url = picturePath;
		ImageLoaderUtil.getInstance(getApplicationContext()).displayFromSDCard(url, image);
	}
}
