/*
 * Shows each UserType as a single text row with its typeName. Row views are recycled through a
 * MyHolder kept in each view's tag, and handleView refills the text on every bind.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviria.bean.UserType;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 用户类别 适配器
 */
public class UserTypeListAdapter extends BAdapter<UserType> {

	public UserTypeListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		// A view is inflated only when no recycled one is given; otherwise its tagged holder is
		// reused, which is why the tag is set right after the holder is made.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_usertype, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		handleView(position, holder);
		return convertView;
	}

	private void handleView(final int pos, MyHolder holder) {
		UserType item = Ts.get(pos);
		holder.text.setText(StrUtil.nullToStr(item.typeName));
	}

	public class MyHolder {
		@ViewInject(id = R.id.text)
		TextView text;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}

}
