/*
 * Robolectric tests of the app's version update. setUp makes the installed version 1.9 and has the
 * server announce 1.10; the main screen and the settings row then offer it, and update() taps the
 * dialog and checks the DownloadManager request. complete() plays the system's role by writing the
 * file, marking the request successful and broadcasting completion; install() then looks among the
 * started intents for the install view. archive() sets the app's own signature and the downloaded
 * archive's signature, so tests can check that only an archive signed like the app is installed.
 * The UpdateManager tests drive its own downloader through pause and resume from the notification,
 * and the missing SD card path.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.fileDown.Downloader;
import com.common.sql.UpdateManager;
import com.zenmemex.phonebus.base.MainActivity;
import com.zenmemex.phonebus.base.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

/** J34: the version update from the main screen, the settings row and UpdateManager. */
public class UpdateTest extends AppTest {
	/**
	 * The MIME type the install intent must carry.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	private Context app;
	private DownloadManager dm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// 1.10 against 1.9: compared as text, "1.9" would sort after "1.10", so these tests expect
		// an offer only when the parts are compared as numbers.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		server.store().version.version = "1.10";
	}

	private String apkUrl() {
		return server.httpBase() + "/app/phonebus.apk";
	}

	private byte[] apk() {
		return server.store().files.get("/app/phonebus.apk");
	}

	/** the one download asked for: its id */
	private long download() {
		// The await waits until exactly one request has been made; that request's id is then read
		// from the first row of an unfiltered query.
		await(() -> shadowOf(dm).getRequestCount() == 1);
		Cursor c = dm.query(new DownloadManager.Query());
		assertTrue(c.moveToFirst());
		return c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
	}

	/** the system's part: the download manager has written the file and tells the app it is done */
	private void complete(long id, File file) throws Exception {
		// The public Download directory may not exist in the test sandbox, so it is created before
		// the server's APK bytes are written there.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), apk());
		ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
		// Marks the request successful so that the app, when it queries the id after the
		// broadcast, sees a finished download.
		r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Runs the work the broadcast queued on the main looper.
		later(0);
	}

