/*
 * Shows and edits the signed-in user's nickname and head picture from AppConfig.user, and links to
 * the password change, user-type application and certification screens. Editing the nickname or
 * picking a picture reveals the save button. saveData then sends the nickname, plus the compressed
 * and encoded picture when one was picked, to KCMmodifyInfo. Each time the screen resumes,
 * onResume recomputes the type and certification labels from AppConfig.user. Those labels set the
 * canApplyType and canCertify flags, which lineclick checks before opening UserTypeListActivity or
 * RZActivity.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.config.AppConfig;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.base.ChangeCodeActivity2;
import com.zenmemex.util.ImageUtils;
import com.zenmemex.util.MyIntentUtil;
import com.zenmemex.util.StringUtil;
import com.zenmemex.view.PopView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.util.DialogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserInfoActivity extends BaseActivity {
	@ViewInject(id = R.id.text1)
	private EditText text1;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(id = R.id.photo, click = "phone")
	private ImageView photo;
	@ViewInject(id = R.id.ttline, click = "lineclick")
	private View ttline;
	@ViewInject(id = R.id.usertypeline, click = "lineclick")
	private View usertypeline;
	@ViewInject(id = R.id.usertypeline1, click = "lineclick")
	private View usertypeline1;
	@ViewInject(id = R.id.changecodeline, click = "lineclick")
	private View changecodeline;
	@ViewInject(id = R.id.title_right1, click = "back")
	private TextView title_right1;
	@ViewInject(id = R.id.title_right , click="back")
	private ImageView title_right;
	@ViewInject(id = R.id.usertype)
	private TextView usertype;
	@ViewInject(id = R.id.usertype1)
	private TextView usertype1;
	@ViewInject(id = R.id.tt)
	private TextView tt;
	/**
	 * Path of the picture picked on this screen. It stays null until setimage runs, and saveData
	 * sends headpic only when it is non-blank.
	 */
	private String imageurl;
	@ViewInject(id = R.id.title_left, click="back")
	private ImageView title_left;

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
	 * The password row always opens. The user-type row opens only while canApplyType is true, and
	 * the certification row only while canCertify is true, both as set by onResume.
	 */
	public void lineclick(View v) {
		switch (v.getId()) {
		case R.id.changecodeline:
			toActivity(ChangeCodeActivity2.class);
			break;
		case R.id.usertypeline:
			if(canApplyType)
			toActivity(UserTypeListActivity.class);
			break;
		case R.id.usertypeline1:
			if(canCertify)
			toActivity(RZActivity.class);
			break;
		}
	}

	/**
	 * The screen size is read here to scale the picture. Without a picked picture only the
	 * nickname is sent, untrimmed. With one, it goes through the fixed cache file AppConfig.cache
	 * plus "123.data", compressed with the 200 * 1000 argument and read back as a string for
	 * headpic.
	 */
	private void saveData() {
		dialog.show();
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		Map<String, String> map = new HashMap<String, String>();
		if (StringUtil.isNotBlank(imageurl)) {
			ImageUtils
					.compressBmpToFile(
							ImageUtils.getSmallBitmap(imageurl,
									outMetrics.widthPixels,
									outMetrics.heightPixels), AppConfig.cache
									+ "123.data", 200 * 1000);
			map.put("headpic",
					ImageUtils.bitmapToString(AppConfig.cache + "123.data"));
	 	}
		map.put("nickname", text1.getText().toString());
		// Both callbacks dismiss the progress dialog first. A null response or any errorcode other
		// than "0000" only toasts. On success the screen also just toasts and stays open, and
		// AppConfig.user is not updated here.
		WebNetTool.getData(NetAddress.KCMmodifyInfo, map, new WebNetTool.INetBack() {
			
			@Override
			public void error(String error) {
				dialog.dismiss();
				DialogUtil.toast(UserInfoActivity.this, error);
			}
			
			@Override
			public void back(MessageRespBean data) {
				dialog.dismiss();
				if (data == null) {
					UserInfoActivity.this.toastShow(R.string.data_error);
				} else {
					if ("0000".equals(data.getErrorcode())) {
						UserInfoActivity.this.toastShow(R.string.save_ok);
					} else {
						UserInfoActivity.this.toastShow(data.getErrorinfo());
					}
				}
			}
		});
	}


	/**
	 * The photo view's ViewInject click names this method. It shows the picture popup at the
	 * bottom and keeps it in popView so that each option can dismiss it.
	 */
	public void phone(View v) {
		popView = PopView.getList(this, getPicView());
		popView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	private PopupWindow popView;
	/**
	 * text1 starts the camera, text2 opens local pictures and text3 only closes. Each option
	 * dismisses the popup first, and the picked image returns through onActivityResult.
	 */
	private View getPicView() {
		View view = View.inflate(this, R.layout.view_picture,null);
		view.findViewById(R.id.text1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popView!=null) {
					popView.dismiss();
				}
				MyIntentUtil.SysTools.takePhoto(UserInfoActivity.this);
			}
		});
		view.findViewById(R.id.text2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popView!=null) {
					popView.dismiss();
				}
				MyIntentUtil.SysTools.selectFromLocal(UserInfoActivity.this);
			}
		});
		view.findViewById(R.id.text3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popView!=null) {
					popView.dismiss();
				}
			}
		});
		return view;
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_userinfo);
		initView();
	}

	private void initView() {
		title_right1.setText(R.string.save);
		title.setText(R.string.personinfo);
		// Any nickname change reveals the save button. That includes the setText during setup
		// below, because the watcher is attached before it.
		text1.addTextChangedListener(new TextWatcher() {
			@Override  
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {    }
			@Override  
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {    }
			@Override
			public void afterTextChanged(Editable arg0) {
				title_right1.setVisibility(View.VISIBLE);
			}
		});
		// The stored head picture URL loads with the circular options, the same ones setimage uses
		// for a local pick.
		ImageLoaderUtil.imageLoader.displayImage(AppConfig.user.getHeadpic(),
				photo, ImageLoaderUtil.circleoptions);
		text1.setText(AppConfig.user.getNickname());
		// The label depends only on whether a mobile value is non-null, so an empty string still
		// shows as bound.
		if (AppConfig.user.getMobile() != null) {
			tt.setText(R.string.binded);
		} else {
			tt.setText(R.string.binding);
		}
	}

	/**
	 * Both flags start false, so the guarded rows stay closed until onResume finds a state that
	 * allows them.
	 */
	private boolean canApplyType = false;
	private boolean canCertify = false;
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so changes to AppConfig.user show up here. For
		// example, state "1", type "1" and audit state "2" fall through to the rejected branch,
		// which allows reapplying.
		super.onResume();
		// Order matters: a state other than "1" takes precedence over type and audit state. If no
		// branch matches, the label and canApplyType keep their previous values.
		if(!"1".equals(AppConfig.user.getState())){
			usertype.setText("重新申请");
			canApplyType = true;
		}else if("0".equals(AppConfig.user.getType())){
			usertype.setText(R.string.usertype_normal);
			canApplyType = true;
		}else if ("0".equals(AppConfig.user.getAduitstate())) {
			usertype.setText("未审核");
			canApplyType = true;
		} else if ("1".equals(AppConfig.user.getAduitstate())) {
			usertype.setText("审核通过");
			canApplyType = false;
		} else if ("2".equals(AppConfig.user.getAduitstate())) {
			usertype.setText("审核被拒绝");
			canApplyType = true;
		}
		
		// Only "0" allows opening RZActivity. Any value outside "0" to "2" leaves the label and
		// canCertify unchanged.
		if ("0".equals(AppConfig.user.getCertificationStatus())) {
			usertype1.setText("未认证");
			canCertify = true;
		} else if ("1".equals(AppConfig.user.getCertificationStatus())) {
			usertype1.setText("待审核");
			canCertify = false;
		} else if ("2".equals(AppConfig.user.getCertificationStatus())) {
			usertype1.setText("认证通过");
			canCertify = false;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. A successful result reveals the save button even when no
		// usable path is found below.
		if (resultCode == RESULT_OK) {
			title_right1.setVisibility(View.VISIBLE);
			// The camera result carries no path in data, so the shared AppConfig.cameraFile path
			// is used.
			if (requestCode == AppConfig.REQUEST_CODE_CAMERA) {
				// 拍照上传头像
				setimage(AppConfig.cameraFile.getAbsolutePath());
			} else if (requestCode == AppConfig.ACTION_GET_PIC_LOCAL) {
				if (null != data) {
					String picturePath = null;
					Uri selectedImage = data.getData();
					if (null != selectedImage) {
						Cursor cursor = getContentResolver().query(
								selectedImage, null, null, null, null);
						// The path comes from the DATA column of the first row, rejecting null,
						// the text "null", an empty cursor or a missing column. With no cursor,
						// the Uri path is used if that file exists.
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
								Toast toast = Toast.makeText(UserInfoActivity.this, getString(R.string.cannot_find_photo), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							File file = new File(selectedImage.getPath());
							if (!file.exists()) {
								Toast toast = Toast.makeText(UserInfoActivity.this, getString(R.string.cannot_find_photo), Toast.LENGTH_SHORT);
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

	private void setimage(String picturePath) {
		imageurl = picturePath;
		Log.i("MainActivity", "ImgURL:" + imageurl);
		ImageLoaderUtil.imageLoader.displayImage("file:///" + imageurl, photo,
				ImageLoaderUtil.circleoptions);
	}

}
