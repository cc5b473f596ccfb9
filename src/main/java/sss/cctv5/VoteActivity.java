/*
 * Shows a vote's title, summary and item list. It fills them first from a JSON string passed in
 * the launching intent, then from paged "vote/list" requests. Pulling down resets to page 1 and
 * replaces the list; pulling up asks for the next page and appends it. Both go through getDate,
 * which records in isClear whether the reply should replace or append. The shared dateListener
 * reads that flag when the reply arrives and undoes the page increment when an append fails. A
 * quick rightward fling, the back button or the back key closes the screen with a slide-out
 * animation.
 */
package sss.cctv5;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.adapter.VoteAdapter;
import sss.cctv5.bean.ContactBean;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.CachePostDateloadTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

public class VoteActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener,GestureDetector.OnGestureListener,DownRefreshListView.OnRefreshListener,DownRefreshListView.OnUpRefreshListener{
	
	/**
	 * JSON text from the "date" extra, parsed once in onCreate as if it were a server reply.
	 */
	private String date;
	private TextView vote_title,vote_summary;//投票主题
	private DownRefreshListView listView;
	private VoteAdapter adapter;
	private List<ContactBean> list;
	
	//手势
	private GestureDetector gestureDetector;
	/**
	 * Fling thresholds in pixels, read from dimension resources in init: the least rightward
	 * travel, the most vertical drift and the least horizontal speed.
	 */
	private int scollMinX,scollMaxY,scollvelocityX;
	