	/** the system's package parser: the file is an archive of pkg signed with sig (the app itself is signed "0a0b") */
	private void archive(File file, String pkg, String sig) {
		// The app's own signature is reset on each call, so only the archive's signature differs
		// between calls.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0a0b") };
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.signatures = new Signature[] { new Signature(sig) };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), p);
	}

	private static Intent install(Activity a) {
		// Drains the started intents in order, dropping the ones that are not ACTION_VIEW; null
		// once none is left.
		for (Intent i; (i = started(a)) != null;)
			if (Intent.ACTION_VIEW.equals(i.getAction()))
				return i;
		return null;
	}

	/** taps "update": the server's APK is asked of the download manager for Download/data.apk */
	private long update(AlertDialog d) throws Exception {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		long id = download();
		DownloadManager.Request r = shadowOf(dm).getRequest(id);
		assertEquals(Uri.parse(apkUrl()), shadowOf(r).getUri());
		// Where the app is expected to have asked the download manager to save the file:
		// Download/data.apk on external storage.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "data.apk");
		assertEquals(Uri.fromFile(file), shadowOf(r).getDestination());
		return id;
	}

	@Test
	public void theMainScreenOffersTheNewVersionDownloadsItAndInstallsIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update check runs after start-up, so the dialog appears only once the server
		// answers.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，请更新版本", shadowOf(d).getTitle().toString());
		long id = update(d);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "data.apk");

		complete(id, file);
		// The completed download leads straight to an install view of the saved file with the APK
		// type.
		Intent i = install(main);
		assertEquals(Uri.fromFile(file), i.getData());
		assertEquals(APK, i.getType());
	}

	@Test
	public void theSettingsRowDownloadsTheNewVersionAndInstallsOnlyOurOwnSignedApp() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = settings.findViewById(R.id.listview);
		// The red mark on row 4 shows once the check has found a newer version; the click only
		// offers a dialog after that.
		await(() -> list.getAdapter().getView(4, null, list).findViewById(R.id.red).getVisibility() == View.VISIBLE);
		list.performItemClick(null, 4, 4);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server.store().version.content, shadowOf(d).getMessage().toString());
		long id = update(d);
		// The settings screen keeps its own progress dialog open while the download runs.
		assertTrue(settings.dialog.isShowing());
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "data.apk");

		// Signed 0c0d while the app is signed 0a0b: no install is started, yet the dialog still
		// closes.
		archive(file, app.getPackageName(), "0c0d");
		complete(id, file);
		assertNull(install(settings));
		assertFalse(settings.dialog.isShowing());

		archive(file, app.getPackageName(), "0a0b");
		// The same download id completes a second time, now with a matching signature, and the
		// install view follows.
		complete(id, file);
		Intent i = install(settings);
		assertEquals(file.getAbsolutePath(), i.getData().getPath());
		assertEquals(APK, i.getType());
	}

	@Test
	public void theInstalledVersionIsNotOffered() {
		// The server announces the installed version; after two seconds neither screen has shown a
		// dialog and the red mark stays hidden.
		server.store().version.version = "1.9";
		Robolectric.buildActivity(MainActivity.class).setup();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		long answered = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > answered);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ListView list = settings.findViewById(R.id.listview);
		assertEquals(View.GONE, list.getAdapter().getView(4, null, list).findViewById(R.id.red).getVisibility());
	}

	@Test
	public void theSettingsRowOfflineOffersNothing() {
		// No active network, so tapping the update row shows no dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = settings.findViewById(R.id.listview);
		list.performItemClick(null, 4, 4);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** a text of the update notification as the status bar shows it ("" before it is posted) */
	private String shown(NotificationManager nm, int id) {
		// The notification is read by id 0, and its RemoteViews are applied to real views so the
		// text can be read.
		android.app.Notification n = shadowOf(nm).getNotification(0);
		return n == null ? "" : ((TextView) n.contentView.apply(app, null).findViewById(id)).getText().toString();
	}

	@Test
	public void updateManagerDownloadsWithProgressPauseAndResume() throws Exception {
		// 8 << 20 = 8,388,608 random bytes (fixed seed 2), large enough for the download to be
		// caught part-way; the real APK is served again in finally.
		byte[] apk = apk(), big = new byte[8 << 20];
		new java.util.Random(2).nextBytes(big);
		server.keep("/app/phonebus.apk", big);
		try {
			updateManager(big);
		} finally {
			server.keep("/app/phonebus.apk", apk);
		}
	}

	@Test
	public void updateManagerWithoutAnSdCardSaysSoAndClosesItsDialog() {
		// External storage is reported removed, so the manager must toast and close its dialog
		// without writing jwxx.apk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		UpdateManager um = new UpdateManager(Robolectric.buildActivity(Activity.class).setup().get());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("flag", "0");
		map.put("versionCode", "1.10");
		map.put("appurl", apkUrl());
		um.setmHashMap(map);
		await(() -> "SD卡文件没有找到".equals(toast()) && !um.dia.isShowing());
		assertFalse(new File("jwxx.apk").exists());
	}

	private void updateManager(byte[] apk) throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateManager um = new UpdateManager(a);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("flag", "1");
		map.put("versionCode", "1.10");
		map.put("content", "新版本");
		map.put("appurl", apkUrl());
		um.setmHashMap(map);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The manager saves to its own download path under the name jwxx.apk, and the archive
		// there is given the app's signature so the final install is allowed.
		File file = new File(um.getAppdownloadPath() + "jwxx.apk");
		archive(file, app.getPackageName(), "0a0b");

		// the user pauses early: once the download has started (run task by task, as the progress
		// queues fast), the download thread may write a piece but not count it while we hold it
		long end = System.currentTimeMillis() + 15000;
		// Runs main-looper tasks one at a time, within 15 seconds, until the manager's dialog has
		// been created and then dismissed.
		while (um.dia == null || um.dia.isShowing()) {
			assertTrue(System.currentTimeMillis() < end);
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The downloader is a private field, read by reflection so the test can lock on it.
		java.lang.reflect.Field f = UpdateManager.class.getDeclaredField("downloader");
		f.setAccessible(true);
		Downloader dl = (Downloader) f.get(um);
		synchronized (dl) {
			byte[] head = new byte[4];
			// Polls the file until its first 4 bytes equal the APK's, so at least one piece has
			// been written before the pause is sent.
			while (!Arrays.equals(head, Arrays.copyOf(apk, 4)))
				try (java.io.RandomAccessFile r = new java.io.RandomAccessFile(file, "r")) {
					r.readFully(head);
				}
			((android.content.BroadcastReceiver) um.getPauseReceiver()).onReceive(a, new Intent(UpdateManager.UPDATEAPPPAUSEBROADCAST));
		}
		// Once the thread stops, later(0) runs the notification update: the button offers start,
		// the progress shows a percentage with two decimals, and the file is still incomplete.
		await(() -> !dl.isdownloading());
		later(0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("开  始", shown(nm, R.id.update_app_pause));
		assertTrue(shown(nm, R.id.update_app_progress).matches("\\d+\\.\\d\\d%"));
		assertFalse(Arrays.equals(apk, Files.readAllBytes(file.toPath())));

		// the notification's button resumes
		app.sendBroadcast(new Intent(UpdateManager.UPDATEAPPPAUSEBROADCAST));
		// A one-element array lets the lambda store the intent it finds.
		Intent[] i = new Intent[1];
		await(() -> (i[0] = install(a)) != null);
		// When the download finishes, the notification is removed, the file equals the served
		// bytes and the install view points at it.
		assertNull(shadowOf(nm).getNotification(0));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(file.getAbsolutePath(), i[0].getData().getPath());
	}
}
