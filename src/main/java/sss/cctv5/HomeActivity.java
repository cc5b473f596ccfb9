/*
 * Main grid screen, registered with the Sing singleton, that fills a DragGrid from the "home"
 * endpoint. getDate first replays any cached reply through dataListener, then posts Sing's
 * parameters when a connection exists; notifyDateListener, reached through Sing, repeats only the
 * network part. dataListener rebuilds list with one HomeBean per entry plus a trailing null
 * contact tile, and caches each successful reply under the class name. Taps are routed by bean
 * type to SingDate loaders. A leftward fling or the contact button opens ContactActivity, and the
 * grid's long-press callbacks lock and unlock the sliding menu.
 */
package sss.cctv5;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.adapter.HomeAdapter;
import sss.cctv5.bean.HomeBean;
import sss.cctv5.control.DragGrid;
import sss.cctv5.interfaces.GragGridListener;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.interfaces.NotifyDateListener;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.SingDate;
import sss.cctv5.util.Util;

public class HomeActivity extends BaseActivity implements NotifyDateListener,
		GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener,
		GragGridListener {
	private DragGrid gridView;

	private Sing sing;
	private List<HomeBean> list;
	private HomeAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sing.getInstans().addActivity(this);
		setContentView(R.layout.home);

		sing = Sing.getInstans();

		init();
		getDate();
		// Registered after the first load, so notifyDateListener can later request the home data
		// again.
		sing.setDateListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sing.getInstans().setGridListener(this);
	}

	/**
	 * Pixel thresholds for the open-contact gesture: minimum leftward travel, maximum vertical
	 * drift and minimum horizontal speed.
	 */
	private int scollMinX, scollMaxY, scollvelocityX;

	private void init() {
		gestureDetector = new GestureDetector(this);
		this.scollMinX = (int) getResources().getDimension(R.dimen.scollMinX);
		this.scollMaxY = (int) getResources().getDimension(R.dimen.scollMaxY);
		this.scollvelocityX = (int) getResources().getDimension(
				R.dimen.velocityX);
		list = new ArrayList<HomeBean>();
		gridView = (DragGrid) findViewById(R.id.home_gridView);
		gridView.setOnItemClickListener(itemClickListener);
		adapter = new HomeAdapter(this, list);
		gridView.setAdapter(adapter);
		gridView.setOnTouchListener(this);
		findViewById(R.id.home_user).setOnClickListener(this);
		findViewById(R.id.home_contact).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_user:
			toggle();
			break;
		case R.id.home_contact:
			openContact();
			break;
		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// position maps straight to the adapter index; the last cell holds the null tile added
			// after parsing, and that tile opens ContactActivity.
			HomeBean bean = adapter.getItem(position);
			if (bean == null) {
				startActivity(new Intent(HomeActivity.this, ContactActivity.class));
			} else if ("program".equals(bean.getType())) {
				SingDate.getInstans().getColumnDate(HomeActivity.this,
						bean.getId(), bean.getType(), ColumnDetails.class);
			} else if ("program_group".equals(bean.getType())) {
				SingDate.getInstans().getColumnDate(HomeActivity.this,
						bean.getId(), bean.getType(), ColumnDetails.class);
			} else if ("hot_match".equals(bean.getType())) {
				SingDate.getInstans().getMacthDate(HomeActivity.this);
			} else if ("schedule".equals(bean.getType())) {
				SingDate.getInstans().getGuideDate(HomeActivity.this,
						GuideActivity.class);
			} else if ("all_play".equals(bean.getType())) {
				SingDate.getInstans().getPlayDate(HomeActivity.this,
						PlayActivity.class);
			} else {
				Util.setToast(HomeActivity.this, "该模块不能点击!");
			}
		}
	};

	public void notifyDateListener() {
		// Without a connection nothing happens; if Sing returns a null parameter object, the
		// RequestMessage toast is shown instead of posting.
		if (Util.isConnectionInterNet(this)) {
			final JSONObject json = sing.getParameter(this);
			if (json == null) {
				Util.setToast(HomeActivity.this,
						getString(R.string.RequestMessage));
			} else {
				new PostDateloadTask(this, "home", json.toString(), dataListener);
			}
		}
	}

	private void getDate() {
		// The cached copy is parsed first, so the grid shows the last successful reply; a later
		// network reply replaces it because each successful parse clears list.
		String jsonString = sing.getJsonString(this, getClass().getName());
		if (jsonString != null)
			dataListener.onLoadJsonListener(jsonString);
		if (Util.isConnectionInterNet(this)) {
			final JSONObject json = sing.getParameter(this);
			if (json == null) {
				Util.setToast(HomeActivity.this,
						getString(R.string.RequestMessage));
			} else {
				new PostDateloadTask(this, "home", json.toString(), dataListener);
			}
		}
	}

	LoadDataListener dataListener = new LoadDataListener() {
		public void onLoadJsonListener(String result) {
			String urlImg;
			if (result == null) {
				Util.setToast(HomeActivity.this,
						getResources().getString(R.string.ReturnMessage));
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result + "");
					if (jsonObject.getInt("code") == 0) {

						// Cleared only once code 0 is confirmed, so a failed reply leaves the
						// previous tiles in place.
						list.clear();
						JSONArray array = jsonObject.getJSONArray("res");
						urlImg = Util.getImgAddress();
						for (int i = 0; i < array.length(); i++) {
							jsonObject = array.getJSONObject(i);

							String img = jsonObject.getString("image");
							// An empty image name stays empty instead of becoming the bare image
							// address.
							HomeBean bean = new HomeBean(jsonObject
									.getString("id"), jsonObject
									.getString("title"), jsonObject
									.getString("type"), "".equals(img) ? ""
									: urlImg + img, jsonObject.getString("hold"));
							// The schedule tile also gets a bundled bitmap alongside its image
							// URL.
							if ("schedule".equals(bean.getType())) {
								bean.setBitmap(BitmapFactory.decodeResource(
										getResources(),
										R.drawable.home_guide));
							}
							list.add(bean);
						}
						// a trailing null entry acts as the contact tile
						list.add(null);
						adapter.notifyDataSetChanged();
						// Only successful replies are cached, keyed by this class name, which is
						// the same key getDate reads back.
						Sing.getInstans().cacheJsonString(HomeActivity.this,
								HomeActivity.this.getClass().getName(), result);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(HomeActivity.this,
						getResources().getString(R.string.ReturnMessage));
			}
		}

		@Override
		public void onInterNet() {

		}
	};

	private GestureDetector gestureDetector;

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
		if (e1 != null && !(Math.abs(e1.getY() - e2.getY()) > scollMaxY)) {
			if (Math.abs(velocityX) > Math.abs(velocityY)) { // 是横滑的，
				// The mirror of the close gesture on the other screens: travel must be leftward,
				// with e1 minus e2 above scollMinX. With scollMinX at 100, a move from x 300 to x
				// 150 gives 150 and opens ContactActivity.
				if ((e1.getX() - e2.getX() > scollMinX)
						&& (Math.abs(velocityX) > scollvelocityX)) {// 左滑
					startActivity(new Intent(this, ContactActivity.class));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		}
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Only grid touches reach the detector; this activity does not override onTouchEvent.
		return gestureDetector == null ? super.onTouchEvent(event)
				: gestureDetector.onTouchEvent(event);
	}

	/**
	 * 跳转到ContactAcitivity
	 */
	private void openContact() {
		Intent intent = new Intent(this, ContactActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onLongListener() {
		// While the grid reports a long press, the sliding menu may not move; onStopListener
		// allows it to move again.
		getSlidingMenu().setMove(false);
	}

	@Override
	public void onStopListener() {
		getSlidingMenu().setMove(true);
	}
}
