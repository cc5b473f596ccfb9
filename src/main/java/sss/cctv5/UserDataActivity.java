/*
 * Lets the signed-in user edit their nickname, gender and district and upload a new avatar, then
 * report through the activity result whether anything was saved. Form fields start from the shared
 * UserDate object. The submit button posts the form and the upload button posts a Base64 JPEG,
 * each to its own endpoint through PostDateloadTask. Each reply is handled by its own
 * LoadDataListener, which copies the new values back into UserDate and sets resultCode. Closing by
 * back button, back key or right swipe always returns the current resultCode.
 */
package sss.cctv5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Config;
import sss.cctv5.util.Sing;
import sss.cctv5.util.UserDate;
import sss.cctv5.util.Util;

/**
 * 修改个人资料类
 */
public class UserDataActivity extends Activity implements
		View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	/**
	 * Stays -2 unless a profile or avatar update succeeds and sets it to -1 (RESULT_OK). The back
	 * button, back key and right swipe hand it to the caller through setResult.
	 */
	private int resultCode = -2;
	private EditText user_updateName;
	private RadioGroup user_updateSax;
	private RadioButton user_saxM, user_saxW;
	private ImageView user_photo;
	private TextView userdate_district; // 地区

	/**
	 * Dialog labels for the photo picker, built on the first tap of user_photo and reused after
	 * that.
	 */
	private String[] items = null;
	/**
	 * Empty until onActivityResult encodes a picked photo; upHeadImage treats the empty string as
	 * no photo chosen.
	 */
	private String base64Img = "";
	private ImageView user_updateHead, user_updateImg;

	/**
	 * Photo picked on this screen; only this bitmap is recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private GestureDetector gestureDetector;
	/**
	 * Swipe thresholds in pixels, read from dimension resources in init and compared in onFling.
	 */
	private int scollMinX;
	private int scollMaxY;
	private int scollvelocityX;
	private float downX;// 按下X轴
	private float downY;// 按下Y轴
	private ScrollView userdata_scroll;// 滑动监听对象

	/**
	 * Avatar edge in pixels; -1 means not yet read from R.dimen.userHeadImg, and both readers load
	 * it lazily.
	 */
	private int headWidth = -1;

	/**
	 * Shared profile object; successful replies write the new values into it, so other screens
	 * that read it see the changes.
	 */
	private UserDate user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens, even though the name field can take
		// focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.userdata);
		init();
	}

	// 初始化

	private void init() {
		gestureDetector = new GestureDetector(this);
		scollMinX = (int) getResources().getDimension(R.dimen.scollMinX);
		scollMaxY = (int) getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX = (int) getResources().getDimension(R.dimen.velocityX);
		userdata_scroll = (ScrollView) findViewById(R.id.userdata_scroll);
		userdata_scroll.setOnTouchListener(this);// 设置滑动监听

		findViewById(R.id.userdata_back).setOnClickListener(this);
		findViewById(R.id.user_updateSub).setOnClickListener(this);

		user_updateHead = (ImageView) findViewById(R.id.user_updateHead);
		user_updateImg = (ImageView) findViewById(R.id.user_updateImg);
		user_updateImg.setOnClickListener(this);
		// The upload button stays disabled until a photo has been picked, and is disabled again
		// after a successful upload.
		user_updateImg.setEnabled(false);

		user_photo = (ImageView) findViewById(R.id.user_photo);
		user_photo.setOnClickListener(this);
		user_updateName = (EditText) findViewById(R.id.user_updateName);
		user_updateSax = (RadioGroup) findViewById(R.id.user_updateSax);

		user_saxM = (RadioButton) findViewById(R.id.user_saxM);
		user_saxW = (RadioButton) findViewById(R.id.user_saxW);
		user = UserDate.getInstans(getApplicationContext());
		user_updateName.setText(user.getUname());

		// Any gender other than exactly "m", including null, checks the second button, so exactly
		// one button is always checked; update_user relies on this.
		if ("m".equals(user.getGender())) {
			user_saxM.setChecked(true);
			user_saxW.setChecked(false);
		} else {
			user_saxW.setChecked(true);
			user_saxM.setChecked(false);
		}
		setHeadImg(user.getAvatar());

		userdate_district = (TextView) findViewById(R.id.userdate_district);
		// Only an exactly empty address falls back to the location held by Sing.
		if (!"".equals(user.getAddress())) {
			userdate_district.setText(user.getAddress());
		} else {
			userdate_district.setText(Sing.getInstans().getMyLocation());
		}

		userdate_district.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userdate_district:
			Intent intent = new Intent(UserDataActivity.this,
					DistrictActivity.class);
			// Request code 1004 marks the district picker; onActivityResult sends every other code
			// to the photo handling.
			startActivityForResult(intent, 1004);
			break;

		case R.id.user_updateSub:
			update_user();// 更新用户信息
			break;

		case R.id.userdata_back:
			setResult(resultCode);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		case R.id.user_photo:
			// 获取头像：从相册选择或拍照
			if (items == null) {
				items = new String[] { "打开相册", "拍摄照片", "取消" };
			}
			// The photo is taken or chosen through Util, and the result comes back in
			// onActivityResult under a request code that Util picks.
			Util.selectPhoto(UserDataActivity.this, "添加照片", items, Config.PATHIMG
					+ "photo.jpg");
			break;

		case R.id.user_updateImg:
			// 上传头像
			upHeadImage();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode parameter hides the field of the same name; this method never changes the
		// field.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1004) { // 区域修改
				userdate_district.setText(data.getStringExtra("district"));
			} else {
				bitmap = Util.getResultBitmap(UserDataActivity.this,
						requestCode, resultCode, data);
				if (bitmap == null) {
					Util.setToast(UserDataActivity.this, "拍照异常!");
				} else {
					user_updateHead.setImageBitmap(bitmap);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// JPEG at quality 100. Base64.DEFAULT also puts line breaks in the string that
					// is sent as the avatar value.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					base64Img = Base64.encodeToString(baos.toByteArray(),
							Base64.DEFAULT);
					user_updateImg.setEnabled(true);
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Uses the bitmap cached in user when there is one. Otherwise it hands the URL to
	 * GetImageTask, whose listener gets a local file path or null. On a path, the file is decoded
	 * down to about headWidth by headWidth, cached in user and shown; on null nothing changes.
	 */
	private void setHeadImg(String url) {
		if (user.getHeadBitmap() != null) {
			user_updateHead.setImageBitmap(user.getHeadBitmap());
		} else {
			new GetImageTask(url, new LoadImgListener() {
				@Override
				public void onImgListener(String filePath) {
					if (filePath != null) {
						if (headWidth < 0) {
							headWidth = (int) getResources().getDimension(
									R.dimen.userHeadImg);
						}
						user.setHeadBitmap(Util.decodeSampledBitmapFromResource(
								filePath, headWidth, headWidth));
						if (user.getHeadBitmap() != null) {
							user_updateHead.setImageBitmap(user.getHeadBitmap());
						}
					}
				}
			});

		}
	}

	private void upHeadImage() {
		if ("".equals(base64Img)) {
			Util.setToast(UserDataActivity.this, "请选择或拍摄一张图片");
		} else {
			// With no connection it returns without showing a dialog; any message is left to Util.
			if (!Util.isConnectionInterNet(UserDataActivity.this))// 判断网络情况
				return;
			try {
				JSONObject json = Sing.getInstans().getParameter(
						UserDataActivity.this);
				if (json == null) {
					Util.setToast(UserDataActivity.this,
							getString(R.string.RequestMessage));
				} else {
					json.put("avatar", base64Img);
					new PostDateloadTask(UserDataActivity.this, "user/avatar",
							json.toString(), headUpdate());
					// The progress dialog started here is closed by the first step of headUpdate's
					// listener.
					Util.startDialog(UserDataActivity.this, "正在上传头像,请稍后",
							null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Expects a reply like {"code":0,"res":{"status":0,"avatar":url}}. A non-zero status shows the
	 * failure toast. A non-zero code, a JSON error or a null reply falls through to the
	 * ReturnMessage toast.
	 */
	private LoadDataListener headUpdate() {
		return new LoadDataListener() {

			@Override
			public void onLoadJsonListener(String result) {
				Util.stopDialog();
				if (result == null) {
					Util.setToast(UserDataActivity.this,
							getString(R.string.ReturnMessage));
				} else {
					JSONObject root;
					try {
						root = new JSONObject(result);
						if (headWidth < 0) {
							headWidth = (int) getResources().getDimension(
									R.dimen.userHeadImg);
						}
						JSONObject res;
						if (root.getInt("code") == 0) {
							res = root.getJSONObject("res");
							if (res.getInt("status") == 0) {
								Util.setToast(UserDataActivity.this, "上传成功!");
								user_updateImg.setEnabled(false);
								user.setAvatar(res.getString("avatar"));
								// Clearing the cached bitmap makes setHeadImg fetch the new avatar
								// URL instead of showing the old image.
								user.setHeadBitmap(null);
								setHeadImg(user.getAvatar());
								resultCode = RESULT_OK;
							} else {
								Util.setToast(UserDataActivity.this, "上传失败!");
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Util.setToast(UserDataActivity.this,
							getString(R.string.ReturnMessage));
				}

			}

			@Override
			public void onInterNet() {

			}
		};
	}

	// 修改用户信息
	private void update_user() {
		// The network check runs before the form is checked, so with no connection empty fields
		// get no warning.
		if (!Util.isConnectionInterNet(UserDataActivity.this))
			return;
		name = user_updateName.getText().toString().trim();
		if (name == null || "".equals(name)) {
			Util.setToast(UserDataActivity.this, "请输入昵称后再提交");
			return;
		}
		district = userdate_district.getText().toString().trim();
		if (district == null || "".equals(district)) {
			Util.setToast(UserDataActivity.this, "请选择地区后再提交");
			return;
		}
		// Reads the value from the tag of the checked radio button. This needs a checked button,
		// which init sets, and a tag on each button.
		gender = findViewById(user_updateSax.getCheckedRadioButtonId()).getTag()
				.toString();

		try {
			JSONObject json = Sing.getInstans().getParameter(
					UserDataActivity.this);
			if (json == null) {
				Util.setToast(UserDataActivity.this, getString(R.string.RequestMessage));
			} else {
				json.put("nickname", name);
				json.put("gender", gender);
				json.put("address", district);
				new PostDateloadTask(UserDataActivity.this, "user/update",
						json.toString(), updateListener);
				Util.startDialog(UserDataActivity.this, "正在更新资料,请稍后",
						null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The submitted values are kept in fields so that updateListener writes exactly what was sent,
	 * even if the form was edited while the request ran.
	 */
	String name;
	String district;
	String gender;
	private LoadDataListener updateListener = new LoadDataListener() {

		@Override
		public void onLoadJsonListener(String result) {
			Util.stopDialog();
			if (result == null) {
				Util.setToast(UserDataActivity.this,
						getString(R.string.ReturnMessage));
			} else {
				JSONObject root;
				try {
					root = new JSONObject(result);
					// Same reply layout as headUpdate. Only status 0 copies name, gender and
					// district into user and marks the result RESULT_OK.
					if (root.getInt("code") == 0) {
						JSONObject res = root.getJSONObject("res");
						if (res.getInt("status") == 0) {
							Util.setToast(UserDataActivity.this, "修改成功!");
							user.setUname(name);
							user.setGender(gender);
							user.setAddress(district);
							resultCode = RESULT_OK;
						} else {
							Util.setToast(UserDataActivity.this, "修改失败!");
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(UserDataActivity.this,
						getString(R.string.ReturnMessage));
			}

		}

		@Override
		public void onInterNet() {

		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (gestureDetector == null) {
			return super.onTouchEvent(event);
		} else {
			// Every gesture callback returns false, so this returns false. The ScrollView then
			// still gets each event and scrolls as usual.
			return gestureDetector.onTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector == null) {
			return super.onTouchEvent(event);
		} else {
			return gestureDetector.onTouchEvent(event);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Records where the press started. onFling measures the swipe's distances from this
		// point.
		downX = e.getX();
		downY = e.getY();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 != null) {
			// 垂直偏移超过默认值时不作为右滑处理
			if (Math.abs(e2.getY() - downY) > scollMaxY) {
				return false;
			}
			// The horizontal speed must exceed the vertical speed and also the scollvelocityX
			// resource value before the screen closes.
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				if (e2.getX() - downX > scollMinX
						&& Math.abs(velocityX) > scollvelocityX) { // 右滑(从左向右拨)
					setResult(resultCode);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}

			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is consumed here so that resultCode is returned,
		// and onKeyUp then ignores the same key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(resultCode);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The avatar bitmap kept in user is not recycled, because it is cached there for reuse.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}
}
