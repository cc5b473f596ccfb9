/*
 * Tests the settings screen: its toggles and what they change, the About guide, and clearing the
 * image cache. openSettings reaches the screen from Home's side menu, and other test classes reuse
 * it. Preferences are read back through Util, and a new SetActivity shows what was stored.
 */
package sss.cctv5;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sss.cctv5.util.Config;
import sss.cctv5.util.UserDate;
import sss.cctv5.util.Util;

/** The settings screen. */
public class SettingsTest extends ServerCase {
	/** Home, then Settings from the side menu. */
	static SetActivity openSettings(ServerCase test) {
		HomeActivity home = test.start(HomeActivity.class, null);
		ListView menu = (ListView) home.findViewById(R.id.menu_listView);
		// Builds row 2's view from the adapter rather than taking the on-screen child, so the
		// click works while the menu is closed.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		return test.follow(SetActivity.class);
	}

	private static boolean checked(SetActivity set, int id) {
		return ((ToggleButton) set.findViewById(id)).isChecked();
	}

	@Test
	public void togglesPersistAndTakeEffectAndAboutReturns() {
		UserDate user = UserDate.getInstans(app());
		// A signed-in user with an avatar gives the menu header an image to load, which the test
		// uses later.
		user.setUid("1");
		user.setAvatar(Config.getServer() + "files/avatar.png");
		SetActivity set = openSettings(this);
		// All three toggles start on.
		assertTrue(checked(set, R.id.toggle_push) && checked(set, R.id.toggle_offline) && checked(set, R.id.toggle_notimg));
		for (int row : new int[] { R.id.setRelative_push, R.id.setRelative_offline, R.id.setRelative_notimg })
			set.findViewById(row).performClick();
		// Each row click turns its preference off; true is the default, so false proves it was
		// stored.
		assertFalse(Util.getBooleanPreference(app(), "push", true) || Util.getBooleanPreference(app(), "cache", true)
				|| Util.getBooleanPreference(app(), "noImg", true));
		// the night row flips its toggle too
		set.findViewById(R.id.setRelative_night).performClick();
		assertTrue(checked(set, R.id.toggle_night));

		// reopened, the toggles stay off; images now load off Wi-Fi (the menu header's avatar)
		SetActivity again = start(SetActivity.class, null);
		// A fresh screen reads the stored values and shows all three toggles off.
		assertFalse(checked(again, R.id.toggle_push) || checked(again, R.id.toggle_offline) || checked(again, R.id.toggle_notimg));
		// The device is not on Wi-Fi, so the avatar below loads only because the image toggle is
		// now off.
		assertFalse(Util.isWifi(app()));
		waitUntil(() -> user.getHeadBitmap() != null);

		// About: the guide, which then returns to Settings without going on to the advert
		again.findViewById(R.id.setRelative_about).performClick();
		SwitchActivity guide = follow(SwitchActivity.class);
		ViewGroup pages = (ViewGroup) guide.findViewById(R.id.switchLayoutID);
		// Clicking the guide's last page ends the guide.
		pages.getChildAt(pages.getChildCount() - 1).performClick();
		assertTrue(guide.isFinishing());
		// No further activity is started, so the guide returns to Settings.
		assertNull(next());
	}

	@Test
	public void clearingCacheRemovesFiles() throws Exception {
		File img = new File(Config.PATHIMG, "big.jpg");
		img.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(img);
		// Writes 3 × 1024 × 1024 / 2 = 1,572,864 bytes, one and a half megabytes.
		out.write(new byte[3 * 1024 * 1024 / 2]);
		out.close();
		SetActivity set = openSettings(this);
		TextView size = (TextView) set.findViewById(R.id.set_cache);
		// 1.5 MB is expected to show as "1 M", a whole number of megabytes.
		waitUntil(() -> "1 M".equals(size.getText().toString()));
		set.findViewById(R.id.setRelative_cache).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog empties the cache, and the size line changes to its text for under
		// one megabyte.
		waitUntil(() -> "小于1M".equals(size.getText().toString()));
		assertFalse(img.exists());
	}
}
