/*
 * Base for the app's tests. The backend replacement runs in-process on a free port, and a system
 * property points the app at it. Before each test, reflection clears the app's singleton
 * instances, so every test starts as a fresh process would. Helpers poll the main looper until a
 * condition holds. Clicks wait until their row is on screen, and follow consumes started intents
 * until one of the wanted type appears, then builds that activity. The server is static and shared
 * by every test in a class, so server-side changes made by one test stay for the tests that run
 * after it.
 */
package sss.cctv5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.util.Sing;

/**
 * Base of the app's tests: the backend replacement runs in-process on a free port, the app points at it,
 * and each test starts with the app's singletons fresh, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ServerCase {
	/**
	 * One server per test class, started before the first test and stopped after the last.
	 */
	protected static Server server;

	@BeforeClass
	public static void startServer() {
		// Port 0 lets the server take any free port, which is then read back for the URL below.
		server = Server.start(0);
		System.setProperty("cctv5.server", "http://127.0.0.1:" + server.getPort() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshProcess() throws Exception {
		// Robolectric's native graphics fill their table of JNI classes on the first file decode and abort the
		// JVM ("JniConstants: Class not found") when two threads race to it, as image loads can; fill it here.
		BitmapFactory.decodeFile("/dev/null");
		// Each class's static fields of its own type are set to null, so the next getInstans
		// builds a new instance.
		for (String name : new String[] { "sss.cctv5.util.Sing", "sss.cctv5.util.SingDate",
				"sss.cctv5.util.UserDate", "sss.cctv5.util.UpdateAPK" }) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void quiet() {
		idle();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper and waits for background requests until the condition holds (10 s at most). */
	protected void waitUntil(BooleanSupplier condition) {
		// The deadline is 10 s of wall-clock time, measured independently of the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before checking, so results posted by background requests are delivered before
			// the condition is read.
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// Sleeps briefly between polls, giving background threads time to post.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scrolls the list until the row at this position shows. A lone setSelection is lost when an adapter
	 * change (an image just loaded) is handled before the next layout.
	 */
	protected void show(AbsListView list, int position) {
		waitUntil(() -> {
			if (position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition())
				return true;
			// Re-asks on every poll until a layout shows the row.
			list.setSelection(position);
			return false;
		});
	}

	/** Taps the row at a list position, once it shows. */
	protected void clickRow(AbsListView list, int position) {
		show(list, position);
		// Children are numbered from the first visible row: with row 5 first on screen, position 7
		// is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** A horizontal swipe across the view, 20 px from its top. */
	protected void fling(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The press at fromX, a move to the midpoint at 20 ms and the release at toX at 40 ms make
		// one swipe.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 20, 0));
		idle();
	}

	/** Drags the list down from its top and lets go. */
	protected void pull(AbsListView lv) {
		// Brings row 0 into view first, so the drag starts at the list's top.
		show(lv, 0);
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		// A 395 px downward drag from y 5 to y 400, then the release there.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** Asks the screen for more rows with no connection, then on Wi-Fi, and waits for the toast that ends it. */
	protected void moreOfflineThenOnline(DownRefreshListView.OnUpRefreshListener screen, String toast) {
		// The first request is made with no connection and the second on Wi-Fi. The wait ends only
		// when the given toast shows.
		StartTest.net(this, -1);
		screen.onUpRefresh();
		StartTest.net(this, ConnectivityManager.TYPE_WIFI);
		screen.onUpRefresh();
		waitUntil(() -> toast.equals(toast()));
	}

	/** Whether the app's cache holds a reply to this request: its path, then the values it sent, in order. */
	protected boolean fetched(String path, String... values) {
		// The cache key is the path followed by the values with nothing between them, for example
		// "program/match" + id + "10" + "2".
		return Sing.getInstans().getJsonString(app(), path + String.join("", values)) != null;
	}

	/** Starts an activity as the system would, with the given intent (or none), and resumes it. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		// setup takes the activity through create, start and resume, as the system would.
		return c.setup().get();
	}

	/** The next activity that the app started, or null. */
	protected Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for the next started activity of this type and starts it with its intent. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Class<T> type) {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent i = next();
			// Started intents of other types, or with no component, are dropped while searching,
			// so they cannot be followed later.
			while (i != null && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName())))
				i = next();
			found[0] = i;
			return i != null;
		});
		return start(type, found[0]);
	}

	protected String toast() {
		// The text of the most recent toast. It remains the latest text until another toast
		// replaces it.
		return ShadowToast.getTextOfLatestToast();
	}
}
