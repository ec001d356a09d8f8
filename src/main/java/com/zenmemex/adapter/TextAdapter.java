/*
 * Single-choice list of strings: the row whose position equals selectItem is drawn orange and
 * every other row dark grey. Setting the selection only updates the field, so the caller must
 * refresh the list, for example with notifyDataSetChanged, before the colors change.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 单选文字列表，选中行为橙色
 */
public class TextAdapter extends BAdapter<String> {

	/**
	 * Defaults to 0, so the first row appears selected until another position is set.
	 */
	private int selectItem;

	public TextAdapter(Context context) {
		super(context);
	}

	public int getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * 进入时已选的一项
	 */
	public void setItem(int item) {
		setSelectItem(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_text, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		holder.text.setText(Ts.get(position));
		holder.text.setTextColor(position == selectItem ? 0xffec6925 : 0xff333333);
		return convertView;
	}

	public class MyHolder {
		@ViewInject(id = R.id.text)
		TextView text;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}
}
