/*
 * Checks Home's side menu and its back-key handling by clicking views directly and asserting on
 * the sliding menu's state, toasts and finishing. Each menu pick closes the menu, so the user
 * button must reopen it before every pick.
 */
package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The side menu on Home, and back. */
public class MenuTest extends ServerCase {
	@Test
	public void menuOpensHomeSubscriptionsSettingsAndUserCentre() {
		HomeActivity home = start(HomeActivity.class, null);
		ListView menu = (ListView) home.findViewById(R.id.menu_listView);
		// Menu positions 0 to 2 pair with these screens and with the labels below, in the same
		// order.
		List<Class<? extends Activity>> screens = Arrays.asList(HomeActivity.class, MyContact.class, SetActivity.class);
		String[] names = { "首页", "我的订阅", "设置" };
		for (int i = 0; i < 3; i++) {
			// Reopens the menu each round, because the previous item click closed it.
			home.findViewById(R.id.home_user).performClick();
			assertTrue(home.getSlidingMenu().isMenuShowing());
			assertEquals(names[i], ((TextView) menu.getChildAt(i).findViewById(R.id.menu_name)).getText().toString());
			// Clicks the on-screen child at position i, so the menu must already be laid out; its
			// id is also i.
			menu.performItemClick(menu.getChildAt(i), i, i);
			assertFalse(home.getSlidingMenu().isMenuShowing());
			follow(screens.get(i));
		}
		// With the menu open again, the header row opens the user centre instead of a list item.
		home.findViewById(R.id.home_user).performClick();
		home.findViewById(R.id.menu_userLinear).performClick();
		follow(UserActivity.class);
	}

	@Test
	public void backOpensTheMenuAndTwoMoreWithinTwoSecondsExit() {
		HomeActivity home = start(HomeActivity.class, null);
		// The same key-down event is sent three times, with no delay between the presses.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		// A second back press while the menu shows only toasts; the screen keeps running.
		home.dispatchKeyEvent(back);
		assertEquals("再按一次推出", toast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
	}
}
