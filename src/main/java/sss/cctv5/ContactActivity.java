/*
 * Lists subscribable columns in a pull-to-refresh list, first from "subscribe/center" and, after a
 * keyword search, from "subscribe/search", ten per page. getDate records whether the request
 * replaces or appends and sends keyword, count and page through CachePostDateloadTask. The shared
 * listener parses "res.subscribes" into ContactBean items and rolls the page back when a load-more
 * fails. Pull-down reloads page 1 and pull-up fetches the next page of whichever url and keyword
 * were last set. A rightward fling, the back button or the back key closes the screen with a slide
 * animation.
 */
package sss.cctv5;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.adapter.ContactAdapter;
import sss.cctv5.bean.ContactBean;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.CachePostDateloadTask;
import sss.cctv5.util.SingDate;
import sss.cctv5.util.Util;

/**
 * 搜索界面
 */
public class ContactActivity extends Activity implements
		GestureDetector.OnGestureListener, AdapterView.OnItemClickListener, View.OnClickListener,
		View.OnTouchListener, DownRefreshListView.OnUpRefreshListener, DownRefreshListView.OnRefreshListener {
	private DownRefreshListView listView;
	private EditText contact_edit;
	private InputMethodManager imm;
	// 屏幕手势
	private GestureDetector gestureDetector;
	/**
	 * Fling thresholds from dimension resources: minimum rightward distance, maximum vertical
	 * drift and minimum horizontal velocity.
	 */
	private int scollMinX;
	private int scollMaxY;
	private int scollvelocityX;

	private List<ContactBean> list;
	private ContactAdapter adapter;
	private String url;
	/**
	 * 分页加载
	 */
	private int page;
	/**
	 * Null until the first search, so center-list requests send no keyword; once set it stays for
	 * later refreshes and paging.
	 */
	private String keyword = null;
	/**
	 * True for page-1 loads: on success the list is cleared first, and on failure the page is not
	 * rolled back.
	 */
	private boolean isClear;
	/**
	 * Reused across requests and cleared before each refill.
	 */
	private List<NameValuePair> parameters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		list = new ArrayList<ContactBean>();
		init();

		this.url = "subscribe/center";
		this.page = 1;
		listView.setThisRefresh();
		getDate(url, String.valueOf(page), keyword, true);
	}

	private void init() {
		// 记录手势
		gestureDetector = new GestureDetector(this);
		scollMinX = (int) getResources().getDimension(R.dimen.scollMinX);
		scollMaxY = (int) getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX = (int) getResources().getDimension(R.dimen.velocityX);
		findViewById(R.id.contact_back).setOnClickListener(this);
		findViewById(R.id.contact_search).setOnClickListener(this);
		contact_edit = (EditText) findViewById(R.id.contact_edit);
		adapter = new ContactAdapter(this, list);
		listView = (DownRefreshListView) findViewById(R.id.contact_listView);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnUpRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_back:
			ContactActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.contact_search:
			String edit = contact_edit.getText().toString().trim();
			if (edit == null) {
				Util.setToast(this, "请输入关键字");
			} else if ("".equals(edit)) {
				Util.setToast(this, "请输入关键字");
			} else {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(contact_edit.getWindowToken(),
							0);
				}
				// keyword and url change together, so later refreshes and paging stay on the
				// search results.
				keyword = edit;
				this.url = "subscribe/search";
				this.page = 1;
				listView.setThisRefresh();
				getDate(url, String.valueOf(page), keyword, true);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is one less than the clicked position, so row 1 maps to item 0; the
		// item's id and type go to SingDate to open ColumnDetails.
		ContactBean item = adapter.getItem(position - 1);
		SingDate.getInstans().getColumnDate(ContactActivity.this,item.getId(),item.getType(),
				ColumnDetails.class);
	}

	@Override
	public void onRefresh() {
		this.page = 1;
		getDate(url, String.valueOf(page), keyword, true);
	}

	@Override
	public void onUpRefresh() {
		// The page advances before the request, e.g. 2 to 3; the listener lowers it back to 2 if
		// the load fails.
		page++;
		getDate(url, String.valueOf(page), keyword, false);
	}

	/**
	 * 请求网络
	 */
	private LoadDataListener listener = new LoadDataListener() {
		@Override
		public void onLoadJsonListener(String str) {
			// A null result counts as a failed load: the refresh ends and a load-more page is
			// rolled back.
			if (str == null) {
				Util.setToast(ContactActivity.this, getResources().getString(R.string.ReturnMessage));
				listView.onRefreshComplete();
				if (!isClear) {
					page--;
				}
			} else {
				try {
					JSONObject json = new JSONObject(str);
					int code = json.getInt("code");
					if (code == 0) {
						String imgAddress = Util.getImgAddress();
						json = json.getJSONObject("res");
						JSONArray jsonarray = json.getJSONArray("subscribes");
						// Only first-page loads clear the list, so page 1 replaces the items and
						// later pages append.
						if (isClear) {
							list.clear();
						}
						// An empty page ends the refresh with a "no data" toast, and the page
						// counter keeps its current value.
						if (jsonarray.length() == 0) {
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							Util.setToast(ContactActivity.this, "没有数据!");
							return;
						}
						for (int i = 0; i < jsonarray.length(); i++) {
							json = jsonarray.getJSONObject(i);
							// An empty image stays empty; otherwise it is prefixed with the image
							// host.
							String image = json.getString("image");
							list.add(new ContactBean(json.getString("id"), json
									.getString("type"), json.getString("title"),
									json.getString("summary"),
									"".equals(image) ? "" : imgAddress + image,
									json.getInt("status")));
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					} else {
						Util.setToast(ContactActivity.this,
								getResources().getString(R.string.ReturnMessage));
						listView.onRefreshComplete();
						if (!isClear) {
							page--;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.setToast(ContactActivity.this,
							getResources().getString(R.string.ReturnMessage));
					listView.onRefreshComplete();
					if (!isClear) {
						page--;
					}
				}
			}
		}

		@Override
		public void onInterNet() {
			// Same cleanup as other failures: end the refresh and roll back a load-more page.
			listView.onRefreshComplete();
			if (!isClear) {
				page--;
			}
		}
	};

	private void getDate(String url, String page, String keyword, boolean isClear) {
		this.isClear = isClear;
		if (parameters == null) {
			parameters = new ArrayList<NameValuePair>();
		}
		parameters.clear();
		// The keyword is sent only once a search has set it.
		if (keyword != null) {
			parameters.add(new BasicNameValuePair("keyword", keyword));
		}
		// Page size is fixed at 10 items.
		parameters.add(new BasicNameValuePair("count", "10"));
		parameters.add(new BasicNameValuePair("page", page));
		new CachePostDateloadTask(ContactActivity.this, url, parameters,
				listener);
	}

	/******** 手势 ********/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// List touches also feed the gesture detector for fling detection; since onDown and the
		// other callbacks return false, the events stay unhandled and the list still scrolls and
		// takes item clicks.
		if (gestureDetector == null)
			return super.onTouchEvent(event);
		else
			return gestureDetector.onTouchEvent(event);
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// The first event of a fling can be null, which is ignored.
		if (e1 == null)
			return false;
		// A swipe drifting vertically more than scollMaxY is ignored; e.g. x from 50 to 300 with
		// little vertical movement and enough speed closes the screen.
		if (Math.abs(e1.getY() - e2.getY()) > scollMaxY)
			return false;
		// Only a mostly horizontal, rightward fling past scollMinX and faster than scollvelocityX
		// closes the screen.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if (((e2.getX() - e1.getX()) > scollMinX)
					&& (Math.abs(velocityX) > scollvelocityX)) {
				ContactActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the finish uses the same slide animation as the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ContactActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key release is reported unhandled rather than passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
