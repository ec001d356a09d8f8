/*
 * Stand-in for the JPush SDK's JPushInterface (a push service that cannot be reached here): no pushes
 * arrive; setting an alias and tags succeeds (code 0, on the main looper) with the values given, and the
 * tags are kept (getTags()). Only a test's own call of answerNextForTest may set another answer (e.g. 6002,
 * a time-out) for the next setting.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static int nextCode;
	private static Set<String> tags;

	/** forgets the tags kept so far; the next setting answers code */
	public static void answerNextForTest(int code) {
		nextCode = code;
		tags = null;
	}

	/** the tags of the last setting that succeeded (null if none) */
	public static Set<String> getTags() {
		return tags;
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		final int code = nextCode;
		nextCode = 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (code == 0 && tags != null)
					JPushInterface.tags = new HashSet<String>(tags);
				callback.gotResult(code, alias, tags);
			}
		});
	}
}
