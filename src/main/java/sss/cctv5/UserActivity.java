/*
 * Shows the user's profile screen with two paged lists, the user's own comments and official
 * messages, plus login and logout. Login runs in three asynchronous steps: Frontia's Baidu
 * authorization, then a profile fetch, then a "user/login" post whose reply fills the shared
 * UserDate and switches the header to signed-in mode. Both lists are fetched through myComment,
 * which stores url, listener and clear mode in fields that the refresh callbacks and reply
 * listeners read later. A single page counter serves both tabs; reply listeners roll it back when
 * a load-more request fails.
 */
package sss.cctv5;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.adapter.MyCommentAdapter;
import sss.cctv5.bean.CommentBean;
import sss.cctv5.bean.InteractBean;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.network.CachePostDateloadTask;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.UserDate;
import sss.cctv5.util.Util;

/**
 * onRefresh reloads page 1 and replaces the shown list, while onUpRefresh appends the next page;
 * both go through whatever url and listener myComment last recorded.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener,
		DownRefreshListView.OnUpRefreshListener, DownRefreshListView.OnRefreshListener {

	// 控件
	private ImageView user_login, headImgView;
	private View user_compile;
	private TextView user_name;

	private DownRefreshListView user_listView;
	private MyCommentAdapter adapter;
	private SimpleDateFormat format;

	// 用户信息
	private int page = 1;
	/**
	 * The UserDate singleton holds the profile; an empty uid is treated everywhere in this class
	 * as signed out.
	 */
	private UserDate user = null;
	/**
	 * Each listener always fills its own list, so the two tabs keep their items independently; the
	 * adapter shows one of them at a time through setList.
	 */
	private List<InteractBean> list, msgList;

	private FrontiaAuthorization authorization;
	/**
	 * Holds the time of the first logout tap; a second tap within 2000 ms performs the logout.
	 */
	private long lastPressTime;
	private boolean isPush = false;
	/**
	 * Stays -1 until first needed, then caches R.dimen.userHeadImg in pixels; it is used as both
	 * the width and the height of the decoded avatar.
	 */
	private int headWidth = -1;

	private View user_listTitle, user_loginText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// True opens the official-message tab first instead of the comment tab.
		isPush = getIntent().getBooleanExtra("push", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		init();
		Sing.getInstans().addActivity(this);
	}

	private void init() {
		findViewById(R.id.user_back).setOnClickListener(this);
		user_login = (ImageView) findViewById(R.id.user_login);
		user_login.setOnClickListener(this);
		findViewById(R.id.user_comment).setOnClickListener(this);
		findViewById(R.id.user_message).setOnClickListener(this);
		headImgView = (ImageView) findViewById(R.id.user_headImg);
		user_name = (TextView) findViewById(R.id.user_name);
		user_compile = findViewById(R.id.user_compile);
		user_loginText = findViewById(R.id.user_loginText);
		user_compile.setOnClickListener(this);
		// Only the time of day is kept, so items from different days show no date.
		format = new SimpleDateFormat("HH:mm:ss");
		user = UserDate.getInstans(getApplicationContext());
		list = new ArrayList<InteractBean>();
		msgList = new ArrayList<InteractBean>();
		adapter = new MyCommentAdapter(this, list);

		user_listTitle = findViewById(R.id.user_listTitle);
		user_listView = (DownRefreshListView) findViewById(R.id.user_listView);
		user_listView.setOnUpRefreshListener(this);
		user_listView.setOnRefreshListener(this);
		user_listView.setThisRefresh();
		user_listView.setAdapter(adapter);

		// Restores the signed-in header from the stored profile; setHeadImg reuses a cached avatar
		// bitmap when there is one.
		if (!"".equals(user.getUid())) {
			user_name.setText(user.getUname());
			user_loginText.setVisibility(View.GONE);
			user_name.setVisibility(View.VISIBLE);
			user_compile.setVisibility(View.VISIBLE);

			user_login.setImageResource(R.drawable.nulogin_img);
			setHeadImg(user.getAvatar());
		}

		// The adapter is switched to msgList before the first fetch, so the messages arriving in
		// messageListener land in the list being shown.
		if (isPush) {
			user_listTitle.setBackgroundResource(R.drawable.status_right);
			adapter.setList(msgList);
			myComment("official/message", String.valueOf(page),
					messageListener, true);
		} else {
			myComment("user/comment", String.valueOf(page), commentListener,
					true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_back:
			toggle();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.user_login:
			long time = System.currentTimeMillis();
			if ("".equals(user.getUid())) {
				login();
			} else if (time - lastPressTime > 2000) {
				Util.setToast(this, "再按一次注销登录");
				lastPressTime = time;
			} else {
				// Logout clears the uid, the Baidu id and the cached avatar, restores the
				// signed-out views, and reloads page 1 of comments in replace mode. That reload
				// also makes comments the target of later refreshes.
				user.setUid("");
				user.setBuid("");
				user.setHeadBitmap(null);
				user_loginText.setVisibility(View.VISIBLE);
				user_name.setVisibility(View.GONE);
				user_compile.setVisibility(View.GONE);
				user_login.setImageResource(R.drawable.login_img);
				headImgView.setImageResource(R.drawable.user_img);
				page = 1;
				myComment("user/comment", String.valueOf(page), commentListener,
						true);
				updateUser(false);
				if (authorization == null
						&& Frontia.init(getApplicationContext(),
								"YOUR_BAIDU_API_KEY")) {
					authorization = Frontia.getAuthorization();
				}
				authorization
						.clearAuthorizationInfo(FrontiaAuthorization.MediaType.BAIDU
								.toString());
			}
			break;
		case R.id.user_compile:
			// Request code 1005 is the one onActivityResult checks for.
			startActivityForResult(new Intent(this, UserDataActivity.class),
					1005);
			break;
		case R.id.user_comment:
			user_listTitle.setBackgroundResource(R.drawable.status_left);
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			// A tab reloads only when its list is empty; otherwise the items already loaded are
			// shown again, and refresh and load-more go on from this tab's url, listener and page.
			url = "user/comment";
			listener = commentListener;
			// Ceiling division by the page size of 10: 25 items give 34 / 10 = 3, so the next
			// load-more asks for page 4; an empty list gives 0, and the branch below resets it to
			// 1.
			page = (list.size() + 9) / 10;
			if (list.size() == 0) {
				user_listView.setThisRefresh();
				page = 1;
				myComment("user/comment", String.valueOf(page),
						commentListener, true);
			}
			break;
		case R.id.user_message:
			user_listTitle.setBackgroundResource(R.drawable.status_right);
			adapter.setList(msgList);
			adapter.notifyDataSetChanged();
			url = "official/message";
			listener = messageListener;
			page = (msgList.size() + 9) / 10;
			if (msgList.size() == 0) {
				user_listView.setThisRefresh();
				page = 1;
				myComment("official/message", String.valueOf(page),
						messageListener, true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the edit screen refreshes the header from UserDate and reloads
		// page 1 of comments.
		if (resultCode == RESULT_OK && requestCode == 1005) {
			setHeadImg(user.getAvatar());
			user_name.setText(user.getUname());
			page = 1;
			user_listView.setThisRefresh();
			myComment("user/comment", String.valueOf(page), commentListener,
					true);
			updateUser(true);
		}
	}

	/**
	 * First step of login: Frontia is initialised on first use only, and the authorization result
	 * arrives in baiduAuthListener.
	 */
	private void login() {
		if (authorization == null
				&& Frontia.init(getApplicationContext(), "YOUR_BAIDU_API_KEY")) {
			authorization = Frontia.getAuthorization();
		}
		authorization.authorize(this,
				FrontiaAuthorization.MediaType.BAIDU.toString(),
				baiduAuthListener);
	}

	/**
	 * Third step of login, called from userInfoListener. Without a connection it just closes the
	 * progress dialog. Otherwise it extends Sing's base request parameters with the Baidu profile
	 * and location, then posts them to "user/login", with the reply going to loginListener.
	 */
	private void login(String userName, String gender, String headUrl) {
		if (!Util.isConnectionInterNet(this)) {
			Util.stopDialog();
		} else {
			try {
				JSONObject json = Sing.getInstans().getParameter(this);
				// With no base parameters from Sing, only a toast is shown and no request is sent.
				if (json == null) {
					Util.setToast(this, getString(R.string.RequestMessage));
				} else {

					json.put("name", userName);
					json.put("gender", gender);
					json.put("avatar", headUrl);
					json.put("address", Sing.getInstans().getMyLocation());
					new PostDateloadTask(this, "user/login", json.toString(),
							loginListener);
				}
			} catch (JSONException e) {
				Util.stopDialog();
				e.printStackTrace();
			}

		}
	}

	/**
	 * A cached bitmap is shown at once. Otherwise the image is downloaded, decoded down to a
	 * headWidth square and stored in UserDate, so later calls skip the download. A null file path
	 * leaves the current image unchanged.
	 */
	private void setHeadImg(String url) {
		if (user.getHeadBitmap() != null) {
			headImgView.setImageBitmap(user.getHeadBitmap());
		} else {
			new GetImageTask(url, new LoadImgListener() {
				@Override
				public void onImgListener(String filePath) {
					if (filePath != null) {
						if (headWidth < 0) {
							headWidth = (int) getResources().getDimension(
									R.dimen.userHeadImg);
						}
						user.setHeadBitmap(Util
								.decodeSampledBitmapFromResource(filePath,
										headWidth, headWidth));
						if (user.getHeadBitmap() != null) {
							headImgView.setImageBitmap(user.getHeadBitmap());
						}
					}
				}
			});
		}
	}

	/**
	 * Second step of login: stores the Baidu id, then asks Frontia for the profile, whose reply
	 * continues in userInfoListener.
	 */
	private FrontiaAuthorizationListener.AuthorizationListener baiduAuthListener = new FrontiaAuthorizationListener.AuthorizationListener() {
		@Override
		public void onSuccess(FrontiaUser result) {
			// The Baidu id is stored before the profile request, whose reply continues the login
			// in userInfoListener.
			user.setBuid(result.getId());
			authorization.getUserInfo(FrontiaAuthorization.MediaType.BAIDU
					.toString(), userInfoListener);
			// This progress dialog is closed by userInfoListener's failure branch, by login(...)
			// when there is no connection, or by loginListener.
			Util.startDialog(UserActivity.this, "正在登录,请稍后", null);
		}

		@Override
		public void onFailure(int errorCode, String errorMessage) {
			Util.stopDialog();
			Log.e("帐号登录异常", errorMessage);
			Util.setToast(UserActivity.this, "登录异常!");
		}

		// Cancelling needs no cleanup, because the progress dialog is only started in onSuccess.
		@Override
		public void onCancel() {
		}
	};

	private FrontiaAuthorizationListener.UserInfoListener userInfoListener = new FrontiaAuthorizationListener.UserInfoListener() {
		@Override
		public void onSuccess(FrontiaUser.FrontiaUserDetail userDetail) {
			// A sex of "MAN" maps to "m"; any other value maps to "f".
			login(userDetail.getName(),
					"MAN".equals(userDetail.getSex().name()) ? "m" : "f",
					userDetail.getHeadUrl());
		}

		@Override
		public void onFailure(int errorCode, String errorMessage) {
			Util.setToast(UserActivity.this, "获取用户信息失败!");
			Util.stopDialog();
		}
	};

	/**
	 * Final step of login: the server reply decides whether the user becomes signed in.
	 */
	private LoadDataListener loginListener = new LoadDataListener() {
		@Override
		public void onLoadJsonListener(String result) {
			Util.stopDialog();
			if (result == null) {
				Util.setToast(UserActivity.this,
						getString(R.string.ReturnMessage));
			} else {
				Log.e("登录返回", result);
				try {
					if (headWidth < 0) {
						headWidth = (int) getResources().getDimension(
								R.dimen.userHeadImg);
					}

					JSONObject root = new JSONObject(result);
					// Code 0 copies every profile field into UserDate and switches the header to
					// signed-in mode. Any other code, or a parse error, leaves the screen signed
					// out without a message.
					if (root.getInt("code") == 0) {
						JSONObject res = root.getJSONObject("res");
						user.setUid(res.getString("uid"));
						user.setUname(res.getString("name"));
						user.setGender(res.getString("gender"));
						user.setAvatar(res.getString("avatar"));
						user.setAddress(res.getString("address"));
						user.setType(res.getString("type"));

						user_name.setText(user.getUname());
						user_loginText.setVisibility(View.GONE);
						user_name.setVisibility(View.VISIBLE);
						user_compile.setVisibility(View.VISIBLE);
						user_login.setImageResource(R.drawable.nulogin_img);
						setHeadImg(user.getAvatar());
						updateUser(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onInterNet() {
		}
	};

	@Override
	public void onRefresh() {
		// Replace mode: the current list is cleared only once a successful reply arrives.
		page = 1;
		myComment(url, String.valueOf(page), listener, true);
	}

	@Override
	public void onUpRefresh() {
		// Example: page 2 becomes 3 here; if the reply fails, the listener decrements it back to
		// 2, so the next pull-up asks for page 3 again.
		page++;
		myComment(url, String.valueOf(page), listener, false);
	}

	/**
	 * myComment records url, listener and isClear here, and the list listeners read isClear when
	 * the reply arrives, so only the most recent request's mode applies. onRefresh and onUpRefresh
	 * reuse the url and listener to reload whichever tab was last requested or shown.
	 */
	private String url;
	/**
	 * The same list is reused and cleared on each request, so it only ever holds the current page
	 * and count.
	 */
	private List<NameValuePair> parameters = null;
	private boolean isClear;

	/**
	 * listener stays null until myComment first records one. commentListener parses the user's
	 * comments into list.
	 */
	private LoadDataListener listener = null, commentListener = new LoadDataListener() {
		@Override
		public void onLoadJsonListener(String result) {
			user_listView.onRefreshComplete();
			if (result == null) {
				Util.setToast(UserActivity.this,
						getString(R.string.ReturnMessage));
				// Only a failed load-more undoes the increment from onUpRefresh; a failed refresh
				// leaves page at 1.
				if (!isClear) {
					page--;
				}
			} else {
				Log.e("*********************", result);
				try {
					JSONObject root = new JSONObject(result);
					if (root.getInt("code") == 0) {
						JSONArray res = root.getJSONArray("res");
						// Clearing waits for a code 0 reply, so a failed refresh keeps the old
						// items on screen.
						if (isClear) {
							list.clear();
						}
						// An empty page shows a toast but keeps page as it is. For example, if
						// page 3 comes back empty, page stays 3 and the next pull-up requests page
						// 4.
						if (res.length() == 0) {
							user_listView.onRefreshComplete();
							Util.setToast(UserActivity.this, "没有数据!");
						} else {
							for (int i = 0; i < res.length(); i++) {
								JSONObject obj = res.getJSONObject(i);

								InteractBean bean = new InteractBean();
								bean.setId(obj.getString("id"));
								bean.setPid(obj.getString("pid"));
								bean.setNickname(obj.getString("nickname"));
								bean.setAvatar(obj.getString("avatar"));
								bean.setContent(obj.getString("content"));
								if (!obj.isNull("image")) {
									bean.setImage(obj.getString("image"));
								}
								if (!obj.isNull("audio")) {
									bean.setAudio(obj.getString("audio"));
								}

								bean.setAddress(obj.getString("address"));
								bean.setDatetime(obj.getLong("datetime"));
								// datetime is in seconds and is multiplied by 1000 because Date
								// takes milliseconds.
								bean.setTime(format.format(new Date(
										bean.getDatetime() * 1000)));

								// Every bean gets a comment list; it stays empty without "refs"
								// and holds only the quoted comment when "refs" is present.
								List<CommentBean> commlist = new ArrayList<CommentBean>();
								bean.setCommentList(commlist);
								if (!obj.isNull("refs")) {
									JSONObject refs = obj
											.getJSONObject("refs");
									CommentBean commBean = new CommentBean();
									commBean.setPid(refs.getString("pid"));
									commBean.setContent(refs
											.getString("content"));
									commlist.add(commBean);
								}
								list.add(bean);
							}
							adapter.notifyDataSetChanged();
						}
						// Only a code 0 reply returns here. A non-zero code or a JSON error falls
						// through to the toast and page rollback below.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(UserActivity.this,
						getString(R.string.ReturnMessage));
				if (!isClear) {
					page--;
				}
			}
		}

		@Override
		public void onInterNet() {
			// Ends the pull animation and rolls back a load-more page, the same as a failed reply.
			user_listView.onRefreshComplete();
			if (!isClear) {
				page--;
			}
		}
	}, messageListener = new LoadDataListener() {
		@Override
		public void onLoadJsonListener(String result) {
			user_listView.onRefreshComplete();
			if (result == null) {
				Util.setToast(UserActivity.this,
						getString(R.string.ReturnMessage));
				if (!isClear) {
					page--;
				}
			} else {
				Log.e("官方消息", result);
				try {
					JSONObject root = new JSONObject(result);
					if (root.getInt("code") == 0) {
						JSONArray res = root.getJSONArray("res");
						if (isClear) {
							msgList.clear();
						}
						if (res.length() == 0) {
							user_listView.onRefreshComplete();
							Util.setToast(UserActivity.this, "没有数据!");
						} else {
							for (int i = 0; i < res.length(); i++) {
								JSONObject obj = res.getJSONObject(i);

								InteractBean bean = new InteractBean();
								bean.setAvatar(obj.getString("avatar"));
								bean.setNickname(obj.getString("title"));
								bean.setContent(obj.getString("content"));
								bean.setDatetime(obj.getLong("datetime"));
								bean.setTime(format.format(new Date(
										bean.getDatetime() * 1000)));
								msgList.add(bean);
							}
							adapter.notifyDataSetChanged();
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(UserActivity.this,
						getString(R.string.ReturnMessage));
				if (!isClear) {
					page--;
				}
			}
		}

		@Override
		public void onInterNet() {
			user_listView.onRefreshComplete();
			if (!isClear) {
				page--;
			}
		}
	};

	/**
	 * The fixed count of 10 matches the page size used by the tab switch's ceiling division. The
	 * page is passed as a string, and the reply goes to the given listener through
	 * CachePostDateloadTask.
	 */
	private void myComment(String url, String page,
			LoadDataListener listener, boolean isClear) {
		this.url = url;
		this.listener = listener;
		this.isClear = isClear;
		if (parameters == null) {
			parameters = new ArrayList<NameValuePair>();
		}
		parameters.clear();
		parameters.add(new BasicNameValuePair("page", page));
		parameters.add(new BasicNameValuePair("count", "10"));
		new CachePostDateloadTask(this, url, parameters, listener);
	}
}
