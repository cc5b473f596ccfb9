package sss.cctv5;

import android.app.Activity;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Not a test (CI skips it): runs the app from its launcher against the backend replacement, taps
 * through the guide and the advert as a user would, and prints each screen it reaches with its
 * visible texts. README: "Start the app".
 */
public class AppRun extends ServerCase {
	@Test
	public void run() {
		// a phone on Wi-Fi, so the advert's image loads
		StartTest.net(this, ConnectivityManager.TYPE_WIFI);
		show(start(StartActivity.class, null));
		SwitchActivity guide = follow(SwitchActivity.class);
		show(guide);
		StartTest.guide(guide);
		Advertisement ad = follow(Advertisement.class);
		show(ad);
		StartTest.tap(ad.findViewById(R.id.advertise_next));
		HomeActivity home = follow(HomeActivity.class);
		waitUntil(() -> HomeTest.titles(home).size() > 1);
		StartTest.idleFor(100);
		show(home);
	}

	private static void show(Activity a) {
		List<String> texts = new ArrayList<String>();
		texts(a.getWindow().getDecorView(), texts);
		System.out.println("== " + a.getClass().getSimpleName() + "\n   " + String.join(" | ", texts));
	}

	/** Adds the texts of the TextViews on screen under v that no later sibling with a background covers. */
	private static void texts(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).length() > 0)
			out.add(((TextView) v).getText().toString());
		if (!(v instanceof ViewGroup))
			return;
		ViewGroup g = (ViewGroup) v;
		for (int i = 0; i < g.getChildCount(); i++) {
			Rect r = new Rect(), s = new Rect();
			boolean shown = g.getChildAt(i).isShown() && g.getChildAt(i).getGlobalVisibleRect(r);
			for (int j = i + 1; shown && j < g.getChildCount(); j++) {
				View c = g.getChildAt(j);
				shown = !(c.isShown() && c.getBackground() != null && c.getGlobalVisibleRect(s) && s.contains(r));
			}
			if (shown)
				texts(g.getChildAt(i), out);
		}
	}
}
