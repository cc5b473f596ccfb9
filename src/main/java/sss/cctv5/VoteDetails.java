/*
 * Shows one vote item's image in a scroll view. onCreate loads it from a fixed path through
 * GetImageTask, which reports a path that is decoded to a bitmap at the vote image width and
 * height. Tapping the image opens VoteResult with the "id" and "itemId" extras forwarded from this
 * screen's intent. The back button, the back key or a rightward fling closes the screen with a
 * slide-out animation.
 */
package sss.cctv5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.util.Util;

public class VoteDetails extends Activity implements View.OnClickListener, View.OnTouchListener,GestureDetector.OnGestureListener{
	
	private ImageView votedetails_img;
	/**
	 * Decoded image, held for as long as the activity holds this field.
	 */
	private Bitmap bitmap;
	
	//手势
	private GestureDetector gestureDetector;
	/**
	 * Fling thresholds in pixels from dimension resources: the least rightward travel, the most
	 * vertical drift and the least horizontal speed.
	 */
	private int scollMinX,scollMaxY,scollvelocityX;
	
	private ScrollView votedetails_scroll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.votedetails);
		//加载页面
		init();
		String imgPath = "http://news.baidu.com/z/resource/r/image/2013-12-06/bc6020325b4b20737102c12b5f382cc9.jpg";
		//图片加载
		loadImage(imgPath);
	}
	/**
	 * 加载页面
	 */
	private void init(){
		//手势
		gestureDetector = new GestureDetector(this);
		scollMinX=(int)getResources().getDimension(R.dimen.scollMinX);
		scollMaxY=(int)getResources().getDimension(R.dimen.scollMaxY);
		scollvelocityX =(int) getResources().getDimension(R.dimen.velocityX);
		
		votedetails_scroll = (ScrollView)findViewById(R.id.votedetails_scroll);
		votedetails_scroll.setOnTouchListener(this);
		
		//返回
		findViewById(R.id.votedetails_back).setOnClickListener(this);
		//图片加载
		votedetails_img = (ImageView)findViewById(R.id.votedetails_img);
		votedetails_img.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.votedetails_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.votedetails_img://跳转到统计页面
			// Forwards this screen's own extras unchanged; either one is null if the launching
			// intent lacked it.
			startActivity(new Intent(this,VoteResult.class).putExtra("id", getIntent().getStringExtra("id"))
					.putExtra("itemId", getIntent().getStringExtra("itemId")));
			break;
		}
	}
	
	private void loadImage(String path){
		new GetImageTask(path, new LoadImgListener() {
			@Override
			public void onImgListener(String imgPath) {
				// A null path means no image was obtained, so nothing is decoded and the image
				// view is left as it is.
				if(imgPath!=null){
					bitmap = Util.decodeSampledBitmapFromResource(imgPath,
							(int)(VoteDetails.this.getResources().getDimension(R.dimen.vote_imgWidth)), 
							(int)(VoteDetails.this.getResources().getDimension(R.dimen.vote_imgHeight)));
					// Decoding can still yield null, in which case the view is not changed.
					if(bitmap!=null){
						votedetails_img.setImageBitmap(bitmap);
					}
				}
			}
		});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the scroll view forwards touches to the detector; this class does not override
		// onTouchEvent, so other touches get the default Activity handling.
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
		// Closes only when drift stays within scollMaxY, horizontal speed beats vertical,
		// rightward travel exceeds scollMinX and speed exceeds scollvelocityX; it always returns
		// false.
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
			// Back key closes with the same animation and returns true to stop the default back
			// handling.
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
			return false;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
}
