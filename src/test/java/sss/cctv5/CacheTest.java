/*
 * Checks the offline reply cache and the image cache. The first test loads Home and a program page
 * online so their replies are stored, switches the network off, and expects the same tiles and
 * page back; with the "cache" preference off, the cached program opens nothing and shows no toast
 * or dialog. The second starts on mobile data with "noImg" set and expects no image folder. It
 * then moves to Wi-Fi so a redraw fetches one file per distinct image address, and back on mobile
 * data expects a new Home to reuse those files untouched.
 */
package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sss.cctv5.bean.HomeBean;
import sss.cctv5.util.Config;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

/** Offline replies from the cache, and images fetched once, on Wi-Fi only when so set. */
public class CacheTest extends ServerCase {
	@Before
	public void noCache() {
		// Recursively removes Config.PATH so that replies or images cached by an earlier test
		// cannot make these checks pass.
		HomeTest.delete(new File(Config.PATH));
	}

	@Test
	public void offlineScreensShowTheLastCachedReplyOnlyWithTheCacheSetting() {
		HomeActivity home = HomeTest.home(this, "");
		List<String> tiles = HomeTest.titles(home);
		HomeTest.open(home, "足球之夜");
		// Opening the program while online stores its reply, which the offline step reads later.
		follow(ColumnDetails.class);
		StartTest.net(this, -1);
		home = start(HomeActivity.class, null);
		assertEquals(tiles, HomeTest.titles(home));
		HomeTest.open(home, "足球之夜");
		ColumnDetails p = follow(ColumnDetails.class);
		assertEquals("足球之夜", ((TextView) p.findViewById(R.id.commun_title)).getText().toString());
		// a program never fetched, then the cached one with the setting off: nothing opens, quietly
		HomeTest.open(home, "NBA直播间");
		Util.saveBooleanPreference(app(), "cache", false);
		HomeTest.open(home, "足球之夜");
		idle();
		assertNull(next());
		assertNull(toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void imagesAreFetchedOnlyOnWifiOnceAndReused() {
		Util.saveBooleanPreference(app(), "noImg", true);
		Util.saveBooleanPreference(app(), "guide", true);
		StartTest.net(this, ConnectivityManager.TYPE_MOBILE);
		// off Wi-Fi the advert's image is not fetched, so the advert skips to Home
		start(StartActivity.class, null);
		follow(Advertisement.class);
		assertNull(Sing.getInstans().getAdvertiseBean());
		HomeActivity home = follow(HomeActivity.class);
		// The wait also needs the AsyncTask pool to be idle, so that any image task started on
		// mobile data would already have run before the no-folder check.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> HomeTest.titles(home).contains("足球之夜") && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		idle();
		assertFalse(new File(Config.PATHIMG).exists());
		// on Wi-Fi the same tiles, redrawn, fetch the images they could not before
		StartTest.net(this, ConnectivityManager.TYPE_WIFI);
		// invalidateViews makes the grid rebind its cells, which starts the image loads that Wi-Fi
		// now allows.
		HomeTest.grid(home).invalidateViews();
		HashSet<String> urls = new HashSet<String>();
		for (HomeBean b : loaded(home))
			urls.add(b.getImgUrl());
		File[] files = new File(Config.PATHIMG).listFiles();
		// Tiles sharing an image address fetch it once: for example, five tiles with three
		// distinct addresses give three files.
		assertEquals(urls.size(), files.length);
		long[] times = new long[files.length];
		for (int i = 0; i < files.length; i++)
			times[i] = files[i].lastModified();
		// back off Wi-Fi, Home's next start shows the same images from the files
		StartTest.net(this, ConnectivityManager.TYPE_MOBILE);
		// A new Home on mobile data that still gets every bitmap can only be reading the files
		// already on disk.
		loaded(HomeTest.home(this, ""));
		assertEquals(new HashSet<File>(Arrays.asList(files)), new HashSet<File>(Arrays.asList(new File(Config.PATHIMG).listFiles())));
		// Unchanged modification times show the files were read and not written again.
		for (int i = 0; i < files.length; i++)
			assertEquals(times[i], files[i].lastModified());
	}

	/** Home's tiles with an image to fetch, once each shows its image. */
	private List<HomeBean> loaded(HomeActivity home) {
		List<HomeBean> r = new ArrayList<HomeBean>();
		for (int i = 0; i < HomeTest.grid(home).getCount(); i++) {
			HomeBean b = (HomeBean) HomeTest.grid(home).getItemAtPosition(i);
			// Tiles with an empty image address never get a bitmap and would stall the wait, so
			// they are skipped; null is the trailing add tile.
			if (b != null && !"".equals(b.getImgUrl()))
				r.add(b);
		}
		waitUntil(() -> r.stream().allMatch(b -> b.getBitmap() != null));
		return r;
	}
}
