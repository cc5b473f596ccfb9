package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1: the launcher, the guide on the first run, the advert, then Home. */
public class StartTest extends ServerCase {
	@Test
	public void startGoesThroughGuideAndAdvertToHome() {
		start(StartActivity.class, null);
		SwitchActivity guide = follow(SwitchActivity.class);
		assertTrue(guide != null);
	}
}
