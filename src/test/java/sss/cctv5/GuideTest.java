/*
 * Tests the match schedule opened from Home's schedule tile. List position 0 is a header, so
 * row(g, i) reads position i + 1, and remind() taps a row's reminder button after scrolling it
 * into view. The tests flip weeks, pick days, open rows, and apply the channel filters. They also
 * cover reminders: the alarm time, sound with vibration and a toast when the schedule is in front,
 * a notification otherwise, reopening from it, cancelling, a past match, and a match the server
 * refuses.
 */
package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Process;
import android.os.Vibrator;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import sss.cctv5.bean.DataViewBean;
import sss.cctv5.bean.GuideBean;

/** The match schedule and match reminders, with the rules of the channel filter and the reminder. */
public class GuideTest extends ServerCase {
	/**
	 * Timestamps are compared by calendar day in the default time zone: two match when they format
	 * to the same yyyyMMdd string.
	 */
	private final SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");

	@Test
	public void scheduleFromHomeFlipsWeeksPicksDayOpensRowsAndRefreshes() {
		GuideActivity g = schedule();
		ViewFlipper weeks = (ViewFlipper) g.dateView.findViewById(R.id.viewFlipper);
		// A fling from x 300 to x 20 is leftward and shows the next week; the reverse returns to
		// this week.
		fling(g.dateView, 300, 20);
		assertEquals(1, weeks.getDisplayedChild());
		fling(g.dateView, 20, 300);
		assertEquals(0, weeks.getDisplayedChild());

		GridView week = (GridView) weeks.getChildAt(0);
		int today = 0;
		while (!"今天".equals(((DataViewBean) week.getItemAtPosition(today)).getWeek()))
			today++;
		// Takes the cell after today, or the one before when today is the last of seven cells, so
		// the picked day always differs from today within the same week.
		View cell = week.getChildAt(today == 6 ? 5 : today + 1);
		String picked = day.format(((DataViewBean) cell.getTag()).getTimeMillis());
		cell.performClick();
		// The old rows stay until the reload lands, so the wait needs the first row to be on the
		// picked day.
		waitUntil(() -> rows(g).getCount() > 1 && picked.equals(day.format(row(g, 0).getTimeMillis())));
		for (int i = 0; i < rows(g).getCount() - 1; i++)
			assertEquals(picked, day.format(row(g, i).getTimeMillis()));

		week.getChildAt(today).performClick();
		// The type search below assumes today's schedule holds at least one news, one video and
		// one audio row.
		waitUntil(() -> rows(g).getCount() > 1 && !picked.equals(day.format(row(g, 0).getTimeMillis())));
		for (String type : new String[] { "news", "video", "audio" }) {
			int i = 0;
			while (!type.equals(row(g, i).getType()))
				i++;
			// i + 1 turns the row index into a list position.
			clickRow(rows(g), i + 1);
			Intent in = next();
			if ("news".equals(type))
				assertEquals(InforActivity.class.getName(), in.getComponent().getClassName());
			else
				assertEquals(type + "/*", in.getType());
			// News carries its address as the "url" extra to InforActivity; video and audio carry
			// it as the intent's data.
			assertEquals(row(g, i).getUrl(), "news".equals(type) ? in.getStringExtra("url") : in.getDataString());
		}

		GuideBean before = row(g, 0);
		pull(rows(g));
		// A refresh builds new bean objects, so the same reference means the reload has not landed
		// yet.
		waitUntil(() -> row(g, 0) != before);
	}

	@Test
	public void channelFilterShowsOnlyThatChannelUntilADayIsPicked() {
		GuideActivity g = schedule();
		int all = rows(g).getCount() - 1;
		int[] tabs = { R.id.dataview_cctv5, R.id.dataview_cctv5x };
		for (int t = 0; t < 2; t++) {
			g.findViewById(tabs[t]).performClick();
			assertTrue(rows(g).getCount() > 1 && rows(g).getCount() - 1 < all);
			for (int i = 0; i < rows(g).getCount() - 1; i++)
				assertEquals(t == 0 ? "cctv5" : "cctv5x", row(g, i).getChannel());
		}
		g.findViewById(R.id.dataview_all).performClick();
		assertEquals(all, rows(g).getCount() - 1);

		g.findViewById(R.id.dataview_cctv5).performClick();
		GridView week = (GridView) ((ViewFlipper) g.dateView.findViewById(R.id.viewFlipper)).getChildAt(0);
		// Tapping the already selected day reloads it, which drops the channel filter, so the full
		// count returns.
		for (int i = 0; i < 7; i++)
			if (((DataViewBean) week.getItemAtPosition(i)).isSelect())
				week.getChildAt(i).performClick();
		waitUntil(() -> rows(g).getCount() - 1 == all);
	}

