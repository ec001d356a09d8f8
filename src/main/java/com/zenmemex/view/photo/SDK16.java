/*
 * Static wrapper for View.postOnAnimation, which exists only from API level 16, so callers must
 * check the device level first.
 */
package com.zenmemex.view.photo;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Wrapper for API level 16 calls.
 */
@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
