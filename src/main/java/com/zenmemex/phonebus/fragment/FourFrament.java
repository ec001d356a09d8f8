/*
 * Shows a personal page with a header and an eight-row menu that opens account screens. The header
 * shows either a login prompt or the current user's avatar, nickname and type. setUserInfo
 * rebuilds both the header and the rows from AppConfig.user and AppConfig.userType. onResume calls
 * it, so changes made on other screens appear when the page comes back. Clicks are routed by row
 * position alone, so the order rows are added in setUserInfo decides which screen each label
 * opens.
 */
package com.zenmemex.phonebus.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.talviria.bean.Info;
import com.zenmemex.adapter.PersonTypeListAdapter;
import com.zenmemex.phonebus.BusMsgActivity;
import com.zenmemex.phonebus.GGActivity;
import com.zenmemex.phonebus.MyMoneyActivity;
import com.zenmemex.phonebus.MyMsgActivity;
import com.zenmemex.phonebus.MyShouCangActivity;
import com.zenmemex.phonebus.NoticeActivity;
import com.zenmemex.phonebus.RecordListActivity;
import com.zenmemex.phonebus.UserInfoActivity;
import com.zenmemex.phonebus.base.LoginActivity;
import com.zenmemex.phonebus.base.SettingActivity;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseFinalFragment;
import com.zenrovel.base.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class FourFrament extends BaseFinalFragment {
	@ViewInject(id = R.id.listview)
	private ListView listview;
	@ViewInject(id = R.id.head)
	private ImageView head;
	@ViewInject(id = R.id.name)
	private TextView name;
	@ViewInject(id = R.id.type)
	private TextView type;
	@ViewInject(id = R.id.loginlayout)
	private View loginlayout;
	@ViewInject(id = R.id.title_left, click = "back")
	private ImageView title_left;
	@ViewInject(id = R.id.title_mid, click = "back")
	private TextView title;
	@ViewInject(id = R.id.title_right, click = "back")
	private ImageView title_right;

	private PersonTypeListAdapter personListAdapter;
	private List<Info> infos = new ArrayList<Info>();

	/**
	 * Only the right title icon responds, opening settings; taps on the left and middle fall
	 * through the switch.
	 */
	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			startActivity(new Intent(getActivity(),SettingActivity.class));
			break;
		}
	}

	@Override
	public View setView() {
		return View.inflate(getActivity(), R.layout.fragment_four, null);
	}

	@Override
	public void initView() {
		// Hides the left title button and shows a settings icon on the right.
		title_left.setVisibility(View.GONE);
		title.setText(R.string.person);
		title_right.setVisibility(View.VISIBLE);
		title_right.setImageResource(R.drawable.setting);
		personListAdapter = new PersonTypeListAdapter(getActivity());
		listview.setAdapter(personListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				// The position decides the target: rows 0, 1, 2, 5, 6 and 7 are gated by
				// AppConfig.checkLogin, while rows 3 and 4 open without login.
				switch (index) {
				case 0:
					if (AppConfig.checkLogin(getActivity())) {
						startActivity(new Intent(getActivity(),
								UserInfoActivity.class));
					}
					break;
				case 1:
					if (AppConfig.checkLogin(getActivity())) {
						startActivity(new Intent(getActivity(),
								MyMoneyActivity.class));
					}
					break;
				case 2:
					if (AppConfig.checkLogin(getActivity())) {
						startActivity(new Intent(getActivity(),
								RecordListActivity.class));
					}
					break;
				case 3:
					startActivity(new Intent(getActivity(), NoticeActivity.class));
					break;
				case 4:
					startActivity(new Intent(getActivity(), BusMsgActivity.class));
					break;
				case 5:
					if (AppConfig.checkLogin(getActivity())) {
						startActivity(new Intent(getActivity(),
								MyShouCangActivity.class));
					}
					break;
				case 6:
					if (AppConfig.checkLogin(getActivity())) {
						startActivity(new Intent(getActivity(),
								GGActivity.class));
					}
					break;	
				case 7:
					if (AppConfig.checkLogin(getActivity())) {
						startActivity(new Intent(getActivity(),
								MyMsgActivity.class));
					}
					break;	
				}
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Every view is null-checked, so a call made before the views are bound still rebuilds the
	 * menu rows and only skips the header parts.
	 */
	public void setUserInfo() {
		if (AppConfig.user == null) {
			if (type != null) {
				type.setText("");
			}
			if (head != null) {
				// Loads a fixed drawable through the image loader by its drawable URI, using the
				// same circular options as a real avatar.
				ImageLoaderUtil.imageLoader.displayImage(
						"drawable://2130837696", head,
						ImageLoaderUtil.circleoptions);
			}
			if (name != null) {
				name.setText(R.string.please_login);
			}
			if (loginlayout != null) {
				loginlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The user is checked again at tap time, so a login that happens after
						// this listener was set no longer opens the login screen.
						if (AppConfig.user == null) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}
					}
				});
			}
		} else {
			Log.i("MainActivity", "User:" + JSON.toJSONString(AppConfig.user));
			if (head != null) {
				ImageLoaderUtil.imageLoader.displayImage(
						AppConfig.user.getHeadpic(), head,
						ImageLoaderUtil.circleoptions);
			}
			if (name != null) {
				name.setText(AppConfig.user.getNickname());
			}
			// With no user type the label is the plain normal-type string; otherwise the usertype
			// prefix is followed by typeName.
			if (AppConfig.userType == null) {
				if (type != null) {
					type.setText(R.string.usertype_normal);
				}
			} else {
				if (type != null) {
					type.setText(getString(R.string.usertype)
							+ AppConfig.userType.typeName);
				}
			}
			if (loginlayout != null) {
				loginlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This listener replaces the logged-out one, and checkLogin still gates
						// the profile screen.
						if (AppConfig.checkLogin(getActivity())) {
							startActivity(new Intent(getActivity(),
									UserInfoActivity.class));
						}
					}
				});
			}
		}
		// The list is cleared before being refilled, so repeated resumes do not stack duplicate
		// rows.
		infos.clear();
		infos.add(new Info(getString(R.string.info), R.drawable.my_info, "",
				false));
		if (AppConfig.user != null) {
			// The balance row's detail reads money prefix, balance, yuan suffix; a balance of 12.5
			// shows 12.5 between the two strings.
			infos.add(new Info(getString(R.string.mymoney),
					R.drawable.mymoney, getString(R.string.money)
							+ AppConfig.user.getBalance()
							+ getString(R.string.yuan), false));
		} else {
			infos.add(new Info(getString(R.string.mymoney),
					R.drawable.mymoney, "", false));
		}
		infos.add(new Info(getString(R.string.shuakalist),
				R.drawable.my_cardlist, "", false));
		infos.add(new Info(getString(R.string.surprist), R.drawable.my_notice,
				"", false));
		infos.add(new Info(getString(R.string.gg), R.drawable.kuaixun_g,
				"", false));
		infos.add(new Info(getString(R.string.shoucang), R.drawable.my_shoucang,
				"", false));
		infos.add(new Info(getString(R.string.fabu), R.drawable.fabu1,
				"", false));
		infos.add(new Info(getString(R.string.myxx), R.drawable.my_msg,
				"", false));
		// The fresh list is handed to the adapter and it is told to redraw.
		personListAdapter.setTs(infos);
		personListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here picks up login, logout or balance changes made on other screens.
		setUserInfo();
	}
}
