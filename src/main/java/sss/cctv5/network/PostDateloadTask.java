package sss.cctv5.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;

import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.util.Util;

/**
 * Posts a JSON body to the server, like CachePostDateloadTask but without the cache. The task
 * starts itself from the constructor and hands the reply, or null on failure, to the listener.
 */
public class PostDateloadTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private String url, json;
	private LoadDataListener listener;

	/**
	 * @param context
	 * @param url
	 *            the address, relative to Util.getAddress()
	 * @param json
	 *            the request body
	 * @param listener
	 */
	public PostDateloadTask(Context context, String url, String json, LoadDataListener listener) {
		this.context = context;
		this.url = Util.getAddress() + url;
		this.json = json;
		this.listener = listener;
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			AbstractHttpClient httpClient = (AbstractHttpClient) Util.getHttpClient();
			HttpPost method = new HttpPost(url);
			method.setHeader("Cookie", Util.getStringPreference(context, "cookie", ""));
			method.setEntity(new StringEntity(json, "UTF-8"));
			HttpResponse response = httpClient.execute(method);
			// Cookies the server sets are kept as name=value; for the next requests.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			if (cookies.size() > 0) {
				StringBuilder cookieStr = new StringBuilder();
				for (Cookie cookie : cookies) {
					cookieStr.append(cookie.getName()).append('=').append(cookie.getValue()).append(';');
				}
				Util.saveStringPreference(context, "cookie", cookieStr.toString());
			}
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
			StringBuilder buffer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			reader.close();
			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onLoadJsonListener(result);
		}
	}
}
