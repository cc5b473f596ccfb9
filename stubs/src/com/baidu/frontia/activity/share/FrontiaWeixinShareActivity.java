// Stand-in for Baidu Frontia's FrontiaWeixinShareActivity: takes the share callback and finishes.
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;

public class FrontiaWeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/** True when the intent carries a share result; nothing else waits for it here. */
	protected boolean handleIntent() {
		return getIntent() != null && getIntent().getExtras() != null;
	}
}
