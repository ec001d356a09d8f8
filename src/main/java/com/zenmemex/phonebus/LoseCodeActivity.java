/*
 * Screen whose initComponentBase sets up no layout or views.
 */
package com.zenmemex.phonebus;

import com.zenrovel.base.BaseActivity;

public class LoseCodeActivity extends BaseActivity {

	@Override
	protected void initComponentBase() {
	}

}
