/*
 * Shows a paged list of play entries from the "allplay" endpoint and opens a type-specific screen
 * when a row is tapped. The first reply arrives as a JSON string in the "date" intent extra and
 * goes straight into the same listener that handles network replies. After that, pull-down refresh
 * reloads page 1 and pull-up loading fetches the next page. getDate records in the shared isClear
 * field whether a reply should replace or extend the list; the listener reads it to decide on
 * clearing, the pinned "top" rows and rolling back page on failure. A rightward fling or the back
 * key closes the screen with a right-slide animation.
 */
package sss.cctv5;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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

import sss.cctv5.adapter.PlayAdapter;
import sss.cctv5.bean.PlayBean;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.CachePostDateloadTask;
import sss.cctv5.util.SingDate;
import sss.cctv5.util.Util;

public class PlayActivity extends Activity implements DownRefreshListView.OnRefreshListener,
		DownRefreshListView.OnUpRefreshListener,View.OnClickListener,GestureDetector.OnGestureListener,View.OnTouchListener,AdapterView.OnItemClickListener {
	private List<PlayBean> list;
	private PlayAdapter adapter;
	private DownRefreshListView listView;
	private List<NameValuePair>parameters;
	/**
	 * page is the last page requested; the scroll fields are pixel thresholds for the closing
	 * fling, read from dimension resources in init.
	 */
	private int page=1,scollMinX,scollMaxY,scollvelocityX;
	/**
	 * Written by getDate and read by the listener: true means the next reply replaces the list,
	 * false means it appends. It starts true, so the preloaded reply from onCreate is handled as a
	 * fresh first page.
	 */
	private boolean isClear=true;
	private String date ;
	private GestureDetector gestureDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		date=getIntent().getStringExtra("date");
		setContentView(R.layout.play);
		init();
		// The extra is parsed as if it were a fetched reply. init must run first because the
		// listener uses list, adapter and listView. A null extra takes the failure path and only
		// shows the error toast.
		listener.onLoadJsonListener(date);
	}

	private void init() {
		gestureDetector=new GestureDetector(this);
		// getDimension returns pixels as a float; the cast drops the fraction.
		scollMinX=(int) getResources().getDimension(R.dimen.scollMinX);
		scollMaxY=(int) getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX=(int) getResources().getDimension(R.dimen.velocityX);
		list=new ArrayList<PlayBean>();
		findViewById(R.id.play_back).setOnClickListener(this);
		adapter=new PlayAdapter(this, list);
		listView=(DownRefreshListView) findViewById(R.id.play_listView);
		listView.setAdapter(adapter);
		// List touches go to onTouch so a fling over the rows can still close the screen.
		listView.setOnTouchListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnUpRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}


	@Override
	public void onUpRefresh() {
		// Advanced before the request and undone by the listener on failure: if loading page 3
		// fails, page returns to 2 and the next pull-up asks for page 3 again.
		page++;
		getDate(String.valueOf(page), false);
	}
	@Override
	public void onRefresh() {
		page=1;
		getDate(String.valueOf(page),true);
	}
	private void getDate(String page,boolean isClear) {
		this.isClear = isClear;
		if (parameters==null) parameters=new ArrayList<NameValuePair>();
		// The parameter list is reused across requests, so it is cleared to hold only this
		// request's count and page pairs.
		parameters.clear();
		parameters.add(new BasicNameValuePair("count", "10"));
		parameters.add(new BasicNameValuePair("page", page));
		// Each page asks for 10 entries, and the reply comes back through listener.
		new CachePostDateloadTask(this,"allplay", parameters, listener);
	}
	
	private LoadDataListener listener=new LoadDataListener() {
		@Override
		public void onLoadJsonListener(String result) {
			if (result != null) Log.e("大家都在玩", result);
			// No reply: show the error toast, stop the refresh indicator and, when appending, undo
			// the page increment.
			if (result == null) {
				Util.setToast(PlayActivity.this,getResources().getString(R.string.ReturnMessage));
				 listView.onRefreshComplete();
				if (!isClear) page--;
			} else {
				try {
					JSONObject jsonObject=new JSONObject(result);
					// Only code 0 counts as success; any other code, or a reply that fails to
					// parse, drops to the error handling after the try.
					if (jsonObject.getInt("code")==0) {
						String imgAdress=Util.getImgAddress();
						JSONObject res=jsonObject.getJSONObject("res");
						JSONArray top=res.getJSONArray("top");
						// The pinned "top" entries load only on a replacing load. The isClear test
						// in the loop condition skips them when appending, so they are not added
						// again with each page.
						if (isClear) list.clear();
						for (int i = 0; i < top.length()&&isClear; i++) {
							JSONObject item=top.getJSONObject(i);
							// An empty image name stays empty instead of becoming a bare host
							// prefix.
							String img=item.getString("image");
							list.add(new PlayBean(item.getString("id"), item.getString("type"), 
									item.getString("title"), item.getString("summary"), item.getString("start_time"),
									item.getString("end_time"),
									(("").equals(img)? "":imgAdress+img)));
						}
						JSONArray array=res.getJSONArray("list");
						// An empty "list" array while appending means there are no more entries:
						// the indicator stops and a no-data toast is shown.
						if (!isClear&&array.length()==0) {
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							Util.setToast(PlayActivity.this, "没有数据!");
							return;
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject item=array.getJSONObject(i);
							String img=item.getString("image");
							list.add(new PlayBean(item.getString("id"), item.getString("type"), 
									item.getString("title"), item.getString("summary"), item.getString("start_time"),
									item.getString("end_time"),
									(("").equals(img)? "":imgAdress+img)));
						}
						// A replacing load with neither top nor list entries redraws the cleared
						// list empty and shows the same no-data toast.
						if (list.size()==0) {
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							Util.setToast(PlayActivity.this, "没有数据!");
							return;
						}
						// Redraw the rows and hide the indicator; the return skips the error path
						// below.
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on a non-zero code or a JSONException.
				Util.setToast(PlayActivity.this,getResources().getString(R.string.ReturnMessage));
				 listView.onRefreshComplete();
				if (!isClear) page--;
			}
		}
		@Override
		public void onInterNet() {
			// Connection-level failure: stop the indicator and roll back an append, with no toast.
			listView.onRefreshComplete();
			if (!isClear) page--;
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// List positions run one ahead of adapter positions, so position 1 is the adapter's first
		// item.
		PlayBean bean=adapter.getItem(position-1);
		// Only the vote, apply and interact types open a screen; a tap on any other type does
		// nothing.
		String type=bean.getType();
		if (("vote").equals(type)) {SingDate.getInstans().intentDate(this, "vote/list", bean.getId(), VoteActivity.class);
		} else if (("apply").equals(type)) {SingDate.getInstans().applyDate(this, "apply/form", bean.getId(), ApplyActivity.class);
		} else if (("interact").equals(type)) {SingDate.getInstans().interactDate(this, "live/list", bean.getId(), InteractActivity.class);}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passing list touches to the detector lets onFling see swipes over the rows. The
		// detector's result is returned, so a false leaves the event to the list.
		return gestureDetector==null?super.onTouchEvent(event):gestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector==null?super.onTouchEvent(event):gestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false keeps the down event unconsumed, so the list still scrolls and handles
		// item taps.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// Closes only when vertical drift is at most scollMaxY, horizontal speed beats vertical
		// speed, the finger moved right by more than scollMinX and horizontal speed exceeds
		// scollvelocityX. With scollMinX at 100, a fling from x 50 to x 180 passes the distance
		// test. A leftward fling never passes, because e2.getX() minus e1.getX() is negative. e1
		// can be null, so it is checked first.
		if(e1!=null&&!(Math.abs(e1.getY()-e2.getY())>scollMaxY)){
			if(Math.abs(velocityX)>Math.abs(velocityY)){
				if ((e2.getX()-e1.getX())>scollMinX&&(Math.abs(velocityX)>scollvelocityX)) {
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back finishes with the same right-slide animation as the back button and the fling, and
		// returns true so default handling does not also run.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			handled=true;
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key-up is reported unhandled without reaching super, since key-down has already
		// finished the activity.
		return keyCode==KeyEvent.KEYCODE_BACK?false:super.onKeyUp(keyCode, event);
	}
	
}
