package sss.cctv5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.bean.AdvertiseBean;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

/**
 * The start screen: hands Sing the application context, fetches the advert and its image, then opens the
 * guide on the first run, else the advert.
 */
public class StartActivity extends Activity implements LoadDataListener {
	private String link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// getParameter keeps the application context in Sing, before any other screen asks for it
		JSONObject json = Sing.getInstans().getParameter(this);
		if (json != null && Util.isConnectionInterNet(this)) {
			new PostDateloadTask(this, "advertise", json.toString(), this);
		} else {
			next();
		}
	}

	@Override
	public void onLoadJsonListener(String jsonString) {
		try {
			JSONObject root = new JSONObject(jsonString + "");
			if (root.getInt("code") == 0) {
				JSONObject res = root.getJSONObject("res");
				link = res.optString("link");
				new GetImageTask(res.getString("image"), new LoadImgListener() {
					@Override
					public void onImgListener(String path) {
						// no image (failed, or not on Wi-Fi with "noImg" on) leaves no advert
						if (path != null) {
							Sing.getInstans().setAdvertiseBean(new AdvertiseBean(path, link));
						}
						next();
					}
				});
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		next();
	}

	@Override
	public void onInterNet() {
		next();
	}

	/** The guide until it has been seen ("guide"), then the advert. */
	private void next() {
		boolean seen = Util.getBooleanPreference(this, "guide", false);
		startActivity(new Intent(this, seen ? Advertisement.class : SwitchActivity.class));
		finish();
	}
}
