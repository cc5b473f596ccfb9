/*
 * Covers subscriptions, the program page and its entries, news, media rows and the picture gallery
 * through real screens. Static helpers from other test classes open Home and scroll lists, so the
 * server data they use is shared here. Several tests change subscriptions or settings on the
 * server or in preferences, then check that Home or a reopened screen reflects the change. Waits
 * poll the main looper until posted results or background replies arrive, so asserts follow the
 * wait that makes them true.
 */
package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sss.cctv5.ContactTest.home;
import static sss.cctv5.ContactTest.rows;
import static sss.cctv5.ContactTest.scroll;
import static sss.cctv5.HomeTest.grid;
import static sss.cctv5.HomeTest.titles;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sss.cctv5.bean.ContactBean;
import sss.cctv5.util.UserDate;
import sss.cctv5.util.Util;

/** My subscriptions, the program page, the news page, the picture gallery. */
public class ProgramTest extends ServerCase {
	/** Opens the Home tile with this title and waits for its program page. */
	static ColumnDetails program(ServerCase t, HomeActivity home, String title) {
		// indexOf returns -1 for a title not on Home, so the title must be one of the tiles.
		t.clickRow(grid(home), titles(home).indexOf(title));
		return t.follow(ColumnDetails.class);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the side menu item at this position (0 Home, 1 my subscriptions, 2 Settings). */
	private void menu(HomeActivity home, int position) {
		home.findViewById(R.id.home_user).performClick();
		// Opens the menu first, because the list only takes clicks while it shows.
		clickRow((AbsListView) home.findViewById(R.id.menu_listView), position);
	}

	@Test
	public void mySubscriptionsOpenProgram() {
		menu(home(this), 1);
		MyContact my = follow(MyContact.class);
		// Position 0 plus three subscriptions, so the last one is at position 3.
		waitUntil(() -> rows(my).getCount() == 1 + 3);
		assertEquals("体坛快讯", ((ContactBean) rows(my).getItemAtPosition(3)).getTitle());
		clickRow(rows(my), 3);
		assertEquals("体坛快讯", text(follow(ColumnDetails.class), R.id.commun_title));
	}

	/** Ten a page; an empty page only toasts; coming back from a program shows the first page again. */
	@Test
	public void mySubscriptionsPageAndReloadOnReturn() throws Exception {
		menu(home(this), 1);
		// Programs 4 to 12 add nine subscriptions to the user's three, for twelve in all.
		for (int id = 4; id <= 12; id++) {
			InteractTest.call("subscribe/submit", "uid", UserDate.getInstans(app()).getUid(), "programId", "" + id, "operate", "1");
		}
		Intent[] found = new Intent[1];
		// Takes the intent the menu click started and builds the screen from it directly. Keeping
		// the controller lets the test drive its lifecycle later.
		waitUntil(() -> (found[0] = next()) != null);
		ActivityController<MyContact> my = Robolectric.buildActivity(MyContact.class, found[0]).setup();
		ListView l = rows(my.get());
		waitUntil(() -> l.getCount() == 1 + 10);
		scroll(this, l, true);
		// Twelve subscriptions at ten a page: page 2 adds the last two rows.
		waitUntil(() -> l.getCount() == 1 + 12);
		scroll(this, l, true);
		waitUntil(() -> "没有数据!".equals(toast()));
		// Row 12 is the last subscription.
		clickRow(l, 12);
		follow(ColumnDetails.class);
		// back on the list, the first page replaces it; its last row is then in sight, so page 2 follows
		List<Integer> counts = new ArrayList<Integer>();
		// Records every count the adapter reports, so the brief drop back to the first page can be
		// seen even though page 2 follows at once.
		l.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				counts.add(l.getAdapter().getCount());
			}
		});
		// Walks the screen through leaving and coming back, as returning from the program page
		// would.
		my.pause().stop().restart().resume();
		waitUntil(() -> counts.contains(1 + 10) && l.getCount() == 1 + 12);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void programPageShowsHeaderAndOpensEntries() {
		ColumnDetails p = program(this, home(this), "足球之夜");
		assertEquals("每周足球大事件与深度访谈", text(p, R.id.commun_summary));
		// The pattern requires a four-digit count from 1200 to 1299.
		assertTrue(text(p, R.id.commun_contact).matches("12\\d\\d人订阅"));
		assertEquals("已订阅", text(p, R.id.funtion_text));
		assertEquals(4, ((ListView) p.findViewById(R.id.details_listView)).getCount());
		// Each function entry paired with the screen it must start.
		Object[][] entries = { { R.id.funtion_vote, VoteActivity.class }, { R.id.funtion_apply, ApplyActivity.class },
				{ R.id.funtion_interact, InteractActivity.class }, { R.id.funtion_macth, MatchActivity.class } };
		for (Object[] e : entries) {
			p.findViewById((Integer) e[0]).performClick();
			// Each entry must pass this program's id, "1", on to its screen.
			assertEquals("1", follow((Class<? extends Activity>) e[1]).getIntent().getStringExtra("id"));
		}
	}

	/** The subscribe entry flips, Home reloads its tiles, and the count follows on the next visit. */
	@Test
	public void subscribeEntryFlipsAndRefreshesHome() {
		HomeActivity home = home(this);
		// The last Home tile opens the full program list.
		clickRow(grid(home), grid(home).getCount() - 1);
		ContactActivity c = follow(ContactActivity.class);
		waitUntil(() -> rows(c).getCount() > 1);
		// Row 4 is a program the user has not subscribed to.
		clickRow(rows(c), 4);
		ColumnDetails p = follow(ColumnDetails.class);
		assertEquals("订阅", text(p, R.id.funtion_text));
		// Strips the count's suffix to get the number, so the increase can be checked after
		// subscribing.
		int count = Integer.parseInt(text(p, R.id.commun_contact).replace("人订阅", ""));
		p.findViewById(R.id.funtion_add).performClick();
		// Home reloads its tiles after the subscribe call, and the newly subscribed program
		// appears among them.
		waitUntil(() -> titles(home).contains("网球天地"));
		assertEquals("已订阅", text(p, R.id.funtion_text));
		ColumnDetails again = program(this, home, "网球天地");
		// Reopening the program from Home shows the count one higher.
		assertEquals((count + 1) + "人订阅", text(again, R.id.commun_contact));
		again.findViewById(R.id.funtion_add).performClick();
		waitUntil(() -> !titles(home).contains("网球天地"));
		assertEquals("订阅", text(again, R.id.funtion_text));
	}

	@Test
	public void videoAndAudioRowsOpenPlayer() {
		ColumnDetails p = program(this, home(this), "足球之夜");
		ListView l = (ListView) p.findViewById(R.id.details_listView);
		// Each item holds a row position, the expected MIME type and the file path on the server.
		for (String[] row : new String[][] { { "1", "video/*", "files/clip.avi" }, { "2", "audio/*", "files/voice.wav" } }) {
			clickRow(l, Integer.parseInt(row[0]));
			Intent[] play = new Intent[1];
			// The player is started with an implicit intent, so this polls next() rather than
			// follow(), which needs a component.
			waitUntil(() -> (play[0] = next()) != null);
			assertEquals(Intent.ACTION_VIEW, play[0].getAction());
			assertEquals(row[1], play[0].getType());
			// The data URL is the server's file address plus the row's path.
			assertEquals(Util.getImgAddress() + row[2], play[0].getDataString());
		}
	}

	/** The news row opens its page with the text size picked in Settings. */
	@Test
	public void newsPageTakesTextSizeFromSettings() {
		HomeActivity home = home(this);
		menu(home, 2);
		SetActivity set = follow(SetActivity.class);
		// The left choice is expected to be labelled with the large size before it is picked.
		assertEquals("大", text(set, R.id.select_left));
		set.findViewById(R.id.select_left).performClick();
		clickRow((ListView) program(this, home, "足球之夜").findViewById(R.id.details_listView), 0);
		WebView web = (WebView) follow(InforActivity.class).findViewById(R.id.infot_webView);
		// The chosen size reaches the news page as the size query on its detail URL.
		assertEquals(Util.getImgAddress() + "news/detail/1?size=large", shadowOf(web).getLastLoadedUrl());
	}

	/** The picture row opens the gallery; a swipe moves one picture and the title follows. */
	@Test
	public void galleryTitleFollowsSwipes() {
		clickRow((ListView) program(this, home(this), "足球之夜").findViewById(R.id.details_listView), 3);
		BigImage g = follow(BigImage.class);
		assertEquals("发球", text(g, R.id.img_title));
		String[] titles = { "救球", "夺冠", "救球" };
		// Each swipe sends DOWN at x 160, MOVE at 160 + move and UP at 160 + 2 × move. With -40
		// that is 160, 120, 80, a leftward swipe to the next picture; +40 swipes back.
		int[] moves = { -40, -40, 40 };
		for (int i = 0; i < titles.length; i++) {
			long t = SystemClock.uptimeMillis();
			for (int k = 0; k < 3; k++)
				g.findViewById(R.id.ImgGallery).dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k,
						k == 0 ? MotionEvent.ACTION_DOWN : k == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 160 + k * moves[i], 200, 0));
			// the gallery's scroll re-posts itself until its time is up: let that time pass
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
			String title = titles[i];
			// title is copied to a final local so the lambda can use it.
			waitUntil(() -> title.equals(text(g, R.id.img_title)));
		}
	}
}
