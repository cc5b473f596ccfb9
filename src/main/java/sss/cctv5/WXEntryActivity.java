/*
 * Passes intent handling unchanged to the Weixin share activity it extends.
 */
package sss.cctv5;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity {

	@Override
	protected boolean handleIntent() {
		return super.handleIntent();
	}

}
