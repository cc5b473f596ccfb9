/*
 * Drives the match screens through the real Home grid against the in-process backend. A tile is
 * found by its type and clicked, and the screen it starts is then followed and built from that
 * intent. Lists here keep a non-entry row at position 0, so entries are counted as getCount() - 1
 * and walked from 1. Each row tap is checked by the intent the app starts: either a named screen
 * carrying the row's id, or a viewer picked by MIME type. Helpers run the main looper while they
 * wait, so steps must go in order: open, wait, click, follow.
 */
package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

import sss.cctv5.bean.CommDetailsBean;
import sss.cctv5.bean.HomeBean;
import sss.cctv5.bean.PlayBean;
import sss.cctv5.bean.PopularBean;

/** Hot matches and a program's matches, with match details, and everyone's playing. */
public class MatchTest extends ServerCase {
	@Test
	public void hotMatchesOpenDetailsWhoseRowsOpenByType() {
		PopularActivity hot = tile(this, PopularActivity.class, "hot_match");
		ListView lv = (ListView) hot.findViewById(R.id.popular_listView);
		// Four entries under the position-0 row. The scan below stops at the first entry whose id
		// is 6, so one of these must have it.
		assertEquals(4, lv.getCount() - 1);
		int p = 1;
		while (!"6".equals(((PopularBean) lv.getItemAtPosition(p)).getId()))
			p++;
		clickRow(lv, p);
		MacthDetails d = follow(MacthDetails.class);
		assertEquals("世预赛 中国 vs 日本", ((TextView) d.findViewById(R.id.commun_title)).getText().toString());
		ListView rows = (ListView) d.findViewById(R.id.details_listView);
		assertEquals(7, rows.getCount());
		Map<String, Class<?>> opens = Map.of("news", InforActivity.class, "picture", BigImage.class, "vote", VoteActivity.class,
				"apply", ApplyActivity.class, "interact", InteractActivity.class);
		for (int i = 0; i < rows.getCount(); i++) {
			CommDetailsBean row = (CommDetailsBean) rows.getItemAtPosition(i);
			clickRow(rows, i);
			// await takes whatever activity starts next, so each click must start exactly one
			// screen before the next row is tapped.
			Intent in = await();
			if (opens.containsKey(row.getType()))
				assertEquals(opens.get(row.getType()).getName(), in.getComponent().getClassName());
			else
				assertEquals(row.getType() + "/*", in.getType());
			// Only these four types are checked for the row's id as the "id" extra. Picture and
			// media rows are checked by target alone.
			if (row.getType().matches("news|vote|apply|interact"))
				assertEquals(row.getId(), in.getStringExtra("id"));
		}
	}

	/** A program page's matches entry. */
	private MatchActivity matches() {
		// The program tile's page starts the match list from its matches entry.
		tile(this, ColumnDetails.class, "program").findViewById(R.id.funtion_macth).performClick();
		return follow(MatchActivity.class);
	}

	@Test
	public void programMatchesOpenDetails() {
		MatchActivity m = matches();
		ListView lv = (ListView) m.findViewById(R.id.popular_listView);
		// Three matches, so position 3 is the last entry and its title must reappear on the
		// details page.
		assertEquals(3, lv.getCount() - 1);
		clickRow(lv, 3);
		MacthDetails d = follow(MacthDetails.class);
		assertEquals(((PopularBean) lv.getItemAtPosition(3)).getTitle(),
				((TextView) d.findViewById(R.id.commun_title)).getText().toString());
	}

	/** A load-more that fails (here with no connection) leaves its page to the next one. */
	@Test
	public void failedLoadMoreIsAskedForAgain() {
		MatchActivity m = matches();
		moreOfflineThenOnline(m, "没有数据!");
		// The id the program page passed in is part of every cache key for this list's requests.
		String id = m.getIntent().getStringExtra("id");
		// Page 2 is cached and page 3 is not. The offline attempt did not advance the page, so the
		// online retry asked for page 2 again rather than skipping to 3.
		assertTrue(fetched("program/match", id, "10", "2"));
		assertFalse(fetched("program/match", id, "10", "3"));
	}

	/** In landscape the rows overflow the screen, so the list scrolls to its end and asks for the next page. */
	@Test
	@Config(qualifiers = "land")
	public void everyonesPlayingShowsTopAndPagesAndOpensByType() {
		PlayActivity play = tile(this, PlayActivity.class, "all_play");
		ListView lv = (ListView) play.findViewById(R.id.play_listView);
		assertEquals(4, lv.getCount() - 1);
		// The drag reaches the list's end and asks for page 2. The toast shows that page came back
		// empty, so the count stays at four.
		pullUp(lv);
		waitUntil(() -> "没有数据!".equals(toast()));
		assertEquals(4, lv.getCount() - 1);
		for (int p = 1; p < lv.getCount(); p++) {
			String type = ((PlayBean) lv.getItemAtPosition(p)).getType();
			clickRow(lv, p);
			Intent in = await();
			// Any type other than vote or apply is expected to open InteractActivity here.
			Class<?> opens = "vote".equals(type) ? VoteActivity.class : "apply".equals(type) ? ApplyActivity.class : InteractActivity.class;
			assertEquals(opens.getName(), in.getComponent().getClassName());
			assertEquals(((PlayBean) lv.getItemAtPosition(p)).getId(), in.getStringExtra("id"));
		}
	}

	/** Home opens the screen of the tile of this type. */
	static <T extends Activity> T tile(ServerCase t, Class<T> screen, String type) {
		HomeActivity home = t.start(HomeActivity.class, null);
		GridView grid = (GridView) home.findViewById(R.id.home_gridView);
		// The grid fills from the server, so this waits until it holds more than the single cell
		// it may start with before scanning.
		t.waitUntil(() -> grid.getCount() > 1);
		int p = 0;
		// The scan has no bound, so the requested type must be among the tiles.
		while (!type.equals(((HomeBean) grid.getItemAtPosition(p)).getType()))
			p++;
		t.clickRow(grid, p);
		T s = t.follow(screen);
		// Runs the new screen's first posted work before it is handed back.
		t.idle();
		return s;
	}

	/** The next screen the app starts, once its request is answered. */
	private Intent await() {
		// A one-slot array lets the lambda keep the intent it polled. Each poll consumes one
		// started activity whatever its type.
		Intent[] in = new Intent[1];
		waitUntil(() -> (in[0] = next()) != null);
		return in[0];
	}

	/** Scrolls to the last row, as a user reaching the end of the list. */
	private void pullUp(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// The touch starts 5 px above the bottom edge. Five moves of 50 px, then the release at
		// height - 255, make a 250 px upward drag over 200 ms.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, lv.getHeight() - 5, 0));
		for (int i = 1; i <= 5; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, lv.getHeight() - 5 - 50 * i, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, lv.getHeight() - 255, 0));
		idle();
	}
}
