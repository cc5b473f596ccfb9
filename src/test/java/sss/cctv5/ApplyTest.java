package sss.cctv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import sss.cctv5.util.SingDate;

/** Sign-up with its district picker: the form's fields, its required-field toasts, and the submit. */
public class ApplyTest extends ServerCase {
	private static final int[] ROWS = { R.id.apply_tabName, R.id.apply_tabSax, R.id.apply_tabData, R.id.apply_tabCard,
			R.id.apply_tabPlace, R.id.apply_tabLocation, R.id.apply_tabMobile, R.id.apply_tabResume, R.id.apply_tabPhoto };

	/** The rows shown, as a string of 0 and 1 in ROWS order. */
	private static String shown(Activity a) {
		String s = "";
		for (int id : ROWS)
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		return s;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The sign-up screen for form 1 with the given flags, as the program page hands it over. */
	private ApplyActivity form(String flags) throws Exception {
		JSONObject form = new JSONObject();
		String[] keys = { "name", "gender", "birthday", "idno", "native", "address", "phone", "brief", "pic" };
		for (int i = 0; i < keys.length; i++)
			form.put(keys[i], flags.substring(i, i + 1));
		String date = new JSONObject().put("code", 0).put("res", new JSONObject().put("title", "报名").put("end_time", 0).put("form", form)).toString();
		return start(ApplyActivity.class, new Intent(app(), ApplyActivity.class).putExtra("id", "1").putExtra("date", date));
	}

	@Test
	public void signUpFromProgramPage() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SingDate.getInstans().getColumnDate(host, "1", "program", ColumnDetails.class);
		follow(ColumnDetails.class).findViewById(R.id.funtion_apply).performClick();
		ApplyActivity a = follow(ApplyActivity.class);
		assertEquals("球迷观赛团报名", ((TextView) a.findViewById(R.id.apply_title)).getText().toString());
		// The form asks name, gender, birthday, native place, phone, brief and photo: no ID number or address.
		assertEquals("111010111", shown(a));
		type(a, R.id.apply_NameEdit, "小王");
		type(a, R.id.apply_mobileEdit, "13800000000");
		type(a, R.id.apply_resumeEdit, "球迷");
		a.findViewById(R.id.apply_saxW).performClick();

		a.findViewById(R.id.apply_dateRelative).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1990年05月17日", ((TextView) a.findViewById(R.id.apply_dataText)).getText().toString());

		// Province 河北, its second city and that city's third county.
		a.findViewById(R.id.apply_district).performClick();
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1004, asked.requestCode);
		DistrictActivity d = start(DistrictActivity.class, asked.intent);
		int[] picks = { R.id.province_spinner, 2, R.id.city_spinner, 1, R.id.county_spinner, 2 };
		for (int i = 0; i < picks.length; i += 2) {
			((Spinner) d.findViewById(picks[i])).setSelection(picks[i + 1]);
			idle();
		}
		d.findViewById(R.id.districtConfirm).performClick();
		shadowOf(a).receiveResult(asked.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("河北 唐山市 古冶区", ((TextView) a.findViewById(R.id.apply_district)).getText().toString());

		// A picture from the album.
		a.findViewById(R.id.apply_photoImg).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		File png = new File(app().getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		a.findViewById(R.id.apply_submuit).performClick();
		waitUntil(() -> "提交成功!".equals(toast()));
		JSONObject got = server.getApplies().get(0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(got.getLong("birthday") * 1000);
		assertEquals("1990-4-17", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DATE));
		assertEquals("小王 f 河北 唐山市 古冶区 13800000000 球迷", got.getString("name") + " " + got.getString("gender") + " "
				+ got.getString("native") + " " + got.getString("phone") + " " + got.getString("brief"));
		assertTrue(got.getString("pic").startsWith("files/up/"));
	}

	/** Each field the form asks for is required in turn, the photo last. */
	@Test
	public void eachRequiredFieldHasItsToast() throws Exception {
		ApplyActivity a = form("111111111");
		int[] ids = { R.id.apply_NameEdit, R.id.apply_dataText, R.id.apply_cardEdit, R.id.apply_locationEdit,
				R.id.apply_mobileEdit, R.id.apply_resumeEdit };
		String[] names = { "姓名", "出生日期", "身份证号", "报名地址", "手机号码", "个人简介" };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(R.id.apply_submuit).performClick();
			assertEquals(names[i] + "不能为空!", toast());
			type(a, ids[i], "x");
		}
		a.findViewById(R.id.apply_submuit).performClick();
		assertEquals("请添加个人照片", toast());
	}

	/** A form asking only the phone hides the other rows and checks only the phone; the server then judges the rest. */
	@Test
	public void formFlagsHideFieldsAndTheirChecks() throws Exception {
		ApplyActivity a = form("000000100");
		assertEquals("000000100", shown(a));
		a.findViewById(R.id.apply_submuit).performClick();
		assertEquals("手机号码不能为空!", toast());
		type(a, R.id.apply_mobileEdit, "13800000000");
		a.findViewById(R.id.apply_submuit).performClick();
		waitUntil(() -> "提交失败!".equals(toast()));
	}
}
