/*
 * Drives the live screen's voice-message flow under Robolectric against the test server. record()
 * clears earlier recordings, taps the microphone and starts the recorder screen from the intent
 * the live screen asked a result for. It keeps that request in asked so that answer() can hand the
 * recorder's result back. The send test writes known bytes into the single recording, confirms,
 * then checks that the uploaded audio address serves exactly those bytes and that tapping the row
 * asks to view it as audio.
 */
package sss.cctv5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sss.cctv5.InteractTest.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import sss.cctv5.util.Config;

/** A voice message recorded from the live tab, then sent to live; cancel sends nothing. */
public class AudioTest extends ServerCase {
	/**
	 * Set by record() and read by answer(), so a test must call record() before handing a result
	 * back.
	 */
	private IntentForResult asked;

	@Before
	public void sdCard() {
		// Runs before each test so that code checking the external storage state sees it as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static File[] recordings() {
		File[] r = new File(Config.PATH).listFiles((d, n) -> n.startsWith("iRecorder_"));
		// listFiles gives null when the directory does not exist or cannot be read; the empty
		// array keeps callers' loops and the length check working.
		return r == null ? new File[0] : r;
	}

	/** Taps the microphone; the recorder screen starts recording. */
	private AudioActivity record(InteractActivity a) {
		// Removing older recordings leaves the file made by this tap as the only match, which the
		// length check of 1 relies on.
		for (File f : recordings())
			f.delete();
		a.findViewById(R.id.interact_mic).performClick();
		asked = shadowOf(a).getNextStartedActivityForResult();
		return start(AudioActivity.class, asked.intent);
	}

	@Test
	public void recordedVoiceIsSentToLive() throws Exception {
		InteractActivity a = live(this, "1", "host", "1");
		AudioActivity rec = record(a);
		// Robolectric's recorder writes nothing, so the microphone's bytes go into the file it records to.
		File[] out = recordings();
		assertEquals(1, out.length);
		byte[] voice = "#!AMR\n voice".getBytes(StandardCharsets.US_ASCII);
		Files.write(out[0].toPath(), voice);
		rec.findViewById(R.id.audionConfirm).performClick();
		waitUntil(rec::isFinishing);
		assertEquals("上传成功!", toast());
		// The recorder's result goes back to the live screen, and the test then waits for the
		// newest post to carry an .amr address instead of assuming it is already there.
		answer(a, asked, rec);
		waitUntil(() -> bean(a, 0).getAudio().endsWith(".amr"));
		try (InputStream in = new URL(bean(a, 0).getAudio()).openStream()) {
			assertArrayEquals(voice, in.readAllBytes());
		}
		// Position 1 is post 0, because list position 0 is the header row.
		list(a).performItemClick(row(this, a, 0), 1, 0);
		Intent play = next();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals(bean(a, 0).getAudio(), play.getDataString());
	}

	@Test
	public void cancelSendsNothing() throws Exception {
		InteractActivity a = live(this, "1", "host", "1");
		String newest = bean(a, 0).getId();
		AudioActivity rec = record(a);
		rec.findViewById(R.id.audionCancel).performClick();
		assertTrue(rec.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(rec).getResultCode());
		idle();
		// Asks the backend directly for one post of program 1 starting at id 0; its id must still
		// be the newest one seen before recording.
		assertEquals(newest, call("live/list", "id", "0", "count", "1", "programId", "1").getJSONArray("res")
				.getJSONObject(0).getString("id"));
	}
}