	private String id;
	private List<NameValuePair> parameters;
	/**
	 * Next page to request; starts at 1 and is decremented again when an append load fails, so a
	 * retry asks for the same page.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		date = getIntent().getStringExtra("date");
		id = getIntent().getStringExtra("id");
		setContentView(R.layout.vote);
		// init must run before the listener is called, because the listener writes to the list,
		// adapter and text views that init creates.
		init();
		//显示数据
		dateListener.onLoadJsonListener(date);
	}
	/**
	 * 初始化页面
	 */
	private void init(){
		//手势
		gestureDetector = new GestureDetector(this);
		scollMinX=(int)getResources().getDimension(R.dimen.scollMinX);
		scollMaxY=(int)getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX =(int) getResources().getDimension(R.dimen.velocityX); 
		
		//返回监听
		findViewById(R.id.vote_back).setOnClickListener(this);
		//分享监听
		findViewById(R.id.vote_share).setOnClickListener(this);
		//投票主题
		vote_title = (TextView)findViewById(R.id.vote_title);
		vote_summary = (TextView)findViewById(R.id.vote_summary);
		//lisView
		list = new ArrayList<ContactBean>();
		// The adapter holds this same list object, so rows change by clearing or adding to the
		// list and then calling notifyDataSetChanged.
		adapter = new VoteAdapter(this, list);
		listView = (DownRefreshListView)findViewById(R.id.vote_listView);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnUpRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.vote_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.vote_share://分享
			Sing.getInstans().showShare(VoteActivity.this);
			break;
		}
	}
	
	/**
	 * Handles both the intent JSON and every "vote/list" reply. On code 0 it gives res.id to the
	 * adapter, shows the title and summary, and replaces or appends rows from res.votes, prefixing
	 * each image with the common image address. A null reply, a non-zero code or a JSONException
	 * all end in the same toast, refresh completion and dialog stop.
	 */
	private LoadDataListener dateListener = new LoadDataListener() {
		
		@Override
		public void onLoadJsonListener(String json) {
			if(json==null){
				Util.setToast(VoteActivity.this,getString(R.string.ReturnMessage));
				listView.onRefreshComplete();
				Util.stopDialog();
				// After a failed append this undoes the page++ from onUpRefresh: if page 3 was
				// requested and failed, page returns to 2, so the next pull-up asks for 3 again.
				if(!isClear){
					page--;
				}
			}else{
				try {
					JSONObject jsonAll = new JSONObject(json);
					if(jsonAll.getInt("code")==0){
						JSONObject res = jsonAll.getJSONObject("res");
						//获取VoteId
						adapter.setVote_id(res.getString("id"));
						//显示主题
						vote_title.setText(res.getString("title"));
						//显示主题内容概述
						vote_summary.setText(res.getString("summary"));
						vote_title.setVisibility(View.VISIBLE);
						vote_summary.setVisibility(View.VISIBLE);
						
						JSONArray votes = res.getJSONArray("votes");
						String imgUrl = Util.getImgAddress();
						// A refresh replaces the rows; an up-refresh keeps them and adds the new
						// page after them.
						if(isClear){
							list.clear();
						}
						for(int i=0;i<votes.length();i++){
							JSONObject obj = votes.getJSONObject(i);
							list.add(new ContactBean(obj.getString("itemId"), 
															 obj.getString("title"), 
															 obj.getString("summary"), 
															 imgUrl+obj.getString("image"),
															 obj.getInt("status")));
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						Util.stopDialog();
						// An empty page still counts as success, so page is not rolled back; only
						// a toast tells the user.
						if(votes.length()==0){
							Util.setToast(VoteActivity.this, "没有数据");
						}
						// Returning here skips the shared failure handling below, which is reached
						// only by a non-zero code or a caught JSONException.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(VoteActivity.this,getString(R.string.ReturnMessage));
				listView.onRefreshComplete();
				Util.stopDialog();
				if(!isClear){
					page--;
				}
			}
		}
		
		@Override
		public void onInterNet() {
			// Ends the refresh state and dialog without a toast, and rolls back an append's page
			// like the other failure paths.
			listView.onRefreshComplete();
			Util.stopDialog();
			if(!isClear){
				page--;
			}
		}
	};

	@Override
	public void onUpRefresh() {
		page++;
		getDate(page,false);
	}

	@Override
	public void onRefresh() {
		page = 1;
		getDate(page,true);
	}
	
	private boolean isClear;
	/**
	 * Sends id, page and a fixed count of 10 to "vote/list" while a loading dialog shows; the
	 * reply reaches dateListener. isClear is kept in a field so the asynchronous reply knows
	 * whether to replace or append.
	 */
	private void getDate(int page,boolean isClear){
		this.isClear = isClear;
		if(parameters==null){
			parameters = new ArrayList<NameValuePair>();
		}
		// The parameter list is reused across requests, so earlier pairs are removed before the
		// three new ones go in.
		parameters.clear();
		parameters.add(new BasicNameValuePair("id", id));
		parameters.add(new BasicNameValuePair("page", String.valueOf(page)));
		parameters.add(new BasicNameValuePair("count", "10"));
		Util.startDialog(this,getString( R.string.loading), null);
		new CachePostDateloadTask(this, "vote/list", parameters, dateListener);
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the list go to the same gesture detector as the activity's own touches, so a
		// swipe over the list can also close the screen.
		return gestureDetector==null ? super.onTouchEvent(event):gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector==null ? super.onTouchEvent(event):gestureDetector.onTouchEvent(event);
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
		// Closes only on a rightward swipe: vertical drift within scollMaxY, horizontal speed
		// above vertical, rightward travel over scollMinX and horizontal speed over
		// scollvelocityX. For example, if scollMinX were 100, a fling from x 50 to x 200 travels
		// 150 and passes that test. A null e1 does nothing, and the method always reports the
		// fling unhandled.
		if(e1!=null){
			if(Math.abs(e1.getY()-e2.getY())>scollMaxY){
				return false;
			}else{
				if(Math.abs(velocityX)>Math.abs(velocityY)){
					if(e2.getX() - e1.getX()>scollMinX && Math.abs(velocityX)>scollvelocityX){
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
			}
		}
		return false;
	}

	//实现点击手机返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returns true so the default back handling does not run as well.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back releases are reported unhandled; closing already happened on key down.
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
}
