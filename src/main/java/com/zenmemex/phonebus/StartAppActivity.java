/*
 * An activity whose initComponentBase does nothing, so it sets no layout itself.
 */
package com.zenmemex.phonebus;

import com.zenrovel.base.BaseActivity;

public class StartAppActivity extends BaseActivity {

	@Override
	protected void initComponentBase() {
	}

}
