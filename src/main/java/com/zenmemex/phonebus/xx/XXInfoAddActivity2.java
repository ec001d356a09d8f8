/*
 * Final step of posting an ad: title, content, image paths and a video path arrive as intent
 * extras, and the user enters a price and a number of placements. getADServerPay loads the fee
 * rate into scaleInfo at start. The text watcher uses that rate to compute totalcoust and to
 * decide whether radio2 ("ye") is offered. payit reads the images through ReadImageFileAsyncTask,
 * then posts everything with the chosen paystype to KCAddAd. A "0000" reply leads either to
 * Pingpp, whose result returns through onActivityResult, or, for "ye", straight to closing the
 * screen.
 */
package com.zenmemex.phonebus.xx;

import android.app.Activity;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.talviria.bean.ScaleInfo;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.util.ReadImageFileAsyncTask;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.pingplusplus.android.Pingpp;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.FileUtil;
import com.zenrovel.util.ImageUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发布信息的支付页面
 */
public class XXInfoAddActivity2 extends BaseActivity {
	private String WX = "wx";
	private String zfb = "alipay";
	/**
	 * Starts as the alipay code, matching radio0; the radio listener and the watcher's
	 * radio0.setChecked call change it.
	 */
	private String paystype = zfb;

	/**
	 * Image file paths parsed from the "urls" extra; their count sets the type sent, and they are
	 * the input of the image-reading task.
	 */
	private List<String> urls = new ArrayList<String>();
	private List<String> imgs = new ArrayList<String>();

	private String vedioStr;
	private String vedioString;

	/**
	 * Recomputed by the watcher only when both fields are filled and scaleInfo is loaded;
	 * otherwise it keeps its last value, starting at 0.
	 */
	private float totalcoust = 0;

	private DecimalFormat df;//规范化数据

	/**
	 * Null until a getADServerPay call succeeds; payit will not submit while it is null.
	 */
	private ScaleInfo scaleInfo;
	private String content;
	private String titlestr;

	/**
	 * Balance read once in initView and compared with totalcoust after every edit.
	 */
	private float yue;

	private DisplayMetrics outMetrics;

	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;

	@ViewInject(id = R.id.title_mid)
	private TextView title;

