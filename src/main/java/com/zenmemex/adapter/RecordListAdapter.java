/*
 * Binds a list of DanInfo records into rows that show a line number, a pay time, an amount and a
 * pay-type or state label. getView reuses a recycled row and its MyHolder tag, or inflates one of
 * two row layouts chosen by the current user's type, state and audit-state fields, then hands the
 * row to handleView. When all three fields are "1", handleView also wires button_delete to send a
 * request to the KCFreezeUser address and toast the result.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.talviria.bean.DanInfo;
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

/**
 * 消费记录列表适配器
 */
public class RecordListAdapter extends BAdapter<DanInfo> {

	public RecordListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		// The layout is picked only when a row is first inflated, so a recycled row keeps the
		// layout it was created with.
		if (convertView == null) {
              if("1".equals(AppConfig.user.getType())&&"1".equals(AppConfig.user.getState())&&"1".equals(AppConfig.user.getAduitstate())){
                  convertView = LayoutInflater.from(context).inflate(R.layout.item_dan, null);
              }else{
                  convertView = LayoutInflater.from(context).inflate(R.layout.item_dan1, null); 
              }
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		handleView(position, holder);
		return convertView;
	}

	private void handleView(final int pos, MyHolder holder) {
		// Ts is the adapter's item list, and pos indexes it directly.
		DanInfo danInfo = Ts.get(pos);
		holder.text3.setText(StrUtil.nullToStr(danInfo.getPayType()));//支付方式
		holder.text1.setText(StrUtil.nullToStr(danInfo.lineno));
		holder.text2.setText(StrUtil.nullToStr(danInfo.paytime));
		holder.money.setText(StrUtil.nullToStr(danInfo.amount));
        // This overwrites the text3 and money values set above. An amount of exactly "-0.00" or
        // "+0.00" shows the freePay label with the ci1 or ci2 text instead of a number, and any
        // other amount shows its state from getOayState. The test is a string match, so "0.00"
        // with no sign falls to the last branch.
        if("-0.00".equals(danInfo.amount)){
        	holder.text3.setText(context.getString(R.string.freePay));
            holder.money.setText(context.getString(R.string.ci1));
        }else if("+0.00".equals(danInfo.amount)){
        	holder.text3.setText(context.getString(R.string.freePay));
            holder.money.setText(context.getString(R.string.ci2));
        }else{
        	holder.text3.setText(StrUtil.nullToStr(danInfo.getOayState()));//状态
            holder.money.setText(StrUtil.nullToStr(danInfo.amount));
        }
		// The colour depends only on the sign: "+12.00" gets the fixed colour, while "-12.00", an
		// unsigned value or null gets black. Both branches set a colour because the TextView may
		// be recycled from a row that had the other one.
		if(danInfo.amount != null && danInfo.amount.startsWith("+")){
			holder.money.setTextColor(Color.parseColor("#46b035"));
		}else{
			holder.money.setTextColor(Color.BLACK);
		}
		if("1".equals(AppConfig.user.getType())&&"1".equals(AppConfig.user.getState())&&"1".equals(AppConfig.user.getAduitstate())){
			holder.button_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Map<String, String> map = new HashMap<String, String>();
					// The request map is empty. An errorcode of "0000" counts as success, any
					// other code toasts the server's errorinfo, and a null response toasts
					// data_error.
					WebNetTool.getData(NetAddress.KCFreezeUser, map, new WebNetTool.INetBack() {
						@Override
						public void error(String error) {
							DialogUtil.toast(context, error);
						}

						@Override
						public void back(MessageRespBean data) {
							if (data == null) {
								DialogUtil.toast(context, context.getString(R.string.data_error));
							} else if ("0000".equals(data.getErrorcode())) {
									DialogUtil.toast(context, context.getString(R.string.dongjie_ok));
								} else {
								DialogUtil.toast(context, data.getErrorinfo());
							}
						}

					});
				}
			});
			
		}
	}

	public class MyHolder {
		@ViewInject(id = R.id.text)
		TextView text1;
		@ViewInject(id = R.id.text1)
		TextView text2;
		@ViewInject(id = R.id.text2)
		TextView text3;
		@ViewInject(id = R.id.money)
		TextView money;
	    @ViewInject(id = R.id.img)
		ImageView img;
		@ViewInject(id = R.id.button_delete)
		View button_delete;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}

}
