package sss.cctv5;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

/** J29: the two screens that nothing else opens, started directly. */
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
	public void voteDetailsPictureOpensTheResult() {
		VoteDetails v = start(VoteDetails.class, null);
		v.findViewById(R.id.votedetails_img).performClick();
		// It names no vote, so the result screen shows the server's refusal.
		VoteResult r = follow(VoteResult.class);
		waitUntil(() -> r.getString(R.string.ReturnMessage).equals(toast()));
	}
}
