/*
 * Shows one program's detail page from a JSON string passed in the "date" intent extra. init
 * builds the views and the function bar. getDate then parses the JSON to fill the header, enable
 * the vote, apply and live items, and list the program's contents. Tapping a row opens news
 * directly; for video, audio or picture it posts a detail request whose reply goes to a SingDate
 * listener. The subscribe item posts a toggle and flips its state only when the reply reports
 * success. A right fling over the list or window, or the back key, finishes the screen with a
 * slide-right animation.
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
 * 频道详情界面<br>
 * 界面头部显示节目的图片、标题、简述与订阅人数，以及投票、报名、直播、比赛和订阅等功能条目 <br>
 * 下方的listView显示节目的子条目（新闻、视频、音频、图片）
 */

public class ColumnDetails extends Activity implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	/**
	 * 手势管理器
	 */
	private GestureDetector gestureDetector;
	/**
	 * Fling thresholds in pixels, read from dimensions in init: the minimum rightward distance,
	 * the maximum vertical drift and the minimum horizontal speed.
	 */
	private int scollMinX, scollMaxY, scollvelocityX;
	/**
	 * 布局转换器
	 */
	private LayoutInflater inflater;
	/**
	 * 异步图片加载控件 设置图片的显示时的宽度
	 */
	private int imgWidth;
	/**
	 * 异步加载得到的头部图片
	 */
	private Bitmap bitmap;
	/**
	 * 当前节目的id
	 */
	private String id;
	/**
	 * 传进来的String型json数据
	 */
	private String date;
	/**
	 * 详情界面的listView的数据（CommDetailsBean类型）
	 */
	private List<CommDetailsBean> list;
	/**
	 * 详情界面的listView的适配器
	 */
	private CommDetailsAdapter adapter;

	/** 详情界面的listView */
	private ListView details_listView;
	/** 投票条目 */
	private View funtion_vote;
	/** 报名人员条目 */
	private View funtion_apply;
	/** 直播条目 */
	private View funtion_interact;
	/** 比赛条目 */
	private View funtion_macth;
	/** 用于添加到订阅的条目 */
	private View funtion_add;
	/** 用于添加到订阅的条目文字 */
	private TextView funtion_text;
	/** 节目图片显示 */
	private ImageView commun_headImg;
	/** 节目的主标题 */
	private TextView commun_title;
	/** 订阅人数 */
	private TextView commun_contact;
	/** 节目的简述显示 */
	private TextView commun_summary;
	/** 图片、投票、、、添加的布局插入 */
	private LinearLayout details_linear1, details_funtion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra carries the raw JSON response. It is parsed only after init, since getDate
		// writes into the views, list and adapter that init creates.
		date = getIntent().getStringExtra("date");
		imgWidth = (int) getResources().getDimension(R.dimen.details_imgWidth);
		setContentView(R.layout.communitydetails);
		init();
		getDate(date);
	}

	private void init() {
		// This detector gets touches from both the list (onTouch) and the activity (onTouchEvent)
		// and reports them to the gesture callbacks below.
		gestureDetector = new GestureDetector(this);
		scollMinX = (int) getResources().getDimension(R.dimen.scollMinX);
		scollMaxY = (int) getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX = (int) getResources().getDimension(R.dimen.velocityX);
		inflater = LayoutInflater.from(this);
		findViewById(R.id.details_back).setOnClickListener(this);
		findViewById(R.id.details_share).setOnClickListener(this);
		commun_headImg = (ImageView) findViewById(R.id.commun_headImg);
		commun_title = (TextView) findViewById(R.id.commun_title);
		commun_contact = (TextView) findViewById(R.id.commun_contact);
		commun_summary = (TextView) findViewById(R.id.commun_summary);

		list = new ArrayList<CommDetailsBean>();
		adapter = new CommDetailsAdapter(this, list);
		details_listView = (ListView) findViewById(R.id.details_listView);
		// The gesture callbacks here return false, so onTouch normally leaves the touch
		// unconsumed. The list keeps its own scrolling and item clicks while a right fling can
		// still close the screen.
		details_listView.setOnTouchListener(this);
		details_listView.setOnItemClickListener(this);
		details_listView.setAdapter(adapter);

		details_linear1 = (LinearLayout) findViewById(R.id.details_linear1);
		details_funtion = (LinearLayout) findViewById(R.id.details_funtion);

		// The function bar comes from its own layout and is added into details_funtion. Its item
		// views are kept in fields so that getDate can enable them and onClick can read their
		// tags.
		View funtion = inflater.inflate(R.layout.funtion, null);
		funtion_vote = funtion.findViewById(R.id.funtion_vote);
		funtion_apply = funtion.findViewById(R.id.funtion_apply);
		funtion_interact = funtion.findViewById(R.id.funtion_interact);
		funtion_macth = funtion.findViewById(R.id.funtion_macth);
		funtion_add = funtion.findViewById(R.id.funtion_add);
		// The subscribe and matches items get a listener here. Vote, apply and live get one in
		// getDate, and only when their flag is positive.
		funtion_add.setOnClickListener(this);
		funtion_macth.setOnClickListener(this);
		funtion_text = (TextView) funtion.findViewById(R.id.funtion_text);
		details_funtion.addView(funtion);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_back:// 返回按钮
			finish();
			break;
		case R.id.details_share:// 分享按钮
			Sing.getInstans().showShare(ColumnDetails.this);
			break;
		case R.id.funtion_vote:
			// 投票条目
			String voteId = (String) funtion_vote.getTag();
			if (voteId != null) {
				SingDate.getInstans().intentDate(this, "vote/list",
						voteId, VoteActivity.class);
			}
			break;
		case R.id.funtion_apply:
			// 报名人员条目
			String apply = (String) funtion_apply.getTag();
			if (apply != null) {
				SingDate.getInstans().applyDate(this, "apply/form", apply,
						ApplyActivity.class);
			}
			break;
		case R.id.funtion_interact:
			// 直播条目
			SingDate.getInstans().interactDate(this, "live/list", id,
					commun_title.getText().toString(), InteractActivity.class);
			break;
		case R.id.funtion_macth:
			// 比赛条目
			SingDate.getInstans().getProgram_match(this, id);
			break;
		case R.id.funtion_add:
			// 用于添加到订阅的条目
			// 0为取消订阅，1为订阅
			subscribe(funtion_add.isSelected() ? 0 : 1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// News opens InforActivity by id. Video, audio and picture first post a detail request and
		// pass the response to the matching SingDate listener. Other types do nothing.
		CommDetailsBean bean = adapter.getItem(position);
		if (bean != null) {
			if ("news".equals(bean.getType())) {
				// 切换到新闻界面
				Intent intent = new Intent(ColumnDetails.this,
						InforActivity.class);
				intent.putExtra("id", bean.getId());
				startActivity(intent);
			} else if ("video".equals(bean.getType())) {
				// 切换到视频界面
				requestDetail("video/detail", bean.getId(), SingDate
						.getInstans().getVideoListener(this));
			} else if ("audio".equals(bean.getType())) {
				// 切换到音频界面
				requestDetail("audio/detail", bean.getId(), SingDate
						.getInstans().getAudioListener(this));
			} else if ("picture".equals(bean.getType())) {
				// 切换到图片界面
				requestDetail("picture/detail", bean.getId(), SingDate
						.getInstans().getPiceListener(this));
			}
		}

	}

	/**
	 * 特殊类型共有(视、音频、图片)的请求
	 * 
	 * @param url
	 * @param id
	 * @param listener
	 */
	private void requestDetail(String url, String id,
			LoadDataListener listener) {
		// Nothing is sent without a connection. A null base parameter object stops the request
		// with the request-message toast. Otherwise the item id is added, the request posted and a
		// loading dialog shown.
		if (Util.isConnectionInterNet(ColumnDetails.this)) {
			try {
				JSONObject json = Sing.getInstans().getParameter(
						ColumnDetails.this);
				if (json == null) {
					Util.setToast(ColumnDetails.this,
							getString(R.string.RequestMessage));
				} else {
					json.put("id", id);
					new PostDateloadTask(this,
							url, json.toString(), listener);
					Util.startDialog(ColumnDetails.this, "正在获取服务器数据", null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 对传递进来的Json数据进行解析
	 * 
	 * @param date
	 */
	private void getDate(String date) {
		try {
			// Only code 0 fills the page; any other code leaves it empty without a message.
			// Malformed JSON or a missing key shows the return message, possibly after some fields
			// were already set.
			JSONObject dateJson = new JSONObject(date);
			if (dateJson.getInt("code") == 0) {
				JSONObject res = dateJson.getJSONObject("res");
				// The image path is relative and is prefixed with the image host. It is loaded as
				// an imgWidth square.
				loadImage(Util.getImgAddress() + res.getString("image"),
						imgWidth, imgWidth);
				commun_title.setText(res.getString("title"));
				commun_summary.setText(res.getString("summary"));
				commun_contact.setText(res.getString("subscribeCount") + "人订阅");

				// 获取详情中的其他数据如：直播、投票、征集人数
				this.id = res.getString("id");
				// 投票id如果存在，则设置他的条目显现来显示。
				if (isVisibility(res.getString("isVote"))) {
					// The isVote value is kept as the item's tag for onClick. A non-positive or
					// non-numeric value leaves the item with no listener and marks it selected
					// instead; the same holds for apply and live below.
					funtion_vote.setOnClickListener(this);
					funtion_vote.setTag(res.getString("isVote"));
				} else
					funtion_vote.setSelected(true);
				// 报名id如果存在，则设置他的条目显现来显示。
				if (isVisibility(res.getString("isApply"))) {
					funtion_apply.setOnClickListener(this);
					funtion_apply.setTag(res.getString("isApply"));
				} else
					funtion_apply.setSelected(true);
				// 直播
				if (isVisibility(res.getString("isInteract")))
					funtion_interact.setOnClickListener(this);
				else
					funtion_interact.setSelected(true);
				// 是否订阅的与否
				if (isVisibility(res.getString("isSubscribe"))) {
					// A positive flag marks the item selected and labels it subscribed. Otherwise
					// the layout's default label stays.
					funtion_add.setSelected(true);
					funtion_text.setText("已订阅");
				}

				// Each content entry becomes a bean whose image path is prefixed with the image
				// host. A missing field stops the loop with the return message; beans already
				// added stay in the list, but the adapter is not notified.
				JSONArray contents = res.getJSONArray("contents");
				for (int i = 0; i < contents.length(); i++) {
					JSONObject obj = contents.getJSONObject(i);
					list.add(new CommDetailsBean(obj.getString("id"), obj
							.getString("type"), obj.getString("title"),
							obj.getString("summary"), obj
									.getString("datetime"), Util
									.getImgAddress()
									+ obj.getString("image")));
				}
				adapter.notifyDataSetChanged();// 让listView数据刷新
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Util.setToast(ColumnDetails.this,
					ColumnDetails.this.getString(R.string.ReturnMessage));
		}
	}

	/**
	 * 判断其是否可见
	 * 
	 * @param visibility
	 * @return
	 */
	private boolean isVisibility(String visibility) {
		// Positive integers give true. Null, zero, negatives and anything Integer.valueOf cannot
		// parse give false, for example "3" is true while "0", "-1" and "1.5" are false.
		boolean isVisibility = false;
		if (visibility != null) {
			try {
				isVisibility = Integer.valueOf(visibility) > 0;
			} catch (Exception e) {
			}
		}
		return isVisibility;
	}

	/**
	 * 添加星标图片（绿色3颗）+（灰色 2颗《灰色代表空》）
	 */
	@SuppressWarnings("unused")
	private void addImgView() {
		// Clears the row, then adds five stars, each with 8 px right padding: indices 0 to 2 use
		// room_select and 3 to 4 use room_unselect.
		details_linear1.removeAllViews();
		for (int i = 0; i < 5; i++) {
			ImageView imgView = new ImageView(ColumnDetails.this);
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
	 * 异步加载图片
	 * 
	 * @param url
	 * @param width
	 * @param height
	 */
	private void loadImage(String url, final int width, final int height) {
		// The download reports a file path or null. The file is decoded to fit width by height,
		// kept in the bitmap field, and shown only if decoding succeeded.
		new GetImageTask(url, new LoadImgListener() {
			@Override
			public void onImgListener(String filePath) {
				if (filePath != null) {
					bitmap = Util.decodeSampledBitmapFromResource(filePath,
							width, height);
					if (bitmap != null) {
						commun_headImg.setImageBitmap(bitmap);
					}
				}
			}
		});
	}

	/**
	 * 用于添加到订阅
	 * 
	 * @param status
	 *            0为取消订阅，1为订阅
	 */
	private void subscribe(int status) {
		// Builds the request from the common parameters plus programId and operate. addListener
		// closes the loading dialog when the reply arrives.
		if (Util.isConnectionInterNet(ColumnDetails.this)) {
			try {
				JSONObject json = Sing.getInstans().getParameter(
						ColumnDetails.this);
				if (json == null) {
					Util.setToast(ColumnDetails.this,
							getString(R.string.RequestMessage));
				} else {
					json.put("programId", id);
					json.put("operate", String.valueOf(status));
					new PostDateloadTask(this,
							"subscribe/submit", json.toString(),
							addListener);
					Util.startDialog(ColumnDetails.this,
							getString(R.string.loading), null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.setToast(ColumnDetails.this,
						getString(R.string.RequestMessage));
			}
		}
	}

	/**
	 * 详情界面中添加到订阅与取消订阅操作
	 */
	private LoadDataListener addListener = new LoadDataListener() {
		@Override
		public void onInterNet() {

		}

		@Override
		public void onLoadJsonListener(String date) {
			// The dialog is closed first. A null reply shows the return message. Code 0 with
			// status 0 flips the selected state and label and asks Sing to refresh the home data;
			// any other status shows the failure toast.
			Util.stopDialog();
			if (date == null) {
				Util.setToast(ColumnDetails.this,
						getString(R.string.ReturnMessage));
			} else {
				try {
					JSONObject dateJson = new JSONObject(date);
					if (dateJson.getInt("code") == 0) {
						JSONObject res = dateJson.getJSONObject("res");
						// status为0表示操作成功
						boolean status = res.getInt("status") == 0;
						if (status) {
							funtion_add.setSelected(!funtion_add.isSelected());
							funtion_text
									.setText(funtion_add.isSelected() ? "已订阅"
											: "订阅");
							// 刷新Home界面
							Sing.getInstans().refHomeDate();
						} else {
							Util.setToast(ColumnDetails.this, "操作失败!");
						}
						// Skips the generic message below, which is reached only for a non-zero
						// code or a JSON error.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(ColumnDetails.this,
						getString(R.string.ReturnMessage));

			}
		}
	};
	/**
	 * 用于手势控制,触发监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Falls back to the activity's default touch handling only while the detector has not been
		// created.
		return gestureDetector == null ? super.onTouchEvent(event)
				: gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector == null ? super.onTouchEvent(event)
				: gestureDetector.onTouchEvent(event);
	}
	// 手势控制开始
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
	/**
	 * 这里用来监听左右滑动的手势，已达到点击返回的功能
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The starting event can be null, and such flings are ignored.
		if (e1 == null)
			return false;
		// A fling counts as back when its vertical drift is within scollMaxY, it moves right by
		// more than scollMinX, and its speed is more horizontal than vertical and above
		// scollvelocityX. With thresholds of 100 px, 50 px and 200 px/s, a 150 px right swipe
		// drifting 20 px at 800 px/s finishes the screen.
		if (Math.abs(e1.getY() - e2.getY()) > scollMaxY) {
			return false;
		}
		if (Math.abs(velocityX) > Math.abs(velocityY)
				&& e2.getX() - e1.getX() > scollMinX
				&& Math.abs(velocityX) > scollvelocityX) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		// Returns false even after finishing, so the fling is never reported as consumed.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with the same slide-right animation that the fling uses.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false for back without calling super keeps the base class from running its own
		// back action on key up.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyUp(
				keyCode, event);
	}
}
