/*
 * Tests commenting on live posts and questions. comment() taps row i's comment button, opens the
 * comment screen from the requested intent, checks that it quotes the post, then types and
 * confirms. shown() joins a row's comment texts, each followed by '|'. After the screen finishes,
 * answer() delivers its result and the test waits for the post's comment list to reach two.
 */
package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static sss.cctv5.InteractTest.*;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A comment on a live post or a question, which the post then shows. */
public class CommentTest extends ServerCase {
	/**
	 * Holds the latest comment request for answer(); each comment() call replaces it.
	 */
	private IntentForResult asked;

	/** Opens the comment page of post i, writes the text and confirms; returns the page. */
	private CommentActivity comment(InteractActivity a, int i, String text) {
		row(this, a, i).findViewById(R.id.callCommentText).performClick();
		asked = shadowOf(a).getNextStartedActivityForResult();
		CommentActivity c = start(CommentActivity.class, asked.intent);
		assertEquals(bean(a, i).getContent(), ((TextView) c.findViewById(R.id.callDescLeft)).getText().toString());
		((EditText) c.findViewById(R.id.commentEdit)).setText(text);
		c.findViewById(R.id.commentConfirm).performClick();
		return c;
	}

	/** The comment texts that row i shows. */
	private String shown(InteractActivity a, int i) {
		ViewGroup box = (ViewGroup) row(this, a, i).findViewById(R.id.callCommentLeft);
		StringBuilder r = new StringBuilder();
		for (int j = 0; j < box.getChildCount(); j++)
			r.append(((TextView) box.getChildAt(j).findViewById(R.id.callCommDescLeft)).getText()).append('|');
		return r.toString();
	}

	@Test
	public void commentOnALivePostShowsUnderIt() throws Exception {
		InteractActivity a = live(this, "3", "user", "1");
		// Posts are newest first, so the last index is the oldest post, which already carries one
		// comment.
		int last = size(a) - 1;
		assertEquals("主持人好！|", shown(a, last));
		CommentActivity c = comment(a, last, "说得好");
		waitUntil(c::isFinishing);
		assertEquals("评论成功!", toast());
		answer(a, asked, c);
		waitUntil(() -> bean(a, last).getCommentList().size() == 2);
		assertEquals("主持人好！|说得好|", shown(a, last));
	}

	@Test
	public void questionCommentGoesToTheQuestionAndAnEmptyOneGivesToast() throws Exception {
		InteractActivity a = live(this, "3", "user", "1");
		a.findViewById(R.id.interact_TextRight).performClick();
		waitUntil(() -> size(a) > 0 && "国足什么时候比赛？".equals(bean(a, 0).getContent()));
		// A blank text is refused with a toast while the screen stays open, so the same screen
		// takes the second attempt.
		CommentActivity c = comment(a, 0, " ");
		assertEquals("请输入评论后提交", toast());
		assertFalse(c.isFinishing());
		((EditText) c.findViewById(R.id.commentEdit)).setText("几点开球？");
		c.findViewById(R.id.commentConfirm).performClick();
		waitUntil(c::isFinishing);
		answer(a, asked, c);
		waitUntil(() -> bean(a, 0).getCommentList().size() == 2);
		assertEquals("明晚七点半。|几点开球？|", shown(a, 0));
	}
}
