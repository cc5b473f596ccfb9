package sss.cctv5.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.api.FrontiaPush;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.bean.AdvertiseBean;
import sss.cctv5.bean.InteractBean;
import sss.cctv5.interfaces.GragGridListener;
import sss.cctv5.interfaces.NotifyDateListener;
import sss.cctv5.interfaces.NotifyListener;

/**
 * The app-wide state, one instance (application context, offline cache of replies, listeners,
 * open screens, push, shared post lists and the advert).
 */
public class Sing {
	private static Sing sing = null;
	/** The application context, kept from the first call that passes a context. */
	private Context context;
	private NotifyDateListener dateListener;
	private GragGridListener gridListener;
	private NotifyListener pushListener;
	private List<Activity> activities = new ArrayList<Activity>();
	private List<InteractBean> interactList, leaveList;
	private AdvertiseBean advertiseBean;
	private boolean updateChecked = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Sing() {
	}

	public static synchronized Sing getInstans() {
		if (sing == null) {
			sing = new Sing();
		}
		return sing;
	}

	/**
	 * Keeps the application context from the first call and then starts push when the "push"
	 * preference (default on) is set. A run has one application; only a new one (as each test
	 * makes) replaces it.
	 */
	private synchronized void keep(Context ctx) {
		if (ctx == null || ctx.getApplicationContext() == context) {
			return;
		}
		context = ctx.getApplicationContext();
		FrontiaPush.getPush().setListener(new FrontiaPush.PushMessageListener() {
			@Override
			public void onMessage(String message) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (pushListener != null && Util.getBooleanPreference(context, "push", true)) {
							pushListener.onNotifyListener();
						}
					}
				});
			}
		});
		if (Util.getBooleanPreference(context, "push", true)) {
			FrontiaPush.getPush().start(context);
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The parameters every request carries: uid and the app's version code. Null when they
	 * cannot be built.
	 */
	public JSONObject getParameter(Context context) {
		keep(context);
		try {
			JSONObject json = new JSONObject();
			json.put("uid", UserDate.getInstans(context.getApplicationContext()).getUid());
			json.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			return json;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The cached reply stored under key, or null. */
	public synchronized String getJsonString(Context context, String key) {
		keep(context);
		File file = cacheFile(key);
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = 0, len;
			while (read < bytes.length && (len = in.read(bytes, read, bytes.length - read)) > 0) {
				read += len;
			}
			in.close();
			return new String(bytes, 0, read, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Stores a reply for offline use, under Config.PATH so that clearing the cache clears it. */
	public synchronized void cacheJsonString(Context context, String key, String json) {
		keep(context);
		File file = cacheFile(key);
		if (file == null || json == null) {
			return;
		}
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File cacheFile(String key) {
		try {
			return new File(Config.PATH + "json/", URLEncoder.encode(key, "UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	public void setDateListener(NotifyDateListener dateListener) {
		this.dateListener = dateListener;
	}

	/** Asks the home screen to reload its data. */
	public void refHomeDate() {
		if (dateListener != null) {
			dateListener.notifyDateListener();
		}
	}

	public void setGridListener(GragGridListener gridListener) {
		this.gridListener = gridListener;
	}

	/** DragGrid calls it when a drag starts and stops. */
	public GragGridListener getGridListener() {
		return gridListener;
	}

	public void setPushListener(NotifyListener pushListener) {
		this.pushListener = pushListener;
	}

	/** Stores the "push" preference and starts or stops the push service. */
	public void startPush(boolean start) {
		if (context != null) {
			Util.saveBooleanPreference(context, "push", start);
		}
		if (start) {
			FrontiaPush.getPush().start(context);
		} else {
			FrontiaPush.getPush().stop();
		}
	}

	/** The window size. */
	public Point getWindowSize(Activity activity) {
		keep(activity);
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		return point;
	}

	/** A silent upgrade check, at most once per run. */
	public void checkUpdate(Context context) {
		keep(context);
		if (!updateChecked) {
			updateChecked = true;
			UpdateAPK.getApkInstans().checkUpdate(context, false);
		}
	}

	public void addActivity(Activity activity) {
		keep(activity);
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** Finishes every added screen, which exits the app. */
	public void clearActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/** Shares the screen's title through the share chooser. */
	public void showShare(Activity activity) {
		keep(activity);
		String title = String.valueOf(activity.getTitle());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * The place name ("province city district") of the last known location, or "" when unknown.
	 */
	public String getMyLocation() {
		if (context == null) {
			return "";
		}
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			if (best == null || !Geocoder.isPresent()) {
				return "";
			}
			List<Address> list = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (list == null || list.isEmpty()) {
				return "";
			}
			Address address = list.get(0);
			StringBuilder place = new StringBuilder();
			for (String name : new String[] { address.getAdminArea(), address.getLocality(), address.getSubLocality() }) {
				if (name != null && place.indexOf(name) < 0) {
					place.append(name).append(' ');
				}
			}
			return place.toString().trim();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The live posts, shared by InteractActivity, its adapter and CommentActivity. */
	public List<InteractBean> getInteractList() {
		if (interactList == null) {
			interactList = new ArrayList<InteractBean>();
		}
		return interactList;
	}

	/** The question posts, shared like getInteractList. */
	public List<InteractBean> getLeaveList() {
		if (leaveList == null) {
			leaveList = new ArrayList<InteractBean>();
		}
		return leaveList;
	}

	public AdvertiseBean getAdvertiseBean() {
		return advertiseBean;
	}

	/** Set by the start screen once the advert's image is downloaded. */
	public void setAdvertiseBean(AdvertiseBean advertiseBean) {
		this.advertiseBean = advertiseBean;
	}
}
