/*
 * Drives the search screen through typed queries and checks the rows its list shows, the screen a
 * picked line or station opens with its extras, and the history kept in the "his" preference. rows
 * reads every row by asking the adapter to build it, and search types a query and awaits an exact
 * row text, so a check passes only once the answer for that query has replaced the previous rows.
 * The second test saves the unknown city "0999" first and expects the server's reason as a toast
 * with an empty list.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.talviria.bean.BusLineBase;
import com.zenmemex.phonebus.BusLineDetailActivity;
import com.zenmemex.phonebus.NearByLineActivity;
import com.zenmemex.phonebus.SearchActivity;
import com.zenmemex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J9: searching lines and stations, and the search history. */
public class SearchTest extends AppTest {

	/** the texts of the list's rows */
	static String rows(ListView l) {
		// Each row is built through getView with a null convertView instead of read from the
		// ListView's children, so rows not laid out still count; texts are joined by single spaces
		// and trimmed, e.g. two rows give "西郊公园 人民公园" and no rows give "".
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			b.append(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.text)).getText()).append(' ');
		return b.toString().trim();
	}

	private static String search(SearchActivity s, String text, String expected) {
		ListView l = s.findViewById(R.id.listView1);
		type(s, R.id.title_mid, text);
		// Awaiting the exact text rather than a row count matters because the previous query's
		// rows stay on screen until the new answer replaces them.
		await(() -> rows(l).equals(expected));
		return rows(l);
	}

	private static SearchActivity open() {
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	@Test
	public void findsLinesAndStationsAndKeepsTheHistory() {
		SearchActivity s = open();
		ListView l = s.findViewById(R.id.listView1);
		assertEquals(0, l.getAdapter().getCount());

		search(s, "2", "2路");
		l.performItemClick(l, 0, 0);
		Intent line = started(s);
		assertEquals(BusLineDetailActivity.class.getName(), line.getComponent().getClassName());
		assertEquals("2", JSON.parseObject(line.getStringExtra("line"), BusLineBase.class).line_no);

		// While results are listed the history header is hidden; it shows again below when the
		// text is emptied.
		search(s, "公园", "西郊公园 人民公园");
		assertEquals(View.GONE, s.findViewById(R.id.his).getVisibility());
		l.performItemClick(l, 1, 1);
		Intent station = started(s);
		assertEquals(NearByLineActivity.class.getName(), station.getComponent().getClassName());
		assertEquals("人民公园", station.getStringExtra("stationstr"));

		// an empty text shows the history, newest first, also on the next visit
		search(s, "", "人民公园 2路");
		assertEquals(View.VISIBLE, s.findViewById(R.id.his).getVisibility());
		// a search cleared before its answer came keeps the history
		type(s, R.id.title_mid, "公园");
		type(s, R.id.title_mid, "");
		long asked = System.currentTimeMillis();
		await(() -> System.currentTimeMillis() > asked + 500);
		assertEquals("人民公园 2路", rows(l));
		// A new screen reads the history back from the preference; clear empties both the list and
		// the stored array to "[]", and a third screen shows nothing.
		SearchActivity again = open();
		assertEquals("人民公园 2路", rows((ListView) again.findViewById(R.id.listView1)));
		again.findViewById(R.id.clear).performClick();
		assertEquals("", rows((ListView) again.findViewById(R.id.listView1)));
		assertEquals("[]", PreferenceUtils.getPrefString(AppConfig.context, "his", ""));
		assertEquals("", rows((ListView) open().findViewById(R.id.listView1)));
	}

	@Test
	public void aRefusedSearchShowsTheServersReason() {
		AppConfig.getSharedPreferences().edit().putString("cityno", "0999").commit();
		SearchActivity s = open();
		type(s, R.id.title_mid, "1");
		await(() -> "不支持的城市0999".equals(toast()));
		assertEquals(0, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
	}
}
