/*
 * Shows a web page in a WebView, taken from the "url" extra or, when that is null, built from the
 * image address, "news/detail/" and the "id" extra. Either address gets a size query parameter
 * from the stored text-size preference. myWebClient shows a loading dialog as each page starts and
 * stops it when the page finishes. The share button goes through Sing, and a rightward fling or
 * the back key closes the page with a slide-right animation.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

public class InforActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {
	private WebView webView;
	/**
	 * url takes priority over id when both are present.
	 */
	private String url, id;
	private String textSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		this.url = in.getStringExtra("url");
		this.id = in.getStringExtra("id");
		setContentView(R.layout.infor);

		init();
	}

	private GestureDetector gestureDetector;
	private int scollMinX, scollMaxY, scollvelocityX;

	private void init() {
		gestureDetector = new GestureDetector(this);
		this.scollMinX = (int) getResources().getDimension(R.dimen.scollMinX);
		this.scollMaxY = (int) getResources().getDimension(R.dimen.scollMaxY);
		this.scollvelocityX = (int) getResources().getDimension(
				R.dimen.velocityX);

		findViewById(R.id.info_back).setOnClickListener(this);
		findViewById(R.id.info_share).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.infot_webView);
		webView.setOnTouchListener(this);
		WebSettings setting = webView.getSettings();
		// JavaScript is enabled and the user agent is replaced by a fixed string for every request
		// from this view.
		setting.setJavaScriptEnabled(true);
		setting.setUserAgentString("pahr_client");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new myWebClient());
		// 0, 1 and 2 map to large, medium and normal, and the default of 1 means medium. Any other
		// stored value leaves textSize null.
		switch (Util.getIntPreference(this, "textsize", 1)) {
		case 0:
			textSize = "large";
			break;
		case 1:
			textSize = "medium";
			break;
		case 2:
			textSize = "normal";
			break;
		default:
			break;
		}
		System.out.println("url======" + url);
		if (url != null) {
			// With the default preference the address ends in "?size=medium".
			webView.loadUrl(url + "?size=" + textSize);
		} else {
			webView.loadUrl(Util.getImgAddress() + "news/detail/" + id
					+ "?size=" + textSize);
			System.out.println("dddd======" + Util.getImgAddress()
					+ "news/detail/" + id + "?size=" + textSize);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_back:
			// The back button closes without the slide animation that the back key and the fling
			// use.
			finish();
			break;
		case R.id.info_share:
			Sing.getInstans().showShare(InforActivity.this);
			break;
		default:
			break;
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// WebView touches go to the detector first; when it returns false, the WebView handles
		// them as usual.
		return gestureDetector == null ? super.onTouchEvent(event)
				: gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector == null ? super.onTouchEvent(event)
				: gestureDetector.onTouchEvent(event);
	}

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
		// Same close gesture as the schedule screen: little vertical drift, mainly horizontal
		// movement, and rightward travel beyond scollMinX at a speed above scollvelocityX.
		if (e1 != null && !(Math.abs(e1.getY() - e2.getY()) > scollMaxY)) {
			if (Math.abs(velocityX) > Math.abs(velocityY)) { // 是横滑的，
				if ((e2.getX() - e1.getX() > scollMinX)
						&& (Math.abs(velocityX) > scollvelocityX)) {// 右滑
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	class myWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each page start opens the loading dialog through Util, and onPageFinished closes it.
			Util.startDialog(InforActivity.this,
					InforActivity.this.getString(R.string.loading), null);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Util.stopDialog();
			super.onPageFinished(view, url);
		}

	}

}
