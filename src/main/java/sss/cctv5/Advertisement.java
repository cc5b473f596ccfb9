/*
 * Shows a stored advertisement image before the home screen, then opens HomeActivity and finishes.
 * Ad data and window size come from Sing; if there is no file path, or the image cannot be
 * decoded, it goes straight home, deleting the undecodable file first. Home is reached by a tap on
 * the skip view, a tap on an image that has no link, the back key, or a delayed handler message. A
 * tap on an image with a link cancels that message and opens the link with ACTION_VIEW. The
 * decoded bitmap is recycled in onDestroy.
 */
package sss.cctv5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import sss.cctv5.bean.AdvertiseBean;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

public class Advertisement extends Activity implements View.OnClickListener {

	private ImageView advertise_img;
	private AdvertiseBean advertiseBean;
	private Point point;
	private Bitmap bitmap;
	/**
	 * Any message this handler receives sends the user home; only message 0 is ever posted or
	 * removed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			startHome();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement);
		advertiseBean = Sing.getInstans().getAdvertiseBean();
		point = Sing.getInstans().getWindowSize(this);
		
		// With no bean or path there is nothing to show, and the return keeps the rest of onCreate
		// from reading null data.
		if(advertiseBean == null || advertiseBean.getFilePath() == null){
			startHome();
			return;
		}
		// The target height is the window height minus the advertise_height dimension; for a 1080
		// by 1920 window and a 200 px dimension, the image is decoded for 1080 by 1720.
		bitmap = Util.decodeSampledBitmapFromResource(advertiseBean.getFilePath(), point.x, 
				point.y - (int)getResources().getDimension(R.dimen.advertise_height));
		// A null bitmap means the file could not be decoded, so the file is removed before leaving
		// for home.
		if(bitmap == null){
			File file = new File(advertiseBean.getFilePath());
			if(file.exists()){
				file.delete();
			}
			startHome();
			return;
		}
		advertise_img = (ImageView) findViewById(R.id.advertise_img);
		advertise_img.setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		findViewById(R.id.advertise_next).setOnClickListener(this);
		findViewById(R.id.advertise_img).setOnClickListener(this);
		// The screen advances on its own after 5000 ms unless a click goes home or opens the link
		// first.
		handler.sendEmptyMessageDelayed(0, 5000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advertise_next:
			startHome();
			break;
		case R.id.advertise_img:
			// A null link and an empty link both leave nothing to open, so tapping the image then
			// acts like the skip view.
			if(advertiseBean.getLink() == null){
				startHome();
			}else if("".equals(advertiseBean.getLink())){
				startHome();
			}else{
				// The user is with the link, so the timer no longer leaves for home.
				handler.removeMessages(0);
				Intent intent = new Intent();          
				intent.setAction(Intent.ACTION_VIEW);    
				Uri content_url = Uri.parse(advertiseBean.getLink());   
				intent.setData(content_url);  
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	
	private void startHome() {
		// Cancels any pending timeout so the handler cannot start HomeActivity a second time after
		// this call has done so.
		handler.removeMessages(0);
		Intent intent = new Intent(this,HomeActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(0);
		// The isRecycled check keeps recycle from running twice on the same bitmap.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			System.gc();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isRun = false;
		// Back goes on to the home screen rather than leaving the app, and returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isRun = true;
			Intent intent = new Intent(this,HomeActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			isRun = super.onKeyDown(keyCode, event);
		}
		return isRun;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false for back without calling super keeps the platform's own back handling
		// from running after onKeyDown has already navigated.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
