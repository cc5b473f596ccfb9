/*
 * Shows a paged list of popular matches from the "match/hot" endpoint and opens a match detail
 * screen for the tapped row. The first reply comes from the "date" intent extra and is passed to
 * the same listener that handles network results. Pull-down reloads page 1 and pull-up fetches the
 * next page. getDate stores isClear for the listener, which uses it to replace or extend the list
 * and to roll back page when an append fails. A rightward fling or the back key finishes the
 * screen with a right-slide animation.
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

public class PopularActivity extends Activity implements View.OnClickListener,
		GestureDetector.OnGestureListener ,View.OnTouchListener,AdapterView.OnItemClickListener,DownRefreshListView.OnRefreshListener,DownRefreshListView.OnUpRefreshListener{
	private List<PopularBean> list;
	private PopularAdapter adapter;
	private DownRefreshListView listView;
	/**
	 * page is the last page requested; the scroll values are pixel thresholds for the closing
	 * fling.
	 */
	private int page,scollMinX,scollMaxY,scollvelocityX;
	private List<NameValuePair> parameters;
	/**
	 * Written by getDate and read by the listener. Unlike page, it is not set in onCreate, so it
	 * is still false when the preloaded reply is processed.
	 */
	private boolean isClear;
	private GestureDetector gestureDetector;
	private String date;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		date=getIntent().getStringExtra("date");
		setContentView(R.layout.popular);
		init();
		// page is set before the preloaded reply is parsed, because the listener may decrement it.
		page=1;
		listener.onLoadJsonListener(date);
	}
	
	private void init() {
		gestureDetector=new GestureDetector(this);
		scollMinX=(int) getResources().getDimension(R.dimen.scollMinX);
		scollMaxY=(int) getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX=(int) getResources().getDimension(R.dimen.velocityX);
		findViewById(R.id.popular_back).setOnClickListener(this);
		list=new ArrayList<PopularBean>();
		adapter=new PopularAdapter(this, list);
		listView=(DownRefreshListView) findViewById(R.id.popular_listView);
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
		page=1;
		// The endpoint path is passed in, so getDate only builds the count and page parameters.
		getDate("match/hot", String.valueOf(page), true);
	}
	@Override
	public void onUpRefresh() {
		// Incremented before the request; on failure the listener decrements it, so the same page
		// is requested next time.
		page++;
		getDate("match/hot", String.valueOf(page), false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// List positions run one ahead of adapter positions, so position 1 maps to adapter item 0.
		PopularBean bean=adapter.getItem(position-1);
		SingDate.getInstans().getMacthDate(this, bean.getId(), MacthDetails.class);
	}
	private void getDate(String url,String page,boolean isClear) {
		this.isClear = isClear;
		if (parameters==null) parameters=new ArrayList<NameValuePair>();
		// The parameter list is reused, so it is cleared before this request's pairs are added;
		// each page asks for 10 matches.
		parameters.clear();
		parameters.add(new BasicNameValuePair("count", "10"));
		parameters.add(new BasicNameValuePair("page", page));
		new CachePostDateloadTask(this,url, parameters, listener);
	}
	
	private 	LoadDataListener listener=new LoadDataListener() {
		@Override
		public void onLoadJsonListener(String result) {
			// No reply: show the error toast, end the refresh and undo an append's page increment.
			if (result == null) {
				Util.setToast(PopularActivity.this,getResources().getString(R.string.ReturnMessage));
				listView.onRefreshComplete();
				if (!isClear) page--;
				return;
			} else {
				try {
					JSONObject jsonObject=new JSONObject(result);
					if (jsonObject.getInt("code")==0) {
						String imgAdress=Util.getImgAddress();
						// Here "res" is the match array itself, with no pinned top section.
						JSONArray array=jsonObject.getJSONArray("res");
						if (isClear) list.clear();
						// An empty page shows the no-data toast whether refreshing or appending;
						// on a refresh the list was just cleared, so the notify redraws it empty.
						if (array.length()==0) {
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							Util.setToast(PopularActivity.this, "没有数据!");
							return;
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject object=array.getJSONObject(i);
							// Every image name gets the image host prefix, even an empty one.
							list.add(new PopularBean(object.getString("id"), object.getString("title"), 
									object.getString("summary"), object.getString("playtime"), imgAdress+object.getString("image")));
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						return;
				}} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on a non-zero code or a parse failure; the toast, refresh end and page
				// rollback match the null-reply path.
				Util.setToast(PopularActivity.this,getResources().getString(R.string.ReturnMessage));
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
	public boolean onTouch(View v, MotionEvent event) {
		// Routing list touches through the detector lets a swipe over the rows trigger onFling.
		return gestureDetector==null?super.onTouchEvent(event):gestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector==null?super.onTouchEvent(event):gestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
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
		// Closes only for a mostly horizontal, rightward fling: vertical drift at most scollMaxY,
		// the absolute value of velocityX above both the absolute value of velocityY and
		// scollvelocityX, and rightward travel over scollMinX. With scollMaxY at 50, a fling that
		// drifts 80 pixels down is ignored.
		if(e1!=null&&!(Math.abs(e1.getY()-e2.getY())>scollMaxY)){
			if(Math.abs(velocityX)>Math.abs(velocityY)){
				if ((e2.getX()-e1.getX())>scollMinX&&(Math.abs(velocityX)>scollvelocityX)) {
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
		// The fling is reported unconsumed in every case, even when it closes the screen.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is consumed here so that the finish uses the right-slide animation.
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
		// Back key-up is reported unhandled and not passed to super.
		return keyCode==KeyEvent.KEYCODE_BACK?false:super.onKeyUp(keyCode, event);
	}

}
