/*
 * Starts VideoList and VoteDetails directly, because no other screen opens them. The first test
 * checks that the list's third row asks to view its video address as video. The second taps the
 * picture and waits for VoteResult to show four votes below its header while keeping the item id
 * it was given.
 */
package sss.cctv5;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

/** The two screens that nothing else opens, started directly. */
public class DirectScreensTest extends ServerCase {
	@Test
	public void videoListRowOpensAPlayer() {
		VideoList v = start(VideoList.class, null);
		ListView list = (ListView) v.findViewById(R.id.video_listView);
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent play = next();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals("http://video.example/mv.mp4", play.getDataString());
	}

	@Test
	public void voteDetailsPictureOpensItsVotesResult() {
		VoteDetails v = start(VoteDetails.class, new Intent().putExtra("id", "1").putExtra("itemId", "2"));
		v.findViewById(R.id.votedetails_img).performClick();
		VoteResult r = follow(VoteResult.class);
		ListView lv = (ListView) r.findViewById(R.id.vote_listView);
		// The count minus the header row.
		waitUntil(() -> lv.getCount() - 1 == 4);
		assertEquals("2", r.getIntent().getStringExtra("itemId"));
	}
}
