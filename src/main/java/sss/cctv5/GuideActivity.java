/*
 * Shows a schedule list loaded from JSON, either handed in through the "date" extra or fetched
 * from the "match/schedule" endpoint using the date view's current time in seconds. Every reply
 * goes through dataListener, which rebuilds the shared list of GuideBean entries, tells the
 * adapter, and ends the list's refresh state. The date view calls back into onDataListener,
 * onDataAll and the two channel methods, which switch the adapter between the full list and a
 * channel-filtered list. Tapping a row opens its news page or hands its video or audio URL to
 * another app. A rightward fling or the back key closes the screen with a slide-right animation.
 */
package sss.cctv5;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.adapter.GuideAdapter;
import sss.cctv5.bean.GuideBean;
import sss.cctv5.control.DateView;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.interfaces.DataViewListener;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.CachePostDateloadTask;
import sss.cctv5.util.Util;

public class GuideActivity extends Activity implements DownRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener,
		View.OnTouchListener, DataViewListener {
	private LinearLayout guide_dateLayout;
	private SimpleDateFormat format;
	private List<GuideBean> list;
	private DownRefreshListView listView;
	private GuideAdapter adapter;
	private GestureDetector gestureDetector;
	/**
	 * Created in init with this activity as its listener; its getThisTimeMillis value, divided by
	 * 1000, is the currentTime sent on every fetch.
	 */
	DateView dateView;
	/**
	 * Pixel thresholds for the close gesture, read from dimension resources: minimum rightward
	 * travel, maximum vertical drift and minimum horizontal speed.
	 */
	private int scollMinX, scollMaxY, scollvelocityX;
	/**
	 * Set from the "alart" extra; when true the screen fetches fresh data and clears notifications
	 * instead of parsing the "date" extra.
	 */
	private boolean alart;
	/**
	 * Raw JSON reply supplied by the caller, parsed directly when alart is false.
	 */
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alart = getIntent().getBooleanExtra("alart", false);
		date = getIntent().getStringExtra("date");
		setContentView(R.layout.guide);

		// init must run first, because the fetch below reads dateView and the listener uses
		// listView and adapter, all of which are created there.
		init();
		if (alart) {
			getDate(dateView.getThisTimeMillis() / 1000);
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancelAll();
		} else {
			// A missing extra arrives as null, which the listener reports with the ReturnMessage
			// toast before ending the refresh.
			dataListener.onLoadJsonListener(date);
		}
	}

	private void init() {
		gestureDetector = new GestureDetector(this);
		this.scollMinX = (int) getResources().getDimension(R.dimen.scollMinX);
		this.scollMaxY = (int) getResources().getDimension(R.dimen.scollMaxY);
		this.scollvelocityX = (int) getResources().getDimension(
				R.dimen.velocityX);

		// Used only to render each entry's playtime as hours and minutes in the device's default
		// time zone.
		format = new SimpleDateFormat("HH:mm");
		findViewById(R.id.guide_back).setOnClickListener(this);
		guide_dateLayout = (LinearLayout) findViewById(R.id.guide_dateLayout);
		dateView = new DateView(this, this);
		guide_dateLayout.addView(dateView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		list = new ArrayList<GuideBean>();

		adapter = new GuideAdapter(this, list);
		listView = (DownRefreshListView) findViewById(R.id.guide_listView);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(this);
		// Called before the first reply; every outcome in dataListener, including onInterNet, ends
		// with onRefreshComplete.
		listView.setThisRefresh();
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one before lookup, so position 1 reads index 0 of the
		// adapter.
		GuideBean bean = adapter.getItem(position - 1);
		if (bean != null) {
			// An entry with a null or empty URL stops here whatever its type.
			if (bean.getUrl() == null || "".equals(bean.getUrl())) {
				Util.setToast(GuideActivity.this, "没有详情！");
				return;
			}
			if ("news".equals(bean.getType())) {
				Intent intent = new Intent(GuideActivity.this,
						InforActivity.class);
				intent.putExtra("url", bean.getUrl());
				startActivity(intent);
			} else if ("video".equals(bean.getType())) {
				String video_path = bean.getUrl();
				if (video_path != null && !"".equals(video_path)) {
					Uri uri = Uri.parse(video_path);
					// setDataAndType follows setType because setType on its own clears the data
					// URI; the pair leaves both the URI and the video MIME type on the intent.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setType("video/*");
					intent.setDataAndType(uri, "video/*");
					startActivity(intent);
				} else {
					Util.setToast(this, "该视频不能播放!");
				}
				return;
			} else if ("audio".equals(bean.getType())) {
				String audio_path = bean.getUrl();
				if (audio_path != null && !"".equals(audio_path)) {
					Uri uri = Uri.parse(audio_path);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setType("audio/*");
					intent.setDataAndType(uri, "audio/*");
					startActivity(intent);
				} else {
					Util.setToast(this, "该音频不能播放!");
				}
				return;
			} else {
				Util.setToast(GuideActivity.this, "没有详情！");
			}
		}
	}

	public void onRefresh() {
		getDate(dateView.getThisTimeMillis() / 1000);
	}

	public void onDataListener() {
		listView.setThisRefresh();
		// The full list goes back into the adapter before a new fetch for the date view's current
		// time replaces its contents.
		adapter.setList(list);
		getDate(dateView.getThisTimeMillis() / 1000);
	}

	public void onDataAll() {
		adapter.setList(list);
	}

	public void onDataCCTV5() {
		adapter.setList(classify("cctv5"));
	}

	public void onDataCCTV5X() {
		adapter.setList(classify("cctv5x"));
	}

	private List<GuideBean> classifyList;

	/**
	 * Keeps entries whose channel matches exactly, in their original order; with channels cctv5,
	 * cctv5x, cctv5, filtering for cctv5 yields the first and third. The same classifyList
	 * instance is cleared and refilled on each call, so the list last given to the adapter changes
	 * with it.
	 */
	private List<GuideBean> classify(String channel) {
		if (classifyList == null)
			classifyList = new ArrayList<GuideBean>();
		classifyList.clear();
		for (int i = 0; i < list.size(); i++) {
			if (channel.equals(list.get(i).getChannel())) {
				classifyList.add(list.get(i));
			}
		}
		return classifyList;
	}

	LoadDataListener dataListener = new LoadDataListener() {

		// Handles every reply for this screen, whether it comes from the fetch task or from the
		// "date" extra.
		public void onLoadJsonListener(String result) {
			Log.e("比赛导视", result + "");
			String urlImg;
			if (result == null) {
				Util.setToast(
						GuideActivity.this,
						getResources().getString(
								R.string.ReturnMessage));
				listView.onRefreshComplete();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result + "");
					// Only code 0 counts as success; any other code, or a missing key that throws
					// JSONException, falls through to the ReturnMessage toast below.
					if (jsonObject.getInt("code") == 0) {
						urlImg = Util.getImgAddress();
						jsonObject = jsonObject.getJSONObject("res");
						JSONArray array = jsonObject.getJSONArray("all");
						// Cleared before the empty check, so an empty reply also empties the
						// screen.
						list.clear();
						if (array.length() == 0) {
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							Util.setToast(GuideActivity.this, "没有数据!");
							return;
						}
						for (int i = 0; i < array.length(); i++) {
							jsonObject = array.getJSONObject(i);
							// playtime arrives in seconds and is scaled to milliseconds for Date;
							// for example, 3600 becomes 3600000, one hour past the epoch, and is
							// then formatted as HH:mm in the local zone.
							long playtime = jsonObject.getLong("playtime") * 1000;
							list.add(new GuideBean(jsonObject.getString("id"),
									jsonObject.getString("title"), jsonObject
											.getString("type"), jsonObject
											.getString("summary"), playtime,
									format.format(new Date(playtime)), urlImg
											+ jsonObject.getString("image"),
									jsonObject.getString("channel"),
									jsonObject.getInt("status"), jsonObject
											.getString("url")));
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(GuideActivity.this,
						getResources().getString(
								R.string.ReturnMessage));
				listView.onRefreshComplete();
			}
		}

		@Override
		public void onInterNet() {
			listView.onRefreshComplete();
		}
	};
	private List<NameValuePair> parameters;

	/**
	 * The reused parameter list holds only currentTime; the task posts it to "match/schedule", and
	 * results come back only through dataListener.
	 */
	private void getDate(long seconds) {
		if (parameters == null)
			parameters = new ArrayList<NameValuePair>();
		parameters.clear();
		parameters.add(new BasicNameValuePair("currentTime",
				String.valueOf(seconds)));
		new CachePostDateloadTask(this, "match/schedule", parameters,
				dataListener);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// The detector is null only before init runs; after that, list touches feed the fling
		// check below.
		return gestureDetector == null ? super.onTouchEvent(event)
				: gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector == null ? super.onTouchEvent(event)
				: gestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Closes only if vertical drift stays within scollMaxY, horizontal speed beats vertical
		// speed, and the finger moved right by more than scollMinX at a horizontal speed above
		// scollvelocityX. With scollMinX at 100, a move from x 50 to x 200 passes the distance
		// test. Returning false leaves the touch to the list.
		if (e1 != null && !(Math.abs(e1.getY() - e2.getY()) > scollMaxY)) {
			if (Math.abs(velocityX) > Math.abs(velocityY)) { // 是横滑的，
				if ((e2.getX() - e1.getX() > scollMinX)
						&& (Math.abs(velocityX) > scollvelocityX)) {// 右滑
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			// Consuming the back press replaces the default finish, so the slide-right animation
			// is applied.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
}
