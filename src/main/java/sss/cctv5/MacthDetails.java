/*
 * Shows one match's header and its content list from JSON text passed in the launching Intent
 * under "date"; the screen makes no list request of its own. getDate fills the title and summary,
 * adds CommDetailsBean rows for the adapter, and starts a head-image download whose callback
 * decodes the file and shows it. Tapping a row dispatches on its type string: news opens
 * InforActivity, video, audio and picture send a detail request through requestDetail, and vote,
 * apply and interact are handed to SingDate. A left-to-right fling, the back key or the back
 * control closes the screen.
 */
package sss.cctv5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.adapter.CommDetailsAdapter;
import sss.cctv5.bean.CommDetailsBean;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.SingDate;
import sss.cctv5.util.Util;

/**
 * 赛事详情
 */
public class MacthDetails extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener,
		View.OnTouchListener, AdapterView.OnItemClickListener {

	private LayoutInflater inflater;// 动态加载器
	/**
	 * Takes this activity as its listener; touches reach it through onTouch and onTouchEvent, and
	 * only onFling acts on them.
	 */
	private GestureDetector gestureDetector;// 手势
	// 触发左向右向滚动的临界速度X
	private int scollvelocityX;
	// 触发事件的最大Y轴距离
	private int scollMaxY;
	// 触发左向右滑动的最小距离X轴
	private int scollMinX;
	/**
	 * Raw JSON text from the Intent, parsed once by getDate.
	 */
	private String date;
	private String id;
	
	
	private ImageView commun_headImg;// 社区头像
	private TextView commun_title;// 社区名称
	private TextView commun_summary;// 社区介绍
	private LinearLayout details_linear1;// 动态加载点
	private ListView details_listView;// 社区内容列表
	private LinearLayout details_funtion;// 头部

	/**
	 * Backing list shared with the adapter: rows are added in place, and the adapter is told
	 * afterwards through notifyDataSetChanged.
	 */
	private List<CommDetailsBean> list;
	private CommDetailsAdapter adapter;

	private int imgWidth;// 预定义图片宽度

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		date = getIntent().getStringExtra("date");// 获得社区信息
		// getDimension gives pixels for this screen's density, and the cast drops any fraction;
		// the same value is used as both width and height, so the decode target is square.
		imgWidth = (int) getResources().getDimension(R.dimen.details_imgWidth);
		// The layout must be set before init, because init looks up every view by id.
		setContentView(R.layout.communitydetails);

		init();
		// Runs after init because it writes into the text views and into the list that init
		// created and gave to the adapter.
		getDate(date);
	}

	/**
	 * 初始化对象
	 */
	private void init() {
		gestureDetector = new GestureDetector(this);

		scollMinX = (int) getResources().getDimension(R.dimen.scollMinX);
		scollMaxY = (int) getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX = (int) getResources().getDimension(R.dimen.velocityX);

		inflater = LayoutInflater.from(this);
		
		findViewById(R.id.details_back).setOnClickListener(this);
		findViewById(R.id.details_share).setOnClickListener(this);
		commun_headImg = (ImageView) findViewById(R.id.commun_headImg);
		commun_title = (TextView) findViewById(R.id.commun_title);
		// The contact view is hidden on this screen.
		findViewById(R.id.commun_contact).setVisibility(View.GONE);
		commun_summary = (TextView) findViewById(R.id.commun_summary);

		list = new ArrayList<CommDetailsBean>();
		adapter = new CommDetailsAdapter(this, list);
		details_listView = (ListView) findViewById(R.id.details_listView);
		// Every gesture callback returns false, so this listener never consumes an event and the
		// list keeps its own scrolling and item clicks while a fling is still detected.
		details_listView.setOnTouchListener(this);
		details_listView.setOnItemClickListener(this);
		details_listView.setAdapter(adapter);

		details_linear1 = (LinearLayout) findViewById(R.id.details_linear1);

		details_funtion = (LinearLayout) findViewById(R.id.details_funtion);
		
		((TextView) findViewById(R.id.macth_title)).setText("赛事详情");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_back:
			// Unlike the fling and the back key, this close plays no slide animation.
			finish();
			break;
		case R.id.details_share:
			
			Sing.getInstans().showShare(this);
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This is a plain ListView, so the position maps straight onto the adapter's list. A type
		// that matches none of the branches below is ignored.
		CommDetailsBean bean = adapter.getItem(position);
		if (bean != null) {

			// 判断标记
			if ("news".equals(bean.getType())) {
				Intent intent = new Intent(MacthDetails.this, InforActivity.class);
				intent.putExtra("id", bean.getId());
				startActivity(intent);
			} else if ("video".equals(bean.getType())) {
				// 视频
				requestDetail("video/detail", bean.getId(), SingDate.getInstans().getVideoListener(this));
			} else if ("audio".equals(bean.getType())) {
				// 音频
				requestDetail("audio/detail", bean.getId(), SingDate.getInstans().getAudioListener(this));
			} else if ("picture".equals(bean.getType())) {
				// 图片
				requestDetail("picture/detail", bean.getId(), SingDate.getInstans().getPiceListener(this));
			} else if ("vote".equals(bean.getType())) {
				// 投票
				SingDate.getInstans().intentDate(this, "vote/list", bean.getId(), VoteActivity.class);
			} else if ("apply".equals(bean.getType())) {
				// 报名
				SingDate.getInstans().applyDate(this, "apply/form", bean.getId(), ApplyActivity.class);
			} else if ("interact".equals(bean.getType())) {
				// 直播
				SingDate.getInstans().interactDate(this, "live/list", bean.getId(), InteractActivity.class);
			}
		}
	}

	/**
	 * 视频详情，视频列表，音频详情，音频列表
	 * @param url 请求内容
	 * @param id 详情ID
	 * @param listener 数据监听
	 */
	private void requestDetail(String url, String id, LoadDataListener listener) {
		// When there is no connection, nothing further happens in this method.
		if (Util.isConnectionInterNet(this)) {
			try {
				JSONObject jsonObject = Sing.getInstans().getParameter(this);
				// With no common parameters the request is not sent and the RequestMessage toast
				// is shown instead.
				if (jsonObject == null) {
					Util.setToast(this, getString(R.string.RequestMessage));
				} else {
					// The item id is added to the common parameter object, and the whole object
					// goes out as JSON text.
					jsonObject.put("id", id);
					// No reference to the task is kept; the reply goes to the listener chosen by
					// the caller.
					new PostDateloadTask(this, url, jsonObject.toString(), listener);
					Util.startDialog(this, "正在获取服务器数据", null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects {"code":0,"res":{...}}. Any other code leaves the screen blank with no message,
	 * while a missing key or malformed text shows the ReturnMessage toast; fields and rows set
	 * before the failure stay in place.
	 */
	private void getDate(String date) {
		try {
			JSONObject jsonObject = new JSONObject(date);
			if (jsonObject.getInt("code") == 0) {// 0:数据正确,1:数据错误
				jsonObject = jsonObject.getJSONObject("res");

				// The image name is appended to the base address from Util, and the decode target
				// is imgWidth by imgWidth.
				loadImage(Util.getImgAddress() + jsonObject.getString("image"), imgWidth, imgWidth); // Image
				commun_title.setText(jsonObject.getString("title"));// 公众号,社区,活动标题
				commun_summary.setText(jsonObject.getString("summary"));// 公众号,社区,活动摘要
				id = jsonObject.getString("id");// 公众号,社区,活动ID

				JSONArray jsonArray = jsonObject.getJSONArray("contents");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					// Each row's image URL gets the base prefix even when the image name is empty.
					list.add(new CommDetailsBean(object.getString("id"),
												 object.getString("type"),
												 object.getString("title"), 
												 object.getString("summary"),
												 object.getString("datetime"), 
												 Util.getImgAddress()	+ object.getString("image")));
				}
				// One notification after the loop refreshes the list for every added row.
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Util.setToast(this, this.getString(R.string.ReturnMessage));
		}
	}

	/**
	 * 添加图片点点
	 */
	private void addImgView() {
		details_linear1.removeAllViews();
		for (int i = 0; i < 5; i++) {
			ImageView imgView = new ImageView(this);
			imgView.setPadding(0, 0, 8, 0);

			if (i < 3) {
				imgView.setImageResource(R.drawable.room_select);

			} else {
				imgView.setImageResource(R.drawable.room_unselect);
			}

			details_linear1.addView(imgView);
		}
	}

	/**
	 * 获得网络图片
	 * 
	 * @param imagePath
	 */
	private void loadImage(String imagePath, final int width, final int height) {
		new GetImageTask(imagePath, new LoadImgListener() {

			@Override
			public void onImgListener(String filePath) {
				// The callback gets a local file path, or null; a null path or a failed decode
				// leaves the head image as it was.
				if (filePath != null) {
					bitmap = Util.decodeSampledBitmapFromResource(filePath, width, height);
					if (bitmap != null) {
						commun_headImg.setImageBitmap(bitmap);
					}
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the list go to the same detector as touches on the activity, so a fling works
		// in both places.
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

		// Always false, even after finishing, so the event is never reported as consumed.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Consumes the back press so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key's up event is reported unhandled; other keys get the default handling.
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
