/*
 * Shows the result of one vote item: the vote title and summary over rows that each have a title,
 * image, percentage and colour. onCreate sends the intent's "id" and "itemId" to "vote/detail"
 * once. On code 0, listener rebuilds the whole list from res.result; any other outcome shows a
 * toast. The back button, the back key or a rightward fling closes the screen with a slide-out
 * animation.
 */
package sss.cctv5;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

import sss.cctv5.adapter.VoteResultAdapter;
import sss.cctv5.bean.VoteResultBean;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.CachePostDateloadTask;
import sss.cctv5.util.Util;

public class VoteResult extends Activity implements View.OnClickListener, View.OnTouchListener,GestureDetector.OnGestureListener{
	
	//参数
	private String id;//投票Id
	private String itemId;//分类id
	
	
	private TextView vote_title,vote_summary;
	private DownRefreshListView listView;
	private VoteResultAdapter adapter;
	private List<VoteResultBean> list;
	
	//手势
	private GestureDetector gestureDetector;
	private int scollMinX,scollMaxY,scollvelocityX;
	
	/**
	 * Created on the first request and reused after that.
	 */
	private List<NameValuePair> parameters = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		itemId = getIntent().getStringExtra("itemId");
		setContentView(R.layout.vote);
		init();
		//获取数据
		getDate();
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
		//投票主题
		vote_title = (TextView)findViewById(R.id.vote_title);
		vote_summary = (TextView)findViewById(R.id.vote_summary);
		//lisView
		list = new ArrayList<VoteResultBean>();
		adapter = new VoteResultAdapter(this, list);
		listView = (DownRefreshListView)findViewById(R.id.vote_listView);
		listView.setOnTouchListener(this);
		listView.setAdapter(adapter);
		listView.setThisRefresh();
	}
	/**
	 * 获取Vote数据
	 */
	private void getDate(){
		if(parameters==null){
			parameters = new ArrayList<NameValuePair>();
		}
		parameters.clear();
		parameters.add(new BasicNameValuePair("id", id));
		parameters.add(new BasicNameValuePair("itemId", itemId));
		// The reply arrives in listener; no loading dialog is shown for this request.
		new CachePostDateloadTask(this, "vote/detail", parameters, listener);
	}
	
	private LoadDataListener listener = new LoadDataListener() {
		
		@Override
		public void onLoadJsonListener(String json) {
			// Logs the raw reply; String.valueOf turns a null reply into the text "null".
			Log.e("!~~~~~~~~~~~~~~~~~~~",String.valueOf(json));
			// Ending the refresh state before branching means every reply, good or bad, stops it.
			listView.onRefreshComplete();
			if(json==null){
				Util.setToast(VoteResult.this,getString(R.string.ReturnMessage));
			}else{
				try {
					JSONObject jsonAll = new JSONObject(json);
					if(jsonAll.getInt("code")==0){
						JSONObject res = jsonAll.getJSONObject("res");
						//显示主题
						vote_title.setText(res.getString("title"));
						vote_title.setVisibility(View.VISIBLE);
						vote_summary.setText(res.getString("summary"));
						vote_summary.setVisibility(View.VISIBLE);
						// Every successful reply replaces all rows; this screen has no paging.
						list.clear();
						String imgUrl = Util.getImgAddress();
						JSONArray result = res.getJSONArray("result");
						for(int i=0;i<result.length();i++){
							JSONObject obj = result.getJSONObject(i);
							// The colour arrives as hex digits without '#': "FF0000" becomes
							// "#FF0000". A value that isn't a valid colour makes parseColor throw
							// IllegalArgumentException, which is handled as a parse failure.
							list.add(new VoteResultBean(obj.getString("title"), imgUrl+obj.getString("image"), obj.getInt("percent"), Color.parseColor("#"+obj.getString("color"))));
						}
						adapter.notifyDataSetChanged();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// Reached by a non-zero code or either caught exception.
				Util.setToast(VoteResult.this,getString(R.string.ReturnMessage));
			}
		}
		
		@Override
		public void onInterNet() {
			// Without a network reply only the refresh state ends; no toast is shown.
			listView.onRefreshComplete();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.vote_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the list feed the same detector as the activity's own touches, so a swipe
		// over the rows can close the screen.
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
		// Closes only on a rightward swipe within scollMaxY of vertical drift, faster horizontally
		// than vertically, and past both scollMinX and scollvelocityX; it always returns false.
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
		case KeyEvent.KEYCODE_BACK:
			// Back key closes with the same animation and returns true so default back handling is
			// skipped.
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
		case KeyEvent.KEYCODE_BACK:
			// Release of back is left unhandled; the close happened on key down.
			return false;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
}
