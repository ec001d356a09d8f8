/*
 * Lists saved bus lines in rows that slide open to reveal a delete control, and cancels a saved
 * line on the server when that control is tapped. Each row's content view is wrapped in a
 * SlideView whose slide events come back to this adapter, which closes the previously opened row
 * whenever another one slides. Cancelling posts the line number and direction to
 * CancelCollectLine. On success it either hands the position to choiceBack or just redraws the
 * list, because the adapter itself does not remove the item.
 */
package com.zenmemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bean.config.IBack;
import com.talviria.bean.BusLineBase;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.view.SlideView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StrUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 收藏列表适配器
 */
public class ShouCangInfoListAdapter extends BAdapter<BusLineBase> implements
		SlideView.OnSlideListener {
	/**
	 * The row last reported fully open (status 2), so that the next row to slide can close it.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	public IBack back;

	public IBack getBack() {
		return back;
	}

	public void setBack(IBack back) {
		this.back = back;
	}

	

	public ShouCangInfoListAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		// Every row this getView returns is a SlideView built below, so the cast holds for
		// recycled rows.
		SlideView slideView = (SlideView) convertView;
		if (slideView == null) {
			View itemView = View.inflate(context, R.layout.list_item, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);

			holder = new MyHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
		} else {
			holder = (MyHolder) slideView.getTag();
		}
		final BusLineBase item = Ts.get(position);
		// The item keeps a reference to the row view now showing it. shrink closes any slide state
		// the recycled view carried over from another item.
		item.slideView = slideView;
		item.slideView.shrink();
		handleView(position, holder);
		return slideView;
	}

	/*
	 * 处理数据以及点击事件
	 */
	private void handleView(final int pos, MyHolder holder) {
		BusLineBase item = Ts.get(pos);
		holder.text.setText(StrUtil.nullToStr(item.line_name));
		holder.text1.setText("首 "+StrUtil.nullToStr(item.first_bus_time)+" -- "+"末 "+StrUtil.nullToStr(item.last_bus_time));
		holder.text2.setText(StrUtil.nullToStr(item.station_first));
		holder.text3.setText(StrUtil.nullToStr(item.station_last));
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notCollect(pos);
			}
		});
	}

	/**
	 * 取消收藏
	 * 
	 * @param pos
	 */
	protected void notCollect(final int pos) {
		Map<String, String> map = new HashMap<String, String>();
		// pos is the position captured when the row was bound, and the item is read from Ts at
		// that index when the tap happens.
		map.put("lineNo", Ts.get(pos).line_no);
		map.put("lineud", Ts.get(pos).is_up_down);
		WebNetTool.getData(NetAddress.CancelCollectLine, map,
				new WebNetTool.INetBack() {
					@Override
					public void error(String error) {
						DialogUtil.toast(context, error);
					}

					@Override
					public void back(MessageRespBean data) {
						if (data == null) {
							DialogUtil.toast(context,
									context.getString(R.string.data_error));
						} else {
							if ("0000".equals(data.getErrorcode())) {
								DialogUtil.toast(context,context.getString(R.string.escshoucang_ok));
								 // When choiceBack is set, the caller decides how to drop the
								 // item. Without it the list is only redrawn, so the cancelled
								 // line stays in Ts.
								 if(choiceBack!=null){
									 choiceBack.back(pos);
								 }else{
									 notifyDataSetChanged();
								 }
							} else {
								DialogUtil.toast(context, data.getErrorinfo());
							}
						}
					}
				});
	}

	public class MyHolder {
		@ViewInject(id = R.id.text)
		TextView text;
		@ViewInject(id = R.id.text1)
		TextView text1;
		@ViewInject(id = R.id.text2)
		TextView text2;
		@ViewInject(id = R.id.text3)
		TextView text3;
		@ViewInject(id = R.id.holder)
		View deleteHolder;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}

	public boolean istrue = false;

	public ChoiceBack choiceBack;

	public interface ChoiceBack {
		public void back(int position);
	}

	@Override
	public void onSlide(View view, int status) {
		// Sliding any row other than the recorded one closes the recorded one. Statuses other than
		// 2 do not replace the record.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

}
