package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Server;
import sss.cctv5.util.Sing;
import sss.cctv5.util.SingDate;

/** The vote list from a program page, voting, and the result screen. */
public class VoteTest extends ServerCase {
	/** Votes stay in the server, so each test gets a fresh one. */
	@Before
	public void freshServer() {
		server.stop();
		server = Server.start(0);
		System.setProperty("cctv5.server", "http://127.0.0.1:" + server.getPort() + "/");
	}

	/** Program 1's page, then its vote entry. */
	private VoteActivity openVote() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SingDate.getInstans().getColumnDate(host, "1", "program", ColumnDetails.class);
		follow(ColumnDetails.class).findViewById(R.id.funtion_vote).performClick();
		VoteActivity vote = follow(VoteActivity.class);
		ListView list = (ListView) vote.findViewById(R.id.vote_listView);
		waitUntil(() -> list.getChildCount() == 5);
		return vote;
	}

	/** The row of item n (from 1) on either screen's list, after its header row. */
	private static View row(Activity a, int n) {
		return ((ListView) a.findViewById(R.id.vote_listView)).getChildAt(n);
	}

	/** Waits for VoteResult's rows and checks each item's percentage and its colour (the catalogue's). */
	private VoteResult assertResult(int... percents) {
		int[] colours = { 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00 };
		VoteResult result = follow(VoteResult.class);
		waitUntil(() -> ((ListView) result.findViewById(R.id.vote_listView)).getChildCount() == 5);
		for (int i = 0; i < percents.length; i++) {
			TextView ratio = (TextView) row(result, i + 1).findViewById(R.id.voteresult_ratio);
			assertEquals(percents[i] + "%", ratio.getText().toString());
			assertEquals(colours[i], ratio.getCurrentTextColor());
			assertEquals(colours[i], ((ColorDrawable) row(result, i + 1).findViewById(R.id.voteresult_text).getBackground()).getColor());
		}
		return result;
	}

	@Test
	public void voteForAnItemThenSeeTheResult() {
		VoteActivity vote = openVote();
		assertEquals("本周最佳进球", ((TextView) vote.findViewById(R.id.vote_title)).getText().toString());
		assertEquals("倒挂金钩", ((TextView) row(vote, 1).findViewById(R.id.vote_callTitle)).getText().toString());
		row(vote, 1).findViewById(R.id.vote_callsub).performClick();
		waitUntil(() -> "投票成功!".equals(toast()));
		// 30+1, 20, 10 and 0 of 61 votes.
		assertResult(51, 33, 16, 0);
	}

	/** A load-more that fails (here with no connection) leaves its page to the next one. */
	@Test
	public void failedLoadMoreIsAskedForAgain() {
		moreOfflineThenOnline(openVote(), "没有数据");
		assertTrue(fetched("vote/list", "1", "2", "10"));
		assertFalse(fetched("vote/list", "1", "3", "10"));
	}

	/** A result row whose colour is not one ends in the error message, with the rows read before it. */
	@Test
	public void resultWithABadColourShowsTheError() throws Exception {
		JSONArray rows = new JSONArray();
		for (String colour : new String[] { "E53935", "red" })
			rows.put(new JSONObject().put("title", colour).put("image", "files/red.png").put("percent", 50).put("color", colour));
		// the reply, as the cache keeps it, read with no connection
		Sing.getInstans().cacheJsonString(app(), "vote/detail12", new JSONObject().put("code", 0)
				.put("res", new JSONObject().put("title", "t").put("summary", "s").put("result", rows)).toString());
		StartTest.net(this, -1);
		VoteResult r = start(VoteResult.class, new Intent().putExtra("id", "1").putExtra("itemId", "2"));
		assertEquals(r.getString(R.string.ReturnMessage), toast());
		idle();
		assertEquals(1, ((ListView) r.findViewById(R.id.vote_listView)).getCount() - 1);
	}

	@Test
	public void itemAlreadyVotedForOpensTheResult() throws Exception {
		assertEquals(0, InteractTest.call("vote/submit", "uid", "", "id", "1", "itemId", "2").getInt("code"));
		VoteActivity vote = openVote();
		row(vote, 2).findViewById(R.id.vote_callsub).performClick();
		assertEquals("您已投票!", toast());
		// No second vote is sent: item 2 has 20+1 of 61.
		assertEquals("2", assertResult(49, 34, 16, 0).getIntent().getStringExtra("itemId"));
	}
}
