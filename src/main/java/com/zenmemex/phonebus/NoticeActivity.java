/*
 * Lists the saved bus alarms held in AppConfig.noticeService.noticeInfos and lets the user delete
 * them. onResume reloads the adapter from that shared list and its active index each time the
 * screen returns, so alarms added on other screens appear; the list is hidden when empty. A long
 * press asks for confirmation, then removes the alarm, adjusts the service's active index and
 * writes the whole list as JSON under the "notice" preference key. The add button opens the search
 * screen.
 */
package com.zenmemex.phonebus;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.zenmemex.adapter.NoticeListAdapter;
import com.zenmemex.util.PreferenceUtils;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ICallback;
import com.zenrovel.util.DialogUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/** 闹钟列表*/
public class NoticeActivity extends BaseActivity{

	@ViewInject(id = R.id.listview) private ListView listview;
	private NoticeListAdapter noticeListAdapter;
	
	//初始化view
	@ViewInject(id = R.id.title_mid) private TextView title;
	@ViewInject(click="back",id = R.id.title_left) private ImageView title_left;
	@ViewInject(click="back",id = R.id.title_right) private ImageView title_right;
	
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// 跳转添加闹铃页面
			toActivity(SearchActivity.class);
			break;
		default:
			break;
		}
	}
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_notice);
		initView();
	}
	
	/** 初始化页面 */
	private void initView() {
		title.setText(R.string.timetixing);
		// The right title button is shown here as an add icon, and its click goes through back().
		title_right.setVisibility(View.VISIBLE);
		title_right.setImageResource(R.drawable.add_bg);
		noticeListAdapter=new NoticeListAdapter(this);
		listview.setAdapter(noticeListAdapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				DialogUtil.confirm(NoticeActivity.this, "确定要删除该闹铃吗？", new ICallback() {
					public void callback(Activity ctx) {
						// The position indexes the shared alarm list directly, so the adapter must
						// show that list in the same order. Deleting the active alarm stops it and
						// leaves none on; deleting one above it moves the active index down by one.
						if (position == AppConfig.noticeService.getItem()) {
							AppConfig.noticeService.stopNotice();
							AppConfig.noticeService.setItem(-1);
						} else if (position < AppConfig.noticeService.getItem())
							AppConfig.noticeService.setItem(AppConfig.noticeService.getItem() - 1);
						AppConfig.noticeService.noticeInfos.remove(position);
						noticeListAdapter.setTs(AppConfig.noticeService.noticeInfos);
						noticeListAdapter.item=AppConfig.noticeService.getItem();
						//保存闹铃信息
						PreferenceUtils.setPrefString(getApplicationContext(), "notice", JSON.toJSONString(AppConfig.noticeService.noticeInfos));
						noticeListAdapter.notifyDataSetChanged();
					}
				});
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		noticeListAdapter.setTs(AppConfig.noticeService.noticeInfos);
		noticeListAdapter.item=AppConfig.noticeService.getItem();
		noticeListAdapter.notifyDataSetChanged();
		// This is checked after setTs, so Ts holds the current shared list.
		if (noticeListAdapter.Ts.size()==0) {
			listview.setVisibility(View.GONE);
		}else listview.setVisibility(View.VISIBLE);
	}
}
