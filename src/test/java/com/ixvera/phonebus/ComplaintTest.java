/*
 * Walks a rider from the home line list through a line's detail to the complaint screens. It
 * checks the customer-service dial popup, the form's required fields, a gallery photo uploaded as
 * JPEG, and that a later complaint carries no earlier photo. Each screen is built from the intent
 * the previous one started, so the steps must run in this order. The server's store is read under
 * its own lock because the app's requests change it while the test runs. Native graphics mode lets
 * the picked file be decoded as a real image.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.busserver.Store;
import com.zenmemex.phonebus.BusLineDetailActivity;
import com.zenmemex.phonebus.TouSuActivity;
import com.zenmemex.phonebus.TouSuAddActivity;
import com.zenmemex.phonebus.base.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** J17: a complaint about a line, with a photo from the gallery, and the customer-service call. Pictures are decoded as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplaintTest extends AppTest {

	/**
	 * Returns the popup the application showed most recently, so each step reads it right after
	 * the click that opens it.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int complaints() {
		// Counting under the store's lock keeps the size consistent while a submit in flight adds
		// to the list.
		synchronized (server.store()) {
			return server.store().complaints.size();
		}
	}

	@Test
	public void aComplaintWithAPhotoIsKeptAndTheServiceNumberOffered() throws Exception {
		MainActivity main = riderAtHome();
		ListView list = main.firstFragment.getView().findViewById(R.id.listView1);
		await(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		BusLineDetailActivity detail = Robolectric.buildActivity(BusLineDetailActivity.class, started(main)).setup().get();
		click(detail, R.id.text4);
		TouSuActivity tousu = Robolectric.buildActivity(TouSuActivity.class, started(detail)).setup().get();

		// the service number row offers the call
		click(tousu, R.id.line2);
		// Confirming the popup must start a dial intent for the service number and close the
		// popup.
		popup().getContentView().findViewById(R.id.ok).performClick();
		Intent call = started(tousu);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:000-0000-0000", call.getDataString());
		assertFalse(popup().isShowing());

		click(tousu, R.id.line1);
		TouSuAddActivity add = Robolectric.buildActivity(TouSuAddActivity.class, started(tousu)).setup().get();
		assertEquals("1路", ((TextView) add.findViewById(R.id.gjxl)).getText().toString());
		// Later checks use offsets from this count: the first complaint sent here is at before,
		// the second at before + 1.
		int before = complaints();
		type(add, R.id.myname, "李四");
		// Each submit with a required field still empty only toasts; after the 500 ms wait below,
		// the unchanged count shows no complaint was sent.
		click(add, R.id.title_right1);
		assertEquals("请输入手机号码", toast());
		type(add, R.id.phonenumber, "13800000002");
		click(add, R.id.title_right1);
		assertEquals("请输入问题描述", toast());
		later(500);
		assertEquals(before, complaints());

		// the rider picks a picture from the gallery
		click(add, R.id.img);
		popup().getContentView().findViewById(R.id.text2).performClick();
		Intent pick = started(add);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bus.jpg");
		// A real 64x48 JPEG is written to the cache directory and handed back as the picker's
		// result with a file URI, as a gallery would return.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		type(add, R.id.miaoshu, "司机没有等乘客坐稳就开车");
		click(add, R.id.title_right1);
		await(() -> complaints() == before + 1);
		Store.Complaint c = server.store().complaints.get(before);
		assertEquals("李四", c.name);
		assertEquals("13800000002", c.mobile);
		assertEquals("1路", c.lineNo);
		assertEquals("司机没有等乘客坐稳就开车", c.description);
		assertEquals(2, c.userid);
		// The stored photo is a URL; its part from "/img/" onward is the key under which the store
		// keeps the uploaded bytes, and 0xFF 0xD8 is the JPEG start marker.
		byte[] photo = server.store().files.get(c.photo.substring(c.photo.indexOf("/img/")));
		assertEquals((byte) 0xFF, photo[0]);
		assertEquals((byte) 0xD8, photo[1]);
		// The form finishes only after the server has answered, so the test waits for it before
		// reading the toast.
		await(add::isFinishing);
		assertEquals("投诉已提交", toast());

		// a second complaint without a photo does not send the first one's picture again
		click(tousu, R.id.line1);
		add = Robolectric.buildActivity(TouSuAddActivity.class, started(tousu)).setup().get();
		type(add, R.id.phonenumber, "13800000002");
		type(add, R.id.myname, "李四");
		type(add, R.id.miaoshu, "车内太热");
		click(add, R.id.title_right1);
		await(() -> complaints() == before + 2);
		// No image was picked on this form, so the second complaint must reach the store with a
		// null photo.
		assertNull(server.store().complaints.get(before + 1).photo);

		// the photo picker answers a picture the media store holds no row for: the form says it finds no photo
		click(tousu, R.id.line1);
		// A third form is opened only to check the picker result path; nothing is submitted.
		add = Robolectric.buildActivity(TouSuAddActivity.class, started(tousu)).setup().get();
		click(add, R.id.img);
		popup().getContentView().findViewById(R.id.text2).performClick();
		// This media URI has no row behind it, so resolving it to a file fails and the form must
		// toast cannot_find_photo.
		Uri picked = Uri.parse("content://media/picker/0/1");
		shadowOf(add).receiveResult(started(add), Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(add.getString(R.string.cannot_find_photo), toast());
	}
}
