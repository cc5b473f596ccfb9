/*
 * Covers the subscription centre, opened from Home's last tile or its title bar. home() gives each
 * call a fresh uid so that subscriptions made by other tests do not show, and centre() opens the
 * centre and waits for more than the header row. scroll() either reaches the last row, which
 * requests the next page, or pulls from the top, which refreshes. Row counts are written as 1 + n,
 * meaning the header plus n programs.
 */
package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sss.cctv5.HomeTest.grid;
import static sss.cctv5.HomeTest.titles;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;

import sss.cctv5.bean.ContactBean;
import sss.cctv5.util.UserDate;

/** The search and subscription centre, opened from Home. */
public class ContactTest extends ServerCase {
	/**
	 * Static, so every call in one run gets a uid no earlier call used: u1, u2, and so on.
	 */
	private static int users;

	/** Home for a new user (the server keeps subscriptions per user), once its tiles are in. */
	static HomeActivity home(ServerCase t) {
		UserDate.getInstans(t.app()).setUid("u" + (++users));
		HomeActivity home = t.start(HomeActivity.class, null);
		// More than one cell means server tiles arrived next to the trailing add tile.
		t.waitUntil(() -> grid(home).getCount() > 1);
		return home;
	}

	private ContactActivity centre(HomeActivity home) {
		// The last cell is the add tile, which opens the centre.
		clickRow(grid(home), grid(home).getCount() - 1);
		ContactActivity c = follow(ContactActivity.class);
		waitUntil(() -> rows(c).getCount() > 1);
		return c;
	}

	static ListView rows(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.contact_listView);
	}

	/** Scrolls to the last row (a page request follows), or pulls down from the top (a refresh follows). */
	static void scroll(ServerCase t, ListView l, boolean toEnd) {
		if (toEnd)
			t.show(l, l.getCount() - 1);
		else
			t.pull(l);
	}

	@Test
	public void centreSearchesAndOpensProgram() {
		ContactActivity c = centre(home(this));
		// The header plus the first page of ten programs.
		assertEquals(1 + 10, rows(c).getCount());
		((EditText) c.findViewById(R.id.contact_edit)).setText("足球");
		c.findViewById(R.id.contact_search).performClick();
		// The keyword matches two programs, so 天下足球 at position 2 is the second of them.
		waitUntil(() -> rows(c).getCount() == 1 + 2);
		assertEquals("天下足球", ((ContactBean) rows(c).getItemAtPosition(2)).getTitle());
		clickRow(rows(c), 2);
		ColumnDetails p = follow(ColumnDetails.class);
		assertEquals("天下足球", ((TextView) p.findViewById(R.id.commun_title)).getText().toString());
	}

	/** Ten rows a page: the end loads the next page, an empty page only toasts, a pull starts again. */
	@Test
	public void pagesAtTheEndAndRefreshesOnPull() {
		ContactActivity c = centre(home(this));
		scroll(this, rows(c), true);
		// The second page adds two programs, 12 in all; the next end-scroll gets an empty page,
		// which only toasts.
		waitUntil(() -> rows(c).getCount() == 1 + 12);
		assertEquals("综合体育", ((ContactBean) rows(c).getItemAtPosition(12)).getTitle());
		scroll(this, rows(c), true);
		waitUntil(() -> "没有数据!".equals(toast()));
		assertEquals(1 + 12, rows(c).getCount());
		scroll(this, rows(c), false);
		// The pull reloads from the first page, so the count drops back to ten programs.
		waitUntil(() -> rows(c).getCount() == 1 + 10);
	}

	/** A row's button subscribes or unsubscribes; Home reloads its tiles each time. */
	@Test
	public void subscribeButtonFlipsRowAndRefreshesHome() {
		HomeActivity home = home(this);
		ContactActivity c = centre(home);
		ContactBean tennis = (ContactBean) rows(c).getItemAtPosition(4);
		assertEquals("网球天地", tennis.getTitle());
		for (int status : new int[] { 1, 0 }) {
			// The ListView holds views only for visible rows, so the child index is the position
			// minus the first visible position.
			rows(c).getChildAt(4 - rows(c).getFirstVisiblePosition()).findViewById(R.id.call_right).performClick();
			// Status 1 is subscribed and the tile then shows on Home; 0 unsubscribes and the tile
			// leaves.
			waitUntil(() -> tennis.getStatus() == status && titles(home).contains("网球天地") == (status == 1));
			assertEquals("操作成功!", toast());
			assertEquals(status == 1 ? R.drawable.cancel : R.drawable.add_red, shadowOf(((ImageView) rows(c)
					.getChildAt(4 - rows(c).getFirstVisiblePosition()).findViewById(R.id.call_status)).getDrawable()).getCreatedFromResId());
		}
	}

	/** Also the title bar's entry to the centre. */
	@Test
	public void emptyKeywordOnlyToasts() {
		HomeActivity home = home(this);
		home.findViewById(R.id.home_contact).performClick();
		ContactActivity c = follow(ContactActivity.class);
		waitUntil(() -> rows(c).getCount() == 1 + 10);
		((EditText) c.findViewById(R.id.contact_edit)).setText("  ");
		c.findViewById(R.id.contact_search).performClick();
		assertEquals("请输入关键字", toast());
		// no load started: the list's header would show its progress bar
		assertEquals(View.GONE, c.findViewById(R.id.head_progressBar).getVisibility());
		assertEquals(1 + 10, rows(c).getCount());
	}
}
