/*
 * Tests the live interaction screen. live() signs in with a uid and type, fetches the program
 * detail from the backend, starts the program page with it and taps the live entry. The list
 * helpers share one rule: position 0 is a header, so post i is position i + 1, size() leaves the
 * header out, and posts run newest first. call() and guestPosts() act as other devices, so posts
 * can reach the server between the screen's reloads. MediaStoreStandIn answers the media store's
 * calls so that a camera request can get a content Uri.
 */
package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sss.cctv5.bean.InteractBean;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.util.Config;
import sss.cctv5.util.UserDate;
import sss.cctv5.util.Util;

/** Live interaction and sending a photo to live, from a program page's live entry. */
public class InteractTest extends ServerCase {
	/** A request straight to the backend, as another user's device would make it. */
	static JSONObject call(String endpoint, String... kv) throws Exception {
		// The arguments become JSON fields, with even indexes as keys and odd indexes as values.
		JSONObject q = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			q.put(kv[i], kv[i + 1]);
		// setDoOutput plus writing a body makes HttpURLConnection send a POST to the server
		// address from Config.
		HttpURLConnection c = (HttpURLConnection) new URL(Config.getServer() + endpoint).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(q.toString().getBytes("UTF-8"));
		// The reply is read whole and must be a JSON object.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** A live post by the guest (uid 2) from another device. */
	static void guestPosts(String program, String text) throws Exception {
		call("live/send", "uid", "2", "programId", program, "content", text, "type", "text", "refId", "0");
	}

	/** Signed in as uid of that type, opens the program page and taps its live entry. */
	static InteractActivity live(ServerCase t, String uid, String type, String program) throws Exception {
		UserDate user = UserDate.getInstans(t.app());
		user.setUid(uid);
		user.setType(type);
		// The detail reply is handed to the page as its "date" extra, so the page opens with that
		// program.
		String detail = call("program/detail", "uid", uid, "id", program, "type", "program").toString();
		t.start(ColumnDetails.class, new Intent().putExtra("date", detail)).findViewById(R.id.funtion_interact).performClick();
		return t.follow(InteractActivity.class);
	}

	static DownRefreshListView list(InteractActivity a) {
		return (DownRefreshListView) a.findViewById(R.id.interact_listView);
	}

	static int size(InteractActivity a) {
		return list(a).getCount() - 1;
	}

	static InteractBean bean(InteractActivity a, int i) {
		return (InteractBean) list(a).getItemAtPosition(i + 1);
	}

	/** The row view of post i, scrolled into sight. */
	static View row(ServerCase t, InteractActivity a, int i) {
		// The list holds views only for visible rows, so the row is scrolled in before its child
		// is taken.
		t.show(list(a), i + 1);
		return list(a).getChildAt(i + 1 - list(a).getFirstVisiblePosition());
	}

	/** Waits until the list's reload is done (its header stops showing progress). */
	static void loaded(ServerCase t, InteractActivity a) {
		t.waitUntil(() -> list(a).findViewById(R.id.head_progressBar).getVisibility() == View.GONE);
	}

	static void send(InteractActivity a, String text) {
		((EditText) a.findViewById(R.id.interact_sendText)).setText(text);
		a.findViewById(R.id.interact_send).performClick();
	}

	/** Hands the finished screen's result back to the screen that asked for it, as the system does. */
	static void answer(Activity a, IntentForResult asked, Activity done) {
		// Delivers the finished screen's result code and intent together with the original request
		// intent, so the receiving screen can match the request.
		shadowOf(a).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** The device's media store: Android asks it for a content Uri for a camera's output file. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Set by call() to the file path it is given; the camera test writes the photo there.
		 */
		static File scanned;

		public boolean onCreate() { return true; }

		/**
		 * Whatever the method, records arg as a file and returns one fixed content Uri under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		/**
		 * The remaining provider methods return null or 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void hostSeesLivePostsAndSendsText() throws Exception {
		InteractActivity a = live(this, "1", "host", "1");
		// Posts run newest first, so the oldest is the last index.
		InteractBean oldest = bean(a, size(a) - 1);
		assertEquals("欢迎收看今晚的足球之夜！", oldest.getContent());
		assertEquals("主持人好！", oldest.getCommentList().get(0).getContent());
		send(a, "比赛开始了");
		waitUntil(() -> "比赛开始了".equals(bean(a, 0).getContent()));
		assertEquals("发送成功!", toast());
		// Posts by the host are labelled 主持人.
		assertEquals("主持人", bean(a, 0).getType());
	}

	@Test
	public void everyoneMayAskOnTheQuestionTab() throws Exception {
		InteractActivity a = live(this, "3", "user", "1");
		a.findViewById(R.id.interact_TextRight).performClick();
		waitUntil(() -> size(a) > 0 && "国足什么时候比赛？".equals(bean(a, size(a) - 1).getContent()));
		send(a, "主持人明天在吗？");
		waitUntil(() -> "主持人明天在吗？".equals(bean(a, 0).getContent()));
	}

	@Test
	public void onlyHostGuestAndEditorMayPostOnTheLiveTab() throws Exception {
		for (String type : new String[] { "host", "guest", "editor", "user" }) {
			InteractActivity a = live(this, "3", type, "1");
			View input = a.findViewById(R.id.intercat_inputLayout);
			// Only host, guest and editor get the input on the live tab, while the question tab
			// always shows it.
			boolean may = type.matches("host|guest|editor");
			assertEquals(type, may ? View.VISIBLE : View.GONE, input.getVisibility());
			a.findViewById(R.id.interact_TextRight).performClick();
			assertEquals(View.VISIBLE, input.getVisibility());
			// Each tab tap starts a reload; waiting for it to finish keeps the next tap's reload
			// from overlapping it.
			loaded(this, a);
			a.findViewById(R.id.interact_TextLeft).performClick();
			assertEquals(type, may ? View.VISIBLE : View.GONE, input.getVisibility());
			loaded(this, a);
		}
	}

	@Test
	public void emptyTextGivesToast() throws Exception {
		InteractActivity a = live(this, "1", "host", "1");
		int n = size(a);
		send(a, "  ");
		assertEquals("请输入内容后发送", toast());
		idle();
		// idle() runs any queued work first, so an unchanged size shows that nothing was sent.
		assertEquals(n, size(a));
	}

	@Test
	public void scrollingToTheEndPagesToOlderPosts() throws Exception {
		// Twelve guest posts on program 2 push its posts past one page of ten.
		for (int i = 1; i <= 12; i++)
			guestPosts("2", "第" + i + "节");
		InteractActivity a = live(this, "3", "user", "2");
		assertEquals(10, size(a));
		show(list(a), size(a));
		waitUntil(() -> size(a) > 10);
		// The oldest post, program 2's opening one, is reached only after paging.
		assertEquals("NBA直播间开播了。", bean(a, size(a) - 1).getContent());
		for (int i = 1; i < size(a); i++)
			assertTrue(Integer.parseInt(bean(a, i).getId()) < Integer.parseInt(bean(a, i - 1).getId()));
		int n = size(a);
		show(list(a), n);
		// Another end-scroll finds nothing older: it toasts and the count stays.
		waitUntil(() -> "没有数据!".equals(toast()));
		assertEquals(n, size(a));
	}

	@Test
	public void pullDownRefreshesAndTheListPollsEachMinute() throws Exception {
		InteractActivity a = live(this, "3", "user", "2");
		guestPosts("2", "下半场开始");
		pull(list(a));
		waitUntil(() -> "下半场开始".equals(bean(a, 0).getContent()));
		guestPosts("2", "比分一比零");
		// At 59 s the poll has not run yet; the next second reaches the minute and triggers the
		// reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("下半场开始", bean(a, 0).getContent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> "比分一比零".equals(bean(a, 0).getContent()));
	}

	/** Each row of a reply is labelled by its own author's type; an empty reply empties the list, which can still page. */
	@Test
	public void rolesAreReadPerRowAndAnEmptyReplyEmptiesTheList() throws Exception {
		JSONArray rows = new JSONArray();
		// org.json drops a key put with null, so the second row has no type and is labelled 普通用户.
		for (String type : new String[] { "host", null })
			rows.put(new JSONObject().put("id", String.valueOf(rows.length() + 1)).put("nickname", "n").put("avatar", "")
					.put("content", "c").put("type", type).put("address", "").put("datetime", 0).put("refs", new JSONArray()));
		// program 3 has no live posts
		InteractActivity a = start(InteractActivity.class, new Intent().putExtra("id", "3")
				.putExtra("date", new JSONObject().put("code", 0).put("res", rows).toString()));
		assertEquals("主持人", bean(a, 0).getType());
		assertEquals("普通用户", bean(a, 1).getType());
		// the minute's poll
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitUntil(() -> "没有数据!".equals(toast()));
		assertEquals(0, size(a));
		ShadowToast.reset();
		// Paging from the empty list asks for older posts and gets the same empty-data toast.
		a.onUpRefresh();
		waitUntil(() -> "没有数据!".equals(toast()));
	}

	/** A photo picked from the album, then one taken with the camera, each sent to live and shown. */
	@Test
	public void pickedAndTakenPhotosAreSentToLive() throws Exception {
		// Registering under MediaStore's authority routes the media-store calls to this provider.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		Util.saveBooleanPreference(app(), "noImg", false);
		InteractActivity a = live(this, "1", "host", "1");
		byte[] png = InteractTest.class.getClassLoader().getResourceAsStream("files/red.png").readAllBytes();
		String last = bean(a, 0).getId();
		for (int choice = 0; choice < 2; choice++) {
			a.findViewById(R.id.interact_photo).performClick();
			// Item 0 picks from the album and item 1 takes a photo with the camera.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
			IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
			Intent data = null;
			if (choice == 0) {
				assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
				Uri picked = Uri.parse("content://media/external/images/media/7");
				// An album pick is read through the content resolver, so the picked Uri is made to
				// serve the PNG bytes.
				shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
				data = new Intent().setData(picked);
			} else {
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
				assertEquals("content", asked.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());
				// The camera writes nothing here, so the PNG goes into the file the provider
				// recorded.
				Files.write(MediaStoreStandIn.scanned.toPath(), png);
			}
			shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
			final String before = last;
			// A new newest id shows that the photo post arrived.
			waitUntil(() -> !before.equals(bean(a, 0).getId()));
			assertTrue(bean(a, 0).getImage().startsWith("files/up/"));
			// Bringing the row into view binds it, which is what loads its image.
			row(this, a, 0);
			waitUntil(() -> bean(a, 0).getImg() != null);
			last = bean(a, 0).getId();
		}
	}
}
