package sss.cctv5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.FrontiaUser.FrontiaUserDetail;
import com.baidu.frontia.api.FrontiaAuthorization;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sss.cctv5.bean.InteractBean;
import sss.cctv5.util.UserDate;

/** User centre and edit profile. */
public class UserTest extends ServerCase {
	/** Opens the user centre from Home's side menu header and signs in as the given account. */
	private UserActivity signIn(String account, String sex) {
		FrontiaAuthorization.setAccount(new FrontiaUserDetail("b" + account, account, FrontiaUserDetail.SEX.valueOf(sex), ""));
		HomeActivity home = start(HomeActivity.class, null);
		home.findViewById(R.id.menu_userLinear).performClick();
		UserActivity user = follow(UserActivity.class);
		user.findViewById(R.id.user_login).performClick();
		waitUntil(() -> !"".equals(UserDate.getInstans(app()).getUid()));
		return user;
	}

	/** The HTTP status of a GET of url. */
	private static int http(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		int code = c.getResponseCode();
		c.disconnect();
		return code;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.user_listView);
	}

	@Test
	public void signInShowsUserThenCommentsMessagesAndPaging() throws Exception {
		// 球迷小王 (uid 3) has two posts; nine more questions make two pages of comments
		for (int i = 0; i < 9; i++)
			InteractTest.call("message/leave", "uid", "3", "programId", "1", "type", "text", "content", "问" + i, "refId", "0");
		UserActivity user = signIn("球迷小王", "WOMAN");
		assertEquals("3", UserDate.getInstans(app()).getUid());
		assertEquals("小王", text(user, R.id.user_name));
		assertEquals(View.VISIBLE, user.findViewById(R.id.user_compile).getVisibility());
		assertEquals("小王", text(user, R.id.user_nameText));
		user.findViewById(R.id.user_comment).performClick();
		ListView lv = list(user);
		waitUntil(() -> lv.getAdapter().getCount() == 1 + 10);
		show(lv, lv.getCount() - 1);
		waitUntil(() -> lv.getAdapter().getCount() == 1 + 11);
		user.findViewById(R.id.user_message).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 1 + 3);
		assertEquals("赛事提醒", ((InteractBean) lv.getAdapter().getItem(1)).getNickname());

		// back on the loaded comments, load-more and pull-down go on with them
		user.findViewById(R.id.user_comment).performClick();
		ShadowToast.reset();
		user.onUpRefresh();
		waitUntil(() -> "没有数据!".equals(toast()));
		assertEquals(1 + 11, lv.getAdapter().getCount());
		InteractTest.call("message/leave", "uid", "3", "programId", "1", "type", "text", "content", "新问题", "refId", "0");
		pull(lv);
		waitUntil(() -> "新问题".equals(((InteractBean) lv.getAdapter().getItem(1)).getContent()));
	}

	@Test
	public void secondTapWithinTwoSecondsSignsOut() {
		UserActivity user = signIn("主持人李明", "MAN");
		View login = user.findViewById(R.id.user_login);
		login.performClick();
		assertEquals("再按一次注销登录", toast());
		// the app reads the real clock: a second tap after 2 s only asks again
		long first = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() - first > 2100);
		login.performClick();
		assertEquals("1", UserDate.getInstans(app()).getUid());
		login.performClick();
		assertEquals("", UserDate.getInstans(app()).getUid());
		assertEquals(View.VISIBLE, user.findViewById(R.id.user_loginText).getVisibility());
		assertEquals("点击创建账号或登录", text(user, R.id.user_nameText));
	}

	@Test
	public void editProfileUpdatesNameAndUploadsAvatar() throws Exception {
		UserActivity user = signIn("嘉宾张伟", "MAN");
		user.findViewById(R.id.user_compile).performClick();
		UserDataActivity edit = follow(UserDataActivity.class);
		((EditText) edit.findViewById(R.id.user_updateName)).setText("张伟新");
		edit.findViewById(R.id.user_saxW).performClick();
		edit.findViewById(R.id.userdate_district).performClick();
		DistrictActivity district = follow(DistrictActivity.class);
		district.findViewById(R.id.districtConfirm).performClick();
		Intent picked = shadowOf(district).getResultIntent();
		shadowOf(edit).receiveResult(new Intent(edit, DistrictActivity.class), Activity.RESULT_OK, picked);
		edit.findViewById(R.id.user_updateSub).performClick();
		waitUntil(() -> "修改成功!".equals(toast()));
		UserDate u = UserDate.getInstans(app());
		assertEquals("张伟新 f " + picked.getStringExtra("district"), u.getUname() + " " + u.getGender() + " " + u.getAddress());

		// a photo from the album, then the upload
		File png = new File(app().getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		edit.findViewById(R.id.user_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		String old = u.getAvatar();
		edit.findViewById(R.id.user_updateImg).performClick();
		waitUntil(() -> "上传成功!".equals(toast()));
		assertNotEquals(old, u.getAvatar());
		assertEquals(200, http(u.getAvatar()));

		// back: the user centre shows the new name
		edit.findViewById(R.id.userdata_back).performClick();
		shadowOf(user).receiveResult(new Intent(user, UserDataActivity.class), shadowOf(edit).getResultCode(), null);
		assertEquals("张伟新", text(user, R.id.user_name));
		assertEquals("张伟新", text(user, R.id.user_nameText));
		waitUntil(() -> list(user).getAdapter().getCount() > 1
				&& "张伟新".equals(((InteractBean) list(user).getAdapter().getItem(1)).getNickname()));

		// saved again, then closed with a right swipe: the user centre is told too
		user.findViewById(R.id.user_compile).performClick();
		UserDataActivity again = follow(UserDataActivity.class);
		again.findViewById(R.id.user_updateSub).performClick();
		waitUntil(() -> "修改成功!".equals(toast()));
		fling(again.findViewById(R.id.userdata_scroll), 20, 300);
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void emptyNicknameOrDistrictIsNotSent() {
		// an account new to the server, signed in with no known place, has an empty district
		UserActivity user = signIn("新球迷", "MAN");
		user.findViewById(R.id.user_compile).performClick();
		UserDataActivity edit = follow(UserDataActivity.class);
		assertEquals("", text(edit, R.id.userdate_district));
		edit.findViewById(R.id.user_updateSub).performClick();
		assertEquals("请选择地区后再提交", toast());
		((EditText) edit.findViewById(R.id.user_updateName)).setText(" ");
		edit.findViewById(R.id.user_updateSub).performClick();
		assertEquals("请输入昵称后再提交", toast());
		assertEquals("新球迷", UserDate.getInstans(app()).getUname());
	}
}
