/*
 * Shows a fixed list of six video entries, opens the tapped entry's play URL in an external video
 * player, and closes on the back button, back key or a right swipe. init builds the list, adapter
 * and gesture detector, and getDate then fills the list. Touches on the list go through a
 * GestureDetector whose only active callback is onFling.
 */
package sss.cctv5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sss.cctv5.adapter.VideoAdapter;
import sss.cctv5.bean.VideoBean;

public class VideoList extends Activity implements View.OnTouchListener,
		View.OnClickListener, GestureDetector.OnGestureListener, AdapterView.OnItemClickListener {
	private VideoAdapter adapter;
	private List<VideoBean> list;
	private ListView listView;

	// 右滑返回手势
	private GestureDetector gestureDetector;
	private int scollMinX;
	private int scollMaxY;
	private int scollvelocityX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		init();
		// Has to run after init, because it adds to the list and notifies the adapter that init
		// created.
		getDate();
	}

	private void init() {
		gestureDetector = new GestureDetector(this);
		scollMinX = (int) getResources().getDimension(R.dimen.scollMinX);
		scollMaxY = (int) getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX = (int) getResources().getDimension(R.dimen.velocityX);
		findViewById(R.id.video_back).setOnClickListener(this);
		list = new ArrayList<VideoBean>();
		adapter = new VideoAdapter(VideoList.this, list);
		listView = (ListView) findViewById(R.id.video_listView);
		listView.setAdapter(adapter);
		// The detector always returns false here, so the ListView still scrolls and still delivers
		// item clicks.
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Uri uri = Uri.parse(adapter.getItem(position).getPlayUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setType("video/*");   
		intent.setDataAndType(uri , "video/*");
		startActivity(intent);
	}

	/**
	 * The entries are fixed in code and all six share the same third argument.
	 * notifyDataSetChanged runs once, after the last entry is added.
	 */
	private void getDate() {
		list.add(new VideoBean(
				"http://b.hiphotos.baidu.com/image/w%3D400/sign=56a47ecb71cf3bc7e800ccece102babd/0eb30f2442a7d933f93866b5ac4bd11372f00167.jpg",
				"AAAAAAAAAA", "http://video.example/mv.mp4"));
		list.add(new VideoBean(
				"http://f.hiphotos.baidu.com/image/w%3D400/sign=348e3de5622762d0803ea5bf90ed0849/d52a2834349b033bc6d77e1c14ce36d3d439bd9d.jpg",
				"BBBBBBBBBB", "http://video.example/mv.mp4"));
		list.add(new VideoBean(
				"http://d.hiphotos.baidu.com/image/w%3D400/sign=0e8d223cd0c8a786be2a4b0e5708c9c7/962bd40735fae6cd501b29a70eb30f2443a70f4c.jpg",
				"CCCCCCCCCCCCCCCC", "http://video.example/mv.mp4"));
		list.add(new VideoBean(
				"http://f.hiphotos.baidu.com/image/w%3D400/sign=91793ae600e9390156028c3e4bee54f9/dc54564e9258d1095e7e2b74d058ccbf6d814d53.jpg",
				"DDDDDDDDD", "http://video.example/mv.mp4"));
		list.add(new VideoBean(
				"http://e.hiphotos.baidu.com/image/w%3D400/sign=c37d63f134fae6cd0cb4aa613fb20f9e/b21bb051f8198618622c6d424bed2e738ad4e689.jpg",
				"FFFFFFFFFFFF", "http://video.example/mv.mp4"));
		list.add(new VideoBean(
				"http://f.hiphotos.baidu.com/image/w%3D400/sign=e982865bcaef76093c0b989f1edca301/bd315c6034a85edf68c77ce548540923dc5475a9.jpg",
				"EEEEEEEEEEE", "http://video.example/mv.mp4"));
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (gestureDetector == null) {
			return super.onTouchEvent(event);
		} else {
			return gestureDetector.onTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector == null) {
			return super.onTouchEvent(event);
		} else {
			return gestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * Nothing is recorded here, because onFling measures from e1.
	 */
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
		if (e1 != null) {
			// 垂直偏移超过默认值时不作为右滑处理
			if (Math.abs(e1.getY() - e2.getY()) > scollMaxY) {
				return false;
			}
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				if (e2.getX() - e1.getX() > scollMinX
						&& Math.abs(velocityX) > scollvelocityX) { // 右滑(从左向右拨)
					// No result is set, so a caller waiting for a result gets the default one.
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
		// The event is consumed so that the slide-out animation plays; no result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Skipping super for the back key keeps Activity's default back handling from running
		// again after onKeyDown has finished the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
