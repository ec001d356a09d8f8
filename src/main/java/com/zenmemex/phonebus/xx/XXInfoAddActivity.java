/*
 * First step of posting a message: the user types a title and body, picks photos into a grid and
 * optionally one video, then moves on to XXInfoAddActivity2. Every clickable view is bound through
 * ViewInject to back, which dispatches on the view id. Picked media return through
 * onActivityResult, which turns each Uri into a file path with getPath. Photo paths are appended
 * to the adapter, while a video path replaces the previous one and its thumbnail is shown on the
 * video button.
 */
package com.zenmemex.phonebus.xx;

import android.content.Intent;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.zenmemex.adapter.ImgAddAdapter;
import com.zenmemex.util.MyIntentUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发布信息第一步：标题、内容、图片和视频，下一步到XXInfoAddActivity2支付
 */
public class XXInfoAddActivity extends BaseActivity {
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right1)
	private TextView title_right1;
	@ViewInject(id = R.id.tit)
	private EditText tit;
	@ViewInject(id = R.id.et)
	private EditText et;
	@ViewInject(id = R.id.gridview)
	private GridView gridview;
	@ViewInject(click = "back", id = R.id.imgadd)
	private ImageView imgadd;
	@ViewInject(click = "back", id = R.id.vedioadd)
	private ImageView vedioadd;

	/** 选中的图片路径 */
	private ImgAddAdapter adapter;
	private String vedioStr;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.imgadd:
			MyIntentUtil.SysTools.selectFromLocal(this);
			break;
		case R.id.vedioadd:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
					AppConfig.ACTION_GET_VEDIO_LOCAL);
			break;
		case R.id.title_right1:
			// Because of &&, the content check runs only when the title check returns true.
			if (checkBlank(tit, getString(R.string.please_enter_tit))
					&& checkBlank(et, getString(R.string.please_enter_content))) {
				Intent intent = new Intent(this, XXInfoAddActivity2.class);
				intent.putExtra("title", tit.getText().toString());
				intent.putExtra("content", et.getText().toString());
				// Photo paths travel as JSON text of the adapter's list, and vedioStr is null when
				// no video was chosen.
				intent.putExtra("urls", JSON.toJSONString(adapter.Ts));
				intent.putExtra("vedioStr", vedioStr);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_xxinfoadd);
		title.setText(R.string.msgfabu);
		title_right1.setText(R.string.l1_next);
		title_right1.setVisibility(View.VISIBLE);
		adapter = new ImgAddAdapter(this);
		gridview.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a Uri are dropped before any request code is
		// checked.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String path = getPath(data.getData());
		// The same not-found toast is shown for an unresolvable video as for a photo.
		if (path == null) {
			DialogUtil.toast(this, getString(R.string.cannot_find_photo));
		} else if (requestCode == AppConfig.ACTION_GET_PIC_LOCAL) {
			adapter.add(path);
			adapter.notifyDataSetChanged();
		} else if (requestCode == AppConfig.ACTION_GET_VEDIO_LOCAL) {
			vedioStr = path;
			vedioadd.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
		}
	}

	/** 相册返回的Uri对应的文件路径 */
	private String getPath(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		// When the resolver returns no cursor, the Uri's path part is returned as-is.
		if (cursor == null) {
			return uri.getPath();
		}
		int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		// An empty cursor or a provider without a DATA column yields null, which the caller
		// reports with a toast.
		String path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
		cursor.close();
		return path;
	}
}
