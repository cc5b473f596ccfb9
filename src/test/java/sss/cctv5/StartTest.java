package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

/** The launcher, the guide on the first run, the advert, then Home. */
public class StartTest extends ServerCase {
	/** The active network: a ConnectivityManager type, or -1 for none. */
	static void net(ServerCase t, int type) {
		shadowOf((ConnectivityManager) t.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** Lets ms of the app's clock pass. */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The window point at a fraction (fx, fy) of the view. */
	static float[] at(View v, float fx, float fy) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		return new float[] { p[0] + v.getWidth() * fx, p[1] + v.getHeight() * fy };
	}

	/** A finger on the view's window: down at a, ten 10 ms moves to b, up (after holdMs held still). */
	static void drag(View v, float[] a, long holdMs, float[] b) {
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, down, a);
		idleFor(holdMs);
		for (int i = 1; i <= 10; i++) {
			idleFor(10);
			touch(v, MotionEvent.ACTION_MOVE, down, new float[] { a[0] + (b[0] - a[0]) * i / 10, a[1] + (b[1] - a[1]) * i / 10 });
		}
		touch(v, MotionEvent.ACTION_UP, down, b);
		// Robolectric draws no frames, so a scroll that drawing steps (the guide's) is stepped here
		for (int f = 0; f < 30; f++) {
			idleFor(16);
			v.computeScroll();
		}
	}

	/** A swipe across the view from fx1 to fx2 of its width, at half its height. */
	static void swipe(View v, float fx1, float fx2) {
		drag(v, at(v, fx1, 0.5f), 0, at(v, fx2, 0.5f));
	}

	/** A tap on the middle of the view. */
	static void tap(View v) {
		drag(v, at(v, 0.5f, 0.5f), 50, at(v, 0.5f, 0.5f));
	}

	private static void touch(View v, int action, long down, float[] p) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
		v.getRootView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** Swipes through the guide's pages and taps the last one. */
	static void guide(SwitchActivity guide) {
		View pages = guide.findViewById(R.id.switchLayoutID);
		for (int i = 1; i < 4; i++)
			swipe(pages, 0.9f, 0.1f);
		tap(pages);
	}

	private void assertNext(Class<?> type) {
		Intent i = next();
		assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
	}

	@Test
	public void firstRunGoesThroughGuideAndAdvertToHome() throws Exception {
		net(this, ConnectivityManager.TYPE_WIFI);
		start(StartActivity.class, null);
		guide(follow(SwitchActivity.class));
		Advertisement ad = follow(Advertisement.class);
		assertTrue(((BitmapDrawable) ad.findViewById(R.id.advertise_img).getBackground()).getBitmap() != null);
		ad.findViewById(R.id.advertise_next).performClick();
		HomeActivity home = follow(HomeActivity.class);
		waitUntil(() -> HomeTest.titles(home).contains("足球之夜"));
		idleFor(6000);
		assertNull(next());
		// the guide is seen once: the next start goes to the advert
		freshProcess();
		start(StartActivity.class, null);
		follow(Advertisement.class);
	}

	@Test
	public void advertLeavesForHomeAfterFiveSecondsOrBackAndItsLinkOpens() {
		net(this, ConnectivityManager.TYPE_WIFI);
		Util.saveBooleanPreference(app(), "guide", true);
		start(StartActivity.class, null);
		Advertisement ad = follow(Advertisement.class);
		idleFor(4900);
		assertNull(next());
		idleFor(200);
		assertNext(HomeActivity.class);
		assertTrue(ad.isFinishing());
		ad = start(Advertisement.class, null);
		ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNext(HomeActivity.class);
		start(Advertisement.class, null).findViewById(R.id.advertise_img).performClick();
		Intent link = next();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Util.getImgAddress() + "news/detail/1", link.getDataString());
	}

	@Test
	public void unreadableAdvertIsDeletedAndHomeOpensOnce() throws Exception {
		net(this, ConnectivityManager.TYPE_WIFI);
		Util.saveBooleanPreference(app(), "guide", true);
		start(StartActivity.class, null);
		waitUntil(() -> Sing.getInstans().getAdvertiseBean() != null);
		File img = new File(Sing.getInstans().getAdvertiseBean().getFilePath());
		FileOutputStream out = new FileOutputStream(img);
		out.write("damaged".getBytes());
		out.close();
		follow(Advertisement.class);
		assertNext(HomeActivity.class);
		assertFalse(img.exists());
		idleFor(6000);
		assertNull(next());
	}
}