	@ViewInject(id = R.id.allpay)
	private TextView allpay;
	@ViewInject(id = R.id.paynomore)
	private TextView paynomore;
	@ViewInject(id = R.id.money)
	private TextView money;
	@ViewInject(id = R.id.payline)
	private View payline;

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_xxinfoadd2);
		initView();
	}

	@ViewInject(id = R.id.price)
	private EditText price;
	@ViewInject(id = R.id.times)
	private EditText times;

	/**
	 * Only title_left closes the screen; title_right clicks fall through the switch.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		}
	}

	@ViewInject(id = R.id.radioGroup1)
	private RadioGroup radioGroup1;
	@ViewInject(id = R.id.radio0)
	private RadioButton radio0;
	@ViewInject(id = R.id.radio1)
	private RadioButton radio1;
	@ViewInject(id = R.id.radio2)
	private RadioButton radio2;

	@ViewInject(id = R.id.line4)
	private View line4;

	public void payit(View v) {
		// Without a fee rate a tap only re-requests it, and the user must tap again once it loads;
		// both fields must also pass checkBlank.
		if (scaleInfo == null) {
			getADServerPay();
			return;
		} else if (!checkBlank(price,
				getString(R.string.please_enter_pass2))
				|| !checkBlank(times,
						getString(R.string.please_enter_pass2)))
			return;

		// The task receives the image paths, calls start to show the dialog, then hands the read
		// results to end as imgs; the request is built only then.
		new ReadImageFileAsyncTask(new ReadImageFileAsyncTask.DataBack() {

			@Override
			public void start() {
				dialog.show("提交数据中");
			}

			@Override
			public void end(List<String> imgs) {
				// The four branches cover every combination of having images and having a video,
				// so type is always set.
				Map<String, Object> map = new HashMap<String, Object>();
				// 0,无图片无视频，1，图片，2，视频，3，图片+视频
				if (urls.size() == 0 && StringUtil.isBlank(vedioStr))
					map.put("type", "0");
				else if (urls.size() != 0 && StringUtil.isBlank(vedioStr))
					map.put("type", "1");
				else if (urls.size() == 0 && StringUtil.isNotBlank(vedioStr))
					map.put("type", "2");
				else if (urls.size() != 0 && StringUtil.isNotBlank(vedioStr))
					map.put("type", "3");

				// Appending "" turns a missing title or content extra into the text "null".
				map.put("title", titlestr + "");
				map.put("content", content + "");
				map.put("auction", price.getText().toString() + "");
				map.put("adtime", times.getText().toString() + "");
				// Sent with two decimals, e.g. 55.000004 becomes "55.00".
				map.put("totalcost", df.format(totalcoust) + "");
				map.put("pchannel", paystype);
				map.put("images", imgs);
				// The video goes as a string with a micro thumbnail; an IOException sends both
				// keys as null and the ad is still submitted.
				if (StringUtil.isNotBlank(vedioStr)) {
					try {
						map.put("video", FileUtil.getString(vedioStr));
						map.put("videoImg", ImageUtils
								.convertIconToString(ThumbnailUtils
										.createVideoThumbnail(vedioStr,
												MediaStore.Video.Thumbnails.MICRO_KIND)));
					} catch (IOException e) {
						e.printStackTrace();
						map.put("video", null);
						map.put("videoImg", null);
					}
				}
				Log.i("MainActivity", "JJ:" + JSON.toJSONString(map));
				WebNetTool.getData1(NetAddress.KCAddAd, map,
						new WebNetTool.INetBack() {
							@Override
							public void error(String error) {
								dialog.dismiss();
								DialogUtil.toast(XXInfoAddActivity2.this,
										error);
							}

							@Override
							public void back(MessageRespBean data) {
								dialog.dismiss();
								if (data == null) {
									DialogUtil.toast(XXInfoAddActivity2.this,
											getString(R.string.data_error));
								} else if (!"0000".equals(data.getErrorcode())) {
									DialogUtil.toast(XXInfoAddActivity2.this,
											data.getErrorinfo());
								} else {
									DialogUtil.toast(XXInfoAddActivity2.this,
											getString(R.string.fabu_ok));
									// After the success toast, channels other than "ye" continue
									// in Pingpp with the reply content; "ye" shows that content
									// and closes.
									if (!"ye".equals(paystype)) {
										Pingpp.createPayment(
												XXInfoAddActivity2.this,
												data.getContent());
									} else {
										toastShow(data.getContent());
										XXInfoAddActivity2.this.finish();
									}
								}
							}
						});
			}
		}).execute(urls.toArray(new String[urls.size()]));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK for Pingpp's request code is handled: "success" closes the screen, and
		// any other pay_result is shown through showMsg.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg");
				if ("success".equals(result)) {
					toastShow("支付成功");
					XXInfoAddActivity2.this.finish();
				} else {
					showMsg(result, errorMsg, extraMsg);
				}

			}
		}
	}

	/**
	 * Appends each non-empty message on a new line, e.g. ("fail", "timeout", null) gives
	 * "fail\ntimeout".
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		toastShow(str);
	}



	private void initView() {
		// Created before the watchers are attached, since afterTextChanged formats with it.
		df = new DecimalFormat("0.00");
		title.setText("支付详情");
		titlestr = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		// The "urls" extra is a JSON string array, e.g. ["a.jpg","b.jpg"] adds two paths.
		urls.addAll(JSON.parseArray(getIntent().getStringExtra("urls"),
				String.class));
		vedioStr = getIntent().getStringExtra("vedioStr");
		price.addTextChangedListener(textWatcher);
		times.addTextChangedListener(textWatcher);
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		// Requested at start so the rate is usually known before typing ends; the watcher and
		// payit request it again if it is still missing.
		getADServerPay();

		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio0:
							paystype = zfb;
							break;
						case R.id.radio1:
							paystype = WX;
							break;
						case R.id.radio2:
							paystype = "ye";
							break;
						}
					}
				});
		yue = AppConfig.user.getBalance();
		money.setText("¥" + AppConfig.user.getBalance());
	}

	private void getADServerPay() {
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "scale");
		WebNetTool.getData(NetAddress.KCSystemInfo, map, new WebNetTool.INetBack() {
			@Override
			public void error(String error) {
				dialog.dismiss();
				DialogUtil
						.toast(XXInfoAddActivity2.this, error);
			}

			@Override
			public void back(MessageRespBean data) {
				dialog.dismiss();
				if (data == null) {
					DialogUtil.toast(XXInfoAddActivity2.this,
							getString(R.string.data_error));
				} else if (!"0000".equals(data.getErrorcode())) {
					DialogUtil.toast(XXInfoAddActivity2.this,
							data.getErrorinfo());
				} else {
					// Only a "0000" reply sets scaleInfo; on an error or a null reply it stays
					// unchanged, so a later edit or payit tap retries.
					scaleInfo = JSON.parseObject(data.getContent(),
							ScaleInfo.class);
				}
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Fires after either field changes; payline shows only while both price and times are
		// non-blank.
		public void afterTextChanged(Editable s) {
			if (StringUtil.isBlank(price.getText().toString())
					|| StringUtil.isBlank(times.getText().toString())) {
				payline.setVisibility(View.GONE);
			} else {
				payline.setVisibility(View.VISIBLE);

				if (s == null || StringUtil.isBlank(s.toString())) {
					totalcoust = 0;
					allpay.setText(String.format(
							getString(R.string.xx_totalcoust),
							totalcoust + ""));
					return;
				}
				float p = Float.parseFloat(price.getText().toString());//每次广告投放费用
				float t = Float.parseFloat(times.getText().toString());//广告总下次数
				if (scaleInfo != null) {
					// The fee is a fraction of price times placements, e.g. price 10, times 5 and
					// value 0.1 give a total of 55.00 with a fee of 5.00.
					totalcoust = p * t * (1 + scaleInfo.value);
					allpay.setText(String.format(getString(R.string.xx_totalcoust),
							df.format(totalcoust))
							+ "(包含手续费: "
							+ df.format(p * t * scaleInfo.value) + "元)");
				} else {
					// With no rate yet, totalcoust is left as it was and the rate is requested
					// again.
					getADServerPay();
				}
			}

			// Runs on every edit, even with a blank field. A balance strictly above the total
			// offers radio2 and resets the choice to radio0. Otherwise radio2 becomes INVISIBLE,
			// keeping its space, and the shortfall notice shows.
			if (yue > totalcoust) {
				paynomore.setVisibility(View.GONE);
				radio2.setVisibility(View.VISIBLE);
				radio0.setChecked(true);
			} else {
				paynomore.setVisibility(View.VISIBLE);
				radio2.setVisibility(View.INVISIBLE);
			}
		}
	};
}
