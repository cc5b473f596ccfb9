/*
 * Tests Home's grid: tiles come from the server with a trailing add tile, each kind of tile opens
 * its own screen, a server error keeps the cached tiles, and long-press drags reorder them. The
 * helpers are static so other tests reuse them. titles() reads the tiles with null for the add
 * tile, open() taps a tile by title, and drag() long-presses the centre of one cell and releases
 * on another.
 */
package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sss.cctv5.bean.HomeBean;
import sss.cctv5.util.Config;
import sss.cctv5.util.Sing;
import sss.cctv5.util.UserDate;

/** Home's tiles, what they open, and their order by long-press drag. */
public class HomeTest extends ServerCase {
	/** Config.PATH (cached replies and images) outlives each test; each starts without it. */
	@Before
	public void noCache() {
		delete(new File(Config.PATH));
	}

	/**
	 * Depth first: children go before their directory, because File.delete does not remove a
	 * non-empty directory. listFiles is null for a plain file or a missing path, which ends the
	 * recursion.
	 */
	static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			delete(in[i]);
		f.delete();
	}

	static GridView grid(Activity home) {
		return (GridView) home.findViewById(R.id.home_gridView);
	}

	/** The titles of Home's tiles; the trailing add tile is null. */
	static List<String> titles(Activity home) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < grid(home).getCount(); i++) {
			HomeBean b = (HomeBean) grid(home).getItemAtPosition(i);
			r.add(b == null ? null : b.getTitle());
		}
		return r;
	}

	/** Home for this user, once the server's tiles are in. */
	static HomeActivity home(ServerCase t, String uid) {
		UserDate.getInstans(t.app()).setUid(uid);
		HomeActivity home = t.start(HomeActivity.class, null);
		// 足球之夜 is a server tile, so seeing it means the server's reply has been applied.
		t.waitUntil(() -> titles(home).contains("足球之夜"));
		return home;
	}

	/** Taps the tile with this title (null: the add tile). */
	static void open(Activity home, String title) {
		// indexOf(null) finds the add tile.
		int i = titles(home).indexOf(title);
		grid(home).performItemClick(cell(home, i), i, i);
	}

	private static android.view.View cell(Activity home, int i) {
		// Grid children cover only visible cells, so the position is offset by the first visible
		// one.
		return grid(home).getChildAt(i - grid(home).getFirstVisiblePosition());
	}

	/** Long-presses a tile and drags it onto another. */
	private static void drag(Activity home, int from, int to) {
		// The press is held 1000 ms at the source cell's centre and released at the target cell's
		// centre.
		StartTest.drag(grid(home), StartTest.at(cell(home, from), .5f, .5f), 1000, StartTest.at(cell(home, to), .5f, .5f));
	}

	@Test
	public void tilesComeFromTheServerAndOpenTheirProgram() {
		HomeActivity home = home(this, "");
		List<String> tiles = titles(home);
		assertTrue(tiles.containsAll(Arrays.asList("赛事导视", "专题", "足球之夜", "NBA直播间", "体坛快讯")));
		assertNull(tiles.get(tiles.size() - 1));
		open(home, "足球之夜");
		ColumnDetails p = follow(ColumnDetails.class);
		assertEquals("足球之夜", ((TextView) p.findViewById(R.id.commun_title)).getText().toString());
	}

	@Test
	public void scheduleAddAndUnknownTilesAndLeftFling() {
		HomeActivity home = home(this, "");
		open(home, "赛事导视");
		follow(GuideActivity.class);
		open(home, null);
		follow(ContactActivity.class);
		open(home, "专题");
		assertEquals("该模块不能点击!", toast());
		assertNull(next());
		// Swiping from 90% to 10% of the grid's width is a left fling, which opens the centre just
		// as the add tile does.
		StartTest.swipe(grid(home), 0.9f, 0.1f);
		follow(ContactActivity.class);
	}

	@Test
	public void serverErrorKeepsTheCachedTilesAndOpensNothing() {
		List<String> tiles = titles(home(this, ""));
		// Saved so that the finally block restores the address for later tests.
		String server = System.getProperty("cctv5.server");
		// the server answers every request under this path with an error code
		System.setProperty("cctv5.server", server + "gone/");
		try {
			HomeActivity home = start(HomeActivity.class, null);
			waitUntil(() -> toast() != null);
			assertEquals(app().getString(R.string.ReturnMessage), toast());
			assertEquals(tiles, titles(home));
			ShadowToast.reset();
			open(home, "足球之夜");
			waitUntil(() -> toast() != null);
			assertEquals(app().getString(R.string.ReturnMessage), toast());
			assertNull(next());
		} finally {
			System.setProperty("cctv5.server", server);
		}
	}

	@Test
	public void draggedTileMovesAndItsOrderShowsOnTheNextStart() throws Exception {
		HomeActivity home = home(this, "drag");
		List<String> order = titles(home);
		int from = order.indexOf("足球之夜"), to = order.indexOf("体坛快讯");
		drag(home, from, to);
		// The expected order is a remove at from and an insert at to: for example, from 2 to 4
		// puts the tile at 4 and moves the tiles at 3 and 4 up by one.
		order.add(to, order.remove(from));
		assertEquals(order, titles(home));
		// the release saves the order, then caches Home's reply in it
		waitUntil(() -> {
			String c = Sing.getInstans().getJsonString(app(), HomeActivity.class.getName());
			return c.indexOf("足球之夜") > c.indexOf("体坛快讯");
		});
		// With the cached reply deleted, the order shown on the next start cannot come from that
		// cache.
		noCache();
		freshProcess();
		assertEquals(order, titles(home(this, "drag")));
	}

	@Test
	public void heldTileNeitherMovesNorGivesWay() {
		HomeActivity home = home(this, "held");
		List<String> order = titles(home);
		// The schedule tile neither moves when dragged nor gives way when another tile is dropped
		// on it.
		drag(home, order.indexOf("赛事导视"), order.indexOf("专题"));
		assertEquals(order, titles(home));
		drag(home, order.indexOf("足球之夜"), order.indexOf("赛事导视"));
		assertEquals(order, titles(home));
	}
}