	@Test
	public void reminderSetsAlarmThatSoundsInFrontOrNotifiesReopensScheduleAndCancels() throws Exception {
		GuideActivity g = schedule();
		// Status 3 means no reminder and 4 means reminded, as the later waits show.
		int i = unset(g);
		GuideBean b = row(g, i);
		remind(g, i);
		waitUntil(() -> b.getStatus() == 4);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm fires at the match's own start time.
		assertEquals(b.getTimeMillis(), alarm.triggerAtTime);

		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every source reports 500 ms of media and the ring volume is nonzero, so the reminder's
		// sound can start; the create listener collects each player's shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// The reported top task is the schedule, so the alarm takes the in-app path with a toast,
		// sound and vibration.
		inFront(GuideActivity.class);
		alarm.operation.send();
		idle();
		assertEquals(b.getTitle() + " " + b.getTime() + " 开始了!", toast());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// With Home on top instead, the alarm posts a notification, whose tap intent is used below
		// to reopen the schedule.
		inFront(HomeActivity.class);
		alarm.operation.send();
		idle();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// newer releases list only the app's own tasks, or none: no task listed, or the schedule on top
		// of the app while another app is in front, also notifies
		ShadowActivityManager am = shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
		am.setTasks(Collections.emptyList());
		nm.cancelAll();
		alarm.operation.send();
		idle();
		assertEquals(1, shadowOf(nm).size());
		inFront(GuideActivity.class);
		ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(app().getPackageName(),
				Process.myPid(), new String[] { app().getPackageName() });
		behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		am.setProcesses(Collections.singletonList(behind));
		nm.cancelAll();
		alarm.operation.send();
		idle();
		assertEquals(1, shadowOf(nm).size());
		// Opening from the notification's saved intent clears the notifications and lists the
		// reminded match at the same index.
		GuideActivity again = start(GuideActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(0, shadowOf(nm).size());
		waitUntil(() -> rows(again).getCount() > 1);
		GuideBean set = row(again, i);
		assertEquals(b.getId(), set.getId());

		// cancelled there, the alarm goes and the server forgets the reminder
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Tapping a reminded row cancels it: status back to 3, the alarm removed, and after a pull
		// the server's fresh row still says 3.
		remind(again, i);
		waitUntil(() -> set.getStatus() == 3);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		pull(rows(again));
		waitUntil(() -> row(again, i) != set);
		assertEquals(3, row(again, i).getStatus());
	}

	/** A schedule shown before its match began (here 10 minutes ago) and a match the server no longer has. */
	@Test
	public void pastMatchSetsNoAlarmAndMissingMatchIsRefused() throws Exception {
		// Times are in seconds, as the reply carries them: match 1 started 600 s ago, and match 99
		// is two hours later but unknown to the server.
		long past = System.currentTimeMillis() / 1000 - 600;
		GuideActivity g = start(GuideActivity.class, new Intent().putExtra("date", schedule(1, past, 99, past + 7200)));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// The reminder is set (status 4), but because the time has passed there is only a toast
		// and no alarm.
		remind(g, 0);
		waitUntil(() -> row(g, 0).getStatus() == 4);
		assertEquals("时间已过期,将不会提示！", toast());
		assertNull(alarms.peekNextScheduledAlarm());

		remind(g, 1);
		// The server refuses match 99, the generic return message shows, and the row keeps status
		// 3.
		waitUntil(() -> g.getString(R.string.ReturnMessage).equals(toast()));
		assertEquals(3, row(g, 1).getStatus());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	/** A schedule reply with a not-yet-reminded row for each (id, playtime in seconds) pair. */
	private String schedule(long... rows) throws Exception {
		JSONArray all = new JSONArray();
		// Reads the arguments two at a time, so rows needs an even length; for example (1, t, 99,
		// t + 7200) gives two rows.
		for (int i = 0; i < rows.length; i += 2)
			all.put(new JSONObject().put("id", rows[i]).put("title", "M" + rows[i]).put("type", "news").put("summary", "")
					.put("playtime", rows[i + 1]).put("image", "files/red.png").put("channel", "cctv5").put("status", 3).put("url", ""));
		// The reply shape the schedule reads: code 0, with the rows under res.all.
		return new JSONObject().put("code", 0).put("res", new JSONObject().put("all", all)).toString();
	}

	/** Home's schedule tile opens the schedule of today. */
	private GuideActivity schedule() {
		GuideActivity g = MatchTest.tile(this, GuideActivity.class, "schedule");
		waitUntil(() -> rows(g).getCount() > 1);
		return g;
	}

	private ListView rows(GuideActivity g) {
		return (ListView) g.findViewById(R.id.guide_listView);
	}

	private GuideBean row(GuideActivity g, int i) {
		return (GuideBean) rows(g).getItemAtPosition(i + 1);
	}

	/** The first row whose reminder is not set. */
	private int unset(GuideActivity g) {
		int i = 0;
		// Walks until it finds status 3, so the schedule must hold at least one unreminded row.
		while (row(g, i).getStatus() != 3)
			i++;
		return i;
	}

	private void remind(GuideActivity g, int i) {
		ListView lv = rows(g);
		// getChildAt covers only visible rows, so the row is scrolled into view first.
		show(lv, i + 1);
		lv.getChildAt(i + 1 - lv.getFirstVisiblePosition()).findViewById(R.id.guicall_right).performClick();
	}

	private void inFront(Class<?> screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), screen);
		// Replaces the reported task list with one whose top activity is the given screen.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}
}
