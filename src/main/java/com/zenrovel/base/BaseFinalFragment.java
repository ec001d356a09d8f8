/*
 * Fragment counterpart of BaseActivity's helpers: it creates a loading dialog when its view is
 * built and offers blank checks, toasts, navigation and version lookups, all resolved through the
 * host activity, so the fragment must be attached when they are called.
 */
package com.zenrovel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.StringUtil;
import com.zenrovel.view.ProgressLoading;

public abstract class BaseFinalFragment extends FinalFragment {

	// 自定义dialog
	public ProgressLoading dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dialog is bound to the host activity and recreated each time the view is built.
		dialog = new ProgressLoading(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 检查空判断
	 * 
	 * @param et
	 * @param string
	 *            提示语
	 * @return 假如为空 返回false
	 */
	public boolean checkBlank(EditText et, String string) {
		// Returns false and toasts the hint when the text is blank.
		String s = et.getText().toString();
		if (StringUtil.isBlank(s)) {
			DialogUtil.toast(getActivity(), string);
			return false;
		}
		return true;
	}

	/**
	 * 通过{@link DialogUtil}显示消息
	 * 
	 * @param msg
	 */
	public void toastShow(String msg) {
		DialogUtil.toast(getActivity(), msg);
	}

	/**
	 * 这里访问本地资源表
	 * 
	 * @param msg
	 */
	public void toastShow(int msg) {
		toastShow(getString(msg));
	}

	/**
	 * @param intent
	 * 
	 * @param end
	 * 
	 * @param requestCode
	 * 
	 *            分发，从当前的activity转到end那个（界面）有返回值
	 */
	public void toActivity(Intent intent, Class<? extends Activity> end,
			int requestCode) {
		// Started from the fragment, so the result comes back to this fragment's onActivityResult.
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(getActivity(), end);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * @param intent
	 * 
	 * @param end
	 * 
	 *            界面跳转，requestCode为0
	 */
	public void toActivity(Intent intent, Class<? extends Activity> end) {

		// A null intent only shows a toast; otherwise the target starts for result with request
		// code 0.
		if (intent == null) {
			toastShow("\u7487\u8702\u5a07\u9422\u2570oActivity(Class<? extends BaseActivity> end)");
			return;
		}
		intent.setClass(getActivity(), end);
		startActivityForResult(intent, 0);
	}

	public void toActivity(Class<? extends Activity> end) {
		Intent intent = new Intent();
		toActivity(intent, end);
	}

	public int getVersionCode() {
		// Falls back to 1 without package info, and getVersionName falls back to an empty string.
		return getPackageInfo() != null ? getPackageInfo().versionCode : 1;
	}

	public String getVersionName() {
		return getPackageInfo() != null ? getPackageInfo().versionName : "";
	}

	private PackageInfo getPackageInfo() {
		PackageManager manager = getActivity().getPackageManager();
		try {
			return manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is logged under the BaseActivity tag and yields null.
			Log.d("BaseActivity", e.getMessage());
			return null;
		}
	}
}
