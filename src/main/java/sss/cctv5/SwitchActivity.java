package sss.cctv5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sss.cctv5.control.SwitchLayout;
import sss.cctv5.interfaces.OnViewChangeListener;
import sss.cctv5.util.Util;

/**
 * The guide pages, swiped sideways, with a dot per page. From Settings ("isSet") it goes
 * back there; on the first run it marks the guide as seen and goes on to the advert.
 */
public class SwitchActivity extends Activity implements OnViewChangeListener, View.OnClickListener {
	private LinearLayout dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstswitch);
		SwitchLayout pages = (SwitchLayout) findViewById(R.id.switchLayoutID);
		pages.setOnViewChangeListener(this);
		// a tap on the last page also ends the guide
		pages.getChildAt(pages.getChildCount() - 1).setOnClickListener(this);
		dots = (LinearLayout) findViewById(R.id.linerLayout_ID);
		for (int i = 0; i < pages.getChildCount(); i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(8, 8, 8, 8);
			dots.addView(dot);
		}
		onViewChange(0);
	}

	@Override
	public void onViewChange(int page) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == page ? R.drawable.guide_dot_white
					: R.drawable.guide_dot_black);
		}
	}

	@Override
	public void onComplete() {
		if (!getIntent().getBooleanExtra("isSet", false)) {
			// "guide": the guide has been seen, so the start goes straight to the advert
			Util.saveBooleanPreference(this, "guide", true);
			startActivity(new Intent(this, Advertisement.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		onComplete();
	}
}
