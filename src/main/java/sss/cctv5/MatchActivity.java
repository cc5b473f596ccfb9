/*
 * Pages through a match list from "program/match", ten rows per request, keyed by an "id" from the
 * launching Intent. The first page is JSON text passed in the Intent under "date", fed straight
 * into the same listener that later handles server replies. Pull-down reloads page 1 and replaces
 * the list, and pull-up asks for the next page and appends it. getDate records page and isClear,
 * and the listener reads them when the reply arrives, so a failed load-more can step the counter
 * back. Tapping a row opens MacthDetails through SingDate, and a fling or the back key closes the
 * screen.
 */
package sss.cctv5;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.adapter.PopularAdapter;
import sss.cctv5.bean.PopularBean;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.CachePostDateloadTask;
import sss.cctv5.util.SingDate;
import sss.cctv5.util.Util;

/**
 * 赛事
 */
public class MatchActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, DownRefreshListView.OnRefreshListener,
		DownRefreshListView.OnUpRefreshListener {

	private GestureDetector gestureDetector;// 手势
	// 触发左向右向滚动的临界速度X
	private int scollvelocityX;
	// 触发事件的最大Y轴距离
	private int scollMaxY;
	// 触发左向右滑动的最小距离X轴
	private int scollMinX;
	
	private PopularAdapter adapter;
	private DownRefreshListView listView;
	private List<PopularBean> list;

	private String date;
	private String id;
	/**
	 * Number of the last page requested, starting at 1.
	 */
	private int page;
	/**
	 * Whether the reply now in flight should replace the list instead of appending to it. getDate
	 * sets it and the listener reads it, so overlapping requests share one value.
	 */
	private boolean isClear;

	/**
	 * Reused for every request and cleared first, so it only ever holds the three current
	 * parameters.
	 */
	private List<NameValuePair> parameters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		id=this.getIntent().getStringExtra("id");
		date=this.getIntent().getStringExtra("date");
		
		setContentView(R.layout.popular);
		init();
		
		page=1;
		// isClear is still false here, so the initial rows are appended to the empty list. If this
		// data fails, page drops from 1 to 0, and the next pull-up asks for page 1 again.
		listener.onLoadJsonListener(date);
	}

	private void init() {
		gestureDetector = new GestureDetector(this);

		scollMinX = (int) getResources().getDimension(R.dimen.scollMinX);
		scollMaxY = (int) getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX = (int) getResources().getDimension(R.dimen.velocityX);

		findViewById(R.id.popular_back).setOnClickListener(this);
		list = new ArrayList<PopularBean>();
		adapter = new PopularAdapter(this, list);
		listView = (DownRefreshListView) findViewById(R.id.popular_listView);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnUpRefreshListener(this);
		listView.setThisRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popular_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Resets to the first page and marks the reply as a replacement for the list.
		page = 1;
		getDate("program/match", String.valueOf(page), true);
	}

	@Override
	public void onUpRefresh() {
		// Advances before the request; a failed reply steps the counter back in the listener.
		page = page + 1;
		getDate("program/match", String.valueOf(page), false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
		// Positions are one ahead of the adapter's list here, so position 1 maps to the first
		// bean.
		PopularBean bean=adapter.getItem(position-1);
		
		SingDate.getInstans().getMacthDate(this, bean.getId(), MacthDetails.class);
	}
	
	
	
	/**
	 * For example, after the first page a pull-up calls this with page "2" and isClear false, and
	 * the request carries id, count=10 and page=2.
	 */
	private void getDate(String url, String page, boolean isClear) {
		this.isClear = isClear;

		if (parameters == null) {
			parameters = new ArrayList<NameValuePair>();
		}
		parameters.clear();
		parameters.add(new BasicNameValuePair("id", id));
		parameters.add(new BasicNameValuePair("count", "10"));
		parameters.add(new BasicNameValuePair("page", page));

		new CachePostDateloadTask(this, url, parameters, listener);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector == null ? super.onTouchEvent(event) : gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector == null ? super.onTouchEvent(event) : gestureDetector.onTouchEvent(event);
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1：第1个ACTION_DOWN MotionEvent

		// e2：最后一个ACTION_MOVE MotionEvent
		// velocityX：X轴上的移动速度，像素/秒
		// velocityY：Y轴上的移动速度，像素/秒

		// 手势事件触发的条件 : X轴的坐标位移大于scollMinX，且移动速度大于scollvelocityX个像素/秒
		if (e1 == null || Math.abs(e1.getY() - e2.getY()) > scollMaxY) {
			return false;
		}

		// x轴移动
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if (e2.getX() - e1.getX() > scollMinX && Math.abs(velocityX) > scollvelocityX) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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

	private LoadDataListener listener = new LoadDataListener() {

		@Override
		public void onLoadJsonListener(String date) {
			// A null reply counts as a failed load: toast, stop the indicator, and give back a
			// load-more page.
			if (date == null) {
				Util.setToast(MatchActivity.this, getResources().getString(R.string.ReturnMessage));
				listView.onRefreshComplete();
				if (!isClear) {
					page--;
				}
			} else {
				try {
					JSONObject jsonObject = new JSONObject(date);
					// A code other than 0 or a JSONException falls through to the shared failure
					// handling after the try block.
					if (jsonObject.getInt("code") == 0) {
						// 网络图片地址
						String imgAdress = Util.getImgAddress();
						JSONArray jsonArray = jsonObject.getJSONArray("res");
						if (isClear) {
							// The list is cleared only once the reply is known to be good, so a
							// failed refresh keeps the old rows.
							list.clear();
						}

						// 判断是否有数据
						if (jsonArray.length() == 0) {
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							Util.setToast(MatchActivity.this, "没有数据!");
							return;
						}
						
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);

							list.add(new PopularBean(
									jsonObject.getString("id"),
									jsonObject.getString("title"),
									jsonObject.getString("summary"), 
									imgAdress + jsonObject.getString("image")));

						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when the code is not 0 or parsing failed.
				Util.setToast(MatchActivity.this, getResources().getString(R.string.ReturnMessage));
				listView.onRefreshComplete();
				if (!isClear) {
					page--;
				}
			}
		}

		@Override
		public void onInterNet() {
			// No connection: the refresh indicator is stopped, and the list is left as it is. Here
			// and on the failures above, a load-more gives its page back so the next one asks again.
			listView.onRefreshComplete();
			if (!isClear) {
				page--;
			}
		}
	};
}
