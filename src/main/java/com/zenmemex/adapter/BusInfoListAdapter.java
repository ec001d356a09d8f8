/*
 * Lists BusLineBase rows in item_businfo with the line name, first and last bus times and end
 * stations. Each row's checkbox adds or removes the line as a favourite through WebNetTool calls
 * to CollectLine or CancelCollectLine. A click is reverted at once and checked against login; only
 * a successful server reply changes is_collect and redraws the list. When choiceBack is set, a
 * successful removal is handed to it instead of being applied here.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.talviria.bean.BusLineBase;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StrUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class BusInfoListAdapter extends BAdapter<BusLineBase> {

	public BusInfoListAdapter(Context context) {
		super(context);
	}
	/**
	 * Receives the row position after a successful un-favourite. While it is set, the adapter
	 * leaves that row's is_collect unchanged.
	 */
	public interface ChoiceBack{
		void back(int value);
	}

	public ChoiceBack choiceBack;
	public boolean istrue = false;

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_businfo, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		handleView(position, holder);
		return convertView;
	}

	private void handleView(final int pos, final MyHolder holder) {
		final BusLineBase bean = Ts.get(pos);
		holder.text.setText(StrUtil.nullToStr(bean.line_name));
		holder.text1.setText("首 "+StrUtil.nullToStr(bean.getFirst_bus_time()) 
				+" -- 末 "+StrUtil.nullToStr(bean.getLast_bus_time()));
		holder.text2.setText(StrUtil.nullToStr(bean.station_first));
		holder.text3.setText(StrUtil.nullToStr(bean.station_last));
		// A new listener is attached on every bind, so a reused checkbox acts on the current pos.
		holder.cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CheckBox has already toggled itself before onClick, so this flips it back to its
				// pre-click state. The box stays that way if login fails and only changes when a
				// successful reply triggers a redraw.
				holder.cb.setChecked(!holder.cb.isChecked());
				if (!AppConfig.checkLogin(context)) {
					return;
				}
				// After the revert, unchecked means the line is not yet a favourite, so collect is
				// called; checked means it is, so notCollect is called.
				if (!holder.cb.isChecked()) {
					collect(pos);
				}else {
					notCollect(pos);
				}
			}
		});
		// Only the string "0" shows unchecked; "1", null or any other value shows checked.
		if ("0".equals(bean.is_collect)) {
			holder.cb.setChecked(false);
		}else {
			holder.cb.setChecked(true);
		}
	}
	
	
	/**
	 * 取消收藏
	 */
	protected void notCollect(final int pos) {
		Map<String, String> params = new HashMap<String, String>();
		// Both requests send the line number and the direction flag under lineNo and lineud.
		params.put("lineNo", Ts.get(pos).line_no);
		params.put("lineud", Ts.get(pos).is_up_down);
		// 调用功能接口
		WebNetTool.getData(NetAddress.CancelCollectLine, params,
				new WebNetTool.INetBack() {

					@Override
					public void error(String errorMSG) {
						DialogUtil.toast(context, errorMSG);
					}

					@Override
					public void back(MessageRespBean bean) {
						// Success requires a non-null reply with errorcode "0000". Anything else
						// only shows a toast and leaves the row as it was.
						if (bean == null) {
							DialogUtil.toast(context,
									context.getString(R.string.data_error));
							return;
						}
						if (!"0000".equals(bean.getErrorcode())) {
							DialogUtil.toast(context,
									bean.getErrorinfo());
							return;
						}
						DialogUtil.toast(context,
								context.getString(R.string.escshoucang_ok));
						if (choiceBack!=null) {
							choiceBack.back(pos);
						}else {
							Ts.get(pos).is_collect="0";
							notifyDataSetChanged();
						}
						
					}
				});
	}

	/**
	 * 收藏
	 */
	protected void collect(final int pos) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("lineNo", Ts.get(pos).line_no);
		params.put("lineud", Ts.get(pos).is_up_down);
		// 调用功能接口
		WebNetTool.getData(NetAddress.CollectLine, params,
				new WebNetTool.INetBack() {

					@Override
					public void error(String errorMSG) {
						DialogUtil.toast(context, errorMSG);
					}

					@Override
					public void back(MessageRespBean bean) {
						if (bean == null) {
							DialogUtil.toast(context,
									context.getString(R.string.data_error));
							return;
						}
						if (!"0000".equals(bean.getErrorcode())) {
							DialogUtil.toast(context,
									bean.getErrorinfo());
							return;
						}
						DialogUtil.toast(context,
								context.getString(R.string.shoucang_ok));
						// Setting is_collect to "1" and redrawing the list rechecks the box
						// through handleView.
						Ts.get(pos).is_collect = "1";
						notifyDataSetChanged();
					}
				});
	}



	public class MyHolder {
		@ViewInject(id = R.id.cb)
		CheckBox cb;
		@ViewInject(id = R.id.text)
		TextView text;
		@ViewInject(id = R.id.text1)
		TextView text1;
		@ViewInject(id = R.id.text2)
		TextView text2;
		@ViewInject(id = R.id.text3)
		TextView text3;
		
		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}

	

}
