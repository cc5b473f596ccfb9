package sss.cctv5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Upgrade: the silent check at start and the check from Settings. */
public class UpgradeTest extends ServerCase {
	private static List<AlertDialog> upgradeDialogs() {
		List<AlertDialog> found = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if ("版本更新".equals(String.valueOf(shadowOf(d).getTitle())))
				found.add((AlertDialog) d);
		return found;
	}

	@Test
	public void newerVersionIsOfferedAndUnsignedDownloadRefused() {
		// the server's version 2 is newer than the app's 1: the silent check at start offers it, once a run
		start(HomeActivity.class, null);
		waitUntil(() -> upgradeDialogs().size() == 1);
		upgradeDialogs().get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SetActivity set = SettingsTest.openSettings(this);
		assertEquals(1, upgradeDialogs().size());

		set.findViewById(R.id.setRelative_update).performClick();
		waitUntil(() -> upgradeDialogs().size() == 2);
		upgradeDialogs().get(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitUntil(() -> "文件下载失败!".equals(toast()));
		// it was downloaded whole, then refused: the signature differs from the app's (the apk is unsigned)
		assertEquals(new File("stubs/server/data/files/cctv5.apk").length(), download.getProgress());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "channelfive.apk").exists()
				|| new File(app().getFilesDir(), "channelfive.apk").exists());
		assertNull(next());
	}

	@Test
	public void currentVersionGivesNoDialog() {
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		SetActivity set = SettingsTest.openSettings(this);
		set.findViewById(R.id.setRelative_update).performClick();
		waitUntil(() -> "您的版本是最新的!".equals(toast()));
		assertTrue(upgradeDialogs().isEmpty());
	}
}
