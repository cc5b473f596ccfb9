/*
 * Sends push messages through the push library's deliver call and checks what the app starts in
 * response. One test checks the messages screen opens; the other first turns push off in Settings.
 */
package sss.cctv5;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.baidu.frontia.api.FrontiaPush;

import org.junit.Test;

import sss.cctv5.bean.InteractBean;
import sss.cctv5.util.Util;

/** Push messages. */
public class PushTest extends ServerCase {
	@Test
	public void deliveredPushOpensOfficialMessages() {
		start(HomeActivity.class, null);
		// deliver reports whether the message was taken, and the app then starts the user centre
		// flagged as a push.
		assertTrue(FrontiaPush.getPush().deliver("新消息"));
		UserActivity user = follow(UserActivity.class);
		assertTrue(user.getIntent().getBooleanExtra("push", false));
		ListView list = (ListView) user.findViewById(R.id.user_listView);
		// Position 0 plus three official messages; the first message is at position 1.
		waitUntil(() -> list.getAdapter().getCount() == 1 + 3);
		assertEquals("赛事提醒", ((InteractBean) list.getAdapter().getItem(1)).getNickname());
	}

	@Test
	public void withPushOffNothingOpens() {
		SetActivity set = SettingsTest.openSettings(this);
		set.findViewById(R.id.setRelative_push).performClick();
		assertFalse(Util.getBooleanPreference(app(), "push", true));
		FrontiaPush.getPush().deliver("新消息");
		idle();
		// idle runs any posted work first, so a screen started by the push would already be queued
		// here.
		assertNull(next());
	}
}
