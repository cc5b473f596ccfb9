package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static sss.cctv5.ContactTest.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

/** Sharing from the program, match, news, vote, sign-up and live screens. */
public class ShareTest extends ServerCase {
	/** Taps the screen's share button and checks that Android's share chooser opens with its title. */
	private void shares(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(screen.getTitle(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void everySharingScreenOpensTheChooser() {
		ColumnDetails program = ProgramTest.program(this, home(this), "足球之夜");
		shares(program, R.id.details_share);
		program.findViewById(R.id.funtion_vote).performClick();
		shares(follow(VoteActivity.class), R.id.vote_share);
		program.findViewById(R.id.funtion_apply).performClick();
		shares(follow(ApplyActivity.class), R.id.apply_share);
		program.findViewById(R.id.funtion_interact).performClick();
		shares(follow(InteractActivity.class), R.id.interact_share);
		clickRow((ListView) program.findViewById(R.id.details_listView), 0);
		shares(follow(InforActivity.class), R.id.info_share);
		program.findViewById(R.id.funtion_macth).performClick();
		clickRow((ListView) follow(MatchActivity.class).findViewById(R.id.popular_listView), 1);
		shares(follow(MacthDetails.class), R.id.details_share);
	}
}
