/*
 * Shows one program's feed of live interaction posts or questions, and lets the user send text,
 * photos or audio to it. onCreate reads the program id and a "date" extra, then init wires the
 * views and hands that extra straight to dataListener as if it were a server reply, so it must be
 * JSON of the same shape. getDate stores isClear and isHead in fields that dataListener reads when
 * the reply arrives, so a newer request overwrites the flags of one still pending. The two tabs
 * swap the shared list, listUrl and sendUrl together. While resumed, a Handler reloads the feed
 * every minute.
 */
package sss.cctv5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.adapter.InteractAdapter;
import sss.cctv5.bean.CommentBean;
import sss.cctv5.bean.InteractBean;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.CachePostDateloadTask;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Config;
import sss.cctv5.util.Sing;
import sss.cctv5.util.UserDate;
import sss.cctv5.util.Util;

/**
 * 和栏目互动界面
 */
public class InteractActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener,
		DownRefreshListView.OnUpRefreshListener,
		DownRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	private DownRefreshListView listView;
	private InteractAdapter adapter;
	/**
	 * Not owned here: it is the list instance held by Sing, and each tab switch replaces this
	 * reference with another Sing list.
	 */
	private List<InteractBean> list;// 和栏目互动的请求到的数据
	private String programId;// 请求参数
	private String date;
	private EditText interact_sendText;
	private GestureDetector gestureDetector;
	private SimpleDateFormat format;
	private InputMethodManager imm;
	/**
	 * List and send endpoints; both are swapped together when the tab changes, so a send always
	 * goes to the tab being shown.
	 */
	private String listUrl = "live/list";
	private String sendUrl = "live/send";
	private View interact_mic;

	private View interact_micPhoto;

	private int editVPadding;

	private int editGPadding;

	/**
	 * Fling thresholds in pixels, read from dimension resources in init and checked in onFling.
	 */
	private int scollMinX;
	private int scollMaxY;
	private int scollvelocityX;
	private String myLocation = "";
	private String[] items = null;
	private LinearLayout interact_selectLayout;
	/**
	 * True only for host, guest or editor users, and it decides whether the interaction tab shows
	 * the input bar.
	 */
	private boolean isSendVisibility;
	private List<NameValuePair> parameters = null;
	/**
	 * Per-request flags set by getDate and read in dataListener: isClear replaces the list instead
	 * of appending, isHead scrolls to the top afterwards.
	 */
	private boolean isClear = true;
	private boolean isHead;
	private View intercat_inputLayout;
	/**
	 * Kept in a field so onDestroy can recycle the last picked photo.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		programId = getIntent().getStringExtra("id");
		date = getIntent().getStringExtra("date");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interact);

		editVPadding = (int) getResources().getDimension(R.dimen.editVPadding);
		editGPadding = (int) getResources().getDimension(R.dimen.editGPadding);
		intercat_inputLayout = findViewById(R.id.intercat_inputLayout);

		// 选择会员身份
		String typeString = UserDate.getInstans(getApplicationContext())
				.getType();
		// Any other user type, including null, gets no input bar on the interaction tab; the
		// question tab shows it regardless.
		if (!"host".equals(typeString) && !"guest".equals(typeString)
				&& !"editor".equals(typeString)) {
			intercat_inputLayout.setVisibility(View.GONE);
		} else {
			isSendVisibility = true;
			intercat_inputLayout.setVisibility(View.VISIBLE);
		}
		myLocation = Sing.getInstans().getMyLocation();
		init();
		// A null extra takes the error branch, which shows the failure toast and ends the refresh.
		dataListener.onLoadJsonListener(date);
	}

	private void init() {
		// Passing this makes the activity's OnGestureListener methods receive the detected
		// gestures, and onFling is the only one that acts.
		gestureDetector = new GestureDetector(this);
		scollMinX = (int) getResources().getDimension(R.dimen.scollMinX);
		scollMaxY = (int) getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX = (int) getResources().getDimension(
				R.dimen.velocityX);
		// Time of day only, so posts from different days show no date.
		format = new SimpleDateFormat("HH:mm:ss");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		findViewById(R.id.interact_back).setOnClickListener(this);
		findViewById(R.id.interact_send).setOnClickListener(this);
		findViewById(R.id.interact_share).setOnClickListener(this);
		findViewById(R.id.interact_photo).setOnClickListener(this);
		interact_mic = findViewById(R.id.interact_mic);
		interact_mic.setOnClickListener(this);
		interact_micPhoto = findViewById(R.id.interact_micPhoto);
		interact_sendText = (EditText) findViewById(R.id.interact_sendText);
		interact_selectLayout = (LinearLayout) findViewById(R.id.interact_selectLayout);
		findViewById(R.id.interact_TextLeft).setOnClickListener(this);
		findViewById(R.id.interact_TextRight).setOnClickListener(this);

		((TextView) findViewById(R.id.interact_title)).setText(getIntent()
				.getStringExtra("title"));
		list = Sing.getInstans().getInteractList();
		// The last argument 0 selects the interaction layout; the question tab calls setListType
		// with 1.
		adapter = new InteractAdapter(this, list, programId, 0);
		listView = (DownRefreshListView) findViewById(R.id.interact_listView);
		listView.setOnTouchListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnUpRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			// Positions are taken as offset by one, so tapped position 1 maps to list item 0.
			InteractBean bean = adapter.getItem(position - 1);
			if (bean.getAudio() != null && !"".equals(bean.getAudio())) {
				Uri uri = Uri.parse(bean.getAudio());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// setType clears the data URI, so setDataAndType is needed afterwards to send
				// both.
				intent.setType("audio/*");
				intent.setDataAndType(uri, "audio/*");
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interact_back:// 返回
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.interact_share:// 分享
			Sing.getInstans().showShare(InteractActivity.this);
			break;
		// Reloads at least ten rows, or as many as the list already holds: a list of 4 asks for
		// "10", one of 25 asks for "25".
		case R.id.interact_TextLeft:// 互动
			interact_selectLayout.setBackgroundResource(R.drawable.status_left);
			list = Sing.getInstans().getInteractList();
			listUrl = "live/list";
			sendUrl = "live/send";
			adapter.setListType(list, 0);
			if (isSendVisibility) {
				intercat_inputLayout.setVisibility(View.VISIBLE);
				interact_micPhoto.setVisibility(View.VISIBLE);
				interact_micPhoto.setPadding(editVPadding, editVPadding,
						editVPadding, editVPadding);
			} else {
				intercat_inputLayout.setVisibility(View.GONE);
			}
			listView.setThisRefresh();
			getDate("0", list.size() < 10 ? "10" : String.valueOf(list.size()),
					true, true);
			break;
		case R.id.interact_TextRight:// 提问
			intercat_inputLayout.setVisibility(View.VISIBLE);
			interact_selectLayout
					.setBackgroundResource(R.drawable.status_right);
			list = Sing.getInstans().getLeaveList();
			listUrl = "message/list";
			sendUrl = "message/leave";
			adapter.setListType(list, 1);
			// Mic and photo buttons are hidden on the question tab, and the padding is changed to
			// close the gap they leave.
			interact_micPhoto.setVisibility(View.INVISIBLE);
			interact_micPhoto.setPadding(0, 0, editGPadding, 0);

			listView.setThisRefresh();
			getDate("0", list.size() < 10 ? "10" : String.valueOf(list.size()),
					true, true);
			break;
		case R.id.interact_photo:
			if (items == null) {
				items = new String[] { "打开相册", "拍摄照片", "取消" };
			}
			// The chosen image comes back in onActivityResult with a request code other than 1003
			// or 1006.
			Util.selectPhoto(InteractActivity.this, "添加照片", items, Config.PATHIMG
					+ "photo.jpg");
			break;
		case R.id.interact_mic:
			Intent intent = new Intent(InteractActivity.this,
					AudioActivity.class);
			intent.putExtra("id", programId);
			startActivityForResult(intent, 1006);
			// Disabled so repeated taps can't start several recorders; onResume turns it back on.
			interact_mic.setEnabled(false);
			break;
		case R.id.interact_send:// 发送信息
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(interact_sendText.getWindowToken(),
						0);
			}
			String edit = interact_sendText.getText().toString().trim();
			if (edit == null) {
				Util.setToast(this, "请输入内容后发送");
			}
			// Text that is empty after trimming stops here with a toast and nothing is sent.
			if ("".equals(edit)) {
				Util.setToast(this, "请输入内容后发送");
				break;
			}
			sendMessage("content", edit, "text");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh: replaces the list with the first ten rows but keeps the scroll
		// position.
		getDate(String.valueOf(0), "10", true, false);
	}

	@Override
	public void onUpRefresh() {
		// Pages past the last held item and appends, because isClear is false. An empty list
		// starts from id 0.
		getDate(list.isEmpty() ? String.valueOf(0) : list.get(list.size() - 1)
				.getId(), "10", false, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1003) {
				Log.e("评论返回刷新数据", "评论返回刷新数据");
				// Both 1003 and 1006 reload as many rows as are held, so a new post or comment
				// appears without shrinking the list.
				listView.setThisRefresh();
				getDate(String.valueOf(0), String.valueOf(list.size()), true,
						false);
			} else if (requestCode == 1006) {
				listView.setThisRefresh();
				getDate(String.valueOf(0), String.valueOf(list.size()), true,
						false);
			} else {
				// Any other request code is treated as the photo picker's result.
				bitmap = Util.getResultBitmap(this, requestCode,
						resultCode, data);
				if (bitmap == null) {
					Util.setToast(InteractActivity.this, "拍照异常!");
					return;
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Full-quality JPEG; Base64.DEFAULT inserts line breaks, and the text travels in
				// the JSON "image" field.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				String img = Base64
						.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (img != null && !"".equals(img)) {
					sendMessage("image", img, "image");
				} else {
					Util.setToast(InteractActivity.this, "不能发送图片!");
				}
			}
		}
	}

	/**
	 * The id acts as a cursor: "0" with isClear true rebuilds the list, while the last item's id
	 * with isClear false appends the next page.
	 */
	private void getDate(String id, String count, boolean isClear,
			boolean isHead) {
		this.isClear = isClear;
		this.isHead = isHead;

		// One parameter list is reused and cleared each call, so the pairs always come in id,
		// count, programId order.
		if (parameters == null) {
			parameters = new ArrayList<NameValuePair>();
		}
		parameters.clear();
		parameters.add(new BasicNameValuePair("id", id));
		parameters.add(new BasicNameValuePair("count", count));
		parameters.add(new BasicNameValuePair("programId", programId));
		// The task is not kept; its reply arrives in dataListener.
		new CachePostDateloadTask(InteractActivity.this, listUrl, parameters,
				dataListener);
	}

	private LoadDataListener dataListener = new LoadDataListener() {
		@Override
		public void onLoadJsonListener(String result) {
			Util.stopDialog();
			if (result == null) {
				listView.onRefreshComplete();
				Util.setToast(InteractActivity.this,
						getString(R.string.ReturnMessage));
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// Only code 0 is parsed; any other code, or a JSONException, drops to the
					// failure toast after the try block.
					if (json.getInt("code") == 0) {
						JSONArray array = json.getJSONArray("res");
						// Cleared before the empty check, so an empty reply on a refresh leaves an
						// empty list.
						if (isClear) {
							list.clear();
						}
						if (array.length() == 0) {
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							Util.setToast(InteractActivity.this, "没有数据!");
							return;
						}
						for (int i = 0; i < array.length(); i++) {
							String type = "";
							JSONObject obj = array.getJSONObject(i);
							InteractBean bean = new InteractBean();
							bean.setId(obj.getString("id"));
							bean.setNickname(obj.getString("nickname"));
							bean.setAvatar(obj.getString("avatar"));
							bean.setContent(obj.getString("content"));
							// Only image, audio and type may be null; a missing required field
							// throws and ends the loop.
							if (!obj.isNull("image")) {
								bean.setImage(obj.getString("image"));
							}
							if (!obj.isNull("audio")) {
								bean.setAudio(obj.getString("audio"));
							}
							if (!obj.isNull("type")) {
								type = obj.getString("type");
							}
							// Server roles become display labels; an absent or unknown type shows
							// as an ordinary user.
							if ("host".equals(type)) {
								bean.setType("主持人");
							} else if ("guest".equals(type)) {
								bean.setType("嘉宾");
							} else if ("editor".equals(type)) {
								bean.setType("编辑");
							} else {
								bean.setType("普通用户");
							}

							bean.setAddress(obj.getString("address"));
							bean.setDatetime(obj.getLong("datetime"));
							// datetime is in seconds and Date wants milliseconds: 90 becomes 90000
							// ms, shown as 00:01:30 in a UTC zone.
							bean.setTime(format.format(new Date(bean
									.getDatetime() * 1000)));
							List<CommentBean> commlist = new ArrayList<CommentBean>();
							bean.setCommentList(commlist);

							JSONArray refs = obj.getJSONArray("refs");
							for (int j = 0; j < refs.length(); j++) {
								JSONObject comm = refs.getJSONObject(j);
								CommentBean commBean = new CommentBean();
								commBean.setId(comm.getString("id"));
								commBean.setNickname(comm.getString("nickname"));
								commBean.setContent(comm.getString("content"));
								commBean.setAddress(comm.getString("address"));
								commBean.setDatetime(comm.getLong("datetime"));
								commBean.setTime(format.format(new Date(
										commBean.getDatetime() * 1000)));

								commlist.add(commBean);
							}
							list.add(bean);
						}
						adapter.notifyDataSetChanged();
						// isHead is true after tab switches and successful sends, so new posts at
						// the top come into view.
						if (isHead)
							listView.setSelection(0);

						listView.onRefreshComplete();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listView.onRefreshComplete();
				Util.setToast(InteractActivity.this,
						getString(R.string.ReturnMessage));
			}
		}

		@Override
		public void onInterNet() {
			// Only the refresh header is closed; no toast is shown here.
			listView.onRefreshComplete();
		}
	};

	private void sendMessage(String name, String content, String type) {
		// With no connection the method returns without feedback.
		if (Util.isConnectionInterNet(this)) {
			// Base parameters come from Sing; null there means the send can't be built and the
			// user is told.
			JSONObject json = Sing.getInstans().getParameter(
					InteractActivity.this);
			if (json == null) {
				Util.setToast(InteractActivity.this,
						getString(R.string.RequestMessage));
			} else {
				try {
					// name is the payload key: "content" for text and "image" for Base64 photos.
					json.put(name, content);
					json.put("programId", programId);
					json.put("address", myLocation);
					json.put("type", type);
					json.put("refId", "0");
					new PostDateloadTask(InteractActivity.this, sendUrl,
							json.toString(), sendListener);
					// The dialog opens after the task starts, and sendListener closes it.
					Util.startDialog(InteractActivity.this, "正在请求服务器,请稍后...",
							null);
				} catch (JSONException e) {
					e.printStackTrace();
					Util.setToast(InteractActivity.this,
							getString(R.string.RequestMessage));
				}
			}
		}
	}

	private LoadDataListener sendListener = new LoadDataListener() {
		@Override
		public void onLoadJsonListener(String result) {
			if (result == null) {
				Util.stopDialog();
				Util.setToast(InteractActivity.this,
						getString(R.string.ReturnMessage));
			} else {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 0) {
						int status = json.getJSONObject("res").getInt("status");
						// Status 0 means accepted; the reload asks for one more row than is held,
						// for example 13 when 12 are shown, so the new post fits.
						if (status == 0) {
							Util.setToast(InteractActivity.this, "发送成功!");
							interact_sendText.setText("");
							listView.setThisRefresh();
							getDate(String.valueOf(0),
									String.valueOf(list.size() + 1), true, true);
						} else {
							Util.setToast(InteractActivity.this, "发送失败!");
						}
						// Every path through this listener closes the progress dialog.
						Util.stopDialog();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(InteractActivity.this,
						getString(R.string.ReturnMessage));
				Util.stopDialog();

			}
		}

		@Override
		public void onInterNet() {
			Util.stopDialog();
		}
	};
	/**
	 * Polling loop: each message reloads the rows already held and schedules the next one a minute
	 * later.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getDate(String.valueOf(0), String.valueOf(list.size()), true,
						false);
				handler.sendEmptyMessageDelayed(0, 60 * 1000);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Polling starts on resume; onPause removes the pending message so the loop stops while
		// the screen is hidden.
		handler.sendEmptyMessageDelayed(0, 60 * 1000);
		interact_mic.setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(0);
	}

	/**
	 * 手势相应的监听方法
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the list go to the gesture detector so a fling over the feed can close the
		// screen.
		return gestureDetector == null ? super.onTouchEvent(event)
				: gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector == null ? super.onTouchEvent(event)
				: gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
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
		// e1 can be null when the down event was not seen, and then no swipe is judged.
		if (e1 == null) {
			return false;
		}
		// Swipes that drift vertically more than scollMaxY are treated as scrolling, not as a back
		// gesture.
		if (Math.abs(e1.getY() - e2.getY()) > scollMaxY) {
			return false;
		}
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			// Only a rightward, mainly horizontal fling longer than scollMinX and faster than
			// scollvelocityX closes the screen, with the same slide as back.
			if (e2.getX() - e1.getX() > scollMinX
					&& Math.abs(velocityX) > scollvelocityX) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
		// False is returned even after finishing, so the list still handles the touch itself.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The picked photo is freed only if it exists and has not been recycled already.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean issuper = true;
		// Back finishes with the slide animation and returns true, so the default back handling
		// does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			issuper = super.onKeyDown(keyCode, event);
		}
		return issuper;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key-up is reported unhandled because onKeyDown has already finished the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
