/*
 * Shows each SearchInfo as a row of two texts, its sname and ename. getView inflates item_search
 * once per row view and keeps a MyHolder in the view's tag, and handleView fills that holder for
 * the given position.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviria.bean.SearchInfo;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 查询列表
 */
public class SearchInfoListAdapter extends BAdapter<SearchInfo> {
    

	public SearchInfoListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		handleView(position, holder);
		return convertView;
	}

	/*
	 * 处理数据
	 */
	private void handleView(final int pos, MyHolder holder) {
		SearchInfo msg = Ts.get(pos);
		// nullToStr stops a null field from reaching setText, and both texts are set on every bind
		// so a recycled row shows no leftover value.
		holder.text1.setText(StrUtil.nullToStr(msg.sname));
        holder.text2.setText(StrUtil.nullToStr(msg.ename));
	}

	

	public class MyHolder {
		@ViewInject(id = R.id.text1)
		TextView text1;
		@ViewInject(id = R.id.text2)
		TextView text2;

		public MyHolder(View view) {

			ViewUtil.inject(this, view);

		}
	}

}
